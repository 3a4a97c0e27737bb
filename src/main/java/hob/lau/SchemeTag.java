package hob.lau;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Reference to a scheme: type, id and owner, with the scheme's name and, when loaded, the scheme
 * itself. Two tags are equal when type, id and owner (ignoring case) are equal.
 */
public class SchemeTag {

	/** Full type id, e.g. 229121. */
	public int typ;

	public int schemeID;

	/** Owner member id. */
	public String member;

	/** Scheme name. */
	public String name;

	/** The scheme, when loaded (always for a session tag). */
	public Scheme scheme;

	public SchemeTag() {
	}

	SchemeTag(int typ, int schemeID, String member, String name) {
		this.typ = typ;
		this.schemeID = schemeID;
		this.member = member;
		this.name = name;
	}

	/** Tells whether this tag refers to a printer session. */
	public boolean isPrnSess() {
		return scheme instanceof SchSess && ((SchSess) scheme).isPrinter();
	}

	/**
	 * Sorts the tags in place by name, ignoring case.
	 * 
	 * @param bAscending
	 *            true for ascending, false for descending order
	 */
	public static void sort(SchemeTag[] tags, final boolean bAscending) {
		Arrays.sort(tags, new Comparator() {
			public int compare(Object a, Object b) {
				int c = key((SchemeTag) a).compareTo(key((SchemeTag) b));
				return bAscending ? c : -c;
			}
		});
	}

	private static String key(SchemeTag t) {
		// A null name sorts as "", before all others in ascending order; the ENGLISH locale keeps
		// lower-casing independent of the default locale.
		return t.name == null ? "" : t.name.toLowerCase(Locale.ENGLISH);
	}

	public boolean equals(Object o) {
		if (!(o instanceof SchemeTag))
			return false;
		SchemeTag t = (SchemeTag) o;
		return t.typ == typ && t.schemeID == schemeID
				&& (member == null ? t.member == null : member.equalsIgnoreCase(t.member));
	}

	public int hashCode() {
		// member is left out because equals compares it ignoring case; tags equal by equals thus
		// get the same hash code.
		return typ * 31 + schemeID;
	}
}
