/*
 * Three constraint options for layouts of multiple rows or columns, each with an int code from 0
 * to 2.
 */
package com.syvoto.yfiles.layout;

/**
 * Defines possible constraints to the layout of multiple rows or columns.
 */
public enum MultiRowConstraint
  {
    /**
     * Defines no constraint.
     */
    NONE(0),
    /**
     * Defines that the rows have equal height.
     */
    HEIGHT(1),
    /**
     * Defines that the rows have equal width.
     */
    WIDTH(2);
    private final int value;

    MultiRowConstraint(int v)
    {
      value = v;
    }

    public int value()
    {
      return value;
    }

    /**
     * Looks up by code: fromOrdinal(2) gives WIDTH, and a code such as 3 throws
     * IllegalArgumentException.
     */
    public static final MultiRowConstraint fromOrdinal(int v)
    {
      for (MultiRowConstraint e : values()) {
        if (v == e.value) {
          return e;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + v);
    }
  }
