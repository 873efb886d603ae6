package com.syvoto.yfiles.utils;

import java.util.Locale;

/**
 * Helpers for numbers.
 */
@Deprecated
@Internal
public final class NumberExtensions {
  private NumberExtensions() {
  }

  /**
   * Gets the hash code of a double value; 0.0 and -0.0, which compare equal with ==, hash alike.
   * @param value the value
   * @return the hash code
   */
  public static int hashCode(double value) {
    return Double.hashCode(value + 0.0d);
  }

  /**
   * Converts a number to a double value.
   * @param value the number
   * @param locale the locale of the conversion; numbers do not depend on it
   * @return the double value
   */
  public static double toDouble(Number value, Locale locale) {
    return value.doubleValue();
  }
}
