package com.syvoto.yfiles.canvas;

import javafx.scene.Cursor;

/**
 * A mouse cursor that input modes and handles ask the canvas to show.
 */
public interface ICanvasCursor {
  /**
   * Returns the JavaFX cursor to show.
   * @return the cursor
   */
  Cursor getCursor();
}
