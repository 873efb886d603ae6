package com.syvoto.yfiles.graphml;

/**
 * Marker values that tell a value that has not been set apart from a value that has been set,
 * even to <code>null</code>. Markers are compared by identity.
 */
public final class NotSetObject {
  /**
   * Marks a value that has not been set.
   */
  public static final NotSetObject INSTANCE = new NotSetObject("NotSet");

  /**
   * Marks a value that has been set to <code>null</code> on purpose.
   */
  public static final NotSetObject NULL = new NotSetObject("Null");

  private final String name;

  private NotSetObject(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
