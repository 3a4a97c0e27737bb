package hob.dhom;

import hob.tools.PNode;

/**
 * Callbacks of a {@link DhomClient}. Both are called on the client's notification thread, so
 * they may call {@link DhomClient#sendCmd} themselves.
 */
public interface IdhomClient
{
  /**
   * An unsolicited message from the server.
   * @param mask the notification bits
   * @param notify the message, or null (e.g. the close notification)
   * @param rawData raw bytes sent with it, or null
   */
  void onNotify(short mask, PNode notify, byte[] rawData);

  /** The connection was lost (not called after {@link DhomClient#disconnect}). */
  void onDisconnect();
}
