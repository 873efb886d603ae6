package com.syvoto.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for strings.
 */
public final class StringExtensions {
  private StringExtensions() {
  }

  /**
   * Returns whether the strings are equal; two <code>null</code> strings are equal.
   */
  public static boolean equals(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  /**
   * Returns whether the strings differ; two <code>null</code> strings do not.
   */
  public static boolean notEquals(String s1, String s2) {
    return !equals(s1, s2);
  }

  /**
   * Returns whether the string is <code>null</code> or has no characters.
   */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Splits the string at each occurrence of the separator. Empty parts, also leading and trailing ones,
   * are kept.
   */
  public static String[] split(String s, char separator) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == separator) {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  /**
   * Replaces each placeholder <code>{n}</code> of the format with the n-th argument. <code>{{</code> and
   * <code>}}</code> stand for single braces.
   * @throws IllegalArgumentException if a placeholder is malformed or has no argument.
   */
  public static String format(String format, Object... args) {
    return format(Locale.getDefault(), format, args);
  }

  /**
   * Replaces each placeholder <code>{n}</code> of the format with the n-th argument's string form.
   * <code>{{</code> and <code>}}</code> stand for single braces.
   * @throws IllegalArgumentException if a placeholder is malformed or has no argument.
   */
  public static String format(Locale locale, String format, Object... args) {
    StringBuilder sb = new StringBuilder(format.length());
    int i = 0;
    while (i < format.length()) {
      char c = format.charAt(i);
      if (c == '{') {
        if (i + 1 < format.length() && format.charAt(i + 1) == '{') {
          sb.append('{');
          i += 2;
          continue;
        }
        int end = format.indexOf('}', i);
        if (end < 0) {
          throw new IllegalArgumentException("Unclosed placeholder in: " + format);
        }
        int index;
        try {
          index = Integer.parseInt(format.substring(i + 1, end).trim());
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid placeholder in: " + format);
        }
        if (args == null || index < 0 || index >= args.length) {
          throw new IllegalArgumentException("No argument for placeholder {" + index + "} in: " + format);
        }
        Object arg = args[index];
        sb.append(arg == null ? "" : arg.toString());
        i = end + 1;
      } else if (c == '}' && i + 1 < format.length() && format.charAt(i + 1) == '}') {
        sb.append('}');
        i += 2;
      } else {
        sb.append(c);
        i++;
      }
    }
    return sb.toString();
  }
}
