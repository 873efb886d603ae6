package com.syvoto.yfiles.input;

/**
 * How a coordinate snaps to a grid.
 */
public enum SnapPolicy {
  /**
   * The coordinate snaps to the nearest grid coordinate.
   */
  TO_NEAREST,
  /**
   * The coordinate snaps to the nearest grid coordinate that is not smaller.
   */
  TO_GREATER,
  /**
   * The coordinate snaps to the nearest grid coordinate that is not greater.
   */
  TO_SMALLER
}
