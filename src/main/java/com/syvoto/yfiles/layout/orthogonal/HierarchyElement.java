package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

/**
 * A {@link HierarchyNode} that hands out its children as hierarchy elements.
 */
interface HierarchyElement extends HierarchyNode {

  /**
   * Returns a cursor over the child elements.
   */
  public ICursor getChildren();
}
