/*
 * Walks a group's children by starting at getFirst and following getNext links, and offers the
 * walk both through moveNext and current and through hasNext and next. Both styles share one
 * position, and hasNext advances it ahead of next.
 */
package com.syvoto.yfiles.canvas;

import com.syvoto.util.Enumerator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumerates the direct children of a group from back to front.
 */
class ChildEnumerator implements Enumerator<ICanvasObject>, Iterator<ICanvasObject> {
  private final ICanvasObjectGroup group;
  private ICanvasObject current;
  /**
   * started makes the first moveNext read getFirst; peeked and peekResult hold a step hasNext
   * already took.
   */
  private boolean started;
  private boolean peeked;
  private boolean peekResult;

  ChildEnumerator(ICanvasObjectGroup group) {
    this.group = group;
  }

  public final ICanvasObject current() {
    return current;
  }

  public final boolean moveNext() {
    if (!started) {
      started = true;
      current = group.getFirst();
    } else if (current != null) {
      current = current.getNext();
    }
    return current != null;
  }

  public final void reset() {
    started = false;
    current = null;
    peeked = false;
  }

  public final void dispose() {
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
    // Clearing the flag makes the next hasNext step forward; current already holds the child it
    // found.
    peeked = false;
    return current;
  }

  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
