package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of line segments.
 */
public interface ILineSegmentCursor extends ICursor {
  /**
   * The segment the cursor points to.
   */
  LineSegment getLineSegment();

  /**
   * Same as {@link #getLineSegment()}.
   */
  LineSegment lineSegment();
}
