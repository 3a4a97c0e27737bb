/*
 * Replaces org.ohio.iOhioAppletInterface of the OHIO (Open Host Interface Objects) draft API, which
 * no Maven registry serves.
 */
package org.ohio;

/**
 * Implemented by applets or programs that a session starts and hands itself to.
 */
public interface iOhioAppletInterface {

	/** Receives the session before the applet or program is started. */
	void init(iOhioSession session);
}
