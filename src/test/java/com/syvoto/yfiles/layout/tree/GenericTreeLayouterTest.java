/*
 * Runs GenericTreeLayouter with a DoubleLinePlacer for every node on a root with four children and
 * one grandchild. The grandchild's edge points up towards its parent. The test checks that
 * children lie below the root on two alternating lines and that no nodes overlap. It also checks
 * that the upward edge keeps its direction, with ports on the right nodes and bends running from
 * the grandchild up.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class GenericTreeLayouterTest {

  @Test
  void doubleLinePlacerPutsChildrenBelowWithoutOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node root = graph.createNode();
    Node[] children = new Node[4];
    for (int i = 0; i < children.length; i++) {
      children[i] = graph.createNode();
      graph.createEdge(root, children[i]);
    }
    Node grandChild = graph.createNode();
    // an edge towards the root: it is turned for the run and back afterwards
    Edge up = graph.createEdge(grandChild, children[1]);
    Node[] all = graph.getNodeArray();
    for (Node n : all) {
      graph.setSize(n, 30, 20);
    }
    // Every node, leaves included, gets its own DoubleLinePlacer through the node map registered
    // under NODE_PLACER_DPKEY.
    INodeMap placers = graph.createNodeMap();
    for (Node n : all) {
      placers.set(n, new DoubleLinePlacer());
    }
    graph.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, placers);

    new GenericTreeLayouter().doLayout(graph);

    for (Node child : children) {
      assertTrue(graph.getY(child) >= graph.getY(root) + 20, "child below root");
    }
    assertTrue(graph.getY(grandChild) >= graph.getY(children[1]) + 20, "grandchild below its parent");
    // the children alternate between two lines
    assertTrue(graph.getY(children[1]) > graph.getY(children[0]));
    assertTrue(graph.getY(children[3]) > graph.getY(children[2]));
    for (int i = 0; i < all.length; i++) {
      for (int k = i + 1; k < all.length; k++) {
        // Two 30 by 20 boxes are disjoint when they are apart horizontally by the width or
        // vertically by the height.
        boolean apartX = graph.getX(all[i]) + 30 <= graph.getX(all[k]) || graph.getX(all[k]) + 30 <= graph.getX(all[i]);
        boolean apartY = graph.getY(all[i]) + 20 <= graph.getY(all[k]) || graph.getY(all[k]) + 20 <= graph.getY(all[i]);
        assertTrue(apartX || apartY, "nodes " + i + " and " + k + " overlap");
      }
    }
    assertTrue(up.source() == grandChild);
    YPoint source = graph.getSourcePointAbs(up);
    YPoint target = graph.getTargetPointAbs(up);
    // Each port's y must fall within the 20-high span of its node.
    assertTrue(source.getY() >= graph.getY(grandChild) && source.getY() <= graph.getY(grandChild) + 20, "source port at the grandchild");
    assertTrue(target.getY() >= graph.getY(children[1]) && target.getY() <= graph.getY(children[1]) + 20, "target port at its parent");
    YPoint first = graph.getEdgeLayout(up).getPoint(0);
    YPoint last = graph.getEdgeLayout(up).getPoint(graph.getEdgeLayout(up).pointCount() - 1);
    // The grandchild lies below children[1], so the first bend has a larger y than the last one.
    assertTrue(first.getY() > last.getY(), "bends run from the grandchild up to its parent");
  }
}
