package com.syvoto.yfiles.view.input;

/**
 * Provides the handles that reshape the item it is found for.
 */
public interface IReshapeHandleProvider {
  /**
   * Gets the positions at which the item offers reshape handles.
   */
  HandlePositions getAvailableHandles(IInputModeContext context);

  /**
   * Gets the handle that reshapes the item at the given position.
   */
  IHandle getHandle(IInputModeContext context, HandlePositions position);
}
