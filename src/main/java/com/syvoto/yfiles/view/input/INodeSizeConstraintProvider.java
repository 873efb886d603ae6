package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;

/**
 * Gives the limits within which a node may be resized.
 */
public interface INodeSizeConstraintProvider {
  /**
   * Returns the smallest size of the node.
   */
  SizeD getMinimumSize(INode node);

  /**
   * Returns the greatest size of the node.
   */
  SizeD getMaximumSize(INode node);

  /**
   * Returns the area that the node must always enclose.
   */
  RectD getMinimumEnclosedArea(INode node);
}
