/*
 * Supplies Spanish display texts for the keys shared with the de, en and fr bundles: macro step
 * names, key names, function-key groups, menu entry kinds and two help folder paths. getContents
 * registers each pair through put inherited from HashtableResourceBundle, and the _es class suffix
 * follows Java's locale naming for resource bundles.
 */
package hob.te.res;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle
 */
public class RcTE_es extends HashtableResourceBundle
{
  /**
   * Final and void: it only fills the bundle, one put per key, 53 keys in all.
   */
  protected final void getContents()
  {
    // Keys are one-character Unicode escapes, and callers must use exactly the same character to
    // get these texts.
    put( "\u044B", "Macro" );
    put( "\u08B0", "SendKey" );
    put( "\u08B1", "SendKey Contraseña" );
    put( "\u08B2", "Preguntar al usuario" ); // prompt user
    put( "\u08B3", "Esperar" );
    put( "\u08B4", "Wait Host Quiet" );
    put( "\u08B5", "Wait For Keys" );
    put( "\u08B6", "Posición del cursos" );
    put( "\u08B7", "Ventana" );
    put( "\u08B8", "Comentario" ); 
    put( "\u08B9", "Ejecutar" );
    put( "\u08BA", "URL" );
    put( "\u08BB", "Applet" );
    put( "\u08BC", "Personalizado" ); 
    put( "\u08BD", "Etiqueta" );
    put( "\u08BE", "Goto" );
    put( "\u08BF", "Gosub" );
    put( "\u08C0", "Alarma" );
    put( "\u08C1", "Return" );
    put( "\u08C2", "Enviar Archivo" );
    put( "\u08C3", "Recibir archivo" );
    put( "\u08C4", "poner Variable" );
    put( "\u08C5", "Establecer Variable" );
    put( "\u08C6", "Macro" );
    put( "\u08C7", "ID de usuario de inicio de sesión express" );
    put( "\u08C8", "Inicio de sesión PW Express" );
    put( "\u08C9", "Insertar variable LDAP" );
    put( "\u08E5", "Filter" );
    put( "\u08CA", "Ontimeout" );
	put( "\u08CD", "Guardar fila Cursor" );
	put( "\u08CE", "Guardar columna Cursor" );
	put( "\u08CF", "Restablecer posicion Cursor" );
    put( "\u09F2", "Control izquierdo" );
    put( "\u09F3", "Control derecho" );

    put( "\u09F5", "Enter" );
    put( "\u09FA", "NumPad-Enter" );
    // Kinds of menu entry, from no action through command, URL, separator and popup.
    put( "\u0880", "[Sin Acción]" );
    put( "\u0881", "Key Sequence" );
    put( "\u0882", "Tecla de función" );
    put( "\u0883", "Todas las teclas de función" );
    put( "\u0884", "Teclas de función 3270" );
    put( "\u0885", "Teclas de función 5250" );
    put( "\u0886", "Teclas de función VT" );
    put( "\u0887", "Teclas de función HP700" );
    put( "\u0888", "Teclas de función SM97801" );
    put( "\u0889", "Teclas de función SM9750" );
    put( "\u088A", "Comando" ); 
    put( "\u088B", "URL" );
    put( "\u088C", "Separador" ); 
    put( "\u088D", "Emergente" ); 
    put( "\u0905", "Token" );
    // Values are relative folder paths ending in a slash, and the shared one is nested in the
    // first.
    put( "HELPBASE", "help/en/JTerm/Content/" );
    put( "SHRHELPBASE", "help/en/JTerm/Content/shared/" );
  }
}
