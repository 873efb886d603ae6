package com.syvoto.yfiles.view.input;

/**
 * The orientation of a snap line.
 */
public enum SnapLineOrientation {
  /**
   * A horizontal line: it snaps y coordinates.
   */
  HORIZONTAL,

  /**
   * A vertical line: it snaps x coordinates.
   */
  VERTICAL;
}
