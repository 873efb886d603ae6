/*
 * Exercises GeneralPath: round rectangle outlines, clipping, corner smoothing, tangents, JavaFX
 * line groups, matrix transforms, hashing and clearing. Most tests build polylines with the helper
 * below and compare results with isEquivalentTo or exact coordinates, so each expectation can be
 * traced by hand from the listed points.
 */
package com.syvoto.yfiles.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GeneralPathTest {
  /**
   * Turns a flat list x0, y0, x1, y1, ... into one moveTo and a lineTo per later pair; the list
   * needs an even length of at least two, or an index reads past the end.
   */
  private static GeneralPath polyline(double... xy) {
    GeneralPath path = new GeneralPath();
    path.moveTo(xy[0], xy[1]);
    for (int i = 2; i < xy.length; i += 2) {
      path.lineTo(xy[i], xy[i + 1]);
    }
    return path;
  }

  @Test
  void roundRectangleOutlineCutsCorners() {
    // Corner radius 4 on a 20 by 10 box: (0.5, 0.5) lies about 4.95 from the corner arc's center
    // (4, 4), so it falls outside, while (19, 5) on the straight right side is inside.
    GeneralPath path = GeneralPath.createRoundRectanglePath(0, 0, 20, 10, 4);
    assertTrue(path.areaContains(new PointD(10, 5)));
    assertTrue(path.areaContains(new PointD(19, 5)));
    assertFalse(path.areaContains(new PointD(0.5, 0.5)));
    // Rounding only cuts corners, so the bounds still start at x 0 and are 20 wide.
    RectD bounds = path.getBounds();
    assertEquals(0, bounds.x, 1e-4);
    assertEquals(20, bounds.width, 1e-4);
    // the line from the center to the right leaves the outline at x = 20, half-way
    assertEquals(0.5, path.findLineIntersection(new PointD(10, 5), new PointD(30, 5)), 1e-4);
  }

  @Test
  void clipKeepsOnlySegmentsNearTheClip() {
    // Three segments along the x axis: 0 to 10, 10 to 100 and 100 to 110.
    GeneralPath path = polyline(0, 0, 10, 0, 100, 0, 110, 0);
    // A clip touching every segment returns the same instance; the clip spanning y 5 to 15 misses
    // the axis entirely and yields null.
    assertSame(path, path.clipPath(new RectD(-1, -1, 200, 2)));
    assertNull(path.clipPath(new RectD(0, 5, 10, 10)));
    // The clip covers only x -1 to 4, yet the first segment is kept whole up to x 10, so kept
    // segments are not cut at the clip border.
    GeneralPath clipped = path.clipPath(new RectD(-1, -1, 5, 2));
    assertTrue(clipped.isEquivalentTo(polyline(0, 0, 10, 0)));
    // a kept segment after a removed one starts with a move
    GeneralPath end = path.clipPath(new RectD(105, -1, 2, 2));
    assertTrue(end.isEquivalentTo(polyline(100, 0, 110, 0)));
  }

  @Test
  void smoothingRoundsInnerCornersOnly() {
    // The right angle at (10, 0) is replaced by a line ending 2 before it, a quad curve with the
    // corner as control point, and a start 2 after it; the outer end points stay.
    GeneralPath path = polyline(0, 0, 10, 0, 10, 10);
    GeneralPath smoothed = path.createSmoothedPath(2);
    GeneralPath expected = polyline(0, 0, 8, 0);
    expected.quadTo(10, 0, 10, 2);
    expected.lineTo(10, 10);
    assertTrue(smoothed.isEquivalentTo(expected));
    // Radius 0 returns the same path instance instead of a copy.
    assertSame(path, path.createSmoothedPath(0));
  }

  @Test
  void tangentFollowsThePath() {
    // The path is 20 long, so ratio 0.75 lies 15 along it, which is 5 down the second segment at
    // (10, 5), with the direction pointing down.
    GeneralPath path = polyline(0, 0, 10, 0, 10, 10);
    Tangent middle = path.getTangent(0.75);
    assertEquals(10, middle.getPoint().x, 1e-4);
    assertEquals(5, middle.getPoint().y, 1e-4);
    assertEquals(1, middle.getVector().y, 1e-4);
    // Ratio 0.5 on the second segment, from (10, 0) to (10, 10), also lands at y 5.
    Tangent second = path.getTangent(1, 0.5);
    assertEquals(5, second.getPoint().y, 1e-4);
  }

  @Test
  void lineGroupHoldsOneLinePerSegment() {
    // The group starts with a Rectangle and a Line, so the update must replace the child that is
    // not a line and add a third.
    javafx.scene.Group group = new javafx.scene.Group(new javafx.scene.shape.Rectangle(), new javafx.scene.shape.Line());
    GeneralPath triangle = polyline(0, 0, 10, 0, 10, 10);
    // Closing adds the third segment, from (10, 10) back to (0, 0), which becomes the last line in
    // the group.
    triangle.close();
    triangle.updateLineGroup(group, null);
    assertEquals(3, group.getChildren().size());
    javafx.scene.shape.Line closing = (javafx.scene.shape.Line) group.getChildren().get(2);
    assertEquals(10, closing.getStartY(), 0);
    assertEquals(0, closing.getEndX(), 0);
    // A one-segment path shrinks the group to one child, so surplus children are removed.
    polyline(0, 0, 5, 5).updateLineGroup(group, null);
    assertEquals(1, group.getChildren().size());
  }

  @Test
  void transformedCopyAndInPlaceTransformFollowMatrix() {
    Matrix2D shear = new Matrix2D(1, 2, 0, 1, 0, 0);
    // The expected point comes from the matrix itself, so the test does not depend on the order of
    // the six constructor values; copy and in-place transform must both match it.
    PointD expected = shear.transform(new PointD(0, 1));
    GeneralPath copy = polyline(0, 1, 0, 1).createGeneralPath(shear);
    GeneralPath inPlace = polyline(0, 1, 0, 1);
    inPlace.transform(shear);
    assertEquals(expected.x, copy.getLastX(), 1e-6);
    assertEquals(expected.x, inPlace.getLastX(), 1e-6);
  }

  @Test
  void equalPathsHashAlike() {
    // Two separately built paths with the same points must give equal hash codes.
    assertEquals(polyline(0, 0, 1, 2).hashCode(), polyline(0, 0, 1, 2).hashCode());
  }

  @Test
  void clearedPathIgnoresStaleOperations() {
    // After clear, the three earlier points must not count: a lone move and close draw nothing, so
    // the path is not visible.
    GeneralPath path = polyline(0, 0, 1, 0, 2, 0);
    path.clear();
    path.moveTo(0, 0);
    path.close();
    assertFalse(path.isVisible());
  }
}
