package com.syvoto.yfiles.input;

import java.util.Collection;

/**
 * Implementors of this interface provide a collection of {@link IHandle} objects.
 */
public interface IHandleProvider {
  /**
   * Returns the collection of handles.
   */
  public Collection<IHandle> getHandles(IInputModeContext context);
}
