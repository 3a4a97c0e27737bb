package hob.tools;

import java.util.Vector;

/** Base of the settings bundle: the macro owner's member ID and the change listeners. */
public abstract class Bundle {

  /** ID of the member that owns macros with no owner of their own. */
  protected String sMid = "";

  private final Vector<BundleListener> listeners = new Vector<BundleListener>();

  public String getSMid() { return sMid; }

  public void addBundleListener(BundleListener l) {
    if (!listeners.contains(l))
      listeners.addElement(l);
  }

  public void removeBundleListener(BundleListener l) { listeners.removeElement(l); }

  /** Calls onBundleChange of every listener (on a copy, so listeners may deregister). */
  public void fireBundleChange() {
    Object[] l = listeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((BundleListener) l[i]).onBundleChange();
  }
}
