package com.syvoto.yfiles.algorithms;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes diagnostic messages of the algorithms to the <code>java.util.logging</code> logger of
 * this package, at level FINE, so they are silent unless that level is enabled.
 */
public final class LoggingUtil {
  private static final Logger LOGGER = Logger.getLogger(LoggingUtil.class.getPackage().getName());

  private LoggingUtil() {
  }

  public static void log(final Object message) {
    LOGGER.log(Level.FINE, String.valueOf(message));
  }

  /**
   * Logs the message with a verbosity level; higher levels are logged at finer logging levels.
   */
  public static void log(final int level, final String message) {
    LOGGER.log(level <= 0 ? Level.FINE : (level == 1 ? Level.FINER : Level.FINEST), message);
  }

  /**
   * Logs the message prefixed with the simple class name of its source.
   */
  public static void log(final Object source, final String message) {
    LOGGER.log(Level.FINE, source.getClass().getSimpleName() + ": " + message);
  }
}
