/*
 * Paints the character and attribute arrays of paneTxt.ps onto an AWT Graphics, either into the
 * on-screen pane or onto a printed page, and finds text that acts as clickable hotspots. A paint
 * goes through repaint, then draw(Graphics), which works out the cell size, the centering offset
 * and the position range hit by the clip, then the synchronized draw, which paints text, caret,
 * ruler, selection, hotspot buttons and graphic cursor in that order. Scheme objects are cached
 * with their timestamps, and the rs methods reload them and rebuild colors, fonts or attribute
 * mapping only when a timestamp changes. findHotspots fills htHotspots and vHotspots with
 * HobButton objects, refreshButtons places them over their cells, and executeHotspot dispatches a
 * click.
 */
package hob.te;

import hob.comm.a.GrMetaCmd;
import hob.comm.a.GrRenderer;
import hob.comm.a.GraphicInfo;
import hob.comm.b.DSVT;
import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.DblBuffPanel;
import hob.tools.MapMode;
import hob.tools.logging.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds one window, a subwindow or the window in print format.
 */
public class DrawPane implements FocusListener
{
    /**
     * Owning pane; its ps, caret, selection, ruler and blink fields are read on every paint, and
     * the listener, background and child buttons are set on it.
     */
    protected PaneTxt paneTxt;

    /**
     * Fixed by the constructor and by initAsPrint or initAsScreen; it selects schPrn or schDisp
     * and turns off caret, ruler, selection, focus and button handling when true.
     */
    protected boolean bPrint;
    /**
     * True draws glyphs as cached RFRenderer images; false draws them with a Font. Printing always
     * sets it false.
     */
    protected boolean bRaster;

    /**
     * Cell size in pixels, recomputed by getCharSize at the start of every draw(Graphics); the
     * cell math in the other painting methods assumes this has happened.
     */
    protected Dimension charSize;
    /**
     * Pixel area being drawn: the pane size on screen, the page size from setPrnHandler when
     * printing, and reset by draw and drawText to cell size times the ps grid.
     */
    protected Dimension size;
    /**
     * Print color mode read by mapColor: 2 prints only black and white, 1 converts scheme colors
     * to gray, any other value keeps them.
     */
    protected int colorType = 3;
    /**
     * Background of the last drawText call, taken from the first cell's attribute; also used by
     * the graphic cursor and the selection outline.
     */
    protected Color background = null;
    /**
     * Pixel offset of the grid inside the pane; nonzero only when centering applies, and added to
     * hotspot bounds and damaged areas.
     */
    protected Point offsetPos = new Point(0, 0);
    /**
     * Chooses how getCharSize combines the area-derived cell size with fntWidth and fntHeight;
     * print reads it from the scheme.
     */
    protected int paintArea = 1;
    /**
     * Updated only by the focus listener; hasFocus() further hides it while printing.
     */
    protected boolean hasFocus;

    protected SchColor schCol;
    protected SchLocalPrn schPrn; // used if bPrint == true
    protected SchDisp schDisp;    // used if bPrint == false

    protected SchHotspots schHot;

    protected SchOthers schOthers;
    /**
     * Fixed two-color palette passed only when getCharSize asks the raster font for its cell size.
     */
    private Color color_array[] =
    {SystemColor.control, Color.black};
    /**
     * Timestamps of the cached color, print and display schemes; an rs method that sees the same
     * stamp returns without work.
     */
    private int tsCol, tsPrn, tsDisp;

    /**
     * Rows of four masks parsed by rsOthers; an entry whose first mask is 0xFFFF ends the list,
     * and null turns mapping off.
     */
    protected int[][] mapAttrArray;

    protected FontMgr fontManager, fontManagerAPL;
    /**
     * Raster renderers for normal and for attribute-bit-8 characters; rebuilt lazily in drawText
     * and dropped by rsColor.
     */
    public RFRenderer rfr = null, rfrAPL = null;
    /**
     * Font name and cell size that rfr was built for; a mismatch with the current scheme or cell
     * size rebuilds the renderer.
     */
    String SaveFntName = null;
    /**
     * SaveCharSizeAPL tracks the cell size rfrAPL was built for, compared against SaveCharSize.
     */
    Dimension SaveCharSize = null, SaveCharSizeAPL = null;
    Color SaveForeground = null, SaveBackground = null;

    /**
     * Sixteen display colors: 0 to 7 from mapColor, 8 to 15 the brighter form of each, indexed by
     * attribute color bits.
     */
    public Color colorArray[];
    /**
     * Character width and height from the print font's metrics, set by setPrnHandler and used by
     * getCharSize for paintArea 0 and 2.
     */
    protected int fntWidth = 7;
    protected int fntHeight = 25;

    // screen display specifics
    protected int nFntStyle = Font.PLAIN;
    protected String fontName = "Monospaced";
    protected int nFntSize = 10;
    protected int rlrCol = 0;
    protected int rlrRow = 0;

    // print specifics
    protected PrnControl prnHandler;

    /**
     * Length consumed by the last hotspot match; findHotspotsInRow advances by it after a match
     * and also checks it against the ps length before each step.
     */
    private int nLastLen = 1;
    /**
     * Hotspots keyed by their action command; a second hotspot with the same name replaces the map
     * entry while vHotspots keeps both.
     */
    private Hashtable<String, HobButton> htHotspots;

    /**
     * Every hotspot found, in scan order; drawn, laid out and hit-tested from this list.
     */
    private Vector<HobButton> vHotspots;
    /**
     * Created on first use by getGrRenderer and reused for every metafile render.
     */
    private GrRenderer grRenderer;

    /**
     * Initializes a DrawPane.
     */
    public DrawPane(PaneTxt pane, boolean print, FontMgr fntMgr, FontMgr fntMgrAPL)
    {
        paneTxt = pane;

        fontManager = fntMgr;
        fontManagerAPL = fntMgrAPL;

        // Schemes must be cached first, since both init methods read font and color settings from
        // schDisp or schPrn.
        cacheSchemes();

        if (print)
        {
            initAsPrint();
        }
        else
        {
            initAsScreen();
        }
    }

    /**
     * Sets up on-screen drawing from the display scheme, clears any cached raster glyphs, and
     * registers for focus on the pane. Focus traversal keys are disabled so Tab reaches the pane
     * as a key event. Also re-run by rsDisplay, which may register the listener again.
     */
    private void initAsScreen()
    {
        bPrint = false;
        hasFocus = false;

        fontName = schDisp.fntName;
        nFntStyle = schDisp.fntStyle;
        nFntSize = schDisp.fntSize;
        bRaster = schDisp.rasterFnt;

        if (rfr != null)
        {
            rfr.clearCache();
        }

        paneTxt.addFocusListener(this);
        paneTxt.setFocusTraversalKeysEnabled(false);

        commonInit();
    }

    /**
     * Sets up print drawing from the local print scheme; printing always uses a vector font and
     * never has focus.
     */
    private void initAsPrint()
    {
        bPrint = true;
        hasFocus = false;
        paintArea = schPrn.printArea;

        fontName = schPrn.fontName;
        nFntStyle = schPrn.fontStyle;
        nFntSize = schPrn.fontSize;
        colorType = schPrn.colorType;

        bRaster = false;

        commonInit();
    }

    /**
     * Initializes common to constructor.
     */
    private void commonInit()
    {
        charSize = new Dimension(0, 0);
        htHotspots = new Hashtable<String, HobButton>();

        vHotspots = new Vector<HobButton>();

        colorArray = new Color[16];

        for (int i = 0; i < 8; i++)
        {
            colorArray[i] = mapColor(i, true);
            colorArray[i + 8] = colorArray[i].brighter();
        }

        rsColor();
        rsOthers();
    }

    /**
     * Caches used schemes.
     */
    private void cacheSchemes()
    {
        schDisp = (SchDisp) paneTxt.soul.getScheme(228613);
        schCol = (SchColor) paneTxt.soul.getScheme(229132);
        schPrn = (SchLocalPrn) paneTxt.soul.getScheme(228610);
        schHot = (SchHotspots) paneTxt.soul.getScheme(228617);
        schOthers = (SchOthers) paneTxt.soul.getScheme(229133);
        tsDisp = schDisp.getTimeStamp();
        tsCol = schCol.getTimeStamp();
        tsPrn = schPrn.getTimeStamp();
    }

    /**
     * Handles the paint event.
     */
    protected void repaint(Graphics g)
    {
        if (g != null)
        {
            draw(g);
            fillEmptySpace(g);
        }
    }

    /**
     * Will draw the the pane.
     */
    protected void draw(Graphics g)
    {
        Rectangle clipBounds = g.getClipBounds();
        Point ptStart, ptEnd;
        int start, end, iWidth;

        charSize = getCharSize();

        // Centering reads size and charSize, so it must follow getCharSize and precede the button
        // layout that adds offsetPos.
        if (isCenterView()) // is needed here for setting the correct offset
        {
            center(offsetPos);
        }

        // Only the bounds are updated here; buttons are not removed or re-added on a plain paint.
        refreshButtons(true);

        // Resets size to the exact grid size, so mapToRowCol below divides into whole cells.
        size = new Dimension(charSize.width * paneTxt.ps.getWidth(), charSize.height * paneTxt.ps.getHeight());

        ptStart = mapToRowCol(clipBounds.getLocation());
        ptEnd = mapToRowCol(new Point(clipBounds.x + clipBounds.width + (charSize.width - 1), clipBounds.y + (clipBounds.height - 1)));

        start = paneTxt.ps.posOf(ptStart.y, ptStart.x);
        end = paneTxt.ps.posOf(ptEnd.y, ptEnd.x) + 1;

        // The end position is clamped to the ps length so a clip reaching past the last row does
        // not index past the arrays.
        if (end > paneTxt.ps.getLength())
            end = paneTxt.ps.getLength();

        iWidth = ptEnd.x - ptStart.x;

        draw(g, start, end - start, iWidth);
    }

    /**
     * Draws the ps.
     */
    private synchronized void draw(Graphics g, int offset, int length, int width)
    {
        if (paneTxt == null || g == null || length == 0)
        {
            return;
        }

        g.translate(offsetPos.x, offsetPos.y);

        // Clip read after translating, in grid coordinates, and reapplied at the end.
        Rectangle clip = g.getClipBounds();

        drawText(g, offset, length, width);
        // draw caret
        if (isCtVisible())
        {
            drawCaret(g);
        }

        if (isRlrVisible())
        {
            drawRuler(g);
        }

        if (isTRectVisible())
        {
            drawTRect(g, paneTxt.trimRect);
        }

        g.translate(-offsetPos.x, -offsetPos.y);

        drawHotspots(g);

        if (paneTxt.gcOn)
        {
            drawGCur(g);
        }

        g.clipRect(clip.x, clip.y, clip.width, clip.height);
    }

    /**
     * Draws the text in PS.
     */
    protected void drawText(Graphics g, int offset, int length, int width)
    {
        int next, sameAttr;
        int iPsLength, iPsWidth;
        Image image = null;
        Image imageCache[][][] = null;
        boolean bBlinkPhase = isBlinkPhase();
        Comm comm = null;

        // getComm is probed only so a RuntimeException ends the paint before anything is drawn.
        try
        {
            comm = paneTxt.soul.getComm();
        }
        catch (RuntimeException e)
        {
            return;
        }

        char[] chars = paneTxt.ps.getChars();
        int[] attrs = getAttrs();

        // Checked after the arrays are fetched but before the clip is filled, so a missing font
        // manager leaves the area untouched.
        if (fontManager == null)
        {
            return;
        }

        Rectangle clipBounds = g.getClipBounds();
        // The first cell's background paints the whole clip, so spaces on that background need no
        // drawing later.
        this.background = mapColor(PS.getBackground(attrs[0]), false);
        g.setColor(this.background);
        g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);

        // Unmapped background index of the first cell; later runs compare their background against
        // it to skip blank cells.
        int defBackAtt = (attrs[0] >>> 9) & 7;

        // Metafile graphics are drawn before the text so characters appear on top of them.
        if (getMetafile(paneTxt.ps) != null)
        {
            drawGraphic(g, paneTxt.ps, false);
        }

        FontMetrics fm = null;
        if (bRaster == false)
        {
            Font fnt = fontManager.getNormalFont(fontName, nFntStyle, charSize, g);

            // A null font for the scheme name falls back to "Courier"; if that is null too,
            // nothing more is drawn.
            if (fnt == null)
            {
                fnt = fontManager.getNormalFont("Courier", nFntStyle, charSize, g);
            }

            if (fnt == null)
                return;

            g.setFont(fnt);
            fm = g.getFontMetrics(fnt);
            SaveCharSize = charSize;
        }
        else
        {
            // The raster renderer is rebuilt only when the display font name or cell size differs
            // from the one it was built for; the old cache is cleared first.
            if ((rfr == null) || !schDisp.fntName.equals(SaveFntName) || !charSize.equals(SaveCharSize))
            {
                if (rfr != null)
                    rfr.clearCache();

                rfr = fontManager.getRasterFont(schDisp.fntName, charSize, colorArray);
                SaveFntName = schDisp.fntName;
                SaveCharSize = charSize;
            }
        }

        // The renderer for attribute bit 8 follows the cell size stored in SaveCharSize. On the
        // first paint rfrAPL is null, so SaveCharSizeAPL is not dereferenced.
        if ((rfrAPL == null) || !SaveCharSizeAPL.equals(SaveCharSize))
        {
            rfrAPL = fontManagerAPL.getRasterFont("HOB_APL",charSize,colorArray);
            SaveCharSizeAPL=SaveCharSize;
        }

        // Keeps the pane's own background equal to the painted one, so areas the pane clears
        // itself match the text background.
        if (!bPrint && !paneTxt.getBackground().equals(this.background))
        {
            paneTxt.setBackground(this.background);
        }

        int vOffset = 0;
        int foreAtt, backAtt;

        int iStart = offset;
        iPsWidth = paneTxt.ps.getWidth();

        boolean bCheck = false;
        // bCheck is set when the clip covers fewer columns than a full row, so drawing must jump
        // from the last clipped column back to the first clipped column of the next row. Width is
        // lowered by one to become the largest column offset from iStart.
        if (width != -1)
            bCheck = (iPsWidth > width);

        width--;

        // Start value for the line height; the raster path keeps charSize.height - 2, and the
        // vector path replaces it with charSize.height - 1 after its first run.
        vOffset = charSize.height - 2;
        for (next = offset; next < offset + length; next++)
        {
            int row = paneTxt.ps.rowOf(next);
            int col = paneTxt.ps.colOf(next);
            int curAttr = attrs[next];
            sameAttr = next; // how many characters in one row can be drawn with an atts

            // When both top bits are set, bits 0x77 are cleared before mapping.
            if ((curAttr & 0xc0000000) != 0)
            {
                curAttr &= ~0x77;
            }

            // The run is split using the raw attributes below, while colors come from the mapped
            // value of the run's first cell.
            if (mapAttrArray != null)
            {
                curAttr = mapAttr(curAttr);
            }

            foreAtt = curAttr & 7;
            backAtt = (curAttr >>> 9) & 7;

            if ((curAttr & 0x10) != 0)
            {
                int tempatt = foreAtt;
                foreAtt = backAtt;
                backAtt = tempatt;
            }

            Color background = colorArray[backAtt];
            Color foreground = colorArray[foreAtt];

            if ((curAttr & 0x100) != 0)
            {
                foreground = foreground.brighter();
                foreAtt |= 8;
            }

            g.setColor(foreground);

            iPsLength = paneTxt.ps.getLength();

            // On screen, a run extends while the next position is in range, on the same row, has
            // the same raw attribute and stays within the clip width; when printing each cell is
            // its own run.
            if (!bPrint)
            {
                while (((sameAttr + 1) < iPsLength) && ((sameAttr + 1) < offset + length) && (paneTxt.ps.rowOf(sameAttr + 1) == row) &&
                        (attrs[sameAttr] == attrs[sameAttr + 1]) && (!bCheck || ((sameAttr - iStart) < width)))
                    sameAttr++;
            }

            if ((curAttr & 0x400000) == 0)
            {
                if (bRaster)
                {
                    // The background fill covers the whole run because raster glyph images are
                    // drawn only for nonblank cells.
                    if ((curAttr & 0x200050) != 0)
                    {
                        g.setColor(background);
                        g.fillRect(col * charSize.width, row * charSize.height, charSize.width * (sameAttr - next + 1), charSize.height);
                        g.setColor(foreground);
                    }

                    int xCol = col;

                    if (((curAttr & 0x1000) == 0) && (!bBlinkPhase || ((curAttr & 0x40) == 0)))
                    {
                        int y = row * charSize.height;
                        RFRenderer rfrTemp = null;

                        if ((curAttr & 8) != 0)
                            rfrTemp = rfrAPL;
                        else
                            rfrTemp = rfr;

                        if (rfrTemp != null)
                        {
                            imageCache = rfrTemp.cache;

                            for (int i = next; i <= sameAttr; i++)
                            {
                                char ch = chars[i];

                                // Blanks on the default background are skipped, since the initial
                                // fill already shows them.
                                if ((ch != ' ') || (backAtt != defBackAtt))
                                {
                                    // The euro sign is moved to code 128, the slot the raster font
                                    // uses for it.
                                    if (ch == '€')
                                        ch = (char) 128;
                                    // the line characters are drawn with the font's own glyphs
                                    ch = DSVT.rasterChar(ch);

                                    // The image cache is indexed by character, foreground and
                                    // background, and is filled on demand, so each combination is
                                    // rendered once per renderer.
                                    if (ch < 256)
                                    {
                                        image = imageCache[ch][foreAtt][backAtt];

                                        if (image == null)
                                        {
                                            image = rfrTemp.getCharImage(ch, foreAtt, backAtt);
                                            imageCache[ch][foreAtt][backAtt] = image;
                                        }

                                        if (image != null)
                                            g.drawImage(image, xCol * charSize.width, y, null);
                                    }
                                }

                                // In a partial-width clip, after the last clipped column both i
                                // and xCol skip the columns outside the clip so drawing resumes on
                                // the next row.
                                if (bCheck && ((i - iStart) >= width))
                                {
                                    i = i + iPsWidth - width;
                                    xCol = xCol + iPsWidth - width;

                                    iStart = iStart + iPsWidth;
                                }

                                xCol++;
                            }
                        }
                    }
                }
                else
                {
                    if ((curAttr & 0x200050) != 0)
                    {
                        g.setColor(background);
                        g.fillRect(col * charSize.width, row * charSize.height, charSize.width * (sameAttr - next + 1), charSize.height);
                        g.setColor(foreground);
                    }

                    // The vector path fills any non-default background too, because vector glyphs
                    // do not draw their own background.
                    if (backAtt != defBackAtt)
                    {
                        g.setColor(colorArray[backAtt]);
                        g.fillRect(col * charSize.width, row * charSize.height, charSize.width * (sameAttr - next + 1), charSize.height);
                        g.setColor(foreground);
                    }

                    setBackground(colorArray[backAtt]);
                    g.setColor(foreground);

                    // Baseline centers the ascent in the cell: with a 16-pixel cell and ascent 12
                    // it is (16 + 12) / 2 - 2 = 12.
                    vOffset = (charSize.height + fm.getAscent()) / 2 - 2;

                    int xCol = col;
                    int y = row * charSize.height + vOffset;

                    if (((curAttr & 0x1000) == 0) && (!bBlinkPhase || ((curAttr & 0x40) == 0)))
                    {
                        for (int i = next; i <= sameAttr; i++)
                        {
                            char ch = chars[i];

                            // Blanks are skipped unless the background index is nonzero.
                            if ((ch != ' ') || (backAtt != 0))
                            {
                                if ((curAttr & 8) != 0)
                                {
                                    if (rfrAPL != null)
                                        rfrAPL.drawChar(g, ch, curAttr, xCol * charSize.width, row * charSize.height, false);
                                }
                                else
                                {
                                    // Code 128 is written back as the euro sign into chars before
                                    // drawing with the vector font.
                                    if (ch == (char) 128)
                                        chars[i] = '€';

                                    g.drawChars(chars, i, 1, xCol * charSize.width, y);
                                }
                            }

                            if (bCheck && ((i - iStart) >= width))
                            {
                                i = i + iPsWidth - width;
                                xCol = xCol + iPsWidth - width;

                                iStart = iStart + iPsWidth;
                            }

                            xCol++;
                        }
                    }

                    vOffset = charSize.height - 1;
                }
            }
            else
            {
                // Each cell is drawn as an image from comm.getSpecialChar using only the
                // foreground index bits, at the cell's column within the run.
                for (int i = next; i <= sameAttr; i++)
                {
                    if ((curAttr & 0x200050) != 0)
                    {
                        g.setColor(background);
                        g.fillRect(col * charSize.width, row * charSize.height, charSize.width, charSize.height);
                        g.setColor(foreground);
                    }

                    image = comm.getSpecialChar(chars[i], curAttr & 7, charSize, colorArray[curAttr & 7]);

                    if (image != null)
                        g.drawImage(image, (col + (i - next)) * charSize.width, row * charSize.height, null);
                }
            }

            // Line drawn across the whole run at vOffset in the current foreground color.
            if ((curAttr & 0x20) != 0)
            {
                g.fillRect(col * charSize.width, row * charSize.height + vOffset, charSize.width * (sameAttr - next + 1), 1);
            }

            // When paneTxt.blType is set, the pane's blink range grows to cover this run; -1 in
            // blStart means the range is empty so far.
            if ((curAttr & 0x40) != 0 && paneTxt.blType)
            {
                if (paneTxt.blStart == -1 || paneTxt.blStart > next)
                    paneTxt.blStart = next;

                if (paneTxt.blEnd < sameAttr)
                    paneTxt.blEnd = sameAttr;
            }

            // Each cell gets its own line spanning the first two thirds of its width, recomputing
            // row and column per position.
            if ((curAttr & 0x80) != 0)
            {
                while (next <= sameAttr)
                {
                    row = paneTxt.ps.rowOf(next);
                    col = paneTxt.ps.colOf(next);

                    g.drawLine(col * charSize.width, row * charSize.height + vOffset, (col + 1) * charSize.width - charSize.width / 3,
                               row * charSize.height + vOffset);

                    next++;
                }

                // Both branches set next to the run's last position, so the loop increment starts
                // the next run.
                next = sameAttr;
            }
            else
            {
                next = sameAttr;
            }

            // Same row jump as the inner loops, applied to next. Example with 80 columns, width 4
            // and iStart 162 (row 2, column 2): next 166 becomes 166 + 80 - 4 - 1 = 241, the loop
            // increment gives 242, the new iStart on row 3 column 2. A next behind iStart is set
            // just before iStart.
            if (bCheck)
            {
                if (next < iStart)
                {
                    next = iStart - 1;
                }
                else if ((next - iStart) >= width)
                {
                    next = next + iPsWidth - width - 1;
                    iStart = iStart + iPsWidth;
                }
            }
        }

        size = new Dimension(charSize.width * paneTxt.ps.getWidth(), charSize.height * paneTxt.ps.getHeight());
    }

    /**
     * Will draw the caret.
     */
    protected void drawCaret(Graphics g)
    {
        if (!hasFocus() || paneTxt == null || !paneTxt.ps.bCaretVisible)
        {
            return;
        }

        // A RuntimeException from getComm skips the caret without failing the paint.
        try
        {
            paneTxt.soul.getComm();
        }
        catch (RuntimeException ds_exp)
        {
            return;
        }

        int x = paneTxt.ps.colOf(paneTxt.ctPos) * charSize.width;
        int y = paneTxt.ps.rowOf(paneTxt.ctPos) * charSize.height;

        Rectangle charBounds = g.getClipBounds();

        if (charBounds.contains(x, y))
        {
            g.setXORMode(colorArray[0]);
            g.setColor(schCol.getGraphCursorColor());

            Rectangle bounds = new Rectangle(x, y, charSize.width - 1, charSize.height);

            // insert mode is shown as a half-height block cursor
            if (((paneTxt.soul.comm.ds.getKeyBoardState() & 4) != 0) && schDisp.curChangeInsert)
                g.fillRect(bounds.x, bounds.y + bounds.height / 2, bounds.width, bounds.height / 2 - 1);
            else
            {
                switch (paneTxt.ctStyle)
                {
                case 0:
                    g.fillRect(bounds.x, bounds.y + bounds.height - 2, bounds.width, 2);
                    break;
                case 1:
                    g.fillRect(bounds.x, bounds.y, 2, bounds.height);
                    break;
                default:
                    g.fillRect(bounds.x, bounds.y + 1, bounds.width, bounds.height - 2);
                    break;
                }
            }

            g.setPaintMode();
        }
    }

    /**
     * Will draw the ruler.
     */
    private void drawRuler(Graphics g)
    {
        if (isRlrVisible())
        {
            if (paneTxt.rlrToCaret)
            {
                rlrCol = paneTxt.ps.colOf(paneTxt.ctPos);
                rlrRow = paneTxt.ps.rowOf(paneTxt.ctPos);
            }

            int x = rlrCol * charSize.width;
            int y = (rlrRow + 1) * charSize.height;
            int width = size.width;
            int height = size.height;

            g.setColor(getRulerColor());

            switch (paneTxt.rlrStyle)
            {
            case 0:
                g.drawLine(0, y, width, y);
                break;
            case 1:
                g.drawLine(x, 0, x, height);
                break;
            default:
                g.drawLine(0, y, width, y);
                g.drawLine(x, 0, x, height);
                break;
            }
        }
    }

    /**
     * Will draw the selection.
     */
    private void drawTRect(Graphics g, Rectangle trimRect)
    {
        if ((trimRect == null) || ((trimRect.width == 0) || (trimRect.height == 0)))
        {
            return;
        }

        int iml_pswidth = paneTxt.ps.getWidth() * charSize.width - 1;
        int iml_psheight = paneTxt.ps.getHeight() * charSize.height - 1;
        int iml_x = trimRect.x * charSize.width;
        int iml_y = trimRect.y * charSize.height;
        int iml_width = trimRect.width * charSize.width - 1;
        int iml_height = trimRect.height * charSize.height - 1;

        if (iml_width == 0)
            iml_width += 1;

        if (iml_height == 0)
            iml_height += 1;

        Polygon tRectPg = new Polygon();

        if (isLineMarking())
        {
            int iml_a, iml_b, iml_c, iml_d;

            // single row
            if (trimRect.height == 1)
            {
                iml_a = Math.min(Math.max(iml_x, 0), iml_pswidth);
                iml_b = Math.min(Math.max(iml_y, 0), iml_psheight);
                iml_c = Math.min(Math.max(iml_x + iml_width, 0), iml_pswidth);
                iml_d = Math.min(Math.max(iml_y + iml_height, 0), iml_psheight);

                tRectPg.addPoint(iml_a, iml_b);
                tRectPg.addPoint(iml_c, iml_b);
                tRectPg.addPoint(iml_c, iml_d);
                tRectPg.addPoint(iml_a, iml_d);
            }
            else
            {
                int cHeight = charSize.height - 1;
                int iml_x2 = iml_x + iml_width;
                int iml_y2 = iml_y + iml_height;

                if (trimRect.height > 1)
                {
                    tRectPg.addPoint(iml_x, iml_y);
                    tRectPg.addPoint(iml_pswidth, iml_y);
                    tRectPg.addPoint(iml_pswidth, iml_y2 - cHeight);
                    tRectPg.addPoint(iml_x2, iml_y2 - cHeight);

                    tRectPg.addPoint(iml_x2, iml_y2);
                    tRectPg.addPoint(0, iml_y2);
                    tRectPg.addPoint(0, iml_y + cHeight);
                    tRectPg.addPoint(iml_x, iml_y + cHeight);
                }
                else if (trimRect.height < 0)
                {
                    iml_x2++;
                    iml_y2++;

                    tRectPg.addPoint(iml_x, iml_y);
                    tRectPg.addPoint(iml_pswidth, iml_y);
                    tRectPg.addPoint(iml_pswidth, iml_y2);
                    tRectPg.addPoint(iml_x2, iml_y2);

                    tRectPg.addPoint(iml_x2, iml_y2 + cHeight);
                    tRectPg.addPoint(0, iml_y2 + cHeight);
                    tRectPg.addPoint(0, iml_y + cHeight);
                    tRectPg.addPoint(iml_x, iml_y + cHeight);
                }
            }
        }
        else
        {
            int iml_a = Math.min(Math.max(iml_x, 0), iml_pswidth);
            int iml_b = Math.min(Math.max(iml_y, 0), iml_psheight);
            int iml_c = Math.min(Math.max(iml_x + iml_width, 0), iml_pswidth);
            int iml_d = Math.min(Math.max(iml_y + iml_height, 0), iml_psheight);

            tRectPg.addPoint(iml_a, iml_b);
            tRectPg.addPoint(iml_c, iml_b);
            tRectPg.addPoint(iml_c, iml_d);
            tRectPg.addPoint(iml_a, iml_d);
        }

        // The polygon is filled when paneTxt.trFill is set and no drag is under way; otherwise
        // only the outline is drawn in the trim-rectangle color.
        if (paneTxt.trFill & !paneTxt.bDrag)
        {
            g.setXORMode(Color.white);
            g.setColor(Color.black);
            g.fillPolygon(tRectPg);
        }
        else
        {
            g.setXORMode(getTrimRectColor());

            g.setColor(getBackground());
            g.drawPolygon(tRectPg);
        }

        g.setPaintMode();
    }

    /**
     * Handles drawing of graphics.
     */
    protected void drawGraphic(Graphics g, PS ps, boolean flag)
    {
        GraphicInfo grInfo = ps.getGraphicInfo();

        if (grInfo == null)
            return;

        GrMetaCmd mf = grInfo.getMetaList();

        MapMode mm = new MapMode(grInfo.getGraCoordSys(), new Rectangle(size));

        if ((mf != null) && (mm != null))
        {
            getGrRenderer().clearAttrs();
            getGrRenderer().renderMetaFile(g, mm, mf, bPrint);
        }
    }

    /**
     * Draws the graphic cursor.
     */
    protected void drawGCur(Graphics g)
    {
        if (g == null)
        {
            return;
        }

        Point gcCenter = paneTxt.gcCenter;

        if (gcCenter == null)
        {
            return;
        }

        if ((gcCenter.x == 0) && (gcCenter.y == 0))
            paneTxt.gcCenter = paneTxt.lastPoint;

        g.setColor(background);
        g.setXORMode(schCol.getGUIOthers(2));
        g.drawLine(gcCenter.x - 5, gcCenter.y, Math.min(gcCenter.x + 5, paneTxt.getSize().width - 1), gcCenter.y);
        g.drawLine(gcCenter.x, gcCenter.y - 5, gcCenter.x, Math.min(gcCenter.y + 5, paneTxt.getSize().height - 1));
        g.setColor(g.getColor());
        g.setPaintMode();
    }

    /**
     * Draws all the button of ps.
     */
    protected void drawHotspots(Graphics g)
    {
        if (vHotspots == null || vHotspots.size() == 0)
            return;

        Enumeration<HobButton> enu = vHotspots.elements();

        while (enu.hasMoreElements())
        {

            HobButton hb = enu.nextElement();
            Rectangle rect = hb.getBounds();
            Graphics gClip = g.create(rect.x, rect.y, rect.width, rect.height);

            hb.paint(gClip);
        }
    }

    /**
     * Returns true if characters are printed in blink phase.
     */
    protected boolean isBlinkPhase()
    {
        if (bPrint)
            return false;

        return (paneTxt.blType ? paneTxt.blPhase : false);
    }

    /**
     * Returns true if view will centered.
     */
    private boolean isCenterView()
    {
        if (bPrint)
            return (schPrn.centerPrint);
        return paneTxt.cView;
    }

    /**
     * Returns true if caret is visible.
     */
    private boolean isCtVisible()
    {
        if (bPrint)
            return false;

        return paneTxt.isCtPhase();
    }

    /**
     * Returns true if selection works in line mode.
     */
    protected boolean isLineMarking()
    {
        return ((!paneTxt.trCtrl & paneTxt.trSelType == 0) | (paneTxt.trCtrl & paneTxt.trSelType == 1));
    }

    /**
     * Returns true if ruler is visible.
     */
    private boolean isRlrVisible()
    {
        return (!bPrint && paneTxt.rlrShow);
    }

    /**
     * Returns true if attributes of PS are visible.
     */
    protected boolean isShowAttrs()
    {
        if (bPrint)
            return (!schPrn.rawPrint);
        else
            return true;
    }

    /**
     * Returns true if trim rectangle is visible.
     */
    private boolean isTRectVisible()
    {
        return (!bPrint & paneTxt.trimRect != null);
    }

    /**
     * Returns the attributes of PS.
     * If PS will print, attributes depends on PS is print raw or not.
     */
    protected int[] getAttrs()
    {
        int[] attrs = paneTxt.ps.getAttrs();

        if (bPrint == true)
        {
            if (isShowAttrs() == false)
            {
                attrs = removeAttribs(attrs);
            }
            else
            {
                attrs = removeBlinking(attrs);
            }
        }

        return attrs;
    }

    /**
     * Returns the background color.
     */
    private Color getBackground()
    {
        return background;
    }

    /**
     * Returns the cached graphics renderer, creating it on first use.
     */
    private GrRenderer getGrRenderer()
    {
        if (grRenderer == null)
        {
            grRenderer = new GrRenderer(paneTxt);
        }

        return grRenderer;
    }

    /**
     * Sets the background by color.
     */
    protected void setBackground(Color color)
    {
        background = color;
    }

    /**
     * Sets the handler used for the printing.
     */
    public void setPrnHandler(PrnControl pH, Dimension pageSize, Graphics g)
    {
        FontMetrics fm;
        prnHandler = pH;
        size = pageSize;

        fm = g.getFontMetrics(new Font(fontName, nFntStyle, nFntSize));
        fntWidth = fm.charWidth('A');
        fntHeight = fm.getHeight();
    }

    /**
     * Maps a absolute position to a row/column coordinate.
     */
    protected Point mapToRowCol(Point xyPos)
    {
        int col = 0, row = 0, x, y;
        Point pt;
        int iPsWidth = paneTxt.ps.getWidth();
        int iPsHeight = paneTxt.ps.getHeight();
        int colWidth = size.width / iPsWidth;
        int rowHeight = size.height / iPsHeight;

        x = xyPos.x - offsetPos.x;
        y = xyPos.y - offsetPos.y;

        if (x < 0)
        {
            x = 0;
        }
        else if (x > size.width)
        {
            x = size.width;
        }

        if (y < 0)
        {
            y = 0;
        }
        else if (y > size.height)
        {
            y = size.height;
        }

        if (colWidth > 0 && rowHeight > 0)
        {
            col = x / colWidth;
            row = y / rowHeight;
        }

        if (col > iPsWidth)
        {
            col = iPsWidth;
        }

        if (row >= iPsHeight)
        {
            row = iPsHeight;
        }

        pt = new Point(col, row);

        return pt;
    }

    /**
     * Returns a array of <code>Rectangle</code>, that contains the
     * damaged areas.
     */
    public Rectangle[] getDamagedAreas(int start, int length)
    {
        int end = start + length;

        int colStart = paneTxt.ps.colOf(start);
        int rowStart = paneTxt.ps.rowOf(start);
        int colEnd = paneTxt.ps.colOf(end);
        int rowEnd = paneTxt.ps.rowOf(end);
        int psWidth = paneTxt.ps.getWidth();
        Rectangle[] areas;

        if (rowStart == rowEnd)
        {
            // Equal start and end cells still mark one cell, so the repaint area is never empty.
            if (colStart == colEnd)
            {
                length = 1;
            }

            areas = new Rectangle[1];

            areas[0] = new Rectangle(colStart * charSize.width, rowStart * charSize.height, length * charSize.width, charSize.height);
        }
        else if (colStart == 0)
        {
            areas = new Rectangle[2];

            areas[0] = new Rectangle(0, rowStart * charSize.height, psWidth * charSize.width, (rowEnd - rowStart) * charSize.height);

            areas[1] = new Rectangle(0, rowEnd * charSize.height, colEnd * charSize.width, charSize.height);
        }
        else if (colEnd == psWidth)
        {
            areas = new Rectangle[2];

            areas[0] = new Rectangle(colStart * charSize.width, rowStart * charSize.height, (psWidth - colStart) * charSize.width, charSize.height);

            areas[1] = new Rectangle(0, (rowStart + 1) * charSize.height, psWidth * charSize.width, (rowEnd - rowStart - 1) * charSize.height);
        }
        else
        {
            areas = new Rectangle[3];

            areas[0] = new Rectangle(colStart * charSize.width, rowStart * charSize.height, (psWidth - colStart) * charSize.width, charSize.height);

            areas[1] = new Rectangle(0, (rowStart + 1) * charSize.height, psWidth * charSize.width, (rowEnd - rowStart - 1) * charSize.height);

            areas[2] = new Rectangle(0, rowEnd * charSize.height, colEnd * charSize.width, charSize.height);
        }

        if (offsetPos != null)
        {
            for (int i = 0; i < areas.length; i++)
            {
                areas[i].translate(offsetPos.x, offsetPos.y);
            }
        }

        return areas;
    }

    /**
     * Returns true if the DrawPane has got the focus.
     */
    public boolean hasFocus()
    {
        return ((hasFocus == true) && (bPrint == false));
    }

    /**
     * Returns the character size.
     */
    protected Dimension getCharSize()
    {
        int width, height;

        if (bPrint == false)
        {
            size = paneTxt.getSize();
            width = size.width;
            height = size.height;
        }
        else
        {
            width = size.width;
            height = size.height;
        }

        int colWidth = width / paneTxt.ps.getWidth();
        int rowHeight = height / paneTxt.ps.getHeight();

        switch (paintArea)
        {
        case 0:
            if (fntWidth < colWidth)
                colWidth = fntWidth;

            if (fntHeight < rowHeight)
                rowHeight = fntHeight;

            break;
        case 2:
            colWidth = fntWidth;
            rowHeight = fntHeight;
            break;
        default: // nothing to do
            break;
        }

        Dimension cSize = null;

        if (schDisp.autoFntSize)
            cSize = new Dimension(colWidth, rowHeight);
        else if (bRaster == false)
        {
            FontMetrics fnt_metrics = paneTxt.getFontMetrics(new Font(fontName, nFntStyle, nFntSize));
            cSize = new Dimension(fnt_metrics.charWidth('A'), fnt_metrics.getHeight());
        }
        else
        {
            RFRenderer font_renderer_fixed = fontManager.getRasterFont(fontName, new Dimension(nFntSize, nFntSize), color_array);
            cSize = new Dimension(font_renderer_fixed.getSize());
        }

        return cSize;
    }

    /**
     * Returns the mapped color of index.
     */
    protected Color mapColor(int col, boolean foreground)
    {
        if (bPrint == true)
        {
            if ((colorType == 2) || !isShowAttrs())
            {
                if (schPrn.invertBlk == true)
                    return foreground ? Color.black : Color.white;
                else
                    return foreground ? Color.white : Color.black;
            }
            else
            {
                Color color = schCol.getColor(col);

                if (colorType == 1)
                {

                    int rgb = color.getRGB();

                    int gray = (int) (0.3 * ((rgb >> 16) & 0xFF) + 0.59 * ((rgb >> 8) & 0xFF) + 0.11 * ((rgb >> 0) & 0xFF));

                    if (gray < 0)
                        gray = 0;

                    if (gray > 255)
                        gray = 255;

                    if (schPrn.invertBlk)
                        gray = 255 - gray;

                    int newRGB = (rgb & 0xFF000000) | (gray << 16) | (gray << 8) | (gray << 0);

                    color = new Color(newRGB);
                }
                else if (schPrn.invertBlk)
                {

                    if (color.equals(Color.white))
                    {
                        color = Color.black;
                    }
                    else if (color.equals(Color.black))
                    {
                        color = Color.white;
                    }
                }

                return color;
            }
        }

        return schCol.getColor(col);
    }

    /**
     * Puts the view centered.
     */
    private void center(Point pos)
    {
        Dimension pSize = new Dimension(charSize.width * paneTxt.ps.getWidth(), charSize.height * paneTxt.ps.getHeight());

        pos.x = (size.width - pSize.width) / 2;
        pos.y = (size.height - pSize.height) / 2;

        if (pos.x < 0)
            pos.x = 0;

        if (pos.y < 0)
            pos.y = 0;
    }

    /**
     * Returns array with removed blinking attributes.
     */
    private static int[] removeBlinking(int[] attrs)
    {
        int[] attributes = new int[attrs.length];

        for (int i = 0; i < attrs.length; i++)
        {
            attributes[i] = attrs[i] & (~0x40);
        }

        return attributes;
    }

    /**
     * Returns array with removed attributes.
     */
    private static int[] removeAttribs(int[] attrs)
    {
        int[] attributes = new int[attrs.length];

        for (int i = 0; i < attrs.length; i++)
        {
            attributes[i] = attrs[i] & (~0x1f0);
        }

        return attributes;
    }

    /**
     * Fills the empty space, that is not used for the the server area.
     */
    private void fillEmptySpace(Graphics g)
    {
        int gWidth = size.width;
        int gHeight = size.height;
        int iWidth = paneTxt.ps.getWidth() * charSize.width;
        int iHeight = paneTxt.ps.getHeight() * charSize.height;

        g.setColor(getBackground());
        g.fillRect(0, 0, gWidth, offsetPos.y);
        g.fillRect(0, offsetPos.y, offsetPos.x, iHeight);
        g.fillRect(0, offsetPos.y + iHeight, gWidth, gHeight - iHeight - offsetPos.y);
        g.fillRect(offsetPos.x + iWidth, offsetPos.y, gWidth - iWidth - offsetPos.x, gHeight - offsetPos.y);
    }

    /**
     * Gets metafile from PS.
     */
    protected GrMetaCmd getMetafile(PS ps)
    {
        GrMetaCmd mf = null;

        if (paneTxt.graphicActive)
        {
            synchronized(ps)
            {
                GraphicInfo grInfo = ps.getGraphicInfo();

                if (grInfo != null)
                {
                    mf = grInfo.getMetaList();
                }
            }
        }

        return mf;
    }

    /**
     * Reloads the display scheme if it has changed.
     */
    protected void rsDisplay()
    {
        Scheme sc = paneTxt.soul.getScheme(228613);

        if (tsDisp == sc.getTimeStamp())
        {
            return;
        }

        schDisp = (SchDisp) sc;
        tsDisp = schDisp.getTimeStamp();
        fontName = schDisp.fntName;
        nFntStyle = schDisp.fntStyle;
        nFntSize = schDisp.fntSize;
        bRaster = schDisp.rasterFnt;

        if (bPrint == false)
        {
            offsetPos = new Point(0, 0); // each new Font can have a different size
            initAsScreen();
            charSize = new Dimension(0, 0); // force charSize recalculation
        }

        paneTxt.repaint();
    }

    /**
     * Reloads the local print scheme if it has changed.
     */
    protected void rsLocalPrn()
    {
        Scheme sc = paneTxt.soul.getScheme(228610);

        if (tsPrn == sc.getTimeStamp())
        {
            return;
        }

        schPrn = (SchLocalPrn) sc;
        tsPrn = schPrn.getTimeStamp();

        if (bPrint)
            initAsPrint();
    }

    /**
     * Reads Colors from scheme.
     */
    protected void rsColor()
    {
        Scheme sc = paneTxt.soul.getScheme(229132);

        if (tsCol == sc.getTimeStamp())
        {
            return;
        }

        schCol = (SchColor) sc;
        tsCol = schCol.getTimeStamp();
        colorArray = new Color[16];

        for (int i = 0; i < 8; i++)
        {
            colorArray[i] = mapColor(i, true);
            colorArray[i + 8] = colorArray[i].brighter();
        }

        if (rfr != null)
            rfr.clearCache();

        rfr = null;

        if (rfrAPL != null)
            rfrAPL.clearCache();

        rfrAPL = null;

        if (paneTxt.soul.getComm().isConnected())
        {
            int pos = paneTxt.soul.getComm().getPS().getCaret();

            paneTxt.soul.getComm().refresh();
            paneTxt.soul.getComm().setCaret(pos, true);
        }
    }

    /**
     * Reads hotspot schemes.
     */
    protected void rsHotspots()
    {
        schHot = (SchHotspots) paneTxt.soul.getScheme(228617);
    }

    /**
     * Reads information from OTHERS scheme and initialize rule for the character
     * attribute mapping.
     */
    protected void rsOthers()
    {
        schOthers = (SchOthers) paneTxt.soul.getScheme(229133);
        mapAttrArray = new int[17][4];

        int i = 0;

        try
        {
            for (; i < 16; i++)
            {
                String value = "MAP_ATTR" + Integer.toString(i, 10);

                value = schOthers.getVal("MAP_ATTR" + Integer.toString(i, 10));

                if (value == null)
                    break;

                String[] tokens = CHM.tokenize(value, ";");

                mapAttrArray[i][0] = Integer.parseInt(tokens[0], 16) & 0xFF7;
                mapAttrArray[i][1] = Integer.parseInt(tokens[1], 16) & 0xFF7;
                mapAttrArray[i][2] = Integer.parseInt(tokens[2], 16) & 0xFF7;

                if (tokens.length == 3)
                    mapAttrArray[i][3] = 0xFF7;
                else
                    mapAttrArray[i][3] = Integer.parseInt(tokens[3], 16) & 0xFF7;
            }
        }
        catch (Exception e)
        {
            mapAttrArray = null;

            return;
        }

        if (i == 0)
            mapAttrArray = null;
        else
            mapAttrArray[i][0] = 0xFFFF;
    }

    /**
     * Marks the DrawPane as focused.
     */
    @Override
    public void focusGained(FocusEvent fe)
    {
        // Only focus events from the pane count; the caret cell is repainted so the caret appears.
        if (fe.getSource() == paneTxt)
        {
            hasFocus = true;
            paneTxt.repaintChars(paneTxt.ctPos, paneTxt.ctPos);
        }
    }

    /**
     * Handles focus loss.
     */
    @Override
    public void focusLost(FocusEvent fe)
    {
        // Losing focus to a DblBuffPanel pulls focus back to the pane and leaves hasFocus
        // unchanged.
        if (fe.getOppositeComponent() instanceof DblBuffPanel)
        {
            paneTxt.requestFocus();

            return;
        }

        if (fe.getSource() == paneTxt)
        {
            hasFocus = false;
            paneTxt.repaintChars(paneTxt.ctPos, paneTxt.ctPos);
        }
    }

    /**
     * Merges protected fields in an array without gaps between the fields.
     * This is needed to build the correct button ranges in protected fields.
     * @param fldArr field description array
     * @return merged field description array
     */
    protected int[] mergeFlds(int[] fldArr)
    {
        int[] merged = new int[fldArr.length];
        int i, curField = -1;
        boolean wasProtected = false;

        for (i = 0; i < fldArr[0]; i++)
        {
            int attrsPos = 1 + i * 4;
            int attrs = fldArr[attrsPos];

            if (((attrs & 0xc0000000) == 0xc0000000) && ((attrs & 0x20000000) != 0))
            {
                if (wasProtected)
                {
                    int lenPos = 4 + curField * 4;
                    int endOfField = fldArr[attrsPos + 2] + fldArr[attrsPos + 3];

                    merged[lenPos] = endOfField - merged[lenPos - 2];
                }
                else
                {
                    curField++;
                    wasProtected = true;
                    int startPos = 1 + curField * 4;

                    for (int curPos = attrsPos, j = startPos; j < startPos + 4; j++)
                    {
                        merged[j] = fldArr[curPos++];
                    }
                }
            }
            else
            {
                wasProtected = false;
                curField++;
                int startPos = 1 + curField * 4;

                for (int curPos = attrsPos, j = startPos; j < startPos + 4; j++)
                {
                    merged[j] = fldArr[curPos++];
                }
            }
        }

        merged[0] = curField + 1;

        return merged;
    }

    /**
     * Finds out the hotspots in a PS and stores them into htHotspots.
     */
    public void findHotspots()
    {
        // Both containers are replaced first, so earlier buttons are dropped even when no hotspot
        // type is enabled.
        htHotspots = new Hashtable<String, HobButton>();
        vHotspots = new Vector<HobButton>();

        PS ps = paneTxt.ps;
        int emuType = paneTxt.soul.getEmuType();
        SchHotspots schHot = (SchHotspots) paneTxt.soul.getScheme(228617);

        // With every hotspot type off, refreshButtons(false) still removes old buttons from the
        // pane.
        if ((schHot.userDefined == false) && (schHot.pfKeys == false) && (schHot.macro == false) && (schHot.hsurl == false))
        {
            refreshButtons(false);

            return;
        }

        char[] chars = ps.getChars();
        int nPos, nLen, nUsedPos, nLastPos;
        int[] fldArr = mergeFlds(paneTxt.soul.getComm().getFieldsEx());

        // Only fields whose attributes have both top bits and bit 0x20000000 set are scanned,
        // using offsets 2 and 3 of each entry as start and length.
        for (int i = 0; i < fldArr[0]; i++)
        {
            int attr = fldArr[i * 4 + 1];

            if ((((attr & 0xc0000000) == 0xc0000000) && ((attr & 0x20000000) != 0)) == false)
                continue;

            nPos = fldArr[i * 4 + 3];
            nLen = fldArr[i * 4 + 4];
            nUsedPos = nPos;
            nLastPos = (nPos + nLen) % ps.getLength();

            // A field wrapping past the end is scanned in two parts. Example with length 1920:
            // start 1900, length 40 gives last position 20, so 1900 to 1919 and then 0 to 19 are
            // scanned.
            if (nLastPos < nPos)
            {
                if (nPos <= nUsedPos)
                {
                    findHotspots(ps, chars, nUsedPos, ps.getLength() - nUsedPos, emuType, schHot);
                    findHotspots(ps, chars, 0, nLastPos, emuType, schHot);
                }
                else
                {
                    findHotspots(ps, chars, nUsedPos, nLastPos - nUsedPos, emuType, schHot);
                }
            }
            else
            {
                findHotspots(ps, chars, nUsedPos, nPos + nLen - nUsedPos, emuType, schHot);
            }
        }

        refreshButtons(false);
    }

    /**
     * Finds out the hotspots in a PS and stores them into htHotspots.
     */
    private void findHotspots(PS ps, char[] chars, int nPos, int nLen, int emuType, SchHotspots schHot)
    {
        int nR1 = ps.rowOf(nPos);
        int nR2 = ps.rowOf(nPos + nLen - 1);

        if (nR1 == nR2)
        {
            findHotspotsInRow(ps, chars, nPos, nLen, emuType, schHot, false);
        }
        else
        {
            int nC1 = ps.colOf(nPos);
            int nC2 = ps.colOf(nPos + nLen - 1);
            int nWidth = ps.getWidth();

            findHotspotsInRow(ps, chars, nPos, nWidth - nC1, emuType, schHot, false);

            nR1++;

            for (; nR1 < nR2; nR1++)
            {
                findHotspotsInRow(ps, chars, nR1 * nWidth, nWidth, emuType, schHot, false);
            }

            findHotspotsInRow(ps, chars, nR1 * nWidth, nC2 + 1, emuType, schHot, false);
        }
    }

    /**
     * Finds out the hotspots in a row of a PS and stores them into htHotspots.
     */
    private void findHotspotsInRow(PS ps, char[] chars, int nPos, int nLen, int emuType, SchHotspots schHot, boolean exact)
    {
        boolean bBOL = true;
        int mode = 1;

        if (schHot.hs3d)
            mode = 0;

        while ((nLen > 0) && ((nPos + nLastLen) <= ps.getLength()))
        {
            if ( (schHot.userDefined && findUserDef(chars, nPos, nLen, bBOL, schHot, mode, exact)) ||
                    (schHot.pfKeys && findPFKeys(chars, nPos, nLen, bBOL, emuType, schHot, mode, exact)) ||
                    (schHot.macro && findMacros(chars, nPos, nLen, bBOL, mode, exact)))
            {
                nPos += nLastLen;
                nLen -= nLastLen;
            }
            else
            {
                nPos++;
                nLen--;
            }

            bBOL = false;
        }
    }

    /**
     * Finds user hotspots in a row of a PS.
     */
    private boolean findUserDef(char[] chars, int nPos, int nLen, boolean bBOL, SchHotspots schHot, int mode, boolean exact)
    {
        String rName;
        boolean bEOL = (paneTxt.ps.colOf(nPos + nLen - 1) == paneTxt.ps.getWidth() - 1);
        int numHS = schHot.getNoOfUserHotspots();

        for (int nHotspot = 0; nHotspot < numHS; nHotspot++)
        {
            rName = schHot.getHotspotName(nHotspot);

            if ( !exact && bBOL && rName.charAt(0) == ' ')
            {
                while ((rName.charAt(0) == ' ') && (rName.length() > 1))
                {
                    rName = rName.substring(1);
                }

                while ((nPos < chars.length) && (chars[nPos] == ' '))
                {
                    nPos++;
                    nLen--;
                }
            }

            if ( !exact && bEOL && rName.charAt(rName.length() - 1) == ' ')
            {
                String tempName = rName;
                int tempLen = nLen;

                while ((tempName.charAt(tempName.length() - 1) == ' ') && (tempName.length() > 1))
                {
                    tempName = tempName.substring(0, tempName.length() - 1);
                }

                while (((nPos + tempLen - 1) > 0) && (chars[nPos + tempLen - 1] == ' '))
                {
                    tempLen--;
                }

                if (tempLen == tempName.length())
                {
                    rName = tempName;
                    nLen = tempLen;
                }
            }

            if ((0 < rName.length()) && (rName.length() <= nLen))
            {
                int nChar = 0;

                while ((nChar < rName.length()) && ((nChar + nPos) < chars.length) && (chars[nChar + nPos] == rName.charAt(nChar)))
                {
                    nChar++;
                }

                if (nChar == rName.length())
                {
                    HobAction hAction = HobAction.fromActStr(schHot.getHotspotActionStr(nHotspot));

                    nLastLen = nChar;

                    HobButton hb = new HobButton(nPos, nChar, paneTxt, mode);

                    hb.setActionCommand(rName);
                    hb.setHobAction(hAction);
                    htHotspots.put(rName, hb);
                    vHotspots.addElement(hb);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds PFKey-Hotspots and overwritten keys in a row of a PS.
     */
    private boolean findPFKeys(char[] chars, int nPos, int nLen, boolean bBOL, int emuType, SchHotspots schHot, int mode, boolean exact)
    {
        // Matches a PF-key format, where #fn# reads one or two digits and must give 1 to 24, #nn#
        // reads up to three digits, and ## matches a literal '#'. Other tokens and later value
        // tokens consume no text. Example: "PF#fn#" against "PF3" matches P and F, reads 3, and
        // ends at the format's end. nLastLen includes any blanks skipped at the start.
        String rName;
        int nStart = nPos;
        boolean bEOL = (paneTxt.ps.colOf(nPos + nLen - 1) == paneTxt.ps.getWidth() - 1);
        int numPFK = schHot.getNoOfPFKeys(emuType);

        for (int nHotspot = 0; nHotspot < numPFK; nHotspot++)
        {
            rName = schHot.getPFKeyFormat(emuType, nHotspot);

            if ( !exact && bBOL && rName.charAt(0) == ' ')
            {
                while ((rName.charAt(0) == ' ') && (rName.length() > 1))
                {
                    rName = rName.substring(1);
                }

                while ((nPos < chars.length) && (chars[nPos] == ' '))
                {
                    nPos++;
                    nLen--;
                }
            }

            if (0 < rName.length())
            {
                String rToken;
                int nChar = 0, nVal, nDigits, nHSIndex = 0, nMaxDigits;

                nVal = -1;

                while ((nHSIndex < rName.length()) && (nChar < nLen))
                {
                    if (rName.charAt(nHSIndex) == '#')
                    {
                        rToken = rName.substring(nHSIndex + 1, rName.indexOf('#', nHSIndex + 1));
                        rToken = rToken.toLowerCase(Locale.ENGLISH);

                        if ((nVal != -1) || (rToken.equals("fn") == false) && (rToken.equals("nn") == false))
                        {
                            if (rToken.length() == 0)
                            {
                                if (chars[nChar + nPos] != '#')
                                    break;
                                else
                                    nChar++;
                            }
                        }
                        else
                        {
                            boolean bFN = rToken.charAt(0) == 'f';

                            nDigits = 0;
                            nMaxDigits = (bFN ? 2 : 3);
                            nVal = 0;

                            while ((nDigits < nMaxDigits) && ((nChar + nPos) < chars.length) && (nChar < nLen) && (('0' <= chars[nChar + nPos]) && (chars[nChar + nPos] <= '9')))
                            {
                                nVal = nVal * 10 + chars[nChar + nPos] - '0';
                                nDigits++;
                                nChar++;
                            }

                            if ((nDigits == 0) || (bFN && ((nVal < 1) || (nVal > 24))))
                            {
                                nVal = -1;

                                break;
                            }
                        }

                        // Together with the increment below, this moves the index past the closing
                        // '#': a token of length n opening at k leaves the index at k + n + 2.
                        nHSIndex += (1 + rToken.length());
                    }
                    else
                    {
                        if (rName.charAt(nHSIndex) == chars[nChar + nPos])
                            nChar++;
                        else
                            break;
                    }

                    nHSIndex++;

                    // At the end of a line, if the rest of the format and of the text are only
                    // spaces, trailing spaces are removed from the name and the match, and the
                    // format counts as finished.
                    if ( !exact && bEOL && (nChar >= nLen))
                    {
                        boolean spaces = true;

                        for (int i = nHSIndex; (i < rName.length()) && spaces; i++)
                        {
                            if (rName.charAt(i) != ' ')
                                spaces = false;
                        }

                        if (spaces)
                        {
                            for (int i = nChar; (i < nLen) && spaces; i++)
                            {
                                if (chars[i + nPos] != ' ')
                                    spaces = false;
                            }
                        }

                        if (spaces)
                        {
                            while (rName.charAt(rName.length() - 1) == ' ')
                            {
                                rName = rName.substring(0, rName.length() - 1);
                            }

                            while (chars[nPos + nChar - 1] == ' ')
                            {
                                nChar--;
                            }

                            nHSIndex = rName.length();
                        }
                    }
                }

                if ((nHSIndex >= rName.length()) && (nVal != -1))
                {
                    HobAction hAction = null;

                    // Action 0 maps the value 1 to 24 to a fixed action id; values outside that
                    // range give no action and no button. Actions 1 and 2 build a text action from
                    // the value, action 2 adding a newline.
                    switch (schHot.getPFKeyAction(emuType, nHotspot))
                    {
                    case 0:
                    {
                        int id = -1;

                        switch (nVal)
                        {
                        case 1:id = 786497540;break;

                        case 2:id = 786497541;break;

                        case 3:id = 786497542;break;

                        case 4:id = 786497543;break;

                        case 5:id = 786497544;break;

                        case 6:id = 786497545;break;

                        case 7:id = 786497546;break;

                        case 8:id = 786497547;break;

                        case 9:id = 786497548;break;

                        case 10:id = 786497549;break;

                        case 11:id = 786497550;break;

                        case 12:id = 786497551;break;

                        case 13:id = 752943120;break;

                        case 14:id = 752943121;break;

                        case 15:id = 752943122;break;

                        case 16:id = 752943123;break;

                        case 17:id = 752943124;break;

                        case 18:id = 752943125;break;

                        case 19:id = 752943126;break;

                        case 20:id = 752943127;break;

                        case 21:id = 744554520;break;

                        case 22:id = 744554521;break;

                        case 23:id = 677445658;break;

                        case 24:id = 677445659;break;
                        }

                        if (id != -1)
                            hAction = HobAction.fromId(id);

                        break;
                    }

                    case 1:
                        hAction = HobAction.fromActStr(String.valueOf(1), String.valueOf(nVal));

                        break;

                    case 2:
                        hAction = HobAction.fromActStr(String.valueOf(1), String.valueOf(nVal) + "\n");

                        break;
                    }

                    if (hAction != null)
                    { // trim trailing spaces from the button length
                        if ( !exact && bEOL)
                        {
                            boolean spaces = true;

                            for (int i = nChar; (i < nLen) && spaces; i++)
                            {
                                if (chars[i + nPos] != ' ')
                                    spaces = false;
                            }

                            if (spaces)
                            {
                                while (chars[nPos + nChar - 1] == ' ')
                                {
                                    nChar--;
                                }
                            }
                        }

                        nLastLen = nPos - nStart + nChar;

                        HobButton hb = new HobButton(nPos, nChar, paneTxt, mode);

                        hb.setActionCommand(rName);
                        hb.setHobAction(hAction);
                        htHotspots.put(rName, hb);
                        vHotspots.addElement(hb);

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Finds macro schemes as hotspots.
     */
    private boolean findMacros(char[] chars, int nPos, int nLen, boolean bBOL, int mode, boolean exact)
    {
        SchemeTag sTags[];
        String rName;
        boolean bEOL = (paneTxt.ps.colOf(nPos + nLen - 1) == paneTxt.ps.getWidth() - 1);

        sTags = paneTxt.soul.getBundle().getSchemes(228619, 2, 0, false);

        for (int nIndex = 0; nIndex < sTags.length; nIndex++)
        {
            rName = sTags[nIndex].name;

            if ( !exact && bBOL && rName.charAt(0) == ' ')
            {
                while ((rName.charAt(0) == ' ') && (rName.length() > 1))
                {
                    rName = rName.substring(1);
                }

                while ((nPos < chars.length) && (chars[nPos] == ' '))
                {
                    nPos++;
                    nLen--;
                }
            }

            if ( !exact && bEOL && rName.charAt(rName.length() - 1) == ' ')
            {
                String tempName = rName;
                int tempLen = nLen;

                while ((tempName.charAt(tempName.length() - 1) == ' ') && (tempName.length() > 1))
                {
                    tempName = tempName.substring(0, tempName.length() - 1);
                }

                while (chars[nPos + tempLen - 1] == ' ')
                {
                    tempLen--;
                }

                if (tempLen == tempName.length())
                {
                    rName = tempName;
                    nLen = tempLen;
                }
            }

            if ((0 < rName.length()) && (rName.length() <= nLen))
            {
                int nChar = 0;

                while ((nChar < rName.length()) && ((nChar + nPos) < chars.length) && (chars[nChar + nPos] == rName.charAt(nChar)))
                {
                    nChar++;
                }

                if (nChar == rName.length())
                {
                    HobAction
                        hAction = HobAction.createMacroHA(sTags[nIndex].schemeID, sTags[nIndex].member);

                    nLastLen = nChar;

                    HobButton hb = new HobButton(nPos, nChar, paneTxt, mode);

                    hb.setActionCommand(rName);
                    hb.setHobAction(hAction);
                    htHotspots.put(rName, hb);
                    vHotspots.addElement(hb);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the correct bounds of all <code>HobButtons</code> that contain a
     * hotspot partition of ps.
     */
    public void refreshButtons(boolean sizeOnly)
    {
        if (bPrint)
            return;

        if ( !sizeOnly)
        {
            paneTxt.removeAll();
        }

        if (offsetPos == null)
            return;

        if ((vHotspots != null) && schHot.hs3d)
        {
            RFRenderer font_renderer = null; // 3-D hotspots
            Font font = null;

            Color color_array[] =
            {Color.black, SystemColor.control};

            if (bRaster)
                font_renderer = fontManager.getRasterFont(schDisp.fntName, charSize, color_array);
            else
                font = fontManager.getNormalFont(fontName, nFntStyle, charSize, paneTxt.getGraphics());

            Enumeration<HobButton> enu = vHotspots.elements();

            while (enu.hasMoreElements())
            {
                HobButton hb = enu.nextElement();
                Rectangle rect = new Rectangle();

                rect.x = paneTxt.ps.colOf(hb.getStartPos());
                rect.y = paneTxt.ps.rowOf(hb.getStartPos());
                rect.width = hb.getLength();
                rect.height = 1;

                Rectangle realRect = new Rectangle(rect.x * charSize.width - 1 + offsetPos.x, rect.y * charSize.height + offsetPos.y,
                                                   rect.width * charSize.width, rect.height * charSize.height);

                if (realRect.width == 0)
                    realRect.width++;

                if (realRect.height == 0)
                    realRect.height++;

                hb.setBounds(realRect);
                hb.setVisible(true);

                if (bRaster)
                    hb.setHobFont(font_renderer);
                else
                    hb.setHobFont(font);

                // add the missing button
                if (hb.getParent() == null)
                    paneTxt.add(hb);
            }
        }
    }

    /**
     * Execute the hotspot at position pt and return true,
     * if one was found, false otherwise.
     */
    public boolean executeHotspot(Point pt)
    {
        Point colRow = mapToRowCol(pt);
        int pos = paneTxt.ps.posOf(colRow.y, colRow.x);

        // prio1
        SchHotspots schHot = (SchHotspots) paneTxt.soul.getScheme(228617);
        if (!schHot.hs3d)
        {
           int size = vHotspots.size();
           for (int i = 0; i < size; i++)
           {
               HobButton hb = vHotspots.elementAt(i);
               if (hb.isInButton(pos))
               {
                   hb.executeAction();
                   return true;
               }
           }
        }

        // prio2
        char[] chars = paneTxt.ps.getChars();
        int start = colRow.y * paneTxt.ps.getWidth();
        int end = (colRow.y + 1) * paneTxt.ps.getWidth() - 1;

        // execute possible URL
        if (schHot.hsurl)
        {
           // The word is collected backward from the click to a blank, or to a '"' or '<' that
           // then becomes the required closing character; setting i to 0 ends the loop. Forward
           // collection stops at that closing character; inside quotes or angle brackets blanks
           // are kept, and an unmatched '"' or '>' is left out.
           char ch_end = ' ';
           if (chars[pos] != ' ' && chars[pos] != '<' && chars[pos] != '"')
           {
               String str_res = ""+chars[pos];
               for (int i = pos-1; i >= start; i--)
               {
                   switch (chars[i])
                   {
                       case ' ' : i = 0; break;  // break for
                       case '"' : ch_end = '"'; i = 0; break;
                       case '<' : ch_end = '>'; i = 0; break;
                       default : str_res = chars[i] + str_res; break;
                   }
               }
               for (int i = pos+1; i <= end; i++)
               {
                   switch (chars[i])
                   {
                       case ' ' : if (ch_end == ' ') i = end+1; else str_res += chars[i]; break;
                       case '"' : if (ch_end == '"') i = end+1; break;
                       case '>' : if (ch_end == '>') i = end+1; break;
                       default  : str_res += chars[i]; break;
                   }
               }
               // Words starting with "http" or "www" in either shown case are opened as URLs;
               // "mailto" words go to the mail tool, and a failure is only logged but still counts
               // as handled.
               if (str_res.startsWith("http") || str_res.startsWith("HTTP") ||
                   str_res.startsWith("www")  || str_res.startsWith("WWW"))
               {
                   paneTxt.soul.doURL(str_res);
                   return true;
               }
               else if (str_res.startsWith("mailto") || str_res.startsWith("MAILTO"))
               {
                   try
                   {
                       C_jvmsupport.get_tools().m_mail(str_res);
                   }
                   catch (Exception dsl_e)
                   {
                       Log.ds_log.m_log(
                               "hob",
                               900,
                               "Execute 'mailto'-function: " + dsl_e.getMessage(),
                               null, null);
                   }
                   return true;
               }
           }
        }

        // clear row and write typed word
        if (schHot.writeStrAndEnter)
        {
            if (chars[pos] != ' ' && chars[pos] != '<' && chars[pos] != '"')
            {
               // Here blank, '"' and '<' all end the word in both directions, and a '>' stays part
               // of it.
               String str_res = ""+chars[pos];
               for (int i = pos-1; i >= start; i--)
               {
                   switch (chars[i])
                   {
                       case ' '  :
                       case '"'  :
                       case '<'  : i = 0; break;
                       default : str_res = chars[i] + str_res; break;
                   }
               }
               for (int i = pos+1; i <= end; i++)
               {
                   switch (chars[i])
                   {
                       case ' '  :
                       case '"'  :
                       case '<'  : i = end+1; break;
                       default   : str_res += chars[i]; break;
                   }
               }
               paneTxt.soul.performHA(HobAction.fromActStr(String.valueOf(1), str_res));
               paneTxt.soul.performHA(HobAction.fromId(786497575));
               return true;
           }
        }

        // set cursor at this position and press enter
        if (schHot.setCursorandEnter)
        {
               paneTxt.soul.getComm().setCaret(colRow.y, colRow.x, true);
               paneTxt.soul.performHA(HobAction.fromId(786497575));
               return true;
        }
        return false;
    }

    /**
     * Returns the color of the ruler.
     */
    protected Color getRulerColor()
    {
        return schCol.getRulerColor();
    }

    /**
     * Returns the color of trim rectangle.
     */
    protected Color getTrimRectColor()
    {
        return schCol.getTrimRectColor();
    }

    /**
     * Maps character attributes if attribute mapping is activated.
     */
    protected int mapAttr(int curAttr)
    {
        for (int i = 0; i < 16; i++)
        {
            // end-marker reached
            if (mapAttrArray[i][0] == 0xFFFF)
            {
                return curAttr;
            }
            else
            { // determine if the entry is active:
                // build mask from definition:
                if ((curAttr & mapAttrArray[i][1]) == mapAttrArray[i][0])
                {
                    return (curAttr & ~mapAttrArray[i][3]) | mapAttrArray[i][2];
                }
            }
        }

        return curAttr;
    }
}
