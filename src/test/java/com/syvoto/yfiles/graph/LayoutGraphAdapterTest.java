/*
 * Checks that changes made to a CopiedLayoutGraph built over a LayoutGraphAdapter are written back
 * to the IGraph by commitLayoutToOriginalGraph. The changes are a node location, a bend and an
 * edge end point.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;

import org.junit.jupiter.api.Test;

class LayoutGraphAdapterTest {
  @Test
  void aLayoutOfTheCopyIsCommittedToTheGraph() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new PointD(0, 0), null);
    INode b = graph.createNode(new PointD(100, 0), null);
    IEdge ab = graph.createEdge(a, b);
    LayoutGraphAdapter adapter = new LayoutGraphAdapter(graph);
    CopiedLayoutGraph copy = new CopiedLayoutGraph(adapter, adapter);
    assertEquals(2, copy.nodeCount());

    Node[] nodes = copy.getNodeArray();
    // The node order in the copy is not assumed; b, created 100 to the right of a, is taken as the
    // node whose layout x is greater than 0.
    Node copyOfB = copy.getLayout(nodes[0]).getX() > 0 ? nodes[0] : nodes[1];
    // Moves b's layout to (200, 50), which the graph node must show after the commit.
    copy.getLayout(copyOfB).setLocation(200, 50);
    Edge copyOfAb = copy.getEdgeArray()[0];
    // One bend at (215, 0) on the copied edge becomes the single bend of ab.
    copy.getLayout(copyOfAb).addPoint(215, 0);
    // The target point is set as an offset from the target node, and the commit is expected to
    // move ab's target port to (215, 50).
    copy.getLayout(copyOfAb).setTargetPoint(new YPoint(0, -15));
    copy.commitLayoutToOriginalGraph();

    assertEquals(200, b.getLayout().getX());
    assertEquals(50, b.getLayout().getY());
    assertEquals(1, ab.getBends().size());
    assertEquals(215, ab.getTargetPort().getLocation().getX());
    assertEquals(50, ab.getTargetPort().getLocation().getY());
  }
}
