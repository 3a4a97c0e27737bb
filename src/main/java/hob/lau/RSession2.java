package hob.lau;

/**
 * A session as the launcher sees it (implemented by hob.te.PaneSess); a StatusListener gets it
 * when the session's status changes.
 */
public interface RSession2 {

	/** Returns 0 disconnected, 2 connected, 5 closing, 6 closed. */
	int getStatus();
}
