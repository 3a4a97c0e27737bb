/*
 * Draws characters of a raster font as images, keeping each rendered glyph in a cache indexed by
 * character, foreground colour and background colour. Colours are taken from colorArray by indexes
 * cut out of an attribute word, and an image is built from the font's FontProducer only on a cache
 * miss. For fonts whose family contains "APL", every image is scaled to the requested size.
 */
package hob.te;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

public class RFRenderer {

    /**
     * Indexed by character below 256, foreground index 0 to 15 and background index 0 to 7.
     */
    public Image cache[][][];

    public Color colorArray[];
    private RasterFont rFont;
    private int type=0;
    private Dimension size;
    private Dimension requestedSize;

    public RFRenderer(RasterFont rasterFont, Color colorArray[], Dimension requestedSize) {
        rFont = rasterFont;
        this.colorArray = colorArray;
        this.requestedSize = requestedSize;
        // Only APL fonts get type 1, the mode that scales glyphs in getCharImage.
        if (rFont.family.indexOf("APL") != -1)
        	type = 1;
        else
        	type = 0;
        size = new Dimension(rFont.getWidth(), rFont.getHeight());
        cache = new Image[256][16][8];
    }

    public void clearCache() {
        for (int ch = 0; ch < 256; ch++)
            for (int fore = 0; fore < 16; fore++)
                for (int back = 0; back < 8; back++) {
                    Image image = cache[ch][fore][back];
                    if (image != null) {
                        // Flushing frees each image's resources; the next draw rebuilds it from
                        // the font.
                        image.flush();
                        image = null;
                        cache[ch][fore][back] = null;
                    }
                }
    }

    public void drawChars(Graphics g, char ch[], int offset, int length, int curAttr, int x, int y, int screenwidth) {
    	Image image = null;
    	// Foreground comes from the low three bits and background from bits 9 to 11, so attribute
    	// 0x20A gives foreground 2 and background 1.
    	int foreAtt = curAttr & 7;
    	int backAtt = (curAttr>>>9) & 7;
    	// Length serves as the end index. Spaces draw nothing, but x still advances by one cell
    	// width.
    	for (int i = offset; i < length; i++){
    		if(ch[i] != ' '){ 
    			image = null;
	        	if(ch[i] < 256)
	        		image = cache[ch[i]][foreAtt][backAtt];
	        	if (image == null) {
	        		image = getCharImage(ch[i], foreAtt, backAtt);
	        		if(ch[i] < 256)
	        			cache[ch[i]][foreAtt][backAtt] = image;
	        	}
	            if (image != null) 
	            	g.drawImage(image, x, y, null);
    		}
    		x += screenwidth;
        }		
    }

    public void drawChar(Graphics g, char ch, int curAttr, int x, int y, boolean transparent) {
    	Image image = null;
	    int foreAtt = curAttr & 7;
	    int backAtt = (curAttr>>>9) & 7;
	    // Bit 0x100 adds 8 to the foreground index, selecting colours 8 to 15.
	    if ( (curAttr & 0x100) != 0)
	    	foreAtt |= 0x8; // the cache doubles in size, but produces brighter color
	        
	    if (ch < 256)
	    	image = cache[ch][foreAtt][backAtt];
	    try{
	    if (image == null) {
	    	image = getCharImage(ch, foreAtt, backAtt, transparent);
	        cache[ch][foreAtt][backAtt] = image; 
	    }
	    } catch(Exception e){System.out.println("exception: "+(int)ch+"  "+foreAtt+"   "+backAtt );}
	    if (image != null) 
	      	g.drawImage(image, x, y, null);
	}

    public Dimension getSize(){
        return size;
    }
 
    public Image getCharImage(char ch, int foreAtt, int backAtt){
    	return getCharImage(ch, foreAtt, backAtt, false);
    }
	
    public Image getCharImage(char ch, int foreAtt, int backAtt, boolean transparent) {
    	FontProducer fntProd = rFont.getCharImage(ch);
    	if (fntProd == null) 
    		return null;
    	// In transparent mode only the foreground colour is set, so the background shows through.
    	if (transparent)
    		fntProd.setColors(colorArray[foreAtt]);
    	else
    		fntProd.setColors(colorArray[backAtt], colorArray[foreAtt]);
    	if (type ==  1)
    		return Toolkit.getDefaultToolkit().createImage(fntProd).getScaledInstance(requestedSize.width, requestedSize.height, Image.SCALE_SMOOTH);
    	else
    		return Toolkit.getDefaultToolkit().createImage(fntProd);    		
    }
}
