package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;

/**
 * A tree of items below a root item. The hierarchy raises events when items are added, removed,
 * moved to another parent or changed.
 * @param <T> The type of the items.
 */
public interface IHierarchy<T> extends ILookup
{
  /**
   * Gets the root of the tree; it is not among the items of the hierarchy's events.
   */
  T getRoot();

  /**
   * Determines whether the item is in the hierarchy.
   */
  boolean contains(T item);

  /**
   * Gets the parent of the item.
   */
  T getParent(T item);

  /**
   * Gets the children of the item.
   */
  Iterable<T> getChildren(T parent);

  /**
   * Gets the number of children of the item.
   */
  int getChildCount(T parent);

  /**
   * Determines whether the item is a leaf, which cannot have children.
   */
  boolean isLeaf(T item);

  /**
   * Sets whether the item is a leaf.
   */
  void setLeaf(T item, boolean isLeaf);

  /**
   * Adds an item as a child of the given parent.
   */
  void addChild(T parent, T child);

  /**
   * Removes an item with its descendants.
   */
  void remove(T item);

  /**
   * Moves an item below another parent.
   */
  void setParent(T child, T parent);

  /**
   * Raises the changed event for the item.
   */
  void publishItemChanged(T item);

  void addItemAddedListener(HierarchyItemEventHandler<T> handler);

  void removeItemAddedListener(HierarchyItemEventHandler<T> handler);

  void addItemRemovedListener(HierarchyItemEventHandler<T> handler);

  void removeItemRemovedListener(HierarchyItemEventHandler<T> handler);

  void addItemMovedListener(HierarchyItemEventHandler<T> handler);

  void removeItemMovedListener(HierarchyItemEventHandler<T> handler);

  void addItemChangedListener(HierarchyItemEventHandler<T> handler);

  void removeItemChangedListener(HierarchyItemEventHandler<T> handler);
}
