/*
 * Supplies German display texts for a fixed key set: macro step names, key names, function-key
 * groups, menu entry kinds and two help folder paths. Its one method, getContents, registers each
 * pair through put from HashtableResourceBundle, and the _de class suffix is the locale suffix
 * that Java resource bundle lookup appends to a base name.
 */
package hob.te.res;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle
 */
public class RcTE_de extends HashtableResourceBundle
{
  /**
   * Fills entries instead of returning them, and because it is final no subclass can change it.
   * The en, es and fr bundles use the same 53 keys, so a new key needs a put in each of them.
   */
  protected final void getContents()
  {
    // Keys are single characters written as Unicode escapes; this one and a later key both map to
    // Makro.
    put( "\u044B", "Makro" );
    put( "\u08B0", "Tasten senden" );
    put( "\u08B1", "Passwort senden" );
    put( "\u08B2", "Benutzereingabe anfordern" );
    put( "\u08B3", "Warten" );
    put( "\u08B4", "Wait Host Quiet" );
    put( "\u08B5", "Auf Tasten warten" );
    put( "\u08B6", "Cursor positionieren" );
    put( "\u08B7", "Fenster" );
    put( "\u08B8", "Kommentar" );
    put( "\u08B9", "Anwendung ausführen" );
    put( "\u08BA", "URL" );
    put( "\u08BB", "Applet" );
    put( "\u08BC", "Benutzerdefiniert" );
    put( "\u08BD", "Label" );
    put( "\u08BE", "Goto" );
    put( "\u08BF", "Gosub" );
    put( "\u08C0", "Alarm" );
    put( "\u08C1", "Return" );
    put( "\u08C2", "Datei senden" );
    put( "\u08C3", "Datei empfangen" );
    put( "\u08C4", "Variable einfügen" );
    put( "\u08C5", "Variable einrichten" );
    put( "\u08C6", "Makro" );
    put( "\u08C7", "Express Logon-Benutzername" );
    put( "\u08C8", "Express Logon-Passwort" );
    put( "\u08C9", "LDAP Variable einfügen" );
    put( "\u08E5", "Filter" );
	put( "\u08CA", "Ontimeout" );
	put( "\u08CD", "Cursorzeile speichern" );
	put( "\u08CE", "Cursorspalte speichern" );
	put( "\u08CF", "Cursorposition wiederherstellen" );
    put( "\u09F2", "STRG links" );
    put( "\u09F3", "STRG rechts" );
    put( "\u09F5", "Enter" );
    put( "\u09FA", "NumPad-Enter" );
    put( "\u0880", "[Keine Aktion]" );
    put( "\u0881", "Tastenfolge" );
    put( "\u0882", "Funktionstaste" );
    put( "\u0883", "Alle Funktionstasten" );
    put( "\u0884", "3270-Funktionstasten" );
    put( "\u0885", "5250-Funktionstasten" );
    put( "\u0886", "VT-Funktionstasten" );
    put( "\u0887", "HP700-Funktionstasten" );
    put( "\u0888", "SM97801-Funktionstasten" );
    put( "\u0889", "SM9750-Funktionstasten" );
    put( "\u088A", "Befehl" );
    put( "\u088B", "URL" );
    put( "\u088C", "Trennzeichen" );
    put( "\u088D", "Balkenmenü" );
    put( "\u0905", "Token" );
    // Both values are relative paths ending in a slash, and the shared one sits inside the first
    // folder.
    put( "HELPBASE", "help/de/JTerm/Content/" );
    put( "SHRHELPBASE", "help/de/JTerm/Content/shared/" );
  }
}
