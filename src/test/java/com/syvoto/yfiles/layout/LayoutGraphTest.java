/*
 * Tests two LayoutGraph behaviours: moving a node shifts the absolute end point of its edges while
 * the point relative to the node stays the same and the bends and far end stay put; and
 * ComponentLayouter, around a core that lays each two-node component at the same spot with one
 * bend, separates the components and carries each bend along with its component.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import org.junit.jupiter.api.Test;

class LayoutGraphTest {

  @Test
  void movingANodeCarriesItsPortsButLeavesTheBends() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 20, 20);
    graph.setSize(b, 20, 20);
    graph.setLocation(b, 100, 0);
    Edge e = graph.createEdge(a, b);
    YList path = new YList();
    path.add(new YPoint(20, 10));
    path.add(new YPoint(50, 50));
    path.add(new YPoint(100, 10));
    // The path runs from a's port at (20, 10) over a bend at (50, 50) to b's port at (100, 10);
    // since a spans 0..20 on both axes, the source point lies (10, 0) from a's centre.
    graph.setPath(e, path);

    graph.moveBy(a, 0, 30);

    assertEquals(new YPoint(20, 40), graph.getSourcePointAbs(e));
    assertEquals(new YPoint(10, 0), graph.getSourcePointRel(e));
    assertEquals(new YPoint(50, 50), graph.getLayout(e).getPoint(0));
    assertEquals(new YPoint(100, 10), graph.getTargetPointAbs(e));
    // The path list still holds the source point, the one bend and the target point.
    assertEquals(3, graph.getPathList(e).size());
  }

  @Test
  void componentLayouterSeparatesComponentsAndMovesTheirBends() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Node d = graph.createNode();
    Edge ab = graph.createEdge(a, b);
    graph.createEdge(c, d);
    ComponentLayouter layouter = new ComponentLayouter(new ILayouter() {
      public boolean canLayout(LayoutGraph g) {
        return true;
      }

      // every component is laid out at the same spot, so they would overlap
      public void doLayout(LayoutGraph g) {
        Node[] nodes = g.getNodeArray();
        g.setSize(nodes[0], 10, 10);
        g.setSize(nodes[1], 10, 10);
        g.setLocation(nodes[0], 0, 0);
        g.setLocation(nodes[1], 40, 0);
        Edge edge = g.getEdgeArray()[0];
        // Clearing first leaves exactly one bend at (20, 30), which the final asserts measure from
        // a's top-left corner.
        g.getLayout(edge).clearPoints();
        g.getLayout(edge).addPoint(20, 30);
      }
    });

    layouter.doLayout(graph);

    boolean apart = graph.getX(c) >= graph.getX(b) + 10 || graph.getY(c) >= graph.getY(a) + 30
        || graph.getX(a) >= graph.getX(d) + 10 || graph.getY(a) >= graph.getY(c) + 30;
    assertTrue(apart, "components overlap");
    YPoint bend = graph.getLayout(ab).getPoint(0);
    assertEquals(20, bend.getX() - graph.getX(a), 1e-9);
    assertEquals(30, bend.getY() - graph.getY(a), 1e-9);
  }
}
