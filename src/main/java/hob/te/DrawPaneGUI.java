/*
 * Paints a 3278-style terminal screen with GUI-style input fields, filling each unprotected field
 * with the input or selected colour and outlining it. drawText runs in three passes: field fills
 * first, then the character runs with their attributes, then field borders, so outlines lie over
 * the text. drawGUIField turns character-cell rectangles into pixel polygons and records the
 * selected field in selectedField. getDamagedAreas reads selectedField from the last paint to add
 * repaint areas when the caret enters or leaves an input field. Colours come from the schema's GUI
 * colour settings.
 */
package hob.te;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * <p>Överskriver Superklassen DrawPane.</p>
 * <BR><B>Konfigurerbart i Schema</b>:
 * <BR>	GUIRulerColor
 * <BR>	GUITrimRectColor
 * <br> GUIProtectedFldColor
 * <br> GUIInputFldColor
 * <br> GUISelectedFldColor
 */
public class DrawPaneGUI extends DrawPane {
	/**
	 * Pixel rectangle of the last field drawn as selected in the current paint, or null; drawText
	 * resets it and getDamagedAreas compares it with the caret's current field.
	 */
	private java.awt.Rectangle selectedField = null;
	/**
	 * Mode values for drawGUIField: BORDER_ONLY draws only the outline, NO_BORDER only the fill,
	 * WITH_BORDER both.
	 */
	private static int BORDER_ONLY = 0;
	private static int NO_BORDER = 1;
	private static int WITH_BORDER = 2;

	/**
	 * Skapa ett <CODE>DrawPaneGUI</CODE>-objekt anpassat för bildskärmen.
	 * @param pane referens till e-3278:s <CODE>PaneTxt</CODE>-objekt.
	 * @param print <CODE>true</CODE> om det är för printUI anpassad.
	 * @param fntMgr En referens till <CODE>FontMgr</CODE>
	 * @param fntMgrAPL referens till <CODE>FontMgr</CODE> för APL
	 */
  public DrawPaneGUI(PaneTxt pane, boolean print, FontMgr fntMgr, FontMgr fntMgrAPL) {
    super(pane, print, fntMgr, fntMgrAPL);
  }

	/**
	* Ritar raden speciell för e-3278
	*/
  protected void drawText(Graphics g, int offset, int length, int width) {
    java.awt.Image image = null;
    java.awt.Image[][][] imageCache = null;
    PS ps = paneTxt.ps;
    char[] chars = ps.getChars();
    int attrs[] = getAttrs();
		boolean bBlinkPhase = isBlinkPhase();
		Comm comm = paneTxt.soul.getComm();

    // Without a font manager nothing is painted, not even the background.
    if (fontManager == null) {
      return;
    }
    java.awt.FontMetrics fm = null;
    if (!bRaster) {
    	java.awt.Font fnt = fontManager.getNormalFont(fontName, nFntStyle,charSize,g);
    	if (fnt == null) return;
    	g.setFont(fnt);
	    fm = g.getFontMetrics(fnt);
	    // Updated here too so the APL renderer check below compares against the current size in
	    // vector-font mode.
	    SaveCharSize = charSize;
		} else if (rfr == null || !schDisp.fntName.equals(SaveFntName) || !charSize.equals(SaveCharSize)) {
    	if (rfr != null) {
    		rfr.clearCache();
    	}
    	// The raster renderer is rebuilt only when missing or when the font name or cell size
    	// changed; the old renderer's cache is cleared first.
    	rfr = fontManager.getRasterFont(schDisp.fntName, charSize, colorArray);
    	SaveFntName = schDisp.fntName;
    	SaveCharSize = charSize;
		}
    
    // The APL raster renderer is rebuilt whenever the cell size it was built for differs from the
    // size now in use.
    if (rfrAPL == null || !SaveCharSizeAPL.equals(SaveCharSize)) {
    	rfrAPL = fontManagerAPL.getRasterFont("HOB_APL", charSize, colorArray);
    	SaveCharSizeAPL = SaveCharSize;
    }

    // The whole clip area gets the protected-field colour first, so anything not covered by a
    // field fill or text keeps that colour.
    java.awt.Rectangle clipBounds = g.getClipBounds();
    java.awt.Color localbackGrnd = schCol.getGUIProtectedFldColor();
    setBackground(localbackGrnd);
    g.setColor(localbackGrnd);
    g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);

    if( getMetafile(paneTxt.ps) != null ) {
      drawGraphic(g, paneTxt.ps, false );
    }

    if (!bPrint && ! paneTxt.getBackground().equals(localbackGrnd)) {
    	paneTxt.setBackground(localbackGrnd);
    }


    // Layout: element 0 holds the field count, then four ints per field, with the attribute at
    // i*4+1, the start position at i*4+3 and the length at i*4+4.
    int[] fldArray = paneTxt.getFieldsEx();

    selectedField = null;

    int fieldAttr = 0;
    if(fldArray.length >= 5) { 
    	//   			fldArray[0] - Antal fält i bufferten
    	//   			fldArray[1]   - Fält 1 attribut
    	fieldAttr = fldArray[1];
    }
    // First pass: fill each input field that is not a display field, before any text is drawn, so
    // characters land on top of the fill.
    for(int i = 0; i < fldArray[0]; i++) {
			int attr = fldArray[i*4+1];	
			int start = fldArray[i*4+3];	
			int end = fldArray[i*4+4] + start - 1;	
      if (((attr & 0xc0000000) == 0xc0000000) && (attr & 0x20000000) == 0) { // input, ej display
				// A field can wrap past the buffer end and is then drawn in two pieces; e.g. with
				// buffer length 100, width 80, start 95 and length 10, end is 104, so the second
				// piece runs from position 0 with w = colOf(4)+1 = 5 and h = 1.
				if (end > paneTxt.ps.getLength()) {   // fältet räcker över buffertens slut?
					int x = paneTxt.ps.colOf(start);
					int y = paneTxt.ps.rowOf(start);
					int w = paneTxt.ps.colOf(paneTxt.ps.getLength()) - x + 1;
					int h = paneTxt.ps.rowOf(paneTxt.ps.getLength()) - y + 1;
					// The wrapped field counts as selected when the caret lies in the head piece
					// (start up to buffer length) or in the tail piece (0 up to end minus length
					// plus one).
					if ((paneTxt.ps.getCaret() >= start && paneTxt.ps.getCaret() <= paneTxt.ps.getLength())
						|| (paneTxt.ps.getCaret() >= 0 && paneTxt.ps.getCaret() <= (end - paneTxt.ps.getLength() + 1))) {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), true, NO_BORDER);
					} else {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), false, NO_BORDER);
					}
					w = paneTxt.ps.colOf(end - paneTxt.ps.getLength()) + 1;
					h = paneTxt.ps.rowOf(end - paneTxt.ps.getLength()) + 1;
					if ((paneTxt.ps.getCaret() >= start && paneTxt.ps.getCaret() <= paneTxt.ps.getLength())
						|| (paneTxt.ps.getCaret() >= 0 && paneTxt.ps.getCaret() <= (end - paneTxt.ps.getLength() + 1))) {
						drawGUIField(g, new java.awt.Rectangle(0, 0, w, h), true, NO_BORDER);
					} else {
						drawGUIField(g, new java.awt.Rectangle(0, 0, w, h), false, NO_BORDER);
					}
				} else {
					int x = paneTxt.ps.colOf(start);
					int y = paneTxt.ps.rowOf(start);
					int w = paneTxt.ps.colOf(end) - x + 1;
					int h = paneTxt.ps.rowOf(end) - y + 1;
					if (paneTxt.ps.getCaret() >= start && paneTxt.ps.getCaret() <= end) {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), true, NO_BORDER);
					} else {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), false, NO_BORDER);
					}
				}
      }
      // The attribute of the field containing offset becomes the starting field attribute for the
      // text pass; if several fields match, the last one wins.
      if(offset >= start && offset <= end ) {
				fieldAttr = attr;
      }
    }

    int fieldPos = 0;
		int fieldEnd = 0;

    // Second pass: walks the range in runs of equal attributes, setting the background and
    // foreground colour for each run and then drawing its characters and decorations.
    for(int i = offset; i < offset + length; i++ ) {
      int row = paneTxt.ps.rowOf(i);
      int col = paneTxt.ps.colOf(i);
      int curAttr = attrs[i];

      // fältattribut: nollställ bitarna 0x77
      if ((attrs[i] & 0xc0000000) != 0) {
				curAttr &= ~0x77;  
			}
			// An optional attribute mapping is applied after the field bits are cleared, so it
			// sees the cleaned value.
			if (mapAttrArray != null) {
				curAttr = mapAttr(curAttr);
			}

		
			// Three-bit colour indexes into colorArray; a background index of 0 means no cell
			// background is painted.
			int foreAtt = curAttr & 0x07;
			int backAtt = (curAttr >>> 9) & 0x07;
			int sameAttr;

			// In print mode each character is its own run; on screen a run extends while the next
			// position is inside the buffer and the requested range, on the same row, and has the
			// identical raw attribute.
			if (bPrint) {
				sameAttr = i;
			} else{
      for(sameAttr = i; sameAttr + 1 < paneTxt.ps.getLength() && (sameAttr + 1 < offset + length) &&
				paneTxt.ps.rowOf(sameAttr+1) == row && attrs[sameAttr] == attrs[sameAttr+1]; sameAttr++)
					;
			}

			// At an input-field attribute the current field is taken to span from here to the next
			// input-field attribute, or to the end of the range when none follows.
			if ((curAttr & 0xc0000000) == 0xc0000000) {     // INPUT-fält
				fieldAttr = curAttr;
				fieldPos = i;
				fieldEnd = offset + length;
				for(int j = fieldPos + 1; j < offset + length; j++) {
					if ((attrs[j] & 0xc0000000) == 0xc0000000) {       // Input-fält
						fieldEnd = j;
						break;
					}
				}
			}
			if ((fieldAttr & 0x20000000) != 0) {   // = display
				localbackGrnd = schCol.getGUIProtectedFldColor();
			} else {
				// A non-display field is shown selected when the caret lies between the current
				// field's start and end.
				if (paneTxt.ps.getCaret() >= fieldPos && paneTxt.ps.getCaret() <= fieldEnd) {   // markerat fält ?  
					localbackGrnd = schCol.getGUISelectedFldColor();
				} else {
					localbackGrnd = schCol.getGUIInputFldColor();  
				}
			}

			java.awt.Color foreground = colorArray[foreAtt];

			// Bit 0x10 swaps foreground and background, both the colours and the colour indexes
			// used for raster images.
			if ((curAttr & 0x10) != 0) {
				java.awt.Color temp = foreground;
				foreground = localbackGrnd;
				localbackGrnd = temp;
				int tempatt = foreAtt;
				foreAtt = backAtt;
				backAtt = tempatt;
			}

			if ((curAttr & 0x100) != 0) {
				foreground = foreground.brighter();
			}
			g.setColor(foreground);

			// Vertical pixel offset of the underline and overstrike lines; the vector-font branch
			// raises it to height-1.
			int vOffset = charSize.height -2;
			// Special characters are drawn one cell at a time from images supplied by the
			// communication object, each with its background refilled first when any of the
			// 0x200050 bits is set.
			if (( curAttr & 0x400000) != 0) {   // special
			  for (int j = i;  j <= sameAttr; j++) {
			  	if ((curAttr & 0x200050) != 0) {
		        	g.setColor(localbackGrnd);
			  		g.fillRect(col * charSize.width, row * charSize.height, charSize.width, charSize.height);
			  		g.setColor(foreground);
			  	}

			    image = comm.getSpecialChar(chars[j], curAttr & 7, charSize, colorArray[curAttr & 7]);
					if (image != null) {
						g.drawImage(image, (col + j - i) * charSize.width, row * charSize.height, null);
					}
				}
			} else if (bRaster ) {   // rasterfont
			  // The fill leaves one pixel free at the top and bottom of each cell.
			  if ((curAttr & 0x200050) != 0) {
			    g.setColor(localbackGrnd);
			  	g.fillRect(col * charSize.width, row * charSize.height + 1,
			    charSize.width * (sameAttr - i + 1), charSize.height - 2);
			    g.setColor(foreground);
				}
				if (backAtt != 0) {
					g.setColor(colorArray[backAtt]);
					g.fillRect(col * charSize.width, row * charSize.height,
						   charSize.width * (sameAttr - i + 1), charSize.height);
			    g.setColor(foreground);
				}
				int yCol = col;
			  // Text is skipped when bit 0x1000 is set, and blinking text (0x40) is skipped during
			  // the blink phase, leaving only the background.
			  if (( curAttr & 0x1000) == 0 && ( bBlinkPhase == false || (curAttr & 0x40) == 0)) {
			    int y = row * charSize.height;
			    
			    RFRenderer rfrTemp; 
			    // Bit 8 selects the APL renderer; its image cache is used the same way as the
			    // normal renderer's.
			    if ((curAttr & 8) != 0) {
			    	rfrTemp = rfrAPL;
			    } else {
			    	rfrTemp = rfr;
			    }
			    
			    imageCache = rfrTemp.cache;
			    
			    for (int j = i; j <= sameAttr; j++, yCol++) {
		        char ch = chars[j];
		        // Only draw character when it's not a space with backAtt == 0
		        if ( ch != ' ' || backAtt != 0 ) {
		        	// Code 0x20AC is mapped to 128 so it fits the 256-entry image cache; images
		        	// are created lazily and stored per character, foreground and background
		        	// index.
		        	if (ch == 0x20ac) {
		        		ch = 128;
		        	}
		        	// Characters 256 and above are not cached; their image is fetched on each
		        	// paint.
		        	image = ch < 256 ? imageCache[ch][foreAtt][backAtt] : null;
		        	if (image == null) {
		        		image = rfrTemp.getCharImage(ch, foreAtt, backAtt, true);
		        		if (ch < 256)
		        			imageCache[ch][foreAtt][backAtt] = image;
		        	}
			      	if(image != null) {
		        		g.drawImage(image, yCol * charSize.width, y, null);
		        	}
			      }
					}
				}
			} else {   // vanlig font
				if ((curAttr & 0x200050) != 0) {
			    g.setColor(localbackGrnd);
			  	g.fillRect(col * charSize.width, row * charSize.height,
			    charSize.width * (sameAttr - i + 1), charSize.height);
			    g.setColor(foreground);
				}
				if (backAtt != 0) {
					g.setColor(colorArray[backAtt]);
					g.fillRect(col * charSize.width, row * charSize.height,
						   charSize.width * (sameAttr - i + 1), charSize.height);
			    g.setColor(foreground);
				}
				// Baseline placement; e.g. with cell height 16 and ascent 12 the text baseline
				// lies (16+12)/2-3 = 11 pixels below the row top.
				int subOffset = (charSize.height + fm.getAscent()) / 2 - 3;
			  int y = row * charSize.height + subOffset;
			    int yCol = col;
			  if (( curAttr & 0x1000) == 0 && ( bBlinkPhase == false || (curAttr & 0x40) == 0)) {
			    for (int j = i; j <= sameAttr; j++, yCol++) {
			    if (chars[j] != ' ' || backAtt != 0) {
				    if ((curAttr & 8) != 0) {
					    // APL-tecken
    						rfrAPL.drawChar(g, chars[j], curAttr, yCol * charSize.width, row * charSize.height, true);
				    	} else {
					    // For the vector font, code 128 is drawn as character 0x20AC, the reverse
					    // of the raster mapping.
					    if(chars[j] == 128) {
					    	chars[j] = 0x20ac;
							}
	  		      g.drawChars(chars, j, 1, yCol * charSize.width, y);
			      }
		      }
				  }
				}
		   	vOffset = charSize.height -1;
			}

			if (( curAttr & 0x20) != 0) {   // underline
			  g.fillRect(col * charSize.width, row * charSize.height + vOffset,
			     charSize.width * (sameAttr - i + 1), 1);
			}
			// Widens the pane's blink range to cover this run; -1 in blStart means no blinking
			// text has been seen yet.
			if (( curAttr & 0x40) != 0 && paneTxt.blType) {  // blink
				if (paneTxt.blStart == -1 || paneTxt.blStart > i) {
					paneTxt.blStart = i;
				}
				if (paneTxt.blEnd < sameAttr) {
					paneTxt.blEnd = sameAttr;
				}
			}

			// Without overstrike the loop jumps to the run's end, so the increment starts the next
			// run.
			if (( curAttr & 0x80) != 0) {  // Overstrykning
			  g.fillRect(col * charSize.width, row * charSize.height + vOffset,
			    charSize.width * (sameAttr - i + 1), 1);
			} else {
      	i = sameAttr;
			}
		}

    // Third pass: borders are drawn after the text so the outlines are not overwritten by
    // character backgrounds.
    for(int i = 0; i < fldArray[0]; i++) {
			int attr = fldArray[i*4+1];	
			int start = fldArray[i*4+3];	
			int end = fldArray[i*4+4] + start - 1;	
			if (((attr & 0xc0000000) == 0xc0000000) && (attr & 0x20000000) == 0) {  // input, ej display

				if (end > paneTxt.ps.getLength()) {   // fältet räcker över buffertens slut?
					int x = paneTxt.ps.colOf(start);
					int y = paneTxt.ps.rowOf(start);
					int w = paneTxt.ps.colOf(paneTxt.ps.getLength()) - x + 1;
					int h = paneTxt.ps.rowOf(paneTxt.ps.getLength()) - y + 1;
					if (paneTxt.ps.getCaret() >= start && paneTxt.ps.getCaret() <= end) {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), true, BORDER_ONLY);
					} else {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), false, BORDER_ONLY);
					}
					w = paneTxt.ps.colOf(end - paneTxt.ps.getLength()) + 1;
					h = paneTxt.ps.rowOf(end - paneTxt.ps.getLength()) + 1;
					if (paneTxt.ps.getCaret() >= start && paneTxt.ps.getCaret() <= end) {
						drawGUIField(g, new java.awt.Rectangle(0, 0, w, h), true, BORDER_ONLY);
					} else {
						drawGUIField(g, new java.awt.Rectangle(0, 0, w, h), false, BORDER_ONLY);
					}
				} else {
					int x = paneTxt.ps.colOf(start);
					int y = paneTxt.ps.rowOf(start);
					int w = paneTxt.ps.colOf(end) - x + 1;
					int h = paneTxt.ps.rowOf(end) - y + 1;
					if (paneTxt.ps.getCaret() >= start && paneTxt.ps.getCaret() <= end) {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), true, BORDER_ONLY);
					} else {
						drawGUIField(g, new java.awt.Rectangle(x, y, w, h), false, BORDER_ONLY);
					}
				}
			}
    }
    
    // Records the full screen size in pixels, width and height in cells times the cell size.
    this.size = new java.awt.Dimension(charSize.width * paneTxt.ps.getWidth(), charSize.height * paneTxt.ps.getHeight());
  }

	
	/**
	* Ritar cursor speciell för e-3278
	*/
  protected void drawCaret(Graphics g) {
    // No caret is drawn while the pane lacks focus or the presentation space hides the caret.
    if (!hasFocus()) {
    	return;
    }
    
    if (!this.paneTxt.ps.bCaretVisible) {
    	return;
    }

    int cpRow = paneTxt.ps.rowOf(paneTxt.ctPos);
    int cpCol = paneTxt.ps.colOf(paneTxt.ctPos);
    int x = cpCol * charSize.width;
    int y = cpRow * charSize.height;
    java.awt.Rectangle charBounds = g.getClipBounds();

    // Only the caret cell's top-left corner is tested against the clip, so a clip that misses that
    // corner draws no caret.
    if (charBounds.contains(x, y)) {
    	g.setColor(schCol.getGUIGraphCursorColor());
      java.awt.Rectangle bounds = new java.awt.Rectangle(x, y, charSize.width -1, charSize.height);
    	// Keyboard state bit 4 marks insert mode; when the schema enables it, the caret becomes
    	// the lower half of the cell.
    	if  ((paneTxt.soul.comm.ds.getKeyBoardState() & 4) != 0 && schDisp.curChangeInsert) {					// insertmode ?
      	g.fillRect(bounds.x, bounds.y + bounds.height / 2, bounds.width, bounds.height / 2 - 1);
      }else {
				// Caret style 0 draws a 2-pixel bar at the cell bottom, 1 a 2-pixel bar at the
				// left, any other value a block inset one pixel top and bottom.
				switch (paneTxt.ctStyle) {
				case 0: //CARET_BOTTOM:
					g.fillRect(bounds.x, bounds.y + bounds.height - 2, bounds.width, 2);
					break; 
				case 1: //CARET_VERTICAL:
					 g.fillRect(bounds.x, bounds.y, 2, bounds.height);
					 break;
				default: //CARET_RECTANGLE:
					g.fillRect(bounds.x, bounds.y + 1, bounds.width, bounds.height - 2);
					break;
				}
      }
    }
  }
  
	/**
	 * Returnerar färg att markera radlinjalen med.
	 * @return Color
	 */
	protected java.awt.Color getRulerColor() {
		return schCol.getGUIRulerColor();
	}
	/**
	 * Returnerar färg att markera trimytor med.
	 * @return Color
	 */
	protected java.awt.Color getTrimRectColor() {
		return schCol.getGUITrimRectColor();
	}

/**
 * Draws one field given in cells (x, y = column and row of start, width and height in cells),
 * filling and or outlining it by mode and remembering it when selected.
 */
private void drawGUIField(Graphics g, java.awt.Rectangle rect, boolean selected, int mode) {

	// Converts cells to pixels one pixel smaller; e.g. with 8x16 cells, rect (2,1,5,1) becomes x
	// 15, y 16, width 39, height 15.
	java.awt.Rectangle realRect = new java.awt.Rectangle(rect.x * charSize.width - 1, rect.y * charSize.height,
			rect.width * charSize.width - 1, rect.height * charSize.height - 1);
	if (realRect.width == 0) {
		realRect.width++;
	}
	if (realRect.height == 0) {
		realRect.height++;
	}
	// Zero sizes and a negative origin are nudged by one pixel, and an origin beyond the screen
	// edge is pulled back by one.
	if (realRect.x < 0) {
		realRect.x++;
	}
	if (realRect.y < 0) {
		realRect.y++;
	}
	
	java.awt.Polygon poly = new java.awt.Polygon();
	int w = paneTxt.ps.getWidth() * charSize.width - 1;
  int h = paneTxt.ps.getHeight() * charSize.height - 1;
	if (realRect.x > w) {
		realRect.x--;
	}
	if (realRect.y > h) {
		realRect.y--;
	}
	
	// A one-row field is a plain rectangle with all corners clamped to the screen area.
	if (rect.height == 1) {
		int a = Math.max(realRect.x, 0);
		int b = Math.max(realRect.y, 0);
		int c = Math.max(realRect.x + realRect.width, 0);
		int d = Math.max(realRect.y + realRect.height, 0);
		
		a = Math.min(a, w);
		b = Math.min(b, h);
		c = Math.min(c, w);
		d = Math.min(d, h);
	
		poly.addPoint(a, b);
		poly.addPoint(c, b);
		poly.addPoint(c, d);
		poly.addPoint(a, d);
		
		if (mode == WITH_BORDER || mode == NO_BORDER) {
			if (selected) {
				g.setColor(this.schCol.getGUISelectedFldColor());
			} else {
				g.setColor(this.schCol.getGUIInputFldColor());
			}
			g.fillPolygon(poly);
		}
		// The outline is drawn in the protected colour, then overdrawn black on the top and left
		// and white on the bottom and right, one pixel outside.
		if (mode == WITH_BORDER || mode == BORDER_ONLY) {
			g.setColor(this.schCol.getGUIProtectedFldColor());
			g.drawPolygon(poly);
			
			g.setColor(java.awt.Color.black);
			g.drawLine(a, b, c, b);
			g.drawLine(a, b, a, d);
			
			g.setColor(java.awt.Color.white);
			g.drawLine(c + 1, b + 1, c + 1, d + 1);
			g.drawLine(a + 1, d + 1, c + 1, d + 1);
  	}
	} else if (rect.height > 1) {
		// A multi-row field is an eight-point outline: from the start column to the right edge on
		// the first row, down to the line above the last row, in to the end column, down to the
		// bottom, left to column 0, and back up to the start.
		int cHeight = charSize.height - 1;
		int x1 = realRect.x;
		int y1 = realRect.y;
		
		int x2 = x1 + realRect.width;
		int y2 = y1 + realRect.height;
		poly.addPoint(x1, y1);
		poly.addPoint(w, y1);
		poly.addPoint(w, y2 - cHeight);
		poly.addPoint(x2, y2 - cHeight);
		poly.addPoint(x2, y2);
		poly.addPoint(0, y2);
		poly.addPoint(0, y1 + cHeight);
		poly.addPoint(x1, y1 + cHeight);
		
		if (mode == WITH_BORDER || mode == NO_BORDER) {
			if (selected) {
				g.setColor(this.schCol.getGUISelectedFldColor());
			} else {
				g.setColor(this.schCol.getGUIInputFldColor());
			}
			g.fillPolygon(poly);
		}
		
		if (mode == WITH_BORDER || mode == BORDER_ONLY) {
			g.setColor(java.awt.Color.black);
			g.drawLine(x1, y1, w, y1);
			g.drawLine(0, y2, 0, y1 + cHeight);
			
			g.drawLine(0, y1 + cHeight, x1, y1 + cHeight);
			g.drawLine(x1, y1 + cHeight, x1, y1);
			
			g.setColor(java.awt.Color.white);
			g.drawLine(w + 1, y1 + 1, w + 1, y2 - cHeight + 1);
			g.drawLine(w + 1, y2 - cHeight + 1, x2 + 1, y2 - cHeight + 1);
			
			g.drawLine(x2 + 1, y2 - cHeight + 1, x2 + 1, y2 + 1);
			g.drawLine(x2 + 1, y2 + 1, 1, y2 + 1);
  	}
	}

	// Only selected fields are recorded, so after a paint selectedField holds the last selected
	// field drawn.
	if (selected) {
		selectedField = realRect;
	}
}

	/**
	* Färgmappning speciell för e-3278
	*/
  protected java.awt.Color mapColor(int col, boolean foreground) {
    // On screen the schema GUI colour is returned; in print mode colour type 2, or hidden
    // attributes, gives plain black and white, white foreground on black unless invertBlk swaps
    // them.
    if (bPrint) {
      if (colorType != 2 && isShowAttrs()) {
	java.awt.Color color = schCol.getGUIColor(col);
	if (colorType == 1) {
	  int rgb = color.getRGB();
	  // Luminance-weighted grey, clamped to 0..255; e.g. pure red (255,0,0) gives 76, then 179
	  // when invertBlk is set.
	  int gray = (int)(0.3 * ((rgb >> 16) & 0xff) + 0.59 * ((rgb >> 8) & 0xff) + 0.11 * (rgb & 0xff));
	  if (gray < 0) {
	  	gray = 0;
	  }
	  if (gray > 255) {
	  	gray = 255;
	  }
          if (schPrn.invertBlk)           // invert black ?
	    gray = 0xff - gray;
	  int newRGB = (rgb & 0xff000000) | (gray << 16) | (gray << 8) | (gray << 0);
	  color = new java.awt.Color(newRGB);
	} else if (schPrn.invertBlk) {
				if (color.equals(java.awt.Color.white)) {
					color = java.awt.Color.black;
				} else if (color.equals(java.awt.Color.black)) {
					color = java.awt.Color.white;
				}
			}
			return color;  
		  } else {
			if (schPrn.invertBlk) {
				return foreground ? java.awt.Color.black : java.awt.Color.white;
			} else {
				return foreground ? java.awt.Color.white : java.awt.Color.black;
			}
		  }
		} else {
		  return schCol.getGUIColor(col);
		}
  }


	/**
	 * Se <code>DrawPane</code>
	 */
	public Rectangle[] getDamagedAreas(int start, int length) {
		// Adds one repaint rectangle to the base class's areas when the caret's field status has
		// changed since the last paint; inside starts from whether a field was selected then, so
		// it stays unchanged when no field contains the caret.
		int caretPos = paneTxt.ps.getCaret();
		boolean inside = selectedField != null;
		java.awt.Rectangle fieldBounds = null;
		
		int[] fldArr = paneTxt.getFieldsEx();
    
  	//			fldArray[i*4+1]	fält attribut
  	//			fldArray[i*4+3]	fält Start
  	//			fldArray[i*4+4]	fält Längd
		for (int i = 0; i < fldArr[0]; i++) {
			int nPos = fldArr[i * 4 + 3];
			int nLen = fldArr[i * 4 + 4];
			// The field's last position is taken modulo the buffer length.
			int nLastPos = (nPos + nLen) % this.paneTxt.ps.getLength();
			
			if (caretPos >= nPos && caretPos <= nLastPos) {
				// Only a caret on a position without the 0x20000000 attribute bit counts as inside
				// an input field; the search stops at the first field containing the caret.
				if ((this.paneTxt.ps.getAttr(caretPos) & 0x20000000) == 0) {
					inside = true;
					fieldBounds = new Rectangle(
            0,
						paneTxt.ps.rowOf(nPos) * this.charSize.height,
						this.paneTxt.ps.getWidth() * this.charSize.width,
						paneTxt.ps.rowOf(nLastPos) * this.charSize.height);
				} else {
					inside = false;
				}
				
				break;
			}
		}
		
		Rectangle[] rects = super.getDamagedAreas(start, length);
		Rectangle[] result = rects;

		// Caret now inside a field but none drawn selected: the field's full-width area is added
		// so its highlight is painted.
		if (inside && this.selectedField == null) {
			result = new Rectangle[rects.length + 1];
			System.arraycopy(rects, 0, result, 0, rects.length);
			if (fieldBounds != null) {
				result[rects.length] = fieldBounds;
			}
		} else if (!inside && this.selectedField != null) {
			// Caret left the field drawn selected last time: that field's rectangle is added so
			// its highlight is repainted in the unselected colour.
			result = new Rectangle[rects.length + 1];
			System.arraycopy(rects, 0, result, 0, rects.length);
			result[rects.length] = selectedField;
		}
		
		return result;
	}  
}
