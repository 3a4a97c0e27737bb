package hob.lau;

import hob.te.HobAction;
import hob.tools.Bundle;
import hob.tools.CHM;
import hob.tools.Member;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The scheme store of the logged-on user, also the HobContext feature "bundleTE".
 * <p>
 * The settings live in the compact PNode text file <code>&lt;home&gt;/schemes.hxml</code>; while
 * it does not exist, the default configuration shipped as resource /hob/lau/default.hxml is
 * used, and commit() writes the file. Layout:
 * 
 * <pre>
 * Settings|User=&lt;MID of the logged-on user&gt;
 *   &lt;&lt;MID&gt;|Name=&lt;user name&gt;|Pwd=&lt;Svc.encrypt(password)&gt;|Rights=20,22,...
 *     &lt;&lt;type id&gt;
 *       &lt;&lt;scheme id&gt;|Name=&lt;scheme name&gt;
 *         &lt;Data|...&gt;      (what the scheme's save() writes)
 * </pre>
 * 
 * A member node of a group holds schemes only; Name, Pwd and Rights are read from the
 * logged-on user's node. Rights are the right ids of hasRight: 20 3270, 21 5250, 22 VT,
 * 23 HP700, 24 SM97801, 25 SM9750, 27 SSH, 228619 macro recording.
 */
public class BundleTE extends Bundle {

	/** Name of the settings file in the home folder. */
	static final String FILE = "schemes.hxml";

	/** Scheme classes by the low byte of the type id (see SchSess.TYPES). */
	private static final String[] CLASSES = { "hob.lau.SchSess", "hob.te.SchConn",
			"hob.te.SchLocalPrn", "hob.te.SchFT", "hob.te.SchTBar", "hob.te.SchDisp",
			"hob.te.SchKeyboard", "hob.te.SchMouse", "hob.te.SchKeyPad", "hob.te.SchHotspots",
			"hob.te.SchSurfers", "hob.te.SchMacro", "hob.te.SchColor", "hob.te.SchOthers",
			"hob.te.SchConnPool", "hob.te.SchMenu", "hob.te.SchConvTbl", "hob.te.SchHostPrn",
			"hob.te.SchAPI" };

	private final String dir;

	private PNode root;

	/** Lower-case MID -> MemberTE. */
	private final Hashtable members = new Hashtable();

	/** Session scheme id by session number (A..Z); 0 = free. */
	private final int[] sessNums = new int[26];

	/**
	 * Loads the settings of the folder dir (the file, else the shipped default).
	 */
	public BundleTE(String dir) {
		this.dir = dir;
		File file = new File(dir, FILE);
		try {
			root = CHM.getPNode(file.getPath());
		} catch (Exception e) {
			// A settings file that exists but cannot be read stops here; falling back to the
			// defaults would let the next commit() overwrite the user's file with them.
			if (file.exists())
				throw new IllegalStateException("Cannot read " + FILE, e);
			byte[] b = CHM.getResourceAsByte(BundleTE.class, "/hob/lau/default.hxml");
			root = b != null ? new PNode(b) : new PNode();
		}
		root.bXML = false;
		sMid = root.readString("User", "");
	}

	/**
	 * Returns the live scheme (type, id, owner member, null = own); the same object until the
	 * scheme is edited. An id of 0, or one that is not stored, gives the default scheme (id 0).
	 */
	public Scheme getScheme(int typ, int id, String member, Object x) {
		MemberTE m = (MemberTE) getMember(member);
		synchronized (m) {
			// The member lock makes concurrent callers share one object per type and id.
			Scheme s = m.cacheGet(typ, id);
			if (s == null) {
				PNode n = id == 0 ? null : findNode(m, typ, id);
				s = create(typ, n == null ? 0 : id, m, n);
				// Cached under the requested id even when the default (id 0) was built for a
				// missing one, so later calls for that id return the same default object.
				m.cachePut(typ, id, s);
			}
			return s;
		}
	}

	/** Returns a new object of the stored scheme, exactly as saved; null if it is not stored. */
	public Scheme getSchemeAsIs(int typ, int id, String member) {
		MemberTE m = (MemberTE) getMember(member);
		PNode n = findNode(m, typ, id);
		return n == null ? null : create(typ, id, m, n);
	}

	/**
	 * Returns the tags of all stored schemes of type typ, of every member. The two int arguments
	 * (kind of list and applicability) do not narrow the result in this store.
	 * 
	 * @param bLoad
	 *            true to fill tag.scheme with the live scheme
	 */
	public SchemeTag[] getSchemes(int typ, int a, int b, boolean bLoad) {
		Vector v = new Vector();
		for (Enumeration e = root.enumNodes(); e.hasMoreElements();) {
			String mid = (String) e.nextElement();
			PNode t = root.getExistingChild(mid).getExistingChild(String.valueOf(typ));
			if (t == null)
				continue;
			for (Enumeration i = t.enumNodes(); i.hasMoreElements();) {
				// Child names of a type node are scheme ids; a non-numeric name throws
				// NumberFormatException here.
				String id = (String) i.nextElement();
				SchemeTag tag = new SchemeTag(typ, Integer.parseInt(id), mid, t
						.getExistingChild(id).readString("Name", ""));
				if (bLoad)
					tag.scheme = getScheme(typ, tag.schemeID, mid, null);
				v.addElement(tag);
			}
		}
		SchemeTag[] r = new SchemeTag[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * Creates a scheme of type typ for owner (null = own) from node (null = the defaults). It has
	 * id 0 and is not stored until saveScheme.
	 */
	public Scheme createScheme(int typ, String owner, PNode node) {
		return create(typ, 0, (MemberTE) getMember(owner), node, "");
	}

	/**
	 * Stores a new (id 0, which gets the next free id) or dirty scheme in the settings; commit()
	 * writes them.
	 */
	public void saveScheme(Scheme s) {
		MemberTE m = (MemberTE) s.member;
		synchronized (m) {
			// A stored scheme that has not changed is not written again.
			if (s.id != 0 && !s.isDirty())
				return;
			// A new scheme gets the highest stored id of its type plus one. For example, ids 1 and
			// 4 give 5, and no ids give 1. This runs under the member lock, so two new schemes
			// cannot get the same id.
			if (s.id == 0) {
				PNode t = m.node.getNode(String.valueOf(s.typ));
				for (Enumeration e = t.enumNodes(); e.hasMoreElements();)
					s.id = Math.max(s.id, Integer.parseInt((String) e.nextElement()));
				s.id++;
			}
			PNode n = m.node.getNode(s.typ + "\\" + s.id);
			n.writeString("Name", s.name, null);
			PNode data = new PNode("Data", null);
			s.save(data);
			n.addNode(data);
			s.setDirty(false);
			s.touch();
			// Cached under its possibly new id, so getScheme returns this object from now on.
			m.cachePut(s.typ, s.id, s);
		}
	}

	/** Writes the settings file and tells the listeners that schemes have changed. */
	public void commit() {
		try {
			CHM.writePNode(root, dir + File.separator, FILE);
		} catch (Exception e) {
			// A failed write is only logged; the listeners are still told, and the in-memory
			// settings keep the changes.
			Log.ds_log.m_log(null, 900, "Cannot write " + FILE, null, e);
		}
		fireBundleChange();
	}

	/** Tells whether the logged-on user has the right (ids see the class comment). */
	public boolean hasRight(int right) {
		String[] r = CHM.tokenize(luNode().readString("Rights", ""), ", ");
		// Whole tokens are compared, so right 2 does not match "20".
		for (int i = 0; i < r.length; i++)
			if (r[i].equals(String.valueOf(right)))
				return true;
		return false;
	}

	/**
	 * Takes the lowest free session number (0..25 for A..Z) for the session sessSchemeID.
	 * 
	 * @return the number, or -1 if all are taken
	 */
	public int getValidSessNum(int sessSchemeID) {
		synchronized (sessNums) {
			for (int i = 0; i < sessNums.length; i++)
				if (sessNums[i] == 0) {
					sessNums[i] = sessSchemeID;
					return i;
				}
			return -1;
		}
	}

	/** Frees a session number. */
	public void freeSessNum(int sessNum) {
		synchronized (sessNums) {
			if (sessNum >= 0 && sessNum < sessNums.length)
				sessNums[sessNum] = 0;
		}
	}

	/** Returns the scheme id of the running session with that number; 0 = none. */
	public int getSessionID(int sessNum) {
		synchronized (sessNums) {
			return sessNum >= 0 && sessNum < sessNums.length ? sessNums[sessNum] : 0;
		}
	}

	/** Brings the window of the session with that number to the front. */
	public void activate(int sessNum, PaneLaunch lPanel) {
		if (getSessionID(sessNum) != 0)
			lPanel.activate(sessNum);
	}

	/** Tells whether a session with that scheme id runs. */
	public boolean isSessionRunning(int sessSchemeID) {
		synchronized (sessNums) {
			for (int i = 0; i < sessNums.length; i++)
				if (sessNums[i] == sessSchemeID)
					return true;
			return false;
		}
	}

	/** Returns the session scheme (id, owner) to start with PaneLaunch.load. */
	public SchemeSess getLaunchSess(int id, String member) {
		return (SchemeSess) getScheme(32768, id, member, null);
	}

	/**
	 * The session options: a modal dialog that shows the session scheme, each scheme assigned to
	 * it, and the defaults of the other kinds (id 0), as PNode text. Changed texts are stored and
	 * committed, which fires onBundleChange; a changed default becomes a new scheme of the
	 * session's owner, assigned to the session.
	 */
	public void editSession(SchemeSess sess, Frame frame) {
		SchSess s = (SchSess) getScheme(32768, sess.getID(), sess.member.getMID(), null);
		String owner = s.member.getMID();
		int[] types = s.getAssignedTypes();
		Vector tags = new Vector(), labels = new Vector(), texts = new Vector();
		tags.addElement(new SchemeTag(32768, s.getID(), owner, s.name));
		for (int i = 0; i < types.length; i++)
			tags.addElement(s.getSchemeTag(types[i]));
		// Starts at 1 because TYPES[0] selects CLASSES[0], the session class, and the session is
		// already listed first.
		for (int i = 1; i < SchSess.TYPES.length; i++)
			if (s.getSchemeTag(SchSess.TYPES[i]) == null)
				tags.addElement(new SchemeTag(SchSess.TYPES[i], 0, owner, ""));
		for (int i = 0; i < tags.size(); i++) {
			SchemeTag t = (SchemeTag) tags.elementAt(i);
			PNode n = findNode((MemberTE) getMember(t.member), t.typ, t.schemeID), data;
			if (t.schemeID == 0) {
				data = new PNode("Data", null);
				create(t.typ, 0, (MemberTE) getMember(owner), null, "").save(data);
			} else if (n == null) {
				// An assigned scheme that is no longer stored is left out; i-- keeps the loop on
				// the tag that moves into this place.
				tags.removeElementAt(i--);
				continue;
			} else if ((data = n.getExistingChild("Data")) == null)
				data = new PNode("Data", null); // shown only: a scheme stored without data stays so
			// The label is the class name after ".Sch", then the scheme name and the id. For
			// example, hob.te.SchConn with name X and id 3 gives "Conn: X (3)".
			String cls = CLASSES[indexOf(t.typ)];
			labels.addElement(cls.substring(cls.lastIndexOf(".Sch") + 4) + ": "
					+ (n != null ? n.readString("Name", "") + " " : "") + "(" + t.schemeID + ")");
			// texts, labels and tags must stay index-aligned, because edited[i] is mapped back to
			// tags.elementAt(i) below.
			texts.addElement(data.encode());
		}
		String[] l = new String[labels.size()], t = new String[texts.size()];
		labels.copyInto(l);
		texts.copyInto(t);
		String[] edited = new DlgOptions(frame, HobAction.fromId(821559424).fullName + " - "
				+ sess.getSessName(), l, t).getTexts();
		// Cancelled: nothing is stored or committed.
		if (edited == null)
			return;
		Vector added = new Vector();
		for (int i = 0; i < t.length; i++) {
			// Unchanged texts are skipped, so only edited schemes are rewritten.
			if (edited[i].equals(t[i]))
				continue;
			SchemeTag tag = (SchemeTag) tags.elementAt(i);
			MemberTE m = (MemberTE) getMember(tag.member);
			PNode data = new PNode(edited[i].replace('\r', ' ').replace('\n', ' ').trim().getBytes());
			data.setName("Data");
			if (tag.schemeID == 0) {
				// A changed default becomes a new scheme of the owner, named after the session;
				// saveScheme gives it the next free id.
				Scheme n = create(tag.typ, 0, m, data, s.name);
				saveScheme(n);
				added.addElement(n);
				continue;
			}
			// The stored data is replaced and the cached object dropped, so the next getScheme
			// builds it from the new text; objects handed out before keep their old settings.
			synchronized (m) {
				findNode(m, tag.typ, tag.schemeID).addNode(data);
				m.cachePut(tag.typ, tag.schemeID, null);
			}
		}
		// Fetched again after the loop: if the session's own text was edited, its cache entry was
		// dropped above and this call builds it from the new data, so saving the older object s
		// would write the old text back.
		if (!added.isEmpty()) {
			// the session as it is now (its own text may have been edited above)
			SchSess cur = (SchSess) getScheme(32768, s.getID(), owner, null);
			for (int i = 0; i < added.size(); i++) {
				Scheme n = (Scheme) added.elementAt(i);
				cur.setSchemeTag(n.typ, n.id, owner);
			}
			// Marked dirty so that saveScheme does not skip it as unchanged.
			cur.setDirty(true);
			saveScheme(cur);
		}
		commit();
	}

	/** Returns the member (null or "" = the logged-on user); its type is MemberTE. */
	public Member getMember(String mid) {
		if (mid == null || mid.length() == 0)
			mid = sMid;
		synchronized (members) {
			// Keyed in lower case, so MIDs that differ only in case share one MemberTE.
			MemberTE m = (MemberTE) members.get(mid.toLowerCase());
			if (m == null) {
				PNode n = null;
				for (Enumeration e = root.enumNodes(); e.hasMoreElements() && n == null;) {
					String name = (String) e.nextElement();
					// Matched case-insensitively, but the name is taken as stored, so the member's
					// MID keeps the file's spelling.
					if (name.equalsIgnoreCase(mid)) {
						n = root.getExistingChild(name);
						mid = name;
					}
				}
				// A MID that is not in the file gets a node under the root, which commit() then
				// writes.
				m = new MemberTE(mid, n != null ? n : root.getNode(mid));
				members.put(mid.toLowerCase(), m);
			}
			return m;
		}
	}

	/** Returns the MID of the logged-on user. */
	public String getLUMID() {
		return sMid;
	}

	/** Returns the name of the logged-on user (default: the system user name). */
	public String getLUName() {
		return luNode().readString("Name", System.getProperty("user.name", sMid));
	}

	/** Returns the password of the logged-on user ("" if none is stored). */
	public String getLUPwd() {
		return Svc.decrypt(luNode().readString("Pwd", ""));
	}

	private PNode luNode() {
		return ((MemberTE) getMember(null)).node;
	}

	/** Returns the stored node {Name, Data} of the scheme, or null. */
	private static PNode findNode(MemberTE m, int typ, int id) {
		PNode t = m.node.getExistingChild(String.valueOf(typ));
		return t == null ? null : t.getExistingChild(String.valueOf(id));
	}

	private static int indexOf(int typ) {
		for (int i = 0; i < SchSess.TYPES.length; i++)
			if (SchSess.TYPES[i] == typ)
				return i;
		throw new IllegalArgumentException("Unknown scheme type " + typ);
	}

	/**
	 * Creates the scheme object of type typ from the stored node n {Name, Data} (a copy of its
	 * data, so the store keeps what was saved), or with the defaults when n is null.
	 */
	private static Scheme create(int typ, int id, MemberTE m, PNode n) {
		if (n == null)
			return create(typ, id, m, null, "");
		PNode data = n.getExistingChild("Data");
		return create(typ, id, m, data == null ? null : new PNode(data.encode().getBytes()), n
				.readString("Name", ""));
	}

	/** Creates the scheme object of type typ from data (null = the defaults). */
	private static Scheme create(int typ, int id, MemberTE m, PNode data, String name) {
		try {
			// Every class in CLASSES needs a public constructor (int id, PNode data, Member).
			// CLASSES must follow the order of SchSess.TYPES, since indexOf picks the entry.
			Scheme s = (Scheme) Class.forName(CLASSES[indexOf(typ)]).getConstructor(
					new Class[] { int.class, PNode.class, Member.class }).newInstance(
					new Object[] { Integer.valueOf(id), data, m });
			s.name = name;
			return s;
		} catch (RuntimeException e) {
			throw e;
		} catch (java.lang.reflect.InvocationTargetException e) {
			// a setting the scheme cannot read: its own exception, which names the setting
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
				: new IllegalStateException("Cannot create scheme " + typ, e);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create scheme " + typ, e);
		}
	}
}
