package com.syvoto.yfiles.input;

/**
 * How a {@link ClickInputMode} reports single clicks that are part of a double click.
 */
public enum ClickHandlingMode {
  /**
   * Both clicks are reported as single clicks, and then the double click.
   */
  BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK,
  /**
   * Only the first click is reported as a single click, and then the double click.
   */
  INITIAL_SINGLE_AND_DOUBLE_CLICK,
  /**
   * Clicks that form a double click are reported only as the double click.
   */
  DOUBLE_CLICK_ONLY
}
