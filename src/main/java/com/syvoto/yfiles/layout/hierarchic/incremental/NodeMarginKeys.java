/*
 * Keys of the node maps in which the layered layout keeps, per node, the free space required before
 * and after the node in its layer. GroupingSupport widens them for the begin and end nodes
 * of groups and for edge proxies.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Keys of the space kept before and after nodes in their layers.
 */
final class NodeMarginKeys {
  /**
   * Key of the double node map of the space before a node.
   */
  static final Object nodeBeginMarginDpKey = "y.layout.hierarchic.incremental.NODE_BEGIN_MARGIN_DPKEY";

  /**
   * Key of the double node map of the space after a node.
   */
  static final Object nodeEndMarginDpKey = "y.layout.hierarchic.incremental.NODE_END_MARGIN_DPKEY";

  private NodeMarginKeys() {
  }
}
