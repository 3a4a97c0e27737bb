package hob.dhom;

import hob.tools.PNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * The connection thread of one DHOM client (see {@link DhomSrv} for the wire format). The
 * {@link Idhom} sees it only as the identity of the client.
 */
public class DhomThrd extends Thread
{
  private final DhomSrv srv;
  private final Socket sock;
  private final DataOutputStream out;
  /** Per-client data of the Idhom, created empty. */
  final Vector userData = new Vector();
  /** Guards closed; held while the Idhom is notified about this client. */
  final Object lock = new Object();
  boolean closed;

  DhomThrd(DhomSrv srv, Socket sock) throws IOException
  {
    super("DhomThrd:" + sock.getPort());
    setDaemon(true);
    this.srv = srv;
    this.sock = sock;
    this.out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
  }

  /** Reads and answers requests until the client goes, is closed by onCmd or the server stops. */
  public void run()
  {
    // onConnect runs before add, so enumerateClients never sees a client before its onConnect. If
    // add refuses, finally still closes and reports onDisconnect.
    srv.idhom.onConnect(this, userData);
    try {
      if (!srv.add(this))
        return;
      DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
      while (true) {
        short cmd = in.readShort();
        byte[] pn = DhomSrv.readBlock(in);
        byte[] raw = DhomSrv.readBlock(in);
        // A null PNode block becomes an empty request, so onCmd never gets a null req.
        PNode req = pn == null ? new PNode() : new PNode(pn);
        PNode reply = new PNode();
        ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(rawOut);
        int ret = srv.idhom.onCmd(this, userData, cmd, req, reply,
            new DataInputStream(new ByteArrayInputStream(raw == null ? new byte[0] : raw)), dos);
        // Any value other than 2 sends a reply. 2 skips it, and finally closes the socket.
        if (ret == 2)
          break;
        dos.flush();
        // Empty raw output travels as a null block, not as a zero-length one.
        send(0, cmd, reply, rawOut.size() > 0 ? rawOut.toByteArray() : null);
      }
    } catch (IOException e) {
      // connection lost or closed
    } finally {
      srv.remove(this);
      // Setting closed here, before onDisconnect, stops enumerateClients from passing this client
      // afterwards.
      synchronized (lock) {
        closed = true;
      }
      close();
      srv.idhom.onDisconnect(this, userData);
    }
  }

  /** Writes one message to the client; a failure closes the connection. */
  void send(int type, short code, PNode pn, byte[] raw)
  {
    byte[] b = DhomSrv.toBytes(pn);
    // Replies from this thread and notifications from other threads share out. The lock keeps
    // their bytes from interleaving.
    synchronized (out) {
      try {
        out.writeByte(type);
        out.writeShort(code);
        DhomSrv.writeBlock(out, b);
        DhomSrv.writeBlock(out, raw);
        out.flush();
      } catch (IOException e) {
        // Closing makes the read in run fail, so the thread ends and reports onDisconnect.
        close();
      }
    }
  }

  /** Closes the socket; the thread then ends and reports onDisconnect. */
  void close()
  {
    try {
      sock.close();
    } catch (IOException e) {
    }
  }
}
