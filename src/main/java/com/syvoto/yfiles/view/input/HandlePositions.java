/*
 * Defines handle positions around a rectangle as bit flags. Each single position owns one bit,
 * from NORTH_WEST 1 to SOUTH_EAST 256, and the named unions such as CORNERS and ALL are built by
 * OR-ing the value() of those singles. The constants, the allPositions array and the two lookup
 * methods form one table: fromOrdinal maps a number back to its constant, fromName scans the
 * array, and value() exposes the number used for combining. Static fields initialise in textual
 * order, so the singles must stay above the unions that read them, and the array must stay below
 * every constant it lists.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * In <code>HandlePositions</code>, the positions of handles relative to the
 * bounds of a rectangle are defined.
 *
 * @see IHandle
 * @see HandleTypes
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class HandlePositions extends FlagsEnum<HandlePositions> {

  /**
   * Value <code>None</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions NONE = new HandlePositions(0, "None");

  /**
   * Value <code>NorthWest</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions NORTH_WEST = new HandlePositions(1, "NorthWest");

  /**
   * Value <code>North</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions NORTH = new HandlePositions(2, "North");

  /**
   * Value <code>NorthEast</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions NORTH_EAST = new HandlePositions(4, "NorthEast");

  /**
   * Value <code>West</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions WEST = new HandlePositions(8, "West");

  /**
   * Value <code>Center</code> that indicates the center of the rectangle
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions CENTER = new HandlePositions(16, "Center");

  /**
   * Value <code>East</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions EAST = new HandlePositions(32, "East");

  /**
   * Value <code>SouthWest</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions SOUTH_WEST = new HandlePositions(64, "SouthWest");

  /**
   * Value <code>South</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions SOUTH = new HandlePositions(128, "South");

  /**
   * Value <code>SouthEast</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions SOUTH_EAST = new HandlePositions(256, "SouthEast");

  /**
   * Combination <code>Corners</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions CORNERS = new HandlePositions(NORTH_EAST.value() | NORTH_WEST.value() | SOUTH_EAST
      .value() | SOUTH_WEST.value(), "CORNERS");

  /**
   * Combination of values.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions HORIZONTAL = new HandlePositions(EAST.value() | WEST.value(), "HORIZONTAL");

  /**
   * Combination of values.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions VERTICAL = new HandlePositions(NORTH.value() | SOUTH.value(), "VERTICAL");

  /**
   * Combination <code>Border</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions BORDER = new HandlePositions(CORNERS.value() | HORIZONTAL.value() | VERTICAL
      .value(), "BORDER");

  /**
   * Combination <code>All</code>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final HandlePositions ALL = new HandlePositions(BORDER.value() | CENTER.value(), "ALL");


  /**
   * Returns an array with all enumeration values of the enum.
   *
   * @return The array containing all enumeration values.
   */
  @Override
  protected final HandlePositions[] getItems() {
    // Returns the shared static array itself, not a copy, so writing into the result changes what
    // fromName finds later.
    return allPositions;
  }

  /**
   * Holds every named constant, singles first and unions last. It is the only place fromName
   * searches, so a constant added above must also be added here.
   */
  private static final HandlePositions[] allPositions = new HandlePositions[]{
      NONE,
      NORTH_WEST,
      NORTH,
      NORTH_EAST,
      WEST,
      CENTER,
      EAST,
      SOUTH_WEST,
      SOUTH,
      SOUTH_EAST,
      CORNERS,
      HORIZONTAL,
      VERTICAL,
      BORDER,
      ALL
  };

  /**
   * The constructor is private, so instances come only from the constants or from fromOrdinal; the
   * name is null for unnamed combinations.
   */
  private HandlePositions(int ordinal, String name) {
    super(ordinal, name);
  }

  /**
   * Returns the enumeration value that corresponds to a given ordinal value if it exists.
   *
   * @param ordinal The ordinal value.
   * @return The enumeration value with this ordinal value.
   */
  @Override
  protected final HandlePositions fromOrdinalImpl(int ordinal) {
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
  public static final HandlePositions fromOrdinal(int ordinal) {
    switch (ordinal) {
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
      // 325 = NORTH_WEST 1 + NORTH_EAST 4 + SOUTH_WEST 64 + SOUTH_EAST 256, the value CORNERS is
      // built from; these literals must change together with the OR expressions above.
      case 325:
        return CORNERS;
      // 40 = WEST 8 + EAST 32, the HORIZONTAL union.
      case 40:
        return HORIZONTAL;
      // 130 = NORTH 2 + SOUTH 128, the VERTICAL union.
      case 130:
        return VERTICAL;
      // 495 = CORNERS 325 + HORIZONTAL 40 + VERTICAL 130, which is every single bit except CENTER
      // 16.
      case 495:
        return BORDER;
      // 511 = BORDER 495 + CENTER 16, so all nine bits are set.
      case 511:
        return ALL;
    }
    // Any other number, such as NORTH_WEST | CENTER = 17, gets a fresh unnamed instance on every
    // call, so two results for 17 are different objects; compare such values through value(), not
    // ==.
    return new HandlePositions(ordinal, null);
  }

  /**
   * Returns the enumeration value that corresponds to a given name if it exists.
   *
   * @param name The name to search for.
   * @return The enumeration value with this name.
   */
  public static final HandlePositions fromName(String name) {
    // Searches only the named constants, so an unnamed combination produced by fromOrdinal is
    // never returned here.
    for (HandlePositions item : allPositions) {
      // Case is ignored and the match is made against each item's toString(). A null name makes
      // String.compareToIgnoreCase throw NullPointerException at the first item.
      if (item.toString().compareToIgnoreCase(name) == 0)
        return item;
    }
    // No match gives null, not NONE, so callers must check for null.
    return null;
  }

  /**
   * Converts this HandlePositions into an instance of type int.
   *
   * @return Returns this BitMask as an int.
   */
  public int value() {
    // Exposes ordinal() under a name suited to bit arithmetic; the union constants above are
    // computed from it.
    return ordinal();
  }
}
