package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * Decides whether and where a dragged node is moved into another group node, and does it.
 */
public interface IReparentNodeHandler {
  /**
   * Whether the current gesture asks to reparent the dragged node.
   */
  boolean isReparentGesture(IInputModeContext context, INode node);

  /**
   * Whether the dragged node may be reparented at all.
   */
  boolean shouldReparent(IInputModeContext context, INode node);

  /**
   * Whether the node may be placed below the given parent; <code>null</code> stands for the top
   * level.
   */
  boolean isValidParent(IInputModeContext context, INode node, INode parent);

  /**
   * Places the node below the given parent.
   */
  void reparent(IInputModeContext context, INode node, INode parent);
}
