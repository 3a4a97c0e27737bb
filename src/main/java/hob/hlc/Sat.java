package hob.hlc;

import hob.tools.PNode;

import java.awt.Frame;
import java.util.Hashtable;

/**
 * A satellite: a connection type configured by an external object manager, which loads the
 * implementing class by name and calls {@link #cfg} when the user configures a connection.
 */
public interface Sat
{
  /**
   * Configures one connection.
   * @param parent parent frame for any dialogs
   * @param smMID unique id of the connection
   * @param smType the satellite type
   * @param hlset the global settings
   * @param nodeConnect the settings node of the connection, updated by the satellite
   * @param params the manager's parameters
   * @return 0
   */
  int cfg(Frame parent, String smMID, Character smType, HlSet hlset, PNode nodeConnect,
          Hashtable params);
}
