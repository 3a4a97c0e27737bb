package hob.lau;

import hob.tools.AHM;
import hob.tools.CHM;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * Session options editor (BundleTE.editSession): a modal dialog with a choice of the session's
 * schemes and a text area with the selected scheme's PNode text.
 */
class DlgOptions extends Dialog implements ActionListener, ItemListener {

	private final Choice choice = new Choice();

	private final TextArea text = new TextArea("", 12, 70, TextArea.SCROLLBARS_VERTICAL_ONLY);

	private final Button btnOk, btnCancel;

	private final String[] texts;

	private int current;

	private boolean accepted;

	/** Builds and shows the dialog; it returns when the dialog is closed. */
	DlgOptions(Frame owner, String title, String[] labels, String[] texts) {
		super(owner, title, true);
		// A copy: editSession compares the returned texts with its own array to find edits, and
		// they would always match if that array were edited in place.
		this.texts = texts.clone();
		ResourceBundle resComm = Svc.getResourceBundle((byte) 0);
		btnOk = new Button(CHM.getResourceString(resComm, "\u0100"));
		btnCancel = new Button(CHM.getResourceString(resComm, "\u0101"));
		for (int i = 0; i < labels.length; i++)
			choice.add(labels[i]);
		if (texts.length > 0)
			text.setText(texts[0]);
		Panel btns = new Panel(new FlowLayout(FlowLayout.RIGHT));
		btns.add(btnOk);
		btns.add(btnCancel);
		add(choice, BorderLayout.NORTH);
		add(text, BorderLayout.CENTER);
		add(btns, BorderLayout.SOUTH);
		choice.addItemListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			// Closing the window counts as cancel, because accepted stays false.
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		AHM.centerComponent(this);
		setVisible(true);
	}

	/** Returns the edited texts (same order as given), or null if the dialog was cancelled. */
	String[] getTexts() {
		return accepted ? texts : null;
	}

	public void itemStateChanged(ItemEvent e) {
		// Before switching, the area's text goes back to the entry it was showing; current always
		// indexes that entry.
		texts[current] = text.getText();
		current = choice.getSelectedIndex();
		text.setText(texts[current]);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			// With no entries there is nothing to keep, and current 0 would be out of range.
			if (texts.length > 0)
				texts[current] = text.getText();
			accepted = true;
		}
		dispose();
	}
}
