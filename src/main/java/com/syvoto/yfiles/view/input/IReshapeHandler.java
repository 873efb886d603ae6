package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Reshapes an item to the bounds that a gesture gives it.
 */
public interface IReshapeHandler {
  /**
   * Gets the present bounds of the item.
   */
  IRectangle getBounds();

  /**
   * Called when a reshape gesture starts.
   */
  void initializeReshape(IInputModeContext context);

  /**
   * Called while the gesture runs: the item gets the new bounds.
   */
  void handleReshape(IInputModeContext context, RectD originalBounds, RectD newBounds);

  /**
   * Called when the gesture is canceled: the item gets its original bounds back.
   */
  void cancelReshape(IInputModeContext context, RectD originalBounds);

  /**
   * Called when the gesture ends with the new bounds.
   */
  void reshapeFinished(IInputModeContext context, RectD originalBounds, RectD newBounds);
}
