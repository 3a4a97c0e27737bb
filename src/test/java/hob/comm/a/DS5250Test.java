package hob.comm.a;

import static org.junit.Assert.*;

import hob.lau.BundleTE;
import hob.lau.PaneLaunch;
import hob.lau.Svc;
import hob.lau.SchemeTag;
import hob.te.Comm;
import hob.te.HobAction;
import hob.te.HostSess;
import hob.te.KybInfo;
import hob.te.PS;
import hob.te.PaneSess;
import hob.te.SchKeyPad;
import hob.te.Soul;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The 5250 display and printer sessions against the host stand-in, and the data stream rules. */
public class DS5250Test
{
    static final int ENTER = 0x2ee10027, TAB = 0x2ee00033, RESET = 0x28620009, F5 = 0x2ee10008,
        FEXIT = 0x20400010, FPLUS = 0x20400015, FMINUS = 0x20400011, DUP = 0x2060002a;

    // ------------------------------------------------------------------ through the program

    /**
     * A 5250 printer and display session of a settings folder connect to the stand-in: sign-on,
     * typing, a letter refused in the numeric field until Reset, Enter and the host's reply,
     * F5 prints the test page to a file.
     */
    @Test
    public void session() throws Exception
    {
        ServerSocket host = host5250.Host5250.serve(0);
        File home = Files.createTempDirectory("ds5250").toFile(), out = new File(home, "print.txt");
        BundleTE bundle = settings(home, "5250", host.getLocalPort(), "",
            "|UseDefaultPrinter=0|Type=4<PrnTyp_4|Filename=" + out + ">");
        PaneLaunch launch = new PaneLaunch(bundle);
        PaneSess prn = open(launch, bundle, 2), disp = open(launch, bundle, 1);
        try
        {
            Soul soul = disp.getSoul();
            PS ps = waitFor(soul, "Sign On");
            // the session keypad is the 5250 one
            assertEquals(2, ((SchKeyPad) soul.getScheme(228616)).getKPType());
            assertTrue(screen(ps).contains("IBM-3179-2 (3179-002)"));
            keys(soul, "qsecofr");
            key(soul, TAB);
            keys(soul, "pw");
            key(soul, TAB);
            keys(soul, "x");
            String oia = new String(soul.getComm().getPS().getOIAtext());
            assertTrue(oia, Svc.isOpErr(oia) && oia.startsWith("0009", 10) && oia.startsWith("NUM", 42));
            // a key typed into the error waits in this session's queue, not the printer session's
            EventQueue.invokeAndWait(() -> {
                keys(soul, "5");
                prn.getSoul().getKeyboard().sendFromQueue();
                assertEquals('5', soul.getKeyboard().checkQueue().ch);
            });
            // a key typed into the error is dropped by the keyboard's Reset key (left Ctrl)
            EventQueue.invokeAndWait(() -> {
                keys(soul, "5");
                KybInfo reset = new KybInfo(162, 0, '\uFFFF');
                soul.getKeyboard().convertCodeKey(reset);
                soul.getKeyboard().sendKey(reset, 0);
            });
            oia = new String(soul.getComm().getPS().getOIAtext());
            assertFalse(oia, Svc.isOpErr(oia));
            keys(soul, "7");
            key(soul, ENTER);
            String s = screen(waitFor(soul, "Received"));
            assertTrue(s, s.contains("User . . . . . . . :  QSECOFR") && s.contains("Copies . . . . . . :  7 ")
                && s.contains("Password . . . . . :  2 characters") && s.contains("Enter (X'F1')"));
            key(soul, F5);
            assertTrue(screen(waitFor(soul, "Function key . . . :  F5")).contains("Test page sent to PRT01."));
            String job = "";
            for (int i = 0; i < 100 && !job.endsWith("\f"); i++, Thread.sleep(50))
                job = out.exists() ? new String(Files.readAllBytes(out.toPath()), "ISO-8859-1") : "";
            assertTrue(job, job.startsWith("                             HOST5250 TEST PAGE\r\n\r\n"));
            assertTrue(job, job.contains("\r\nRequested by . . . :  QPADEV0002 user QSECOFR\r\nColumn  after a tab\r\n\f"));
        }
        finally
        {
            disp.close();
            prn.close();
            host.close();
        }
    }

    /**
     * The host printer settings shape a job: PrintToFile writes it to Filename (not to the default
     * printer), ZeroLineSuppSCS leaves out the empty line, PassThrough sends the bytes between the
     * markers as they are, HexDump adds the job's data in hex.
     */
    @Test
    public void hostPrinterSettings() throws Exception
    {
        File home = Files.createTempDirectory("ds5250").toFile(), out = new File(home, "job.prn");
        PaneSess prn = printer(home, "|PrintToFile=Yes|Filename=" + out
            + "|HexDump=1|PassThrough=Yes|ZeroLineSuppSCS=Yes");
        try
        {
            print(prn, cat(ebc("TITLE"), new int[] {0x15, 0x15}, ebc("A %%"), new int[] {0x1B, 0x45},
                ebc("%% B"), new int[] {0x15}));
            print(prn, new int[7]); // the host closes the spooled file
            java.awt.List msgs = DS3270Test.list(prn);
            HostSess.waitFor(() -> msgs.getItemCount() == 1);
            assertEquals("TITLE\r\nA \033E B\r\n\f"
                + "000000  E3 C9 E3 D3 C5 15 15 C1 40 6C 6C 1B 45 6C 6C 40\r\n"
                + "000010  C2 15 00 00 00 00 00 00 00\r\n",
                new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
        }
        finally
        {
            prn.close();
        }
    }

    /**
     * FFTimeOut: a job the host does not end is ended (form feed) and printed once no data came
     * for that time; the next data starts a new job.
     */
    @Test
    public void jobTimeOut() throws Exception
    {
        File home = Files.createTempDirectory("ds5250").toFile(), out = new File(home, "job.prn");
        PaneSess prn = printer(home, "|PrintToFile=Yes|Filename=" + out + "|FFTimeOut=1");
        try
        {
            java.awt.List msgs = DS3270Test.list(prn);
            print(prn, cat(ebc("ONE"), new int[] {0x15}));
            Thread.sleep(300);
            assertEquals(0, msgs.getItemCount());
            HostSess.waitFor(() -> msgs.getItemCount() == 1);
            assertEquals("ONE\r\n\f", new String(Files.readAllBytes(out.toPath())));
            print(prn, cat(ebc("TWO"), new int[] {0x15}));
            HostSess.waitFor(() -> msgs.getItemCount() == 2);
            assertEquals("TWO\r\n\f", new String(Files.readAllBytes(out.toPath())));
        }
        finally
        {
            prn.close();
        }
    }

    /**
     * A job whose destination fails when it is closed is reported in the printer window with the
     * reason; the next job prints as if it had not failed.
     */
    @Test
    public void jobError() throws Exception
    {
        File home = Files.createTempDirectory("ds5250").toFile(), out = new File(home, "job.prn");
        PaneSess prn = printer(home, "|PrintToFile=Yes|Filename=/dev/full");
        try
        {
            java.awt.List msgs = DS3270Test.list(prn);
            print(prn, cat(ebc("ONE"), new int[] {0x15}));
            print(prn, new int[7]);
            HostSess.waitFor(() -> msgs.getItemCount() == 1);
            assertTrue(msgs.getItem(0), msgs.getItem(0).startsWith("Print job not printed: "));
            ((hob.te.SchHostPrn) prn.getSoul().getScheme(3601)).fileName = out.getPath();
            print(prn, cat(ebc("TWO"), new int[] {0x15}));
            print(prn, new int[7]);
            HostSess.waitFor(() -> msgs.getItemCount() == 2);
            assertEquals("Print job printed.", msgs.getItem(1));
            assertEquals("TWO\r\n\f", new String(Files.readAllBytes(out.toPath())));
        }
        finally
        {
            prn.close();
        }
    }

    /** The printer session of a settings folder in home (not connected) with the host printer settings. */
    static PaneSess printer(File home, String hostPrn) throws Exception
    {
        BundleTE bundle = settings(home, "5250", 5250, "|AutoConn=0", hostPrn);
        return open(new PaneLaunch(bundle), bundle, 2);
    }

    /** SCS data from the host (a print record) for the printer session. */
    static void print(PaneSess prn, int... scs)
    {
        byte[] r = rec(0x1100, 1, scs);
        prn.getSoul().getComm().ds.procstream(r, r.length);
    }

    /**
     * A settings folder in home with a display session (1) and printer session (2, with the
     * attributes prn) of the kind ("5250", "3270") on the host at port; hostPrn: the attributes
     * and nodes of the host printer settings.
     */
    static BundleTE settings(File home, String kind, int port, String prn, String hostPrn) throws Exception
    {
        String conn = "Data|SubConnType=" + kind + "TELNET|PromptForHost=1|Host=127.0.0.1|Port=" + port;
        Files.write(new File(home, "schemes.hxml").toPath(), ("Settings|User=u<u|Rights=21"
            + "<32768<1|Name=" + kind + "<Data<Schemes|229121=1>>><2|Name=Prt<Data|Printer=1" + prn
            + "<Schemes|229121=2|3601=1>>>>"
            + "<229121<1|Name=D<" + conn + ">><2|Name=P<" + conn + "|ResourceName=PRT01>>>"
            + "<3601<1|Name=F<Data" + hostPrn + ">>>>").getBytes());
        return new BundleTE(home.getPath());
    }

    /** Opens session id as the launcher does (PaneLaunch.load) and returns it. */
    static PaneSess open(PaneLaunch launch, BundleTE b, int id) throws Exception
    {
        SchemeTag tag = null;
        for (SchemeTag t : b.getSchemes(32768, 2, 0, true))
            if (t.schemeID == id)
                tag = t;
        PaneSess ps = new PaneSess(tag, launch, b);
        Frame f = new Frame();
        f.add(ps, BorderLayout.CENTER);
        assertTrue(ps.initialize(f));
        f.setVisible(true);
        ps.start();
        return ps;
    }

    static String screen(PS ps)
    {
        synchronized (ps)
        {
            return new String(ps.getChars());
        }
    }

    static PS waitFor(Soul soul, String text) throws InterruptedException
    {
        for (int i = 0; i < 200; i++, Thread.sleep(50))
        {
            PS ps = soul.getComm().getPS();
            if (screen(ps).contains(text) && !ps.isKeybLocked())
                return ps;
        }
        fail("no screen with " + text + ":\n" + screen(soul.getComm().getPS()));
        return null;
    }

    static void keys(Soul soul, String s)
    {
        for (char c : s.toCharArray())
            soul.getKeyboard().sendKey(new KybInfo(c), 0);
    }

    static void key(Soul soul, int fn)
    {
        soul.doFuncKey(HobAction.fromId(fn));
    }

    // ------------------------------------------------------------------ data stream rules

    /** A display data stream engine connected to a byte sink instead of a host. */
    static class Dev
    {
        final DS5250 ds = new DS5250(new Soul(null)
        {
            // a Comm that is not connected, for the keyboard whose queue Reset clears
            final Comm comm = new Comm();
            public Comm getComm() { return comm; }
        });
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        Dev()
        {
            ds.setstream(new DataOutputStream(sent));
        }

        /** Sends a display record with the given data. */
        int[] host(int... data)
        {
            byte[] r = rec(0, 3, data);
            return ds.procstream(r, r.length);
        }

        /** The data of the records the device sent since the last call (header and framing removed). */
        byte[] reply()
        {
            byte[] b = sent.toByteArray();
            sent.reset();
            assertTrue(b.length >= 12 && (b[b.length - 1] & 0xFF) == 239);
            return Arrays.copyOfRange(b, 10, b.length - 2);
        }

        String text(int from, int len)
        {
            char[] c = new char[1920];
            ds.display(0, 1919, c, new int[1920]);
            return new String(c, from, len);
        }

        int attr(int pos)
        {
            int[] a = new int[1920];
            ds.display(0, 1919, new char[1920], a);
            return a[pos];
        }

        String oia()
        {
            char[] o = new char[80];
            ds.getstatusline(80, o);
            return new String(o);
        }
    }

    /** A record of the flow type and opcode with the data as the host sends it (IAC doubled, IAC EOR). */
    static byte[] rec(int flow, int op, int... data)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int n = data.length + 10;
        int[] h = {n >> 8, n & 0xFF, 0x12, 0xA0, flow >> 8, flow & 0xFF, 4, 0, 0, op};
        for (int b : h)
            o.write(b);
        for (int b : data)
        {
            o.write(b);
            if (b == 0xFF)
                o.write(b);
        }
        o.write(255);
        o.write(239);
        return o.toByteArray();
    }

    static int[] ebc(String s)
    {
        byte[] t = (byte[]) hob.comm.DSSUP.getTable((short) 1102);
        int[] r = new int[s.length()];
        for (int i = 0; i < r.length; i++)
            r[i] = t[s.charAt(i)] & 0xFF;
        return r;
    }

    static int[] cat(int[]... parts)
    {
        int n = 0;
        for (int[] p : parts)
            n += p.length;
        int[] r = new int[n];
        n = 0;
        for (int[] p : parts)
        {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    /**
     * WTD orders (SOH, SBA, data, SF with FFWs, RA, EA, IC), the look of the display attributes,
     * FA words and field list, CC1 resetting MDT, Read MDT reply, Save Screen and restore, Write
     * Error Code, message waiting.
     */
    @Test
    public void writeToDisplay()
    {
        Dev d = new Dev();
        assertEquals(1, d.ds.getKeyBoardState());
        int[] r = d.host(cat(new int[] {0x04, 0x40, 0x04, 0x11, 0x00, 0x08, 0x01, 0x07, 0, 0, 0, 24, 0, 0, 0x10,
            0x11, 1, 2, 0x22}, ebc("Title"), new int[] {0x20,
            // row 2: bypass output field, numeric only field with MDT (dup enabled), non-display field
            0x11, 2, 1, 0x1D, 0x60, 0x00, 0x24, 0, 5, 0x11, 2, 10, 0x1D, 0x5B, 0x00, 0x24, 0, 3},
            ebc("42"), new int[] {0x11, 2, 20, 0x1D, 0x40, 0x00, 0x27, 0, 4}, ebc("pw"),
            new int[] {0x11, 2, 25, 0x20,
            // row 3: RA of '-' to column 10, EA back to column 5; IC on the numeric field
            0x11, 3, 1, 0x02, 3, 10, 0x60, 0x11, 3, 6, 0x03, 3, 10, 0x02, 0xFF, 0x13, 2, 11,
            0x04, 0x52, 0x00, 0x00}));
        assertArrayEquals(new int[] {0, 0, 0, 1920, 90, 0, 1, 0, 0, 0}, r);
        assertEquals(0, d.ds.getKeyBoardState());
        assertTrue(d.oia().startsWith("4A       ") && d.oia().startsWith("NUM", 42));
        assertEquals(" Title ", d.text(1, 7));
        assertEquals(7 | 0x100, d.attr(3));
        assertEquals(" 42 ", d.text(89, 4));
        assertEquals("-----     ", d.text(160, 10));
        assertEquals(4 | 0x20, d.attr(90));
        assertTrue((d.attr(100) & 0x1000) != 0);
        // FA words: output attribute and bypass field protected; numeric field with MDT; non-display
        assertEquals(0xE0000000, d.attr(80) & 0xFF000000);
        assertEquals(0xD1000000, d.attr(89) & 0xFF000000);
        assertEquals(0xCC000000, d.attr(99) & 0xFF000000);
        int[] f = d.ds.getFieldsEx();
        assertEquals(6, f[0]);
        assertArrayEquals(new int[] {d.attr(89), 89, 90, 3}, Arrays.copyOfRange(f, 13, 17));

        // Enter: Read MDT reply has the cursor, the AID and the modified field only
        d.sent.reset();
        d.ds.keyhandle(ENTER, 1);
        assertArrayEquals(cat(new int[] {2, 11, 0xF1, 0x11, 2, 11}, ebc("42 ")), toInts(d.reply()));
        assertEquals(1, d.ds.getKeyBoardState());
        // WTD with CC1 "reset MDT in all fields", then Read Input Fields: Enter sends only the AID
        d.host(0x04, 0x11, 0x60, 0x00, 0x04, 0x42, 0, 0);
        d.ds.keyhandle(ENTER, 1);
        assertArrayEquals(new int[] {2, 11, 0xF1}, toInts(d.reply()));

        // Save Screen, clear, then the saved data restores screen, fields and cursor
        d.host(0x04, 0x02);
        byte[] saved = d.reply();
        String before = d.text(0, 1920);
        int[] before89 = {d.attr(89), d.attr(99)};
        d.host(0x04, 0x40);
        assertEquals(0, d.ds.getFieldsEx()[0]);
        int[] r2 = d.host(toInts(saved));
        assertEquals(before, d.text(0, 1920));
        assertArrayEquals(before89, new int[] {d.attr(89), d.attr(99)});
        assertEquals(90, r2[4]);
        // Clear Unit Alternate: 27x132, a format change
        assertEquals(1, d.host(0x04, 0x20, 0x00)[0]);
        assertEquals(132 * 27, d.ds.icola * d.ds.irowa);

        // Write Error Code: text and cursor on the error line, the keyboard waits for Reset;
        // the control character of a WTD sets message waiting on (bit 0x01) and off (0x02)
        Dev e = new Dev();
        e.host(cat(new int[] {0x04, 0x40, 0x04, 0x21, 0x13, 2, 11}, ebc("Bad")));
        assertEquals("Bad ", e.text(1840, 4));
        assertTrue(e.oia().startsWith("X II", 8));
        e.host(0x04, 0x11, 0x00, 0x01);
        assertTrue(e.oia().startsWith("MW", 24));
        e.host(0x04, 0x11, 0x00, 0x02);
        assertFalse(e.oia().startsWith("MW", 24));
    }

    static int[] toInts(byte[] b)
    {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = b[i] & 0xFF;
        return r;
    }

    /**
     * Field Exit, Field+ and Field-: erase to the end, right adjust with zero fill, sign position
     * and zone D in the reply, zone of a numeric only field, Field- refused in an alpha field,
     * mandatory fill, Dup not enabled, field exit required, auto enter; shift edit errors and
     * insert mode without room.
     */
    @Test
    public void fieldExit()
    {
        Dev d = new Dev();
        d.host(0x04, 0x40, 0x04, 0x11, 0x00, 0x08,
            0x11, 1, 1, 0x1D, 0x47, 0x05, 0x20, 0, 6,    // 2-7: signed numeric, right adjust zero fill
            0x11, 1, 9, 0x1D, 0x43, 0x00, 0x20, 0, 3,    // 10-12: numeric only
            0x11, 1, 14, 0x1D, 0x40, 0x07, 0x20, 0, 3,   // 15-17: alpha, mandatory fill
            0x11, 1, 19, 0x1D, 0x40, 0x40, 0x20, 0, 2,   // 20-21: field exit required
            0x11, 1, 23, 0x1D, 0x41, 0x80, 0x20, 0, 2,   // 24-25: alpha only, auto enter
            0x04, 0x52, 0, 0);
        type(d, "12");
        d.ds.keyhandle(FMINUS, 1);
        assertEquals("00012-", d.text(1, 6));
        assertEquals(9, d.ds.setCursor(-1)[4]);
        type(d, "34");
        d.ds.keyhandle(FMINUS, 1);
        assertEquals("3M ", d.text(9, 3));
        // Field- in an alpha field, a letter in the numeric field: operator errors until Reset
        d.ds.keyhandle(FMINUS, 1);
        assertTrue(d.oia().startsWith("X 0016", 8));
        assertNull(d.ds.keyhandle('a', 0));
        d.ds.keyhandle(RESET, 1);
        type(d, "A");
        d.ds.keyhandle(FEXIT, 1);
        assertTrue(d.oia().startsWith("X 0014", 8));
        d.ds.keyhandle(RESET, 1);
        d.ds.keyhandle(DUP, 1);
        assertTrue(d.oia().startsWith("X 0019", 8));
        d.ds.keyhandle(RESET, 1);
        type(d, "BC");
        // field exit required: the cursor stays on the last position, one more key is refused
        type(d, "XY");
        assertEquals(20, d.ds.setCursor(-1)[4]);
        type(d, "Z");
        assertTrue(d.oia().startsWith("X 0018", 8));
        d.ds.keyhandle(RESET, 1);
        d.ds.keyhandle(FPLUS, 1);
        assertEquals("XY", d.text(19, 2));
        type(d, "1");
        assertTrue(d.oia().startsWith("X 0008", 8));
        d.ds.keyhandle(RESET, 1);
        d.ds.keyhandle(0x2ee0004d, 1);
        d.ds.setCursor(1);
        type(d, "9");
        assertTrue(d.oia().startsWith("X 0012", 8));
        d.ds.keyhandle(RESET, 1);
        d.ds.setCursor(23);
        d.sent.reset();
        d.ds.keyhandle(FEXIT, 1);
        // auto enter: the reply has all modified fields, the signed one with zone D
        assertArrayEquals(cat(new int[] {1, 24, 0xF1, 0x11, 1, 2}, ebc("0001"), new int[] {0xD2, 0x11, 1, 10},
            ebc("3"), new int[] {0xD4, 0x40, 0x11, 1, 15}, ebc("ABC"), new int[] {0x11, 1, 20}, ebc("XY"),
            new int[] {0x11, 1, 24, 0x40, 0x40}),
            toInts(d.reply()));
    }

    static void type(Dev d, String s)
    {
        for (char c : s.toCharArray())
            d.ds.keyhandle(c, 0);
    }
}
