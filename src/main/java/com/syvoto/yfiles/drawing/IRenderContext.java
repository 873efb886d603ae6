package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.transform.Transform;

/**
 * The context in which visuals are created and updated.
 */
public interface IRenderContext extends ICanvasContext {
  /**
   * Returns the part of the world that is painted, in world coordinates.
   * @return the clip
   */
  RectD getClip();

  /**
   * Returns the transform from world coordinates to view coordinates.
   * @return the view transform
   */
  Transform getViewTransform();

  /**
   * Returns the transform from view coordinates to world coordinates.
   * @return the world transform
   */
  Transform getWorldTransform();

  /**
   * Returns the transform applied to the visuals that are created in this context.
   * @return the transform
   */
  Transform getTransform();

  /**
   * Converts a point from world coordinates to view coordinates.
   * @param point the point in world coordinates
   * @return the point in view coordinates
   */
  PointD toViewCoordinates(PointD point);
}
