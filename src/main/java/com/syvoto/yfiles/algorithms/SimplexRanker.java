package com.syvoto.yfiles.algorithms;

/**
 * The network simplex rank assignment as {@link RankAssignments} calls it.
 */
class SimplexRanker extends SimplexRankAssignment {
  SimplexRanker() {
  }

  /**
   * Same as {@link #assignRanksFull(Graph, INodeMap, IDataProvider, IDataProvider, IDataProvider,
   * Node, boolean, long)}.
   */
  int assignRanks(Graph graph, INodeMap ranks, IDataProvider edgeCosts, IDataProvider edgeDistances,
                  IDataProvider isTreeEdge, Node root, boolean useMapRanks, long timeLimit) {
    return assignRanksFull(graph, ranks, edgeCosts, edgeDistances, isTreeEdge, root, useMapRanks, timeLimit);
  }
}
