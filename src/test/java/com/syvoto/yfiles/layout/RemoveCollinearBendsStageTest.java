/*
 * Checks the collinear-bend stage on an edge whose only bend coincides with the ends given by two
 * unplaced nodes.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class RemoveCollinearBendsStageTest {

  @Test
  void edgeWhosePointsAllCoincideLosesItsBends() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node s = graph.createNode();
    Node t = graph.createNode();
    Edge e = graph.createEdge(s, t);
    graph.getLayout(e).addPoint(0, 0);

    // Called directly, with no core, so only the bend removal runs.
    new RemoveCollinearBendsStage().applyLayout(graph);

    // When every point is equal, the bend lies on any line through its neighbours and is dropped.
    assertEquals(0, graph.getLayout(e).pointCount());
  }
}
