package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The keys under which the series-parallel layout registers its per-node data on the graphs it
 * works with.
 */
final class VisualGroup2 {
  private VisualGroup2() {
  }

  /**
   * The {@link NodeInfo} of each node of the laid out graph.
   */
  static final NodeDpKey<NodeInfo> NODE_INFO_DPKEY =
      new NodeDpKey<NodeInfo>(SeriesParallelLayout.class, "NodeInfoDpKey");

  /**
   * The {@link DecompositionNode} of each node of a decomposition tree; the key that
   * {@link SeriesParallelDecomposer#decompose} registers the tree's data under.
   */
  static final NodeDpKey<DecompositionNode> DECOMPOSITION_NODE_DPKEY =
      SeriesParallelDecomposer.decompositionNodesKey;
}
