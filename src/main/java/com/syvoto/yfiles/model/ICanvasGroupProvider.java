package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;

/**
 * Chooses the canvas object group into which the canvas objects of an item are put.
 * @param <T> The type of the items.
 */
public interface ICanvasGroupProvider<T>
{
  /**
   * Gets the group for the canvas objects of the given item.
   * @param control The canvas control the objects are created in.
   * @param item The item.
   * @return The group to put the item's canvas objects in.
   */
  ICanvasObjectGroup getCanvasObjectGroup(CanvasControl control, T item);
}
