/*
 * Tests the comm layer with JUnit: key and code page tables fetched from DSSUP by id,
 * WSP_Auth.connect_to against local server sockets, PrtOut writing to a file, a raw socket and an
 * LPD queue, and a 9750 printer session fed over loopback. Each server end runs on its own thread,
 * started before the client call. Its result comes back through a blocking queue, a shared array
 * or a StringBuilder, read after a poll or join. Ports come from ServerSocket(0); a port that must
 * refuse connections is bound and then closed again.
 */
package hob.comm;

import static org.junit.Assert.*;

import hob.comm.b.DS9750Prt;
import hob.te.Kyb;
import hob.te.KybInfo;
import hob.te.SCVTTELNET;
import hob.te.SchConn;
import hob.te.Soul;
import hob.te.SubConn;
import hob.tools.PNode;
import hob.tools.PrnInfo;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommTest {

  /** Every key table ends with {0,0,0} and has no key code 0 before; lookups through Kyb. */
  @Test
  public void keyTables() {
    // Each table is a flat int array of triples; only the first and third value of a triple must
    // be nonzero, the middle one may be 0.
    for (short id = 2001; id <= 2008; id++) {
      int[] t = (int[]) DSSUP.getTable(id);
      assertEquals(0, t.length % 3);
      // Stops before the last triple, which is the all-zero terminator checked below.
      for (int i = 0; i < t.length - 3; i += 3)
        assertTrue("table " + id + " entry " + i, t[i] != 0 && t[i + 2] != 0);
      assertArrayEquals(new int[3], Arrays.copyOfRange(t, t.length - 3, t.length));
    }
    // Code 163 gives the same value as VK_ENTER in table 2001; the mod argument is 1 for Shift and
    // 2 for Ctrl, as the notes beside the calls say.
    assertEquals(0x2ee10027, fn(2001, KeyEvent.VK_ENTER, 0));
    assertEquals(0x2ee10027, fn(2001, 163, 0));
    assertEquals(0x2ce10010, fn(2001, KeyEvent.VK_F1, 1)); // Shift F1 = PF13
    assertEquals(0x2861001b, fn(2001, KeyEvent.VK_F12, 1)); // Shift F12 = PF24
    assertEquals(0x2800001b, fn(2006, KeyEvent.VK_F12, 2)); // Ctrl F12 = K12
    assertEquals(0x2ee10004, fn(2008, KeyEvent.VK_F1, 0));
    assertEquals(0x202400b2, fn(2007, 'I', 1)); // APL iota
    KybInfo vtEnter = new KybInfo(KeyEvent.VK_ENTER, 0, '\n');
    assertTrue(Kyb.convertKey(vtEnter, (int[]) DSSUP.getTable((short) 2003)));
    assertEquals('\r', vtEnter.ch);
    assertFalse(vtEnter.isFn());
  }

  private static int fn(int table, int code, int mod) {
    KybInfo k = new KybInfo(code, mod, '\uFFFF');
    assertTrue(Kyb.convertKey(k, (int[]) DSSUP.getTable((short) table)));
    return k.fn;
  }

  /** Code page tables: EBCDIC 037 and 850 known points, each pair exactly inverse. */
  @Test
  public void codePages() {
    char[] e2u = (char[]) DSSUP.getTable((short) 1002);
    byte[] u2e = (byte[]) DSSUP.getTable((short) 1102);
    byte[] l2o = (byte[]) DSSUP.getTable((short) 1), o2l = (byte[]) DSSUP.getTable((short) 2);
    byte[] a2e = (byte[]) DSSUP.getTable((short) 4), e2a = (byte[]) DSSUP.getTable((short) 5);
    assertEquals((byte) 0xC1, u2e['A']);
    assertEquals('\n', e2u[0x25]);
    assertEquals((byte) 0x82, l2o[0xE9]); // e acute
    // Each value 0..255 must come back unchanged after a forward and a backward lookup, so each
    // pair is exactly inverse; & 0xFF turns a signed byte into an index.
    for (int c = 0; c < 256; c++) {
      assertEquals(c, e2u[u2e[c] & 0xFF]);
      assertEquals(c, o2l[l2o[c] & 0xFF] & 0xFF);
      assertEquals(c, e2a[a2e[c] & 0xFF] & 0xFF);
    }
  }

  /** Direct connect, HTTP CONNECT through a proxy, refused proxy, alternatives in order. */
  @Test
  public void wspConnect() throws Exception {
    ServerSocket host = new ServerSocket(0);
    serve(host, null, "hi");
    // This port is freed at once, so a connect to it is refused and reports "10061".
    ServerSocket closed = new ServerSocket(0);
    int closedPort = closed.getLocalPort();
    closed.close();
    assertEquals("hi", connect(null, 0, "127.0.0.1", host.getLocalPort(), null));

    ServerSocket proxy = new ServerSocket(0);
    String[] request = new String[1];
    serve(proxy, request, "via");
    assertEquals("via", connect("127.0.0.1", proxy.getLocalPort(), "target.invalid", 23, null));
    assertEquals("CONNECT target.invalid:23 HTTP/1.1", request[0]);
    // Reply null makes the same proxy answer 403, which connect_to reports as "6041".
    serve(proxy, request, null);
    assertEquals("6041", connect("127.0.0.1", proxy.getLocalPort(), "target.invalid", 23, null));

    assertEquals("10061", connect(null, 0, "127.0.0.1", closedPort, null));
    assertEquals("6040", connect(null, 0, null, 0, new Vector()));
    // The alternatives are host and port pairs. The first target refuses, so the reply "gw" shows
    // the alternative was tried next.
    Vector gw = new Vector(Arrays.asList("127.0.0.1", Integer.valueOf(host.getLocalPort())));
    serve(host, null, "gw");
    assertEquals("gw", connect(null, 0, "127.0.0.1", closedPort, gw));
  }

  /** Runs connect_to; returns what the socket sends (3 bytes at most) or the error code. */
  private static String connect(String proxy, int proxyPort, String host, int port, Vector gw) throws Exception {
    // Capacity 1: the listener hands over its id and socket once; poll waits up to 10 seconds.
    final BlockingQueue<Object[]> q = new ArrayBlockingQueue<Object[]>(1);
    WSP_Auth.connect_to(new String[3], proxy, proxyPort, host, port, 5, "VT", false, gw, new WSPListener() {
      public void WSPEvent(int id, Socket sock) { q.add(new Object[] {id, sock}); }
    });
    Object[] r = q.poll(10, TimeUnit.SECONDS);
    // Id 0 means a socket was delivered; any other id is returned as text and compared with the
    // expected code.
    if ((Integer) r[0] != 0)
      return r[0].toString();
    try (Socket s = (Socket) r[1]) {
      byte[] b = new byte[3];
      return new String(b, 0, s.getInputStream().read(b));
    }
  }

  /**
   * Accepts one connection; as a proxy (request != null) reads the CONNECT request and answers
   * 200, or 403 when reply is null; then sends reply.
   */
  private static void serve(final ServerSocket ss, final String[] request, final String reply) {
    new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          if (request != null) {
            InputStream in = s.getInputStream();
            StringBuilder sb = new StringBuilder();
            // Reads one char at a time up to the blank line that ends the headers; only the first
            // line is kept.
            while (!sb.toString().endsWith("\r\n\r\n"))
              sb.append((char) in.read());
            request[0] = sb.substring(0, sb.indexOf("\r\n"));
            s.getOutputStream().write(("HTTP/1.1 " + (reply != null ? "200 OK" : "403 No") + "\r\n\r\n").getBytes());
          }
          if (reply != null)
            s.getOutputStream().write(reply.getBytes());
          // Keeps the socket open briefly so the client can read the reply before the close.
          Thread.sleep(500);
        } catch (Exception e) {
        }
      }
    }.start();
  }

  /** Raw printing to a file, to a socket printer and to an LPD queue. */
  @Test
  public void printerOutput() throws Exception {
    File f = File.createTempFile("prt", ".txt");
    f.deleteOnExit();
    PrnInfo file = new PrnInfo();
    // Type 4 is the file slot. The expected content holds both pages, so fileMde 1 makes the
    // second job append to the first.
    file.type = 4;
    file.fileNme = f.getPath();
    print(file, "page1\f");
    file.fileMde = 1;
    print(file, "page2\f");
    assertEquals("page1\fpage2\f", new String(Files.readAllBytes(f.toPath())));

    final ServerSocket ss = new ServerSocket(0);
    final ByteArrayOutputStream got = new ByteArrayOutputStream();
    Thread t = new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          // Collects everything until the printer closes its end; join then makes got safe to
          // read.
          s.getInputStream().transferTo(got);
        } catch (Exception e) {
        }
      }
    };
    t.start();
    PrnInfo raw = new PrnInfo();
    raw.type = 3;
    raw.ipAdr = "127.0.0.1";
    raw.ipPort = ss.getLocalPort();
    print(raw, "\u001bEline\r\n");
    t.join(5000);
    assertEquals("\u001bEline\r\n", got.toString("ISO-8859-1"));

    // LPD: the commands are lines, the two files have the announced length plus a zero byte;
    // each is acknowledged with a zero byte
    final StringBuilder lpd = new StringBuilder();
    t = new Thread() {
      public void run() {
        try (Socket s = ss.accept()) {
          InputStream in = s.getInputStream();
          String line = null;
          // Steps 0, 1 and 3 read command lines up to '\n'. Steps 2 and 4 read a file body: the
          // length parsed from the previous line, plus a trailing zero byte. Every step is
          // acknowledged with 0.
          for (int step = 0; step < 5; step++) {
            if (step == 2 || step == 4)
              lpd.append(new String(in.readNBytes(Integer.parseInt(line.substring(1, line.indexOf(' '))) + 1), "ISO-8859-1"));
            else {
              StringBuilder sb = new StringBuilder();
              for (int c; (c = in.read()) != '\n'; )
                sb.append((char) c);
              lpd.append(line = sb.toString()).append('\n');
            }
            s.getOutputStream().write(0);
          }
        } catch (Exception e) {
        }
      }
    };
    t.start();
    PrnInfo q = new PrnInfo();
    q.type = 2;
    q.ipAdr = "127.0.0.1";
    q.ipPort = ss.getLocalPort();
    q.queue = "raw";
    print(q, "data");
    t.join(5000);
    String s = lpd.toString();
    // "\0034 dfA" announces the data file with length 4, the length of "data".
    assertTrue(s, s.startsWith("\002raw\n\002") && s.contains("\nldfA") && s.contains("\0034 dfA"));
    assertTrue(s, s.endsWith("\ndata\0"));
  }

  /** 9750 printer session: each job the host sends to the local port is printed on its own. */
  @Test
  public void printerSession() throws Exception {
    // The session is built from the default node of type SM9750TELNET.
    PNode node = SchConn.getNode(SubConn.getSubConnectionType("SM9750TELNET"), null);
    SchConn conn = new SchConn(1, node, null);
    conn.load(node);
    SCVTTELNET vt = (SCVTTELNET) conn.getSubConnection();
    ServerSocket free = new ServerSocket(0);
    vt.sockData.localPort = free.getLocalPort();
    free.close();
    File f = File.createTempFile("prt", ".txt");
    f.deleteOnExit();
    // Printer slot 4 sends output to the temp file.
    vt.prnTyp = 4;
    vt.prnsArr[4].fileNme = f.getPath();
    Soul soul = new Soul(null) {
      public java.awt.Frame getMainFrame() { return null; }
    };
    soul.activeSchConn = conn;
    final DS9750Prt ds = new DS9750Prt(soul);
    // what Comm does: read the loopback connection and hand the data to procstream
    final Socket comm = new Socket("127.0.0.1", ds.getListenPort());
    final int[] end = {0};
    Thread reader = new Thread() {
      public void run() {
        try {
          byte[] b = new byte[2048];
          for (int n; (n = comm.getInputStream().read(b)) > 0; )
            ds.procstream(b, n);
          // Set only when read ends the loop without an exception; the last assertion expects this
          // after setstream(null).
          end[0] = -1;
        } catch (Exception e) {
        }
      }
    };
    reader.start();
    // Each job comes on a new host connection. The file is polled up to 100 × 50 ms until it
    // equals that job alone, so the second job replaces the first.
    for (String job : new String[] {"job1\f", "job2\f"}) {
      try (Socket host = new Socket("127.0.0.1", vt.sockData.localPort)) {
        host.getOutputStream().write(job.getBytes());
      }
      for (int i = 0; i < 100 && !job.equals(new String(Files.readAllBytes(f.toPath()))); i++)
        Thread.sleep(50);
      assertEquals(job, new String(Files.readAllBytes(f.toPath())));
    }
    ds.setstream(null);
    reader.join(5000);
    assertEquals(-1, end[0]);
  }

  /**
   * ISO-8859-1 turns each char into one byte, so escape and form feed characters reach PrtOut
   * unchanged.
   */
  private static void print(PrnInfo p, String text) throws Exception {
    PrtOut out = new PrtOut(null, p, null);
    out.Open();
    out.write(text.getBytes("ISO-8859-1"));
    out.Close();
  }
}
