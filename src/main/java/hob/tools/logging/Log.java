package hob.tools.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, written through java.util.logging: one Logger per source name ("hob" when
 * none is given); the level numbers are those of java.util.logging.Level (300 FINEST .. 1000
 * SEVERE).
 */
public class Log {

  public static Log ds_log = new Log();

  /**
   * Logs msg with level (an int as in java.util.logging.Level) under the logger named source,
   * prefixed with the message id when there is one, with the throwable t if not null.
   */
  public void m_log(String source, int level, String msg, Object id, Throwable t) {
    Logger l = Logger.getLogger(source == null ? "hob" : source);
    // Levels map by lower bound; e.g. 850 gives INFO, 450 gives FINER and anything below 400 gives
    // FINEST.
    Level lv = level >= 1000 ? Level.SEVERE : level >= 900 ? Level.WARNING : level >= 800 ? Level.INFO
        : level >= 700 ? Level.CONFIG : level >= 500 ? Level.FINE : level >= 400 ? Level.FINER
        : Level.FINEST;
    // Checked first, so the id prefix is built only for messages that get logged.
    if (l.isLoggable(lv))
      l.log(lv, id == null ? msg : "[" + id + "] " + msg, t);
  }

  /** Logs msg at INFO level. */
  public void m_info(String msg) { m_log(null, 800, msg, null, null); }
}
