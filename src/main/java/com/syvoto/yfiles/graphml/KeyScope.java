package com.syvoto.yfiles.graphml;

/**
 * The elements a GraphML <code>key</code> applies to, as its <code>for</code> attribute names them.
 */
public enum KeyScope {
  /**
   * The key applies to all elements.
   */
  ALL,

  /**
   * The key applies to nodes.
   */
  NODE,

  /**
   * The key applies to edges.
   */
  EDGE,

  /**
   * The key applies to graphs.
   */
  GRAPH,

  /**
   * The key applies to ports.
   */
  PORT,

  /**
   * The key applies to the <code>graphml</code> element, the whole document.
   */
  GRAPHML
}
