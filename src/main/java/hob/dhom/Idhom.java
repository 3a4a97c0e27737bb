package hob.dhom;

import hob.tools.PNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The object a {@link DhomSrv} serves (a terminal session). All methods are called on the
 * server's threads: onConnect, onCmd and onDisconnect on the client's own {@link DhomThrd},
 * notifyClient on the thread that calls {@link DhomSrv#enumerateClients}.
 */
public interface Idhom
{
  /** A client connected. userData is an empty Vector kept for this client until it goes. */
  void onConnect(DhomThrd client, Vector userData);

  /** The client is gone (closed, lost or the server stopped); no further calls follow for it. */
  void onDisconnect(DhomThrd client, Vector userData);

  /**
   * Handles one request. req is never null (empty when the client sent none); the handler fills
   * reply and may write raw bytes to rawOut; rawIn holds the raw bytes sent with the request.
   * @return 1 = handled, the reply and raw bytes are sent back; 2 = close this client
   */
  int onCmd(DhomThrd client, Vector userData, short cmd, PNode req, PNode reply,
            DataInputStream rawIn, DataOutputStream rawOut);

  /** Called by {@link DhomSrv#enumerateClients} once per client with that client's userData. */
  void notifyClient(DhomThrd client, Vector userData, Vector params);
}
