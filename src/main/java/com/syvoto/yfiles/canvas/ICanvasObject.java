package com.syvoto.yfiles.canvas;

/**
 * An element in the scene graph of a {@link CanvasControl}.
 * <p>
 * Each canvas object belongs to one {@link ICanvasObjectGroup} and carries a user object that its
 * {@link ICanvasObjectDescriptor} turns into a visual, bounds, a visibility test and a hit test.
 * The order within the group is the z-order: later objects are painted in front of earlier ones.
 * </p>
 */
public interface ICanvasObject {
  /**
   * Returns the descriptor that interprets the user object.
   * @return the descriptor
   */
  ICanvasObjectDescriptor getDescriptor();

  /**
   * Sets the descriptor that interprets the user object.
   * @param value the new descriptor, not <code>null</code>
   */
  void setDescriptor(ICanvasObjectDescriptor value);

  /**
   * Returns the user object that the descriptor interprets.
   * @return the user object
   */
  Object getUserObject();

  /**
   * Sets the user object that the descriptor interprets.
   * @param value the new user object
   */
  void setUserObject(Object value);

  /**
   * Returns the group that holds this object, or <code>null</code> if it has been removed or is the
   * root.
   * @return the group
   */
  ICanvasObjectGroup getGroup();

  /**
   * Moves this object into another group, where it becomes the lowest child.
   * @param value the new group
   */
  void setGroup(ICanvasObjectGroup value);

  /**
   * Tells whether this object is painted.
   * @return whether the object is visible
   */
  boolean isVisible();

  /**
   * Sets whether this object is painted.
   * @param value whether the object is visible
   */
  void setVisible(boolean value);

  /**
   * Tells whether the visual of this object needs an update.
   * @return whether the object is dirty
   */
  boolean isDirty();

  /**
   * Marks the visual of this object as up to date or outdated.
   * @param value whether the object is dirty
   */
  void setDirty(boolean value);

  /**
   * Returns the object painted directly in front of this one in the same group.
   * @return the next sibling or <code>null</code>
   */
  ICanvasObject getNext();

  /**
   * Returns the object painted directly behind this one in the same group.
   * @return the previous sibling or <code>null</code>
   */
  ICanvasObject getPrevious();

  /**
   * Moves this object directly behind the given one, into the given one's group.
   * @param item the object to go behind
   * @return this object
   */
  ICanvasObject before(ICanvasObject item);

  /**
   * Moves this object directly in front of the given one, into the given one's group.
   * @param item the object to go in front of
   * @return this object
   */
  ICanvasObject after(ICanvasObject item);

  /**
   * Moves this object one step back within its group.
   * @return this object
   */
  ICanvasObject lower();

  /**
   * Moves this object one step forward within its group.
   * @return this object
   */
  ICanvasObject raise();

  /**
   * Moves this object behind all its siblings.
   * @return this object
   */
  ICanvasObject toBack();

  /**
   * Moves this object in front of all its siblings.
   * @return this object
   */
  ICanvasObject toFront();

  /**
   * Marks this object dirty and tells the canvas that it needs to be painted again.
   */
  void invalidate();

  /**
   * Removes this object from the canvas.
   */
  void remove();
}
