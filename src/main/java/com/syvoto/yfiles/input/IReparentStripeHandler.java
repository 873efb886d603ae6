package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IStripe;

/**
 * Interface that is used to perform stripe reparenting.
 */
public interface IReparentStripeHandler {
  /**
   * Determines whether the stripe can be reparented.
   * @param context The current context.
   * @param draggedStripe The stripe being dragged.
   */
  public boolean canReparent(IInputModeContext context, IStripe draggedStripe);

  /**
   * Determines whether the stripe can be reparented to the given new parent.
   * @param context The current context.
   * @param draggedStripe The stripe being dragged.
   * @param newParent The (future) parent.
   * @param newIndex The (future) index in the parent's child list.
   * @param gesture The gesture associated with this drag.
   */
  public boolean isValidParent(IInputModeContext context, IStripe draggedStripe, IStripe newParent, int newIndex, ReparentGesture gesture);

  /**
   * Performs the reparent on the graph.
   */
  public void reparent(IInputModeContext context, IStripe draggedStripe, IStripe newParent, int newIndex, ReparentGesture gesture);
}
