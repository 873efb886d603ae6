package com.syvoto.yfiles.algorithms;

/**
 * Improves a valid ranking, in which every edge leads from a lower to a higher rank, so that the
 * sum of the weighted edge spans gets minimal while every edge still spans at least one rank. It
 * runs the network simplex starting from the given ranks.
 */
class SimpleRanker {
  SimpleRanker() {
  }

  /**
   * @param ranks the ranks of the nodes by node index; improved in place
   * @param weights the weights of the edges by edge index
   * @param timeLimit the time in milliseconds after which the current ranking is kept
   * @return the number of ranks
   */
  int assignRanks(final Graph graph, final int[] ranks, final int[] weights, final long timeLimit) {
    return new SimplexRankAssignment().assignRanksFull(graph, Maps.createIndexNodeMap(ranks),
        Maps.createIndexEdgeMap(weights), null, null, null, true, timeLimit);
  }
}
