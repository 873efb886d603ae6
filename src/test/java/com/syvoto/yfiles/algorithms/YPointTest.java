/*
 * Checks that YPoint treats x values of 0.0 and -0.0 as equal and gives both points the same hash
 * code.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class YPointTest {
  @Test
  void equalPointsWithSignedZeroHashAlike() {
    YPoint p = new YPoint(0.0, 1);
    YPoint q = new YPoint(-0.0, 1);
    assertEquals(p, q);
    assertEquals(p.hashCode(), q.hashCode());
  }
}
