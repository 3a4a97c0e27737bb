package hob.lau;

import java.awt.Component;
import java.awt.Frame;

/**
 * A session as the launcher drives it (implemented by hob.te.PaneSess). Lifecycle: construct,
 * initialize(frame), show the frame, start(), notifyStatus(listener); close() ends it, and the
 * listener is told when the status becomes 6 (closed).
 */
public interface RSession2 {

	/** Prepares the session's window in frm; false if the session cannot be opened. */
	boolean initialize(Frame frm);

	/** Starts the session (and connects it if it is set to connect automatically). */
	void start();

	/** Returns the session's tag (type 32768, id, owner, name, the SchSess). */
	SchemeTag getSessTag();

	/** Returns 0 disconnected, 2 connected, 5 closing, 6 closed. */
	int getStatus();

	/** Returns the port of the session's DHOM server (0 if it has none). */
	int getDhomPort();

	/** Registers a listener for status changes. */
	void notifyStatus(StatusListener statusListener);

	/** Closes the session. */
	boolean close();

	/** Returns the session's window (its frame). */
	Component getWin();
}
