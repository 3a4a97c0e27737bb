package hob.te;

import hob.tools.PNode;

/**
 * A simple class for storing sockets common properties values.
 */
public final class SocketsData {
    protected boolean pmptHost;

    // Used for property Host/Address
    public String hostName;

    // Used for property Port/RemotePort
    public int port;

    // Used for property LocalPort
    public int localPort;

    public boolean isPmptHost() {
        return pmptHost;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPmptHost(boolean prompt) {
        pmptHost = prompt;
    }

    public void setHostName(String name) {
        hostName = name;
    }

    /**
     * Set the TCP port to which a server will listen or to which a client will
     * connect.
     * 
     * @param port property value
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Load scheme properties into the session.
     * 
     * @param sch node
     */
    public void load(PNode sch) {
        // The stored 0 means prompt for the host, so the default 0 turns prompting on. Any nonzero
        // value turns it off.
        int value = sch.readInt("PromptForHost", 0);
        if (value == 0) {
            setPmptHost(true);
        } else {
            setPmptHost(false);
        }
        // 3270TELNET stores the host under "Address"; every other type uses "Host".
        if (sch.readString("SubConnType", "").equals("3270TELNET")) {
            setHostName(sch.readString("Address", "localhost"));
        } else {
            setHostName(sch.readString("Host", "localhost"));
        }
        // The default port depends on the type: 23 for 3270TELNET and unknown types, 102 for
        // SM9750TELNET. Only SM9750TELNET reads LocalPort.
        if (sch.readString("SubConnType", "").equals("3270TELNET")) {
            setPort(sch.readInt("RemotePort", 23));
        } else if (sch.readString("SubConnType", "").equals("SM9750TELNET")) {
            setPort(sch.readInt("Port", 102));
            localPort = sch.readInt("LocalPort", 0);
        } else {
            setPort(sch.readInt("Port", 23));
        }
    }

    /**
     * Save current properties to a scheme node.
     * 
     * @param sch node
     */
    public void save(PNode sch) {
        // This inverts isPmptHost back to the stored form used in load. SubConnType is read from
        // the node, so it must already be set before saving.
        sch.writeInt("PromptForHost", isPmptHost() ? 0 : 1, 0);
        if (sch.readString("SubConnType", "").equals("3270TELNET")) {
            sch.writeString("Address", getHostName(), "localhost");
        } else {
            sch.writeString("Host", getHostName(), "localhost");
        }
        if (sch.readString("SubConnType", "").equals("3270TELNET")) {
            sch.writeInt("RemotePort", getPort(), 23);
        } else if (sch.readString("SubConnType", "").equals("SM9750TELNET")) {
            sch.writeInt("Port", getPort(), 102);
            sch.writeInt("LocalPort", localPort, 0);
        } else {
            sch.writeInt("Port", getPort(), 23);
        }
    }
}
