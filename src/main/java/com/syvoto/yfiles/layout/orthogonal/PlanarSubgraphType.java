package com.syvoto.yfiles.layout.orthogonal;

/**
 * The ways to find the planar subgraph with which an embedding starts.
 */
enum PlanarSubgraphType {

  /** Maximal planar subgraph of two independent edge sets along a vertex order. */
  GT,

  /** Depth-first spanning forest. */
  DFS_TREE
}
