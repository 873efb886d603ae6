/*
 * Encodes a handle's transformation as bit fields: the low 8 bits hold the type, bits 8 and 9 a
 * variant, and bits 12 to 15 offset directions, with one mask constant per field. For example,
 * RESIZE, VARIANT2 and OFFSET_NORTH together give 2 + 256 + 4096 = 4354; ANDing with TYPE_MASK
 * (255) gives 2, with VARIANT_MASK (0x300) gives 256 and with OFFSET_MASK gives 4096. fromOrdinal
 * maps exact values back to shared constants and builds an unnamed instance otherwise, while
 * fromName does a case-insensitive search over the items array.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;

/**
 * Indicates the type of transformation a handle performs.
 * 
 * <p>
 * The values are bit flags: the lower 8 bits encode the transformation type,
 * further bits encode a variant and the offset directions.
 * </p>
 * 
 * @see IHandle
 */
public final class HandleType extends FlagsEnum<HandleType> {
  /**
   * The handle is hidden.
   */
  public final static HandleType INVISIBLE = new HandleType(0, "INVISIBLE");
  /**
   * The handle employs the default behavior.
   */
  public final static HandleType DEFAULT = new HandleType(1, "DEFAULT");
  /**
   * The handle is used for resizing.
   */
  public final static HandleType RESIZE = new HandleType(2, "RESIZE");
  /**
   * The handle is used for rotation.
   */
  public final static HandleType ROTATE = new HandleType(4, "ROTATE");
  /**
   * The handle is used for relocating.
   */
  public final static HandleType MOVE = new HandleType(8, "MOVE");
  /**
   * The handle is used for shearing.
   */
  public final static HandleType SHEAR = new HandleType(16, "SHEAR");
  /**
   * The handle is used for warp-transformation.
   */
  public final static HandleType WARP = new HandleType(32, "WARP");
  /**
   * Handle type mask. Use in order to extract the transformation type.
   */
  public final static HandleType TYPE_MASK = new HandleType(255, "TYPE_MASK");
  /**
   * First variant for this transformation type.
   */
  public final static HandleType VARIANT1 = new HandleType(0x0000, "VARIANT1");
  /**
   * Second variant for this transformation type.
   */
  public final static HandleType VARIANT2 = new HandleType(0x0100, "VARIANT2");
  /**
   * Third variant for this transformation type.
   */
  public final static HandleType VARIANT3 = new HandleType(0x0200, "VARIANT3");
  /**
   * Fourth variant for this transformation type.
   */
  public final static HandleType VARIANT4 = new HandleType(0x0300, "VARIANT4");
  /**
   * Mask for the variant bits.
   */
  public final static HandleType VARIANT_MASK = new HandleType(0x0300, "VARIANT_MASK");
  /**
   * Offset flag pointing north.
   */
  public final static HandleType OFFSET_NORTH = new HandleType(0x1 << 12, "OFFSET_NORTH");
  /**
   * Offset flag pointing east.
   */
  public final static HandleType OFFSET_EAST = new HandleType(0x1 << 13, "OFFSET_EAST");
  /**
   * Offset flag pointing south.
   */
  public final static HandleType OFFSET_SOUTH = new HandleType(0x1 << 14, "OFFSET_SOUTH");
  /**
   * Offset flag pointing west.
   */
  public final static HandleType OFFSET_WEST = new HandleType(0x1 << 15, "OFFSET_WEST");
  /**
   * Mask for the offset direction flags.
   */
  public final static HandleType OFFSET_MASK = new HandleType(61440, "OFFSET_MASK");
  /**
   * Order matters for fromName, which returns the first item whose toString matches ignoring case.
   */
  private final static HandleType[] items = new HandleType[] {INVISIBLE, DEFAULT, RESIZE, ROTATE, MOVE, SHEAR, WARP, TYPE_MASK, VARIANT1, VARIANT2, VARIANT3, VARIANT4, VARIANT_MASK, OFFSET_NORTH, OFFSET_EAST, OFFSET_SOUTH, OFFSET_WEST, OFFSET_MASK};

  /**
   * Returns all known items of FlagsEnum.
   */
  protected final HandleType[] getItems() {
    return items;
  }

  /**
   * Private, so instances arise only from the constants and fromOrdinal's default branch.
   */
  private HandleType(int ordinal, String name) {
    super(ordinal, name);
  }

  /**
   * Converts from the given ordinal value to the best enum value representing it.
   * @param ordinal The ordinal value to return the best enum value for.
   */
  protected final HandleType fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Converts from the given ordinal value to the best enum value representing it.
   * @param ordinal The ordinal value to return the best enum value for.
   */
  public final static HandleType fromOrdinal(int ordinal) {
    HandleType tempValue;
    // VARIANT1 shares 0 with INVISIBLE and VARIANT_MASK shares 768 with VARIANT4, so those two
    // constants are never returned here; 0 yields INVISIBLE and 768 yields VARIANT4.
    switch(ordinal) {
      case 0:
        return INVISIBLE;
      case 1:
        return DEFAULT;
      case 2:
        return RESIZE;
      case 4:
        return ROTATE;
      case 8:
        return MOVE;
      case 16:
        return SHEAR;
      case 32:
        return WARP;
      case 255:
        return TYPE_MASK;
      case 256:
        return VARIANT2;
      case 512:
        return VARIANT3;
      case 768:
        return VARIANT4;
      case 4096:
        return OFFSET_NORTH;
      case 8192:
        return OFFSET_EAST;
      case 16384:
        return OFFSET_SOUTH;
      case 32768:
        return OFFSET_WEST;
      case 61440:
        return OFFSET_MASK;
      default:
        // Any combined value, such as 4354 from RESIZE, VARIANT2 and OFFSET_NORTH, gets a new
        // instance with a null name on each call.
        tempValue = new HandleType(ordinal, null);
    }
    return tempValue;
  }

  /**
   * Converts from the string representation to the best enum value representing it.
   * @param name The name to return the best enum value for.
   */
  public final static HandleType fromName(String name) {
    for(HandleType item : items) {
      // A null name throws NullPointerException here, and a name matching no item yields null.
      if(item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
    }
    return null;
  }

  public int value() {
    return ordinal();
  }
}
