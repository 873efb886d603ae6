/*
 * Keys of the layered layout's stages.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Keys under which the graph gives the layered layout's stages their data.
 */
final class HierarchicKeys {
  /**
   * Key of an edge provider that tells with a boolean whether an edge is directed; without it,
   * every edge is.
   */
  static final Object DIRECTED_EDGE_DPKEY = "y.layout.hierarchic.HierarchicKeys.DIRECTED_EDGE_DPKEY";

  private HierarchicKeys() {
  }
}
