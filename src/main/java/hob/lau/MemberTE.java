package hob.lau;

import hob.tools.Member;
import hob.tools.PNode;

import java.util.Hashtable;

/**
 * A member (user or group) of the scheme store: its settings node and the live scheme objects
 * that BundleTE.getScheme has handed out for it.
 */
public class MemberTE extends Member {

	/** The member's node in the settings file: type -> id -> {Name, Data}. */
	final PNode node;

	/** Live schemes by "type/id". */
	private final Hashtable cache = new Hashtable();

	MemberTE(String mid, PNode node) {
		super(mid);
		this.node = node;
	}

	/**
	 * Puts the scheme object for (typ, id) into the cache, replacing the old one; null drops it,
	 * so that the next BundleTE.getScheme builds it anew.
	 */
	public void cachePut(int typ, int id, Object obj) {
		// Callers hold the member's lock. Keys are "typ/id": type 5 and id 3 give "5/3".
		if (obj == null)
			cache.remove(typ + "/" + id);
		else
			cache.put(typ + "/" + id, obj);
	}

	Scheme cacheGet(int typ, int id) {
		return (Scheme) cache.get(typ + "/" + id);
	}
}
