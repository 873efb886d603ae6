package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.INode;

/**
 * Interface that is used to perform node reparenting.
 */
public interface IReparentNodeHandler {
  /**
   * Determines whether the current gesture is a reparent gesture.
   * @param context The current context.
   * @param draggedNode The node being dragged.
   */
  public boolean isReparentGesture(IInputModeContext context, INode draggedNode);

  /**
   * Determines whether the node can be reparented.
   * @param context The current context.
   * @param draggedNode The node being dragged.
   */
  public boolean canReparent(IInputModeContext context, INode draggedNode);

  /**
   * Determines whether the node can be reparented to the given new parent.
   * @param context The current context.
   * @param draggedNode The node being dragged.
   * @param newParent The candidate parent.
   */
  public boolean isValidParent(IInputModeContext context, INode draggedNode, INode newParent);

  /**
   * Performs the reparent on the graph.
   * @param context The current context.
   * @param draggedNode The node being dragged.
   * @param newParent The new parent.
   */
  public void reparent(IInputModeContext context, INode draggedNode, INode newParent);
}
