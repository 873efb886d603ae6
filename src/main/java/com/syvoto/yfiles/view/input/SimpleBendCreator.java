package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

/**
 * The bend creator of edges that take no bends, such as arcs: it never creates one.
 */
class SimpleBendCreator implements IBendCreator {
  /**
   * Creates no bend.
   * @return always -1
   */
  @Override
  public int createBend(IInputModeContext context, IGraph graph, IEdge edge, PointD location) {
    return -1;
  }
}
