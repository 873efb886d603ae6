package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.support.LookupCallback;

/**
 * An input mode context for a given parent mode: its lookup asks an optional callback first and
 * then the context the parent mode is installed in.
 */
public final class SimpleInputModeContext implements IInputModeContext {
  /**
   * A context without canvas, parent mode and lookup.
   */
  public static final IInputModeContext EMPTY = new SimpleInputModeContext(null, null, null);

  private final IInputMode parentInputMode;
  private final IInputModeContext parentContext;
  private final LookupCallback callback;

  private SimpleInputModeContext(IInputMode parentInputMode, IInputModeContext parentContext, LookupCallback callback) {
    this.parentInputMode = parentInputMode;
    this.parentContext = parentContext;
    this.callback = callback;
  }

  /**
   * Creates the context of the given mode: the mode is the parent, and lookups go to the context
   * the mode is installed in.
   * @param mode the mode
   * @return the context
   */
  public static IInputModeContext create(AbstractInputMode mode) {
    return new SimpleInputModeContext(mode, mode.getInputModeContext(), null);
  }

  /**
   * Creates a context whose lookups ask the callback first and then the given context.
   * @param parentInputMode the parent mode
   * @param parentContext the context that answers the other lookups and gives the canvas
   * @param callback the callback, or <code>null</code>
   * @return the context
   */
  public static IInputModeContext create(IInputMode parentInputMode, IInputModeContext parentContext, LookupCallback callback) {
    return new SimpleInputModeContext(parentInputMode, parentContext, callback);
  }

  @Override
  public CanvasControl getCanvasControl() {
    return parentContext != null ? parentContext.getCanvasControl() : null;
  }

  @Override
  public IInputMode getParentInputMode() {
    return parentInputMode;
  }

  @Override
  public <T> T lookup(Class<T> type) {
    if (type == IInputModeContext.class) {
      return (T) this;
    }
    if (callback != null) {
      Object result = callback.lookup(this, type);
      if (result != null) {
        return (T) result;
      }
    }
    return parentContext != null ? parentContext.lookup(type) : null;
  }
}
