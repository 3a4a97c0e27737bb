/*
 * Stand-in for a 3270 host (a mainframe with its TN3270E server): a small TN3270/TN3270E server
 * to try and test the 3270 emulation with. It negotiates TN3270E (RFC 2355, falling back to
 * TN3270, RFC 1576), asks the terminal for its query replies, sends a logon-like screen and
 * answers every attention key with a screen that shows what it received. Typing
 * "IND$FILE PUT name ..." or "IND$FILE GET name ..." into the command line runs the host side
 * of an IND$FILE-style transfer (DFT structured fields; the files are kept in memory). PF5 on a
 * display sends a short SCS print job to the printer LU (DEVICE-TYPE IBM-3287-1) paired with it:
 * PRTnnnnn for display TCPnnnnn. A terminal gets the LU it names (CONNECT, or TERMINAL-TYPE
 * "type@name"), else the first free TCPnnnnn or PRTnnnnn, so a display and the printer session
 * it opens next get the same number.
 *
 * Run: java -cp target/terminal-emulator.jar host3270.Host3270 [port]   (default port 3270)
 */
package host3270;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Host3270 implements Runnable
{
    static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240,
        EOR = 239, BRK = 243, IP = 244;
    static final int BINARY = 0, TTYPE = 24, OEOR = 25, TN3270E = 40;
    /** Events of the telnet reader besides data bytes. */
    static final int EV_EOR = 256, EV_OPT = 257, EV_SB = 258, EV_BRK = 259, EV_IP = 260, EV_NONE = 261;
    /** TN3270E functions this host offers: BIND-IMAGE, DATA-STREAM-CTL, RESPONSES, SCS-CTL-CODES. */
    static final int OFFER = 1 | 2 | 4 | 8;
    static final Charset EBCDIC = Charset.forName("IBM037");
    static final byte[] CODE = new byte[64];
    /** The file transfer fields; the open templates are those the terminal side checks. */
    static final int[] OPEN_SEND = {0xD0, 0x00, 0x12, 0x01, 0x06, 0x01, 0x01, 0x04, 0x03, 0x0A,
        0x0A, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x50, 0x05, 0x52, 0x03, 0xF0},
        OPEN_RECV = {0xD0, 0x00, 0x12, 0x01, 0x06, 0x01, 0x01, 0x04, 0x03, 0x0A, 0x0A, 0x00, 0x00,
        0x00, 0x00, 0x11, 0x01, 0x01, 0x00, 0x50, 0x05, 0x52, 0x03, 0xF0},
        GET = {0xD0, 0x46, 0x11, 0x01, 0x04, 0x00, 0x80}, CLOSE = {0xD0, 0x41, 0x12},
        SET_INSERT = {0xD0, 0x47, 0x11, 0x01, 0x05, 0x00, 0x06, 0x00, 0x09, 0x05, 0x01, 0x03, 0x00};
    /** Marks returned by record() for Attn (IAC BRK) and SysReq (IAC IP). */
    static final byte[] ATTN = new byte[0], SYSREQ = new byte[0];
    /** Field addresses of the logon screen (first data cell). */
    static final int USERID = 2 * 80 + 16, PASSWORD = 3 * 80 + 16, ACCOUNT = 4 * 80 + 16,
        COMMAND = 21 * 80 + 15;

    static
    {
        String s = "40C1C2C3C4C5C6C7C8C94A4B4C4D4E4F50D1D2D3D4D5D6D7D8D95A5B5C5D5E5F"
            + "6061E2E3E4E5E6E7E8E96A6B6C6D6E6FF0F1F2F3F4F5F6F7F8F97A7B7C7D7E7F";
        for (int i = 0; i < 64; i++)
            CODE[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }

    private final ServerSocket server;
    /** The host's files (name -&gt; content). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final List<Conn> printers = new CopyOnWriteArrayList<Conn>();
    private final Set<String> lus = new HashSet<String>();

    public Host3270(int port) throws IOException
    {
        this(new ServerSocket(port));
    }

    /** Serves on the given server socket (e.g. an SSLServerSocket for a secure host). */
    public Host3270(ServerSocket server)
    {
        this.server = server;
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** Accepts connections until close(). */
    public void run()
    {
        try
        {
            for (;;)
                new Conn(server.accept()).start();
        }
        catch (IOException e)
        {
            // closed
        }
    }

    public void close() throws IOException
    {
        server.close();
    }

    public static void main(String[] args) throws IOException
    {
        Host3270 h = new Host3270(args.length > 0 ? Integer.parseInt(args[0]) : 3270);
        System.out.println("3270 host stand-in listening on port " + h.getPort());
        h.run();
    }

    /** Gives the wanted LU name if it is free, else the first free TCPnnnnn (PRTnnnnn for a printer). */
    synchronized String assign(String want, boolean printer)
    {
        // A TN3270E server following RFC 2355 answers a requested LU that is already in use with
        // DEVICE-TYPE REJECT; this stub instead silently hands out the first free generated name,
        // and a busy name given through TERMINAL-TYPE "type@name" is replaced the same way.
        if (want == null || want.length() == 0 || lus.contains(want))
            for (int n = 1; lus.contains(want = (printer ? "PRT" : "TCP") + String.format("%05d", n)); n++)
                ;
        lus.add(want);
        return want;
    }

    synchronized void release(String lu)
    {
        lus.remove(lu);
    }

    static String text(byte[] b, int off, int len)
    {
        return new String(b, off, len, EBCDIC);
    }

    static int decode(byte b1, byte b2)
    {
        return (b1 & 0xC0) == 0 ? (b1 & 0x3F) << 8 | b2 & 0xFF : (b1 & 0x3F) << 6 | b2 & 0x3F;
    }

    static String aidName(int aid)
    {
        switch (aid)
        {
            case 0x7D: return "ENTER";
            case 0x6C: return "PA1";
            case 0x6E: return "PA2";
            case 0x6B: return "PA3";
            case 0x6D: return "CLEAR";
            case 0x7E: return "CURSOR SELECT";
            case 0xF0: return "SYSREQ";
            case 0x60: return "NO AID";
        }
        String pf = " F1 F2 F3 F4 F5 F6 F7 F8 F9 7A 7B 7C C1 C2 C3 C4 C5 C6 C7 C8 C9 4A 4B 4C";
        int i = pf.indexOf(String.format(" %02X", aid));
        return i >= 0 ? "PF" + (i / 3 + 1) : String.format("AID %02X", aid);
    }

    /** Builds 3270 data: commands, orders and EBCDIC text (24x80 addressing). */
    static class Out
    {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out bytes(int... v)
        {
            for (int x : v)
                b.write(x);
            return this;
        }

        Out at(int row, int col)
        {
            int a = row * 80 + col;
            return bytes(0x11, CODE[a >> 6], CODE[a & 0x3F]);
        }

        /** SF, or SFE when colour or highlight is given (0 = none). */
        Out field(int fa, int colour, int hilite)
        {
            if (colour == 0 && hilite == 0)
                return bytes(0x1D, CODE[fa & 0x3F]);
            bytes(0x29, 1 + (colour != 0 ? 1 : 0) + (hilite != 0 ? 1 : 0), 0xC0, CODE[fa & 0x3F]);
            if (colour != 0)
                bytes(0x42, colour);
            return hilite != 0 ? bytes(0x41, hilite) : this;
        }

        Out text(String s)
        {
            byte[] t = s.getBytes(EBCDIC);
            b.write(t, 0, t.length);
            return this;
        }

        byte[] get()
        {
            return b.toByteArray();
        }
    }

    /** One terminal connection. */
    class Conn extends Thread
    {
        private final Socket sock;
        private final InputStream in;
        private final OutputStream out;
        private boolean e, printer, ddm;
        private int funcs, seq, verb, opt, ddmOut = 2048, rows = 24, cols = 80;
        private byte[] sb;
        private String lu = "", type = "", userid = "";

        Conn(Socket s) throws IOException
        {
            sock = s;
            in = s.getInputStream();
            out = s.getOutputStream();
        }

        public void run()
        {
            try
            {
                negotiate();
                if (e && (funcs & 1) != 0) // BIND-IMAGE: a BIND for an LU type 2 session
                    rec(3, 0, new byte[] {0x31, 0x01, 0x03, 0x03, (byte) 0xB1, (byte) 0x90, 0x30,
                        (byte) 0x80, 0x00, (byte) 0x87, (byte) 0x87, (byte) 0xF8, (byte) 0x87, 0x00,
                        0x02, (byte) 0x80, 0x00, 0x00, 0x00, 0x18, 0x50, 0x18, 0x50, 0x00, 0x00});
                if (printer)
                {
                    printers.add(this);
                    for (;;)
                        record();
                }
                session();
            }
            catch (IOException ex)
            {
                // connection ended
            }
            finally
            {
                printers.remove(this);
                release(lu);
                try
                {
                    sock.close();
                }
                catch (IOException ex)
                {
                }
            }
        }

        // ------------------------------------------------------------------ telnet

        private int read() throws IOException
        {
            int c = in.read();
            if (c < 0)
                throw new EOFException();
            return c;
        }

        /** Reads a data byte or one of the EV_ events. */
        private int unit() throws IOException
        {
            int c = read();
            if (c != IAC)
                return c;
            c = read();
            switch (c)
            {
                case IAC:
                    return IAC;
                case EOR:
                    return EV_EOR;
                case WILL:
                case WONT:
                case DO:
                case DONT:
                    verb = c;
                    opt = read();
                    return EV_OPT;
                case SB:
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    for (;;)
                    {
                        c = read();
                        if (c == IAC && (c = read()) == SE)
                            break;
                        b.write(c);
                    }
                    sb = b.toByteArray();
                    return EV_SB;
                case BRK:
                    return EV_BRK;
                case IP:
                    return EV_IP;
                default:
                    return EV_NONE;
            }
        }

        private void send(byte[] b) throws IOException
        {
            synchronized (out)
            {
                out.write(b);
                out.flush();
            }
        }

        private void tn(int v, int o) throws IOException
        {
            send(new byte[] {(byte) IAC, (byte) v, (byte) o});
        }

        private void sub(int... b) throws IOException
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(IAC);
            o.write(SB);
            for (int x : b)
                o.write(x);
            o.write(IAC);
            o.write(SE);
            send(o.toByteArray());
        }

        /** Waits for the answer to an option request: true for WILL or DO. */
        private boolean option(int o) throws IOException
        {
            for (;;)
                if (unit() == EV_OPT && opt == o)
                    return verb == WILL || verb == DO;
        }

        private byte[] subneg() throws IOException
        {
            while (unit() != EV_SB)
                ;
            return sb;
        }

        private int[] list(int f, int... head)
        {
            int[] r = new int[head.length + Integer.bitCount(f)];
            System.arraycopy(head, 0, r, 0, head.length);
            for (int i = 0, k = head.length; i < 5; i++)
                if ((f & 1 << i) != 0)
                    r[k++] = i;
            return r;
        }

        private void negotiate() throws IOException
        {
            tn(DO, TN3270E);
            if (option(TN3270E))
            {
                e = true;
                sub(TN3270E, 8, 2); // SEND DEVICE-TYPE
                byte[] r = subneg(); // DEVICE-TYPE REQUEST type [CONNECT name]
                int i = 3;
                while (i < r.length && r[i] != 1)
                    i++;
                type = new String(r, 3, i - 3);
                printer = type.startsWith("IBM-3287");
                lu = assign(i + 1 < r.length ? new String(r, i + 1, r.length - i - 1) : null, printer);
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(TN3270E);
                o.write(2);
                o.write(4);
                o.write(type.getBytes(), 0, type.length());
                o.write(1);
                o.write(lu.getBytes(), 0, lu.length());
                sub(toInts(o.toByteArray()));
                int want = 0;
                for (i = 3, r = subneg(); i < r.length; i++) // FUNCTIONS REQUEST list
                    want |= r[i] < 5 ? 1 << r[i] : 0;
                funcs = want & OFFER;
                if (funcs == want)
                    sub(list(funcs, TN3270E, 3, 4));
                else
                {
                    sub(list(funcs, TN3270E, 3, 7));
                    // The client's answer is read but not checked: RFC 2355 lets the client reply
                    // with another FUNCTIONS REQUEST and keeps negotiating until one side sends
                    // FUNCTIONS IS, whereas this stub takes any subnegotiation here as agreement
                    // and keeps its own offered set in funcs.
                    subneg(); // FUNCTIONS IS
                }
                return;
            }
            tn(DO, TTYPE);
            if (!option(TTYPE))
                throw new IOException("no terminal type");
            sub(TTYPE, 1);
            byte[] r = subneg();
            type = new String(r, 2, r.length - 2);
            int at = type.indexOf('@');
            printer = type.startsWith("IBM-3287");
            lu = assign(at > 0 ? type.substring(at + 1) : null, printer);
            type = at > 0 ? type.substring(0, at) : type;
            tn(DO, OEOR);
            tn(WILL, OEOR);
            tn(DO, BINARY);
            tn(WILL, BINARY);
            for (int seen = 0; seen != 15; )
                if (unit() == EV_OPT && (opt == OEOR || opt == BINARY))
                    seen |= (opt == OEOR ? 1 : 4) << (verb == WILL ? 0 : 1);
        }

        private int[] toInts(byte[] b)
        {
            int[] r = new int[b.length];
            for (int i = 0; i < b.length; i++)
                r[i] = b[i] & 0xFF;
            return r;
        }

        /** Sends a record: TN3270E header (data type, response flag), IAC doubled, IAC EOR. */
        private void rec(int dataType, int respFlag, byte[] d) throws IOException
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            if (e)
            {
                int s = seq++;
                o.write(new byte[] {(byte) dataType, 0, (byte) respFlag, (byte) (s >> 8), (byte) s});
            }
            for (byte x : d)
            {
                o.write(x);
                if (x == (byte) IAC)
                    o.write(x);
            }
            o.write(IAC);
            o.write(EOR);
            send(o.toByteArray());
        }

        /** The next inbound record (3270 or SSCP data; responses are skipped), or ATTN/SYSREQ. */
        private byte[] record() throws IOException
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (;;)
            {
                int c = unit();
                if (c < 256)
                    b.write(c);
                else if (c == EV_BRK)
                    return ATTN;
                else if (c == EV_IP)
                    return SYSREQ;
                else if (c == EV_EOR)
                {
                    byte[] r = b.toByteArray();
                    b.reset();
                    if (!e)
                        return r;
                    // Responses (data type 2) and records shorter than the 5-byte header are
                    // dropped without looking at their sequence numbers, and every other data
                    // type, SSCP-LU data included, is returned as if it were 3270 data; a TN3270E
                    // server would treat these types differently and would honour the request flag
                    // of an inbound header, which is ignored here.
                    if (r.length >= 5 && r[0] != 2)
                        return java.util.Arrays.copyOfRange(r, 5, r.length);
                }
            }
        }

        // ------------------------------------------------------------------ display session

        private void session() throws IOException
        {
            // Read Partition Query: what does the terminal support?
            rec(0, 0, new byte[] {(byte) 0xF3, 0, 5, 1, (byte) 0xFF, 2});
            byte[] r = record();
            // Of the query replies only Usable Area (0x81, for the screen size) and DDM (0x95, for
            // file transfer and its outbound buffer size) are read; every other reply the terminal
            // sends is skipped, so character sets, colour and highlighting support never change
            // what this stub sends.
            for (int p = 1; r.length > 0 && (r[0] & 0xFF) == 0x88 && p + 4 <= r.length; )
            {
                int l = (r[p] & 0xFF) << 8 | r[p + 1] & 0xFF;
                if (l < 4)
                    break;
                int q = r[p + 3] & 0xFF;
                if (q == 0x81 && l >= 10)
                {
                    cols = (r[p + 6] & 0xFF) << 8 | r[p + 7] & 0xFF;
                    rows = (r[p + 8] & 0xFF) << 8 | r[p + 9] & 0xFF;
                }
                if (q == 0x95 && l >= 10)
                {
                    ddm = true;
                    ddmOut = (r[p + 8] & 0xFF) << 8 | r[p + 9] & 0xFF;
                }
                p += l;
            }
            screen(null, "Welcome. Type your userid and password and press Enter.");
            for (;;)
            {
                r = record();
                if (r == ATTN || r == SYSREQ)
                {
                    screen(new String[] {(r == ATTN ? "Attn" : "SysReq") + " received"}, null);
                    continue;
                }
                if (r.length == 0)
                    continue;
                int aid = r[0] & 0xFF;
                Map<Integer, String> in = new TreeMap<Integer, String>();
                int cursor = r.length >= 3 ? decode(r[1], r[2]) : -1;
                StringBuilder f = null;
                int addr = 0;
                for (int i = 3; i < r.length; i++)
                {
                    if (r[i] == 0x11 && i + 2 < r.length)
                    {
                        if (f != null)
                            in.put(addr, f.toString());
                        addr = decode(r[i + 1], r[i + 2]);
                        f = new StringBuilder();
                        i += 2;
                    }
                    else
                    {
                        if (f == null)
                            f = new StringBuilder();
                        if (r[i] == 0x08 && i + 1 < r.length) // GE: an APL character
                            i++;
                        f.append(text(r, i, 1));
                    }
                }
                if (f != null)
                    in.put(addr, f.toString());
                if (in.containsKey(USERID))
                    userid = in.get(USERID).trim();
                String cmd = in.containsKey(COMMAND) ? in.get(COMMAND).trim() : "";
                if (aid == 0x6D) // Clear
                    screen(null, "Screen cleared.");
                else if (aid == 0xF3) // PF3
                {
                    rec(0, 0, new Out().bytes(0xF5, 0xC3).at(11, 30).text("Logged off. Goodbye.").get());
                    if (e && (funcs & 1) != 0)
                        rec(4, 0, new byte[] {0x32, 0x01});
                    return;
                }
                else if (aid == 0x7D && cmd.toUpperCase().startsWith("IND$FILE "))
                    transfer(cmd);
                else
                {
                    String[] info = new String[in.size() + 1];
                    info[0] = "Received " + aidName(aid)
                        + (cursor >= 0 ? ", cursor at row " + (cursor / cols + 1) + " col " + (cursor % cols + 1) : "");
                    int k = 1;
                    for (Map.Entry<Integer, String> x : in.entrySet())
                    {
                        int a = x.getKey();
                        String v = x.getValue();
                        info[k++] = (a == USERID ? "Userid   : " : a == PASSWORD ? "Password : " : a == ACCOUNT
                            ? "Account  : " : a == COMMAND ? "Command  : " : "Field at " + a + ": ")
                            + (a == PASSWORD ? v.length() + " characters" : v);
                    }
                    screen(info, aid == 0xF5 ? print() : aidName(aid) + " received.");
                }
            }
        }

        /** Sends the logon screen with info lines (rows 7-18) and a message (row 22). */
        private void screen(String[] info, String msg) throws IOException
        {
            Out o = new Out().bytes(0xF5, 0xC3);
            o.field(0x28, 0xF5, 0).text(" 3270 HOST STAND-IN   LU " + lu + "   " + type + " " + rows + "x" + cols);
            o.at(1, 79).field(0x20, 0, 0);
            o.at(2, 1).text("Userid   ===>").at(2, 15).field(0x00, 0xF4, 0xF4).at(2, 25).field(0x20, 0, 0);
            o.at(3, 1).text("Password ===>").at(3, 15).field(0x0C, 0, 0).at(3, 25).field(0x20, 0, 0);
            o.at(4, 1).text("Account  ===>").at(4, 15).field(0x10, 0xF6, 0xF4).at(4, 26).field(0x20, 0xF7, 0);
            o.text(" (digits only)");
            for (int i = 0; info != null && i < info.length && i < 12; i++)
                o.at(7 + i, 3).text(info[i].length() > 75 ? info[i].substring(0, 75) : info[i]);
            o.at(19, 0).field(0x20, 0xF1, 0).text(" PF3=Logoff   PF5=Print   Clear=Redisplay   Enter=Submit");
            o.at(20, 1).text("File transfer: IND$FILE PUT name  or  IND$FILE GET name");
            o.at(21, 1).text("Command").at(21, 9).field(0x20, 0, 0).text("===>").at(21, 14).field(0x00, 0xF4, 0);
            o.at(21, 79).field(0x30, 0, 0).at(22, 0).field(0x28, 0xF2, 0).text(msg == null ? "" : " " + msg);
            o.at(2, 16).bytes(0x13);
            rec(0, 0, o.get());
        }

        // ------------------------------------------------------------------ printing

        /** Sends a print job to this display's printer LU (PRTnnnnn for TCPnnnnn); returns the message. */
        private String print() throws IOException
        {
            String names = "", mine = lu.replaceFirst("^TCP", "PRT");
            for (Conn p : printers)
            {
                if (!p.lu.equals(mine))
                    continue;
                p.job(new String[] {"3270 HOST STAND-IN - PRINT JOB", "Printer LU " + p.lu
                    + " for display LU " + lu, "", "Userid: " + userid, "", "(page 1 ends here)"},
                    "End of job.");
                names += " " + p.lu;
            }
            return names.length() == 0 ? "Printer LU " + mine + " is not connected." : "Print job sent to" + names + ".";
        }

        /** A job of two pages: SCS data when SCS-CTL-CODES was agreed, else 3270 data to print. */
        void job(String[] page1, String page2) throws IOException
        {
            Out o = new Out();
            boolean scs = e && (funcs & 8) != 0;
            if (scs)
                o.bytes(0x2B, 0xC1, 0x02, 80); // SHF: 80 characters a line
            else
                o.bytes(0xF5, 0xC8); // EW, WCC start printer, unformatted lines
            for (String s : page1)
                o.text(s).bytes(0x15);
            o.bytes(0x0C).text(page2).bytes(0x15);
            if (!scs)
                o.bytes(0x19);
            synchronized (out)
            {
                rec(scs ? 1 : 0, (funcs & 4) != 0 ? 2 : 0, o.get());
                if (e && (funcs & 2) != 0)
                    rec(8, 0, new byte[0]); // PRINT-EOJ
            }
        }

        // ------------------------------------------------------------------ file transfer

        private void sf(int[]... fields) throws IOException
        {
            Out o = new Out().bytes(0xF3);
            for (int[] f : fields)
                o.bytes((f.length + 2) >> 8, f.length + 2).bytes(f);
            rec(0, 0, o.get());
        }

        /** The next inbound structured field (after the AID 0x88), as int values. */
        private int[] reply() throws IOException
        {
            byte[] r = record();
            if (r.length < 6 || (r[0] & 0xFF) != 0x88)
                throw new IOException("file transfer: unexpected data from the terminal");
            return toInts(java.util.Arrays.copyOfRange(r, 1, r.length));
        }

        private boolean ok(int[] sf, int type)
        {
            return sf[2] == 0xD0 && sf[3] == type && (sf[4] == 0x05 || sf[4] == 0x09);
        }

        private int[] open(boolean toHost, String name)
        {
            int[] t = toHost ? OPEN_SEND : OPEN_RECV;
            int[] f = java.util.Arrays.copyOf(t, t.length + name.length());
            for (int i = 0; i < name.length(); i++)
                f[t.length + i] = name.charAt(i);
            return f;
        }

        private int[] insert(byte[] d, int off, int n)
        {
            int[] f = new int[8 + n];
            int[] h = {0xD0, 0x47, 0x04, 0xC0, 0x80, 0x61, (n + 5) >> 8, (n + 5) & 0xFF};
            System.arraycopy(h, 0, f, 0, 8);
            for (int i = 0; i < n; i++)
                f[8 + i] = d[off + i] & 0xFF;
            return f;
        }

        /** IND$FILE PUT|GET name [options]: the host side of the transfer. */
        private void transfer(String cmd) throws IOException
        {
            // IND$FILE PUT|GET name [options]; the name may have blanks ("fn ft fm")
            String[] w = cmd.trim().split("\\s+");
            String op = w.length > 1 ? w[1].toUpperCase() : "", name = "";
            for (int i = 2; i < w.length && !w[i].startsWith("(")
                && !w[i].toUpperCase().matches("ASCII|BINARY|CRLF|NOCRLF|APPEND"); i++)
                name += (name.length() > 0 ? " " : "") + w[i];
            if (!ddm || !(op.equals("PUT") || op.equals("GET")) || name.length() == 0)
            {
                screen(null, !ddm ? "IND$FILE: the terminal does not support file transfer."
                    : "IND$FILE: use IND$FILE PUT|GET name [options]");
                return;
            }
            String msg = "TRANS03 File transfer complete";
            int n = 0;
            if (op.equals("PUT"))
            {
                sf(open(true, "FT:DATA"));
                if (!ok(reply(), 0x00))
                    msg = "TRANS17 Open failed";
                else
                {
                    ByteArrayOutputStream d = new ByteArrayOutputStream();
                    int[] r;
                    for (;;)
                    {
                        sf(GET);
                        r = reply();
                        if (r[3] != 0x46 || r[4] != 0x05 || r.length < 16)
                            break;
                        for (int i = 16; i < 16 + ((r[14] << 8 | r[15]) - 5) && i < r.length; i++)
                            d.write(r[i]);
                    }
                    boolean eof = r[4] == 0x08 && r.length > 8 && r[7] == 0x22;
                    sf(CLOSE);
                    reply();
                    if (eof)
                    {
                        files.put(name, d.toByteArray());
                        n = d.size();
                    }
                    else
                        msg = "TRANS99 Transfer aborted by the terminal";
                }
            }
            else if (!files.containsKey(name))
                msg = "TRANS34 File not found: " + name;
            else
            {
                byte[] d = files.get(name);
                sf(open(false, "FT:DATA"));
                boolean good = ok(reply(), 0x00);
                int blk = Math.max(256, Math.min(ddmOut, 4096) - 64);
                for (int off = 0; good && off < d.length; off += blk)
                {
                    int l = Math.min(blk, d.length - off);
                    sf(SET_INSERT, insert(d, off, l));
                    good = ok(reply(), 0x47);
                    n += good ? l : 0;
                }
                sf(CLOSE);
                reply();
                if (!good)
                    msg = "TRANS99 Transfer aborted by the terminal";
            }
            // the message ends the transfer on the terminal
            sf(open(false, "FT:MSG "));
            reply();
            sf(SET_INSERT, insert((msg + "$").getBytes("ISO-8859-1"), 0, msg.length() + 1));
            reply();
            sf(CLOSE);
            reply();
            screen(new String[] {"IND$FILE " + op + " " + name + ": " + n + " bytes"}, msg);
        }
    }
}
