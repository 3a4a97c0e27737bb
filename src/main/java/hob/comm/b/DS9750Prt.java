package hob.comm.b;

import hob.comm.DSSUP;
import hob.comm.PrtOut;
import hob.te.SocketsData;
import hob.te.Soul;
import hob.tools.PrnInfo;
import hob.tools.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The 9750 printer session in its plainest form: print data arrives as a raw byte stream and
 * goes unchanged to the printer set in the connection's printer settings (SCVTTELNET prnsArr,
 * through PrtOut). The host side's own 9750 printer protocol is not rebuilt.
 * <p>
 * Comm reads the data from a loopback socket whose port {@link #getListenPort} returns. Behind
 * it, this class listens on the connection's local port (when one is set) for jobs the host
 * sends, one job per connection; otherwise it connects to the host and port and takes all it
 * receives as one job, and the session ends when the host closes. Each job is printed between
 * PrtOut.Open and Close. The screen is a blank 1x1 cell and there is no input.
 */
public class DS9750Prt extends DSSUP
{
    private static final int[] NOTHING = {8, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private ServerSocket loop, hostListen;
    private Socket host;
    private PrtOut prt;
    private boolean jobFailed;
    /** Bytes given to procstream since the connect. */
    private long received;
    /** Stream offsets at which the jobs relayed so far end. */
    private final LinkedList<Long> jobEnds = new LinkedList<Long>();

    public DS9750Prt(Soul soul)
    {
        super(soul);
        // The session shows a single blank cell.
        icola = irowa = 1;
    }

    /**
     * Opens the print data source and the loopback socket Comm connects to; returns its port.
     * Throws when the host cannot be reached.
     */
    public synchronized int getListenPort() throws IOException
    {
        // Closes the previous sockets and ends any open job first. received and jobEnds restart
        // with the relay's offsets, which count from 0.
        stop();
        received = 0;
        jobEnds.clear();
        SocketsData sd = conn().getSubConnection().getSocketsData();
        if (sd.localPort > 0)
            hostListen = new ServerSocket(sd.localPort);
        else
            host = new Socket(sd.getHostName(), sd.getPort());
        // Port 0 picks a free port. The backlog of 1 and the loopback address admit only the local
        // Comm connection.
        loop = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Final copies, so the relay thread keeps this connect's sockets even after a later
        // getListenPort replaces the fields.
        final ServerSocket l = loop, hl = hostListen;
        final Socket h = host;
        Thread t = new Thread("DS9750Prt")
        {
            public void run()
            {
                relay(l, hl, h);
            }
        };
        // A daemon thread, so a relay blocked in accept or read does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return loop.getLocalPort();
    }

    /** Copies the host's print data into the loopback connection and marks where jobs end. */
    private void relay(ServerSocket l, ServerSocket hl, Socket h)
    {
        try (Socket comm = l.accept())
        {
            // Only one Comm connection is taken, so the listener is closed at once.
            l.close();
            OutputStream o = comm.getOutputStream();
            long relayed = 0;
            do
            {
                // In listen mode each accepted connection is one job. In connect mode (hl null)
                // the loop runs once with the host socket. Each socket is closed when its job
                // ends.
                try (Socket src = hl != null ? hl.accept() : h)
                {
                    InputStream in = src.getInputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; relayed += n)
                        o.write(buf, 0, n);
                }
                // relayed is the total byte count written to the loopback so far, so each mark is
                // an absolute stream offset.
                endJob(relayed);
            }
            while (hl != null);
        }
        catch (IOException e)
        {
            // stopped by a disconnect; otherwise the closed loopback ends the session
        }
    }

    private synchronized void endJob(long end)
    {
        // procstream may already have printed up to this offset; the job then ends now. Otherwise
        // the mark is queued. Example: end 1000 with received 1000 closes now; with received 600
        // it waits.
        if (received >= end)
            closeJob();
        else
            jobEnds.add(Long.valueOf(end));
    }

    /** Prints the data; a job ends where the relay marked it. */
    public synchronized int[] procstream(byte[] buf, int len)
    {
        int off = 0;
        // Also runs with no input left when the next mark equals received, so a job ends exactly
        // at its boundary. Example: mark 300, received 200, len 250 prints 100, closes the job,
        // then prints 150 into a new one.
        while (off < len || (!jobEnds.isEmpty() && jobEnds.getFirst().longValue() == received))
        {
            long end = jobEnds.isEmpty() ? Long.MAX_VALUE : jobEnds.getFirst().longValue();
            // Bounded by len - off, so the cast to int never truncates.
            int n = (int) Math.min(len - off, end - received);
            print(buf, off, n);
            off += n;
            received += n;
            if (received == end)
            {
                jobEnds.removeFirst();
                closeJob();
            }
        }
        return NOTHING;
    }

    private void print(byte[] buf, int off, int n)
    {
        // After a failure the rest of the job is dropped until closeJob clears jobFailed.
        if (n <= 0 || jobFailed)
            return;
        try
        {
            if (prt == null)
            {
                // The printer opens only with the first byte of a job, so a job without data never
                // opens it.
                PrnInfo pi = vtPrinter(conn());
                if (pi == null)
                    throw new IOException("no printer set for this session");
                prt = new PrtOut(soul.getMainFrame(), pi, null);
                prt.Open();
            }
            prt.write(Arrays.copyOfRange(buf, off, off + n));
        }
        catch (Exception e)
        {
            Log.ds_log.m_log(null, 900, "DS9750Prt: print job dropped", null, e);
            jobFailed = true;
        }
    }

    private void closeJob()
    {
        // The next job gets a new try even if this one failed.
        jobFailed = false;
        if (prt == null)
            return;
        try
        {
            prt.Close();
        }
        catch (IOException e)
        {
            Log.ds_log.m_log(null, 900, "DS9750Prt: print job not finished", null, e);
        }
        // prt is dropped even when Close failed, so the next job opens a new PrtOut.
        prt = null;
    }

    /** Closes the sockets and finishes the job in progress. */
    private synchronized void stop()
    {
        // Closing the sockets makes accept or read in the relay thread throw, which ends that
        // thread.
        for (java.io.Closeable c : new java.io.Closeable[] {loop, hostListen, host})
        {
            try
            {
                if (c != null)
                    c.close();
            }
            catch (IOException e)
            {
            }
        }
        loop = hostListen = null;
        host = null;
        closeJob();
    }

    public void setstream(java.io.DataOutputStream out)
    {
        super.setstream(out);
        if (out == null)
            stop();
    }

    public void getstatusline(int len, char[] oia)
    {
        // Bounded by the array's length.
        Arrays.fill(oia, 0, Math.min(len, oia.length), ' ');
    }
}
