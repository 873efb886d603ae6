/*
 * Keys that an original graph carries for a graph cloned from it.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Keys that an original graph carries for a graph cloned from it.
 */
final class ClonedGraphKeys {
  /**
   * Key of a provider whose value is the map from the node ids of the clone to the original nodes.
   */
  static final Object ORIGINAL_NODE_MAP_DPKEY = "y.layout.hierarchic.ClonedGraphKeys.ORIGINAL_NODE_MAP_DPKEY";

  /**
   * Key of a node provider whose boolean value, where present, flags an original node.
   */
  static final Object FLAGGED_DPKEY = "y.layout.hierarchic.ClonedGraphKeys.FLAGGED_DPKEY";

  private ClonedGraphKeys() {
  }
}
