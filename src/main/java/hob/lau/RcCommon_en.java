package hob.lau;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle: texts shared by many dialogs (bundle 0 of Svc.getResourceBundle).
 */
public class RcCommon_en extends HashtableResourceBundle
{
  /**
   * Fills this bundle's table with the English texts.
   */
  protected final void getContents()
  {
    // Button captions.
    put( "\u0100", "OK" );
    // Svc.getFTPUnPw looks up the OK caption above and this Cancel caption under these two keys,
    // so both keys must stay as they are.
    put( "\u0101", "Cancel" );
    put( "\u0102", "Help" );
    put( "\u0103", "Overwrite" );
    put( "\u0104", "Append" );
    put( "\u0105", "New" );
    put( "\u0106", "Clear" );
    put( "\u0108", "Close" );
    put( "\u010E", "Abort" );
    // Titles.
    put( "\u0107", "Question" );
    put( "\u0117", "Keypad" );
    // Messages.
    put( "\u0200", "The configuration program could not be started. The component is not installed or cannot be found on the system path." );
  }
}
