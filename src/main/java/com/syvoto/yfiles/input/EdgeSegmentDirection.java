/*
 * The four compass directions of an orthogonal edge segment, each with a fixed integer code from
 * NORTH = 0 to WEST = 3 that fromOrdinal maps back to a constant.
 */
package com.syvoto.yfiles.input;

/**
 * Specifies the possible segment directions of an orthogonally routed edge.
 */
public enum EdgeSegmentDirection
{
  /**
   * Specifies that the segment direction is <b>North</b>.
   */
  NORTH(0),
  /**
   * Specifies that the segment direction is <b>East</b>.
   */
  EAST(1),
  /**
   * Specifies that the segment direction is <b>South</b>.
   */
  SOUTH(2),
  /**
   * Specifies that the segment direction is <b>West</b>.
   */
  WEST(3);

  public final int value;

  private EdgeSegmentDirection(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Matches on the value field rather than on the enum's declared position. Example:
   * fromOrdinal(2) returns SOUTH, and fromOrdinal(4) throws IllegalArgumentException.
   */
  public static EdgeSegmentDirection fromOrdinal(int value) {
    for (EdgeSegmentDirection flag : values()) {
      if (value == flag.value) {
        return flag;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
