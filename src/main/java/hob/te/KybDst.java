/*
 * Keystroke target that accepts either a character or a function code.
 */
package hob.te;

public interface KybDst {

	public boolean sendChar(char c);
	
	public boolean sendFunction(int function);

}
