/*
 * Turns the telnet byte stream from a host into a 3270 screen model or into printer output, and
 * turns the user's keys into inbound 3270 records. procstream hands each byte to telnet(), which
 * separates commands, option negotiation and subnegotiation from data. Data is collected in rec
 * until IAC EOR, and record() then dispatches it by its TN3270E header to ds3270, scs, sscp or
 * nvt. The state-changing entry points run begin() under the object's monitor, report the changed
 * cells through result(), and run the queued work in later (printer output, file transfer fields)
 * only after the monitor is released. Keys go through key() to type, edit or aid; an AID sends the
 * modified fields and locks the keyboard until a Write from the host restores it.
 */
package hob.comm.a;

import hob.comm.DSSUP;
import hob.te.DisplayInfo;
import hob.te.FT;
import hob.te.FT3270;
import hob.te.HobComData;
import hob.te.SCTELNET;
import hob.te.SchConn;
import hob.te.SchFT;
import hob.te.SchHostPrn;
import hob.te.Soul;
import hob.tools.PrnInfo;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 3270 data stream, for display and printer sessions.
 * <p>
 * Telnet: TN3270 (RFC 1576: TERMINAL-TYPE, BINARY, EOR) and TN3270E (RFC 2355: DEVICE-TYPE with
 * the configured LU name, FUNCTIONS BIND-IMAGE, RESPONSES, SYSREQ and, for printers,
 * SCS-CTL-CODES and DATA-STREAM-CTL). Data before the 3270 mode is shown as plain text.
 * <p>
 * Display: the 3270 commands W, EW, EWA, EAU, RB, RM, RMA and WSF (Read Partition Query,
 * Erase/Reset, Set Reply Mode, Outbound 3270DS, and the file transfer fields 0xD0xx, which go
 * to FT3270), the orders SF, SFE, SBA, SA, MF, IC, PT, RA, EUA and GE, extended colour,
 * highlighting and the APL character set. The keyboard works on the fields as a 3270 does;
 * operator errors lock it until Reset. The OIA follows the layout of hob.lau.Svc.
 * <p>
 * Printer: SCS data and 3270 data with the start-print bit are formatted into lines and pages
 * and sent to the printer of the session's host printer settings through PrtOut; a job ends
 * with PRINT-EOJ, UNBIND, the end of the connection or the time-out of the settings.
 */
public class DS3270 extends DSSUP
{
    // telnet commands and options
    private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250,
        SE = 240, EOR = 239, NOP = 241, BRK = 243, IP = 244;
    /**
     * Option codes also index the will and does tables; OEOR is the END-OF-RECORD option, kept
     * apart from the EOR command byte it negotiates.
     */
    private static final int BINARY = 0, TTYPE = 24, OEOR = 25, TN3270E = 40;
    // TN3270E subnegotiation codes and data types
    private static final int E_CONNECT = 1, E_DEVTYPE = 2, E_FUNCS = 3, E_IS = 4, E_REJECT = 6,
        E_REQUEST = 7, E_SEND = 8;
    /**
     * Values of the first byte of a TN3270E header; record() switches on them, and D_RESP is also
     * the type of the responses this class sends back.
     */
    private static final int D_3270 = 0, D_SCS = 1, D_RESP = 2, D_BIND = 3, D_UNBIND = 4,
        D_NVT = 5, D_SSCP = 7, D_EOJ = 8;
    /** TN3270E functions as bit masks (1 &lt;&lt; function code). */
    private static final int F_BIND = 1, F_DSC = 2, F_RESP = 4, F_SCS = 8, F_SYSREQ = 16;

    // AIDs
    private static final int A_NONE = 0x60, A_ENTER = 0x7D, A_CLEAR = 0x6D, A_PA1 = 0x6C,
        A_PA2 = 0x6E, A_PA3 = 0x6B, A_SYSREQ = 0xF0, A_CRSEL = 0x7E, A_SF = 0x88;
    /** AIDs of PF1 .. PF24. */
    private static final int[] PF_AID = {0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9,
        0x7A, 0x7B, 0x7C, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0x4A, 0x4B, 0x4C};
    // orders
    private static final int SF = 0x1D, SFE = 0x29, SBA = 0x11, SA = 0x28, MF = 0x2C, IC = 0x13,
        PT = 0x05, RA = 0x3C, EUA = 0x12, GE = 0x08;
    /** The APL character set id. */
    private static final int APL = 0xF1;

    // function ids (hob.te.HobAction)
    private static final int RESET = 0x28620009, ATTN = 0x20620001, SYSRQ = 0x20620002,
        INSERT = 0x2ee0004d, ENTER = 0x2ee10027, CLEAR = 0x22610026, PA1 = 0x20210001,
        PA2 = 0x20210002, PA3 = 0x20210003, CRSEL = 0x28610025, EXPUID = 0x20210028,
        EXPPW = 0x20210029, TAB = 0x2ee00033, BACKTAB = 0x2e60001d, HOME = 0x2ee00030,
        NEWLINE = 0x20600031, UP = 0x2ee00022, DOWN = 0x2ee0001f, LEFT = 0x2ee00021,
        RIGHT = 0x2ee00020, FSTUP = 0x20e00026, FSTDOWN = 0x20e00023, FSTLEFT = 0x20e00024,
        FSTRIGHT = 0x20e00025, BACKWD = 0x2060001e, FWDWD = 0x20600034, ENDFLD = 0x2860002b,
        DELETE = 0x2ee00027, BACKSP = 0x2ee0001c, EREOF = 0x2860002c, ERINP = 0x2860002e,
        ERFLD = 0x2820002d, DUP = 0x2060002a, FLDMK = 0x2860002f, DELWD = 0x24600028,
        APLKEY = 0x20200001, MOUSE_LEFT = 0x2061002a, SEQ_BEGIN = 0x20000073,
        SEQ_END = 0x20000074;
    /** PF1 .. PF24 */
    private static final int[] PF_ID = {0x2ee10004, 0x2ee10005, 0x2ee10006, 0x2ee10007,
        0x2ee10008, 0x2ee10009, 0x2ee1000a, 0x2ee1000b, 0x2ee1000c, 0x2ee1000d, 0x2ee1000e,
        0x2ee1000f, 0x2ce10010, 0x2ce10011, 0x2ce10012, 0x2ce10013, 0x2ce10014, 0x2ce10015,
        0x2ce10016, 0x2ce10017, 0x2c610018, 0x2c610019, 0x2861001a, 0x2861001b};

    // keyboard lock reasons
    private static final int L_CLOCK = 1, L_SYSTEM = 2, L_PROG = 3, L_OPERR = 4;

    /** The 6-bit buffer address code. */
    private static final byte[] CODE = new byte[64];
    /**
     * E2U is indexed by a cell code and gives the character shown; ebcChar handles the codes below
     * 0x40 itself, so only 0x40 and up reach this table.
     */
    private static final char[] E2U = (char[]) getTable((short) 1002);
    /**
     * U2E maps a character below 256 to its cell code; nvt and ebc index it with the character,
     * and ebc sends anything above 255 to 0x6F instead.
     */
    private static final byte[] U2E = (byte[]) getTable((short) 1102);
    /** The update of a key that changes nothing. */
    private static final int[] NOTHING = {8, 0, 0, 0, -1, 0, 0, 0, 0, 0};

    /**
     * Parses the hex string two digits at a time, so CODE[v] is the byte that stands for the 6-bit
     * value v in a 12-bit buffer address, as address() writes it and decode() reads it back.
     */
    static
    {
        String s = "40C1C2C3C4C5C6C7C8C94A4B4C4D4E4F50D1D2D3D4D5D6D7D8D95A5B5C5D5E5F"
            + "6061E2E3E4E5E6E7E8E96A6B6C6D6E6FF0F1F2F3F4F5F6F7F8F97A7B7C7D7E7F";
        for (int i = 0; i < 64; i++)
            CODE[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }

    /**
     * Fixed for the session: a printer session shows no screen, ignores keys and cursor positions,
     * and formats its 3270 and SCS data through the prn methods.
     */
    private final boolean printer;

    // ---- telnet state
    private int tn, verb;
    /**
     * tn is the parser state of telnet(): 0 data, 1 after IAC, 2 after a WILL/WONT/DO/DONT whose
     * verb is kept in verb, 3 inside a subnegotiation, 4 after IAC inside one; sbuf holds the
     * subnegotiation bytes and rec the data of the current record until IAC EOR.
     */
    private final ByteArrayOutputStream sbuf = new ByteArrayOutputStream(), rec =
        new ByteArrayOutputStream();
    /**
     * will[o] is true once this side agreed to do option o, does[o] once it accepted the host
     * doing o; checkReady reads both, and the answers in option() depend on them so no option is
     * acknowledged twice.
     */
    private final boolean[] will = new boolean[256], does = new boolean[256];
    /**
     * eMode means TN3270E functions were agreed; eRefused is set after DONT TN3270E or a
     * DEVICE-TYPE REJECT so later DO TN3270E gets WONT; ready routes data to rec instead of nvt;
     * readyEv marks the call in which ready came up.
     */
    private boolean eMode, eRefused, ready, readyEv;
    /**
     * Bit mask of the agreed TN3270E functions, built from the codes of a FUNCTIONS IS or REQUEST;
     * it decides SYSREQ handling, printer job ends and the initial owner.
     */
    private int funcs;
    /**
     * devName comes from the telnet sub-connection of the scheme, trimmed; luName is the name
     * after CONNECT in DEVICE-TYPE IS and is cleared for every new stream.
     */
    private String devName = "", luName;
    /**
     * useEuro maps the code 0x9F to and from the euro sign; dynModel makes termType answer
     * IBM-DYNAMIC whatever the screen size.
     */
    private boolean useEuro, dynModel;
    /** Character that stands for the owner in the OIA. */
    private char owner = ' ';

    // ---- presentation space
    private int cols, rows, len, altCols = 80, altRows = 24, cursor;
    /** Cell codes (EBCDIC, or the FA byte for a field attribute cell). */
    private byte[] buf;
    /**
     * fa[i] marks a field attribute cell, whose buf byte then holds six attribute bits: the code
     * reads 0x20 as protected, 0x10 with 0x20 clear as numeric, 0x30 together as automatic skip,
     * 0x0C as display and intensity, and 0x01 as the modified data tag.
     */
    private boolean[] fa;
    /** Extended attributes: of the field on an FA cell, of the character on a data cell; 0 = none. */
    private byte[] fg, bg, hl, cs;
    /**
     * saFg..saCs are the SA attributes put() stamps on each written cell, reset by begin, by each
     * Write and by SA type 0; replyMode nonzero makes readBuffer send SFE; aid is the last AID
     * sent; sscpStart is where SSCP-LU input begins.
     */
    private int saFg, saBg, saHl, saCs, replyMode, aid = A_NONE, sscpStart;

    // ---- keyboard and OIA
    private int lock;
    /**
     * Text shown after the X in the OIA for a program check or operator error lock; the clock and
     * system locks have their own fixed texts.
     */
    private String lockText = "";
    /**
     * insert is cleared by Reset, by any AID and by a new stream; first makes the first Write
     * after a connect unlock the keyboard even without the restore bit; ftActive lasts from
     * startFT to onStopFT.
     */
    private boolean insert, first, ftActive;

    // ---- update accumulator of the running call
    private int dS, dE;
    /**
     * dS..dE are the first and last changed cells of the running call; fmtChg reports a size
     * change and makes result mark the whole screen; alarm comes from the WCC alarm bit.
     */
    private boolean fmtChg, alarm;
    /** Work to do after the lock is released (printer output, file transfer), or null. */
    private List<Runnable> later;

    // ---- printer
    private final Object prnLock = new Object();
    /**
     * Formatted printer bytes waiting to be handed to print() by prnFlush.
     */
    private final ByteArrayOutputStream pOut = new ByteArrayOutputStream();
    /**
     * Text of the current printer line, padded with blanks up to the column written last.
     */
    private final StringBuilder pLine = new StringBuilder();
    /** pBase: the part of pLine before it has been sent already (transparent data followed). */
    private int pCol, pLines, pPages, pMpp, pMpl, pLm, pBase;
    /**
     * pTabs are 1-based tab columns from SHF or null; pCol is the 0-based column, pLm the left
     * margin, pMpp the line length, pMpl the lines per page (0 gives no page breaks), pLines and
     * pPages the counts of the job.
     */
    private int[] pTabs;
    /** pZero: the host printer settings suppress lines without characters in this data. */
    private boolean pData, pZero;

    /**
     * Starts with an 80x24 buffer; a printer session then reports a 1x1 size to DSSUP, since erase
     * leaves icola and irowa alone for printers.
     */
    public DS3270(Soul soul)
    {
        super(soul);
        printer = soul.isPrinterSession();
        // Reads the alternate size and options first so termType and the Query Reply use the
        // configured model from the start.
        config(null);
        erase(false);
        if (printer)
            icola = irowa = 1;
    }

    // ==================================================================== configuration

    /** Reads the screen model, LU name and Euro setting from c (null: the session's scheme). */
    private void config(SchConn c)
    {
        // A scheme lookup that throws is treated as no scheme, keeping the defaults of 80x24 and
        // no device name.
        try
        {
            if (c == null)
                c = (SchConn) soul.getScheme(229121);
        }
        catch (RuntimeException e)
        {
            c = null;
        }
        if (c == null)
            return;
        // Model sizes as columns and rows, indexed by scrsize; scrsize 3, for example, gives
        // 132x27.
        int[][] sizes = {{80, 24}, {80, 32}, {80, 43}, {132, 27}, {80, 48}, {160, 25}, {132, 24}};
        if (c.scrsize >= 0 && c.scrsize < sizes.length)
        {
            altCols = sizes[c.scrsize][0];
            altRows = sizes[c.scrsize][1];
        }
        else
        {
            // Any other scrsize uses the custom width and height: at least 80 columns, and rows at
            // least 24 but capped so cells stay within 16383; width 200 and height 100 give
            // min(100, 81) = 81 rows, 16200 cells.
            altCols = Math.max(80, c.scrwidth);
            altRows = Math.max(24, Math.min(c.scrheight, 16383 / altCols));
        }
        dynModel = c.dynmodel;
        useEuro = c.useEuro;
        // The device or LU name is only taken from a telnet sub-connection.
        if (c.getSubConnection() instanceof SCTELNET)
            devName = ((SCTELNET) c.getSubConnection()).devName.trim();
    }

    /** The terminal type for TERMINAL-TYPE and DEVICE-TYPE. */
    private String termType()
    {
        // A printer session always announces a 3287 printer.
        if (printer)
            return "IBM-3287-1";
        // Triples of rows, columns and model number; an 80x32 screen answers IBM-3278-3-E, while
        // any unlisted size, or dynModel, answers IBM-DYNAMIC.
        int[] models = {24, 80, 2, 32, 80, 3, 43, 80, 4, 27, 132, 5};
        for (int i = 0; !dynModel && i < models.length; i += 3)
            if (altRows == models[i] && altCols == models[i + 1])
                return "IBM-3278-" + models[i + 2] + "-E";
        return "IBM-DYNAMIC";
    }

    // ==================================================================== DSSUP

    public void setstream(DataOutputStream out)
    {
        // The work queued under the monitor (a printer job end on disconnect) runs after it is
        // released.
        List<Runnable> todo;
        synchronized (this)
        {
            begin();
            super.setstream(out);
            // A new stream, or its end, restarts telnet parsing and option negotiation from
            // nothing.
            tn = 0;
            rec.reset();
            Arrays.fill(will, false);
            Arrays.fill(does, false);
            eMode = eRefused = ready = insert = ftActive = false;
            funcs = 0;
            luName = null;
            owner = ' ';
            aid = A_NONE;
            // A display is locked with SYSTEM until the host's first Write; first makes that Write
            // unlock it.
            lock = out != null && !printer ? L_SYSTEM : 0;
            first = true;
            // On connect the options are reread from the active connection; on disconnect the
            // screen is reset to 80x24 and an open printer job is ended.
            if (out != null)
            {
                SchConn c = soul.getActiveConnScheme();
                if (c != null)
                    config(c);
            }
            else
            {
                erase(false);
                if (printer)
                    prnFlush(true);
            }
            todo = end();
        }
        run(todo);
    }

    /**
     * All bytes of the block go through the parser within one begin/result, so the update
     * describes the changes of the whole block.
     */
    public int[] procstream(byte[] b, int n)
    {
        int[] u;
        List<Runnable> todo;
        synchronized (this)
        {
            begin();
            for (int i = 0; i < n; i++)
                telnet(b[i] & 0xFF);
            u = result();
            todo = end();
        }
        run(todo);
        return u;
    }

    /**
     * Fills chars and attrs for the cells start..end, clipped to the screen and to both arrays; an
     * attribute word holds the foreground index in bits 0-2, the background from bit 9, highlight
     * bits, 0x1000 for a hidden field, 0x100 for bright and 8 for an APL character.
     */
    public synchronized void display(int start, int end, char[] chars, int[] attrs)
    {
        if (printer)
            return;
        end = Math.min(end, Math.min(len, Math.min(chars.length, attrs.length)) - 1);
        // Built once per call; fmap costs one pass over the screen.
        int[] fo = fmap();
        for (int i = Math.max(start, 0); i <= end; i++)
        {
            if (fa[i])
            {
                chars[i] = ' ';
                attrs[i] = faWord(i);
                continue;
            }
            int f = fo[i];
            // A character's own colour wins over the field's; without either the four colour rule
            // of baseColour applies, so a cell in a protected bright field gets 7 | 0x100 = 0x107.
            int fc = fg[i] != 0 ? fg[i] : f >= 0 ? fg[f] : 0;
            int a = fc != 0 ? colour(fc, true) : baseColour(f);
            int b = bg[i] != 0 ? bg[i] : f >= 0 ? bg[f] : 0;
            if (b != 0)
                a |= colour(b, false) << 9;
            a |= highlight(hl[i] != 0 ? hl[i] : f >= 0 ? hl[f] : 0);
            // Display bits 0x0C both set mark a hidden field, 0x08 alone a bright one.
            if (f >= 0 && (buf[f] & 0x0C) == 0x0C)
                a |= 0x1000;
            else if (f >= 0 && (buf[f] & 0x0C) == 0x08)
                a |= 0x100;
            int code = buf[i] & 0xFF;
            // APL cells pass the raw code with bit 8 set instead of a converted character.
            if (charset(f, i) == APL)
            {
                a |= 8;
                chars[i] = (char) code;
            }
            else
                chars[i] = ebcChar(code);
            attrs[i] = a;
        }
    }

    /**
     * Writes at most 73 OIA columns; an unconnected session (dsOut null) shows a blank line.
     */
    public synchronized void getstatusline(int n, char[] oia)
    {
        int m = Math.min(Math.min(n, oia.length), 73);
        Arrays.fill(oia, 0, m, ' ');
        if (dsOut == null)
            return;
        // Column 0 holds '4', column 1 'A' and the owner once ready, column 8 the X of a lock with
        // its reason from column 10, and column 42 NUM while the cursor is in a numeric field.
        put(oia, m, 0, "4");
        if (ready)
            put(oia, m, 1, "A" + owner);
        if (lock != 0)
        {
            put(oia, m, 8, "X");
            put(oia, m, 10, lock == L_CLOCK ? "()" : lock == L_SYSTEM ? "SYSTEM" : lockText);
        }
        if (ready && !printer && numeric(fmap(), cursor))
            put(oia, m, 42, "NUM");
    }

    /**
     * Characters beyond m are dropped.
     */
    private static void put(char[] oia, int m, int col, String s)
    {
        for (int i = 0; i < s.length() && col + i < m; i++)
            oia[col + i] = s.charAt(i);
    }

    /**
     * Bit 2 for an operator error lock, bit 1 for any other lock, bit 4 for insert mode; a clock
     * lock in insert mode gives 1 | 4 = 5.
     */
    public synchronized int getKeyBoardState()
    {
        return (lock == L_OPERR ? 2 : lock != 0 ? 1 : 0) | (insert ? 4 : 0);
    }

    /**
     * Positions outside the screen, and any position on a printer, are ignored; the result still
     * reports the cursor.
     */
    public synchronized int[] setCursor(int pos)
    {
        begin();
        if (!printer && pos >= 0 && pos < len)
            cursor = pos;
        return result();
    }

    /**
     * Key handling queues no deferred work, so later is only cleared; ftPush runs after the
     * monitor is released.
     */
    public int[] keyhandle(int code, int mode)
    {
        int[] u;
        synchronized (this)
        {
            begin();
            u = key(code, mode);
            later = null;
        }
        ftPush(u);
        return u;
    }

    /**
     * Writes data from pos on into the unprotected cells (protected ones are skipped), setting
     * the MDTs: mode 1 inserts into the fields, the other modes overwrite. A NUL writes a null.
     */
    public int writeInPS(int pos, String data, int mode, boolean convert)
    {
        int ret;
        int[] u;
        synchronized (this)
        {
            begin();
            if (!ready || printer || lock != 0)
                return 3136;
            if (pos < 0 || pos >= len)
                return 3138;
            int[] fo = fmap();
            int p = pos, i = 0;
            for (; i < data.length(); i++, p++)
            {
                // Protected cells, FA cells included, are skipped, so the text continues in the
                // next unprotected field; reaching the end of the screen stops the write without
                // wrapping.
                while (p < len && prot(fo, p))
                    p++;
                if (p >= len)
                    break;
                int e = fieldEnd(fo, p);
                // Insert mode needs a blank last cell in the field, else the write stops there.
                if (mode == 1)
                {
                    if (!blank(e))
                        break;
                    shiftRight(p, e);
                }
                char ch = data.charAt(i);
                // NUL writes a null cell, other control characters a blank code 0x40, the rest
                // their cell code.
                put(p, ch == 0 ? 0 : ch < ' ' ? 0x40 : ebc(ch), false);
                mdt(fo, p);
                dirty(p, mode == 1 ? e : p);
            }
            ret = i == data.length() ? 0 : i == 0 ? 3136 : 3137;
            u = result();
            later = null;
        }
        ftPush(u);
        return ret;
    }

    /**
     * Returns the field count followed by four ints per field: the FA word, the FA address, the
     * first data address and the data length; a printer session returns just {0}.
     */
    public int[] getFieldsEx()
    {
        synchronized (this)
        {
            int n = 0;
            for (int i = 0; !printer && i < len; i++)
                if (fa[i])
                    n++;
            int[] r = new int[1 + 4 * n];
            r[0] = n;
            for (int i = 0, k = 1; n > 0 && i < len; i++)
            {
                if (!fa[i])
                    continue;
                // The length runs to the next FA and may wrap: with FAs at 0 and 10 on 80x24, the
                // field at 10 has the cells 11..1919, 1909 cells.
                int q = inc(i), l = 0;
                for (; !fa[q]; q = inc(q))
                    l++;
                r[k++] = faWord(i);
                r[k++] = i;
                r[k++] = inc(i);
                r[k++] = l;
            }
            return r;
        }
    }

    /**
     * Only a ready display session can start a transfer; FT3270 is started after the monitor is
     * released, and ftData later waits on its state.
     */
    public boolean startFT(Frame parent, boolean bUpload, String pcName, String hostName, SchFT schFT)
    {
        synchronized (this)
        {
            if (!ready || printer)
                return false;
            ftActive = true;
        }
        return new FT3270(parent, this, soul).startFT(bUpload, pcName, hostName, schFT);
    }

    public synchronized void onStopFT(int reason)
    {
        ftActive = false;
    }

    /**
     * IAC NOP keeps the connection alive without touching the screen; the result is always true.
     */
    public boolean SendKeepAlive()
    {
        send(new byte[] {(byte) IAC, (byte) NOP}, 0, 2);
        return true;
    }

    /**
     * The LU name given by the host comes first, then the configured device name, else null.
     */
    public synchronized String m_getSLUname()
    {
        return luName != null ? luName : devName.length() > 0 ? devName : null;
    }

    // ==================================================================== update bookkeeping

    private void begin()
    {
        // dS at MAX_VALUE and dE at -1 stand for nothing changed yet; a fresh later list collects
        // the deferred work of this call.
        dS = Integer.MAX_VALUE;
        dE = -1;
        fmtChg = alarm = readyEv = false;
        saFg = saBg = saHl = saCs = 0;
        later = new ArrayList<Runnable>();
    }

    private List<Runnable> end()
    {
        List<Runnable> l = later;
        later = null;
        return l;
    }

    /**
     * Runs the deferred work in the order it was queued; a null list runs nothing.
     */
    private static void run(List<Runnable> todo)
    {
        for (int i = 0; todo != null && i < todo.size(); i++)
            todo.get(i).run();
    }

    /** Marks the cells a..b (inclusive, b &lt; a when the run wraps) for repainting. */
    private void dirty(int a, int b)
    {
        // A run that wraps past the end of the screen marks the whole screen: dirty(1900, 20) on
        // 80x24 marks 0..1919.
        if (b < a)
        {
            a = 0;
            b = len - 1;
        }
        dS = Math.min(dS, a);
        dE = Math.max(dE, b);
    }

    /**
     * u[0] format change, u[1] alarm, u[2] first changed cell and u[3] one past the last, u[4]
     * cursor, u[6] 1, u[9] -1 when ready came up; dirty(5, 7) alone gives u[2] = 5 and u[3] = 8.
     */
    private int[] result()
    {
        int[] u = new int[10];
        u[0] = fmtChg ? 1 : 0;
        u[1] = alarm ? 1 : 0;
        if (fmtChg)
            dirty(0, len - 1);
        // A printer never reports changed cells.
        if (dE >= 0 && !printer)
        {
            u[2] = dS;
            u[3] = dE + 1;
        }
        u[4] = printer ? 0 : cursor;
        u[6] = 1;
        u[9] = readyEv ? -1 : 0;
        return u;
    }

    /** Shows the keys FT3270 sends while it starts a transfer (they bypass Comm). */
    private void ftPush(int[] u)
    {
        FT ft = soul.getFTobj();
        if (u != null && u[0] != 8 && ft != null && ft.getFTstate() == 1)
            soul.getComm().processUpdates(u, false, false);
    }

    // ==================================================================== telnet

    private void telnet(int c)
    {
        // One byte at a time, so IAC sequences split across blocks are kept in tn and sbuf between
        // calls.
        switch (tn)
        {
            case 0:
                if (c == IAC)
                    tn = 1;
                else
                    data(c);
                break;
            // IAC IAC is a data byte 255; commands other than EOR, the four verbs and SB, such as
            // NOP, are dropped.
            case 1:
                tn = 0;
                if (c == IAC)
                    data(c);
                else if (c == EOR)
                    record();
                else if (c >= WILL && c <= DONT)
                {
                    verb = c;
                    tn = 2;
                }
                else if (c == SB)
                {
                    sbuf.reset();
                    tn = 3;
                }
                break;
            case 2:
                option(verb, c);
                tn = 0;
                break;
            // Inside a subnegotiation an IAC followed by anything but SE keeps that byte, so IAC
            // IAC adds one 255 to sbuf.
            case 3:
                if (c == IAC)
                    tn = 4;
                else
                    sbuf.write(c);
                break;
            default:
                if (c == SE)
                {
                    subneg(sbuf.toByteArray());
                    tn = 0;
                }
                else
                {
                    sbuf.write(c);
                    tn = 3;
                }
        }
    }

    /**
     * Before the 3270 mode is up, data bytes are shown as plain text.
     */
    private void data(int c)
    {
        if (ready)
            rec.write(c);
        else
            nvt(c);
    }

    /**
     * DO is accepted for BINARY, EOR, TERMINAL-TYPE and TN3270E (until refused) and answered WILL
     * only the first time, other options get WONT; WILL is accepted only for BINARY and EOR; WONT
     * and DONT are acknowledged only for options that were on.
     */
    private void option(int v, int o)
    {
        if (v == DO)
        {
            boolean ok = o == BINARY || o == OEOR || o == TTYPE || o == TN3270E && !eRefused;
            if (ok && !will[o])
                tn(WILL, o);
            else if (!ok)
                tn(WONT, o);
            will[o] |= ok;
        }
        else if (v == DONT)
        {
            if (will[o])
                tn(WONT, o);
            will[o] = false;
            if (o == TN3270E)
            {
                eRefused = true;
                eMode = false;
            }
        }
        else if (v == WILL)
        {
            boolean ok = o == BINARY || o == OEOR;
            if (ok && !does[o])
                tn(DO, o);
            else if (!ok)
                tn(DONT, o);
            does[o] |= ok;
        }
        else
        {
            if (does[o])
                tn(DONT, o);
            does[o] = false;
        }
        checkReady();
    }

    private void checkReady()
    {
        // TN3270 mode needs BINARY and EOR in both directions and TN3270E not agreed, so while
        // TN3270E is on but no FUNCTIONS are settled the session is not ready.
        boolean r = eMode || !will[TN3270E] && will[BINARY] && does[BINARY] && will[OEOR] && does[OEOR];
        if (r && !ready)
        {
            readyEv = true;
            // With BIND-IMAGE agreed the owner shows '?' until a BIND arrives, else 'B' at once.
            owner = eMode && (funcs & F_BIND) != 0 ? '?' : 'B';
        }
        ready = r;
    }

    private void tn(int v, int o)
    {
        send(new byte[] {(byte) IAC, (byte) v, (byte) o}, 0, 3);
    }

    /** Sends IAC SB opt b IAC SE. */
    private void subSend(int opt, byte[] b)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(IAC);
        o.write(SB);
        o.write(opt);
        o.write(b, 0, b.length);
        o.write(IAC);
        o.write(SE);
        send(o.toByteArray(), 0, o.size());
    }

    private void subneg(byte[] s)
    {
        // TERMINAL-TYPE SEND (1) is answered IS (0) with the terminal type and, if configured, "@"
        // and the device name.
        if (s.length >= 2 && (s[0] & 0xFF) == TTYPE && s[1] == 1)
        {
            String t = termType() + (devName.length() > 0 ? "@" + devName : "");
            subSend(TTYPE, cat(new byte[] {0}, t.getBytes()));
            return;
        }
        if (s.length < 3 || s[0] != TN3270E)
            return;
        // The DEVICE-TYPE REQUEST carries the terminal type and, after CONNECT, the configured
        // device name.
        if (s[1] == E_SEND && s[2] == E_DEVTYPE)
        {
            byte[] r = cat(new byte[] {E_DEVTYPE, E_REQUEST}, termType().getBytes());
            if (devName.length() > 0)
                r = cat(cat(r, new byte[] {E_CONNECT}), devName.getBytes());
            subSend(TN3270E, r);
        }
        else if (s[1] == E_DEVTYPE && s[2] == E_IS)
        {
            // Everything after CONNECT in DEVICE-TYPE IS is the assigned LU name; then the wanted
            // functions are requested.
            int i = 3;
            while (i < s.length && s[i] != E_CONNECT)
                i++;
            if (i + 1 < s.length)
                luName = new String(s, i + 1, s.length - i - 1);
            // Printer sessions want BIND-IMAGE, DATA-STREAM-CTL, RESPONSES and SCS-CTL-CODES;
            // displays want BIND-IMAGE, RESPONSES and SYSREQ.
            int want = printer ? F_BIND | F_DSC | F_RESP | F_SCS : F_BIND | F_RESP | F_SYSREQ;
            subSend(TN3270E, cat(new byte[] {E_FUNCS, E_REQUEST}, funcList(want)));
        }
        else if (s[1] == E_DEVTYPE && s[2] == E_REJECT)
        {
            // fall back to TN3270
            eRefused = true;
            will[TN3270E] = false;
            tn(WONT, TN3270E);
        }
        else if (s[1] == E_FUNCS && (s[2] == E_IS || s[2] == E_REQUEST))
        {
            // Function codes 0..4 become bits; a display wants 1 | 4 | 16 = 21, so a host REQUEST
            // of codes 0, 1, 2 (bits 7) has 7 & ~21 = 2 over and is answered with a REQUEST of 7 &
            // 21 = 5, codes 0 and 2.
            int f = 0;
            for (int i = 3; i < s.length; i++)
                if (s[i] >= 0 && s[i] < 5)
                    f |= 1 << s[i];
            int want = printer ? F_BIND | F_DSC | F_RESP | F_SCS : F_BIND | F_RESP | F_SYSREQ;
            if (s[2] == E_REQUEST && (f & ~want) != 0)
            {
                subSend(TN3270E, cat(new byte[] {E_FUNCS, E_REQUEST}, funcList(f & want)));
                return;
            }
            // A host REQUEST within the wanted set is confirmed with IS; an IS from the host is
            // taken as it is, and either way TN3270E mode starts.
            if (s[2] == E_REQUEST)
                subSend(TN3270E, cat(new byte[] {E_FUNCS, E_IS}, funcList(f)));
            funcs = f;
            eMode = true;
            checkReady();
        }
    }

    /**
     * Function bits back to codes in ascending order: 21 gives 0, 2, 4.
     */
    private static byte[] funcList(int f)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < 5; i++)
            if ((f & 1 << i) != 0)
                o.write(i);
        return o.toByteArray();
    }

    private static byte[] cat(byte[] a, byte[] b)
    {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Sends one record (TN3270E header of the given data type in TN3270E mode), IAC EOR ended. */
    private void sendRec(int type, int flag, int seq, byte[] d)
    {
        // In TN3270E mode the five header bytes are data type, request flag 0, response flag and
        // the sequence number high and low; only the data bytes get IAC doubled.
        ByteArrayOutputStream o = new ByteArrayOutputStream(d.length + 16);
        if (eMode)
            for (byte x : new byte[] {(byte) type, 0, (byte) flag, (byte) (seq >> 8), (byte) seq})
                o.write(x);
        for (byte x : d)
        {
            o.write(x);
            if (x == (byte) IAC)
                o.write(x);
        }
        o.write(IAC);
        o.write(EOR);
        send(o.toByteArray(), 0, o.size());
    }

    /** A complete record (ended by IAC EOR). */
    private void record()
    {
        // Without TN3270E the whole record is a 3270 command; a printer also passes it to prnData
        // first.
        byte[] r = rec.toByteArray();
        rec.reset();
        if (!eMode)
        {
            if (printer)
                prnData(r, 0, r.length);
            ds3270(r, 0, r.length);
            return;
        }
        // A TN3270E record shorter than its five byte header is dropped.
        if (r.length < 5)
            return;
        if (printer && (r[0] == D_3270 || r[0] == D_SCS))
            prnData(r, 5, r.length);
        // The sequence number is echoed in any response.
        int seq = (r[3] & 0xFF) << 8 | r[4] & 0xFF;
        boolean ok = true;
        switch (r[0])
        {
            case D_3270:
                ok = ds3270(r, 5, r.length);
                break;
            case D_SCS:
                if (printer)
                    scs(r, 5);
                break;
            case D_BIND:
                owner = 'B';
                break;
            case D_UNBIND:
                owner = '?';
                if (printer)
                    prnFlush(true);
                break;
            case D_NVT:
                for (int i = 5; i < r.length; i++)
                    nvt(r[i] & 0xFF);
                break;
            case D_SSCP:
                sscp(r, 5);
                break;
            case D_EOJ:
                if (printer)
                    prnFlush(true);
                break;
        }
        // Response flag 2 always asks for a response, flag 1 only on error; a failed 3270 record
        // with flag 1 gets a D_RESP with flag 1 and the same sequence number.
        if (r[2] == 2 || r[2] == 1 && !ok)
            sendRec(D_RESP, ok ? 0 : 1, seq, new byte[] {0});
    }

    /** Plain text before the 3270 mode: shown on an unformatted screen. */
    private void nvt(int c)
    {
        // CR goes to column 0, LF down one row, printable ASCII is written through U2E, anything
        // else is ignored.
        if (printer)
            return;
        if (c == '\r')
            cursor -= cursor % cols;
        else if (c == '\n')
            cursor += cols;
        else if (c >= ' ' && c < 0x7F)
        {
            put(cursor, U2E[c] & 0xFF, false);
            cursor++;
        }
        // Past the end, the screen scrolls up whole rows: at cursor 1920 on 80x24, n = 80, so one
        // row goes and the cursor lands at 1840.
        if (cursor >= len)
        {
            int n = (cursor - len) / cols * cols + cols;
            for (byte[] a : new byte[][] {buf, fg, bg, hl, cs})
            {
                System.arraycopy(a, n, a, 0, len - n);
                Arrays.fill(a, len - n, len, (byte) 0);
            }
            cursor -= n;
        }
        dirty(0, len - 1);
    }

    /** SSCP-LU data: text written at the cursor; the input starts after it. */
    private void sscp(byte[] r, int p)
    {
        // Code 0x15 starts the next row, wrapping to the top: cursor 85 on 80 columns goes to 160.
        owner = 'S';
        for (int i = p; i < r.length && !printer; i++)
        {
            if (r[i] == 0x15)
                cursor = (cursor / cols + 1) * cols % len;
            else
            {
                put(cursor, r[i] & 0xFF, false);
                cursor = inc(cursor);
            }
        }
        // Typed input starts after the host's text; aid sends only what lies from here to the
        // cursor.
        sscpStart = cursor;
        lock = 0;
        dirty(0, len - 1);
    }

    // ==================================================================== 3270 data stream

    private boolean prog(int code)
    {
        // A display shows PROG and the code and locks the keyboard; the result is always false so
        // callers can return it as a data stream error.
        if (!printer)
        {
            lock = L_PROG;
            lockText = "PROG " + code;
        }
        return false;
    }

    /** Runs the command at r[p] with its data up to e; false on a data stream error. */
    private boolean ds3270(byte[] r, int p, int e)
    {
        // Each command has two codes and both run the same way; 0x03 is accepted without action
        // and any other code is a program check 750.
        if (p >= e)
            return true;
        switch (r[p] & 0xFF)
        {
            case 0xF1:
            case 0x01:
                return write(r, p + 1, e);
            case 0xF5:
            case 0x05:
                erase(false);
                return write(r, p + 1, e);
            case 0x7E:
            case 0x0D:
                erase(true);
                return write(r, p + 1, e);
            case 0x6F:
            case 0x0F:
                eraseUnprotected();
                restore();
                return true;
            case 0xF2:
            case 0x02:
                readBuffer();
                return true;
            case 0xF6:
            case 0x06:
                readModified(false);
                return true;
            case 0x6E:
            case 0x0E:
                readModified(true);
                return true;
            case 0xF3:
            case 0x11:
                return wsf(r, p + 1, e);
            case 0x03:
                return true;
            default:
                return prog(750);
        }
    }

    /** Erases the buffer and selects the default (80x24) or the alternate size. */
    private void erase(boolean alt)
    {
        // EW selects 80x24, EWA the alternate size; only a change of size reallocates the arrays
        // and reports the new size to DSSUP (displays only), otherwise the cells are zeroed.
        int c = alt ? altCols : 80, r = alt ? altRows : 24;
        if (buf == null || c != cols || r != rows)
        {
            cols = c;
            rows = r;
            len = c * r;
            buf = new byte[len];
            fg = new byte[len];
            bg = new byte[len];
            hl = new byte[len];
            cs = new byte[len];
            fa = new boolean[len];
            if (!printer)
            {
                icola = c;
                irowa = r;
                fmtChg = true;
            }
        }
        else
        {
            for (byte[] a : new byte[][] {buf, fg, bg, hl, cs})
                Arrays.fill(a, (byte) 0);
            Arrays.fill(fa, false);
        }
        // Every erase homes the cursor and drops the reply mode.
        cursor = 0;
        replyMode = 0;
        dirty(0, len - 1);
    }

    /** Keyboard restore: unlocks the keyboard and resets the AID. */
    private void restore()
    {
        // The keyboard unlocks and the AID returns to none.
        lock = 0;
        aid = A_NONE;
        first = false;
    }

    private boolean write(byte[] r, int p, int e)
    {
        if (p >= e)
            return true;
        // WCC bit 1 resets the MDTs, bit 4 sounds the alarm, bit 2 restores the keyboard, and on
        // printers bit 8 starts printing with the line length bits 0x30.
        int wcc = r[p++] & 0xFF;
        if ((wcc & 1) != 0)
            for (int i = 0; i < len; i++)
                if (fa[i])
                    buf[i] &= ~1;
        // Orders start at the cursor; EW and EWA have already set it to 0.
        int addr = cursor;
        saFg = saBg = saHl = saCs = 0;
        boolean last = false;
        dirty(0, len - 1);
        while (p < e)
        {
            int o = r[p++] & 0xFF;
            switch (o)
            {
                case SF:
                    // Each order checks that its operand bytes are within the record; a short one
                    // fails with PROG 753 and stops the write.
                    if (p >= e)
                        return prog(753);
                    field(addr, r[p++], null, 0, 0, false);
                    addr = inc(addr);
                    last = false;
                    break;
                case SFE:
                case MF:
                    // SFE and MF need a count and count pairs; MF on a cell that is not an FA
                    // skips its pairs and only moves on.
                    if (p >= e || p + 1 + 2 * (r[p] & 0xFF) > e)
                        return prog(753);
                    int n = r[p++] & 0xFF;
                    if (o == SFE || fa[addr])
                        field(addr, o == SFE ? 0 : buf[addr], r, p, n, o == MF);
                    p += 2 * n;
                    addr = inc(addr);
                    last = false;
                    break;
                case SBA:
                case EUA:
                case RA:
                    // SBA, EUA and RA need two address bytes, RA one more character; an address
                    // beyond the screen is PROG 752.
                    if (p + (o == RA ? 3 : 2) > e)
                        return prog(753);
                    int a = decode(r[p], r[p + 1]);
                    p += 2;
                    if (a >= len)
                        return prog(752);
                    if (o == SBA)
                        addr = a;
                    else if (o == EUA)
                    {
                        int[] fo = fmap();
                        // EUA clears the unprotected cells from addr up to a - 1, wrapping; when a
                        // equals addr the loop covers the whole screen.
                        do
                        {
                            if (!prot(fo, addr))
                                clear(addr);
                            addr = inc(addr);
                        }
                        while (addr != a);
                    }
                    else
                    {
                        // RA repeats the character up to a - 1, GE making it APL; with a equal to
                        // addr the whole screen is filled.
                        boolean ge = r[p] == GE;
                        if (ge && ++p >= e)
                            return prog(753);
                        int c = r[p++] & 0xFF;
                        do
                        {
                            put(addr, c, ge);
                            addr = inc(addr);
                        }
                        while (addr != a);
                    }
                    // last tells PT whether data came just before it.
                    last = o == RA;
                    break;
                case SA:
                    if (p + 2 > e)
                        return prog(753);
                    setAttr(r[p], r[p + 1]);
                    p += 2;
                    break;
                case IC:
                    cursor = addr;
                    break;
                case PT:
                    int[] fo = fmap();
                    // A PT after data nulls the rest of that field first.
                    if (last && fo[addr] >= 0)
                        for (int q = addr; !fa[q]; q = inc(q))
                            clear(q);
                    int t = -1;
                    // PT moves to the first cell after the next unprotected FA, searching from
                    // addr to the end of the screen without wrapping; none found, or an
                    // unformatted screen, gives 0.
                    for (int q = addr; t < 0 && q < len && fo[addr] >= 0; q++)
                        if (fa[q] && (buf[q] & 0x20) == 0 && q + 1 < len)
                            t = q + 1;
                    addr = t < 0 ? 0 : t;
                    last = false;
                    break;
                case GE:
                    if (p >= e)
                        return prog(753);
                    put(addr, r[p++] & 0xFF, true);
                    addr = inc(addr);
                    last = true;
                    break;
                default:
                    put(addr, o, false);
                    addr = inc(addr);
                    last = true;
            }
        }
        if ((wcc & 4) != 0)
            alarm = true;
        // Without the restore bit, a keyboard locked by an AID stays locked as SYSTEM: the host
        // has answered but not unlocked it.
        if ((wcc & 2) != 0 || first)
            restore();
        else if (lock == L_CLOCK)
            lock = L_SYSTEM;
        // A printer prints the buffer when the start-print bit is set, with the line length bits
        // 0x30 as the format.
        if (printer && (wcc & 8) != 0)
            dscPrint(wcc & 0x30);
        return true;
    }

    /**
     * Sets a field attribute at addr; n attribute pairs at r[p] (SFE, MF) follow; keep (MF)
     * keeps the extended attributes not given.
     */
    private void field(int addr, int attr, byte[] r, int p, int n, boolean keep)
    {
        // MF keeps the extended attributes the pairs do not name; SF and SFE start from none.
        if (!keep)
            fg[addr] = bg[addr] = hl[addr] = cs[addr] = 0;
        fa[addr] = true;
        // Only the six attribute bits are kept; a 0xC0 pair replaces them, the pairs 0x41, 0x42,
        // 0x43 and 0x45 set highlight, foreground, character set and background, other types are
        // ignored.
        buf[addr] = (byte) (attr & 0x3F);
        for (int i = 0; i < n; i++)
        {
            byte v = r[p + 2 * i + 1];
            switch (r[p + 2 * i] & 0xFF)
            {
                case 0xC0: buf[addr] = (byte) (v & 0x3F); break;
                case 0x41: hl[addr] = v; break;
                case 0x42: fg[addr] = v; break;
                case 0x43: cs[addr] = v; break;
                case 0x45: bg[addr] = v; break;
            }
        }
    }

    /** SA: the character attributes of the following data (type 0 resets them). */
    private void setAttr(byte type, byte v)
    {
        // Type 0 resets all four SA attributes; unknown types are ignored.
        switch (type & 0xFF)
        {
            case 0x00: saFg = saBg = saHl = saCs = 0; break;
            case 0x41: saHl = v; break;
            case 0x42: saFg = v; break;
            case 0x43: saCs = v; break;
            case 0x45: saBg = v; break;
        }
    }

    /** Writes code c as a character cell (an FA there is replaced). */
    private void put(int addr, int c, boolean ge)
    {
        // The cell becomes a data cell with the current SA attributes; GE forces the APL character
        // set.
        fa[addr] = false;
        buf[addr] = (byte) c;
        fg[addr] = (byte) saFg;
        bg[addr] = (byte) saBg;
        hl[addr] = (byte) saHl;
        cs[addr] = (byte) (ge ? APL : saCs);
    }

    private void clear(int addr)
    {
        buf[addr] = fg[addr] = bg[addr] = hl[addr] = cs[addr] = 0;
    }

    /** EAU and the Erase Input key: nulls every unprotected cell, resets the MDTs, cursor home. */
    private void eraseUnprotected()
    {
        // Unprotected FAs lose their MDT, unprotected data cells are nulled, protected cells stay;
        // the cursor goes to the first unprotected field, or 0.
        int[] fo = fmap();
        for (int i = 0; i < len; i++)
        {
            if (fa[i] && (buf[i] & 0x20) == 0)
                buf[i] &= ~1;
            else if (!prot(fo, i))
                clear(i);
        }
        cursor = home(fo);
        dirty(0, len - 1);
    }

    private int decode(byte b1, byte b2)
    {
        // Top bits 00 give a 14-bit binary address, else two 6-bit values: 0xC1 0x50 gives 1 * 64
        // + 16 = 80, row 1 column 0 on 80 columns.
        return (b1 & 0xC0) == 0 ? (b1 & 0x3F) << 8 | b2 & 0xFF : (b1 & 0x3F) << 6 | b2 & 0x3F;
    }

    private void address(ByteArrayOutputStream o, int a)
    {
        // Screens above 4095 cells need 14-bit binary addresses; smaller ones use the CODE bytes,
        // so address 80 is written as CODE[1], CODE[16].
        if (len > 4095)
        {
            o.write(a >> 8 & 0x3F);
            o.write(a & 0xFF);
        }
        else
        {
            o.write(CODE[a >> 6 & 0x3F]);
            o.write(CODE[a & 0x3F]);
        }
    }

    /** A data cell for inbound data: GE before APL characters. */
    private void inData(ByteArrayOutputStream o, int[] fo, int i)
    {
        // An APL cell is sent with GE in front so the host sees the same character set.
        if (charset(fo[i], i) == APL)
            o.write(GE);
        o.write(buf[i]);
    }

    private void readBuffer()
    {
        // Read Buffer sends the AID, the cursor and every cell; FAs go as SF with the coded
        // attribute, or as SFE with only the nonzero pairs once a reply mode is set.
        ByteArrayOutputStream o = new ByteArrayOutputStream(len * 2);
        o.write(aid);
        address(o, cursor);
        int[] fo = fmap();
        for (int i = 0; i < len; i++)
        {
            if (!fa[i])
                inData(o, fo, i);
            else if (replyMode == 0)
            {
                o.write(SF);
                o.write(CODE[buf[i] & 0x3F]);
            }
            else
            {
                byte[] t = {(byte) 0xC0, 0x41, 0x42, 0x43, 0x45};
                byte[] v = {CODE[buf[i] & 0x3F], hl[i], fg[i], cs[i], bg[i]};
                int n = 0;
                for (byte x : v)
                    n += x != 0 ? 1 : 0;
                o.write(SFE);
                o.write(n);
                for (int k = 0; k < t.length; k++)
                    if (v[k] != 0)
                    {
                        o.write(t[k]);
                        o.write(v[k]);
                    }
            }
        }
        sendRec(D_3270, 0, 0, o.toByteArray());
    }

    /** Sends the AID and, unless it is a short read, the cursor and the modified fields. */
    private void readModified(boolean all)
    {
        // Clear, PA and SysReq give a short read of the AID alone unless this is Read Modified
        // All.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(aid);
        if (all || aid != A_CLEAR && aid != A_PA1 && aid != A_PA2 && aid != A_PA3 && aid != A_SYSREQ)
        {
            address(o, cursor);
            int[] fo = fmap();
            for (int i = 0; i < len; i++)
            {
                // Unformatted, every nonnull cell is sent in order; formatted, each field with its
                // MDT set is sent as SBA to its first data cell and its nonnull cells.
                if (fo[i] < 0 && buf[i] != 0)
                    inData(o, fo, i);
                else if (fa[i] && (buf[i] & 1) != 0)
                {
                    o.write(SBA);
                    address(o, inc(i));
                    for (int q = inc(i); !fa[q]; q = inc(q))
                        if (buf[q] != 0)
                            inData(o, fo, q);
                }
            }
        }
        sendRec(D_3270, 0, 0, o.toByteArray());
    }

    private boolean wsf(byte[] r, int p, int e)
    {
        // Each structured field starts with a two byte length (0 means the rest of the command)
        // and its id at byte 2; a length below 3 or past the end is PROG 753.
        while (p + 3 <= e)
        {
            int l = (r[p] & 0xFF) << 8 | r[p + 1] & 0xFF;
            if (l == 0)
                l = e - p;
            if (l < 3 || p + l > e)
                return prog(753);
            final byte[] sf = Arrays.copyOfRange(r, p, p + l);
            p += l;
            // Byte 4 is the type of Read Partition, the mode of Set Reply Mode and the command of
            // Outbound 3270DS; it is -1 when the field is too short for it.
            int type = l > 4 ? sf[4] & 0xFF : -1;
            switch (sf[2] & 0xFF)
            {
                case 0x01: // Read Partition
                    if (type == 0x02 || type == 0x03)
                        query(type == 0x03 && l > 5 && (sf[5] & 0x80) == 0 ? Arrays.copyOfRange(sf, 6, l) : null);
                    else if (type == 0xF2)
                        readBuffer();
                    else if (type == 0xF6 || type == 0x6E)
                        readModified(type == 0x6E);
                    break;
                case 0x03: // Erase/Reset
                    // Bit 0x80 of byte 3 selects the alternate size.
                    erase(l > 3 && (sf[3] & 0x80) != 0);
                    break;
                case 0x09: // Set Reply Mode
                    replyMode = type;
                    break;
                case 0x40: // Outbound 3270DS
                    // A failing inner command ends the whole WSF with its result.
                    if (!ds3270(sf, 4, l))
                        return false;
                    break;
                case 0xD0: // file transfer
                    // File transfer fields are copied and handled after the monitor is released,
                    // since ftData may wait for FT3270.
                    later.add(new Runnable()
                    {
                        public void run()
                        {
                            ftData(sf);
                        }
                    });
                    break;
            }
        }
        return true;
    }

    /** Answers a Read Partition Query (codes == null) or Query List with the query replies. */
    private void query(byte[] codes)
    {
        // Reply codes offered; the list is also the data of the 0x80 reply, which is sent for
        // every query.
        int[] all = {0x80, 0x81, 0x85, 0x86, 0x87, 0x88, 0x95, 0xA6};
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(A_SF);
        // With 132x27 the cell count 3564 goes out as 0x0D, 0xEC.
        int cells = altCols * altRows;
        for (int q : all)
        {
            boolean want = codes == null || q == 0x80;
            for (int i = 0; codes != null && i < codes.length; i++)
                want |= (codes[i] & 0xFF) == q;
            if (!want)
                continue;
            int[] d;
            switch (q)
            {
                case 0x80: d = all; break;
                case 0x81: d = new int[] {1, 0, altCols >> 8, altCols & 0xFF, altRows >> 8,
                    altRows & 0xFF, 1, 0, 0x0A, 0x02, 0xE5, 0, 2, 0, 0x6F, 9, 12, cells >> 8, cells & 0xFF};
                    break;
                case 0x85: d = new int[] {0x82, 0, 9, 12, 0, 0, 0, 0, 7, 0, 0, 0, 0x02, 0xB9, 0x00,
                    0x25, 1, 0, APL, 0x03, 0xC3, 0x01, 0x36};
                    break;
                case 0x86: d = new int[] {0, 8, 0, 0xF4, 0xF1, 0xF1, 0xF2, 0xF2, 0xF3, 0xF3, 0xF4,
                    0xF4, 0xF5, 0xF5, 0xF6, 0xF6, 0xF7, 0xF7};
                    break;
                case 0x87: d = new int[] {4, 0, 0xF0, 0xF1, 0xF1, 0xF2, 0xF2, 0xF4, 0xF4}; break;
                case 0x88: d = new int[] {0, 1}; break;
                case 0x95: d = new int[] {0, 0, 0x10, 0, 0x10, 0, 1, 1}; break;
                default: d = new int[] {0, 0, 11, 1, 0, 0, 80, 0, 24, altCols >> 8, altCols & 0xFF,
                    altRows >> 8, altRows & 0xFF};
            }
            // Each reply is a two byte length of data plus four, 0x81 and its code: the 0x88 reply
            // with two data bytes has length 6.
            o.write((d.length + 4) >> 8);
            o.write(d.length + 4);
            o.write(0x81);
            o.write(q);
            for (int x : d)
                o.write(x);
        }
        sendRec(D_3270, 0, 0, o.toByteArray());
    }

    /** A file transfer field (run without the lock): to FT3270, or answered when none runs. */
    private void ftData(byte[] sf)
    {
        // Runs without the monitor; the reply is sent under it.
        FT ft = soul.getFTobj();
        byte[] reply = null;
        if (sf.length < 5)
            return;
        if (ftActive && ft instanceof FT3270)
        {
            // FT3270.startFT is still typing the command and has not yet armed the transfer
            for (int i = 0; i < 100 && ft.getFTstate() == 1; i++)
                try
                {
                    Thread.sleep(20);
                }
                catch (InterruptedException e)
                {
                    break;
                }
            try
            {
                reply = ((FT3270) ft).putData(sf);
            }
            catch (RuntimeException e)
            {
                // a malformed field must not end the reader thread
                Log.ds_log.m_log(null, 900, "3270 file transfer: bad structured field", null, e);
            }
        }
        else if (sf[3] == 0x41)
            reply = new byte[] {(byte) A_SF, 0, 5, (byte) 0xD0, 0x41, 9};
        else if (sf[3] == 0 || sf[3] == 0x46 || sf[3] == 0x47 && sf[4] != 0x11)
            reply = new byte[] {(byte) A_SF, 0, 9, (byte) 0xD0, sf[3], 8, 0x69, 4, 1, 0};
        if (reply != null)
            synchronized (this)
            {
                sendRec(D_3270, 0, 0, reply);
            }
    }

    // ==================================================================== fields and cells

    /** For every cell the address of the FA of its field (its own on an FA); -1 if unformatted. */
    private int[] fmap()
    {
        // The first loop finds the last FA, since the cells before the first FA belong to the
        // field that wraps from the end: with FAs at 100 and 500 on 1920 cells, 0..99 map to 500,
        // 100..499 to 100 and 500..1919 to 500.
        int[] fo = new int[len];
        int f = -1;
        for (int i = len - 1; f < 0 && i >= 0; i--)
            if (fa[i])
                f = i;
        for (int i = 0; i < len; i++)
        {
            if (fa[i])
                f = i;
            fo[i] = f;
        }
        return fo;
    }

    private int inc(int p)
    {
        // Addresses wrap at the end of the screen in both directions.
        return p + 1 < len ? p + 1 : 0;
    }

    private int dec(int p)
    {
        return p > 0 ? p - 1 : len - 1;
    }

    private boolean prot(int[] fo, int p)
    {
        // FA cells count as protected; an unformatted screen has no protected cells.
        return fo[p] >= 0 && (fa[p] || (buf[fo[p]] & 0x20) != 0);
    }

    /** An unprotected numeric data cell. */
    private boolean numeric(int[] fo, int p)
    {
        // Attribute bits 0x30 equal to 0x10: numeric and unprotected, while both bits mean
        // automatic skip.
        return fo[p] >= 0 && !fa[p] && (buf[fo[p]] & 0x30) == 0x10;
    }

    private boolean blank(int p)
    {
        // Null and 0x40 both count as blank for insert room, word moves and End of Field.
        return buf[p] == 0 || buf[p] == 0x40;
    }

    /** The last data cell of the field of data cell p (the last cell when unformatted). */
    private int fieldEnd(int[] fo, int p)
    {
        // Formatted, the next FA always exists, so the scan ends; the field may wrap past the end
        // of the screen.
        if (fo[p] < 0)
            return len - 1;
        int q = inc(p);
        while (!fa[q])
            q = inc(q);
        return dec(q);
    }

    private int charset(int f, int i)
    {
        // A character's own character set wins over its field's.
        return (cs[i] != 0 ? cs[i] : f >= 0 ? cs[f] : 0) & 0xFF;
    }

    private int faWord(int f)
    {
        // The top byte is 0xC0 or'ed with the attribute; a protected bright FA 0x28 gives 0xE8 <<
        // 24 | 7 | 0x100.
        int a = buf[f] & 0x3F;
        int w = (0xC0 | a) << 24 | (fg[f] != 0 ? colour(fg[f], true) : baseColour(f));
        if (bg[f] != 0)
            w |= colour(bg[f], false) << 9;
        return (a & 0x0C) == 0x08 ? w | 0x100 : w;
    }

    /** A colour code (0xF0 - 0xF7) as colour index; neutral is white, as background black. */
    private static int colour(int code, boolean fore)
    {
        // 0xF0 (neutral) is white as foreground and 0 as background; other codes keep their low
        // three bits, so 0xF2 gives 2.
        return (code & 7) == 0 && fore && (code & 0xFF) == 0xF0 ? 7 : code & 7;
    }

    /** The colour of a field without extended colour, as a four colour display shows it. */
    private int baseColour(int f)
    {
        // Unformatted text gets 4; protected fields give 1, or 7 when bright; unprotected fields
        // 4, or 2 when bright.
        if (f < 0)
            return 4;
        boolean bright = (buf[f] & 0x0C) == 0x08;
        return (buf[f] & 0x20) != 0 ? (bright ? 7 : 1) : (bright ? 2 : 4);
    }

    private static int highlight(int h)
    {
        // Maps the highlight codes 0xF1, 0xF2, 0xF4 and 0xF8 to display bits; any other code, 0
        // included, gives none.
        switch (h & 0xFF)
        {
            case 0xF1: return 0x40;
            case 0xF2: return 0x10;
            case 0xF4: return 0x20;
            case 0xF8: return 0x100;
            default: return 0;
        }
    }

    private char ebcChar(int code)
    {
        // The DUP and field mark codes written by edit are shown as '*' and ';'; other codes below
        // 0x40 show as blanks.
        if (code == 0x1C)
            return '*';
        if (code == 0x1E)
            return ';';
        if (code < 0x40)
            return ' ';
        return useEuro && code == 0x9F ? '\u20ac' : E2U[code];
    }

    private int ebc(char c)
    {
        if (useEuro && c == '\u20ac')
            return 0x9F;
        // Characters above 255 without a cell code become 0x6F.
        return c < 256 ? U2E[c] & 0xFF : 0x6F;
    }

    // ==================================================================== keyboard

    private int[] opErr(String text)
    {
        // The operator error lock holds until Reset; its text appears in the OIA.
        lock = L_OPERR;
        lockText = text;
        return result();
    }

    private int[] key(int code, int mode)
    {
        // Mode 0 is a typed character: only on a ready, unlocked display and only from space up;
        // null means no update.
        if (mode == 0)
        {
            if (!ready || printer || lock != 0 || code < ' ')
                return null;
            return type(ebc((char) code), false);
        }
        if (code == SEQ_BEGIN || code == SEQ_END)
            return NOTHING;
        // Toggles DSSUP's APL key state without touching the screen.
        if (code == APLKEY)
        {
            bAplKey = !bAplKey;
            return NOTHING;
        }
        // not a 3270 key, a local key or a command: not ours
        if ((code & 0xF0000000) != 0x20000000 || (code & 0x200000) == 0 || (code >> 16 & 7) == 3)
            return NOTHING;
        if (!ready || printer)
            return null;
        // While locked only Reset, Attn and SysReq pass.
        if (lock != 0 && code != RESET && code != ATTN && code != SYSRQ)
            return null;
        int[] fo = fmap();
        int p = cursor;
        switch (code)
        {
            case RESET:
                // the keys typed into an error are dropped, not typed ahead
                if (lock == L_OPERR || lock == L_PROG)
                    soul.getKeyboard().clearKeyQueue();
                if (lock == L_OPERR || lock == L_PROG)
                    lock = 0;
                insert = false;
                return result();
            case ATTN:
                send(new byte[] {(byte) IAC, (byte) BRK}, 0, 2);
                return result();
            case SYSRQ:
                // With the SYSREQ function agreed SysReq is sent as IAC IP, else as an AID.
                if (eMode && (funcs & F_SYSREQ) != 0)
                {
                    send(new byte[] {(byte) IAC, (byte) IP}, 0, 2);
                    return result();
                }
                return aid(A_SYSREQ);
            case INSERT:
                insert = !insert;
                return result();
            case ENTER:
                return aid(A_ENTER);
            case CLEAR:
                return aid(A_CLEAR);
            case PA1:
                return aid(A_PA1);
            case PA2:
                return aid(A_PA2);
            case PA3:
                return aid(A_PA3);
            case CRSEL:
                return selectorPen(fo);
            case EXPUID:
            case EXPPW:
                // The id or password is typed character by character and stops at the first error
                // lock.
                String s = code == EXPUID ? sAppID : soul.getUserPwd();
                int[] u = s == null ? null : result();
                for (int i = 0; s != null && i < s.length() && lock == 0; i++)
                    u = type(ebc(s.charAt(i)), false);
                return u;
            case TAB:
                cursor = Math.max(0, nextUnprot(fo, p));
                return result();
            case BACKTAB:
                cursor = backTab(fo, p);
                return result();
            case HOME:
                cursor = home(fo);
                return result();
            case NEWLINE:
                // The start of the next row, wrapping; formatted, it then moves on to the first
                // unprotected cell: from cursor 85 on 80 columns the search starts at 160.
                int n = (p / cols + 1) * cols % len;
                for (int i = 0; fo[n] >= 0 && i < len; i++)
                    if (!prot(fo, (n + i) % len))
                    {
                        n = (n + i) % len;
                        break;
                    }
                cursor = n;
                return result();
            case UP:
            case DOWN:
            case LEFT:
            case RIGHT:
            case FSTUP:
            case FSTDOWN:
            case FSTLEFT:
            case FSTRIGHT:
                int d = code == UP ? -cols : code == DOWN ? cols : code == LEFT ? -1 : code == RIGHT ? 1
                    : code == FSTUP ? -2 * cols : code == FSTDOWN ? 2 * cols : code == FSTLEFT ? -2 : 2;
                // Moves wrap both ways: UP from 5 on 80x24 gives (5 - 80) % 1920 + 1920 = 1845.
                cursor = ((p + d) % len + len) % len;
                return result();
            case BACKWD:
            case FWDWD:
                for (int i = 1; i < len; i++)
                {
                    int q = ((code == FWDWD ? p + i : p - i) % len + len) % len;
                    // A word start is an unprotected nonblank cell after a blank or an FA, found
                    // forward or backward around the screen.
                    if (!prot(fo, q) && !blank(q) && (fa[dec(q)] || blank(dec(q))))
                    {
                        cursor = q;
                        break;
                    }
                }
                return result();
            case MOUSE_LEFT:
                DisplayInfo di = soul.getDisplayInfo();
                int m = di == null ? -1 : di.getMousePSPosition();
                // A mouse position outside the screen leaves the cursor where it is.
                if (m >= 0 && m < len)
                    cursor = m;
                return result();
        }
        for (int i = 0; i < PF_ID.length; i++)
            if (code == PF_ID[i])
                return aid(PF_AID[i]);
        // APL keys carry the cell code in their low byte and are typed as APL characters.
        if ((code & 0xFFFF0000) == 0x20240000)
            return type(code & 0xFF, true);
        switch (code)
        {
            case DELETE: case BACKSP: case EREOF: case ERFLD: case DUP: case FLDMK: case DELWD:
            case ENDFLD:
                if (prot(fo, p))
                    return opErr("<->");
                // s is the first data cell of the field, or 0 unformatted; e its last.
                return edit(code, fo, p, fieldEnd(fo, p), fo[p] < 0 ? 0 : inc(fo[p]));
            case ERINP:
                eraseUnprotected();
                return result();
        }
        return NOTHING;
    }

    /** The editing keys on the unprotected cell p of the field s..e. */
    private int[] edit(int code, int[] fo, int p, int e, int s)
    {
        // Editing keys change only the field s..e of the cursor cell p; each sets the MDT and
        // marks the cells changed.
        switch (code)
        {
            case BACKSP:
                // Backspace at the start of the field does nothing.
                if (p == s)
                    return result();
                cursor = p = dec(p);
                // fall through: delete the character left of the cursor
            case DELETE:
                // Delete pulls the cells p + 1..e one to the left and nulls e, wrapping past the
                // end of the screen.
                for (int q = p; q != e; q = inc(q))
                {
                    buf[q] = buf[inc(q)];
                    cs[q] = cs[inc(q)];
                    fg[q] = fg[inc(q)];
                    bg[q] = bg[inc(q)];
                    hl[q] = hl[inc(q)];
                }
                clear(e);
                break;
            case DELWD: // the word at the cursor and the blanks after it
                // Deletes the nonblank run and then the 0x40 blanks, at most the cells up to e:
                // "AB CD" with the cursor on A loses three cells.
                int room = (e - p + len) % len + 1, n = 0;
                while (n < room && !blank((p + n) % len))
                    n++;
                while (n < room && buf[(p + n) % len] == 0x40)
                    n++;
                for (int k = 0; k < n; k++)
                    edit(DELETE, fo, p, e, s);
                break;
            case EREOF:
                for (int q = p; ; q = inc(q))
                {
                    clear(q);
                    if (q == e)
                        break;
                }
                break;
            case ERFLD:
                for (int q = s; ; q = inc(q))
                {
                    clear(q);
                    if (q == e)
                        break;
                }
                cursor = s;
                break;
            case ENDFLD:
                // The cursor goes after the last nonblank cell: in a field 10..19 holding "AB", q
                // stops at 11 and the cursor goes to 12; a blank field gives s, a full one e.
                int q = e;
                while (q != s && blank(q))
                    q = dec(q);
                cursor = blank(q) ? q : q == e ? e : inc(q);
                return result();
            case DUP:
            case FLDMK:
                // DUP moves on to the next unprotected field, a field mark to the next cell.
                put(p, code == DUP ? 0x1C : 0x1E, false);
                cursor = code == DUP ? Math.max(0, nextUnprot(fo, p)) : advance(fo, p);
                break;
        }
        mdt(fo, p);
        // Uses the smaller of p and s, so a run that wraps marks the whole screen.
        dirty(Math.min(p, s), e);
        return result();
    }

    /** Types code c at the cursor (overwrite or insert mode). */
    private int[] type(int c, boolean apl)
    {
        int[] fo = fmap();
        int p = cursor;
        // Typing into a protected cell or an FA is an operator error "<->".
        if (prot(fo, p))
            return opErr("<->");
        // A numeric field accepts the digits 0xF0..0xF9 and the codes 0x4B and 0x60; APL keys skip
        // this check.
        if (!apl && numeric(fo, p) && !(c >= 0xF0 && c <= 0xF9 || c == 0x4B || c == 0x60))
            return opErr("NUM");
        int e = fieldEnd(fo, p);
        if (insert)
        {
            // Insert needs a blank last cell in the field, else ">|<".
            if (!blank(e))
                return opErr(">|<");
            shiftRight(p, e);
        }
        put(p, c, apl);
        mdt(fo, p);
        dirty(p, insert ? e : p);
        cursor = advance(fo, p);
        return result();
    }

    /** Moves the cells p..e one to the right (the last one drops out). */
    private void shiftRight(int p, int e)
    {
        // Each cell from e back to p + 1 takes its left neighbour; e's old content is lost and p
        // is then overwritten by the caller.
        for (int q = e; q != p; q = dec(q))
        {
            int s = dec(q);
            buf[q] = buf[s];
            cs[q] = cs[s];
            fg[q] = fg[s];
            bg[q] = bg[s];
            hl[q] = hl[s];
        }
    }

    /** Sets the modified data tag of the field of p. */
    private void mdt(int[] fo, int p)
    {
        // Unformatted cells have no MDT to set.
        if (fo[p] >= 0)
        {
            buf[fo[p]] |= 1;
            dirty(fo[p], fo[p]);
        }
    }

    /** The cursor after typing at p: next cell; past the field: automatic skip. */
    private int advance(int[] fo, int p)
    {
        // At the end of a field the next cell is an FA: an automatic skip FA (bits 0x30) moves to
        // the next unprotected field, others are stepped over.
        int q = inc(p);
        if (fo[p] < 0 || !fa[q])
            return q;
        if ((buf[q] & 0x30) == 0x30)
        {
            int t = nextUnprot(fo, q);
            return t < 0 ? q : t;
        }
        for (int i = 0; fa[q] && i < len; i++)
            q = inc(q);
        return q;
    }

    /** The first cell of the next unprotected field from p on; 0 unformatted, -1 if none. */
    private int nextUnprot(int[] fo, int p)
    {
        // The search starts at p itself and ends at the data cell after an unprotected FA; an FA
        // followed directly by another FA is not a field to stop in.
        if (fo[p] < 0)
            return 0;
        for (int i = 0; i < len; i++)
        {
            int q = (p + i) % len;
            if (fa[q] && (buf[q] & 0x20) == 0 && !fa[inc(q)])
                return inc(q);
        }
        return -1;
    }

    private int home(int[] fo)
    {
        // Starting at the last cell lets an FA at len - 1 count, and the search wraps: an
        // unprotected FA at 0 homes to 1.
        return Math.max(0, nextUnprot(fo, len - 1));
    }

    private int backTab(int[] fo, int p)
    {
        // Looks before p for the first cell of an unprotected field, so a cursor on a field's
        // first cell goes to the previous field; unformatted gives 0.
        for (int i = 1; fo[p] >= 0 && i <= len; i++)
        {
            int q = ((p - i) % len + len) % len;
            if (!fa[q] && fa[dec(q)] && (buf[dec(q)] & 0x20) == 0)
                return q;
        }
        return 0;
    }

    /** Cursor select on a selector pen detectable field (designator '?', '>', '&amp;', blank). */
    private int[] selectorPen(int[] fo)
    {
        int f = fo[cursor];
        // Only fields with display bits 01 or 10 are selector pen detectable; otherwise, or
        // unformatted, the error "-f" is shown.
        if (f < 0 || (buf[f] & 0x0C) != 0x04 && (buf[f] & 0x0C) != 0x08)
            return opErr("-f");
        int d = inc(f);
        dirty(f, d);
        // The designator is the first data cell: 0x6F and 0x6E toggle into each other with the
        // MDT, 0x50 sends ENTER, blank or null sends the cursor select AID.
        switch (buf[d] & 0xFF)
        {
            case 0x6F:
                buf[d] = 0x6E;
                buf[f] |= 1;
                return result();
            case 0x6E:
                buf[d] = 0x6F;
                buf[f] &= ~1;
                return result();
            case 0x50:
                buf[f] |= 1;
                return aid(A_ENTER);
            case 0x40:
            case 0:
                buf[f] |= 1;
                return aid(A_CRSEL);
            default:
                return opErr("-f");
        }
    }

    /** An attention key: sends the inbound data and locks the keyboard until the host answers. */
    private int[] aid(int a)
    {
        insert = false;
        // In an SSCP-LU session Enter sends the typed text from sscpStart to the cursor as SSCP
        // data, without an AID.
        if (owner == 'S' && eMode && a == A_ENTER)
        {
            // SSCP-LU session: the text typed after the host's output, without AID
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            for (int q = sscpStart; q != cursor; q = inc(q))
                if (buf[q] != 0)
                    o.write(buf[q]);
            sendRec(D_SSCP, 0, 0, o.toByteArray());
        }
        else
        {
            aid = a;
            // Clear erases to 80x24 before the read, which is a short read of the AID alone.
            if (a == A_CLEAR)
                erase(false);
            readModified(false);
        }
        // The clock lock lasts until a Write restores the keyboard or turns it into SYSTEM.
        lock = L_CLOCK;
        return result();
    }

    // ==================================================================== printer

    /** The printer: the host printer settings, else the connection's printer, else null (default). */
    private PrnInfo prnInfo()
    {
        // The host printer settings come first; the connection's printer only counts when no host
        // printer settings exist.
        PrnInfo p = hostPrnInfo();
        if (p != null)
            return p;
        SchHostPrn h = hostPrn();
        SchConn c = soul.getActiveConnScheme();
        HobComData d = c != null && c.getSubConnection() instanceof SCTELNET
            ? ((SCTELNET) c.getSubConnection()).getHOBCOMData() : null;
        if (h == null && d != null && d.prnsArr != null && d.prnsArr[d.prnTyp] != null)
            return d.prnsArr[d.prnTyp];
        return null;
    }

    /** Starts the page layout of a new job. */
    private void prnStart()
    {
        SchHostPrn h = hostPrn();
        // The line length comes from the settings or 132; lines per page 0 means no page breaks.
        pMpp = h != null && h.mcpl > 0 ? h.mcpl : 132;
        pMpl = h != null ? h.mlpp : 0;
        pLm = pCol = pLines = pPages = pBase = 0;
        pLine.setLength(0);
        pTabs = null;
        // pData marks an open job, so the next data does not restart the layout.
        pData = true;
    }

    private void pEmit(String s)
    {
        byte[] b = prnBytes(s);
        pOut.write(b, 0, b.length);
    }

    private void pChar(char c)
    {
        // A character past the line length wraps to a new line first.
        if (pCol >= pMpp)
            pNl();
        while (pLine.length() <= pCol)
            pLine.append(' ');
        // Blanks only pad, they do not overwrite, so text printed after CR keeps what was on the
        // line.
        if (c != ' ')
            pLine.setCharAt(pCol, c);
        pCol++;
    }

    /**
     * Ends the line (new line), with a page break after the last line of a page; a line without
     * characters is left out when pZero is set.
     */
    private void pNl()
    {
        int n = pLine.length();
        // Only an empty line is left out; a line of blanks is printed as an empty line after
        // trimming.
        boolean skip = pZero && n == 0;
        // Trailing blanks are trimmed, but never into the part already sent before raw data.
        while (n > pBase && pLine.charAt(n - 1) == ' ')
            n--;
        if (!skip)
            pEmit(pLine.substring(Math.min(pBase, n), n) + "\r\n");
        pLine.setLength(0);
        pBase = 0;
        pCol = pLm;
        // A line that fills the page ends it: with pMpl 60 the 60th line emits a form feed.
        if (!skip && ++pLines == pMpl)
            pFf();
    }

    /** Bytes r[from..to) for the printer as they are, after the text of the line so far. */
    private void pRaw(byte[] r, int from, int to)
    {
        // The line's text so far goes out before the raw bytes, and pBase keeps it from being sent
        // again.
        pEmit(pLine.substring(pBase));
        pBase = pLine.length();
        pOut.write(r, from, to - from);
    }

    /** Pass-through data at r[i] (DSSUP.passThrough) goes out raw; returns its last index, else -1. */
    private int pPass(SchHostPrn h, byte[] r, int i, int end)
    {
        int[] pt = passThrough(h, r, i, end);
        if (pt == null)
            return -1;
        pRaw(r, pt[0], pt[1]);
        // Returns the index before the next data so the caller's i++ lands on it.
        return pt[2] - 1;
    }

    private void pFf()
    {
        // A pending line is ended before the form feed so its text is not lost.
        if (pLine.length() > 0)
            pNl();
        pEmit("\f");
        pLines = 0;
        pPages++;
    }

    /** SCS data of a printer session. */
    private void scs(byte[] r, int p)
    {
        if (!pData)
            prnStart();
        SchHostPrn h = hostPrn();
        // The empty-line rule of the settings is applied to SCS data.
        pZero = h != null && h.zeroLineSCS;
        for (int i = p; i < r.length; i++)
        {
            int q = pPass(h, r, i, r.length);
            if (q >= 0)
            {
                i = q;
                continue;
            }
            int c = r[i] & 0xFF;
            switch (c)
            {
                case 0x15: // NL
                case 0x1E: // IRS
                    pNl();
                    break;
                case 0x0D: // CR
                    pCol = pLm;
                    break;
                case 0x25: // LF: next line, same column
                    int col = pCol;
                    pNl();
                    pCol = col;
                    break;
                case 0x0C: // FF
                    pFf();
                    break;
                case 0x05: // HT
                    // Tabs go to the next multiple of 8 or to the next SHF tab stop past the
                    // column: from column 10 that is 16, or 19 with tab stops {5, 20}.
                    int t = (pCol / 8 + 1) * 8;
                    for (int k = 0; pTabs != null && k < pTabs.length; k++)
                        if (pTabs[k] - 1 > pCol)
                        {
                            t = pTabs[k] - 1;
                            break;
                        }
                    while (pCol < t)
                        pChar(' ');
                    break;
                case 0x16: // BS
                    pCol = Math.max(pLm, pCol - 1);
                    break;
                case 0x35: // TRN: bytes for the printer as they are
                    // TRN is followed by a count and that many bytes, which go out as they are,
                    // clipped to the record.
                    int n = i + 1 < r.length ? r[++i] & 0xFF : 0;
                    pRaw(r, i + 1, Math.min(i + 1 + n, r.length));
                    i += n;
                    break;
                case 0x2B: // 2B function length parameters
                    if (i + 2 >= r.length)
                        return;
                    // The parameters are l - 1 bytes, clipped to the record: 2B C1 03 50 05 sets
                    // the line length 80 and the left margin to column 4, and i moves to the last
                    // parameter.
                    int f = r[i + 1] & 0xFF, l = Math.max(1, r[i + 2] & 0xFF);
                    int[] a = new int[Math.max(0, Math.min(l - 1, r.length - i - 3))];
                    for (int k = 0; k < a.length; k++)
                        a[k] = r[i + 3 + k] & 0xFF;
                    if (f == 0xC1) // SHF: line length, left margin, right margin, tab stops
                    {
                        pMpp = a.length > 0 && a[0] > 0 ? a[0] : pMpp;
                        pLm = a.length > 1 && a[1] > 0 ? a[1] - 1 : 0;
                        pTabs = a.length > 3 ? Arrays.copyOfRange(a, 3, a.length) : null;
                        pCol = Math.max(pCol, pLm);
                    }
                    else if (f == 0xC2) // SVF: lines per page
                        pMpl = a.length > 0 ? a[0] : 0;
                    i += 1 + l;
                    break;
                default:
                    // Other control codes below 0x40 are ignored.
                    if (c >= 0x40)
                        pChar(ebcChar(c));
            }
        }
        // Without DATA-STREAM-CTL each SCS record is a job of its own; with it the output is
        // flushed and the job stays open until EOJ, UNBIND or the time-out.
        if ((funcs & F_DSC) == 0)
            prnFlush(true);
        else
            prnFlush(false);
    }

    /** Prints the 3270 buffer: unformatted (ll 0) with NL, CR, FF and EM, else ll chars a line. */
    private void dscPrint(int ll)
    {
        if (!pData)
            prnStart();
        // Line length bits 0x10 and 0x20 give 40 and 64 characters, 0x30 gives 80, and 0 means
        // unformatted print: 80x24 at 64 characters a line gives 30 lines.
        int w = ll == 0x10 ? 40 : ll == 0x20 ? 64 : 80;
        int[] fo = fmap();
        boolean any = false;
        SchHostPrn h = hostPrn();
        // only formatted lines are suppressed: in unformatted print NL NL is an empty line
        pZero = ll != 0 && (h == null || h.zeroLineDSC);
        for (int i = 0; i < len; i++)
        {
            int c = buf[i] & 0xFF;
            // FA cells and cells of hidden fields print as blanks.
            boolean hide = fa[i] || fo[i] >= 0 && (buf[fo[i]] & 0x0C) == 0x0C;
            if (ll == 0)
            {
                int q = pPass(h, buf, i, len);
                if (q >= 0)
                {
                    i = q;
                    continue;
                }
                // Unformatted, EM ends the print, NL, CR and FF act as in SCS, and nulls and other
                // control codes print nothing.
                if (c == 0x19)
                    break;
                if (c == 0x15)
                    pNl();
                else if (c == 0x0D)
                    pCol = 0;
                else if (c == 0x0C)
                    pFf();
                else if (hide || c >= 0x40)
                    pChar(hide ? ' ' : ebcChar(c));
                continue;
            }
            any |= c != 0 && !fa[i];
            pChar(hide ? ' ' : ebcChar(c));
            if ((i + 1) % w == 0 || i == len - 1)
            {
                // A line of nulls is left out only when pZero is set.
                if (any || !pZero)
                    pNl();
                pLine.setLength(0);
                pCol = 0;
                any = false;
            }
        }
        if (pLine.length() > 0)
            pNl();
        // The job ends unless TN3270E with DATA-STREAM-CTL leaves it to EOJ or UNBIND.
        prnFlush(!eMode || (funcs & F_DSC) == 0);
    }

    /** Hands the formatted output to the printer (after the lock); end closes the job. */
    private void prnFlush(final boolean endJob)
    {
        int pages = 0;
        // Ending a job finishes the line and, if there are lines on the page, adds the final form
        // feed; with 2 pages done and 10 lines, pages is 3 either way.
        if (endJob && pData)
        {
            if (pLine.length() > 0)
                pNl();
            SchHostPrn h = hostPrn();
            if (pLines > 0 && (h == null || h.ffAtDocEnd))
                pFf();
            pages = pPages + (pLines > 0 ? 1 : 0);
            pData = false;
        }
        // DSSUP's dump output is appended only at the end of a job.
        if (endJob)
        {
            byte[] x = prnDump();
            pOut.write(x, 0, x.length);
        }
        final byte[] d = pOut.toByteArray();
        pOut.reset();
        final int n = pages;
        // An empty flush queues nothing, but a job end is always queued so prnEnd runs.
        if (d.length > 0 || endJob)
            later.add(new Runnable()
            {
                public void run()
                {
                    print(d, endJob, n);
                }
            });
    }

    private void print(byte[] d, boolean endJob, int pages)
    {
        // prnLock keeps the output of two queued print runs from interleaving.
        synchronized (prnLock)
        {
            prnWrite(prnInfo(), d);
            if (endJob && prnEnd())
                Log.ds_log.m_info("3270 printer: job printed, " + pages + " page(s)");
        }
    }

    /**
     * Ends an open job like EOJ does, with the same begin/end bookkeeping, and prints after the
     * monitor is released.
     */
    protected void prnTimeOut()
    {
        List<Runnable> todo;
        synchronized (this)
        {
            begin();
            prnFlush(true);
            todo = end();
        }
        run(todo);
    }
}
