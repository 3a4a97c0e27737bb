/*
 * Callback interface for a communication event given as an integer type and parameter.
 */
package hob.te;

public interface CommListener
{
  void doCommEvent(int nComType, int nParam);
}
