package com.syvoto.yfiles.view;

/**
 * Tells the {@link BridgeManager} how large the bridges of one path are to be drawn.
 */
public interface IBridgeCreator {
  /**
   * Gets the width of a bridge along the path, in world coordinates.
   */
  double getBridgeWidth(IRenderContext context);

  /**
   * Gets the height of a bridge across the path, in world coordinates; 0 leaves a gap instead of an
   * arc.
   */
  double getBridgeHeight(IRenderContext context);
}
