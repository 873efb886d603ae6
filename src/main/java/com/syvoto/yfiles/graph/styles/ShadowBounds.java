package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.RectD;

/**
 * Computes the area that a node's drop shadow covers: the shadow is offset by 3 to the right and
 * downwards and blurred by 4 on every side.
 */
class ShadowBounds {
  private static final double OFFSET = 3;
  private static final double BLUR = 4;

  /**
   * Returns the given layout enlarged by the area of its shadow. A layout of (0,0,100,50) gives
   * (-1,-1,108,58).
   * @param layout the bounds of the shadowed element
   * @return the bounds of the element together with its shadow
   */
  public RectD getBounds(RectD layout) {
    double minX = Math.min(layout.getMinX(), layout.getMinX() + OFFSET - BLUR);
    double minY = Math.min(layout.getMinY(), layout.getMinY() + OFFSET - BLUR);
    double maxX = Math.max(layout.getMaxX(), layout.getMaxX() + OFFSET + BLUR);
    double maxY = Math.max(layout.getMaxY(), layout.getMaxY() + OFFSET + BLUR);
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }
}
