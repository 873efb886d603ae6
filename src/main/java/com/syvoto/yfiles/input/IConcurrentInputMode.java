package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.ICanvasCursor;

/**
 * An input mode that can be used together with other input modes
 * that may be active at the same time.
 */
public interface IConcurrentInputMode extends IInputMode {
  /**
   * Gets whether this mode is currently enabled.
   */
  public boolean isEnabled();
  /**
   * Sets whether this mode is enabled.
   */
  public void setEnabled(boolean enabled);

  /**
   * Returns the current preferred cursor for this input mode.
   */
  public ICanvasCursor getPreferredCursor();

  /**
   * Sets the controller for this input mode.
   */
  public void setController(ConcurrencyController controller);
}
