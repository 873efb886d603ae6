package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

/**
 * A bend creator for edges that take no bends.
 */
public final class NoBendsCreator implements IBendCreator {
  /**
   * The shared instance.
   */
  public static final IBendCreator NO_BENDS = new NoBendsCreator();

  private NoBendsCreator() {
  }

  /**
   * Creates no bend.
   * @return -1, as no bend has been created
   */
  @Override
  public int createBend(IInputModeContext context, IGraph graph, IEdge edge, PointD coords) {
    return -1;
  }
}
