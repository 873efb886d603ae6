/*
 * Defines bit flags for the sides and center a snap line can relate to, where single bits combine
 * into VERTICAL (28), HORIZONTAL (19) and ALL (31). fromOrdinal turns an int back into the
 * matching constant, and fromName looks a constant up by its text.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

public final class SnapLineSnapTypes extends FlagsEnum<SnapLineSnapTypes> {
  /**
   * The single flags use bits 1, 2, 4, 8 and 16 so they can be OR-ed; for example TOP|LEFT gives
   * 5.
   */
  public static final SnapLineSnapTypes NONE = new SnapLineSnapTypes(0, "NONE");
  
  public static final SnapLineSnapTypes TOP = new SnapLineSnapTypes(1, "TOP");
  
  public static final SnapLineSnapTypes BOTTOM = new SnapLineSnapTypes(2, "BOTTOM");
  
  public static final SnapLineSnapTypes LEFT = new SnapLineSnapTypes(4, "LEFT");
  
  public static final SnapLineSnapTypes RIGHT = new SnapLineSnapTypes(8, "RIGHT");
  
  public static final SnapLineSnapTypes CENTER = new SnapLineSnapTypes(16, "CENTER");
  
  /**
   * LEFT 4 | RIGHT 8 | CENTER 16 = 28. These combined constants must stay below the single flags,
   * because they read those values while the class initialises.
   */
  public static final SnapLineSnapTypes VERTICAL = new SnapLineSnapTypes(((LEFT.value() | RIGHT.value()) | CENTER.value()), "VERTICAL");
  
  /**
   * TOP 1 | BOTTOM 2 | CENTER 16 = 19, and ALL below is 28 | 19 = 31.
   */
  public static final SnapLineSnapTypes HORIZONTAL = new SnapLineSnapTypes(((TOP.value() | BOTTOM.value()) | CENTER.value()), "HORIZONTAL");
  
  public static final SnapLineSnapTypes ALL = new SnapLineSnapTypes((VERTICAL.value() | HORIZONTAL.value()), "ALL");
  
  /**
   * Search order for fromName, with NONE first.
   */
  private static final SnapLineSnapTypes[] items = new SnapLineSnapTypes[] { NONE, TOP, BOTTOM, LEFT, RIGHT, CENTER, VERTICAL, HORIZONTAL, ALL };
  
  @Override
  protected final SnapLineSnapTypes[] getItems() {
    return items;
  }
  
  private SnapLineSnapTypes(int value, String name) {
    super(value, name);
  }
  
  @Override
  protected final SnapLineSnapTypes fromOrdinalImpl(int value) {
    return fromOrdinal(value);
  }
  
  public static final SnapLineSnapTypes fromOrdinal(int value) {
    // The case labels must equal the computed combinations above. A value such as 5 gets a fresh
    // unnamed instance, so two calls with 5 return distinct objects.
    switch (value) {
      default:
        // combinations without a predefined constant get an unnamed instance
        return new SnapLineSnapTypes(value, null);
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
      case 28:
        return VERTICAL;
      case 19:
        return HORIZONTAL;
      case 0:
        return NONE;
      case 31:
        return ALL;
    } 
  }
  
  public static final SnapLineSnapTypes fromName(String value) {
    // When this shared flag is set, the loop stops after the first entry, so only NONE can match.
    // Otherwise each item's toString() is compared case-insensitively. No match returns null, and
    // a null argument throws NullPointerException.
    boolean stopAfterFirst = MultiplexingInputMode.alternativeFlow;
    for (SnapLineSnapTypes item : items) {
      if (item.toString().compareToIgnoreCase(value) == 0)
        return item; 
      if (stopAfterFirst)
        break; 
    } 
    return null;
  }
  
  /**
   * Returns the FlagsEnum ordinal; the combined constants are built by OR-ing these results.
   */
  public int value() {
    return ordinal();
  }
}
