package com.syvoto.yfiles.canvas;

/**
 * Enumerates the children of a group from back to front, descending into nested groups and
 * yielding only the objects that are not groups themselves.
 */
class ItemEnumerator extends AllItemsEnumerator {
  ItemEnumerator(ICanvasObjectGroup group) {
    super(group);
  }

  @Override
  protected boolean accept(ICanvasObject item) {
    return !(item instanceof ICanvasObjectGroup);
  }
}
