/*
 * Modal prompt that shows a wrapped message above a single text field with OK and Cancel, and can
 * mask input with '*'. The constructor only builds and centers the dialog; the caller shows it and
 * then reads getAccepted and getUserText. bAccepted starts false and becomes true only when OK is
 * clicked or Enter is released on a component other than Cancel. Closing the window or pressing
 * Cancel leaves it false.
 */
package hob.te;

import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.WrapLabel;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.util.ResourceBundle;

import symantec.itools.awt.BorderPanel;

/**
* Dialog prompts for user input (with OK and CANCEL buttons), 
* but not data validation.
*/
public class DlgPromptUser extends Dialog implements ActionListener, KeyListener, WindowListener
{
	private Frame parent;
	private ResourceBundle resComm;
	/**
	 * False until the user accepts; read through getAccepted after the dialog closes.
	 */
	private boolean bAccepted;
	private WrapLabel lblMsg;
	private TextField tfData;
	private Button btnOK, btnCancel;

	public DlgPromptUser(Frame parent, String msg, boolean bPW)
	{
		super(parent, true);
	
		// Stored before init runs, because init copies the parent's title onto this dialog.
		this.parent = parent;
	
		resComm =  Svc.getResourceBundle((byte) 0);
		bAccepted = false;
	
		init(msg, bPW);
	}

	private void init(String msg, boolean bPW)
	{
		// frame stuff
		setSize(400,150);
		setBackground(SystemColor.control);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
	
		// mid-panel
		BorderPanel pnl = new BorderPanel(0);
		pnl.setLayout(new GridBagLayout());
		try {
			pnl.setIPadSides(10);
			pnl.setPaddingLeft(10);
			pnl.setPaddingRight(10);
		}
		catch(PropertyVetoException e){}
	
		// The message gets twice the vertical weight of the text field inside the bordered panel.
		lblMsg = new WrapLabel(msg, 15);
		gbc.weightx = 1.0;
		gbc.weighty = 2.0;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.gridheight = gbc.RELATIVE;
		gbc.fill = gbc.BOTH;
		pnl.add(lblMsg, gbc);
	
		tfData = new TextField();
		gbc.weighty = 1.0;
		gbc.gridheight = gbc.REMAINDER;
		gbc.fill = gbc.HORIZONTAL;
		pnl.add(tfData, gbc);
		
		if(bPW)
			tfData.setEchoChar('*');
	
		// The bordered panel fills the left column across three rows; the buttons go in the
		// narrower right column.
		gbc.gridwidth = gbc.RELATIVE;
		gbc.gridheight = 3;
		gbc.fill = gbc.BOTH;
		add(pnl, gbc);
	
		// button panel
		btnOK = new Button(resComm.getString("\u0100"));
		gbc.weightx = 0.0;
		gbc.weighty = 0.1;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.gridheight = 1;
		gbc.insets.right = 5;
		gbc.fill = gbc.HORIZONTAL;
		add(btnOK, gbc);
	
		btnCancel = new Button(resComm.getString("\u0101"));
		gbc.anchor = gbc.NORTH;
		add(btnCancel, gbc);
	
		addWindowListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
	
		// Key listeners on all three components let Enter act wherever the focus is.
		tfData.addKeyListener(this);
		btnOK.addKeyListener(this);
		btnCancel.addKeyListener(this);
	
		setTitle(parent.getTitle());
		AHM.centerComponent(this);
	}

	public void actionPerformed(ActionEvent ae)
	{
		// Only OK sets bAccepted; an action from either button disposes the dialog.
		if(ae.getSource() == btnOK)
			bAccepted = true;
			dispose();
	}

	public void keyTyped(KeyEvent ke){}
	public void keyPressed(KeyEvent ke){}
	public void keyReleased(KeyEvent ke)
	{
		if(ke.getKeyCode() == ke.VK_ENTER)
		{
			// Enter is consumed so it does not also activate the focused button. On Cancel it
			// closes without accepting; anywhere else it accepts.
			ke.consume();
			if(!ke.getComponent().equals(btnCancel))
				bAccepted = true;
			dispose();
		}
	}
	
	public void windowIconified(WindowEvent we){}
	public void windowDeiconified(WindowEvent we){}
	public void windowActivated(WindowEvent we){}
	public void windowDeactivated(WindowEvent we){}
	public void windowOpened(WindowEvent we)
	{
		// Focus goes to the text field so the user can type at once.
		tfData.requestFocus();
	}
	
	public void windowClosed(WindowEvent we){}
	public void windowClosing(WindowEvent we)
	{
		dispose();
	}

	// accessors
	public boolean getAccepted(){ return bAccepted; }
	/**
	 * Returns the field's text whether or not the prompt was accepted; check getAccepted first.
	 */
	public String getUserText(){ return tfData.getText(); }
	
}
