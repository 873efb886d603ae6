package com.syvoto.yfiles.graph;

import com.syvoto.util.Enumerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the trees of an {@link IHierarchy}.
 */
public final class HierarchyExtensions
{
  private HierarchyExtensions() {
  }

  /**
   * Gets all items of the hierarchy, parents before their children; the root is not among them.
   */
  public static <T> Iterable<T> elements(IHierarchy<T> hierarchy) {
    return getDescendants(hierarchy, hierarchy.getRoot());
  }

  /**
   * Gets the descendants of the item, each parent before its children.
   */
  public static <T> Iterable<T> getDescendants(IHierarchy<T> hierarchy, T item) {
    List<T> result = new ArrayList<T>();
    for (T child : hierarchy.getChildren(item)) {
      result.add(child);
    }
    // the list grows while it is walked, so each added child has its own children appended later
    for (int i = 0; i < result.size(); i++) {
      for (T child : hierarchy.getChildren(result.get(i))) {
        result.add(child);
      }
    }
    return result;
  }

  /**
   * Gets the descendants of the item, each child before its parent.
   */
  public static <T> Iterable<T> getDescendantsBottomUp(IHierarchy<T> hierarchy, T item) {
    List<T> result = new ArrayList<T>();
    for (T descendant : getDescendants(hierarchy, item)) {
      result.add(0, descendant);
    }
    return result;
  }

  /**
   * Gets the item and its ancestors, up to and including the root.
   */
  public static <T> List<T> getPathToRoot(IHierarchy<T> hierarchy, T item) {
    List<T> path = new ArrayList<T>();
    T root = hierarchy.getRoot();
    T current = item;
    path.add(current);
    while (current != root) {
      current = hierarchy.getParent(current);
      path.add(current);
    }
    return path;
  }

  /**
   * Gets the nearest item that is an ancestor of all given items; an item counts as its own
   * ancestor. Without items, the root is returned.
   */
  public static <T> T getNearestCommonAncestor(IHierarchy<T> hierarchy, T[] items) {
    List<T> list = new ArrayList<T>();
    for (T item : items) {
      list.add(item);
    }
    return getNearestCommonAncestor(hierarchy, list);
  }

  /**
   * Gets the nearest item that is an ancestor of all items of the enumerator.
   */
  public static <T> T getNearestCommonAncestor(IHierarchy<T> hierarchy, Enumerator<T> items) {
    List<T> list = new ArrayList<T>();
    while (items.moveNext()) {
      list.add(items.current());
    }
    return getNearestCommonAncestor(hierarchy, list);
  }

  private static <T> T getNearestCommonAncestor(IHierarchy<T> hierarchy, List<T> items) {
    if (items.isEmpty()) {
      return hierarchy.getRoot();
    }
    List<T> common = getPathToRoot(hierarchy, items.get(0));
    for (int i = 1; i < items.size(); i++) {
      common.retainAll(getPathToRoot(hierarchy, items.get(i)));
    }
    // the paths run from the item up, so the first one left is the nearest
    return common.get(0);
  }
}
