package hob.dhom;

import hob.tools.PNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * DHOM client: sends requests to a {@link DhomSrv} and receives its notifications (wire format
 * in DhomSrv). A reader thread takes every message off the socket: replies go to the waiting
 * sendCmd, notifications are queued for a second thread that calls
 * {@link IdhomClient#onNotify} in arrival order, so onNotify may itself call sendCmd. When the
 * connection is lost, that thread calls {@link IdhomClient#onDisconnect} after the queued
 * notifications.
 */
public class DhomClient
{
  /** Queue marks: connection ended by disconnect() / lost. */
  private static final Object[] END = new Object[0], LOST = new Object[0];

  private final IdhomClient cb;
  private final String homeDir;
  /** Current connection, null when not connected; guarded by this. */
  private Socket sock;
  private DataOutputStream out;
  /** {PNode bytes, raw bytes} of the reply to the pending request; guarded by this. */
  private Object[] reply;
  /** Held for a whole request/reply exchange, so only one request is pending. */
  private final Object sendLock = new Object();

  /**
   * @param cb receives notifications and the loss of the connection
   * @param homeDir directory of the service-name files (see {@link #connectEx})
   */
  public DhomClient(IdhomClient cb, String homeDir)
  {
    this.cb = cb;
    this.homeDir = homeDir;
  }

  /**
   * Connects to a DHOM server, closing any earlier connection first.
   * @param host server name or address; null = this machine
   * @return true when connected
   */
  public boolean connect(String host, int port)
  {
    // Closing the old connection first makes its reader see a socket that is no longer current, so
    // it queues END and onDisconnect is not called for the replaced connection.
    disconnect();
    try {
      final Socket s = new Socket(host, port);
      s.setTcpNoDelay(true);
      final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
      // sock and out are set before the threads start, so the reader's sock == s check matches
      // from its first message and sendCmd can write at once.
      synchronized (this) {
        sock = s;
        out = o;
        reply = null;
      }
      final LinkedBlockingQueue queue = new LinkedBlockingQueue();
      Thread reader = new Thread("DhomClient-reader") {
        public void run() { read(s, in, queue); }
      };
      Thread notifier = new Thread("DhomClient-notify") {
        public void run() { dispatch(queue); }
      };
      reader.setDaemon(true);
      notifier.setDaemon(true);
      notifier.start();
      reader.start();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Connects to a service on this machine. A port greater than 0 is used as given; otherwise
   * the port is read from {@code <homeDir>/<serviceName>.port}, written by
   * {@link DhomSrv#register}.
   * @return true when connected
   */
  public boolean connectEx(String serviceName, int port)
  {
    if (port <= 0) {
      try {
        // The file text is trimmed, so a trailing newline is accepted. A missing file or a
        // non-number returns false.
        port = Integer.parseInt(new String(Files.readAllBytes(
            new File(homeDir, serviceName + ".port").toPath()), "US-ASCII").trim());
      } catch (Exception e) {
        return false;
      }
    }
    // A null host makes the socket connect to the loopback address.
    return connect(null, port);
  }

  /** Closes the connection; onDisconnect is not called for it. */
  public void disconnect()
  {
    Socket s;
    synchronized (this) {
      s = sock;
      sock = null;
      out = null;
      notifyAll();
    }
    if (s != null) {
      try {
        s.close();
      } catch (IOException e) {
      }
    }
  }

  /** Same as the long form without raw data. */
  public int sendCmd(short cmd, PNode req, PNode reply)
  {
    return sendCmd(cmd, req, reply, null, null);
  }

  /**
   * Sends a request and waits for its reply.
   * @param req request parameters, or null
   * @param reply filled with the reply's keys and child nodes
   * @param rawOut raw bytes sent with the request, or null
   * @param rawIn if not null, rawIn[0] receives the raw bytes of the reply, or null if none
   * @return 1 when the reply arrived; 0 when not connected or the connection broke
   */
  public int sendCmd(short cmd, PNode req, PNode reply, byte[] rawOut, Object[] rawIn)
  {
    synchronized (sendLock) {
      Socket s;
      DataOutputStream o;
      synchronized (this) {
        s = sock;
        o = out;
        // A reply is only ever set while a request is pending, so after this clear the wait below
        // ends on the reply to this request.
        this.reply = null;
      }
      if (s == null)
        return 0;
      try {
        // out is set and cleared together with sock, so o is never null here. If the socket is
        // closed meanwhile, the write fails and 0 is returned.
        o.writeShort(cmd);
        DhomSrv.writeBlock(o, DhomSrv.toBytes(req));
        DhomSrv.writeBlock(o, rawOut);
        o.flush();
      } catch (IOException e) {
        return 0;
      }
      Object[] r;
      boolean interrupted = false;
      synchronized (this) {
        // an interrupt does not end the wait: the reply must be taken off before the next request
        while (this.reply == null && sock == s) {
          try {
            wait();
          } catch (InterruptedException e) {
            interrupted = true;
          }
        }
        r = this.reply;
        this.reply = null;
      }
      // The interrupt status is restored only after the reply has been taken.
      if (interrupted)
        Thread.currentThread().interrupt();
      if (r == null)
        return 0;
      if (reply != null && r[0] != null)
        copy(new PNode((byte[]) r[0]), reply);
      if (rawIn != null)
        rawIn[0] = r[1];
      return 1;
    }
  }

  /** Reader thread: routes the messages of socket s until it closes. */
  private void read(Socket s, DataInputStream in, LinkedBlockingQueue queue)
  {
    try {
      while (true) {
        byte type = in.readByte();
        short code = in.readShort();
        byte[] pn = DhomSrv.readBlock(in);
        byte[] raw = DhomSrv.readBlock(in);
        if (type == 0) {
          synchronized (this) {
            // A reply arriving on a socket that is no longer current is dropped. It can then never
            // be taken as the reply to a request on a newer connection.
            if (sock == s) {
              reply = new Object[] { pn, raw };
              notifyAll();
            }
          }
        } else {
          // Notifications are only queued here. If onNotify ran on this thread and called sendCmd,
          // it would wait for a reply that only this thread can read.
          queue.add(new Object[] { Short.valueOf(code), pn, raw });
        }
      }
    } catch (IOException e) {
      // closed or lost
    }
    boolean lost;
    synchronized (this) {
      // The connection counts as lost only if it is still current. After disconnect() or a newer
      // connect, END is queued instead and onDisconnect is skipped.
      lost = sock == s;
      if (lost) {
        sock = null;
        out = null;
      }
      // Wakes a sendCmd waiting on this socket so that it returns 0.
      notifyAll();
    }
    try {
      s.close();
    } catch (IOException e) {
    }
    // The end mark is queued behind every notification, so onDisconnect comes after all of them.
    queue.add(lost ? LOST : END);
  }

  /** Notification thread: delivers queued notifications, then the loss of the connection. */
  private void dispatch(LinkedBlockingQueue queue)
  {
    while (true) {
      Object[] m;
      try {
        // An interrupt ends delivery without calling onDisconnect.
        m = (Object[]) queue.take();
      } catch (InterruptedException e) {
        return;
      }
      if (m == END)
        return;
      if (m == LOST) {
        cb.onDisconnect();
        return;
      }
      cb.onNotify(((Short) m[0]).shortValue(), m[1] == null ? null : new PNode((byte[]) m[1]),
          (byte[]) m[2]);
    }
  }

  /** Copies the keys and child nodes of a received node into the caller's node. */
  private static void copy(PNode src, PNode dst)
  {
    for (Enumeration e = src.enumAttrs(); e.hasMoreElements();) {
      String k = (String) e.nextElement();
      dst.writeString(k, src.readString(k, null), null);
    }
    Vector names = new Vector();
    for (Enumeration e = src.enumNodes(); e.hasMoreElements();)
      names.addElement(e.nextElement());
    for (int i = 0; i < names.size(); i++)
      dst.addNode(src.getExistingChild((String) names.elementAt(i)));
  }
}
