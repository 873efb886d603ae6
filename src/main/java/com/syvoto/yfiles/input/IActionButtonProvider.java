package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Interface describing a button that can be pressed to execute some action.
 */
public interface IActionButtonProvider {
  /**
   * Retrieves the hit testable for the button.
   */
  public IHitTestable getButtonBounds();

  /**
   * Executes the button action.
   * @param context An input mode context which may be used to access the canvas control etc..
   * @param point An absolute location in world coordinates that represents the interacted position.
   */
  public void invokeAction(IInputModeContext context, PointD point);
}
