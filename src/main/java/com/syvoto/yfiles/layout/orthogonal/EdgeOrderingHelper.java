/*
 * Wraps EdgeOrderer for ordering edges and counting swaps in a planar embedding. Each method
 * builds a fresh EdgeOrderer on the shared planarInfo, so no ordering state survives between
 * calls.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Encapsulates logic which helps to reorder edges in a node.  
 */
class EdgeOrderingHelper {

  /**
   * Shared by every EdgeOrderer this helper creates.
   */
  private PlanarInformation planarInfo;

  /**
   * Creates a new EdgeOrderingHelper.
   */
  public EdgeOrderingHelper(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  /**
   * Orders the given edges.
   */
  public void orderEdges(EdgeList edgeList) {
    EdgeOrderer orderer = new EdgeOrderer(this.planarInfo);
    orderer.order(edgeList);
  }


  /**
   * Determines the number of swaps for the given edges.
   * @param edges the edges to count swaps for.
   * @return the number of swaps.
   */
  public int countCrossings(EdgeList edges) {
    EdgeOrderer eo = new EdgeOrderer(planarInfo);
    // The crossing count reported here is the swap count that EdgeOrderer computes.
    return eo.countSwaps(edges);
  }


  /**
   * Orders edges at the vector with the given index.
   * @param vec The index of the vector to order 'list' at.
   * @param list The edges to order at 'vec'.
   */
  public void orderEdgesAt(int vec, EdgeList list) {
    EdgeOrderer eo = new EdgeOrderer(planarInfo);
    eo.orderAt(vec, list);
  }

  /**
   * Orders edges using the index -1.
   * @param list The edges to order.
   */
  public void orderEdgesLast(EdgeList list) {
    // Index -1 is passed through unchanged to EdgeOrderer.orderAt.
    this.orderEdgesAt(-1, list);
  }

}
