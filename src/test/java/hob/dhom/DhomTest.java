/*
 * Exercises the DHOM request and notification channel end to end: a DhomSrv in a temporary folder
 * is registered under a service name, and a DhomClient finds it by that name. Srv answers commands
 * and Cli records notifications, each pushing strings onto its own queue that the tests poll with
 * a timeout. The latch seen links the two sides, so command 2 can hold its reply until the client
 * has handled the notification it caused. start must run first in each test, because tearDown
 * stops srv and removes the folder start made.
 */
package hob.dhom;

import static org.junit.Assert.*;

import hob.tools.PNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class DhomTest
{
  /** Server side: 1 echoes, 2 notifies and waits until the client saw it, 18 closes. */
  class Srv implements Idhom
  {
    /**
     * Filled from the server's connection threads and drained by the test thread, so a blocking
     * queue carries the events across threads.
     */
    final LinkedBlockingQueue events = new LinkedBlockingQueue();
    public void onConnect(DhomThrd c, Vector u) { u.addElement("user"); events.add("connect"); }
    public void onDisconnect(DhomThrd c, Vector u) { events.add("disconnect " + u.elementAt(0)); }
    /**
     * Result 1 sends the reply; an unknown command returns 2, which the close test shows ends that
     * client's connection with no reply.
     */
    public int onCmd(DhomThrd c, Vector u, short cmd, PNode req, PNode reply,
                     DataInputStream rawIn, DataOutputStream rawOut)
    {
      try {
        switch (cmd) {
        case 1:
          reply.writeString("Txt", req.readString("Txt", "") + "!", "");
          // Len records how many raw bytes arrived: for the four bytes {0,0,1,0} it is 4, readInt
          // then yields 256, and 257 goes back.
          reply.getNode("PS").writeInt("Len", rawIn.available(), 0);
          rawOut.writeInt(rawIn.readInt() + 1);
          return 1;
        case 2:
          PNode pn = new PNode();
          pn.writeString("Key", "'x", "");
          srv.notify(c, (short) 32, pn, new byte[0]);
          // Waits on the latch that Cli counts down, so Res is true only when onNotify ran before
          // this reply was sent.
          reply.writeBool("Res", seen.await(5, TimeUnit.SECONDS), false);
          return 1;
        default:
          return 2;
        }
      } catch (Exception e) {
        // onCmd declares no checked exceptions, so stream failures are rethrown unchecked.
        throw new RuntimeException(e);
      }
    }
    public void notifyClient(DhomThrd c, Vector u, Vector params)
    {
      // Called by enumerateClients for each client; params holds the mask as a Short and a PNode
      // that may be null, and no raw data is sent.
      srv.notify(c, ((Short) params.elementAt(0)).shortValue(), (PNode) params.elementAt(1), null);
    }
  }

  /** Client side: records notifications and the loss of the connection. */
  class Cli implements IdhomClient
  {
    final LinkedBlockingQueue events = new LinkedBlockingQueue();
    public void onNotify(short mask, PNode pn, byte[] raw)
    {
      // Formats the event as "mask key rawLength", writing null for an absent node or array; the
      // empty array from command 2 gives "32 'x 0".
      events.add(mask + " " + (pn == null ? null : pn.readString("Key", "")) + " "
          + (raw == null ? null : "" + raw.length));
      seen.countDown();
    }
    public void onDisconnect() { events.add("lost"); }
  }

  final CountDownLatch seen = new CountDownLatch(1);
  final Srv idhom = new Srv();
  final Cli cb = new Cli();
  DhomSrv srv;
  File home;

  /**
   * The server is started on port 0 and must report a positive result; registering writes
   * T_SVC.port in home, which connectEx uses to find the service by name.
   */
  DhomClient start() throws Exception
  {
    home = Files.createTempDirectory("dhom").toFile();
    srv = new DhomSrv(idhom, home.getPath());
    assertTrue(srv.start(0, false) > 0);
    srv.register("T_SVC");
    DhomClient cl = new DhomClient(cb, home.getPath());
    assertTrue(cl.connectEx("T_SVC", 0));
    assertEquals("connect", idhom.events.poll(5, TimeUnit.SECONDS));
    return cl;
  }

  @After
  public void tearDown() throws IOException
  {
    srv.stop();
    // File.delete removes only an empty folder, so the service file goes first.
    new File(home, "T_SVC.port").delete();
    home.delete();
  }

  @Test
  public void requestReplyAndNotifications() throws Exception
  {
    DhomClient cl = start();
    // PNode and raw bytes both ways
    PNode req = new PNode(), reply = new PNode();
    req.writeString("Txt", "a|b<c>", "");
    Object[] rawIn = new Object[1];
    assertEquals(1, cl.sendCmd((short) 1, req, reply, new byte[] { 0, 0, 1, 0 }, rawIn));
    assertEquals("a|b<c>!", reply.readString("Txt", ""));
    assertEquals(4, reply.getNode("PS").readInt("Len", 0));
    assertEquals(257, new DataInputStream(new java.io.ByteArrayInputStream((byte[]) rawIn[0])).readInt());
    // no request node and no raw data back: rawIn[0] is null
    rawIn[0] = "x";
    assertEquals(1, cl.sendCmd((short) 2, null, reply = new PNode(), null, rawIn));
    // the notification reached onNotify while the request was still waiting for its reply
    assertTrue(reply.readBool("Res", false));
    assertNull(rawIn[0]);
    assertEquals("32 'x 0", cb.events.poll(5, TimeUnit.SECONDS));
    // enumerateClients: once per client with its userData; a null notification stays null
    assertEquals(1, srv.getNumOfClients());
    Vector params = new Vector();
    params.addElement(Short.valueOf((short) 16));
    params.addElement(null);
    srv.enumerateClients(idhom, params);
    assertEquals("16 null null", cb.events.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void closeByCommandAndByStop() throws Exception
  {
    DhomClient cl = start();
    // result 2 closes the client: no reply, both sides see the end
    assertEquals(0, cl.sendCmd((short) 18, null, new PNode()));
    assertEquals("lost", cb.events.poll(5, TimeUnit.SECONDS));
    assertEquals("disconnect user", idhom.events.poll(5, TimeUnit.SECONDS));
    assertEquals(0, srv.getNumOfClients());
    // Once the connection is closed, any further command also gets 0.
    assertEquals(0, cl.sendCmd((short) 1, null, new PNode()));
    // stopping the server drops a connected client and removes the service file
    assertTrue(cl.connectEx("T_SVC", 0));
    assertEquals("connect", idhom.events.poll(5, TimeUnit.SECONDS));
    srv.stop();
    assertEquals("lost", cb.events.poll(5, TimeUnit.SECONDS));
    assertEquals("disconnect user", idhom.events.poll(5, TimeUnit.SECONDS));
    assertFalse(new File(home, "T_SVC.port").exists());
    // With the service file gone, connecting by name fails.
    assertFalse(cl.connectEx("T_SVC", 0));
  }
}
