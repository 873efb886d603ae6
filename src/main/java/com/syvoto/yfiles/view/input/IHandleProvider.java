package com.syvoto.yfiles.view.input;

/**
 * Gives the handles with which the user can change an item.
 */
public interface IHandleProvider {
  /**
   * Returns the handles of the item.
   * @param context the context of the input mode that shows the handles
   */
  Iterable<IHandle> getHandles(IInputModeContext context);
}
