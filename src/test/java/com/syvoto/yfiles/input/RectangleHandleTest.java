/*
 * Pins down how RectangleHandle numbers the nine handle positions, which bits the BORDER mask
 * holds, and which bits a handle type built from a position index carries.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RectangleHandleTest {
  @Test
  void positionsAreNumberedRowByRow() {
    // Numbering runs 0 to 8 row by row from the north-west, so CENTER is 4 and EAST is 5; a set of
    // several positions such as CORNERS has no index and gives -1.
    assertEquals(0, RectangleHandle.getIndex(HandlePositions.NORTH_WEST));
    assertEquals(4, RectangleHandle.getIndex(HandlePositions.CENTER));
    assertEquals(5, RectangleHandle.getIndex(HandlePositions.EAST));
    assertEquals(8, RectangleHandle.getIndex(HandlePositions.SOUTH_EAST));
    assertEquals(-1, RectangleHandle.getIndex(RectangleHandle.CORNERS));
  }

  @Test
  void theBorderHoldsEverythingButTheCenter() {
    assertEquals(HandlePositions.NONE, RectangleHandle.BORDER.and(HandlePositions.CENTER));
    assertEquals(HandlePositions.NORTH, RectangleHandle.BORDER.and(HandlePositions.NORTH));
    // Index 2 is the north-east corner, so the type carries both the north and the east offset
    // bits along with RESIZE.
    HandleType corner = RectangleHandle.getHandleType((byte) 2, HandleType.RESIZE);
    assertTrue(corner.and(HandleType.OFFSET_NORTH).equals(HandleType.OFFSET_NORTH));
    assertTrue(corner.and(HandleType.OFFSET_EAST).equals(HandleType.OFFSET_EAST));
    assertEquals(HandleType.RESIZE, corner.and(HandleType.TYPE_MASK));
  }
}
