package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Turns the graph of a planar information into a planar embedding.
 */
interface Planarizer {

  /**
   * Planarizes the graph of <code>info</code>.
   */
  public void planarize(PlanarInformation info);

  /**
   * Returns the edges that had to be left out to make the graph planar; valid after
   * {@link #planarize(PlanarInformation)}.
   */
  public EdgeList getPlanarizedEdges();
}
