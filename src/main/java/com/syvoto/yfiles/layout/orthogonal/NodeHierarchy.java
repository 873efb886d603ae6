package com.syvoto.yfiles.layout.orthogonal;

/**
 * A tree of {@link HierarchyNode}s.
 */
interface NodeHierarchy {

  public HierarchyNode getRoot();
}
