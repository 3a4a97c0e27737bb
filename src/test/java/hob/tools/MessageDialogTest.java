/*
 * Checks that MessageDialog.messageBox, called from the test thread rather than the event thread,
 * blocks until the box is answered and then returns the bit of the pressed button, or 0 when the
 * box is closed instead.
 */
package hob.tools;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

public class MessageDialogTest
{
  /** Waits for the shown box, then presses the button with bit `button`, or closes the box for 0. */
  private static void answer(final int button)
  {
    // The helper thread is started before messageBox is called, polls every 50 ms for the first
    // showing MessageDialog, answers that one box once and ends, so each answer call serves
    // exactly one messageBox call.
    new Thread() {
      public void run() {
        try {
          while (true) {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
              if (ws[i] instanceof MessageDialog && ws[i].isShowing()) {
                Window w = ws[i];
                Button b = find(w, String.valueOf(button));
                EventQueue eq = w.getToolkit().getSystemEventQueue();
                // For 0 no button is looked up for use; the box gets a window-closing event, and
                // b, which may then be null, is never touched.
                eq.postEvent(button == 0 ? new WindowEvent(w, WindowEvent.WINDOW_CLOSING)
                    : (java.awt.AWTEvent)new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
                return;
              }
            Thread.sleep(50);
          }
        } catch (InterruptedException e) {}
      }
    }.start();
  }

  /**
   * Buttons are matched by their action command, which holds the bit as a decimal string, not by
   * their label; the search goes depth-first into nested containers.
   */
  private static Button find(Container c, String cmd)
  {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof Button && cmd.equals(((Button)cs[i]).getActionCommand()))
        return (Button)cs[i];
      if (cs[i] instanceof Container && find((Container)cs[i], cmd) != null)
        return find((Container)cs[i], cmd);
    }
    return null;
  }

  /** The test thread is not the event thread: the call blocks until the answer and returns its bit. */
  @Test(timeout = 20000)
  public void returnsPressedButtonFromWorkerThread()
  {
    answer(4);
    assertEquals(4, MessageDialog.messageBox(null, "Overwrite?", 0x4000C));
    answer(16);
    assertEquals(16, MessageDialog.messageBox(null, "EmuDhom", "Not reached", 196625));
    answer(0);
    assertEquals(0, MessageDialog.messageBox(null, "Continue?", 0x200000E));
  }
}
