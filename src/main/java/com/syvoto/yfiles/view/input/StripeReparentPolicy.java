package com.syvoto.yfiles.view.input;

/**
 * What a stripe that is dropped onto another stripe becomes.
 */
public enum StripeReparentPolicy {
  /**
   * The stripe cannot be moved there.
   */
  INVALID,

  /**
   * The stripe becomes a child of the target stripe.
   */
  ADD_CHILD;
}
