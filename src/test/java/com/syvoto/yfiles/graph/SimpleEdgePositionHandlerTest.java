/*
 * Checks that SimpleEdgePositionHandler measures each handleMove from the drag start rather than
 * from the previous move. After moves to x 5 and then x 10, the x of the location is 10, not 15.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import org.junit.jupiter.api.Test;

class SimpleEdgePositionHandlerTest {
  @Test
  void severalMovesOfOneGestureDoNotAddUp() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new RectD(0, 0, 30, 30), graph.getNodeDefaults().getStyleInstance(), null);
    INode b = graph.createNode(new RectD(100, 0, 30, 30), graph.getNodeDefaults().getStyleInstance(), null);
    SimpleEdgePositionHandler handler = new SimpleEdgePositionHandler(graph.createEdge(a, b));

    handler.initializeDrag(null);
    // Both moves pass the same origin (0, 0); only the new location changes between them.
    handler.handleMove(null, new PointD(0, 0), new PointD(5, 0));
    handler.handleMove(null, new PointD(0, 0), new PointD(10, 0));
    assertEquals(10, handler.getLocation().getX());
  }
}
