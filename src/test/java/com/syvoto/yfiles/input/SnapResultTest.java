/*
 * Checks that sorting SnapResults by their natural order puts the heaviest first: of two point
 * results at one spot, the one made with 5 comes before the one made with 2.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.yfiles.geometry.PointD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class SnapResultTest {
  @Test
  void sortingPutsTheHeaviestResultFirst() {
    SnapResult light = SnapResult.createPointSnapResult(new PointD(0, 0), 2, null, null, SnapTypes.SNAPPED_X);
    SnapResult heavy = SnapResult.createPointSnapResult(new PointD(0, 0), 5, null, null, SnapTypes.SNAPPED_X);
    List<SnapResult> results = new ArrayList<SnapResult>();
    results.add(light);
    results.add(heavy);
    Collections.sort(results);
    assertSame(heavy, results.get(0));
  }
}
