package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Collects edges from a {@link ContractionContext}: the edges it takes out of the context's graph
 * are kept for {@link #getEdges()}, the others are handed to the context.
 */
interface EdgeSource {

  public EdgeList getEdges();

  public void collect(ContractionContext context);
}
