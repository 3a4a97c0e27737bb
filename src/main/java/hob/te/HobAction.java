/*
 * Models one action from resource bundle 3, where each entry is a String[] of full name, short
 * name, token and image id, keyed by a resource string that Svc converts to and from the int id.
 * Actions are built by id (fromId), by token (a lazily built token map), by name (a linear scan in
 * getId), or by parsing a compact action string in fromActStr, which is the reverse of toActStr.
 * Macro actions keep their owner in the token field and a scheme number in schemeId, and look both
 * up through the "bundleTE" feature of HobContext. The static helpers map type numbers to
 * localized labels from bundle 6 and compute a rights mask from user rights and available
 * components.
 */
package hob.te;

import hob.lau.BundleTE;
import hob.lau.Scheme;
import hob.lau.SchemeTag;
import hob.lau.Svc;
import hob.tools.Bundle;
import hob.tools.CHM;
import hob.tools.HobContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* Represents an action. Actions are defined in the "HA" resource bundle (A stands
* for action).
*/

public class HobAction {
// Instance members

  /** Unique ID for this action. The top four bits select the action type:
   *
   * 10000000 = key sequence
   * 20000000 = function key
   * 30000000 = command
   * 40000000 = url
   * 50000000 = macro
   * 60000000 = separator
   * 70000000 = popup
   * 80000000 = text string (token)
   */
  public int id;
  /** Full name of the action */
  public String fullName;
  /** Short name of the action */
  public String shortName;
  /** Token used to represent this action */
  public String token;
  /** Id of an image (typically in PNG format) representing this action */
  public String imageId;
  /**
   * Macro scheme number, set only by fromActStr and createMacroHA, and written as "#n" in
   * toActStr; 0 makes getMacroName return "".
   */
  private int schemeId;

// Static members

  protected static Hashtable tokenToId = null;

// Constructor

  /**
  * Empty contructor
  */
  public HobAction() {
  }

  /**
  * Constructor that takes deifnition of the action.
  */
  public HobAction(int id, String fullName, String shortName, String token, String imageId) {
    this.id = id;
    this.fullName = fullName;
    this.shortName = shortName;
    this.token = token;
    this.imageId = imageId;
  }

// Static members

  /**
  * Returns true if specified id represents a function key
  */
  public static boolean isFunctionKey(int id) {
    // Only the top nibble is compared, e.g. 0x2000001F & 0xf0000000 = 0x20000000, so this returns
    // true; the low 28 bits never matter.
    return ((id & 0xf0000000) == 0x20000000);
  }

  /**
  * Returns true if specified id represents a command
  */
  public static boolean isCommand(int id) {
    return ((id & 0xf0000000) == 0x30000000);
  }

  /**
  * Returns true if specified id represents a macro
  */
  public static boolean isMacro(int id) {
    return ((id & 0xf0000000) == 0x50000000);
  }

  /**
  * Returns true if specified id represents a URL command
  */
  public static boolean isURL(int id) {
    return ((id & 0xf0000000) == 0x40000000);
  }

  /**
  * Returns true if specified id represents a key sequence
  */
  public static boolean isKeySequence(int id) {
    return ((id & 0xf0000000) == 0x10000000);
  }

  /**
  * Returns true if specified id represents a popup
  */
  public static boolean isPopup(int id) {
    return ((id & 0xf0000000) == 0x70000000);
  }

  /**
  * Returns true if specified id represents a separator
  */
  public static boolean isSeparator(int id) {
    return ((id & 0xf0000000) == 0x60000000);
  }

  /**
  * Returns true if specified id represents token
  */
  public static boolean isToken(int id) {
    // The literal 0x80000000 is Integer.MIN_VALUE, but both sides are ints, so the sign bit
    // compares exactly.
    return ((id & 0xf0000000) == 0x80000000);
  }

  /**
  * Returns the action type number used in action strings.
  */
  public int getActionType() {
    // For the eight known kinds the returned number equals the top nibble (key sequence 1 through
    // token 8). An id whose nibble is 0 or 9 to 15, e.g. 0x90000000, gets type 0.
    int type = 0;
    if (isFunctionKey(id)) {
      type = 2;
    } else if (isCommand(id)) {
      type = 3;
    } else if (isURL(id)) {
      type = 4;
    } else if (isMacro(id)) {
      type = 5;
    } else if (isKeySequence(id)) {
      type = 1;
    } else if (isPopup(id)) {
      type = 7;
    } else if (isSeparator(id)) {
      type = 6;
    } else if (isToken(id)) {
      type = 8;
    }
    return type;
  }
  
  /**
   * Builds "type,token,<image>", e.g. a command with token copy and no image gives "3,copy,",
   * while a key sequence abc with image KSEQ.png gives "1,\"abc\",<KSEQ>". fromActStr parses these
   * strings back.
   */
  public String toActStr() {
  	int type = getActionType();
	  String tmpstr=",";
	  String typeStr=String.valueOf(type);
	  if (imageId!=null&&!imageId.equals("")){
	    // Everything from ".png" on is dropped; an image id without ".png" is written whole.
	    int i=imageId.indexOf(".png");
	    if (i<0)
	    	i=imageId.length();
	    tmpstr=",<"+imageId.substring(0, i)+">";
	  }
    switch(type) {
      case 5:
      	// Gives "5,#schemeId,owner,<img>". Unless SatMode is "0", an owner equal to the bundle's
      	// getSMid is written empty, e.g. "5,#12,,", because convertTo("") returns ""; fromActStr
      	// puts getSMid back when it reads an empty owner.
      	if (HobContext.getFeature("SatMode").equals("0")) {
      		return typeStr+",#"+this.schemeId+","+convertTo(this.getMacroOwner())+tmpstr;
      	} else if (this.getMacroOwner().equalsIgnoreCase(((Bundle)HobContext.getFeature("bundleTE")).getSMid())) {
      		return typeStr+",#"+this.schemeId+","+convertTo("")+tmpstr;
      	} else {
      		return typeStr+",#"+this.schemeId+","+convertTo(this.getMacroOwner())+tmpstr;
      	}	
      // Key sequences and URLs are quoted by convertTo so that commas and quotes in them survive
      // parsing; the other types write the token raw.
      case 1:
      case 4:
      	return typeStr+","+convertTo(this.token)+tmpstr;
      default:
      	return typeStr+","+this.token+tmpstr;	
    }
  }
  
/**
* Returns appropriate HA from list of all HAs defined in the HA resource bundle.
*/
  public static HobAction fromId(int id) {
    // An empty iconId makes the overload take the image from the resource entry.
    return fromId(id,"");
  }

/**
* Returns appropriate HA from list of all HA defined in the HA resource bundle.
*/
  public static HobAction fromId(int id, String iconId) {
    // Id -1 gives a blank action that keeps id -1, while a missing or malformed entry gives a
    // blank action with id 0. iconId must not be null, because compareTo is called on it.
    if (id == -1) return new HobAction(-1,"","","",null);
    ResourceBundle rcHA = Svc.getResourceBundle((byte) 3);
    try {
      Object obj = rcHA.getObject(Svc.rcID(id));
      if (obj == null || !(obj instanceof String[])) {
        return new HobAction(0,"","","",null);
      }
      String[] resStrings = (String[])obj;
      // Index 3 of the entry is the default image; indices 0 to 2 are full name, short name and
      // token.
      if (iconId.compareTo("")==0)
      	iconId = resStrings[3];
      HobAction hAction = new HobAction(id, resStrings[0], resStrings[1], resStrings[2], iconId);
      return hAction;
    } catch (MissingResourceException mre) {
      return new HobAction(0,"","","",null);
    }
  }

/**
* Returns appropriate HA with given name, or an empty HA if none has it
*/
  public static HobAction fromFName(String fName) {
    // Matches the full name (column 0) among actions of any type; an unknown name gives id -1 and
    // so the blank action with id -1.
    return fromId(getId(-1, fName, 0));
  }

/**
* Returns appropriate HA of given type with given name, or an empty HA if none has it
*/
  public static HobAction fromFName(int type, String fName) {
    return fromId(getId(type, fName, 0));
  }

  /**
   * The token lookup ignores case; an unknown token gives -1 and so the blank action with id -1.
   */
  public static HobAction fromToken(String token) {
    return fromId(getIdFromToken(token));
  }
  
  public static HobAction fromToken(String token, String iconId) {
    return fromId(getIdFromToken(token),iconId);
  }

  /**
   * Parses strings made by toActStr. Example: "1,\"a,b\",<KSEQ>" gives type 1 and token
   * "\"a,b\",<KSEQ>", with quotes = 4 and brpos = 6; the token is cut to "\"a,b\"", converted to
   * a,b, and the icon becomes KSEQ. A string without a comma gives a blank action, and a
   * non-numeric type makes parseInt throw NumberFormatException.
   */
  public static HobAction fromActStr(String data) {
  	String iconId = new String();
  	int index = data.indexOf(",");
  	int brpos = -1;
  	if (index == -1)
  		return new HobAction(0,"","","",null);
  	int type = Integer.parseInt(data.substring(0, index));
  	String token = data.substring(index+1);
  	// The last quote is searched first, so a '<' inside the quoted text is not taken as the start
  	// of the image part.
  	int quotes = token.lastIndexOf('\"');
  	if (quotes!=-1)
  		brpos = token.indexOf("<",quotes);
  	else
  		if (type==5||type==2||type==3||type==8||type==4)
  			brpos = token.indexOf("<");
  	// For types other than 1, 5 and a quoted 4, everything from the first comma on is dropped. A
  	// type 1 or 4 token is cut just after its closing quote, as the quoted text may contain commas.
  	if (type != 5&&type != 1&&(type != 4||quotes==-1) && token.indexOf(",")!=-1)
  			token = token.substring(0,token.indexOf(","));
  	else if ((type == 1||type == 4) && quotes!=-1)
   			token = token.substring(0,quotes+1);
  	// The icon is read as the text between the last '<' and the final character, so a trailing '>'
  	// is assumed. For types other than 5 it is used as given, without ".png" added back.
  	switch(type) {
  	case 0:
  		return new HobAction(0,"","","",null);
  	case 1: {
	  	String conv = HobAction.convertFrom(token);
	  	if (brpos==-1)
	  		iconId="KSEQ.png";
	  	else
	  		iconId = data.substring(data.lastIndexOf("<")+1,data.length()-1);
	  	return new HobAction(0x10000000,conv,conv,conv,iconId);
	  }
  	// Types 2, 3 and 8 to 14 are all resolved through the token table, so a token found under
  	// another type nibble still gives that other type's id.
  	case 2:	
  	case 3:
  	case 8:
  	case 9:
  	case 10:
  	case 11:
  	case 12:
  	case 13:
  	case 14: {
  		if (brpos==-1)
  			iconId = "";
  		else
  			iconId = data.substring(data.lastIndexOf("<")+1,data.length()-1);
  		// An empty iconId here lets fromId take the image from the resource entry.
  		return HobAction.fromToken(token, iconId);
  	}
  	case 4: {
  		String conv = HobAction.convertFrom(token);
  		if (brpos==-1)
  			iconId="URL.png";
  		else
  			iconId = data.substring(data.lastIndexOf("<")+1,data.length()-1);
  		return new HobAction(0x40000000,conv,conv,conv,iconId);
  	}
  	case 5:{
  		HobAction hAction;
  		// Name form: the token is the macro name itself, as sent by fromActStr(String, String).
  		// The owner is taken to be the bundle's getSMid, and the scheme id is the first scheme of
  		// setup type 228619 with that name; it stays 0 if no scheme has that name. In this branch
  		// iconId stays empty.
  		if (!(token.length()>0&&token.charAt(0)=='#')) {
  			String macroName = HobAction.convertFrom(token);
  			hAction= new HobAction(0x50000000,macroName,macroName,((Bundle)(HobContext.getFeature("bundleTE"))).getSMid(),iconId);
  			SchemeTag[] sTags = ((BundleTE)HobContext.getFeature("bundleTE")).getSchemes(228619, 2, 0, false);
  			for(int i=0;i<sTags.length;i++){
  				if (sTags[i].name.equals(macroName)) {
  					hAction.schemeId = sTags[i].schemeID;
  					break;
  				}
  			}
  		}
  		else {
  			// "#" form, e.g. "5,#12,\"o\",<MACRO>" gives token "#12,\"o\",<MACRO>" with brpos 10.
  			// The icon becomes MACRO, and the token is cut before the comma that precedes '<',
  			// giving "#12,\"o\"". Without an image, "5,#12,," is left as "#12," once its trailing
  			// comma is removed.
  			if (brpos==-1) {
  				iconId = "MACRO.png";
  				if (token.endsWith(","))
  					token=token.substring(0,token.length()-1);
  			}
  			else {
  				iconId = token.substring(token.indexOf("<")+1, token.length()-1);
  				token = token.substring(0,token.indexOf("<")-1);
  			}
  			// A comma after the number is required; without one indexOf returns -1 and substring
  			// throws StringIndexOutOfBoundsException.
  			String macroId = token.substring(token.indexOf("#")+1, token.indexOf(","));
  			String macroOwner = HobAction.convertFrom(token.substring(token.indexOf(",")+1));
  			if (macroOwner.length()==0)
  				macroOwner = ((Bundle)(HobContext.getFeature("bundleTE"))).getSMid();
  			hAction= new HobAction(0x50000000,null,null,macroOwner,iconId);
  			hAction.schemeId = (Integer.parseInt(macroId));
  			// fullName comes from the scheme's name, while shortName stays null.
  			hAction.fullName = hAction.getMacroName((BundleTE)HobContext.getFeature("bundleTE"));
  		}
  		return hAction;
  	}
  	case 6: {
  		// Separators and popups use the comma-cut token as all three names and have no image.
  		return new HobAction(0x60000000,token,token,token, null);
  	}
  	case 7: {
  		return new HobAction(0x70000000,token,token,token, null);
  	}
  	default:
  		// Unknown type numbers, including negative ones, fall back to the fixed resource id
  		// 551747602.
  		return HobAction.fromId(551747602);
  	}
  }
  
  /**
   * Turns a type number and a display name into an action string and parses it with the other
   * overload. Types 2 and 9 to 14 search only among function-key ids (nibble 2), type 3 only among
   * commands, and types 6, 8 and others search every type. Types 1, 4, 5 and 7 use the name as the
   * token. An unknown name yields the token "" from the blank action.
   */
  public static HobAction fromActStr(String type, String fullName) {
    int iType = Integer.parseInt(type);
    String token = "";
    switch (iType) {
      case 2:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14: {
      	HobAction hAction = HobAction.fromFName(0x20000000, fullName);
      	token = hAction.token;
      	break;
      }
      case 3: {
      	HobAction hAction = HobAction.fromFName(0x30000000, fullName);
      	token = hAction.token;
      	break;
      }
      case 1:
      case 4:
      case 5:
    	case 7:
      token = fullName;
      break;
    	default: {
    	  HobAction hAction = HobAction.fromFName(fullName);
    	  token = hAction.token;
    	}
    }
  	return HobAction.fromActStr(type+","+token);
  }
  
  /**
   * The names stay null; a caller gets the name through getMacroName.
   */
  public static HobAction createMacroHA(int macroId, String macroOwner) {
  	HobAction hAction = new HobAction(0x50000000,null,null,macroOwner,"MACRO.png");
		hAction.schemeId = macroId;
		return hAction;
  }

  /**
   * The first call builds tokenToId from bundle 3, and later calls only look it up. Lower-casing
   * with Locale.ENGLISH keeps the match independent of the default locale. When two entries share
   * a token, the key enumerated later overwrites the earlier one. Returns Svc.fkID of the key, or
   * -1 for an unknown token or a bundle that could not be indexed.
   */
  public static int getIdFromToken(String token) {
    if (tokenToId == null) {
      ResourceBundle rcHA = Svc.getResourceBundle((byte) 3);
      tokenToId= new Hashtable();
      Enumeration enu = rcHA.getKeys();
      // The null check ends the loop as soon as a bad entry has dropped the map.
      while (enu.hasMoreElements() && tokenToId != null) {
        Object key = enu.nextElement();
        if (!(key instanceof String)) {
          tokenToId = null;
          continue;
        }
        String id = (String)key;
        Object obj = rcHA.getObject(id);
        if ((obj == null) || !(obj instanceof String[])) {
          tokenToId = null;
          continue;
        }
        String[] resources = (String[])obj;
        String tkn = resources[2];
        if (tkn != null && id != null) {
          tokenToId.put(tkn.toLowerCase(Locale.ENGLISH), id);
        }
      }
      if (tokenToId == null) {
        return -1;
      }
    }
    Object obj = tokenToId.get(token.toLowerCase(Locale.ENGLISH));
    if (obj != null && obj instanceof String) {
      String id = (String)obj;
      int idInt = Svc.fkID(id);
      return idInt;
    }
    return -1;
  }

/**
* Return numeric ID of the function whose resource string at the given index
 * equals the given name. When haType is -1, an action of any type is
 * returned; otherwise only actions of type haType match.
 */
  public static int getId(int haType, String name, int index) {
    // Scans every entry on each call, with no cache. index picks the column (0 full name, 1 short
    // name, 2 token, 3 image) and must be within the entry's array. haType is compared with the
    // whole top nibble, so it must be a value such as 0x30000000, or -1. The first match in
    // enumeration order wins, and -1 means no match.
    ResourceBundle rcHA = Svc.getResourceBundle((byte) 3);
    Enumeration enu = rcHA.getKeys();
    while (enu.hasMoreElements()) {
      Object key = enu.nextElement();
      if (!(key instanceof String)) {
        continue;
      }
      String id = (String)key;
      Object obj = rcHA.getObject(id);
      if ((obj == null) || !(obj instanceof String[])) {
        continue;
      }
      String[] resources = (String[])obj;
      String val = resources[index];
      if (val != null && name.equalsIgnoreCase(val)) {
        int intId = Svc.fkID(id);
        // A name that matches under the wrong type does not end the search; the scan goes on to
        // later entries.
        if ((intId & 0xf0000000) != haType && haType != -1) continue;
        return intId;
      }
    }
    return -1;
  }

/**
* Return the names of the action types offered for the given setup type,
 * indexed by action type; types not offered are null.
 */
  public static String[] getActionTypes(int setupTyp, int mask){
  	// The array has 15 slots, indexed by type number 0 to 14. The mask bits 0x200000, 0x400000,
  	// 0x800000, 0x2000000, 0x4000000 and 0x8000000 each enable one of slots 9 to 14. 0xee00000 is
  	// the OR of those six bits, so slot 2 appears if any one of them is set. Example: mask
  	// 0x600000 fills slots 2, 9 and 10 and leaves 11 to 14 null.
  	String[] actionTypes = null;
    ResourceBundle resTE = Svc.getResourceBundle((byte) 6);
  	switch (setupTyp){
  		case -1:
  			actionTypes = new String[15];
  			actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
		  	actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
		  	actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
		  	actionTypes[5] = CHM.getResourceString(resTE, "\u044b");
		  	actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
		  	actionTypes[9] = ((mask&0x200000)>0) ? CHM.getResourceString(resTE, "\u0884") : null;
		  	actionTypes[10] = ((mask&0x400000)>0) ? CHM.getResourceString(resTE, "\u0885") : null;
		  	actionTypes[11] = ((mask&0x800000)>0) ? CHM.getResourceString(resTE, "\u0886") : null;
		  	actionTypes[12] = ((mask&0x2000000)>0) ? CHM.getResourceString(resTE, "\u0887") : null;
		  	actionTypes[13] = ((mask&0x4000000)>0) ? CHM.getResourceString(resTE, "\u0888") : null;
		  	actionTypes[14] = ((mask&0x8000000)>0) ? CHM.getResourceString(resTE, "\u0889") : null;
		  	return actionTypes;
  		case 228614:
  			actionTypes = new String[15];
		  	actionTypes[0] = CHM.getResourceString(resTE, "\u0880");
		  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
		  	actionTypes[2] = ((mask&0xee00000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
		  	actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
		  	actionTypes[5] = CHM.getResourceString(resTE, "\u044b");
		  	actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
		  	actionTypes[9] = ((mask&0x200000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	actionTypes[10] = ((mask&0x400000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	actionTypes[11] = ((mask&0x800000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	actionTypes[12] = ((mask&0x2000000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	actionTypes[13] = ((mask&0x4000000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	actionTypes[14] = ((mask&0x8000000)>0) ? CHM.getResourceString(resTE, "\u0882") : null;
		  	return actionTypes;
  		// Setup type 228619 gets the reduced list built after the switch.
  		case 228619:
  			break;
			// Bit 0x80000 gives the full list with separator and popup slots (6, 7). Failing that,
			// bit 0x100000 gives a shorter list without slots 2, 5 and 9 to 14. With neither bit
			// set, control falls through to the same two tests under 229124, which also fail, so
			// it reaches the reduced list.
			case 229135:
				if ((mask&0x80000)>0) {
					actionTypes = new String[15];
			  	actionTypes[0] = CHM.getResourceString(resTE, "\u0880");
			  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
				  actionTypes[2] = ((mask&0xee00000)>0) ? CHM.getResourceString(resTE, "\u0883") : null;
				  actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
				  actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
				  actionTypes[5] = CHM.getResourceString(resTE, "\u044b");
				  actionTypes[6] = CHM.getResourceString(resTE, "\u088c");
  				actionTypes[7] = CHM.getResourceString(resTE, "\u088d");
		  		actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
				  actionTypes[9] = ((mask&0x200000)>0) ? CHM.getResourceString(resTE, "\u0884") : null;
				  actionTypes[10] = ((mask&0x400000)>0) ? CHM.getResourceString(resTE, "\u0885") : null;
				  actionTypes[11] = ((mask&0x800000)>0) ? CHM.getResourceString(resTE, "\u0886") : null;
				  actionTypes[12] = ((mask&0x2000000)>0) ? CHM.getResourceString(resTE, "\u0887") : null;
  				actionTypes[13] = ((mask&0x4000000)>0) ? CHM.getResourceString(resTE, "\u0888") : null;
		  		actionTypes[14] = ((mask&0x8000000)>0) ? CHM.getResourceString(resTE, "\u0889") : null;
	  			return actionTypes;
				}
				if ((mask&0x100000)>0) {
					actionTypes = new String[15];
			  	actionTypes[0] = CHM.getResourceString(resTE, "\u0880");
			  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
				  actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
				  actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
				  actionTypes[6] = CHM.getResourceString(resTE, "\u088c");
  				actionTypes[7] = CHM.getResourceString(resTE, "\u088d");
		  		actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
	  			return actionTypes;
				}
				// falls through
			case 229124:
				if ((mask&0x80000)>0) {
				  	actionTypes = new String[15];
				  	actionTypes[0] = CHM.getResourceString(resTE, "\u0880");
				  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
				  	actionTypes[2] = ((mask&0xee00000)>0) ? CHM.getResourceString(resTE, "\u0883") : null;
				  	actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
				  	actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
				  	actionTypes[5] = CHM.getResourceString(resTE, "\u044b");
				  	actionTypes[6] = CHM.getResourceString(resTE, "\u088c");
				  	actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
					  actionTypes[9] = ((mask&0x200000)>0) ? CHM.getResourceString(resTE, "\u0884") : null;
					  actionTypes[10] = ((mask&0x400000)>0) ? CHM.getResourceString(resTE, "\u0885") : null;
					  actionTypes[11] = ((mask&0x800000)>0) ? CHM.getResourceString(resTE, "\u0886") : null;
					  actionTypes[12] = ((mask&0x2000000)>0) ? CHM.getResourceString(resTE, "\u0887") : null;
		  			actionTypes[13] = ((mask&0x4000000)>0) ? CHM.getResourceString(resTE, "\u0888") : null;
				  	actionTypes[14] = ((mask&0x8000000)>0) ? CHM.getResourceString(resTE, "\u0889") : null;
		  			return actionTypes;
				}
				if ((mask&0x100000)>0) {
				  	actionTypes = new String[15];
				  	actionTypes[0] = CHM.getResourceString(resTE, "\u0880");
				  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
				  	actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
				  	actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
				  	actionTypes[6] = CHM.getResourceString(resTE, "\u088c");
				  	actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
		  			return actionTypes;
				}
				break;
		  	// All other setup types get every slot except 6 and 7.
		  	default:
		  		actionTypes = new String[15];
		  	actionTypes[0] = CHM.getResourceString(resTE, "\u0880");
		  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
		  	actionTypes[2] = ((mask&0xee00000)>0) ? CHM.getResourceString(resTE, "\u0883") : null;
		  	actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
		  	actionTypes[4] = CHM.getResourceString(resTE, "\u088b");
		  	actionTypes[5] = CHM.getResourceString(resTE, "\u044b");
		  	actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
		  	actionTypes[9] = ((mask&0x200000)>0) ? CHM.getResourceString(resTE, "\u0884") : null;
		  	actionTypes[10] = ((mask&0x400000)>0) ? CHM.getResourceString(resTE, "\u0885") : null;
		  	actionTypes[11] = ((mask&0x800000)>0) ? CHM.getResourceString(resTE, "\u0886") : null;
		  	actionTypes[12] = ((mask&0x2000000)>0) ? CHM.getResourceString(resTE, "\u0887") : null;
		  	actionTypes[13] = ((mask&0x4000000)>0) ? CHM.getResourceString(resTE, "\u0888") : null;
		  	actionTypes[14] = ((mask&0x8000000)>0) ? CHM.getResourceString(resTE, "\u0889") : null;
		  	return actionTypes;
		}
  	// setup types that did not return above get the reduced list
  	actionTypes = new String[15];
  	actionTypes[1] = CHM.getResourceString(resTE, "\u0881");
  	actionTypes[2] = ((mask&0xee00000)>0) ? CHM.getResourceString(resTE, "\u0883") : null;
  	actionTypes[3] = CHM.getResourceString(resTE, "\u088a");
  	actionTypes[8] = CHM.getResourceString(resTE, "\u0905");
  	actionTypes[9] = ((mask&0x200000)>0) ? CHM.getResourceString(resTE, "\u0884") : null;
  	actionTypes[10] = ((mask&0x400000)>0) ? CHM.getResourceString(resTE, "\u0885") : null;
  	actionTypes[11] = ((mask&0x800000)>0) ? CHM.getResourceString(resTE, "\u0886") : null;
  	actionTypes[12] = ((mask&0x2000000)>0) ? CHM.getResourceString(resTE, "\u0887") : null;
  	actionTypes[13] = ((mask&0x4000000)>0) ? CHM.getResourceString(resTE, "\u0888") : null;
  	actionTypes[14] = ((mask&0x8000000)>0) ? CHM.getResourceString(resTE, "\u0889") : null;
    return actionTypes;
  }
  
  /**
  * Return the action type for the given action name
  */
  public static int getActionType(String type) {
  	ResourceBundle resTE = Svc.getResourceBundle((byte) 6);
  	if (type.equals(CHM.getResourceString(resTE, "\u0881")))
  		return 0x10000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0883")))
  		return 0x20000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u088a")))
  		return 0x30000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u088b")))
  		return 0x40000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u044b")))
  		return 0x50000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u088d")))
  		return 0x70000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u088c")))
  		return 0x60000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0905")))
  		return 0x80000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0884")))
  		return 0x90000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0885")))
  		return 0xa0000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0886")))
  		return 0xb0000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0887")))
  		return 0xc0000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0888")))
  		return 0xd0000000;
  	if (type.equals(CHM.getResourceString(resTE, "\u0889")))
  		return 0xe0000000;
  	return 0;
  }
  
  /**
  * Return String representing action type
  */
  public static String getActionStr(int actionType) {
  	// The switch uses the type numbers of getActionType; 0 and any number outside 1 to 14 give "".
  	ResourceBundle resTE = Svc.getResourceBundle((byte) 6);
  	
  	switch (actionType) {
  		case 1:
  			return CHM.getResourceString(resTE, "\u0881");
  		case 2:
  			return CHM.getResourceString(resTE, "\u0883");
			case 3:
			  return CHM.getResourceString(resTE, "\u088a");
			case 4:
			  return CHM.getResourceString(resTE, "\u088b");
			case 5:
			  return CHM.getResourceString(resTE, "\u044b");
			case 6:
			  return CHM.getResourceString(resTE, "\u088c");
			case 7:
			  return CHM.getResourceString(resTE, "\u088d");
			case 8:
			  return CHM.getResourceString(resTE, "\u0905");
			case 9:
			  return CHM.getResourceString(resTE, "\u0884");
			case 10:
			  return CHM.getResourceString(resTE, "\u0885");
			case 11:
			  return CHM.getResourceString(resTE, "\u0886");
			case 12:
			  return CHM.getResourceString(resTE, "\u0887");
			case 13:
			  return CHM.getResourceString(resTE, "\u0888");
			case 14:
			  return CHM.getResourceString(resTE, "\u0889");
  	}
  	return "";
  }

  /**
   * The name is unquoted first. A '#' anywhere makes everything after the first character parse as
   * an int, so '#' must lead, e.g. "#3". Numbers 0 to 7 pick session-bundle keys "@" to "G" ("#3"
   * gives key "C"), and other numbers return the unquoted name.
   */
  public static String getMenuStr(String name) {
  	name = HobAction.convertFrom(name);
  	ResourceBundle resSess = Svc.getResourceBundle((byte) 4);
  	if (name.indexOf('#')!=-1) {
  		String sub = name.substring(1);
  		int idx = Integer.parseInt(sub);
  		switch (idx) {
  			case 0:
  				return resSess.getString("@");
				case 1:
  				return resSess.getString("A");
				case 2:
  				return resSess.getString("B");
				case 3:
  				return resSess.getString("C");
				case 4:
  				return resSess.getString("D");
				case 5:
  				return resSess.getString("E");
				case 6:
  				return resSess.getString("F");
				case 7:
  				return resSess.getString("G");
  			default:
  				return name;
  		}
  	}
  	return name;
  }

  /**
   * Returns the full names of the entries whose top nibble equals that of type and that share at
   * least one of the six rights bits with it. Example: type 0x20600000 lists the function keys
   * that have 0x200000 or 0x400000 set, so entries with none of the six bits are never listed.
   * Unlike getId, this expects every key to be a String and every value a String[].
   */
  public static String[] getActionsByType(int type){
  	ResourceBundle rcHA = Svc.getResourceBundle((byte) 3);
    Vector vec = new Vector();
    Enumeration enu = rcHA.getKeys();
    while (enu.hasMoreElements()) {
      String rcId = (String)enu.nextElement();
      int id = Svc.fkID(rcId);
      if ((id&0xf0000000) == (type&0xf0000000))
      	if ( ((id&0x200000) != 0 && (type&0x200000) != 0) ||
         		 ((id&0x400000) != 0 && (type&0x400000) != 0) ||
         		 ((id&0x800000) != 0 && (type&0x800000) != 0) ||
         		 ((id&0x2000000) != 0 && (type&0x2000000) != 0) ||
         		 ((id&0x4000000) != 0 && (type&0x4000000) != 0) ||
         		 ((id&0x8000000) != 0 && (type&0x8000000) != 0) )
          	{
		      	String[] entry = (String[])rcHA.getObject(rcId);
		      	vec.addElement(entry[0]);
         	}
         		
    }
    String[] actions = new String[vec.size()];
    vec.copyInto(actions);
    return actions;
  }

  /**
   * Bits 16 to 18 (mask 0x70000) hold a 3-bit sub-kind: 1 for aid, 2 for direct, 3 for local keys.
   * For example, 0x20021234 & 0x70000 = 0x20000, a direct key.
   */
  public static final boolean isDirectKey(int id) {
    return (id & 0x70000) == 0x20000;
  }

  public static final boolean isLocalKey(int id) {
    return (id & 0x70000) == 0x30000;
  }

  public static final boolean isAidKey(int id) {
    return (id & 0x70000) == 0x10000;
  }

  /**
   * For macros the owner is kept in the token field.
   */
  public String getMacroOwner() {
    return token;
  }

  /**
   * The scheme of setup type 228619 is found by schemeId and owner; getScheme is expected to
   * return a non-null Scheme.
   */
  public String getMacroName(BundleTE bundle) {
    if (schemeId != 0) {
    	Scheme sch = bundle.getScheme(228619, this.schemeId, token, null);
    	return sch.getName();
    }
    else return "";
  }

  public int getMacroId() {
    return schemeId;
  }

	/**
	 * Wraps the text in quotes and doubles each inner quote, e.g. ab"c becomes "ab""c". Empty text
	 * stays empty, with no quotes, so an empty owner writes nothing.
	 */
	public static final String convertTo(String text) {
		if (text.length()==0) return "";
		String result = "\"";
		for (int i = 0; i < text.length();i++) {
			result += text.charAt(i);
			if (text.charAt(i)=='\"') result += '\"';
		}
		result += '\"';
		return result;
	}

	/**
	 * Reverses convertTo, but only when the text both starts and ends with a quote: "ab""c" gives
	 * ab"c. Any other text is returned unchanged.
	 */
	public static final String convertFrom(String text) {
		String result = "";
		if (text.length()>0&&text.charAt(0)=='\"'&&text.endsWith("\"")) {
			text = text.substring(1,text.length()-1);
			for (int i = 0;i < text.length();i++) {
				if (text.charAt(i)=='\"'&&(i+1)<text.length()&&text.charAt(i+1)=='\"') i++;
				result += text.charAt(i);
				
			}
		}
		else return text;
		return result;
	}	

	/**
	 * With SatMode "0" all six rights bits count as granted; otherwise rights 20 to 25 each set
	 * one bit. The result keeps only the bits whose component is also available. Example: rights
	 * 20 and 22 granted with only component 1 available gives 0x200000. The bits are the same six
	 * tested in getActionTypes and getActionsByType.
	 */
	public static int getRights(BundleTE bundle) {
		int rights = 0, comps = 0;
		if (HobContext.getFeature("SatMode").equals("0")) {
			rights = 0xee00000;
		}
		else {
			if (bundle.hasRight(20))
				rights |= 0x200000;
			if (bundle.hasRight(21))
				rights |= 0x400000;
			if (bundle.hasRight(22)) 
				rights |= 0x800000;	
			if (bundle.hasRight(23)) 
				rights |= 0x2000000;	
			if (bundle.hasRight(24)) 
				rights |= 0x4000000;	
			if (bundle.hasRight(25)) 
				rights |= 0x8000000;
		}
	  if (CHM.isCompAvail(1))
			comps |= 0x200000;
		if (CHM.isCompAvail(2))
			comps |= 0x400000;
		if (CHM.isCompAvail(4)) 
			comps |= 0x800000;	
		if (CHM.isCompAvail(64)) 
			comps |= 0x2000000;	
		if (CHM.isCompAvail(128)) 
			comps |= 0x4000000;	
		if (CHM.isCompAvail(1024)) 
			comps |= 0x8000000;
	  return rights & comps;
	}
	
}
