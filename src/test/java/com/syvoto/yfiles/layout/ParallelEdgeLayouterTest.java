/*
 * Checks that the parallel-edge layouter hands its core only one edge of a bundle, then puts the
 * other edges beside the path the core gave, including an edge that runs the other way.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import org.junit.jupiter.api.Test;

class ParallelEdgeLayouterTest {

  @Test
  void coreSeesOneEdgeOfABundleAndTheOthersFollowItSideBySide() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Edge first = graph.createEdge(a, b);
    Edge same = graph.createEdge(a, b);
    Edge back = graph.createEdge(b, a);
    // Filled by the core with the number of edges it was handed.
    final int[] edgesSeen = new int[1];
    ParallelEdgeLayouter layouter = new ParallelEdgeLayouter();
    layouter.setCoreLayouter(new ILayouter() {
      public boolean canLayout(LayoutGraph g) {
        return true;
      }

      public void doLayout(LayoutGraph g) {
        edgesSeen[0] = g.edgeCount();
        g.setSize(a, 10, 10);
        g.setSize(b, 10, 10);
        g.setLocation(b, 100, 0);
        YList path = new YList();
        path.add(new YPoint(10, 5));
        path.add(new YPoint(100, 5));
        // Only first gets a path, so the test relies on first being the edge the core keeps.
        g.setPath(first, path);
      }
    });

    layouter.doLayout(graph);

    // The three edges between a and b reach the core as one, and afterwards all three are back in
    // the graph.
    assertEquals(1, edgesSeen[0]);
    assertEquals(3, graph.edgeCount());
    // the second edge runs 10 to the left of the first (above it), the reversed one 10 below
    assertEquals(new YPoint(10, -5), graph.getSourcePointAbs(same));
    assertEquals(new YPoint(100, -5), graph.getTargetPointAbs(same));
    assertEquals(new YPoint(100, 15), graph.getSourcePointAbs(back));
    assertEquals(new YPoint(10, 15), graph.getTargetPointAbs(back));
  }
}
