package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.ItemEventArgs;

/**
 * The arguments of an event of an {@link IHierarchy}: the item, and its parents before and after
 * the change. An added item had no old parent, a removed item has no new parent.
 * @param <T> The type of the items.
 */
public class HierarchyEventArgs<T> extends ItemEventArgs<T>
{
  private final T oldParent;
  private final T newParent;

  public HierarchyEventArgs(T item, T oldParent, T newParent) {
    super(item);
    this.oldParent = oldParent;
    this.newParent = newParent;
  }

  public final T getOldParent() {
    return this.oldParent;
  }

  public final T getNewParent() {
    return this.newParent;
  }

  public static <T> HierarchyEventArgs<T> createItemAdded(T item, T parent) {
    return new HierarchyEventArgs<T>(item, null, parent);
  }

  public static <T> HierarchyEventArgs<T> createItemRemoved(T item, T parent) {
    return new HierarchyEventArgs<T>(item, parent, null);
  }

  public static <T> HierarchyEventArgs<T> createItemMoved(T item, T oldParent, T newParent) {
    return new HierarchyEventArgs<T>(item, oldParent, newParent);
  }

  /**
   * A changed item keeps its parent, which is given as both.
   */
  public static <T> HierarchyEventArgs<T> createItemChanged(T item, T parent) {
    return new HierarchyEventArgs<T>(item, parent, parent);
  }
}
