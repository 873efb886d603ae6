/*
 * Four layout orientations, each carrying an int code that fromOrdinal maps back to its constant.
 */
package com.syvoto.yfiles.layout;

/**
 * Defines possible layout orientations.
 */
public enum LayoutOrientation
  {
    /**
     * Defines a top-to-bottom layout orientation.
     */
    TOP_TO_BOTTOM(0),
    /**
     * Defines a left-to-right layout orientation.
     */
    LEFT_TO_RIGHT(1),
    /**
     * Defines a right-to-left layout orientation.
     */
    RIGHT_TO_LEFT(3),
    /**
     * Defines a bottom-to-top layout orientation.
     */
    BOTTOM_TO_TOP(2);
    private final int value;

    LayoutOrientation(int v)
    {
      value = v;
    }

    public int value()
    {
      return value;
    }

    /**
     * Matches by code, not by declaration position: RIGHT_TO_LEFT is declared third with code 3,
     * so fromOrdinal(3) returns it while its ordinal() is 2; codes outside 0 to 3 throw
     * IllegalArgumentException.
     */
    public static final LayoutOrientation fromOrdinal(int v)
    {
      for (LayoutOrientation e : values()) {
        if (v == e.value) {
          return e;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + v);
    }
  }
