package com.syvoto.yfiles.view.input;

/**
 * Which clicks are reported when the user double-clicks.
 */
public enum DoubleClickPolicy {
  /**
   * Both single clicks and the double click are reported.
   */
  BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK,

  /**
   * The first single click and the double click are reported.
   */
  INITIAL_SINGLE_AND_DOUBLE_CLICK,

  /**
   * Only the double click is reported.
   */
  DOUBLE_CLICK_ONLY;
}
