package hob.te;

import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.CHM;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * Asks for the host and port of a connection before it is made.
 * An empty port given to the constructor means the port is not asked for (it comes from
 * elsewhere, e.g. the SSH settings); the field is then disabled.
 */
public class DlgPrompt extends Dialog implements ActionListener
{
	private TextField tfHost, tfPort;
	private Button btnOK, btnCancel;
	private SocketsData socks;

	/** Modal; the caller shows the dialog and reads getSocketsData() afterwards. */
	public DlgPrompt(Frame parent, String host, String port)
	{
		// parent must not be null.
		super(parent, parent.getTitle(), true);
		ResourceBundle resComm = Svc.getResourceBundle((byte) 0);
		ResourceBundle resSess = Svc.getResourceBundle((byte) 4);
		setBackground(SystemColor.control);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(6, 6, 0, 6);
		gbc.anchor = GridBagConstraints.WEST;

		tfHost = new TextField(host, 30);
		tfPort = new TextField(port, 6);
		// port must not be null. When it is empty the field is disabled, no port is checked, and 0
		// is returned.
		tfPort.setEnabled(port.length() > 0);
		add(new Label(CHM.getResourceString(resSess, "\u0512") + ":"), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(tfHost, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		add(new Label(CHM.getResourceString(resSess, "\u0515") + ":"), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(tfPort, gbc);

		Panel btns = new Panel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		btnOK = new Button(CHM.getResourceString(resComm, "\u0100"));
		btnCancel = new Button(CHM.getResourceString(resComm, "\u0101"));
		btns.add(btnOK);
		btns.add(btnCancel);
		gbc.anchor = GridBagConstraints.CENTER;
		add(btns, gbc);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		// Enter accepts from the fields and OK; Escape cancels.
		KeyAdapter keys = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter on Cancel cancels; Enter anywhere else accepts.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() != btnCancel) {
					e.consume();
					accept();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER)
					dispose();
			}
		};
		tfHost.addKeyListener(keys);
		tfPort.addKeyListener(keys);
		btnOK.addKeyListener(keys);
		btnCancel.addKeyListener(keys);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				tfHost.requestFocus();
			}
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		AHM.centerComponent(this);
	}

	/**
	 * Closes the dialog with the entered values, unless the host is empty or the port is not a
	 * number from 1 to 65535; the faulty field then gets the focus.
	 */
	private void accept()
	{
		String host = tfHost.getText().trim();
		int port = 0;
		// A host of only spaces counts as empty, and the dialog stays open.
		if (host.length() == 0) {
			tfHost.requestFocus();
			return;
		}
		if (tfPort.isEnabled()) {
			try {
				port = Integer.parseInt(tfPort.getText().trim());
			} catch (NumberFormatException e) {
				// -1 makes a non-number fail the range test below.
				port = -1;
			}
			if (port < 1 || port > 65535) {
				// Selected, so typing replaces the wrong value.
				tfPort.selectAll();
				tfPort.requestFocus();
				return;
			}
		}
		// Set only here, so cancelling or closing the window leaves it null.
		socks = new SocketsData();
		socks.setHostName(host);
		socks.setPort(port);
		dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == btnOK)
			accept();
		else
			dispose();
	}

	/** The entered host and port; null when the dialog was cancelled. */
	public SocketsData getSocketsData()
	{
		return socks;
	}
}
