package hob.te;

import static hob.te.HostSess.find;
import static hob.te.HostSess.shown;
import static hob.te.HostSess.waitFor;
import static org.junit.Assert.*;

import hob.lau.SchSess;
import hob.te.conf.PanelHA;
import hob.tools.PNode;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.List;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 3270 screen on the host stand-in: GUI on the fly, display settings made in the Options
 * editor, the Send Action dialog.
 */
public class ScreenTest {

	static HostSess s;

	@BeforeClass
	public static void open() throws Exception {
		s = new HostSess((b, n) -> {
			// the VT session (a jump target) does not connect
			SchSess vt = (SchSess) b.getLaunchSess(2, null);
			PNode v = new PNode();
			vt.save(v);
			v.writeBool("AutoConn", false, true);
			vt.load(v);
			ConnTest.save(b, vt);
		});
	}

	@AfterClass
	public static void close() throws Exception {
		s.close();
	}

	/**
	 * Toggle OTF draws the screen as GUI (light background, framed input fields); keys typed into
	 * the pane and Enter reach the host; toggling again gives the text screen back. The session
	 * setting switches it too.
	 */
	@Test(timeout = 60000)
	public void guiOnTheFly() throws Exception {
		s.reset();
		// The middle of cell (12, 40) is black (RGB 0) in the text screen and some other colour in
		// GUI.
		assertEquals(0, paint().getRGB(cell(12, 40).width, cell(12, 40).height) & 0xffffff);
		// Performing the same action twice gives the text screen back.
		ConnTest.act(s, 0x30e80008);
		assertTrue(s.pane.drawPane instanceof DrawPaneGUI);
		assertNotEquals(0, paint().getRGB(cell(12, 40).width, cell(12, 40).height) & 0xffffff);
		for (char c : "bob".toCharArray())
			key(KeyEvent.getExtendedKeyCodeForChar(c), c);
		key(KeyEvent.VK_ENTER, '\n');
		s.waitRow(8, "Userid   : bob");
		ConnTest.act(s, 0x30e80008);
		assertFalse(s.pane.drawPane instanceof DrawPaneGUI);
		assertEquals(0, paint().getRGB(cell(12, 40).width, cell(12, 40).height) & 0xffffff);

		// the session setting does the same
		for (boolean gui : new boolean[] { true, false }) {
			SchSess sess = (SchSess) s.bundle.getScheme(32768, 1, null, null);
			PNode n = new PNode();
			sess.save(n);
			n.writeBool("GUI", gui, false);
			sess.load(n);
			ConnTest.save(s.bundle, sess);
			// commit runs on the event thread, as it would from the UI; the pane has swapped its
			// draw pane by the time it returns.
			EventQueue.invokeAndWait(s.bundle::commit);
			assertEquals(gui, s.pane.drawPane instanceof DrawPaneGUI);
		}
	}

	/**
	 * In the Options editor the session's default display and colour settings are changed: AWT
	 * font instead of raster, automatic font size, colour 1. The screen is drawn with them, and
	 * the font grows with the window.
	 */
	@Test(timeout = 60000)
	public void displaySettingsFromOptions() throws Exception {
		s.reset();
		// Row 2 shows blue by default. Colour 1 is written as 0x0080ff, yet the row is expected in
		// 0xff8000: the byte order comes back reversed.
		int blue = 0x008cff, orange = 0xff8000;
		assertTrue(count(paint(), 2, blue) > 0);
		assertTrue(s.pane.drawPane.bRaster);
		s.act(821559424);
		Window d = shown(TextArea.class);
		edit(d, "Disp: (0)", "Data|RasterFont=0|FontName=Monospaced|AutoFontSize=1");
		// The int concatenates in decimal: 0x0080ff becomes "33023".
		edit(d, "Color: (0)", "Data<Colours|1=" + 0x0080ff + ">");
		post(new ActionEvent(find(d, Button.class), ActionEvent.ACTION_PERFORMED, "")); // OK
		waitFor(() -> !d.isDisplayable());
		// An empty task queued after the OK handler runs only once that handler has finished.
		EventQueue.invokeAndWait(() -> {}); // after the OK handler, which saves and applies
		DrawPane dp = s.pane.drawPane;
		assertFalse(dp.bRaster);
		assertEquals("Monospaced", dp.fontName);
		BufferedImage img = paint();
		assertEquals(0, count(img, 2, blue));
		assertTrue(count(img, 2, orange) > 0);
		assertNull(dp.rfr);

		// A copy: dp.charSize is changed in place when the font grows.
		Dimension cell = new Dimension(dp.charSize);
		Frame f = s.ps.getFrame();
		EventQueue.invokeAndWait(() -> f.setSize(f.getWidth() + 240, f.getHeight() + 150));
		// The pane is painted on each poll so the larger window takes effect in charSize.
		waitFor(() -> {
			paint();
			return dp.charSize.width > cell.width && dp.charSize.height > cell.height;
		});
	}

	/**
	 * Send Action: the chosen function key shows its key; Send performs it: Jump B shows the other
	 * session, PF3 reaches the host (which logs off and closes the connection).
	 */
	@Test(timeout = 60000)
	public void sendAction() throws Exception {
		s.reset();
		EventQueue.invokeAndWait(() -> s.launch.load(s.bundle.getLaunchSess(2, null)));
		Frame[] vt = new Frame[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof PaneSess
						&& ((PaneSess) f.getComponent(0)).getSessTag().schemeID == 2)
					vt[0] = f;
			return vt[0] != null;
		});
		Frame b = vt[0];
		// Hidden, so that Jump B is seen to show it again.
		EventQueue.invokeAndWait(() -> b.setVisible(false));
		s.act(821559305);
		Window d = shown(DlgSendAct.class);
		PanelHA ha = find(d, PanelHA.class);
		Choice types = find(ha, Choice.class);
		List l = find(ha, List.class);
		// The second Label of the dialog shows the key.
		Label key = find(d, Label.class, 1);
		Button send = find(d, Button.class);
		assertEquals("3270 Function Keys", types.getSelectedItem());

		pick(l, "Jump Session B");
		assertEquals("<Ctrl>F2", key.getText());
		post(new ActionEvent(send, ActionEvent.ACTION_PERFORMED, ""));
		waitFor(b::isShowing);

		pick(l, "Program Function 3");
		assertEquals("F3", key.getText());
		post(new ActionEvent(send, ActionEvent.ACTION_PERFORMED, ""));
		// the host logs off: it closes the connection
		waitFor(() -> !s.soul.getComm().isConnected());
		EventQueue.invokeAndWait(d::dispose);
		// Reconnects so the later tests find the host's first screen.
		ConnTest.act(s, ConnTest.CONNECT);
		s.waitRow(0, "3270 HOST STAND-IN");
		EventQueue.invokeAndWait(() -> ((PaneSess) b.getComponent(0)).close());
	}

	/** Selects the item in the list as a user does (an item event). */
	static void pick(List l, String item) throws Exception {
		// indexOf gives -1 for a missing item; the assertion then names it.
		int i = Arrays.asList(l.getItems()).indexOf(item);
		assertTrue(item, i >= 0);
		EventQueue.invokeAndWait(() -> l.select(i));
		// List.select fires no item event, so one is posted as a user's click would be.
		post(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(i), ItemEvent.SELECTED));
		// Returns once the event posted above has been handled, since the queue is first in, first
		// out.
		EventQueue.invokeAndWait(() -> {
		});
	}

	/** A change over several rows repaints each of them. */
	@Test(timeout = 60000)
	public void damagedAreas() throws Exception {
		DrawPane d = s.pane.drawPane;
		int h = d.charSize.height;
		// from the start of row 2 to column 5 of row 3: row 2 whole, row 3 up to column 5
		Rectangle[] a = d.getDamagedAreas(160, 85);
		assertEquals(h, a[0].height);
		// from column 5 of row 2 to column 5 of row 5: the rest of row 2, rows 3 and 4, row 5
		a = d.getDamagedAreas(165, 240);
		assertEquals(2 * h, a[1].height);
	}

	/** In the Options editor: chooses the scheme, waits for its text, replaces it. */
	static void edit(Window d, String scheme, String text) throws Exception {
		Choice c = find(d, Choice.class);
		TextArea t = find(d, TextArea.class);
		EventQueue.invokeAndWait(() -> c.select(scheme));
		post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, scheme, ItemEvent.SELECTED));
		// The text area fills after the item event; waiting for "Data" with the scheme selected
		// avoids editing the previous scheme's text.
		waitFor(() -> t.getText().startsWith("Data") && scheme.equals(c.getSelectedItem()));
		EventQueue.invokeAndWait(() -> t.setText(text));
	}

	/** Presses and releases the key on the pane (typing ch, if not 0). */
	static void key(int code, char ch) throws Exception {
		EventQueue.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			s.pane.dispatchEvent(new KeyEvent(s.pane, KeyEvent.KEY_PRESSED, t, 0, code, ch));
			// AWT requires VK_UNDEFINED as the key code of a KEY_TYPED event.
			s.pane.dispatchEvent(new KeyEvent(s.pane, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, ch));
			s.pane.dispatchEvent(new KeyEvent(s.pane, KeyEvent.KEY_RELEASED, t, 0, code, ch));
		});
	}

	/** The screen as the pane paints it now. */
	static BufferedImage paint() {
		// TYPE_INT_RGB has no alpha, so getRGB masked with 0xffffff compares plain colours.
		BufferedImage img = new BufferedImage(s.pane.getWidth(), s.pane.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			EventQueue.invokeAndWait(() -> {
				Graphics g = img.getGraphics();
				g.setClip(0, 0, img.getWidth(), img.getHeight());
				s.pane.paint(g);
				g.dispose();
			});
		} catch (Exception e) {
			// Unchecked, so paint() can be called inside waitFor's lambdas.
			throw new AssertionError(e);
		}
		return img;
	}

	/** The middle of the cell (row, col) in pixels (as width, height). */
	static Dimension cell(int row, int col) {
		DrawPane d = s.pane.drawPane;
		// With an 8 x 16 cell and offset (0, 0), cell(12, 40) is (40*8 + 4, 12*16 + 8) = (324,
		// 200).
		return new Dimension(d.offsetPos.x + col * d.charSize.width + d.charSize.width / 2, d.offsetPos.y + row
				* d.charSize.height + d.charSize.height / 2);
	}

	/** The number of pixels of colour rgb in the screen row. */
	static int count(BufferedImage img, int row, int rgb) {
		DrawPane d = s.pane.drawPane;
		int n = 0;
		for (int y = d.offsetPos.y + row * d.charSize.height; y < d.offsetPos.y + (row + 1) * d.charSize.height; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == rgb)
					n++;
		return n;
	}

	static void post(AWTEvent e) {
		// Posted events reach the component through the queue, as user input does, and are handled
		// later.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}
}
