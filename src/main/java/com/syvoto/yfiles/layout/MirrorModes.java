/*
 * Five flag values for mirroring edges, built on FlagsEnum. NONE is 0 and the four directions are
 * 1, 2, 4 and 8, so each owns one bit and they can be OR-ed together. fromOrdinal returns the
 * shared constant for those exact values and a fresh, unnamed instance for anything else. fromName
 * looks only among the predefined constants.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Describes several directions to flip the Edges of a <code>Graph</code>.
 */
public final class MirrorModes extends FlagsEnum<MirrorModes>
  {
    /**
     * Indicates that no {@link Edge} should be flipped.
     */
    public static final MirrorModes NONE = new MirrorModes(0, "NONE");
    /**
     * Indicates that each {@link Edge} should be flipped from top to bottom.
     */
    public static final MirrorModes TOP_TO_BOTTOM = new MirrorModes(1, "TOP_TO_BOTTOM");
    /**
     * Indicates that each {@link Edge} should be flipped from right to left.
     */
    public static final MirrorModes RIGHT_TO_LEFT = new MirrorModes(2, "RIGHT_TO_LEFT");
    /**
     * Indicates that each {@link Edge} should be flipped from bottom to top.
     */
    public static final MirrorModes BOTTOM_TO_TOP = new MirrorModes(4, "BOTTOM_TO_TOP");
    /**
     * Indicates that each {@link Edge} should be flipped from left to right.
     */
    public static final MirrorModes LEFT_TO_RIGHT = new MirrorModes(8, "LEFT_TO_RIGHT");
    /**
     * Lists only the predefined constants, which getItems and fromName both rely on; a combined
     * mode such as 5 is never in it.
     */
    private static final MirrorModes[] items = new MirrorModes[]{NONE, TOP_TO_BOTTOM, RIGHT_TO_LEFT, BOTTOM_TO_TOP, LEFT_TO_RIGHT};

    /**
     * Hands out the shared static array itself, which must therefore stay unmodified.
     */
    protected final MirrorModes[] getItems()
    {
      return items;
    }

    private MirrorModes(int _value, String name)
    {
      super(_value, name);
    }

    protected final MirrorModes fromOrdinalImpl(int v)
    {
      return fromOrdinal(v);
    }

    /**
     * Returns the instance of {@link MirrorModes} that describes the
     * specified value or an instance that is not equal to any of the predefined
     * value. In any case equality 
     * is defined by (value == ((Enum) obj).value).
     * Note that this method will always return the same instance of this class
     * if the parameter is equal (w.r.t. '==') to the value of any of its predefined fields.
     * Use {@link #equals} to compare values of this type.
     */
    public static final MirrorModes fromOrdinal(int v)
    {
      // For 2 this returns the RIGHT_TO_LEFT constant; for 5, BOTTOM_TO_TOP together with
      // TOP_TO_BOTTOM, it creates a new instance with a null name each time.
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
          return new MirrorModes(v, null);
      }
    }

    /**
     * Returns a {@link MirrorModes} defined by a well-known name.
     * If no predefined {@link MirrorModes} has this name, null is returned.
     * This method uses a case-insensitive comparison.
     * @param name The value of a {@link String} with {@link #name name}.
     * @return The result will be one of the predefined {@link MirrorModes}
     * values or null.
     */
    public static final MirrorModes fromName(String name)
    {
      // Case-insensitive match on each predefined item's toString(): "Left_To_Right" returns
      // LEFT_TO_RIGHT, any unknown name returns null, and a null name throws NullPointerException.
      for (MirrorModes item : items) {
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
