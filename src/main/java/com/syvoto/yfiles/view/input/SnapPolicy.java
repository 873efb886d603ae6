package com.syvoto.yfiles.view.input;

/**
 * How a value is snapped to a grid.
 */
public enum SnapPolicy {
  /**
   * The value is snapped to the nearest grid value.
   */
  TO_NEAREST;
}
