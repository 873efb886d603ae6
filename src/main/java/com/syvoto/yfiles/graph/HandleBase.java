package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.PointHandle;

import javafx.scene.Cursor;

/**
 * The base of the handles of a graph item: a handle that drags a point of the item.
 * @param <T> the type of the item
 */
abstract class HandleBase<T> extends PointHandle
{
  private final T item;

  /**
   * Creates a handle that drags the given point of the item.
   */
  protected HandleBase(Cursor cursor, IMutablePoint location, HandleTypes type, T item) {
    super(location, type, cursor);
    this.item = item;
  }

  /**
   * Gets the item whose point the handle drags.
   */
  protected final T getItem() {
    return item;
  }
}
