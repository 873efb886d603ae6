/*
 * Checks that a rectangle lying wholly inside an oriented rectangle whose up vector points to
 * negative x is at distance zero from it.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

import org.junit.jupiter.api.Test;

class RectDistancesTest {

  @Test
  void rectangleInsideBoxTurnedLeftHasDistanceZero() {
    // up (-1,0): the box covers x 90..100 and y 60..100
    YOrientedRectangle box = new YOrientedRectangle(100, 100, 40, 10, -1, 0);

    // The 1 by 1 square spans x 91..92 and y 61..62, inside 90..100 by 60..100.
    assertEquals(0, RectDistances.distanceToOrientedRectangle(new YRectangle(91, 61, 1, 1), box), 1e-9);
  }
}
