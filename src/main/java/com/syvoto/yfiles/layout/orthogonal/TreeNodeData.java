/*
 * Presents a HierarchyElement as a TreeItem. Depth, leaf and root queries go straight to the
 * element, while parent and child elements are turned back into their data objects through a
 * shared TreeNodeMap. Both node and treeMap must be set before getParent, getChildCursor or any
 * delegating query is used, since these methods dereference them.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

/**
 * Base class implementation of {@link TreeItem} that makes use of a shared {@link TreeNodeMap}
 * instance.
 */
abstract class TreeNodeData implements TreeItem {

  protected TreeNodeMap treeMap;
  protected HierarchyElement node;

  public TreeNodeData() {
  }

  public HierarchyElement getNode() {
    return node;
  }

  public void setNode(HierarchyElement node) {
    this.node = node;
  }

  public TreeNodeMap getTreeMap() {
    return treeMap;
  }

  public void setTreeMap(TreeNodeMap treeMap) {
    this.treeMap = treeMap;
  }

  public ICursor getChildCursor() {
    ICursor c = node.getChildren();
    return new ChildCursor(this, c);
  }

  public int getDepth() {
    return node.getDepth();
  }

  public TreeItem getParent() {
    // The parent element is looked up in the map, so the result is whatever object the map holds
    // for it, or null if it holds none.
    HierarchyElement ninfo = (HierarchyElement) node.getParent();
    return (TreeItem) treeMap.get(ninfo);
  }

  public boolean isLeaf() {
    return node.isLeaf();
  }

  public boolean isRoot() {
    return node.isRoot();
  }

  /**
   * An {@link ICursor} that wraps a cursor delivering the children of a node as
   * {@link HierarchyElement} objects and returns the objects mapped to them by the owner's
   * {@link TreeNodeMap}.
   * 
   */
  public static class ChildCursor implements ICursor {
    /**
     * Movement and size are passed straight to the wrapped cursor, so order and count match the
     * element's children. Only current translates the element it returns.
     */
    final private TreeNodeData owner;

    public ChildCursor(TreeNodeData owner, ICursor cursor) {
      this.owner = owner;
      this.cursor = cursor;
    }

    public ICursor cursor;

    @Override
    public void next() {
      cursor.next();
    }

    @Override
    public boolean ok() {
      return cursor.ok();
    }

    @Override
    public void prev() {
      cursor.prev();
    }

    @Override
    public int size() {
      return cursor.size();
    }

    @Override
    public void toFirst() {
      cursor.toFirst();
    }

    @Override
    public void toLast() {
      cursor.toLast();
    }

    @Override
    public Object current() {
      HierarchyElement ninfo = (HierarchyElement) cursor.current();
      // Reads the owner's map at call time, so later changes to the map show up during iteration.
      return owner.treeMap.get(ninfo);
    }

  }

}
