package hob.ssh;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * SFTP file access for file transfers (JSch), file by file through handles.
 * <p>
 * Open flags: 1 read, 2 write, 8 create (without it the file must exist). An open for writing
 * replaces the file, as an FTP upload does: the transfers open with 15 and write the whole file
 * from offset 0, so the SFTP append bit 4 does not append here. The writes must follow each
 * other (JSch cannot write in place). Reads may start anywhere.
 * The session is closed when its last file is closed and opened again for the next file.
 * <p>
 * Errors are thrown as Exception("HOBSFTP:text-n"): n = 6050 + the SFTP status of the server's
 * answer (6052 no such file, 6053 permission denied, 6054 failure, 6058 not supported), or the
 * connect and logon codes of Init02. No dialogs are shown; user and password must be given.
 */
public class SFTP_Session
{
    private final String host, user, pw, cfg0, cfg1;
    private final int timeout;
    private Session ses;
    private ChannelSftp sftp;
    /**
     * Maps a handle id to {path, stream, position}.
     */
    private final Hashtable<Integer, Object[]> files = new Hashtable<Integer, Object[]>();
    private int nextId;

    /**
     * Connects and logs on.
     *
     * @param cfg0 the SSH settings text (port, identity; see hob.comm.InitSSH)
     * @param cfg1 the known hosts file
     * @param timeoutMs connect timeout, 0 = 55 s
     */
    public SFTP_Session(String host, String user, String password, String cfg0, String cfg1,
        Integer timeoutMs) throws Exception
    {
        this.host = host;
        this.user = user;
        this.pw = password;
        this.cfg0 = cfg0;
        this.cfg1 = cfg1;
        // timeoutMs must not be null.
        timeout = timeoutMs.intValue() > 0 ? timeoutMs.intValue() : 55000;
        // Connects now, so logon errors are thrown from the constructor.
        channel();
    }

    private synchronized ChannelSftp channel() throws Exception
    {
        try
        {
            // Reconnects when closeIfIdle ended the session or the channel dropped.
            if (sftp == null || !sftp.isConnected())
            {
                // With no parent component there is no dialog. A null user ends as "Auth cancel",
                // code 6043.
                ses = Init02.session(host, user, pw, cfg0, cfg1, null, timeout, null);
                sftp = (ChannelSftp) ses.openChannel("sftp");
                sftp.connect(timeout);
            }
            return sftp;
        }
        catch (Exception e)
        {
            closeIfIdle();
            throw fail(e);
        }
    }

    /** Opens path with the SFTP flags pflags; returns the handle. */
    public byte[] openFile(String path, int pflags, SFTPATTS attrs) throws Exception
    {
        ChannelSftp c = channel();
        // {path, stream, position}
        Object[] f = {path, null, new long[1]};
        try
        {
            if ((pflags & 2) != 0)
            {
                // Without the create bit, stat throws for a missing file (status 2, so 6052).
                if ((pflags & 8) == 0)
                    c.stat(path);
                // OVERWRITE replaces the whole file, whether or not the append bit 4 is set.
                f[1] = c.put(path, ChannelSftp.OVERWRITE);
            }
            else
                f[1] = c.get(path);
        }
        catch (Exception e)
        {
            closeIfIdle();
            throw fail(e);
        }
        int id;
        synchronized (files)
        {
            // Ids start at 1. The handle is 4 bytes big endian, e.g. 258 gives {0,0,1,2}.
            id = ++nextId;
            files.put(Integer.valueOf(id), f);
        }
        return new byte[] {(byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8), (byte) id};
    }

    /** Writes len bytes of data at fileOffset, which must be where the last write ended. */
    public void writeFile(byte[] handle, byte[] data, int off, int len, long fileOffset) throws Exception
    {
        Object[] f = file(handle);
        long[] pos = (long[]) f[2];
        if (!(f[1] instanceof OutputStream))
            throw new Exception("HOBSFTP:file not open for writing-6054");
        // Writes must be sequential, e.g. after 4096 bytes from 0 the next write is at 4096.
        if (fileOffset != pos[0])
            throw new Exception("HOBSFTP:write at " + fileOffset + " not supported-6058");
        try
        {
            ((OutputStream) f[1]).write(data, off, len);
        }
        catch (IOException e)
        {
            throw fail(e);
        }
        // The position moves only after a successful write.
        pos[0] += len;
    }

    /** Reads up to len bytes from fileOffset; returns the count, -1 at the end of the file. */
    public int readFile(byte[] handle, byte[] buf, int off, int len, long fileOffset) throws Exception
    {
        Object[] f = file(handle);
        long[] pos = (long[]) f[2];
        if (!(f[1] instanceof InputStream))
            throw new Exception("HOBSFTP:file not open for reading-6054");
        try
        {
            // A read elsewhere reopens the file at fileOffset.
            if (fileOffset != pos[0])
            {
                ((InputStream) f[1]).close();
                f[1] = channel().get((String) f[0], null, fileOffset);
                pos[0] = fileOffset;
            }
            int n = ((InputStream) f[1]).read(buf, off, len);
            // -1 leaves the position unchanged.
            if (n > 0)
                pos[0] += n;
            return n;
        }
        catch (Exception e)
        {
            throw fail(e);
        }
    }

    /** Closes the file (also from another thread, to abort a transfer). */
    public void close(byte[] handle) throws Exception
    {
        // Removed first, so a second or concurrent close finds nothing and returns.
        Object[] f = files.remove(Integer.valueOf(id(handle)));
        if (f == null)
            return;
        try
        {
            ((Closeable) f[1]).close();
        }
        catch (IOException e)
        {
            throw fail(e);
        }
        finally
        {
            // Runs even when closing the stream failed.
            closeIfIdle();
        }
    }

    private Object[] file(byte[] handle) throws Exception
    {
        Object[] f = files.get(Integer.valueOf(id(handle)));
        if (f == null)
            throw new Exception("HOBSFTP:invalid handle-6054");
        return f;
    }

    /**
     * A handle must have at least 4 bytes.
     */
    private static int id(byte[] h)
    {
        return (h[0] & 0xFF) << 24 | (h[1] & 0xFF) << 16 | (h[2] & 0xFF) << 8 | h[3] & 0xFF;
    }

    /** Ends the session when no file is open. */
    private synchronized void closeIfIdle()
    {
        if (!files.isEmpty())
            return;
        if (sftp != null)
            sftp.disconnect();
        if (ses != null)
            ses.disconnect();
        sftp = null;
        ses = null;
    }

    private static Exception fail(Throwable e)
    {
        // Errors already in this form pass unchanged, so codes are not wrapped twice.
        if (String.valueOf(e.getMessage()).startsWith("HOBSFTP:"))
            return (Exception) e;
        int code = Init02.code(e);
        // An SftpException in the cause chain overrides the Init02 code, e.g. status 3 gives 6053.
        for (Throwable c = e; c != null; c = c.getCause())
            if (c instanceof SftpException)
                code = 6050 + ((SftpException) c).id;
        return new Exception("HOBSFTP:" + e.getMessage() + " -" + code, e);
    }
}
