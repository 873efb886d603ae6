package com.syvoto.yfiles.layout.orthogonal;

/**
 * Creates the data object of a node of a hierarchy.
 */
interface NodeDataFactory {

  public Object createNodeData();
}
