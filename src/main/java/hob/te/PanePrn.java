package hob.te;

import hob.lau.Svc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public final class PanePrn extends PaneTE implements ActionListener {

	List listMsgs;

	public PanePrn(Soul soul) {
		super(soul);

		setLayout(new BorderLayout());
		listMsgs = new List();
		add(listMsgs);

		// load resource "clear" button to add to the bottom of the
		// window.

		ResourceBundle resCommon =
			Svc.getResourceBundle((byte) 0);
		Button btn = new Button(resCommon.getString("\u0106")); // ResBundle 0
		btn.setActionCommand("Clear");
		btn.addActionListener(this);
		add(btn,"South");
	}

	public void onBundleChange(){}

	/**
	 * Implements ActionListener.actionPerformed.
	 * Operates on the 'listMsgs' component.
	 */
	public void actionPerformed(ActionEvent evt){
		if("Clear".equals(evt.getActionCommand()))
			listMsgs.removeAll();
	}

	/**
	 * Writes each printer message of the event as a list item,
	 * keeping at most 20 items, and scrolls to the last one.
	 */
	public void onPSUpdate(PSEvent pse){

		String[] buffer = pse.getPrnMsgs();
		// getPrnMsgs returns null for none, so an event without printer output leaves the list and
		// scroll position unchanged.
		if(buffer != null){
			for(int n = 0; n < buffer.length ; ++n) {
                // Keeps the list at 20 entries by dropping the oldest before each add, so a batch
                // of 30 messages leaves only its last 20.
                if( listMsgs.getItemCount() >= 20 )
                    listMsgs.remove(0);
				listMsgs.add(buffer[n]);
            }
			listMsgs.makeVisible(listMsgs.getItemCount()-1);
		}
	}
}
