package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines how the rows of child subtrees are filled; the values are those of
 * {@link com.syvoto.yfiles.layout.RowAlignment}.
 */
public enum FillStyle
{
  /**
   * The subtrees of a row start at its leading side.
   */
  LEADING(1),

  /**
   * The subtrees of a row end at its trailing side.
   */
  TRAILING(2),

  /**
   * The subtrees of a row are spread over its whole width.
   */
  JUSTIFY(3),

  /**
   * The subtrees of a row are centered.
   */
  CENTERED(4);

  public final int value;

  FillStyle(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static FillStyle fromOrdinal(final int ivalue) {
    for (final FillStyle x : FillStyle.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
