package hob.tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * A ResourceBundle whose subclass fills a table with {@link #put} from {@link #getContents()};
 * the table is filled once, on first use. Values are Strings or String arrays.
 */
public abstract class HashtableResourceBundle extends ResourceBundle {

  private Hashtable<String, Object> table;

  /** Puts all entries of the bundle with {@link #put}. */
  protected abstract void getContents();

  /**
   * Valid only from getContents onwards, because the table is null until the first lookup.
   */
  protected void put(String key, Object value) { table.put(key, value); }

  private synchronized Hashtable<String, Object> table() {
    if (table == null) {
      // The table is assigned before getContents runs, so its put calls have a target. The
      // synchronized method fills it only once.
      table = new Hashtable<String, Object>();
      getContents();
    }
    return table;
  }

  protected Object handleGetObject(String key) { return table().get(key); }

  /** Enumerates this bundle's keys and those of its parents. */
  public Enumeration<String> getKeys() {
    Hashtable<String, Object> keys = new Hashtable<String, Object>(table());
    if (parent != null)
      for (Enumeration<String> e = parent.getKeys(); e.hasMoreElements();)
        keys.put(e.nextElement(), "");
    return keys.keys();
  }
}
