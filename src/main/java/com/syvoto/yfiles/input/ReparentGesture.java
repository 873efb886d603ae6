package com.syvoto.yfiles.input;

/**
 * What dropping a dragged stripe at the current location does.
 */
public enum ReparentGesture {
  /**
   * The stripe cannot be dropped here.
   */
  INVALID,
  /**
   * The stripe becomes a child of the target stripe.
   */
  ADD_CHILD,
  /**
   * The stripe is inserted before the target stripe.
   */
  INSERT_BEFORE,
  /**
   * The stripe is inserted after the target stripe.
   */
  INSERT_AFTER
}
