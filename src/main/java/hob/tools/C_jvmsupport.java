package hob.tools;

import hob.tools.logging.Log;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/** Window and desktop helpers of the running JVM. */
public class C_jvmsupport {

  private static final C_jvmsupport tools = new C_jvmsupport();

  public static C_jvmsupport get_tools() { return tools; }

  /** Returns the frame's state (Frame.NORMAL, ICONIFIED, MAXIMIZED_BOTH ...). */
  public int m_get_extended_state(Frame f) { return f.getExtendedState(); }

  /** Sets the frame's state; when restoring to NORMAL with normalBounds, sets those bounds. */
  public void m_set_extended_state(Frame f, int state, Rectangle normalBounds) {
    f.setExtendedState(state);
    if (state == Frame.NORMAL && normalBounds != null)
      f.setBounds(normalBounds);
  }

  public void m_set_always_on_top(Window w, boolean on) {
    if (w.isAlwaysOnTopSupported())
      w.setAlwaysOnTop(on);
  }

  /** Shows the dialog in front; a modal dialog returns when it is closed. */
  public void m_showDlg(final Dialog d) {
    EventQueue.invokeLater(new Runnable() {
      public void run() { d.toFront(); }
    });
    d.setVisible(true);
  }

  /** Opens uri in the desktop browser; a failure is logged with the uri and thrown. */
  public void m_browse(String uri) throws URISyntaxException, IOException {
    try {
      desktop(Desktop.Action.BROWSE).browse(new URI(uri));
    } catch (IOException e) {
      Log.ds_log.m_log(null, 900, "Cannot open " + uri + " in a browser", null, e);
      throw e;
    }
  }

  /** Opens the mail client for a mailto: URI. */
  public void m_mail(String mailtoUri) throws URISyntaxException, IOException {
    desktop(Desktop.Action.MAIL).mail(new URI(mailtoUri));
  }

  private static Desktop desktop(Desktop.Action a) throws IOException {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(a))
      throw new IOException("No desktop support for " + a);
    return Desktop.getDesktop();
  }
}
