package com.syvoto.yfiles.input;

/**
 * Specific interface for reshape handle providers.
 * 
 * <p>
 * It reports the available handle positions and provides the handle for a given position.
 * </p>
 */
public interface IReshapeHandleProvider {
  /**
   * Returns all available reshape handle positions.
   */
  public HandlePositions getAvailableHandles(IInputModeContext context);

  /**
   * Returns the handle for the specified position.
   */
  public IHandle getHandle(IInputModeContext context, HandlePositions position);
}
