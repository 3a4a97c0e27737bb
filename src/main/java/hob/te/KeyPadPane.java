/*
 * Builds a grid of AWT buttons from a keypad scheme and sends each pressed button's action through
 * HASupport to the session's Soul. The constructor reads stored frame geometry, and initKeypad
 * fills the grid. showPad then either docks the panel into the session's dock pane or puts it into
 * its own Frame. The static last_keyPadPane links instances, so showing one pad hides the
 * previously shown non-permanent pad. Closing the floating frame saves its geometry through
 * saveposition, and onBundleChange rebuilds the buttons and re-shows the pad at its remembered
 * visibility.
 */
package hob.te;

import hob.lau.Scheme;
import hob.lau.Svc;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ResourceBundle;

public class KeyPadPane extends Panel
	implements BundleListener, ActionListener, FocusListener, WindowListener{
    /**
     * One button per keypad cell, indexed [row][column], sized from the scheme's rowno and colno.
     */
    Button btns[][];
	/**
	 * The scheme's action strings in the same [row][column] shape as btns; each string also
	 * becomes its button's action command.
	 */
	String data[][];
	Soul soul;
	SchKeyPad keypad;
	int rows, cols;
	HASupport haSup;
	Frame curFrame;
	/**
	 * Placement last applied by showPad, or -1 before the first show; comparing it with
	 * keypad.place decides whether the panel must be moved between the dock pane and the frame.
	 */
	int curPlace;
	PaneSess pSess;
	Container docPane;
	boolean bo_visible=false; //used to store visibility state, even when screen is deleted with docking
	boolean bo_minimized=false; //used to store floating keypad minimized state
	boolean bo_default; //builds the protocol's default keypad instead of using the session's keypad scheme
	/**
	 * Shared by all instances, so it tracks the most recently shown pad across sessions.
	 */
	static KeyPadPane last_keyPadPane; //when keypad get's displayed, must disable other ones

	public KeyPadPane(PaneSess pSess, boolean bo_default) {
		this.pSess=pSess;
		this.bo_default=bo_default;
		docPane=pSess.getDockPane();
		soul=pSess.getSoul();

		curFrame = new Frame();
		curFrame.setIconImage(CHM.getResourceImg(getClass(), "hob/images/BIG_KEYPAD.png"));
		haSup = new HASupport(this);
		// Starting at -1 makes the first showPad attach the panel to the dock pane or the frame,
		// whatever the placement is.
		curPlace=-1;
		// Soul receives every action that actionPerformed fires through haSup.
		haSup.addHAListener(soul);
		curFrame.addWindowListener(this);
		curFrame.addFocusListener(this);
		
		ResourceBundle resCommon = Svc.getResourceBundle((byte) 0);
		curFrame.setTitle(resCommon.getString("\u0117"));
		
		// The key path is built from the session member and scheme ID, the same path saveposition
		// writes, so geometry is kept per session scheme.
		PNode nodeSess=pSess.nodeSet.getNode(
			"JTE\\"+pSess.getSessTag().member+'\\'
			+pSess.getSessTag().schemeID+'\\'
			+"Keypad");
		// Missing values fall back to the origin and a 320 by 200 frame.
		int x=nodeSess.readInt("X", 0),
			y=nodeSess.readInt("Y", 0),
			width=nodeSess.readInt("WIDTH", 320),
			height=nodeSess.readInt("HEIGHT", 200);

		setBackground(SystemColor.menu);
		
		curFrame.setSize(width, height);
		curFrame.setLocation(new Point(x,y));
		
		//LOG
		Log.ds_log.m_log(null, 300, "KeyPadPane constructor called, with x="+x+" y="+y+" width="+width+" height="+height+" defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
							
		// Runs last, because the buttons need pSess and soul, which are set above.
		initKeypad();
	}
	
	public void initKeypad() {

		// The default keypad is chosen from the connection's protocol type instead of being taken
		// from the session's own keypad scheme.
		if (bo_default) {
			SchConn sc=(SchConn)soul.getScheme(229121);
			int iType;
			switch (sc.getProtocolType()) {
				// For a non-printer session this case gives type 1; a printer session has no break
				// here, so it falls into the next case and gets type 0.
				case -2:
					if ( !soul.isPrinterSession() ) {
						iType = 1;
						break;
					}
				case 1:
					iType = 0;
					break;
				case 2:
					iType = 2;
					break;
				case 3:
					iType = 3;
					break;
				default:
					// Any unlisted protocol type passes -1 to SchKeyPad.getNode.
					iType = -1;
					break;
			}
			PNode pnode=SchKeyPad.getNode(iType, null);
			// Builds a new keypad scheme from that node, leaving the session's stored keypad
			// scheme untouched.
			Scheme scheme = soul.getBundle().createScheme(228616, null, pnode);
			keypad=(SchKeyPad)scheme;
		}
		else {
			keypad=(SchKeyPad)soul.getScheme(228616);
		}
		
		rows=keypad.rowno;
		cols=keypad.colno;

		// The grid has 2-pixel gaps. data must have at least rows by cols entries, or the loop
		// below indexes past its end.
		setLayout(new GridLayout(rows, cols, 2,2));
		btns=new Button[rows][cols];
		// The buttons are appended to whatever the panel already holds, so a rebuild must call
		// removeAll first, as setNewSettings does.
		HobAction ha;
		data=keypad.keypad;

		for (int r=0; r<rows; r++) {
			for (int c=0; c<cols; c++) {
				String curDat=data[r][c];
				ha = HobAction.fromActStr(curDat);
				// A macro button is labelled with the macro's name from the session bundle; any
				// other button uses the action's short name.
				if (HobAction.isMacro(ha.id))
					btns[r][c]=new Button(ha.getMacroName(pSess.getBundle()));
				else
					btns[r][c]=new Button(ha.shortName);
				// The full action string is stored as the command, so actionPerformed can parse it
				// back into an action.
				btns[r][c].setActionCommand(data[r][c]);
				btns[r][c].addActionListener(this);
				add(btns[r][c]);
			}
		}
		
		//LOG
		Log.ds_log.m_log(null, 300, "KeyPadPane initKeypad() called, with permanentflag="+keypad.perm+" defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
	}

	/**
	 * Only records the flag and changes no visibility. A later setNewSettings then re-shows the
	 * pad with this value.
	 */
	public void setPadVisible(boolean bOn) {
		Log.ds_log.m_log(null, 300, "KeyPadPane setPadVisible() called, with bOn="+bOn+" defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
		bo_visible=bOn;
	}

	public void showPad(boolean show) {
		int im_tmp_place;
		
		// The null check serves only the log line; the rest of the method assumes keypad is set.
		if (keypad!=null)
			im_tmp_place = keypad.place;
		else
			im_tmp_place = -1;
			
		Log.ds_log.m_log(null, 300, "KeyPadPane showPad() called, with show="+show+" placement="+im_tmp_place+" defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
			
		bo_visible=show;
		
		// Hides or shows the panel itself. For a docked pad, this alone decides whether it
		// appears.
		setVisible(show);
		
		if (show) {
			
			// The previous pad is hidden unless it is permanent. The check against this stops a
			// pad from hiding itself, and the nested call with false never reaches this branch.
			if (last_keyPadPane!=null && last_keyPadPane!=this && !last_keyPadPane.keypad.perm) { 
				Log.ds_log.m_log(null, 300, "KeyPadPane showPad() called last_keyPadPane.showPad(false) - hashcode="+System.identityHashCode(this), null, null);
				last_keyPadPane.showPad(false);
			}
			last_keyPadPane=this;
			
			Point pt;
			int placement = keypad.place;
			// Placement 0 docks the pad at the top, 1 docks it at the bottom, and 2 floats it in
			// its own frame. Any other non-2 value hides the frame but adds the panel nowhere.
			if (placement != 2) {
				//if we are changing from floating 2 docked
				if (curPlace != placement) {
					curFrame.setVisible(false);
					if (placement==0)
						docPane.add(this, BorderLayout.NORTH);
					else if (placement==1)
						docPane.add(this, BorderLayout.SOUTH);
					
					//LOG
					Log.ds_log.m_log(null, 300, "KeyPadPane showPad() - keypad changed to docked placement - hashcode="+System.identityHashCode(this), null, null);
				}
				
				// Re-layout makes the dock pane reserve space for the newly shown or moved panel.
				docPane.invalidate(); docPane.validate();
				
				//LOG
				Log.ds_log.m_log(null, 300, "KeyPadPane showPad() - docked keypad displayed with placement="+placement+" - hashcode="+System.identityHashCode(this), null, null);
			} else {
				//if we are changing from docked 2 floating
				if (curPlace != placement) {
					//LOG
					Log.ds_log.m_log(null, 300, "KeyPadPane showPad() - placement is floating and different than last curPlace="+curPlace+" - hashcode="+System.identityHashCode(this), null, null);
				
					// Moving the panel into the frame removes it from the dock pane.
					curFrame.add(this);
				}
				
				// With loadkp set, the frame is placed at the stored mouse position instead of its
				// saved location.
				if (keypad.loadkp) {
					pt=pSess.getPaneTE().getMousePos();
					
					if (pt!=null) {
						pt=new Point(pt); // a copy: the stored click position stays as it is
						if (pSess.getFrame()!=null && pSess.getFrame().isVisible())
							pt.translate(pSess.getFrame().getLocationOnScreen().x, pSess.getLocationOnScreen().y);
						
						Dimension scrSize=Toolkit.getDefaultToolkit().getScreenSize();
						// Keeps the frame 35 pixels from the right screen edge. For example, on a
						// 1920-wide screen with a 320-wide frame, x=1700 gives 2020 > 1885, so x
						// becomes 1920-320-35=1565.
						if ((pt.x+curFrame.getSize().width)>scrSize.width-35)
							pt.x=scrSize.width-curFrame.getSize().width-35;
						// Keeps the frame 65 pixels from the bottom edge in the same way.
						if ((pt.y+curFrame.getSize().height)>scrSize.height-65)
							pt.y=scrSize.height-curFrame.getSize().height-65;
							
						curFrame.setLocation(pt);
						
						//LOG
						Log.ds_log.m_log(null, 300, "KeyPadPane showPad() - setting keypad location x="+pt.x+" y="+pt.y+" - hashcode="+System.identityHashCode(this), null, null);
					}
				}
				// Restores a minimized frame before showing it.
				curFrame.setState(Frame.NORMAL);
				curFrame.setVisible(true);
				curFrame.requestFocus();
				curFrame.toFront();
				
				//LOG
				Log.ds_log.m_log(null, 300, "KeyPadPane showPad() - floating keypad displayed - hashcode="+System.identityHashCode(this), null, null);
			}
			
			curPlace = placement;
			// Lets the terminal pane re-lay out around the docked keypad or the space it freed.
			pSess.getPaneTE().componentResized(null);
		}
		else {
			// Hiding the frame covers a floating pad; a docked pad was already hidden by
			// setVisible above.
			curFrame.setVisible(false);
			pSess.invalidate(); pSess.validate();
			pSess.getPaneTE().componentResized(null);
			// Gives keyboard focus back to the terminal pane.
			pSess.getPaneTE().requestFocus();
			
			//LOG
			Log.ds_log.m_log(null, 300, "KeyPadPane showPad() - keypad hidden - hashcode="+System.identityHashCode(this), null, null);
		}
		
		bo_visible=show;
		
	}
	
	public void setNewSettings() {
		// Always reads the session scheme; when bo_default is set, initKeypad then replaces it
		// with the default keypad.
		keypad=(SchKeyPad)soul.getScheme(228616);
		
		Log.ds_log.m_log(null, 300, "KeyPadPane setNewSettings() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
	 	
		// Clears the old buttons, since initKeypad only appends.
		removeAll();
		initKeypad();
		// Re-applies visibility with the new scheme. curPlace is kept, so the panel moves only if
		// the new placement differs.
		showPad(bo_visible);
		pSess.invalidate(); pSess.validate();
	}
	//--Implementation of BundleListener
    public void onBundleChange() {
    
		Log.ds_log.m_log(null, 300, "KeyPadPane onBundleChange() called - hashcode="+System.identityHashCode(this), null, null);
    
		setNewSettings();
    }
	//--Implementation of ActionListener
	public void actionPerformed(ActionEvent e) {
		// The action command holds the cell's full action string, parsed back into an action here.
		HobAction ha=HobAction.fromActStr(e.getActionCommand());

		haSup.fireHobAction(ha);
		// A non-permanent pad closes after every button press.
		if (!keypad.perm) showPad(false);
		
		// Focus returns to the terminal so typing continues there.
		pSess.getPaneTE().requestFocus();
		
		//LOG
		Log.ds_log.m_log(null, 300, "KeyPadPane actionPerformed() called, with permanentflag="+keypad.perm+" hobaction="+((ha==null)?"":ha.shortName)+" defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
	}
	
	public void saveposition() {
		int im_tmp_x, im_tmp_y, im_tmp_w, im_tmp_h;
	    String startupPath = CHM.m_OurHome + File.separatorChar;

		PNode nodeSet;
		try {
			// If the settings file cannot be read, the method starts from an empty node.
			nodeSet = CHM.getPNode(startupPath + "userset.hxml");
		}
		catch (Exception e) {
			nodeSet = new PNode();
		}
		nodeSet.bXML = false;
        
		// Same key path as the constructor reads from.
		PNode nodeSess=nodeSet.getNode("JTE\\"+pSess.getSessTag().member+'\\'+pSess.getSessTag().schemeID+'\\'+"Keypad");
        // While the frame is minimized, nothing is written, so the stored geometry keeps its last
        // values.
        if (!bo_minimized) {
			nodeSess.writeInt("X", curFrame.getLocation().x, 0);
			nodeSess.writeInt("Y", curFrame.getLocation().y, 0);
			// The last argument matches the constructor's read defaults of 0, 0, 320 and 200.
			nodeSess.writeInt("WIDTH", curFrame.getSize().width, 320);
			nodeSess.writeInt("HEIGHT", curFrame.getSize().height, 200);
        }
        
		// Write failures are ignored; the method continues to the log line.
		try {
			CHM.writePNode(nodeSet, startupPath, "userset.hxml");
		}
		catch (Exception e) {
		}
		
		// A value of -1 in the log means the geometry was not captured because the frame was
		// minimized.
		im_tmp_x=-1;
		im_tmp_y=-1;
		im_tmp_w=-1;
		im_tmp_h=-1;
		
        if (!bo_minimized) {
        	im_tmp_x=curFrame.getLocation().x;
        	im_tmp_y=curFrame.getLocation().y;
        	im_tmp_w=curFrame.getSize().width;
        	im_tmp_h=curFrame.getSize().height;
        }
        
		//LOG
		Log.ds_log.m_log(null, 300, "KeyPadPane saveposition() called, with x="+im_tmp_x+" y="+im_tmp_y+" width="+im_tmp_w+" height="+im_tmp_h+" defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
	}
	
	@Override
    public void windowActivated(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowActivated() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
		// Passes focus to the activated keypad frame.
		e.getWindow().requestFocus();
    }

	@Override
    public void windowClosed(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowClosed() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
    }

	@Override
    public void windowClosing(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowClosing() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
	
		// Geometry is saved before the frame is hidden.
		saveposition();
		
		// The frame holds a panel only after showPad has floated it. Marking that panel not
		// visible keeps a later setNewSettings from showing it again.
		if (curFrame.getComponentCount() !=0) {
			Log.ds_log.m_log(null, 300, "KeyPadPane windowClosing() called with getComponentCount not 0 - hashcode="+System.identityHashCode(this), null, null);
		
			KeyPadPane child = (KeyPadPane)(curFrame.getComponent(0));
			child.setPadVisible(false);			
		}
		// The frame is hidden rather than disposed, so showPad can reuse it.
		e.getWindow().setVisible(false);
    }

	@Override
    public void windowDeactivated(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowDeactivated() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
    }

	@Override
    public void windowDeiconified(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowDeiconified() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
		// Cleared here so saveposition records geometry again.
		bo_minimized=false;
    }

	@Override
    public void windowIconified(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowIconified() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
		// Set here so saveposition skips writing geometry while the frame is minimized.
		bo_minimized=true;
    }

	@Override
    public void windowOpened(WindowEvent e) {
		Log.ds_log.m_log(null, 300, "KeyPadPane windowOpened() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
    }
	
	@Override
	public void focusLost(FocusEvent e) {
	}
	
	@Override
	public void focusGained(FocusEvent e) {
			
		// For a non-permanent pad, gaining focus re-shows the frame and requests focus for it.
		if (!keypad.perm) {
			curFrame.setVisible(true);
			curFrame.requestFocus();
			Log.ds_log.m_log(null, 300, "KeyPadPane focusGained() called, with defaultflag="+bo_default+" visible="+bo_visible+" minimized="+bo_minimized+" rows="+rows+" cols="+cols
							+" schKkeypad="+System.identityHashCode(keypad)+" lastKeypad="+System.identityHashCode(last_keyPadPane)
							+" curFrame="+System.identityHashCode(curFrame)+" docPane="+System.identityHashCode(docPane)
							+" panesess="+System.identityHashCode(pSess), null, null);
		}
	}
}
