package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.ICanvasCursor;

/**
 * Implementations of this interface describe an interactive handle used for customizable user input.
 * 
 * <p>
 * The handle provides its {@link #getType() type} and the {@link #getCursor() cursor}
 * to show for it.
 * </p>
 */
public interface IHandle extends IDragHandler {
  /**
   * Returns the type of the handle.
   */
  public HandleType getType();

  /**
   * The cursor for the handle.
   */
  public ICanvasCursor getCursor();
}
