/*
 * Holds local printing settings: six PrnInfo records, one per printer type index, plus page, font,
 * margin and escape-sequence options. load allocates the printer array and the margins before
 * reading anything. Each printer type is read from the child node "PrnTyp_<i>", and save writes it
 * to a new child node of the same name. Margins are kept by index: 0 left, 1 top, 2 right, 3
 * bottom. Printer type 2 defaults its IP port to 515 and all others to 9100, in both directions.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;
import hob.tools.PrnInfo;

public class SchLocalPrn extends Scheme {

	public boolean rawPrint, centerPrint, invertBlk, showGrdLines;
	public int usePrinter, measure, printArea, printFormat, lPrnRows, lPrnCols;
	public int fontStyle, fontSize, colorType, pageOrder, prnTyp;
	public PrnInfo[] prnsArr;
	public String fontName, escSeq;
	/**
	 * Allocated in load; order is left, top, right, bottom.
	 */
	protected int[] margins;

	public SchLocalPrn(int scTyp, PNode node, Member memb) {
		super(228610, scTyp, node, memb);
	}

	/**
	 * Has no bounds check: an index outside 0 to 3 throws, and so does any call before load
	 * allocates the array.
	 */
	public int getMargin(int margin) {
		return margins[margin];
	}

	public void setMargin(int margin, int val) {
		margins[margin] = val;
	}

	/**
	 * True only when measure is exactly 1; load's default of 0 gives false.
	 */
	public boolean isMeasureCms() {
		return measure == 1;
	}

	public void load(PNode node) {
		super.load(node);
		prnsArr = new PrnInfo[6];
		// Fill out the printer types with default values
		for (int i = 0; i < prnsArr.length; i++) {
			// The condition holds for every index 0 to 5, so all six slots get a placeholder that
			// the next loop replaces.
			if (i == 0 || i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
				prnsArr[i] = new PrnInfo();
			} else {
				prnsArr[i] = null;
			}
		}
		margins = new int[4];
		// Read the current printer type
		prnTyp = node.readInt("Type", 5);
		// Load the info of each printer type
		PNode subnode;
		for (int i = 0; i < prnsArr.length; i++) {
			if (prnsArr[i] != null) {
				subnode = node.getNode("PrnTyp_" + Integer.toString(i));
				// loadPrnInfo sets each record's type to its slot index, which save later uses to
				// choose the IP port default.
				prnsArr[i] = loadPrnInfo(subnode, i);
			}
		}
		// Local print options
		usePrinter = node.readInt("UsePrinter", 0);
		pageOrder = node.readInt("PageOrder", 0);
		showGrdLines = node.readBool("ShowGridLines", false);
		printFormat = node.readInt("PrintFormat", 0);
		measure = node.readInt("Measure", 0);
		printArea = node.readInt("PrintArea", 0);
		colorType = node.readInt("ColorType", 0);
		centerPrint = node.readBool("CenterPrint", false);
		invertBlk = node.readBool("InvertBlackWhite", true);
		rawPrint = node.readBool("RawPrinting", true);
		fontStyle = node.readInt("FontStyle", 0);
		fontName = node.readString("FontName", "Monospaced");
		fontSize = node.readInt("FontSize", 11);
		lPrnRows = node.readInt("Rows", 1);
		lPrnCols = node.readInt("Cols", 1);
		// Needs the margins array created at the top of load.
		setMargin(0, node.readInt("LeftMargin", 0));
		setMargin(1, node.readInt("TopMargin", 0));
		setMargin(2, node.readInt("RightMargin", 0));
		setMargin(3, node.readInt("BottomMargin", 0));
		escSeq = node.readString("EscSeq", "");
	}

	public void save(PNode node) {
		super.save(node);
		// Write the current type
		node.writeInt("Type", prnTyp, 5);
		// Save the info of each printer type
		PNode subnode;
		for (int i = 0; i < prnsArr.length; i++) {
			if (prnsArr[i] != null) {
				// A fresh child node is built for each slot and added under the same "PrnTyp_<i>"
				// name that load reads.
				subnode = new PNode();
				subnode.setName("PrnTyp_" + Integer.toString(i));
				savePrnInfo(subnode, prnsArr[i]);
				node.addNode(subnode);
			}
		}
		node.writeInt("UsePrinter", usePrinter, 0);
		node.writeInt("PageOrder", pageOrder, 0);
		node.writeBool("ShowGridLines", showGrdLines, false);
		node.writeInt("PrintFormat", printFormat, 0);
		node.writeInt("Measure", measure, 0);
		node.writeInt("PrintArea", printArea, 0);
		node.writeInt("ColorType", colorType, 0);
		node.writeBool("CenterPrint", centerPrint, false);
		node.writeBool("InvertBlackWhite", invertBlk, true);
		node.writeBool("RawPrinting", rawPrint, true);
		node.writeInt("FontStyle", fontStyle, 0);
		node.writeString("FontName", fontName, "Monospaced");
		node.writeInt("FontSize", fontSize, 11);
		node.writeInt("Rows", lPrnRows, 1);
		node.writeInt("Cols", lPrnCols, 1);
		node.writeInt("LeftMargin", getMargin(0), 0);
		node.writeInt("TopMargin", getMargin(1), 0);
		node.writeInt("RightMargin", getMargin(2), 0);
		node.writeInt("BottomMargin", getMargin(3), 0);
		node.writeString("EscSeq", escSeq, "");
	}

	public final String getBaseKey() {
		return "$";
	}

	private void savePrnInfo(PNode node, PrnInfo pInfo) {
		node.writeString("Driver", pInfo.drv, "");
		node.writeString("Port", pInfo.prnPort, "LPT1:");
		node.writeString("WinName", pInfo.nativeName, "");
		node.writeString("IPAddress", pInfo.ipAdr, "");
		// Decides by pInfo.type, while load decides by slot index. They agree because loadPrnInfo
		// sets type to the index; e.g. slot 2 gets 515 and the others 9100.
		if (pInfo.type == 2) {
			node.writeInt("IPPort", pInfo.ipPort, 515);
		} else {
			node.writeInt("IPPort", pInfo.ipPort, 9100);
		}
		node.writeInt("IPLocPort", pInfo.locIPPort, 0);
		node.writeString("Queue", pInfo.queue, "");
		node.writeInt("Mode", pInfo.mode, 0);
		node.writeString("Filename", pInfo.fileNme, "");
		node.writeInt("PrnMode", pInfo.fileMde, 0);
		node.writeBool("PromptUsr", pInfo.prompt, false);
		node.writeBool("ToWinDefPrn", pInfo.toWinDefPrn, false);
		node.writeInt("EasyPrnPrompt", pInfo.easyPrn, 0);
	}

	/**
	 * Builds a new record, not filling the placeholder, and reads each field with the same default
	 * that savePrnInfo writes.
	 */
	private PrnInfo loadPrnInfo(PNode node, int prnType) {
		PrnInfo pInfo = new PrnInfo();
		pInfo.type = prnType;
		pInfo.drv = node.readString("Driver", "");
		pInfo.prnPort = node.readString("Port", "LPT1:");
		pInfo.nativeName = node.readString("WinName", "");
		pInfo.ipAdr = node.readString("IPAddress", "");
		if (prnType == 2) {
			pInfo.ipPort = node.readInt("IPPort", 515);
		} else {
			pInfo.ipPort = node.readInt("IPPort", 9100);
		}
		pInfo.locIPPort = node.readInt("IPLocPort", 0);
		pInfo.queue = node.readString("Queue", "");
		pInfo.mode = node.readInt("Mode", 0);
		pInfo.fileNme = node.readString("Filename", "");
		pInfo.fileMde = node.readInt("PrnMode", 0);
		pInfo.prompt = node.readBool("PromptUsr", false);
		pInfo.toWinDefPrn = node.readBool("ToWinDefPrn", false);
		pInfo.easyPrn = node.readInt("EasyPrnPrompt", 0);
		return pInfo;
	}

}
