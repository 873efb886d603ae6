package com.syvoto.yfiles.view;

/**
 * The coordinates in which a style decoration is drawn.
 */
public enum StyleDecorationZoomPolicy {
  /**
   * The decoration scales with the zoom.
   */
  WORLD_COORDINATES,

  /**
   * The decoration keeps its size on the screen.
   */
  VIEW_COORDINATES,

  /**
   * The decoration scales with the zoom above zoom 1 and keeps its size below it.
   */
  MIXED;
}
