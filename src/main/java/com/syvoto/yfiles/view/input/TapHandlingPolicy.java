package com.syvoto.yfiles.view.input;

/**
 * Which taps are reported when the user double-taps.
 */
public enum TapHandlingPolicy {
  /**
   * Both single taps and the double tap are reported.
   */
  BOTH_SINGLE_TAPS_AND_DOUBLE_TAP,

  /**
   * The first single tap and the double tap are reported.
   */
  INITIAL_SINGLE_AND_DOUBLE_TAP,

  /**
   * Only the double tap is reported.
   */
  DOUBLE_TAP_ONLY;
}
