/*
 * Interface that reports a mouse position as an int and turns attachMouseToEmu on or off.
 */
package hob.te;

public interface DisplayInfo
{
  int getMousePSPosition();
  void attachMouseToEmu(boolean bAttach);
}
