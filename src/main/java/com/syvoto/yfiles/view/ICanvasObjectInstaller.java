package com.syvoto.yfiles.view;

/**
 * Adds the visual representation of an item to a group of the canvas.
 */
public interface ICanvasObjectInstaller {
  /**
   * Adds a canvas object for the item to the group.
   * @param context the context of the canvas
   * @param group the group to add to
   * @param item the item to show
   * @return the new canvas object, or <code>null</code>
   */
  ICanvasObject addCanvasObject(ICanvasContext context, ICanvasObjectGroup group, Object item);
}
