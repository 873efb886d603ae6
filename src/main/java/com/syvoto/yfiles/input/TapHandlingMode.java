package com.syvoto.yfiles.input;

/**
 * How a {@link TapInputMode} reports single taps that are part of a double tap.
 */
public enum TapHandlingMode {
  /**
   * Both taps are reported as single taps, and then the double tap.
   */
  BOTH_SINGLE_TAPS_AND_DOUBLE_TAP,
  /**
   * Only the first tap is reported as a single tap, and then the double tap.
   */
  INITIAL_SINGLE_AND_DOUBLE_TAP,
  /**
   * Taps that form a double tap are reported only as the double tap.
   */
  DOUBLE_TAP_ONLY
}
