package com.syvoto.util.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each name, so that names taken from the table can be compared by identity.
 */
public class NameTable {
  private final Map<String, String> names = new HashMap<String, String>();

  /**
   * Returns the instance of the name the table holds, adding it first if it holds none.
   */
  public String add(String name) {
    String existing = names.get(name);
    if (existing == null) {
      names.put(name, name);
      existing = name;
    }
    return existing;
  }
}
