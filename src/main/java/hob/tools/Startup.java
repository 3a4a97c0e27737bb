package hob.tools;

/** Process-wide start-up data, see {@link CHM#get_startup()}. */
public class Startup {
  /** Credentials for the gateway logon (null if none were given at start-up). */
  public String user, password;
  /** true: the DHOM server accepts clients from other hosts. */
  public boolean distdhom;
}
