/*
 * Checks RectD arithmetic: union with rectangles and points, containment with and without a
 * tolerance, intersection with plain and oriented rectangles, where a line from an inner point
 * leaves the border, bounds after a rotation, and the infinite rectangle.
 */
package com.syvoto.yfiles.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RectDTest {
  @Test
  void unionIgnoresEmptyAndGrowsToPoints() {
    RectD r = new RectD(0, 0, 10, 10);
    // Adding EMPTY returns the same instance; the union with (5, 5, 10, 7) reaches x 15 and y 12;
    // a point added to EMPTY gives a zero-size box there, and (-2, 5) only extends the left side.
    assertSame(r, RectD.add(r, RectD.EMPTY));
    assertEquals(new RectD(0, 0, 15, 12), RectD.add(r, new RectD(5, 5, 10, 7)));
    assertEquals(new RectD(3, 4, 0, 0), RectD.add(RectD.EMPTY, new PointD(3, 4)));
    assertEquals(new RectD(-2, 0, 12, 10), RectD.add(r, new PointD(-2, 5)));
  }

  @Test
  void containmentIncludesBorderButNotEmpty() {
    RectD r = new RectD(0, 0, 10, 5);
    // The border point (10, 5) counts, (10.1, 5) misses unless tolerance 0.2 covers the gap, and a
    // negative size contains nothing, not even its own origin.
    assertTrue(r.contains(new PointD(10, 5)));
    assertFalse(r.contains(new PointD(10.1, 5)));
    assertTrue(r.contains(new PointD(10.1, 5), 0.2));
    assertFalse(new RectD(0, 0, -1, -1).contains(new PointD(0, 0)));
  }

  @Test
  void intersectsRectanglesAndOrientedRectangles() {
    RectD r = new RectD(0, 0, 10, 10);
    // Touching only at corner (10, 10) counts as intersecting; a 0.5 gap does not.
    assertTrue(r.intersects(new RectD(10, 10, 5, 5)));
    assertFalse(r.intersects(new RectD(10.5, 0, 5, 5)));
    // a thin strip along the line x + y = 21, just beyond the corner (10,10)
    double d = Math.sqrt(0.5);
    OrientedRectangle strip = new OrientedRectangle(0, 21, 21 / d, 0.5, -d, -d);
    // its bounding box overlaps r, but the strip itself does not
    assertTrue(OrientedRectangleExtensions.getBounds(strip).intersects(r));
    // The gap between corner (10, 10) and the strip is under 0.5, so tolerance 0 misses it and
    // tolerance 0.5 bridges it.
    assertFalse(r.intersects(strip, 0));
    assertTrue(r.intersects(strip, 0.5));
    assertTrue(r.intersects(new OrientedRectangle(5, 5, 2, 2, -d, -d), 0));
  }

  @Test
  void lineIntersectionLiesOnBorder() {
    RectD r = new RectD(0, 0, 10, 10);
    // From the center (5, 5), the ray right leaves at (10, 5) and the diagonal leaves exactly at
    // corner (0, 0); with both points outside the rectangle, the result is null.
    assertEquals(new PointD(10, 5), r.findLineIntersection(new PointD(5, 5), new PointD(20, 5)));
    assertEquals(new PointD(0, 0), r.findLineIntersection(new PointD(5, 5), new PointD(-5, -5)));
    assertNull(r.findLineIntersection(new PointD(20, 20), new PointD(30, 30)));
  }

  @Test
  void transformedBoundsCoverRotatedCorners() {
    // A quarter turn maps corners (0, 0), (4, 0), (4, 2), (0, 2) to (0, 0), (0, 4), (-2, 4), (-2,
    // 0), so the bounds are x -2 to 0 and y 0 to 4.
    Matrix2D m = Matrix2D.createRotateInstance(Math.PI / 2);
    RectD t = new RectD(0, 0, 4, 2).getTransformed(m);
    assertEquals(-2, t.x, 1e-9);
    assertEquals(0, t.y, 1e-9);
    assertEquals(2, t.width, 1e-9);
    assertEquals(4, t.height, 1e-9);
  }

  @Test
  void infiniteRectangleContainsFiniteOne() {
    assertTrue(RectD.INFINITE.contains(new RectD(0, 0, 10, 5)));
  }
}
