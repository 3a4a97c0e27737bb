/*
 * Fills a hashtable-backed resource bundle with the English texts of the session window and its
 * dialogs. Each text is stored by put under a short character key. Callers look a text up by that
 * key, so a key must stay the same when its text is changed. Some entries are message formats or
 * "width,height" sizes rather than plain captions.
 */
package hob.lau;

import hob.tools.HashtableResourceBundle;

/**
 *  Resource Bundle: texts of the session window and its dialogs (bundle 4 of
 *  Svc.getResourceBundle).
 */
public class RcSess_en extends HashtableResourceBundle
{
  /**
   * Fills this bundle's table with the English texts. Entries marked "format" are message
   * formats whose {0} (and {1}) the caller fills in; the dimension entries are "width,height".
   */
  protected final void getContents()
  {
    // Macro dialogs and macro playback.
    put( " ", "Play Macro" );
    put( "!", "Record Macro" );
    put( "#", "Available macros" );
    put( "$", "New macro:" );
    put( "%", "Resume" );
    put( "&", "Pause" );
    // The caller fills {0} with the failing command, so a command named wait gives "The macro
    // command wait failed. Continue the macro?".
    put( "'", "The macro command {0} failed. Continue the macro?" );          // format
    put( "(", "Value for variable " );
    put( ")", "Value:" );
    put( "*", "A macro with this name already exists." );
    put( "+", "Single Step Macro" );
    put( ",", "Skip" );
    put( "-", "Execute" );
    put( ".", "Command " );
    put( "/", "The macro was stopped while running the command {0}." );      // format
    put( "\u0111", "No macros are defined." );
    // Session selection.
    put( "6", "Switch to Session" );
    put( "7", "Open Session" );
    // Menu titles #0 to #7.
    put( "@", "Session" );
    put( "A", "Edit" );
    put( "B", "Transfer" );
    put( "C", "Communication" );
    put( "D", "View" );
    put( "E", "Options" );
    put( "F", "Macro" );
    put( "G", "Help" );
    // File transfer dialogs.
    put( "P", "460,380" );                                                   // dimension
    put( "Q", "State:" );
    // A choice format: an argument of 1 gives "Sending to the host" and an argument of 2 gives
    // "Receiving from the host".
    put( "R", "{0,choice,1#Sending to the host|2#Receiving from the host}" );  // format
    put( "S", "Local file:" );
    put( "T", "Host file:" );
    put( "U", "Started:" );
    put( "V", "Time:" );
    put( "W", "Finished:" );
    put( "X", "Bytes to transfer:" );
    put( "Y", "Bytes transferred:" );
    put( "Z", "Abort the file transfer?" );
    put( "]", "Send file to host" );
    put( "^", "Receive file from host" );
    put( "_", "500,260" );                                                   // dimension
    put( "`", "Transfer scheme:" );
    put( "a", "The file transfer has completed." );
    put( "b", "The file transfer was cancelled." );
    put( "c", "The file {0} already exists. Overwrite it?" );                // format
    put( "d", "Transfer" );
    put( "f", "No file transfer scheme is available for this session." );
    put( "i", "420,360" );                                                   // dimension
    put( "j", "Directory:" );
    put( "k", "List" );
    put( "\u0100", "The file transfer could not be started." );
    put( "\u0101", "The host did not answer in time." );
    put( "\u0102", "The file transfer scheme could not be loaded." );
    put( "\u0103", "The local file {0} cannot be used." );                    // format
    put( "\u0104", "No host file name was given." );
    put( "\u0105", "The host reported an error." );
    put( "\u0107", "The file transfer failed." );
    put( "\u0108", "A file transfer is already running, or the host keyboard is locked." );
    put( "\u0109", "The transfer command could not be sent to the host." );
    put( "\u010A", "The file transfer could not be prepared." );
    put( "\u010B", "The existing local file could not be replaced." );
    // Window title suffix and secure-connection icon.
    put( "e", "Terminal" );
    // Both keys hold the same file name. If the name is passed to Svc.getImg, it already contains
    // a '.', so no ".png" is appended.
    put( "y", "SECURE.png" );
    put( "z", "SECURE.png" );
    // Session and connection messages.
    put( "\u010C", "No connection is defined for this session. Open the session settings now?" );
    put( "\u010D", "The connection settings have changed. Reconnect now?" );
    put( "\u0110", "Invalid URL:" );
    put( "\u0114", "No connection is assigned to this session." );
    put( "\u011F", "No further session can be opened." );
    put( "\u0120", "You are not allowed to change the settings of this session." );
    put( "\u0121", "The protocol of connection {0} is not available." );      // format
    put( "\u0122", "The settings of this session are already being edited." );
    put( "\u0125", "The session manager cannot be shown when running as an applet." );
    put( "\u0203", "All connections of the connection pool have been tried." );
    // With an argument of 5, this reads "Reconnecting in 5 seconds...".
    put( "\u0204", "Reconnecting in {0} seconds..." );                         // format
    put( "\u0210", "Connected through the backup connection {0}." );           // format
    // Status bar.
    put( "\u0207", "Connected" );
    put( "\u0209", "Disconnected" );
    put( "\u0512", "Host" );
    put( "\u0515", "Port" );
    // Local print.
    put( "\u0300", "Flush" );
    // Takes two arguments; 2 and 4 give "Screen 2 of 4 on this sheet."
    put( "\u0301", "Screen {0} of {1} on this sheet." );                       // format
    put( "\u0302", "Show this dialog" );
    put( "\u0303", "Print ({0})" );                                            // format
    put( "\u0304", "Print job printed." );
    put( "\u0305", "Print job not printed: {0}" );                             // format
    // Send action dialog.
    put( "\u0320", "Send Action" );
    put( "\u0321", "Mapped key:" );
    put( "\u0322", "Send" );
  }
}
