package hob.te;

import static org.junit.Assert.*;

import hob.lau.BundleTE;
import hob.lau.PaneLaunch;
import hob.lau.SchSess;
import hob.tools.PNode;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Local screen print (the print command) of a VT session's screen. */
public class PrnTest {
  static File dir;
  static PaneLaunch launch;
  static PaneSess ps;

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("prn").toFile();
    BundleTE b = new BundleTE(dir.getPath());
    SchSess s = (SchSess) b.getLaunchSess(2, null);
    PNode n = new PNode();
    s.save(n);
    // AutoConn off: the session never connects, so the screen holds only the bytes fed in below.
    n.writeBool("AutoConn", false, true);
    s.load(n);
    launch = new PaneLaunch(b);
    launch.load(s);
    // Other frames may be open, so the session's pane is picked by its bundle.
    for (Frame fr : Frame.getFrames())
      if (fr.isDisplayable() && fr.getComponentCount() > 0 && fr.getComponent(0) instanceof PaneSess
          && ((PaneSess) fr.getComponent(0)).getSoul().getBundle() == b)
        ps = (PaneSess) fr.getComponent(0);
    // text from the host: row 2, column 3
    Comm comm = ps.getSoul().getComm();
    // ESC [2;3H puts the cursor at row 2, column 3, counted from 1. That is row index 1, column
    // index 2: the second line of the raw output, after two blanks. In UTF-8 the é takes two
    // bytes.
    byte[] data = "\033[2;3Hh\u00e9llo".getBytes("UTF-8");
    comm.processUpdates(comm.ds.procstream(data, data.length), true, false);
  }

  @AfterClass
  public static void stop() {
    if (launch != null)
      launch.onCloseAll();
  }

  /** Runs the print command as the menu does; false if it has not returned within 10 s. */
  static boolean print() throws Exception {
    final boolean[] done = {false};
    EventQueue.invokeLater(() -> {
      ps.getSoul().performHA(HobAction.fromId(0x3ce80020));
      done[0] = true;
    });
    // 100 polls of 100 ms give the 10 s limit. Each poll closes any dialog shown meanwhile, since
    // the command blocks until its box is gone.
    for (int i = 0; i < 100 && !done[0]; i++) {
      Thread.sleep(100);
      // the JDK's box or print dialog of the AWT print job: dismissed as a user may
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          EventQueue.invokeLater(() -> w.setVisible(false));
    }
    return done[0];
  }

  /** Raw types: the escape sequence, the screen's rows (one byte a character) with CR LF, a form feed. */
  @Test(timeout = 30000)
  public void raw() throws Exception {
    SchLocalPrn prn = (SchLocalPrn) ps.getSoul().getScheme(228610);
    File f = new File(dir, "out.prn");
    prn.prnTyp = 4;
    prn.prnsArr[4].fileNme = f.getPath();
    // Hex bytes 1B 40 give ESC @, the first two characters expected in the file.
    prn.escSeq = "1B 40";
    assertTrue(print());
    String out = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    // Every row is 80 characters plus CR LF. The 24 rows are one blank, the text row, then 22
    // blanks. In ISO-8859-1 the é reads back as one character.
    String blank = String.format("%80s\r\n", "");
    assertEquals("\033@" + blank + String.format("  %-78s\r\n", "h\u00e9llo") + blank.repeat(22) + "\f", out);
  }

  /**
   * Type 5, the AWT print job: without a printer (as under Xvfb) the JDK says so in a box and no
   * job starts; the command returns once the box is closed.
   */
  @Test(timeout = 30000)
  public void awtJob() throws Exception {
    SchLocalPrn prn = (SchLocalPrn) ps.getSoul().getScheme(228610);
    prn.prnTyp = 5;
    assertTrue(print());
    ps.getSoul().performHA(HobAction.fromId(0x30e80021)); // print flush: nothing to end
  }
}
