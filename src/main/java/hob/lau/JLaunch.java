package hob.lau;

import hob.dhom.DhomSrv;
import hob.dhom.DhomThrd;
import hob.dhom.Idhom;
import hob.hlc.HlSet;
import hob.te.PaneSess;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The program's entry point: the launcher. It loads the user's settings, shows the sessions
 * (PaneLaunch) in a frame and ends when the last window, launcher or session, is closed.
 * <p>
 * It also serves the launcher's DHOM service (for hob.emudhom.EmuSystem) under both service
 * names that EmuSystem uses. Commands (request keys -&gt; reply keys; every reply has Res):
 * <ul>
 * <li>1 sessions information: -&gt; Cnt, and child nodes "0".."Cnt-1", each with the keys of
 * command 2</li>
 * <li>2 session information: ID, LO (owner; "" = the logged-on user) -&gt; ID, LO, Name, Typ
 * (0 display, 1 printer), Act (open), Status (RSession2.getStatus, if open), Port (its DHOM
 * port, if open)</li>
 * <li>3 start session: ID, LO, Typ, Act (true: only an open session) -&gt; Port; the session is
 * opened unless it is open already (Typ does not select anything)</li>
 * <li>4 close session: ID, LO, Typ -&gt; Res (true if it was open)</li>
 * <li>7 quit: closes all sessions and ends the launcher</li>
 * </ul>
 */
public class JLaunch implements Idhom {

	/** The launcher's settings/logon service; null when running standalone. */
	public static HlSet m_hlSet;

	/** The DHOM service names EmuSystem connects to. */
	private static final String[] SERVICES = { "H_DHOM_JTERM", "H_DHOM_TE" };

	/** The running launcher of this process, or null. */
	private static JLaunch current;

	private final boolean bEmbedded;

	private final BundleTE bundle;

	private final PaneLaunch panel;

	private Frame frame;

	private final Vector servers = new Vector();

	private boolean bQuit;

	public static void main(String[] args) {
		mainEx(args, null, false);
	}

	/**
	 * Starts the launcher in this process; if it runs already, shows it.
	 * 
	 * @param args
	 *            command line ("-home &lt;folder&gt;" selects the settings folder) or null
	 * @param applet
	 *            the applet to show the launcher in, or null for its own frame
	 * @param bEmbedded
	 *            true when started by another program (EmuSystem): closing the last window then
	 *            ends the launcher, not the process
	 */
	public static synchronized void mainEx(String[] args, Applet applet, boolean bEmbedded) {
		// A second start only shows the running launcher; its args and applet are ignored. This
		// static synchronized method and exit() lock the same class object, so a launcher can
		// start again after exit.
		if (current != null) {
			current.panel.setVisible(true);
			return;
		}
		// Runs before the constructor, which reads CHM.m_OurHome.
		CHM.setSysParam(args, applet);
		current = new JLaunch(applet, bEmbedded);
	}

	private JLaunch(Applet applet, boolean bEmbedded) {
		this.bEmbedded = bEmbedded;
		bundle = new BundleTE(CHM.m_OurHome);
		HobContext.setFeature("bundleTE", bundle);
		HobContext.setFeature("image.dir", "/hob/images/");
		// not "0": the rights come from the user's settings (HobAction.getRights)
		HobContext.setFeature("SatMode", "1");
		panel = new PaneLaunch(bundle);
		panel.onLastClosed = new Runnable() {
			public void run() {
				// Exits when a quit was requested, in an applet (no frame), or when the launcher
				// frame is hidden; while the frame is shown, the launcher stays after the last
				// session closes.
				if (bQuit || frame == null || !frame.isShowing())
					exit();
			}
		};
		if (applet != null) {
			applet.setLayout(new BorderLayout());
			applet.add(panel, BorderLayout.CENTER);
			applet.validate();
		} else {
			frame = new Frame(CHM.getResourceString(Svc.getResourceBundle((byte) 2), "\u0300"));
			frame.add(panel, BorderLayout.CENTER);
			frame.setIconImage(Svc.getImg(null, Svc.getSessionImageName(0, false, false), false,
					getClass(), false));
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// With sessions open, the frame only hides; the last closing session then ends
					// the launcher.
					if (panel.openSessions().length == 0)
						exit();
					else
						frame.setVisible(false);
				}
			});
			frame.setSize(360, 320);
			frame.setVisible(true);
		}
		// Each name gets its own server; one that fails to start is logged and the other still
		// runs.
		for (int i = 0; i < SERVICES.length; i++) {
			try {
				DhomSrv srv = new DhomSrv(this, CHM.m_OurHome);
				srv.start(0, CHM.get_startup().distdhom);
				srv.register(SERVICES[i]);
				servers.addElement(srv);
			} catch (Exception e) {
				Log.ds_log.m_log(null, 900, "Launcher DHOM service " + SERVICES[i]
						+ " not started", null, e);
			}
		}
	}

	/** Ends the launcher: stops its DHOM service, closes its frame and, standalone, the process. */
	private void exit() {
		synchronized (JLaunch.class) {
			// exit can be reached from the quit thread and from the last closing session; only the
			// first call does the work.
			if (current != this)
				return;
			current = null;
		}
		for (int i = 0; i < servers.size(); i++)
			((DhomSrv) servers.elementAt(i)).stop();
		if (frame != null)
			frame.dispose();
		// Embedded, the host program keeps its process.
		if (!bEmbedded)
			System.exit(0);
	}

	// ---- DHOM service ---------------------------------------------------------------------

	public void onConnect(DhomThrd client, Vector userData) {
	}

	public void onDisconnect(DhomThrd client, Vector userData) {
	}

	public void notifyClient(DhomThrd client, Vector userData, Vector params) {
	}

	public int onCmd(DhomThrd client, Vector userData, short cmd, PNode req, PNode reply,
			DataInputStream rawIn, DataOutputStream rawOut) {
		boolean res = true;
		SchemeSess s = null;
		if (cmd >= 2 && cmd <= 4) {
			// An ID that is not stored yields the default scheme with id 0, so Res is false for
			// it.
			s = (SchemeSess) bundle.getScheme(32768, req.readInt("ID", 0), req.readString("LO",
					""), null);
			res = s.getID() != 0;
		}
		PaneSess ps = s == null ? null : panel.find(s);
		switch (cmd) {
		case 1:
			SchemeSess[] all = panel.getAllSessions();
			reply.writeInt("Cnt", all.length, 0);
			for (int i = 0; i < all.length; i++)
				sessionInfo(all[i], reply.getNode(String.valueOf(i)));
			break;
		case 2:
			if (res)
				sessionInfo(s, reply);
			break;
		case 3:
			// With Act true, only an open session counts and nothing is started.
			if (res && ps == null && !req.readBool("Act", false)) {
				panel.load(s);
				ps = panel.find(s);
			}
			// Res is false and Port is 0 when the session is not open or has no DHOM port.
			res = ps != null && ps.getDhomPort() > 0;
			reply.writeInt("Port", res ? ps.getDhomPort() : 0, 0);
			break;
		case 4:
			res = ps != null && ps.close();
			break;
		case 7:
			// Set first, so that onLastClosed exits even while the launcher frame is shown.
			bQuit = true;
			new Thread("Launcher-quit") {
				public void run() {
					try {
						// let the reply go out first
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (panel.openSessions().length == 0)
						exit();
					else
						panel.onCloseAll();
				}
			}.start();
			break;
		default:
			// Unknown commands return 2 and write no Res.
			return 2;
		}
		reply.writeBool("Res", res, false);
		return 1;
	}

	/** Writes the information of session s (see command 2) into n. */
	private void sessionInfo(SchemeSess s, PNode n) {
		PaneSess ps = panel.find(s);
		n.writeInt("ID", s.getID(), 0);
		n.writeString("LO", s.member.getMID(), "");
		n.writeString("Name", s.getSessName(), "");
		n.writeInt("Typ", ((SchSess) s).getSessType(), 0);
		n.writeBool("Act", ps != null, false);
		if (ps != null) {
			n.writeInt("Status", ps.getStatus(), 0);
			n.writeInt("Port", ps.getDhomPort(), 0);
		}
	}
}
