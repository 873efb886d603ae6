package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Handles the dragging of something: it is told when a drag starts, each time the pointer moves,
 * and when the drag ends or is canceled.
 */
public interface IDragHandler {
  /**
   * Gets the current location of the dragged thing.
   */
  IPoint getLocation();

  /**
   * Called when a drag starts.
   */
  void initializeDrag(IInputModeContext context);

  /**
   * Called each time the pointer moves during the drag.
   * @param context the context of the drag
   * @param originalLocation the location when the drag started
   * @param newLocation the new location
   */
  void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation);

  /**
   * Called when the drag is canceled; the thing goes back to the original location.
   */
  void cancelDrag(IInputModeContext context, PointD originalLocation);

  /**
   * Called when the drag ends at the new location.
   */
  void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation);
}
