package hob.te;

import static hob.te.HostSess.find;
import static hob.te.HostSess.shown;
import static hob.te.HostSess.waitFor;
import static org.junit.Assert.*;

import host5250.Host5250;

import hob.lau.SchSess;
import hob.tools.PNode;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ohio.iOhioAppletInterface;
import org.ohio.iOhioSession;

/**
 * Keypads, mouse, hotspots, clipboard, tokens, URL, program and applet in a 3270 session on the
 * host stand-in; hotspot buttons of 5250 and VT sessions.
 */
public class SessionActionsTest {

	/**
	 * Action ids for HobAction.fromId.
	 */
	static final int COPY = 820510770, CUT = 820510769, PASTE = 820510771, CLEAR = 820510768,
			APPEND = 820510773, ALL = 820510774, TABLE = 820510784;

	static HostSess s;
	static ServerSocket h5250, vt;
	/**
	 * Written by the host thread and read by the tests: both hold its lock.
	 */
	static final ByteArrayOutputStream vtIn = new ByteArrayOutputStream();

	@BeforeClass
	public static void open() throws Exception {
		// Port 0 lets the system choose a free port; the sessions below are pointed at it.
		h5250 = Host5250.serve(0);
		// a VT host: one full-screen write with a key line, then it keeps what the terminal sends
		vt = new ServerSocket(0);
		new Thread(() -> {
			try (Socket c = vt.accept()) {
				// Clear the screen, row 4 column 2. ESC ( 0 selects DEC line drawing for "lqk" and
				// ESC ( B ends it. Then the key line goes to row 2, column 2.
				c.getOutputStream().write("\033[2J\033[4;2H\033(0lqk\033(B\033[2;2HF3=Exit   4=Find".getBytes());
				InputStream in = c.getInputStream();
				// Reads until the terminal closes the connection.
				for (int b; (b = in.read()) >= 0;)
					synchronized (vtIn) {
						vtIn.write(b);
					}
			} catch (Exception e) {
			}
		}).start();
		s = new HostSess((b, n) -> {
			// the 3270 session keypad is docked at the top (and closes after a key)
			SchKeyPad k = (SchKeyPad) b.createScheme(228616, null, SchKeyPad.getNode(0, null));
			k.place = 0;
			save(b, k);
			// The session's Schemes node refers to the keypad by its id.
			n.getNode("Schemes").writeString("228616", "" + k.getID(), null);
			// the 5250 and VT sessions show their hotspots as buttons
			SchHotspots h = (SchHotspots) b.createScheme(228617, null, null);
			h.hs3d = true;
			save(b, h);
			for (int id : new int[] { 2, 5 }) {
				SchSess x = (SchSess) b.getLaunchSess(id, null);
				SchConn c = (SchConn) x.getScheme(b, 229121);
				c.getSubConnection().getSocketsData().setPort((id == 2 ? vt : h5250).getLocalPort());
				save(b, c);
				PNode xn = new PNode();
				x.save(xn);
				xn.getNode("Schemes").writeString("228617", "" + h.getID(), null);
				xn.getNode("Schemes").delAttr("32773");
				x.load(xn);
				save(b, x);
			}
		});
	}

	static void save(hob.lau.BundleTE b, hob.lau.Scheme x) {
		x.setDirty(true);
		b.saveScheme(x);
	}

	@AfterClass
	public static void close() throws Exception {
		s.close();
		h5250.close();
		vt.close();
	}

	/**
	 * The right mouse button shows the session keypad docked; its PA2 reaches the host and it
	 * closes. The default keypad floats in its own frame; its PA1 reaches the host.
	 */
	@Test(timeout = 60000)
	public void keypads() throws Exception {
		s.reset();
		mouse(s.pane, 5, 40, InputEvent.BUTTON3_MASK, 1);
		waitFor(() -> s.ps.keypad != null && s.ps.keypad.isShowing());
		KeyPadPane kp = s.ps.keypad;
		assertSame(s.ps.getDockPane(), kp.getParent());
		// On screen, the docked keypad lies above the pane.
		assertTrue(kp.getLocationOnScreen().y < s.pane.getLocationOnScreen().y); // docked on top
		press(kp, "PA2");
		s.waitRow(7, "Received PA2");
		waitFor(() -> !kp.isShowing());

		s.act(954728594);
		waitFor(() -> s.ps.defKeypad != null && s.ps.defKeypad.isShowing());
		KeyPadPane dk = s.ps.defKeypad;
		assertTrue(dk.getParent() instanceof Frame);
		press(dk, "PA1");
		s.waitRow(7, "Received PA1");
		waitFor(() -> !dk.getParent().isShowing());
	}

	/**
	 * A click sets the cursor; a double click on "PF5=" (a hotspot of the 3270 screen) sends
	 * PF5; the middle button opens the session settings.
	 */
	@Test(timeout = 60000)
	public void mouseAndHotspots() throws Exception {
		s.reset();
		mouse(s.pane, 21, 20, InputEvent.BUTTON1_MASK, 1);
		// The caret is a linear position: 21 * 80 + 20 = 1700.
		waitFor(() -> s.pane.ps.getCaret() == 21 * 80 + 20);
		mouse(s.pane, 19, 16, InputEvent.BUTTON1_MASK, 1);
		// A double click is a click with count 1, then one with count 2. The host counts from 1,
		// so cell (19, 16) is reported as row 20, column 17.
		mouse(s.pane, 19, 16, InputEvent.BUTTON1_MASK, 2);
		s.waitRow(7, "Received PF5, cursor at row 20 col 17");

		mouse(s.pane, 10, 10, InputEvent.BUTTON2_MASK, 1);
		Window[] o = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals("hob.lau.DlgOptions"))
					o[0] = w;
			return o[0] != null;
		});
		Window d = o[0];
		post(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !d.isShowing());
	}

	/**
	 * Hotspots per emulation, as buttons: the 5250 sign-on screen's F keys, the VT screen's "F3="
	 * and "4="; a click on a button sends its key to the host.
	 */
	@Test(timeout = 60000)
	public void hotspotButtonsPerEmulation() throws Exception {
		PaneTxt p5 = open(5, "Sign On"), pv = open(2, "F3=Exit");
		// Each entry is the button's screen text, then its action id.
		assertEquals("F3=:786497542 F5=:786497544 F12=:786497551", buttons(p5));
		assertEquals("F3=:786497542 4=:786497543", buttons(pv));
		// The third button is F12.
		click(find(p5, HobButton.class, 2));
		waitFor(() -> text(p5).contains("Function key . . . :  F12 (X'3C')"));
		click(find(pv, HobButton.class, 1));
		waitFor(() -> {
			synchronized (vtIn) {
				// Either of the two usual encodings of F4 is accepted.
				return vtIn.toString().endsWith("\033OS") || vtIn.toString().endsWith("\033[14~");
			}
		});
	}

	/** Copy of a VT screen gives its DEC line drawing characters as box drawing characters. */
	@Test(timeout = 60000)
	public void vtCopyLineDrawing() throws Exception {
		PaneTxt pv = open(2, "F3=Exit");
		for (int id : new int[] { ALL, COPY })
			EventQueue.invokeAndWait(() -> pv.soul.performHA(HobAction.fromId(id)));
		// The line drawing written at row 4 from column 2 is the fourth line of the copy.
		assertTrue(clip(), clip().split("\n")[3].startsWith(" \u250c\u2500\u2510 "));
	}

	/**
	 * Marking with keys and with the mouse, copy (the non-display field's text as blanks), copy
	 * append, copy table, paste, cut, clear, select all; line marking.
	 */
	@Test(timeout = 60000)
	public void clipboard() throws Exception {
		s.reset();
		s.type("bob");
		s.fn("tab field");
		s.type("secret");
		mouse(s.pane, 2, 16, InputEvent.BUTTON1_MASK, 1);
		for (int i = 0; i < 3; i++)
			act(685965336); // mark right
		act(COPY);
		assertEquals("bob", clip());
		drag(2, 1, 3, 22);
		act(COPY);
		// The password field's "secret" is copied as blanks.
		assertEquals("Userid   ===>  bob    \nPassword ===>         ", clip());
		drag(4, 1, 4, 7);
		act(APPEND);
		assertEquals("Userid   ===>  bob    \nPassword ===>         \nAccount", clip());
		drag(2, 1, 4, 13);
		act(TABLE);
		assertEquals("Userid  \t===>\nPassword\t===>\nAccount \t===>\n", clip());
		// line marking: copy table of rows of different length, clear within one row
		s.pane.trSelType = 0;
		drag(2, 5, 4, 16);
		act(TABLE);
		assertEquals("id   ===>\t bob\t\n Password\t===>\t\n Account \t===>\t\n", clip());
		drag(3, 16, 3, 17);
		act(CLEAR);
		// Cleared cells hold '\0', read here as blanks.
		assertEquals("   ret", s.row(3).substring(16, 22).replace('\0', ' '));
		s.pane.trSelType = 1;

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("4711"), null);
		mouse(s.pane, 4, 16, InputEvent.BUTTON1_MASK, 1);
		act(PASTE);
		assertEquals("4711", s.row(4).substring(16, 20));
		drag(4, 16, 4, 19);
		act(CUT);
		assertEquals("4711", clip());
		drag(2, 16, 2, 18);
		act(CLEAR);
		assertEquals("       ", (s.row(2).substring(16, 19) + s.row(4).substring(16, 20)).replace('\0', ' '));
		act(ALL);
		act(COPY);
		// Select all copies all 24 rows.
		assertEquals(24, clip().split("\n").length);
		assertTrue(clip().contains("Screen cleared."));
	}

	/**
	 * Token actions type the user's name (after "=") and, only into a non-display field, the
	 * password. A URL action, with screen text put in, reaches the browser call. The macro
	 * commands Shell (tokens and screen text in its arguments) and Applet (an OHIO applet in its
	 * frame, a program through its main).
	 */
	@Test(timeout = 60000)
	public void tokensUrlProgramApplet() throws Exception {
		s.reset();
		// The name token goes into the user id. The password token is performed twice: only the
		// non-display field takes it, so row 9 counts 3 characters and row 10 shows no account.
		act(0x80f80001);
		s.fn("tab field");
		act(0x80f80002);
		s.fn("tab field");
		act(0x80f80002);
		s.fn("enter");
		s.waitRow(7, "Received ENTER");
		assertTrue(s.row(8).contains("Userid   : bob"));
		assertTrue(s.row(9).contains("Password : 3 characters"));
		assertFalse(s.row(10).contains("Account"));

		// %psarea=2,4% takes screen text, which here gives "3270" in the URL.
		HostSess.opened(() -> s.soul.performHA(HobAction.fromActStr("4,\"http://host.invalid/%psarea=2,4%\"")),
				"http://host.invalid/3270");

		// The name expected once the Shell command's #sessionname# and %psarea% are put in.
		File f = new File(s.dir, "3270-3270.txt");
		SchMacro m = (SchMacro) s.bundle.createScheme(228619, null, null);
		m.setName("tools");
		m.addCmd("Shell(\"touch " + s.dir + "/#sessionname#-%psarea=2,4%.txt\")");
		m.addCmd("Applet(\"hob.te.SessionActionsTest$Ohio one two\")");
		m.addCmd("Applet(\"hob.te.SessionActionsTest$OhioProg one two\")");
		save(s.bundle, m);
		perform(HobAction.fromActStr("5,#" + m.getID() + ",,"));
		// Waits for both the Shell's file and the program's main; they run apart from this thread.
		waitFor(() -> f.exists() && OhioProg.args != null);
		assertEquals("[one, two]", java.util.Arrays.toString(OhioProg.args));
		assertTrue(OhioProg.session.getSessionName(), OhioProg.session.getSessionName().startsWith("A. 3270"));
		Window w = shown(Ohio.class);
		assertTrue(Ohio.session.isConnected() && Ohio.started);
		post(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> Ohio.destroyed);
	}

	/** An OHIO applet, started by the macro command Applet in its frame. */
	public static class Ohio extends Applet implements iOhioAppletInterface {
		static iOhioSession session;
		/**
		 * Set on other threads and polled by waitFor.
		 */
		static volatile boolean started, destroyed;

		public void init(iOhioSession s) {
			session = s;
		}

		public void start() {
			started = true;
		}

		public void destroy() {
			destroyed = true;
		}
	}

	/** An OHIO program, started by the macro command Applet through its main. */
	public static class OhioProg implements iOhioAppletInterface {
		static iOhioSession session;
		static volatile String[] args;

		public void init(iOhioSession s) {
			session = s;
		}

		public static void main(String[] a) {
			args = a;
		}
	}

	static void perform(HobAction a) throws Exception {
		EventQueue.invokeAndWait(() -> s.soul.performHA(a));
	}

	/** Marks from cell (r1, c1) to cell (r2, c2) with the mouse. */
	static void drag(int r1, int c1, int r2, int c2) throws Exception {
		// the pane adds half a cell to the end point: it is half a cell before the corner
		DrawPane d = s.pane.drawPane;
		// The cell size assumes an 80 x 24 screen.
		int w = d.size.width / 80, h = d.size.height / 24;
		Point a = at(s.pane, r1, c1);
		// For c2 = 22 and w = 8: x = 23*8 - 4 = 180, the middle of column 22. The pane's half cell
		// takes it to the corner.
		Point b = new Point(d.offsetPos.x + (c2 + 1) * w - w / 2, d.offsetPos.y + (r2 + 1) * h - h / 2);
		int m = InputEvent.BUTTON1_MASK;
		post(new MouseEvent(s.pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), m, a.x, a.y, 1, false, 1));
		post(new MouseEvent(s.pane, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), m, b.x, b.y, 0, false, 1));
		post(new MouseEvent(s.pane, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), m, b.x, b.y, 1, false, 1));
		// Returns once the three posted events have been handled.
		EventQueue.invokeAndWait(() -> {
		});
	}

	static void act(int id) throws Exception {
		EventQueue.invokeAndWait(() -> s.soul.performHA(HobAction.fromId(id)));
	}

	static String clip() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/** Opens the launcher's session id and waits for text on its screen. */
	static PaneTxt open(int id, String text) throws Exception {
		EventQueue.invokeAndWait(() -> s.launch.load(s.bundle.getLaunchSess(id, null)));
		PaneTxt[] p = new PaneTxt[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof PaneSess
						&& ((PaneSess) f.getComponent(0)).getSessTag().schemeID == id)
					p[0] = (PaneTxt) ((PaneSess) f.getComponent(0)).getPaneTE();
			// Also waits for a hotspot button, since buttons() and click() need them.
			return p[0] != null && text(p[0]).contains(text) && find(p[0], HobButton.class) != null;
		});
		return p[0];
	}

	static String text(PaneTxt p) {
		synchronized (p.ps) {
			return new String(p.ps.getChars());
		}
	}

	/** The hotspot buttons of the pane: their screen text and action id. */
	static String buttons(PaneTxt p) {
		StringBuilder sb = new StringBuilder();
		for (Component c : p.getComponents())
			if (c instanceof HobButton) {
				HobButton b = (HobButton) c;
				// Appends the characters from the button's start position over its length.
				sb.append(sb.length() > 0 ? " " : "").append(text(p), b.getStartPos(), b.getStartPos() + b.getLength())
						.append(":").append(b.hAction.id);
			}
		return sb.toString();
	}

	/** A click on the component (enter, press, release). */
	static void click(Component c) throws Exception {
		for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			post(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 2, 2, 1, false, 1));
	}

	/** Clicks on the cell (row, col) of the pane with the button (mask), the n-th click. */
	static void mouse(PaneTxt p, int row, int col, int mask, int n) throws Exception {
		Point pt = at(p, row, col);
		// The button number follows the mask; any other mask counts as button 3.
		int btn = mask == InputEvent.BUTTON1_MASK ? 1 : mask == InputEvent.BUTTON2_MASK ? 2 : 3;
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			post(new MouseEvent(p, id, System.currentTimeMillis(), mask, pt.x, pt.y, n, false, btn));
		EventQueue.invokeAndWait(() -> {
		});
	}

	/** The middle of cell (row, col) in the pane. */
	static Point at(PaneTxt p, int row, int col) {
		DrawPane d = p.drawPane;
		// Cell size is the drawn size over the screen's columns and rows, e.g. 640 / 80 = 8
		// pixels.
		int w = d.size.width / p.ps.getWidth(), h = d.size.height / p.ps.getHeight();
		return new Point(d.offsetPos.x + col * w + w / 2, d.offsetPos.y + row * h + h / 2);
	}

	/** Presses the keypad button with that label. */
	static void press(KeyPadPane kp, String label) {
		for (Component c : kp.getComponents())
			if (((Button) c).getLabel().equals(label))
				post(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button) c).getActionCommand()));
	}

	static void post(java.awt.AWTEvent e) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}
}
