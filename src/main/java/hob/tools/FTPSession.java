package hob.tools;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.time.Duration;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.FTPFileEntryParserImpl;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.net.util.TrustManagerUtils;

/**
 * An FTP session (FTPS with explicit TLS when ssl) on commons-net: log in, change directory,
 * list, and transfer one file at a time as a stream (xxxStart, then xxxStop when the stream has
 * been read or written).
 */
public class FTPSession {

  /**
   * Line end of the local files in ASCII transfers ("\r\n" or "\n"); null keeps the platform's.
   * Uploads accept either, downloads are converted to it.
   */
  public String sLineEnd;

  private final FTPClient ftp;
  private final String host, user, pw, acct;
  private final int port;
  private final boolean passive;
  private volatile boolean bAborted;
  private volatile InputStream inData;
  private volatile OutputStream outData;

  /**
   * @param acct    account sent at logon (ACCT), or null
   * @param owner   the dialog the session works for (unused)
   * @param proxy   proxy for the connections, or null for a direct connection
   */
  public FTPSession(String host, int port, String user, String pw, String acct, int timeoutMs,
      boolean ssl, boolean passive, Dialog owner, Proxy proxy) {
    this.host = host;
    this.port = port;
    this.user = user;
    this.pw = pw;
    this.acct = acct;
    this.passive = passive;
    // false selects explicit mode: the connection starts in plain text and switches to TLS with
    // AUTH during connect.
    ftp = ssl ? new FTPSClient(false) : new FTPClient();
    // A timeout of 0 or less keeps the library's defaults.
    if (timeoutMs > 0) {
      ftp.setConnectTimeout(timeoutMs);
      ftp.setDefaultTimeout(timeoutMs);
      ftp.setDataTimeout(Duration.ofMillis(timeoutMs));
    }
    if (proxy != null)
      ftp.setProxy(proxy);
    // LIST lines are handed on unparsed (see listStart)
    ftp.setParserFactory(new FTPFileEntryParserFactory() {
      public FTPFileEntryParser createFileEntryParser(String key) { return rawParser(); }
      public FTPFileEntryParser createFileEntryParser(FTPClientConfig c) { return rawParser(); }
    });
  }

  private static FTPFileEntryParser rawParser() {
    return new FTPFileEntryParserImpl() {
      public FTPFile parseFTPEntry(String line) {
        FTPFile f = new FTPFile();
        f.setRawListing(line);
        return f;
      }
    };
  }

  /** Connects and logs on; with ssl the data connections are protected too. */
  public void login() throws IOException {
    // The trust settings must be in place before connect, because the TLS handshake runs inside
    // connect.
    if (ftp instanceof FTPSClient)
      try {
        // the JDK's CA certificates, or the trust store named by -Djavax.net.ssl.trustStore; the
        // certificate must name the host, as for the sessions' SSL connections (WSP_Auth)
        ((FTPSClient) ftp).setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
        ((FTPSClient) ftp).setEndpointCheckingEnabled(true);
      } catch (GeneralSecurityException e) {
        throw new IOException(e);
      }
    ftp.connect(host, port);
    // connect only reads the greeting; a greeting that is not 2xx stops here with the server's
    // text.
    check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
    check(acct == null ? ftp.login(user, pw) : ftp.login(user, pw, acct));
    if (ftp instanceof FTPSClient) {
      ((FTPSClient) ftp).execPBSZ(0);
      ((FTPSClient) ftp).execPROT("P");
    }
    // Passive mode is a client-side setting used for each later data connection; otherwise active
    // mode is used.
    if (passive)
      ftp.enterLocalPassiveMode();
    // Binary is only the starting type; each transfer sets its own type again.
    check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
  }

  private void check(boolean ok) throws IOException {
    if (!ok)
      throw new IOException(ftp.getReplyString().trim());
  }

  public void logout() throws IOException {
    if (ftp.isConnected())
      ftp.logout();
  }

  public void close() throws IOException {
    if (ftp.isConnected())
      ftp.disconnect();
  }

  /**
   * Aborts the transfer in progress (may be called from another thread) by closing its data
   * connection: the transfer's reads or writes then fail with a SocketException, and xxxStop
   * reads the server's answer. No ABOR is sent, as many servers answer it only after the
   * transfer, which would block the caller until then.
   */
  public void abort() throws IOException {
    bAborted = true;
    // Closes whichever data stream is open; the download stream wins if both are set.
    Closeable c = inData != null ? inData : outData;
    if (c != null)
      c.close();
  }

  /** Reads the transfer's final reply; after an abort a negative one is expected, not an error. */
  private void complete() throws IOException {
    // Must follow every stream transfer; otherwise the next command would read this transfer's
    // final reply.
    boolean ok = ftp.completePendingCommand();
    if (!bAborted)
      check(ok);
    // Reset so that the next transfer reports its own errors.
    bAborted = false;
  }

  public void changeDir(String dir) throws IOException { check(ftp.changeWorkingDirectory(dir)); }

  public String currentDir() throws IOException { return ftp.printWorkingDirectory(); }

  /** Runs LIST and returns its output lines (default charset, line ends "\n"). */
  public InputStream listStart() throws IOException {
    StringBuilder sb = new StringBuilder();
    // The key is ignored by the factory, and a null path lists the working directory. All lines
    // are read here, so the data connection is finished on return.
    for (FTPFile f : ftp.initiateListParsing("raw", null).getFiles())
      sb.append(f.getRawListing()).append('\n');
    return new ByteArrayInputStream(sb.toString().getBytes());
  }

  /** Ends a listing (listStart has already read it whole). */
  public void listStop() {}

  /** Starts storing the remote file name; write its data to the returned stream. */
  public OutputStream putFileStart(String name, boolean binary) throws IOException {
    bAborted = false;
    check(ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    // storeFileStream returns null when the server refuses the file; check then throws with the
    // server's reply.
    outData = ftp.storeFileStream(name);
    check(outData != null);
    return outData;
  }

  /** Closes the upload stream (if still open) and completes the transfer. */
  public void putFileStop() throws IOException {
    OutputStream o = outData;
    // Cleared before closing, so an abort from another thread finds no stream to close a second
    // time.
    outData = null;
    if (o != null)
      o.close();
    // Closing the data stream ends the upload; only then does the server send the final reply.
    complete();
  }

  /** Starts retrieving the remote file name; read its data from the returned stream. */
  public InputStream getFileStart(String name, boolean binary) throws IOException {
    bAborted = false;
    check(ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    InputStream in = ftp.retrieveFileStream(name);
    check(in != null);
    inData = in;
    // inData keeps the raw socket stream, so abort and getFileStop close the connection itself and
    // not the wrapper.
    return binary || sLineEnd == null ? in : new LineEndInputStream(in, sLineEnd);
  }

  /** Closes the download stream (if still open) and completes the transfer. */
  public void getFileStop() throws IOException {
    InputStream i = inData;
    inData = null;
    if (i != null)
      i.close();
    complete();
  }

  /** Turns every line end ("\r\n" or "\n") of the stream into lineEnd. */
  static class LineEndInputStream extends FilterInputStream {
    private final byte[] lineEnd;
    private int pending = -1; // index into lineEnd still to deliver, or -1
    private int held = -1;    // a byte read ahead after '\r', or -1

    LineEndInputStream(InputStream in, String lineEnd) {
      super(in);
      this.lineEnd = lineEnd.getBytes();
    }

    public int read() throws IOException {
      // Delivers the rest of a converted line end, one byte per call.
      if (pending >= 0) {
        int b = lineEnd[pending++];
        if (pending == lineEnd.length)
          pending = -1;
        return b;
      }
      // A byte read ahead after a lone '\r' comes before new input.
      int b = held >= 0 ? held : in.read();
      held = -1;
      if (b == '\r') {
        // A '\r' not followed by '\n' is returned unchanged, and the next byte is held for the
        // next call. At end of stream (-1) nothing is held.
        held = in.read();
        if (held != '\n')
          return b;
        held = -1;
        b = '\n';
      }
      if (b != '\n')
        return b;
      // Example: with lineEnd "\r\n", "a\nb" and "a\r\nb" both become a, '\r', '\n', b.
      pending = 0;
      return read();
    }

    public int read(byte[] buf, int off, int len) throws IOException {
      int n = 0;
      while (n < len) {
        // After the first byte, stop rather than block when nothing is buffered here or in the
        // source.
        if (n > 0 && pending < 0 && held < 0 && in.available() == 0)
          break;
        int b = read();
        // At end of stream, return the bytes already copied; -1 only when there are none.
        if (b < 0)
          return n == 0 ? -1 : n;
        buf[off + n++] = (byte) b;
      }
      return n;
    }

    /**
     * 1 is a lower bound for buffered bytes, so a caller can read at least one without blocking.
     */
    public int available() throws IOException { return pending >= 0 || held >= 0 ? 1 : in.available(); }

    /**
     * mark and reset would bypass the pending and held state.
     */
    public boolean markSupported() { return false; }
  }
}
