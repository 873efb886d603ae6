/*
 * Checks that each SnapState snap call moves one coordinate and adds to the snap type, from
 * NOT_SNAPPED to SNAPPED_X to SNAPPED_XY, and that the effective SnapContext for null and the
 * empty input mode context is disabled and returns moves unchanged.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.PointD;

import org.junit.jupiter.api.Test;

class SnapStateTest {
  @Test
  void snappingEachAxisMovesOnlyThatCoordinateAndRecordsIt() {
    SnapState state = new SnapState(new PointD(3, 4));
    assertEquals(SnapTypes.NOT_SNAPPED, state.getSnapType());

    state.snapX(10);
    assertEquals(new PointD(10, 4), state.getLocation());
    assertEquals(SnapTypes.SNAPPED_X, state.getSnapType());

    state.snapY(20);
    assertEquals(new PointD(10, 20), state.getLocation());
    assertEquals(SnapTypes.SNAPPED_XY, state.getSnapType());
  }

  @Test
  void aDisabledSnapContextLeavesTheLocationAsItIs() {
    SnapContext context = SnapContext.getEffective(null, SimpleInputModeContext.EMPTY);
    assertEquals(false, context.isEnabled());
    assertEquals(new PointD(7, 8), context.handleMove(new PointD(7, 8)).getLocation());
  }
}
