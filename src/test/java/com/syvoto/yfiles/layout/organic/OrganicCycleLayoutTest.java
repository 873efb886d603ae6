/*
 * Lays out a 4 by 4 grid with the organic cycle layout. The peripheral sequence must lie on one
 * circle around the origin. Every other node must be well inside that circle and close to the
 * average of its neighbours, and no two node boxes may overlap.
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class OrganicCycleLayoutTest {

  @Test
  void gridGetsACircleAndTheOrganicIterationsPlaceTheRestInsideNearTheirNeighbours() {
    // a 4 x 4 grid: too large to put all nodes on the circle
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[][] nodes = new Node[4][4];
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        nodes[i][j] = graph.createNode();
        graph.setSize(nodes[i][j], 30, 30);
        // These are vertical grid edges; the horizontal ones follow. The grid ends up with 24
        // edges, each node linked to its direct neighbours.
        if (i > 0) {
          graph.createEdge(nodes[i - 1][j], nodes[i][j]);
        }
        if (j > 0) {
          graph.createEdge(nodes[i][j - 1], nodes[i][j]);
        }
      }
    }

    OrganicCycleLayout layout = new OrganicCycleLayout();
    layout.applyLayout(graph);

    NodeList cycle = layout.getPeripheralSequence();
    // The grid's boundary holds 12 nodes, so the cycle must have at least 12 and leave at least
    // one node off it.
    assertTrue(cycle.size() >= 12 && cycle.size() < 16, "cycle of " + cycle.size());
    // Distances are measured from the origin, so the circle is expected to be centered there.
    double radius = distance(graph, cycle.firstNode());
    for (Object o : cycle) {
      assertEquals(radius, distance(graph, (Node) o), 1e-6);
    }
    Node[] all = graph.getNodeArray();
    for (Node n : all) {
      if (!cycle.contains(n)) {
        // The margin of 15 is half a 30-wide node, so a free node's center must be at least that
        // far inside the circle.
        assertTrue(distance(graph, n) < radius - 15, "node " + n.index() + " not inside the circle");
        // the iterations pull a free node towards its neighbours
        double x = 0;
        double y = 0;
        for (INodeCursor nc = n.getNeighborCursor(); nc.ok(); nc.next()) {
          // This is the average of the neighbour centers. Dividing by the degree on each term
          // gives the same mean.
          x += graph.getCenterX(nc.node()) / n.degree();
          y += graph.getCenterY(nc.node()) / n.degree();
        }
        assertTrue(Math.hypot(graph.getCenterX(n) - x, graph.getCenterY(n) - y) < 0.3 * radius,
            "node " + n.index() + " far from its neighbours");
      }
      // Every ordered pair is tested, so each pair of nodes is checked twice.
      for (Node m : all) {
        if (m != n) {
          assertFalse(YRectangle.intersects(graph.getBoundingBox(n), graph.getBoundingBox(m)),
              "nodes " + n.index() + " and " + m.index() + " overlap");
        }
      }
    }
  }

  private static double distance(DefaultLayoutGraph graph, Node node) {
    return Math.hypot(graph.getCenterX(node), graph.getCenterY(node));
  }
}
