/*
 * Shows a dialog that collects a local file path, a remote name and a file-transfer scheme for a
 * send or receive, and records how it was dismissed so callers can read it through getAccepted.
 * The constructor loads and filters the schemes, fails with an exception if none remain, and
 * builds the form. schemeTags stays index-aligned with the choice items, so the selected index
 * picks the scheme. Event handlers fill the remote name from the local file name, open local and
 * remote browse dialogs, and enable remote browsing only for certain scheme kinds.
 */
package hob.te;

import hob.lau.SchemeTag;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.Spacer;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import symantec.itools.awt.BorderPanel;

public class FTParam extends Dialog implements ActionListener, FocusListener, ItemListener, KeyListener, WindowListener
	{
	protected ResourceBundle resSess, resCom;
	protected Frame parent;
	/**
	 * Passed to Svc.isFNValid when the local name is checked, and chooses which caption the
	 * bordered panel gets.
	 */
	protected boolean bSend;
	protected Soul soul;
	/**
	 * Result of the dialog: 1 after a valid send/receive, 0 after Close, -1 after Cancel. It
	 * starts at -1, and closing the window does not change it, so that also reads as -1.
	 */
	protected int iAccepted;
	/**
	 * Set once addNotify has grown the dialog by its insets, so a second addNotify does not grow
	 * it again.
	 */
	protected boolean fComponentsAdjusted;

	protected BorderPanel borderInfo;
		protected Label lblLocalName;
		protected TextField txtLocalNameVal;
		protected Button btnLocalBrowse;
		protected Label lblRemoteName;
		protected TextField txtRemoteNameVal;
		protected Button btnRemoteBrowse;
		protected Label lblSCHname;
		protected Choice chSCHnameVal;
	protected Panel panelBtns;
		protected Button btnSendRecv,btnClose,btnCancel;

	/**
	 * Sorted schemes in the same order as the items of chSCHnameVal, so the choice's selected
	 * index is also an index into this array.
	 */
	protected SchemeTag []schemeTags;
		
	/**
	 * Throws, after showing a message box, when no usable scheme exists, so callers must expect
	 * construction to fail.
	 */
	public FTParam(Frame parent, boolean bSend, Soul soul, boolean modal) throws Exception
		{
		super(parent,modal);
		iAccepted = -1; fComponentsAdjusted = false;

		this.parent=parent; this.bSend=bSend; this.soul=soul;
		resSess = Svc.getResourceBundle((byte)4);
		resCom = Svc.getResourceBundle((byte)0);
		
		schemeTags = soul.getBundle().getSchemes(228611, 2 , 0, true); //all FT schemes
		SchConn sc=(SchConn)soul.getScheme(229121);
		// For protocol types 2 to 6 the list is cut down to kind-1 schemes. For example, three
		// schemes of kinds 0, 1 and 1 leave two.
		if (sc.getProtocolType()==2 || sc.getProtocolType()==3 ||
				sc.getProtocolType()==4 || sc.getProtocolType()==5 || sc.getProtocolType() == 6)
			{
			// these protocols only allow schemes of kind 1
			Vector tmp = new Vector();
			for (int i=0;i<schemeTags.length;i++)
				if (((SchFT)schemeTags[i].scheme).getKind() == 1)
					tmp.addElement(schemeTags[i]);

			schemeTags = new SchemeTag[tmp.size()];
			tmp.copyInto(schemeTags);
			}
		// Covers both an empty bundle result and a filter that removed everything.
		if (schemeTags.length <= 0)
			{ String msg=CHM.getResourceString(resSess,"f");
			MessageDialog.messageBox(parent, msg, 196609);
			throw new Exception(msg);
			}
		// Sorting happens before the choice is filled, which keeps the array and the choice items
		// aligned.
		SchemeTag.sort( schemeTags, true );

		// Set up dialog
		setLayout(new GridBagLayout());
		setSize(CHM.getResourceDim(resSess,"_"));
		setBackground(SystemColor.control);
		
		if (bSend) borderInfo = new BorderPanel(CHM.getResourceString(resSess,"]"));
		else borderInfo = new BorderPanel(CHM.getResourceString(resSess,"^"));
		borderInfo.setLayout(new GridBagLayout());
		// The property setters may veto. A veto is ignored and the panel keeps its default look.
		try { borderInfo.setBevelStyle(0);
				borderInfo.setAlignStyle(0);
				borderInfo.setIPadSides(5);
				}
		catch (PropertyVetoException e) {}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.weightx=1; gbc.weighty=1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets=new Insets(0,0,0,0);
		add(borderInfo,gbc);
		
		lblLocalName = new Label(CHM.getResourceString(resSess,"S"));
		gbc = new GridBagConstraints();
		gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		borderInfo.add(lblLocalName,gbc);
		txtLocalNameVal=new TextField();
		gbc = new GridBagConstraints();	gbc.weightx=1; gbc.weighty=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		borderInfo.add(txtLocalNameVal,gbc);
		btnLocalBrowse = new Button("...");
		gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;	gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(0,5,0,0);
		borderInfo.add(btnLocalBrowse,gbc);
		
		lblRemoteName = new Label(CHM.getResourceString(resSess,"T"));
		gbc = new GridBagConstraints();
		gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		borderInfo.add(lblRemoteName,gbc);
		txtRemoteNameVal=new TextField();
		gbc = new GridBagConstraints();	gbc.weightx=1; gbc.weighty=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		borderInfo.add(txtRemoteNameVal,gbc);
		btnRemoteBrowse = new Button("...");
		gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;	gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(0,5,0,0);
		borderInfo.add(btnRemoteBrowse,gbc);
		
		gbc=new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(0,5,0,0);
		borderInfo.add(new Spacer(),gbc);
		
		lblSCHname = new Label(CHM.getResourceString(resSess,"`"));
		gbc = new GridBagConstraints();
		gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		borderInfo.add(lblSCHname,gbc);
		chSCHnameVal=new Choice();
		gbc = new GridBagConstraints();	gbc.weightx=1; gbc.weighty=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(0,0,0,0);
		borderInfo.add(chSCHnameVal,gbc);
		gbc=new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.weightx=0; gbc.weighty=1;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(0,5,0,0);
		borderInfo.add(new Spacer(),gbc);
		// Items are added in array order; getSCHtag, onRemoteBrowse and itemStateChanged rely on
		// that.
		for (int i=0;i<schemeTags.length;i++) chSCHnameVal.addItem(schemeTags[i].name);
		// Programmatic selection fires no ItemEvent, so the remote browse state for the first
		// scheme is set here by hand. On any failure, both the choice and the browse button are
		// disabled.
		try { chSCHnameVal.select(0);
			SchFT schFT = (SchFT)schemeTags[0].scheme;
			boolean bol_enable = false;
			// Remote browsing is allowed for kind 0, or for kind 1 when bFTPSSHsecure is false.
			// itemStateChanged and setSCHtag repeat this rule, so a change must be made in all
			// three places.
			if ((schFT.getKind()==1 && !(schFT.bFTPSSHsecure)) || schFT.getKind() == 0) bol_enable = true;
			btnRemoteBrowse.setEnabled(bol_enable);
			}
		catch (Exception e) {chSCHnameVal.setEnabled(false); btnRemoteBrowse.setEnabled(false);}
		
		// Set up buttons:
		panelBtns = new Panel();
		panelBtns.setLayout(new FlowLayout(FlowLayout.CENTER,10,0));
		gbc = new GridBagConstraints();
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=GridBagConstraints.REMAINDER;
		gbc.weightx=1;	gbc.weighty=0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(10,10,10,10);
		add(panelBtns,gbc);
		
		btnSendRecv = new Button();
		btnSendRecv.setLabel(CHM.getResourceString(resSess, "d"));
		panelBtns.add(btnSendRecv);
		btnClose = new Button(CHM.getResourceString(resCom,"\u0108"));
		panelBtns.add(btnClose);
		btnCancel = new Button(CHM.getResourceString(resCom,"\u0101"));
		panelBtns.add(btnCancel);
		
		setTitle(CHM.getResourceString(resSess, "d"));
		addWindowListener(this);
		btnLocalBrowse.addActionListener(this);
		btnRemoteBrowse.addActionListener(this);
		txtLocalNameVal.addFocusListener(this);
		txtRemoteNameVal.addFocusListener(this);
		btnSendRecv.addActionListener(this);
		btnClose.addActionListener(this);
		btnCancel.addActionListener(this);
		btnLocalBrowse.addKeyListener(this);
		btnRemoteBrowse.addKeyListener(this);
		txtLocalNameVal.addKeyListener(this);
		txtRemoteNameVal.addKeyListener(this);
		chSCHnameVal.addKeyListener(this);
		chSCHnameVal.addItemListener(this);
		btnSendRecv.addKeyListener(this);
		btnClose.addKeyListener(this);
		btnCancel.addKeyListener(this);
		}
	
	/**
	 * The size is read before super.addNotify because insets are only known once the peer exists.
	 * The dialog then grows so the stored size becomes the inner area, and the children move down
	 * and right by the insets.
	 */
	public void addNotify() {
		Dimension d = getSize();
		super.addNotify();
		if (fComponentsAdjusted) return;
		Insets insets = getInsets();
		setSize(insets.left+insets.right+d.width,insets.top+insets.bottom+d.height);
		Component components[] = getComponents();
		for (int i = 0; i<components.length; i++) { Point p = components[i].getLocation();
			p.translate(insets.left,insets.top);
			components[i].setLocation(p);
			}
		fComponentsAdjusted=true;
		}
	/**
	 * The dialog is centred only when shown, not when hidden.
	 */
	public void setVisible(boolean bVisible)
		{ if(bVisible) AHM.centerComponent(this);
		super.setVisible(bVisible);
		}
	public void windowOpened(WindowEvent event) { txtLocalNameVal.requestFocus(); }
	public void windowClosed(WindowEvent event) {}
	public void windowActivated(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	/**
	 * Disposes without touching iAccepted, so the caller sees the value already set.
	 */
	public void windowClosing(WindowEvent event)
		{ if(event.getSource()==this) dispose();
		}
	/**
	 * Runs when the remote field gains focus or the local field loses it, so the remote name is
	 * suggested as soon as the user moves on.
	 */
	public void focusGained(FocusEvent event)
		{ if(event.getSource()==txtRemoteNameVal) fillRemoteName(); }
	public void focusLost(FocusEvent event)
		{ if(event.getSource()==txtLocalNameVal) fillRemoteName(); }
	/**
	 * Leaves a non-empty remote name alone. Otherwise it takes the local path's last segment. For
	 * example, with '\\' as separator, "C:\\d\\a.b.txt" gives "a.b.txt", and "a b txt" for a
	 * kind-0 scheme.
	 */
	public void fillRemoteName()
		{ String hostName = getRemoteName();
		if(hostName != null && hostName.length()>0) return;
		hostName = getLocalName();
		if(hostName != null && hostName.length()>0) {
			int index = hostName.lastIndexOf(File.separatorChar);
			if(index != -1) try { hostName = hostName.substring(index+1); }
					catch(StringIndexOutOfBoundsException e) { hostName=""; }

			SchemeTag ftSchTag = getSCHtag();
			if (ftSchTag!=null) {
				// Looks the scheme up again from the bundle by ID and member, not from schemeTags,
				// and skips the dot rule if that lookup returns null.
				SchFT schFT = (SchFT)soul.getBundle().getSchemeAsIs(228611,ftSchTag.schemeID,ftSchTag.member);
				// kind 0 schemes take no dots in the remote name
				if (schFT!=null && schFT.getKind()==0) hostName = hostName.replace('.',' ');
				}

			setRemoteName(hostName);
			}
		}


	public void actionPerformed(ActionEvent event)
		{ Object obj = event.getSource();
		// The remote browse button is disabled while onRemoteBrowse runs and enabled again
		// afterwards, even when onRemoteBrowse returns early.
		if(obj == btnLocalBrowse) onLocalBrowse();
		else if(obj == btnRemoteBrowse) { btnRemoteBrowse.setEnabled(false); onRemoteBrowse(); btnRemoteBrowse.setEnabled(true); }
		else if(obj == btnSendRecv) onSendRecv();
		else if(obj == btnClose) onClose();
		else if(obj == btnCancel) onCancel();
		}

	/**
	 * Opens the file dialog in the directory of the current text, taken up to the last separator.
	 * It writes directory plus file back only when the user picked a file.
	 */
	public void onLocalBrowse()
		{ FileDialog fileDlg = new FileDialog(parent);
		String currentPath = txtLocalNameVal.getText();
		if(currentPath != null && currentPath.length() > 0) {
			int endIndex = currentPath.lastIndexOf(File.separatorChar);
			if(endIndex != -1) fileDlg.setDirectory(currentPath.substring(0, endIndex));
			}
		// This dialog is disabled while the file dialog is up, so its own controls cannot be used
		// meanwhile.
		setEnabled(false);
		fileDlg.setVisible(true);
		setEnabled(true);
		btnLocalBrowse.requestFocus();
		currentPath = fileDlg.getDirectory();
		String fname = fileDlg.getFile();
		if(currentPath != null && fname != null) txtLocalNameVal.setText(currentPath+fname);
		}
	/**
	 * Only kind 1 opens a browser. The start directory is cut from the remote text. For example,
	 * "pub/x/f.txt" gives "/pub/x", "/f.txt" gives "/", and "f.txt" with no '/' gives "".
	 */
	public void onRemoteBrowse()
		{ SchFT schFT=(SchFT)(schemeTags[chSCHnameVal.getSelectedIndex()].scheme);
		if (schFT.getKind()==1) { //FTP
			String currentDir=txtRemoteNameVal.getText();
			if(currentDir.length()>0) {
				int endIndex = currentDir.lastIndexOf((int)'/');
				if(endIndex != -1) {
					currentDir = currentDir.substring(0, endIndex);
					if (currentDir.length()==0 || currentDir.charAt(0)!='/') currentDir="/"+currentDir; //ensure leading "/"
					}
				else currentDir="";
				}

			DlgFTPbrowse dlg=new DlgFTPbrowse(parent,schFT,soul);
			dlg.setDirectory(currentDir);
			// If initFTPS fails, the browser is never shown and the remote field keeps its text.
			if (!(dlg.initFTPS())) return;
			dlg.setVisible(true);
			if (dlg.isAccepted()) {
				String hname = dlg.getDirectory();
				if(hname != null) txtRemoteNameVal.setText(hname);
				}
			}
		else if (schFT.getKind()==0) {
			}
		}

	/**
	 * Checks the local name first and then the remote name, showing one message for the first
	 * failure. Only when both pass does it set iAccepted to 1 and close.
	 */
	public void onSendRecv()
		{ if(!Svc.isFNValid(txtLocalNameVal.getText(), bSend))
			{ String msg = CHM.getResourceString(resSess, "\u0103");
			Object args[] = { txtLocalNameVal.getText() };
			msg = CHM.msgFormat(msg, args);
			MessageDialog.messageBox(parent, msg, 196609);
			}
		else if(txtRemoteNameVal.getText().length() == 0)
			{ String msg = CHM.getResourceString(resSess, "\u0104");
			MessageDialog.messageBox(parent, msg, 196609);
			}
		else { iAccepted = 1; dispose(); }
		}
	/**
	 * Closes with result 0, which callers can tell apart from Cancel's -1.
	 */
	public void onClose()
		{ iAccepted = 0;
		dispose();
		}
	public void onCancel()
		{ iAccepted = -1;
		dispose();
		}
	public void keyTyped(KeyEvent ke) {}
	public void keyPressed(KeyEvent ke) {}
	/**
	 * Enter on Close or Cancel triggers that button. Enter on any other listened component,
	 * including the text fields, the choice and the browse buttons, tries send/receive. The event
	 * is consumed first.
	 */
	public void keyReleased(KeyEvent ke) {
		if(ke.getKeyCode()==KeyEvent.VK_ENTER) {
			ke.consume();
			if (ke.getComponent().equals(btnClose)) this.onClose();
			else if (ke.getComponent().equals(btnCancel)) this.onCancel();
			else this.onSendRecv();
			}
		}

	/**
	 * Runs only on user selection changes, since programmatic select fires no event. It recomputes
	 * whether remote browsing is allowed for the newly selected scheme.
	 */
	public void itemStateChanged(ItemEvent event) {
		boolean bol_enable = false;
		if(event.getSource()==chSCHnameVal) {
			SchFT schFT=(SchFT)(schemeTags[chSCHnameVal.getSelectedIndex()].scheme);
			if ((schFT.getKind()==1 && !(schFT.bFTPSSHsecure)) || schFT.getKind()==0) bol_enable = true;
			btnRemoteBrowse.setEnabled(bol_enable);
			}
		}


	/**
	 * Meaningful after the dialog is dismissed; until then it holds the initial -1.
	 */
	public int getAccepted() { return iAccepted; }

      public String getLocalName()
              { if(txtLocalNameVal != null) return txtLocalNameVal.getText();
              else return null;
              }
      public void setLocalName(String pcName)
              { if(pcName != null) txtLocalNameVal.setText(pcName); }

      public String getRemoteName()
              { if(txtRemoteNameVal != null) return txtRemoteNameVal.getText();
              else return null;
              }
      public void setRemoteName(String hostName)
              { if(hostName != null) txtRemoteNameVal.setText(hostName); }

	/**
	 * Returns null only when the choice is missing or empty. Otherwise the selected index maps
	 * straight into schemeTags.
	 */
	public SchemeTag getSCHtag() {
		if (chSCHnameVal!= null && chSCHnameVal.getItemCount() > 0)
			{ int schIndex = chSCHnameVal.getSelectedIndex();
			return schemeTags[schIndex];
			}
		return null;
		}
	/**
	 * Matches on schemeID and a case-insensitive member. The loop does not stop at a match, so the
	 * last match wins, and with no match the selection and browse state stay unchanged.
	 */
	public void setSCHtag(SchemeTag schTag) {
		if (schTag!= null && chSCHnameVal!= null && chSCHnameVal.getItemCount() > 0)
			{ for (int i=0;i<schemeTags.length;i++)
				if (schTag.schemeID==schemeTags[i].schemeID && schTag.member.equalsIgnoreCase(schemeTags[i].member)) {
					// select fires no ItemEvent, so the browse state is updated here by the same
					// rule as in itemStateChanged.
					chSCHnameVal.select(i);
					SchFT schFT = (SchFT)schemeTags[i].scheme;
					boolean bol_enable = false;
					if ((schFT.getKind()==1 && !(schFT.bFTPSSHsecure)) || schFT.getKind()==0) bol_enable = true;
					btnRemoteBrowse.setEnabled(bol_enable);
					}
			}
		}
	}
