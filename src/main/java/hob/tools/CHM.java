package hob.tools;

import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.ChoiceFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Common helper methods: resources, message formatting, settings files, system information,
 * communication error reports.
 */
public final class CHM {

  private CHM() {}

  /** The program's per-user folder for settings files (no trailing separator). */
  public static String m_OurHome = defaultHome();

  /**
   * Platform code: 0 Windows, 1 OS/2, 3 Mac OS, 4 Linux, 5 other Unix-like systems.
   * The code relies on 0 (native helper, Caps Lock), 3 (Command key, focus) and the group 1/4/5.
   */
  public static int osType;

  /** Windows version: 0 95, 1 98/Me, 2 NT, 3 2000, 4 XP, 5 later; 0 on other systems. */
  public static int osSubType;

  /** JVM vendor: 1 IBM, 0 any other. */
  public static int vendor;

  /** VM: 1 IBM J9/OpenJ9, 0 any other (HotSpot). */
  public static int vm_name;

  /** java.version packed one byte per part: "1.4.1" is 0x01040100, "17.0.2" 0x11000200. */
  public static int in_jvm_version;

  /** Gateway servers handed on by the launcher, or null (then the connection settings rule). */
  public static Vector vRD_VPN;

  private static final Startup startup = new Startup();
  private static File helpDir;

  static {
    String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    osType = os.startsWith("windows") ? 0 : os.startsWith("os/2") ? 1 : os.startsWith("mac") ? 3
        : os.startsWith("linux") ? 4 : 5;
    if (osType == 0)
      osSubType = os.contains("95") ? 0 : os.contains("98") || os.endsWith(" me") ? 1
          : os.endsWith(" nt") ? 2 : os.contains("2000") ? 3 : os.contains("xp") ? 4 : 5;
    vendor = System.getProperty("java.vendor", "").toUpperCase(Locale.ENGLISH).contains("IBM") ? 1 : 0;
    vm_name = System.getProperty("java.vm.name", "").toUpperCase(Locale.ENGLISH).contains("J9") ? 1 : 0;
    String[] v = System.getProperty("java.version", "").split("[^0-9]+");
    int n = 0;
    for (int i = 0; i < v.length && n < 4; i++)
      if (v[i].length() > 0)
        in_jvm_version |= (Integer.parseInt(v[i]) & 0xFF) << (24 - 8 * n++);
  }

  private static String defaultHome() {
    String h = System.getProperty("hob.home");
    return h != null ? h : System.getProperty("user.home") + File.separator + ".hob";
  }

  // ---- resources and texts --------------------------------------------------------------

  /** Returns the text for key; a missing key is logged and the key itself returned. */
  public static String getResourceString(ResourceBundle rb, String key) {
    try {
      return rb.getString(key);
    } catch (MissingResourceException e) {
      Log.ds_log.m_log(null, 900, "Missing resource " + key + " in " + e.getClassName(), null, null);
      return key;
    }
  }

  /**
   * Replaces each {n} in pattern by String.valueOf(args[n]), and each {n,choice,...} by the text
   * that the java.text.ChoiceFormat pattern "..." picks for the number args[n]; other text is kept
   * as it is.
   */
  public static String msgFormat(String pattern, Object[] args) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      int end = c == '{' ? pattern.indexOf('}', i) : -1;
      String[] f = end > i + 1 ? pattern.substring(i + 1, end).split(",choice,", 2) : null;
      if (f != null && f[0].matches("[0-9]{1,4}")) {
        int n = Integer.parseInt(f[0]);
        if (args != null && n < args.length) {
          sb.append(f.length > 1 && args[n] instanceof Number
              ? new ChoiceFormat(f[1]).format(((Number) args[n]).doubleValue()) : String.valueOf(args[n]));
          i = end;
          continue;
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public static String msgFormat(ResourceBundle rb, String key, Object[] args) {
    return msgFormat(getResourceString(rb, key), args);
  }

  /** Splits s at any char of delims, dropping empty tokens (as StringTokenizer). */
  public static String[] tokenize(String s, String delims) {
    StringTokenizer st = new StringTokenizer(s, delims);
    String[] r = new String[st.countTokens()];
    for (int i = 0; i < r.length; i++)
      r[i] = st.nextToken();
    return r;
  }

  /** Sorts a in place: natural String order when how is null, else how is the Comparator. */
  @SuppressWarnings("unchecked")
  public static void sort(String[] a, Object how) {
    Arrays.sort(a, (Comparator<? super String>) how);
  }

  /** Returns the dimension stored in the bundle as "W,H" (e.g. "480,320"). */
  public static Dimension getResourceDim(ResourceBundle rb, String key) {
    String[] wh = tokenize(getResourceString(rb, key), ", x");
    return new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
  }

  /** Returns the bundle for the default locale, else the English one (there is no root bundle). */
  public static ResourceBundle getResourceBundle(String baseName) {
    try {
      return ResourceBundle.getBundle(baseName);
    } catch (MissingResourceException e) {
      return ResourceBundle.getBundle(baseName, Locale.ENGLISH);
    }
  }

  /** Reads a class path resource (absolute "/a/b" or relative to c); null if absent. */
  public static byte[] getResourceAsByte(Class c, String path) {
    try (InputStream in = (c != null ? c : CHM.class).getResourceAsStream(path)) {
      return in == null ? null : in.readAllBytes();
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Loads an image completely from a resource path (with or without leading '/', taken from the
   * class path root) or from a URL ("http:", "file:" ...); null if it is not found.
   */
  public static Image getResourceImg(Class c, String path) {
    try {
      URL u = path.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(path)
          : (c != null ? c : CHM.class).getResource(path.startsWith("/") ? path : "/" + path);
      return u == null ? null : ImageIO.read(u);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Opens the help page /hob/help/&lt;lang&gt;/&lt;page&gt; (lang from the bundle's locale, else
   * "en") in the desktop browser (C_jvmsupport.m_browse), through a copy in a temporary folder.
   * @return false if the page or a browser is missing (logged)
   */
  public static boolean showDoc(ResourceBundle rb, String page) {
    Locale l = rb == null ? null : rb.getLocale();
    byte[] b = l == null || l.getLanguage().length() == 0 ? null
        : getResourceAsByte(CHM.class, "/hob/help/" + l.getLanguage() + "/" + page);
    if (b == null)
      b = getResourceAsByte(CHM.class, "/hob/help/en/" + page);
    if (b == null) {
      Log.ds_log.m_log(null, 900, "Help page not found: " + page, null, null);
      return false;
    }
    File f;
    try {
      synchronized (CHM.class) {
        if (helpDir == null) {
          helpDir = Files.createTempDirectory("help").toFile();
          helpDir.deleteOnExit();
        }
      }
      f = new File(helpDir, page);
      Files.write(f.toPath(), b);
      f.deleteOnExit();
    } catch (IOException e) {
      Log.ds_log.m_log(null, 900, "Cannot write help page " + page + ": " + e, null, null);
      return false;
    }
    try {
      C_jvmsupport.get_tools().m_browse(f.toURI().toString());
      return true;
    } catch (Exception e) {
      return false; // logged by m_browse
    }
  }

  // ---- files ----------------------------------------------------------------------------

  /** Reads and parses a settings file; throws if it is missing or unreadable. */
  public static PNode getPNode(String fullPath) throws IOException {
    return new PNode(Files.readAllBytes(new File(fullPath).toPath()));
  }

  /** Writes n (in the form n.bXML selects) to dir + fileName, creating dir if needed. */
  public static void writePNode(PNode n, String dir, String fileName) throws IOException {
    File d = new File(dir);
    d.mkdirs();
    Files.write(new File(d, fileName).toPath(), n.toBytes());
  }

  /**
   * Reads len bytes (-1: to the end) of a local file from offset.
   * @return null if the file does not exist
   */
  public static byte[] getLFile(String path, int offset, int len) throws IOException {
    File f = new File(path);
    if (!f.isFile())
      return null;
    try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
      byte[] b = new byte[len < 0 ? (int) Math.max(0, raf.length() - offset) : len];
      raf.seek(offset);
      raf.readFully(b);
      return b;
    }
  }

  /**
   * Drops the entries of a macro variables file that cannot be variables: keys beginning with
   * '#' (checksum or comment entries kept by Properties.load when escaped) and keys containing a
   * blank, '=', '[' or ']', which Macro never accepts in a variable name (e.g. INI section lines).
   */
  public static void removeHash(Properties p) {
    for (Object o : p.keySet().toArray()) {
      String k = String.valueOf(o);
      if (k.startsWith("#") || k.indexOf(' ') >= 0 || k.indexOf('=') >= 0 || k.indexOf('[') >= 0
          || k.indexOf(']') >= 0)
        p.remove(k);
    }
  }

  // ---- communication errors -------------------------------------------------------------

  private static String commErrorText(int err, String ncont, String phase, String msg) {
    StringBuilder sb = new StringBuilder();
    for (String s : new String[] { ncont, phase, msg })
      if (s != null && s.length() > 0)
        sb.append(sb.length() > 0 ? "\n" : "").append(s);
    if (err != 0) {
      sb.append(sb.length() > 0 ? "\n" : "").append("Error code ").append(err);
      int i = Arrays.binarySearch(ERR_CODES, err);
      if (i >= 0)
        sb.append(": ").append(ERR_TEXTS[i]);
    }
    return sb.toString();
  }

  /** The connection error codes of hob.comm.WSP_Auth and hob.ssh.Init02 (sorted), their reasons. */
  private static final int[] ERR_CODES = { 6040, 6041, 6042, 6043, 6044, 6045, 10060, 10061, 10065, 11001 };
  private static final String[] ERR_TEXTS = { "nothing to connect to",
      "the HTTP proxy refused the connection",
      "the secure (SSL) connection failed; is the host's certificate trusted?",
      "the SSH logon failed or was cancelled", "the SSH host key has changed or was refused",
      "the SSH connection failed", "timed out", "connection refused", "network error",
      "host not found" };

  /**
   * Shows a modal communication-error box with the error code and the texts that are not null.
   * With bTryAgain the user may choose to try again, which returns 0x200; otherwise the result
   * is the pressed button's bit (MessageDialog).
   */
  public static int showCommError(int err, String ncont, String title, String phase,
      boolean bTryAgain, Component lPanel, String msg) {
    String text = commErrorText(err, ncont, phase, msg);
    int style = 3 << 16 | (bTryAgain ? 4 | 8 : 1);
    if (bTryAgain)
      text += "\n\nTry again?";
    int r = title != null ? MessageDialog.messageBox(lPanel, title, text, style)
        : MessageDialog.messageBox(lPanel, text, style);
    return bTryAgain && r == 4 ? 0x200 : r;
  }

  /** Reports a communication error of a hidden session: logged only. */
  public static int showCommError(int err, String ncont, String phase, String title) {
    Log.ds_log.m_log(null, 900, (title != null ? title + ": " : "")
        + commErrorText(err, ncont, phase, null), null, null);
    return 0;
  }

  /** Shows the communication error in a box over parent; with no parent it is only logged. */
  public static int showCommError(int err, String ncont, Component parent) {
    if (parent == null)
      return showCommError(err, ncont, null, (String) null);
    return MessageDialog.messageBox(parent, commErrorText(err, ncont, null, null), 3 << 16 | 1);
  }

  // ---- system ---------------------------------------------------------------------------

  /**
   * Tells whether a component's classes are in this build: 1 3270, 2 5250, 4 VT, 64 HP700,
   * 128 97801, 1024 9750 emulation, 512 SSH.
   */
  public static boolean isCompAvail(int compBit) {
    String cls = compBit == 1 ? "hob.comm.a.DS3270" : compBit == 2 ? "hob.comm.a.DS5250"
        : compBit == 4 ? "hob.comm.b.DSVT" : compBit == 64 ? "hob.comm.b.DSHP700"
        : compBit == 128 ? "hob.comm.b.DS97801" : compBit == 1024 ? "hob.comm.b.DS9750"
        : compBit == 512 ? "hob.ssh.Init02" : null;
    try {
      return cls != null && Class.forName(cls, false, CHM.class.getClassLoader()) != null;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }

  /**
   * Sets m_OurHome from "-home &lt;dir&gt;" when a is a String[] of command-line arguments, else
   * from the system property "hob.home", else &lt;user.home&gt;/.hob, and creates the folder.
   * The system codes (osType ...) are set when this class is loaded.
   * @param ap the applet the program runs in, or null (not needed here)
   */
  public static void setSysParam(Object a, Applet ap) {
    String home = null;
    if (a instanceof String[]) {
      String[] args = (String[]) a;
      for (int i = 0; i + 1 < args.length; i++)
        if (args[i].equalsIgnoreCase("-home"))
          home = args[i + 1];
    }
    if (home == null)
      home = defaultHome();
    while (home.length() > 1 && (home.endsWith("/") || home.endsWith(File.separator)))
      home = home.substring(0, home.length() - 1);
    new File(home).mkdirs();
    m_OurHome = home;
  }

  /**
   * Loads a native library from the library path.
   * @param n the library's interface level the caller expects (not checked)
   * @return 0, or -1 when the library is not installed (logged)
   */
  public static int loadNative(Class c, String lib, int n) {
    try {
      System.loadLibrary(lib);
      return 0;
    } catch (UnsatisfiedLinkError e) {
      Log.ds_log.m_log(null, 500, "Native library " + lib + " not loaded: " + e.getMessage(), null, null);
      return -1;
    }
  }

  /** Would ask the native helper whether the (left) Ctrl key is down; there is none: false. */
  public static boolean isCtrlPressed(Class c, boolean left) { return false; }

  /** Creates className with the public constructor whose parameters accept ctorArgs. */
  public static Object dynamicNewInstance(String className, Object[] ctorArgs) throws Exception {
    Object[] args = ctorArgs == null ? new Object[0] : ctorArgs;
    for (Constructor<?> k : Class.forName(className).getConstructors()) {
      Class<?>[] pt = k.getParameterTypes();
      boolean ok = pt.length == args.length;
      for (int i = 0; ok && i < pt.length; i++)
        ok = args[i] == null ? !pt[i].isPrimitive() : pt[i].isInstance(args[i]);
      if (ok)
        return k.newInstance(args);
    }
    throw new NoSuchMethodException(className + ": no constructor for the arguments");
  }

  /**
   * Checks that SSL is available; the one caller passes host null and ignores the result (null).
   * @throws Exception if SSL is not available
   */
  public static Socket getSSLsock(String host, int port, Frame f) throws Exception {
    SSLContext.getDefault();
    return null;
  }

  /** Returns the process-wide start-up data (the launcher fills in its fields). */
  public static Startup get_startup() { return startup; }
}
