package hob.lau;

import hob.te.HobAction;
import hob.tools.AHM;
import hob.tools.CHM;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The modal About box of a session: the session name and the Java runtime and system the
 * program runs on. It shows itself in the constructor and returns when it is closed.
 */
public class DlgAbout extends Dialog implements ActionListener {

	/**
	 * Modal and shown at the end of the constructor, so constructing it blocks until the box is
	 * closed.
	 */
	public DlgAbout(Frame owner, String sessName) {
		super(owner, HobAction.fromId(821559587).fullName, true);
		Panel info = new Panel(new GridLayout(0, 1));
		// A null session name shows as an empty line.
		info.add(new Label(sessName == null ? "" : sessName, Label.CENTER));
		info.add(new Label("Java " + System.getProperty("java.version") + " ("
				+ System.getProperty("java.vendor") + ")", Label.CENTER));
		info.add(new Label(System.getProperty("os.name") + " " + System.getProperty("os.version")
				+ " (" + System.getProperty("os.arch") + ")", Label.CENTER));
		Button ok = new Button(CHM.getResourceString(Svc.getResourceBundle((byte) 0), "\u0100"));
		ok.addActionListener(this);
		Panel btns = new Panel(new FlowLayout());
		btns.add(ok);
		add(info, BorderLayout.CENTER);
		add(btns, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		// At least 320 pixels wide, even when the labels would pack narrower.
		setSize(Math.max(getWidth(), 320), getHeight());
		AHM.centerComponent(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
