/*
 * A modal dialog where the user picks an action in an embedded panel, sees which key triggers it,
 * and can send it at once. The constructor loads key tables for the current emulation type, builds
 * the components and fills the key label. Each selection change in the panel runs updateKey again.
 * Send passes the current action through haSupport to the soul registered as its listener, and
 * Close or closing the window disposes the dialog.
 */
package hob.te;

import hob.comm.DSSUP;
import hob.lau.BundleTE;
import hob.lau.Svc;
import hob.te.conf.PanelHA;
import hob.tools.CHM;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class DlgSendAct extends Dialog implements ActionListener, ItemListener, WindowListener
{
	private Label keyLbl;
	private PanelHA haPanel;
	private Button close;
	private Button sendNow;
	private HASupport haSupport;
	private BundleTE bundle;
	private Soul soul;
	private SchKeyboard kbScheme;
	private ResourceBundle res;
	/**
	 * Flat key tables read through DSSUP. The common table is the last fallback, the emulation
	 * table is chosen in the constructor, and the APL table is loaded only when updateKey first
	 * needs it.
	 */
	private int[] keyCommonBuffer;
	private int[] keyEmuBuffer;
	private int[] keyAPLBuffer;

	public DlgSendAct(Frame parent, BundleTE bundle, Soul soul, SchKeyboard kbScheme)
	{
		super(parent, true); //modal

		this.bundle = bundle;
		this.soul = soul;
		this.kbScheme = kbScheme;
		haSupport = new HASupport(this);
		res = Svc.getResourceBundle((byte)4);
		keyCommonBuffer = 
			(int[])DSSUP.getTable((short)2008);

		// Emulation type 1, or any value outside 2 to 6, keeps table 2001. Types 2 to 6 read 2000
		// plus the type, so type 4 reads table 2004.
		short tableID = 2001; //default values
		switch(soul.getEmuType())
		{
			case 1:
				break; //see above
			case 2:
				tableID = 2002; 
				break;
			case 3:
				tableID = 2003; 
				break;
			case 4:
				tableID = 2004; 
				break;				
			case 5:
				tableID = 2005; 
				break;				
			case 6:
				tableID = 2006; 
				break;
		}
		keyEmuBuffer = (int[])DSSUP.getTable(tableID);

		// addComps must run first because updateKey reads haPanel and writes keyLbl, and both are
		// created there.
		addComps();
		updateKey();
	}

	private void addComps()
	{
		setTitle(CHM.getResourceString(res, "\u0320"));
		setSize(300, 200);
		setBackground(SystemColor.control);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		Label kMap = new Label(CHM.getResourceString(res, "\u0321"));
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.insets.top = 6;
		gbc.insets.left = 6;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(kMap, gbc);
		keyLbl = new Label();
		keyLbl.setAlignment(Label.LEFT);
		gbc.anchor = GridBagConstraints.WEST;
		add(keyLbl, gbc);
		
		// function key type and type mask depend on the connection protocol
		int nEmuFKtyp = 2;
		// Protocol types other than -2 and 1 to 6 keep these defaults. The mask is ORed with
		// 0x180000 before it is passed to changeTypes.
		int nMskEmuFKtyp = 249561088;
		SchConn sc = (SchConn)soul.getScheme(229121);
		switch(sc.getProtocolType())
		{
		case -2:
		case 1:
			nEmuFKtyp = 9;
			nMskEmuFKtyp = 2097152; 
			break;
		case 2:
			nEmuFKtyp = 10;
			nMskEmuFKtyp = 4194304; 
			break;
		case 3:
			nEmuFKtyp = 11;
			nMskEmuFKtyp = 8388608; 
			break;
		case 4:
			nEmuFKtyp = 12;
			nMskEmuFKtyp = 33554432; 
			break;
		case 5:
			nEmuFKtyp = 13;
			nMskEmuFKtyp = 67108864; 
			break;
		case 6:
			nEmuFKtyp = 14;
			nMskEmuFKtyp = 134217728; 
			break;
		}

		try
		{
			haPanel = new PanelHA(bundle, null);
			// Limits the panel to the protocol's type mask plus the extra bits, then preselects
			// this protocol's function key type so the label has data on first display.
			haPanel.changeTypes(-1, nMskEmuFKtyp | 0x180000);
			haPanel.setHAData(new Integer(nEmuFKtyp),"");
			gbc.weightx = 1;
			gbc.weighty = 3;
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.insets.left = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = -1;
			gbc.fill = GridBagConstraints.BOTH;
			add(haPanel,gbc);
			

			Panel butPane = new Panel();
			butPane.setLayout(new GridBagLayout());
			sendNow = new Button(CHM.getResourceString(res, "\u0322"));
			gbc.gridwidth = 1;
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(0,6,0,6);
			butPane.add(sendNow,gbc);
			close = new Button(CHM.getResourceString(
								Svc.getResourceBundle((byte)0),"\u0108")); 
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			butPane.add(close, gbc);
			gbc.gridy = 2;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;

			gbc.insets = new Insets(0,0,0,0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.CENTER;			
			add(butPane, gbc);


			// Wiring happens only after every component exists. An exception anywhere in the try
			// is only printed.
			addWindowListener(this); 
			sendNow.addActionListener(this);
			close.addActionListener(this);
			// The soul receives every action that haSupport fires when Send is pressed.
			haSupport.addHAListener(soul);
			haPanel.addItemListener(this);
			
			
		}
		catch(Exception e)
		{
			System.out.println(e);
		}

	}

	


	/**
	 * Looks up a key for the panel's current action in the keyboard scheme. The loop does not
	 * break, so the last matching entry wins. If no entry matches, the lookup moves on to the key
	 * tables.
	 */
	private void updateKey()
	{
		String haStr = haPanel.getData();
		HobAction haTemp = HobAction.fromActStr(haStr);
		Enumeration enu = this.kbScheme.getKeyBoard().elements();
		String key = null;
		while(enu.hasMoreElements())
		{
			KybInfo kInfo = (KybInfo)enu.nextElement();
			HobAction haKyb = HobAction.fromActStr(kInfo.hastr);
			// Key sequences and URLs share an id, so they are matched by fullName. All other
			// actions are matched by id.
			if(HobAction.isKeySequence(haTemp.id) || HobAction.isURL(haTemp.id))
			{
				if(haTemp.fullName.equals(haKyb.fullName))
				{
					key = kInfo.getText();
				}
			}
			else
			{
				if(haKyb.id == haTemp.id)
				{
					key = kInfo.getText();
				}
			}
		}
		if(key == null) //not mapped by the keyboard scheme, look into the key tables
		{
			if(soul.getEmuType() == 1)
			{
				// When the APL key flag is set, emulation type 1 uses the APL table, cached after
				// its first load. If the emulation table has no entry, the common table is tried
				// next. An unmapped action shows an empty label.
				if(soul.getComm().ds.bAplKey)
				{
					if(keyAPLBuffer == null)
					{
						keyAPLBuffer = 
							(int[])DSSUP.getTable((short)2007);
					}
					key = convertKey(haTemp, keyAPLBuffer);
				}	
				else
				{
					key = convertKey(haTemp, keyEmuBuffer);
				}	
			}
			else
			{
				key = convertKey(haTemp, keyEmuBuffer);
			}	
			if(key == null)
			{
				key = convertKey(haTemp, keyCommonBuffer);	
			}	
			
		}
		keyLbl.setText(key != null ? key : "");
	}

	/**
	 * Scans triples for the first hostcode equal to ha.id and returns null for a null table or no
	 * match. For example, the triple (KeyEvent.VK_F1, InputEvent.SHIFT_MASK, id) gives
	 * "<Shift>F1", and a keycode of -1 gives only the modifier part. The table must end with 0 at
	 * the start of a triple, and an entry whose keycode is 0 also ends the scan.
	 */
	public static String convertKey(HobAction ha, int[] keyArray)
	{
		if(keyArray == null)
			return null;
		String key = null;
		int hostcode = ha.id;
		int keycode, keymod;
		int index = 0;
		//find index; entries are (keycode, modifiers, hostcode), terminated by 0
		while(keyArray[index] != 0)
		{
			if(keyArray[index+2] == hostcode)
			{
				keycode = keyArray[index];
				keymod = keyArray[index+1];
				key = (keymod == 0 ? "" : "<" + KeyEvent.getKeyModifiersText(keymod) + ">")
						+ (keycode == -1 ? "" : KeyEvent.getKeyText(keycode));
				break;
			}
			index += 3;
		}
		return key;
	}

	//interface ItemListener
	public void itemStateChanged(ItemEvent ie)
	{
		updateKey();
	}
		
	public void actionPerformed(ActionEvent ae)
	{		
		// Compares against the two buttons created in addComps.
		if(ae.getSource().equals(close))
		{
			dispose();
		}
		else if(ae.getSource().equals(sendNow))
		{
			// Reads the panel again at click time, so the action sent is the current selection
			// even if the label was not refreshed.
			haSupport.fireHobAction(HobAction.fromActStr(haPanel.getData()));
		}

	}

	//interface WindowListener
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowClosing(WindowEvent e)
	{
		// Only closing is handled; the other window callbacks are empty.
		dispose();
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
	}
	
}
