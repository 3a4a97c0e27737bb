/*
 * Paints the operator information line beneath a session. It reads its text from the PS OIA buffer
 * and its colours and font from the colour, display and session schemes. onPSUpdate keeps a mirror
 * of the OIA text and repaints only the part from the first changed column onward. It also
 * repaints the row/column field when the caret moves. paint fills the background, draws a
 * separator and then draws the text with a raster or a normal font. It adds or removes a CAPS
 * marker according to the keyboard's upper or caps lock flags.
 */
package hob.te;

import hob.lau.SchSess;
import hob.lau.SchemeTag;
import hob.tools.BundleListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

public class OiaPane extends Component implements PSListener, BundleListener {
	private Soul soul;
	private PS ps;
	private SchemeTag schemeTag;
	private Dimension charSize;
	private FontMgr fontManager;
	private boolean bRaster;
	private String fontName;
	private SchColor schCol;
	private SchDisp schDisp;
	private SchSess schSess;
	private Color[] colorArray;
	RFRenderer rfr;
	Dimension saveCharSize = null;
	/**
	 * Copy of the OIA text from the last update, compared with the live buffer to find the first
	 * changed column.
	 */
	char[] oiaMirror;

	public OiaPane(Soul soul, FontMgr fntMgr, SchemeTag sTag) {
		this.soul = soul;
		ps = soul.getComm().getPS();
		schemeTag = sTag;
		fontManager = fntMgr;
		colorArray = new Color[8];
		charSize = getCharSize();
		schCol = (SchColor) soul.getScheme(229132);
		schSess = (SchSess) soul.getBundle().getScheme(32768, schemeTag.schemeID, schemeTag.member, null);
		// Sessions without a display scheme fall back to a fixed raster font.
		if (schSess.isDisplay()) {
			schDisp = (SchDisp) soul.getScheme(228613);
			fontName = schDisp.fntName;
			bRaster = schDisp.rasterFnt;
		} else {
			fontName = "HOB_Terminal";
			bRaster = true;
		}
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		dim.height = getHeight();
		return dim;
	}

	public int getHeight() {
		if (soul.isPrinterSession()) {
			// For printer sessions the height is one twenty-fifth of the pane, minus 2, with a
			// floor of 22. A 500 px pane gives 500/25-2 = 18, so the result is 22.
			return Math.max(soul.paneSess.getSize().height / 25 - 2, 22);
		}
		// One row's share of the pane over ps rows plus one, minus 2. For example, 24 rows in 500
		// px gives 500/25-2 = 18.
		return soul.paneSess.getSize().height / (ps.getHeight() + 1) - 2;
	}

	/**
	 * update skips the default clear because paint fills the whole area itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	public void paint(Graphics og) {

		try {
			// If getComm throws, nothing is drawn.
			soul.getComm();
		} catch (java.lang.RuntimeException ds_exp){
			return;
		}

		Graphics g = og;
		Dimension oiaSize = getSize();
		charSize = getCharSize();
		Color fgCol;
		Color bgCol;
		Color sepCol;
		PaneTE pane = soul.paneSess.getPaneTE();
		// A GUI text pane takes its text and separator colours from the system control colour.
		if ( (pane instanceof PaneTxt) && (((PaneTxt) pane).isGUI()) ) {
			fgCol = SystemColor.controlText;
			bgCol = schCol.getGUIProtectedFldColor();
			sepCol = SystemColor.controlText;
		} else {
			fgCol = schCol.getOIATextColor();
			bgCol = schCol.getOIABgColor();
			sepCol = schCol.getOIASepColor();
		}
		g.setColor(bgCol);
		g.fillRect(0, 0, oiaSize.width, oiaSize.height);
		this.setBackground(bgCol);
		g.setColor(sepCol);
		g.fillRect(0, 0, oiaSize.width, 1);
		g.setColor(fgCol);
		char[] chars = ps.getOIAtext();


		Kyb ds_kyb = soul.getKeyboard();
		// getOIAtext returns the PS's own array, so the CAPS marker in columns 61–64 is written
		// into the shared buffer. It is set only when those four cells are blank. It is cleared
		// only when they spell CAPS exactly.
		if ((ds_kyb.bUpperLock == true || ds_kyb.bo_capslock == true)  && 
			(chars[61] == ' ' && chars[62] == ' ' && chars[63] == ' ' && chars[64] == ' ')) {
			chars[61] = 'C';
			chars[62] = 'A';
			chars[63] = 'P';
			chars[64] = 'S';			
		} else if ((ds_kyb.bUpperLock == false && ds_kyb.bo_capslock == false)  && 
			(chars[61] == 'C' && chars[62] == 'A' && chars[63] == 'P' && chars[64] == 'S')) {
			chars[61] = ' ';
			chars[62] = ' ';
			chars[63] = ' ';
			chars[64] = ' ';											
		}
		
		if (isRasterMode()) {
			// The raster font is fetched again when there is none yet, when the cell size has
			// changed, or when the foreground colour object differs from the cached one.
			if (rfr == null || !charSize.equals(saveCharSize) || fgCol != colorArray[1]) {
				rfr = fontManager.getRasterFont(fontName, charSize, colorArray);
				saveCharSize = charSize;
				colorArray[1] = fgCol;
				colorArray[0] = bgCol;
			}
			try {
				if (rfr != null) {
					rfr.drawChars(g, chars, 0, chars.length, 1, 0, 2, charSize.width);
				}
			} catch (RuntimeException e) {
				e.printStackTrace(); 
			}
		} else {
			Font fnt = fontManager.getNormalFont(fontName, schDisp.fntStyle, charSize, g);
			g.setFont(fnt);
			if (fnt != null) {
				FontMetrics fm = g.getFontMetrics(fnt);
				// Each non-blank character is drawn on its own at column i times the cell width.
				// Its baseline sits at the cell height minus the font descent.
				for (int i = 0; i < chars.length; i++) {
					if (chars[i] != ' ') {
						g.drawChars(chars, i, 1, i * charSize.width, charSize.height - fm.getDescent());
					}
				}
			}
		}
	}

	private boolean isRasterMode() {
		return bRaster;
	}

	private Dimension getCharSize() {
		int cols = ps.getOIAtext().length;
		int width = getSize().width;
		int height = getSize().height;
		// The cell width is the pane width divided by the OIA length. For example, 800 px over 80
		// columns gives 10 px, and the cell height is the full pane height.
		int colWidth = width / cols;
		Dimension cSize = new Dimension(colWidth, height);
		return cSize;
	}

	public void onPSUpdate(PSEvent pse) {
		ps = soul.getComm().getPS();
		char[] oia = ps.getOIAtext();
		int oiaLength = oia.length;

		// When the lengths match, the scan stops at the first column that differs. Everything from
		// there is copied and repainted. If nothing differs, the start equals the length and the
		// repaint width is zero.
		if (oiaMirror != null && oiaMirror.length == oiaLength) {
			int in1 = 0;
			for (; in1 < oiaLength; in1++) {
				if (oiaMirror[in1] != oia[in1]) {
					break;
				}	
			}
			int in1_start = in1;
			for (; in1 < oiaLength; in1++) {
				oiaMirror[in1] = oia[in1];
			}
			repaint(in1_start * charSize.width, 1, (oiaLength - in1_start) * charSize.width, charSize.height);
		
			try{
				// On a caret move the row/column text is rebuilt in the OIA. Then the six columns
				// from 73 are repainted, the same spot updateRowCol writes in an 80-column OIA.
				if(pse.isCaretMoved()) {
					ps = soul.getComm().getPS();
					ps.updateRowCol();
					repaint(73 * charSize.width, 1, 6 * charSize.width, getHeight() - 1);
				}
			} catch (RuntimeException comm_is_null) {}
		
			return;
		}
		
		// On the first update, or when the length changes, the mirror is rebuilt and the whole
		// component is repainted.
		oiaMirror = new char[oiaLength];
		for (int in1 = 0; in1 < oiaLength; in1++) {
			oiaMirror[in1] = oia[in1];
		}
		repaint();
	}


	public void onBundleChange() {
		schSess = (SchSess) soul.getBundle().getScheme(32768, schemeTag.schemeID, schemeTag.member, null);
		rsColor();
		// The display scheme is reloaded only for sessions that have a display, matching the
		// constructor.
		if (schSess.isDisplay()) {
			rsDisplay();
		}
		repaint();
	}

	public void rsColor() {
		schCol = (SchColor) soul.getScheme(229132);
	}

	public void rsDisplay() {
		schDisp = (SchDisp) soul.getScheme(228613);
		fontName = schDisp.fntName;
		bRaster = schDisp.rasterFnt;
	}

}
