package hob.tools;

import hob.lau.Svc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message box. The style combines the buttons (bits 0-4: 1 OK, 2 Cancel, 4 Yes, 8 No,
 * 16 Help), the icon in bits 16-19 (1 information, 2 warning, 3 error, 4 question) and 0x2000000,
 * which keeps the box on top of all windows. messageBox blocks the calling thread, whichever it is,
 * until the box is closed, and returns the bit of the button pressed, or 0 when the box was closed
 * without a button.
 */
public class MessageDialog extends Dialog implements ActionListener {

	/** Buttons in the order they are shown. */
	private static final int[] BUTTONS = { 1, 4, 8, 2, 16 };

	private int result;
	private Button firstButton;

	private MessageDialog(Window owner, String title, String msg, int style) {
		// APPLICATION_MODAL makes setVisible(true) block until dispose, even when called on the
		// event thread.
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setBackground(SystemColor.control);
		setResizable(false);
		if ((style & 0x2000000) != 0)
			setAlwaysOnTop(true);

		Panel body = new Panel(new BorderLayout(12, 0)) {
			public Insets getInsets() {
				return new Insets(12, 12, 4, 12);
			}
		};
		// Example: style 0x30003 gives icon 3 (error) with OK and Cancel; other icon values show
		// no icon.
		int icon = (style >> 16) & 0xf;
		if (icon >= 1 && icon <= 4)
			body.add(new Icon(icon), BorderLayout.WEST);
		body.add(new WrapLabel(msg == null ? "" : msg, 0), BorderLayout.CENTER);
		add(body, BorderLayout.CENTER);

		Panel btns = new Panel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		KeyAdapter keys = new KeyAdapter() {
			// Enter presses the focused button, Escape closes the box without a button.
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					close(Integer.parseInt(((Button) e.getSource()).getActionCommand()));
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					close(0);
			}
		};
		// A style without button bits still gets OK, so the box can always be answered.
		if ((style & 0x1f) == 0)
			style |= 1;
		// The loop follows BUTTONS, not the bit order: OK, Yes, No, Cancel, Help.
		for (int i = 0; i < BUTTONS.length; i++) {
			if ((style & BUTTONS[i]) == 0)
				continue;
			Button b = new Button(buttonText(BUTTONS[i]));
			b.setActionCommand(String.valueOf(BUTTONS[i]));
			b.addActionListener(this);
			b.addKeyListener(keys);
			btns.add(b);
			// The first button shown takes the focus when the box opens.
			if (firstButton == null)
				firstButton = b;
		}
		add(btns, BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				firstButton.requestFocus();
			}
			public void windowClosing(WindowEvent e) {
				close(0);
			}
		});
		// Pack first, so centring uses the final size.
		pack();
		AHM.centerComponent(this);
	}

	private static String buttonText(int bit) {
		// The OK and Cancel texts come from a different bundle than those for Yes, No and Help.
		if (bit == 1 || bit == 2)
			return CHM.getResourceString(Svc.getResourceBundle((byte) 0), bit == 1 ? "\u0100" : "\u0101");
		return CHM.getResourceString(CHM.getResourceBundle("hob.tools.res.ResTools"),
				bit == 4 ? "\u0261" : bit == 8 ? "\u0262" : "\u0263");
	}

	private void close(int button) {
		// result is set before dispose, so it is ready when setVisible returns in messageBox.
		result = button;
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		close(Integer.parseInt(e.getActionCommand()));
	}

	/** Shows msg with an OK button. */
	public static int messageBox(Component parent, String msg) {
		return messageBox(parent, null, msg, 1);
	}

	/** Shows msg with buttons and icon from style; the title is that of the parent window. */
	public static int messageBox(Component parent, String msg, int style) {
		return messageBox(parent, null, msg, style);
	}

	/**
	 * Shows msg in a box owned by the window holding parent (which may be null) and waits until
	 * it is closed.
	 * @return the bit of the pressed button, 0 when closed otherwise
	 */
	public static int messageBox(Component parent, String title, String msg, int style) {
		Component c = parent;
		// Walks up to the window that holds parent.
		while (c != null && !(c instanceof Window))
			c = c.getParent();
		// Without such a window, the nearest frame owns the box.
		Window owner = (c != null) ? (Window) c : AHM.getNearestFrame(null);
		if (title == null)
			title = (owner instanceof Frame) ? ((Frame) owner).getTitle()
					: (owner instanceof Dialog) ? ((Dialog) owner).getTitle() : "";
		MessageDialog dlg = new MessageDialog(owner, title, msg, style);
		dlg.setVisible(true);
		// Read after the box has closed; it is 0 after Escape or the window's close box.
		return dlg.result;
	}

	/** The icon left of the message: a round or triangular sign with a symbol. */
	private static class Icon extends Component {
		private int type;

		Icon(int type) {
			this.type = type;
		}

		public Dimension getPreferredSize() {
			return new Dimension(32, 32);
		}

		public void paint(Graphics g) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// Types 1 and 4 share the blue.
			Color fill = type == 2 ? new Color(0xf0c000) : type == 3 ? new Color(0xd02020) : new Color(0x2060c0);
			g.setColor(fill);
			if (type == 2)
				g.fillPolygon(new int[] { 16, 31, 1 }, new int[] { 1, 30, 30 }, 3);
			else
				g.fillOval(0, 0, 31, 31);
			String s = type == 1 ? "i" : type == 4 ? "?" : "!";
			g.setFont(new Font("Dialog", Font.BOLD, 20));
			FontMetrics fm = g.getFontMetrics();
			g.setColor(type == 2 ? Color.black : Color.white);
			// Centres the symbol horizontally on x = 16.
			g.drawString(s, 16 - fm.stringWidth(s) / 2, type == 2 ? 28 : 23);
		}
	}
}
