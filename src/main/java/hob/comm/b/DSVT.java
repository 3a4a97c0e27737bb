package hob.comm.b;

import hob.comm.DSSUP;
import hob.comm.PrtOut;
import hob.te.HobAction;
import hob.te.PS;
import hob.te.SCVTTELNET;
import hob.te.SchConn;
import hob.te.SchDisp;
import hob.te.SchOthers;
import hob.te.Soul;
import hob.te.SubConn;
import hob.tools.PrnInfo;
import hob.tools.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BiConsumer;

/**
 * The VT data stream: a VT100/VT220 terminal over telnet (protocol 3) or over an SSH channel
 * (protocol 7, or 3 with SubConn.ssh; the bytes are the channel's, no telnet).
 * <p>
 * Telnet (RFC 854): the terminal agrees to BINARY, SGA, TERMINAL-TYPE (RFC 1091) and NAWS
 * (RFC 1073) for itself, and to BINARY, ECHO and SGA for the host; everything else is refused.
 * While the host does not echo, typed characters are echoed locally.
 * <p>
 * Settings read at each connect:
 * <ul>
 * <li>SchConn.terminal: 0 VT100, 1 VT101, 2 VT102, 3 VT220, 4 VT240, 5 VT320, 6 VT340 (the
 * terminal type sent and the device attributes). A custom name SCVTTELNET.custData is sent
 * instead when set; with SCVTTELNET.termTypeNeg not 0 the host may ask again for VT100 as a
 * second choice (RFC 1091 list)</li>
 * <li>SchConn.send7bit: 7-bit controls in replies and keys, UTF-8 text; otherwise 8-bit controls
 * (C1 received and sent as single bytes) and ISO Latin-1 text</li>
 * <li>SchDisp: Columns/Lines (screen size), ModeSRM (local echo), ModeLNM (new line mode),
 * ModeDECAWM (auto wrap), TabFormat (tab stops: a list of columns from 1, "+n" meaning every
 * n columns after the previous stop, e.g. "+8")</li>
 * <li>SchOthers: CharSetMode 1 (DECNRCM) with NationalSet 0..11 (North American, British,
 * Dutch, Finnish, French, French Canadian, German, Italian, Norwegian/Danish, Spanish, Swedish,
 * Swiss) as the 7-bit set in G0 and for the keyboard; AnswerBackMessage (sent on ENQ);
 * ModeDECCKM/ModeDECKPM (initial cursor and keypad modes); LockUserPrefs (the host may not
 * change column mode, screen mode or tab stops); LockUserKeys (reported by DSR ?25n)</li>
 * <li>SCVTTELNET.prnsArr[prnTyp]: the printer for media copy (CSI 5i .. CSI 4i passes the data
 * through, CSI i / 0i prints the screen, CSI 1i the cursor line)</li>
 * </ul>
 * The screen is kept here and copied into the PS by display(). DEC line drawing characters are
 * kept as Unicode box characters and shown with the raster font's own box codes when the raster
 * font is on. The keyboard is never locked; setCursor cannot move the host's cursor.
 */
public class DSVT extends DSSUP
{
    /** Terminal names by SchConn.terminal. */
    private static final String[] TERMS = {"VT100", "VT101", "VT102", "VT220", "VT240", "VT320", "VT340"};
    /** The national sets (SchOthers NationalSet order): SCS designator and the characters that
     * replace # @ [ \ ] ^ _ ` { | } ~ */
    private static final String NRC_IDS = "BA4CRQKYEZH=";
    /**
     * Twelve characters per set, in the same order as NRC_POS and indexed like NRC_IDS. Set 0
     * equals ASCII.
     */
    private static final String[] NRC = {"#@[\\]^_`{|}~", "\u00a3@[\\]^_`{|}~",
        "\u00a3\u00be\u00ff\u00bd|^_`\u00a8f\u00bc\u00b4", "#@\u00c4\u00d6\u00c5\u00dc_\u00e9\u00e4\u00f6\u00e5\u00fc",
        "\u00a3\u00e0\u00b0\u00e7\u00a7^_`\u00e9\u00f9\u00e8\u00a8", "#\u00e0\u00e2\u00e7\u00ea\u00ee_\u00f4\u00e9\u00f9\u00e8\u00fb",
        "#\u00a7\u00c4\u00d6\u00dc^_`\u00e4\u00f6\u00fc\u00df", "\u00a3\u00a7\u00b0\u00e7\u00e9^_\u00f9\u00e0\u00f2\u00e8\u00ec",
        "#\u00c4\u00c6\u00d8\u00c5\u00dc_\u00e4\u00e6\u00f8\u00e5\u00fc", "\u00a3\u00a7\u00a1\u00d1\u00bf^_`\u00b0\u00f1\u00e7~",
        "#\u00c9\u00c4\u00d6\u00c5\u00dc_\u00e9\u00e4\u00f6\u00e5\u00fc", "\u00f9\u00e0\u00e9\u00e7\u00ea\u00ee\u00e8\u00f4\u00e4\u00f6\u00fc\u00fb"};
    private static final String NRC_POS = "#@[\\]^_`{|}~";
    /** DEC special graphics for 0x5f .. 0x7e */
    private static final String DEC_GRAPHICS = " \u25c6\u2592\u2409\u240c\u240d\u240a\u00b0\u00b1\u2424\u240b"
        + "\u2518\u2510\u250c\u2514\u253c\u23ba\u23bb\u2500\u23bc\u23bd\u251c\u2524\u2534\u252c\u2502"
        + "\u2264\u2265\u03c0\u2260\u00a3\u00b7";
    /** Characters the raster font lacks (first string) and the codes shown for them. */
    private static final String RASTER_FROM = "\u2500\u2502\u250c\u2510\u2514\u2518\u251c\u2524\u252c\u2534\u253c"
        + "\u2501\u2503\u250f\u2513\u2517\u251b\u2523\u252b\u2533\u253b\u254b"
        + "\u2550\u2551\u2554\u2557\u255a\u255d\u2560\u2563\u2566\u2569\u256c\u256d\u256e\u2570\u256f"
        + "\u25c6\u2592\u23ba\u23bb\u23bc\u23bd\u2264\u2265\u03c0\u2260\u2409\u240c\u240d\u240a\u2424\u240b";
    /**
     * Matches RASTER_FROM position by position. Heavy and double lines get the same codes as light
     * ones.
     */
    private static final String RASTER_TO = "\u0081\u0082\u0090\u0091\u0092\u0093\u0098\u0099\u009a\u009b\u009c"
        + "\u0081\u0082\u0090\u0091\u0092\u0093\u0098\u0099\u009a\u009b\u009c"
        + "\u0081\u0082\u0090\u0091\u0092\u0093\u0098\u0099\u009a\u009b\u009c\u0090\u0091\u0092\u0093"
        + "*#\u00af--_<>p#\u00bb\u00a6\u00ab\u00ac\u00b6\u00a6";
    /** ANSI colour number to the attribute word's colour index. */
    private static final int[] COLOUR = {0, 2, 4, 6, 1, 3, 5, 7};

    private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250,
        SE = 240, NOP = 241;
    private static final int T_BINARY = 0, T_ECHO = 1, T_SGA = 3, T_TTYPE = 24, T_NAWS = 31;

    /**
     * GROUND text, ESC after escape, CSI in a control sequence, STR inside a DCS/OSC/PM/APC/SOS
     * string, STR_ESC after ESC inside one.
     */
    private static final int GROUND = 0, ESC = 1, CSI = 2, STR = 3, STR_ESC = 4;

    // ---- settings (read at each connect)
    private boolean telnet = true, bit7 = true, lockPrefs, lockKeys;
    /**
     * 3 is VT220 (TERMS[3]), used until settings are read.
     */
    private int terminal = 3, natSet = -1;
    private String answerback = "";
    /** The terminal type names offered (termNames). */
    private ArrayList<String> ttypes = new ArrayList<String>(Arrays.asList(TERMS[3]));
    private SchDisp disp;
    private SchOthers others;
    private PrnInfo printer;

    /**
     * Over SSH: told each new screen size (columns, rows) so that the channel's pseudo terminal
     * follows it, as NAWS does over telnet; set by the SSH connect (hob.ssh.Init02).
     */
    public BiConsumer<Integer, Integer> ptySize;

    // ---- screen
    private char[] scr;
    private int[] att;
    private int row, col, top, bottom, attr = PS.ATTR_DEFAULT;
    private boolean wrapPending;
    private boolean[] tabs;
    /** Modes: DECCKM, DECKPAM, DECAWM, DECOM, IRM, LNM, DECTCEM, DECSCNM, local echo (SRM reset). */
    private boolean appCursor, appKeypad, autoWrap = true, originMode, insertMode, newLine,
        cursorOn = true, reverseScreen, localEcho;
    /** Character sets G0..G3 (SCS final characters), the set in GL, a single shift (2, 3 or 0). */
    private final char[] g = {'B', 'B', 'B', 'B'};
    private int gl, single;
    /** Saved cursor (DECSC): row, col, attr, gl, origin mode; and the sets. */
    private int[] saved = {0, 0, PS.ATTR_DEFAULT, 0, 0};
    private char[] savedG = {'B', 'B', 'B', 'B'};

    // ---- parser
    private int state;
    /**
     * -1 marks a parameter that was not given; p() and the 0 checks rely on this.
     */
    private final int[] par = new int[16];
    private int npar;
    private char priv, inter;
    /**
     * The number of UTF-8 continuation bytes still expected, and the code point built so far.
     */
    private int u8need, u8cp;

    // ---- telnet
    private int tnState;
    private final boolean[] us = new boolean[256], him = new boolean[256];
    private final ByteArrayOutputStream sb = new ByteArrayOutputStream();
    /**
     * Counts the TERMINAL-TYPE SENDs of this connection, selecting the next name to offer.
     */
    private int ttypeAsked;

    // ---- printer: controller mode, the start of its end sequence seen so far, jobs to write
    private boolean prtCtrl;
    /**
     * The leading part of CSI 4 i matched so far. It is not yet print data, since it may end the
     * job.
     */
    private String prtHeld = "";
    private final ByteArrayOutputStream prtData = new ByteArrayOutputStream();
    /** Data of print jobs not yet written; null ends a job. */
    private final ArrayList<byte[]> prtQueue = new ArrayList<byte[]>();
    private PrtOut prt;

    // ---- changes since the last update array
    private int lo = Integer.MAX_VALUE, hi = -1;
    private boolean bell, format, oia;

    // ---- paste (writeInPS): where and when the last line was written
    private int lastWritePos = -1;
    private long lastWriteTime;

    public DSVT(Soul soul)
    {
        super(soul);
        readSettings();
        reset();
        // The size at construction is the initial one and is not reported as a format change.
        format = false;
    }

    // ================================================================ settings and reset

    /** Reads the session's settings; without a session (or while it is built) the defaults stay. */
    private void readSettings()
    {
        try
        {
            SchConn conn = conn();
            SubConn sub = conn.getSubConnection();
            // Protocol 7 or an SSH sub-connection: the bytes carry no telnet commands.
            telnet = conn.getProtocolType() != 7 && (sub == null || !sub.ssh);
            bit7 = conn.send7bit;
            terminal = model(conn);
            ttypes = termNames(conn);
            printer = vtPrinter(conn);
            disp = (SchDisp) soul.getScheme(228613);
            others = (SchOthers) soul.getScheme(229133);
        }
        catch (RuntimeException e)
        {
            // no session around this data stream (yet)
        }
        if (others != null)
        {
            // A national set applies only in DECNRCM mode and with a valid index; otherwise -1.
            natSet = others.vtChSetMode == 1 && others.vtNatSet >= 0 && others.vtNatSet < NRC.length
                ? others.vtNatSet : -1;
            answerback = others.vtAnsMess != null ? others.vtAnsMess : "";
            lockPrefs = others.vtLockPref;
            lockKeys = others.vtLockKys;
        }
    }

    /** The VT model of the settings: SchConn.terminal, VT220 when out of range. */
    private static int model(SchConn conn)
    {
        return conn.terminal >= 0 && conn.terminal < TERMS.length ? conn.terminal : 3;
    }

    /**
     * The terminal type names of the settings, first choice first: the custom name when set, the
     * VT model's, and VT100 with termTypeNeg. Telnet offers them in turn (RFC 1091); an SSH
     * channel asks for the first as its pseudo terminal's type.
     */
    public static ArrayList<String> termNames(SchConn conn)
    {
        ArrayList<String> names = new ArrayList<String>();
        SubConn sub = conn.getSubConnection();
        SCVTTELNET vt = sub instanceof SCVTTELNET ? (SCVTTELNET) sub : null;
        if (vt != null && vt.custData != null && vt.custData.trim().length() > 0)
            names.add(vt.custData.trim());
        names.add(TERMS[model(conn)]);
        if (vt != null && vt.termTypeNeg != 0 && !names.contains("VT100"))
            names.add("VT100");
        return names;
    }

    /** The terminal's power-up state (RIS): the settings' size, modes and tab stops; blank. */
    private void reset()
    {
        int c = 80, r = 24;
        if (disp != null)
        {
            // Clamped to 2..255 columns and 2..100 rows. Example: 300 columns becomes 255.
            c = Math.max(2, Math.min(disp.cols, 255));
            r = Math.max(2, Math.min(disp.rows, 100));
        }
        resize(c, r);
        // After resize, because softReset takes the bottom margin from irowa. The settings' modes
        // are applied afterwards, because softReset clears the cursor and keypad modes.
        softReset();
        autoWrap = disp == null || disp.autoWrap;
        newLine = disp != null && disp.newlineMode;
        localEcho = disp != null && disp.localEcho;
        appCursor = others != null && others.vtCursor == 1;
        appKeypad = others != null && others.vtKeyPad == 1;
        reverseScreen = false;
        single = 0;
        Arrays.fill(savedG, g[0]);
        state = GROUND;
        u8need = 0;
    }

    /** DECSTR: modes, margins, character sets and rendition to their defaults. */
    private void softReset()
    {
        insertMode = originMode = false;
        cursorOn = true;
        appCursor = appKeypad = false;
        autoWrap = disp == null || disp.autoWrap;
        top = 0;
        bottom = irowa - 1;
        // With a national set on, it is designated into all of G0..G3.
        Arrays.fill(g, natSet >= 0 ? NRC_IDS.charAt(natSet) : 'B');
        gl = 0;
        attr = PS.ATTR_DEFAULT;
        saved = new int[] {0, 0, PS.ATTR_DEFAULT, 0, 0};
    }

    /** A new blank screen of c x r cells: margins, cursor and tab stops reset, the size reported. */
    private void resize(int c, int r)
    {
        // Only a real size change is reported as a format change.
        if (c != icola || r != irowa)
            format = true;
        icola = c;
        irowa = r;
        scr = new char[c * r];
        att = new int[c * r];
        Arrays.fill(scr, ' ');
        Arrays.fill(att, PS.ATTR_DEFAULT);
        row = col = top = 0;
        bottom = r - 1;
        wrapPending = false;
        tabs = new boolean[c];
        setTabs(disp != null ? disp.tabFmtString : "+8");
        dirty(0, scr.length - 1);
        // Every new size is reported; sendNaws sends only once NAWS is agreed (telnet) or when
        // ptySize is set (SSH).
        sendNaws();
    }

    /** Tab stops from the TabFormat text: columns from 1, "+n" = every n after the previous stop. */
    private void setTabs(String fmt)
    {
        // last is the 0-based column of the previous stop. Example: "+8" sets 0-based 8, 16, ...
        // (columns 9, 17, ...). "5,+4" sets 4, 8, 12, ...
        int last = 0;
        // A null setting becomes the text "null", which parses to no stop.
        for (String t : String.valueOf(fmt).split("[,; ]+"))
        {
            try
            {
                if (t.startsWith("+"))
                {
                    int n = Integer.parseInt(t.substring(1));
                    // n > 0 keeps "+0" or "+-3" from looping forever.
                    for (int c = last + n; n > 0 && c < tabs.length; c += n)
                        tabs[last = c] = true;
                }
                else if (t.length() > 0)
                {
                    last = Integer.parseInt(t) - 1;
                    if (last >= 0 && last < tabs.length)
                        tabs[last] = true;
                }
            }
            catch (NumberFormatException e)
            {
                // not a stop
            }
        }
    }

    // ================================================================ connection

    /**
     * A new connection starts the terminal afresh from the settings; null (disconnect) blanks the
     * screen and ends a print job.
     */
    public void setstream(DataOutputStream out)
    {
        int[] u;
        synchronized (this)
        {
            super.setstream(out);
            Arrays.fill(us, false);
            Arrays.fill(him, false);
            tnState = ttypeAsked = 0;
            // A disconnect keeps the settings read at the last connect.
            if (out != null)
                readSettings();
            reset();
            prtCtrl = false;
            prtHeld = "";
            // null ends any print job in progress, so a reconnect never appends to it.
            prtQueue.add(null);
            oia = true;
            u = take();
        }
        // The printer is written and the updates are pushed outside the lock, because PrtOut and
        // Comm may block.
        flushPrinter();
        if (out != null)
        {
            try
            {
                soul.getComm().processUpdates(u, true, false);
            }
            catch (RuntimeException e)
            {
                // no Comm (data stream used on its own)
            }
        }
    }

    /** Telnet: IAC NOP, and the timer goes on. Over SSH there is nothing to send. */
    public boolean SendKeepAlive()
    {
        // false over SSH: nothing is sent.
        if (!telnet)
            return false;
        send(new byte[] {(byte) IAC, (byte) NOP}, 0, 2);
        return true;
    }

    public int[] procstream(byte[] buf, int len)
    {
        int[] u;
        synchronized (this)
        {
            if (!telnet)
                feed(buf, 0, len);
            else
                telnetIn(buf, len);
            // All print data of this block is queued as one chunk and written after the lock is
            // released.
            if (prtData.size() > 0)
                prtQueue.add(prtData.toByteArray());
            prtData.reset();
            u = take();
        }
        flushPrinter();
        return u;
    }

    /** Takes the telnet commands out of the received bytes and feeds the data to the terminal. */
    private void telnetIn(byte[] buf, int len)
    {
        // Removing telnet commands only shrinks the data, so len bytes always suffice.
        byte[] data = new byte[len];
        int n = 0;
        for (int i = 0; i < len; i++)
        {
            int b = buf[i] & 0xFF;
            switch (tnState)
            {
                case 0:
                    if (b == IAC)
                        tnState = 1;
                    else
                        data[n++] = (byte) b;
                    break;
                case 1:
                    if (b == IAC)
                    {
                        data[n++] = (byte) b;
                        tnState = 0;
                    }
                    else if (b >= WILL && b <= DONT)
                        tnState = b;
                    else if (b == SB)
                    {
                        sb.reset();
                        tnState = 2;
                    }
                    else
                        tnState = 0;
                    break;
                case 2:
                    if (b == IAC)
                        tnState = 3;
                    else
                        sb.write(b);
                    break;
                case 3:
                    if (b == SE)
                    {
                        subneg(sb.toByteArray());
                        tnState = 0;
                    }
                    else
                    {
                        sb.write(b);
                        tnState = 2;
                    }
                    break;
                default:
                    // the data so far comes first: a mode may change with the option
                    feed(data, 0, n);
                    n = 0;
                    option(tnState, b);
                    tnState = 0;
            }
        }
        feed(data, 0, n);
    }

    /** Answers WILL/WONT/DO/DONT: agrees to the supported options once, refuses the others. */
    private void option(int cmd, int opt)
    {
        boolean ours = cmd == DO || cmd == DONT, on = cmd == DO || cmd == WILL;
        boolean[] st = ours ? us : him;
        boolean ok = ours ? opt == T_BINARY || opt == T_SGA || opt == T_TTYPE || opt == T_NAWS
            : opt == T_BINARY || opt == T_ECHO || opt == T_SGA;
        // Each supported option is agreed to once; repeated requests get no answer, so the sides
        // cannot loop. Turning off an option that is already off gets no answer either.
        if (on && ok && !st[opt])
        {
            st[opt] = true;
            tnSend(ours ? WILL : DO, opt);
            if (ours && opt == T_NAWS)
                sendNaws();
        }
        else if (on && !ok)
            tnSend(ours ? WONT : DONT, opt);
        else if (!on && st[opt])
        {
            st[opt] = false;
            tnSend(ours ? WONT : DONT, opt);
        }
    }

    private void tnSend(int cmd, int opt)
    {
        send(new byte[] {(byte) IAC, (byte) cmd, (byte) opt}, 0, 3);
    }

    /** TERMINAL-TYPE SEND: the next name of the list (the last one repeated when it ends). */
    private void subneg(byte[] b)
    {
        // Only TERMINAL-TYPE SEND (subcommand 1) is answered.
        if (b.length < 2 || (b[0] & 0xFF) != T_TTYPE || b[1] != 1)
            return;
        // Example: names [custom, VT220, VT100] are offered in that order; after that VT100
        // repeats, which tells the host the list is exhausted (RFC 1091).
        String name = ttypes.get(Math.min(ttypeAsked++, ttypes.size() - 1));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(IAC);
        o.write(SB);
        o.write(T_TTYPE);
        o.write(0);
        o.writeBytes(name.getBytes(StandardCharsets.ISO_8859_1));
        o.write(IAC);
        o.write(SE);
        send(o.toByteArray(), 0, o.size());
    }

    /** NAWS: the screen size, once the option is agreed; over SSH ptySize is told. */
    private void sendNaws()
    {
        if (!telnet && ptySize != null)
            ptySize.accept(icola, irowa);
        if (!telnet || !us[T_NAWS])
            return;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(IAC);
        o.write(SB);
        o.write(T_NAWS);
        // Width and height as 16-bit values. Example: 132x24 sends 0 132 0 24; a byte of 255 is
        // doubled.
        for (int v : new int[] {icola >> 8, icola & 0xFF, irowa >> 8, irowa & 0xFF})
        {
            o.write(v);
            if (v == IAC)
                o.write(v);
        }
        o.write(IAC);
        o.write(SE);
        send(o.toByteArray(), 0, o.size());
    }

    /** Sends text to the host: encoded, IAC doubled and CR as CR NUL on a non-binary telnet line. */
    private void out(String s)
    {
        // UTF-8 in 7-bit mode, otherwise ISO-8859-1 (unmappable characters become '?').
        byte[] b = s.getBytes(bit7 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        if (telnet)
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream(b.length + 8);
            for (int i = 0; i < b.length; i++)
            {
                o.write(b[i]);
                if ((b[i] & 0xFF) == IAC)
                    o.write(IAC);
                else if (b[i] == '\r' && !us[T_BINARY] && (i + 1 == b.length || b[i + 1] != '\n'))
                    o.write(0);
            }
            b = o.toByteArray();
        }
        send(b, 0, b.length);
    }

    // ================================================================ received data

    /** Terminal data: printer controller mode, else decoded (UTF-8 or Latin-1) into the parser. */
    private void feed(byte[] b, int off, int len)
    {
        for (int i = off; i < off + len; i++)
        {
            int c = b[i] & 0xFF;
            if (prtCtrl)
            {
                printerByte(c);
                continue;
            }
            // In 8-bit mode every byte is one Latin-1 character, including C1 controls. In UTF-8
            // mode ASCII passes straight when no sequence is open.
            if (!bit7 || (c < 0x80 && u8need == 0))
            {
                ch(c);
                continue;
            }
            if (c >= 0x80 && c < 0xC0 && u8need > 0)
            {
                u8cp = (u8cp << 6) | (c & 0x3F);
                if (--u8need == 0)
                    ch(u8cp);
                continue;
            }
            // A broken sequence yields U+FFFD, and the current byte is then handled on its own.
            if (u8need > 0)
            {
                u8need = 0;
                ch(0xFFFD);
            }
            // Lead bytes C2..F4. Example: E2 expects 2 more bytes and keeps E2 & 0x0F = 2. Other
            // bytes, including stray continuation bytes, fall through as Latin-1.
            if (c >= 0xC2 && c <= 0xF4)
            {
                u8need = c < 0xE0 ? 1 : c < 0xF0 ? 2 : 3;
                u8cp = c & (0x3F >> u8need);
            }
            else
                ch(c); // not UTF-8: taken as Latin-1 (0x80-0x9F are C1 controls)
        }
    }

    /** Controller mode: everything goes to the printer up to CSI 4 i (ESC [ 4 i, or 9B 4 i in 8-bit mode). */
    private void printerByte(int c)
    {
        // The end sequence is matched byte by byte, so it may be split across blocks.
        String t = prtHeld + (char) c;
        if (t.equals("\033[4i") || !bit7 && t.equals("\u009b4i"))
        {
            prtCtrl = false;
            prtHeld = "";
            prtQueue.add(prtData.toByteArray());
            prtQueue.add(null);
            prtData.reset();
        }
        else if ("\033[4i".startsWith(t) || !bit7 && "\u009b4i".startsWith(t))
            prtHeld = t;
        else if (prtHeld.length() > 0)
        {
            prtData.writeBytes(prtHeld.getBytes(StandardCharsets.ISO_8859_1));
            prtHeld = "";
            // The held bytes become print data. The current byte is tried again, since it may
            // start a new end sequence (e.g. ESC ESC [ 4 i).
            printerByte(c);
        }
        else
            prtData.write(c);
    }

    /** One received character. */
    private void ch(int c)
    {
        // DCS, OSC, PM, APC and SOS strings are skipped up to ST (ESC \\, or BEL)
        if (state == STR)
        {
            // ESC may begin ST. CAN and SUB abort the string; BEL and 0x9C end it.
            if (c == 0x1B)
                state = STR_ESC;
            else if (c == 0x9C || c == 7 || c == 0x18 || c == 0x1A)
                state = GROUND;
            return;
        }
        if (state == STR_ESC)
        {
            state = GROUND;
            if (c == '\\')
                return;
            // ESC not followed by '\' starts a new escape sequence, and the current character is
            // then handled in ESC state.
            control(0x1B);
        }
        // C0 controls act even in the middle of an ESC or CSI sequence, which continues
        // afterwards.
        if (c < 0x20 || c == 0x7F)
            control(c);
        else if (c >= 0x80 && c < 0xA0)
            escFinal((char) (c - 0x40), (char) 0);
        else if (state == ESC)
        {
            if (c < 0x30)
                inter = (char) c;
            else
            {
                state = GROUND;
                escFinal((char) c, inter);
            }
        }
        else if (state == CSI)
            csiChar(c);
        else
            print(c);
    }

    private void control(int c)
    {
        switch (c)
        {
            case 5: // ENQ
                out(answerback);
                break;
            case 7:
                bell = true;
                break;
            case 8:
                if (col > 0)
                    col--;
                wrapPending = false;
                break;
            case 9:
                // Moves at least one column, stopping at the next stop or at the last column.
                while (col < icola - 1 && !tabs[++col])
                {
                }
                wrapPending = false;
                break;
            case 10:
            case 11:
            case 12:
                lineFeed();
                // In new line mode LF, VT and FF also return to column 0.
                if (newLine)
                    col = 0;
                break;
            case 13:
                col = 0;
                wrapPending = false;
                break;
            case 14:
                gl = 1;
                break;
            case 15:
                gl = 0;
                break;
            case 0x18: // CAN, SUB
            case 0x1A:
                state = GROUND;
                break;
            case 0x1B:
                state = ESC;
                inter = 0;
                break;
            default:
                // NUL, DEL and the others are ignored
        }
    }

    /** ESC final (or the C1 control final-0x40) with one intermediate character or 0. */
    private void escFinal(char f, char in)
    {
        if (in == '(' || in == ')' || in == '*' || in == '+')
        {
            // '(' ')' '*' '+' select G0, G1, G2, G3.
            g[in - '('] = f;
            return;
        }
        if (in == '#')
        {
            if (f == '8') // DECALN
            {
                Arrays.fill(scr, 'E');
                Arrays.fill(att, PS.ATTR_DEFAULT);
                top = 0;
                bottom = irowa - 1;
                originMode = false;
                home();
                dirty(0, scr.length - 1);
            }
            return;
        }
        if (in != 0)
            return;
        // The C1 path arrives here in any state, so the state is set again.
        state = GROUND;
        switch (f)
        {
            case '[':
                state = CSI;
                npar = 0;
                Arrays.fill(par, -1);
                priv = inter = 0;
                break;
            case 'P': // DCS, SOS, OSC, PM, APC
            case 'X':
            case ']':
            case '^':
            case '_':
                state = STR;
                break;
            case 'D': // IND
                lineFeed();
                break;
            case 'E': // NEL
                lineFeed();
                col = 0;
                break;
            case 'H': // HTS
                // With LockUserPrefs the host cannot change tab stops.
                if (!lockPrefs)
                    tabs[col] = true;
                break;
            case 'M': // RI
                wrapPending = false;
                // At the top margin RI scrolls the region down; above it, RI only moves up,
                // stopping at row 0.
                if (row == top)
                    scroll(top, bottom, -1);
                else if (row > 0)
                    row--;
                break;
            case 'N': // SS2, SS3
            case 'O':
                // 'N' gives 2 (G2), 'O' gives 3 (G3), for the next character only.
                single = f - 'L';
                break;
            case 'n': // LS2, LS3
            case 'o':
                // 'n' gives GL = G2, 'o' gives GL = G3.
                gl = f - 'l';
                break;
            case '7': // DECSC
                saved = new int[] {row, col, attr, gl, originMode ? 1 : 0};
                savedG = g.clone();
                break;
            case '8': // DECRC
                // Clamped because the screen may have shrunk since DECSC.
                row = Math.min(saved[0], irowa - 1);
                col = Math.min(saved[1], icola - 1);
                attr = saved[2];
                gl = saved[3];
                originMode = saved[4] != 0;
                System.arraycopy(savedG, 0, g, 0, 4);
                wrapPending = false;
                break;
            case '=':
                appKeypad = true;
                break;
            case '>':
                appKeypad = false;
                break;
            case 'c': // RIS
                reset();
                break;
            case 'Z': // DECID
                deviceAttributes();
                break;
            default:
        }
    }

    private void csiChar(int c)
    {
        if (c >= '0' && c <= '9')
        {
            if (npar == 0)
                npar = 1;
            // par[] holds -1 until a digit arrives, hence the max with 0. Values cap at 9999.
            // Example: "12" gives 1, then 12.
            if (npar <= par.length)
                par[npar - 1] = Math.min(Math.max(par[npar - 1], 0) * 10 + c - '0', 9999);
        }
        else if (c == ';')
            npar = Math.min(Math.max(npar, 1) + 1, par.length);
        else if (c >= '<' && c <= '?')
            priv = (char) c;
        else if (c < 0x30)
            inter = (char) c;
        else if (c >= 0x40)
        {
            state = GROUND;
            csi((char) c);
        }
    }

    /** Parameter i, or def when it is missing or 0. */
    private int p(int i, int def)
    {
        // 0 counts as missing, as VT defaults require (e.g. CUU 0 moves 1).
        return i < par.length && par[i] > 0 ? par[i] : def;
    }

    private void csi(char f)
    {
        if (inter == '!' && f == 'p') // DECSTR
        {
            softReset();
            return;
        }
        // With a private marker only h, l, n, c, J and K are handled; so '?J' and '?K' act as ED
        // and EL. Any other intermediate is ignored.
        if (inter != 0 || priv != 0 && "hlncJK".indexOf(f) < 0)
            return;
        int n = p(0, 1);
        switch (f)
        {
            case 'A':
                // The top margin stops the cursor only when starting at or below it. Example: top
                // 5, row 8, n 10 gives row 5; from row 3 it gives row 0.
                go(Math.max(row - n, row >= top ? top : 0), col);
                break;
            case 'B':
                go(Math.min(row + n, row <= bottom ? bottom : irowa - 1), col);
                break;
            case 'C':
                go(row, col + n);
                break;
            case 'D':
                go(row, col - n);
                break;
            case 'H':
            case 'f':
                // In origin mode rows count from the top margin; go clamps the result.
                go((originMode ? top : 0) + p(0, 1) - 1, p(1, 1) - 1);
                break;
            case 'G': // CHA
                go(row, n - 1);
                break;
            case 'd': // VPA
                go((originMode ? top : 0) + n - 1, col);
                break;
            case 'J': // ED, EL: 0 from the cursor, 1 up to it, 2 all
            case 'K':
                // A missing parameter (-1) acts as 0. Values above 2 do nothing.
                if (par[0] <= 2)
                {
                    int cur = row * icola + col, first = f == 'J' ? 0 : row * icola;
                    int last = f == 'J' ? scr.length - 1 : first + icola - 1;
                    // Example: EL 1 at row 2, column 10, 80 columns blanks cells 160..170.
                    erase(par[0] <= 0 ? cur : first, par[0] == 1 ? cur : last);
                }
                break;
            case 'X': // ECH
                erase(row * icola + col, row * icola + Math.min(col + n, icola) - 1);
                break;
            case '@': // ICH, DCH
            case 'P':
            {
                int p = row * icola + col, len = icola - col;
                // At most the cells from the cursor to the line end. Example: column 78 of 80 with
                // n 5 gives n 2.
                n = Math.min(n, len);
                if (f == '@')
                    System.arraycopy(scr, p, scr, p + n, len - n);
                else
                    System.arraycopy(scr, p + n, scr, p, len - n);
                if (f == '@')
                    System.arraycopy(att, p, att, p + n, len - n);
                else
                    System.arraycopy(att, p + n, att, p, len - n);
                // Blanks the cells opened at the cursor (ICH) or vacated at the line end (DCH).
                erase(f == '@' ? p : p + len - n, f == '@' ? p + n - 1 : p + len - 1);
                dirty(p, p + len - 1);
                wrapPending = false;
                break;
            }
            case 'L': // IL, DL
            case 'M':
                // IL and DL act only with the cursor inside the margins.
                if (row >= top && row <= bottom)
                {
                    scroll(row, bottom, f == 'L' ? -n : n);
                    col = 0;
                }
                break;
            case 'r': // DECSTBM
            {
                // Example: "CSI 5;20 r" on 24 rows gives top 4, bottom 19; a missing bottom means
                // the last row. The region must span at least two lines.
                int t = p(0, 1) - 1, b = Math.min(p(1, irowa), irowa) - 1;
                if (t < b)
                {
                    top = t;
                    bottom = b;
                    home();
                }
                break;
            }
            case 'm':
                sgr();
                break;
            case 'g': // TBC
                // TBC 0 or missing clears the stop at the cursor; TBC 3 clears all.
                if (!lockPrefs && par[0] <= 0)
                    tabs[col] = false;
                else if (!lockPrefs && par[0] == 3)
                    Arrays.fill(tabs, false);
                break;
            case 'h':
            case 'l':
                for (int i = 0; i < Math.max(npar, 1); i++)
                    mode(par[i], f == 'h');
                break;
            case 'c':
                if (par[0] <= 0)
                {
                    if (priv == '>') // secondary DA: type, firmware version, keyboard
                        reply("[>" + (terminal < 3 ? 0 : terminal < 5 ? 1 : 24) + ";10;0c");
                    else if (priv == 0)
                        deviceAttributes();
                }
                break;
            case 'n':
                if (priv == '?')
                {
                    // 10: printer ready; 13: no printer set.
                    if (par[0] == 15) // printer status
                        reply(printer != null ? "[?10n" : "[?13n");
                    else if (par[0] == 25) // user defined keys locked or not
                        reply(lockKeys ? "[?21n" : "[?20n");
                }
                else if (par[0] == 5)
                    reply("[0n");
                else if (par[0] == 6) // CPR
                    reply("[" + (row - (originMode ? top : 0) + 1) + ";" + (col + 1) + "R");
                break;
            case 'i':
                if (priv == 0)
                    mediaCopy(Math.max(par[0], 0));
                break;
            default:
        }
    }

    /** DA: VT100 with advanced video; VT220 and VT320 with 132 columns and printer port. */
    private void deviceAttributes()
    {
        // Reports 1 for VT100-VT102, 62 for VT220/VT240, 63 for VT320/VT340.
        reply(terminal < 3 ? "[?1;2c" : terminal < 5 ? "[?62;1;2c" : "[?63;1;2c");
    }

    /** Sends CSI (7 or 8 bit) and the rest. */
    private void reply(String s)
    {
        // s starts with '['. In 8-bit mode ESC [ becomes the single byte 9B. Example: "[0n" goes
        // out as 1B 5B 30 6E or as 9B 30 6E.
        out((bit7 ? "\033" : "\u009b") + (bit7 ? s : s.substring(1)));
    }

    private void mode(int m, boolean on)
    {
        if (priv == '?')
        {
            switch (m)
            {
                case 1:
                    appCursor = on;
                    break;
                case 3: // DECCOLM: a new screen of 132 or 80 columns
                    if (!lockPrefs)
                    {
                        // DECCOLM always clears the screen, via resize.
                        resize(on ? 132 : 80, irowa);
                        originMode = false;
                    }
                    break;
                case 5:
                    if (!lockPrefs && reverseScreen != on)
                    {
                        reverseScreen = on;
                        // The reverse screen is applied in display, which flips bit 0x10 in every
                        // cell.
                        dirty(0, scr.length - 1);
                    }
                    break;
                case 6:
                    originMode = on;
                    home();
                    break;
                case 7:
                    autoWrap = on;
                    wrapPending = false;
                    break;
                case 25:
                    cursorOn = on;
                    break;
                default:
            }
        }
        else if (priv == 0)
        {
            if (m == 4)
                insertMode = on;
            else if (m == 12) // SRM set: no local echo
                localEcho = !on;
            else if (m == 20)
                newLine = on;
        }
    }

    private void sgr()
    {
        for (int i = 0; i < Math.max(npar, 1); i++)
        {
            // A missing parameter (-1) counts as 0, a reset.
            int a = Math.max(par[i], 0);
            if (a == 0)
                attr = PS.ATTR_DEFAULT;
            else if (a == 1)
                attr |= 0x100;
            else if (a == 4)
                attr |= 0x20;
            else if (a == 5)
                attr |= 0x40;
            else if (a == 7)
                attr |= 0x10;
            else if (a == 8)
                attr |= 0x1000;
            else if (a == 22)
                attr &= ~0x100;
            else if (a == 24)
                attr &= ~0x20;
            else if (a == 25)
                attr &= ~0x40;
            else if (a == 27)
                attr &= ~0x10;
            else if (a == 28)
                attr &= ~0x1000;
            else if (a >= 30 && a <= 37)
                attr = (attr & ~7) | COLOUR[a - 30];
            else if (a == 39)
                attr = (attr & ~7) | 7;
            else if (a >= 40 && a <= 47)
                attr = (attr & ~0xE00) | PS.toBackground(COLOUR[a - 40]);
            else if (a == 49)
                attr &= ~0xE00;
            else if (a >= 90 && a <= 97)
                attr = (attr & ~7) | COLOUR[a - 90] | 0x100;
            else if (a >= 100 && a <= 107)
                attr = (attr & ~0xE00) | PS.toBackground(COLOUR[a - 100]);
            else if ((a == 38 || a == 48) && i + 1 < npar)
                i += par[i + 1] == 5 ? 2 : 4; // 256 or RGB colours: not shown
        }
    }

    /** A printable character: through the character set in use, wrapped, inserted or written. */
    private void print(int c)
    {
        // Combining marks are dropped, since a cell holds one char.
        if (Character.getType(c) == Character.NON_SPACING_MARK)
            return;
        // A single shift applies to this one character and is then cleared.
        char set = g[single != 0 ? single : gl];
        single = 0;
        if (c < 0x80)
        {
            int k;
            if (set == '0' && c >= 0x5F && c <= 0x7E)
                c = DEC_GRAPHICS.charAt(c - 0x5F);
            else if (set != 'B' && (k = NRC_IDS.indexOf(set)) > 0 && NRC_POS.indexOf(c) >= 0)
                c = NRC[k].charAt(NRC_POS.indexOf(c));
        }
        // Cells are chars, so characters beyond U+FFFF show as U+FFFD.
        if (c > 0xFFFF)
            c = 0xFFFD;
        // The wrap from the last column happens only when the next character arrives, as on a VT.
        if (wrapPending)
        {
            lineFeed();
            col = 0;
        }
        int p = row * icola + col;
        if (insertMode)
        {
            // The rest of the line shifts right, and its last cell is lost.
            int len = icola - col - 1;
            System.arraycopy(scr, p, scr, p + 1, len);
            System.arraycopy(att, p, att, p + 1, len);
            dirty(p, p + len);
        }
        scr[p] = (char) c;
        att[p] = attr;
        dirty(p, p);
        // In the last column the cursor stays put. Without auto wrap the next character overwrites
        // that cell.
        if (col < icola - 1)
            col++;
        else
            wrapPending = autoWrap;
    }

    /** LF, IND: down one line, scrolling at the bottom margin. */
    private void lineFeed()
    {
        wrapPending = false;
        // Below the bottom margin the cursor only moves down, and stops at the last line without
        // scrolling.
        if (row == bottom)
            scroll(top, bottom, 1);
        else if (row < irowa - 1)
            row++;
    }

    /** Scrolls rows t..b up by n lines (down for n &lt; 0); the new lines are blank. */
    private void scroll(int t, int b, int n)
    {
        int lines = b - t + 1, k = Math.min(Math.abs(n), lines);
        // Example: rows 0..23, n 1, 80 columns copies 80.. to 0 (23 rows) and blanks row 23.
        int from = (n > 0 ? t + k : t) * icola, to = (n > 0 ? t : t + k) * icola, len = (lines - k) * icola;
        System.arraycopy(scr, from, scr, to, len);
        System.arraycopy(att, from, att, to, len);
        int blank = (n > 0 ? b - k + 1 : t) * icola;
        erase(blank, blank + k * icola - 1);
        dirty(t * icola, (b + 1) * icola - 1);
    }

    /** Blanks the cells from..to with the current background colour. */
    private void erase(int from, int to)
    {
        if (from > to)
            return;
        Arrays.fill(scr, from, to + 1, ' ');
        // Erased cells keep the current background with colour 7; all other attributes are
        // cleared.
        Arrays.fill(att, from, to + 1, (attr & 0xE00) | 7);
        dirty(from, to);
        wrapPending = false;
    }

    /** Moves the cursor, kept on the screen (in the margins in origin mode). */
    private void go(int r, int c)
    {
        row = Math.max(originMode ? top : 0, Math.min(r, originMode ? bottom : irowa - 1));
        col = Math.max(0, Math.min(c, icola - 1));
        wrapPending = false;
    }

    private void home()
    {
        go(originMode ? top : 0, 0);
    }

    private void dirty(int from, int to)
    {
        lo = Math.min(lo, from);
        hi = Math.max(hi, to);
    }

    /** The update array for Comm (see DSSUP) with the changes since the last one. */
    private int[] take()
    {
        int[] u = new int[10];
        // Set here: u[0] format change, u[1] bell, u[2..3] changed cells (end exclusive), u[4]
        // cursor or -1 when hidden, u[6] status line.
        u[0] = format ? 1 : 0;
        u[1] = bell ? 1 : 0;
        // A format change always reports the whole screen.
        if (format)
            dirty(0, scr.length - 1);
        if (hi >= 0)
        {
            u[2] = lo;
            u[3] = hi + 1;
        }
        u[4] = cursorOn ? row * icola + col : -1;
        u[6] = oia || format ? 1 : 0;
        format = bell = oia = false;
        lo = Integer.MAX_VALUE;
        hi = -1;
        return u;
    }

    // ================================================================ printer

    /** MC: 0 print the screen, 1 the cursor line, 5 controller mode on (4 ends it, see printerByte). */
    private void mediaCopy(int m)
    {
        if (m == 5)
        {
            prtCtrl = true;
            prtHeld = "";
        }
        else if (m == 0 || m == 1)
        {
            StringBuilder text = new StringBuilder();
            // Mode 0 prints every row, mode 1 only the cursor row. Trailing blanks are removed.
            for (int r = m == 0 ? 0 : row; r <= (m == 0 ? irowa - 1 : row); r++)
            {
                String line = new String(scr, r * icola, icola).replaceAll(" +$", "");
                for (int i = 0; i < line.length(); i++)
                {
                    char t = rasterChar(line.charAt(i));
                    // Raster line codes become ASCII: 0x81 '-', 0x82 '|', and the other line codes
                    // '+'.
                    text.append(t == 0x81 ? '-' : t == 0x82 ? '|' : t > 0x82 && t < 0xA0 ? '+' : t);
                }
                text.append("\r\n");
            }
            prtQueue.add(text.toString().getBytes(StandardCharsets.ISO_8859_1));
            prtQueue.add(null);
        }
    }

    /** Writes the queued print data to the session's printer (outside the lock: may ask for a file). */
    private void flushPrinter()
    {
        // Each entry is taken under the lock and written outside it, so a blocking PrtOut does not
        // hold up the terminal.
        while (true)
        {
            byte[] b;
            synchronized (this)
            {
                if (prtQueue.isEmpty())
                    return;
                b = prtQueue.remove(0);
            }
            try
            {
                if (b == null)
                {
                    if (prt != null)
                        prt.Close();
                    prt = null;
                }
                else if (b.length > 0 && printer != null)
                {
                    if (prt == null)
                    {
                        prt = new PrtOut(soul.getMainFrame(), printer, null);
                        prt.Open();
                    }
                    prt.write(b);
                }
            }
            catch (Exception e)
            {
                Log.ds_log.m_log(null, 900, "DSVT: print data dropped", null, e);
                // After an error the next data opens a new PrtOut.
                prt = null;
            }
        }
    }

    // ================================================================ screen copy, status

    public synchronized void display(int start, int end, char[] chars, int[] attrs)
    {
        // Sizes differ while a resize is not yet passed on to the caller.
        if (chars.length != scr.length)
            return; // a format change is on its way
        for (int i = Math.max(start, 0); i <= Math.min(end, scr.length - 1); i++)
        {
            chars[i] = scr[i];
            attrs[i] = reverseScreen ? att[i] ^ 0x10 : att[i];
        }
    }

    /** The raster font's code for c: its own glyph for a line or symbol character it lacks. */
    public static char rasterChar(char c)
    {
        // Only characters above U+00FF can be missing from the raster font.
        int k = c > 0xFF ? RASTER_FROM.indexOf(c) : -1;
        return k < 0 ? c : RASTER_TO.charAt(k);
    }

    /** Never locked; bit 2 while the host has set insert mode. */
    public int getKeyBoardState()
    {
        return insertMode ? 4 : 0;
    }

    /**
     * The whole screen as one protected field: it is all host output (so hotspots are found on
     * it).
     */
    public synchronized int[] getFieldsEx()
    {
        return new int[] {1, 0xE0000000, 0, 0, scr.length};
    }

    /** The host owns the cursor: it stays where it is. */
    public synchronized int[] setCursor(int pos)
    {
        return take();
    }

    // ================================================================ keyboard

    /** A character or a function key: sent to the host (and echoed while local echo is on). */
    public synchronized int[] keyhandle(int code, int mode)
    {
        String s;
        if (mode == 0)
            s = code == '\r' ? enter() : String.valueOf(keyChar((char) code));
        else
        {
            if (HobAction.isLocalKey(code) || HobAction.isCommand(code) || code == 0x28620009
                || code == 0x20000073 || code == 0x20000074)
                s = ""; // local keys, commands, Reset and sequence brackets: nothing for the host
            else if ((s = function(code)) == null)
                return null;
        }
        if (s.length() > 0 && dsOut != null)
        {
            out(s);
            // Echoed locally when local echo is on, or on telnet while the host does not echo.
            // Over SSH only local echo applies.
            if (localEcho || (telnet && !him[T_ECHO]))
                for (int i = 0; i < s.length(); i++)
                    ch(s.charAt(i));
        }
        return take();
    }

    /** Enter: CR, or CR LF in new line mode. */
    private String enter()
    {
        return newLine ? "\r\n" : "\r";
    }

    /** A typed character; in the national set's 7-bit code when the national set is on. */
    private char keyChar(char c)
    {
        int k;
        // The reverse of the NRC mapping. Example: German set, typed 'Ä', sends '['. Set 0 needs
        // no mapping.
        if (natSet > 0 && c >= 0x80 && (k = NRC[natSet].indexOf(c)) >= 0)
            return NRC_POS.charAt(k);
        return c;
    }

    /** The text a VT function key sends, or null for keys a VT does not have. */
    private String function(int id)
    {
        String csi = bit7 ? "\033[" : "\u009b", ss3 = bit7 ? "\033O" : "\u008f";
        int n = id & 0xFFFF;
        if ((id & 0xFFFF0000) == 0x2ee10000 && n >= 4 && n <= 0x0F
            || (id & 0xFFFF0000) == 0x2ce10000 && n >= 0x10 && n <= 0x17)
        {
            // PF1..PF4, then the VT220 function keys F5..F20
            n -= 3;
            if (n <= 4)
                return ss3 + (char) ('O' + n);
            return csi + new int[] {15, 17, 18, 19, 20, 21, 23, 24, 25, 26, 28, 29, 31, 32, 33, 34}[n - 5] + "~";
        }
        if ((id & 0xF0FF0000) == 0x20800000 && n >= 0x3E && n <= 0x72)
        {
            // 14 keypad keys, 0x3E..0x4B. Only application mode has a code for the last one apart
            // from Enter.
            if (n <= 0x4B) // keypad
            {
                if (appKeypad)
                    return ss3 + "pqrstuvwxylmnM".charAt(n - 0x3E);
                return n == 0x4B ? enter() : String.valueOf("0123456789,-.".charAt(n - 0x3E));
            }
            // 0x4C..0x51 send CSI 1~ .. CSI 6~.
            if (n <= 0x51) // Find, Insert Here, Remove, Select, Prev Screen, Next Screen
                return csi + (n - 0x4B) + "~";
            // 0x52..0x71 give the control characters 0x00..0x1F; 0x72 gives DEL.
            return String.valueOf((char) (n == 0x72 ? 0x7F : n - 0x52));
        }
        switch (id)
        {
            case 0x2ee10027: // Enter
                return enter();
            case 0x2ee00033: // Tab, BackTab
                return "\t";
            case 0x2e60001d:
                return csi + "Z";
            case 0x2ee0001c: // BackSp
                return "\u007f";
            case 0x2ee00022: // Up, Down, Right, Left and the fast ones
            case 0x20e00026:
                return (appCursor ? ss3 : csi) + "A";
            case 0x2ee0001f:
            case 0x20e00023:
                return (appCursor ? ss3 : csi) + "B";
            case 0x2ee00020:
            case 0x20e00025:
                return (appCursor ? ss3 : csi) + "C";
            case 0x2ee00021:
            case 0x20e00024:
                return (appCursor ? ss3 : csi) + "D";
            case 0x2ee00030: // Home = Find
                return csi + "1~";
            case 0x2ee0004d: // Insert = Insert Here
                return csi + "2~";
            case 0x2ee00027: // Delete = Remove
                return csi + "3~";
            case 0x22c0000e: // PageUp, PageDown = Prev / Next Screen
                return csi + "5~";
            case 0x22c0000f:
                return csi + "6~";
            default:
                return null;
        }
    }

    /**
     * Pasted or written text is typed. A write that starts one row below the previous one within
     * a second continues a multi-line paste: its line break is typed as Enter first.
     */
    public int writeInPS(int pos, String data, int mode, boolean convert)
    {
        synchronized (this)
        {
            if (dsOut == null)
                return 3136;
            long now = System.currentTimeMillis();
            StringBuilder s = new StringBuilder();
            // Example: 80 columns, previous write at 80, this one at 160 within a second: Enter is
            // typed first.
            if (pos == lastWritePos + icola && now - lastWriteTime < 1000)
                s.append(enter());
            for (int i = 0; i < data.length(); i++)
                if (data.charAt(i) != '\n' || i == 0 || data.charAt(i - 1) != '\r')
                    s.append(data.charAt(i) == '\r' || data.charAt(i) == '\n' ? '\r' : keyChar(data.charAt(i)));
            lastWritePos = pos;
            lastWriteTime = now;
            out(s.toString());
            if (localEcho || (telnet && !him[T_ECHO]))
                for (int i = 0; i < s.length(); i++)
                    ch(s.charAt(i));
        }
        return 0;
    }

    /** Blanks written into an area (clearing a marked area) cannot be done on a host's VT screen. */
    public int writeInPS(int pos, char[] data, int len, int mode, boolean convert)
    {
        return 3136;
    }
}
