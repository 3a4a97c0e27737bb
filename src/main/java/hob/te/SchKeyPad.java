/*
 * Holds one keypad layout (its type, placement flags and a 12 by 12 grid of action strings) and
 * moves it to and from a PNode. The keypad type decides everything else: load reads kptype first,
 * and getDefKPData then uses it to pick a default grid whose size supplies the defaults for Rows
 * and Cols and whose cells supply the default for each stored cell. save rebuilds the same
 * defaults from the current kptype. The default grids are static, so all instances share them.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.CHM;
import hob.tools.Member;
import hob.tools.PNode;

public class SchKeyPad extends Scheme {

	public boolean perm, loadkp;
	public int colno, rowno, place, kptype;
	/**
	 * After load this is always 12 by 12, whatever rowno and colno say; cells beyond the default
	 * grid default to "".
	 */
	public String[][] keypad;
	/**
	 * Built lazily by getDefKPData on first request and returned by reference, so writing into a
	 * returned grid would change the defaults for every instance.
	 */
	static String[][] def3270, defHOBCOM, defVT, defSM9750, defGeneral;
	static String[][] def5250;

	public SchKeyPad(int scTyp, PNode node, Member memb) {
		super(228616, scTyp, node, memb);
	}

	public static PNode getNode(int kptyp, PNode node) {
		if (node == null)
			node = new PNode();
		// Uses the same -1 default that load passes when it reads "Type".
		node.writeInt("Type", kptyp, -1);
		return node;
	}

	public final int getKPType() {
		return kptype;
	}

	/**
	 * Types -1 to 4 each map to a fixed grid, e.g. type 0 gives 4 rows of 4 and type 3 gives 5
	 * rows of 5. Any other type gets a new blank 2 by 12 grid, so callers can always read
	 * defData[0].
	 */
	protected String[][] getDefKPData() {
		String[][] data = null;
		switch (kptype) {
		case -1:
			if (defGeneral == null) {
				defGeneral = new String[][] { { "2,pf1", "2,pf2", "2,pf3", "2,pf4", "2,pf5", "2,pf6", "2,pf7",
						"2,pf8", "2,pf9", "2,pf10", "2,pf11", "2,pf12" }, { "2,pf13", "2,pf14", "2,pf15", "2,pf16",
						"2,pf17", "2,pf18", "2,pf19", "2,pf20", "2,pf21", "2,pf22", "2,pf23", "2,pf24" } };
			}
			data = defGeneral;
			break;
		case 0:
			if (def3270 == null) {
				def3270 = new String[][] { { "2,pa1", "2,pa2", "2,pa3", "2,dup" },
						{ "2,clear", "2,reset", "2,field mark", "2,cursor select" },
						{ "2,sys attn", "2,sys req", "3,lclcpy", "2,erase input" },
						{ "2,enter", "3,switch", "2,erase eof", "2,erase field" } };
			}
			data = def3270;
			break;
		case 1:
			if (defHOBCOM == null) {
				defHOBCOM = new String[][] { { "2,p1", "2,p2", "2,p3", "2,p4" },
						{ "2,pa1", "2,pa2", "2,pa3", "2,dup" },
						{ "2,clear", "2,reset", "2,field mark", "2,cursor select" },
						{ "2,sys attn", "2,sys req", "3,lclcpy", "2,erase input" },
						{ "2,enter", "2,hostprint", "2,erase eof", "2,erase field" } };
			}
			data = defHOBCOM;
			break;
		case 2:
			if (def5250 == null) {
				def5250 = new String[][] { { "2,pa1", "2,pa2", "2,pa3", "2,cursor select", "2,dup" },
						{ "2,clear", "2,reset", "2,field mark", "2,end field", "2,recordbackspace" },
						{ "2,erase eof", "2,erase input", "2,test", "2,help", "3,lclcpy" },
						{ "2,sys attn", "2,sys req", "2,fieldexit", "2,field-", "2,field+" } };
			}
			data = def5250;
			break;
		case 3:
			if (defVT == null) {
				defVT = new String[][] { { "2,pf1", "2,pf2", "2,pf3", "2,pf4", "2,lf" },
						{ "2,keypad-7", "2,keypad-8", "2,keypad-9", "2,keypad-minus", "2,ff" },
						{ "2,keypad-4", "2,keypad-5", "2,keypad-6", "2,keypad-enter", "2,enq" },
						{ "2,keypad-1", "2,keypad-2", "2,keypad-3", "3,options", "2,bel" },
						{ "2,keypad-0", "2,keypad-point", "3,lclcpy", "2,carrier return", "2,del" } };
			}
			data = defVT;
			break;
		case 4:
			if (defSM9750 == null) {
				defSM9750 = new String[][] { { "2,enter", "2,end field", "2,erase eof", "2,erase field" },
						{ "2,field mark", "2,roll up", "2,del line", "2,insert line" },
						{ "2,start mark", "2,end mark", "2,DelVarDat", "2,log eol" },
						{ "2,cur home", "2,cur StartPrevLn", "2,cur StartNextLn", "3,tab field" } };
			}
			data = defSM9750;
			break;
		// Unlike the other cases this builds a fresh empty grid on every call and leaves the
		// shared tables untouched.
		default:
			data = new String[][] { { "", "", "", "", "", "", "", "", "", "", "", "" },
					{ "", "", "", "", "", "", "", "", "", "", "", "" } };
			break;
		}
		return data;
	}

	public void load(PNode node) {
		super.load(node);
		// Must come before getDefKPData below, which switches on kptype.
		kptype = node.readInt("Type", -1);
		perm = node.readBool("Perm", false);
		place = node.readInt("Placement", 2);
		loadkp = node.readBool("LoadAtCursorPos", true);
		keypad = new String[12][12];
		String[][] defData = getDefKPData();
		int defRows = defData.length;
		int defCols = defData[0].length;
		// For type 0 the default grid is 4 by 4, so a node without "Rows" or "Cols" yields rowno =
		// colno = 4.
		rowno = node.readInt("Rows", defRows);
		colno = node.readInt("Cols", defCols);
		// All 144 cells are read, not just rowno by colno, so entries outside the visible size
		// survive a load/save cycle.
		for (int row = 0; row < 12; row++) {
			Integer iRow = new Integer(row);
			for (int col = 0; col < 12; col++) {
				// Example for type 0: row 1, col 2 defaults to "2,field mark"; row 5 is past
				// defRows 4 and defaults to "".
				String defVal = row < defRows && col < defCols ? defData[row][col] : "";
				// The attribute name joins the row and column through the pattern "{0}_{1}", and
				// save builds the names the same way.
				String entry = CHM.msgFormat("{0}_{1}", new Integer[] { iRow, new Integer(col) });
				keypad[row][col] = node.readString(entry, defVal);
			}
		}
	}

	public void save(PNode node) {
		super.save(node);
		node.writeInt("Type", kptype, -1);
		node.writeBool("Perm", perm, false);
		node.writeInt("Placement", place, 2);
		node.writeBool("LoadAtCursorPos", loadkp, true);
		// Defaults come from the current kptype, so they match load's only if the type has not
		// changed since.
		String[][] defData = getDefKPData();
		int defRows = defData.length;
		int defCols = defData[0].length;
		node.writeInt("Rows", rowno, defRows);
		node.writeInt("Cols", colno, defCols);
		for (int row = 0; row < 12; row++) {
			Integer iRow = new Integer(row);
			for (int col = 0; col < 12; col++) {
				String defVal = row < defRows && col < defCols ? defData[row][col] : "";
				// The grid is public and may hold nulls set from outside, so the call is guarded.
				if (keypad[row][col] != null)
					HobAction.fromActStr(keypad[row][col]);
				String entry = CHM.msgFormat("{0}_{1}", new Integer[] { iRow, new Integer(col) });
				node.writeString(entry, keypad[row][col], defVal);
			}
		}
	}

	protected PNode getDefaultNode() {
		// Takes the superclass default node and adds this keypad's "Type".
		return getNode(kptype, super.getDefaultNode());
	}

	/**
	 * Gives a one-character string for each keypad type; -1 and any unknown type both get "1".
	 */
	public final String getBaseKey() {
		String pref;
		switch (kptype) {
		case 0:
			pref = "-";
			break;
		case 2:
			pref = ".";
			break;
		case 3:
			pref = "/";
			break;
		case 4:
			pref = "I";
			break;
		case 1:
			pref = "0";
			break;
		case -1:
		default:
			pref = "1";
			break;
		}
		return pref;
	}

}
