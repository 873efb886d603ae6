package com.syvoto.util;

import java.text.NumberFormat;

/**
 * Helpers for numbers.
 */
public final class NumberExtensions {
  private NumberExtensions() {
  }

  /**
   * Returns the hash code of the value, the same as {@link Double#hashCode(double)}.
   */
  public static int hashCode(double value) {
    return Double.hashCode(value);
  }

  /**
   * Reads the integer the string holds in the given form.
   * @throws NumberFormatException if the string is not of that form.
   */
  public static int parse(String s, NumberStyles style) {
    switch (style) {
      case HEX_NUMBER:
        return Integer.parseInt(s.trim(), 16);
      default:
        throw new IllegalArgumentException("Unknown number style: " + style);
    }
  }

  /**
   * Returns the number as a double. The format only matters for values given as text, and a number is not.
   */
  public static double toDouble(Number value, NumberFormat format) {
    return value.doubleValue();
  }
}
