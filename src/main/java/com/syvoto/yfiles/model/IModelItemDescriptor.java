package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.ICanvasObject;

import java.util.List;

/**
 * Describes the visual representation of an item: the item and the canvas objects that were
 * installed for it.
 * @param <T> The type of the item.
 */
public interface IModelItemDescriptor<T>
{
  /**
   * Gets the item that is represented.
   * @return The item.
   */
  T getItem();

  /**
   * Gets the canvas objects that were installed for the item.
   * @return The canvas objects, in the order of their installation.
   */
  List<ICanvasObject> getCanvasObjects();
}
