/*
 * Stores a macro as an ordered list of command strings, saved as a "Lines" count followed by
 * attributes "0", "1", and so on. getVecCmds creates the vector on first use, so the accessors
 * work even before load. load clears the list before reading.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Vector;

public final class SchMacro extends Scheme {

	protected Vector cmds;

	public SchMacro(int scTyp, PNode node, Member memb) {
		super(228619, scTyp, node, memb);
	}

	/**
	 * An index outside 0 to size-1 returns "" instead of throwing.
	 */
	public final String getCmd(int pos) {
		String command = "";
		if (pos >= 0 && pos < getNumCmds()) {
			command = (String) getVecCmds().elementAt(pos);
		}
		return command;
	}

	public final void addCmd(String command) {
		getVecCmds().addElement(command);
	}

	public final void remAllCmds() {
		getVecCmds().removeAllElements();
	}

	public final int getNumCmds() {
		return getVecCmds().size();
	}

	public void load(PNode node) {
		super.load(node);
		remAllCmds();
		// Example: Lines = 3 reads attributes "0", "1" and "2"; a missing one adds "".
		int lines = node.readInt("Lines", 0);
		for (int i = 0; i < lines; i++) {
			addCmd(node.readString(Integer.toString(i), ""));
		}
	}

	public void save(PNode node) {
		super.save(node);
		node.writeInt("Lines", getNumCmds(), 0);
		for (int i = 0; i < getNumCmds(); i++) {
			node.writeString(Integer.toString(i), getCmd(i), "");
		}
	}

	public final String getBaseKey() {
		return "4";
	}

	protected final Vector getVecCmds() {
		if (cmds == null) {
			cmds = new Vector();
		}
		return cmds;
	}

}
