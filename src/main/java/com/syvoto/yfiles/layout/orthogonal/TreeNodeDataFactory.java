package com.syvoto.yfiles.layout.orthogonal;

/**
 * Creates the data objects that a {@link TreeNodeMap} stores for the nodes of a hierarchy.
 */
interface TreeNodeDataFactory {

  public Object create();
}
