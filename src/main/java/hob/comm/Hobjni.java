package hob.comm;

import java.net.InetAddress;

/**
 * System information that used to come from a native helper, in plain Java.
 */
public class Hobjni
{
    /**
     * @param ourHomeDir the program's settings folder (where the native helper lived; unused)
     */
    public Hobjni(String ourHomeDir)
    {
    }

    /** The computer's name: COMPUTERNAME or HOSTNAME from the environment, else the host name. */
    public String getComputerName() throws Exception
    {
        // COMPUTERNAME is tried first; empty values count as unset.
        for (String var : new String[] {"COMPUTERNAME", "HOSTNAME"})
        {
            String name = System.getenv(var);
            if (name != null && name.length() > 0)
                return name;
        }
        // Throws when the local host name cannot be resolved.
        return InetAddress.getLocalHost().getHostName();
    }
}
