/*
 * Holds window-bar switches, terminal emulation defaults, user-defined key/value pairs (UDOs) and
 * HTTP proxy settings for a scheme. load reads each value from a PNode and save writes it back
 * with the same default per key. Several flags are stored as the strings Yes and No and mapped to
 * booleans or 0/1 ints. The UDOs live in a Hashtable that is stored as a count under UDOs plus
 * pairs UDO_K<i> and UDO_V<i>, and getKey walks that table with one shared enumeration.
 */
package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Enumeration;
import java.util.Hashtable;

/** Container for VT default values, title bar, menu, toolbar, status bar
*/
public class SchOthers extends Scheme {

  /** Window bar settings */
  public boolean wTtlbar;
  public boolean wMenu;
  public boolean wTlbar;
  public boolean wStbar;
  public String wTtlStr;

  /** Emulation default values */
  public boolean vtLockKys;
  public boolean vtLockPref;
  public int vtNatSet;
  /**
   * 0 when off, 1 when ModeDECNRCM is Yes, otherwise a CharSetMode value of 2 or more.
   */
  public int vtChSetMode;
  public String vtAnsMess;
  /**
   * 1 when ModeDECKPM is stored as Yes, else 0.
   */
  public int vtKeyPad;
  /**
   * 1 when ModeDECCKM is stored as Yes, else 0.
   */
  public int vtCursor;
  
  /** Contains map of UDO keys to values */
  protected Hashtable hashUDO;
  
  /** Enumeration of UDOs */
  protected Enumeration enumUDO = null;
  
  public boolean useHttpProxy;
  public boolean useLclProxyConfFile;
  public boolean useDirect;
  public boolean useBrowser;
  public String httpHostName;
  public String httpPort;
  
  /** Constructor for SchOthers
  */
  public SchOthers(int schemeID, PNode node, Member member) {
    super(229133, schemeID, node, member);
  }

  /** Returns number of UDOs
  */
  public int getNumUDOs() { return hashUDO.size(); }
  
  /** Returns next UDO key(idx 0 restarts the enumeration)
  */
  public String getKey(int idx) {
    // Callers must start with idx 0 and then call once for each further key. Any nonzero idx only
    // advances the shared enumeration, and going past getNumUDOs keys throws
    // NoSuchElementException. Hashtable order is unspecified, so an index does not stand for a
    // fixed key.
    if (idx == 0)
      enumUDO = hashUDO.keys();
  
    return (String)enumUDO.nextElement();
  }
  
  /** Returns UDO value
  */
  public String getVal(String key) { return (String)hashUDO.get(key); }
  
  /** Deletes UDOs(clear hashtable)
  */
  public void deleteUDOs() { hashUDO.clear(); }
  
  /** Sets UDO data
  */
  public void setUdo(String key, String val) { hashUDO.put(key, val); }

  /** Loads data
  */
  public void load(PNode node) {
    super.load(node);

    wTtlbar      = node.readBool("TitleBar", true);
    wMenu        = node.readBool("Menu", true);
    wTlbar       = node.readBool("Toolbar", true);
    wStbar       = node.readBool("Statusbar", true);
    wTtlStr      = node.readString("TitleString", "#SessionID# #SessionName#");
    
    String buff;
    
    buff         = node.readString("LockUserKeys", "No");
    vtLockKys    = (buff.compareTo("Yes") == 0);
    buff         = node.readString("LockUserPrefs", "No");
    vtLockPref   = (buff.compareTo("Yes") == 0);
    buff         = node.readString("ModeDECNRCM", "No");
    int iCharSetMode = node.readInt("CharSetMode", 0);
    // Example: ModeDECNRCM No with CharSetMode 1 gives 0, and with CharSetMode 3 gives 3;
    // ModeDECNRCM Yes gives 1 whatever CharSetMode holds.
    if (buff.compareTo("Yes") == 0)
       vtChSetMode = 1;
    else
        if (iCharSetMode < 2)
            vtChSetMode = 0;
        else
            vtChSetMode = iCharSetMode;
    
    vtNatSet     = node.readInt("NationalSet", 0);
    vtAnsMess    = node.readString("AnswerBackMessage", "");
    buff         = node.readString("ModeDECCKM", "No");
    vtCursor     = (buff.compareTo("Yes") == 0) ? 1 : 0;
    buff         = node.readString("ModeDECKPM", "No");
    vtKeyPad     = (buff.compareTo("Yes") == 0) ? 1 : 0;
    
    int numUDO = node.readInt("UDOs", 0);
    
    // An existing table is kept when the stored count is nonzero, so the loaded pairs are added to
    // it and replace entries with equal keys.
    if (hashUDO == null || numUDO == 0)
      hashUDO = new Hashtable();
    
    String key, val;
    for (int i = 0; i < numUDO; i++) {
      key = node.readString("UDO_K" + i, "");
      val = node.readString("UDO_V" + i, "");
      
      hashUDO.put(key, val);
    }
    
    useDirect     = node.readBool("UseDirect", false);
    useBrowser     = node.readBool("UseBrowser", true);
    useHttpProxy      = node.readBool("UseHttpProxy", false);
    httpHostName      = node.readString("HttpHostName", "");
    httpPort          = node.readString("HttpPort", "8080");
    useLclProxyConfFile = node.readBool("UseLclProxyConfFile", false);
    
  }

  /** Saves data
  */
  public void save(PNode node) {
    super.save(node);

    node.writeBool("TitleBar", wTtlbar, true);
    node.writeBool("Menu", wMenu, true);
    node.writeBool("Toolbar", wTlbar, true);
    node.writeBool("Statusbar", wStbar, true);
    node.writeString("TitleString", wTtlStr, "#SessionID# #SessionName#");
    node.writeString("LockUserKeys",    vtLockKys? "Yes" : "No", "No");
    node.writeString("LockUserPrefs",   vtLockPref? "Yes" : "No", "No");
    // A vtChSetMode of 1 is written as ModeDECNRCM Yes, which load maps back to 1; CharSetMode is
    // written as well.
    node.writeString("ModeDECNRCM",     vtChSetMode == 1? "Yes" : "No", "No");
    node.writeInt("CharSetMode",        vtChSetMode, 0);
    node.writeInt("NationalSet",        vtNatSet, 0);
    node.writeString("AnswerBackMessage", vtAnsMess, "");
    node.writeString("ModeDECCKM",      vtCursor == 1? "Yes" : "No", "No");
    node.writeString("ModeDECKPM",      vtKeyPad == 1? "Yes" : "No", "No");
    
    node.writeInt("UDOs", hashUDO.size(), 0);
    String key, val;
    
    Enumeration udoEnum = hashUDO.keys();

    // Indices run from 0 to size-1 with no gaps, matching the UDOs count that load reads; pair
    // order follows the enumeration, so it can differ from the order loaded.
    int i = 0;
    while (udoEnum.hasMoreElements()) {
      key = (String)udoEnum.nextElement();
      node.writeString("UDO_K" + i, key, "");
      val = (String)hashUDO.get(key);
      node.writeString("UDO_V" + i, val, "");
      
      i++;
    }
    
    node.writeBool("UseDirect",     useDirect, false);
    node.writeBool("UseBrowser",     useBrowser, true);
    node.writeBool("UseHttpProxy",     useHttpProxy, false);
    node.writeString("HttpHostName",     httpHostName, "");
    node.writeString("HttpPort",         httpPort, "8080");
    node.writeBool("UseLclProxyConfFile",     useLclProxyConfFile, false);
    
  }

  
  /** getNodeKey returns base for scheme INI key
  */
  public final String getBaseKey() { return "6"; }
  
    
} // end class SchOthers
