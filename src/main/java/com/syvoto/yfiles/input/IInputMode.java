package com.syvoto.yfiles.input;

/**
 * The base interface an input mode must implement.
 */
public interface IInputMode {
  /**
   * Called to install the input mode into the {@link com.syvoto.yfiles.canvas.CanvasControl}.
   */
  public void install(IInputModeContext context);

  /**
   * Called when the input mode should stop all current handling.
   * @return Whether the interaction has stopped, or must also be cancelled.
   */
  public boolean stop();

  /**
   * Called when the input mode should cancel all current handling.
   */
  public void cancel();

  /**
   * Called to uninstall the input mode from the {@link com.syvoto.yfiles.canvas.CanvasControl}.
   */
  public void uninstall(IInputModeContext context);
}
