package com.syvoto.yfiles.model;

import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Configures how {@link BridgeManager#addBridges(IRenderContext, GeneralPath, IAddBridgesCallback)}
 * draws the bridges of a path.
 */
public interface IAddBridgesCallback
{
  /**
   * Gets the crossing style to use.
   */
  CrossingStyle getCrossingStyle(IRenderContext ctx);

  /**
   * Gets the orientation of the bridges.
   */
  BridgeOrientationStyle getOrientationStyle(IRenderContext ctx);

  /**
   * Gets the width of a bridge.
   */
  double getBridgeWidth(IRenderContext ctx);

  /**
   * Gets the height of a bridge.
   */
  double getBridgeHeight(IRenderContext ctx);

  /**
   * Inserts a bridge of the {@link CrossingStyle#CUSTOM custom} style into the path.
   * @param ctx The render context.
   * @param path The path to insert the bridge into.
   * @param bridgeStart The start point of the bridge.
   * @param bridgeEnd The end point of the bridge.
   * @param baseLength The length of the bridge.
   */
  void insertCustomBridge(IRenderContext ctx, GeneralPath path, PointD bridgeStart, PointD bridgeEnd, double baseLength);
}
