package com.syvoto.yfiles.canvas;

/**
 * The policies for the scroll bars of a {@link CanvasControl}.
 */
public enum ScrollBarVisibility {
  /**
   * The scroll bar is shown whenever the content reaches beyond the viewport.
   */
  VISIBLE,
  /**
   * The scroll bar is not shown, but the view can still be moved beyond the content.
   */
  HIDDEN,
  /**
   * The scroll bar is never shown.
   */
  NEVER
}
