/*
 * Names the two channel directions, each carrying an int code that fromOrdinal maps back to its
 * constant.
 */
package com.syvoto.yfiles.layout.router;

public enum ChannelOrientation
{
  VERTICAL(0), HORIZONTAL(1);

  public final int value;

  private ChannelOrientation(int value) { this.value = value; }


  public int value()
  {
    return this.value;
  }

  public static final ChannelOrientation fromOrdinal(int ordinal) {
    for (ChannelOrientation e : values()) {
      // Matches on value, not ordinal(): fromOrdinal(1) returns HORIZONTAL, and 2 matches nothing
      // and throws.
      if (ordinal == e.value) return e;
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
