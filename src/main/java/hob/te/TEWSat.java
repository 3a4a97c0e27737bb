package hob.te;

import hob.hlc.HlSet;
import hob.hlc.Sat;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.PNode;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

////////////////////////////////////////////////////////////////////////////////
/**
 * HOBLink TE Satellite.
 */
////////////////////////////////////////////////////////////////////////////////
public class TEWSat implements Sat
{
/////////////////////////////////////////////////////////////////////////////
// Field Declarations
/////////////////////////////////////////////////////////////////////////////
	/** Resource table*/
	protected ResourceBundle resComm;

/////////////////////////////////////////////////////////////////////////////
/**
Creates the HOBTE Satellite.
*/
/////////////////////////////////////////////////////////////////////////////
	public TEWSat() {}


/////////////////////////////////////////////////////////////////////////////
/**
Method called when Satellite is configured in the Object Manager.
@param parent Parent frame for any popup windows that need to be displayed.
@param smMID Unique id for each connection.
@param smType Signals the type of Satellite.
@param hlset Global HOBLink settings.
@param nodeConnect Settings node for the current connection.
@param params General parameters used by the OM when managing
connections.
@return Always 0.
*/
/////////////////////////////////////////////////////////////////////////////
	public int cfg(Frame parent, String smMID, Character smType,
		HlSet hlset,PNode nodeConnect, Hashtable params)
	{
		// The satellite key is written before the dialog is built, so it is stored even when
		// building the dialog fails.
		nodeConnect.writeString("CISat","hobte","hobte");

		DlgHOBTEW dlg;
		try
		{

			// The bundle is loaded inside the try so a missing bundle reaches the catch; if this
			// call fails, resComm may still be null when the catch looks up its message.
			resComm = Svc.getResourceBundle((byte) 0);
			dlg = new DlgHOBTEW(parent, smMID, smType, hlset,nodeConnect,params);
			// Any failure from the dialog, including errors and not only exceptions, is caught and
			// shown as a message box, never passed to the caller.
			dlg.setVisible(false);
		}
		catch (Throwable e){
			String msg;

			// A missing resource gets a fixed English text, since the localized table itself may
			// be the thing that is missing.
			if (e instanceof MissingResourceException)
			{
				msg = "To configure HOBLink TE, you must first install HOBLink TE and it's install directory must be the system path.";
			}
			else
			{

			 msg = CHM.getResourceString(resComm, "\u0200");
			}

	  	MessageDialog.messageBox(AHM.getNearestFrame(null),
			  msg,
			  196609);
		}


		// The result is 0 whether or not configuration succeeded.
		return 0;
	}
}

/////////////////////////////////////////////////////////////////////////////
// EOF
/////////////////////////////////////////////////////////////////////////////
