package hob.comm.b;

import static org.junit.Assert.*;

import hob.comm.DSSUP;
import hob.lau.Scheme;
import hob.te.Comm;
import hob.te.Kyb;
import hob.te.KybInfo;
import hob.te.PS;
import hob.te.SCVTTELNET;
import hob.te.SchConn;
import hob.te.SchDisp;
import hob.te.SchKeyboard;
import hob.te.SchOthers;
import hob.te.Soul;
import hob.te.SubConn;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/** The VT data stream as Comm runs it: telnet session, screen rules, keys, printer. */
public class DSVTTest {

  private final HashMap<Integer, Scheme> schemes = new HashMap<Integer, Scheme>();

  /** A session whose connection has the given subconnection type, with default settings. */
  private Soul soul(String type) {
    SchConn conn = new SchConn(1, SchConn.getNode(SubConn.getSubConnectionType(type), null), null);
    schemes.put(229121, conn);
    schemes.put(228613, new SchDisp(0, null, null));
    schemes.put(229133, new SchOthers(0, null, null));
    schemes.put(228614, new SchKeyboard(0, null, null));
    Soul soul = new Soul(null) {
      public Scheme getScheme(int typ) { return schemes.get(typ); }
      public boolean isPrinterSession() { return false; }
      public java.awt.Frame getMainFrame() { return null; }
    };
    soul.activeSchConn = conn;
    return soul;
  }

  /** Telnet: TTYPE and NAWS answered, host text on the screen, typed keys and keepalive to the host. */
  @Test
  public void telnetSession() throws Throwable {
    ServerSocket ss = new ServerSocket(0);
    Soul soul = soul("VTTELNET");
    Comm comm = soul.getComm();
    Kyb kyb = new Kyb(comm, soul);
    comm.connect("127.0.0.1", ss.getLocalPort(), false);
    try (Socket host = ss.accept()) {
      host.setSoTimeout(5000);
      InputStream in = host.getInputStream();
      write(host, 255, 253, 24, 255, 253, 31, 255, 251, 1, 255, 253, 39);
      expect(in, 255, 251, 24, 255, 251, 31, 255, 250, 31, 0, 80, 0, 24, 255, 240, 255, 253, 1, 255, 252, 39);
      write(host, 255, 250, 24, 1, 255, 240);
      expect(in, 255, 250, 24, 0, 'V', 'T', '2', '2', '0', 255, 240);
      host.getOutputStream().write("\033[2J\033[3;5Hlogin: \377\377".getBytes(StandardCharsets.ISO_8859_1));
      PS ps = comm.getPS();
      for (int i = 0; i < 100 && ps.getChar(ps.posOf(2, 11)) != 'ÿ'; i++)
        Thread.sleep(50);
      assertEquals("login: ÿ", new String(ps.getChars(), ps.posOf(2, 4), 8));
      assertEquals(ps.posOf(2, 12), ps.getCaret());
      for (KybInfo k : new KybInfo[] {new KybInfo(0, 0, 'a'), new KybInfo(KeyEvent.VK_ENTER, 0, '\n'),
          new KybInfo(KeyEvent.VK_UP, 0, '\uFFFF'), new KybInfo(KeyEvent.VK_F5, 0, '\uFFFF')}) {
        kyb.convertCodeKey(k);
        assertTrue(kyb.sendKey(k, 0));
      }
      expect(in, 'a', '\r', 0, 27, '[', 'A', 27, '[', '1', '5', '~');
      assertTrue(comm.ds.SendKeepAlive());
      expect(in, 255, 241);
      // the host echoes: nothing was written locally
      assertEquals(' ', ps.getChar(ps.posOf(2, 12)));
    }
    for (int i = 0; i < 100 && comm.isConnected(); i++)
      Thread.sleep(50);
    assertFalse(comm.isConnected());
    comm.destroy();
    ss.close();
  }

  /** Cursor addressing, erase, insert/delete, scroll region, SGR, line drawing, autowrap, UTF-8, replies. */
  @Test
  public void screenRules() throws Exception {
    Soul soul = soul("VTSSH");
    Comm comm = soul.getComm();
    DSSUP ds = comm.ds;
    ByteArrayOutputStream host = new ByteArrayOutputStream();
    ds.setstream(new DataOutputStream(host));
    assertEquals("4A", new String(comm.getPS().getOIAtext(), 0, 2));

    feed(comm, "\033[2;3Habc\033[1;1Hxyz\033[2D\033[K\033[5;1H12345\033[3G\033[P\033[2@");
    assertEquals("x", row(comm, 0));
    assertEquals("  abc", row(comm, 1));
    assertEquals("12  45", row(comm, 4));
    feed(comm, "\033[2J\033[H1\r\n2\r\n3\r\n4\r\n5\033[2;4r\033[4;1H\n\033[2;1H\033M");
    assertEquals("1||3|4|5", rows(comm, 0, 5));
    feed(comm, "\033[r\033[H\033[1L\033[3;1H\033[M");
    assertEquals("|1|3|4|5", rows(comm, 0, 5));
    feed(comm, "\033[2J\033[H\033[1;31;44mA\033[7;4mB\033[0;5;93mC\033[mD");
    int[] a = comm.getPS().getAttrs();
    assertEquals(0x100 | 2 | PS.toBackground(1), a[0]);
    assertEquals(0x100 | 2 | PS.toBackground(1) | 0x30, a[1]);
    assertEquals(0x40 | 0x100 | 6, a[2]);
    assertEquals(PS.ATTR_DEFAULT, a[3]);
    feed(comm, "\033[H\033[41m\033[K\033[m\033(0lqk\033(B\033)0x\016x\017x");
    assertEquals("\u250c\u2500\u2510x\u2502x", row(comm, 0));
    assertEquals(PS.toBackground(2) | 7, a[79]);
    feed(comm, "\033[2J\033[H" + "a".repeat(79) + "bc\033[?7l\033[3;79Hdef");
    assertEquals("b", row(comm, 0).substring(79));
    assertEquals("c", row(comm, 1));
    assertEquals("df", row(comm, 2).substring(78));
    feed(comm, "\033[?7h\033[2J\033[H\u00e4\u2500\033[6n\033[c\033[?25l");
    assertEquals("\u00e4\u2500", row(comm, 0));
    assertEquals(-1, ds.setCursor(5)[4]);
    assertEquals("\033[1;3R\033[?63;1;2c", host.toString("UTF-8"));
    feed(comm, "\033[?25h\033[?3h");
    assertEquals(132, comm.getPS().getWidth());
    assertEquals(24, comm.getPS().getHeight());
    assertEquals(0, ds.setCursor(5)[4]);
    ds.setstream(null);
    char[] oia = new char[80];
    ds.getstatusline(80, oia);
    assertEquals("  ", new String(oia, 0, 2));
  }

  /** Cursor keys and keypad in normal and application mode, Enter in new line mode, other keys. */
  @Test
  public void keys() throws Exception {
    Soul soul = soul("VTSSH");
    Comm comm = soul.getComm();
    ByteArrayOutputStream host = new ByteArrayOutputStream();
    comm.ds.setstream(new DataOutputStream(host));
    int up = 0x2ee00022, kp5 = 0x28800043, kpEnter = 0x2880004b, kpMinus = 0x28800049;
    int[] keys = {up, kp5, kpMinus, kpEnter, 0x2ee10004 /* PF1 */, 0x2ce10017 /* PF20 */,
        0x2080004c /* Find */, 0x20800051 /* Next */, 0x2ee0001c /* BackSp */, 0x20800055 /* ETX */};
    assertEquals("\033[A5-\r\033OP\033[34~\033[1~\033[6~\u007f\u0003", send(comm, host, keys));
    feed(comm, "\033[?1h\033=\033[20h");
    assertEquals("\033OA\033Ou\033Om\033OM", send(comm, host, up, kp5, kpMinus, kpEnter));
    assertTrue(comm.sendChar('\r'));
    assertEquals("\r\n", take(host));
    feed(comm, "\033>\033[?1l");
    assertEquals("\033[A5", send(comm, host, up, kp5));
    // local keys and Reset send nothing; keys a VT lacks are rejected
    assertNotNull(comm.ds.keyhandle(0x20e30003, 1));
    assertNotNull(comm.ds.keyhandle(0x28620009, 1));
    assertNull(comm.ds.keyhandle(0x22610026 /* Clear */, 1));
    assertEquals("", take(host));
    // with local echo (ModeSRM) the typed text appears
    ((SchDisp) schemes.get(228613)).localEcho = true;
    comm.ds.setstream(new DataOutputStream(host));
    comm.sendChar('x');
    assertEquals("x", take(host));
    assertEquals("x", row(comm, 0));
  }

  /** Media copy: controller mode passes data to the printer, CSI i prints the screen. */
  @Test
  public void printer() throws Exception {
    Soul soul = soul("VTSSH");
    SCVTTELNET vt = (SCVTTELNET) ((SchConn) schemes.get(229121)).getSubConnection();
    vt.prnsArr = new hob.tools.PrnInfo[] {new hob.tools.PrnInfo()};
    File f = File.createTempFile("vtprt", ".txt");
    f.deleteOnExit();
    vt.prnsArr[0].type = 4;
    vt.prnsArr[0].fileNme = f.getPath();
    vt.prnsArr[0].fileMde = 1;
    Comm comm = soul.getComm();
    comm.ds.setstream(new DataOutputStream(new ByteArrayOutputStream()));
    feed(comm, "top\033[5ip\033[1mr\033\033[4iX");
    feed(comm, "\033(0q\033(B\033[i");
    assertEquals("p\033[1mr\033topX-\r\n" + "\r\n".repeat(23),
        new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
    assertEquals("topX\u2500", row(comm, 0));
  }

  // ---- helpers

  private static void feed(Comm comm, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    comm.processUpdates(comm.ds.procstream(b, b.length), false, false);
  }

  private static String send(Comm comm, ByteArrayOutputStream host, int... fns) {
    for (int fn : fns)
      assertTrue(comm.sendFunction(fn));
    return take(host);
  }

  private static String take(ByteArrayOutputStream host) {
    String s = new String(host.toByteArray(), StandardCharsets.UTF_8);
    host.reset();
    return s;
  }

  private static String row(Comm comm, int r) {
    PS ps = comm.getPS();
    return new String(ps.getChars(), ps.posOf(r, 0), ps.getWidth()).replaceAll(" +$", "");
  }

  private static String rows(Comm comm, int from, int n) {
    StringBuilder sb = new StringBuilder();
    for (int r = from; r < from + n; r++)
      sb.append(r > from ? "|" : "").append(row(comm, r));
    return sb.toString();
  }

  private static void write(Socket s, int... b) throws Exception {
    byte[] out = new byte[b.length];
    for (int i = 0; i < b.length; i++)
      out[i] = (byte) b[i];
    s.getOutputStream().write(out);
  }

  private static void expect(InputStream in, int... b) throws Exception {
    for (int i = 0; i < b.length; i++)
      assertEquals("byte " + i, b[i], in.read());
  }
}
