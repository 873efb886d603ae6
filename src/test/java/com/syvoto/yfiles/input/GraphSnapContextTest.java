/*
 * Checks that GraphSnapContext, fed node snap results by NodeSnapResultProvider for the moved
 * node's prospective bounds, pulls a dragged node onto the vertical centre line of a fixed node
 * and reports an X-only snap.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.support.LookupCallback;

import org.junit.jupiter.api.Test;

class GraphSnapContextTest {
  @Test
  void movedNodeSnapsToCentreLineOfFixedNode() {
    final IGraph graph = new DefaultGraph();
    graph.createNode(new RectD(100, 0, 40, 40), graph.getNodeDefaults().getStyleInstance(), null);
    final INode moved = graph.createNode(new RectD(0, 60, 10, 10), graph.getNodeDefaults().getStyleInstance(), null);
    // The lookup answers only IGraph requests, with the test graph; every other type gets null.
    IInputModeContext context = SimpleInputModeContext.create(null, null, new LookupCallback() {
      public Object lookup(Object subject, Class type) {
        return type == IGraph.class ? graph : null;
      }
    });
    final RectD start = new RectD(0, 60, 10, 10);
    GraphSnapContext snapContext = new GraphSnapContext();
    // The listener rebuilds the moved node's bounds as its start bounds shifted by the current
    // drag delta and hands them to the provider.
    snapContext.addCollectSnapResultsListener((sender, args) -> NodeSnapResultProvider.INSTANCE.collectSnapResults(
        (GraphSnapContext) sender, args, new RectD(PointD.add(start.getTopLeft(), args.getDelta()), start.getSize()), moved));

    // The drag starts at (5, 65), the centre of the moved node's start bounds (0, 60, 10, 10),
    // before the node is added and dragInitialized is called.
    snapContext.initializeDrag(context, new PointD(5, 65));
    snapContext.addNodeToBeMoved(new NodeMovementInfo(moved, MoveTypes.LINEAR_MOVE));
    snapContext.dragInitialized();
    // the moved centre would be at x 118, 2 left of the fixed node's centre line at x 120
    SnapState state = snapContext.handleMove(new PointD(118, 65));

    // The fixed node spans x 100..140, so its centre line is at 120; x is pulled over by 2 while y
    // stays at 65.
    assertEquals(new PointD(120, 65), state.getLocation());
    assertEquals(SnapTypes.SNAPPED_X, state.getSnapType());
  }
}
