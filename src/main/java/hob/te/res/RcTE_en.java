/*
 * Supplies English display texts for the same keys the de, es and fr bundles use, covering macro
 * step names, key names, function-key groups, menu entry kinds and two help folder paths.
 * getContents adds each pair with put from HashtableResourceBundle, and the class declares nothing
 * else.
 */
package hob.te.res;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle
 */
public class RcTE_en extends HashtableResourceBundle
{
  /**
   * Final, so subclasses cannot change the entries; it returns nothing and only fills the bundle,
   * one put per key.
   */
  protected final void getContents()
  {
    // Macro and URL each appear under two distinct keys, so changing one text leaves the other key
    // unchanged.
    put( "\u044B", "Macro" );
    put( "\u08B0", "SendKey" );
    put( "\u08B1", "SendKey Password" );
    put( "\u08B2", "PromptUser" );
    put( "\u08B3", "Wait" );
    put( "\u08B4", "Wait Host Quiet" );
    put( "\u08B5", "Wait For Keys" );
    put( "\u08B6", "PositionCursor" );
    put( "\u08B7", "Window" );
    put( "\u08B8", "Comment" );
    put( "\u08B9", "Run" );
    put( "\u08BA", "URL" );
    put( "\u08BB", "Applet" );
    put( "\u08BC", "Custom" );
    put( "\u08BD", "Label" );
    put( "\u08BE", "Goto" );
    put( "\u08BF", "Gosub" );
    put( "\u08C0", "Alarm" );
    put( "\u08C1", "Return" );
    put( "\u08C2", "Send File" );
    put( "\u08C3", "Receive File" );
    put( "\u08C4", "Put Variable" );
    put( "\u08C5", "Set Variable" );
    put( "\u08C6", "Macro" );
    put( "\u08C7", "Express Logon User ID" );
    put( "\u08C8", "Express Logon PW" );
    put( "\u08C9", "Insert LDAP Variable" );
    put( "\u08E5", "Filter" );
	put( "\u08CA", "Ontimeout" );
	put( "\u08CD", "Save Cursor Row" );
	put( "\u08CE", "Save Cursor Column" );
	put( "\u08CF", "Restore Cursor Position" );
    // Display names of single keyboard keys.
    put( "\u09F2", "Left Control" );
    put( "\u09F3", "Right Control" );
    put( "\u09F5", "Enter" );
    put( "\u09FA", "NumPad-Enter" );
    put( "\u0880", "[No Action]" );
    put( "\u0881", "Key Sequence" );
    put( "\u0882", "Function Key" );
    put( "\u0883", "All Function Keys" );
    put( "\u0884", "3270 Function Keys" );
    put( "\u0885", "5250 Function Keys" );
    put( "\u0886", "VT Function Keys" );
    put( "\u0887", "HP700 Function Keys" );
    put( "\u0888", "SM97801 Function Keys" );
    put( "\u0889", "SM9750 Function Keys" );
    put( "\u088A", "Command" );
    put( "\u088B", "URL" );
    put( "\u088C", "Separator" );
    put( "\u088D", "Popup" );
    put( "\u0905", "Token" );
    // Both paths point into the help/en folder and end in a slash.
    put( "HELPBASE", "help/en/JTerm/Content/" );
    put( "SHRHELPBASE", "help/en/JTerm/Content/shared/" );
  }
}
