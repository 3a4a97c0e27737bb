/*
 * Base for components that cover a run of presentation-space positions, from nPos for nLen
 * positions, and draw it with either an AWT font or a raster font. Painting asks the owning pane
 * for a font while the one for the current mode is missing.
 */
package hob.te;

public abstract class HobComponent
	extends java.awt.Component {

	protected int nLen;
	protected int nPos;
	protected PaneTE paneTE;
	protected boolean rasterMode = false;
	protected java.awt.Font normalFont = null;
	protected hob.te.RFRenderer rasterFont = null;

	public HobComponent(int nPos, int nLen, PaneTE paneTE) {
		super();
		this.nPos = nPos;
		this.nLen = nLen;
		this.paneTE = paneTE;
	}

	public void paint(java.awt.Graphics g) {
		super.paint (g);
		// This runs on every paint until a font matching the current mode has been set.
		if ((rasterMode==true && rasterFont==null) || (rasterMode==false && normalFont==null)) {
			if (paneTE!=null)
				paneTE.requestFont(this);
		}
		//erase background of component
		g.setColor(getBackground());
		g.fillRect(0,0,getSize().width-1,getSize().height-1);		
	}

	public int getStartPos() {
		return nPos;
	}
	public int getLength() {
		return nLen;
	}
	public int getEndPos() {
		// Start plus length; for example, nPos 80 and nLen 10 give 90.
		return nPos + nLen;
	}

	/**
	 * Setting either kind of font clears the other and switches the mode.
	 */
	public void setHobFont(java.awt.Font fnt) {
		normalFont = fnt;
		rasterFont = null;
		rasterMode = false;
	}

	public void setHobFont(RFRenderer fnt) {
		rasterFont = fnt;
		normalFont = null;
		rasterMode = true;
	}

	/* Convert unicode to raster values for some border characters, otherwise return char unchanged. */
	protected char unicodeToRaster (char ch) {
		// Box-drawing characters and the euro sign map to codes from 0x80 to 0x9c; all other
		// characters pass through unchanged.
		switch (ch) {
			case '\u20ac': return '\u0080';
			case '\u2500': return '\u0081';
			case '\u2502': return '\u0082';
			case '\u250c': return '\u0090';
			case '\u2510': return '\u0091';
			case '\u2514': return '\u0092';
			case '\u2518': return '\u0093';
			case '\u251c': return '\u0098';
			case '\u2524': return '\u0099';
			case '\u252c': return '\u009a';
			case '\u2534': return '\u009b';
			case '\u253c': return '\u009c';
			default: return ch;
		}
	}
}
