package hob.comm;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Opens the connection to the host for Comm: plain TCP, through an HTTP proxy (CONNECT) or the
 * system proxy, and with SSL when secure. SSL uses the JVM's default context: the host's
 * certificate must be trusted by the JDK's CA certificates or by the trust store the user names
 * with the system properties javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword (the
 * place for a self-signed host certificate); the host name is checked against it. There is no
 * prompt: an untrusted certificate fails the connection with 6042.
 * <p>
 * The gateway servers of the original set-up speak their own gateway protocol (logon with
 * userPwd, choice of the target by name), which cannot be rebuilt. Here the gateway list is
 * taken as a list of host:port alternatives, tried in order after the target itself.
 * <p>
 * Error codes given to WSPEvent: 6040 nothing to connect to, 6041 the HTTP proxy refused the
 * tunnel, 6042 SSL handshake failed (e.g. certificate not trusted), 10060 timed out,
 * 10061 connection refused, 11001 host not found, 10065 any other network error.
 */
public class WSP_Auth
{
    /**
     * Starts connecting and returns at once; the result arrives on another thread through
     * listener.WSPEvent(0, socket) or WSPEvent(code, null).
     *
     * @param userPwd gateway logon {user, password, ...} (not used, see above)
     * @param httpProxyHost null = direct, "*" = the system proxy, else the HTTP proxy host
     * @param connHost the target host (may be null when only gateways are given)
     * @param connPort the target port (0 = none)
     * @param timeoutSec time allowed for each attempt
     * @param protocol the emulation protocol name (no effect on the connection here)
     * @param gateways null, or alternating String host, Integer port
     */
    public static void connect_to(String[] userPwd, final String httpProxyHost, final int httpProxyPort,
        String connHost, int connPort, int timeoutSec, String protocol, final boolean secure,
        Vector gateways, final WSPListener listener)
    {
        // Targets are kept as alternating host, port pairs, with the target itself first, so the
        // gateways are tried only after it has failed.
        final Vector targets = new Vector();
        if (connHost != null && connHost.length() > 0 && connPort > 0)
        {
            targets.addElement(connHost);
            targets.addElement(Integer.valueOf(connPort));
        }
        // The i + 1 < size test drops a trailing host that has no port. Entries of the wrong type,
        // an empty host or a port of 0 or less are skipped silently.
        for (int i = 0; gateways != null && i + 1 < gateways.size(); i += 2)
        {
            Object host = gateways.elementAt(i), port = gateways.elementAt(i + 1);
            if (host instanceof String && ((String) host).length() > 0
                && port instanceof Integer && ((Integer) port).intValue() > 0)
            {
                targets.addElement(host);
                targets.addElement(port);
            }
        }
        // A time-out of 0 or less means 55 seconds. For example, timeoutSec 30 gives 30000 ms,
        // which is used for the connect and for the reads up to the end of the handshake.
        final int timeout = (timeoutSec > 0 ? timeoutSec : 55) * 1000;

        Thread thread = new Thread("WSP-connect")
        {
            public void run()
            {
                // Stays 6040 only when no target was usable. After a failure it holds the code of
                // the last attempt, and after a success it is 0.
                int code = 6040;
                Socket sock = null;
                // The loop stops at the first socket, so later targets are never tried. On total
                // failure only the last target's error is reported.
                for (int i = 0; i < targets.size() && sock == null; i += 2)
                {
                    try
                    {
                        sock = open((String) targets.elementAt(i), ((Integer) targets.elementAt(i + 1)).intValue(),
                            httpProxyHost, httpProxyPort, secure, timeout);
                        code = 0;
                    }
                    catch (Exception e)
                    {
                        code = errorCode(e);
                    }
                }
                // Called exactly once, on this thread, whether an attempt succeeded or all of them
                // failed.
                listener.WSPEvent(code, sock);
            }
        };
        // A daemon thread, so a pending connect does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /** The error code (see the class comment) for an exception of a connection attempt. */
    public static int errorCode(Throwable t)
    {
        if (t instanceof UnknownHostException)
            return 11001;
        if (t instanceof SocketTimeoutException)
            return 10060;
        if (t instanceof ConnectException)
            return 10061;
        if (t instanceof ProtocolException)
            return 6041;
        if (t instanceof SSLException)
            return 6042;
        return 10065;
    }

    /** Connects to host:port (through the proxy, if any) and does the SSL handshake when secure. */
    static Socket open(String host, int port, String proxyHost, int proxyPort, boolean secure, int timeout)
        throws IOException
    {
        Proxy proxy = Proxy.NO_PROXY;
        if ("*".equals(proxyHost))
            proxy = systemProxy(host, port);
        else if (proxyHost != null && proxyHost.length() > 0)
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort));

        Socket s;
        // With an HTTP proxy the socket connects to the proxy itself; the target is reached
        // afterwards through the CONNECT tunnel.
        if (proxy.type() == Proxy.Type.HTTP)
        {
            InetSocketAddress pa = (InetSocketAddress) proxy.address();
            s = new Socket();
            // The proxy address was made unresolved, and Socket.connect cannot connect to an
            // unresolved address, so a new address is built here and resolved.
            s.connect(new InetSocketAddress(pa.getHostString(), pa.getPort()), timeout);
        }
        else
        {
            // direct, or a SOCKS proxy named by the system, which resolves the host itself
            s = new Socket(proxy);
            s.connect(proxy.type() == Proxy.Type.SOCKS ? InetSocketAddress.createUnresolved(host, port)
                : new InetSocketAddress(host, port), timeout);
        }
        try
        {
            // The read time-out also covers the proxy reply and the SSL handshake, so a silent
            // peer fails with 10060 instead of hanging.
            s.setSoTimeout(timeout);
            if (proxy.type() == Proxy.Type.HTTP)
                tunnel(s, host, port);
            if (secure)
            {
                SSLContext ctx;
                try
                {
                    ctx = SSLContext.getDefault();
                }
                catch (GeneralSecurityException e)
                {
                    throw new SSLException(e); // e.g. an unreadable trust store
                }
                // autoClose true: closing the SSL socket closes the plain one. The host is passed
                // for the name check.
                SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(s, host, port, true);
                SSLParameters par = ssl.getSSLParameters();
                // With "HTTPS" the handshake checks the certificate's names against host. Without
                // it, any trusted certificate would be accepted.
                par.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(par);
                ssl.startHandshake();
                s = ssl;
            }
            // Back to blocking reads for the session, so an idle host does not cause time-outs
            // between records.
            s.setSoTimeout(0);
            return s;
        }
        catch (IOException e)
        {
            // Any failure after connect closes the socket. The exception is rethrown unchanged so
            // that errorCode can classify it.
            s.close();
            throw e;
        }
    }

    /** The proxy the system chooses for host:port (HTTPS first, then SOCKS), or no proxy. */
    private static Proxy systemProxy(String host, int port)
    {
        ProxySelector sel = ProxySelector.getDefault();
        // "socket" is the scheme under which the default ProxySelector reports SOCKS proxies.
        for (String scheme : new String[] {"https", "socket"})
        {
            try
            {
                for (Proxy p : sel.select(new URI(scheme, null, host, port, null, null, null)))
                    if (p.type() != Proxy.Type.DIRECT && p.address() instanceof InetSocketAddress)
                        return p;
            }
            catch (Exception e)
            {
                // no selector or a host name that is no URI: connect directly
            }
        }
        return Proxy.NO_PROXY;
    }

    /** Asks the HTTP proxy on s for a tunnel to host:port; throws ProtocolException when refused. */
    private static void tunnel(Socket s, String host, int port) throws IOException
    {
        // An IPv6 literal needs brackets: host ::1 with port 23 gives [::1]:23.
        String target = (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + port;
        OutputStream out = s.getOutputStream();
        out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
        InputStream in = s.getInputStream();
        String status = readLine(in);
        // Skips the header lines up to the empty one. The stream is then positioned at the first
        // tunnelled byte.
        while (readLine(in).length() > 0)
            ;
        String[] parts = status.split(" ");
        // Only status 200 is accepted, e.g. "HTTP/1.1 200 Connection established". Any other
        // status, such as 407, fails with 6041.
        if (parts.length < 2 || !parts[1].equals("200"))
            throw new ProtocolException("HTTP proxy: " + status);
    }

    /** One header line without CR LF, read byte by byte so no tunnel data is consumed. */
    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // A CR is dropped wherever it appears, so a bare LF also ends the line. The end of the
        // stream before the LF throws.
        for (int c; (c = in.read()) != '\n'; )
        {
            if (c < 0)
                throw new EOFException("HTTP proxy closed the connection");
            if (c != '\r')
                sb.append((char) c);
        }
        return sb.toString();
    }
}
