/*
 * Adapts a wrapped handle to the constrained drag handler base, forwarding its type and cursor
 * unchanged so only the position logic in subclasses differs.
 */
package com.syvoto.yfiles.view.input;

import javafx.scene.Cursor;

/**
 * Abstract {@link IHandle} implementation that can be used to constrain the
 * position of the wrapped <code>IHandle</code>.
 * The handle type and cursor are taken from the wrapped handle.
 */
public abstract class ConstrainedHandle extends ConstrainedDragHandler<IHandle> implements IHandle {

  protected ConstrainedHandle(IHandle wrappedHandle) {
    super(wrappedHandle);
  }

  @Override
  public HandleTypes getType() {
    return getWrappedHandler().getType();
  }

  @Override
  public Cursor getCursor() {
    return getWrappedHandler().getCursor();
  }
}
