package com.syvoto.yfiles.layout.router.polyline;

/**
 * Where a segment prefers to lie within its location range.
 */
public enum Alignment {
  /**
   * At the lower bound of its range.
   */
  MIN(0),
  /**
   * At the upper bound of its range.
   */
  MAX(1),
  /**
   * Anywhere in its range.
   */
  ANY(2);

  private final int value;

  private Alignment(int value) {
    this.value = value;
  }

  public int value() {
    return this.value;
  }
}
