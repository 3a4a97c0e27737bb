package hob.emudhom;

import static org.junit.Assert.*;

import host3270.Host3270;

import hob.dhom.DhomClient;
import hob.dhom.IdhomApp;
import hob.dhom.IdhomClient;
import hob.lau.BundleTE;
import hob.lau.PaneLaunch;
import hob.lau.SchSess;
import hob.te.Kyb;
import hob.te.KybInfo;
import hob.te.PaneSess;
import hob.te.SchConn;
import hob.te.SchMacro;
import hob.tools.CHM;
import hob.tools.PNode;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * The automation API as an outside program uses it: EmuSystem starts the launcher in-process
 * and opens a 3270 session (connected to the host stand-in) whose DHOM server an EmuSession
 * drives; then the session-server rules with two clients on one session.
 */
public class EmuSystemTest
{
  /**
   * A screen position is row * 80 + column: USERID is 176 and ACCOUNT is 336.
   */
  static final int ENTER = 0x2ee10027, RESET = 0x28620009, USERID = 2 * 80 + 16, ACCOUNT = 4 * 80 + 16;

  /**
   * Kept so that tearDown can restore it after a test has pointed the launcher at a temp folder.
   */
  final String oldHome = CHM.m_OurHome;
  Host3270 host;
  File home;
  PaneLaunch launch;
  EmuSystem sys;

  /** Records the notifications and the disconnect of a session as {mask, PNode, raw, nParam}. */
  static class App implements IdhomApp
  {
    final LinkedBlockingQueue<Object[]> q = new LinkedBlockingQueue<Object[]>();
    public void onNotify(short mask, PNode pn, byte[] raw, int nParam) { q.add(new Object[] {mask, pn, raw, nParam}); }
    /**
     * Mask -1 marks the disconnect in the same queue as the notifications.
     */
    public void onDisconnect(int nParam) { q.add(new Object[] {(short) -1, null, null, nParam}); }

    /** The next notification with one of the mask bits within ms (others are skipped), or null. */
    Object[] next(int mask, int ms) throws InterruptedException
    {
      // With <= the loop still polls once when ms is 0, waiting up to 200 ms.
      for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() <= end; )
      {
        Object[] n = q.poll(200, TimeUnit.MILLISECONDS);
        // Disconnect entries and notifications with other masks are dropped here and never seen by
        // later calls.
        if (n != null && (short) n[0] != -1 && ((short) n[0] & mask) != 0)
          return n;
      }
      return null;
    }

    /** True when onDisconnect arrives within 10 s (notifications before it are skipped). */
    boolean disconnected() throws InterruptedException
    {
      for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; )
      {
        Object[] n = q.poll(200, TimeUnit.MILLISECONDS);
        if (n != null && (short) n[0] == -1)
          return true;
      }
      return false;
    }
  }

  /** A settings folder whose 3270 display (1) and printer (4) sessions use the host stand-in. */
  void settings() throws Exception
  {
    host = new Host3270(0);
    new Thread(host).start();
    home = Files.createTempDirectory("emudhom").toFile();
    BundleTE b = new BundleTE(home.getPath());
    for (int id : new int[] {1, 4})
    {
      SchConn c = (SchConn) ((SchSess) b.getLaunchSess(id, null)).getScheme(b, 229121);
      c.getSubConnection().getSocketsData().setPort(host.getPort());
      c.setDirty(true);
      b.saveScheme(c);
    }
    // The Logon macro types "bob" and Enter, and playMacro runs it later.
    SchMacro m = (SchMacro) b.createScheme(228619, null, null);
    m.setName("Logon");
    m.addCmd("SendKey(\"bob\")");
    m.addCmd("SendKey(enter)");
    b.saveScheme(m);
    b.commit();
  }

  @After
  public void tearDown() throws Exception
  {
    if (launch != null)
      launch.onCloseAll();
    // Quit is only sent while the launcher's service file is still there.
    if (sys != null && new File(home, "H_DHOM_JTERM.port").exists())
      sys.quit();
    // session() scans every frame in this JVM, so the next test must not find panes left open by
    // this one.
    waitFor(() -> session(0) == null && (home == null || !new File(home, "H_DHOM_JTERM.port").exists()));
    System.clearProperty("hob.home");
    CHM.m_OurHome = oldHome;
    if (host != null)
      host.close();
  }

  @Test(timeout = 90000)
  public void clientApiEndToEnd() throws Exception
  {
    settings();
    // The timeout in this file is read by the launcher that sys.start runs in this process.
    Files.write(new File(home, "startlauncher.properties").toPath(), "timeout=20\n".getBytes());
    System.setProperty("hob.home", home.getPath());
    sys = new EmuSystem();
    // no exe and no applet: the launcher runs in this process, its service is found by name
    assertTrue(sys.start(0, null, 0));
    assertTrue(new File(home, "H_DHOM_JTERM.port").exists());
    PNode all = new PNode();
    assertTrue(sys.getSessionsInformation(all));
    // The default settings hold six sessions, and entry 0 is the 3270 display session.
    assertEquals(6, all.readInt("Cnt", 0));
    assertEquals("3270", all.getNode("0").readString("Name", ""));
    assertNull(sys.startSession("", 1, 0, true)); // only an open one, and it is not open

    EmuSession es = sys.startSession("", 1, 0, false);
    assertNotNull(es);
    PNode arg = new PNode(), one = new PNode();
    arg.writeInt("ID", 1, 0);
    assertTrue(sys.getSessionInformation(arg, one));
    assertTrue(one.readBool("Act", false) && one.readInt("Port", 0) > 0);
    App app = new App();
    // 7 is passed back as nParam with every notification, which is checked below.
    es.setNotifyProc(app, 7);
    Object[] text = new Object[1];
    // Waits for the welcome screen and for the host to stay quiet for 200 ms.
    waitFor(() -> es.readPS(text) && ((String) text[0]).contains("Welcome.")
        && es.waitHostQuiet(200, 5000));
    PNode info = new PNode();
    assertTrue(es.getPSInfo(info));
    assertEquals(1, info.readInt("Pro", 0));
    // 1920 is 24 rows of 80 columns.
    assertEquals(1920, info.readInt("Len", 1920));
    assertEquals(USERID, info.readInt("Cursor", 0));
    Object[] attrs = new Object[1];
    assertTrue(es.readPS(3, attrs, info = new PNode()));
    assertEquals(1920, ((int[]) attrs[0]).length);
    assertEquals(0xE0000000, ((int[]) attrs[0])[0] & 0xE0000000); // protected field attribute
    assertEquals(text[0], info.readString("Txt", ""));
    assertTrue(es.getFields(attrs, info = new PNode()));
    assertEquals(13, info.readInt("Cnt", 0));
    // The field attribute sits one cell before the first input position.
    assertEquals(USERID - 1, ((int[]) attrs[0])[4 * 2 + 1]); // the third field is the userid

    // typed text and Enter reach the host; its answer arrives as a PS notification with data
    assertTrue(es.startPSNotify(true, true));
    assertTrue(es.sendKeys(keys("'alice", "#enter")));
    assertTrue(es.waitHostQuiet(300, 10000));
    assertTrue(es.readPS(text));
    assertTrue((String) text[0], ((String) text[0]).contains("Userid   : alice"));
    Object[] n;
    // Earlier screens can also cause PS notifications, so they are skipped until one shows the
    // host's answer.
    do
      n = app.next(1, 10000);
    while (n != null && !((PNode) n[1]).getNode("PS").readString("Txt", "").contains("Userid   : alice"));
    assertNotNull(n);
    assertEquals(7, n[3]);
    // The raw data holds 4 bytes per cell: 4 * 1920.
    assertEquals(4 * 1920, ((byte[]) n[2]).length);
    PNode oia = new PNode();
    assertTrue(es.readOIA(oia));
    // The default 9 is not a valid state, so a missing Kybstate value fails the test.
    assertEquals(0, oia.readInt("Kybstate", 9));
    assertTrue(oia.readBool("Conn", false) && oia.readBool("SysAv", false));
    assertEquals(3, oia.readInt("PSO", 0));

    assertTrue(es.setCursorPos(USERID + 2));
    assertTrue(es.getPSInfo(info = new PNode()));
    assertEquals(USERID + 2, info.readInt("Cursor", 0));
    // 5000 lies beyond the 1920 cells and is rejected.
    assertFalse(es.setCursorPos(5000));
    // the connection scheme (type id minus 1), and the macro names
    assertTrue(es.getScheme(229120, info = new PNode(), true));
    assertEquals(host.getPort(), info.getNode("Data").readInt("RemotePort", 0));
    // The macro type 228619 minus one.
    assertTrue(es.getSchemeNames(228618, info = new PNode()));
    assertEquals("Logon", info.readString("0", ""));
    assertTrue(es.playMacro("Logon", 0, "", true));
    assertTrue(es.waitHostQuiet(300, 10000));
    assertTrue(es.readPS(text));
    assertTrue((String) text[0], ((String) text[0]).contains("Userid   : bob"));
    assertFalse(es.playMacro("None", 0, "", false));

    assertTrue(sys.closeSession(es));
    assertTrue(app.disconnected());
    // Requests fail once the session is closed.
    assertFalse(es.getPSInfo(new PNode()));
    assertTrue(sys.quit());
    waitFor(() -> !new File(home, "H_DHOM_JTERM.port").exists());
    sys.stop();
  }

  @Test(timeout = 90000)
  public void sessionServerRules() throws Exception
  {
    settings();
    launch = new PaneLaunch(new BundleTE(home.getPath()));
    // Entry 0 is the session with id 1.
    launch.load(launch.getAllSessions()[0]);
    waitFor(() -> session(1) != null);
    PaneSess ps = session(1);
    App appA = new App(), appB = new App();
    EmuSession a = new EmuSession("", 1, 0), b = new EmuSession("", 1, 0);
    assertTrue(a.connect(null, ps.getDhomPort()) && b.connect(null, ps.getDhomPort()));
    a.setNotifyProc(appA, 1);
    b.setNotifyProc(appB, 2);
    waitFor(() -> a.waitHostQuiet(200, 5000) && screen(a).contains("Welcome."));

    // writePS (no wrapper in EmuSession): Retcode 0 ok, 6 truncated, 5 rejected, 7 bad position, 2 bad args
    DhomClient raw = new DhomClient(new IdhomClient() {
      public void onNotify(short mask, PNode pn, byte[] data) {}
      public void onDisconnect() {}
    }, home.getPath());
    assertTrue(raw.connect(null, ps.getDhomPort()));
    assertEquals(0, writePS(raw, USERID, "bob", 3));
    assertEquals("bob", screen(a).substring(USERID, USERID + 3));
    // From column 70 only 9 cells fit in the field, so "abcdefghi" is written and 6 is returned.
    // Row 23 is rejected with 5, position 1920 lies outside the screen (7), and a Len that does
    // not match the text gives 2.
    assertEquals(6, writePS(raw, 21 * 80 + 70, "abcdefghijkl", 12));
    assertEquals("abcdefghi", screen(a).substring(21 * 80 + 70, 21 * 80 + 79));
    assertEquals(5, writePS(raw, 23 * 80, "x", 1));
    assertEquals(7, writePS(raw, 1920, "x", 1));
    assertEquals(2, writePS(raw, 0, "abc", 2));
    raw.disconnect();

    // masks per client: B gets only the OIA keyboard state switches, A only PS changes (no data)
    assertTrue(a.startPSNotify(true, false));
    assertTrue(b.startNotify((short) 20, true));
    assertFalse(b.startNotify((short) 20, true)); // already on
    Kyb kyb = ps.getSoul().getKeyboard();
    assertTrue(a.setCursorPos(ACCOUNT));
    kyb.sendKey(new KybInfo('a'), 0); // a letter in a numeric field: operator error
    // Only B registered mask 2, so the operator error should reach B with Kybstate 5.
    Object[] n = appB.next(2, 10000);
    assertEquals(2, (short) n[0]);
    assertEquals(5, ((PNode) n[1]).getNode("OIA").readInt("Kybstate", 9));
    assertTrue(((PNode) n[1]).getNode("OIA").readBool("OpErr", false));
    kyb.sendKey(new KybInfo(RESET), 0);
    assertEquals(0, ((PNode) appB.next(2, 10000)[1]).getNode("OIA").readInt("Kybstate", 9));
    assertTrue(a.setCursorPos(USERID));
    assertTrue(a.sendKeys(keys("'q")));
    PNode p;
    // Skips PS changes whose Start..End range does not cover USERID. Every notification A gets
    // must be a PS change (mask 1) without raw data.
    do
    {
      n = appA.next(0xFF, 10000);
      assertEquals(1, (short) n[0]);
      assertNull(n[2]);
      p = ((PNode) n[1]).getNode("PS");
    }
    while (p.readInt("Start", 0) > USERID || p.readInt("End", 0) < USERID);
    assertTrue(p.readBool("Local", true)); // written with default true
    assertNull(appB.next(1, 500));
    // A timeout of 0 still polls once, for up to 200 ms.
    assertNull(appA.next(2, 0));
    assertTrue(a.startPSNotify(false, false));

    // keyboard lock: counted over the clients; released by unlocking or by disconnecting
    assertTrue(lock(a, true));
    // A second lock from the same client is refused.
    assertFalse(lock(a, true));
    assertTrue(lock(b, true));
    // B's lock is still held, so the keyboard stays locked.
    assertTrue(lock(a, false));
    assertTrue(kyb.bKybLock);
    assertFalse(b.startNotify((short) 18, false)); // closes B's connection
    assertTrue(appB.disconnected());
    // B's lock is released by its disconnect, with no explicit unlock.
    waitFor(() -> !kyb.bKybLock);

    // keys interception by one client only; KeyTyp 1: AID keys to the client, the rest passed on
    assertTrue(a.startKeysNotify(1, true));
    EmuSession c = new EmuSession("", 1, 0);
    assertTrue(c.connect(null, ps.getDhomPort()));
    c.setNotifyProc(new App(), 3);
    // Only one client may intercept keys, and A already does.
    assertFalse(c.startKeysNotify(0, true));
    assertTrue(a.setCursorPos(USERID));
    kyb.sendKey(new KybInfo('z'), 0);
    kyb.sendKey(new KybInfo(ENTER), 0);
    n = appA.next(0x20, 10000);
    assertEquals("#enter", ((PNode) n[1]).readString("Key", ""));
    assertTrue(((PNode) n[1]).readBool("Aid", false));
    // The letter was passed on to the screen, but Enter went to A instead of the host.
    assertEquals('z', screen(a).charAt(USERID));
    assertFalse(screen(a).contains("Userid   : z"));
    assertTrue(a.startKeysNotify(1, false));

    // close hooked by A: the close becomes a notification (null PNode) and the session stays
    assertTrue(a.startNotify((short) 23, true));
    ps.close();
    n = appA.next(0x10, 10000);
    assertEquals(0x10, (short) n[0]);
    assertNull(n[1]);
    // Gives a close time to act before checking that the window is still open.
    Thread.sleep(500);
    assertTrue(ps.getWin().isDisplayable());
    assertTrue(a.getPSInfo(new PNode()));
    assertTrue(a.startNotify((short) 23, false));
    ps.close();
    assertTrue(appA.disconnected());
    waitFor(() -> !ps.getWin().isDisplayable());
  }

  /**
   * A 5250 session (not connected): the attributes come 5250-converted, each read alike, and the
   * screen's own attributes stay as they are.
   */
  @Test(timeout = 60000)
  public void readPS5250Attributes() throws Exception
  {
    home = Files.createTempDirectory("emudhom").toFile();
    BundleTE bt = new BundleTE(home.getPath());
    SchSess s = (SchSess) bt.getLaunchSess(5, null);
    PNode node = new PNode();
    s.save(node);
    // AutoConn is off, so session 5 opens without connecting.
    node.writeBool("AutoConn", false, true);
    s.load(node);
    s.setDirty(true);
    bt.saveScheme(s);
    bt.commit();
    launch = new PaneLaunch(new BundleTE(home.getPath()));
    // Entry 2 is the session with id 5.
    launch.load(launch.getAllSessions()[2]);
    waitFor(() -> session(5) != null);
    PaneSess ps = session(5);
    int[] live = ps.getSoul().getComm().getPS().getAttrs();
    // Written straight into the live attribute array of the screen.
    live[100] = 0xD0000000; // an unprotected numeric field attribute (3270 form)
    EmuSession es = new EmuSession("", 5, 0);
    assertTrue(es.connect(null, ps.getDhomPort()));
    Object[] a1 = new Object[1], a2 = new Object[1];
    PNode info = new PNode();
    assertTrue(es.readPS(2, a1, info) && es.readPS(2, a2, new PNode()));
    assertEquals(2, info.readInt("AttrPro", 1));
    // Each read returns the converted value, while the live array keeps its original value.
    assertEquals(0xCA000000, ((int[]) a1[0])[100]);
    assertArrayEquals((int[]) a1[0], (int[]) a2[0]);
    assertEquals(0xD0000000, live[100]);
  }

  // ---- helpers ----------------------------------------------------------------------------

  static int writePS(DhomClient cl, int pos, String txt, int len)
  {
    PNode req = new PNode(), reply = new PNode();
    req.writeInt("Pos", pos, -1);
    req.writeString("Txt", txt, "");
    req.writeInt("Len", len, -1);
    assertEquals(1, cl.sendCmd((short) 3, req, reply));
    // Res is true exactly for Retcode 0 or 6. 9 is a default that no reply should produce.
    assertEquals(reply.readInt("Retcode", 9) == 0 || reply.readInt("Retcode", 9) == 6, reply.readBool("Res", false));
    return reply.readInt("Retcode", 9);
  }

  /** A sendKeys request: the entries "0".."Cnt-1". */
  static PNode keys(String... k)
  {
    PNode p = new PNode();
    p.writeInt("Cnt", k.length, 0);
    for (int i = 0; i < k.length; i++)
      p.writeString(String.valueOf(i), k[i], "");
    return p;
  }

  static boolean lock(EmuSession es, boolean on)
  {
    PNode p = new PNode();
    p.writeBool("KBLock", on, !on);
    return es.startNotify((short) 6, p);
  }

  static String screen(EmuSession es)
  {
    Object[] t = new Object[1];
    assertTrue(es.readPS(t));
    return (String) t[0];
  }

  /** The open session's pane with that id (0 = any), or null. */
  static PaneSess session(int id)
  {
    // The first displayable frame whose first component is a matching pane is returned.
    for (Frame f : Frame.getFrames())
      if (f.isDisplayable() && f.getComponentCount() > 0 && f.getComponent(0) instanceof PaneSess
          && (id == 0 || ((PaneSess) f.getComponent(0)).getSessTag().schemeID == id))
        return (PaneSess) f.getComponent(0);
    return null;
  }

  /** Waits up to 20 s for b to hold; fails if it does not. */
  static void waitFor(BooleanSupplier b) throws InterruptedException
  {
    // The condition is checked every 100 ms, and the assert fails once 20 s have passed.
    for (long end = System.currentTimeMillis() + 20000; !b.getAsBoolean(); Thread.sleep(100))
      assertTrue("timed out", System.currentTimeMillis() < end);
  }
}
