package hob.tools;

/** A printer destination (what the printer schemes load and save). */
public class PrnInfo {
  /** Destination type (the slot index). */
  public int type;
  /**
   * Strings start empty and never null, except prnPort, which starts as LPT1:.
   */
  public String drv = "", prnPort = "LPT1:", nativeName = "", ipAdr = "", queue = "", fileNme = "";
  public int ipPort, locIPPort, mode, fileMde, easyPrn;
  public boolean prompt, toWinDefPrn;
  /** Printer driver settings blob, or null. */
  public byte[] devMode;
}
