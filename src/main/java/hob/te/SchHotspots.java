package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;

import java.util.Vector;

/**
 * Holds the parameter settings for a hotspot scheme.
 */
public class SchHotspots extends Scheme
{
/**
 * Flag defining whether user defined Hotspots area used.
 */
   public boolean userDefined;
/**
 * Flag defining whether the \"PF keys\" Hotspots are used.
 */
   public boolean pfKeys;
/**
 * Flag defining whether Macro support is used.
 */
   public boolean macro;
/**
 * Flag defining whether Write string and enter Hotspots are used.
 */
   public boolean writeStrAndEnter;
/**
 * Flag defining whether Set cursor and enter Hotspots are used.
 */
   public boolean setCursorandEnter;
/**
 * Flag defining whether the 3D Pseudo Hotspot is used.
 */
   public boolean hs3d;
/**
 * Flag defining whether the Shortcut URL Pseudo Hotspot is used.
 */
   public boolean hsurl;
/**
 * Flag defining whether an alert will be shown on OIA error.
 */
   public boolean oiaError;

   /**
    * hsNames and hsData are parallel lists: entry i of each describes the same user shortcut, so
    * they must always grow and shrink together.
    */
   Vector hsNames;
   Vector hsData;

// Default 3270 PF key formats: keypad key, keyboard, key combination
   public static final String[] I_D_PFK_3270 =
      { "0,PF#fn#=",     // (MIDDLE)Keypad
        "0,F#fn#=",      // Keyboard
        "0,#fn#=" };     // Combination

// Default 5250 AID key formats: keypad key, keyboard, key combination
   public static final String[] I_D_PFK_5250 =
      { "2, #nn#. ",     // (TOP)Keypad
        "0,F#fn#=",      // Keyboard
        "1,#nn#=" };     // Combination

// Default VT PF key formats: keyboard, key combination
   public static final String[] I_D_PFK_VT =
      { "0,F#fn#=",      // Keyboard
        "0,#fn#=" };     // Combination

// Separate Vectors
   Vector pf3270;
   Vector pf5250;
   Vector pfVT;

/**
 * Constructor for a hotspot scheme.
 *
 * @param index Identifier for this scheme.
 * @param ps PNode containing stored settings of this scheme.
 */
   public SchHotspots(int index, PNode ps, Member member)
   {
      super (228617, index, ps, member);
   }

/**
 * Returns the number of user defined Shortcuts.
 *
 * @return Number of user defined Shortcuts.
 */
   public int getNoOfUserHotspots()
   {
      // Counts by hsData; this is correct only while both lists have the same length. It is valid
      // only after load has created the lists.
      return hsData.size();
   }

/**
 * Gets the name of a specific user defined shortcut.
 *
 * @param idx Zero based index of the Shortcut.
 *
 * @return Name of the Shortcut at index idx.
 */
   public String getHotspotName(int idx)
   {
      return (String)hsNames.elementAt(idx);
   }
/**
 * Gets the full action name of a specific user defined shortcut.
 *
 * @param idx Zero based index of the Shortcut.
 *
 * @return The full name of the action associated with the Shortcut at index idx.
 */
  public String getHotspotData(int idx)
   {

      String data = (String)hsData.elementAt(idx);
      // The stored action string is turned into a HobAction just to return its full name;
      // getHotspotActionStr returns the raw string.
      HobAction hAction = HobAction.fromActStr(data);

      return hAction.fullName;
   }

/**
 * Gets the internal action string of a specific user defined shortcut.
 *
 * @param idx Zero based index of the Shortcut.
 *
 * @return The action associated with the Shortcut at index idx.
 */
   public String getHotspotActionStr(int idx)
   {

      String data = (String)hsData.elementAt(idx);
      return data;
   }

/**
 * Adds a Shortcut.<p><b>IMPORTANT:</b> This method cannot be used to
 * edit an existing Shortcut.
 *
 * @param name Name of the Shortcut to be added to the scheme.
 * @param data Action data of the Shortcut to be added to the scheme.
 */
   public void addHotspot(String name, String data)
   {
      // Names and data are appended at the same index; adding to only one list would misalign
      // every later shortcut.
      hsNames.addElement(name);
      hsData.addElement(data);
   }

/**
 * Deletes all user defined hotspots.
 */
   public void deleteAllHotspots()
   {
      hsNames.removeAllElements();
      hsData.removeAllElements();
   }

/**
 * Gets the number of PF Keys of the given type.
 *
 * @param  type Emulation type the operation is done for.
 * @return Number of PF Keys of the given type.
 */
   public int getNoOfPFKeys(int type)
   {
      Vector keyV = getPFVector(type);

      return keyV.size();
   }

   /**
    * Gets the PF Key Action value.
    *
    * @param type Emulation type the operation is done for.
    * @param idx Zero based index of the PF Key.
    *
    * @return Value of the action associated with pf Key #idx.
    */
   public int getPFKeyAction(int type, int idx)
   {
      Vector keyV = getPFVector(type);
      String enc = (String)keyV.elementAt(idx);

      return getPFAction(enc);
   }

   /**
    * Gets the PF Key Action Format.
    *
    * @param type Emulation type the operation is done for.
    * @param idx Zero based index of the PF Key.
    *
    * @return Format of the action associated with pf Key #idx.
    */
   public String getPFKeyFormat(int type, int idx)
   {
      Vector keyV = getPFVector(type);
      String enc = (String)keyV.elementAt(idx);

      return getPFFormat(enc);
   }

   /**
    * Adds a PF key. <p><b>IMPORTANT</b> this method cannot be used to edit existing keys.
    *
    * @param type Emulation type the operation is done for.
    * @param action Action defined for this PF key.
    * @param format Format string of this PF key.
    */
   public void addPFKey(int type, int action, String format)
   {
      Vector keyV = getPFVector(type);

      keyV.addElement(buildString(action, format));
   }

   /**
    * Adds a PF key. <p><b>IMPORTANT</b> this method cannot be used to edit existing keys.
    *
    * @param type Emulation type the operation is done for.
    * @param enc Encoded PF key in the form "action,format".
    */
   public void addPFKey(int type, String enc)
   {
      Vector keyV = getPFVector(type);

      keyV.addElement(enc);
   }

   /**
    * Deletes all PF keys of the specified type.
    *
    * @param type Emulation type the operation is done for.
    */
   public void delAllPFKeys(int type)
   {
      Vector keyV = getPFVector(type);

      keyV.removeAllElements();
   }

   // -- Helpers

   public int getPFAction(String encoding)
   {
      // The encoding is "action,format"; "2, #nn#. " gives action 2. With no comma, indexOf
      // returns -1 and substring throws.
      return Integer.parseInt(encoding.substring(0, encoding.indexOf(",")));
   }

   public String getPFFormat(String encoding)
   {
      // Everything after the first comma is the format, so the format itself may contain commas;
      // "2, #nn#. " gives " #nn#. ".
      return encoding.substring(encoding.indexOf(",") + 1);
   }

   public String buildString(int action, String format)
   {
      return Integer.toString(action) + "," + format;
   }

   /**
    * Splits the stored entry and rebuilds it, so the result has the normalized form action + "," +
    * format.
    */
   public String getPFString(int type, int idx)
   {
      int action = getPFKeyAction(type, idx);
      String format = getPFKeyFormat(type, idx);

      return buildString(action, format);
   }

   protected Vector getPFVector(int type) throws IllegalArgumentException
   {
      // Types -2 and 1 share the 3270 list and types 3 to 7 share the VT list, so changing one of
      // those types changes all of its group.
      switch(type)
      {
         case -2 : // fall thru
         case 1  : return pf3270;
         case 2  : return pf5250;
         case 3  : // fall thru
         case 4  : // fall thru
         case 5  : // fall thru
         case 6  : // fall thru
         case 7  : return pfVT;
         default :
            throw new IllegalArgumentException("Only D.EMU_3270, D.EMU_5250, D.EMU_VT or D.EMU_SSH are allowed as types");
       }
   }

/**
 * Loads the attribute values from a PNode.
 *
 * @param ps PNode containing stored settings of this scheme.
 */
   public void load(PNode ps)
   {
      super.load (ps);

      userDefined       = ps.readBool ("UserDef", false);
      pfKeys            = ps.readBool ("PFKeys", true);
      macro             = ps.readBool ("Macro", false);
      writeStrAndEnter  = ps.readBool ("WriteStringAndEnter", false);
      setCursorandEnter = ps.readBool ("SetCursor", false);
      hsurl             = ps.readBool ("URL", false);
      hs3d              = ps.readBool ("3D", false);
      oiaError          = ps.readBool ("OIAError", true);

      int numHotspots = ps.readInt("NoOfUserHS", 0);

// Load user Hotspots
      hsNames = new Vector();
      hsData = new Vector();

// -- Increment the continous numbers that define the hotspot entries
// -- in the menu files
      int nameI = "User%i_Name".indexOf("%i");
      String name1 = "User%i_Name".substring(0, nameI);
      String name2 = "User%i_Name".substring(nameI + 2);
      int actionI  = "User%i_Action".indexOf("%i");
      String action1 = "User%i_Action".substring(0, actionI);
      String action2 = "User%i_Action".substring(actionI + 2);

      for (int i = 0; i < numHotspots; i++)
         addHotspot(ps.readString(name1 + Integer.toString(i) + name2, ""),
                    ps.readString(action1 + Integer.toString(i) + action2, ""));

// Load PF Key Hotspot fields, defaults depending on type
      int num3270 = ps.readInt("NoOfPFKeys",  -1);
      int num5250 = ps.readInt("NoOf5250PFKeys", -1);
      int numVT   = ps.readInt("NoOfVTPFKeys", -1);

      pf3270 = new Vector();
      pf5250 = new Vector();
      pfVT   = new Vector();

      // Stored PF keys are numbered from 0 under "PFKey"; a missing entry loads as "", and
      // getPFAction would later fail on it.
      if (num3270 != -1)
      {
         for (int j = 0; j < num3270; j++)
            addPFKey(1, ps.readString("PFKey" + Integer.toString(j), ""));
      }
      else // add default entries
      {
         for (int i = 0; i < I_D_PFK_3270.length; i++)
            addPFKey(1, I_D_PFK_3270[i]);
      }

      if (num5250 != -1)
      {
         for (int j = 0; j < num5250; j++)
         {
            addPFKey(2, ps.readString("5250PFKey" + Integer.toString(j), ""));
         }
      }
      else // add default entries
      {
         for (int i = 0; i < I_D_PFK_5250.length; i++)
            addPFKey(2, I_D_PFK_5250[i]);
      }

      // all VT types share one vector, so each key is added once
      if (numVT != -1)
      {
         for (int j = 0; j < numVT; j++)
         {
            addPFKey(3, ps.readString("VTPFKey" + Integer.toString(j), ""));
         }
      }
      else // add default entries
      {
         for (int i = 0; i < I_D_PFK_VT.length; i++)
         {
            addPFKey(3, I_D_PFK_VT[i]);
         }
      }
   }

/**
 * Saves the attribute values to a PNode.
 *
 * @param ps PNode to write the settings of this scheme in.
 */
   public void save(PNode ps)
   {
      super.save (ps);

      ps.writeBool ("UserDef", userDefined, false);
      ps.writeBool ("PFKeys", pfKeys, true);
      ps.writeBool ("Macro", macro, false);
      ps.writeBool ("WriteStringAndEnter", writeStrAndEnter, false);
      ps.writeBool ("SetCursor", setCursorandEnter, false);
      ps.writeBool ("URL", hsurl, false);
      ps.writeBool ("3D", hs3d, false);
      ps.writeBool ("OIAError", oiaError, true);

// Save user Hotspots
      ps.writeInt ("NoOfUserHS", getNoOfUserHotspots(), 0);

      int nameI = "User%i_Name".indexOf("%i");
      String name1 = "User%i_Name".substring(0, nameI);
      String name2 = "User%i_Name".substring(nameI + 2);
      int actionI  = "User%i_Action".indexOf("%i");
      String action1 = "User%i_Action".substring(0, actionI);
      String action2 = "User%i_Action".substring(actionI + 2);

      for (int i = 0; i < getNoOfUserHotspots(); i++)
      {
         ps.writeString (name1   + Integer.toString(i) + name2  , getHotspotName(i), "");
         ps.writeString (action1 + Integer.toString(i) + action2, getHotspotActionStr(i), "");
      }

// Save PF Key Hotspot settings
      ps.writeInt("NoOfPFKeys",     getNoOfPFKeys(1), -1);
      ps.writeInt("NoOf5250PFKeys", getNoOfPFKeys(2), -1);
      ps.writeInt("NoOfVTPFKeys",   getNoOfPFKeys(3), -1);

      int[] types     = new int[] { 1, 2, 3 };
      String[] entries = new String[] { "PFKey", "5250PFKey", "VTPFKey" };

      for (int i = 0; i < types.length; i++)
         for (int j = 0; j < getNoOfPFKeys(types[i]); j++)
            ps.writeString(entries[i] + Integer.toString(j), getPFString(types[i], j), null);
   }

/**
 * Returns the basic key for this scheme.
 */
   public final String getBaseKey()
   {
      return "2";
   }
}
