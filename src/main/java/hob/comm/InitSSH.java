package hob.comm;

import hob.tools.CHM;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * The SSH settings for terminal sessions (hob.ssh.Init02) and SFTP transfers.
 * <p>
 * The settings are lines "key=value" in the file ssh.cfg in the program's home folder:
 * port (default 22), user (login name, else the session's user name or a prompt) and identity
 * (a private key file for public key logon). Known host keys are kept in known_hosts there.
 */
public class InitSSH
{
    /**
     * Returns {settings text, known hosts file}. The settings text starts with a comment line,
     * so its first "port=" never stands at index 0, and ends with the default "port=22".
     *
     * @param hlSet the launcher's settings (no SSH settings there; may be null)
     */
    public static String[] get_ssh_info(Object hlSet)
    {
        String home = CHM.m_OurHome;
        String cfg = "";
        try
        {
            File f = new File(home, "ssh.cfg");
            if (f.isFile())
                cfg = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        }
        catch (Exception e)
        {
            // An unreadable file leaves cfg empty, so only the default port is in the settings.
            System.out.println("InitSSH: ssh.cfg not read: " + e);
        }
        // The settings of ssh.cfg come before the default, so a port line there is the first
        // "port=".
        return new String[] {"#ssh\r\n" + cfg + "\r\nport=22\r\n", new File(home, "known_hosts").getPath()};
    }

    /**
     * Prepares an SSH connect: a reconnect passes no settings in ht (keys Integer 6 and 5), so
     * they are read again.
     */
    public static void connect_ssh_prep(Component comp, Hashtable ht)
    {
        // When either key is missing, both are read again.
        if (ht.get(Integer.valueOf(6)) == null || ht.get(Integer.valueOf(5)) == null)
        {
            String[] info = get_ssh_info(null);
            ht.put(Integer.valueOf(6), info[0]);
            ht.put(Integer.valueOf(5), info[1]);
        }
    }
}
