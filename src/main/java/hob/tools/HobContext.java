package hob.tools;

import java.util.Hashtable;

/** Process-wide map of named features (objects shared between the program's parts). */
public class HobContext {

  /**
   * Synchronized, so threads may share it. Hashtable takes no nulls: setFeature turns a null value
   * into a removal, and a null key throws NullPointerException.
   */
  private static final Hashtable<String, Object> features = new Hashtable<String, Object>();

  private HobContext() {}

  /** Returns the feature, or null if it is not set. */
  public static Object getFeature(String key) { return features.get(key); }

  /** Returns the feature, or def if it is not set. */
  public static Object getFeature(String key, Object def) {
    Object o = features.get(key);
    return o == null ? def : o;
  }

  /** Sets the feature; null removes it. */
  public static void setFeature(String key, Object value) {
    if (value == null)
      features.remove(key);
    else
      features.put(key, value);
  }

  public static void removeFeature(String key) { features.remove(key); }
}
