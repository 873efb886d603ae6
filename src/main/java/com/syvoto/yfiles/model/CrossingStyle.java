/*
 * Lists the crossing rendering styles, each with a fixed int code from 0 to 7. fromOrdinal finds a
 * constant by comparing its code with every constant in declaration order, and throws
 * IllegalArgumentException when none matches.
 */
package com.syvoto.yfiles.model;

/**
 * Describes a rendering style for artificial crossings.
 * <p>
 * An artificial crossing is a point where edges cross. Styles differ in how the edges are
 * drawn around a crossing.
 * </p>
 */
public enum CrossingStyle {
  /**
   * A gap at the crossing.
   */
  GAP(0),
  /**
   * A rectangle that shows the crossing.
   */
  RECTANGLE(1),
  /**
   * A scaled rectangle that shows the crossing.
   */
  RECTANGLE_SCALED(2),
  /**
   * Two bridge sides at the crossing.
   */
  TWO_SIDES(3),
  /**
   * Two scaled bridge sides at the crossing.
   */
  TWO_SIDES_SCALED(4),
  /**
   * An arc at the crossing.
   */
  ARC(5),
  /**
   * A scaled arc at the crossing.
   */
  ARC_SCALED(6),
  /**
   * Provides an extension point for a custom crossing style.
   */
  CUSTOM(7),
  ;


  /**
   * fromOrdinal compares against this code rather than ordinal(), so codes stay stable if the
   * declaration order changes.
   */
  public final int value;


  CrossingStyle(final int value)
  {
    this.value = value;
  }

  public int value()
  {
    return value;
  }

  public static final CrossingStyle fromOrdinal(final int value)
  {
    for (final CrossingStyle f : CrossingStyle.values()) {
      if (value == f.value) {
        return f;
      }
    }
    // For example, fromOrdinal(8) or fromOrdinal(-1) reaches this line and throws.
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
