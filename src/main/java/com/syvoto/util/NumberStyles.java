package com.syvoto.util;

/**
 * The forms of number strings that {@link NumberExtensions#parse(String, NumberStyles)} reads.
 */
public enum NumberStyles {
  /**
   * Hexadecimal digits, without prefix.
   */
  HEX_NUMBER
}
