/*
 * Holds display, cursor, ruler, selection, clipboard format, paste and terminal mode settings for
 * one scheme, and copies them between public fields and a PNode. load reads each key with a
 * default, and save writes the same keys with the same defaults in the same order. A key renamed
 * or a default changed in one method must therefore change in the other. getBaseKey gives the
 * scheme's one-character key.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.awt.Font;

public final
    class SchDisp extends Scheme
    {
    public boolean centerView;
    public boolean autoFntSize;
    public boolean inverseScr;
    public boolean showAttrs;
    public boolean blinkMode;
    public String fntName;
    public int fntStyle;
    public int fntSize;
    public boolean rasterFnt;
    public int curShape;
    public boolean curBlink;
    public boolean curChangeInsert;
    public boolean rulerOn;
    public boolean rulerFollowCur;
    public int rulerStyle;
    public int trectFrame;
    public boolean trectFill;
    public boolean trectHideSel;
    public int trectSelType;
	public boolean fmtText;
    public boolean fmtSylk;
    public boolean fmtBiff;
    public boolean fmtWK3;
    public boolean fmtAscAttrs;
    public boolean fmtUnicode;
    public int pasteMode;
    public boolean ignoreCRLF;
    public boolean ignoreTabs;
	public boolean wordWrap;
    public boolean lineWrap;
    public int replTabs;
    public boolean moveSpc;
    public int numeric3270;
    public boolean insertSpc;
    public boolean localEcho;
    public int cols;
    public int rows;
    public boolean newlineMode;
    public boolean autoWrap;
    public String tabFmtString;
    public int nSysProtRows;

    /**
     * 228613 is the scheme type code handed to Scheme, as SchConn hands over its own.
     */
    public SchDisp(int schemeID, PNode pnn, Member member)
        {
        super(228613, schemeID, pnn, member);
        }

    public void load(PNode pnn)
        {
        String val;

        // The superclass reads its own keys first; the display keys follow.
        super.load (pnn);

        centerView = pnn.readBool ("Centerview", false);
        autoFntSize = pnn.readBool ("AutoFontSize", true);
        inverseScr = pnn.readBool ("InverseScreen", false);
        showAttrs = pnn.readBool ("DisplayAttributes", false);
        blinkMode = pnn.readBool ("BlinkMode", false);
        fntName = pnn.readString ("FontName", "HOB_Terminal");
        // FontStyle holds an AWT Font style value; a missing key gives Font.PLAIN.
        fntStyle = pnn.readInt ("FontStyle", Font.PLAIN);
        fntSize = pnn.readInt ("FontSize", 11);
        rasterFnt = pnn.readBool ("RasterFont", true);
        curShape = pnn.readInt ("Shape", 2);
        curBlink = pnn.readBool ("Blink", true);
        curChangeInsert = pnn.readBool ("ChangeInsert", true);
        rulerOn = pnn.readBool ("RulerOn", false);
        rulerFollowCur = pnn.readBool ("FollowCursor", true);
        // The ruler style is stored under the bare key Style, with default 2.
        rulerStyle = pnn.readInt ("Style", 2);
        trectFrame = pnn.readInt ("TrimFrame", 1);
        trectFill = pnn.readBool ("TrimFill", false);
        trectHideSel = pnn.readBool ("TrimHideSel", true);
        trectSelType = pnn.readInt ("SelectionType", 1);
        fmtText = pnn.readBool ("FmtText", true);
        fmtSylk = pnn.readBool ("FmtSylk", false);
        fmtBiff = pnn.readBool ("FmtBiff", false);
        fmtWK3 = pnn.readBool ("FmtWK3", false);
        fmtAscAttrs = pnn.readBool ("FmtASCIIAttr", false);
        fmtUnicode = pnn.readBool ("FmtUnicode", false);
        pasteMode = pnn.readInt ("PasteMode", 0);
        ignoreCRLF = pnn.readBool ("IgnoreCRLF", true);
        ignoreTabs = pnn.readBool ("IgnoreTabs", true);
        // wordWrap and lineWrap are stored as WordDivision and LineDivision; lineWrap defaults to
        // on and wordWrap to off.
        wordWrap = pnn.readBool ("WordDivision", false);
        lineWrap = pnn.readBool ("LineDivision", true);
        replTabs = pnn.readInt ("ReplaceTabs", 1);
        moveSpc = pnn.readBool ("MoveSpace", true);
        numeric3270 = pnn.readInt ("3270Numeric", 0);
        insertSpc = pnn.readBool ("InsertSpace", false);
        // Three terminal modes are stored as the strings Yes or No rather than as booleans. Only
        // an exact "Yes" turns a mode on, so "yes" reads as off, unlike the case-insensitive 7Bit
        // check in SchConn.
        val = pnn.readString ("ModeSRM", "No");
        localEcho = val.equals ("Yes");
        // Columns and Lines default to 80 by 24, the same defaults SchConn uses for ScreenWidth
        // and ScreenHeight.
        cols = pnn.readInt ("Columns", 80);
        rows = pnn.readInt ("Lines", 24);
        val = pnn.readString ("ModeLNM", "No");
        newlineMode = val.equals ("Yes");
        // DECAWM defaults to "Yes", so automatic wrap is on when the key is missing, while SRM and
        // LNM default to off.
        val = pnn.readString ("ModeDECAWM", "Yes");
        autoWrap = val.equals ("Yes");
        // TabFormat is kept as the raw string; this class does not parse it.
        tabFmtString = pnn.readString ("TabFormat", "+8");
        nSysProtRows = pnn.readInt ("SysProtRows", 0);
        }

    public void save(PNode pnn)
        {
        // Mirrors load: the base keys first, then each field under the key load reads it from.
        super.save (pnn);

        pnn.writeBool ("Centerview", centerView, false);
        pnn.writeBool ("AutoFontSize", autoFntSize, true);
        pnn.writeBool ("InverseScreen", inverseScr, false);
        pnn.writeBool ("DisplayAttributes", showAttrs, false);
        pnn.writeBool ("BlinkMode", blinkMode, false);
        pnn.writeString ("FontName", fntName, "HOB_Terminal");
        pnn.writeInt ("FontStyle", fntStyle, Font.PLAIN);
        pnn.writeInt ("FontSize", fntSize, 11);
        pnn.writeBool ("RasterFont", rasterFnt, true);
        pnn.writeInt ("Shape", curShape, 2);
        pnn.writeBool ("Blink", curBlink, true);
        pnn.writeBool ("ChangeInsert", curChangeInsert, true);
        pnn.writeBool ("RulerOn", rulerOn, false);
        pnn.writeBool ("FollowCursor", rulerFollowCur, true);
        pnn.writeInt ("Style", rulerStyle, 2);
        pnn.writeInt ("TrimFrame", trectFrame, 1);
        pnn.writeBool ("TrimFill", trectFill, false);
        pnn.writeBool ("TrimHideSel", trectHideSel, true);
        pnn.writeInt ("SelectionType", trectSelType, 1);
        pnn.writeBool ("FmtText", fmtText, true);
        pnn.writeBool ("FmtSylk", fmtSylk, false);
        pnn.writeBool ("FmtBiff", fmtBiff, false);
        pnn.writeBool ("FmtWK3", fmtWK3, false);
        pnn.writeBool ("FmtASCIIAttr", fmtAscAttrs, false);
        pnn.writeBool ("FmtUnicode", fmtUnicode, false);
        pnn.writeInt ("PasteMode", pasteMode, 0);
        pnn.writeBool ("IgnoreCRLF", ignoreCRLF, true);
        pnn.writeBool ("IgnoreTabs", ignoreTabs, true);
	    pnn.writeBool ("WordDivision", wordWrap, false);
        pnn.writeBool ("LineDivision", lineWrap, true);
        pnn.writeInt ("ReplaceTabs", replTabs, 1);
        pnn.writeBool ("MoveSpace", moveSpc, true);
        pnn.writeInt ("3270Numeric", numeric3270, 0);
        pnn.writeBool ("InsertSpace", insertSpc, false);
        // The three mode booleans are turned back into Yes or No, so load's exact string
        // comparison reads them again.
        pnn.writeString ("ModeSRM", localEcho ? "Yes" : "No", "No");
        pnn.writeInt ("Columns", cols, 80);
        pnn.writeInt ("Lines", rows, 24);
        pnn.writeString ("ModeLNM", newlineMode ? "Yes" : "No", "No");
        pnn.writeString ("ModeDECAWM", autoWrap ? "Yes" : "No", "Yes");
        pnn.writeString ("TabFormat", tabFmtString, "+8");
        pnn.writeInt ("SysProtRows", nSysProtRows, 0);
        }

    /**
     * Fixed key "*", the same for every instance of this class.
     */
    public final String getBaseKey()
        {
        return ("*");
        }
    }
