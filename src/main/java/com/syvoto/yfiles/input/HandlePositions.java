/*
 * Defines handle positions on a node as bit flags, one bit per position, with NONE as zero, so
 * several positions can be combined in one value. fromOrdinal maps an exact single value back to
 * its shared constant and wraps any other number, such as a combination, in a new unnamed
 * instance. fromName searches the fixed items array case-insensitively and yields null when
 * nothing matches.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;
import com.syvoto.util.annotation.Obfuscation;

/**
 * Encodes the possible positions handles can be attached to.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public final class HandlePositions extends FlagsEnum<HandlePositions> {
  /**
   * Encodes an undefined position.
   */
  public final static HandlePositions NONE = new HandlePositions(0, "None");
  /**
   * Positions the handle at the top-left corner of the node.
   */
  public final static HandlePositions NORTH_WEST = new HandlePositions(1, "NorthWest");
  /**
   * Positions the handle at the top edge of the node.
   */
  public final static HandlePositions NORTH = new HandlePositions(2, "North");
  /**
   * Positions the handle at the top-right corner of the node.
   */
  public final static HandlePositions NORTH_EAST = new HandlePositions(4, "NorthEast");
  /**
   * Positions the handle at the left edge of the node.
   */
  public final static HandlePositions WEST = new HandlePositions(8, "West");
  /**
   * Positions the handle at the center of the node.
   */
  public final static HandlePositions CENTER = new HandlePositions(16, "Center");
  /**
   * Positions the handle at the right edge of the node.
   */
  public final static HandlePositions EAST = new HandlePositions(32, "East");
  /**
   * Positions the handle at the bottom-left corner of the node.
   */
  public final static HandlePositions SOUTH_WEST = new HandlePositions(64, "SouthWest");
  /**
   * Positions the handle at the bottom edge of the node.
   */
  public final static HandlePositions SOUTH = new HandlePositions(128, "South");
  /**
   * Positions the handle at the bottom-right corner of the node.
   */
  public final static HandlePositions SOUTH_EAST = new HandlePositions(256, "SouthEast");
  /**
   * Order of this array is the order fromName tests names in; getItems hands out this same array.
   */
  private final static HandlePositions[] items = new HandlePositions[] {NONE, NORTH_WEST, NORTH, NORTH_EAST, WEST, CENTER, EAST, SOUTH_WEST, SOUTH, SOUTH_EAST};

  /**
   * Returns all known items of FlagsEnum.
   */
  protected final HandlePositions[] getItems() {
    return items;
  }

  /**
   * Private, so only the constants above and fromOrdinal's default branch create instances.
   */
  private HandlePositions(int ordinal, String name) {
    super(ordinal, name);
  }

  /**
   * Converts from the given ordinal value to the best enum value representing it.
   * @param ordinal The ordinal value to return the best enum value for.
   */
  protected final HandlePositions fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Converts from the given ordinal value to the best enum value representing it.
   * @param ordinal The ordinal value to return the best enum value for.
   */
  public final static HandlePositions fromOrdinal(int ordinal) {
    HandlePositions tempValue;
    // Only exact constant values match a case. For example, NORTH_WEST plus SOUTH_EAST is 1 + 256
    // = 257, which falls to the default branch and gets a fresh instance with a null name on every
    // call.
    switch(ordinal) {
      case 0:
        return NONE;
      case 1:
        return NORTH_WEST;
      case 2:
        return NORTH;
      case 4:
        return NORTH_EAST;
      case 8:
        return WEST;
      case 16:
        return CENTER;
      case 32:
        return EAST;
      case 64:
        return SOUTH_WEST;
      case 128:
        return SOUTH;
      case 256:
        return SOUTH_EAST;
      default:
        tempValue = new HandlePositions(ordinal, null);
    }
    return tempValue;
  }

  /**
   * Converts from the string representation to the best enum value representing it.
   * @param name The name to return the best enum value for.
   */
  public final static HandlePositions fromName(String name) {
    for(HandlePositions item : items) {
      // Compares each item's toString against name ignoring case; a null name throws
      // NullPointerException on the first comparison.
      if(item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
    }
    // Reached for unknown names, so callers must handle a null result.
    return null;
  }

  public int value() {
    return ordinal();
  }
}
