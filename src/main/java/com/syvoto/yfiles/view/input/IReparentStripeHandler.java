package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IStripe;

/**
 * Decides whether and where a dragged stripe of a table may be moved into another parent stripe,
 * and moves it.
 */
public interface IReparentStripeHandler {
  /**
   * Returns whether the gesture should move the given stripe to another parent at all.
   */
  boolean shouldReparent(IInputModeContext context, IStripe stripe);

  /**
   * Returns whether the stripe may become the child of the given parent at the given index.
   */
  boolean isValidParent(IInputModeContext context, IStripe stripe, IStripe newParent, int index, StripeReparentPolicy policy);

  /**
   * Makes the stripe the child of the given parent at the given index.
   */
  void reparent(IInputModeContext context, IStripe stripe, IStripe newParent, int index, StripeReparentPolicy policy);
}
