package com.syvoto.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public final class Regex {
  private Regex() {
  }

  /**
   * Returns all successive matches of the pattern in the input.
   */
  public static List<String> matches(String input, String pattern) {
    List<String> result = new ArrayList<String>();
    Matcher matcher = Pattern.compile(pattern).matcher(input);
    while (matcher.find()) {
      result.add(matcher.group());
    }
    return result;
  }
}
