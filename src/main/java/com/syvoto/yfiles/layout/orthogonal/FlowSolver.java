package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Decides, for a planar embedding whose edges carry upward directions, which edges leave the
 * embedding to be routed anew, and the source and target node of the upward drawing.
 */
interface FlowSolver {

  public void setUpwardInformation(UpwardInformation upwardInfo);

  /**
   * Sets the cost of each edge, as integer; cheap edges are the first to be routed anew.
   */
  public void setCostMap(IEdgeMap costMap);

  /**
   * Solves the problem for the embedding: the edges of {@link #getResult()} are hidden from its
   * graph, and the edges of {@link #getPathEdges()} added to it.
   */
  public void attach(PlanarInformation planarInfo);

  /**
   * Returns the edges hidden from the graph that must be routed anew.
   */
  public EdgeList getResult();

  /**
   * Returns the edges added to the embedding to join source and target; they are to be removed
   * after the routing.
   */
  public EdgeList getPathEdges();

  public Node getSourceNode();

  public Node getTargetNode();

  /**
   * Returns a cursor over the edges routed anew.
   */
  public IEdgeCursor getCurrentEdges();
}
