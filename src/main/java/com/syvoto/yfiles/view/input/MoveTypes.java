package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Defines movement constraints.
 */
public final class MoveTypes extends FlagsEnum<MoveTypes> {

  /**
   * Does not support any movement.
   */
  public static final MoveTypes FIXED = new MoveTypes(0, "FIXED");

  /**
   * Only supports movement along the X axis.
   */
  public static final MoveTypes LINEAR_MOVE_X = new MoveTypes(1, "LINEAR_MOVE_X");
  /**
   * Only supports movement along the Y axis.
   */
  public static final MoveTypes LINEAR_MOVE_Y = new MoveTypes(2, "LINEAR_MOVE_Y");
  /**
   * Supports only movement along the X and Y axes.
   */
  public static final MoveTypes LINEAR_MOVE = new MoveTypes(3, "LINEAR_MOVE");

  /**
   * Supports only arbitrary movement along the X axis.
   */
  public static final MoveTypes ARBITRARY_MOVE_X = new MoveTypes(4, "ARBITRARY_MOVE_X");
  /**
   * Supports only arbitrary movement along the Y axis.
   */
  public static final MoveTypes ARBITRARY_MOVE_Y = new MoveTypes(8, "ARBITRARY_MOVE_Y");
  /**
   * Allows for arbitrary movement along both axes.
   */
  public static final MoveTypes ARBITRARY_MOVE = new MoveTypes(12, "ARBITRARY_MOVE");

  /**
   * Movement along the X axis: the combination of {@link #LINEAR_MOVE_X} and {@link #ARBITRARY_MOVE_X}.
   */
  public static final MoveTypes MOVEMENT_X = new MoveTypes(MoveTypes.LINEAR_MOVE_X.value() | MoveTypes.ARBITRARY_MOVE_X.value(), "MOVEMENT_X");
  /**
   * Movement along the Y axis: the combination of {@link #LINEAR_MOVE_Y} and {@link #ARBITRARY_MOVE_Y}.
   */
  public static final MoveTypes MOVEMENT_Y = new MoveTypes(MoveTypes.LINEAR_MOVE_Y.value() | MoveTypes.ARBITRARY_MOVE_Y.value(), "MOVEMENT_Y");

  /**
   * Gets the set of defined flags.
   */
  @Override
  protected final MoveTypes[] getItems() {
    // The named flags only. Ad-hoc combinations made in fromOrdinal are not in this list.
    return items;
  }

  private MoveTypes(final int value, final String name) {
    super(value, name);
  }

  /**
   * Gets the FlagsEnum item with the specified value.
   * @param value A number.
   * @return The MoveTypes value.
   */
  @Override
  protected final MoveTypes fromOrdinalImpl(final int value) {
    // Goes through fromOrdinal, so the shared constants are reused wherever a known value appears.
    return MoveTypes.fromOrdinal(value);
  }

  /**
   * Gets the MoveTypes item with the specified value.
   * @param value A number.
   * @return The MoveTypes value.
   */
  public static final MoveTypes fromOrdinal(final int value) {
    MoveTypes tmp = null;
    switch (value) {
      case 0:
        tmp = MoveTypes.FIXED;
        break;
      case 1:
        tmp = MoveTypes.LINEAR_MOVE_X;
        break;
      case 2:
        tmp = MoveTypes.LINEAR_MOVE_Y;
        break;
      case 3:
        tmp = MoveTypes.LINEAR_MOVE;
        break;
      case 4:
        tmp = MoveTypes.ARBITRARY_MOVE_X;
        break;
      case 8:
        tmp = MoveTypes.ARBITRARY_MOVE_Y;
        break;
      // 5 is 1|4 (LINEAR_MOVE_X with ARBITRARY_MOVE_X), and 10 is 2|8 for the Y axis.
      case 5:
        tmp = MoveTypes.MOVEMENT_X;
        break;
      case 10:
        tmp = MoveTypes.MOVEMENT_Y;
        break;
      case 12:
        tmp = MoveTypes.ARBITRARY_MOVE;
        break;
    }
    if (tmp == null) {
      // An unnamed combination such as 15 gets a new instance with a null name each time, so
      // identity comparison with == fails for it.
      tmp = new MoveTypes(value, null);
    }
    return tmp;
  }

  /**
   * fromName searches only these. It matches case-insensitively against their names, so "fixed"
   * finds FIXED.
   */
  private static final MoveTypes[] items = new MoveTypes[] { MoveTypes.FIXED, MoveTypes.LINEAR_MOVE_X, MoveTypes.LINEAR_MOVE_Y, MoveTypes.LINEAR_MOVE, MoveTypes.ARBITRARY_MOVE_X, MoveTypes.ARBITRARY_MOVE_Y, MoveTypes.ARBITRARY_MOVE, MoveTypes.MOVEMENT_X, MoveTypes.MOVEMENT_Y };

  /**
   * Gets the MoveTypes item with the specified name.
   * @param name A string.
   * @return The MoveTypes value, or <code>null</code> if there is none with that name.
   */
  public static final MoveTypes fromName(final String name) {
    for (final MoveTypes flag : MoveTypes.items) {
      if (flag.toString().compareToIgnoreCase(name) == 0) {
        return flag;
      }
    }
    return null;
  }

  public int value() {
    // The flag bits are kept as the ordinal, so value() and ordinal() are the same number.
    return ordinal();
  }
}
