/*
 * Runs on its own thread and, when the scheme enables automatic connection, calls the pane's
 * onConnect on the AWT event dispatch thread; otherwise it does nothing. Any Throwable is printed
 * to standard error.
 */
package hob.te;

import hob.lau.SchSess;

import java.awt.EventQueue;

public class SessThrd extends Thread {
    SchSess schSess = null;
    PaneSess paneSess = null;

    public SessThrd(SchSess schSess, PaneSess paneSess) {
        this.schSess = schSess;
        this.paneSess = paneSess;
    }

    public void run() {
        try {
            if (schSess.isAutoConn()) {
                // connect on the event dispatch thread
                Runnable doCon = new Runnable() {
                    public void run() {
                        paneSess.onConnect();
                    }
                };

                // A started SessThrd is never the dispatch thread, so the inline branch runs only
                // when run is called directly from that thread.
                if (EventQueue.isDispatchThread()) {
                    doCon.run();
                } else {
                    EventQueue.invokeLater(doCon);
                }
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
    }
}
