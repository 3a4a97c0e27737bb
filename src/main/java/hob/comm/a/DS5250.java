package hob.comm.a;

import hob.te.SchConn;
import hob.te.Soul;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 5250 display session (TN5250/TN5250E): the 5250 display data stream and keyboard.
 * <p>
 * The screen is kept as the 5250 display buffer: one EBCDIC byte per cell, where the bytes
 * 0x20-0x3F are display attributes (they take a cell, show as a blank and set the look of the
 * cells after them up to the next attribute). The format table holds the input fields defined
 * by Start of Field orders: the attribute cell, the first data cell, the length and the field
 * format word (FFW: bypass, dup enable, MDT, shift edit, auto enter, field exit required,
 * monocase, mandatory enter, right adjust / mandatory fill).
 * <p>
 * Host commands (after ESC 0x04): Clear Unit, Clear Unit Alternate (27x132), Clear Format
 * Table, Write To Display (orders SOH, RA, EA, TD, SBA, WEA, IC, MC, WDSF (skipped), SF), Write
 * Error Code (and to window), Read Input Fields, Read MDT Fields (and alternate), Read
 * Immediate, Read Screen, Save Screen / Restore Screen, Roll and Write Structured Field (the
 * 5250 query). The keyboard is locked from an AID key (or a WTD resetting the pending AID) until
 * the host unlocks it with a WTD control character or a read command.
 * <p>
 * Operator errors show their code in the OIA (column 10) and lock the keyboard until Reset:
 * 0005 cursor in a protected area, 0008 alphabetic only, 0009 numeric only, 0010 only digits,
 * 0011 sign position, 0012 no room to insert, 0014 mandatory fill, 0016 Field- not valid,
 * 0018 field exit required, 0019 Dup/Field Mark not allowed, 0021 mandatory enter, 0002 key
 * not valid here (the word processing keys, which need text assist fields).
 */
public class DS5250 extends DS5250Tn
{
    // function ids (hob.te.HobAction, resources RcHA)
    static final int RESET = 0x28620009, HELP = 0x24420008, ATTN = 0x20620001, SYSRQ = 0x20620002,
        TEST = 0x20420003, ENTER = 0x2ee10027, CLEAR = 0x22610026, PRINT = 0x2461001f,
        ROLLDN = 0x26410021, ROLLUP = 0x2e410022, PAGEUP = 0x22c0000e, PAGEDN = 0x22c0000f,
        RECBS = 0x20410023, SLP = 0x20410024, CRSEL = 0x28610025, FWDEDGE = 0x20410020,
        TAB = 0x2ee00033, BACKTAB = 0x2e60001d, UP = 0x2ee00022, DOWN = 0x2ee0001f,
        RIGHT = 0x2ee00020, LEFT = 0x2ee00021, FUP = 0x20e00026, FDOWN = 0x20e00023,
        FLEFT = 0x20e00024, FRIGHT = 0x20e00025, HOME = 0x2ee00030, NEWLINE = 0x20600031,
        CRRTN = 0x20400009, BACKSP = 0x2ee0001c, BACKWD = 0x2060001e, FWDWD = 0x20600034,
        BEGLIN = 0x28400005, ENDLIN = 0x20400006, TOPPAG = 0x20400013, BOTPAG = 0x20400017,
        PGEND = 0x20400018, DELETE = 0x2ee00027, INSERT = 0x2ee0004d, DELWD = 0x24600028,
        EREOF = 0x2860002c, ERINP = 0x2860002e, ENDFLD = 0x2860002b, DUP = 0x2060002a,
        FLDMK = 0x2860002f, FLDEXIT = 0x20400010, FLDPLUS = 0x20400015, FLDMINUS = 0x20400011,
        RQDSPC = 0x2040000c;
    /** PF1 .. PF24 */
    static final int[] PF = {0x2ee10004, 0x2ee10005, 0x2ee10006, 0x2ee10007, 0x2ee10008,
        0x2ee10009, 0x2ee1000a, 0x2ee1000b, 0x2ee1000c, 0x2ee1000d, 0x2ee1000e, 0x2ee1000f,
        0x2ce10010, 0x2ce10011, 0x2ce10012, 0x2ce10013, 0x2ce10014, 0x2ce10015, 0x2ce10016,
        0x2ce10017, 0x2c610018, 0x2c610019, 0x2861001a, 0x2861001b};

    /** FFW bits: bypass, dup enable, modified data tag. */
    static final int BYPASS = 0x2000, DUPOK = 0x1000, MDT = 0x0800;

    /** An input field of the format table. */
    static final class Fld
    {
        int fa, start, len, ffw;
    }

    private int rows = 24, cols = 80;
    private byte[] scr = new byte[24 * 80];
    private final List<Fld> fields = new ArrayList<Fld>();
    private int cursor, home;
    /** Error line (0-based; -1 = last row), function keys sending no data (bit 0 = F1). */
    private int errRow = -1, mask;
    /** Last read command (0x42, 0x52, 0x82): the format of the AID reply. */
    private int readCmd = 0x52;
    /** The host owns the keyboard. */
    private boolean hostLock;
    private boolean insert, mw;
    /** Operator error code shown in the OIA, or null. */
    private String opErr;
    /** Error line contents saved by Write Error Code, restored by Reset. */
    private byte[] savedErr;
    /** The field whose last position was typed while it requires a field exit key (the cursor stays there). */
    private Fld fer;

    // the update being built
    private int dLo, dHi, connErr;
    private boolean fmt, alarm;

    public DS5250(Soul soul)
    {
        super(soul);
        icola = cols;
        irowa = rows;
        begin();
    }

    // ------------------------------------------------------------------------- telnet

    /** 27x132 terminal when the screen model is 3 (132x27), else 24x80. */
    private boolean wide()
    {
        try
        {
            return conn().scrsize == 3;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    protected String termType()
    {
        return wide() ? "IBM-3477-FC" : "IBM-3179-2";
    }

    protected void env(List<Object[]> v)
    {
        String d = devName();
        if (d != null && d.length() > 0)
            v.add(new Object[] {E_USERVAR, "DEVNAME", d});
        v.add(new Object[] {E_USERVAR, "KBDTYPE", "USB"});
        v.add(new Object[] {E_USERVAR, "CODEPAGE", "37"});
        v.add(new Object[] {E_USERVAR, "CHARSET", "697"});
        try
        {
            // automatic sign-on with the launcher's user (RFC 4777; the empty seed means the
            // password is sent as it is)
            SchConn c = conn();
            String u = soul.getUserName();
            if (c.bSSOn && u != null && u.length() > 0)
            {
                v.add(new Object[] {E_VAR, "USER", u.toUpperCase()});
                v.add(new Object[] {E_USERVAR, "IBMRSEED", new byte[0]});
                v.add(new Object[] {E_USERVAR, "IBMSUBSPW", soul.getUserPwd()});
            }
        }
        catch (RuntimeException e)
        {
            // no session settings: no sign-on variables
        }
    }

    protected void connected(boolean up)
    {
        clearUnit(24, 80);
        hostLock = up;
        opErr = null;
        mw = false;
        readCmd = 0x52;
    }

    // ------------------------------------------------------------------------- records

    protected void begin()
    {
        dLo = Integer.MAX_VALUE;
        dHi = 0;
        fmt = alarm = false;
        connErr = 0;
    }

    protected int[] result()
    {
        int n = rows * cols;
        int[] u = new int[10];
        if (fmt)
        {
            u[0] = 1;
            dLo = 0;
            dHi = n;
        }
        u[1] = alarm ? 1 : 0;
        if (dLo < dHi)
        {
            u[2] = Math.max(0, dLo);
            u[3] = Math.min(n, dHi);
        }
        u[4] = cursor;
        u[6] = 1;
        if (fer != null && cursor != last(fer))
            fer = null;
        u[9] = connErr;
        begin();
        return u;
    }

    private void dirty(int a, int b)
    {
        dLo = Math.min(dLo, a);
        dHi = Math.max(dHi, b);
    }

    protected void record(byte[] r, int len)
    {
        if (len < 10 || (r[2] & 0xFF) != 0x12 || (r[3] & 0xFF) != 0xA0)
            return;
        if ((r[4] & 0xFF) == 0x90)
        {
            String code = startup(r, len);
            if (code != null && code.charAt(0) != 'I')
                connErr = codeNum(code);
            return;
        }
        int op = r[9] & 0xFF, p = dataStart(r);
        if (op == 0x0B || op == 0x0C)
            mw = op == 0x0B;
        else if (op == 0x0A)
        {
            // cancel invite: acknowledged with the same opcode
            hostLock = true;
            sendRecord(0, 0, 0x0A, null, 0);
        }
        if (p >= len)
        {
            if (op == 4)
                saveScreen();
            else if (op == 6)
                readImmediate(false);
            else if (op == 8)
                readScreen();
            return;
        }
        try
        {
            commands(r, p, len);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            negative(0x10050122);
        }
    }

    private void commands(byte[] r, int p, int end)
    {
        while (p < end)
        {
            if (r[p] != 0x04)
            {
                negative(0x10050121);
                return;
            }
            int cmd = r[p + 1] & 0xFF;
            p += 2;
            switch (cmd)
            {
                case 0x40:
                    clearUnit(24, 80);
                    break;
                case 0x20:
                    p++;
                    clearUnit(27, 132);
                    break;
                case 0x50:
                    fields.clear();
                    dirty(0, rows * cols);
                    break;
                case 0x11:
                    p = wtd(r, p, end);
                    break;
                case 0x22:
                    p += 2;
                    // fall through: like Write Error Code, within the window columns
                case 0x21:
                    p = wec(r, p, end);
                    break;
                case 0x42:
                case 0x52:
                case 0x82:
                    cc1(r[p] & 0xFF);
                    cc2(r[p + 1] & 0xFF);
                    p += 2;
                    readCmd = cmd;
                    hostLock = false;
                    break;
                case 0x72:
                case 0x83:
                    readImmediate(cmd == 0x83);
                    break;
                case 0x62:
                    readScreen();
                    break;
                case 0x02:
                    saveScreen();
                    break;
                case 0x12:
                    // Restore Screen: the saved data that follows rebuilds the screen
                    break;
                case 0x23:
                    roll(r[p] & 0xFF, (r[p + 1] & 0xFF) - 1, (r[p + 2] & 0xFF) - 1);
                    p += 3;
                    break;
                case 0xF3:
                    while (p < end && r[p] != 0x04)
                    {
                        int n = u16(r, p);
                        if ((r[p + 2] & 0xFF) == 0xD9 && (r[p + 3] & 0xFF) == 0x70)
                            query();
                        p += Math.max(n, 2);
                    }
                    break;
                default:
                    negative(0x10050121);
                    return;
            }
        }
    }

    static int u16(byte[] r, int p)
    {
        return (r[p] & 0xFF) << 8 | r[p + 1] & 0xFF;
    }

    /** Screen address of a 1-based row and column (column 0: last column of the row before). */
    private int addr(byte[] r, int p)
    {
        return ((r[p] & 0xFF) - 1) * cols + (r[p + 1] & 0xFF) - 1;
    }

    private void put(int a, int b)
    {
        if (a >= 0 && a < scr.length)
        {
            scr[a] = (byte) b;
            dirty(a, a + 1);
        }
    }

    /** Negative response: output error flag and a 4 byte sense code. */
    private void negative(int sense)
    {
        byte[] d = {(byte) (sense >> 24), (byte) (sense >> 16), (byte) (sense >> 8), (byte) sense};
        sendRecord(0, F_ERR, 0, d, 4);
    }

    private void clearUnit(int r, int c)
    {
        if (r != rows || c != cols)
        {
            rows = irowa = r;
            cols = icola = c;
            scr = new byte[r * c];
            fmt = true;
        }
        else
            Arrays.fill(scr, (byte) 0);
        dirty(0, r * c);
        fields.clear();
        cursor = home = 0;
        errRow = -1;
        mask = 0;
        insert = false;
        savedErr = null;
        fer = null;
    }

    /** Control character 1: reset pending AID, lock the keyboard, reset MDT / null fields. */
    private void cc1(int cc)
    {
        int t = cc >> 5 & 7;
        if (t == 0)
            return;
        hostLock = true;
        for (Fld f : fields)
        {
            boolean byp = (f.ffw & BYPASS) != 0, mdt = (f.ffw & MDT) != 0;
            if (!byp && (t >= 6 || (t == 4 || t == 5) && mdt))
                erase(f.start, f.start + f.len);
            if (t == 3 || t == 7 || !byp && (t == 2 || t == 5 || t == 6))
                f.ffw &= ~MDT;
            dirty(f.fa, f.fa + 1);
        }
    }

    /** Control character 2: unlock keyboard, alarm, message waiting on/off. */
    private void cc2(int cc)
    {
        if ((cc & 0x08) != 0)
            hostLock = false;
        if ((cc & 0x04) != 0)
            alarm = true;
        if ((cc & 0x02) != 0)
            mw = false;
        if ((cc & 0x01) != 0)
            mw = true;
    }

    private void erase(int a, int b)
    {
        Arrays.fill(scr, Math.max(a, 0), Math.min(b, scr.length), (byte) 0);
        dirty(a, b);
    }

    /** Write To Display: control characters, then orders and data up to the next command. */
    private int wtd(byte[] r, int p, int end)
    {
        int cc2 = r[p + 1] & 0xFF;
        cc1(r[p] & 0xFF);
        p += 2;
        int a = cursor, ic = -1, mc = -1;
        boolean format = false;
        while (p < end && r[p] != 0x04)
        {
            int b = r[p++] & 0xFF;
            switch (b)
            {
                case 0x01: // SOH: flags, reserved, resequence, error row, function key masks
                    int n = r[p++] & 0xFF;
                    if (n >= 4 && (r[p + 3] & 0xFF) > 0 && (r[p + 3] & 0xFF) <= rows)
                        errRow = (r[p + 3] & 0xFF) - 1;
                    mask = n >= 7 ? (r[p + 4] & 0xFF) << 16 | (r[p + 5] & 0xFF) << 8 | r[p + 6] & 0xFF : 0;
                    p += n;
                    fields.clear();
                    format = true;
                    break;
                case 0x02: // RA: repeat a character to the address
                    int to = addr(r, p), c = r[p + 2] & 0xFF;
                    p += 3;
                    while (a <= to && a < scr.length)
                        put(a++, c);
                    break;
                case 0x03: // EA: erase to the address (attribute type list skipped)
                    to = addr(r, p);
                    p += 2 + (r[p + 2] & 0xFF);
                    erase(a, to + 1);
                    a = to + 1;
                    break;
                case 0x10: // TD: transparent data
                    n = u16(r, p);
                    p += 2;
                    for (int i = 0; i < n; i++)
                        put(a++, r[p++]);
                    break;
                case 0x11: // SBA
                    a = addr(r, p);
                    p += 2;
                    break;
                case 0x12: // WEA: extended attribute, not used
                    p += 2;
                    break;
                case 0x13: // IC
                    ic = addr(r, p);
                    p += 2;
                    break;
                case 0x14: // MC
                    mc = addr(r, p);
                    p += 2;
                    break;
                case 0x15: // WDSF: windows, selection fields, scroll bars are not supported
                    p += u16(r, p);
                    break;
                case 0x1D: // SF
                    p = sf(r, p, a);
                    a++;
                    format = true;
                    break;
                default:
                    put(a++, b);
            }
        }
        cc2(cc2);
        if (ic >= 0 && ic < scr.length)
            home = ic;
        else if (format)
        {
            Fld f = next(-1);
            home = f != null ? f.start : 0;
        }
        if (mc >= 0 && mc < scr.length)
            cursor = mc;
        else if (ic >= 0 || format)
            cursor = home;
        return p;
    }

    /** Start of Field at address a: [FFW [FCW...]] attribute, length; the attribute goes to a. */
    private int sf(byte[] r, int p, int a)
    {
        int ffw = -1;
        if ((r[p] & 0xC0) == 0x40)
        {
            ffw = u16(r, p);
            p += 2;
            while ((r[p] & 0xC0) == 0x80)
                p += 2;
        }
        int attr = r[p] & 0xFF, len = u16(r, p + 1);
        p += 3;
        put(a, attr >= 0x20 && attr <= 0x3F ? attr : 0x20);
        if (ffw >= 0 && a + 1 < scr.length)
        {
            Fld f = null;
            int i = 0;
            for (; i < fields.size() && fields.get(i).start <= a + 1; i++)
                if (fields.get(i).start == a + 1)
                    f = fields.get(i);
            if (f == null)
                fields.add(i, f = new Fld());
            f.fa = a;
            f.start = a + 1;
            f.len = Math.max(1, Math.min(len, scr.length - a - 1));
            f.ffw = ffw;
        }
        return p;
    }

    private int errLine()
    {
        return errRow >= 0 && errRow < rows ? errRow : rows - 1;
    }

    /** Write Error Code: text (and IC) on the error line; the keyboard waits for Reset. */
    private int wec(byte[] r, int p, int end)
    {
        int a = errLine() * cols, e = a + cols;
        if (savedErr == null)
            savedErr = Arrays.copyOfRange(scr, a, e);
        erase(a, e);
        while (p < end && r[p] != 0x04)
        {
            int b = r[p++] & 0xFF;
            if (b == 0x13)
            {
                cursor = addr(r, p);
                p += 2;
            }
            else if (a < e)
                put(a++, b >= 0x20 ? b : 0);
        }
        opErr = "II";
        alarm = true;
        return p;
    }

    private void roll(int b, int top, int bot)
    {
        int n = b & 0x1F;
        if (top < 0 || bot >= rows || top > bot || n == 0)
            return;
        int lines = bot - top + 1, k = Math.min(n, lines);
        int from = top * cols, len = (lines - k) * cols;
        if ((b & 0x80) != 0)
        {
            System.arraycopy(scr, from, scr, from + k * cols, len);
            erase(from, from + k * cols);
        }
        else
        {
            System.arraycopy(scr, from + k * cols, scr, from, len);
            erase(from + len, from + lines * cols);
        }
        dirty(from, from + lines * cols);
    }

    /** Reply to the 5250 query: display type 3179-002 (or 3477-FC), keyboard and capabilities. */
    private void query()
    {
        byte[] d = new byte[61];
        d[2] = (byte) 0x88;
        d[4] = 58;
        d[5] = (byte) 0xD9;
        d[6] = 0x70;
        d[7] = (byte) 0x80;
        d[8] = 0x06;
        d[10] = d[11] = 1;
        d[29] = 1;
        String t = wide() ? "3477FC " : "3179002";
        for (int i = 0; i < 7; i++)
            d[30 + i] = U2E[t.charAt(i)];
        d[37] = 2;
        d[44] = 1;
        d[49] = 0x23;
        d[50] = 0x31;
        sendRecord(0, 0, 0, d, d.length);
    }

    private void readScreen()
    {
        sendRecord(0, 0, 0, scr, scr.length);
    }

    private void readImmediate(boolean nulls)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(cursor / cols + 1);
        o.write(cursor % cols + 1);
        o.write(0);
        fieldData(o, nulls ? 0x82 : 0x52);
        sendRecord(0, 0, 3, o.toByteArray(), o.size());
    }

    /**
     * Save Screen: the reply is a data stream that rebuilds the screen (Restore Screen, Clear
     * Unit, WTD with SOH, the cells with SF orders for the fields, IC and MC); the host sends it
     * back to restore.
     */
    private void saveScreen()
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(4);
        o.write(0x12);
        o.write(4);
        if (rows == 27)
        {
            o.write(0x20);
            o.write(0);
        }
        else
            o.write(0x40);
        byte[] h = {4, 0x11, 0, 0, 1, 7, 0, 0, 0, (byte) (errLine() + 1), (byte) (mask >> 16),
            (byte) (mask >> 8), (byte) mask, 0x11, 1, 1};
        o.write(h, 0, h.length);
        for (int i = 0; i < scr.length; i++)
        {
            Fld f = byFa(i);
            int b = scr[i] & 0xFF;
            if (f != null)
            {
                byte[] s = {0x1D, (byte) (f.ffw >> 8), (byte) f.ffw, (byte) (b >= 0x20 && b <= 0x3F ? b : 0x20),
                    (byte) (f.len >> 8), (byte) f.len};
                o.write(s, 0, s.length);
            }
            else
                o.write(b < 0x20 && b != 0x1C && b != 0x1E ? 0 : b);
        }
        byte[] t = {0x13, (byte) (home / cols + 1), (byte) (home % cols + 1), 0x14,
            (byte) (cursor / cols + 1), (byte) (cursor % cols + 1)};
        o.write(t, 0, t.length);
        sendRecord(0, 0, 0, o.toByteArray(), o.size());
    }

    // ------------------------------------------------------------------------- fields

    private Fld byFa(int a)
    {
        for (Fld f : fields)
            if (f.fa == a)
                return f;
        return null;
    }

    private Fld fieldAt(int a)
    {
        for (Fld f : fields)
            if (a >= f.start && a < f.start + f.len)
                return f;
        return null;
    }

    /** The input (non-bypass) field at a, or null. */
    private Fld input(int a)
    {
        Fld f = fieldAt(a);
        return f == null || (f.ffw & BYPASS) != 0 ? null : f;
    }

    /** The first input field starting after a (wrapping), or null. */
    private Fld next(int a)
    {
        Fld first = null;
        for (Fld f : fields)
            if ((f.ffw & BYPASS) == 0)
            {
                if (f.start > a)
                    return f;
                if (first == null)
                    first = f;
            }
        return first;
    }

    /** The last input field starting before a (wrapping), or null. */
    private Fld prev(int a)
    {
        Fld last = null, before = null;
        for (Fld f : fields)
            if ((f.ffw & BYPASS) == 0)
            {
                if (f.start < a)
                    before = f;
                last = f;
            }
        return before != null ? before : last;
    }

    static int shift(Fld f)
    {
        return f.ffw >> 8 & 7;
    }

    /** The last data position (a signed numeric field keeps its last position for the sign). */
    static int last(Fld f)
    {
        return f.start + f.len - 1 - (shift(f) == 7 ? 1 : 0);
    }

    private void setMdt(Fld f)
    {
        if ((f.ffw & MDT) == 0)
        {
            f.ffw |= MDT;
            dirty(f.fa, f.fa + 1);
        }
    }

    /** Field data for a read reply: Read Input Fields all fields, else SBA and each modified field. */
    private void fieldData(ByteArrayOutputStream o, int cmd)
    {
        boolean any = false;
        for (Fld f : fields)
            any |= (f.ffw & MDT) != 0;
        for (Fld f : fields)
        {
            if (cmd == 0x42 ? !any : (f.ffw & MDT) == 0)
                continue;
            if (cmd != 0x42)
            {
                o.write(0x11);
                o.write(f.start / cols + 1);
                o.write(f.start % cols + 1);
            }
            int n = f.len - (shift(f) == 7 ? 1 : 0);
            boolean minus = shift(f) == 7 && scr[f.start + n] == 0x60;
            for (int i = 0; i < n; i++)
            {
                int b = scr[f.start + i] & 0xFF;
                if (b == 0 && cmd != 0x82)
                    b = 0x40;
                // a negative signed numeric field: zone D in the low order digit
                if (minus && i == n - 1 && b >= 0xF0 && b <= 0xF9)
                    b -= 0x20;
                o.write(b);
            }
        }
    }

    // ------------------------------------------------------------------------- screen

    /** The attribute word (hob.te.PS) of the cells after display attribute b. */
    static int look(int b)
    {
        int a = b - 0x20, hi = a & 2, at;
        switch (a >> 3)
        {
            case 0: at = hi != 0 ? 7 | 0x100 : 4; break;      // green / white
            case 1: at = hi != 0 ? 2 | 0x40 : 2; break;       // red / red blinking
            case 2: at = (hi != 0 ? 6 : 5) | 0x80; break;     // turquoise / yellow, column separators
            default: at = hi != 0 ? 1 : 3;                    // pink / blue
        }
        if ((a & 7) == 7)
            return at & 7 | 0x1000;
        return at | ((a & 1) != 0 ? 0x10 : 0) | ((a & 4) != 0 ? 0x20 : 0);
    }

    /** The field attribute word of the attribute cell i (3270 style: protected, numeric, display, MDT). */
    private int faWord(int i, int b)
    {
        int w = 0xC0000000 | look(b) & 0xFF7 & ~0x1000, a = b - 0x20;
        Fld f = byFa(i);
        if (f == null || (f.ffw & BYPASS) != 0)
            w |= 0x20000000;
        if (f != null && (shift(f) & 1) == 1 && shift(f) != 1)
            w |= 0x10000000;
        if ((a & 7) == 7)
            w |= 0x0C000000;
        else if (a < 8 && (a & 2) != 0)
            w |= 0x08000000;
        if (f != null && (f.ffw & MDT) != 0)
            w |= 0x01000000;
        return w;
    }

    public synchronized void display(int start, int end, char[] chars, int[] attrs)
    {
        int n = Math.min(scr.length, Math.min(chars.length, attrs.length));
        end = Math.min(end, n - 1);
        int a = 0x20;
        for (int i = 0; i <= end; i++)
        {
            int b = scr[i] & 0xFF;
            boolean at = b >= 0x20 && b <= 0x3F;
            if (at)
                a = b;
            if (i < start)
                continue;
            if (at)
            {
                chars[i] = ' ';
                attrs[i] = faWord(i, b);
            }
            else
            {
                chars[i] = b == 0x1C ? '*' : b == 0x1E ? ';' : b < 0x40 ? ' ' : E2U[b];
                attrs[i] = look(a);
            }
        }
    }

    public synchronized void getstatusline(int len, char[] oia)
    {
        Arrays.fill(oia, 0, Math.min(len, 73), ' ');
        if (dsOut == null)
            return;
        oia[0] = '4';
        oia[1] = 'A';
        String why = opErr != null ? opErr : hostLock ? "SYSTEM" : null;
        if (why != null)
        {
            oia[8] = 'X';
            why.getChars(0, why.length(), oia, 10);
        }
        if (mw)
        {
            oia[24] = 'M';
            oia[25] = 'W';
        }
        Fld f = fieldAt(cursor);
        if (f != null && (shift(f) & 1) == 1 && shift(f) != 1)
            "NUM".getChars(0, 3, oia, 42);
    }

    public synchronized int getKeyBoardState()
    {
        return (dsOut != null && (hostLock || opErr != null) ? 1 : 0) | (insert ? 4 : 0);
    }

    public synchronized int[] getFieldsEx()
    {
        int n = scr.length, cnt = 0;
        int[] at = new int[n];
        for (int i = 0; i < n; i++)
            if (scr[i] >= 0x20 && scr[i] <= 0x3F)
                at[cnt++] = i;
        int[] r = new int[1 + 4 * cnt];
        r[0] = cnt;
        for (int k = 0; k < cnt; k++)
        {
            int p = at[k], nx = k + 1 < cnt ? at[k + 1] : at[0] + n;
            Fld f = byFa(p);
            r[1 + 4 * k] = faWord(p, scr[p]);
            r[2 + 4 * k] = p;
            r[3 + 4 * k] = (p + 1) % n;
            r[4 + 4 * k] = f != null ? f.len : nx - p - 1;
        }
        return r;
    }

    public synchronized int[] setCursor(int pos)
    {
        begin();
        if (pos >= 0 && pos < scr.length)
            cursor = pos;
        return result();
    }

    // ------------------------------------------------------------------------- keyboard

    private int[] err(String code)
    {
        opErr = code;
        alarm = true;
        return result();
    }

    /** An error code for character c in a field of shift edit sh, or null when it is allowed. */
    static String check(int sh, char c)
    {
        boolean digit = c >= '0' && c <= '9';
        switch (sh)
        {
            case 1: return Character.isLetter(c) || ",.- ".indexOf(c) >= 0 ? null : "0008";
            case 3: return digit || "+,.- ".indexOf(c) >= 0 ? null : "0009";
            case 5:
            case 7: return digit ? null : "0010";
            default: return null;
        }
    }

    public synchronized int[] keyhandle(int code, int mode)
    {
        begin();
        if (dsOut == null)
            return null;
        if (mode == 0)
        {
            if (hostLock || opErr != null)
                return null;
            return type((char) code);
        }
        if ((code & 0xF0000000) != 0x20000000 || (code & 0x400000) == 0 || (code & 0x70000) == 0x30000)
            return null;
        switch (code)
        {
            case RESET:
                if (savedErr != null)
                {
                    int a = errLine() * cols;
                    System.arraycopy(savedErr, 0, scr, a, cols);
                    dirty(a, a + cols);
                    savedErr = null;
                }
                // the keys typed into an error are dropped, not typed ahead
                if (opErr != null)
                    soul.getKeyboard().clearKeyQueue();
                opErr = null;
                insert = false;
                return result();
            case ATTN:
                return hdr(F_ATN, null);
            case SYSRQ:
                return hdr(F_SRQ, null);
            case TEST:
                return hdr(F_TRQ, null);
            default:
        }
        if (hostLock)
            return null;
        if (code == HELP)
        {
            if (opErr == null || opErr.length() != 4)
                return aid(0xF3, false);
            // help in error state: the error code (4 hex digits) goes to the host
            int e = Integer.parseInt(opErr, 16);
            return hdr(F_HLP, new byte[] {(byte) (e >> 8), (byte) e});
        }
        if (opErr != null)
            return null;
        for (int i = 0; i < 24; i++)
            if (code == PF[i])
                return aid(i < 12 ? 0x31 + i : 0xB1 + i - 12, (mask >> i & 1) == 0);
        int n = scr.length;
        Fld f = input(cursor);
        switch (code)
        {
            case ENTER: return aid(0xF1, true);
            case ROLLUP: case PAGEDN: return aid(0xF5, true);
            case ROLLDN: case PAGEUP: return aid(0xF4, true);
            case SLP: case CRSEL: return aid(0x3F, true);
            case CLEAR: return aid(0xBD, false);
            case PRINT: return aid(0xF6, false);
            case RECBS: return aid(0xF8, false);
            case FWDEDGE: return aid(0x70, false);
            case LEFT: return move(cursor - 1);
            case RIGHT: return move(cursor + 1);
            case UP: return move(cursor - cols);
            case DOWN: return move(cursor + cols);
            case FLEFT: return move(cursor - 2);
            case FRIGHT: return move(cursor + 2);
            case FUP: return move(cursor - 2 * cols);
            case FDOWN: return move(cursor + 2 * cols);
            case BEGLIN: return move(cursor - cursor % cols);
            case ENDLIN: return move(cursor - cursor % cols + cols - 1);
            case TOPPAG: return move(0);
            case BOTPAG: return move((rows - 1) * cols);
            case PGEND: return move(n - 1);
            case HOME: return move(home);
            case TAB:
                Fld t = next(cursor);
                return move(t != null ? t.start : 0);
            case BACKTAB:
                t = f != null && cursor > f.start ? f : prev(cursor);
                return move(t != null ? t.start : 0);
            case NEWLINE:
            case CRRTN:
                int row = (cursor / cols + 1) * cols;
                t = next(row - 1);
                return move(t != null ? t.start : row);
            case BACKSP:
                if (f == null || cursor > f.start)
                    return move(cursor - 1);
                t = prev(f.start);
                return move(t.start + t.len - 1);
            case BACKWD:
            case FWDWD:
                int d = code == FWDWD ? 1 : -1, p = cursor;
                for (int i = 0; i < n; i++)
                {
                    p = (p + d + n) % n;
                    if (!blank(p) && blank((p - 1 + n) % n))
                        break;
                }
                return move(p);
            case INSERT:
                insert = !insert;
                return result();
            case ERINP:
                for (Fld x : fields)
                    if ((x.ffw & BYPASS) == 0 && hasData(x.start, x.start + x.len - 1))
                    {
                        erase(x.start, x.start + x.len);
                        setMdt(x);
                    }
                t = next(-1);
                return move(t != null ? t.start : home);
            case RQDSPC:
                return type('\u00A0');
            case DELETE: case DELWD: case EREOF: case ENDFLD: case DUP: case FLDMK:
            case FLDEXIT: case FLDPLUS: case FLDMINUS:
                if (f == null)
                    return err("0005");
                return edit(code, f);
            default:
                // other word processing keys need text assist fields
                return (code & 0xFFFF0000) == 0x20400000 ? err("0002") : null;
        }
    }

    private boolean blank(int p)
    {
        int b = scr[p] & 0xFF;
        return b == 0 || b == 0x40 || b >= 0x20 && b <= 0x3F;
    }

    private int[] move(int p)
    {
        int n = scr.length;
        cursor = (p % n + n) % n;
        return result();
    }

    /** A record with only header flags (attention, system request, test request, help). */
    private int[] hdr(int flags, byte[] data)
    {
        sendRecord(0, flags, 0, data, data == null ? 0 : data.length);
        return result();
    }

    /** Sends an AID: cursor, AID code and (when data) the fields as the last read command asks. */
    private int[] aid(int aid, boolean data)
    {
        if (data)
            for (Fld f : fields)
            {
                if ((f.ffw & BYPASS) != 0)
                    continue;
                String e = (f.ffw & 0x08) != 0 && (f.ffw & MDT) == 0 ? "0021"
                    : (f.ffw & 7) == 7 && (f.ffw & MDT) != 0 && hasNull(f.start, last(f)) ? "0014" : null;
                if (e != null)
                {
                    cursor = f.start;
                    return err(e);
                }
            }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(cursor / cols + 1);
        o.write(cursor % cols + 1);
        o.write(aid);
        if (data)
            fieldData(o, readCmd);
        sendRecord(0, 0, 3, o.toByteArray(), o.size());
        hostLock = true;
        insert = false;
        return result();
    }

    private boolean hasData(int a, int b)
    {
        for (int i = a; i <= b; i++)
            if (scr[i] != 0)
                return true;
        return false;
    }

    private boolean hasNull(int a, int b)
    {
        for (int i = a; i <= b; i++)
            if (scr[i] == 0)
                return true;
        return false;
    }

    /** A data key: shift edit and monocase rules, insert mode, then the cursor moves on. */
    private int[] type(char c)
    {
        if (c < 0x20 || c >= 0x7F && c < 0xA0 || c > 0xFF)
            return null;
        Fld f = input(cursor);
        if (f == null)
            return err("0005");
        int last = last(f);
        if (cursor > last)
            return err("0011");
        if ((f.ffw & 0x20) != 0 && Character.toUpperCase(c) <= 0xFF)
            c = Character.toUpperCase(c);
        String e = check(shift(f), c);
        if (e != null)
            return err(e);
        if (fer == f && cursor == last)
            return err("0018");
        if (insert)
        {
            if (scr[last] != 0 && scr[last] != 0x40)
                return err("0012");
            System.arraycopy(scr, cursor, scr, cursor + 1, last - cursor);
        }
        put(cursor, U2E[c]);
        dirty(cursor, last + 1);
        setMdt(f);
        return advance(f);
    }

    /** After the last position: stay (field exit required), auto enter, or the next field. */
    private int[] advance(Fld f)
    {
        if (cursor < last(f))
        {
            cursor++;
            return result();
        }
        if ((f.ffw & 0x40) != 0)
        {
            fer = f;
            return result();
        }
        return leave(f);
    }

    private int[] leave(Fld f)
    {
        if ((f.ffw & 0x80) != 0)
            return aid(0xF1, true);
        Fld nx = next(f.start);
        cursor = nx != null ? nx.start : cursor;
        return result();
    }

    /** Field editing keys in the input field f. */
    private int[] edit(int code, Fld f)
    {
        int last = last(f), end = f.start + f.len;
        if (cursor > last && code != EREOF && code != FLDEXIT && code != FLDPLUS && code != FLDMINUS)
            return err("0011");
        switch (code)
        {
            case DELETE:
            case DELWD:
                int k = 1;
                if (code == DELWD)
                    for (k = 0; cursor + k <= last && !blank(cursor + k); k++)
                        ;
                for (; code == DELWD && cursor + k <= last && blank(cursor + k) && scr[cursor + k] != 0; k++)
                    ;
                k = Math.max(1, k);
                System.arraycopy(scr, cursor + k, scr, cursor, last + 1 - cursor - k);
                Arrays.fill(scr, last + 1 - k, last + 1, (byte) 0);
                break;
            case EREOF:
                Arrays.fill(scr, cursor, end, (byte) 0);
                break;
            case ENDFLD:
                int p = last;
                while (p >= f.start && blank(p))
                    p--;
                cursor = Math.min(p + 1, last);
                return result();
            case DUP:
            case FLDMK:
                if ((f.ffw & DUPOK) == 0)
                    return err("0019");
                if (code == FLDMK)
                {
                    put(cursor, 0x1E);
                    setMdt(f);
                    return advance(f);
                }
                Arrays.fill(scr, cursor, last + 1, (byte) 0x1C);
                dirty(cursor, last + 1);
                setMdt(f);
                return leave(f);
            default:
                return fieldExit(code, f, fer == f);
        }
        dirty(f.start, end);
        setMdt(f);
        return result();
    }

    /**
     * Field Exit, Field+ and Field-: erase from the cursor to the end of the field (not when the
     * cursor stays after the last position), check mandatory fill, right adjust, set the sign
     * (signed numeric: '-' or blank in the sign position; numeric only: zone D or F in the low
     * order digit), then auto enter or the next field.
     */
    private int[] fieldExit(int code, Fld f, boolean atEnd)
    {
        int sh = shift(f), last = last(f), adj = f.ffw & 7;
        if (code == FLDMINUS && sh != 3 && sh != 7)
            return err("0016");
        byte[] old = Arrays.copyOfRange(scr, f.start, f.start + f.len);
        if (!atEnd && cursor <= last)
            Arrays.fill(scr, cursor, last + 1, (byte) 0);
        int k = last;
        while (k >= f.start && scr[k] == 0)
            k--;
        String e = adj == 7 && k >= f.start && hasNull(f.start, last) ? "0014" : null;
        if (sh == 7 || adj == 5 || adj == 6)
        {
            // right adjust: zero or blank fill
            int s = last - k;
            if (k >= f.start && s > 0)
            {
                System.arraycopy(scr, f.start, scr, f.start + s, k - f.start + 1);
                Arrays.fill(scr, f.start, f.start + s, (byte) (adj == 5 ? 0xF0 : 0x40));
                k = last;
            }
        }
        if (sh == 7)
            scr[last + 1] = (byte) (code == FLDMINUS ? 0x60 : 0);
        else if (sh == 3 && code != FLDEXIT && k >= f.start)
        {
            int b = scr[k] & 0xFF;
            if (code == FLDMINUS && b >= 0xF0 && b <= 0xF9)
                scr[k] = (byte) (b - 0x20);
            else if (code == FLDMINUS)
                e = "0016";
            else if (b >= 0xD0 && b <= 0xD9)
                scr[k] = (byte) (b + 0x20);
        }
        if (e != null)
        {
            System.arraycopy(old, 0, scr, f.start, old.length);
            return err(e);
        }
        dirty(f.start, f.start + f.len);
        setMdt(f);
        return leave(f);
    }

    /**
     * Writes text as typed into the input fields: mode 1 inserts at pos (within its field),
     * other modes overwrite cell by cell and skip cells outside input fields and characters the
     * field does not take; '\0' leaves a cell as it is.
     */
    public synchronized int writeInPS(int pos, String data, int mode, boolean convert)
    {
        begin();
        int n = scr.length, done = 0, skipped = 0, p = pos;
        if (pos < 0 || pos >= n)
            return 3138;
        if (dsOut == null || hostLock || opErr != null)
            return 3136;
        for (int i = 0; i < data.length(); i++, p++)
        {
            char c = data.charAt(i);
            Fld f = p < n ? input(p) : null;
            if (f != null && (f.ffw & 0x20) != 0 && Character.toUpperCase(c) <= 0xFF)
                c = Character.toUpperCase(c);
            if (c == 0 && mode != 1)
                continue;
            if (f == null || p > last(f) || c > 0xFF || check(shift(f), c) != null
                || mode == 1 && scr[last(f)] != 0 && scr[last(f)] != 0x40)
            {
                if (mode == 1 || p >= n)
                {
                    skipped += data.length() - i;
                    break;
                }
                skipped++;
                continue;
            }
            if (mode == 1)
                System.arraycopy(scr, p, scr, p + 1, last(f) - p);
            scr[p] = U2E[c];
            dirty(p, last(f) + 1);
            setMdt(f);
            done++;
        }
        return skipped == 0 ? 0 : done == 0 ? 3136 : 3137;
    }
}
