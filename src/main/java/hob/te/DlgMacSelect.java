/*
 * Modal dialog that lets the user pick a macro scheme from the bundle. It has two layouts: a list
 * with OK and Cancel (type 1 or 8), and a record layout (type 2) that also offers append,
 * overwrite and creation of a new named macro. The constructor builds every control, lays out the
 * chosen variant, fills the list through populateList and then shows itself, so it returns only
 * after the dialog is disposed. Clicks, list actions and Enter keys all end by reading the
 * selected row, loading the matching scheme into schSelected and disposing. getSelectedScheme then
 * returns that scheme, or null after Cancel or closing the window.
 */
package hob.te;

import hob.lau.BundleTE;
import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.MessageDialog;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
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
Called on Play Macro, Play Dual Macro , (Record: Append Macro)
*/
public class DlgMacSelect extends Dialog implements ActionListener, KeyListener, WindowListener{

	/**
	 * Result handed back by getSelectedScheme; stays null unless a select, overwrite or new-macro
	 * action completes.
	 */
	private Scheme schSelected=null;
	/**
	 * Tags in sorted order, kept parallel to the rows of macList so a selected list index can be
	 * used directly as an index into this array.
	 */
	private SchemeTag[] sTags;
	private Button btnOk, btnCancel, btnAppend, btnOverwrite, btnNew; 
	private List macList;
	private TextField tfNew;
	private ResourceBundle resSess, resComm;
	private BundleTE bundle;
	/**
	 * Scheme passed in by the caller; populateList preselects the row whose name equals this
	 * scheme's name.
	 */
	private Scheme selectedSch;
	/**
	 * Layout variant given by the caller; 1 and 8 build the play layout, 2 the record layout, and
	 * windowOpened reads it again to decide where focus goes.
	 */
	private byte type;
	
	public DlgMacSelect(byte type, Frame frame, BundleTE bundle, Scheme selected){
		super(frame, true);
		this.bundle = bundle;
		selectedSch = selected;
		resSess = Svc.getResourceBundle((byte) 4);
		resComm = Svc.getResourceBundle((byte) 0);
		// All buttons and the text field are created before either layout runs, because enableBtns
		// touches tfNew, btnNew, btnAppend and btnOverwrite in every variant, even when those
		// controls are never added to the dialog.
		btnOk = new Button(CHM.getResourceString(resComm, "\u0100"));
		btnCancel = new Button(CHM.getResourceString(resComm, "\u0101"));
		btnAppend = new Button(CHM.getResourceString(resComm, "\u0104"));
		btnOverwrite = new Button(CHM.getResourceString(resComm, "\u0103"));
		btnNew = new Button(CHM.getResourceString(resComm, "\u0105"));
		macList = new List();
		tfNew = new TextField();
		// Registered before setVisible so that windowOpened fires on the first showing.
		addWindowListener(this);
		this.type = type;
		if (type == 1 || type == 8) 
			initAsPlay(); 
		else if (type == 2)
			initAsRecord();

		enableBtns();
		AHM.centerComponent(this);
     	C_jvmsupport.get_tools().m_set_always_on_top(this, true);
     	// The dialog is modal, so this call blocks until dispose; the caller reads
     	// getSelectedScheme after the constructor returns.
     	setVisible(true);
	}
	
	// Display Macro list:
	private void initAsPlay(){
		if (type == 1) 
			setTitle(CHM.getResourceString(resSess, " "));
		else if(type == 8)
			setTitle(CHM.getResourceString(resSess,"+"));
		setLayout(new GridBagLayout());
		setBackground(SystemColor.control);
		GridBagConstraints gbc = new GridBagConstraints();
		Insets insets = new Insets(10, 10, 10, 10);
		
		// The list spans four rows of column 0 and takes the spare width; OK and Cancel sit at the
		// top of column 1.
		gbc.gridx=0;gbc.gridy=0;
		gbc.gridheight=4;gbc.gridwidth=1;
		gbc.fill=1;
		gbc.weightx=1.0;gbc.weighty=1;
		gbc.insets = insets;
		add(macList,gbc);
		gbc.gridx=1;gbc.gridy=0;
		gbc.gridheight=1;gbc.gridwidth=1;
		gbc.fill=gbc.HORIZONTAL;
		gbc.weightx=0.2;gbc.weighty=1;
		gbc.anchor=gbc.NORTH;
		add(btnOk,gbc);
		gbc.gridx=1;gbc.gridy=1;
		gbc.gridheight=1;gbc.gridwidth=1;
		gbc.fill=gbc.HORIZONTAL;
		gbc.weightx=0.2;gbc.weighty=1;
		gbc.anchor=gbc.NORTH;
		add(btnCancel,gbc);
		// An empty label fills row 2 of column 1 beneath the two buttons.
		gbc.gridy=2;
		add(new Label(),gbc);

		populateList(); 
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		// A list action, such as a double-click on an item, is handled like OK in actionPerformed.
		macList.addActionListener(this);
		// Enter released on the OK button goes through keyReleased, which loads the selected row
		// directly.
		btnOk.addKeyListener(this);
		setSize(430, 245);
	}
	
	// Display split panes:
	private void initAsRecord(){
		setTitle(CHM.getResourceString(resSess, "!"));
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// The top area is a bordered panel holding the list plus Append and Overwrite; the bottom
		// area holds the new-name field, New and Cancel. Weights of 0.9 against 0.2 give most of
		// the height to the list panel.
		gbc.gridwidth=gbc.REMAINDER;gbc.gridheight=gbc.RELATIVE;
		gbc.weightx=1;gbc.weighty=0.9;
		gbc.fill=gbc.BOTH;
		
		BorderPanel availPanel = new BorderPanel(CHM.getResourceString(resSess,"#"));
		add(availPanel,gbc);
		
		availPanel.setLayout(new GridBagLayout());
		try{ availPanel.setAlignStyle(0);
	     	 availPanel.setBevelStyle(0); }
		catch(PropertyVetoException e){}
		
		gbc.gridheight=gbc.REMAINDER;gbc.weighty=0.2;
		Panel macPanel = new Panel(); 
		add(macPanel,gbc);
		  macPanel.setLayout(new GridBagLayout());
		
		// Add controls to Avail panel:
		gbc.gridx=0;gbc.gridy=0;
		gbc.gridheight=gbc.REMAINDER;gbc.gridwidth=gbc.RELATIVE;
		gbc.fill=gbc.BOTH;
		gbc.weightx=1;gbc.weighty=1;
		gbc.insets=new Insets(10,10,10,10);
		availPanel.add(macList,gbc);
		
		gbc.gridx=1;gbc.gridy=0;
		gbc.gridheight=gbc.RELATIVE;gbc.gridwidth=gbc.REMAINDER;
		gbc.fill=gbc.HORIZONTAL;
		gbc.weightx=0.2;gbc.weighty=1;
		gbc.anchor=gbc.NORTH;
		availPanel.add(btnAppend,gbc);
		gbc.gridx=1;gbc.gridy=1;
		gbc.gridheight=gbc.REMAINDER;gbc.gridwidth=gbc.REMAINDER;
		gbc.fill=gbc.HORIZONTAL;
		gbc.weightx=0.2;gbc.weighty=1;
		gbc.anchor=gbc.NORTH;
		availPanel.add(btnOverwrite,gbc);
		
		// Add controls to New panel:
		gbc.gridx=gbc.RELATIVE;gbc.gridy=gbc.RELATIVE;
		gbc.gridwidth=1;gbc.gridheight=gbc.RELATIVE;
		gbc.weightx=0;gbc.weighty=0.5;
		Label newmacLbl = new Label(CHM.getResourceString(resSess,"$"));
		macPanel.add(newmacLbl,gbc);
		
		gbc.gridwidth=gbc.RELATIVE;gbc.weightx=1;
		macPanel.add(tfNew,gbc);
		gbc.gridwidth=gbc.REMAINDER;gbc.weightx=0.2;
		macPanel.add(btnNew,gbc);
		// Add cancel button to New panel:
		gbc.gridheight=gbc.REMAINDER;gbc.gridwidth=gbc.REMAINDER;
		gbc.fill=gbc.NONE;gbc.weightx=1;gbc.weighty=1;
		gbc.anchor=gbc.CENTER;
		macPanel.add(btnCancel,gbc);
		
		populateList(); 
		tfNew.setText(""); 
		btnAppend.addActionListener(this);
		btnOverwrite.addActionListener(this);
		btnCancel.addActionListener(this);
		btnNew.addActionListener(this);
		macList.addActionListener(this);
		// Each key release in the name field reruns enableBtns, so New is enabled only while the
		// field holds text; Enter here loads the highlighted list entry rather than creating a new
		// macro.
		tfNew.addKeyListener(this);
		
    	setSize(430, 270);
	}

	public Scheme getSelectedScheme(){ return this.schSelected; }
	
	private void populateList(){
		// sTags is replaced on each call and keeps the same order as the names added to macList.
		sTags = bundle.getSchemes(228619, 2, 0, false);
		SchemeTag.sort(sTags,true);
		int index =-1;   
		// If several tags share the preselected name, the last match wins. Example: names A, B, C
		// with selectedSch named B gives index 1; with no match, row 0 is selected.
		for (int i=0; i< sTags.length; i++){
			macList.add(sTags[i].name);
			if(selectedSch!=null && selectedSch.getName().equals(sTags[i].name))
				index = i;
		}
		if(index!=-1)
			macList.select(index); 		
		else  macList.select(0); 
	}

	// Maintain the state of controls - disable buttons if input not valid:
	private void enableBtns(){
		// Append and Overwrite need at least one list entry to act on.
		btnNew.setEnabled(tfNew.getText().length()>0);
		btnAppend.setEnabled(macList.getItemCount()>0);
		btnOverwrite.setEnabled(macList.getItemCount()>0);
	}
	
	public void keyTyped(KeyEvent ke){}
	public void keyPressed(KeyEvent ke){}
	public void keyReleased(KeyEvent ke){
		enableBtns();
		if (ke.getKeyCode()==ke.VK_ENTER){ // perform action as soon as user makes selection (rather than clicking button)
			int sRow = macList.getSelectedIndex();
			// With no row selected the dialog stays open and schSelected is unchanged.
			if (sRow == -1) return;
			schSelected = bundle.getScheme(228619, sTags[sRow].schemeID, sTags[sRow].member,null); 
			dispose();
		}
	}
	public void actionPerformed(ActionEvent ae){
		// sRow is -1 when nothing is selected; the branches that read sTags check this first,
		// while New does not use the selection at all.
		int sRow = macList.getSelectedIndex(); 
		if (ae.getSource() == btnCancel){
			dispose();
			return;
		}else if((ae.getSource() == btnOk || ae.getSource() == btnAppend || ae.getSource()==macList) && sRow!=-1)
			schSelected = bundle.getScheme(228619, sTags[sRow].schemeID, sTags[sRow].member,null); 
		else if (ae.getSource() == btnOverwrite && sRow!=-1){
			schSelected = bundle.getScheme(228619, sTags[sRow].schemeID, sTags[sRow].member,null); 
			// Overwrite loads the existing macro and removes all of its commands before it is
			// returned.
			SchMacro schMacro =(SchMacro)schSelected;
			schMacro.remAllCmds();
		}else if (ae.getSource() == btnNew){
			// Names are compared ignoring case, so typing macro while Macro exists shows the
			// message box and returns without disposing, leaving the user in this dialog.
			String[] availMacros = macList.getItems();
			for (int i=0; i<availMacros.length; i++)
				if (availMacros[i].equalsIgnoreCase(tfNew.getText())){
					MessageDialog.messageBox(AHM.getNearestFrame(this), CHM.getResourceString(resSess, "*"), 196609);
					return; // remain in DlgMacSelect box...
				}
			// The new scheme gets the typed name, is marked dirty and is saved through the bundle
			// before it is returned.
			schSelected = bundle.createScheme(228619, null, null); 
			schSelected.setName(tfNew.getText());
			schSelected.setDirty(true);
			bundle.saveScheme(schSelected);
		}else if (sRow == -1) 	return;
		dispose();
	}
	
	/**
	 * Closing the window disposes without setting schSelected, the same result as Cancel.
	 */
	public void windowClosing(WindowEvent e){ dispose(); };   
	public void windowClosed(WindowEvent e){}
	public void windowOpened(WindowEvent e){ // set list of macros and pointer on first selection
		if(type==1 ||type==8){
			// Selecting row 0 here replaces the row chosen by populateList; the record layout
			// focuses the name field instead.
			macList.select(0); // select first item in list
			macList.requestFocus(); // give macros list focus
		}else	if (type == 2)
			tfNew.requestFocus();
	};
	public void windowIconified(WindowEvent e){};
	public void windowDeiconified(WindowEvent e){};
	public void windowActivated(WindowEvent e){};
	public void windowDeactivated(WindowEvent e){}; 

}
