package hob.te;

import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* FontMgr class is used to get fonts to be used for rendering system.
* Both raster and normal fonts are allowed.
* For raster, a family name, a font size and foreground colors are passed
* to method public RFRenderer getRasterFont(String name, Dimension size, Color[] foreground)
* Raster font have family names and cell sizes and are returned as 
* fonts designed to match family name and cell size specified. 
* Renderer is returned. For normal java font, family and style are specified.
* and Font is returned.
*/

public class FontMgr
{
	private String rasterPath;

	private String curRFamily;
	private Dimension curRSize;
	private Hashtable allRasterFnt = null;

	private String curNFamily;
	private int curNStyle;
	private Dimension curNSize;
	private Hashtable allNormalFnt = null;

	/**
	* Constructor of font manager
	*
	* @param rasterPath resource path to raster fonts. 
	*/

	public FontMgr(String rasterPath) {
		
		this.rasterPath = rasterPath;
		curRFamily = "";
		curNFamily = "";

	}

	/**
	* This method gets raster font and returns corresponding renderer
	*  
	* @param	name of the family
	* @param size font cell size
	* @param foreground	foreground colors
	*/

	public RFRenderer getRasterFont(String name, Dimension size, Color[] foreground) {
	
		RFRenderer rend;
		RasterFont rFont;
		byte[] fileContents;

		try {
			// 1. get the name of the correct raster file
			String rFontName = getRFontName(name, size);
			// An empty name means no size fits, so null is returned and nothing is read.
			if (rFontName.length() == 0) return null;

			// ***1** get raster font
				// *1* read all bytes for a follow font
				String path = "/hob/fonts/" + curRFamily + "/" + rFontName;
				fileContents = CHM.getResourceAsByte(this.getClass(),path);
				// *2* create raster font
				rFont = new RasterFont(fileContents, rFontName, curRFamily);
			// ***2** create raster renderer and return it
			rend = new RFRenderer(rFont, foreground, size);
			return rend;
		}	catch (IOException ioe) {
			Log.ds_log.m_log( null, 900, ioe.getMessage(), null, null);
			return null;
		}
	}

	/**
	 * The result is the name of a token from the family's size list. An empty string means no cell
	 * size fits inside the requested size.
	 */
	private String getRFontName(String family, Dimension size) {

		String fontName;
		Dimension bestSize = null;
		// ***1*** see if the family or size has changed
		if (!family.equals(curRFamily) || !size.equals(curRSize)) {
			allRasterFnt = null;
			curRFamily = family;
			curRSize = size;
		}
		// ***2 *** see if hashtable is already loaded, if not load hashtable.
		if (allRasterFnt == null)	loadRastTable(family);
		// ***3 *** let's see if the font is in the Hashtable
		fontName = (String)allRasterFnt.get(size);
	    // ***4 *** if the fontName is not found, you can get null returned here
	    if (fontName == null)	{
			// ***4.1 *** look for another size
	    	fontName = "";
			Enumeration enu = allRasterFnt.keys();
			while (enu.hasMoreElements()) {
				Dimension keySize = (Dimension) enu.nextElement();
				// Only sizes no larger than the requested one in both width and height are used. A
				// key replaces the current best only if it is at least as large in both, so the
				// pick depends on the order of the keys when sizes cannot be compared.
				if (keySize.width <= size.width && keySize.height <= size.height) {
					if (bestSize == null || 
						  (bestSize.width <= keySize.width && bestSize.height <= keySize.height))
						  bestSize = keySize;
				}
			}
			if (bestSize != null) fontName = (String)allRasterFnt.get(bestSize);
	    } 
	    return fontName;
	}

	private void loadRastTable (String family) {

	byte[] fileContents;
	int width, height;
	String token;

		allRasterFnt = new Hashtable();
		// A null family leaves the table empty, and getRFontName then returns "".
		if (family == null) return;
		//***1 **** get byte array of stream that descripts family of raster fonts
		fileContents = CHM.getResourceAsByte(this.getClass(),"/hob/fonts/fontlist.hxml");
		if (fileContents != null) {
			PNode pnode = new PNode(fileContents);
			// If the family is not in the list, fontSizes may be null; this code does not check
			// for it.
			PNode fontSizes = pnode.getNode(family);
			//***2 **** read table to get all fonts sizes
				String sizes = fontSizes.readString("Sizes", "");
			StringTokenizer st = new StringTokenizer(sizes, ",");
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				// Each token must look like "WxH.ext", for example "8x16.fnt", which gives width 8
				// and height 16. The whole token is kept as the file name.
				int iX = token.indexOf("x");
				int iP = token.indexOf(".");
				width = Integer.parseInt(token.substring(0, iX));
				height = Integer.parseInt(token.substring(iX+1, iP));
				Dimension size = new Dimension(width, height);
				allRasterFnt.put(size, token);
			}
		}
	}
	
	/**
	* This method gets normal font : << Font >>
	*
	* @param	name of the family
	* @param	style is java font style
	* @param size font size
	*/

	public Font getNormalFont(String name, int style, Dimension size, Graphics g) {

		Font normalFnt;
		Dimension bestSize = null;

		// The table is only built again when the family or style changes; the Graphics passed in
		// later calls is not used while the table is reused.
		if (allNormalFnt == null ||
			!name.equals(curNFamily) || style != curNStyle) {
			curNFamily = name;
			curNStyle = style;
			loadNormTable(g);
			if (allNormalFnt == null) return null;
		}
		
		// ***3 *** let's see if the font is in the Hashtable
		normalFnt = (Font)allNormalFnt.get(size);
    // ***4 *** if the fontName is not found, you can get null returned here
    if (normalFnt == null)	{
			// ***4.1 *** look for another size
			Enumeration enu = allNormalFnt.keys();
			while (enu.hasMoreElements()) {
				Dimension keySize = (Dimension) enu.nextElement();
				if (keySize.width <= size.width && keySize.height <= size.height) {
					if (bestSize == null || 
						  (bestSize.width <= keySize.width && bestSize.height <= keySize.height))
						  bestSize = keySize;
				}
			}
			if (bestSize != null) normalFnt = (Font)allNormalFnt.get(bestSize);
			if (normalFnt != null) curNSize = new Dimension(size);
    } 
	    return normalFnt;
	}

	private void loadNormTable (Graphics g) {

	FontMetrics newfm = null;

	allNormalFnt = new Hashtable();

		// Measures point sizes 0 to 39 and keys each one by its 'A' width and line height. When
		// two sizes measure the same, the larger one replaces the earlier entry.
		for (int i=0; i < 40; i++) {
			// ***2**** get from java a font with the required attributes
			Font newFont = new Font(curNFamily,curNStyle,i);
			newfm = g.getFontMetrics(newFont);
			// ***3*** get size of font and put it in hashtable with its information
			int width = newfm.charWidth('A');
			int height = newfm.getHeight();
			Dimension size = new Dimension(width, height);
			allNormalFnt.put(size, newFont);
		}
	}


}
