package hob.ssh;

import hob.comm.WSP_Auth;
import hob.comm.b.DSVT;
import hob.te.PS;
import hob.te.SchConn;
import hob.te.Soul;
import hob.tools.CHM;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.JSchHostKeyException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

/**
 * SSH terminal connection (JSch): logs on, opens a shell with a pseudo terminal and gives Comm a
 * Socket whose streams are the shell channel.
 * <p>
 * Settings (see hob.comm.InitSSH): "port=", "user=", "identity=" lines in the settings text;
 * the known hosts file. A host key not yet known is accepted and remembered there; a changed
 * key is refused. Missing logon data is asked for in a small dialog.
 * <p>
 * Error codes (besides the network codes of WSP_Auth): 6043 logon failed or cancelled,
 * 6044 host key changed or refused, 6045 other SSH failure.
 */
public class Init02
{
    /**
     * Connects the SSH terminal session described by ht: "host", "soul", "comp" (parent of the
     * logon dialog), "wspListener", Integer 9 the socket already connected to the host (else
     * host and port are used directly), Integer 11 the name of the listener's callback
     * (int, Socket), Integer 6 the settings text, Integer 5 the known hosts file.
     * Calls the callback with (0, socket) and returns the socket, or calls it with
     * (error code, null) and returns null.
     */
    public Object connect_ssh(Hashtable ht) throws Throwable
    {
        // When given, the SSH session runs over this already connected socket. If connecting fails
        // before a session exists, it is closed below.
        Socket transport = (Socket) ht.get(Integer.valueOf(9));
        Soul soul = (Soul) ht.get("soul");
        String cfg0 = (String) ht.get(Integer.valueOf(6)), cfg1 = (String) ht.get(Integer.valueOf(5));
        Socket result = null;
        int code = 0;
        Session ses = null;
        try
        {
            // These defaults are used without a Soul: 55 s timeout and an 80x24 vt100 terminal.
            int timeout = 55000, cols = 80, rows = 24;
            // A "user=" line in the settings text wins, because the session's user name below only
            // fills a null user.
            String term = "vt100", user = cfg(cfg0, "user"), pw = null;
            if (soul != null)
            {
                SchConn conn = soul.getActiveConnScheme() != null ? soul.getActiveConnScheme()
                    : (SchConn) soul.getScheme(229121);
                // timeOutAck is in seconds, e.g. 30 gives 30000 ms. A value of 0 or less keeps
                // 55000.
                if (conn.timeOutAck > 0)
                    timeout = conn.timeOutAck * 1000;
                // the terminal type the VT data stream answers to (terminfo names are lower case)
                term = DSVT.termNames(conn).get(0).toLowerCase();
                PS ps = soul.getComm().getPS();
                cols = ps.getWidth();
                rows = ps.getHeight();
                // A RuntimeException while reading the session's logon data leaves user and pw as
                // they were.
                try
                {
                    // the session's user id and password, when set
                    if (user == null && soul.getUserName().length() > 0)
                        user = soul.getUserName();
                    if (soul.getUserPwd().length() > 0)
                        pw = soul.getUserPwd();
                }
                catch (RuntimeException e)
                {
                }
            }
            // This may show logon dialogs and throws when connecting or logging on fails.
            ses = session((String) ht.get("host"), user, pw, cfg0, cfg1, transport, timeout,
                (Component) ht.get("comp"));
            final ChannelShell ch = (ChannelShell) ses.openChannel("shell");
            ch.setPtyType(term);
            // The pixel size is 8x16 per cell, e.g. 80x24 gives 640x384.
            ch.setPtySize(cols, rows, cols * 8, rows * 16);
            // Created before ch.connect, so the channel's output goes into the socket's buffer
            // from the first byte.
            result = new ChanSocket(ses, ch);
            // screen size changes of the VT session (132 columns) go to the pseudo terminal
            if (soul != null && soul.getComm().ds instanceof DSVT)
                ((DSVT) soul.getComm().ds).ptySize = (c, r) -> ch.setPtySize(c, r, c * 8, r * 16);
            ch.connect(timeout);
        }
        catch (Throwable t)
        {
            System.out.println("SSH connect failed: " + t);
            code = code(t);
            result = null;
            // Once the session exists, it is disconnected instead of closing the transport
            // directly.
            if (ses != null)
                ses.disconnect();
            else if (transport != null)
                transport.close();
        }
        // The callback runs on success (code 0) and on failure. It is found by name with
        // getMethod, so it must be public and take (int, Socket).
        Object listener = ht.get("wspListener");
        listener.getClass().getMethod((String) ht.get(Integer.valueOf(11)), int.class, Socket.class)
            .invoke(listener, Integer.valueOf(code), result);
        return result;
    }

    /**
     * Opens a logged-on SSH session to host (port from the settings text) over transport, or
     * directly when transport is null. A missing user or password is asked for with comp as
     * parent (no dialog without a parent: then the logon fails).
     */
    static Session session(String host, String user, String pw, String cfg0, String cfg1,
        final Socket transport, int timeout, Component comp) throws Exception
    {
        // Each session gets its own JSch, so identities and known hosts are not shared between
        // calls.
        JSch jsch = new JSch();
        String identity = cfg(cfg0, "identity");
        if (identity != null)
            jsch.addIdentity(identity);
        // A null or empty file name falls back to known_hosts in CHM.m_OurHome.
        File known = new File(cfg1 != null && cfg1.length() > 0 ? cfg1 : new File(CHM.m_OurHome, "known_hosts").getPath());
        // The file and its folders are created when missing, so newly accepted host keys can be
        // saved there.
        if (!known.exists())
        {
            if (known.getAbsoluteFile().getParentFile() != null)
                known.getAbsoluteFile().getParentFile().mkdirs();
            known.createNewFile();
        }
        jsch.setKnownHosts(known.getPath());

        Login login = new Login(comp, host, pw);
        // User and password are asked together. Cancel or an empty user gives "Auth cancel", which
        // code() maps to 6043.
        if (user == null)
        {
            String[] r = ask(comp, host, new String[] {"User:", "Password:"}, new boolean[] {true, false});
            if (r == null || r[0].length() == 0)
                throw new JSchException("Auth cancel");
            user = r[0];
            // The password from the dialog is offered once without a further prompt.
            login.pw = r[1];
            login.given = true;
        }
        // A missing or non-numeric port setting makes parseInt throw, and 22 stays.
        int port = 22;
        try
        {
            port = Integer.parseInt(cfg(cfg0, "port"));
        }
        catch (Exception e)
        {
        }
        Session ses = jsch.getSession(user, host, port);
        // JSch accepts only keys the repository reports OK, and promptYesNo never agrees. So
        // AcceptNew alone decides, and a changed key is refused.
        ses.setHostKeyRepository(new AcceptNew(jsch.getHostKeyRepository()));
        ses.setConfig("StrictHostKeyChecking", "yes");
        ses.setUserInfo(login);
        // A daemon thread, so the session thread does not keep the JVM alive.
        ses.setDaemonThread(true);
        if (transport != null)
        {
            // The factory ignores h and p and hands JSch the connected transport. host and port
            // then only serve the host key lookup.
            ses.setSocketFactory(new SocketFactory()
            {
                public Socket createSocket(String h, int p)
                {
                    return transport;
                }

                public InputStream getInputStream(Socket s) throws IOException
                {
                    return s.getInputStream();
                }

                public OutputStream getOutputStream(Socket s) throws IOException
                {
                    return s.getOutputStream();
                }
            });
        }
        ses.connect(timeout);
        return ses;
    }

    /** The value of the first "key=" line of the settings text, or null. */
    static String cfg(String text, String key)
    {
        // The text is split at CR/LF, and the key must start the line. An empty value is skipped
        // and later lines are searched. Example: "port=2222" gives "2222".
        if (text != null)
            for (String line : text.split("[\r\n]+"))
                if (line.startsWith(key + "=") && line.length() > key.length() + 1)
                    return line.substring(key.length() + 1).trim();
        return null;
    }

    /** The error code for an SSH failure (see the class comment). */
    static int code(Throwable t)
    {
        // Checked before the generic JSchException test, so a host key refusal is not reported as
        // another failure.
        if (t instanceof JSchHostKeyException)
            return 6044;
        // Logon failures and the "Auth cancel" thrown above start with "Auth". String.valueOf
        // covers a null message.
        if (t instanceof JSchException && String.valueOf(t.getMessage()).startsWith("Auth"))
            return 6043;
        // The first IOException in the cause chain decides the network code.
        for (Throwable c = t; c != null; c = c.getCause())
            if (c instanceof IOException)
                return WSP_Auth.errorCode(c);
        return 6045;
    }

    /**
     * A small modal dialog with one text field per label (echo false = hidden input); returns the
     * texts, or null when cancelled or no dialog can be shown (no parent given).
     */
    static String[] ask(Component comp, String title, String[] labels, boolean[] echo)
    {
        // Without a parent or a display there is no dialog. The null result counts as cancelled.
        if (comp == null || GraphicsEnvironment.isHeadless())
            return null;
        // The dialog needs a Window owner. If no ancestor is a Window, comp ends as null and the
        // dialog has no owner.
        while (comp != null && !(comp instanceof Window))
            comp = comp.getParent();
        final Dialog dlg = new Dialog((Window) comp, title, Dialog.ModalityType.APPLICATION_MODAL);
        dlg.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(4, 6, 4, 6);
        gc.fill = GridBagConstraints.HORIZONTAL;
        // An array, so the listener can set it.
        final boolean[] ok = {false};
        final Button bOk = new Button("OK"), bCancel = new Button("Cancel");
        ActionListener al = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enter in a field counts as OK. Closing the window leaves ok false.
                ok[0] = e.getSource() != bCancel;
                dlg.dispose();
            }
        };
        TextField[] fields = new TextField[labels.length];
        for (int i = 0; i < labels.length; i++)
        {
            gc.gridy = i;
            gc.gridx = 0;
            dlg.add(new Label(labels[i]), gc);
            gc.gridx = 1;
            fields[i] = new TextField(20);
            if (!echo[i])
                fields[i].setEchoChar('*');
            fields[i].addActionListener(al);
            dlg.add(fields[i], gc);
        }
        Panel buttons = new Panel();
        buttons.add(bOk);
        buttons.add(bCancel);
        bOk.addActionListener(al);
        bCancel.addActionListener(al);
        gc.gridy = labels.length;
        gc.gridx = 0;
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.NONE;
        dlg.add(buttons, gc);
        dlg.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dlg.dispose();
            }
        });
        dlg.pack();
        dlg.setLocationRelativeTo(comp);
        // The dialog is application modal, so this blocks until dispose.
        dlg.setVisible(true);
        if (!ok[0])
            return null;
        String[] r = new String[labels.length];
        for (int i = 0; i < r.length; i++)
            r[i] = fields[i].getText();
        return r;
    }

    /** Logon data for JSch: the known password first, then the dialog. */
    static final class Login implements UserInfo, UIKeyboardInteractive
    {
        private final Component comp;
        private final String host;
        /**
         * JSch reads pw and phrase after a prompt returns true.
         */
        String pw, phrase;
        /** pw is known and not yet offered */
        boolean given;

        Login(Component comp, String host, String pw)
        {
            this.comp = comp;
            this.host = host;
            this.pw = pw;
            given = pw != null;
        }

        public String getPassword()
        {
            return pw;
        }

        public String getPassphrase()
        {
            return phrase;
        }

        /**
         * The first prompt uses the known password without a dialog. Later prompts, after a
         * refusal, ask.
         */
        public boolean promptPassword(String message)
        {
            if (given)
            {
                given = false;
                return true;
            }
            String[] r = ask(comp, message, new String[] {"Password:"}, new boolean[] {false});
            if (r != null)
                pw = r[0];
            return r != null;
        }

        public boolean promptPassphrase(String message)
        {
            String[] r = ask(comp, message, new String[] {"Passphrase:"}, new boolean[] {false});
            if (r != null)
                phrase = r[0];
            return r != null;
        }

        /** Host keys are decided by AcceptNew; nothing else is agreed to. */
        public boolean promptYesNo(String message)
        {
            return false;
        }

        public void showMessage(String message)
        {
            System.out.println(message);
        }

        /**
         * A single hidden prompt is answered once with the known password. Others go to the
         * dialog, and a null result cancels.
         */
        public String[] promptKeyboardInteractive(String dest, String name, String instruction,
            String[] prompt, boolean[] echo)
        {
            // Rounds without prompts are answered with an empty array, without a dialog.
            if (prompt.length == 0)
                return new String[0];
            if (given && prompt.length == 1 && !echo[0])
            {
                given = false;
                return new String[] {pw};
            }
            return ask(comp, name != null && name.length() > 0 ? name : host, prompt, echo);
        }
    }

    /** Known host keys: a key not yet known is added (and saved); a changed key stays refused. */
    static final class AcceptNew implements HostKeyRepository
    {
        private final HostKeyRepository known;

        AcceptNew(HostKeyRepository known)
        {
            this.known = known;
        }

        /**
         * A matching key gives OK and a changed key keeps its result. Only NOT_INCLUDED leads to
         * adding.
         */
        public int check(String host, byte[] key)
        {
            int r = known.check(host, key);
            if (r != NOT_INCLUDED)
                return r;
            try
            {
                // If the key cannot be turned into a HostKey, NOT_INCLUDED is returned and the key
                // is refused.
                known.add(new HostKey(host, key), null);
            }
            catch (JSchException e)
            {
                return r;
            }
            return OK;
        }

        public void add(HostKey hostkey, UserInfo ui)
        {
            known.add(hostkey, ui);
        }

        public void remove(String host, String type)
        {
            known.remove(host, type);
        }

        public void remove(String host, String type, byte[] key)
        {
            known.remove(host, type, key);
        }

        public String getKnownHostsRepositoryID()
        {
            return known.getKnownHostsRepositoryID();
        }

        public HostKey[] getHostKey()
        {
            return known.getHostKey();
        }

        public HostKey[] getHostKey(String host, String type)
        {
            return known.getHostKey(host, type);
        }
    }

    /**
     * The shell channel as a Socket for Comm: reads wait at most the SO timeout, writes are sent
     * at once, close ends the session.
     */
    static final class ChanSocket extends Socket
    {
        private final Session ses;
        private final Channel ch;
        private final OutputStream chOut;
        private final Object lock = new Object();
        /**
         * Unread data lies in buf[rd..wr). All fields below are guarded by lock.
         */
        private byte[] buf = new byte[8192];
        private int rd, wr;
        private boolean eof, closed;
        /**
         * Set without the lock and read at the start of each wait.
         */
        private volatile int timeout;

        private final InputStream in = new InputStream()
        {
            public int read() throws IOException
            {
                byte[] one = new byte[1];
                return take(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                // A zero length returns 0 without waiting, as InputStream requires.
                return len == 0 ? 0 : take(b, off, len);
            }

            public int available()
            {
                synchronized (lock)
                {
                    return wr - rd;
                }
            }
        };

        private final OutputStream out = new OutputStream()
        {
            public void write(int b) throws IOException
            {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                chOut.write(b, off, len);
                // Flushed on each write so keystrokes reach the host at once.
                chOut.flush();
            }
        };

        ChanSocket(Session ses, Channel ch) throws IOException
        {
            this.ses = ses;
            this.ch = ch;
            // Receives both stdout and stderr. Closing it marks the end of the data.
            OutputStream sink = new OutputStream()
            {
                public void write(int b)
                {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                public void write(byte[] b, int off, int len)
                {
                    put(b, off, len);
                }

                public void close()
                {
                    end();
                }
            };
            ch.setOutputStream(sink);
            // true: the channel does not close the sink for stderr, so only the end of stdout
            // marks EOF.
            ch.setExtOutputStream(sink, true);
            chOut = ch.getOutputStream();
        }

        /** Data from the host (session thread). */
        private void put(byte[] b, int off, int len)
        {
            synchronized (lock)
            {
                // Unread data is moved to the front, and the buffer grows only when it still would
                // not fit. Example: 8192 bytes, rd 6000, wr 8000, len 1000 gives rd 0, wr 3000.
                // put never blocks the session thread.
                if (wr + len > buf.length)
                {
                    byte[] nb = wr - rd + len > buf.length ? new byte[Math.max(2 * buf.length, wr - rd + len)] : buf;
                    System.arraycopy(buf, rd, nb, 0, wr - rd);
                    wr -= rd;
                    rd = 0;
                    buf = nb;
                }
                System.arraycopy(b, off, buf, wr, len);
                wr += len;
                // Wakes readers waiting in take.
                lock.notifyAll();
            }
        }

        private void end()
        {
            synchronized (lock)
            {
                eof = true;
                lock.notifyAll();
            }
        }

        private int take(byte[] b, int off, int len) throws IOException
        {
            synchronized (lock)
            {
                // A timeout of 0 waits without limit. Otherwise a read throws
                // SocketTimeoutException after that many ms without data, as a socket does.
                int to = timeout;
                long until = System.currentTimeMillis() + to;
                while (rd == wr && !eof)
                {
                    long wait = until - System.currentTimeMillis();
                    if (to > 0 && wait <= 0)
                        throw new SocketTimeoutException("Read timed out");
                    try
                    {
                        // The loop rechecks its condition after every wakeup, including spurious
                        // ones.
                        lock.wait(to > 0 ? wait : 0);
                    }
                    catch (InterruptedException e)
                    {
                        throw new InterruptedIOException();
                    }
                }
                // Buffered data is delivered before -1 is returned at EOF.
                if (rd == wr)
                    return -1;
                // This returns what is buffered, up to len, without waiting to fill b.
                int n = Math.min(len, wr - rd);
                System.arraycopy(buf, rd, b, off, n);
                rd += n;
                return n;
            }
        }

        public InputStream getInputStream()
        {
            return in;
        }

        public OutputStream getOutputStream()
        {
            return out;
        }

        public void setSoTimeout(int t)
        {
            timeout = t;
        }

        public int getSoTimeout()
        {
            return timeout;
        }

        /**
         * This always reports connected.
         */
        public boolean isConnected()
        {
            return true;
        }

        public boolean isClosed()
        {
            return closed;
        }

        public void close()
        {
            closed = true;
            ch.disconnect();
            ses.disconnect();
            // Wakes a read blocked in another thread, which then returns -1.
            end();
        }
    }
}
