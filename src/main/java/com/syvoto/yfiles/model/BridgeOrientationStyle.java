package com.syvoto.yfiles.model;

/**
 * Describes to which side of an edge segment the bridges at its crossings are drawn.
 */
public enum BridgeOrientationStyle {
  /**
   * Bridges point up.
   */
  UP(0),
  /**
   * Bridges point down.
   */
  DOWN(1),
  /**
   * Bridges point to the left.
   */
  LEFT(2),
  /**
   * Bridges point to the right.
   */
  RIGHT(3),
  /**
   * Bridges point to the positive side of the segment's dominant axis.
   */
  POSITIVE(4),
  /**
   * Bridges point to the negative side of the segment's dominant axis.
   */
  NEGATIVE(5),
  /**
   * Bridges point to the left of the segment's direction of flow.
   */
  FLOW_LEFT(6),
  /**
   * Bridges point to the right of the segment's direction of flow.
   */
  FLOW_RIGHT(7),
  ;

  /**
   * The stable code of the style, used in hashes.
   */
  public final int value;

  BridgeOrientationStyle(final int value)
  {
    this.value = value;
  }

  public int value()
  {
    return value;
  }
}
