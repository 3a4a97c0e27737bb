package hob.dhom;

import hob.tools.PNode;

/**
 * Callbacks of a user application driving sessions (registered with
 * hob.emudhom.EmuSession.setNotifyProc). nParam is the value given at registration.
 */
public interface IdhomApp
{
  /** A notification of the session; see {@link IdhomClient#onNotify}. */
  void onNotify(short mask, PNode notify, byte[] rawData, int nParam);

  /** The session's connection was lost. */
  void onDisconnect(int nParam);
}
