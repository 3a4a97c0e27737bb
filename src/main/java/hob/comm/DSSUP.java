package hob.comm;

import hob.te.SCVTTELNET;
import hob.te.SchConn;
import hob.te.SchFT;
import hob.te.SchHostPrn;
import hob.te.Soul;

import hob.tools.CHM;
import hob.tools.PrnInfo;
import hob.tools.Timer;
import hob.tools.TimerHandler;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;

/**
 * The data stream (emulator) contract between hob.te.Comm and one host protocol.
 * <p>
 * Comm owns the socket and its reader thread: it hands every received block to
 * {@link #procstream}, keys to {@link #keyhandle}, and copies the emulator's screen with
 * {@link #display}. The data stream writes to the host only through the stream given by
 * {@link #setstream}. The update arrays returned by procstream, keyhandle and setCursor are
 * read by Comm.processUpdates: [0] flags (1 format change, 2 new special characters,
 * 8 nothing pending), [1] alarm, [2]/[3] dirty range, [4] cursor (&lt;0 hidden), [5] unused,
 * [6] OIA changed, [7] unused, [8] graphics, [9] connection state (-1 ready, other non-zero
 * = disconnect code). Subclasses are loaded by name and need a public (Soul) constructor
 * that sets icola/irowa &gt; 0.
 */
public abstract class DSSUP
{
    /** Current number of columns. */
    public int icola;
    /** Current number of rows. */
    public int irowa;
    /** Special character images (see Comm.imageParse), or null. */
    public char[] strspecialchar;
    /** The 3270 APL keyboard is on. */
    public boolean bAplKey;
    /** User id for the 3270 express logon, set by the macro before the "exp uid" key. */
    public String sAppID;

    /** The session this data stream belongs to. */
    protected Soul soul;
    /** The output channel to the host, null while disconnected. */
    protected DataOutputStream dsOut;

    // ---- the host print job of a printer session
    private PrtOut prnJob;
    private boolean prnFailed;
    /** The host's data of the job, for the hex dump. */
    private final ByteArrayOutputStream prnHex = new ByteArrayOutputStream();
    /** Ends the job when no data comes in for the time-out of the host printer settings. */
    private volatile Timer prnIdle;

    protected DSSUP(Soul soul)
    {
        this.soul = soul;
    }

    /** Consumes len received bytes; returns an update array, or null to end the session. */
    public abstract int[] procstream(byte[] buf, int len);

    /**
     * Copies the cells start..end (inclusive, clamped to the screen) into the PS arrays. A data
     * stream without a screen (a printer) shows blank cells.
     */
    public void display(int start, int end, char[] chars, int[] attrs)
    {
        // Negative starts and ends past the array are clamped, so start -5 and end 100 on 80 cells
        // blank cells 0..79, and end < start blanks nothing; attrs must be at least as long as
        // chars.
        for (int i = Math.max(start, 0); i <= Math.min(end, chars.length - 1); i++)
        {
            chars[i] = ' ';
            attrs[i] = 7;
        }
    }

    /**
     * Handles a key: mode 0 = character, mode 1 = function id. Returns an update array, or
     * null when the key is rejected. Local keys and command ids must be ignored. A data stream
     * without input rejects every key.
     */
    public int[] keyhandle(int code, int mode)
    {
        return null;
    }

    /**
     * Fills the 80 column status line (layout defined by hob.lau.Svc). Here: column 0 '4' and
     * column 1 'A' while connected; 73-79 are the PS's row/column.
     */
    public synchronized void getstatusline(int len, char[] oia)
    {
        // Never past column 72, so the PS row/column in 73..79 is left as it is; len 80 blanks 73
        // cells, len 40 only 40.
        int n = Math.min(Math.min(len, oia.length), 73);
        Arrays.fill(oia, 0, n, ' ');
        // n > 1 makes sure both characters lie inside the range just blanked.
        if (dsOut != null && n > 1)
        {
            oia[0] = '4';
            oia[1] = 'A';
        }
    }

    /** Bit 0 or 1: input inhibited; bit 2: insert mode. */
    public int getKeyBoardState()
    {
        return 0;
    }

    /** Moves the host cursor; the update's [4] is the new position. Without a screen: nothing. */
    public int[] setCursor(int pos)
    {
        // Flags 8 (nothing pending) and cursor -1 (hidden); pos is ignored.
        return new int[] {8, 0, 0, 0, -1, 0, 0, 0, 0, 0};
    }

    /**
     * Sets the output channel to the host; null = disconnected (later writes are dropped).
     * Subclasses that keep connection state override this and call super.
     */
    public void setstream(DataOutputStream out)
    {
        // send holds the same lock, so a write that is running finishes on the old stream and no
        // later write uses it.
        synchronized (this)
        {
            dsOut = out;
        }
    }

    /** The connection scheme in use: the active one, else the session's. */
    protected SchConn conn()
    {
        SchConn c = soul.getActiveConnScheme();
        return c != null ? c : (SchConn) soul.getScheme(229121);
    }

    /** The printer the VT connection settings of c choose, or null. */
    protected static PrnInfo vtPrinter(SchConn c)
    {
        if (!(c.getSubConnection() instanceof SCVTTELNET))
            return null;
        SCVTTELNET vt = (SCVTTELNET) c.getSubConnection();
        // A printer choice outside the list gives null rather than an index exception.
        return vt.prnsArr != null && vt.prnTyp >= 0 && vt.prnTyp < vt.prnsArr.length
            ? vt.prnsArr[vt.prnTyp] : null;
    }

    /** The session's host printer settings, or null (also when they cannot be read). */
    protected SchHostPrn hostPrn()
    {
        try
        {
            return hostPrnAsRead();
        }
        catch (RuntimeException e)
        {
            // Any unchecked exception while reading counts as no settings; prnWrite calls
            // hostPrnAsRead itself so that there the job fails instead.
            return null;
        }
    }

    /** The session's host printer settings, or null; throws when a setting cannot be read. */
    private SchHostPrn hostPrnAsRead()
    {
        Object s = soul.getScheme(3601);
        // instanceof is also false for null.
        return s instanceof SchHostPrn ? (SchHostPrn) s : null;
    }

    /**
     * The printer the host printer settings choose: the file Filename with PrintToFile, else the
     * printer of the type chosen, or null for the default printer.
     */
    protected PrnInfo hostPrnInfo()
    {
        SchHostPrn h = hostPrn();
        if (h != null && h.printToFile)
        {
            PrnInfo p = new PrnInfo();
            // Only type and file name are set; prompt and append mode stay as a new PrnInfo has
            // them.
            p.type = 4;
            p.fileNme = h.fileName;
            return p;
        }
        // null here makes prnWrite use the default print service (type 5).
        return h != null && !h.useDefaultPrn && h.prnsArr != null ? h.prnsArr[h.prnTyp] : null;
    }

    /**
     * Print data from the host, r[off..end): kept for the hex dump when the host printer settings
     * ask for one (HexDump), and the job's time-out (the shorter one of FFTimeOut and
     * ClosePrintJob that is set, in seconds) starts again.
     */
    protected void prnData(byte[] r, int off, int end)
    {
        SchHostPrn h = hostPrn();
        if (h == null)
            return;
        // The dump data grows until prnDump reads and resets it.
        if (h.printTrace)
            prnHex.write(r, off, end - off);
        // The volatile field is read once; the old timer is killed so only one time-out runs per
        // job.
        Timer t = prnIdle;
        if (t != null)
            t.kill();
        // The shorter positive one wins: FF 10 and close 30 give 10; FF 0 and close 30 give 30; FF
        // 40 and close 30 give 30; both 0 give 0 and no timer.
        int s = h.ffTimeOut > 0 && (h.closePrintJob <= 0 || h.ffTimeOut < h.closePrintJob)
            ? h.ffTimeOut : h.closePrintJob;
        // Multiplying as long keeps large second counts from overflowing int milliseconds.
        prnIdle = s <= 0 ? null : new Timer(new TimerHandler()
        {
            public boolean onTimer(Timer timer)
            {
                // A timer that fires after newer data replaced it does not end the job.
                if (timer == prnIdle)
                    prnTimeOut();
                return false;
            }
        }, s * 1000L, false);
    }

    /** The job has had no data for its time-out: a printer data stream ends it as the host would. */
    protected void prnTimeOut()
    {
    }

    /**
     * The hex dump of the job's data (see prnData) as printer lines: the offset, then 16 bytes in
     * hex; nothing when there is none. The data is dropped.
     */
    protected byte[] prnDump()
    {
        // Reading and resetting together drops the data, so each dump covers only data since the
        // last one.
        byte[] d = prnHex.toByteArray();
        prnHex.reset();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < d.length; i++)
        {
            if (i % 16 == 0)
                sb.append(String.format("%06X ", i));
            sb.append(String.format(" %02X", d[i] & 0xFF));
            // The last byte ends its line even when it is short; no data gives an empty array.
            if (i % 16 == 15 || i == d.length - 1)
                sb.append("\r\n");
        }
        return prnBytes(sb);
    }

    /**
     * Pass-through (host printer settings PassThrough): where r[p..end) starts with the start
     * marker (PassThroughStart) and the end marker (PassThroughEnd) follows, the bytes between
     * go to the printer as they are; returns {their start, their end, the index after the end
     * marker}, else null.
     */
    protected int[] passThrough(SchHostPrn h, byte[] r, int p, int end)
    {
        // Markers are compared as EBCDIC bytes, so the settings hold them as text.
        if (h == null || !h.passThrough || !marker(h.passThroughStart, r, p, end))
            return null;
        // Start marker of length 2 at p 10 and end marker at 20 give {12, 20, 20 + end marker
        // length}.
        int from = p + h.passThroughStart.length();
        // The end marker is looked for only up to end; when it is not in this range the result is
        // null.
        for (int i = from; i < end; i++)
            if (marker(h.passThroughEnd, r, i, end))
                return new int[] {from, i, i + h.passThroughEnd.length()};
        return null;
    }

    /** The text m (not empty) is at r[p..end) in the host's code (EBCDIC). */
    private static boolean marker(String m, byte[] r, int p, int end)
    {
        // An empty or null marker never matches, so an empty PassThroughStart turns pass-through
        // off.
        if (m == null || m.length() == 0 || p + m.length() > end)
            return false;
        for (int i = 0; i < m.length(); i++)
            if (m.charAt(i) > 0xFF || r[p + i] != UNI_TO_EBC[m.charAt(i)])
                return false;
        return true;
    }

    /**
     * Writes to the host print job, opening it first on the printer pi (null: the default print
     * service); a job that failed, or whose host printer settings cannot be read, drops its data
     * until it ends.
     */
    protected void prnWrite(PrnInfo pi, byte[] b)
    {
        // An empty write opens no job; after a failure data is dropped until prnEnd clears the
        // flag.
        if (prnFailed || b.length == 0)
            return;
        try
        {
            if (prnJob == null)
            {
                if (pi == null)
                {
                    pi = new PrnInfo();
                    // Type 5 is the default print service in PrtOut.
                    pi.type = 5;
                }
                // hostPrnAsRead, not hostPrn: settings that cannot be read throw here and fail the
                // job.
                prnJob = new PrtOut(soul.getMainFrame(), pi, hostPrnAsRead());
                // When Open throws, prnJob stays set but not open; prnFailed then drops later data
                // and prnEnd closes it.
                prnJob.Open();
            }
            prnJob.write(b);
        }
        catch (Exception e)
        {
            prnFail(e);
        }
    }

    /**
     * Ends the host print job: closes the printer output; true when the job was printed, which
     * the printer window lists, as it lists a failed job.
     */
    protected boolean prnEnd()
    {
        // The job is cleared before Close, so even a failed Close leaves none behind and the next
        // write opens a new one.
        PrtOut p = prnJob;
        boolean ok = p != null && !prnFailed;
        prnJob = null;
        try
        {
            if (p != null)
                p.Close();
        }
        catch (IOException e)
        {
            // A job that had already failed gets no second failure message.
            if (ok)
                prnFail(e);
            ok = false;
        }
        // The next job starts without the failure of this one.
        prnFailed = false;
        if (ok)
            firePrnMsg(CHM.getResourceString(hob.lau.Svc.getResourceBundle((byte) 4), "\u0304"));
        return ok;
    }

    private void prnFail(Exception e)
    {
        Log.ds_log.m_log(null, 900, "host printer: print job failed", null, e);
        prnFailed = true;
        firePrnMsg(CHM.msgFormat(CHM.getResourceString(hob.lau.Svc.getResourceBundle((byte) 4),
            "\u0305"), new Object[] {e.getMessage() != null ? e.getMessage() : e.toString()}));
    }

    /**
     * Text for the printer: Latin-1, or code page 850 when the host printer settings choose it;
     * characters beyond Latin-1 become '?'.
     */
    protected byte[] prnBytes(CharSequence s)
    {
        SchHostPrn h = hostPrn();
        // Code page 2 is 850; any other value prints Latin-1.
        boolean oem = h != null && h.codePage == 2;
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
        {
            char c = s.charAt(i);
            // Below 0x80 both code pages agree, so only 0x80..0xFF go through the table.
            b[i] = c > 0xFF ? (byte) '?' : oem && c >= 0x80 ? LAT_TO_OEM[c] : (byte) c;
        }
        return b;
    }

    /**
     * Shows a message about a print job of this (printer) session: it goes to the PS listeners
     * with an OIA update, as printer sessions list them (PanePrn).
     */
    private void firePrnMsg(String msg)
    {
        hob.te.Comm comm = soul.getComm();
        hob.te.PSEvent evt = new hob.te.PSEvent(comm);
        evt.setOIA(true);
        evt.addPrnMsg(msg);
        comm.firePSUpdate(evt);
    }

    /** Writes to the host; dropped without error while disconnected or when the write fails. */
    protected synchronized void send(byte[] b, int off, int len)
    {
        // Writes while disconnected are dropped silently.
        if (dsOut == null)
            return;
        try
        {
            dsOut.write(b, off, len);
            // Flushed after each write so the host gets every block at once.
            dsOut.flush();
        }
        catch (IOException e)
        {
            // the reader thread sees the broken connection and ends the session
        }
    }

    /**
     * Writes text into the presentation space as typed or pasted. Returns 0 ok, 3136 rejected,
     * 3137 partly written, 3138 bad position. A data stream without input rejects it.
     */
    public int writeInPS(int pos, String data, int mode, boolean convert)
    {
        return 3136;
    }

    /** Same as {@link #writeInPS(int, String, int, boolean)} for len chars of data. */
    public int writeInPS(int pos, char[] data, int len, int mode, boolean convert)
    {
        // A len longer than data is cut to data.length; a negative len throws.
        return writeInPS(pos, new String(data, 0, Math.min(len, data.length)), mode, convert);
    }

    /** Starts a host-program file transfer (3270 structured fields); false when not supported. */
    public boolean startFT(Frame parent, boolean bUpload, String pcName, String hostName, SchFT schFT)
    {
        return false;
    }

    /** The file transfer has ended with the given reason. */
    public void onStopFT(int reason)
    {
    }

    /**
     * The fields: {n, then per field: attribute word, FA address, data start, length}. A new
     * array each time; {0} for an unformatted screen.
     */
    public int[] getFieldsEx()
    {
        // Count 0 and no field entries.
        return new int[] {0};
    }

    /** Sends a protocol keepalive; true keeps the keepalive timer running. */
    public boolean SendKeepAlive()
    {
        return false;
    }

    /** The LU name assigned by the host (or configured), or null. */
    public String m_getSLUname()
    {
        return null;
    }

    // ---------------------------------------------------------------- static tables

    /** Code page tables, built from the JDK charsets (code page 037 and 850, ISO 8859-1). */
    private static final char[] EBC_TO_UNI = new char[256];
    /**
     * Indexed by Latin-1 code, giving the EBCDIC byte; marker and getTable 4 and 1102 use it.
     */
    private static final byte[] UNI_TO_EBC = new byte[256];
    private static final byte[] EBC_TO_ASC = new byte[256];
    private static final byte[] LAT_TO_OEM;
    private static final byte[] OEM_TO_LAT;

    /**
     * e2l is patched before the tables are filled, so both directions agree.
     */
    static
    {
        Charset latin1 = Charset.forName("ISO-8859-1");
        // perm gives a one-to-one table, which the inverse loops below rely on.
        byte[] e2l = perm(Charset.forName("IBM037"), latin1);
        // CCSID 37 as defined by IBM: LF 0x25 <-> 0x0A and NL 0x15 <-> 0x85 (the JDK decodes both
        // to LF; perm gave the second one the free code)
        e2l[0x25] = 0x0A;
        e2l[0x15] = (byte) 0x85;
        for (int i = 0; i < 256; i++)
        {
            EBC_TO_UNI[i] = (char) (e2l[i] & 0xFF);
            // An exact inverse only because e2l is one-to-one.
            UNI_TO_EBC[e2l[i] & 0xFF] = (byte) i;
        }
        System.arraycopy(e2l, 0, EBC_TO_ASC, 0, 256);
        LAT_TO_OEM = perm(latin1, Charset.forName("IBM850"));
        OEM_TO_LAT = new byte[256];
        for (int i = 0; i < 256; i++)
            OEM_TO_LAT[LAT_TO_OEM[i] & 0xFF] = (byte) i;
    }

    /**
     * A one-to-one byte table from code page "from" to "to": each byte goes to the code of the
     * same character; bytes whose character "to" lacks take the unused codes in ascending order,
     * so every table has an exact inverse.
     */
    private static byte[] perm(Charset from, Charset to)
    {
        byte[] map = new byte[256];
        boolean[] used = new boolean[256];
        boolean[] done = new boolean[256];
        CharsetEncoder enc = to.newEncoder();
        for (int i = 0; i < 256; i++)
        {
            // Each byte is decoded alone as a single character of "from".
            char c = new String(new byte[] {(byte) i}, from).charAt(0);
            if (!enc.canEncode(c))
                continue;
            // Only the first encoded byte is kept, so "to" has to be a single-byte charset.
            int b = String.valueOf(c).getBytes(to)[0] & 0xFF;
            // When two bytes decode to the same character, the first keeps its code and the later
            // one gets a free code.
            if (!used[b])
            {
                map[i] = (byte) b;
                used[b] = done[i] = true;
            }
        }
        // free only moves forward; the unused codes are exactly as many as the unmapped bytes, so
        // it never passes 255.
        for (int i = 0, free = 0; i < 256; i++)
        {
            if (done[i])
                continue;
            while (used[free])
                free++;
            map[i] = (byte) free;
            used[free] = true;
        }
        return map;
    }

    // function ids (see hob.te.HobAction and the action resources)
    private static final int ENTER = 0x2ee10027, TAB = 0x2ee00033, BACKTAB = 0x2e60001d,
        BACKSP = 0x2ee0001c, UP = 0x2ee00022, DOWN = 0x2ee0001f, RIGHT = 0x2ee00020,
        LEFT = 0x2ee00021, HOME = 0x2ee00030, INSERT = 0x2ee0004d, DELETE = 0x2ee00027,
        RESET = 0x28620009, CLEAR = 0x22610026, ATTN = 0x20620001, SYSRQ = 0x20620002,
        EREOF = 0x2860002c, ERINP = 0x2860002e, ROLLDOWN = 0x26410021, ROLLUP = 0x2e410022,
        INSLINE = 0x2e000002, DELLINE = 0x2c000004;
    /** PF1 .. PF24 */
    private static final int[] PF = {0x2ee10004, 0x2ee10005, 0x2ee10006, 0x2ee10007, 0x2ee10008,
        0x2ee10009, 0x2ee1000a, 0x2ee1000b, 0x2ee1000c, 0x2ee1000d, 0x2ee1000e, 0x2ee1000f,
        0x2ce10010, 0x2ce10011, 0x2ce10012, 0x2ce10013, 0x2ce10014, 0x2ce10015, 0x2ce10016,
        0x2ce10017, 0x2c610018, 0x2c610019, 0x2861001a, 0x2861001b};

    /** Modifier masks of the key tables (InputEvent &amp; 0xF). */
    private static final int SH = 1, CT = 2;
    /** Pseudo key codes: left and right Ctrl alone. */
    private static final int LCTRL = 162, RCTRL = 163;

    /** Common table: the keys every emulation knows. */
    private static final int[] KEY_COMMON = table(table(new int[] {
        KeyEvent.VK_ENTER, 0, ENTER, KeyEvent.VK_TAB, 0, TAB, KeyEvent.VK_BACK_SPACE, 0, BACKSP,
        KeyEvent.VK_UP, 0, UP, KeyEvent.VK_DOWN, 0, DOWN, KeyEvent.VK_RIGHT, 0, RIGHT,
        KeyEvent.VK_LEFT, 0, LEFT, KeyEvent.VK_HOME, 0, HOME, KeyEvent.VK_INSERT, 0, INSERT,
        KeyEvent.VK_DELETE, 0, DELETE}, 0, 0, 12),
        // Ctrl F1..F8 = Jump A..H, Ctrl F9 = Jump (to the next session)
        CT, -0x20e3001e, 9);

    /**
     * Shift F1..F12 give PF13..PF24; the plain PF1..PF12 come from the common table.
     */
    private static final int[] KEY_3270 = table(new int[] {
        KeyEvent.VK_ENTER, 0, ENTER, RCTRL, 0, ENTER, KeyEvent.VK_ESCAPE, 0, RESET,
        LCTRL, 0, RESET, KeyEvent.VK_ESCAPE, SH, ATTN, KeyEvent.VK_PAUSE, 0, CLEAR,
        KeyEvent.VK_TAB, SH, BACKTAB, KeyEvent.VK_ENTER, SH, 0x20600031 /* NewLine */,
        KeyEvent.VK_END, 0, EREOF, KeyEvent.VK_PAGE_UP, 0, 0x20210001 /* PA1 */,
        KeyEvent.VK_PAGE_DOWN, 0, 0x20210002 /* PA2 */, KeyEvent.VK_LEFT, CT, 0x2060001e /* BackWd */,
        KeyEvent.VK_RIGHT, CT, 0x20600034 /* FwdWd */}, SH, 12, 12);

    /**
     * Shift F1..F12 give PF13..PF24 here as well.
     */
    private static final int[] KEY_5250 = table(new int[] {
        KeyEvent.VK_ENTER, 0, ENTER, RCTRL, 0, ENTER, LCTRL, 0, RESET,
        KeyEvent.VK_ESCAPE, 0, ATTN, KeyEvent.VK_ESCAPE, SH, SYSRQ, KeyEvent.VK_PAUSE, 0, CLEAR,
        KeyEvent.VK_TAB, SH, BACKTAB, KeyEvent.VK_END, 0, EREOF,
        KeyEvent.VK_PAGE_UP, 0, ROLLDOWN, KeyEvent.VK_PAGE_DOWN, 0, ROLLUP,
        KeyEvent.VK_ADD, 0, 0x20400015 /* FldPlus */, KeyEvent.VK_SUBTRACT, 0, 0x20400011 /* FldMinus */,
        KeyEvent.VK_ENTER, SH, 0x20400010 /* FldExit */}, SH, 12, 12);

    /** VT: Enter sends CR; the keypad and the VT220 editing keys have their own ids. */
    private static final int[] KEY_VT = table(new int[] {
        KeyEvent.VK_ENTER, 0, '\r',
        KeyEvent.VK_NUMPAD0, 0, 0x2880003e, KeyEvent.VK_NUMPAD1, 0, 0x2880003f,
        KeyEvent.VK_NUMPAD2, 0, 0x28800040, KeyEvent.VK_NUMPAD3, 0, 0x28800041,
        KeyEvent.VK_NUMPAD4, 0, 0x28800042, KeyEvent.VK_NUMPAD5, 0, 0x28800043,
        KeyEvent.VK_NUMPAD6, 0, 0x28800044, KeyEvent.VK_NUMPAD7, 0, 0x28800045,
        KeyEvent.VK_NUMPAD8, 0, 0x28800046, KeyEvent.VK_NUMPAD9, 0, 0x28800047,
        KeyEvent.VK_ADD, 0, 0x28800048 /* KP comma */, KeyEvent.VK_SUBTRACT, 0, 0x28800049,
        KeyEvent.VK_DECIMAL, 0, 0x2880004a, KeyEvent.VK_END, 0, 0x2080004f /* Select */,
        KeyEvent.VK_PAGE_UP, 0, 0x20800050 /* Prev-Scr */,
        KeyEvent.VK_PAGE_DOWN, 0, 0x20800051 /* Next-Scr */}, SH, 12, 8);

    /**
     * No function keys added; only the end mark.
     */
    private static final int[] KEY_HP700 = table(new int[] {
        KeyEvent.VK_TAB, SH, BACKTAB, KeyEvent.VK_PAUSE, 0, CLEAR,
        KeyEvent.VK_PAGE_UP, 0, 0x22c0000e /* PageUp */, KeyEvent.VK_PAGE_DOWN, 0, 0x22c0000f,
        KeyEvent.VK_PAGE_UP, SH, ROLLDOWN, KeyEvent.VK_PAGE_DOWN, SH, ROLLUP,
        KeyEvent.VK_INSERT, CT, INSLINE, KeyEvent.VK_END, CT, 0x22000001 /* Clear_Line */}, 0, 0, 0);

    /**
     * Shift F1..F10 give PF13..PF22.
     */
    private static final int[] KEY_97801 = table(new int[] {
        KeyEvent.VK_TAB, SH, BACKTAB, KeyEvent.VK_PAGE_UP, 0, ROLLDOWN,
        KeyEvent.VK_PAGE_DOWN, 0, ROLLUP, KeyEvent.VK_INSERT, CT, INSLINE,
        KeyEvent.VK_DELETE, CT, DELLINE, KeyEvent.VK_DELETE, SH, 0x24600028 /* DelWd */}, SH, 12, 10);

    /**
     * The inner table adds Shift F1..F12 as PF13..PF24 and its end mark, which the outer call
     * drops.
     */
    private static final int[] KEY_9750 = table(table(new int[] {
        KeyEvent.VK_TAB, SH, BACKTAB, LCTRL, 0, RESET, KeyEvent.VK_END, 0, EREOF,
        KeyEvent.VK_END, SH, ERINP, KeyEvent.VK_INSERT, CT, INSLINE, KeyEvent.VK_DELETE, CT, DELLINE,
        KeyEvent.VK_ESCAPE, 0, 0x2c80006d /* ESC */}, SH, 12, 12),
        // Ctrl F1..F12 = K1..K12
        CT, -0x28000010, 12);

    /** 3270 APL keyboard: looked up by the typed character (US layout). */
    private static final int[] KEY_APL = table(new int[] {
        'A', SH, 0x202400b0, 'E', SH, 0x202400b1, 'I', SH, 0x202400b2, 'R', SH, 0x202400b3,
        'W', SH, 0x202400b4, 'S', SH, 0x2024008d, 'D', SH, 0x2024008e, 'L', SH, 0x20240090,
        'C', SH, 0x202400aa, 'V', SH, 0x202400ab, 'X', SH, 0x2024009a, 'Z', SH, 0x2024009b,
        'Y', SH, 0x2024008a, 'U', SH, 0x2024008b, 'H', SH, 0x202400ba, 'G', SH, 0x202400bb,
        'O', SH, 0x2024009d, 'J', SH, 0x20240070, 'T', SH, 0x20240080, 'P', SH, 0x202400fd,
        'F', SH, 0x20240026, '!', SH, 0x20240072, '@', SH, 0x202400a0, '$', SH, 0x2024008c,
        '^', SH, 0x202400ae, '*', SH, 0x202400be, '_', SH, 0x202400b6, '+', SH, 0x202400b8,
        '[', 0, 0x2024009f, ']', 0, 0x2024008f}, 0, 0, 0);

    /**
     * Builds a key table: the given triples, then n function keys F1.. with modifier mods giving
     * PF(first+1).. (or, for a negative first, the ids -first, -first+1, ...), then the end mark.
     */
    private static int[] table(int[] keys, int mods, int first, int n)
    {
        int len = keys.length;
        // A trailing end mark is dropped so nested calls like table(table(...)) keep one end mark,
        // at the end.
        if (keys[len - 1] == 0 && keys[len - 2] == 0 && keys[len - 3] == 0)
            len -= 3;
        // The array starts zeroed, so its last three ints are the {0, 0, 0} end mark.
        int[] t = new int[len + 3 * n + 3];
        System.arraycopy(keys, 0, t, 0, len);
        for (int i = 0; i < n; i++)
        {
            t[len + 3 * i] = KeyEvent.VK_F1 + i;
            t[len + 3 * i + 1] = mods;
            // first 12 and n 12 give PF13..PF24; first -0x20e3001e and n 9 give ids
            // 0x20e3001e..0x20e30026. A positive first + n must not pass 24.
            t[len + 3 * i + 2] = first < 0 ? -first + i : PF[first + i];
        }
        return t;
    }

    /**
     * Returns a shared static table (do not change it):
     * <ul>
     * <li>1 byte[256] Latin-1 to code page 850, 2 the reverse</li>
     * <li>4 byte[256] ASCII to EBCDIC, 5 the reverse (transparent file transfer tables)</li>
     * <li>1002 char[256] EBCDIC (code page 037) to Unicode, 1102 byte[256] the reverse</li>
     * <li>2001 .. 2006 key tables 3270, 5250, VT, HP700, 97801, 9750; 2007 3270 APL
     * (typed character), 2008 common to all: int triples {key code, modifiers, result},
     * result a character or a function id (top nibble set), ended by {0, 0, 0}</li>
     * </ul>
     * Other ids give null.
     */
    public static Object getTable(short id)
    {
        switch (id)
        {
            case 1: return LAT_TO_OEM;
            case 2: return OEM_TO_LAT;
            // 4 and 1102 return the same array and all tables are shared, so a caller that writes
            // to one changes it for all.
            case 4: return UNI_TO_EBC;
            case 5: return EBC_TO_ASC;
            case 1002: return EBC_TO_UNI;
            case 1102: return UNI_TO_EBC;
            case 2001: return KEY_3270;
            case 2002: return KEY_5250;
            case 2003: return KEY_VT;
            case 2004: return KEY_HP700;
            case 2005: return KEY_97801;
            case 2006: return KEY_9750;
            case 2007: return KEY_APL;
            case 2008: return KEY_COMMON;
            default: return null;
        }
    }
}
