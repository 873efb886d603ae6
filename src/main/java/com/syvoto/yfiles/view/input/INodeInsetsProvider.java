package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.INode;

/**
 * Gives the insets of a node: the space at its border that its content should keep free.
 */
public interface INodeInsetsProvider {
  /**
   * Returns the insets of the node.
   */
  InsetsD getInsets(INode node);
}
