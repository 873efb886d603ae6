package com.syvoto.yfiles.view.input;

/**
 * The orientation of a segment of an edge path.
 */
public enum SegmentOrientation {
  /**
   * The segment is horizontal.
   */
  HORIZONTAL,

  /**
   * The segment is vertical.
   */
  VERTICAL,

  /**
   * The segment is neither horizontal nor vertical.
   */
  NON_ORTHOGONAL;
}
