package hob.te;

import hob.tools.BundleListener;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**                          
 * For the emulator, an option is to modularize its features 
 * within <i>Panes</i> similar to what is currently done with
 * tabs. When viewing an emulator session in the first place,
 * the screen is a top-center pane, while menu, status bar,
 * viewing screen decorations etc. come around that pane.
 * 
 * 
 * @see hob.te.PaneTxt
 */
public abstract class PaneTE
	extends Container 
	implements PSListener, BundleListener, MouseListener {

	public Soul soul;

	protected Point mousePos = null;
	protected boolean bDialog = false;

	public PaneTE(Soul soul) {
		this.soul = soul;
        // Registers with the session's comm object during construction, so every pane gets screen
        // updates from the moment it exists.
        soul.getComm().addPSListener(this);
		addMouseListener(this);
	}

	
	/**
	 * Places the new frame into context.
	 *	
	 * @param frm	the Frame window of context.
	 */
	public void setParentFrame(Frame frm) { }
	
	/**
	 * Loads the Connection Scheme with server configuration.
	 */
	protected void loadConnInfo() { }
	
	public boolean doCommand(int idCmd) {
		return false;
	}

	public boolean doLocalFK(int idFk) {
		return false;
	}

	/**
	 * @return Point at which the mouse was last clicked.
	 */
	public Point getMousePos() {
		return mousePos;
	}

	/**
	 * Let the pane or one of its components request a font change.
	 * 
	 * @param hComp		the component requesting the font change,
	 * 					or null if the pane changes for itself.
	 */
	public void requestFont(HobComponent hComp) {
	}

	/**
	 * Implements PSListener's onPSUpdate. Receive, process; 
	 * Do nothing by default.
	 */
	public void onPSUpdate(PSEvent pse) {}

	/**
	 * Let the pane behave dynamically when resized.
	 * 
	 * @param ce	component event, for the source.
	 */
	public void componentResized(ComponentEvent ce) {}

	/**
	 * Click asks for focus with requestFocus, while press and release use requestFocusInWindow;
	 * each records the point that getMousePos returns.
	 */
	public void mouseClicked(MouseEvent me) {
		requestFocus();
		mousePos = me.getPoint();
	}

	public void mousePressed(MouseEvent me){
		requestFocusInWindow();
		mousePos = me.getPoint();
	}

	public void mouseReleased(MouseEvent me){
		requestFocusInWindow();
		mousePos = me.getPoint();
	}
	
	public void mouseEntered(MouseEvent me) {}
	
	public void mouseExited(MouseEvent me) {}
}
