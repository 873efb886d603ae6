package com.syvoto.yfiles.view;

/**
 * The ways in which a grid is drawn.
 */
public enum GridStyle {
  /**
   * The grid is drawn as lines.
   */
  LINES
}
