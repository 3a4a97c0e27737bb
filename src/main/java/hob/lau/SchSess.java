package hob.lau;

import hob.te.SchConn;
import hob.te.SchKeyPad;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Session scheme (type 32768): the kind of session and the schemes assigned to it.
 * <p>
 * Data node keys (defaults in brackets): Printer (false: display session), Hidden (false),
 * NewWindow (true), AutoConn (true), CloseOnDisc (false), GUI (false: GUI on the fly),
 * RandConn (false: random connection from the pool), Image ("": default icon), Rep (false:
 * representor session), RepEdit (false). The child node "Schemes" holds one attribute per
 * assigned scheme: key = full type id, value = "id" (owned by the session's owner) or
 * "id,owner". Besides the scheme kinds, 32771 assigns the disconnect macro, 32772 the connect
 * macro and 32773 the printer session opened after connecting.
 * <p>
 * Example: <code>Data|Printer=0&lt;Schemes|229121=1|32773=4&gt;</code>
 */
public class SchSess extends SchemeSess {

	/** Full type ids by their low byte (1..18); index 0 is the session itself. */
	static final int[] TYPES = { 32768, 229121, 228610, 228611, 229124, 228613, 228614, 228615,
			228616, 228617, 228618, 228619, 229132, 229133, 229134, 229135, 229136, 3601, 3346 };

	/** Pick a random connection from the pool on connect. */
	public boolean m_bRandconn;

	private boolean bPrinter, bHidden, bNewWin, bAutoConn, bCloseOnDisc, bGUI;

	private String imageName;

	/** Assigned schemes: Integer full type id -> SchemeTag. */
	private Hashtable assigned;

	public SchSess(int schemeID, PNode node, Member member) {
		super(32768, schemeID, node, member);
	}

	/** Returns the full type id for typ, which may be given by its low byte only (6 = 228614). */
	static int fullType(int typ) {
		// Only 0 to 18 are taken as low bytes: the mask rejects negative values and anything above
		// 255, and 19 to 255 pass unchanged. fullType(0) is 32768, fullType(229121) stays 229121.
		if ((typ & ~0xFF) == 0 && typ < TYPES.length)
			return TYPES[typ];
		return typ;
	}

	public void load(PNode node) {
		super.load(node);
		bPrinter = node.readBool("Printer", false);
		bHidden = node.readBool("Hidden", false);
		bNewWin = node.readBool("NewWindow", true);
		bAutoConn = node.readBool("AutoConn", true);
		bCloseOnDisc = node.readBool("CloseOnDisc", false);
		bGUI = node.readBool("GUI", false);
		m_bRandconn = node.readBool("RandConn", false);
		imageName = node.readString("Image", "");
		bRep = node.readBool("Rep", false);
		bRepEdit = node.readBool("RepEdit", false);
		// A new table on every load, so assignments missing from node are dropped rather than kept
		// from before.
		assigned = new Hashtable();
		PNode sch = node.getExistingChild("Schemes");
		if (sch != null) {
			for (Enumeration e = sch.enumAttrs(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String val = sch.readString(key, "");
				// "4" means scheme 4 of this session's owner, "4,xyz" scheme 4 of owner xyz;
				// setSchemeTag stores a key such as "6" under its full type 228614.
				int comma = val.indexOf(',');
				try {
					setSchemeTag(Integer.parseInt(key), Integer.parseInt(comma < 0 ? val : val
							.substring(0, comma)), comma < 0 ? member.getMID() : val
							.substring(comma + 1));
				} catch (NumberFormatException ex) {
					// not an assignment
				}
			}
		}
	}

	public void save(PNode node) {
		super.save(node);
		node.writeBool("Printer", bPrinter, false);
		node.writeBool("Hidden", bHidden, false);
		node.writeBool("NewWindow", bNewWin, true);
		node.writeBool("AutoConn", bAutoConn, true);
		node.writeBool("CloseOnDisc", bCloseOnDisc, false);
		node.writeBool("GUI", bGUI, false);
		node.writeBool("RandConn", m_bRandconn, false);
		node.writeString("Image", imageName, "");
		node.writeBool("Rep", bRep, false);
		node.writeBool("RepEdit", bRepEdit, false);
		// Deleting first keeps assignments removed since the last load from surviving in node; an
		// empty table leaves no Schemes child at all.
		node.delNode("Schemes");
		if (!assigned.isEmpty()) {
			PNode sch = node.getNode("Schemes");
			for (Enumeration e = assigned.keys(); e.hasMoreElements();) {
				Integer key = (Integer) e.nextElement();
				SchemeTag tag = (SchemeTag) assigned.get(key);
				// The owner is left out when it equals this session's owner ignoring case, the
				// form load reads back as this owner.
				sch.writeString(key.toString(), tag.schemeID
						+ (tag.member.equalsIgnoreCase(member.getMID()) ? "" : "," + tag.member),
						null);
			}
		}
	}

	/**
	 * Returns the scheme assigned for typ (a full type id or its low byte). Without an
	 * assignment it returns the default scheme (id 0) of this session's owner, except for the
	 * macros 32771/32772 and the printer session 32773, which are null then, and the keypad,
	 * whose default is the one of the session's kind.
	 */
	public Scheme getScheme(BundleTE bundle, int typ) {
		int t = fullType(typ);
		SchemeTag tag = getSchemeTag(t);
		if (tag != null)
			return bundle.getScheme(tag.typ, tag.schemeID, tag.member, null);
		if (t == 32771 || t == 32772 || t == 32773)
			return null;
		if (t == 228616)
			return getDefKeyPad(bundle);
		return bundle.getScheme(t, 0, member.getMID(), null);
	}

	/**
	 * Returns the owner's default keypad (id 0) of this session's kind, the layout that
	 * Session > Default Keypad shows (KeyPadPane.initKeypad): 3270, 5250, VT or the general one.
	 * The owner keeps one per keypad type, cached under the id -2 - type.
	 */
	private Scheme getDefKeyPad(BundleTE bundle) {
		int p = getProtocolType(bundle);
		// Kind per protocol: -2 gives 0 for a printer and 1 for a display session, 1 gives 0, 2
		// and 3 keep their value, any other gives -1.
		int kind = p == -2 ? (bPrinter ? 0 : 1) : p == 1 ? 0 : p == 2 || p == 3 ? p : -1;
		MemberTE m = (MemberTE) member;
		// Locking the owner keeps two threads from each creating and caching a keypad for the same
		// kind.
		synchronized (m) {
			// Cache ids run from -2 for kind 0 down to -5 for kind 3; kind -1 uses -1.
			Scheme s = m.cacheGet(228616, -2 - kind);
			if (s == null) {
				s = bundle.createScheme(228616, m.getMID(), SchKeyPad.getNode(kind, null));
				m.cachePut(228616, -2 - kind, s);
			}
			return s;
		}
	}

	/**
	 * Returns the tag of the scheme assigned for typ, or null. Its typ is the assigned scheme's
	 * own type: 228619 for the macros 32771/32772, 32768 for the printer session 32773.
	 */
	public SchemeTag getSchemeTag(int typ) {
		SchemeTag tag = (SchemeTag) assigned.get(Integer.valueOf(fullType(typ)));
		// Returns a copy without name or scheme, so changing it does not change the assignment.
		return tag == null ? null : new SchemeTag(tag.typ, tag.schemeID, tag.member, null);
	}

	/** Assigns scheme id of owner member for typ (in this session object). */
	public void setSchemeTag(int typ, int id, String member) {
		int t = fullType(typ);
		// The table key stays the requested type, so the two macro slots stay apart although both
		// tags carry 228619.
		int real = t == 32771 || t == 32772 ? 228619 : t == 32773 ? 32768 : t;
		assigned.put(Integer.valueOf(t), new SchemeTag(real, id, member, null));
		touch();
	}

	/** Returns the full type ids that have an assigned scheme. */
	int[] getAssignedTypes() {
		int[] r = new int[assigned.size()];
		int i = 0;
		for (Enumeration e = assigned.keys(); e.hasMoreElements();)
			r[i++] = ((Integer) e.nextElement()).intValue();
		// Hashtable keys come in no set order; sorting gives callers an ascending list.
		java.util.Arrays.sort(r);
		return r;
	}

	/** Returns the protocol of the session's connection scheme (as SchConn.getProtocolType). */
	public int getProtocolType(BundleTE bundle) {
		// Requires the connection scheme to be a SchConn; without an assignment getScheme returns
		// the owner's default connection.
		return ((SchConn) getScheme(bundle, 229121)).getProtocolType();
	}

	/** Returns the session type: 0 display, 1 printer (see Svc.getSessionImageName). */
	public int getSessType() {
		return bPrinter ? 1 : 0;
	}

	/** Returns the name of the session's own icon; "" for the default one. */
	public String getImageName() {
		return imageName;
	}

	public boolean isDisplay() {
		return !bPrinter;
	}

	public boolean isPrinter() {
		return bPrinter;
	}

	/** A hidden session writes its messages to the console instead of showing dialogs. */
	public boolean isSessHidden() {
		return bHidden;
	}

	/** The session has its own window (false: embedded in the launcher's applet). */
	public boolean isNewWindow() {
		return bNewWin;
	}

	/** Connect when started, and reconnect after a failure. */
	public boolean isAutoConn() {
		return bAutoConn;
	}

	/** Close the window on disconnect. */
	public boolean isCloseOnDisc() {
		return bCloseOnDisc;
	}

	/** Start in the GUI rendering. */
	public boolean isGUIOnTheFly() {
		return bGUI;
	}
}
