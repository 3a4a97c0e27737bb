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
 * HOBLink X11 Satellite.
 */
////////////////////////////////////////////////////////////////////////////////
public class X11Sat implements Sat
{
/////////////////////////////////////////////////////////////////////////////
// Field Declarations
/////////////////////////////////////////////////////////////////////////////
	/** Resource table*/
	protected ResourceBundle resComm;

/////////////////////////////////////////////////////////////////////////////
/**
Creates the HOBX11 Satellite.
*/
/////////////////////////////////////////////////////////////////////////////
	public X11Sat() {}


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
		HlSet hlset, PNode nodeConnect, Hashtable params)
	{
		// The third argument differs from the value written, so this node stores "hobx11" while
		// "hobte" is only the default.
		nodeConnect.writeString("CISat", "hobx11", "hobte");

		// The same dialog class as the TE satellite is used for configuration.
		DlgHOBTEW dlg;
		try
		{
			// The bundle is loaded inside the try so a missing bundle is reported by the catch; if
			// this call fails, resComm may still be null when the catch looks up its message.
			resComm = Svc.getResourceBundle((byte) 0);
			dlg = new DlgHOBTEW(parent, smMID, smType, hlset, nodeConnect, params);

			dlg.setVisible(false);
		}
		catch (Throwable e){
			String msg;

			// A missing resource gets a fixed English text, because the localized table may be
			// absent.
			if (e instanceof MissingResourceException)
			{
				msg = "To configure HOBLink X11, you must first install HOBLink X11 and it's install directory must be the system path.";
			}
			else
			{
			 msg = CHM.getResourceString(resComm, "\u0200");
			}

			// Every failure, including errors and not only exceptions, ends here and is not passed
			// on.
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
