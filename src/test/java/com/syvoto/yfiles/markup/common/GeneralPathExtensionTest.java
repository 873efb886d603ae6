/*
 * Builds a closed path with a move, a line, a quadratic, a cubic and a close. It wraps the path in
 * GeneralPathExtension and checks that provideValue with an empty lookup yields an equivalent
 * path.
 */
package com.syvoto.yfiles.markup.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.ILookup;

import org.junit.jupiter.api.Test;

class GeneralPathExtensionTest {

  @Test
  void everySegmentKindSurvivesTheRoundTripThroughMarkupItems() {
    GeneralPath path = new GeneralPath();
    path.moveTo(0, 0);
    path.lineTo(10, 0);
    path.quadTo(15, 5, 10, 10);
    path.cubicTo(8, 12, 2, 12, 0, 10);
    path.close();

    // provideValue returns Object, so the result is cast back to GeneralPath.
    GeneralPath copy = (GeneralPath) new GeneralPathExtension(path).provideValue(ILookup.EMPTY);

    assertTrue(path.isEquivalentTo(copy));
  }
}
