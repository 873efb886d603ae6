/*
 * Lists the rules for which of two crossing edges receives the bridge, each with a fixed int code.
 * fromOrdinal maps a code back to its constant by a linear search over values(). An unknown code
 * throws IllegalArgumentException.
 */
package com.syvoto.yfiles.model;

/**
 * Gives a suggestion for the location of artificial crossings.
 * <p>
 * For example, for a horizontal edge that is crossed by a vertical edge, a bridge can be represented
 * either as a vertical gap in the horizontal edge or as a horizontal gap in the vertical edge.
 * </p>
 */
public enum CrossingDetermination {
  /**
   * Horizontal edges bridge vertical edges.
   */
  HORIZONTAL_BRIDGES_VERTICAL(0),
  /**
   * Vertical edges bridge horizontal edges.
   */
  VERTICAL_BRIDGES_HORIZONTAL(1),
  /**
   * The more horizontal edge bridges the less horizontal edge.
   */
  MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL(2),
  /**
   * The more vertical edge bridges the less vertical edge.
   */
  MORE_VERTICAL_BRIDGES_LESS_VERTICAL(3),
  ;


  /**
   * Explicit code that equals the declaration position here. fromOrdinal matches against this
   * field, not against ordinal().
   */
  public final int value;


  CrossingDetermination(final int value)
  {
    this.value = value;
  }

  public int value()
  {
    return value;
  }

  public static final CrossingDetermination fromOrdinal(final int value)
  {
    for (final CrossingDetermination f : CrossingDetermination.values()) {
      if (value == f.value) {
        return f;
      }
    }
    // For example, fromOrdinal(4) matches none of the codes 0 to 3 and throws.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
