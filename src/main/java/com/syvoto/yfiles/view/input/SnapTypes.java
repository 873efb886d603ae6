package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The directions in which a point was snapped.
 */
public final class SnapTypes extends FlagsEnum<SnapTypes> {
  /**
   * Not snapped.
   */
  public static final SnapTypes NOT_SNAPPED = new SnapTypes(0, "NOT_SNAPPED");

  /**
   * Snapped in the x direction.
   */
  public static final SnapTypes SNAPPED_X = new SnapTypes(1, "SNAPPED_X");

  /**
   * Snapped in the y direction.
   */
  public static final SnapTypes SNAPPED_Y = new SnapTypes(2, "SNAPPED_Y");

  /**
   * Snapped in both directions.
   */
  public static final SnapTypes SNAPPED_XY = new SnapTypes(3, "SNAPPED_XY");

  /**
   * Declared below the constants, so that it holds them and not nulls.
   */
  private static final SnapTypes[] allTypes = new SnapTypes[]{ NOT_SNAPPED, SNAPPED_X, SNAPPED_Y, SNAPPED_XY };

  private SnapTypes(int ordinal, String name) {
    super(ordinal, name);
  }

  @Override
  protected final SnapTypes[] getItems() {
    return allTypes;
  }

  @Override
  protected final SnapTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Returns the constant with the given value, or a new unnamed value for a combination of flags.
   */
  public static final SnapTypes fromOrdinal(int ordinal) {
    for (SnapTypes item : allTypes) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    return new SnapTypes(ordinal, null);
  }
}
