/*
 * Modal dialog that shows one label while a native routine runs on a thread of its own. The
 * constructor loads the native library unless bSatLoaded is already set, stores its arguments and
 * starts the thread. run passes smMID, smType as a char and the encoded nodeConnect to satCfg,
 * then disposes the dialog when satCfg returns. Focus gained by the dialog calls the native
 * setFocus.
 */
package hob.te;

import hob.hlc.HlSet;
import hob.tools.PNode;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

public class DlgHOBTEW extends Dialog implements FocusListener, Runnable
{
  protected Thread thrd = null;
  /**
   * Static, so loadLibrary is skipped after the first successful load in this class.
   */
  static boolean bSatLoaded = false;
  Frame parent;
  String smMID;
  Character smType;
  HlSet hlset;
  PNode nodeConnect;
  Hashtable params;

  public static native void satCfg(String mid, int type, String config);
  public static native void setFocus();

  public DlgHOBTEW(Frame parent, String smMID, Character smType, HlSet hlset, PNode nodeConnect, Hashtable params) throws Throwable
  {
    super(parent, true);

    if (!bSatLoaded)
    {
      // A failed load throws before the flag is set, so the next dialog tries again; the
      // constructor declares Throwable for this case.
      System.loadLibrary("HOB2000Sat");
      DlgHOBTEW.bSatLoaded = true;
    }

    Label lbl = new Label("Satellite");
    add(lbl);
    this.parent = parent;
    this.smMID = smMID;
    this.smType = smType;
    this.hlset = hlset;
    this.nodeConnect = nodeConnect;
    this.params = params;

    addFocusListener(this);
    this.thrd = new Thread(this, "DlgHOBTEW-1");
    this.thrd.start();
  }

  public void focusGained(FocusEvent e) { setFocus(); }
  public void focusLost(FocusEvent e) { }

  public void run()
  {
    // smType and nodeConnect must be non-null here; the char is widened to the int parameter.
    satCfg(smMID, smType.charValue(), nodeConnect.encode());
    // The dialog closes only after the native call returns.
    dispose();
  }
}
