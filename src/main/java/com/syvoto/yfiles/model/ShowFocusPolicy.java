package com.syvoto.yfiles.model;

/**
 * Determines when the focus indicator of the focused item is shown.
 */
public enum ShowFocusPolicy
{
  /**
   * The indicator is shown only while the control has the focus.
   */
  WHEN_FOCUSED,
  /**
   * The indicator is always shown.
   */
  ALWAYS
}
