package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * The <code>IPositionHandler</code> interface is implemented by objects that provide handling of
 * position changes of objects on the canvas.
 * 
 * Dragging is handled via the methods inherited from {@link IDragHandler}.
 */
public interface IPositionHandler extends IDragHandler {
  /**
   * Moves the object to the new given position.
   * @param newPosition The new position in world coordinates.
   */
  public void setPosition(PointD newPosition);
}
