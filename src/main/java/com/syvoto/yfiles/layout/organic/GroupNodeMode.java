package com.syvoto.yfiles.layout.organic;

/**
 * Describes how the organic layout treats a group node and its content.
 */
public enum GroupNodeMode {
  /**
   * The group node and its content are laid out like the other nodes.
   */
  NORMAL(0),
  /**
   * The group node keeps its bounds; its content is laid out inside them.
   */
  FIX_BOUNDS(1),
  /**
   * The content of the group node keeps its layout and moves as one piece.
   */
  FIX_CONTENTS(2);

  private final int value;

  private GroupNodeMode(int value) {
    this.value = value;
  }

  /**
   * Returns the integer value of this mode.
   */
  public int value() {
    return value;
  }

  /**
   * Finds the mode identified by the integer value <code>value</code>.
   */
  public static final GroupNodeMode fromOrdinal(int value) {
    for (final GroupNodeMode mode : values()) {
      if (value == mode.value) {
        return mode;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
