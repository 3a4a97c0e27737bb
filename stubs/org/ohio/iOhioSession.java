/*
 * Replaces org.ohio.iOhioSession of the OHIO (Open Host Interface Objects) draft API, which no
 * Maven registry serves. Only the session identity is provided.
 */
package org.ohio;

/**
 * A host session as seen by a program that automates it.
 */
public interface iOhioSession {

	/** The name of the session, as shown to the user. */
	String getSessionName();

	/** True while the session is connected to its host. */
	boolean isConnected();
}
