/*
 * Hosts an applet in a standalone AWT frame and ties the applet's lifecycle to the window. The
 * constructor gives the applet a stub linked to a launcher applet and places it in a one-cell
 * grid. It then runs init, sizes and centers the window from the applet's size, validates, and
 * calls start. Closing the window disposes it, and the windowClosed event that follows stops and
 * destroys the applet. Each resize of the frame passes its inner area back to the applet.
 */
package hob.te;

import hob.tools.AHM;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

///////////////////////////////////////////////////////////////////////////////
//  Applet Frame for Viewing Applets
///////////////////////////////////////////////////////////////////////////////
public class AppletFrame extends Frame implements ComponentListener, WindowListener
{
  /**
   * Kept so that windowClosed and componentResized can reach the applet after construction.
   */
  Applet userApplet;

  public AppletFrame(Applet userApplet, Applet launcherApplet)
  {
    this.userApplet = userApplet;
    setLayout(new GridLayout(1,0));
    // The stub is set before init, so any stub calls the applet makes during init already work.
    HobAppletStub stub = new HobAppletStub(launcherApplet, userApplet);
    userApplet.setStub(stub);

    setTitle(userApplet.getClass().getName());
    add(userApplet);
    userApplet.init();
    // The size is read after init, so an applet that sizes itself in init decides the window size:
    // 300x200 gives a 310x220 window, and 0x0 falls back to 400x300.
    Dimension dim = userApplet.getSize();

    //  Set size of window
    if (dim.width > 0 || dim.height > 0)
      setSize(dim.width+10, dim.height+20); // window + window border insets
    else
      setSize(400, 300);

    // The frame is only shown if the applet itself is visible.
    setVisible(userApplet.isVisible());


    AHM.centerComponent(this);

    validate();
    // start runs after validate, so the applet starts with its layout done.
    userApplet.start();


    // Receive window events
    addWindowListener(this);
    addComponentListener(this);
  }

  /**
   * dispose leads to windowClosed, which stops the applet.
   */
  public void windowClosing(WindowEvent event) {dispose();}
  public void windowClosed(WindowEvent event)
  {
    // stop comes before destroy, in applet lifecycle order.
    userApplet.stop();
    userApplet.destroy();
  }

  public void windowOpened(WindowEvent event) {}
  public void windowIconified(WindowEvent event) {}
  public void windowDeiconified(WindowEvent event) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}


  // Component events
  public void componentResized(ComponentEvent event)
  {
    Dimension d = getSize();

    //  Resize Applet inside Frame without borders
    Insets i = getInsets();
    // For a 410x320 frame with insets top 20 and left, right and bottom 5, the applet becomes
    // 400x295.
    userApplet.resize(d.width - i.right - i.left, d.height - i.bottom - i.top);
    }

  public void componentMoved(ComponentEvent event) {}
  public void componentShown(ComponentEvent event) {}
  public void componentHidden(ComponentEvent event) {}
}
