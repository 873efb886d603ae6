package com.syvoto.yfiles.view.input;

import javafx.scene.Cursor;

/**
 * Defines interface for a handle that allows users to interact with the view.
 */
public interface IHandle extends IDragHandler {

  /**
   * Gets the type of this handle.
   * @return The type of this handle.
   * @see HandleTypes#DEFAULT
   * @see HandleTypes#TYPE_MASK
   */
  HandleTypes getType();

  /**
   * Gets the {@link Cursor cursor} that is currently preferred for this handle.
   * @return The javafx.scene.Cursor.
   */
  Cursor getCursor();
}
