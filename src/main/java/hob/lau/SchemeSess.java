package hob.lau;

import hob.tools.Member;
import hob.tools.PNode;

/**
 * A session as the launcher lists it. Two session entries are equal when their ids and owners
 * are equal.
 */
public abstract class SchemeSess extends Scheme {

	/** Representor (template) session: listed, but not opened. */
	protected boolean bRep;

	/** A representor session that this user may edit. */
	protected boolean bRepEdit;

	protected SchemeSess(int typ, int schemeID, PNode node, Member member) {
		super(typ, schemeID, node, member);
	}

	/** Returns the session name. */
	public String getSessName() {
		return name;
	}

	public boolean isSessRep() {
		return bRep;
	}

	public boolean isRepEdit() {
		return bRepEdit;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SchemeSess))
			return false;
		SchemeSess s = (SchemeSess) o;
		return s.getID() == getID() && s.member.getMID().equalsIgnoreCase(member.getMID());
	}

	public int hashCode() {
		// Only the id is hashed because equals compares owners ignoring case; entries that are
		// equal therefore always share a hash code.
		return getID();
	}
}
