package com.syvoto.yfiles.input;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.canvas.CanvasControl;

/**
 * The context used for input mode support.
 * It grants access to the canvas control and the parent input mode.
 */
public interface IInputModeContext extends ILookup {
  /**
   * Returns the canvas control.
   */
  public CanvasControl getCanvasControl();

  /**
   * Returns the parent input mode.
   */
  public IInputMode getParentInputMode();
}
