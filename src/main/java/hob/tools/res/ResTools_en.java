package hob.tools.res;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle: texts of the tools package (message dialog buttons, automation start).
 */
public class ResTools_en extends HashtableResourceBundle
{
  /**
   * Fills this bundle's table with the English texts.
   */
  protected final void getContents()
  {
    // This text points to the Help button, so the Help entry below must stay.
    put( "\u0260", "The session manager could not be started or reached. Press Help for details." );
    // Message dialog buttons.
    put( "\u0261", "Yes" );
    put( "\u0262", "No" );
    put( "\u0263", "Help" );
  }
}
