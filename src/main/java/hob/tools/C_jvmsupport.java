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
import java.util.Locale;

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

  /**
   * Opens uri in the desktop browser, or where Java's Desktop cannot, with the platform's opener;
   * a failure is logged once, with the uri, and thrown. A uri that starts with "www" (a host
   * name, no scheme) is opened as an http:// address.
   */
  public void m_browse(String uri) throws URISyntaxException, IOException {
    if (uri.regionMatches(true, 0, "www", 0, 3))
      uri = "http://" + uri;
    try {
      open(Desktop.Action.BROWSE, new URI(uri));
    } catch (IOException e) {
      Log.ds_log.m_log(null, 900, "Cannot open " + uri + " in a browser: " + e.getMessage(), null, null);
      throw e;
    }
  }

  /** Opens the mail client for a mailto: URI, as m_browse does (the caller logs a failure). */
  public void m_mail(String mailtoUri) throws URISyntaxException, IOException {
    open(Desktop.Action.MAIL, new URI(mailtoUri));
  }

  /**
   * Hands u to Desktop's action a, else (not supported, or failed) to the platform's opener:
   * xdg-open (Linux and other Unix), open (macOS), the URL handler of Windows. The opener runs
   * on its own; an exit code other than 0 is logged.
   */
  private static void open(Desktop.Action a, URI u) throws IOException {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(a))
      try {
        if (a == Desktop.Action.MAIL)
          Desktop.getDesktop().mail(u);
        else
          Desktop.getDesktop().browse(u);
        return;
      } catch (IOException e) {
        // the platform's opener may still do it
      }
    String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    final String[] cmd = os.startsWith("windows")
        ? new String[] { "rundll32", "url.dll,FileProtocolHandler", u.toString() }
        : new String[] { os.startsWith("mac") ? "open" : "xdg-open", u.toString() };
    new ProcessBuilder(cmd).inheritIO().start().onExit().thenAccept(p -> {
      if (p.exitValue() != 0)
        Log.ds_log.m_log(null, 900, "Cannot open " + u + ": " + cmd[0] + " ended with " + p.exitValue(),
            null, null);
    });
  }
}
