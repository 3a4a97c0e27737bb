package hob.comm;

import java.net.Socket;

/**
 * Receives the end of a connection set-up started by {@link WSP_Auth#connect_to}.
 */
public interface WSPListener
{
    /**
     * Called on the connecting thread: id 0 = connected with sock; any other id is an error code
     * and sock is null.
     */
    void WSPEvent(int id, Socket sock);
}
