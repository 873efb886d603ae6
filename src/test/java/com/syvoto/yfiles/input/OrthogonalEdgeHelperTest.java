/*
 * Checks that OrthogonalEdgeHelper.computeSegmentOrientation gives a zero-length segment an
 * orientation derived from the first segment: the first segment is vertical, so the empty segment
 * comes out horizontal.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;

import org.junit.jupiter.api.Test;

class OrthogonalEdgeHelperTest {
  @Test
  void zeroLengthSegmentTakesItsOrientationFromTheFirstSegment() {
    DefaultGraph graph = new DefaultGraph();
    IEdge edge = graph.createEdge(graph.createNode(new PointD(0, 0), null), graph.createNode(new PointD(0, 100), null));
    // The first segment runs down to (0, 100); every segment after it has no length.
    graph.addBend(edge, -1, new PointD(0, 100));
    graph.addBend(edge, -1, new PointD(0, 100));
    // Segment 1 lies between the two bends, both at (0, 100).
    assertEquals(SegmentOrientation.HORIZONTAL, OrthogonalEdgeHelper.computeSegmentOrientation(edge, 1));
  }
}
