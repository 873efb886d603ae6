package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Handler interface used to interact when dragging.
 */
public interface IDragHandler {
  /**
   * This method is invoked when the drag is initialized.
   * @param inputModeContext The current input mode context.
   */
  public void initializeDrag(IInputModeContext inputModeContext);

  /**
   * Returns the location of this handler.
   */
  public IPoint getLocation();

  /**
   * Called when the dragging operation moves the handle.
   * @param context The current context.
   * @param originalLocation The location where the drag has begun in world coordinates.
   * @param newLocation The new location to move this handle to in world coordinates.
   */
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation);

  /**
   * Called when the dragging operation is cancelled.
   * @param context The current context.
   * @param originalLocation The original location where the drag has started.
   */
  public void cancelDrag(IInputModeContext context, PointD originalLocation);

  /**
   * Called when the operation is finished.
   * @param context The current context.
   * @param originalLocation The original location where the drag has started.
   * @param newLocation The actual destination location of the handle.
   */
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation);
}
