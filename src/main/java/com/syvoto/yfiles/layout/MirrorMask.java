/*
 * Five flag values for mirroring edges, built on FlagsEnum. NONE is 0 and the four directions are
 * distinct powers of two, so they can be combined bitwise. fromOrdinal maps known values to the
 * shared constants and wraps any other value, such as a combination, in a new unnamed instance.
 * fromName finds only the predefined constants.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Describes several directions to flip the Edges of a <code>Graph</code>.
 */
public final class MirrorMask extends FlagsEnum<MirrorMask>
  {
    /**
     * Indicates that no {@link Edge} should be flipped.
     */
    public static final MirrorMask NONE = new MirrorMask(0, "NONE");
    /**
     * Indicates that each {@link Edge} should be flipped from top to bottom.
     */
    public static final MirrorMask TOP_TO_BOTTOM = new MirrorMask(1, "TOP_TO_BOTTOM");
    /**
     * Indicates that each {@link Edge} should be flipped from right to left.
     */
    public static final MirrorMask RIGHT_TO_LEFT = new MirrorMask(2, "RIGHT_TO_LEFT");
    /**
     * Indicates that each {@link Edge} should be flipped from bottom to top.
     */
    public static final MirrorMask BOTTOM_TO_TOP = new MirrorMask(4, "BOTTOM_TO_TOP");
    /**
     * Indicates that each {@link Edge} should be flipped from left to right.
     */
    public static final MirrorMask LEFT_TO_RIGHT = new MirrorMask(8, "LEFT_TO_RIGHT");
    /**
     * Holds only the five predefined constants; combined values never appear here, so fromName
     * cannot return them.
     */
    private static final MirrorMask[] items = new MirrorMask[]{NONE, TOP_TO_BOTTOM, RIGHT_TO_LEFT, BOTTOM_TO_TOP, LEFT_TO_RIGHT};

    /**
     * Returns the shared array itself, so callers must not modify it.
     */
    protected final MirrorMask[] getItems()
    {
      return items;
    }

    private MirrorMask(int _value, String name)
    {
      super(_value, name);
    }

    protected final MirrorMask fromOrdinalImpl(int v)
    {
      return fromOrdinal(v);
    }

    /**
     * Returns the instance of {@link MirrorMask} that describes the
     * specified value or an instance that is not equal to any of the predefined
     * value. In any case equality 
     * is defined by (value == ((Enum) obj).value).
     * Note that this method will always return the same instance of this class
     * if the parameter is equal (w.r.t. '==') to the value of any of its predefined fields.
     * Use {@link #equals} to compare values of this type.
     */
    public static final MirrorMask fromOrdinal(int v)
    {
      // fromOrdinal(4) returns the BOTTOM_TO_TOP constant, while fromOrdinal(3), TOP_TO_BOTTOM
      // combined with RIGHT_TO_LEFT, reaches the default branch and gets a new instance with a
      // null name on every call.
      switch (v) {
        case 0:
          return NONE;
        case 1:
          return TOP_TO_BOTTOM;
        case 2:
          return RIGHT_TO_LEFT;
        case 4:
          return BOTTOM_TO_TOP;
        case 8:
          return LEFT_TO_RIGHT;
        default:
          return new MirrorMask(v, null);
      }
    }

    /**
     * Returns a {@link MirrorMask} defined by a well-known name.
     * If no predefined {@link MirrorMask} has this name, null is returned.
     * This method uses a case-insensitive comparison.
     * @param name The value of a {@link String} with {@link #name name}.
     * @return The result will be one of the predefined {@link MirrorMask}
     * values or null.
     */
    public static final MirrorMask fromName(String name)
    {
      // Compares each predefined item's toString() with name, ignoring case, so "none" yields
      // NONE; a null name throws NullPointerException from compareToIgnoreCase.
      for (MirrorMask item : items) {
        if (item.toString().compareToIgnoreCase(name) == 0) {
          return item;
        }
      }
      return null;
    }

    public int value()
    {
      return ordinal();
    }
  }
