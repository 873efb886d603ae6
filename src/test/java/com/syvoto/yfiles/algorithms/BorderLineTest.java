/*
 * Tests that BorderLine merges keep the larger or smaller value per range, and that distances
 * between lines are measured. It also checks that growing extends a line's reach.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BorderLineTest {

  @Test
  void mergedLinesKeepTheLargerValueAndMeasureTheGap() {
    BorderLine east = new BorderLine(0, 10, 5);
    // Raising 4 to 6 to value 8 and merging a line at 2 over 8 to 20 gives maximum 8 and minimum
    // 2.
    east.setMaxValue(4, 6, 8);
    east.mergeWithMax(new BorderLine(8, 20, 2));
    assertEquals(8, east.getMaxValue());
    assertEquals(2, east.getMinValue());

    BorderLine west = new BorderLine(0, 20, 12);
    // Over the shared range, the smallest gap is west's 12 minus east's 8, so 4.
    assertEquals(4, east.getDistanceTo(west));
    west.addOffset(100);
    // Shifted by 100, west no longer overlaps east, so the distance is infinite.
    assertEquals(Double.POSITIVE_INFINITY, east.getDistanceTo(west));
  }

  @Test
  void slopedLinesCrossWhenMerged() {
    BorderLine rising = new BorderLine(0, 10, 0, 10);
    // The rising and falling lines over 0 to 10 meet at 5, so their minimum peaks there.
    rising.mergeWithMin(new BorderLine(0, 10, 10, 0));
    assertEquals(5, rising.getMaxValue(), 1e-9);
    assertEquals(0, rising.getMinValue(), 1e-9);
  }

  @Test
  void grownLineReachesFurther() {
    BorderLine line = new BorderLine(0, 10, 3);
    // After growing, the line reaches the probe at -2 to -1, giving 7 minus 3, so 4; it still does
    // not reach 16 to 20.
    line.grow(2, 5, true);
    BorderLine probe = new BorderLine(-2, -1, 7);
    assertEquals(4, line.getDistanceTo(probe));
    assertEquals(Double.POSITIVE_INFINITY, line.getDistanceTo(new BorderLine(16, 20, 0)));
  }
}
