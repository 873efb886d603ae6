/*
 * Four alignment options with int codes from -1 to 2; fromOrdinal resolves a code back to its
 * constant.
 */
package com.syvoto.yfiles.layout;

/**
 * Defines possible alignments of items, the notation is sorted
 * on an axis. For example, if the alignment is defined for a vertical
 * axis then: LEADING = top, TRAILING = bottom, CENTERED = center.
 * Alignment defined for a horizontal axis is: LEADING = left,
 * TRAILING = right, and CENTERED = center.
 */
public enum NodeAlignment
  {
    /**
     * Code -1, the only negative code.
     */
    LEADING(-1),
    /**
     * Defines that all items should be aligned so that their center coordinates
     * lie on one line.
     */
    CENTERED(0),
    TRAILING(1),
    /**
     * Code 2; fromOrdinal(2) returns this constant.
     */
    DISTRIBUTED(2);
    private final int value;

    NodeAlignment(int v)
    {
      value = v;
    }

    public int value()
    {
      return value;
    }

    /**
     * Any code other than -1, 0, 1 or 2 throws IllegalArgumentException.
     */
    public static final NodeAlignment fromOrdinal(int v)
    {
      for (NodeAlignment e : values()) {
        if (v == e.value) {
          return e;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + v);
    }
  }
