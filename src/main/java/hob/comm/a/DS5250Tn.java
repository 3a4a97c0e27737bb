package hob.comm.a;

import hob.comm.DSSUP;
import hob.te.SCTELNET;
import hob.te.Soul;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The telnet layer shared by the 5250 display and printer sessions (TN5250, RFC 1205; TN5250E,
 * RFC 2877 and RFC 4777).
 * <p>
 * It answers the option negotiation (BINARY and END-OF-RECORD both ways, TERMINAL-TYPE and
 * NEW-ENVIRON from the client), sends the terminal type and the environment variables the
 * subclass names, and splits the received bytes into records ended by IAC EOR with IAC IAC
 * undone. Every record starts with the GDS header: record length (2 bytes, the header
 * included), record type 0x12A0, a 2 byte flow type (0 for display data, 0x9000 for the startup
 * response record, 0x1100/0x1200 for printer data and its acknowledgements), the variable header
 * length (4), 2 flag bytes and the opcode. {@link #sendRecord} builds such records, doubles IAC
 * and appends IAC EOR.
 */
public abstract class DS5250Tn extends DSSUP
{
    /**
     * Telnet commands (RFC 854). WILL to DONT are the contiguous range 251..254, which procstream
     * tests as a range.
     */
    static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240,
        EOR = 239, NOP = 241;
    static final int O_BINARY = 0, O_TTYPE = 24, O_EOR = 25, O_ENV = 39;
    /** NEW-ENVIRON codes (RFC 1572). */
    static final int E_IS = 0, E_SEND = 1, E_VAR = 0, E_VALUE = 1, E_ESC = 2, E_USERVAR = 3;
    /** Header flags (first flag byte): output error, attention, system request, test request, help in error state. */
    static final int F_ERR = 0x80, F_ATN = 0x40, F_SRQ = 0x04, F_TRQ = 0x02, F_HLP = 0x01;

    /** EBCDIC (code page 037) to Unicode, and back. */
    static final char[] E2U = (char[]) getTable((short) 1002);
    static final byte[] U2E = (byte[]) getTable((short) 1102);

    /**
     * rec collects the data bytes of the record in progress, and sub collects the bytes of the
     * subnegotiation in progress. Both persist across procstream calls, so a record or an SB may
     * be split over several blocks.
     */
    private final ByteArrayOutputStream rec = new ByteArrayOutputStream();
    private final ByteArrayOutputStream sub = new ByteArrayOutputStream();
    /** Telnet parser state: 0 data, 1 after IAC, 2 option verb, 3 in SB, 4 IAC in SB. */
    private int tstate, verb;
    /** Options enabled on our side (WILL sent) and on the host's side (DO sent). */
    private final boolean[] will = new boolean[256], doo = new boolean[256];
    /** Device name the host assigned (startup response record), or null. */
    protected String assignedDev;

    protected DS5250Tn(Soul soul)
    {
        super(soul);
    }

    /** The terminal type sent in TERMINAL-TYPE IS. */
    protected abstract String termType();

    /**
     * Adds the NEW-ENVIRON variables: triples {Integer E_VAR or E_USERVAR, String name, String
     * or byte[] value}.
     */
    protected abstract void env(List<Object[]> vars);

    /** Handles one complete record (IAC IAC undone, IAC EOR removed). */
    protected abstract void record(byte[] r, int len);

    /** Called before procstream handles a block; {@link #result} gives its update array. */
    protected abstract void begin();

    protected abstract int[] result();

    /** The configured device name (SCTELNET ResourceName), or "". */
    protected String devName()
    {
        // Any RuntimeException gives "": for example a sub-connection that is not an SCTELNET, or
        // no connection at all.
        try
        {
            return ((SCTELNET) conn().getSubConnection()).devName;
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    public void setstream(DataOutputStream out)
    {
        // Locked so that a block being parsed never sees a half-reset state. Clearing will/doo
        // makes every new connection negotiate its options afresh.
        synchronized (this)
        {
            super.setstream(out);
            tstate = 0;
            rec.reset();
            java.util.Arrays.fill(will, false);
            java.util.Arrays.fill(doo, false);
            assignedDev = null;
            connected(out != null);
        }
    }

    /** The connection came up (true) or went down (false). */
    protected abstract void connected(boolean up);

    /**
     * The parser state survives between calls, so an IAC at the end of one block pairs with the
     * first byte of the next.
     */
    public synchronized int[] procstream(byte[] buf, int len)
    {
        begin();
        for (int i = 0; i < len; i++)
        {
            int b = buf[i] & 0xFF;
            switch (tstate)
            {
                case 0:
                    if (b == IAC)
                        tstate = 1;
                    else
                        rec.write(b);
                    break;
                case 1:
                    // Commands other than IAC, EOR, the option verbs and SB (NOP, for example) are
                    // dropped, and parsing returns to data.
                    tstate = 0;
                    if (b == IAC)
                        rec.write(b);
                    else if (b == EOR)
                    {
                        byte[] r = rec.toByteArray();
                        rec.reset();
                        // A record that throws is logged and skipped, so the records after it are
                        // still parsed.
                        try
                        {
                            record(r, r.length);
                        }
                        catch (RuntimeException e)
                        {
                            hob.tools.logging.Log.ds_log.m_log(null, 900, "5250 record not processed", null, e);
                        }
                    }
                    else if (b >= WILL && b <= DONT)
                    {
                        verb = b;
                        tstate = 2;
                    }
                    else if (b == SB)
                    {
                        sub.reset();
                        tstate = 3;
                    }
                    break;
                case 2:
                    option(verb, b);
                    tstate = 0;
                    break;
                case 3:
                    if (b == IAC)
                        tstate = 4;
                    else
                        sub.write(b);
                    break;
                // State 4, after an IAC inside SB. IAC SE ends the subnegotiation. Any other byte
                // is kept on its own, so IAC IAC yields a single 255.
                default:
                    if (b == SE)
                    {
                        subneg(sub.toByteArray());
                        tstate = 0;
                    }
                    else
                    {
                        sub.write(b);
                        tstate = 3;
                    }
            }
        }
        return result();
    }

    /**
     * Each option is agreed to only once. A repeated WILL/DO gets no second answer, which keeps
     * both sides from looping. DONT/WONT for an option that is off gets no answer.
     */
    private void option(int v, int opt)
    {
        // BINARY and END-OF-RECORD are accepted in both directions. TERMINAL-TYPE and NEW-ENVIRON
        // are accepted only on our side.
        boolean both = opt == O_BINARY || opt == O_EOR;
        if (v == DO)
        {
            if (!(both || opt == O_TTYPE || opt == O_ENV))
                tn(WONT, opt);
            else if (!will[opt])
            {
                will[opt] = true;
                tn(WILL, opt);
            }
        }
        else if (v == WILL)
        {
            if (!both)
                tn(DONT, opt);
            else if (!doo[opt])
            {
                doo[opt] = true;
                tn(DO, opt);
            }
        }
        else if (v == DONT && will[opt])
        {
            will[opt] = false;
            tn(WONT, opt);
        }
        else if (v == WONT && doo[opt])
        {
            doo[opt] = false;
            tn(DONT, opt);
        }
    }

    private void tn(int v, int opt)
    {
        send(new byte[] {(byte) IAC, (byte) v, (byte) opt}, 0, 3);
    }

    /** TERMINAL-TYPE SEND and NEW-ENVIRON SEND: answer with IS. */
    private void subneg(byte[] s)
    {
        // s[0] is the option and s[1] the subcommand. SEND is 1 for both TERMINAL-TYPE and
        // NEW-ENVIRON, so E_SEND serves for both.
        if (s.length < 2 || s[1] != E_SEND)
            return;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(IAC);
        o.write(SB);
        o.write(s[0]);
        o.write(E_IS);
        // The terminal type gets only IAC doubling. The NEW-ENVIRON escaping of bytes 0-3 applies
        // only to variables.
        if ((s[0] & 0xFF) == O_TTYPE)
            esc(o, termType(), false);
        else if ((s[0] & 0xFF) == O_ENV)
        {
            List<Object[]> vars = new ArrayList<Object[]>();
            env(vars);
            for (Object[] v : vars)
            {
                // v[0] must be an Integer (E_VAR or E_USERVAR). It is written as a single byte.
                o.write((Integer) v[0]);
                esc(o, v[1], true);
                o.write(E_VALUE);
                esc(o, v[2], true);
            }
        }
        else
            return;
        o.write(IAC);
        o.write(SE);
        send(o.toByteArray(), 0, o.size());
    }

    /** Writes a String (ASCII) or byte[] value, IAC doubled, and for NEW-ENVIRON the codes 0-3 escaped. */
    private static void esc(ByteArrayOutputStream o, Object v, boolean env)
    {
        // A String is sent as ISO-8859-1, so characters above U+00FF go out as '?'.
        byte[] b = v instanceof byte[] ? (byte[]) v : ((String) v).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        for (byte x : b)
        {
            // Bytes 0..3 would read as VAR, VALUE, ESC or USERVAR, so they are prefixed with ESC.
            // Example: byte 0x01 goes out as 02 01.
            if (env && (x & 0xFF) <= E_USERVAR)
                o.write(E_ESC);
            o.write(x);
            if ((x & 0xFF) == IAC)
                o.write(IAC);
        }
    }

    /** Sends a record: GDS header with flow type, flag byte and opcode, then data; IAC doubled, IAC EOR. */
    protected void sendRecord(int flow, int flags, int opcode, byte[] data, int len)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream(len + 16);
        // The length field counts the 10 header bytes plus the data, before IAC doubling. Example:
        // len 5 gives n = 15, sent as 00 0F. It holds 16 bits only.
        int n = len + 10;
        // Byte 6 is the variable header length 4, covering bytes 6..9: the flags byte, a second
        // flag byte (always 0 here) and the opcode.
        byte[] h = {(byte) (n >> 8), (byte) n, 0x12, (byte) 0xA0, (byte) (flow >> 8), (byte) flow, 4,
            (byte) flags, 0, (byte) opcode};
        for (int i = 0; i < n; i++)
        {
            // Header bytes are doubled too, for example a length or flow byte of 0xFF.
            int b = (i < 10 ? h[i] : data[i - 10]) & 0xFF;
            o.write(b);
            if (b == IAC)
                o.write(IAC);
        }
        o.write(IAC);
        o.write(EOR);
        send(o.toByteArray(), 0, o.size());
    }

    /** The data offset of a received record: 6 plus the variable header length. */
    static int dataStart(byte[] r)
    {
        // Skips the length, record type and flow type (2 bytes each). With the usual variable
        // header length 4, data starts at 10.
        return 6 + (r[6] & 0xFF);
    }

    /**
     * Reads the startup response record (flow 0x9000): returns its 4 character response code
     * and keeps the device name the host gave. Codes starting with 'I' are successes (I902
     * "session started"), others (e.g. 8902 "device not available") are errors.
     */
    protected String startup(byte[] r, int len)
    {
        // The response code sits 5 bytes into the data. With data at 10, the code is at 15..18 and
        // the device name at 27..36.
        int p = dataStart(r) + 5;
        // Too short for a response code: null.
        if (p + 4 > len)
            return null;
        String code = ebc(r, p, 4);
        // The device name is kept only when all 10 of its bytes are present; otherwise assignedDev
        // stays as it was.
        if (p + 22 <= len)
            assignedDev = ebc(r, p + 12, 10).trim();
        return code;
    }

    /** A 4 digit error code as a number (for the update's connection state), or 1. */
    static int codeNum(String code)
    {
        try
        {
            // Non-numeric codes (e.g. "I902") and values below 1 both give 1, so the result is
            // never 0. Example: "8902" gives 8902.
            return Math.max(1, Integer.parseInt(code.trim()));
        }
        catch (RuntimeException e)
        {
            return 1;
        }
    }

    static String ebc(byte[] b, int off, int n)
    {
        char[] c = new char[n];
        // The byte is masked to 0..255 so that it indexes the 256-entry table.
        for (int i = 0; i < n; i++)
            c[i] = E2U[b[off + i] & 0xFF];
        return new String(c);
    }

    public boolean SendKeepAlive()
    {
        send(new byte[] {(byte) IAC, (byte) NOP}, 0, 2);
        return true;
    }

    public String m_getSLUname()
    {
        // The host-assigned name takes precedence over the configured one. An empty name counts as
        // none and gives null.
        String d = assignedDev != null ? assignedDev : devName();
        return d == null || d.length() == 0 ? null : d;
    }
}
