package hob.lau;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle: terminal texts (bundle 1 of Svc.getResourceBundle).
 */
public class RcSat_en extends HashtableResourceBundle
{
  /**
   * Fills this bundle's table with the English texts.
   */
  protected final void getContents()
  {
    // Status bar caption in front of the LU name.
    put( "\u052C", "LU" );
    // Screen size that matches no standard model.
    put( "\u0D00", "User defined" );
  }
}
