/*
 * Drives a CompositePositionHandler by drag and by setPosition: a located movable gets each move's
 * displacement through its delta callback, and repeated setPosition calls to one target move a
 * registered MutablePoint only once.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;

import org.junit.jupiter.api.Test;

class CompositePositionHandlerTest {
  @Test
  void locatedMovableFollowsTheDragDisplacementNotTheCompositeCoordinates() {
    final MutablePoint box = new MutablePoint(10, 20);
    CompositePositionHandler<String> handler = new CompositePositionHandler<String>();
    handler.addLocatedMovable("box", box, delta -> {
      box.setX(box.getX() + delta.x);
      box.setY(box.getY() + delta.y);
      return true;
    });

    handler.initializeDrag(SimpleInputModeContext.EMPTY);
    handler.handleMove(SimpleInputModeContext.EMPTY, new PointD(0, 0), new PointD(5, 0));
    assertEquals(new PointD(15, 20), box.toPointD());
    // The new location (7, 3) is again measured from the drag start, so the callback gets only the
    // increment (2, 3) and the box ends at (10, 20) plus (7, 3), which is (17, 23).
    handler.handleMove(SimpleInputModeContext.EMPTY, new PointD(0, 0), new PointD(7, 3));
    assertEquals(new PointD(17, 23), box.toPointD());
  }

  @Test
  void setPositionToTheSameTargetTwiceMovesOnlyOnce() {
    MutablePoint point = new MutablePoint(20, 30);
    CompositePositionHandler<String> handler = new CompositePositionHandler<String>();
    handler.addMutablePoint("point", point);

    handler.setPosition(new PointD(5, 5));
    // The composite already stands at (5, 5) after the first call, so this call moves by zero and
    // the point ends at (20, 30) plus (5, 5).
    handler.setPosition(new PointD(5, 5));
    assertEquals(new PointD(25, 35), point.toPointD());
    assertEquals(new PointD(5, 5), handler.toPointD());
  }
}
