package com.syvoto.yfiles.canvas;

import com.syvoto.util.Enumerator;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumerates all objects below a group in painting order, depth first: a nested group comes
 * before its own children.
 */
class AllItemsEnumerator implements Enumerator<ICanvasObject>, Iterator<ICanvasObject> {
  private final ICanvasObjectGroup root;
  private final ArrayDeque<ICanvasObject> pending = new ArrayDeque<ICanvasObject>();
  private ICanvasObject current;
  private boolean started;
  private boolean peeked;
  private boolean peekResult;

  AllItemsEnumerator(ICanvasObjectGroup root) {
    this.root = root;
  }

  /**
   * Tells whether the given object is yielded; the nested groups are walked in any case.
   */
  protected boolean accept(ICanvasObject item) {
    return true;
  }

  public final ICanvasObject current() {
    return current;
  }

  public final boolean moveNext() {
    if (!started) {
      started = true;
      pushChildren(root);
    }
    while (!pending.isEmpty()) {
      ICanvasObject item = pending.pop();
      if (item instanceof ICanvasObjectGroup) {
        pushChildren((ICanvasObjectGroup) item);
      }
      if (accept(item)) {
        current = item;
        return true;
      }
    }
    current = null;
    return false;
  }

  private void pushChildren(ICanvasObjectGroup group) {
    // Pushed from front to back, so the back-most child is popped first.
    for (int i = group.size() - 1; i >= 0; i--) {
      pending.push(group.getItem(i));
    }
  }

  public final void reset() {
    pending.clear();
    current = null;
    started = false;
    peeked = false;
  }

  public final void dispose() {
    pending.clear();
  }

  public final boolean hasNext() {
    if (!peeked) {
      peeked = true;
      peekResult = moveNext();
    }
    return peekResult;
  }

  public final ICanvasObject next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    peeked = false;
    return current;
  }

  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
