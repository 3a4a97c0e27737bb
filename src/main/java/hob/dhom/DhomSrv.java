package hob.dhom;

import hob.tools.PNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * DHOM server: serves one {@link Idhom} (a terminal session, or a launcher-level service) to
 * local programs over TCP. Each connected client gets its own {@link DhomThrd}, which reads the
 * client's requests one after the other and answers each with the result of
 * {@link Idhom#onCmd}. Notifications can be sent to a client at any time with {@link #notify}.
 *
 * <p>Wire format (all numbers big-endian, as written by DataOutputStream). A "block" is an int
 * length followed by that many bytes; length -1 stands for "none" (null). A PNode travels as a
 * block holding the text of {@link PNode#encode()} as String.getBytes() gives it, which is what
 * {@code new PNode(byte[])} reads back (the text is ASCII: encode() escapes other chars).
 * <pre>
 *   request  (client to server): short cmd,  block PNode, block raw
 *   message  (server to client): byte type,  short code, block PNode, block raw
 *            type 0 = reply to the pending request, code = its cmd;
 *            type 1 = notification, code = notification mask
 * </pre>
 * A client has at most one request pending; replies come in request order, notifications may
 * come before or after any reply. The raw block of a reply is null when onCmd wrote nothing to
 * rawOut. When onCmd returns 2 the server closes the connection without a reply.
 *
 * <p>Service names: a server started by a launcher-level service can be published under a name
 * with {@link #register}, which writes its port as decimal text to
 * {@code <homeDir>/<serviceName>.port}; {@link DhomClient#connectEx} reads that file. The file
 * is removed by {@link #stop}.
 */
public class DhomSrv implements Runnable
{
  final Idhom idhom;
  private final String homeDir;
  private ServerSocket ss;
  /** Connected clients whose onConnect has run, in connect order. */
  private final Vector clients = new Vector();
  private boolean stopped;
  private File regFile;

  /**
   * @param idhom the object that answers the requests
   * @param homeDir directory of the service-name files (see {@link #register})
   */
  public DhomSrv(Idhom idhom, String homeDir)
  {
    this.idhom = idhom;
    this.homeDir = homeDir;
  }

  /**
   * Opens the listening socket and starts accepting clients.
   * @param port the TCP port, 0 for any free port
   * @param acceptForeign true to accept clients from other machines, false to listen on the
   *        loopback address only
   * @return the port the server listens on
   */
  public int start(int port, boolean acceptForeign) throws Exception
  {
    // The backlog is 50. A null bind address listens on all addresses; otherwise only the loopback
    // address is used.
    ss = new ServerSocket(port, 50, acceptForeign ? null : InetAddress.getLoopbackAddress());
    Thread t = new Thread(this, "DhomSrv:" + ss.getLocalPort());
    t.setDaemon(true);
    t.start();
    // With port 0 this returns the port actually chosen.
    return ss.getLocalPort();
  }

  /**
   * Publishes this started server under a service name for {@link DhomClient#connectEx}, by
   * writing its port to {@code <homeDir>/<serviceName>.port}.
   */
  public void register(String serviceName) throws IOException
  {
    File f = new File(homeDir, serviceName + ".port");
    FileOutputStream fos = new FileOutputStream(f);
    try {
      // The port is written without a newline; connectEx trims the text anyway.
      fos.write(String.valueOf(ss.getLocalPort()).getBytes("US-ASCII"));
    } finally {
      fos.close();
    }
    // regFile is set only after the write succeeded, so stop deletes only a file this server
    // wrote.
    regFile = f;
  }

  /** Accept loop; ends when {@link #stop} closes the listening socket. */
  public void run()
  {
    try {
      while (true) {
        Socket s = ss.accept();
        try {
          s.setTcpNoDelay(true);
          // A failure in setTcpNoDelay or in the DhomThrd constructor closes only that socket, and
          // accepting goes on.
          new DhomThrd(this, s).start();
        } catch (IOException e) {
          s.close();
        }
      }
    } catch (IOException e) {
      // the listening socket was closed
    }
  }

  /** Number of connected clients. */
  public int getNumOfClients()
  {
    return clients.size();
  }

  /**
   * Calls target.notifyClient for every connected client with that client's userData, on the
   * calling thread. A client that is disconnecting is skipped, never passed after its
   * onDisconnect has begun.
   */
  public void enumerateClients(Idhom target, Vector params)
  {
    // Iterating a copy means notifyClient runs without the clients lock, while clients may connect
    // or go meanwhile.
    Object[] all = clients.toArray();
    for (int i = 0; i < all.length; i++) {
      DhomThrd t = (DhomThrd) all[i];
      // DhomThrd.run sets closed under this lock before onDisconnect. So notifyClient for a client
      // never overlaps or follows its onDisconnect.
      synchronized (t.lock) {
        if (!t.closed)
          target.notifyClient(t, t.userData, params);
      }
    }
  }

  /**
   * Sends an unsolicited message to a client. A write failure closes that client.
   * @param notify the message, or null
   * @param raw raw bytes to send with it, or null
   */
  public void notify(DhomThrd client, short mask, PNode notify, byte[] raw)
  {
    client.send(1, mask, notify, raw);
  }

  /** Stops accepting, closes all clients (each gets its onDisconnect) and removes the service file. */
  public void stop()
  {
    Object[] all;
    // stopped is set and the list copied under the same lock add uses. Each client is either in
    // this copy and closed here, or refused by add and ends on its own.
    synchronized (clients) {
      stopped = true;
      all = clients.toArray();
    }
    try {
      // ss is null when start was never called.
      if (ss != null)
        ss.close();
    } catch (IOException e) {
    }
    if (regFile != null)
      regFile.delete();
    for (int i = 0; i < all.length; i++)
      ((DhomThrd) all[i]).close();
  }

  /** Adds a client after its onConnect; false if the server was stopped meanwhile. */
  boolean add(DhomThrd t)
  {
    synchronized (clients) {
      if (stopped)
        return false;
      clients.addElement(t);
      return true;
    }
  }

  void remove(DhomThrd t)
  {
    clients.removeElement(t);
  }

  // ---- framing, shared with DhomClient ----

  static void writeBlock(DataOutputStream out, byte[] b) throws IOException
  {
    if (b == null) {
      out.writeInt(-1);
    } else {
      out.writeInt(b.length);
      out.write(b);
    }
  }

  static byte[] readBlock(DataInputStream in) throws IOException
  {
    // Any negative length reads as null, not only -1.
    int n = in.readInt();
    if (n < 0)
      return null;
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  static byte[] toBytes(PNode pn)
  {
    // encode() gives ASCII text, so the platform charset yields the bytes new PNode(byte[])
    // expects.
    return pn == null ? null : pn.encode().getBytes();
  }
}
