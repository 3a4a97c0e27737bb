package hob.te;

import hob.comm.DSSUP;
import hob.dhom.DhomSrv;
import hob.dhom.DhomThrd;
import hob.dhom.Idhom;
import hob.hlc.HlSetsvc;
import hob.lau.BundleTE;
import hob.lau.DlgAbout;
import hob.lau.MemberTE;
import hob.lau.PaneLaunch;
import hob.lau.RSession2;
import hob.lau.SchSess;
import hob.lau.Scheme;
import hob.lau.SchemeSess;
import hob.lau.SchemeTag;
import hob.lau.StatusListener;
import hob.lau.Svc;
import hob.tools.AHM;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.DblBuffPanel;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.ImgButton;
import hob.tools.ImgViewer;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.Pane;
import hob.tools.TBPane;
import hob.tools.Timer;
import hob.tools.TimerHandler;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The many interfaces let one object be registered with every source it listens to: Comm
 * (CommListener, PSListener), the bundle (BundleListener), its own Timer objects (TimerHandler),
 * the keyboard while keys are intercepted (KybDst), DhomSrv (Idhom), the frame (WindowListener,
 * FocusListener) and menu items copied by getMenu (ActionListener); run() is the body of the
 * shutdown thread started by onExitSession.
 */
public class PaneSess extends Container implements Idhom, RSession2,
		CommListener, KybDst, PSListener, BundleListener, TimerHandler,
		ActionListener, ComponentListener, FocusListener, WindowListener,
		Runnable {

	/**
	 * dbPanel holds tbPane at NORTH and docPane at CENTER; dbPanelOIA holds the OIA pane, the
	 * status bar and, when there is no status bar, the secure icon. Both switch double buffering
	 * together from the "rdblbuff" option in prInit and rsOthers.
	 */
	private DblBuffPanel dbPanel, dbPanelOIA;

	/**
	 * Identifies this session's scheme; rsSess replaces its scheme field when the session scheme's
	 * timestamp changes, so code reading schemeTag.scheme sees the edited session.
	 */
	protected SchemeTag schemeTag;

	/**
	 * Launcher panel shared by all sessions: used for session lists, loading and activating
	 * sessions, the read-only flag, the activeSession field and enableBtns at the end of shutdown.
	 */
	public PaneLaunch lPanel;

	// status listeners can be registered to get any significant
	// status changes in his progress
	protected Vector statusListeners = new Vector();

	// obj for handling comm events
	protected Soul soul = null;

	/**
	 * Null until initialize runs; methods that may run earlier test getFrame() before touching it.
	 */
	protected Frame sFrame = null;

	/**
	 * Extended window state read from the "Style" entry in userset.hxml by initialize and applied
	 * in start(); 0 is the non-maximized value.
	 */
	protected int sFrmStyle = 0;

	// Menu bar
	protected MenuBar menuBar = null;

	// Tool bar
	protected TBPane toolBar = null;

	/**
	 * Visibility flag flipped by onToggleToolbar; it starts from the toolbar setting so the first
	 * toggle hides a shown toolbar.
	 */
	private boolean bToolbar = true;

	// Status bar
	protected StatusBar statusBar = null;

	/**
	 * Holds paneTE when the display scheme does not auto-size the font and the pane's preferred
	 * size exceeds its current size; rsDisp, switchPane and componentResized move paneTE in and
	 * out of it.
	 */
	protected ScrollPane scrollPane;

	/**
	 * PaneTxt for display sessions and PanePrn otherwise, created by createPaneTE and never
	 * replaced in this class.
	 */
	protected PaneTE paneTE = null;

	protected PaneTE paneFL = null;

	/**
	 * The pane currently added to docPane and registered with Comm and the bundle; switchPane
	 * compares against it so a repeated switch to the same pane does nothing.
	 */
	protected PaneTE currentPane = null;

	protected OiaPane oiaPane = null;

	protected BundleTE bundle;

	/**
	 * Macro player and recorder bound to soul; throughout this class macro states 0 and 5 count as
	 * idle and any other state blocks starting a new macro.
	 */
	protected Macro macro;

	protected FontMgr fontManager;

	/**
	 * Same font directory as fontManager, but a separate instance; only PaneTxt receives it.
	 */
	protected FontMgr fontManagerAPL;

	/**
	 * Tree loaded from userset.hxml; reloaded both in initialize and in saveUserSet so a save
	 * merges with what other sessions wrote meanwhile.
	 */
	protected PNode nodeSet = null;

	/**
	 * Stays true after a backup-connection message for a hidden session, so later -5 events with a
	 * differing scheme name skip the message; for visible sessions it is reset right after the
	 * message box closes.
	 */
	protected boolean bProcessingConnection = false;

	/**
	 * Created once and reused by onKeypad(false) and registered as a bundle listener; defKeypad is
	 * created anew on every onKeypad(true).
	 */
	protected KeyPadPane keypad = null;

	protected KeyPadPane defKeypad = null;

	protected Pane docPane = null; // main document pane

	protected Pane tbPane = null;

	/**
	 * Each row holds the component at index 0 and its action string at index 1, as returned by
	 * schTB.getTogButts and schMenu.getTogItms; both stay null until the toolbar or menu is built,
	 * and every loop over them checks for null first.
	 */
	private Object toggleBtn[][] = null, // toggle buttons array
			toggleMenu[][] = null; // toggle menus array

	/**
	 * Image for secure connections; m_update_statusbar passes it to the status bar, and connectUI
	 * docks it at EAST of dbPanelOIA only while no status bar exists. It is null when the image
	 * cannot be loaded.
	 */
	private ImgViewer imSecure;

	// Resource Bundles
	private ResourceBundle resComm, resSess, resLaunch;

	// Name and port of the connected host
	private String str_hostname = "";

	/**
	 * Host and port saved by connectWith just before connecting, so the status bar shows what was
	 * actually dialled, including values typed into the prompt dialog.
	 */
	private int im_hostport = 0;

	/**
	 * -1 while open, 5 once run() starts closing, 6 after cleanup; getStatus reports 5 and 6
	 * directly instead of the connection state.
	 */
	private int iCloseState = -1;

	/**
	 * Set by onDisconnect and run when a disconnect is pending; macroUI calls disconnect() on the
	 * next macro state other than 1 and 8, which lets a disconnect macro finish before the line
	 * drops. disconnect() clears it first.
	 */
	private boolean bDisconnecting = false;

	// flag indicating that disconnection was requested by user
	// via toolbar disconnect button or menu option
	private boolean bUserDisconnect = false;

	/**
	 * False while bundle.editSession runs, so a second onOptions call during the edit beeps and
	 * shows a message instead of opening another editor.
	 */
	private boolean editClosed = true;

	/**
	 * Reported to DHOM clients as "CommErr" by readOIA; set on connect failures and reset at the
	 * start of every connectWith.
	 */
	private boolean bCommError = false;

	/**
	 * Marks a failure noted by doCommEvent; the next -11 event turns it into a backupConnection
	 * attempt and clears it.
	 */
	private boolean bDiscError = false;

	/**
	 * ndxPool is the pool position of the assigned connection scheme and tmpndxPool the next one
	 * to try; backupConnection stops cycling once the two are equal.
	 */
	private int ndxPool, tmpndxPool;

	/**
	 * When true setWindowTitle changes nothing and returns false, letting a caller hold its own
	 * title.
	 */
	private boolean winTtlLock = false;

	/** Properties loaded used for Communication **/
	protected Properties props = null;

	/**
	 * -1 until onOptions reads the protocol; onConnect, rsConn and doCommEvent use it to move the
	 * HlSetsvc session status from the old protocol to the new one.
	 */
	protected int currProtocol = -1;

	// ****************************************
	// Used to hold the last information specified
	private String ftPCname;

	private String ftHOSTname;

	/**
	 * Taken lazily from the session's scheme tag on the first transfer, then kept from whatever
	 * the transfer dialog returned, so the last choice is offered next time.
	 */
	private SchemeTag ftSCHtag;

	private SchSess session;

	/**
	 * The connection scheme in use; onConnect may swap it for a random pool entry or the first
	 * available scheme, and doCommEvent compares its name with schConnLast.
	 */
	private SchConn schConn;

	private SchDisp schDisp;

	/**
	 * The scheme last handed to connectWith, which may be a pool backup; read by the -5 and -4
	 * branches of doCommEvent for names and protocol, and null until the first connectWith.
	 */
	private SchConn schConnLast = null;

	private SchOthers schOthers;

	private SchMenu schMenu;

	private SchTBar schTB;

	private SchColor schColor;

	private SchAPI schApi;

	private SchConnPool schPool;

	private SchKeyPad schKeypad;

	/**
	 * Timestamps of the cached schemes; each rs* method reloads its scheme only when the bundle
	 * reports a different timestamp. tsDisplay is not set in prInit, so it starts at 0.
	 */
	private int tsSess, tsConn, tsDisplay, tsOthers, tsMenu, tsTB, tsColor,
			tsApi, tsPool, tsKeypad;

	/**
	 * When it fires, onTimer reconnects only if the session is no longer connected; onPSUpdate and
	 * disconnect kill it.
	 */
	protected Timer connTimer;

	/**
	 * Auto-reconnect delay timer. While it exists onConnect does nothing and onConnectDisconnect
	 * chooses onDisconnect, which kills it.
	 */
	private Timer ackTimer;

	/**
	 * Countdown message shown alongside ackTimer when the delay is longer than one second;
	 * disposed whenever the timer is killed.
	 */
	private ShowTimerMsg ackTimerMsg;

	/**
	 * Idle-disconnect timer, killed and recreated on every screen update while connected, so it
	 * only fires after discDelay minutes without updates.
	 */
	private Timer discTimer;

	/**
	 * Created at most once per connection by onPSUpdate; disconnect kills it and sets it to null
	 * so the next connection can create it again.
	 */
	private Timer keepaliveTimer;

	// The time to wait for host communication
	protected int connDelay;

	/**
	 * discDelay and keepAliveDelay are multiplied by 60000 when timers are built, so they are
	 * minutes; ackDelay is multiplied by 1000, so it is seconds.
	 */
	private int discDelay;

	private int keepAliveDelay;

	// The time to wait for user acknowledgment
	private int ackDelay;

	// DHOM
	private DhomSrv dhom = null;

	/**
	 * Port returned by DhomSrv.start; stays 0 if the server failed to start.
	 */
	private int dhomPort = 0;

	// save the bounds for the last used session frame to be used with
	// setWndState
	private Rectangle lastSessFsize = null;

	// contains the active scheme for each scheme id
	private Scheme activeSchemes[] = new Scheme[18];

	// counter for keeping number of sessions locking the keyboard
	private int cntKeybLock = 0;

	// counter for keeping number of thrds hooking close
	private int cntCloseNotify = 0;

	/**
	 * The single DHOM client receiving key notifications; startKEYSnotify refuses a second client
	 * while this is set.
	 */
	private DhomThrd objClientKeys = null;

	/**
	 * Keyboard destination saved when interception starts and restored when it stops; keys the
	 * client should not receive, and keys sent by sendKeys, are routed to it.
	 */
	private KybDst originalTarget = null;

	// keys type to be intercepted based on startKEYSnotify()
	private int keyTypeKI = 0;

	// lock used to synchronize access to keys interception variables
	// (objClientKeys, originalTarget, keyTypeKI)
	private Object lockKI = new Object();

	/**
	 * run() waits on this while a macro started by a DHOM client is active; playMacro calls
	 * notifyAll after the macro call returns.
	 */
	private Object dhomMcrLock = new Object();

	/**
	 * Both fields implement the OIA rule in onPSUpdate: nLastKeybState remembers the last reported
	 * keyboard state, and the flag is true only when the new state crosses between zero and
	 * non-zero.
	 */
	private boolean bMustSendNotif_PS_OIA = false;

	private int nLastKeybState = 0;

	/**
	 * Ensures the connection macro plays once per connection; it is cleared on the -10, -6 and -11
	 * events and before backup attempts.
	 */
	private boolean bPlayedConnMacro = false;

	/**
	 * Throws whatever prInit throws, including the exception raised when the connection scheme has
	 * no sub-connection, so no half-built session is returned.
	 */
	public PaneSess(SchemeTag sTag, PaneLaunch panel, BundleTE bundleTE)
			throws Exception {
		this.schemeTag = sTag;
		this.lPanel = panel;
		this.bundle = bundleTE;
		resComm = Svc.getResourceBundle((byte) 0);
		resSess = Svc.getResourceBundle((byte) 4);
		resLaunch = Svc.getResourceBundle((byte) 2);
		prInit();
	}

	/**
	 * Order matters: soul comes first because Macro, the panes and setActiveConnScheme use it; the
	 * session scheme is read before getScheme is called, since getScheme falls back to it; the
	 * missing-connection check runs before any layout or DHOM work. A DhomSrv failure is only
	 * logged and the session still builds.
	 */
	private void prInit() throws Exception {

		soul = new Soul(this);

		addFocusListener(this);

		dbPanel = new DblBuffPanel();
		dbPanelOIA = new DblBuffPanel();
		scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

		tbPane = Pane.createPane();
		tbPane.setLayout(new BorderLayout());
		docPane = Pane.createPane();
		docPane.setLayout(new BorderLayout());
		macro = new Macro(soul, bundle, this);
		// Get the instance of the FontMgr that will be used for "Normal"
		// characters
		fontManager = new FontMgr("/hob/fonts");
		fontManagerAPL = new FontMgr("/hob/fonts");

		// Read straight from the bundle because getScheme cannot be used before session exists.
		session = (SchSess) bundle.getScheme(32768,
				schemeTag.schemeID, schemeTag.member, null);

		// getScheme keeps only the low byte: 228613 & 0xFF is 5, so slot 4 of activeSchemes is
		// checked; it is empty at this point, so every call here returns the session's assigned
		// scheme.
		schDisp = (SchDisp) getScheme(228613);
		schConn = (SchConn) getScheme(229121);
		soul.setActiveConnScheme(schConn);
		schOthers = (SchOthers) getScheme(229133);
		schMenu = (SchMenu) getScheme(229135);
		schTB = (SchTBar) getScheme(229124);
		schColor = (SchColor) getScheme(229132);
		schPool = (SchConnPool) getScheme(14);
		// Printer sessions never load the API and keypad schemes, so schApi and schKeypad stay
		// null there; onBundleChange skips rsKeypad and rsHllapi for them for that reason.
		if (session.isDisplay()) {
			schApi = (SchAPI) getScheme(3346);
			schKeypad = (SchKeyPad) getScheme(228616);
		}

		tsSess = session.getTimeStamp();
		tsConn = schConn.getTimeStamp();
		tsOthers = schOthers.getTimeStamp();
		tsMenu = schMenu.getTimeStamp();
		tsTB = schTB.getTimeStamp();
		tsColor = schColor.getTimeStamp();
		tsPool = schPool.getTimeStamp();
		if (session.isDisplay()) {
			tsApi = schApi.getTimeStamp();
			tsKeypad = schKeypad.getTimeStamp();
		}

		// double buffering is switched off when the "rdblbuff" option is set
		String val = schOthers.getVal("rdblbuff");
		// Double buffering stays on when the option is absent (null) or has any value other than
		// "Yes" in any letter case.
		dbPanel.setDblBuff(val == null
				|| !val.equalsIgnoreCase("Yes"));
		dbPanelOIA
				.setDblBuff(val == null
						|| !val.equalsIgnoreCase("Yes"));

		// Do not continue if there is no connection scheme assigned to this
		// sess
		if (schConn.getSubConnection() == null) {
			// Hidden sessions report to the console instead of opening a dialog; the same pattern
			// is used by every user message in this class.
			if (session.isSessHidden())
				System.out.println(CHM.getResourceString(resSess,
						"\u0114"));
			else
				MessageDialog.messageBox(AHM.getNearestFrame(PaneSess.this),
						CHM.getResourceString(resSess,
								"\u0114"),
						196609);
			throw new Exception(CHM.getResourceString(resSess,
					"\u0114"));
		}

		setLayout(new BorderLayout());
		dbPanel.setLayout(new BorderLayout());
		dbPanelOIA.setLayout(new BorderLayout());

		// The OIA panel at SOUTH keeps the status line below the document area regardless of
		// window height.
		add(dbPanel, BorderLayout.CENTER);
		add(dbPanelOIA, BorderLayout.SOUTH);

		String str_feat = (String) HobContext.getFeature("eclipse");
		// The "eclipse" feature only selects which resource key names the secure image; a missing
		// image leaves imSecure null, which connectUI checks.
		if (str_feat != null && str_feat.equals("yes"))
			imSecure = createImgViewer("z", (String) HobContext
					.getFeature("image.dir"), false);
		else
			imSecure = createImgViewer("y", (String) HobContext
					.getFeature("image.dir"), false);

		// tbPane is added before createPaneTE because switchPane calls validate on this container;
		// docPane is added last, after switchPane has already put the pane into it.
		dbPanel.add(tbPane, BorderLayout.NORTH);
		createPaneTE(schemeTag);
		createOIAPane(schemeTag);
		dbPanel.add(docPane, BorderLayout.CENTER);

		// Create and register communication listener
		soul.getComm().addCommListener(this);
		soul.getComm().addPSListener(this);

		// Register with bundle
		bundle.addBundleListener(this);
		// oiaPane gets bundle changes directly; paneTE was already registered by switchPane, and
		// keypads register themselves in onKeypad.
		bundle.addBundleListener(oiaPane);
		addComponentListener(this);

		// DHOM
		boolean bAccForeignConn = CHM.get_startup().distdhom;
		// Port 0 is passed to start and the port actually in use comes back; the distdhom startup
		// setting decides whether foreign connections are accepted.
		try {
			dhom = new DhomSrv(this, CHM.m_OurHome);
			dhomPort = dhom.start(0, bAccForeignConn);
			Log.ds_log.m_log(null, 300, "PaneSess - prInit(), "
					+ "creating DhomSrv=" + System.identityHashCode(dhom)
					+ " succeded with port=" + dhomPort + " - hashcode="
					+ System.identityHashCode(this), null, null);
		} catch (Exception e) {
			System.out.println("DHOM start failed");
			e.printStackTrace();
			Log.ds_log.m_log(null, 300,
					"PaneSess - prInit(), creating DhomSrv failed - hashcode="
							+ System.identityHashCode(this), null, null);
		}
	}

	/**
	 * Returns false for a null frame or when the bundle has no free session number, showing a
	 * message for the latter; otherwise binds the frame, restores saved state and builds the
	 * window chrome, and returns true.
	 */
	public boolean initialize(Frame frm) {
		if (frm == null)
			return false;
		sFrame = frm;
		sFrame.addWindowListener(this);
		sFrame.addFocusListener(this);

		// -1 means no session number is free; the number taken here is released by freeSessNum at
		// the end of run().
		int sessNum = bundle.getValidSessNum(schemeTag.schemeID);
		if (sessNum == -1) {
			MessageDialog.messageBox(frm, CHM.getResourceString(resSess,
					"\u011f"));
			return false;
		}

		soul.setSessionNumber(sessNum);
		String startupPath = CHM.m_OurHome + File.separatorChar;
		try {
			// A missing or unreadable file yields an empty PNode, so every read below returns its
			// default: a fresh setup opens at 0,0 with 800x600, or 800x300 for a printer pane.
			nodeSet = CHM.getPNode(startupPath + "userset.hxml");
		} catch (Exception e) {
			nodeSet = new PNode();
		}
		nodeSet.bXML = false;
		// Same key layout as saveUserSet writes, e.g. member "M" and scheme id 3 give
		// JTE\M\3\Session.
		PNode nodeSess = nodeSet.getNode("JTE\\"
				+ schemeTag.member + "\\" + schemeTag.schemeID
				+ "\\" + "Session");

		// restore the saved window bounds
		if (HobContext.getFeature("eclipse") == null) {
			int x = nodeSess.readInt("X", 0), y = nodeSess
					.readInt("Y", 0), width = nodeSess
					.readInt("WIDTH", 800), height;
			if (paneTE instanceof PanePrn) {
				height = nodeSess.readInt("HEIGHT", 300);
			} else {
				height = nodeSess.readInt("HEIGHT", 600);
			}
			sFrame.setBounds(x, y, width, height);
		}

		// 0 indicated non maximized
		sFrmStyle = nodeSess.readInt("Style", 0);
		ftPCname = nodeSess.readString("LclFile", "");
		ftHOSTname = nodeSess.readString("RemFile", "");

		createMenuBar(schOthers.wMenu);
		bToolbar = schOthers.wTlbar;
		createToolbar(schOthers.wTlbar);
		createTitle(schOthers.wTtlbar, schOthers.wTtlStr);
		createStatusbar(schOthers.wStbar);

		// The icon is set only for other osType values or osSubType values besides 0 and 1;
		// Svc.getImg gets a default image name matching the session type as fallback.
		if (CHM.osType != 0
				|| (CHM.osSubType != 0 && CHM.osSubType != 1)) {
			String imgname = session.getImageName();
			String defimg = Svc.getSessionImageName(session.getSessType(),
					false, false);
			getFrame().setIconImage(
					Svc.getImg(imgname, defimg, false, getClass(), false));
		}
		
		// Sets the connect/disconnect button and menu item to the current, not yet connected,
		// state and validates the toolbar.
		connectUI();
		
		// A keypad marked permanent in the keypad scheme opens with the window.
		if (session.isDisplay() && schKeypad.perm) {
			Log.ds_log.m_log(null, 300,
					"Panesess initialize() calling onKeypad(false) SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);
			onKeypad(/* bDefault */false);
		}
		
		paneTE.setParentFrame(frm);

		// Publishes paneTE in HobContext under a key built from the session name; onKeypad
		// publishes keypads the same way.
		HobContext.setFeature("HOB_paneTE" + session.name, paneTE);
		return true;
	}

	/**
	 * Gets the schemeTag associated with the session
	 * 
	 * @return session scheme id
	 */
	public SchemeTag getSessTag() {
		return schemeTag;
	}

	/**
	 * Returns the status of the session
	 * 
	 * @return session status
	 */
	public int getStatus() {
		// 5 and 6 come from iCloseState during and after shutdown; otherwise 2 means connected and
		// 0 not connected.
		if (iCloseState == 5)
			return 5;
		if (iCloseState == 6)
			return 6;
		return soul.isConnected() ? 2 : 0;
	}

	/**
	 * Maps the emulation type to a launcher resource string; unknown types get the same string as
	 * type 0.
	 */
	public String getProtocol() {
		switch (soul.getEmuType()) {
		case -2:
			return resLaunch.getString(";");
		case 0:
			return resLaunch.getString("<");
		case 1:
			return resLaunch.getString("@");
		case 2:
			return resLaunch.getString("A");
		case 3:
			return resLaunch.getString("B");
		case 4:
			return resLaunch.getString("C");
		case 5:
			return resLaunch.getString("D");
		case 6:
			return resLaunch.getString("E");
		case 7:
			return resLaunch.getString("J");
		default:
			return resLaunch.getString("<");
		}
	}

	public int getDhomPort() {
		return dhomPort;
	}

	public Container getDockPane() {
		return docPane;
	}

	public PaneTE getPaneTE() {
		return paneTE;
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

	public Soul getSoul() {
		return soul;
	}

	public BundleTE getBundle() {
		return bundle;
	}

	public Frame getFrame() {
		return sFrame;
	}

	/**
	 * returns an active scheme with the specified scheme id and owner
	 * 
	 * @param typ -
	 *            scheme id
	 * @return active scheme with the specified scheme id and owner, if there is
	 *         no active scheme, the assigned scheme is returned
	 */
	public Scheme getScheme(int typ) {
		// Example: getScheme(229121) gives 229121 & 0xFF = 1, so slot 0; a type whose low byte is
		// 0, such as 32768, gives -1 and always goes to the session. An override set by the DHOM
		// setScheme command wins over the assigned scheme.
		int type = (typ & 0xFF) - 1;
		if (type >= 0 && type < activeSchemes.length
				&& activeSchemes[type] != null)
			return activeSchemes[type];
		else
			// The active Scheme by definition is the one
			// assigned to the session
			return session.getScheme(bundle, typ);
	}

	/**
	 * Starts the session thread.
	 * */
	public void start() {
		// Recover maximized status
		C_jvmsupport.get_tools().m_set_extended_state(sFrame, sFrmStyle, null);

		// Start thread that loads all the System data
		SessThrd sessThrd = new SessThrd(session, this);
		// The loader thread gets a name and priority 3; the caller then sleeps half a second
		// before asking for focus, and an interrupt only shortens that pause.
		sessThrd.setName("PaneSess-1");
		sessThrd.setPriority(3);
		sessThrd.start();
		try {
			SessThrd.sleep(500);
		} catch (InterruptedException e) {
		}

		paneTE.requestFocus();
		// get caps lock status
		try {
			// Toolkit.getLockingKeyState can throw UnsupportedOperationException on platforms that
			// do not support it, hence the catch of Throwable; the keyboard then keeps its
			// previous caps-lock value.
			soul.getKeyboard().bo_capslock = sFrame.getToolkit()
					.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
		} catch (Throwable e) {
		}

	}

	/**
	 * Creates the menu based on the menu setting
	 * 
	 * @param bVisible
	 *            menu setting - visibility; valid values: true visible; false
	 *            not visible
	 * @see SchMenu#wMenu
	 */
	private void createMenuBar(boolean bVisible) {
			// The menu variant is 0 for display sessions and 1 for printer sessions; toggleMenu is
			// refreshed only when the menu is visible, so a hidden menu leaves the previous array
			// in place.
			if (bVisible) {
				menuBar = schMenu.getMenuBar(session.isDisplay() ? 0 : 1, this);
				toggleMenu = schMenu.getTogItms();
				// Install the menu in the Frame
				if (getFrame() != null) {
					getFrame().setMenuBar(menuBar);
				}
			} else {
				if (getFrame() != null)
					getFrame().setMenuBar(null);
			}

			// disable macro recording without macro right or for read only
			// sessions
			if (!getBundle().hasRight(228619)
					|| lPanel.bReadOnly) {
				if (toggleMenu != null) {
					boolean bEnable = true;
					String val = schOthers
							.getVal("menu");
					if (val != null)
						bEnable = !val.equalsIgnoreCase("Yes");
					for (int i = 0; i < toggleMenu.length; i++) {
						String actStr = (String) toggleMenu[i][1];
						if (actStr.equals(HobAction.fromId(
								820510978).toActStr())) {
							MenuItem miMacRec = (MenuItem) toggleMenu[i][0];
							if (bEnable)
								miMacRec.setEnabled(false);
							break;
						}
					}
				}
			}

			// In read-only mode the options item is disabled by the same "menu" rule.
			if (lPanel.bReadOnly) {
				if (toggleMenu != null) {
					boolean bEnable = true;
					String val = schOthers
							.getVal("menu");
					if (val != null)
						bEnable = !val.equalsIgnoreCase("Yes");
					for (int i = 0; i < toggleMenu.length; i++) {
						String actStr = (String) toggleMenu[i][1];
						if (actStr.equals(HobAction.fromId(
								821559424).toActStr())) {
							MenuItem miOptions = (MenuItem) toggleMenu[i][0];
							if (bEnable)
								miOptions.setEnabled(false);
							break;
						}
					}
				}
			}
	}

	/**
	 * Creates the toolbar based on the toolbar setting
	 * 
	 * @param bVisible
	 *            toolbar setting - visibility; valid values: true - visible;
	 *            false - not visible
	 * @see SchMenu#wTlbar
	 */
	private void createToolbar(boolean bVisible) {

		// Any existing toolbar is removed first so a rebuild after a scheme change never leaves
		// two toolbars in tbPane.
		if (bVisible) {
			// remove any existing toolbar first
			if (toolBar != null)
				tbPane.remove(toolBar);

			toolBar = schTB.getTBar(session.isDisplay() ? 0 : 1, this);
			toggleBtn = schTB.getTogButts();
			tbPane.add(toolBar, BorderLayout.CENTER);

			repaint();

		} else {
			// remove the toolbar from the frame
			if (toolBar != null && toolBar.getParent() == tbPane) {
				tbPane.remove(toolBar);
				toolBar = null;
				repaint();
			}
		}

		// disable macro recording without macro right or for read only
		// sessions
		if (!getBundle().hasRight(228619) || lPanel.bReadOnly) {
			if (toggleBtn != null) {
				boolean bEnable = true;
				String val = schOthers.getVal("menu");
				if (val != null)
					bEnable = !val.equalsIgnoreCase("Yes");
				for (int i = 0; i < toggleBtn.length; i++) {
					String actStr = (String) toggleBtn[i][1];
					if (actStr.equals(HobAction.fromId(
							820510978).toActStr())) {
						ImgButton ibMacRec = (ImgButton) toggleBtn[i][0];
						if (bEnable)
							ibMacRec.setEnabled(false);
					}
				}
			}
		}

		if (lPanel.bReadOnly) {
			if (toggleBtn != null) {
				boolean bEnable = true;
				String val = schOthers.getVal("menu");
				if (val != null)
					bEnable = !val.equalsIgnoreCase("Yes");
				for (int i = 0; i < toggleBtn.length; i++) {
					String actStr = (String) toggleBtn[i][1];
					if (actStr.equals(HobAction.fromId(
							821559424).toActStr())) {
						ImgButton ibOptions = (ImgButton) toggleBtn[i][0];
						if (bEnable)
							ibOptions.setEnabled(false);
					}
				}
			}
		}
		
	}

	/**
	 * switchPane registers the new pane with Comm and the bundle and places it in docPane or
	 * scrollPane.
	 */
	private void createPaneTE(SchemeTag sTag) {
			// Get the PaneTE obj
			if (session.isDisplay())
				paneTE = new PaneTxt(soul, fontManager, fontManagerAPL, sTag,
						dbPanel);
			else
				paneTE = new PanePrn(soul);
			switchPane(paneTE);
	}

	private void createOIAPane(SchemeTag sTag) {
		// Registered with Comm here and with the bundle in prInit.
		oiaPane = new OiaPane(soul, fontManager, sTag);
		soul.getComm().addPSListener(oiaPane);
		dbPanelOIA.add(oiaPane, BorderLayout.CENTER);
	}

	/**
	 * The format passes through soul.replaceArgs; a hidden title bar or a null result sets an
	 * empty title. setWindowTitle(null) calls back here, which never loops because only non-null
	 * titles are passed on.
	 */
	private void createTitle(boolean bVisible, String rFormat) {
			if (bVisible) {
				// determine the title
				String title = soul.replaceArgs(rFormat);
				if (title != null) {
					setWindowTitle(title);
					return;
				}
			}
			setWindowTitle("");
	}

	/**
	 * The status bar is changed on the AWT event thread, immediately if already there and
	 * otherwise queued, so when called from another thread statusBar may still hold the old value
	 * when this returns.
	 */
	private void createStatusbar(final boolean bo_visible) {

		final PaneSess ds_thispanesess = this;

		Runnable ds_createsb = new Runnable() {
			public void run() {
				if (bo_visible) {
					if (statusBar != null)
						dbPanelOIA.remove(statusBar);
					statusBar = new StatusBar();

					// Add it to SOUTH so its always located at bottom...
					dbPanelOIA.add(statusBar, java.awt.BorderLayout.SOUTH);
					ds_thispanesess.repaint();
				} else {
					if (statusBar != null
							&& statusBar.getParent() == dbPanelOIA) {
						dbPanelOIA.remove(statusBar);
						statusBar = null;
						ds_thispanesess.repaint();
					}
				}
			}
		};

		if (EventQueue.isDispatchThread())
			ds_createsb.run();
		else
			EventQueue.invokeLater(ds_createsb);

	}

	/**
	 * Rebuilds the status bar from scratch; called by connectUI after every connection change.
	 */
	public void m_update_statusbar() {
		// update status bar if not destroyed
		if (statusBar == null)
			return;
		statusBar.m_clear();

		Comm ds_comm = soul.getComm();
		if (ds_comm.isConnected()) {

			statusBar.m_set_conn_state(true);

			SubConn subconn = schConn.getSubConnection();
			if (subconn != null) {
				statusBar.m_set_host(str_hostname);

				// The port is left out for secure SSH connections; the LU name is shown only for
				// emulation type 1.
				if (!ds_comm.isSecureSSH()) {
					statusBar.m_set_port(Integer.toString(im_hostport));
				}
			}

			// show the LU name for emulation type 1
			if (ds_comm.getEmuType() == 1)
				statusBar.m_set_LU(ds_comm.ds.m_getSLUname());

			statusBar.m_set_printer(this.session.isPrinter());

			// ok, now the secure SSL/SSH stuff
			if (ds_comm.isSecure() || ds_comm.isSecureSSH())
				statusBar.m_set_secure(imSecure);

		} else
			// tell the statusbar that we are not connected
			statusBar.m_set_conn_state(false);
	}

	/**
	 * Sets the window title based on the title setting <br>
	 * 
	 * @param title
	 *            title setting - visibility and format; <br>
	 * @return true - window title was set<br>
	 *         false - window title was not set (winTtlLock is true)
	 * @see SchOthers#wTtlbar
	 */
	public boolean setWindowTitle(String title) {
		// Check if anyone locked the window title
		if (!winTtlLock) {
			// If we were asked to reset the title bar
			// then we need to get it from the other's settings
			if (getFrame() != null) {
				// null asks for the title to be rebuilt from the title settings, which ends with a
				// non-null string.
				if (title == null) {
					createTitle(schOthers.wTtlbar, schOthers.wTtlStr);
				} else {
					// set the title
					if (title.length() > 0
							&& schOthers.wTtlStr
									.equals("#SessionID# #SessionName#")) {
						title += " - ";
						title += CHM.getResourceString(resSess,
								"e");
					}

					getFrame().setTitle(title);
				}
			}
			return true;
		}

		// We can not set the title bar
		return false;
	}

	/**
	 * Locks the window title
	 * 
	 * @param flag
	 *            true - lock window title; <br>
	 *            false - unlock window title
	 */
	public void setWinTtlLock(boolean flag) {
		winTtlLock = flag;
	}

	/**
	 * Invoke requested command
	 * 
	 * @param idCmd
	 *            command id requested
	 */
	public boolean doCommand(int idCmd) {
		// Session-level commands are handled here and anything else goes to paneTE.doCommand,
		// whose result is returned. Cases that open a dialog set paneTE.bDialog afterwards.
		switch (idCmd) {

		// TAB
		case 820510728:
			onToggleOTF();
			break;

		// COMMUNICATION
		case 821559393:
		// Both the connect and the disconnect command toggle, because connectUI swaps one for the
		// other as the state changes.
		case 821559394:
			onConnectDisconnect();
			break;
		case 820510802:
			onTransferFile(false);
			paneTE.bDialog = true;
			break;
		case 820510801:
			onTransferFile(true);
			paneTE.bDialog = true;
			break;

		// WINDOW
		case 955777328:
			onToggleToolbar();
			break;
		case 954728592:
			Log.ds_log.m_log(null, 300,
					"Panesess doCommand() - calling onKeypad(false) SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);
			onKeypad(/* bDefault */false);
			paneTE.bDialog = true;
			break;
		case 954728594:
			Log.ds_log.m_log(null, 300,
					"Panesess doCommand() - calling onKeypad(true) SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);
			onKeypad(/* bDefault */true);
			paneTE.bDialog = true;
			break;

		// SESSION
		case 821559297:
			onOpenSession();
			paneTE.bDialog = true;
			break;
		case 821559298:
			onSwitchToSession();
			paneTE.bDialog = true;
			break;
		case 821559301:
			onExitSession();
			break;
		case 821559302:
			onExitAllSession();
			break;
		case 821559424:
			onOptions();
			paneTE.bDialog = true;
			break;
		case 821559303:
			onShowLauncher();
			break;
		case 821559305:
			onSendAction();
			paneTE.bDialog = true;
			break;

		// MACRO
		case 820510978:
			onMacroRecord();
			paneTE.bDialog = true;
			break;
		case 820510977:
			onMacroPlay((byte) 1);
			paneTE.bDialog = true;
			break;
		case 820510980:
			onMacroStop();
			break;
		case 820510979:
			onMacroPause();
			break;
		case 820510981:
			onMacroPlay((byte) 8);
			paneTE.bDialog = true;
			break;

		// HELP
		case 821559585:
			onHelpTopics();
			paneTE.bDialog = true;
			break;
		case 821559587:
			onAbout();
			paneTE.bDialog = true;
			break;

		default:
			return paneTE.doCommand(idCmd);
		}
		return true;
	}

	/**
	 * Returns false if a macro is already running (state not 0 or 5), if play refuses the scheme,
	 * or on any exception, which is logged; on success the UI switches to state 1.
	 */
	public boolean doMacro(int macroId, String member) {
		Scheme schSelected;
		try {
			// skip the request if there is a macro running
			if (macro.getMacroState() != 0
					&& macro.getMacroState() != 5)
				return false;

			schSelected = bundle.getScheme(228619, macroId,
					member, null);
			Log.ds_log.m_log("hob.macro", 800, "Play macro: '"
					+ schSelected.name + "'", null, null);
			if (!macro.play(schSelected, (byte) 1))
				return false;
			macroUI(1);
		} catch (Exception ds_e) {
			Log.ds_log.m_log(null, 900, "Cannot play macro '"
					+ member + "' (" + ds_e.getMessage() + ")",
					1002, null);
			return false;
		}
		return true;
	}

	/**
	 * Invoke requested function key
	 * 
	 * @param idFk
	 *            function key id
	 */
	public boolean doLocalFK(int idFk) {
		// Local function keys for this session; unlisted codes go to paneTE.doLocalFK.
		switch (idFk) {
		case 551747601:
			onPopupMenu();
			break;
		// This key is consumed with no action and true is returned, so paneTE never sees it.
		case 551747602:
			break;
		case 551747603:
			onConnectDisconnect();
			break;
		case 551747604:
			onDisconnect();
			break;
		case 551747605:
			onConnect();
			break;
		case 551747614:
			onJumpA();
			break;
		case 551747615:
			onJumpB();
			break;
		case 551747616:
			onJumpC();
			break;
		case 551747617:
			onJumpD();
			break;
		case 551747618:
			onJumpE();
			break;
		case 551747619:
			onJumpF();
			break;
		case 551747620:
			onJumpG();
			break;
		case 551747621:
			onJumpH();
			break;
		case 551747622:
			onJumpNext();
			break;

		default:
			return paneTE.doLocalFK(idFk);
		}
		return true;
	}

	/**
	 * Opens a subwindow showing all sessions that are runnable, not representor
	 * sessions and sessions that are currently running - user can click on one
	 * or more of them, individually or with multiple selection, and the
	 * SessionTE object will be created correspondingly.
	 */
	public void onOpenSession() {
		// Representor sessions and sessions already open are filtered out before the dialog; a
		// null selection loads nothing.
		SchemeSess sData[] = lPanel.getAllSessions();
		Vector v = new Vector();
		for (int i = 0; i < sData.length; i++) {
			if (!sData[i].isSessRep() && !lPanel.isSessionOpen(sData[i]))
				v.addElement(sData[i]);
		}
		sData = new SchemeSess[v.size()];
		v.copyInto(sData);

		DlgSelectSession dlg = new DlgSelectSession(getFrame(), false, sData);
		Vector selected = dlg.getSelected();
		if (selected != null) {
			for (int i = 0; i < selected.size(); i++) {
				lPanel.load((SchemeSess) selected.elementAt(i));
			}
		}
	}

	/**
	 * Opens a subwindow showing sessions currently running (besides the current
	 * one) - user can click on one. Clicking on one of them will bring to front
	 * and focus on its winFrame - if multiple selected then of course all
	 * selected windows will be brought to front.
	 */
	public void onSwitchToSession() {
		SchemeSess sData[] = lPanel.getOpenSessions();
		Vector v = new Vector();
		for (int i = 0; i < sData.length; i++) {
			// The own session is left out by comparing schemes with equals.
			if (!sData[i].equals(schemeTag.scheme))
				v.addElement(sData[i]);
		}
		sData = new SchemeSess[v.size()];
		v.copyInto(sData);

		DlgSelectSession dlg = new DlgSelectSession(getFrame(), true, sData);
		Vector selected = dlg.getSelected();
		if (selected != null) {
			lPanel.activate(selected);
		}
	}

	/**
	 * Used to close the session
	 */
	public void onExitSession() {
		// In an applet, a session not shown in its own window gives the applet area back to the
		// launcher before shutdown starts. Every call starts a new shutdown thread running run().
		Applet applet = (Applet) HobContext.getFeature("applet");
		if (!session.isNewWindow() && applet != null) {
			lPanel.win_used = false;
			applet.remove(this);
			applet.setLayout(new BorderLayout());
			applet.add(lPanel, BorderLayout.CENTER);
			applet.validate();
		}

		// Do the shut down process in a separate thread
		Thread shutDown = new Thread(this, "ShutDown-1");
		shutDown.start();
	}

	/**
	 * Used to close all the sessions
	 */
	private void onExitAllSession() {
		lPanel.onCloseAll();
	}

	/**
	 * Shows the Session Launcher Panel
	 */
	public void onShowLauncher() {
		// Outside an applet the launcher is shown and focused; inside an applet it cannot be
		// shown, so the user hears a beep and gets a message.
		if (HobContext.getFeature("applet") == null) {
			// Just show the Launcher Panel
			lPanel.setVisible(true);
			lPanel.requestFocus();
			if (lPanel.getParent() != null) {
				lPanel.getParent().validate();
				lPanel.getParent().requestFocus();
			}
		} else {
			// In the applet case the Launcher Panel is not shown,
			// a message is displayed instead
			Toolkit.getDefaultToolkit().beep();
			MessageDialog.messageBox(this, CHM.getResourceString(resSess,
					"\u0125"));
		}
	}

	private void onSendAction() {
		try {
			// getScheme(6) reads slot 5 before falling back to the session's keyboard scheme; any
			// failure only prints to the console.
			Dialog dlg = new DlgSendAct(AHM
					.getNearestFrame(PaneSess.this), bundle, soul,
					(SchKeyboard) getScheme(6));
			AHM.centerComponent(dlg);
			dlg.setVisible(true);
		} catch (Exception e) {
			System.out.println("Failed to load 'Send Action' box : ");
		}
	}

	/**
	 * Used to transfer a file
	 * 
	 * @param bUpload -
	 *            true if upload
	 */
	public void onTransferFile(boolean bUpload) {
		// Without bHoby2 a running transfer only brings its window forward. With bHoby2 an
		// 80-character status line is read and the request is dropped when the character at index
		// 7 is 'S'.
		if (!soul.bHoby2) {
			// switch focus and make transfer window visible if a transfer is in
			// progress
			if (soul.isFTinProgress()) {
				soul.getFTobj().getFTwin().setVisible(true);
				return;
			}
		} else {
			// if no action discard the request
			char OIAtext[] = new char[80];
			soul.getComm().ds.getstatusline(80, OIAtext);
			if (OIAtext[7] == 'S')
				return;
		}

		try {
			if (ftSCHtag == null)
				ftSCHtag = session.getSchemeTag(228611);

			FTParam ftParam = new FTParam(AHM.getNearestFrame(this),
					bUpload, soul, true);

			// remember last local/remote files
			ftParam.setLocalName(ftPCname);
			ftParam.setRemoteName(ftHOSTname);
			ftParam.setSCHtag(ftSCHtag);

			ftParam.setVisible(true);
			// -1 discards everything; 0 keeps the names and scheme entered for next time but
			// starts nothing; other values start the transfer.
			if (ftParam.getAccepted() == -1)
				return;

			ftPCname = ftParam.getLocalName();
			ftHOSTname = ftParam.getRemoteName();
			ftSCHtag = ftParam.getSCHtag();

			if (ftParam.getAccepted() == 0)
				return;

			SchFT schFT = (SchFT) bundle.getSchemeAsIs(
					228611, ftSCHtag.schemeID,
					ftSCHtag.member);
			soul.getComm().onStartFT(AHM.getNearestFrame(PaneSess.this),
					bUpload, ftPCname, ftHOSTname, schFT);
		} catch (Exception e) {
			// An exception whose message equals this resource string is the cancel path and is
			// silent; any other error shows a message.
			if (CHM.getResourceString(resSess, "f")
					.equals(e.getMessage()))
				// user aborted by pressing cancel
				return;
			if (session.isSessHidden())
				System.out.println(CHM.getResourceString(resSess,
						"\u0100"));
			else
				MessageDialog.messageBox(AHM.getNearestFrame(PaneSess.this),
						CHM.getResourceString(resSess,
								"\u0100"),
						196609);
		}

	}

	/**
	 * Connects to the host if disconnected, based on the connection scheme of
	 * the session or, with random connect, a scheme picked from the connection
	 * pool. If no connection scheme is assigned the first available one is
	 * used.
	 */
	public synchronized void onConnect() {

		// make sure the communication object is available
		try {
			// getComm can throw RuntimeException, e.g. during shutdown; the request is then
			// silently dropped.
			soul.getComm();
		} catch (RuntimeException ds_exp) {
			return;
		}

		// Nothing happens while connected or while an auto-reconnect timer is pending.
		if (!soul.getComm().isConnected() && ackTimer == null) {
			props = null;

			if (session.m_bRandconn && schPool.getNumConn() != 0) {
				// Math.round of random()*n yields 0..n and n is folded onto 0. With n = 3: [0,0.5)
				// and [2.5,3) give 0, [0.5,1.5) gives 1, [1.5,2.5) gives 2, so each index has the
				// same chance.
				int choice = Long.valueOf(
						Math.round(Math.random() * schPool.getNumConn()))
						.intValue();

				if (choice == schPool.getNumConn())
					choice = 0;
				SchemeTag sTag = schPool.getConnTag(choice);
				schConn = (SchConn) bundle.getScheme(
						229121, sTag.schemeID, sTag.member,
						null);
			} else
				schConn = (SchConn) getScheme(229121);

			// An ID of 0 means no connection scheme is assigned: the first available one is
			// assigned to the session; if none exists the user is asked, answer 4 opens the
			// options, and the UI is refreshed without connecting.
			if (schConn.getID() == 0) {
				SchemeTag[] schTags = bundle.getSchemes(
						229121, 2, 0, false);
				if (schTags.length > 0) {
					session.setSchemeTag(229121,
							schTags[0].schemeID, schTags[0].member);
					// update session scheme
					schConn = (SchConn) getScheme(229121);
				} else {
					if (session.isSessHidden())
						System.out.println(CHM.getResourceString(resSess,
								"\u010c"));
					else {
						// if there is no conn scheme ask
						// user to open connection dialog
						int ans = MessageDialog.messageBox(AHM
								.getNearestFrame(PaneSess.this),
								CHM.getResourceString(resSess,
										"\u010c"),
								12);
						if (ans == 4)
							onOptions();
					}
					connectUI(/* bo_dovalidate */false);
					return;
				}
			}

			// The HlSetsvc status moves from the old protocol to the new one only once
			// currProtocol is known and differs.
			if (currProtocol != getProtTyp(schConn.getProtocolType())
					&& currProtocol != -1) {
				HlSetsvc.updateSessionStatus(Svc.EMU_to_I_V_Convert(currProtocol),
						false);
				currProtocol = getProtTyp(schConn.getProtocolType());
				HlSetsvc.updateSessionStatus(Svc.EMU_to_I_V_Convert(currProtocol),
						true);
			}
			// Recording the timestamp here keeps rsConn from treating this connection scheme as a
			// fresh edit.
			tsConn = getScheme(229121).getTimeStamp();

			// Get the Communication Delay
			ackDelay = schConn.timeOutConn;
			connDelay = schConn.timeOutAck;
			discDelay = schConn.timeOutDisc;
			keepAliveDelay = schConn.timeOutKeepAlive;

			// paneTE reloads its connection settings before connectWith starts the connection.
			paneTE.loadConnInfo();

			// Sets the backup cursor one past the assigned entry, wrapping: with 3 entries and the
			// assigned one at index 2, ndxPool is 2 and tmpndxPool 0.
			if (schPool.getNumConn() != 0) {
				ndxPool = schPool.indexOfTag(session
						.getSchemeTag(229121));
				tmpndxPool = ndxPool;
				tmpndxPool = (tmpndxPool + 1) % schPool.getNumConn();
			}
			connectWith(schConn);
			connectUI(/* bo_dovalidate */false);
		}
	}

	/**
	 * Connects to the host or disconnects from the host depending on current
	 * connection status and acts similar to onConnect or onDisconnect
	 * 
	 * @see #onConnect
	 * @see #onDisconnect
	 */
	public synchronized void onConnectDisconnect() {
		// make sure the communication object is available
		try {
			soul.getComm();
		} catch (RuntimeException ds_exp) {
			return;
		}

		if (!soul.getComm().isConnected() && ackTimer == null) {
			onConnect();
		} else {
			onDisconnect();
		}
	}

	// Creates a protocol with a certain connection from the pool
	private boolean connectWith(SchConn connectionScheme) {

		// save the last Conn used
		schConnLast = connectionScheme;
		soul.getComm().schConn = connectionScheme;

		boolean componentAvailable = false;

		// check for permission
		switch (getProtTyp(connectionScheme.getProtocolType())) {
		case -2:
		case 1:
			if (bundle.hasRight(20))
				componentAvailable = true;
			break;
		case 2:
			if (bundle.hasRight(21))
				componentAvailable = true;
			break;
		case 3:
			if (bundle.hasRight(22))
				componentAvailable = true;
			break;
		case 4:
			if (bundle.hasRight(23))
				componentAvailable = true;
			break;
		case 5:
			if (bundle.hasRight(24))
				componentAvailable = true;
			break;
		case 6:
			if (bundle.hasRight(25))
				componentAvailable = true;
			break;
		case 7:
			if (bundle.hasRight(27))
				componentAvailable = true;
			break;
		default:
			break;
		}
		// Reset here so only a failure of this attempt is reported as "CommErr".
		bCommError = false;

		if (!componentAvailable) {
			String msg = CHM.getResourceString(resSess,
					"\u0121");
			Object[] args = { connectionScheme.getName() };
			msg = CHM.msgFormat(msg, args);
			if (session.isSessHidden())
				System.out.println(msg);
			else
				MessageDialog.messageBox(AHM
						.getNearestFrame(PaneSess.this), msg,
						196609);
			return true;
		}

		SocketsData socks = connectionScheme.getSubConnection()
				.getSocketsData();

		// Check if connection scheme is prompt me for host and port
		if (socks != null && socks.isPmptHost() && !connectionScheme.bWSPAuth) {

			try {
				boolean bSSH = false;
				if (getProtTyp(connectionScheme.getProtocolType()) == 3) {
					if (((SCVTTELNET) connectionScheme.getSubConnection()).ssh)
						bSSH = true;
				}

				Applet applet = (Applet) HobContext.getFeature("applet");
				Frame parent = AHM.getNearestFrame(this);
				// A session embedded in an applet without its own window gets a new Frame as
				// parent for the dialog.
				if (!session.isNewWindow() && applet != null)
					parent = new Frame();
				DlgPrompt dlgPrompt = new DlgPrompt(parent,
						socks.getHostName(), bSSH ? "" : String.valueOf(socks
								.getPort()));
				dlgPrompt.setVisible(true);
				socks = dlgPrompt.getSocketsData();
			} catch (Exception e) {
				System.out.println(e);
			}

		}

		try {

			if (socks != null) {

				// Comm and keyboard are rebuilt when the protocol differs from the current
				// emulation or is -2; the listeners are then added again to the new Comm, each
				// removed first so none is registered twice.
				if (getProtTyp(connectionScheme.getProtocolType()) != soul
						.getEmuType()
						|| getProtTyp(connectionScheme.getProtocolType()) == -2) {

					soul.destroyKeyboard();
					soul.destroyComm();
					soul.getComm().removePSListener(oiaPane);
					soul.getComm().addPSListener(oiaPane);
					soul.getComm().addCommListener(this);
					if (paneTE != null) {
						soul.getComm().removePSListener(paneTE);
						soul.getComm().addPSListener(paneTE);
					}
					soul.getComm().addPSListener(this);

					soul
							.getComm()
							.loadDS(
									getProtTyp(connectionScheme
											.getProtocolType()));

				}
				str_hostname = socks.getHostName();
				im_hostport = socks.getPort();
				// connect runs under this object's monitor, the same one used by the synchronized
				// onConnect and windowClosing.
				synchronized (this) {

					soul.getComm().connect(socks.getHostName(),
							socks.getPort(),
							connectionScheme.getSubConnection().security);
					soul.setActiveConnScheme(connectionScheme);
				}

				// note that comm failure will not get here...
				// and will be caught by the catch statement

				connectUI(/* bo_dovalidate */false);

			}
		}

		// -------------------------------
		// Communication problem handlers
		// -------------------------------
		catch (HOBException ds_e) {
			// The HOBException's message is kept for getLastErrorMsg and a -4 event is fired with
			// its error code, so doCommEvent shows the error and may try a backup.
			bCommError = true;
			Log.ds_log.m_log(null, 900, "Connection failed: " + ds_e,
					null, null);
			// store translated msg in comm to be retrieved from
			// getLastErrorMsg()
			soul.getComm().setLastErrorMsg(ds_e.getMessage());
			soul.getComm().fireCommEvent(-4,
					ds_e.error_code);
			return false;
		}

		catch (Throwable ds_e) {
			Log.ds_log.m_log(null, 900, "Connection failed: " + ds_e,
					null, null);
			String szError = ds_e.getMessage();
			if (szError == null)
				szError = ds_e.toString();
			bCommError = true;
			// The code after the last '-' becomes the cause, e.g. a message "HSSL-RET-42" yields
			// 42; other messages fire -4 with cause 0.
			if (szError.startsWith("HSSL-RET")
					|| szError.startsWith("HSSH-RET")) {
				int i = szError.lastIndexOf('-');
				// Get the error code located at the end of the error message
				szError = szError.substring(i + 1, szError.length());
				int iError = Integer.parseInt(szError);
				// store translated msg in comm to be retrieved from
				// getLastErrorMsg()
				soul.getComm().setLastErrorMsg(ds_e.getMessage());
				soul.getComm()
						.fireCommEvent(-4, iError);
			} else {
				soul.getComm().fireCommEvent(-4, 0);
			}

			return false;
		}

		// Change title bar
		createTitle(schOthers.wTtlbar, schOthers.wTtlStr);
		return true;
	}

	// If there is a connection pool, then get the next Connection scheme
	public void backupConnection() {
		if (schPool.getNumConn() != 0 && tmpndxPool != ndxPool) {
			if (tmpndxPool < schPool.getNumConn()) {
				SchemeTag sTag = schPool.getConnTag(tmpndxPool);
				tmpndxPool++;
				connectWith((SchConn) bundle.getScheme(
						229121, sTag.schemeID, sTag.member,
						null));
			} else
				if ((CHM.showCommError(
					   /* blocked */0,
					   /* ncont */CHM.getResourceString(resSess, "\u0203"), 
					   /* title */null, 
					   /* phase */null, 
					   /* bTryAgain */ true,
					   /* lPanel */this, /*msg*/null) 
					   & 0x200) != 0) {

					soul.handleHA(HobAction.fromToken("connect"));
				} else
					tmpndxPool = ndxPool; // start over
		} else if (session.isAutoConn() && ackDelay > 0) {
			if (ackTimer != null) {
				ackTimer.kill();
				ackTimer = null;
				if (ackTimerMsg != null) {
					ackTimerMsg.disposeMsg();
					ackTimerMsg = null;
				}
			}
			if (ackDelay > 1) {
				ackTimerMsg = new ShowTimerMsg(
						AHM.getNearestFrame(PaneSess.this),
						CHM.getResourceString(resSess,
								"\u0204"), ackDelay);
			}
			ackTimer = new Timer(this, ackDelay * 1000, true);
		}
	}

	/**
	 * Performs the disconnect calling the disconnect() <br>
	 * If close on disconnect is set to true onExitSession() will be called<br>
	 * If there is a disconnect macro play it else go to disconnect()
	 * 
	 * @see Comm#disconnect
	 */
	public void onDisconnect() {

		// bDisconnecting is set first so that when a disconnect macro runs, macroUI calls
		// disconnect() after the macro leaves its playing states; without a macro disconnect()
		// runs at once and clears the flag.
		try {
			bDisconnecting = true;
			Scheme schSelected = getScheme(32771);
			// If the Session is set for close on disconnect
			if (session.isCloseOnDisc())
				onExitSession();
			else // Check if there is macro scheme to be run
			if (schSelected != null && schSelected.getID() != 0) {
				Log.ds_log.m_log("hob.macro", 800, "Execute macro: '"
						+ schSelected.name + "'", null, null);
				macro.play(schSelected, (byte) 1);
			}
			// regular disconnect procedure
			else
				disconnect();
		} catch (RuntimeException ds_exp) {
			return;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects from the host
	 * 
	 * @see Comm#disconnect
	 */
	private void disconnect() {
		// Cleared before disconnecting so macroUI, called while the state changes, does not start
		// a second disconnect.
		bDisconnecting = false;
		try {
			Comm comm = soul.getComm();
			// disconnects the comm
			if (comm.isConnected()) {
				comm.disconnect();
				connectUI(/* bo_dovalidate */false);
			}
			// Kills any pending timers
			if (ackTimer != null) {
				ackTimer.kill();
				ackTimer = null;
				if (ackTimerMsg != null) {
					ackTimerMsg.disposeMsg();
					ackTimerMsg = null;
				}
			}
			if (connTimer != null) {
				connTimer.kill();
				connTimer = null;
			}
			if (discTimer != null) {
				discTimer.kill();
				discTimer = null;
			}
			if (keepaliveTimer != null) {
				keepaliveTimer.kill();
				keepaliveTimer = null;
			}
		} catch (RuntimeException ds_exp) {
			return;
		}
	}

	/**
	 * Displays the session properties
	 */
	public void onOptions() {
		// Editing is allowed when the bundle's LUMID equals the session's member (ignoring case)
		// or the session allows representor edits; otherwise, or while another edit is open, the
		// user gets a beep and a message.
		int location = -1;

		SchemeSess sData = (SchemeSess) schemeTag.scheme;
		SchemeSess allSess[] = lPanel.getAllSessions();
		// get the allSessions location obj
		for (int i = 0; i < allSess.length; i++) {
			if (allSess[i].equals(sData)) {
				location = i;
				break;
			}
		}

		if (editClosed) {
			currProtocol = ((SchSess) sData).getProtocolType(bundle);
			if (bundle.getLUMID().equalsIgnoreCase(schemeTag.member)
					|| ((allSess[location].isRepEdit() && editClosed))) {
				editClosed = false;
				// Bring up the session properties
				bundle.editSession((SchemeSess) schemeTag.scheme,
						AHM.getNearestFrame(PaneSess.this));

				// After the edit any DHOM scheme overrides are dropped by replacing the array, but
				// only if at least one entry was set.
				for (int i = 0; i < activeSchemes.length; i++) {
					if (activeSchemes[i] != null) {
						activeSchemes = new Scheme[18];
						break;
					}
				}
				fireStatusChange();

				editClosed = true;
			} else {
				getToolkit().beep();
				MessageDialog.messageBox(this, CHM.getResourceString(resSess,
						"\u0120"));
			}
		} else {
			getToolkit().beep();
			MessageDialog.messageBox(this, CHM.getResourceString(resSess,
					"\u0122"));
		}
	}

	/**
	 * true always builds a fresh default keypad; false reuses the customized keypad, creating and
	 * registering it on first use. Either one is published in HobContext under the same
	 * session-based key, so the last shown wins.
	 */
	public void onKeypad(boolean bDefault) {

		// defaut keypad
		if (bDefault) {

			Log.ds_log.m_log(null, 300,
					"Panesess onKeypad() loading default keypad with setFeature=keypad"
							+ session.name + " SessID=" + schemeTag.schemeID
							+ " SessNo=" + soul.getSessionNumber()
							+ " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);

			// create instance of default keypad
			defKeypad = new KeyPadPane(this, bDefault);
			defKeypad.showPad(true);
			HobContext.setFeature("keypad" + session.name, defKeypad);

			Log.ds_log.m_log(null, 300,
					"Panesess onKeypad(), default keypad="
							+ System.identityHashCode(defKeypad)
							+ " was loaded successfully with setFeature="
							+ "keypad" + session.name + " SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);

		}
		// customized keypad
		else {

			Log.ds_log.m_log(null, 300,
					"Panesess onKeypad() loading customized keypad with setFeature=keypad"
							+ session.name + " SessID=" + schemeTag.schemeID
							+ " SessNo=" + soul.getSessionNumber()
							+ " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);

			// create instance of customized keypad if not created yet
			if (keypad == null) {
				keypad = new KeyPadPane(this, bDefault);
				bundle.addBundleListener(keypad);
				HobContext.setFeature("keypad" + session.name, keypad);

				Log
						.ds_log
						.m_log(
								null,
								300,
								"Panesess onKeypad(), customized keypad="
										+ System.identityHashCode(keypad)
										+ " was created successfully with setFeature="
										+ "keypad"
										+ session.name
										+ " SessID="
										+ schemeTag.schemeID
										+ " SessNo="
										+ soul.getSessionNumber()
										+ " SessName="
										+ ((SchemeSess) schemeTag.scheme)
												.getSessName() + " - hashcode="
										+ System.identityHashCode(this), null,
								null);
			}

			keypad.showPad(true);

			Log.ds_log.m_log(null, 300,
					"Panesess onKeypad(), customized keypad="
							+ System.identityHashCode(keypad)
							+ " was loaded successfully with setFeature="
							+ "keypad" + session.name + " SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
					null, null);
		}
	}

	/**
	 * Called when either user selects the menu option / clicks the toolbar
	 * button to declare that his intentions are: USE START PLAYING MACRO-USE
	 * SINGLE-STEP PLAY MACRO button to view the enabled macros list, select one
	 * from the list and then actually start playing the macro.
	 */
	public void onMacroPlay(byte action) {
		// Refuses with a beep while a macro is running and shows a message when no macro scheme
		// exists; action 1 plays and 8 single-steps, and the chosen macro's name goes to the
		// status bar.
		Scheme schSelected;

		// skip the request if there is a macro running
		if (macro.getMacroState() != 0
				&& macro.getMacroState() != 5) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// no macro schemes available
		if (bundle.getSchemes(228619, 2, 0, false).length == 0) {
			if (session.isSessHidden())
				System.out.println(resSess
						.getString("\u0111"));
			else
				MessageDialog.messageBox(getFrame(), resSess
						.getString("\u0111"),
						196609);
			return;
		}

		try {
			// Pass action to dialog to know if we use macro play or
			// single step action
			DlgMacSelect mSel = new DlgMacSelect(action, getFrame(), bundle,
					getScheme(228619));
			schSelected = mSel.getSelectedScheme();
			if (schSelected != null) {
				if (statusBar != null)
					statusBar.m_set_macro(schSelected.name);
				Log.ds_log.m_log("hob.macro", 800, "Play macro '"
						+ schSelected.name + "'", null, null);
				macro.play(schSelected, action);
			}
		} catch (Exception ds_e) {
			Log.ds_log.m_log(null, 900,
					"Cannot start macro execution (" + ds_e.getMessage() + ")",
					100, null);
		}
	}

	/**
	 * Called when either user selects the menu option / clicks the toolbar
	 * button to declare that his intentions are: record a new macro or
	 * overwrite the existing macro - all keystrokes during this action are
	 * recorded into the macro.
	 */
	public void onMacroRecord() {
		// Action 2 opens the dialog in save mode; a null selection records nothing.
		Scheme schSelected;

		// skip the request if there is a macro running
		if (macro.getMacroState() != 0
				&& macro.getMacroState() != 5) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		try {
			// 2 opens save dialog for macro recording
			DlgMacSelect mSel = new DlgMacSelect((byte) 2,
					getFrame(), bundle, getScheme(228619));
			schSelected = mSel.getSelectedScheme();
			if (schSelected != null)
				macro.record(schSelected);

		} catch (Exception ds_e) {
			Log.ds_log.m_log(null, 900,
					"Cannot start macro execution (" + ds_e.getMessage() + ")",
					100, null);
		}
	}

	/** pauses the macro */
	public void onMacroPause() {
		// The resulting state change reaches macroUI through the macro's own callbacks; this class
		// does not relabel anything here.
		macro.pause();
	}

	/** stops the macro */
	public void onMacroStop() {
		if (statusBar != null)
			statusBar.m_set_macro(null);
		macro.stop();
	}

	/**
	 * Displays on line help
	 */
	public void onHelpTopics() {
		CHM.showDoc(resSess, "HOBLinkJTerm.html");
	}

	/**
	 * Displays the about box
	 */
	public void onAbout() {
		new DlgAbout(AHM.getNearestFrame(PaneSess.this),
				schemeTag.name);
	}

	/**
	 * Toggle between GUI and TUI display
	 * 
	 * @see SchSess#isGUIOnTheFly
	 */
	public void onToggleOTF() {
		// Only text panes can switch between GUI and text display; the OIA pane is repainted to
		// match.
		if (paneTE instanceof PaneTxt) {
			((PaneTxt) paneTE).toggleOTF();
			oiaPane.repaint();
		}
	}

	/**
	 * Shows/hides the toolbar.
	 */
	public void onToggleToolbar() {
		// When the toolbar was removed because the setting is off, it is built first so there is a
		// component to show; e.g. starting hidden, the first toggle sets bToolbar true, builds the
		// toolbar and shows it.
		bToolbar = !bToolbar;
		if (toolBar == null)
			createToolbar(true);
		toolBar.setVisible(bToolbar);
		validate();
	}

	/**
	 * Shows the popup menu
	 * 
	 * @see Menu
	 */
	public void onPopupMenu() {
		// Without a menu bar there is nothing to copy, so no popup appears.
		if (menuBar == null)
			return;
		PopupMenu popMenu = new PopupMenu();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			// The menus are copied because an AWT menu item can belong to only one parent; adding
			// the originals would take them out of the menu bar.
			popMenu.add(getMenu(menuBar.getMenu(i)));
		}
		add(popMenu);

		Point pt = getPaneTE().getMousePos();
		// The y offset adds the toolbar height when a toolbar exists.
		popMenu.show(this, pt.x, pt.y
				+ (toolBar != null ? toolBar.getBounds().height : 0));
	}

	// build popup menu manually as a copy of the menu bar
	private Menu getMenu(Menu menu) {
		// Copies are recursive; each copied item keeps its action command and reports to
		// actionPerformed here, so it acts like the original through soul.handleHA.
		Menu newMenu = new Menu(menu.getLabel());
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem menuItem = menu.getItem(i);
			if (menuItem instanceof Menu) { // sub menu
				newMenu.add(getMenu((Menu) menuItem));
			} else { // menu item
				MenuItem newMenuItem = new MenuItem(menuItem.getLabel());
				newMenuItem.setActionCommand(menuItem.getActionCommand());
				newMenuItem.addActionListener(this);
				newMenu.add(newMenuItem);
			}
		}
		return newMenu;
	}

	public void onJumpA() {
		// onJumpA..onJumpH activate session letters 0 to 7 in the bundle.
		bundle.activate(0, lPanel);
	}

	public void onJumpB() {
		bundle.activate(1, lPanel);
	}

	public void onJumpC() {
		bundle.activate(2, lPanel);
	}

	public void onJumpD() {
		bundle.activate(3, lPanel);
	}

	public void onJumpE() {
		bundle.activate(4, lPanel);
	}

	public void onJumpF() {
		bundle.activate(5, lPanel);
	}

	public void onJumpG() {
		bundle.activate(6, lPanel);
	}

	public void onJumpH() {
		bundle.activate(7, lPanel);
	}

	public void onJumpNext() {
		// Scans the 26 letters after the own number, wrapping with % 26, and activates the first
		// one with a session ID; e.g. number 3 checks 4..25, then 0..3, so its own letter comes
		// last.
		int id, sessNum = soul.getSessionNumber();
		for (int i = sessNum + 1; i < 26 + sessNum + 1; i++) {
			int letter = i % 26;
			if ((id = bundle.getSessionID(letter)) != 0) {
				bundle.activate(letter, lPanel);
				break;
			}
		}
	}

	/**
	 * rsSess runs first because every other rs* method reads through getScheme, which falls back
	 * to the session scheme it refreshes.
	 */
	public void onBundleChange() {
		rsSess();
		rsConn();
		rsDisp();
		rsOthers();
		rsToolbar();
		rsMenu();
		rsPool();
		if (session.isDisplay()) {
			rsKeypad();
			rsHllapi();
		}
	}

	/**
	 * With auto font size the pane sits directly in docPane; otherwise it goes into the scroll
	 * pane only when its preferred width or height exceeds its current size.
	 */
	public void rsDisp() {
		Scheme sc = getScheme(228613);
		if (sc != null && tsDisplay != sc.getTimeStamp()) {
			schDisp = (SchDisp) sc;
			tsDisplay = schDisp.getTimeStamp();

			if (schDisp.autoFntSize) {
				docPane.remove(scrollPane);
				docPane.add(paneTE);
			} else {
				docPane.remove(paneTE);
				if (paneTE.getPreferredSize().getWidth() > paneTE.getWidth()
						|| (paneTE.getPreferredSize().getHeight() > paneTE
								.getHeight())) {
					// add scroll bars
					scrollPane.add(paneTE);
					docPane.add(scrollPane);
				} else
					docPane.add(paneTE);
			}
			docPane.validate();

		}
	}

	public void rsSess() {
		Scheme sc = bundle.getScheme(32768, schemeTag.schemeID, schemeTag.member, null);

		// The session scheme and schemeTag.scheme are replaced together; a text pane is toggled
		// only if its GUI mode differs from the new setting.
		if (tsSess != sc.getTimeStamp()) {
			session = (SchSess) sc;
			schemeTag.scheme = session;

			tsSess = session.getTimeStamp();

			// update the GUI on the fly setting on scheme update
			if (paneTE instanceof PaneTxt) {
				boolean gui = session.isGUIOnTheFly();
				PaneTxt paneTxt = (PaneTxt) paneTE;
				if (paneTxt.isGUI() != gui)
					paneTxt.toggleOTF();
			}
			// Check if there is any settings description to be display in
			// title bar by looking for format variables
			createTitle(schOthers.wTtlbar, schOthers.wTtlStr);
		}
	}

	public void rsConn() {

		Scheme sc = getScheme(229121);
		// tsConn is refreshed only by onConnect, so a declined reconnect is asked about again on
		// the next bundle change.
		if (tsConn != sc.getTimeStamp()) {

			MemberTE mem = (MemberTE) (Object) getBundle().getMember(null);

			// Non-printer sessions put their keypad scheme into the member cache before the user
			// is asked.
			if (!session.isPrinter()) {
				Scheme sch = soul.getScheme(228616);
				mem.cachePut(228616, sch.getID(), null);
			}

			int ans = MessageDialog.messageBox(AHM
					.getNearestFrame(PaneSess.this), resComm
					.getString("\u0107"),
					CHM.getResourceString(resSess,
							"\u010d"),
					12);

			// Answer 4 moves the HlSetsvc status to the new protocol, drops any current connection
			// and reconnects with the edited scheme.
			if (ans == 4) {
				// Update Associated timestamps before reconnecting
				HlSetsvc.updateSessionStatus(Svc.EMU_to_I_V_Convert(currProtocol),
						false);
				currProtocol = getProtTyp(((SchConn) sc).getProtocolType());
				HlSetsvc.updateSessionStatus(Svc.EMU_to_I_V_Convert(currProtocol),
						true);
				if (soul.getComm().isConnected())
					soul.getComm().disconnect();
				onConnect();
			}
		}
	}

	public void rsToolbar() {
		Scheme sc = getScheme(229124);
		if (tsTB != sc.getTimeStamp()) {
			schTB = (SchTBar) sc;
			tsTB = schTB.getTimeStamp();
			createToolbar(schOthers.wTlbar);
			// macroUI reapplies the macro state to the newly built buttons; it may also finish a
			// pending disconnect.
			connectUI();

			// update state of macro buttons after update
			macroUI(macro.getMacroState());

			if (toolBar != null) {
				toolBar.invalidate();
				toolBar.validate();
			}
		}

	}

	public void rsOthers() {
		Scheme sc = getScheme(229133);
		if (tsOthers != sc.getTimeStamp()) {
			schOthers = (SchOthers) sc;
			tsOthers = schOthers.getTimeStamp();
			// Menu, toolbar, status bar, connect UI, title and double buffering are all rebuilt
			// because this scheme controls all of them.
			createMenuBar(schOthers.wMenu);
			createToolbar(schOthers.wTlbar);
			createStatusbar(schOthers.wStbar);
			connectUI();
			createTitle(schOthers.wTtlbar, schOthers.wTtlStr);

			// double buffering is switched off when the "rdblbuff" option
			// is set
			String val = schOthers.getVal("rdblbuff");
			dbPanel.setDblBuff(val == null
					|| !val.equalsIgnoreCase("Yes"));
			dbPanelOIA.setDblBuff(val == null
					|| !val.equalsIgnoreCase("Yes"));
		}
	}

	public void rsMenu() {
		Scheme sc = getScheme(229135);
		if (tsMenu != sc.getTimeStamp()) {
			schMenu = (SchMenu) sc;
			tsMenu = schMenu.getTimeStamp();
			// The menu visibility still comes from schOthers.
			createMenuBar(schOthers.wMenu);
		}
	}

	public void rsHllapi() {
		Scheme sc = getScheme(3346);
		if (tsApi != sc.getTimeStamp()) {
			schApi = (SchAPI) sc;
			tsApi = schApi.getTimeStamp();
		}
	}

	public void rsKeypad() {

		Log
				.ds_log
				.m_log(
						null,
						300,
						"Panesess rsKeypad() executed SessID="
								+ schemeTag.schemeID
								+ " SessNo="
								+ soul.getSessionNumber()
								+ " SessName="
								+ ((SchemeSess) schemeTag.scheme)
										.getSessName()
								+ " - hashcode="
								+ System.identityHashCode(this), null, null);

		Scheme sc = getScheme(228616);
		if (tsKeypad != sc.getTimeStamp()) {
			schKeypad = (SchKeyPad) sc;
			tsKeypad = schKeypad.getTimeStamp();

			if (schKeypad.perm) {

				Log
						.ds_log
						.m_log(
								null,
								300,
								"Panesess rsKeypad() - calling onKeypad(false) SessID="
										+ schemeTag.schemeID
										+ " SessNo="
										+ soul.getSessionNumber()
										+ " SessName="
										+ ((SchemeSess) schemeTag.scheme)
												.getSessName()
										+ " - hashcode="
										+ System.identityHashCode(this), null,
								null);

				onKeypad(/* bDefault */false);
			}
		}
	}

	/**
	 * No timestamp check: the pool scheme is fetched again on every bundle change.
	 */
	private void rsPool() {
		schPool = (SchConnPool) getScheme(14);
	}

	private void saveUserSet() {
		try {
			String startupPath = CHM.m_OurHome + File.separatorChar;
			try {
				nodeSet = CHM.getPNode(startupPath + "userset.hxml");
			} catch (Exception e) {
				nodeSet = new PNode();
			}
			nodeSet.bXML = false;
			PNode nodeSess = nodeSet.getNode(new StringBuilder().append(
					"JTE\\").append(
					schemeTag.member).append("\\").append(
					schemeTag.schemeID).append("\\").append(
					"Session").toString());

			Rectangle bounds = sFrame.getBounds();
			// -32000 is the check written in the nested comment; the transfer file names are saved
			// only inside the same branch, while the window state is always written.
			if (bounds.x != -32000
					&& bounds.y != -32000) {
				// If the window was minimized it will have a value of
				// -32000 and should not update the Bounds.
				nodeSess.writeInt("X", bounds.x, 0);
				nodeSess.writeInt("Y", bounds.y, 0);
				nodeSess.writeInt("WIDTH", bounds.width, 800);
				nodeSess.writeInt("HEIGHT", bounds.height, 600);
				nodeSess.writeString("LclFile", ftPCname, "");
				nodeSess.writeString("RemFile", ftHOSTname, "");
			}
			// save maximized status
			nodeSess.writeInt("Style", C_jvmsupport.get_tools().m_get_extended_state(sFrame), 0);
			// Any failure while reading or writing is swallowed, so closing never fails on a
			// settings file problem.
			CHM.writePNode(nodeSet, startupPath, "userset.hxml");
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Example: imageDir "/img/", imageId "X" and large give "/img/TB_BIG_X"; actions without an
	 * image id yield null.
	 */
	private Image loadImage(String imageDir, HobAction hAction, boolean large) {
		String imageId = hAction.imageId;
		if (imageId == null)
			return null;
		String path = "";
		if (large)
			path = imageDir + "TB_BIG_" + imageId;
		else
			path = imageDir + "TB_SMALL_" + imageId;
		Image image = CHM.getResourceImg(getClass(), path);
		return image;
	}

	/**
	 * Returns null when the resource bundle lacks the key or the image cannot be loaded; callers
	 * check for null.
	 */
	protected ImgViewer createImgViewer(String resKey, String baseURL,
			boolean bLarge) {
		try {
			String resVal;
			if (bLarge)
				resVal = "TB_BIG_" + CHM.getResourceString(resSess, resKey);
			else
				resVal = "TB_SMALL_" + CHM.getResourceString(resSess, resKey);
			if (!(resVal.length() != 0 && resVal.charAt(0) == '/')
					&& baseURL != null)
				resVal = baseURL + resVal;
			Image img = CHM.getResourceImg(getClass(), resVal);
			if (img == null)
				return null;
			return new ImgViewer(img);
		} catch (MissingResourceException e) {
			System.out.println("Resource Bundle not available");
			return null;
		}
	}

	private void connectUI() {
		connectUI(true);
	}

	/**
	 * Updates every connect/disconnect control to the current connection state, refreshes the
	 * status bar and the secure icon, then notifies status listeners. RuntimeException, e.g. from
	 * getComm during shutdown, ends it quietly.
	 */
	private void connectUI(boolean bo_dovalidate) {
		try {
			Comm comm = soul.getComm();
			HobAction hAction;

			// Connected means the controls offer disconnect, otherwise connect.
			if (comm.isConnected())
				hAction = HobAction.fromId(821559394);
			else
				hAction = HobAction.fromId(821559393);

			String imageDir = (String) HobContext.getFeature("image.dir");
			boolean bLarge = schTB.lrgImg;
			if (toggleBtn != null)
				for (int i = 0; i < toggleBtn.length; i++) {
					String actStr = (String) toggleBtn[i][1];
					String tmp = HobAction.fromId(821559394)
							.toActStr();

					// A button counts as the toggle when its action string starts with the
					// disconnect action string cut one character before its '<'; the button whose
					// string equals the disconnect string exactly gets a new image and command,
					// other matches only get the toggle state and name.
					if (actStr.startsWith(tmp.substring(0, tmp.indexOf('<') - 1))) {
						ImgButton ibDisCon = (ImgButton) toggleBtn[i][0];
						if (!actStr.equals(tmp)) {
							if (comm.isConnected())
								ibDisCon.btnTogg = true;
							else
								ibDisCon.btnTogg = false;
							ibDisCon.setName(hAction.fullName);
						} else {
							ibDisCon.setImage(
									loadImage(imageDir, hAction, bLarge), false);
							ibDisCon.setActionCommand(hAction.toActStr());
							ibDisCon.setName(hAction.fullName);
						}
					}
				}
			if (toggleMenu != null)
				for (int i = 0; i < toggleMenu.length; i++) {
					String actStr = (String) toggleMenu[i][1];
					String tmp = HobAction.fromId(821559394)
							.toActStr();
					if (actStr.startsWith(tmp.substring(0, tmp.indexOf('<') - 1))) {
						MenuItem miDisCon = (MenuItem) toggleMenu[i][0];
						miDisCon.setLabel(hAction.fullName);
						miDisCon.setActionCommand(hAction.toActStr());
					}
				}

			// Update connection status to status bar if used.
			m_update_statusbar();

			// SSL Logo status
			// Display secure icon when there is no status bar
			if (imSecure != null && statusBar == null) {
				// The icon is removed first and re-added only while the connection is secure, so
				// it disappears after a disconnect.
				dbPanelOIA.remove(imSecure);
				if (soul.getComm().isSecure() || soul.getComm().isSecureSSH()) {
					// use the OIA background color
					imSecure.setBackground(oiaPane.getBackground());
					dbPanelOIA.add(imSecure, BorderLayout.EAST);
				}
			}
			dbPanelOIA.validate();

			if (bo_dovalidate)
				tbPane.validate();

			fireStatusChange();
		} catch (RuntimeException ds_exp) {
			return;
		}
	}

	/**
	 * Finds the macro buttons and menu items by their action strings, then sets them for the given
	 * state; menu items change only when the "menu" option is not "Yes", buttons always.
	 */
	protected void macroUI(int macroState) {
		MenuBar mb = getMenuBar();
		ImgButton ibMacRec = null, ibMacPlay = null, ibMacSingleStep = null, ibMacPause = null;
		MenuItem miMacRec = null, miMacPlay = null, miMacSingleStep = null, miMacPause = null, miMacStop = null;

		// check if menu items are enabled for user
		boolean bEnable = true;
		String val = schOthers.getVal("menu");
		if (val != null)
			bEnable = !val.equalsIgnoreCase("Yes");

		if (toggleBtn != null)
			for (int i = 0; i < toggleBtn.length; i++) {
				String actStr = (String) toggleBtn[i][1];
				if (actStr.equals(HobAction.fromId(
						820510978).toActStr()))
					ibMacRec = (ImgButton) toggleBtn[i][0];
				else if (actStr.equals(HobAction.fromId(
						820510977).toActStr()))
					ibMacPlay = (ImgButton) toggleBtn[i][0];
				// catch single step button
				else if (actStr.equals(HobAction.fromId(
						820510981).toActStr()))
					ibMacSingleStep = (ImgButton) toggleBtn[i][0];
				else if (actStr.equals(HobAction.fromId(
						820510979).toActStr()))
					ibMacPause = (ImgButton) toggleBtn[i][0];
				else if (actStr.equals(HobAction.fromId(
						820510980).toActStr()))
					{}
			}
		if (toggleMenu != null)
			for (int i = 0; i < toggleMenu.length; i++) {
				String actStr = (String) toggleMenu[i][1];
				if (actStr.equals(HobAction.fromId(
						820510978).toActStr()))
					miMacRec = (MenuItem) toggleMenu[i][0];
				else if (actStr.equals(HobAction.fromId(
						820510977).toActStr()))
					miMacPlay = (MenuItem) toggleMenu[i][0];
				// catch single step button
				else if (actStr.equals(HobAction.fromId(
						820510981).toActStr()))
					miMacSingleStep = (MenuItem) toggleMenu[i][0];
				else if (actStr.equals(HobAction.fromId(
						820510979).toActStr()))
					miMacPause = (MenuItem) toggleMenu[i][0];
				else if (actStr.equals(HobAction.fromId(
						820510980).toActStr()))
					miMacStop = (MenuItem) toggleMenu[i][0];
			}
		switch (macroState) {
		// States 2, 1 and 8 block record, play and single-step, allow pause and stop, and press
		// the button of the running mode.
		case 2:
			if (miMacRec != null && bEnable)
				miMacRec.setEnabled(false);
			if (miMacPlay != null && bEnable)
				miMacPlay.setEnabled(false);
			if (miMacSingleStep != null && bEnable)
				miMacSingleStep.setEnabled(false);
			if (miMacPause != null && bEnable)
				miMacPause.setEnabled(true);
			if (miMacStop != null && bEnable)
				miMacStop.setEnabled(true);
			if (ibMacRec != null)
				ibMacRec.setPressed(true);
			break;
		case 1:
			if (miMacRec != null && bEnable)
				miMacRec.setEnabled(false);
			if (miMacPlay != null && bEnable)
				miMacPlay.setEnabled(false);
			if (miMacSingleStep != null && bEnable)
				miMacSingleStep.setEnabled(false);
			if (miMacPause != null && bEnable)
				miMacPause.setEnabled(true);
			if (miMacStop != null && bEnable)
				miMacStop.setEnabled(true);
			if (ibMacPlay != null)
				ibMacPlay.setPressed(true);
			break;
		// States 3, 4 and 6 relabel the pause item with resource "%"; it is removed and reinserted
		// at the same index, and its button and the button of the paused mode are shown pressed.
		case 3:
		case 4:
		case 6:
			// menu stuff
			if (mb != null && miMacPause != null) {
				Menu parent = (Menu) miMacPause.getParent();
				int pos = -1;
				for (int i = 0; i < parent.getItemCount(); i++) {
					if (parent.getItem(i) == miMacPause) {
						pos = i;
						parent.remove(i);
						break;
					}
				}
				miMacPause.setLabel(CHM.getResourceString(resSess,
						"%"));
				if (pos != -1)
					parent.insert(miMacPause, pos);
			}
			// button stuff
			if (toolBar != null) {
				if (ibMacPause != null)
					ibMacPause.setPressed(true);
				if (macroState == 4 && ibMacRec != null) {
					ibMacRec.setPressed(true);
				}
				if (macroState == 3) {
					if (ibMacPlay != null)
						ibMacPlay.setPressed(true);
					else if (ibMacSingleStep != null)
						ibMacSingleStep.setPressed(true);
				}
			}
			break;
		// State 7 restores the "&" label on the pause item and releases the pause button.
		case 7:
			// menu stuff
			if (mb != null && miMacPause != null) {
				Menu parent = (Menu) miMacPause.getParent();
				int pos = -1;
				for (int i = 0; i < parent.getItemCount(); i++) {
					if (parent.getItem(i) == miMacPause) {
						pos = i;
						parent.remove(i);
						break;
					}
				}
				miMacPause.setLabel(CHM.getResourceString(resSess,
						"&"));
				if (pos != -1)
					parent.insert(miMacPause, pos);
			}
			// button stuff
			if (toolBar != null && ibMacPause != null)
				ibMacPause.setPressed(false);
			break;
		// disable buttons and enable menu items in single step macro
		case 8:
			if (miMacRec != null && bEnable)
				miMacRec.setEnabled(false);
			if (miMacPlay != null && bEnable)
				miMacPlay.setEnabled(false);
			if (miMacSingleStep != null && bEnable)
				miMacSingleStep.setEnabled(false);
			if (miMacPause != null && bEnable)
				miMacPause.setEnabled(true);
			if (miMacStop != null && bEnable)
				miMacStop.setEnabled(true);
			if (ibMacSingleStep != null)
				ibMacSingleStep.setPressed(true);
			break;
		// Idle states restore the "&" label and release every button; the status bar macro name is
		// cleared.
		case 0:
		case 5:
			if (miMacRec != null && bEnable)
				miMacRec.setEnabled(true);
			if (miMacPlay != null && bEnable)
				miMacPlay.setEnabled(true);
			if (miMacSingleStep != null && bEnable)
				miMacSingleStep.setEnabled(true);
			if (miMacPause != null) {
				Menu parent = (Menu) miMacPause.getParent();
				int pos = -1;
				for (int i = 0; i < parent.getItemCount(); i++) {
					if (parent.getItem(i) == miMacPause) {
						pos = i;
						parent.remove(i);
						break;
					}
				}
				miMacPause.setLabel(CHM.getResourceString(resSess,
						"&"));
				if (pos != -1)
					parent.insert(miMacPause, pos);
			}
			if (miMacPause != null && bEnable)
				miMacPause.setEnabled(false);
			if (miMacStop != null && bEnable)
				miMacStop.setEnabled(false);
			if (ibMacRec != null)
				ibMacRec.setPressed(false);
			if (ibMacPlay != null)
				ibMacPlay.setPressed(false);
			if (ibMacSingleStep != null)
				ibMacSingleStep.setPressed(false);
			if (ibMacPause != null)
				ibMacPause.setPressed(false);
			// clear Macro name on status bar
			if (statusBar != null)
				statusBar.m_set_macro(null);
			break;
		default:
			break;
		}
		// Completes a disconnect requested while a macro ran, once the state is no longer 1 or 8.
		if (bDisconnecting && macroState != 1
				&& macroState != 8) {
			disconnect();
		}
	}

	/**
	 * Return true if one of the DHOM clients has hooked the close of the
	 * session
	 */
	public boolean isSsessCloseNotOn() {
		if (cntCloseNotify > 0)
			return true;

		return false;
	}

	/**
	 * Switches between the current pane and the new pane passed
	 * 
	 * @param newPane
	 *            the new pane to replace the old one with
	 */
	private void switchPane(PaneTE newPane) {
		// The new pane is removed from Comm and the bundle before being added, so calling this
		// twice never doubles its registration.
		if (currentPane == newPane)
			return;
		if (currentPane != null) {
			soul.getComm().removePSListener(currentPane);
			bundle.removeBundleListener(currentPane);
			docPane.remove(currentPane);
			currentPane = null;
		}
		if (newPane != null) {
			soul.getComm().removePSListener(newPane);
			bundle.removeBundleListener(newPane);
			soul.getComm().addPSListener(newPane);
			bundle.addBundleListener(newPane);
			// Display sessions without auto font size are placed in the scroll pane; printer panes
			// always go straight into docPane.
			if (session.isDisplay()) {
				if (schDisp.autoFntSize) {
					docPane.add(newPane);
				} else {
					scrollPane.add(newPane);
					docPane.add(scrollPane);
				}
			} else
				docPane.add(newPane);
			currentPane = newPane;

			currentPane.repaint();
		}
		validate();
	}

	/**
	 * Listens to host action events
	 * 
	 * @param ae
	 */
	public void actionPerformed(ActionEvent ae) {
		// Unknown action strings give null and are ignored; action 1021837344 returns focus to the
		// text pane after it runs.
		HobAction hAction = HobAction.fromActStr(ae.getActionCommand());
		if (hAction != null) {
			soul.handleHA(hAction);

			if (hAction.id == 1021837344)
				paneTE.requestFocus();
		}
	}

	/**
	 * Listens to communication and related events
	 * 
	 * @param id
	 *            communication event id
	 * @param cause
	 *            unsuccesful comm action error code
	 */
	public void doCommEvent(int id, int cause) {

		// Negative ids below -1 are specific events handled in the switch; any other id is treated
		// as the line being lost after a connection existed.
		if (id < -1) {
			switch (id) {
			case -11: {
				connectUI(/* bo_dovalidate */false);

				// if there was a comm error then try the backup connection
				if (bDiscError) {
					bCommError = true;
					bPlayedConnMacro = false;
					backupConnection();
					bDiscError = false;
				}
				// reset the disconnection requested by user
				bUserDisconnect = false;
			}
				break;
			case -10: {

				if (session.isCloseOnDisc()) {
					onExitSession();
					break;
				}

				connectUI(/* bo_dovalidate */false);
				bPlayedConnMacro = false;

				// Now do a automatic connect if ...
				if (ackDelay > 0 && !bUserDisconnect) {
					if (ackDelay > 1) {
						ackTimerMsg = new ShowTimerMsg(AHM
								.getNearestFrame(PaneSess.this),
								CHM.getResourceString(resSess,
										"\u0204"),
								ackDelay);
					}
					ackTimer = new Timer(this, ackDelay * 1000, true);
				}
			}
				break;
			case -6: {
				connectUI(/* bo_dovalidate */false);
				bPlayedConnMacro = false;
				bUserDisconnect = true;

			}
				break;
			case -5:
				// Successful connection - reset the disconnection requested by
				// user
				bUserDisconnect = false;
				connectUI(/* bo_dovalidate */false);
				// A differing name means a backup scheme connected: the HlSetsvc status moves to
				// its protocol, its protocol is recorded in lPanel.backupConns under the session
				// name, and the user is told which connection is in use.
				if (!schConn.getName().equals(
						schConnLast.getName())
						&& !bProcessingConnection) {
					bProcessingConnection = true;
					HlSetsvc.updateSessionStatus(Svc
							.EMU_to_I_V_Convert(getProtTyp(schConn
									.getProtocolType())), false);
					SchemeSess sData = (SchemeSess) schemeTag.scheme;
					HlSetsvc.updateSessionStatus(Svc
							.EMU_to_I_V_Convert(getProtTyp(schConnLast
									.getProtocolType())), true);
					lPanel.backupConns.put(sData.getSessName(), Integer
							.valueOf(getProtTyp(schConnLast.getProtocolType())));

					String msgbak = CHM.getResourceString(resSess,
							"\u0210");
					Object argsbak[] = { schConnLast.getName() };
					msgbak = CHM.msgFormat(msgbak, argsbak);
					if (session.isSessHidden())
						System.out.println(msgbak);
					else {
						MessageDialog.messageBox(AHM
								.getNearestFrame(PaneSess.this), msgbak,
								1);
						bProcessingConnection = false;
					}

				}

				// generate a variable file if specified by user
				if (props != null) {
					Svc.saveVarFile(props);
					props = null;
				}

				// play the connection macro if not played yet
				if (!bPlayedConnMacro) {
					try {
						Scheme schSelected = getScheme(32772);

						// Check if there is macro to play
						if (schSelected != null && schSelected.getID() != 0) {
							Log.ds_log.m_log("hob.macro", 800,
									"Execute macro: '" + schSelected.name + "'",
									null, null);
							macro.play(schSelected, (byte) 1);
							bPlayedConnMacro = true;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}

				// For connection schemes whose protocol type is not 3, an assigned printer session
				// is loaded once the display connects, unless it already runs.
				if (schConn.getProtocolType() != 3) {
					// Open a printing session if there is also a
					// printing session assigned and we're now connected.
					SchemeTag prnSchTag = session
							.getSchemeTag(32773);
					// If no printing session assigned, do nothing!
					if (prnSchTag != null) {
						// Open printing session if not currently open
						if (!bundle.isSessionRunning(prnSchTag.schemeID)) {
							SchemeSess prnSess = bundle.getLaunchSess(
									prnSchTag.schemeID, prnSchTag.member);
							lPanel.load(prnSess);
						}
					}
				}
				break;

			case -4:
				int im_ret = 0;
				if (session.isSessHidden()) {
					CHM.showCommError(id, /* ncont */null, schConnLast.getName(), /* title */null);
				} else {
					// The error dialog uses the stored message once and clears it so a later error
					// does not show stale text.
					im_ret = CHM.showCommError(cause, 
											   /* ncont */null,  
											   /* title */null,                 
											   /* phase */schConnLast.getName(), 
											   /* bTryAgain */ true, 
											   /* lPanel */this, 
											   /*msg*/soul.getComm().getLastErrorMsg());
					soul.getComm().setLastErrorMsg(null);
				}

				// try connecting again
				if ((im_ret & 0x200) != 0) {
					connectWith(schConnLast);
				}
				// If no connected and pooled connection exist then go some next
				// pooled connection
				if ((!soul.getComm().isConnected() && schPool.getNumConn() > 0))
					backupConnection();
				else
					bDiscError = true;

				connectUI(/* bo_dovalidate */false);
				break;

			default:
				break;
			}

		} else {
			// Disconnection error - happens after connected but now
			// gone..
			bDiscError = true;
			// Hidden sessions log the error; visible ones show it only when no auto-reconnect
			// delay is set, since otherwise the reconnect countdown follows.
			if (session.isSessHidden())
				CHM.showCommError(id, null, null);
			else if (ackDelay == 0)
				CHM.showCommError(id, null, this);
		}
	}

	// WindowListener
	public void windowClosing(WindowEvent we) {
		// Synchronized on this, so closing waits for a connect running in the synchronized
		// onConnect to return.
		synchronized (this) {
			if (we.getSource() instanceof Frame)
				onExitSession();
		}
	}

	public void windowActivated(WindowEvent we) {
		// The launcher tracks the focused session; deactivation clears it even if another session
		// becomes active first.
		lPanel.activeSession = this;
	}

	public void windowDeactivated(WindowEvent we) {
		lPanel.activeSession = null;
	}

	public void windowClosed(WindowEvent we) {
	}

	public void windowIconified(WindowEvent we) {
	}

	public void windowDeiconified(WindowEvent we) {
	}

	public void windowOpened(WindowEvent we) {
	}

	// switch between scroll bars and text pane on component resize
	public void componentResized(ComponentEvent ce) {

		// With auto font size the pane is resized instead, so nothing is done; otherwise scroll
		// bars are used when the pane's preferred size no longer fits.
		if (schDisp != null && !schDisp.autoFntSize) // if the user doesn't want
													// the panes to get
		// resized!
		{
			if ((paneTE.getPreferredSize().getWidth() > (ce.getComponent())
					.getWidth())
					|| (paneTE.getPreferredSize().getHeight() > (ce
							.getComponent()).getHeight())) {
				docPane.remove(paneTE);
				scrollPane.add(paneTE);
				docPane.add(scrollPane);
				docPane.validate();
			} else {
				docPane.remove(scrollPane);
				docPane.add(paneTE);
			}
		}
	}

	public void componentHidden(ComponentEvent ce) {
	}

	public void componentMoved(ComponentEvent ce) {
	}

	public void componentShown(ComponentEvent ce) {
	}

	/**
	 * A sessionChanged event will be fired when a significant state change has
	 * occurred in session. Typically this indicates a closed status. In this
	 * case the session cannot be reopened. To reopen, a brand new session
	 * object must be instantiated.
	 * 
	 * @param statusListener
	 *            the listener that will be receiving status change events
	 */
	public void notifyStatus(StatusListener statusListener) {
		// Listeners are added without a duplicate check and are never removed here; each receives
		// every later fireStatusChange.
		statusListeners.addElement(statusListener);
	}

	/**
	 * Closes this session.
	 * 
	 * @return <code>true</code>
	 */
	public boolean close() {
		onExitSession();
		return true;
	}

	/**
	 * Get the window component for this session. Returns the session Frame if
	 * there is one, otherwise this component.
	 * 
	 * @return java.awt.Component
	 */
	public Component getWin() {
		// Falls back to this container while no frame has been set.
		return getFrame() != null ? getFrame() : this;
	}

	public synchronized void start(String strapp, String strparam) {
	}

	/**
	 * Indicates to all status listeners that their session has changed in some
	 * significant way
	 */
	public void fireStatusChange() {
		// Listeners are called on the calling thread in the order they were added.
		Enumeration enu = statusListeners.elements();
		while (enu.hasMoreElements()) {
			((StatusListener) enu.nextElement()).sessionChanged(this);
		}
	}

	// -------------------------------------------------
	// ---------- PSListener Methods --------------------
	// -------------------------------------------------
	public void onPSUpdate(PSEvent pse) {

		// Stays empty; it is sent as "Scr" on screen updates.
		String screenName = "";

		if (HobContext.getFeature("eclipse", "no").equals("yes"))
			Log.ds_log.m_log(null, 300,
					"PaneSess - onPSUpdate() callled for SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " SessName="
							+ ((SchemeSess) schemeTag.scheme).getSessName()
							+ " - hashcode=" + System.identityHashCode(this),
							null, null);
		// a full screen invalidation requires a full repaint of the pane
		try {
			boolean bFullScreenUpdate = false;
			int start = 0;
			// By default the whole screen is treated as changed.
			int end = getSoul().getComm().getPS().getLength() - 1;

			if (pse.isFormat()) {
				docPane.validate();
			}

			if (pse.isAreaInvalid()) {
				start = pse.getAreaInvalidStart();
				end = pse.getAreaInvalidEnd();
				// A range counts as the full screen when its end is just before its start,
				// wrapping: with length 1920, start 0 and end 1919 give 1920 % 1920 = 0, and start
				// 100 with end 99 also matches.
				if ((end + 1) % soul.getComm().getPS().getLength() == start) {
					// full screen update
					bFullScreenUpdate = true;
				}

			}

			// switchPane returns at once when paneTE is already current, so this mostly repaints
			// nothing; it only adds the pane when it was not yet placed.
			if (pse.isScreenInvalid() || bFullScreenUpdate) {
				if (paneTE != null) {
					switchPane(paneTE);
				} else {
					createPaneTE(schemeTag);
				}
			}

			// Reset the disconnect timer on user activity
			if (discTimer != null)
				discTimer.kill();

			if (soul.getComm().isConnected()) {
				if (discDelay > 0) {// disconnect on user idle
					if (connTimer != null) {
						connTimer.kill();
						connTimer = null;
					}
					discTimer = new Timer(this, discDelay * 60000, true);
				}

				// A keep-alive timer is started only once per connection and only for emulation
				// types 1, 2, 3 and 7.
				if (keepAliveDelay > 0 && keepaliveTimer == null)
					switch (soul.getEmuType()) {
					case 1:
					case 2:
					case 3:
					case 7:
						keepaliveTimer = new Timer(this, keepAliveDelay * 60000, true);
						break;
					default:
						break;
					}
			}
		} catch (RuntimeException ds_exp) {
		}

		// ---------- DHOM Notification ------------
		if (dhom.getNumOfClients() > 0) {
			short maskNotify = 0;
			PNode pnNotify = new PNode();

			// get width and height
			int width = 80;
			int height = 24;
			PS ps = soul.getComm().getPS();
			if (ps != null) {
				synchronized (ps) {
					width = ps.getWidth();
					height = ps.getHeight();
				}
			}

			if (pse.isAreaInvalid() || pse.isScreenInvalid()
					|| pse.isLineAttr()) {
				int startPos, endPos;
				boolean bFullScreenUpdate = false;

				// Bit 1 is the screen-update flag; 0x40 is added for full-screen changes.
				maskNotify |= 1;

				if (pse.isAreaInvalid()) {
					startPos = pse.getAreaInvalidStart();
					endPos = pse.getAreaInvalidEnd();
					if ((endPos + 1) % soul.getComm().getPS().getLength() == startPos) {
						// full screen update
						bFullScreenUpdate = true;
					}
				} else {
					startPos = 0;
					endPos = soul.getComm().getPS().getLength() - 1;
				}

				// Some clients want to be notified on screen update also
				if (pse.isScreenInvalid() || bFullScreenUpdate)
					maskNotify |= 0x40;

				PNode pnPS = pnNotify.getNode("PS");
				pnPS.writeInt("Start", startPos, 0);
				pnPS.writeInt("End", endPos, 0);
				pnPS.writeBool("Local", pse.isClientUpdate(),true);
				pnPS.writeInt("Width", width, 80);
				pnPS.writeInt("Height", height, 24);

				if (pse.isScreenInvalid() || bFullScreenUpdate)
					pnNotify.writeString("Scr", screenName, "");
			}

			// Example: last state 0 and now 5 sends the OIA bit and remembers 5; last 5 and now 4
			// sends nothing, since both are non-zero. The cursor bit 4 is sent on every caret
			// move.
			if (pse.isOIA() || pse.isCaretMoved()) {
				// only notify an OIA change when the keyboard state switches
				// between restricted and not restricted
				int nTmpKeybState = getKeybState();
				if ((nTmpKeybState == 0 && nLastKeybState == 0)
						|| (nTmpKeybState != 0 && nLastKeybState != 0))
					bMustSendNotif_PS_OIA = false;
				else {
					bMustSendNotif_PS_OIA = true;
					nLastKeybState = nTmpKeybState;
				}

				if (pse.isOIA() && bMustSendNotif_PS_OIA)
					maskNotify |= 2;

				if (pse.isCaretMoved())
					maskNotify |= 4;

				PNode pnOIA = pnNotify.getNode("OIA");
				readOIA(pnOIA);
			}

			// Bit 8 carries the new screen width and height at the top level of the node.
			if (pse.isFormat()) {
				maskNotify |= 8;
				pnNotify.writeInt("Width", width, 80);
				pnNotify.writeInt("Height", height, 24);
			}

			// Element 0 is the update mask and element 1 the shared node, as notifyClient expects.
			Vector vecParams = new Vector();
			vecParams.setSize(2);
			vecParams.setElementAt(Short.valueOf(maskNotify), 0);
			vecParams.setElementAt(pnNotify, 1);
			Log
					.ds_log
					.m_log(
							null,
							300,
							"PaneSess - onPSUpdate() with SessID="
									+ schemeTag.schemeID + " SessNo="
									+ soul.getSessionNumber()
									+ " sending PS notification on all dhomthrds with mask="
									+ maskNotify + " - hashcode="
									+ System.identityHashCode(this), null, null);
			dhom.enumerateClients(this, vecParams);
		}
	}

	// -------------------------------------------------
	// ---------- TimerHandler Methods ------------------
	// -------------------------------------------------
	public boolean onTimer(Timer timer) {
		// Each timer is killed and cleared before acting so it fires only once; reconnect and idle
		// disconnect go through the same actions a user would trigger.
		if (timer == connTimer) {
			// timer for reconnection
			connTimer.kill();
			connTimer = null;
			if (!soul.getComm().isConnected()) // if we are no longer connected!
				soul.handleHA(HobAction.fromToken("connect"));
		} else if (timer == discTimer) {
			discTimer.kill();
			discTimer = null;
			if (soul.getComm().isConnected())
				soul.handleHA(HobAction.fromToken("disconnect"));
		} else if (timer == ackTimer) {
			ackTimer.kill();
			ackTimer = null;
			if (ackTimerMsg != null) {
				ackTimerMsg.disposeMsg();
				ackTimerMsg = null;
			}
			onConnectDisconnect();
		} else if (timer == keepaliveTimer) {
			// The keep-alive result is returned to the timer; every other branch returns false.
			// Timers this object does not know are killed.
			return soul.getComm().ds.SendKeepAlive();
		} else
			timer.kill();
		return false;
	}

	// /////////////////////////////
	// KybDst interface methods ///
	// /////////////////////////////
	public boolean sendChar(char chr) {
		// Returns false when no client intercepts keys, so the keyboard handles the key normally.
		// With key type 0 the client gets "'" plus the character and Aid false under mask 32 (the
		// 0x20 keys flag); otherwise the character goes to the original destination.
		synchronized (lockKI) {
			if (objClientKeys != null) {
				if (keyTypeKI == 0) {
					// do the notification
					PNode pnNotify = new PNode();
					pnNotify.writeString("Key", "'" + chr, "");
					pnNotify.writeBool("Aid", false,false);
					dhom.notify(objClientKeys, (short) 32,
							pnNotify, new byte[0]);
					return true;
				} else
					return sendInterceptedKey( /* bFnt */false, chr);
			}
		}
		return false;
	}

	/**
	 * Local keys that are not API compatible always go to the original destination. Aid keys are
	 * notified as "#" plus the action token; with key type 1 non-aid keys go to the original
	 * destination. Unknown codes return false.
	 */
	public boolean sendFunction(int code) {
		synchronized (lockKI) {
			if (objClientKeys != null) {
				// local keys which are not API compatible are passed to the
				// original target
				if (HobAction.isLocalKey(code)
						&& !isLocalKeyAPIcompatible(code))
					return sendInterceptedKey( /* bFnt */true, code);
				HobAction ha = HobAction.fromId(code);
				if (ha != null) {
					if (keyTypeKI == 0
							|| (keyTypeKI == 1 && HobAction
									.isAidKey(code))) {
						// do the notification
						PNode pnNotify = new PNode();
						pnNotify.writeString("Key", "#" + ha.token, "");
						pnNotify.writeBool("Aid", HobAction.isAidKey(code), false);
						dhom.notify(objClientKeys, (short) 32,
								pnNotify, new byte[0]);
						return true;
					} else
						return sendInterceptedKey( /* bFnt */true, code);
				}
			}
			return false;
		}
	}

	// Keys interception API compatible exceptions
	private static boolean isLocalKeyAPIcompatible(int code) {
		// 551747622 is the code doLocalFK maps to onJumpNext, the only local key a client may
		// receive.
		return code == 551747622;
	}

	/**
	 * Returns false when interception has already stopped and no original destination is kept.
	 */
	private boolean sendInterceptedKey(boolean bFnt, int iChrFnt) {
		synchronized (lockKI) {
			if (originalTarget == null)
				return false;

			if (!bFnt)
				return originalTarget.sendChar((char) iChrFnt);
			else
				return originalTarget.sendFunction(iChrFnt);
		}
	}

	// -------------------------------------------------
	// ---------- DHOM Methods ------------------
	// -------------------------------------------------
	// vecUserData - userdata for each DhomThrd
	// vecUserData has 3 fields - notificationFlags, keybLockFlag, PSnotifyflag

	// handler invoked when a connection is accepted on a client
	public synchronized void onConnect(DhomThrd objClient, Vector vecUserData) {
		Log.ds_log.m_log(null, 300,
				"PaneSess - Idhom onConnect() called for SessID="
						+ schemeTag.schemeID + " SessNo="
						+ soul.getSessionNumber() + " - hashcode="
						+ System.identityHashCode(this), null, null);
		// Every client gets three fields: notification flags (Short), keyboard-lock flag and
		// wants-PS-data flag (Boolean); all handlers below read them by these positions.
		vecUserData.setSize(3);
		vecUserData.setElementAt(Short.valueOf((short) 0), 0); // initial
																// notificationFlags
		vecUserData.setElementAt(Boolean.FALSE, 1); // initial keybLockFlag
		vecUserData.setElementAt(Boolean.FALSE, 2); // initial PSnotifyWantData
	}

	// handler invoked after an existing connection with a client is terminated
	public synchronized void onDisconnect(DhomThrd objClient,
			Vector vecUserData) {
		Log.ds_log.m_log(null, 300,
				"PaneSess - Idhom onDisconnect() called for SessID="
						+ schemeTag.schemeID + " SessNo="
						+ soul.getSessionNumber() + " - hashcode="
						+ System.identityHashCode(this), null, null);
		// Undoes what the departing client held: its close hook, its key interception (only if it
		// is the intercepting client) and its keyboard lock, which is released when the count
		// reaches 0.
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();
		boolean appKeybLock = ((Boolean) vecUserData.elementAt(1))
				.booleanValue();

		// unhook if needed
		if ((notifyFlags & 0x10) != 0)
			cntCloseNotify--;

		// stop intercepting keys
		if (((notifyFlags & 0x20) != 0) && objClientKeys == objClient
				&& originalTarget != null) {
			synchronized (lockKI) {
				soul.getKeyboard().setDest(originalTarget);
				objClientKeys = null;
				originalTarget = null;
			}
		}

		// release thread lock
		if (appKeybLock) {
			cntKeybLock--;
			if (cntKeybLock == 0)
				soul.getKeyboard().setKybLock(false);
		}

		vecUserData.removeAllElements();
	}

	// handler invoked when a command is received from a client
	// returns 1 when the command was handled, 2 to disconnect the client or
	// for an unknown command
	public synchronized int onCmd(DhomThrd objClient, Vector vecUserData,
			short sCmd, PNode srcPNode, PNode dstPNode,
			DataInputStream disRawData, DataOutputStream dosRawData) {
		// Returns 1 for handled commands; 18 and unknown codes, such as 27, return 2, which closes
		// the client connection. 12 transfers with bSend true and 13 with false.
		int iRet = 1;

		switch (sCmd) {
		case 1:
			this.getPSInfo(dstPNode);
			break;

		case 2:
			this.readPS(srcPNode, dstPNode, dosRawData);
			break;

		case 3:
			this.writePS(srcPNode, dstPNode);
			break;

		case 4:
			this.sendKeys(srcPNode, dstPNode);
			break;

		case 5:
			this.readOIA(dstPNode);
			break;

		case 6:
			this.lockKeyboard(srcPNode, dstPNode, vecUserData);
			break;

		case 7:
			this.setCursor(srcPNode, dstPNode);
			break;

		case 8:
			this.setVisible(srcPNode, dstPNode);
			break;

		case 9:
			this.setWndState(srcPNode, dstPNode);
			break;

		case 10:
			this.getWndInfo(dstPNode);
			break;

		case 11:
			this.setWndPos(srcPNode, dstPNode);
			break;

		case 13:
			this.transferDhomFile(srcPNode, dstPNode, false);
			break;

		case 12:
			this.transferDhomFile(srcPNode, dstPNode, true);
			break;

		case 14:
			this.waitCursor(srcPNode, dstPNode);
			break;

		case 15:
			this.waitHostQuiet(srcPNode, dstPNode);
			break;

		case 16:
			this.setScheme(srcPNode, dstPNode);
			break;

		case 17:
			this.getScheme(srcPNode, dstPNode);
			break;

		// special case: close client connection with disconnect message
		case 18:
			// disconnect client. onDisconnect() will be invoked
			iRet = 2;
			break;

		case 19:
			this.startPSnotify(srcPNode, dstPNode, vecUserData);
			break;

		case 20:
			this.startOIAnotify(srcPNode, dstPNode, vecUserData);
			break;

		case 21:
			this.startCURSORnotify(srcPNode, dstPNode, vecUserData);
			break;

		case 22:
			this.startVIEWSIZEnotify(srcPNode, dstPNode, vecUserData);
			break;

		case 23:
			this.startCLOSEnotify(srcPNode, dstPNode, vecUserData);
			break;

		case 24:
			this.startKEYSnotify(srcPNode, dstPNode, objClient, vecUserData);
			break;

		case 25:
			this.startSCREENnotify(srcPNode, dstPNode, vecUserData);
			break;

		case 26:
			this.getFields(srcPNode, dstPNode, dosRawData);
			break;

		case 28:
			this.getSchemeNames(srcPNode, dstPNode);
			break;

		case 29:
			this.playMacro(srcPNode, dstPNode);
			break;

		default:
			iRet = 2;
			break;

		}

		// dstPNode is already setup to be sent back to the client!

		return iRet;
	}

	/**
	 * Writes screen size, protocol, cursor, target host system and keyboard state; without a
	 * screen object only "Res" false is written.
	 */
	public void getPSInfo(PNode dstPNode) {
		// get PS info
		PS ps = soul.getComm().getPS();
		if (ps != null) {
			synchronized (ps) {
				dstPNode.writeInt("Width", ps.getWidth(), 80);
				dstPNode.writeInt("Height", ps.getHeight(), 24);
				dstPNode.writeInt("Len", ps.getLength(), 1920);

				// Emulation types map to API protocol codes: -2 and 1 to 1, 6 to 7, 7 to 16,
				// unknown to 0.
				switch (soul.getEmuType()) {
				case -2:
				case 1:
					dstPNode.writeInt("Pro", 1, 0);
					break;
				case 2:
					dstPNode.writeInt("Pro", 2, 0);
					break;
				case 3:
					dstPNode.writeInt("Pro", 3, 0);
					break;
				case 4:
					dstPNode.writeInt("Pro", 4, 0);
					break;
				case 5:
					dstPNode.writeInt("Pro", 5, 0);
					break;
				case 6:
					dstPNode.writeInt("Pro", 7, 0);
					break;
				case 7:
					dstPNode.writeInt("Pro", 16, 0);
					break;
				default:
					dstPNode.writeInt("Pro", 0, 0);
					break;
				}

				dstPNode.writeInt("Cursor", ps.getCaret(), 0);
				String scrName = "";
				dstPNode.writeString("Scr", scrName, "");

				// send target host OS
				int iFTOS = 0;
				SchAPI sch_Tmp_Api = (SchAPI) getScheme(3346);
				if (sch_Tmp_Api != null) {
					// Host system 3 becomes 2, 4 becomes 1, anything else 0; with no API scheme it
					// stays 0.
					switch (sch_Tmp_Api.ftHostSys) {
					case 3:
						iFTOS = 2;
						break;
					case 4:
						iFTOS = 1;
						break;
					default:// All others
						iFTOS = 0;
						break;
					}
				}
				dstPNode.writeInt("FTOS", iFTOS, 0);
			}

			// Keyb lock status
			dstPNode.writeInt("Kybstate", getKeybState(), 9);
		}
		dstPNode.writeBool("Res", ps != null, false);
	}

	/**
	 * Bit 1 of "Lyr" sends the text as "Txt", bit 2 the attributes as raw ints; the default layer
	 * 1 sends text only. On success the getPSInfo fields are added.
	 */
	public void readPS(PNode srcPNode, PNode dstPNode,
			DataOutputStream dosRawData) {
		boolean bSuccess = true;
		int layer = srcPNode.readInt("Lyr", 1);

		char text[] = null;
		int attr[] = null;
		PS ps = soul.getComm().getPS();
		if (ps != null) {

			int psTextLen;
			// Text and attributes are copied under the screen lock, so the conversion below works
			// on a consistent snapshot without holding the lock.
			synchronized (ps) {
				psTextLen = ps.getChars().length;
				text = new char[psTextLen];
				System.arraycopy(ps.getChars(), 0, text, 0, psTextLen);
				attr = ps.getAttrs().clone();
			}

			char[] ebcdicToAnsi819 = (char[]) DSSUP
					.getTable((short) 1002);
			// For emulation type 1, characters whose attribute has bit 8 set are passed through
			// the DSSUP table, and results below a space become spaces.
			for (int i = 0; i < psTextLen; i++) {
				if ((attr[i] & 8) != 0
						&& soul.getEmuType() == 1) {
					char chr = ebcdicToAnsi819[text[i]];
					if (chr < ' ') {
						chr = ' ';
					}
					text[i] = chr;
				}
			}

			if (bSuccess && (layer & 1) != 0) {
				if (text != null)
					dstPNode.writeString("Txt", new String(text), "");
				else
					bSuccess = false;
			}

			if (bSuccess && (layer & 2) != 0) {
				if (attr != null) {

					// convert format attributes for emulation type 2
					try {
						if (soul.getEmuType() == 2) {
							for (int i = 0; i < attr.length; i++) {
								attr[i] = convertFAfrom3270to5250(attr[i]);
							}
							dstPNode.writeInt("AttrPro", 2, 1);
						} else {
							dstPNode.writeInt("AttrPro", 1, 1);
						}

						// Each attribute is written as a 4-byte big-endian int by
						// DataOutputStream, e.g. 1920 positions give 7680 bytes.
						for (int i = 0; i < attr.length; i++) {
							dosRawData.writeInt(attr[i]);
						}
						dosRawData.flush();
					} catch (IOException e) {
						bSuccess = false;
					}
				} else
					bSuccess = false;
			}

		} else
			bSuccess = false;

		if (bSuccess)
			getPSInfo(dstPNode);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	/**
	 * The text is copied into a zero-filled buffer of len bytes, so e.g. len 10 with "AB" writes
	 * "AB" followed by eight zero characters. Nothing is written when the text is longer than the
	 * screen or than len, and "Retcode" then stays 2.
	 */
	public void writePS(PNode srcPNode, PNode dstPNode) {
		int pos = srcPNode.readInt("Pos", 0);
		String text = srcPNode.readString("Txt", "");

		// if no length is provided assume that the user wants to write the
		// full screen
		int len = srcPNode.readInt("Len", 1920);
		int scrsize = -1;
		PS ps = soul.getComm().getPS();
		if (ps != null) {
			synchronized (ps) {
				scrsize = ps.getLength();
			}
		}
		boolean success = false;
		int ret = 2;
		// len defaults to 1920 and is clamped to the screen length.
		if (scrsize != -1 && len > scrsize)
			len = scrsize;
		if (scrsize != -1 && text.length() <= scrsize && len >= text.length()) {
			byte[] baText = new byte[len];
			System.arraycopy(text.getBytes(), 0, baText, 0, text.length());
			ret = soul.getComm().writeInPS(pos, new String(baText),
					3, true);
			// 0 and 3137 count as success (codes 0 and 6); 3136 and any unexpected value give 5,
			// 3138 gives 7.
			switch (ret) {
			case 0:
				success = true;
				ret = 0;
				break;
			case 3136:
				ret = 5;
				break;
			case 3137:
				success = true;
				ret = 6;
				break;
			case 3138:
				ret = 7;
				break;
			default: // Unexpected error
				ret = 5;
				break;
			}
		}

		dstPNode.writeBool("Res", success, false);
		dstPNode.writeInt("Retcode", ret, 9);
	}

	/**
	 * Entries "0" to "Cnt-1" are sent in order; the first character selects the kind: ' sends
	 * literal characters, $ characters after variable replacement, # an aid key (category 2), % a
	 * command key (category 3), ^ an action token (category 8). Entries with other prefixes are
	 * skipped.
	 */
	public void sendKeys(PNode srcPNode, PNode dstPNode) {
		int count = srcPNode.readInt("Cnt", 0);
		boolean success = false;

		// Holding lockKI keeps key interception from starting or stopping mid-sequence.
		synchronized (lockKI) {
			for (int i = 0; i < count; i++) {
				String keySeq = srcPNode.readString(String.valueOf(i), "");
				HobAction ha = null;
				if (keySeq.length() > 0 && keySeq.charAt(0) == '\'') {
					// keystroke sim: "'" + keychars
					if (keySeq.length() > 1 && keySeq.charAt(1) == ' ') {
						Log.ds_log.m_log(null, 300,
								"PaneSess - sendKeys() called with keyseq=space time="
										+ System.currentTimeMillis()
										+ " SessID=" + schemeTag.schemeID
										+ " SessNo=" + soul.getSessionNumber()
										+ " SessName="
										+ ((SchemeSess) schemeTag.scheme)
												.getSessName() + " - hashcode="
										+ System.identityHashCode(this), null,
								null);
					} else if (keySeq.length() > 1
							&& keySeq.charAt(1) == '\u007f') {
						Log.ds_log.m_log(null, 300,
								"PaneSess - sendKeys() called with keyseq=del time="
										+ System.currentTimeMillis()
										+ " SessID=" + schemeTag.schemeID
										+ " SessNo=" + soul.getSessionNumber()
										+ " SessName="
										+ ((SchemeSess) schemeTag.scheme)
												.getSessName() + " - hashcode="
										+ System.identityHashCode(this), null,
								null);
					}
					success = sendKeySeq(keySeq.substring(1));
				} else if (keySeq.length() > 0 && keySeq.charAt(0) == '$') {
					// keystroke sim: "$" + keychars with variables replaced
					success = sendKeySeq(soul.replaceKeySeq(keySeq.substring(1)));
				} else if (keySeq.length() > 0 && keySeq.charAt(0) == '#') {
					// keystroke sim: "#" + aid key
					ha = HobAction.fromActStr(2 + "," + keySeq.substring(1));
					success = sendAidKey(ha);
				} else if (keySeq.length() > 0 && keySeq.charAt(0) == '%') {
					// keystroke sim: "%" + cmd key
					ha = HobAction.fromActStr(3 + "," + keySeq.substring(1));
					Log.ds_log.m_log(null, 300,
							"PaneSess - sendKeys() called with command="
									+ ((ha != null) ? ha.shortName : "")
									+ " SessID=" + schemeTag.schemeID
									+ " SessNo=" + soul.getSessionNumber()
									+ " SessName="
									+ ((SchemeSess) schemeTag.scheme)
											.getSessName() + " - hashcode="
									+ System.identityHashCode(this), null, null);

					success = sendAidKey(ha);
				} else if (keySeq.length() > 0 && keySeq.charAt(0) == '^') {
					// keystroke sim: "^" + HobAction token
					ha = HobAction.fromActStr(8 + "," + keySeq.substring(1));
					success = soul.doToken(ha);
				}
			}
		}

		// success is overwritten by each entry, so the result reflects the last one sent; on
		// failure the keyboard state explains why.
		int ret = 0;
		if (!success)
			// Get the Lock Reason
			ret = getKeybState();
		dstPNode.writeInt("Retcode", ret, 9);
	}

	/**
	 * Status fields are derived from the OIA text by Svc helpers. "Prting" and "PrtErr" are always
	 * false, and here emulation type 7 is reported with protocol code 3.
	 */
	public void readOIA(PNode dstPNode) {
		PS ps = soul.getComm().getPS();
		if (ps != null) {
			String oiaText;

			synchronized (ps) {
				oiaText = new String(ps.getOIAtext());
				int emuType = soul.getEmuType();

				dstPNode.writeBool("SysAv", Svc.isSysAvailable(oiaText), false);
				dstPNode.writeBool("SysRe", Svc.isSubSysReady(oiaText), false);
				dstPNode.writeBool("AlphaN", Svc.isAlphaNum(oiaText), false);
				dstPNode.writeBool("OpErr", Svc.isOpErr(oiaText), false);
				dstPNode.writeBool("Clk", Svc.isClock(oiaText), false);
				dstPNode.writeBool("Busy", Svc.isBusy(oiaText), false);
				dstPNode.writeBool("Sys", Svc.isSystem(oiaText), false);
				dstPNode.writeBool("MW", Svc.isMessageWaiting(oiaText, emuType),
						false);
				// set if a communication error has occured
				dstPNode.writeBool("CommErr", bCommError, false);
				dstPNode.writeBool("Conn", soul.isConnected(), false);
				// set for printer sessions, regardless of
				// connection/printing/error status
				dstPNode.writeBool("Prt", session.isPrinter(), false);
				dstPNode.writeBool("Prting", false, false);
				dstPNode.writeBool("PrtErr", false, false);
				dstPNode.writeString("Txt", oiaText, "");
				// get the values form the oia text
				dstPNode.writeInt("PSO", Svc.getOwner(oiaText), 0);
				dstPNode.writeBool("MachErr", Svc.isMachErr(oiaText), false);
				dstPNode.writeBool("ProgErr", Svc.isProgErr(oiaText), false);

				// Add protocol
				switch (emuType) {
				case -2:
				case 1:
					dstPNode.writeInt("Pro", 1, 0);
					break;
				case 2:
					dstPNode.writeInt("Pro", 2, 0);
					break;
				case 3:
				case 7:
					dstPNode.writeInt("Pro", 3, 0);
					break;
				case 4:
					dstPNode.writeInt("Pro", 4, 0);
					break;
				case 5:
					dstPNode.writeInt("Pro", 5, 0);
					break;
				case 6:
					dstPNode.writeInt("Pro", 7, 0);
					break;
				default:
					dstPNode.writeInt("Pro", 0, 0);
					break;
				}
			}

			// Add cursor
			dstPNode.writeInt("Cursor", ps.getCaret(), 0);
			// get keyboard lock status
			dstPNode.writeInt("Kybstate", getKeybState(), 9);

		}
		dstPNode.writeBool("Res", ps != null, false);
	}

	/**
	 * The count changes only when the request differs from this client's current flag: two clients
	 * locking raise it to 2 with one setKybLock(true); one unlocking leaves 1 and the keyboard
	 * stays locked. A repeated request from the same client returns "Res" false.
	 */
	public void lockKeyboard(PNode srcPNode, PNode dstPNode, Vector vecUserData) {
		boolean bSuccess = false;

		boolean keybLock = srcPNode.readBool("KBLock", false);
		boolean appKeybLock = ((Boolean) vecUserData.elementAt(1))
				.booleanValue();

		if (keybLock != appKeybLock) {
			if (keybLock) {
				if (cntKeybLock == 0)
					soul.getKeyboard().setKybLock(true);
				cntKeybLock++;
			} else {
				cntKeybLock--;
				if (cntKeybLock == 0)
					soul.getKeyboard().setKybLock(false);
			}
			vecUserData.setElementAt(Boolean.valueOf(keybLock), 1);
			bSuccess = true;
		}

		dstPNode.writeBool("Res", bSuccess, false);
	}

	/**
	 * Success is confirmed by reading the caret back after setting it; any exception leaves it
	 * false.
	 */
	public void setCursor(PNode srcPNode, PNode dstPNode) {
		boolean success = false;
		int newPos = srcPNode.readInt("Cursor", 0);

		try {
			soul.getComm().setCaret(newPos, false);
			PS ps = soul.getComm().getPS();
			if (ps != null) {
				synchronized (ps) {
					if (ps.getCaret() == newPos)
						success = true;
				}
			}
		} catch (Exception e) {
		}

		dstPNode.writeBool("Res", success, false);
	}

	public void setVisible(PNode srcPNode, PNode dstPNode) {
		boolean visible = srcPNode.readBool("Visible", false);
		getWin().setVisible(visible);
		dstPNode.writeBool("Res", true, false);
	}

	/**
	 * State 0 leaves the window alone, 1 restores saved bounds, 2 saves them and sets 0,0,0,0, 3
	 * saves them and fills the screen; other states fail. StackOrder 1 brings the frame forward, 2
	 * sends it back, other non-zero values fail.
	 */
	public void setWndState(PNode srcPNode, PNode dstPNode) {
		boolean success = true;

		int wndState = srcPNode.readInt("State", 0);
		switch (wndState) {
		case 0:
			break;

		case 1:
			if (lastSessFsize != null) {
				getWin().setBounds(lastSessFsize);
				lastSessFsize = null;
			}
			break;

		case 2:
			lastSessFsize = getWin().getBounds();
			getWin().setBounds(0, 0, 0, 0);
			break;

		case 3:
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			lastSessFsize = getWin().getBounds();
			getWin().setBounds(0, 0, dim.width, dim.height);
			break;

		default:
			success = false;
		}

		if (sFrame != null) {
			int wndStackOrder = srcPNode.readInt("StackOrder", 0);
			if (wndStackOrder == 1)
				sFrame.toFront();
			else if (wndStackOrder == 2)
				sFrame.toBack();
			else if (wndStackOrder != 0)
				success = false;
		}

		dstPNode.writeBool("Res", success, false);
	}

	/**
	 * The state is inferred from the bounds setWndState uses: all zero means 2, screen-sized at
	 * 0,0 means 3, anything else 1. Example: 10,20 with 800x600 gives L 10, R 810, T 20, B 620.
	 */
	public void getWndInfo(PNode dstPNode) {
		Rectangle bounds = getWin().getBounds();
		int left = bounds.x;
		int right = bounds.x + bounds.width;
		int top = bounds.y;
		int bottom = bounds.y + bounds.height;

		dstPNode.writeBool("Res", true, false);
		// write state
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (left == 0 && top == 0 && bounds.height == 0 && bounds.width == 0)
			dstPNode.writeInt("State", 2, 0);
		else if (left == 0 && top == 0 && bounds.height == dim.height
				&& bounds.width == dim.width)
			dstPNode.writeInt("State", 3, 0);
		else
			dstPNode.writeInt("State", 1, 0);

		dstPNode.writeBool("Visible", getWin().isVisible(), false);

		// Write bounds
		dstPNode.writeInt("L", left, 0);
		dstPNode.writeInt("R", right, 0);
		dstPNode.writeInt("T", top, 0);
		dstPNode.writeInt("B", bottom, 0);

		// Write current keyb state
		dstPNode.writeBool("KBLock", soul.getKeyboard().bKybLock, false);
	}

	/**
	 * The inverse of getWndInfo: width is R - L and height B - T.
	 */
	public void setWndPos(PNode srcPNode, PNode dstPNode) {
		int top = srcPNode.readInt("T", 0);
		int bottom = srcPNode.readInt("B", 0);
		int left = srcPNode.readInt("L", 0);
		int right = srcPNode.readInt("R", 0);
		getWin().setBounds(left, top, right - left,
				bottom - top);
		dstPNode.writeBool("Res", true, false);
	}

	/**
	 * Returns 9 while another transfer runs or when it cannot start. With a scheme, an empty name
	 * uses the session's default and otherwise the first name match ignoring case; without a
	 * scheme, a one-off template from "Opt" is built only for emulation types 1 and -2.
	 */
	public void transferDhomFile(PNode srcPNode, PNode dstPNode, boolean bSend) {
		String lName = srcPNode.readString("LName", "");
		String hName = srcPNode.readString("HName", "");
		boolean useSch = srcPNode.readBool("UseScheme", true);
		String schName = srcPNode.readString("Name", "");
		String opts = srcPNode.readString("Opt", "");

		int ret = 9;
		if (!soul.isFTinProgress()) {
			// start ft by scheme or unique options
			SchFT schFT = null;
			if (useSch) {
				if (schName == null || schName.length() == 0) // default
																// filetransfer
																// scheme
				{
					SchemeTag schTag = session
							.getSchemeTag(228611);
					if (schTag != null)
						schFT = (SchFT) bundle.getSchemeAsIs(
								228611, schTag.schemeID,
								schTag.member);
				} else {
					SchemeTag[] tags = bundle.getSchemes(
							228611, 2, 256, false);
					if (tags != null) {
						for (int i = 0; i < tags.length; i++) {
							if (schName.equalsIgnoreCase(tags[i].name)) {
								schFT = (SchFT) bundle.getSchemeAsIs(
										228611,
										tags[i].schemeID, tags[i].member);
								break;
							}
						}
					}
				}
			} else if (soul.getEmuType() == 1 || soul.getEmuType() == -2) {
				schFT = new SchFT(0, null, getBundle().getMember(null));
				schFT.useUniqueTemplate(0, opts, bSend);
			}

			boolean bSuccess = soul.getComm().onStartFT(AHM.getNearestFrame(PaneSess.this), bSend, lName, hName, schFT);
			if (bSuccess) {
				// wait for transfer to finish
				ret = soul.getComm().waitFT();
				// Interpret return status
				switch (ret) {
				case 0:
				case 3:
				case 4:
					ret = 3;
					break;
				case 2:
				case 5:
					ret = 27;
					break;
				default:
					ret = 9;
				}
			}
		}

		dstPNode.writeInt("Retcode", ret, 9);
	}

	public void waitCursor(PNode srcPNode, PNode dstPNode) {
		boolean bUntil = srcPNode.readBool("Until", true);
		int curPos = srcPNode.readInt("Cursor", 0);
		int maxTime = srcPNode.readInt("Timeout", 0);
		// Waits until the cursor is at, or away from, the position depending on "Until", at most
		// "Timeout".
		boolean success = getSoul().getComm().waitCursor(bUntil, curPos, maxTime, null);
		dstPNode.writeBool("Res", success, false);
	}

	public void waitHostQuiet(PNode srcPNode, PNode dstPNode) {
		int kybFreeTime = srcPNode.readInt("QTime", 100);
		int maxTime = srcPNode.readInt("Timeout", 0);
		// Waits for the host to stay quiet for "QTime" (default 100); on timeout the keyboard
		// state is returned.
		boolean success = getSoul().getComm().waitHostQuiet(kybFreeTime, maxTime);
		int ret = 0;
		if (!success)
			// Get the Lock Reason
			ret = getKeybState();
		dstPNode.writeInt("Retcode", ret, 9);
	}

	/**
	 * The slot is the low byte of "SchTyp", matching getScheme's low byte minus one on type + 1.
	 * Lookup by ID and owner comes first; otherwise by name, ignoring case. Types beyond the array
	 * fail with "Res" false.
	 */
	public void setScheme(PNode srcPNode, PNode dstPNode) {
		int schType = srcPNode.readInt("SchTyp", 0);
		String schName = srcPNode.readString("Name", "");
		String schOwner = srcPNode.readString("LO", "");
		int schID = srcPNode.readInt("ID", 0);
		boolean success = false;

		if ((schType & 255) >= activeSchemes.length) {
			// no active scheme slot for this scheme type
		} else if (0 != schID && !"".equalsIgnoreCase(schOwner)) {
			Scheme sch = bundle.getSchemeAsIs(schType + 1, schID, schOwner);
			if (sch != null) {
				activeSchemes[schType & 255] = sch;
				success = true;
			}
		} else if (!"".equals(schName)) {
			SchemeTag[] sTag = bundle.getSchemes(schType + 1, 2, 0, true);
			for (int i = 0; i < sTag.length; i++) {
				if (sTag[i].name.equalsIgnoreCase(schName)) {
					activeSchemes[schType & 255] = sTag[i].scheme;
					success = true;
					break;
				}
			}
		}
		dstPNode.writeBool("Res", success, false);
	}

	/**
	 * Adds 1 to the wire type before getScheme, so e.g. "SchTyp" 4 reads slot 4, the same one
	 * setScheme writes; with "WantData" the scheme's full content is saved under "Data".
	 */
	public void getScheme(PNode srcPNode, PNode dstPNode) {
		boolean success = false;
		int schType = srcPNode.readInt("SchTyp", 0) + 1;
		boolean bWantData = srcPNode.readBool("WantData", false);

		Scheme sch = getScheme(schType);
		// store scheme owner, ID and name
		String schOwner = sch.member.getMID();
		String schName = sch.getName();
		int schId = sch.getID();
		dstPNode.writeString("Name", schName, "");
		dstPNode.writeInt("ID", schId, 0);
		dstPNode.writeString("LO", schOwner, "");

		if (bWantData) {
			sch.save(dstPNode.getNode("Data"));
		}
		success = true;
		dstPNode.writeBool("Res", success, false);
	}

	/**
	 * "Res" is true only when the flag actually changes. Stopping also resets the wants-data field
	 * to false, since bWantData is only read on start.
	 */
	public void startPSnotify(PNode srcPNode, PNode dstPNode,
			Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		boolean bWantData = false;
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		Log.ds_log.m_log(null, 300,
				"PaneSess - startPSnotify() called for SessID="
						+ schemeTag.schemeID + " SessNo="
						+ soul.getSessionNumber() + " SessName="
						+ ((SchemeSess) schemeTag.scheme).getSessName()
						+ " bStart=" + bStart + " mask=" + notifyFlags
						+ " - hashcode=" + System.identityHashCode(this), null,
				null);

		if (bStart) {
			if ((notifyFlags & 1) == 0) {
				notifyFlags |= 1;
				bWantData = srcPNode.readBool("WantData", false);
				bSuccess = true;

				Log
						.ds_log
						.m_log(
								null,
								300,
								"PaneSess - startPSnotify() called to start PS notification for SessID="
										+ schemeTag.schemeID
										+ " SessNo="
										+ soul.getSessionNumber()
										+ " SessName="
										+ ((SchemeSess) schemeTag.scheme)
												.getSessName() + " bWantData="
										+ bWantData + " mask=" + notifyFlags
										+ " - hashcode="
										+ System.identityHashCode(this), null,
								null);
			}
		} else {
			if ((notifyFlags & 1) != 0) {
				notifyFlags &= ~1;
				bSuccess = true;

				Log
						.ds_log
						.m_log(
								null,
								300,
								"PaneSess - startPSnotify() called to stop PS notification for SessID="
										+ schemeTag.schemeID
										+ " SessNo="
										+ soul.getSessionNumber()
										+ " SessName="
										+ ((SchemeSess) schemeTag.scheme)
												.getSessName() + " mask="
										+ notifyFlags + " - hashcode="
										+ System.identityHashCode(this), null,
								null);
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);
		vecUserData.setElementAt(Boolean.valueOf(bWantData), 2);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	/**
	 * This and the following start*notify handlers only toggle their own bit in the client's flags
	 * (2 OIA, 4 cursor, 8 view size, 0x10 close, 0x20 keys, 0x40 screen); "Res" reports whether
	 * the bit changed.
	 */
	public void startOIAnotify(PNode srcPNode, PNode dstPNode,
			Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		if (bStart) {
			if ((notifyFlags & 2) == 0) {
				notifyFlags |= 2;
				bSuccess = true;
			}
		} else {
			if ((notifyFlags & 2) != 0) {
				notifyFlags &= ~2;
				bSuccess = true;
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	public void startCURSORnotify(PNode srcPNode, PNode dstPNode,
			Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		if (bStart) {
			if ((notifyFlags & 4) == 0) {
				notifyFlags |= 4;
				bSuccess = true;
			}
		} else {
			if ((notifyFlags & 4) != 0) {
				notifyFlags &= ~4;
				bSuccess = true;
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	public void startVIEWSIZEnotify(PNode srcPNode, PNode dstPNode,
			Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		if (bStart) {
			if ((notifyFlags & 8) == 0) {
				notifyFlags |= 8;
				bSuccess = true;
			}
		} else {
			if ((notifyFlags & 8) != 0) {
				notifyFlags &= ~8;
				bSuccess = true;
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	public void startCLOSEnotify(PNode srcPNode, PNode dstPNode,
			Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		if (bStart) {
			if ((notifyFlags & 0x10) == 0) {
				notifyFlags |= 0x10;
				// The shared counter makes run() notify clients instead of closing while any hook
				// is set.
				cntCloseNotify++;
				bSuccess = true;
			}
		} else {
			if ((notifyFlags & 0x10) != 0) {
				notifyFlags &= ~0x10;
				cntCloseNotify--;
				bSuccess = true;
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	public void startKEYSnotify(PNode srcPNode, PNode dstPNode,
			DhomThrd objClient, Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		Log.ds_log.m_log(null, 300,
				"PaneSess - startKEYSnotify() called for SessID="
						+ schemeTag.schemeID + " SessNo="
						+ soul.getSessionNumber() + " SessName="
						+ ((SchemeSess) schemeTag.scheme).getSessName()
						+ " bStart=" + bStart + " mask=" + notifyFlags
						+ " - hashcode=" + System.identityHashCode(this), null,
				null);

		if (bStart) {
			// the second condition is needed to prevent intercepting KybDst
			// while keystroke playing is in progress
			if ((notifyFlags & 0x20) == 0
					&& objClientKeys == null && originalTarget == null) {
				keyTypeKI = srcPNode.readInt("KeyTyp",
						0);

				// start intercepting keys AFTER keyTypeKI has been set
				synchronized (lockKI) {
					// The keyboard destination becomes this object, so sendChar and sendFunction
					// see each key before the host.
					originalTarget = soul.getKeyboard().getDest();
					soul.getKeyboard().setDest((KybDst) this);
					notifyFlags |= 0x20;
					objClientKeys = objClient;
					bSuccess = true;

					Log
							.ds_log
							.m_log(
									null,
									300,
									"PaneSess - startKEYSnotify() called to start Keys notification for SessID="
											+ schemeTag.schemeID
											+ " SessNo="
											+ soul.getSessionNumber()
											+ " SessName="
											+ ((SchemeSess) schemeTag.scheme)
													.getSessName() + " keyType="
											+ keyTypeKI + " mask="
											+ notifyFlags + " - hashcode="
											+ System.identityHashCode(this),
									null, null);
				}
			}
		} else {
			// Only the client that started interception can stop it, and the saved destination is
			// restored before the fields are cleared.
			if (((notifyFlags & 0x20) != 0)
					&& objClientKeys == objClient && originalTarget != null) {
				synchronized (lockKI) {
					// restore the original KybDst
					soul.getKeyboard().setDest(originalTarget);
					originalTarget = null;

					notifyFlags &= ~0x20;
					objClientKeys = null;
					bSuccess = true;

					Log
							.ds_log
							.m_log(
									null,
									300,
									"PaneSess - startKEYSnotify() called to stop Keys notification for SessID="
											+ schemeTag.schemeID
											+ " SessNo="
											+ soul.getSessionNumber()
											+ " SessName="
											+ ((SchemeSess) schemeTag.scheme)
													.getSessName() + " mask="
											+ notifyFlags + " - hashcode="
											+ System.identityHashCode(this),
									null, null);
				}
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	public void startSCREENnotify(PNode srcPNode, PNode dstPNode,
			Vector vecUserData) {
		boolean bSuccess = false;
		boolean bStart = srcPNode.readBool("On", false);
		short notifyFlags = ((Short) vecUserData.elementAt(0)).shortValue();

		if (bStart) {
			if ((notifyFlags & 0x40) == 0) {
				notifyFlags |= 0x40;
				bSuccess = true;
			}
		} else {
			if ((notifyFlags & 0x40) != 0) {
				notifyFlags &= ~0x40;
				bSuccess = true;
			}
		}

		vecUserData.setElementAt(Short.valueOf(notifyFlags), 0);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	/**
	 * The raw stream starts at index 1 of faInfo and holds 4 ints per field, e.g. 3 fields write
	 * indices 1..12 as 48 bytes; for emulation type 2 the first int of each group is converted to
	 * the 5250 layout.
	 */
	public void getFields(PNode srcPNode, PNode dstPNode,
			DataOutputStream dosRawData) {
		boolean bSuccess = true;
		int[] faInfo = soul.getComm().getFieldsEx();
		if (faInfo != null && faInfo[0] > 0) {
			if (soul.getEmuType() == 2) {
				// convert format attributes
				for (int i = 1; i <= faInfo[0] * 4; i += 4) {
					faInfo[i] = convertFAfrom3270to5250(faInfo[i]);
				}
			}
			dstPNode.writeBool("Formatted", true, true);
		} else {
			PS ps = soul.getComm().getPS();
			if (ps != null) {

				// fake an unformatted screen
				synchronized (ps) {
					faInfo = new int[5];
					faInfo[0] = 1;
					faInfo[1] = ((soul.getEmuType() == 1) ? 0xC0000000
							: 0xE0000000);
					faInfo[2] = 0; // no length
					faInfo[3] = 0;
					faInfo[4] = ps.getLength();
				}
				dstPNode.writeBool("Formatted", false, true);

			} else
				bSuccess = false;
		}

		if (bSuccess) {
			try {
				for (int i = 1; i <= faInfo[0] * 4; i++) {
					dosRawData.writeInt(faInfo[i]);
				}
				dosRawData.flush();
			} catch (IOException e) {
				bSuccess = false;
			}
		}

		if (soul.getEmuType() == 2)
			dstPNode.writeInt("AttrPro", 2, 1);
		else
			dstPNode.writeInt("AttrPro", 1, 1);

		dstPNode.writeInt("Cnt", faInfo[0], 0);

		if (bSuccess)
			getPSInfo(dstPNode);

		dstPNode.writeBool("Res", bSuccess, false);
	}

	// lists the scheme names of the requested scheme type
	public void getSchemeNames(PNode srcPNode, PNode dstPNode) {
		int schType = srcPNode.readInt("SchTyp", 0);
		boolean success = false;
		SchemeTag[] sTags;

		sTags = bundle.getSchemes(schType + 1, 2, 0, false);
		if (sTags != null) {
			int cnt = sTags.length;
			if (cnt > 0) {
				dstPNode.writeInt("Cnt", cnt, 0);
				for (int i = 0; i < cnt; i++) {
					dstPNode.writeString(Integer.toString(i),
							sTags[i].name, "");
				}
				success = true;
			}
		}
		dstPNode.writeBool("Res", success, false);
	}

	public void playMacro(PNode srcPNode, PNode dstPNode) {
		String mcrName = srcPNode.readString("Name", "");
		int mcrId = srcPNode.readInt("ID", 0);
		String mcrOwner = srcPNode.readString("LO", "");
		boolean bSync = srcPNode.readBool("Sync", false);
		boolean success = false;
		// A name, when given, replaces the ID and owner from the request with those of the
		// matching macro; an unknown name keeps them.
		if (mcrName != null && mcrName.length() > 0) {
			SchemeTag[] sTags;
			sTags = bundle.getSchemes(228619, 2, 0,false);
			if (sTags != null && sTags.length > 0) {
				int i;
				for (i = 0; i < sTags.length && !mcrName.equals(sTags[i].name); i++) {
				}
				if (i < sTags.length) {
					mcrId = sTags[i].schemeID;
					mcrOwner = sTags[i].member;
				}
			}
		}
		if (mcrId > 0) {
			macro.bStartedFromDhom = true;
			if (doMacro(mcrId, mcrOwner)) {
				// With "Sync" the handler waits on the macro's monitor until the macro leaves its
				// running states.
				if (bSync) {
					synchronized (macro) {
						if (macro.getMacroState() != 0
								&& macro.getMacroState() != 5) {
							try {
								macro.wait();
							} catch (InterruptedException e) {
							}
						}
					}
				}
				success = true;
			}
		}
		dstPNode.writeBool("Res", success, false);
		// wake up a shutdown waiting for the macro started from DHOM
		if (macro.bStartedFromDhom) {
			synchronized (dhomMcrLock) {
				dhomMcrLock.notifyAll();
			}
			macro.bStartedFromDhom = false;
		}
	}

	// Returns the keyboard state
	private int getKeybState() {
		int iKybState = 9;
		PS ps = soul.getComm().getPS();
		if (ps != null) {
			String oiaText;
			synchronized (ps) {
				oiaText = new String(ps.getOIAtext());
				if (ps.isKeybLocked())
					iKybState = 5;
				else if (Svc.isBusy(oiaText) || Svc.isClock(oiaText))
					iKybState = 4;
				else
					iKybState = 0;
			}
		}
		return iKybState;
	}

	/**
	 * Characters go one at a time to the keyboard with originalTarget as destination and stop at
	 * the first refusal; null or empty text counts as success.
	 */
	private boolean sendKeySeq(String text) {
		if (text != null && text.length() > 0) {
			KybInfo keyInfo;
			for (int i = 0; i < text.length(); i++) {
				keyInfo = new KybInfo(text.charAt(i));
				keyInfo.kybDst = originalTarget;
				if (!soul.getKeyboard().sendKey(keyInfo, 0,
						true))
					return false;
			}
		}
		return true;
	}

	/**
	 * An action counts as an aid key only with bit 0x20000000 and is accepted only when it also
	 * has the bit for the current emulation, e.g. 0x200000 for types 1 and -2. A null action gives
	 * id 0 and is rejected, and emulation types without a bit, such as 7, always fail.
	 */
	private boolean sendAidKey(HobAction hobAct) {

		int fKeyID = 0;
		boolean bValid = true;
		if (hobAct != null) {
			fKeyID = hobAct.id;
		}

		// Check if it is an aid key
		if ((fKeyID & 0x20000000) != 0x20000000) {
			bValid = false;
		} else {
			// check if this key is valid for protocol
			switch (soul.getEmuType()) {
			case -2:
			case 1:
				if ((fKeyID & 0x200000) == 0) {
					bValid = false;
				}
				break;
			case 2:
				if ((fKeyID & 0x400000) == 0) {
					bValid = false;
				}
				break;
			case 3:
				if ((fKeyID & 0x800000) == 0) {
					bValid = false;
				}
				break;
			case 4:
				if ((fKeyID & 0x2000000) == 0) {
					bValid = false;
				}
				break;
			case 5:
				if ((fKeyID & 0x4000000) == 0) {
					bValid = false;
				}
				break;
			case 6:
				if ((fKeyID & 0x8000000) == 0) {
					bValid = false;
				}
				break;
			default:
				bValid = false;
				break;
			}
		}

		Log.ds_log.m_log(null, 300,
				"PaneSess - sendAidKey() called with command="
						+ ((hobAct != null) ? hobAct.shortName : "")
						+ " time=" + System.currentTimeMillis() + " keyID="
						+ fKeyID + " validFlag=" + bValid + " SessID="
						+ schemeTag.schemeID + " SessNo="
						+ soul.getSessionNumber() + " SessName="
						+ ((SchemeSess) schemeTag.scheme).getSessName()
						+ " - hashcode=" + System.identityHashCode(this), null,
				null);

		if (!bValid)
			return false;

		KybInfo keyInfo = new KybInfo(fKeyID);
		keyInfo.kybDst = originalTarget;
		if (!soul.getKeyboard().sendKey(keyInfo, 0,
				true)) {
			Log.ds_log.m_log(null, 300,
					"PaneSess - sendAidKey() failed: called with command="
							+ ((hobAct != null) ? hobAct.shortName : "")
							+ " keyID=" + fKeyID + " validFlag=" + bValid
							+ " SessID=" + schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " - hashcode="
							+ System.identityHashCode(this), null, null);
			return false;
		}
		return true;
	}

	// convert 3270 format attributes to 5250 format
	// since self-formatting HLLAPIs know only the
	// 5250 format attributes
	private static int convertFAfrom3270to5250(int attr) {
		// Only values with the top bit set are converted; the low 24 bits are kept. Example:
		// 0x80000000 gives 0xC0000000, since the 0x0C000000 pair is not both set; 0x8C000000 gives
		// 0x90000000.
		if ((attr & 0x80000000) == Integer.MIN_VALUE) {
			int attr5250 = 0;
			attr5250 |= 0x80000000;
			if ((attr & 0x0C000000) != 0x0C000000)
				attr5250 |= 0x40000000;
			if ((attr & 0x20000000) == 0x20000000)
				attr5250 |= 0x20000000;
			if ((attr & 0x08000000) == 0x08000000)
				attr5250 |= 0x10000000;
			if ((attr & 0x10000000) == 0x10000000)
				attr5250 |= 0x0A000000;
			if ((attr & 0x01000000) == 0x01000000)
				attr5250 |= 0x01000000;

			attr &= 0x00FFFFFF;
			attr |= attr5250;
		}
		return attr;
	}

	/**
	 * Used wherever a scheme protocol is compared with the emulation type or checked for rights.
	 */
	private int getProtTyp(int nProtTyp) {
		// printer sessions with protocol -2 are reported as type 1
		if (nProtTyp == -2 && getSessTag().isPrnSess()) {
			nProtTyp = 1;
		}

		return nProtTyp;
	}

	// sends a notification to a DHOM client for the flags it registered for
	public void notifyClient(DhomThrd objClient, Vector vecUserData,
			Vector vecParams) {
		short appNotifyFlags = ((Short) vecUserData.elementAt(0)).shortValue(); // registered
																				// by
																				// the
																				// client
		short updtNotifyFlags = ((Short) vecParams.elementAt(0)).shortValue(); // flags
																				// of
																				// this
																				// update
		Log.ds_log.m_log(null, 300,
				"PaneSess - notifyClient() called for SessID="
						+ schemeTag.schemeID + " SessNo="
						+ soul.getSessionNumber() + " dhomthrd="
						+ System.identityHashCode(objClient) + " mask="
						+ updtNotifyFlags + " appNotifyFlags="
						+ appNotifyFlags + " - hashcode="
						+ System.identityHashCode(this), null, null);

		// Only bits the client registered for survive, e.g. an update 0x05 and client flags 0x01
		// give 0x01; if nothing remains the client is skipped.
		updtNotifyFlags &= appNotifyFlags;

		// do the notification
		if (updtNotifyFlags != 0) {
			PNode pnNotify = (PNode) vecParams.elementAt(1);
			boolean appPSnotifyWantData = ((Boolean) vecUserData.elementAt(2))
					.booleanValue();
			byte[] rawData = null;

			// add the PS data if the client wants it
			if ((updtNotifyFlags & 1) != 0
					&& appPSnotifyWantData) {
				Log.ds_log.m_log(null, 300,
						"PaneSess - notifyClient() with SessID="
								+ schemeTag.schemeID + " SessNo="
								+ soul.getSessionNumber() + " dhomthrd="
								+ System.identityHashCode(objClient)
								+ " reading PS - hashcode="
								+ System.identityHashCode(this), null, null);

				PNode dstPNode = pnNotify.getNode("PS");
				PNode srcPNode = new PNode();
				srcPNode.writeInt("Lyr", 3, 1);
				ByteArrayOutputStream baosRawData = new ByteArrayOutputStream();
				DataOutputStream dosRawData = new DataOutputStream(
						baosRawData);
				readPS(srcPNode, dstPNode, dosRawData);
				rawData = baosRawData.toByteArray();
			}

			Log.ds_log.m_log(null, 300,
					"PaneSess - notifyClient() for SessID="
							+ schemeTag.schemeID + " SessNo="
							+ soul.getSessionNumber() + " sending notification"
							+ " on dhomthrd="
							+ System.identityHashCode(objClient) + " with"
							+ " mask=" + updtNotifyFlags + " - hashcode="
							+ System.identityHashCode(this), null, null);
			dhom.notify(objClient, updtNotifyFlags, pnNotify, rawData);
		}
	}

	// Shutdown thread. If DHOM clients hooked the close, they are notified
	// instead of closing the session.
	public void run() {

		// Closing is handed to hooked clients with mask 16 and the session stays open, so the
		// close is up to those clients.
		if (cntCloseNotify > 0) {
			Vector vecParams = new Vector();
			vecParams.setSize(2);
			vecParams.setElementAt(
					Short.valueOf((short) 16), 0);
			vecParams.setElementAt(null, 1);
			dhom.enumerateClients(this, vecParams);
			return;
		}

		// From here the session is shutting down: getStatus reports 5 and disconnect is marked as
		// pending.
		bDisconnecting = true;
		iCloseState = 5;

		// if a macro started from dhom wait the thrd to ends
		synchronized (dhomMcrLock) {
			if (macro.bStartedFromDhom) {
				try {
					dhomMcrLock.wait();
				} catch (InterruptedException ex) {
				}
			}
		}

		// Any running macro is stopped before the disconnect macro starts.
		macro.stop();

		try {
			// A configured disconnect macro runs only while connected and is awaited on the
			// macro's monitor; otherwise the line is dropped directly.
			Scheme schSelected = getScheme(32771);
			if (soul.getComm().isConnected() && schSelected != null
					&& schSelected.getID() != 0) {
				Log.ds_log.m_log("hob.macro", 800,
						"Execute macro: '" + schSelected.name + "'", null,
						null);
				macro.play(schSelected, (byte) 1);
				// wait for the disconnect macro to finish
				synchronized (macro) {
					if (macro.getMacroState() != 0
							&& macro.getMacroState() != 5) {
						try {
							macro.wait();
						} catch (InterruptedException ex) {
						}
					}
				}
			} else {
				disconnect();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		// Stop DHOMSRV Layer
		dhom.stop();

		// Update session bounds in userset.hxml. Exit all closes each session on its own thread,
		// and each reads, changes and writes that one file (the keypads' bounds too): one at a time.
		synchronized (PaneSess.class) {
		saveUserSet();
		// need to save state of keypads before window is disposed
		if (keypad != null) {
			Log.ds_log.m_log(null, 300,
					"Panesess run(): disposing of custom keypad="
							+ System.identityHashCode(keypad)
							+ " - hashcode="
							+ System.identityHashCode(this), null,
					null);
			keypad.saveposition();
			keypad.showPad(false);
		}
		if (defKeypad != null) {
			Log.ds_log.m_log(null, 300,
					"Panesess run(): disposing of default keypad="
							+ System.identityHashCode(defKeypad)
							+ " - hashcode="
							+ System.identityHashCode(this), null,
					null);
			defKeypad.saveposition();
			defKeypad.showPad(false);
			defKeypad = null;
		}
		}
		// The frame is disposed after the keypads saved their positions, as the nested comment
		// requires.
		if (getFrame() != null) {
			getFrame().removeWindowListener(this);
			getFrame().dispose();
		}

		// Free all listeners objects from the Bundle
		bundle.removeBundleListener(this);
		bundle.removeBundleListener(oiaPane);
		bundle.removeBundleListener(paneTE);
		if (keypad != null)
			bundle.removeBundleListener(keypad);

		// Now free the SessNum
		bundle.freeSessNum(soul.getSessionNumber());

		// remove associated listeners
		removeComponentListener(this);

		soul.destroy(null);
		System.gc();
		// State 6 is set before listeners are told, so getStatus in their callbacks already
		// reports closed.
		iCloseState = 6;
		// Fire the sessionChanged event with this object
		fireStatusChange();

		lPanel.enableBtns();
	}

	public void focusLost(FocusEvent e) {
		// For osType 3 the draw pane's focus flag is tracked by hand from this container's focus
		// events.
		if (CHM.osType == 3 && paneTE instanceof PaneTxt)
			((PaneTxt) paneTE).drawPane.hasFocus = false;

	}

	public void focusGained(FocusEvent e) {

		// Focus is passed on to the text pane on the AWT event thread, directly or queued.
		Runnable ds_doreqfoc = new Runnable() {
			public void run() {
				paneTE.requestFocusInWindow();
			}
		};

		if (EventQueue.isDispatchThread())
			ds_doreqfoc.run();
		else
			EventQueue.invokeLater(ds_doreqfoc);

		if (CHM.osType == 3 && paneTE instanceof PaneTxt)
			((PaneTxt) paneTE).drawPane.hasFocus = true;
	}

}
