package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for strings.
 */
@Deprecated
@Internal
public final class StringExtensions {
  private StringExtensions() {
  }

  /**
   * Replaces the placeholders <code>{0}</code>, <code>{1}</code>, ... in the format by the string
   * values of the corresponding arguments. <code>{{</code> and <code>}}</code> stand for single
   * braces.
   * @param format the format
   * @param args the arguments
   * @return the formatted string
   */
  public static String format(String format, Object... args) {
    return format(Locale.getDefault(), format, args);
  }

  /**
   * Replaces the placeholders <code>{0}</code>, <code>{1}</code>, ... in the format by the values
   * of the corresponding arguments.
   * @param locale the locale of the caller
   * @param format the format
   * @param args the arguments
   * @return the formatted string
   */
  public static String format(Locale locale, String format, Object... args) {
    StringBuilder sb = new StringBuilder(format.length() + 16);
    int i = 0;
    int n = format.length();
    while (i < n) {
      char c = format.charAt(i);
      if (c == '{') {
        if (i + 1 < n && format.charAt(i + 1) == '{') {
          sb.append('{');
          i += 2;
          continue;
        }
        int end = format.indexOf('}', i);
        if (end < 0) {
          throw new IllegalArgumentException("Unclosed placeholder in format: " + format);
        }
        int index = Integer.parseInt(format.substring(i + 1, end).trim());
        if (index < 0 || index >= args.length) {
          throw new IllegalArgumentException("Placeholder {" + index + "} has no argument.");
        }
        sb.append(String.valueOf(args[index]));
        i = end + 1;
      } else if (c == '}' && i + 1 < n && format.charAt(i + 1) == '}') {
        sb.append('}');
        i += 2;
      } else {
        sb.append(c);
        i++;
      }
    }
    return sb.toString();
  }

  /**
   * Checks whether the string is <code>null</code> or empty.
   * @param s the string
   * @return <code>true</code> if the string is <code>null</code> or has no characters
   */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Compares two strings, either of which may be <code>null</code>.
   * @param s1 the first string
   * @param s2 the second string
   * @return <code>true</code> if both are <code>null</code> or equal
   */
  public static boolean equals(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  /**
   * Splits the string at each occurrence of the separator. Empty parts are kept.
   * @param s the string
   * @param separator the separator
   * @return the parts
   */
  public static String[] split(String s, char separator) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    int index;
    while ((index = s.indexOf(separator, start)) >= 0) {
      parts.add(s.substring(start, index));
      start = index + 1;
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[parts.size()]);
  }
}
