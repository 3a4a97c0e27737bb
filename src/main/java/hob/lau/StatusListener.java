package hob.lau;

/** Receives the significant status changes of a session (see RSession2.getStatus). */
public interface StatusListener {

	/**
	 * Called with the session whose status changed; its new state is read through getStatus.
	 */
	void sessionChanged(RSession2 s);
}
