package hob.te;

import hob.lau.Svc;
import hob.tools.CHM;
import hob.tools.ImgViewer;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.util.ResourceBundle;

////////////////////////////////////////////////////////////////////////////////
/**
 * Status Bar Panel
 */
////////////////////////////////////////////////////////////////////////////////
public class StatusBar extends Panel
{
////////////////////////////////////////////////////////////////////////////////
// Field Declarations
////////////////////////////////////////////////////////////////////////////////

	/** Launch Resource Table */
	private ResourceBundle dsg_res_launch;

	/** Session Resource Table */
	private ResourceBundle dsg_res_sess;

	/** TE Satellite Resource Table */
	private ResourceBundle dsg_res_tesat;

	/** TE Resource Table */
	private ResourceBundle dsg_res_te;

	/** Status Line Label */
	private Label dsg_sb_lbl;

	/** Display secure image */
	private ImgViewer dsg_last_secimg_displayed;

	/** Last Connection State */
	private String strg_conn_state;

	/** Last Hostname */
	private String strg_host;

	/** Last Port */
	private String strg_port;

	/** Last LU or Device name */
	private String strg_LU;

	/** Last Macro Name */
	private String strg_macro;

	/** Last Printer State */
	private String strg_printer;

////////////////////////////////////////////////////////////////////////////////
/**
 * Creates a status bar panel.
 */
////////////////////////////////////////////////////////////////////////////////
	public StatusBar()
	{
		dsg_res_launch = null;
		dsg_res_sess = null;
		dsg_res_tesat = null;
		dsg_res_te = null;
		dsg_sb_lbl = null;
		dsg_last_secimg_displayed = null;
		strg_conn_state = "";
		strg_host = "";
		strg_port = "";
		strg_LU = "";
		strg_macro = "";
		strg_printer = "";


		this.setLayout(new BorderLayout());
		dsg_sb_lbl = new Label("", Label.LEFT);
		dsg_sb_lbl.setBackground(SystemColor.control);
		dsg_sb_lbl.setForeground(SystemColor.controlText);
		dsg_sb_lbl.setFont(new Font("Courier", Font.PLAIN, 12));
		this.add(dsg_sb_lbl, BorderLayout.CENTER);

		//Initialize resource bundles
		dsg_res_launch = Svc.getResourceBundle((byte) 2);
		dsg_res_sess = Svc.getResourceBundle((byte) 4);
		dsg_res_tesat = Svc.getResourceBundle((byte) 1);
		dsg_res_te = Svc.getResourceBundle((byte) 6);
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Clears the status bar.
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_clear()
	{
		strg_conn_state = "";
		strg_host = "";
		strg_port = "";
		strg_LU = "";
		strg_macro = "";
		strg_printer = "";
		m_fill_statusbar();
		m_set_secure(null);
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Sets the connection state.
 * @param bo_val true if connected
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_conn_state(boolean bo_val)
	{
		strg_conn_state = bo_val ?
			CHM.getResourceString(dsg_res_sess, "\u0207") :
			CHM.getResourceString(dsg_res_sess, "\u0209");
		m_fill_statusbar();
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Sets the status bar host.
 * @param str_val The host name.
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_host(String str_val)
	{
		strg_host = (str_val == null) ? "" :
			CHM.getResourceString(dsg_res_sess, "\u0512") + ": " +
			str_val;
		m_fill_statusbar();
	}


////////////////////////////////////////////////////////////////////////////////
/**
 * Sets the status bar port or device name.
 * @param str_val The connection port or device name.
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_port(String str_val)
	{
		strg_port = (str_val == null) ? "" :
			CHM.getResourceString(dsg_res_sess, "\u0515") + " " +
			str_val;
		m_fill_statusbar();
	}


////////////////////////////////////////////////////////////////////////////////
/**
 * Sets the status bar LU name
 * @param str_val The LU name string
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_LU(String str_val)
	{
		strg_LU = (str_val == null) ? "" :
			CHM.getResourceString(dsg_res_tesat, "\u052c") + " " +
			str_val;
		m_fill_statusbar();
	}


////////////////////////////////////////////////////////////////////////////////
/**
 * Sets the status bar macro name.
 * @param str_val The macro name.
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_macro(String str_val)
	{
		strg_macro = (str_val == null) ? "" : str_val;
		m_fill_statusbar();
	}


////////////////////////////////////////////////////////////////////////////////
/**
 * Returns the current macro name.
 */
////////////////////////////////////////////////////////////////////////////////
	public String m_get_macro()
	{
		return strg_macro;
	}


////////////////////////////////////////////////////////////////////////////////
/**
 * Sets the status bar printer state
 * @param bo_val true if printer is connected
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_printer(boolean bo_val)
	{
		strg_printer = bo_val ?
			CHM.getResourceString(dsg_res_launch, "\u000f") :
			CHM.getResourceString(dsg_res_launch, "\u000e");
		m_fill_statusbar();
	}


////////////////////////////////////////////////////////////////////////////////
/**
 * Puts the last set values in the status bar
 */
////////////////////////////////////////////////////////////////////////////////
	private void m_fill_statusbar()
	{
		final Runnable ds_dofillsb = new Runnable()
		{
			public void run()
			{
				dsg_sb_lbl.setText(
					strg_conn_state + "       " +
					strg_host + "   " +
					strg_port + "       " +
					strg_LU + "       " +
					(!strg_macro.equals("") ?
						CHM.getResourceString(dsg_res_te, "\u044b") + ": " +
						strg_macro + "     " : "       ") +
					strg_printer);
			}
		};

		if (EventQueue.isDispatchThread())
		{
			ds_dofillsb.run();
		}
		else
		{
			EventQueue.invokeLater(ds_dofillsb);
		}
	}

////////////////////////////////////////////////////////////////////////////////
/**
 * Displays secure icon in the status bar
 */
////////////////////////////////////////////////////////////////////////////////
	public void m_set_secure(final ImgViewer ds_secimg)
	{
		final Panel ds_thispnl = this;
		final Runnable ds_dosecimg = new Runnable()
		{
			public void run()
			{
				//Remove the last image from the panel
				if (dsg_last_secimg_displayed != null)
				{
					ds_thispnl.remove(dsg_last_secimg_displayed);
				}

				//Place a new image on the panel
				if (ds_secimg != null)
				{
					ds_secimg.setBackground(SystemColor.control);
					ds_thispnl.add(ds_secimg, BorderLayout.EAST);
				}

				//Save it for later removal
				dsg_last_secimg_displayed = ds_secimg;
			}
		};

		if (EventQueue.isDispatchThread())
		{
			ds_dosecimg.run();
		}
		else
		{
			EventQueue.invokeLater(ds_dosecimg);
		}
	}

}
////////////////////////////////////////////////////////////////////////////////
// EOF
////////////////////////////////////////////////////////////////////////////////
