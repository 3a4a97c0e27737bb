package hob.lau;

import hob.tools.Member;
import hob.tools.PNode;

/**
 * Base of every settings scheme (connection, display, macro, session ...). A scheme is known by
 * its type id, its scheme id and its owner (member). Its data is a PNode: the constructor loads
 * the given node, or the kind's default node, through the virtual load().
 * <p>
 * The name and the id are base metadata; the scheme store (BundleTE) keeps them outside the data
 * node, because the data nodes of several kinds already use keys such as "Name" and "ID".
 */
public abstract class Scheme {

	/** Source of the time stamps; every load or edit takes the next value. */
	private static int stampCount = 0;

	/** Type id, e.g. 229121 for a connection scheme. */
	int typ;

	/** Scheme id; 0 means a default (not stored) scheme. */
	int id;

	/** Owner of this scheme; never null. */
	public Member member;

	/** Name of this scheme (of a session scheme: the session name). */
	public String name = "";

	private int timeStamp;

	private boolean dirty;

	/**
	 * Stores type, id and owner, then loads node, or the default node when node is null.
	 */
	protected Scheme(int typ, int schemeID, PNode node, Member member) {
		this.typ = typ;
		this.id = schemeID;
		this.member = member;
		// load and getDefaultNode are virtual and run before subclass field initializers; a
		// subclass field set in load must have no initializer, or it would overwrite the loaded
		// value.
		load(node != null ? node : getDefaultNode());
	}

	/**
	 * Loads the scheme data. The base part only gives the scheme a new time stamp.
	 */
	public void load(PNode node) {
		// Every load, and so every constructor, ends up here, so a newly built scheme already has
		// a stamp.
		touch();
	}

	/**
	 * Saves the scheme data into node. The base part writes nothing: the base metadata is kept by
	 * the scheme store.
	 */
	public void save(PNode node) {
	}

	/** Returns a new empty node; kinds with non-empty defaults add to it. */
	protected PNode getDefaultNode() {
		return new PNode();
	}

	/** Returns the scheme id; 0 means a default scheme that is not stored. */
	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	/** Returns the version stamp: never 0, new after every load or edit. */
	public int getTimeStamp() {
		return timeStamp;
	}

	/** Marks the scheme as modified (to be written by BundleTE.saveScheme). */
	public void setDirty(boolean b) {
		dirty = b;
	}

	boolean isDirty() {
		return dirty;
	}

	/** Gives the scheme a new time stamp. */
	final void touch() {
		// The class lock gives each touch its own value; when the counter wraps round to 0 it
		// jumps to 1, so a stamp is never 0.
		synchronized (Scheme.class) {
			if (++stampCount == 0)
				stampCount = 1;
			timeStamp = stampCount;
		}
	}
}
