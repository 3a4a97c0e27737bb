package hob.te;

import static org.junit.Assert.assertTrue;

import host3270.Host3270;

import hob.lau.BundleTE;
import hob.lau.JLaunch;
import hob.lau.PaneLaunch;
import hob.lau.SchSess;
import hob.lau.Svc;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.PNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The launcher started on a fresh settings folder, its 3270 session opened and connected to the
 * 3270 host stand-in, as a user opens it; helpers to drive it like a user.
 */
public class HostSess {

	final File dir;
	final Host3270 host;
	final BundleTE bundle;
	final Frame lf;
	final PaneLaunch launch;
	final PaneSess ps;
	final Soul soul;
	final PaneTxt pane;

	/**
	 * Settings: the 3270 session without its printer session, changed by cfg (if not null; it
	 * gets the settings and the session's node); the user "lu=bob" with the password "pw1".
	 */
	HostSess(BiConsumer<BundleTE, PNode> cfg) throws Exception {
		dir = Files.createTempDirectory("sess").toFile();
		// The connection is given host.getPort(), so no fixed port is used.
		host = new Host3270(0);
		new Thread(host).start();
		BundleTE b = new BundleTE(dir.getPath());
		SchSess s1 = (SchSess) b.getLaunchSess(1, null);
		SchConn c = (SchConn) s1.getScheme(b, 229121);
		c.getSubConnection().getSocketsData().setPort(host.getPort());
		c.setDirty(true);
		b.saveScheme(c);
		PNode n = new PNode();
		s1.save(n);
		// Removing this link leaves the session without its printer session.
		n.getNode("Schemes").delAttr("32773");
		// cfg runs after the printer link is removed and before load, so its changes to n are what
		// gets saved.
		if (cfg != null)
			cfg.accept(b, n);
		s1.load(n);
		s1.setDirty(true);
		b.saveScheme(s1);
		// Everything must be on disk before schemes.hxml is rewritten and the launcher reads the
		// folder.
		b.commit();
		PNode root = CHM.getPNode(dir + File.separator + "schemes.hxml");
		root.bXML = false;
		root.getExistingChild("user").writeString("Name", "lu=bob", null);
		// The password is stored encrypted, as the launcher reads it.
		root.getExistingChild("user").writeString("Pwd", Svc.encrypt("pw1"), null);
		CHM.writePNode(root, dir + File.separator, "schemes.hxml");
		JLaunch.mainEx(new String[] { "-home", dir.getPath() }, null, true);
		lf = (Frame) shown(PaneLaunch.class);
		launch = find(lf, PaneLaunch.class);
		bundle = (BundleTE) HobContext.getFeature("bundleTE");
		EventQueue.invokeAndWait(() -> launch.load(bundle.getLaunchSess(1, null)));
		PaneSess[] p = new PaneSess[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof PaneSess
						&& ((PaneSess) f.getComponent(0)).getSessTag().schemeID == 1)
					p[0] = (PaneSess) f.getComponent(0);
			return p[0] != null;
		});
		ps = p[0];
		soul = ps.getSoul();
		pane = (PaneTxt) ps.getPaneTE();
		// The constructor returns only once the host's first screen is shown and the keyboard is
		// free.
		waitRow(0, "3270 HOST STAND-IN");
	}

	void close() throws Exception {
		launch.onCloseAll();
		waitFor(() -> launch.getOpenSessions().length == 0);
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new WindowEvent(lf, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !lf.isDisplayable());
		host.close();
	}

	/** Clears the host screen (Clear key) and waits for the redisplay. */
	void reset() throws Exception {
		fn("reset");
		fn("clear");
		waitRow(22, "Screen cleared.");
	}

	String row(int r) {
		PS p = soul.getComm().getPS();
		// Copies under the PS lock. Row r starts at r × width; with width 80, row 2 is chars 160
		// to 239.
		synchronized (p) {
			return new String(p.getChars(), r * p.getWidth(), p.getWidth());
		}
	}

	/** Waits until row r shows text and the keyboard is free. */
	void waitRow(int r, String text) throws Exception {
		waitFor(() -> row(r).contains(text) && !soul.getComm().getPS().isKeybLocked());
	}

	/** Types text through the keyboard. */
	void type(String text) {
		for (int i = 0; i < text.length(); i++)
			soul.getKeyboard().sendKey(new KybInfo(text.charAt(i)), 0);
	}

	/** Presses the key with that action token ("enter", "tab field" ...). */
	void fn(String token) {
		soul.getKeyboard().sendKey(new KybInfo(HobAction.getIdFromToken(token)), 0);
	}

	/** Performs the action on the event thread, as a menu item, button or key does. */
	void act(int id) {
		EventQueue.invokeLater(() -> soul.performHA(HobAction.fromId(id)));
	}

	/** Waits for a shown window of class c, or holding a component of class c. */
	public static Window shown(Class c) throws Exception {
		Window[] w = new Window[1];
		waitFor(() -> {
			for (Window x : Window.getWindows())
				if (x.isShowing() && (c.isInstance(x) || find(x, c) != null))
					w[0] = x;
			return w[0] != null;
		});
		return w[0];
	}

	/** The n-th component (0 = first, depth first) of class c in p, or null. */
	public static <T> T find(Container p, Class<T> c, int... n) {
		// k is shared by the whole recursion and counted down at each match. For example, n = 2
		// returns the third match in depth-first order.
		int[] k = { n.length > 0 ? n[0] : 0 };
		return c.cast(findIn(p, c, k));
	}

	private static Component findIn(Container p, Class c, int[] k) {
		for (Component x : p.getComponents()) {
			// A matching container is counted before its own children.
			if (c.isInstance(x) && k[0]-- == 0)
				return x;
			if (x instanceof Container) {
				Component r = findIn((Container) x, c, k);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** Waits up to 15 s for b; fails if it does not hold by then. */
	public static void waitFor(BooleanSupplier b) throws Exception {
		// Checks every 50 ms; after 15 s without success the assertion fails.
		for (long end = System.currentTimeMillis() + 15000; !b.getAsBoolean(); Thread.sleep(50))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/**
	 * Runs r as logged does; where Java's Desktop cannot browse, waits until the platform's opener
	 * was given a URI ending in end (the stand-in src/test/bin/xdg-open writes it to OPENER_LOG).
	 */
	public static List<String> opened(Runnable r, String end) throws Exception {
		File f = new File(System.getenv("OPENER_LOG"));
		// Deleted first so a URI left from an earlier run cannot satisfy the wait.
		f.delete();
		List<String> log = logged(r);
		// When Desktop can browse, the opener log is not waited for.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			waitFor(() -> {
				try {
					return new String(Files.readAllBytes(f.toPath())).trim().endsWith(end);
				} catch (IOException e) {
					return false;
				}
			});
		return log;
	}

	/** Runs r on the event thread; returns the messages the program logged meanwhile. */
	public static List<String> logged(Runnable r) throws Exception {
		List<String> log = new ArrayList<String>();
		Handler h = new Handler() {
			public void publish(LogRecord rec) {
				log.add(rec.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// Records from loggers below "hob" reach this handler through the parent chain.
		Logger.getLogger("hob").addHandler(h);
		try {
			// invokeAndWait returns only after r has run, so what r logs directly is collected;
			// the handler is removed even if r throws.
			EventQueue.invokeAndWait(r);
		} finally {
			Logger.getLogger("hob").removeHandler(h);
		}
		return log;
	}
}
