package hob.te.conf;

import static org.junit.Assert.*;

import hob.te.HobAction;

import java.awt.Component;
import java.awt.List;

import org.junit.Test;

public class PanelHATest
{
  /**
   * For a 5250 session (mask 0x400000 | 0x180000) the 5250 function keys are offered, each
   * valid for 5250, and getData parses back to the chosen action.
   */
  @Test
  public void offersOnlyValidActionsAndRoundTrips()
  {
    PanelHA p = new PanelHA(null, null);
    // 0x400000 | 0x180000 = 0x580000.
    p.changeTypes(-1, 0x400000 | 0x180000);
    p.setHAData(new Integer(10), "");
    List lst = null;
    Component[] cs = p.getComponents();
    // The last List among the panel's children is used.
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof List)
        lst = (List)cs[i];
    assertTrue(lst.getItemCount() > 20);
    boolean pf1 = false;
    for (int i = 0; i < lst.getItemCount(); i++) {
      lst.select(i);
      HobAction ha = HobAction.fromActStr(p.getData());
      assertEquals(lst.getItem(i), ha.fullName);
      // Every offered item must parse to a function key with bit 0x400000 set.
      assertTrue(HobAction.isFunctionKey(ha.id) && (ha.id & 0x400000) != 0);
      pf1 |= ha.id == 0x2ee10004;
    }
    assertTrue(pf1);
    // A name with a comma and quotes must come back unchanged from getData.
    p.setHAData(new Integer(1), "a,\"b\"");
    assertEquals("a,\"b\"", HobAction.fromActStr(p.getData()).fullName);
  }
}
