/*
 * Stand-in for an IBM i host (a TN5250E server), not part of the emulator: see the class comment.
 */
package host5250;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for an IBM i host (which cannot be had here): a small TN5250E server for trying and
 * testing the 5250 display and printer sessions. It is not part of the emulator.
 * <p>
 * Run: <code>java -cp target/terminal-emulator.jar host5250.Host5250 [port]</code> (default
 * 5250). Each connection negotiates NEW-ENVIRON (all variables are asked for), TERMINAL-TYPE,
 * END-OF-RECORD and BINARY. A display device (any terminal type but IBM-3812) gets the 5250
 * query, then a sign-on screen with a user field (monocase), a non-display password field, a
 * numeric-only field and a signed numeric field that is right adjusted with zero fill; it reads
 * the Read MDT Fields reply and answers with a screen that shows the AID key, the cursor, the
 * fields and the terminal data it received (an empty user gets a Write Error Code message).
 * F5 sends a short SCS test page to every connected printer device (terminal type IBM-3812-1),
 * which first gets the startup response record I902 and must acknowledge each print record.
 * F3 ends the session.
 */
public class Host5250
{
    static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240,
        EOR = 239;
    static final Charset EBC = Charset.forName("IBM037");
    /** Printer devices connected now. */
    static final List<Conn> printers = new ArrayList<Conn>();

    public static void main(String[] args) throws IOException
    {
        ServerSocket ss = serve(args.length > 0 ? Integer.parseInt(args[0]) : 5250);
        System.out.println("5250 host stand-in on port " + ss.getLocalPort());
    }

    /** Listens on port (0: a free one) until the returned socket is closed. */
    public static ServerSocket serve(int port) throws IOException
    {
        final ServerSocket ss = new ServerSocket(port);
        final int[] devCount = {0}; // devices numbered per server
        new Thread("Host5250")
        {
            public void run()
            {
                try
                {
                    while (true)
                        new Conn(ss.accept(), devCount).start();
                }
                catch (IOException e)
                {
                    // closed
                }
            }
        }.start();
        return ss;
    }

    static byte[] ebc(String s)
    {
        return s.getBytes(EBC);
    }

    static String str(byte[] b, int off, int len)
    {
        return new String(b, off, Math.max(0, len), EBC);
    }

    static class Conn extends Thread
    {
        final Socket s;
        InputStream in;
        OutputStream out;
        final ByteArrayOutputStream rec = new ByteArrayOutputStream();
        final Map<String, String> env = new LinkedHashMap<String, String>();
        String ttype = "", device, query = "none", user = "";
        final LinkedBlockingQueue<byte[][]> jobs = new LinkedBlockingQueue<byte[][]>();
        /** The screen being built (WTD data). */
        ByteArrayOutputStream w;
        final int[] devCount;

        Conn(Socket s, int[] devCount)
        {
            super("Host5250-conn");
            this.s = s;
            this.devCount = devCount;
            setDaemon(true);
        }

        public void run()
        {
            try
            {
                in = s.getInputStream();
                out = s.getOutputStream();
                negotiate();
                int n;
                synchronized (devCount)
                {
                    n = ++devCount[0];
                }
                boolean printer = ttype.startsWith("IBM-3812");
                device = env.containsKey("DEVNAME") ? env.get("DEVNAME")
                    : (printer ? "PRT" : "QPADEV") + String.format("%04d", n);
                if (printer)
                    printer();
                else
                    display();
            }
            catch (IOException e)
            {
                // connection ended
            }
            finally
            {
                synchronized (printers)
                {
                    printers.remove(this);
                }
                try
                {
                    s.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        // ------------------------------------------------------------------ telnet

        void raw(int... b) throws IOException
        {
            for (int x : b)
                out.write(x);
            out.flush();
        }

        /** The next telnet event: byte[] record, int[] {verb, option} or Object[] {subnegotiation}. */
        Object next() throws IOException
        {
            while (true)
            {
                int b = read();
                if (b != IAC)
                {
                    rec.write(b);
                    continue;
                }
                b = read();
                if (b == IAC)
                    rec.write(b);
                else if (b == EOR)
                {
                    byte[] r = rec.toByteArray();
                    rec.reset();
                    return r;
                }
                else if (b >= WILL && b <= DONT)
                    return new int[] {b, read()};
                else if (b == SB)
                {
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    for (int c; ; )
                    {
                        c = read();
                        if (c == IAC && (c = read()) == SE)
                            break;
                        o.write(c);
                    }
                    return new Object[] {o.toByteArray()};
                }
            }
        }

        int read() throws IOException
        {
            int b = in.read();
            if (b < 0)
                throw new EOFException();
            return b;
        }

        /** Waits for the answer (WILL/WONT or DO/DONT) to each of the options asked. */
        void answers(int n) throws IOException
        {
            while (n > 0)
                if (next() instanceof int[])
                    n--;
        }

        byte[] sub(int opt) throws IOException
        {
            while (true)
            {
                Object o = next();
                if (o instanceof Object[] && ((byte[]) ((Object[]) o)[0])[0] == opt)
                    return (byte[]) ((Object[]) o)[0];
            }
        }

        void negotiate() throws IOException
        {
            raw(IAC, DO, 39, IAC, DO, 24);
            answers(2);
            raw(IAC, SB, 39, 1, 0, 3, IAC, SE); // SEND VAR USERVAR: all variables
            byte[] e = sub(39);
            // IS, then (VAR|USERVAR) name VALUE value ..., ESC (2) quotes the next byte
            StringBuilder name = new StringBuilder(), val = null;
            for (int i = 2; i <= e.length; i++)
            {
                int c = i < e.length ? e[i] & 0xFF : 0;
                if (i < e.length && c == 2)
                    (val != null ? val : name).append((char) (e[++i] & 0xFF));
                else if (i < e.length && c == 1)
                    val = new StringBuilder();
                else if (i == e.length || c == 0 || c == 3)
                {
                    if (name.length() > 0)
                        env.put(name.toString(), val != null ? val.toString() : "");
                    name.setLength(0);
                    val = null;
                }
                else
                    (val != null ? val : name).append((char) c);
            }
            raw(IAC, SB, 24, 1, IAC, SE);
            byte[] t = sub(24);
            ttype = new String(t, 2, t.length - 2, "ISO-8859-1");
            raw(IAC, DO, 25, IAC, WILL, 25, IAC, DO, 0, IAC, WILL, 0);
            answers(4);
        }

        /** Sends a record: GDS header (flow type, opcode), data; IAC doubled, IAC EOR. */
        void send(int flow, int op, byte[] d) throws IOException
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int n = d.length + 10;
            byte[] h = {(byte) (n >> 8), (byte) n, 0x12, (byte) 0xA0, (byte) (flow >> 8), (byte) flow, 4, 0, 0, (byte) op};
            o.write(h, 0, 10);
            o.write(d, 0, d.length);
            for (byte b : o.toByteArray())
            {
                out.write(b);
                if ((b & 0xFF) == IAC)
                    out.write(IAC);
            }
            raw(IAC, EOR);
        }

        byte[] record() throws IOException
        {
            while (true)
            {
                Object o = next();
                if (o instanceof byte[] && ((byte[]) o).length >= 10)
                    return (byte[]) o;
            }
        }

        // ------------------------------------------------------------------ printer

        void printer() throws IOException
        {
            // startup response record: response code, system name, device name
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] h = {0, 0, 0x12, (byte) 0xA0, (byte) 0x90, 0, 5, 0x60, 6, 0, 0x20, (byte) 0xC0, 0, 0x3D, 0, 0};
            o.write(h, 0, h.length);
            o.write(ebc(String.format("I902%-8s%-10s", "HOST5250", device)), 0, 22);
            byte[] r = o.toByteArray();
            r[1] = (byte) r.length;
            for (byte b : r)
                out.write(b);
            raw(IAC, EOR);
            synchronized (printers)
            {
                printers.add(this);
            }
            s.setSoTimeout(300);
            while (true)
            {
                byte[][] job = jobs.poll();
                if (job == null)
                {
                    try
                    {
                        next();
                    }
                    catch (SocketTimeoutException e)
                    {
                        // nothing received: still connected
                    }
                    continue;
                }
                s.setSoTimeout(10000);
                for (byte[] d : job)
                {
                    send(0x1100, 1, d);
                    byte[] a;
                    do
                        a = record();
                    while ((a[4] & 0xFF) != 0x12 || a[9] != 1);
                }
                s.setSoTimeout(300);
            }
        }

        /** A short SCS test page: page and line format, a centred title, lines, a tab, form feed. */
        static byte[][] testPage(String from, Conn p)
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] fmt = {0x2B, (byte) 0xC2, 2, 66, 0x2B, (byte) 0xC1, 2, 80, 0x34, (byte) 0xC0, 30};
            o.write(fmt, 0, fmt.length);
            line(o, "HOST5250 TEST PAGE");
            o.write(0x15);
            line(o, "Printer device . . :  " + p.device);
            line(o, "Message queue  . . :  " + p.env.get("IBMMSGQLIB") + "/" + p.env.get("IBMMSGQNAME"));
            line(o, "Font . . . . . . . :  " + p.env.get("IBMFONT") + ", transform " + p.env.get("IBMTRANSFORM"));
            line(o, "Requested by . . . :  " + from);
            byte[] first = o.toByteArray();
            o.reset();
            byte[] col = ebc("Column");
            o.write(col, 0, col.length);
            o.write(0x05);
            line(o, "after a tab");
            o.write(0x0C);
            return new byte[][] {first, o.toByteArray(), new byte[7]};
        }

        static void line(ByteArrayOutputStream o, String t)
        {
            byte[] b = ebc(t);
            o.write(b, 0, b.length);
            o.write(0x15);
        }

        // ------------------------------------------------------------------ display

        void display() throws IOException
        {
            send(0, 0, new byte[] {4, (byte) 0xF3, 0, 5, (byte) 0xD9, 0x70, 0});
            byte[] q = record();
            if (q.length >= 47 && (q[12] & 0xFF) == 0x88 && (q[15] & 0xFF) == 0xD9)
                query = str(q, 40, 4) + "-" + str(q, 44, 3).trim();
            boolean signon = true, wec = false;
            String msg = "";
            while (true)
            {
                if (!wec)
                {
                    if (signon)
                        signOn();
                    else
                        received(msg);
                }
                wec = false;
                byte[] r = record();
                int p = 6 + (r[6] & 0xFF), flags = r[7] & 0xFF;
                if (flags != 0)
                {
                    msg = (flags & 0x40) != 0 ? "Attention key received" : (flags & 0x04) != 0
                        ? "System request received" : (flags & 0x02) != 0 ? "Test request received"
                        : String.format("Help asked for operator error %02X%02X", r[p], r[p + 1]);
                    last = null;
                    signon = false;
                    continue;
                }
                int aid = r[p + 2] & 0xFF;
                if (aid == 0x33)
                    return;
                if (signon)
                {
                    // Any user name is accepted and the password field is never checked, unlike an
                    // IBM i host, which verifies both before signing on. Only an empty user on
                    // Enter is refused here.
                    user = field(r, 7, 36).trim();
                    if (aid == 0xF1 && user.isEmpty())
                    {
                        // Write Error Code: message on the error line, cursor to the user field
                        ByteArrayOutputStream o = new ByteArrayOutputStream();
                        o.write(new byte[] {4, 0x21, 0x13, 7, 36, 0x22}, 0, 6);
                        byte[] t = ebc("User name required.");
                        o.write(t, 0, t.length);
                        o.write(new byte[] {0x20, 4, 0x52, 0, 0}, 0, 5);
                        send(0, 3, o.toByteArray());
                        wec = true;
                        continue;
                    }
                }
                last = r;
                msg = aid == 0x35 ? print() : "";
                signon = !signon && (aid == 0xF1 || aid == 0x3C);
            }
        }

        /** The last read reply shown by the received screen. */
        byte[] last;

        /** Starts a screen: Clear Unit, WTD unlocking the keyboard, SOH (error row 24, F3/F12 without data). */
        void screen()
        {
            w = new ByteArrayOutputStream();
            w.write(new byte[] {4, 0x40, 4, 0x11, 0, 8, 1, 7, 0, 0, 0, 24, 0, 8, 4}, 0, 15);
        }

        void text(int row, int col, int attr, String t)
        {
            w.write(0x11);
            w.write(row);
            w.write(col);
            w.write(attr);
            byte[] b = ebc(t);
            w.write(b, 0, b.length);
        }

        void field(int row, int col, int ffw, int attr, int len)
        {
            byte[] b = {0x11, (byte) row, (byte) (col - 1), 0x1D, (byte) (ffw >> 8), (byte) ffw, (byte) attr,
                0, (byte) len, 0x11, (byte) row, (byte) (col + len), 0x20};
            w.write(b, 0, b.length);
        }

        /** Ends the screen with IC (row 0: none) and Read MDT Fields, and sends it. */
        void show(int icRow, int icCol) throws IOException
        {
            if (icRow > 0)
                w.write(new byte[] {0x13, (byte) icRow, (byte) icCol}, 0, 3);
            w.write(new byte[] {4, 0x52, 0, 0}, 0, 4);
            send(0, 3, w.toByteArray());
        }

        void signOn() throws IOException
        {
            screen();
            text(1, 35, 0x22, "Sign On");
            text(3, 2, 0x20, "System . . . . . . . . . . :  HOST5250");
            text(4, 2, 0x20, "Display  . . . . . . . . . :  " + device);
            text(5, 2, 0x20, "Terminal type  . . . . . . :  " + ttype + " (" + query + ")");
            text(7, 2, 0x20, "User . . . . . . . . . . . .");
            field(7, 36, 0x4020, 0x24, 10);
            text(8, 2, 0x20, "Password . . . . . . . . . .");
            field(8, 36, 0x4000, 0x27, 10);
            text(9, 2, 0x20, "Copies (numeric only)  . . .");
            field(9, 36, 0x4300, 0x24, 3);
            text(10, 2, 0x20, "Amount (signed, right adj.)");
            field(10, 36, 0x4705, 0x24, 7);
            text(22, 2, 0x3A, "F3=Exit   F5=Print test page   F12=Cancel");
            show(7, 36);
        }

        /** The data of the field at row/col in the read reply r, or "". */
        static String field(byte[] r, int row, int col)
        {
            for (int p = 6 + (r[6] & 0xFF) + 3; p + 2 < r.length; )
            {
                int e = p + 3;
                while (e < r.length && r[e] != 0x11)
                    e++;
                if ((r[p + 1] & 0xFF) == row && (r[p + 2] & 0xFF) == col)
                    return str(r, p + 3, e - p - 3);
                p = e;
            }
            return "";
        }

        /** A signed numeric value: zone D in the last digit means negative. */
        static String signed(byte[] r, int row, int col)
        {
            String v = field(r, row, col).trim();
            if (v.isEmpty())
                return "";
            int k = "}JKLMNOPQR".indexOf(v.charAt(v.length() - 1));
            String d = k >= 0 ? v.substring(0, v.length() - 1) + k : v;
            try
            {
                return (k >= 0 ? "-" : "") + new java.math.BigInteger(d.replace(' ', '0'));
            }
            catch (NumberFormatException e)
            {
                return v;
            }
        }

        String aidName(int aid)
        {
            if (aid >= 0x31 && aid <= 0x3C)
                return "F" + (aid - 0x30);
            if (aid >= 0xB1 && aid <= 0xBC)
                return "F" + (aid - 0xB1 + 13);
            int k = "\u00F1\u00F3\u00F4\u00F5\u00F6\u00F8\u00BD\u003F".indexOf(aid);
            return k < 0 ? "AID" : new String[] {"Enter", "Help", "Roll Down", "Roll Up", "Print",
                "Record Backspace", "Clear", "Selector light pen"}[k];
        }

        void received(String msg) throws IOException
        {
            screen();
            text(1, 35, 0x22, "Received");
            int row = 3;
            if (last != null)
            {
                int p = 6 + (last[6] & 0xFF), aid = last[p + 2] & 0xFF;
                text(row++, 2, 0x20, String.format("Function key . . . :  %s (X'%02X')", aidName(aid), aid));
                text(row++, 2, 0x20, "Cursor . . . . . . :  row " + last[p] + ", column " + last[p + 1]);
                text(row++, 2, 0x20, "User . . . . . . . :  " + field(last, 7, 36).trim());
                text(row++, 2, 0x20, "Password . . . . . :  " + field(last, 8, 36).trim().length() + " characters");
                text(row++, 2, 0x20, "Copies . . . . . . :  " + field(last, 9, 36).trim());
                text(row++, 2, 0x20, "Amount . . . . . . :  " + signed(last, 10, 36));
            }
            text(row + 1, 2, 0x20, "Terminal . . . . . :  " + ttype + ", query " + query);
            StringBuilder e = new StringBuilder();
            for (Map.Entry<String, String> x : env.entrySet())
                if (!x.getKey().equals("IBMSUBSPW"))
                    e.append(x.getKey()).append('=').append(x.getValue()).append(' ');
            text(row + 2, 2, 0x20, "Environment  . . . :  " + e.toString().trim());
            text(20, 2, 0x22, msg);
            text(22, 2, 0x3A, "Enter=Sign on   F3=Exit   F5=Print test page   F12=Sign on");
            show(0, 0);
        }

        /** F5: sends the test page to the printer devices. */
        String print()
        {
            StringBuilder to = new StringBuilder();
            synchronized (printers)
            {
                for (Conn p : printers)
                {
                    p.jobs.add(testPage(device + (user.isEmpty() ? "" : " user " + user), p));
                    to.append(' ').append(p.device);
                }
            }
            return to.length() == 0 ? "No printer device is connected." : "Test page sent to" + to + ".";
        }
    }
}
