/*
 * Runs an embedded Apache MINA SSH server with password and key logon, an echo shell and SFTP over
 * a temp folder, and drives the program's SSH client against it. Init02.connect_ssh is run on a
 * socket that is already open, with a known-hosts file and a listener called back by method name.
 * Comm runs a VT session over SSH, and SFTP_Session uploads and downloads files. The server starts
 * once per class, and its port, key and folder are public or static so other tests can reuse them.
 * The fields term and cols are written by shell threads and read by the test thread.
 */
package hob.ssh;

import static org.junit.Assert.*;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import hob.lau.Scheme;
import hob.te.Comm;
import hob.te.Kyb;
import hob.te.KybInfo;
import hob.te.SchConn;
import hob.te.SchDisp;
import hob.te.SchKeyboard;
import hob.te.SchOthers;
import hob.te.Soul;
import hob.te.SubConn;
import hob.tools.CHM;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.Signal;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SshTest {
  public static SshServer server;
  public static Path dir;
  static String key;
  /**
   * Volatile because the server's shell threads set these and the test thread polls them. term
   * holds the terminal type and width at start; cols holds the width after the last window change.
   */
  static volatile String term, cols;

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("ssh");
    // A 2048-bit RSA pair made with JSch; its private half is written out as the client's identity
    // file.
    KeyPair kp = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
    key = dir.resolve("id_rsa").toString();
    kp.writePrivateKey(key);
    // the client key's public half doubles as the "changed" host key below
    Files.write(dir.resolve("wrong.pub"), Base64.getEncoder().encode(kp.getPublicKeyBlob()));
    server = SshServer.setUpDefaultServer();
    // Port 0 lets the system pick a free port, which getPort returns after start.
    server.setPort(0);
    // The host key is generated into host.ser in this run's temp folder.
    SimpleGeneratorHostKeyProvider hk = new SimpleGeneratorHostKeyProvider(dir.resolve("host.ser"));
    hk.setAlgorithm("RSA");
    server.setKeyPairProvider(hk);
    // Password logon takes only u with p, and key logon takes any key for u, so the generated
    // identity needs no registration.
    server.setPasswordAuthenticator((u, p, s) -> "u".equals(u) && "p".equals(p));
    server.setPublickeyAuthenticator((u, k, s) -> "u".equals(u));
    server.setShellFactory(ch -> new Echo());
    server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
    Path files = Files.createDirectory(dir.resolve("files"));
    // SFTP paths are rooted at files, where the sftp tests look for uploaded files.
    server.setFileSystemFactory(new VirtualFileSystemFactory(files));
    server.start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  /**
   * The shell: echoes until 'q' ('w' is answered with DECCOLM, 132 columns), notes the pty's
   * terminal type and width, and the width after a window change.
   */
  static class Echo implements Command, Runnable {
    InputStream in;
    OutputStream out;
    ExitCallback exit;
    public void setInputStream(InputStream in) { this.in = in; }
    public void setOutputStream(OutputStream out) { this.out = out; }
    public void setErrorStream(OutputStream err) {}
    public void setExitCallback(ExitCallback cb) { exit = cb; }
    public void start(ChannelSession ch, Environment env) {
      // Records the pty's type and width as one string, e.g. vt100 80.
      term = env.getEnv().get(Environment.ENV_TERM) + " " + env.getEnv().get(Environment.ENV_COLUMNS);
      // On each window-change signal the current COLUMNS value is stored, which vtSession polls.
      env.addSignalListener((c, sig) -> cols = env.getEnv().get(Environment.ENV_COLUMNS), Signal.WINCH);
      new Thread(this).start();
    }
    public void destroy(ChannelSession ch) {}
    public void run() {
      try {
        // Echoes byte by byte with a flush after each, ending on q or at end of stream; w is
        // answered with the 132-column escape sequence instead.
        for (int c; (c = in.read()) >= 0 && c != 'q'; out.flush())
          out.write(c == 'w' ? "\033[?3h".getBytes() : new byte[] {(byte) c});
      } catch (Exception e) {
      }
      // Reporting exit status 0 ends the channel, which shell sees as end of stream after sending
      // q.
      exit.onExit(0);
    }
  }

  /**
   * Receives the callback named in the parameter table; -99 stays in id if the callback never ran.
   */
  public static class Listener {
    int id = -99;
    Socket sock;
    public void m_ready_event(int id, Socket sock) { this.id = id; this.sock = sock; }
  }

  /**
   * Fills the integer- and name-keyed table that connect_ssh reads, including a socket already
   * open to the server, and checks that the returned object is the socket handed to the callback.
   */
  private Listener connect(File known) throws Throwable {
    Hashtable ht = new Hashtable();
    Listener l = new Listener();
    ht.put("host", "127.0.0.1");
    ht.put("wspListener", l);
    ht.put(11, "m_ready_event");
    ht.put(6, "#\r\nport=" + server.getPort() + "\r\nuser=u\r\nidentity=" + key + "\r\nport=22\r\n");
    // Key 5 is the known-hosts file, which shell later reads back to check the saved host key.
    ht.put(5, known.getPath());
    ht.put(9, new Socket("127.0.0.1", server.getPort()));
    Object r = new Init02().connect_ssh(ht);
    assertSame(l.sock, r);
    return l;
  }

  /** Shell over the handed-in socket: echo, read timeout, end of stream; host keys remembered or refused. */
  @Test
  public void shell() throws Throwable {
    File known = dir.resolve("known_hosts").toFile();
    Listener l = connect(known);
    assertEquals(0, l.id);
    Socket s = l.sock;
    s.getOutputStream().write("ab".getBytes());
    byte[] b = new byte[2];
    // readNBytes blocks until both echoed bytes have come back.
    assertEquals(2, s.getInputStream().readNBytes(b, 0, 2));
    assertEquals("ab", new String(b));
    assertEquals("vt100 80", term);
    // Nothing is pending, so a 200 ms read must time out; this shows the read timeout works on the
    // socket handed back.
    s.setSoTimeout(200);
    try {
      s.getInputStream().read();
      fail();
    } catch (SocketTimeoutException e) {
    }
    s.setSoTimeout(0);
    s.getOutputStream().write('q');
    assertEquals(-1, s.getInputStream().read());
    s.close();
    String hosts = new String(Files.readAllBytes(known.toPath()));
    // After the first connect the server's key is stored under the bracketed host:port form.
    assertTrue(hosts, hosts.startsWith("[127.0.0.1]:" + server.getPort() + " ssh-rsa "));
    assertEquals(0, connect(known).id); // known key accepted
    File changed = dir.resolve("changed_hosts").toFile();
    // This entry lists the client's public key under the server's address, so the key the server
    // presents does not match it.
    Files.write(changed.toPath(), ("[127.0.0.1]:" + server.getPort() + " ssh-rsa "
        + new String(Files.readAllBytes(dir.resolve("wrong.pub"))) + "\n").getBytes());
    l = connect(changed);
    // A mismatched host key is refused: the callback gets 6044 and no socket.
    assertEquals(6044, l.id);
    assertNull(l.sock);
  }

  /**
   * A VT session over SSH as Comm runs it: the pty has the data stream's terminal type, and a
   * switch to 132 columns (DECCOLM from the host) changes the pty's size.
   */
  @Test
  public void vtSession() throws Throwable {
    // A VTSSH connection with SSH on; the anonymous Soul serves this scheme and default display,
    // others and keyboard schemes by type number, so Comm runs without a launcher.
    SchConn conn = new SchConn(1, SchConn.getNode(SubConn.getSubConnectionType("VTSSH"), null), null);
    conn.getSubConnection().ssh = true;
    conn.terminal = 2; // VT102
    Hashtable<Integer, Scheme> schemes = new Hashtable<Integer, Scheme>();
    schemes.put(229121, conn);
    schemes.put(228613, new SchDisp(0, null, null));
    schemes.put(229133, new SchOthers(0, null, null));
    schemes.put(228614, new SchKeyboard(0, null, null));
    java.awt.Frame frame = new java.awt.Frame();
    Soul soul = new Soul(null) {
      public Scheme getScheme(int typ) { return schemes.get(typ); }
      public boolean isPrinterSession() { return false; }
      public java.awt.Frame getMainFrame() { return frame; }
    };
    soul.activeSchConn = conn;
    String home = CHM.m_OurHome;
    // Points the program's home at the temp folder so the ssh.cfg written there supplies port,
    // user and identity; the old value is restored in finally.
    CHM.m_OurHome = dir.toString();
    Files.write(dir.resolve("ssh.cfg"), ("port=" + server.getPort() + "\nuser=u\nidentity=" + key).getBytes());
    Comm comm = soul.getComm();
    term = cols = null;
    try {
      comm.connect("127.0.0.1", 0, false);
      // the data stream's size is passed on once it has the connection
      for (int i = 0; i < 100 && cols == null; i++)
        Thread.sleep(50);
      // The pty was opened with the terminal type that follows from the VT102 setting.
      assertEquals("vt102 80", term);
      assertEquals("80", cols);
      // Sending w makes the shell answer with the 132-column sequence, after which the client is
      // expected to resize the pty and raise another window change.
      assertTrue(new Kyb(comm, soul).sendKey(new KybInfo(0, 0, 'w'), 0));
      for (int i = 0; i < 100 && !"132".equals(cols); i++)
        Thread.sleep(50);
      assertEquals("132", cols);
    } finally {
      CHM.m_OurHome = home;
      comm.disconnect();
      frame.dispose();
    }
  }

  /** Upload, download with a seek, a new upload replaces the file, server and logon errors. */
  @Test
  public void sftp() throws Exception {
    String cfg = "#\r\nport=" + server.getPort() + "\r\n", known = dir.resolve("known_sftp").toString();
    SFTP_Session ses = new SFTP_Session("127.0.0.1", "u", "p", cfg, known, 5000);
    // With flags 15 the file is written, and a later open with them replaces the old contents, as
    // the ! check shows; flags 1 are used for reading.
    byte[] h = ses.openFile("up.txt", 15, new SFTPATTS());
    ses.writeFile(h, "hello".getBytes(), 0, 5, 0);
    // Writes the 5 bytes from index 1 of xworld at file offset 5, giving helloworld.
    ses.writeFile(h, "xworld".getBytes(), 1, 5, 5);
    ses.close(h);
    Path up = dir.resolve("files/up.txt");
    assertEquals("helloworld", new String(Files.readAllBytes(up)));
    h = ses.openFile("up.txt", 1, new SFTPATTS());
    byte[] b = new byte[4];
    assertEquals(4, ses.readFile(h, b, 0, 4, 0));
    assertEquals("hell", new String(b));
    // Offset 6 skips hellow and reads orld; at offset 10, the file length, readFile returns -1.
    assertEquals(4, ses.readFile(h, b, 0, 4, 6));
    assertEquals("orld", new String(b));
    assertEquals(-1, ses.readFile(h, b, 0, 4, 10));
    ses.close(h);
    h = ses.openFile("up.txt", 15, new SFTPATTS());
    ses.writeFile(h, "!".getBytes(), 0, 1, 0);
    ses.close(h);
    assertEquals("!", new String(Files.readAllBytes(up)));
    try {
      ses.openFile("missing.txt", 1, new SFTPATTS());
      fail();
    } catch (Exception e) {
      // A server error comes back as an exception whose message starts with HOBSFTP: and ends with
      // a code: -6052 for a missing file, -6043 below for a refused password.
      assertTrue(e.getMessage(), e.getMessage().startsWith("HOBSFTP:") && e.getMessage().endsWith("-6052"));
    }
    try {
      new SFTP_Session("127.0.0.1", "u", "bad", cfg, known, 5000);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("-6043"));
    }
  }
}
