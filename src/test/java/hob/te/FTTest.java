package hob.te;

import static org.junit.Assert.*;

import hob.lau.BundleTE;
import hob.lau.PaneLaunch;
import hob.lau.SchSess;
import hob.lau.Svc;
import hob.ssh.SshTest;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.PNode;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File transfer as a user runs it from a VT session: the transfer dialog, FTP, FTPS and SFTP
 * against embedded servers, the FTP browse dialog.
 */
public class FTTest {
  static File dir, root;
  static FtpServer ftp;
  static int port;
  static PaneLaunch launch;
  static PaneSess ps;
  static String home, OK;
  static final List<String> cmds = Collections.synchronizedList(new ArrayList<String>());

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("ft").toFile();
    root = new File(dir, "root");
    new File(root, "sub").mkdirs();
    // explicit TLS on the one listener: a self-signed key made by keytool
    File ks = new File(dir, "ks.p12");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keyalg", "RSA", "-alias", "ftp", "-dname", "CN=localhost", "-keystore", ks.getPath(),
        "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret",
        "-validity", "2")
        .inheritIO().start();
    assertEquals(0, p.waitFor());
    SslConfigurationFactory ssl = new SslConfigurationFactory();
    ssl.setKeystoreFile(ks);
    ssl.setKeystorePassword("secret");
    ssl.setKeystoreType("PKCS12");
    ListenerFactory lf = new ListenerFactory();
    lf.setPort(0);
    lf.setSslConfiguration(ssl.createSslConfiguration());
    lf.setImplicitSsl(false);
    FtpServerFactory sf = new FtpServerFactory();
    sf.addListener("default", lf.createListener());
    BaseUser u = new BaseUser();
    u.setName("u");
    u.setPassword("p");
    u.setHomeDirectory(root.getPath());
    // 2 MB/s: a large file takes a while (abort)
    u.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(2000000, 2000000)));
    sf.getUserManager().save(u);
    // the commands the server gets, "+" when over TLS
    HashMap<String, Ftplet> log = new HashMap<String, Ftplet>();
    log.put("log", new DefaultFtplet() {
      public FtpletResult beforeCommand(FtpSession ses, FtpRequest req) {
        cmds.add(req.getCommand() + (ses.isSecure() ? "+" : ""));
        return FtpletResult.DEFAULT;
      }
    });
    sf.setFtplets(log);
    ftp = sf.createServer();
    ftp.start();
    port = sf.getListener("default").getPort();

    // SFTP: the SSH test's server, its port in the program's SSH settings
    SshTest.start();
    home = CHM.m_OurHome;
    CHM.m_OurHome = dir.getPath();
    Files.write(new File(dir, "ssh.cfg").toPath(), ("port=" + SshTest.server.getPort()).getBytes());

    // a VT session (not connected) with the transfer schemes
    BundleTE b = new BundleTE(dir.getPath());
    int id = scheme(b, "FTP", "");
    scheme(b, "FTPS", "|FTP_SSLsecure=1");
    scheme(b, "SFTP", "|FTP_SSHsecure=1");
    scheme(b, "FTP active", "|UsePasvMode=0|LineEndMode=1");
    SchSess s = (SchSess) b.getLaunchSess(2, null);
    PNode n = new PNode();
    s.save(n);
    n.writeBool("AutoConn", false, true);
    n.getNode("Schemes").writeString("228611", String.valueOf(id), null);
    s.load(n);
    s.setDirty(true);
    b.saveScheme(s);
    launch = new PaneLaunch(b);
    launch.load(s);
    for (Frame fr : Frame.getFrames())
      if (fr.isDisplayable() && fr.getComponentCount() > 0 && fr.getComponent(0) instanceof PaneSess
          && ((PaneSess) fr.getComponent(0)).getSoul().getBundle() == b)
        ps = (PaneSess) fr.getComponent(0);
    OK = CHM.getResourceString(Svc.getResourceBundle((byte) 4), "a");
  }

  /** Stores an FTP scheme with the default templates (*.txt as text) and the given settings. */
  static int scheme(BundleTE b, String name, String more) {
    PNode n = SchFT.getNode(1, 0, null);
    PNode d = new PNode(("Data|FTP_Server=127.0.0.1|FTP_Port=" + port + "|FTP_UserID=u|FTP_Password=p"
        + more).getBytes());
    for (java.util.Enumeration e = d.enumAttrs(); e.hasMoreElements();) {
      String k = (String) e.nextElement();
      n.writeString(k, d.readString(k, null), null);
    }
    SchFT ft = (SchFT) b.createScheme(228611, null, n);
    ft.name = name;
    b.saveScheme(ft);
    return ft.getID();
  }

  @AfterClass
  public static void stop() throws Exception {
    if (launch != null)
      launch.onCloseAll();
    if (ftp != null)
      ftp.stop();
    CHM.m_OurHome = home;
    SshTest.stop();
  }

  /** Runs the send/receive dialog on the event thread as the menu command does; returns it. */
  static FTParam dialog(boolean bSend) throws Exception {
    EventQueue.invokeLater(() -> ps.onTransferFile(bSend));
    for (int i = 0; i < 100; i++, Thread.sleep(100))
      for (Window w : Window.getWindows())
        if (w instanceof FTParam && w.isShowing())
          return (FTParam) w;
    throw new AssertionError("no transfer dialog");
  }

  /** Fills the dialog, presses Send/Receive, waits until the transfer has ended: its message. */
  static String transfer(boolean bSend, String local, String remote, String scheme) throws Exception {
    FT before = ps.getSoul().ft;
    begin(bSend, local, remote, scheme);
    return end(before);
  }

  static void begin(boolean bSend, String local, String remote, String scheme) throws Exception {
    FTParam d = dialog(bSend);
    EventQueue.invokeAndWait(() -> {
      d.setLocalName(local);
      d.setRemoteName(remote);
      d.chSCHnameVal.select(scheme);
      d.actionPerformed(new ActionEvent(d.btnSendRecv, ActionEvent.ACTION_PERFORMED, ""));
    });
  }

  /** Waits for the end of the transfer after before, closes its window; returns its message. */
  static String end(FT before) throws Exception {
    Soul soul = ps.getSoul();
    for (int i = 0; i < 100 && (soul.ft == before || soul.ft.getFTstate() != 0); i++)
      Thread.sleep(100);
    FTWin w = soul.ft.ftWin;
    String msg = w.lblMessage.getText();
    w.dispose();
    return msg;
  }

  /** Waits for an error box and closes it. */
  static void box() throws Exception {
    for (int i = 0; i < 100; i++, Thread.sleep(100))
      for (Window w : Window.getWindows())
        if (w instanceof MessageDialog && w.isShowing()) {
          w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
          return;
        }
    throw new AssertionError("no error box");
  }

  static byte[] bytes(File f) throws Exception {
    return Files.readAllBytes(f.toPath());
  }

  /** Text by the templates' *.txt (ASCII, line ends per LineEndMode), passive and active mode. */
  @Test(timeout = 60000)
  public void ftpText() throws Exception {
    File up = new File(dir, "a.txt"), down = new File(dir, "b.txt");
    Files.write(up.toPath(), "one\r\ntwo\n".getBytes());
    cmds.clear();
    assertEquals(OK, transfer(true, up.getPath(), "sub/a.txt", "FTP"));
    assertEquals("one\ntwo\n", new String(bytes(new File(root, "sub/a.txt"))));
    assertEquals(OK, transfer(false, down.getPath(), "sub/a.txt", "FTP"));
    assertEquals("one\r\ntwo\r\n", new String(bytes(down)));
    assertEquals(OK, transfer(false, down.getPath(), "/sub/a.txt", "FTP active"));
    assertEquals("one\ntwo\n", new String(bytes(down)));
    assertEquals("[USER, PASS, TYPE, CWD, TYPE, PASV, STOR, QUIT, USER, PASS, TYPE, CWD, TYPE, PASV, RETR, QUIT, "
        + "USER, PASS, TYPE, CWD, TYPE, PORT, RETR, QUIT]", cmds.toString());
  }

  /** Binary (any other name) over FTPS: control and data protected; server errors shown. */
  @Test(timeout = 60000)
  public void ftpsBinary() throws Exception {
    byte[] bin = new byte[70000];
    for (int i = 0; i < bin.length; i++)
      bin[i] = (byte) (i * 7);
    File up = new File(dir, "x.bin"), down = new File(dir, "y.bin");
    Files.write(up.toPath(), bin);
    cmds.clear();
    // the server's self-signed certificate, trusted as -Djavax.net.ssl.trustStore=ks.p12 does
    System.setProperty("javax.net.ssl.trustStore", new File(dir, "ks.p12").getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    try {
      assertEquals(OK, transfer(true, up.getPath(), "x.bin", "FTPS"));
      assertArrayEquals(bin, bytes(new File(root, "x.bin")));
      assertEquals(OK, transfer(false, down.getPath(), "x.bin", "FTPS"));
    } finally {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
    assertArrayEquals(bin, bytes(down));
    assertEquals("[AUTH, USER+, PASS+, PBSZ+, PROT+, TYPE+, TYPE+, PASV+, STOR+, QUIT+]", cmds.subList(0, 10).toString());
    assertEquals("550 /nothere.bin: No such file or directory.", transfer(false, down.getPath(), "nothere.bin", "FTP"));
  }

  /** A transfer that has ended before its waiter (a macro, the API) waits is not missed. */
  @Test(timeout = 60000)
  public void endBeforeWait() throws Exception {
    Comm comm = ps.getSoul().getComm();
    comm.notifyFT(3);
    assertEquals(3, comm.waitFT());
  }

  /** Abort (the progress window's Abort, confirmed) ends a running transfer at once. */
  @Test(timeout = 60000)
  public void abort() throws Exception {
    byte[] big = new byte[4000000];
    Files.write(new File(root, "big.bin").toPath(), big);
    File down = new File(dir, "big.bin");
    Soul soul = ps.getSoul();
    FT before = soul.ft;
    begin(false, down.getPath(), "big.bin", "FTP");
    for (int i = 0; i < 100 && (soul.ft == before || soul.ft.getFTstate() != 3 || down.length() == 0); i++)
      Thread.sleep(50);
    long t = System.currentTimeMillis();
    soul.ft.abortFT();
    assertEquals(CHM.getResourceString(Svc.getResourceBundle((byte) 4), "b"), end(before));
    assertTrue(System.currentTimeMillis() - t < 1000);
    assertTrue(down.length() < big.length);
  }

  /** IND$FILE with the shipped settings: a file of all 256 byte values (*.bin) comes back identical. */
  @Test(timeout = 60000)
  public void indFileBinary() throws Exception {
    byte[] all = new byte[256];
    for (int i = 0; i < 256; i++)
      all[i] = (byte) i;
    File up = new File(dir, "all.bin"), down = new File(dir, "back.bin");
    Files.write(up.toPath(), all);
    PaneSess vt = ps;
    String h = CHM.m_OurHome;
    HostSess s = new HostSess(null);
    try {
      ps = s.ps;
      transfer(true, up.getPath(), "ALL BIN", "IND$FILE");
      assertArrayEquals(all, s.host.files.get("ALL BIN"));
      transfer(false, down.getPath(), "ALL BIN", "IND$FILE");
      assertArrayEquals(all, bytes(down));
      // *.bin goes by the Binary template (no options), not by the Text one
      assertEquals("Binary", ((SchFT) s.soul.getScheme(228611)).matchTemplate(true, up.getPath()).getName());
      // a TIME option of the host options sets the time-out
      SchFT unique = new SchFT(0, null, s.bundle.getMember(null));
      unique.useUniqueTemplate(0, "(TIME 60", true);
      assertEquals(60, unique.iTimeOut);
    } finally {
      ps = vt;
      CHM.m_OurHome = h;
      s.close();
    }
  }

  /** The browse dialog lists the server's directories; a double click and the back button move. */
  @Test(timeout = 60000)
  public void browse() throws Exception {
    new File(root, "sub/in.txt").createNewFile();
    SchFT ft = (SchFT) ps.getSoul().getScheme(228611);
    DlgFTPbrowse d = new DlgFTPbrowse(ps.getFrame(), ft, ps.getSoul());
    d.setDirectory("");
    assertTrue(d.initFTPS());
    String l = list(d);
    assertTrue(l, l.contains(" sub") && !l.contains("in.txt"));
    int i = l.indexOf("sub");
    d.taDir.select(i, i + 3);
    d.mouseClicked(new MouseEvent(d.taDir, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
    assertEquals("/sub", d.getDirectory());
    d.actionPerformed(new ActionEvent(d.btnDir, ActionEvent.ACTION_PERFORMED, ""));
    assertTrue(list(d).contains(" in.txt"));
    d.actionPerformed(new ActionEvent(d.btnPrev, ActionEvent.ACTION_PERFORMED, ""));
    assertEquals("/", d.getDirectory());
    assertTrue(list(d).contains(" sub"));
    d.actionPerformed(new ActionEvent(d.btnOK, ActionEvent.ACTION_PERFORMED, ""));
    assertTrue(d.isAccepted());
  }

  static String list(DlgFTPbrowse d) throws Exception {
    for (int i = 0; i < 100 && !d.btnDir.isEnabled(); i++)
      Thread.sleep(50);
    return d.taDir.getText();
  }

  /** SFTP: send and receive through the SSH test's server; an SFTP error is shown with its code. */
  @Test(timeout = 60000)
  public void sftp() throws Exception {
    byte[] bin = new byte[70000];
    for (int i = 0; i < bin.length; i++)
      bin[i] = (byte) (i * 11);
    File up = new File(dir, "s.bin"), down = new File(dir, "t.bin");
    Files.write(up.toPath(), bin);
    assertEquals(OK, transfer(true, up.getPath(), "s.bin", "SFTP"));
    assertArrayEquals(bin, bytes(SshTest.dir.resolve("files/s.bin").toFile()));
    assertEquals(OK, transfer(false, down.getPath(), "s.bin", "SFTP"));
    assertArrayEquals(bin, bytes(down));
    Soul soul = ps.getSoul();
    FT before = soul.ft;
    begin(false, down.getPath(), "nothere.bin", "SFTP");
    box();
    String msg = end(before);
    assertTrue(msg, msg.startsWith("HOBSFTP:") && msg.endsWith("-6052"));
  }
}
