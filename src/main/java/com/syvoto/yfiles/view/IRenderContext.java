package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.transform.Transform;

/**
 * The context in which visuals are created and updated.
 */
public interface IRenderContext extends ICanvasContext {
  /**
   * Gets the visible area in world coordinates.
   */
  RectD getClip();

  /**
   * Gets the transform from world to view coordinates.
   */
  Transform getViewTransform();

  /**
   * Converts a point in world coordinates to view coordinates.
   * @param point the point in world coordinates
   * @return the point in view coordinates
   */
  PointD toViewCoordinates(PointD point);
}
