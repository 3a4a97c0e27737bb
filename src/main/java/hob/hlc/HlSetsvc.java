package hob.hlc;

import java.util.Hashtable;

/**
 * Shared session accounting: the number of active sessions per protocol code (the code of
 * hob.lau.Svc.EMU_to_I_V_Convert). Sessions report each protocol change as a pair of calls,
 * false for the old protocol, then true for the new one; a count goes below zero when the
 * start of a session was not reported here. Nothing reads the counts yet.
 */
public class HlSetsvc
{
  /** protocol code (Integer) -> int[1] count */
  private static final Hashtable counts = new Hashtable();

  /** Counts a session of protType as started (active) or ended (!active). */
  public static synchronized void updateSessionStatus(int protType, boolean active)
  {
    int[] n = (int[]) counts.get(Integer.valueOf(protType));
    // The first call for a code starts at 0, so an end reported first gives -1.
    if (n == null)
      counts.put(Integer.valueOf(protType), n = new int[1]);
    // The count array is changed in place. The synchronized method guards it.
    n[0] += active ? 1 : -1;
  }
}
