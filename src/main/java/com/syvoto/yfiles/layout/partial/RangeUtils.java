/*
 * Ranges the partial layout places components on.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Comparator;

class RangeUtils {

  private RangeUtils() {
  }

  /**
   * A horizontal range at the height of a layer, on which the center of a component may be put.
   * Ranges with a lower priority value are tried first.
   */
  static class LayerRange extends ComponentPlacementPostprocessing.PriorityLineSegment {

    /**
     * Orders ranges by priority, then from top to bottom, then from left to right; only equal
     * ranges compare as equal.
     */
    static final Comparator<LayerRange> COMPARATOR = new Comparator<LayerRange>() {
      public int compare(LayerRange r1, LayerRange r2) {
        int c = Integer.compare(r1.getPriority(), r2.getPriority());
        if (c == 0) {
          c = Double.compare(r1.getY(), r2.getY());
        }
        if (c == 0) {
          c = Double.compare(r1.getFirstEndPoint().getX(), r2.getFirstEndPoint().getX());
        }
        if (c == 0) {
          c = Double.compare(r1.getSecondEndPoint().getX(), r2.getSecondEndPoint().getX());
        }
        return c;
      }
    };

    LayerRange(YPoint start, YPoint end, int priority) {
      super(start, end, priority);
    }

    /**
     * Returns the height of the range.
     */
    double getY() {
      return getFirstEndPoint().getY();
    }
  }
}
