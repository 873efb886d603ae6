package com.syvoto.yfiles.view;

/**
 * A canvas object that holds other canvas objects, drawn in their order.
 */
public interface ICanvasObjectGroup extends ICanvasObject, Iterable<ICanvasObject> {
  ICanvasObject getFirst();

  ICanvasObject getLast();

  /**
   * Adds a new canvas object for the user object, drawn by the descriptor, at the end of this group.
   * @return the new canvas object
   */
  ICanvasObject addChild( Object userObject, ICanvasObjectDescriptor descriptor );

  /**
   * Adds a new empty group at the end of this group.
   * @return the new group
   */
  ICanvasObjectGroup addGroup();
}
