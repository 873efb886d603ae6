/*
 * Checks that the label-space drawer, wrapping a median segment drawer, gives x coordinates to a
 * single layer of two nodes and keeps them apart. The graph has no border data providers
 * registered.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class NodeLabelSpaceDrawerTest {

  @Test
  void drawsAGraphWithoutBorderProviders() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 30, 30);
    graph.setSize(b, 30, 30);
    NodeList layer = new NodeList();
    layer.add(a);
    layer.add(b);

    NodeLabelSpaceDrawer drawer = new NodeLabelSpaceDrawer(new MedianLinearSegmentDrawer());
    // A dummy map has to be set before drawing; this new one holds no entries.
    drawer.setDummyMap(Maps.createHashedNodeMap());
    drawer.assignCoordinates(graph, new NodeList[] {layer}, null);

    // a must end at or before the point where b starts, in the layer's list order.
    assertTrue(graph.getX(a) + graph.getWidth(a) <= graph.getX(b));
  }
}
