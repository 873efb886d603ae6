/*
 * Checks point hit tests against polylines and segments, containment, hit tests and line exits for
 * round rectangles and ellipses, and growing a MutableRectangle through IReshapeable and
 * RectangleExtensions.add.
 */
package com.syvoto.yfiles.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class GeomUtilitiesTest {
  @Test
  void pointHitsPolylineWithinTolerance() {
    // (5, 1) lies exactly 1 from the first segment on y 0, so tolerance 1 hits and 0.9 misses.
    PointD p = new PointD(5, 1);
    Iterable<IPoint> line = Arrays.<IPoint>asList(new PointD(0, 0), new PointD(10, 0), new PointD(10, 10));
    assertTrue(p.hitsPolyline(line, 1));
    assertFalse(p.hitsPolyline(line, 0.9));
    // (11, 5) lies 1 to the side of the vertical segment, within tolerance 1.
    assertTrue(new PointD(11, 5).hitsLineSegment(new PointD(10, 0), new PointD(10, 10), 1));
    // beyond the end of the segment the distance to the end point counts
    assertFalse(new PointD(10, 11.5).hitsLineSegment(new PointD(10, 0), new PointD(10, 10), 1));
  }

  @Test
  void roundRectangleCornersAreCutOff() {
    // With radius 3 the corner arc centers on (3, 3): (0.5, 0.5) is about 3.54 from it and
    // outside, (1, 1) about 2.83 and inside, and tolerance 1 makes the outside point a hit.
    IRectangle r = new MutableRectangle(0, 0, 10, 10);
    assertTrue(GeomUtilities.roundRectContains(new PointD(5, 0), r, 3));
    assertFalse(GeomUtilities.roundRectContains(new PointD(0.5, 0.5), r, 3));
    assertTrue(GeomUtilities.roundRectContains(new PointD(1, 1), r, 3));
    assertTrue(GeomUtilities.roundRectIsHit(new PointD(0.5, 0.5), r, 3, 1));
    // The ray from the center toward (-5, -5) leaves through that arc at 3 - 3 times sqrt(0.5) on
    // both axes.
    PointD exit = GeomUtilities.findeLineIntersectionWithRoundRect(new PointD(5, 5), new PointD(-5, -5), r, 3);
    double c = 3 - 3 * Math.sqrt(0.5);
    assertEquals(c, exit.x, 1e-9);
    assertEquals(c, exit.y, 1e-9);
  }

  @Test
  void ellipseContainmentAndExit() {
    // The ellipse has center (10, 5) and radii 10 and 5: (19, 5) gives 0.81 and is inside, (19, 9)
    // gives 0.81 + 0.64 = 1.45 and is outside.
    RectD bounds = new RectD(0, 0, 20, 10);
    assertTrue(GeomUtilities.ellipseContains(bounds, new PointD(19, 5), 0));
    assertFalse(GeomUtilities.ellipseContains(bounds, new PointD(19, 9), 0));
    assertEquals(new PointD(20, 5), GeomUtilities.findEllipseLineIntersection(bounds, new PointD(10, 5), new PointD(30, 5)));
  }

  @Test
  void mutableRectangleReshapesThroughInterface() {
    MutableRectangle r = new MutableRectangle();
    ((IReshapeable) r).reshape(1, 2, 3, 4);
    assertEquals(new RectD(1, 2, 3, 4), r.toRectD());
    // Adding (10, 0) to the box x 1 to 4, y 2 to 6 widens it to x 1 to 10 and lifts its top to 0,
    // so it becomes 9 by 6.
    RectangleExtensions.add(r, new PointD(10, 0));
    assertEquals(new RectD(1, 0, 9, 6), r.toRectD());
  }
}
