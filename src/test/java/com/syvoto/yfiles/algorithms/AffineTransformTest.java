/*
 * Checks that shear(2, 0) maps (0, 1) to (2, 1): x gains twice y, while y is unchanged.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AffineTransformTest {
  @Test
  void horizontalShearMovesXByY() {
    AffineTransform t = new AffineTransform();
    t.shear(2, 0);
    Point2D p = t.transform(new Point2D(0, 1), null);
    assertEquals(2, p.getX(), 1e-9);
    assertEquals(1, p.getY(), 1e-9);
  }
}
