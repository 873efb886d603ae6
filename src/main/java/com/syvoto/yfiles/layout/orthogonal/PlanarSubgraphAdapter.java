package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.layout.planar.IInitialPlanarSubgraph;

/**
 * A {@link Planarizer} that embeds the planar subgraph found by an
 * {@link IInitialPlanarSubgraph}; the edges it hides are the planarized edges.
 */
class PlanarSubgraphAdapter implements Planarizer {
  private final IInitialPlanarSubgraph subgraph;

  public PlanarSubgraphAdapter(IInitialPlanarSubgraph subgraph) {
    this.subgraph = subgraph;
  }

  @Override
  public void planarize(PlanarInformation info) {
    subgraph.createPlanarization(info);
  }

  @Override
  public EdgeList getPlanarizedEdges() {
    return subgraph.getHiddenEdges();
  }
}
