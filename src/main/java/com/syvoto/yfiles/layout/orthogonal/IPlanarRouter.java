package com.syvoto.yfiles.layout.orthogonal;

/**
 * Routes the edges of a planar embedding orthogonally on a planar graph of its own and carries
 * the result back to the embedded graph.
 */
interface IPlanarRouter {

  /**
   * Sets the embedding to route; its graph must be a layout graph.
   */
  public void setPlanarInformation(PlanarInformation planarInformation);

  public void setRoutingStyle(int routingStyle);

  /**
   * Returns the embedding of the planar graph that {@link #route()} built.
   */
  public PlanarInformation getPlanarInformation();

  /**
   * Builds the planar graph and its embedding from the embedding to route.
   */
  public void route();

  /**
   * Places the nodes and edges of the routed graph after the coordinates of the planar graph.
   */
  public void applyLayout();
}
