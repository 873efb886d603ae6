package com.syvoto.yfiles.canvas;

/**
 * An {@link ICanvasObject} that holds other canvas objects in z-order, from back to front.
 */
public interface ICanvasObjectGroup extends ICanvasObject, Iterable<ICanvasObject> {
  /**
   * Returns the number of children.
   * @return the number of children
   */
  int size();

  /**
   * Returns the child at the given position, counted from the back.
   * @param index the position
   * @return the child
   */
  ICanvasObject getItem(int index);

  /**
   * Returns the child painted behind all others.
   * @return the first child or <code>null</code> if the group is empty
   */
  ICanvasObject getFirst();

  /**
   * Returns the child painted in front of all others.
   * @return the last child or <code>null</code> if the group is empty
   */
  ICanvasObject getLast();
}
