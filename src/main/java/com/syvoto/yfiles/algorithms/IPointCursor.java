package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of points.
 */
public interface IPointCursor extends ICursor {
  /**
   * The point the cursor points to.
   */
  YPoint point();

  /**
   * Same as {@link #point()}.
   */
  YPoint getPoint();
}
