/*
 * Builds and drives a dialog that shows the progress of one file transfer: direction, the two
 * endpoint names, start and finish time stamps, byte counts, a percentage and a free-text message.
 * Code outside the dialog pushes values in through the public setters. setFTinfo must come first
 * because it stores bSend, and bSend decides whether byte totals and percentages are shown at all.
 * Transferred bytes build up inside the label text itself, so no separate counter exists. The
 * Abort button and the window close box both go through onBtnAbort, which asks for confirmation
 * before calling abortFT on the held ft. Closing the window clears ft's back reference to this
 * dialog.
 */
package hob.te;

import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.ImgViewer;
import hob.tools.MessageDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import symantec.itools.awt.BorderPanel;

/**
* FTWin is a dialog that monitors a file transfer.
*
*/

public class FTWin extends Dialog implements ActionListener, WindowListener {

	/**
	 * Bundle 4 supplies this dialog's captions, title, size and abort prompt; resCom, bundle 0,
	 * supplies only the two button captions.
	 */
	protected ResourceBundle resSess;
	protected ResourceBundle resCom;

	/**
	 * Stays null when the one-argument constructor is used; windowClosed checks for that.
	 */
	protected FT ft; 				// File transfer process

	/**
	*	Indicate current file transfer operation -- true for send, false for receive
	*/
	protected boolean bSend;

	/**
	 * Set once addNotify has grown the dialog by its insets, so that a later addNotify does not
	 * grow it again.
	 */
	protected boolean fComponentsAdjusted = false; 

	protected BorderPanel borderInfo;

	protected Label lblState;			// Receive, send
	protected Label lblStateVal;

	protected Label lblPCname;			// PC name who is sending
	protected Label lblPCnameVal;

	protected Label lblHOSTname;		// Host on what we are sending
	protected Label lblHOSTnameVal;

	protected Label lblStartDate;		// Started: date
	protected Label lblStartDateVal;

	protected Label lblStartTime;		// Started: time
	protected Label lblStartTimeVal;

	protected Label lblFinishDate;		// Finished: date
	protected Label lblFinishDateVal;

	protected Label lblFinishTime;		// Finished: time
	protected Label lblFinishTimeVal;

	protected Label lblBytesToTransfer;	// Size of file to transfer
	protected Label lblBytesToTransferVal;

	protected Label lblBytesTransfered;	// Amount of data transfered
	protected Label lblBytesTransferedVal;

	protected Label lblBytesTransferedPercentVal;

	protected ImgViewer imgView;

	protected BorderPanel borderMessage;

	protected Label lblMessage;

	protected Panel panelBtns;

	protected Button	btnClose;
	protected Button	btnAbort;

	public FTWin(Frame parent) {

		super(parent);

		resSess = Svc.getResourceBundle((byte) 4);
		resCom	= Svc.getResourceBundle((byte) 0);

		setLayout(new GridBagLayout());
		// The dialog size comes from resource key "P". addNotify later adds the frame insets to
		// this size.
		setSize(CHM.getResourceDim(resSess, "P"));
		setBackground(SystemColor.control);

		// ********  border info ******************************************
		borderInfo = new BorderPanel();
		borderInfo.setLayout(new GridBagLayout());
		// The BorderPanel setters declare PropertyVetoException. A veto is ignored, which leaves
		// that padding at its default.
		try {
			borderInfo.setBevelStyle(0);
			borderInfo.setIPadTop(5);
			borderInfo.setIPadSides(5);
			borderInfo.setIPadBottom(0);
			borderInfo.setPaddingRight(10);
			borderInfo.setPaddingBottom(5);
			borderInfo.setPaddingLeft(10);
		} catch (PropertyVetoException pve) {}

		GridBagConstraints gbc = new GridBagConstraints();

		// borderInfo ends the first row of the dialog and takes all spare space in both
		// directions, so the buttons and image share the row below it.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(borderInfo, gbc);

		// ********  State	******************************************
		lblState = new Label(CHM.getResourceString(resSess, "Q"));
		// Every caption has weightx 0 and keeps its natural width; the value label after it takes
		// gridwidth REMAINDER, which closes the row and takes the extra width.
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblState, gbc);

		lblStateVal = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblStateVal, gbc);

		// ********  PC name	******************************************
		lblPCname = new Label(CHM.getResourceString(resSess, "S"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblPCname, gbc);

		lblPCnameVal = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblPCnameVal, gbc);

		// ********  Host name ******************************************
		lblHOSTname = new Label(CHM.getResourceString(resSess, "T"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblHOSTname, gbc);

		lblHOSTnameVal = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblHOSTnameVal, gbc);

		// ********  Started on ******************************************
		lblStartDate = new Label(CHM.getResourceString(resSess, "U"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblStartDate, gbc);

		// The padded initial text gives the date column a preferred width before any date is set.
		// The date value does not end the row, because the time caption and time value follow it.
		lblStartDateVal = new Label("            ");
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblStartDateVal, gbc);

		lblStartTime = new Label(CHM.getResourceString(resSess, "V"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The 5-pixel left inset separates the time caption from the date value just before it on
		// the same row.
		gbc.insets = new Insets(0, 5, 0, 0);
		borderInfo.add(lblStartTime, gbc);

		lblStartTimeVal = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblStartTimeVal, gbc);

		// ********  Finished on ******************************************
		lblFinishDate = new Label(CHM.getResourceString(resSess, "W"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblFinishDate, gbc);

		lblFinishDateVal = new Label("            ");
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblFinishDateVal, gbc);

		lblFinishTime = new Label(CHM.getResourceString(resSess, "V"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 0, 0);
		borderInfo.add(lblFinishTime, gbc);

		lblFinishTimeVal = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblFinishTimeVal, gbc);

		// ****** Bytes to transfer ***********************************
		lblBytesToTransfer = new Label(CHM.getResourceString(resSess, "X"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblBytesToTransfer, gbc);

		lblBytesToTransferVal = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblBytesToTransferVal, gbc);

		// ********** bytes transfered ********************************
		lblBytesTransfered = new Label(CHM.getResourceString(resSess, "Y"));
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblBytesTransfered, gbc);

		// Starts as "0" because setFTBytesTranfered parses this text with Long.parseLong and adds
		// to it. Any non-numeric start value would make the first update throw.
		lblBytesTransferedVal = new Label("0");
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderInfo.add(lblBytesTransferedVal, gbc);

		lblBytesTransferedPercentVal = new Label();
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridwidth= GridBagConstraints.REMAINDER;
		borderInfo.add(lblBytesTransferedPercentVal, gbc);

		// ******************  message ******************************
		borderMessage = new BorderPanel();
		borderMessage.setLayout(new GridBagLayout());
		try {
			borderMessage.setBevelStyle(0);
			borderMessage.setIPadBottom(0);
			borderMessage.setIPadSides(5);
			borderMessage.setIPadTop(2);
			borderMessage.setPaddingRight(5);
			borderMessage.setPaddingBottom(5);
			borderMessage.setPaddingLeft(5);
		} catch (PropertyVetoException pve) {}

		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		// The message panel sits inside borderInfo, not in the dialog itself, and spans every
		// remaining row and column below the byte rows.
		borderInfo.add(borderMessage, gbc);

		lblMessage = new Label();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		borderMessage.add(lblMessage, gbc);

		// *********** command buttons *******************************************

		panelBtns = new Panel();

		panelBtns.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
		
		gbc = new GridBagConstraints();
		// A gridwidth of -1 (RELATIVE) makes the button panel the next-to-last cell of its row,
		// which leaves the last cell for the optional security image.
		gbc.gridwidth = -1;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 10, 10, 10);
		add(panelBtns, gbc);
		
		btnClose = new Button(CHM.getResourceString(resCom, "\u0108"));
		panelBtns.add(btnClose);
		// Close starts disabled; it becomes usable only when setBtnCloseEnabled(true) is called.
		btnClose.setEnabled(false);

		btnAbort = new Button(CHM.getResourceString(resCom, "\u010e"));
		panelBtns.add(btnAbort);

		// ************************************
		// *** display FTP security circuit ***
		// ************************************
		String adr = (String)HobContext.getFeature("image.dir");
		// When the "image.dir" feature is absent or the image fails to load, imgView stays null
		// and the layout has no image cell.
		if (adr != null) {
			adr += "TB_SMALL_SECURE.png";
			Image img = CHM.getResourceImg(getClass(), adr);
			if (img != null) imgView = new ImgViewer(img);
		}

		if (imgView != null) {
			gbc = new GridBagConstraints();
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.insets.right = 10;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = GridBagConstraints.REMAINDER;
			add(imgView, gbc);
			// The image is added hidden and is shown only when setFTinfo receives bFTPsec true.
			imgView.setVisible(false);
		}

		setTitle(CHM.getResourceString(resSess, "d"));

		addWindowListener(this);
		btnClose.addActionListener(this);
		btnAbort.addActionListener(this);
	}

	public FTWin(Frame parent, FT ft, boolean modal) {
		
		// The whole UI is built by the one-argument constructor before ft and the modal flag are
		// set.
		this(parent);
		this.ft = ft;
		setModal(modal);

	}

	

	/*implementacija WindowListener metoda**********************************
	********************************************************************/
	public void windowOpened(WindowEvent e) {

	}

	public void windowClosed(WindowEvent e) {

		// Clears ft's reference to this dialog once the window is closed.
		if (ft != null) ft.ftWin = null;

	}

	public void windowActivated(WindowEvent e) {

	}

	public void windowDeactivated(WindowEvent e) {
	
	}

	public void windowIconified(WindowEvent e) {
	
	}

	public void windowDeiconified(WindowEvent e) {
	
	}

	public void windowClosing(WindowEvent e) {
	
		// The close box aborts only while Abort is enabled. Once Abort is disabled, this handler
		// does nothing and the window stays open.
		if (e.getSource() == this) {
			if (btnAbort.isEnabled()) onBtnAbort();
		}

	}
	
	/*implementacija ActionListener metoda*****************************
	*******************************************************************/
	public void actionPerformed(ActionEvent e) {

	Object obj = e.getSource();


		// Close disposes the dialog, which leads to windowClosed.
		if (obj == btnAbort) onBtnAbort();
		else if (obj == btnClose) dispose();


	}

	
	/*------------------------------------------------------------------
	onBtnAbort()
	sluzi za prekid trenutne ftp operacije
	-------------------------------------------------------------------*/
	public void onBtnAbort() {

		String msg = CHM.getResourceString(resSess, "Z");
		// Asks the user with prompt "Z" and style value 262156, using the nearest enclosing frame
		// as parent.
		int ret = MessageDialog.messageBox(AHM.getNearestFrame(this), msg, 262156);
		// abortFT is called only when the message box returns 4; for any other return value the
		// transfer continues.
		if (ret == 4) ft.abortFT();

	}

	public void addNotify() {

		// The size is read before super.addNotify, while it is still the size set in the
		// constructor and does not yet include the native insets.
		Dimension d = getSize();
		super.addNotify();
		if (fComponentsAdjusted) return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// Adds the insets so the usable area keeps its intended size. For example, 400x300 with
		// insets top 30 and left, right and bottom 4 becomes 408x334.
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		// Moves each child down and right by the top and left insets, so that none is placed under
		// the frame border.
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}

		fComponentsAdjusted = true;
	}

	public void setVisible(boolean bVisible)
	{
		if (bVisible) {
			// Centering runs only when showing and before the dialog becomes visible, so it does
			// not appear first at its old position.
			AHM.centerComponent(this);	
		}
		super.setVisible(bVisible);
	
	}
	
	public void setBtnCloseEnabled(boolean enabled) {

		btnClose.setEnabled(enabled);

	}

	public void setBtnAbortEnabled(boolean enabled) {

		btnAbort.setEnabled(enabled);
	
	}

	public void setFTinfo(boolean bSend, String pcName, String hostName, boolean bFTPsec)
	{
		
		// Stored before any byte update, because setFTBytesToTransfer, setFTBytesTranfered and
		// setTranferedPercentTo100 all check it.
		this.bSend = bSend;

		String tmp = CHM.getResourceString(resSess, "R");
		Object[] args = new Object[1];
		// Resource "R" is formatted with argument 1 when sending and 2 when receiving, so one
		// pattern yields both direction texts.
		args[0] = new Integer( (bSend == true) ? 1 : 2 );
		tmp = CHM.msgFormat(tmp, args);

		lblStateVal.setText(tmp);
		lblPCnameVal.setText(pcName);
		lblHOSTnameVal.setText(hostName);

		// Each setFTinfo call stamps a new start date and time.
		setFTStart();

		// Only the caption of the size row changes; its value label is untouched.
		if (bSend == true) {
			lblBytesToTransfer.setEnabled(true);
		} else {
			lblBytesToTransfer.setEnabled(false);
		}

		// The security image appears only when both conditions hold; a false bFTPsec never hides
		// an image shown earlier.
		if (bFTPsec && imgView!=null) imgView.setVisible(true);

	}	

	public void setFTStart() {

		Date d = new GregorianCalendar().getTime();
		// Dates use the locale's short date style and times the locale's default time style;
		// setFTFinish formats the same way.
		lblStartDateVal.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(d));
		lblStartTimeVal.setText(DateFormat.getTimeInstance().format(d));

	}

	public void setFTFinish() {

		Date d = new GregorianCalendar().getTime();
		lblFinishDateVal.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(d));
		lblFinishTimeVal.setText(DateFormat.getTimeInstance().format(d));

	}

	public void setFTBytesToTransfer(long flen) {

		// When receiving, the size is never shown, and the label stays empty.
		if (bSend == true) {
			lblBytesToTransferVal.setText(Long.toString(flen));
		}
	}

	public void setFTBytesTranfered(long update) {

		// The label holds the running total, and update is a delta. For example, "0" with update
		// 512 becomes "512"; a next update of 256 gives "768".
		String val = lblBytesTransferedVal.getText();
		if (val != null) update = update + Long.parseLong(val);
		lblBytesTransferedVal.setText(Long.toString(update));

		// The percentage is refreshed only when sending, because it divides by the size label that
		// only setFTBytesToTransfer fills in send mode.
		if (bSend == true) setFTBytesTranferedPercent();
	
	}

	public void setTranferedPercentTo100() {

	// The percentage is padded with three spaces, in the same form as setFTBytesTranferedPercent
	// uses.
	if (bSend == true) lblBytesTransferedPercentVal.setText("   100%");

	}

	public void setFTBytesTranferedPercent() {

		// Both operands are parsed back from the label texts, so the size label must already hold
		// a number when this runs.
		float total = Float.valueOf(lblBytesToTransferVal.getText()).floatValue();
		float update = Float.valueOf(lblBytesTransferedVal.getText()).floatValue();

		// Example: total 1000 and transferred 768 give 76.8.
		float percent = (update / total) * 100;

		// Any value above 100 is shown as 99, not capped at 100; only setTranferedPercentTo100
		// displays 100%.
		if (percent > 100) percent = 99;

		// The cast to short drops the fraction, so 76.8 shows as "   76%".
		String percentTxt = Short.toString((short)percent);
		lblBytesTransferedPercentVal.setText( "   " + percentTxt + "%" );

	}

	public void setMessage(String msg) {

		// A null message leaves the previous text in place.
		if (msg != null) lblMessage.setText(msg);

	}

}
