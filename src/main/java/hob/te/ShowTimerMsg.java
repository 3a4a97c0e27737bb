/*
 * Shows a borderless countdown window whose label is info formatted with the remaining seconds,
 * and keeps it updated from its own thread until disposeMsg is called. The constructor starts the
 * thread itself, so callers must not call start.
 */
package hob.te;

import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.Window;

public class ShowTimerMsg extends Thread {

    private boolean disposed;

    private String info;

    // remaining seconds shown in the message
    private int time;

    private Frame parent;

    private Window wnd;

    private Label text;

    public ShowTimerMsg(Frame parent, String info, int time) {
        disposed = false;
        this.info = info;
        this.time = time;
        this.parent = parent;
        wnd = new Window(this.parent);
        wnd.setBackground(SystemColor.control);
        wnd.setSize(300, 50);
        text = new Label(CHM.msgFormat(this.info, new Object[] {Integer.toString(this.time)}));
        text.setAlignment(java.awt.Label.CENTER);
        wnd.add(text);
        AHM.centerComponent(wnd);
        wnd.setVisible(true);
        wnd.toFront();
        start();
    }

    public void run() {
        while (!disposed) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Log.ds_log.m_log(null, 1000, "Exception", new Integer(29000), e);
            }
            // Counts down once per sleep but stops at 1: with time 3 the label shows 3, then 2,
            // then 1 until disposal.
            if (time > 1) {
                --time;
                text.setText(CHM.msgFormat(info, new Object[] {Integer.toString(time)}));
            }
            AHM.centerComponent(wnd);
            wnd.setVisible(true);
            wnd.toFront();
        }
        // The window is disposed here, on this thread, once the loop sees the flag set by
        // disposeMsg.
        wnd.dispose();
    }

    /**
     * Dispose the message window. This method takes care of stopping this
     * thread.
     */
    public void disposeMsg() {
        disposed = true;
    }
}
