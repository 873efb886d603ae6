/*
 * Tests transforming and rebuilding a GeneralPath. The first test rotates a one-segment path both
 * in place and as a copy, and expects both to end where the matrix sends (2, 1). The second test
 * clears a drawn path and checks that a path rebuilt from only a move and a close is not visible.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.PointD;
import org.junit.jupiter.api.Test;

class GeneralPathTest {
  @Test
  void rotatedPathFollowsTheMatrix() {
    GeneralPath path = new GeneralPath();
    path.moveTo(0, 0);
    path.lineTo(2, 1);
    Matrix2D rotation = new Matrix2D(0, 1, -1, 0, 0, 0);
    PointD expected = rotation.transform(new PointD(2, 1));
    // The copy is made before the in-place transform, so both paths start from the same
    // untransformed points.
    GeneralPath copy = path.createGeneralPath(rotation);
    path.transform(rotation);
    assertEquals(expected.x, path.getLastX(), 1e-6);
    assertEquals(expected.y, path.getLastY(), 1e-6);
    assertEquals(expected.x, copy.getLastX(), 1e-6);
    assertEquals(expected.y, copy.getLastY(), 1e-6);
  }

  @Test
  void rebuiltPathWithoutLinesIsInvisible() {
    GeneralPath path = new GeneralPath();
    path.moveTo(0, 0);
    path.lineTo(10, 0);
    path.lineTo(10, 10);
    path.clear();
    path.moveTo(0, 0);
    path.close();
    assertFalse(path.isVisible());
  }
}
