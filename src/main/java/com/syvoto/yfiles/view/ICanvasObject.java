package com.syvoto.yfiles.view;

/**
 * An entry of the scene graph of a canvas: a user object with the descriptor that draws it, placed
 * in a group among its siblings.
 */
public interface ICanvasObject {
  ICanvasObjectDescriptor getDescriptor();

  Object getUserObject();

  void setUserObject( Object value );

  ICanvasObjectGroup getGroup();

  boolean isVisible();

  void setVisible( boolean value );

  boolean isDirty();

  void setDirty( boolean value );

  ICanvasObject getNext();

  ICanvasObject getPrevious();

  /**
   * Moves this object to the start of its group, so it is drawn first.
   * @return this object
   */
  ICanvasObject toBack();

  /**
   * Moves this object to the end of its group, so it is drawn last.
   * @return this object
   */
  ICanvasObject toFront();

  /**
   * Moves this object right after the given sibling, so it is drawn above it.
   * @return this object
   */
  ICanvasObject above( ICanvasObject reference );

  /**
   * Moves this object right before the given sibling, so it is drawn below it.
   * @return this object
   */
  ICanvasObject below( ICanvasObject reference );

  /**
   * Removes this object from its group.
   */
  void remove();
}
