package com.syvoto.yfiles.layout.tree;

import java.util.Comparator;

/**
 * A node placer that can keep the order of the children as they are in the current drawing.
 */
public interface IFromSketchNodePlacer extends INodePlacer {
  /**
   * Returns a comparator for the out edges of a node that orders them as the current drawing
   * shows their targets.
   */
  Comparator<Object> createFromSketchComparator();
}
