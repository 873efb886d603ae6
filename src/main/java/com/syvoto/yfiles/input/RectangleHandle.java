package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IMutableRectangle;

/**
 * Helpers for the handles at the nine positions of a rectangle. The positions are numbered row by
 * row from the top-left (0) to the bottom-right (8); 4 is the center.
 */
public final class RectangleHandle {
  /**
   * The eight positions on the border of a rectangle.
   */
  public static final HandlePositions BORDER = HandlePositions.fromOrdinal(1 | 2 | 4 | 8 | 32 | 64 | 128 | 256);

  /**
   * The four corners of a rectangle.
   */
  public static final HandlePositions CORNERS = HandlePositions.fromOrdinal(1 | 4 | 64 | 256);

  private RectangleHandle() {
  }

  /**
   * Returns the number of a single position, from 0 (top-left) to 8 (bottom-right), or -1 for any
   * other value.
   * @param position a single position
   * @return the number of the position
   */
  public static byte getIndex(HandlePositions position) {
    int value = position.ordinal();
    for (byte index = 0; index < 9; index++) {
      if (value == 1 << index) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Returns the handle type for the position with the given number: the given type with the
   * offsets that move the handle out of the rectangle on the sides the position lies on.
   * @param index the number of the position
   * @param type the handle type
   * @return the handle type with its offsets
   */
  public static HandleType getHandleType(byte index, HandleType type) {
    HandleType result = type;
    if (index >= 0 && index <= 2) {
      result = result.or(HandleType.OFFSET_NORTH);
    }
    if (index >= 6 && index <= 8) {
      result = result.or(HandleType.OFFSET_SOUTH);
    }
    if (index == 0 || index == 3 || index == 6) {
      result = result.or(HandleType.OFFSET_WEST);
    }
    if (index == 2 || index == 5 || index == 8) {
      result = result.or(HandleType.OFFSET_EAST);
    }
    return result;
  }

  /**
   * Creates a handle that reshapes the rectangle from the given position.
   * @param position a single position
   * @param rectangle the rectangle, which is also reshaped
   * @return the handle
   */
  public static IHandle create(HandlePositions position, IMutableRectangle rectangle) {
    return ReshapeableHandle.create(position, rectangle);
  }
}
