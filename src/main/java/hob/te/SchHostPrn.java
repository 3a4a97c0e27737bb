package hob.te;

import hob.lau.Scheme;
import hob.tools.Member;
import hob.tools.PNode;
import hob.tools.PrnInfo;

/**
 *  Holds the parameter settings for a host printer scheme.
 */
public final class SchHostPrn extends Scheme
{
   public boolean   useDefaultPrn;     // 0 = false, 1 = true
   public boolean   winDriver;         // 0 = JAVA driver, 1 = Windows driver (EmuXPrn)
   public int       codePage;          // ASCII code page to be used

   public String    locOwner;          // Owner of conversion table
   public int       iConvTblID;        // scheme id for conversion table

   public String    font;              // Font for printing
   public float     marginTop;         // Margin from top of the screen
   public float     marginLeft;        // Margin from left of the screen

   public boolean   senseCode;         // 0 = Wait for operator response, 1 = Disabled (Device will return sense code on error)
   public boolean   ffAtDocEnd;        // 0 = Don't send formfeed, 1 = Send formfeed

   public boolean   printTrace;        // When true, the hex dump of all printer data is written out.
   public int       cpi;               // Characters per inch
   public int       lpi;               // Lines per inch
   public int       mlpp;              // Maximum lines per page
   public int       mcpl;              // Maximum characters per line
   public int       ffTimeOut;         // Time to wait for a formfeed
   public int       closePrintJob;     // SuspendTime defines time the JVM waits before it closes the print job

   public String    dsc;               // EM = enforce formatting, S = suppress formatting, N = none
   public boolean   zeroLineDSC;       // Zero Line Suppression DSC - Yes/No
   public boolean   zeroLineSCS;       // Zero Line Suppression SCS - Yes/No
   public boolean   scaleToFit;        // Scale To Fit Margins - Yes/No
   public String    msgQueue;          // Message Queue - QSYSOPR
   public String    msgLib;            // Message Library - *LIBL
   public byte      hostFont;          // Host printers default font, visible only, when no font defined
   public boolean   hostTransform;     // Yes/No

   public String    printerModel;      // *HP500
   public int       paperSource1;
   public int       paperSource2;

   public String    custObject;        // Customizing Object
   public String    custLib;           // Customizing Library

   public boolean   escHostPrn;        // Escape Host Printing

/**
 * Constructor for a host printer scheme.
 *
 * @param index Identifier for this host printer scheme.
 * @param ps PNode containing stored settings of this scheme.
 */
   public SchHostPrn(int index, PNode ps, Member member)
   {
      super (3601, index, ps, member);
   }

   public String    port  = "LPT1:";
   public boolean   hexDump = false;
   public String    hobDriver;
   public int       byPass;
   /**
    * Resets the conversion table to scheme ID 0, owned by the current member, which matches the
    * defaults load uses.
    */
   public final void clearConvTblID()
   {
      locOwner = member.getMID();
      iConvTblID = 0;
   }


   public boolean   passThrough;
   public String    passThroughStart, passThroughEnd;
   public boolean   printToFile;
   public String    fileName;
   public int       printMode;
   public String    pdf;
   public boolean   useWinPrn;
   public int       prnTyp;

   public PrnInfo[] prnsArr;
   public PrnInfo   winPrn;


/**
 * Returns the basic key for this scheme.
 */
   public final String getBaseKey()
   {
      return ":";
   }

/**
 * Loads the attribute values from a PNode.
 *
 * @param ps PNode containing stored settings of this scheme.
 */
   public void load(PNode ps)
   {
      super.load (ps);

      // Slots 0 to 4 get a PrnInfo and slot 5 stays null; load and save skip null slots, so slot 5
      // is never read or written.
      prnsArr = new PrnInfo[6];

      for (int i=0; i<6; i++)
      {
         if (i == 0 || i == 4 || i == 2 || i == 3 || i == 1)    // only print types implemented
            prnsArr[i] = new PrnInfo();
         else
            prnsArr[i] = null;
      }

      prnTyp = ps.readInt("Type", 0);

      for (int i=0; i<6; i++)
      {
         if (prnsArr[i] == null)
            continue;

         // Each printer type keeps its own settings in a child node named "PrnTyp_" plus the slot
         // index, for example "PrnTyp_2".
         PNode subnode = ps.getNode("PrnTyp_" + Integer.toString(i));
         // The placeholder PrnInfo is replaced by the loaded one, whose type field is set to the
         // slot index.
         prnsArr[i] = loadPrnInfo(subnode, i);
      }


      useDefaultPrn = ps.readBool   ("UseDefaultPrinter", true);
      // The Windows driver flag is stored as "Yes"/"No" text, not as a bool; any value other than
      // "Yes" (ignoring case) means false.
      winDriver     = ps.readString ("WinDriver", "Yes").equalsIgnoreCase("Yes");
      codePage      = ps.readInt    ("ASCIICodePage", 1);

      // When no owner is stored, the current member's ID is used, the same value
      // clearClearConvTblID sets.
      locOwner      = ps.readString ("CT_LocOwner", member.getMID());
      iConvTblID    = ps.readInt    ("CT_SchemeID", 0);

      font          = ps.readString ("JFont", "");
      // The margins are stored as strings and parsed with Float.valueOf, so a stored value that is
      // not a number throws NumberFormatException, which names the setting.
      marginTop     = margin(ps, "TopMargin");
      marginLeft    = margin(ps, "LeftMargin");

      senseCode     = ps.readBool   ("SenseCodeOnerror", true);
      ffAtDocEnd    = ps.readBool   ("FFAtDocEnd", true);

      printTrace    = ps.readBool   ("HexDump", false);
      cpi           = ps.readInt    ("CPI", 10);
      lpi           = ps.readInt    ("LPI", 6);
      mlpp          = ps.readInt    ("MaxLinesPerPage", 0);
      mcpl          = ps.readInt    ("MaxCharsPerLine", 0);
      ffTimeOut     = ps.readInt    ("FFTimeOut", 0);
      closePrintJob = ps.readInt("ClosePrintJob", 0);
      dsc           = ps.readString("DSC", "EM");

      zeroLineDSC   = ps.readString ("ZeroLineSuppDSC", "Yes").equalsIgnoreCase("Yes");
      zeroLineSCS   = ps.readString ("ZeroLineSuppSCS", "No").equalsIgnoreCase("Yes");
      scaleToFit    = ps.readString ("ScaleToFitMargins", "No").equalsIgnoreCase("Yes");
      msgQueue      = ps.readString ("MessageQueue", "QSYSOPR");
      msgLib        = ps.readString ("MessageLibrary", "*LIBL");
      // "003" parses to 3; the value is cast to byte, so stored values above 127 or below -128
      // wrap around.
      hostFont      = (byte)Integer.parseInt(ps.readString ("HostFont", "003"));
      hostTransform = ps.readBool  ("HostPrinterTransfer", false);
      printerModel  = ps.readString ("PrinterModel", "*HP500");
      paperSource1  = ps.readInt    ("PaperSource1", 0);
      paperSource2  = ps.readInt    ("PaperSource2", 0);
      custObject    = ps.readString ("CustomizingObject", "");
      custLib       = ps.readString ("CustomizingLibrary", "");
      escHostPrn    = ps.readBool   ("EscapeHostPrn", false);
      hobDriver     = ps.readString ("HOBDriver", "");
      byPass        = ps.readInt    ("Bypass", 1);
      passThrough   = ps.readString ("PassThrough", "No").equalsIgnoreCase("Yes");
      passThroughStart= ps.readString ("PassThroughStart", "%%");
      passThroughEnd= ps.readString ("PassThroughEnd", "%%");
      printToFile   = ps.readString ("PrintToFile", "No").equalsIgnoreCase("Yes");
      fileName      = ps.readString ("Filename", "");
      printMode     = ps.readInt    ("PrintMode", 0);
      pdf           = ps.readString ("JPDF", "HP_Printer.class");


      useWinPrn = ps.readBool("UseWinPrn", false);

      // The top-level printer entry is read from the scheme node itself and is always loaded as
      // type 0, so its IP port default is 9100.
      winPrn = loadPrnInfo(ps, 0);
   }

   private static float margin(PNode ps, String key)
   {
      String v = ps.readString(key, "0.25");
      try
      {
         return Float.valueOf(v).floatValue();
      }
      catch (NumberFormatException e)
      {
         throw new NumberFormatException(key + "=" + v + ": not a number");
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

      // Every write passes the same default that load uses, so a value equal to its default
      // round-trips unchanged.
      ps.writeInt ("Type", prnTyp, 0);

      for (int i=0; i<6; i++)
      {
         if (prnsArr[i] == null)
            continue;

         // A fresh child node is built for each non-null slot and added to ps; its name must match
         // the "PrnTyp_" lookup in load.
         PNode subnode = new PNode();
         subnode.setName("PrnTyp_" + Integer.toString(i));
         savePrnInfo(subnode, prnsArr[i]);

         ps.addNode(subnode);
      }


      ps.writeBool   ("UseDefaultPrinter", useDefaultPrn, true);
      ps.writeString ("WinDriver", winDriver ? "Yes" : "No", "Yes");
      ps.writeInt    ("ASCIICodePage", codePage, 1);

      ps.writeString ("CT_LocOwner", locOwner, member.getMID());
      ps.writeInt    ("CT_SchemeID", iConvTblID, 0);

      ps.writeString ("JFont", font, "");
      // Float.toString writes 0.25 as "0.25", matching the default string used when loading.
      ps.writeString ("TopMargin", Float.toString(marginTop), "0.25");
      ps.writeString ("LeftMargin", Float.toString(marginLeft), "0.25");

      ps.writeBool   ("SenseCodeOnerror", senseCode, true);
      ps.writeBool   ("FFAtDocEnd", ffAtDocEnd, true);

      ps.writeBool   ("HexDump", printTrace, false);
      ps.writeInt    ("CPI", cpi, 10);
      ps.writeInt    ("LPI", lpi, 6);
      ps.writeInt    ("MaxLinesPerPage", mlpp, 0);
      ps.writeInt    ("MaxCharsPerLine", mcpl, 0);
      ps.writeInt    ("FFTimeOut", ffTimeOut, 0);
      ps.writeInt    ("ClosePrintJob", closePrintJob, 0);
      ps.writeString ("DSC", dsc, "EM");
      ps.writeString ("ZeroLineSuppDSC", zeroLineDSC ? "Yes" : "No", "Yes");
      ps.writeString ("ZeroLineSuppSCS", zeroLineSCS ? "Yes" : "No", "No");
      ps.writeString ("ScaleToFitMargins", scaleToFit ? "Yes" : "No", "No");
      ps.writeString ("MessageQueue", msgQueue, "QSYSOPR");
      ps.writeString ("MessageLibrary", msgLib, "*LIBL");
      // A host font of 3 is written as "3", not "003", so it is compared against the default "003"
      // as a different string.
      ps.writeString ("HostFont", Integer.toString(hostFont), "003");
      ps.writeBool   ("HostPrinterTransfer", hostTransform, false);
      ps.writeString ("PrinterModel", printerModel, "*HP500");
      ps.writeInt    ("PaperSource1", paperSource1, 0);
      ps.writeInt    ("PaperSource2", paperSource2, 0);
      ps.writeString ("CustomizingObject", custObject, "");
      ps.writeString ("CustomizingLibrary", custLib, "");
      ps.writeBool   ("EscapeHostPrn", escHostPrn, false);

      ps.writeString ("HOBDriver", hobDriver, "");
      ps.writeInt    ("Bypass", byPass, 1);
      ps.writeString ("PassThrough", passThrough ?  "Yes" : "No", "No");
      ps.writeString ("PassThroughStart", passThroughStart, "%%");
      ps.writeString ("PassThroughEnd", passThroughEnd, "%%");
      ps.writeString ("PrintToFile", printToFile ? "Yes" : "No", "No");
      ps.writeString ("Filename", fileName, "");
      ps.writeInt    ("PrintMode", printMode, 0);
      ps.writeString ("JPDF", pdf, "HP_Printer.class");

      ps.writeBool   ("UseWinPrn", useWinPrn, false);

      // The top-level printer settings are written straight into ps, next to the scheme keys, and
      // share the "Filename" key with fileName above.
      savePrnInfo(ps, winPrn);
   }

   private void savePrnInfo(PNode ps, PrnInfo pInfo)
   {
      ps.writeString ("Driver", pInfo.drv, "");
      ps.writeString ("Port", pInfo.prnPort, "LPT1:");
      ps.writeString ("WinName", pInfo.nativeName, "");
      ps.writeString ("IPAddress", pInfo.ipAdr, "");
      // Type 2 uses 515 as its default IP port and every other type uses 9100; load applies the
      // same rule, so a saved default is read back the same.
      if (pInfo.type == 2)
         ps.writeInt    ("IPPort", pInfo.ipPort, 515);
      else
         ps.writeInt    ("IPPort", pInfo.ipPort, 9100);
      ps.writeInt    ("IPLocPort", pInfo.locIPPort, 0);
      ps.writeString ("Queue", pInfo.queue, "");
      ps.writeInt    ("Mode", pInfo.mode, 0);
      ps.writeString ("Filename", pInfo.fileNme, "");
      ps.writeInt    ("PrnMode", pInfo.fileMde, 0);
      ps.writeBool   ("PromptUsr", pInfo.prompt, false);
      ps.writeBool   ("ToWinDefPrn", pInfo.toWinDefPrn, false);
      ps.writeInt    ("EasyPrnPrompt", pInfo.easyPrn, 0);
      ps.writeArray  ("DevModeArray", pInfo.devMode, null, false);
   }

   private PrnInfo loadPrnInfo(PNode ps, int prnType)
   {
      PrnInfo pInfo = new PrnInfo();

      pInfo.type      = prnType; 
      pInfo.drv       = ps.readString ("Driver", "");
      pInfo.prnPort   = ps.readString ("Port",  "LPT1:");
      pInfo.nativeName= ps.readString ("WinName", "");
      pInfo.ipAdr     = ps.readString ("IPAddress", "");
      if (prnType == 2)
         pInfo.ipPort    = ps.readInt    ("IPPort", 515);
      else
         pInfo.ipPort    = ps.readInt    ("IPPort", 9100);
      pInfo.locIPPort = ps.readInt    ("IPLocPort", 0);
      pInfo.queue     = ps.readString ("Queue", "");
      pInfo.mode      = ps.readInt    ("Mode", 0);
      pInfo.fileNme   = ps.readString ("Filename", "");
      pInfo.fileMde   = ps.readInt    ("PrnMode", 0);
      pInfo.prompt    = ps.readBool   ("PromptUsr", false);
      pInfo.toWinDefPrn = ps.readBool ("ToWinDefPrn", false);

      pInfo.easyPrn   = ps.readInt    ("EasyPrnPrompt", 0);

      // Convert an old string DevMode entry to the array form
      String dev = ps.readString ("DevMode", "");
      if (dev.length() == 0)
         pInfo.devMode = ps.readArray ("DevModeArray");
      else
      {
         // getBytes uses the platform default charset, so the resulting bytes depend on the JVM it
         // runs on.
         pInfo.devMode = dev.getBytes();
         ps.writeArray ("DevModeArray", pInfo.devMode, null, false);
         ps.delAttr("DevMode");
      }

      return pInfo;
   }
}
