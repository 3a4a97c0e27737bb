package hob.lau;

import hob.hlc.HlSet;
import hob.te.HobAction;
import hob.te.PaneSess;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.logging.Log;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The launcher panel: the configured sessions in a list (an open session is shown with its
 * session letter), and the buttons Open (or double-click), Options and Close all. It starts the
 * sessions and keeps the list of the open ones.
 */
public class PaneLaunch extends Panel implements ActionListener, StatusListener {

	/** Read-only user: macro recording and options are disabled in the sessions. */
	public boolean bReadOnly;

	/** A session uses the applet's area (never: every session opens its own frame). */
	public boolean win_used;

	/** The session whose window is active, or null. */
	public RSession2 activeSession;

	/** Session name -> Integer protocol, for sessions that connected through a backup. */
	public Hashtable backupConns = new Hashtable();

	/** The settings service of the launcher (JLaunch.m_hlSet; null standalone). */
	public HlSet hlSet;

	/** MID of the logged-on user. */
	public String smMID;

	private final BundleTE bundle;

	/** Open sessions (PaneSess). */
	private final Vector open = new Vector();

	/** Sessions in list order. */
	private SchemeSess[] listed = new SchemeSess[0];

	private final List list = new List(12);

	private final Button btnOpen, btnOptions, btnCloseAll;

	/** Called when the last session has closed (or null). */
	Runnable onLastClosed;

	public PaneLaunch(BundleTE bundle) {
		this.bundle = bundle;
		hlSet = JLaunch.m_hlSet;
		smMID = bundle.getLUMID();
		setLayout(new BorderLayout());
		btnOpen = new Button(HobAction.fromId(821559297).fullName);
		btnOptions = new Button(HobAction.fromId(821559424).fullName);
		btnCloseAll = new Button(HobAction.fromId(821559302).fullName);
		Panel btns = new Panel(new FlowLayout());
		btns.add(btnOpen);
		btns.add(btnOptions);
		btns.add(btnCloseAll);
		add(list, BorderLayout.CENTER);
		add(btns, BorderLayout.SOUTH);
		list.addActionListener(this);
		btnOpen.addActionListener(this);
		btnOptions.addActionListener(this);
		btnCloseAll.addActionListener(this);
		enableBtns();
	}

	/** Returns all configured sessions. */
	public SchemeSess[] getAllSessions() {
		// bLoad true fills tag.scheme with the live cached scheme, the same object that load() and
		// find() compare with equals.
		SchemeTag[] t = bundle.getSchemes(32768, 2, 0, true);
		SchemeTag.sort(t, true);
		SchemeSess[] r = new SchemeSess[t.length];
		for (int i = 0; i < t.length; i++)
			r[i] = (SchemeSess) t[i].scheme;
		return r;
	}

	/** Returns the open sessions. */
	public SchemeSess[] getOpenSessions() {
		PaneSess[] p = openSessions();
		SchemeSess[] r = new SchemeSess[p.length];
		for (int i = 0; i < p.length; i++)
			r[i] = (SchemeSess) p[i].getSessTag().scheme;
		return r;
	}

	public boolean isSessionOpen(SchemeSess s) {
		return find(s) != null;
	}

	/**
	 * Starts the session s in its own frame, or brings it to the front when it is open already.
	 */
	public void load(SchemeSess s) {
		PaneSess ps = find(s);
		if (ps != null) {
			toFront(ps);
			return;
		}
		SchemeTag tag = new SchemeTag(32768, s.getID(), s.member.getMID(), s.getSessName());
		// The live scheme from the bundle, so find() matches this session by the same object that
		// getAllSessions lists.
		tag.scheme = bundle.getScheme(32768, tag.schemeID, tag.member, null);
		try {
			ps = new PaneSess(tag, this, bundle);
		} catch (Exception e) {
			Log.ds_log.m_log(null, 900, "Cannot open session " + tag.name, null, e);
			return;
		}
		Frame f = new Frame();
		f.add(ps, BorderLayout.CENTER);
		// If initialization fails, the frame is disposed and the session never enters open.
		if (!ps.initialize(f)) {
			f.dispose();
			return;
		}
		// Added before it starts, so its status changes can find and remove it.
		open.addElement(ps);
		// a hidden session runs without a visible window (DHOM can show it)
		f.setVisible(!((SchSess) tag.scheme).isSessHidden());
		ps.start();
		ps.notifyStatus(this);
		enableBtns();
	}

	/** Brings the windows of the given sessions (SchemeSess) to the front. */
	public void activate(Vector sessions) {
		for (int i = 0; i < sessions.size(); i++) {
			PaneSess ps = find((SchemeSess) sessions.elementAt(i));
			if (ps != null)
				toFront(ps);
		}
	}

	/** Brings the window of the session with that session number to the front. */
	void activate(int sessNum) {
		PaneSess[] p = openSessions();
		for (int i = 0; i < p.length; i++)
			if (p[i].getSoul().getSessionNumber() == sessNum)
				toFront(p[i]);
	}

	/** Closes all sessions. */
	public void onCloseAll() {
		PaneSess[] p = openSessions();
		for (int i = 0; i < p.length; i++)
			p[i].close();
	}

	/**
	 * Refreshes the session list and the buttons, on the event thread once shown (a closing
	 * session calls it from its own thread), so the list is not changed while it is painted.
	 */
	public void enableBtns() {
		// Before the panel is displayable, as in the constructor, it runs directly.
		if (isDisplayable() && !EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					enableBtns();
				}
			});
			return;
		}
		SchemeSess[] all = getAllSessions();
		PaneSess[] p = openSessions();
		// list and listed change together under this lock, so actionPerformed maps a selected
		// index to the right session.
		synchronized (list) {
			int sel = list.getSelectedIndex();
			list.removeAll();
			for (int i = 0; i < all.length; i++) {
				PaneSess o = find(all[i]);
				// Unopened sessions get four spaces so their names line up with the four-character
				// prefix of open ones; session number 2 shows as "C:  ".
				list.add((o == null ? "    " : (char) ('A' + o.getSoul().getSessionNumber()) + ":  ")
						+ all[i].getSessName());
			}
			listed = all;
			// The previous selection index is kept while it is still in range; otherwise the first
			// entry is selected.
			if (sel >= 0 && sel < all.length)
				list.select(sel);
			else if (all.length > 0)
				list.select(0);
		}
		btnOpen.setEnabled(all.length > 0);
		btnOptions.setEnabled(all.length > 0 && !bReadOnly);
		btnCloseAll.setEnabled(p.length > 0);
	}

	/** Shows or hides the launcher; shown, it also shows and raises its frame. */
	public void setVisible(boolean b) {
		super.setVisible(b);
		Frame f = b ? AHM.getNearestFrame(this) : null;
		if (f != null && getParent() != null) {
			f.setVisible(true);
			f.toFront();
		}
	}

	public void actionPerformed(ActionEvent e) {
		SchemeSess s;
		synchronized (list) {
			int i = list.getSelectedIndex();
			s = i < 0 ? null : listed[i];
		}
		if (e.getSource() == btnCloseAll)
			onCloseAll();
		else if (s == null)
			return;
		else if (e.getSource() == btnOptions) {
			// Options are only for the logged-on user's own sessions or those whose isRepEdit is
			// true; others get a message.
			if (bundle.getLUMID().equalsIgnoreCase(s.member.getMID()) || s.isRepEdit())
				bundle.editSession(s, AHM.getNearestFrame(this));
			else
				MessageDialog.messageBox(this, CHM.getResourceString(Svc
						.getResourceBundle((byte) 4), "\u0120"));
			enableBtns();
		} else if (!s.isSessRep())
			load(s);
	}

	/** Drops a session that has closed; after the last one, runs onLastClosed. */
	public void sessionChanged(RSession2 s) {
		if (s.getStatus() != 6)
			return;
		boolean last;
		synchronized (open) {
			open.removeElement(s);
			last = open.isEmpty();
		}
		enableBtns();
		// Run outside the lock, since it may end the launcher.
		if (last && onLastClosed != null)
			onLastClosed.run();
	}

	/** Returns the open session of the session scheme s, or null. */
	PaneSess find(SchemeSess s) {
		PaneSess[] p = openSessions();
		for (int i = 0; i < p.length; i++)
			if (s.equals(p[i].getSessTag().scheme))
				return p[i];
		return null;
	}

	PaneSess[] openSessions() {
		synchronized (open) {
			// A copy taken under the lock, so callers can iterate while sessions close and remove
			// themselves.
			PaneSess[] r = new PaneSess[open.size()];
			open.copyInto(r);
			return r;
		}
	}

	private static void toFront(PaneSess ps) {
		Component w = ps.getWin();
		// Session windows that are not frames are left as they are.
		if (w instanceof Frame) {
			Frame f = (Frame) w;
			// An iconified frame is restored first, because toFront alone does not deiconify it.
			if (f.getState() == Frame.ICONIFIED)
				f.setState(Frame.NORMAL);
			f.setVisible(true);
			f.toFront();
			ps.getPaneTE().requestFocus();
		}
	}
}
