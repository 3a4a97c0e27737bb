package hob.lau;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle: launcher texts (bundle 2 of Svc.getResourceBundle).
 */
public class RcLaunch_en extends HashtableResourceBundle
{
  /**
   * Fills this bundle's table with the English texts.
   */
  protected final void getContents()
  {
    // Protocol names.
    put( ";", "Adapter" );
    put( "<", "None" );
    put( "@", "3270" );
    put( "A", "5250" );
    put( "B", "VT" );
    put( "C", "HP700" );
    put( "D", "SM97801" );
    put( "E", "SM9750" );
    put( "J", "SSH" );
    // Session kinds shown in the status bar.
    put( "\u000E", "Display session" );
    put( "\u000F", "Printer session" );
    // Launcher window and the FTP logon dialog.
    put( "\u0300", "Session Manager" );
    put( "\u0301", "User:" );
    put( "\u0302", "Password:" );
    put( "\u0303", "Logon to {0}" );
  }
}
