package com.syvoto.yfiles.geometry;

/**
 * Interface for objects that can be moved by a given offset.
 */
public interface IMovable {
  /**
   * Moves this object by the given offset.
   * @param delta the offset to move by
   * @return <code>true</code> if this object actually moved
   */
  boolean moveBy(PointD delta);
}
