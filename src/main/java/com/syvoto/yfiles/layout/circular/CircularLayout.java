package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The newer name of the circular layout's keys and helpers.
 */
public class CircularLayout {

  /**
   * Key of the data provider that gives each node the id of its custom group; nodes with the same
   * id are kept together.
   */
  public static final NodeDpKey<Object> CUSTOM_GROUPS_DPKEY = new NodeDpKey<Object>(CircularLayout.class, "CustomGroupsDpKey");

  /**
   * Normalizes an angle given in radians to the range from 0 (inclusive) to 2 * PI (exclusive).
   */
  static double normalizeAngle(double angle) {
    return CircularLayouter.normalizeAngle(angle);
  }
}
