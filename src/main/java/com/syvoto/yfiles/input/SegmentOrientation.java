/*
 * Segment orientations as bit flags: HORIZONTAL is 1, VERTICAL is 2, and NON_ORTHOGONAL is their
 * union, 3.
 */
package com.syvoto.yfiles.input;

public enum SegmentOrientation
{
  HORIZONTAL(1),
  VERTICAL(2),

  /**
  * The two flags are combined.
  */
  NON_ORTHOGONAL(HORIZONTAL.value() | VERTICAL.value());

  public final int value;
  SegmentOrientation(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Looks up by flag value rather than by ordinal; for example, 3 gives NON_ORTHOGONAL and 0
   * throws IllegalArgumentException.
   */
  public static final SegmentOrientation fromOrdinal(final int value) {
    for (SegmentOrientation e : SegmentOrientation.values()) {
      if (value == e.value) {
        return e;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

}
