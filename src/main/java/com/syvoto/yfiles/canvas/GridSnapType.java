package com.syvoto.yfiles.canvas;

import com.syvoto.util.FlagsEnum;

/**
 * What moved items snap to on a grid, as flags that may be combined.
 */
public final class GridSnapType extends FlagsEnum<GridSnapType> {
  /**
   * Nothing snaps to the grid.
   */
  public static final GridSnapType NONE = new GridSnapType(0, "NONE");

  /**
   * Items snap to the horizontal grid lines.
   */
  public static final GridSnapType HORIZONTAL_LINES = new GridSnapType(1, "HORIZONTAL_LINES");

  /**
   * Items snap to the vertical grid lines.
   */
  public static final GridSnapType VERTICAL_LINES = new GridSnapType(2, "VERTICAL_LINES");

  /**
   * Items snap to the horizontal and the vertical grid lines.
   */
  public static final GridSnapType LINES = new GridSnapType(3, "LINES");

  /**
   * Items snap to the grid points, where the lines cross.
   */
  public static final GridSnapType GRID_POINTS = new GridSnapType(4, "GRID_POINTS");

  private static final GridSnapType[] values = new GridSnapType[] { NONE, HORIZONTAL_LINES, VERTICAL_LINES, LINES, GRID_POINTS };

  @Override
  protected final GridSnapType[] getItems() {
    return values;
  }

  private GridSnapType(int ord, String name) {
    super(ord, name);
  }

  @Override
  protected final GridSnapType fromOrdinalImpl(int ord) {
    return fromOrdinal(ord);
  }

  public static final GridSnapType fromName(String name) {
    for (GridSnapType value : values) {
      if (value.toString().compareToIgnoreCase(name) == 0) {
        return value;
      }
    }
    return null;
  }

  public int value() {
    return ordinal();
  }

  public static final GridSnapType fromOrdinal(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return HORIZONTAL_LINES;
      case 2: return VERTICAL_LINES;
      case 3: return LINES;
      case 4: return GRID_POINTS;
      default: return new GridSnapType(value, null);
    }
  }
}
