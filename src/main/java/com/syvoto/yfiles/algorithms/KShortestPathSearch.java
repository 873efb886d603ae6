package com.syvoto.yfiles.algorithms;

/**
 * The k shortest paths search as {@link ShortestPaths} calls it.
 */
class KShortestPathSearch extends KShortestPathFinder {
  KShortestPathSearch() {
  }
}
