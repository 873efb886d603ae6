package com.syvoto.yfiles.input;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.support.LookupCallback;

/**
 * An input mode context for a given parent mode: its lookup asks an optional callback first, then
 * an optional lookup, and then the context the parent mode is installed in.
 */
public final class SimpleInputModeContext implements IInputModeContext {
  /**
   * A context without canvas, parent mode and lookup.
   */
  public static final IInputModeContext EMPTY = new SimpleInputModeContext(null, null, null, null);

  private final IInputMode parentInputMode;
  private final IInputModeContext parentContext;
  private final LookupCallback callback;
  private final ILookup lookup;

  private SimpleInputModeContext(IInputMode parentInputMode, IInputModeContext parentContext, LookupCallback callback, ILookup lookup) {
    this.parentInputMode = parentInputMode;
    this.parentContext = parentContext;
    this.callback = callback;
    this.lookup = lookup;
  }

  /**
   * Creates a context whose lookups ask the given lookup first and then the given context.
   * @param parentInputMode the parent mode, or <code>null</code>
   * @param parentContext the context that answers the other lookups and gives the canvas, or <code>null</code>
   * @param lookup the lookup, or <code>null</code>
   */
  public SimpleInputModeContext(IInputMode parentInputMode, IInputModeContext parentContext, ILookup lookup) {
    this(parentInputMode, parentContext, null, lookup);
  }

  /**
   * Creates the context of the given mode: the mode is the parent, and lookups go to the context
   * the mode is installed in.
   * @param mode the mode
   * @return the context
   */
  public static IInputModeContext create(AbstractInputMode mode) {
    return new SimpleInputModeContext(mode, mode.getInputModeContext(), null, null);
  }

  /**
   * Creates a context whose lookups ask the callback first and then the given context.
   * @param parentInputMode the parent mode
   * @param parentContext the context that answers the other lookups and gives the canvas
   * @param callback the callback, or <code>null</code>
   * @return the context
   */
  public static IInputModeContext create(IInputMode parentInputMode, IInputModeContext parentContext, LookupCallback callback) {
    return new SimpleInputModeContext(parentInputMode, parentContext, callback, null);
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
    if (lookup != null) {
      T result = lookup.lookup(type);
      if (result != null) {
        return result;
      }
    }
    return parentContext != null ? parentContext.lookup(type) : null;
  }
}
