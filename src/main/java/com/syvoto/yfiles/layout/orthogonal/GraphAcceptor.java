/*
 * Declares two yes-or-no checks, one on a planar embedding and one on a plain graph.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;

/**
 * Helper to decide whether graphs and planar embeddings are suitable for this
 * algorithm.
 */
interface GraphAcceptor {

  public boolean acceptsPlanar(PlanarInformation info);

  public boolean acceptsGraph(Graph graph);
}
