package hob.comm.a;

import static org.junit.Assert.*;

import host3270.Host3270;

import hob.lau.BundleTE;
import hob.lau.PaneLaunch;
import hob.lau.SchSess;
import hob.lau.Scheme;
import hob.lau.Svc;
import hob.te.Comm;
import hob.te.KybInfo;
import hob.te.PS;
import hob.te.PaneSess;
import hob.te.SchConn;
import hob.te.SchFT;
import hob.te.SCTELNET;
import hob.te.SchHostPrn;
import hob.te.SubConn;
import hob.tools.PNode;
import hob.te.Soul;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DS3270Test
{
    static final int IAC = 255, SB = 250, SE = 240, EOR = 239;
    static final int RESET = 0x28620009, ENTER = 0x2ee10027, PF5 = 0x2ee10008;

    final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /** A display data stream on a session without a pane (connection conn), writing into sent. */
    DS3270 ds(final SchConn conn)
    {
        DS3270 ds = new DS3270(new Soul(null)
        {
            // a Comm that is not connected, for the keyboard whose queue Reset clears
            final Comm comm = new Comm();
            public Comm getComm() { return comm; }
            public boolean isPrinterSession() { return false; }
            public Scheme getScheme(int typ) { return typ == 229121 ? conn : null; }
        });
        ds.setstream(new DataOutputStream(sent));
        return ds;
    }

    int[] feed(DS3270 ds, int... b)
    {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = (byte) b[i];
        return ds.procstream(r, r.length);
    }

    /** What the data stream has sent since the last call, as hex. */
    String sent()
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : sent.toByteArray())
            sb.append(String.format("%02X", x));
        sent.reset();
        return sb.toString();
    }

    static int[] cat(int[] a, int... b)
    {
        int[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** TN3270E negotiation (RFC 2355), then a TN3270E record with an ALWAYS-RESPONSE request. */
    DS3270 negotiated()
    {
        DS3270 ds = ds(null);
        feed(ds, IAC, 253, 40);
        assertEquals("FFFB28", sent());
        feed(ds, IAC, SB, 40, 8, 2, IAC, SE);
        assertEquals("FFFA280207" + hex("IBM-3278-2-E") + "FFF0", sent());
        feed(ds, cat(cat(new int[] {IAC, SB, 40, 2, 4}, ascii("IBM-3278-2-E")), cat(cat(new int[] {1}, ascii("LU00007")), IAC, SE)));
        assertEquals("LU00007", ds.m_getSLUname());
        assertEquals("FFFA280307000204FFF0", sent());
        // the host agrees to a part: the terminal confirms it and is ready (-1 fires -5)
        int[] u = feed(ds, IAC, SB, 40, 3, 7, 0, 2, IAC, SE);
        assertEquals("FFFA2803040002FFF0", sent());
        assertEquals(-1, u[9]);
        char[] oia = new char[80];
        ds.getstatusline(80, oia);
        assertTrue(Svc.isSysAvailable(new String(oia)) && Svc.isSubSysReady(new String(oia)));
        assertEquals(1, Svc.getOwner(new String(oia)));
        return ds;
    }

    static int[] ascii(String s)
    {
        int[] r = new int[s.length()];
        for (int i = 0; i < r.length; i++)
            r[i] = s.charAt(i);
        return r;
    }

    static String hex(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
            sb.append(String.format("%02X", (int) c));
        return sb.toString();
    }

    @Test
    public void telnetAndDataStream()
    {
        DS3270 ds = negotiated();
        // EW: protected field "AB" at 0; at 80 an SFE field (unprotected, red) with RA x up to 85,
        // then an underlined y; at 160 a non-display field; at 240 a numeric field with IC; at 320
        // an autoskip field; GE puts an APL character at 400
        int[] rec = {0, 0, 2, 0, 7, 0xF5, 0xC3, 0x1D, 0x60, 0xC1, 0xC2,
            0x11, 0xC1, 0x50, 0x29, 2, 0xC0, 0x40, 0x42, 0xF2, 0x3C, 0xC1, 0x55, 0xA7,
            0x28, 0x41, 0xF4, 0xA8, 0x28, 0, 0,
            0x11, 0xC2, 0x60, 0x1D, 0x4C, 0x97, 0xA6, 0x11, 0xC3, 0xF0, 0x1D, 0x50, 0x13,
            0x11, 0xC5, 0x40, 0x1D, 0xF0, 0x11, 0xC6, 0x50, 0x08, 0xAD, IAC, EOR};
        int[] u = feed(ds, rec);
        assertEquals("0200000007" + "00FFEF", sent()); // positive response, DEVICE-END
        assertEquals(241, u[4]);
        char[] ch = new char[1920];
        int[] at = new int[1920];
        ds.display(0, 1920, ch, at);
        assertEquals(0xE0000000 | 1, at[0]); // protected FA, base colour blue
        assertEquals("AB", new String(ch, 1, 2));
        assertEquals(1, at[1]);
        assertEquals(0xC0000000 | 2, at[80]);
        assertEquals("xxxxy", new String(ch, 81, 5));
        assertEquals(2, at[84]);
        assertEquals(2 | 0x20, at[85]);
        assertEquals(0x1000, at[161] & 0x1000);
        assertEquals(0xAD, ch[400]);
        assertEquals(8, at[400] & 8);
        int[] f = ds.getFieldsEx();
        assertEquals(5, f[0]);
        assertArrayEquals(new int[] {0xC0000000 | 2, 80, 81, 79}, java.util.Arrays.copyOfRange(f, 5, 9));

        // W: EUA from 81 to 83 nulls two x; MF makes field 80 intensified, keeping its colour
        feed(ds, 0, 0, 0, 0, 8, 0xF1, 0xC2, 0x11, 0xC1, 0x51, 0x12, 0xC1, 0x53, 0x11, 0xC1, 0x50,
            0x2C, 1, 0xC0, 0xC8, IAC, EOR);
        ds.display(0, 1920, ch, at);
        assertEquals("  xxy", new String(ch, 81, 5));
        assertEquals(0xC8000000 | 2 | 0x100, at[80]);

        // keys: a digit in the numeric field; a letter is an operator error until Reset
        assertNotNull(ds.keyhandle('1', 0));
        ds.keyhandle('a', 0);
        char[] oia = new char[80];
        ds.getstatusline(80, oia);
        assertTrue(Svc.isOpErr(new String(oia)));
        assertEquals(2, ds.getKeyBoardState() & 3);
        assertNull(ds.keyhandle('2', 0));
        ds.keyhandle(RESET, 1);
        assertEquals(0, ds.getKeyBoardState());
        // protected cell
        ds.setCursor(1);
        ds.keyhandle('z', 0);
        ds.getstatusline(80, oia);
        assertEquals("<->", new String(oia, 10, 3));
        ds.keyhandle(RESET, 1);
        // insert mode: room while the field ends in a null
        ds.setCursor(81);
        ds.keyhandle(0x2ee0004d, 1);
        assertEquals(4, ds.getKeyBoardState());
        ds.keyhandle('Q', 0);
        ds.display(0, 1920, ch, at);
        assertEquals("Q  xxy", new String(ch, 81, 6));
        // local keys and commands are not the data stream's
        assertEquals(8, ds.keyhandle(0x20e30014, 1)[0]);
        assertEquals(8, ds.keyhandle(0x30000001, 1)[0]);

        // Enter: AID, cursor, the modified fields (SBA + data, nulls left out); keyboard clock
        sent();
        ds.setCursor(241);
        ds.keyhandle(ENTER, 1);
        assertEquals("0000000000" + "7DC3F1" + "11C1D1D8A7A7A8" + "11C3F1F1" + "FFEF", sent());
        ds.getstatusline(80, oia);
        assertTrue(Svc.isClock(new String(oia)));
        assertNull(ds.keyhandle(0x2ee00033, 1));

        // Read Partition Query: the replies, with DDM (file transfer) and the usable area
        feed(ds, 0, 0, 0, 0, 9, 0xF3, 0, 5, 1, IAC, IAC, 2, IAC, EOR);
        String q = sent();
        assertTrue(q, q.startsWith("000000000088"));
        assertTrue(q, q.contains("00178181010000500018") && q.contains("000C819500001000100001"));

        // a buffer address past the end is a program check
        feed(ds, 0, 0, 0, 0, 10, 0xF1, 0xC3, 0x11, 0x3F, 0x3F, IAC, EOR);
        ds.getstatusline(80, oia);
        assertTrue(Svc.isProgErr(new String(oia)));
    }

    /**
     * TN3270 without E: terminal type with the model (132x27) and LU name, BINARY and EOR both
     * ways; EWA switches to the alternate size.
     */
    @Test
    public void tn3270()
    {
        PNode node = SchConn.getNode(SubConn.getSubConnectionType("3270TELNET"), null);
        SchConn conn = new SchConn(1, node, null);
        conn.load(node);
        conn.scrsize = 3;
        ((SCTELNET) conn.getSubConnection()).devName = "MYLU";
        DS3270 ds = ds(conn);
        feed(ds, IAC, 253, 40, IAC, 254, 40, IAC, 253, 24, IAC, SB, 24, 1, IAC, SE);
        assertEquals("FFFB28FFFC28FFFB18FFFA1800" + hex("IBM-3278-5-E@MYLU") + "FFF0", sent());
        int[] u = feed(ds, IAC, 253, 25, IAC, 251, 25, IAC, 253, 0, IAC, 251, 0);
        assertEquals("FFFB19FFFD19FFFB00FFFD00", sent());
        assertEquals(-1, u[9]);
        // EWA: format change to 132x27; a doubled IAC in the data; the answer has no TN3270E header
        u = feed(ds, 0x7E, 0xC2, 0x11, 0x40, 0x40, IAC, IAC, IAC, EOR);
        assertEquals(1, u[0] & 1);
        assertEquals(132 * 27, ds.icola * ds.irowa);
        ds.keyhandle(ENTER, 1);
        assertEquals("7D4040FFFF" + "FFEF", sent()); // data 0xFF doubled
        assertTrue(ds.SendKeepAlive());
        assertEquals("FFF1", sent());
    }

    /**
     * The program joined as a user runs it, against the host stand-in: connect, screen, typing
     * and Enter, an operator error and Reset, a file sent and received, a print job.
     */
    @Test
    public void sessionWithHost() throws Exception
    {
        final Host3270 host = new Host3270(0);
        new Thread(host).start();
        File dir = Files.createTempDirectory("ds3270").toFile();
        BundleTE b = new BundleTE(dir.getPath());
        SchSess s = (SchSess) b.getLaunchSess(1, null);
        ((SchConn) s.getScheme(b, 229121)).getSubConnection().getSocketsData().setPort(host.getPort());
        SchSess p = (SchSess) b.getLaunchSess(4, null);
        ((SchConn) p.getScheme(b, 229121)).getSubConnection().getSocketsData().setPort(host.getPort());
        File prn = new File(dir, "print.txt");
        SchHostPrn hp = (SchHostPrn) p.getScheme(b, 3601);
        hp.useDefaultPrn = false;
        hp.prnTyp = 4;
        hp.prnsArr[4].fileNme = prn.getPath();

        PaneLaunch launch = new PaneLaunch(b);
        launch.load(s);
        PaneSess ps = null;
        for (Frame fr : Frame.getFrames())
            if (fr.getComponentCount() > 0 && fr.getComponent(0) instanceof PaneSess
                && ((PaneSess) fr.getComponent(0)).getSessTag().schemeID == 1)
                ps = (PaneSess) fr.getComponent(0);
        Frame frame = (Frame) ps.getWin();
        Soul soul = ps.getSoul();
        Comm comm = soul.getComm();
        assertTrue(waitFor(comm, 0, "3270 HOST STAND-IN"));
        assertEquals(3, Svc.getOwner(oia(comm))); // after BIND-IMAGE
        assertTrue(Svc.isAlphaNum(oia(comm)));
        assertEquals(13, comm.getFieldsEx()[0]);

        soul.sendKeys("alice");
        key(soul, ENTER);
        assertTrue(waitFor(comm, 8, "Userid   : alice"));
        assertTrue(row(comm, 7).contains("Received ENTER"));

        comm.setCaret(0, 5, false);
        soul.getKeyboard().sendKey(new KybInfo('z'), 0);
        assertTrue(Svc.isOpErr(oia(comm)));
        key(soul, RESET);
        assertFalse(Svc.isOpErr(oia(comm)));

        // file transfer: send, then receive what was sent
        File up = new File(dir, "up.txt"), down = new File(dir, "down.txt");
        Files.write(up.toPath(), "line one\r\nline two\r\n".getBytes());
        SchFT ft = (SchFT) soul.getScheme(228611);
        ft.iWinState = 2;
        assertTrue(comm.onStartFT(frame, true, up.getPath(), "TEST DATA", ft));
        assertTrue(waitFor(comm, 22, "TRANS03"));
        assertArrayEquals(Files.readAllBytes(up.toPath()), host.files.get("TEST DATA"));
        assertTrue(comm.onStartFT(frame, false, down.getPath(), "TEST DATA", ft));
        assertTrue(waitFor(comm, 7, "IND$FILE GET TEST DATA: 20 bytes"));
        assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(down.toPath()));

        // PF5: the host sends a job to the printer session (opened when the display connected)
        for (int i = 0; i < 50 && !row(comm, 22).contains("sent to PRT"); i++)
        {
            Thread.sleep(200);
            key(soul, PF5);
            waitFor(comm, 7, "Received PF5");
        }
        String out = "";
        for (int i = 0; i < 50 && !out.contains("End of job."); i++, Thread.sleep(100))
            out = prn.exists() ? new String(Files.readAllBytes(prn.toPath())) : "";
        assertTrue(out, out.startsWith("3270 HOST STAND-IN - PRINT JOB\r\n"));
        assertTrue(out, out.endsWith("(page 1 ends here)\r\n\fEnd of job.\r\n\f"));
        // the printer session lists the printed job
        java.awt.List msgs = null;
        for (Frame fr : Frame.getFrames())
            if (fr.getComponentCount() > 0 && fr.getComponent(0) instanceof PaneSess
                && ((PaneSess) fr.getComponent(0)).getSessTag().schemeID == 4)
                msgs = list((java.awt.Container) fr.getComponent(0));
        for (int i = 0; i < 50 && msgs.getItemCount() == 0; i++)
            Thread.sleep(100);
        assertEquals(1, msgs.getItemCount());
        launch.onCloseAll();
        host.close();
    }

    /**
     * Unformatted 3270 print data (no line length) in a printer session with the default zero
     * line suppression: NL NL is an empty line that prints.
     */
    @Test
    public void unformattedPrint() throws Exception
    {
        File home = Files.createTempDirectory("ds3270").toFile(), out = new File(home, "job.prn");
        BundleTE b = DS5250Test.settings(home, "3270", 23, "|AutoConn=0", "|PrintToFile=Yes|Filename=" + out);
        PaneSess prn = DS5250Test.open(new PaneLaunch(b), b, 2);
        try
        {
            java.awt.List msgs = list(prn);
            // binary and end of record both ways (not TN3270E), then EW, WCC start printer, unformatted
            int[] r = DS5250Test.cat(new int[] {IAC, 253, 0, IAC, 251, 0, IAC, 253, 25, IAC, 251, 25,
                0xF5, 0xC8}, DS5250Test.ebc("A"), new int[] {0x15, 0x15},
                DS5250Test.ebc("B"), new int[] {0x15, 0x19, IAC, EOR});
            feed((DS3270) prn.getSoul().getComm().ds, r);
            hob.te.HostSess.waitFor(() -> msgs.getItemCount() == 1);
            assertEquals("A\r\n\r\nB\r\n\f", new String(Files.readAllBytes(out.toPath())));
        }
        finally
        {
            prn.close();
        }
    }

    static java.awt.List list(java.awt.Container c)
    {
        for (java.awt.Component k : c.getComponents())
        {
            java.awt.List l = k instanceof java.awt.List ? (java.awt.List) k
                : k instanceof java.awt.Container ? list((java.awt.Container) k) : null;
            if (l != null)
                return l;
        }
        return null;
    }

    static void key(Soul soul, int id)
    {
        soul.getKeyboard().sendKey(new KybInfo(id), 0);
    }

    static String oia(Comm comm)
    {
        PS ps = comm.getPS();
        synchronized (ps)
        {
            return new String(ps.getOIAtext());
        }
    }

    static String row(Comm comm, int r)
    {
        PS ps = comm.getPS();
        synchronized (ps)
        {
            return new String(ps.getChars(), r * ps.getWidth(), ps.getWidth());
        }
    }

    /** Waits until row r shows text and the keyboard is free. */
    static boolean waitFor(Comm comm, int r, String text) throws InterruptedException
    {
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            if (row(comm, r).contains(text) && !comm.getPS().isKeybLocked())
                return true;
        return false;
    }
}
