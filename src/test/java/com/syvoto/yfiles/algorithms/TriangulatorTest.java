/*
 * Feeds Triangulator.triangulatePoints four points with (1, 0) listed twice, and uses the edge
 * count to check that the duplicate is skipped while (2, 1) still joins the triangle.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TriangulatorTest {
  @Test
  void repeatedPointIsSkippedAndLaterPointsStillConnect() {
    // Three distinct points remain, (0, 0), (1, 0) and (2, 1), and they are not collinear.
    YList points = new YList(new Object[] {
        new YPoint(0, 0), new YPoint(1, 0), new YPoint(1, 0), new YPoint(2, 1)});
    Graph g = new Graph();
    INodeMap coords = g.createNodeMap();
    IEdgeMap reverse = g.createEdgeMap();
    Triangulator.triangulatePoints(points, g, coords, reverse);
    // one triangle of three segments, each stored as two opposite edges
    assertEquals(6, g.edgeCount());
  }
}
