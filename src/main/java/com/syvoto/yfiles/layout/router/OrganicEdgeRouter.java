package com.syvoto.yfiles.layout.router;

/**
 * Holds the key under which the edges that the organic edge router routes are marked.
 */
public class OrganicEdgeRouter {

  /**
   * The key under which the edges to route are marked.
   */
  public static final Object AFFECTED_EDGES_DPKEY = "y.layout.router.OrganicEdgeRouter.AFFECTED_EDGES_DPKEY";
}
