/*
 * Bit-flag set, built on FlagsEnum, naming which edges or which center of a moved item take part
 * in snap-line snapping. The single flags are powers of two, and the combined constants are their
 * unions. Named values and arbitrary combinations therefore share one int space.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;

/**
 * Represents the type of a snap line snapping operation.
 */
public final class SnapLineSnapType extends FlagsEnum<SnapLineSnapType> {
  public static final SnapLineSnapType NONE = new SnapLineSnapType(0, "NONE");
  public static final SnapLineSnapType TOP = new SnapLineSnapType(1, "TOP");
  public static final SnapLineSnapType BOTTOM = new SnapLineSnapType(2, "BOTTOM");
  public static final SnapLineSnapType LEFT = new SnapLineSnapType(4, "LEFT");
  public static final SnapLineSnapType RIGHT = new SnapLineSnapType(8, "RIGHT");
  public static final SnapLineSnapType CENTER = new SnapLineSnapType(16, "CENTER");
  /**
   * VERTICAL is LEFT, RIGHT and CENTER together: 4 + 8 + 16 = 28. HORIZONTAL below is TOP, BOTTOM
   * and CENTER: 1 + 2 + 16 = 19. ALL sets all five bits, giving 31.
   */
  public static final SnapLineSnapType VERTICAL = new SnapLineSnapType(28, "VERTICAL");
  public static final SnapLineSnapType HORIZONTAL = new SnapLineSnapType(19, "HORIZONTAL");
  public static final SnapLineSnapType ALL = new SnapLineSnapType(31, "ALL");

  /**
   * Lists only the named constants. fromName searches just this array, so an unnamed combination
   * is never found by name.
   */
  private static final SnapLineSnapType[] items = new SnapLineSnapType[]{NONE, TOP, BOTTOM, LEFT, RIGHT, CENTER, VERTICAL, HORIZONTAL, ALL};

  /**
   * Gets an array of all constant VALUES.
   */
  @Override
  protected final SnapLineSnapType[] getItems() {
    return items;
  }

  private SnapLineSnapType(int value, String name) {
    super(value, name);
  }

  /**
   * Convert an integer ordinal value to the corresponding enum value.
   * @see #value()
   */
  @Override
   protected final SnapLineSnapType fromOrdinalImpl(int value) {
    return fromOrdinal(value);
  }
  /**
   * Convert an integer ordinal value to the corresponding enum value.
   * @see #value()
   */
  public static final SnapLineSnapType fromOrdinal(int value) {
     switch(value) {
         case 0:
           return NONE;
         case 1:
           return TOP;
         case 2:
           return BOTTOM;
         case 4:
           return LEFT;
         case 8:
           return RIGHT;
         case 16:
           return CENTER;
         case 19:
           return HORIZONTAL;
         case 28:
           return VERTICAL;
         case 31:
           return ALL;
       default:
            // Any other value, such as 5 for TOP and LEFT, yields a new unnamed instance on each
            // call rather than a shared constant.
            return new SnapLineSnapType(value, null);
    }
  }

  /**
   * Gets the {@link SnapLineSnapType} constant whose name matches the given name, ignoring case.
   * @return the matching constant, or <code>null</code> if there is none.
   */
  public static final SnapLineSnapType fromName(java.lang.String name) {
    for(SnapLineSnapType item : items) {
      // A null name makes compareToIgnoreCase throw NullPointerException.
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
    }
    return null;
  }

  /**
   * Returns the integer value corresponding to this value.
   * @return the ordinal value
   */
  public int value() {
    // Delegates to ordinal() from FlagsEnum rather than reading a field declared here.
    return ordinal();
  }
}
