package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Describes the type of object the mouse input should stick to.
 */
@SuppressWarnings("SpellCheckingInspection")
public final class GridSnapTypes extends FlagsEnum<GridSnapTypes> {
  /**
   Specifies 0, which represents no flag.
   */
  public static final GridSnapTypes NONE = new GridSnapTypes(0x0000, "NONE");
  /**
   Specifies snapping to grid lines that are horizontal.
   */
  public static final GridSnapTypes HORIZONTAL_LINES = new GridSnapTypes(0x0001, "HORIZONTAL_LINES");
  /**
   Specifies snapping to grid lines that are vertical.
   */
  public static final GridSnapTypes VERTICAL_LINES = new GridSnapTypes(0x0002, "VERTICAL_LINES");
  /**
   Specifies snapping to grid lines that are horizontal or vertical.
   */
  public static final GridSnapTypes LINES = new GridSnapTypes(GridSnapTypes.HORIZONTAL_LINES.value() | GridSnapTypes.VERTICAL_LINES.value(), "LINES");
  /**
   Specifies snapping to grid points
   */
  public static final GridSnapTypes GRID_POINTS = new GridSnapTypes(0x0004, "GRID_POINTS");
  /**
   Specifies 7, which represents all flags.
   */
  public static final GridSnapTypes ALL = new GridSnapTypes(GridSnapTypes.LINES.value() | GridSnapTypes.GRID_POINTS.value(), "ALL");

  /**
   @param optionValue Specifies the option as an integer value.
   @param optionName The name of the option.
   */
  private GridSnapTypes(int optionValue, String optionName) {
    super(optionValue, optionName);
  }

  private static final GridSnapTypes[] items = new GridSnapTypes[] {
    GridSnapTypes.NONE,
    GridSnapTypes.HORIZONTAL_LINES,
    GridSnapTypes.VERTICAL_LINES,
    GridSnapTypes.LINES,
    GridSnapTypes.GRID_POINTS,
    GridSnapTypes.ALL
  };
  @Override
  protected final GridSnapTypes[] getItems() {
    return items;
  }

  @Override
  protected final GridSnapTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  public static final GridSnapTypes fromOrdinal(int ordinal) {
    switch (ordinal) {
      case 0x0000: return GridSnapTypes.NONE;
      case 0x0001: return GridSnapTypes.HORIZONTAL_LINES;
      case 0x0002: return GridSnapTypes.VERTICAL_LINES;
      case 0x0003: return GridSnapTypes.LINES;
      case 0x0004: return GridSnapTypes.GRID_POINTS;
      case 0x0007: return GridSnapTypes.ALL;
      // An unnamed combination such as 5 (HORIZONTAL_LINES | GRID_POINTS) gets a new instance with
      // a null name and is not in items.
      default: return new GridSnapTypes(ordinal, null);
    }
  }

  /**
   Gets the enum value by its string representation.
   @param value The string representation of the enum value.
   @return The enum value
   */
  public static final GridSnapTypes fromName(String value){
    // Only the six named constants are searched. A null value makes compareToIgnoreCase throw, and
    // an unknown name returns null.
    for (GridSnapTypes item : GridSnapTypes.items) {
      if(item.toString().compareToIgnoreCase(value) == 0) {
        return item;
      }
    }
    return null;
  }

  public int value() {
    // The ordinal is the flag bit value, for example 3 for LINES, not a position in the items
    // array.
    return this.ordinal();
  }
}
