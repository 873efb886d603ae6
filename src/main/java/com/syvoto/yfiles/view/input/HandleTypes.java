/*
 * Describes a handle's role as one int made of three bit fields. The low byte, selected by
 * TYPE_MASK 255, holds the primary type, from DEFAULT 1 up to WARP 32. Bits 8 and 9, selected by
 * VARIANT_MASK 768, hold a two-bit variant, with VARIANT1 to VARIANT4 being 0, 256, 512 and 768.
 * Bits 12 to 15, selected by OFFSET_MASK 61440, hold the four offset directions. For example,
 * RESIZE | VARIANT3 | OFFSET_EAST = 2 + 512 + 8192 = 8706, and AND-ing 8706 with the three masks
 * gives back 2, 512 and 8192. The constants, the allTypes array, fromOrdinal and fromName form one
 * lookup table that must be edited together.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Standard handle types that describe the role of a handle.
 * Essentially the handle types specify the way the respective object may
 * be reshaped, rotated, sheared, moved, or anything else.
 * @see IHandle
 * @see HandlePositions
 */
public final class HandleTypes extends FlagsEnum<HandleTypes> {
  /**
   * No handle should be created for the object.
   */
  public static final HandleTypes INVISIBLE = new HandleTypes(0, "INVISIBLE");

  /**
   * The default handle type.
   */
  public static final HandleTypes DEFAULT = new HandleTypes(1, "DEFAULT");

  /**
   * Bit flag that can be combined with other handle values to indicate
   * that the object represented by this handle can be resized.
   */
  public static final HandleTypes RESIZE = new HandleTypes(2, "RESIZE");

  /**
   * Bit flag that can be combined with other handle values to indicate
   * that the object represented by this handle can be rotated.
   */
  public static final HandleTypes ROTATE = new HandleTypes(4, "ROTATE");

  /**
   * Bit flag that can be combined with other handle values to indicate
   * that the object represented by this handle can be moved.
   */
  public static final HandleTypes MOVE = new HandleTypes(8, "MOVE");

  /**
   * Bit flag that can be combined with other handle values to indicate
   * that the object represented by this handle can be sheared.
   */
  public static final HandleTypes SHEAR = new HandleTypes(16, "SHEAR");

  /**
   * Bit flag that can be combined with other handle values to indicate
   * that the object represented by this handle can be manipulated by warping.
   */
  public static final HandleTypes WARP = new HandleTypes(32, "WARP");

  /**
   * Bit mask to retrieve all primary types for the value.
   */
  public static final HandleTypes TYPE_MASK = new HandleTypes(255, "TYPE_MASK");

  /**
   * Bit flag that can be used as a context sensitive second interpretation of the primary handle type.
   */
  public static final HandleTypes VARIANT1 = new HandleTypes(0, "VARIANT1");

  /**
   * Bit flag that can be used as a context sensitive second interpretation of the primary handle type.
   */
  public static final HandleTypes VARIANT2 = new HandleTypes(256, "VARIANT2");

  /**
   * Bit flag that can be used as a context sensitive second interpretation of the primary handle type.
   */
  public static final HandleTypes VARIANT3 = new HandleTypes(512, "VARIANT3");

  /**
   * Bit flag that can be used as a context sensitive second interpretation of the primary handle type.
   */
  public static final HandleTypes VARIANT4 = new HandleTypes(768, "VARIANT4");

  /**
   * Bit mask to retrieve all variants for the value.
   */
  public static final HandleTypes VARIANT_MASK = new HandleTypes(768, "VARIANT_MASK");

  /**
   * Bit flag to signal that the handle is offset in north direction.
   */
  public static final HandleTypes OFFSET_NORTH = new HandleTypes(4096, "OFFSET_NORTH");

  /**
   * Bit flag to signal that the handle is offset in east direction.
   */
  public static final HandleTypes OFFSET_EAST = new HandleTypes(8192, "OFFSET_EAST");

  /**
   * Bit flag to signal that the handle is offset in south direction.
   */
  public static final HandleTypes OFFSET_SOUTH = new HandleTypes(16384, "OFFSET_SOUTH");

  /**
   * Bit flag to signal that the handle is offset in west direction.
   */
  public static final HandleTypes OFFSET_WEST = new HandleTypes(32768, "OFFSET_WEST");

  /**
   * Bit mask to retrieve all offset flags for the value.
   */
  public static final HandleTypes OFFSET_MASK = new HandleTypes(61440, "OFFSET_MASK");


  /**
   * Returns an array with all enumeration values of the enum.
   *
   * @return The array containing all enumeration values.
   */
  @Override
  protected final HandleTypes[] getItems() {
    // Returns the shared static array itself, so writing into the result changes what fromName
    // finds later.
    return allTypes;
  }

  /**
   * Must stay below all the constants: static fields initialise in textual order, so an array
   * declared above them would hold nulls. This array is the only place fromName searches.
   */
  private static final HandleTypes[] allTypes = new HandleTypes[]{
      INVISIBLE,
      DEFAULT,
      RESIZE,
      ROTATE,
      MOVE,
      SHEAR,
      WARP,
      TYPE_MASK,
      VARIANT1,
      VARIANT2,
      VARIANT3,
      VARIANT4,
      VARIANT_MASK,
      OFFSET_NORTH,
      OFFSET_EAST,
      OFFSET_SOUTH,
      OFFSET_WEST,
      OFFSET_MASK
  };

  /**
   * The constructor is private; apart from the constants, fromOrdinal is the only code that
   * creates instances, and it passes a null name.
   */
  private HandleTypes(int ordinal, String name) {
    super(ordinal, name);
  }

  /**
   * Returns the enumeration value that corresponds to a given ordinal value if it exists.
   *
   * @param ordinal The ordinal value.
   * @return The enumeration value with this ordinal value.
   */
  @Override
  protected final HandleTypes fromOrdinalImpl(int ordinal) {
    // Routes the inherited instance hook to the static switch below, so both lookups return the
    // same result for a given number.
    return fromOrdinal(ordinal);
  }

  /**
   * Returns the enumeration value that corresponds to a given ordinal value if it exists.
   *
   * @param ordinal The ordinal value.
   * @return The enumeration value with this ordinal value.
   */
  public static final HandleTypes fromOrdinal(int ordinal) {
    // INVISIBLE and VARIANT1 share 0, and VARIANT4 and VARIANT_MASK share 768, so the switch can
    // hold only one case for each. As a result, 0 resolves to INVISIBLE and 768 resolves to
    // VARIANT4, while fromName still tells these pairs apart by name.
    switch (ordinal) {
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
      // 255 resolves to TYPE_MASK, which is also the value of a type with every low-byte bit set.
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
      // 61440 = 4096 + 8192 + 16384 + 32768, so a value with all four offset flags set and nothing
      // else resolves to OFFSET_MASK.
      case 61440:
        return OFFSET_MASK;
    }
    // Combined values such as 8706 fall through to here and get a new unnamed instance on every
    // call, so compare them through value() rather than ==.
    return new HandleTypes(ordinal, null);
  }

  /**
   * Returns the enumeration value that corresponds to a given name if it exists.
   *
   * @param name The name to search for.
   * @return The enumeration value with this name.
   */
  public static final HandleTypes fromName(String name) {
    // Scans only the named constants, in array order, comparing case-insensitively against
    // toString(). A null name makes String.compareToIgnoreCase throw NullPointerException.
    for (HandleTypes item : allTypes) {
      if (item.toString().compareToIgnoreCase(name) == 0)
        return item;
    }
    // An unmatched name gives null, not INVISIBLE.
    return null;
  }

  /**
   * Converts this HandleTypes into an instance of type int.
   *
   * @return Returns this BitMask as an int.
   */
  public int value() {
    // Exposes ordinal() for masking; for example, value() & TYPE_MASK.value() isolates the primary
    // type.
    return ordinal();
  }
}
