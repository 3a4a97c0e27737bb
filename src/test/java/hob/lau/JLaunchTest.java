package hob.lau;

import static hob.te.HostSess.find;
import static hob.te.HostSess.opened;
import static hob.te.HostSess.shown;
import static hob.te.HostSess.waitFor;
import static org.junit.Assert.*;

import hob.te.DlgSelectSession;
import hob.te.DlgSendAct;
import hob.te.HobAction;
import hob.te.KeyPadPane;
import hob.te.OiaPane;
import hob.te.PaneSess;
import hob.te.PaneTxt;
import hob.te.SchConn;
import hob.te.StatusBar;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.TBPane;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The launcher and the session window commands, driven as the user drives them: launcher list
 * actions, and session commands through Soul.performHA with the action ids of the menus. The
 * launcher runs embedded, so its exit ends the launcher (its frame is disposed) but not the JVM.
 */
public class JLaunchTest {

	private File home;

	private Frame lf;

	private PaneLaunch pl;

	/**
	 * Starts the launcher on a fresh settings folder (the shipped default configuration);
	 * bNoConn stores sessions 1 and 2 (3270, VT) without auto-connect, as there is no host.
	 */
	private void start(boolean bNoConn) throws Exception {
		// Each start gets its own temporary settings folder, so no test sees schemes saved by
		// another.
		home = Files.createTempDirectory("jlaunch").toFile();
		if (bNoConn) {
			BundleTE b = new BundleTE(home.getPath());
			// Sessions 1 and 2 only; the bound is inclusive.
			for (int id = 1; id <= 2; id++) {
				// The scheme goes out to a PNode and back so that only AutoConn changes. Marking
				// it dirty makes saveScheme write it.
				SchSess s = (SchSess) b.getLaunchSess(id, null);
				PNode n = new PNode();
				s.save(n);
				n.writeBool("AutoConn", false, true);
				s.load(n);
				s.setDirty(true);
				b.saveScheme(s);
			}
			// Committed once, after both saves, so the launcher started below reads them.
			b.commit();
		}
		JLaunch.mainEx(new String[] { "-home", home.getPath() }, null, true);
		lf = (Frame) shown(PaneLaunch.class);
		pl = (PaneLaunch) find(lf, PaneLaunch.class);
	}

	@After
	public void end() throws Exception {
		// start may have failed before the launcher came up; then there is nothing to close.
		if (pl == null)
			return;
		// Sessions are closed first because a closed launcher only hides while sessions run. After
		// that, WINDOW_CLOSING disposes it, and the wait keeps the next test from finding the old
		// frame.
		pl.onCloseAll();
		waitFor(() -> pl.openSessions().length == 0);
		post(new WindowEvent(lf, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !lf.isDisplayable());
	}

	@Test(timeout = 60000)
	public void launcherShowsDefaultSessions() throws Exception {
		start(false);
		assertTrue(lf.isShowing());
		// Items are compared without their letter marks (see items), in list order.
		assertEquals(Arrays.asList("3270", "3270 Printer", "5250", "5250 Printer", "VT", "VT SSH"), items((List) find(pl,
				List.class)));
		assertTrue(HobContext.getFeature("bundleTE") instanceof BundleTE);
		assertEquals("1", HobContext.getFeature("SatMode"));
	}

	@Test(timeout = 60000)
	public void sessionWindowHasMenuToolbarOiaStatusBar() throws Exception {
		start(true);
		PaneSess a = open("3270");
		Frame f = a.getFrame();
		assertTrue(f.getTitle(), f.getTitle().startsWith("A. 3270"));
		assertTrue(f.getMenuBar().getMenuCount() > 0);
		assertTrue(((Container) find(f, TBPane.class)).getComponentCount() > 0);
		assertTrue(find(f, OiaPane.class).isShowing());
		waitFor(() -> find(f, StatusBar.class) != null);
		// the screen is drawn with the raster font
		waitFor(() -> ((PaneTxt) a.getPaneTE()).drawPane.rfr != null);
	}

	/** The editor's OK writes the edited scheme text: the running store and a new one read it. */
	@Test(timeout = 60000)
	public void optionsEditorSavesEdit() throws Exception {
		start(true);
		// act only queues the action, so the dialog is looked up afterwards by waiting for it.
		act(open("3270"), 821559424);
		Window d = shown(DlgOptions.class);
		Choice c = (Choice) find(d, Choice.class);
		TextArea t = (TextArea) find(d, TextArea.class);
		// Choice.select fires no ItemEvent, so the event is posted for the editor to load that
		// section's text. The loop does not break; the last "Conn:" item stays selected.
		for (int i = 0; i < c.getItemCount(); i++)
			if (c.getItem(i).startsWith("Conn:")) {
				c.select(i);
				post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i),
						ItemEvent.SELECTED));
			}
		// The text is filled on the event thread after the posted event, hence the wait.
		waitFor(() -> t.getText().contains("RemotePort=3270"));
		t.setText(t.getText().replace("RemotePort=3270", "RemotePort=3271"));
		// The first Button found in the dialog is taken to be OK.
		post(new ActionEvent(find(d, Button.class), ActionEvent.ACTION_PERFORMED, "")); // OK
		waitFor(() -> !d.isDisplayable());
		EventQueue.invokeAndWait(() -> {}); // after the OK handler, which saves and applies
		BundleTE live = (BundleTE) HobContext.getFeature("bundleTE");
		// The running bundle shows that the edit was applied. A fresh BundleTE on the same folder
		// shows that it was written.
		assertEquals(3271, ((SchConn) live.getScheme(229121, 1, null, null)).getSubConnection()
				.getSocketsData().getPort());
		assertEquals(3271, ((SchConn) new BundleTE(home.getPath()).getSchemeAsIs(229121, 1, null))
				.getSubConnection().getSocketsData().getPort());
	}

	@Test(timeout = 60000)
	public void aboutHelpKeypadSendActionOpen() throws Exception {
		start(true);
		PaneSess a = open("3270");
		act(a, 821559587);
		// Disposed at once so it cannot stand in front of later dialogs.
		shown(DlgAbout.class).dispose();
		act(a, 954728594);
		assertTrue(shown(KeyPadPane.class) instanceof Frame);

		// Help: the page is found and handed to the desktop browser, else to the platform's opener
		java.util.List<String> log = opened(() -> a.getSoul().performHA(HobAction.fromId(821559585)),
				"/HOBLinkJTerm.html");
		assertTrue(log.toString(), log.isEmpty());

		act(a, 821559305);
		shown(DlgSendAct.class).dispose();
	}

	/** Open Session and Switch To Session dialogs, and the jump keys, across two sessions. */
	@Test(timeout = 60000)
	public void openSwitchAndJump() throws Exception {
		start(true);
		PaneSess a = open("3270");
		// Open Session leaves out the session already open ("3270"), so index 3 of its list is
		// "VT".
		act(a, 821559297);
		Window d = shown(DlgSelectSession.class);
		List l = (List) find(d, List.class);
		assertEquals(Arrays.asList("3270 Printer", "5250", "5250 Printer", "VT", "VT SSH"), items(l));
		l.select(3);
		post(new ActionEvent(l, ActionEvent.ACTION_PERFORMED, "VT"));
		PaneSess b = session("VT");
		assertTrue(b.getFrame().getTitle().startsWith("B. VT"));

		// A is hidden first, so only the Switch To choice can make it shown again. That dialog
		// lists only the other open session.
		a.getFrame().setVisible(false);
		act(b, 821559298);
		Window d2 = shown(DlgSelectSession.class);
		List l2 = (List) find(d2, List.class);
		assertEquals(Arrays.asList("3270"), items(l2));
		l2.select(0);
		post(new ActionEvent(l2, ActionEvent.ACTION_PERFORMED, "3270"));
		waitFor(() -> a.getFrame().isShowing());

		// Each frame is hidden before its jump, so isShowing turns true only through the jump.
		a.getFrame().setVisible(false);
		act(b, 551747614); // Jump A
		waitFor(() -> a.getFrame().isShowing());
		b.getFrame().setVisible(false);
		act(a, 551747622); // Jump Next
		waitFor(() -> b.getFrame().isShowing());
	}

	/**
	 * A closed launcher only hides while sessions run; Show Launcher brings it back; Exit All
	 * closes every session and leaves a shown launcher; closing the last window ends it.
	 */
	@Test(timeout = 60000)
	public void showLauncherExitAllAndLastWindowEnds() throws Exception {
		start(true);
		PaneSess a = open("3270"), b = open("VT");
		// With sessions open, closing the launcher only hides it.
		post(new WindowEvent(lf, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !lf.isShowing());
		act(b, 821559303);
		waitFor(() -> lf.isShowing());

		// Exit All from A must close B's window too.
		act(a, 821559302);
		waitFor(() -> !a.getFrame().isDisplayable() && !b.getFrame().isDisplayable());
		waitFor(() -> pl.openSessions().length == 0);
		// Gives a delayed close of the launcher time to happen before it is checked as still
		// shown.
		Thread.sleep(300);
		assertTrue(lf.isShowing());

		PaneSess c = open("VT");
		// With one session left, closing the launcher hides it. Closing that session's window then
		// ends the launcher.
		post(new WindowEvent(lf, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !lf.isShowing());
		assertTrue(lf.isDisplayable());
		post(new WindowEvent(c.getFrame(), WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !lf.isDisplayable());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** Opens the session by a double-click (list action) in the launcher. */
	private PaneSess open(String name) throws Exception {
		List l = (List) find(pl, List.class);
		// The selection runs on the event thread as a click would, and the ActionEvent opens the
		// selected item.
		EventQueue.invokeAndWait(() -> l.select(items(l).indexOf(name)));
		post(new ActionEvent(l, ActionEvent.ACTION_PERFORMED, name));
		return session(name);
	}

	/** Waits until the session of that name is open and its window shown. */
	private PaneSess session(String name) throws Exception {
		SchemeSess s = null;
		SchemeSess[] all = pl.getAllSessions();
		for (int i = 0; i < all.length; i++)
			if (all[i].getSessName().equals(name))
				s = all[i];
		final SchemeSess fs = s;
		// The pane appears before its window shows, so both are polled.
		waitFor(() -> pl.find(fs) != null && pl.find(fs).getWin().isShowing());
		return pl.find(fs);
	}

	/** Performs the action on the event thread, as a menu item or key does. */
	private static void act(PaneSess ps, int id) {
		// invokeLater rather than invokeAndWait, so an action that shows a modal dialog does not
		// hold up the test thread.
		EventQueue.invokeLater(() -> ps.getSoul().performHA(HobAction.fromId(id)));
	}

	private static void post(AWTEvent e) {
		// Posted through the system queue so they are dispatched on the event thread like real
		// input.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	/** The list items without the session letter mark. */
	private static java.util.List<String> items(List l) {
		java.util.List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getItemCount(); i++)
			r.add(l.getItem(i).replaceFirst("^[A-Z]:", "").trim());
		return r;
	}
}
