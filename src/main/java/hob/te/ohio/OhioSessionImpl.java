package hob.te.ohio;

import hob.te.PaneSess;

import org.ohio.iOhioSession;

/**
 * The session a started applet or program gets (macro command Applet): a view of the
 * session running in this process.
 */
public class OhioSessionImpl implements iOhioSession {

	private PaneSess paneSess;
	private String sessionName;

	public OhioSessionImpl(PaneSess paneSess, String configResource, String sessionName) {
		this.paneSess = paneSess;
		this.sessionName = sessionName;
	}

	public String getSessionName() {
		return sessionName;
	}

	public boolean isConnected() {
		return paneSess.getSoul().isConnected();
	}
}
