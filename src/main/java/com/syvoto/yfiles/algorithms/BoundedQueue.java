/*
 * Fixed-size circular FIFO queue over an Object array. A read index and a write index chase each
 * other and wrap to the start of the array, and one slot is always left unused so that equal
 * indices mean empty. The constructors that take a collection, an array or a cursor fill the queue
 * by appending in order.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.Collection;
import java.util.Iterator;

@Internal
@Deprecated
public class BoundedQueue {
  private Object[] elements;
  private int origin;
  private int limit;
  private int readIndex;
  private int writeIndex;

  private static final boolean enabled=true;

  public BoundedQueue(int capacity) {
    // The spare slot separates a full queue from an empty one: capacity 3 uses four slots, and the
    // queue is full when the write index sits one slot behind the read index.
    elements = new Object [capacity + 1];
    origin = 0;
    limit = origin + capacity + 1;
    readIndex = origin;
    writeIndex = origin;
  }
  public BoundedQueue (Object[] a, int capacity) {
    this (capacity);
    for (int i=0; i<a.length; i++) { append(a[i]); }
  }
  public BoundedQueue(Collection<Object> c, int capacity) {
    this (c.iterator(), capacity);
  }
  BoundedQueue (Iterator it, int capacity) {
    this (capacity);
    while (it.hasNext()) append (it.next());
  }
  public BoundedQueue (YList l, int capacity) {
    this (capacity);
    for (ListCell cell=l.firstCell(); cell!=null; cell=cell.succ()) { append(cell.getInfo()); }
  }
  public BoundedQueue (ICursor c, int capacity) {
    this (capacity);
    while (c.ok()) { append(c.current()); c.next(); }
  }
  
  public Object top() {
      return elements[readIndex];  
  }

  public Object dequeue () {
      // dequeue and pop behave identically, as do enqueue and append, and each wraps its index to
      // origin at limit.
      Object e = elements[readIndex++];
      if (readIndex == limit)
          readIndex = origin;
      return e; 
  }

  public Object pop () {
      Object e = elements[readIndex++];
      if (readIndex == limit)
          readIndex = origin;
      return e; 
  }

  public void enqueue (Object e) {
      elements[writeIndex++] = e;
      if (writeIndex == limit)
          writeIndex = origin;
  }

  public void append (Object e) {
      elements[writeIndex++] = e;
      if (writeIndex == limit)
          writeIndex = origin;
  }

  public void clear () {
    // Resets only the indices; references stay in the array until they are overwritten.
    readIndex = writeIndex = origin;
  }

  public int size () {
    int s = writeIndex - readIndex;
    // A negative difference means the write index has wrapped. Example: limit 4, readIndex 3,
    // writeIndex 1 gives -2, and 4 + (-2) = 2 elements.
    return s < 0 ? limit - origin + s : s;
  }
  
  public int capacity () {
      return elements.length-1;
  }

  public boolean isEmpty() {
    return readIndex == writeIndex;
  }

  @Override
  public String toString() {
      String sep = " ";
      String buf =  "size=["+size()+']';
      int index;
      if (readIndex < writeIndex && readIndex < limit)
          for (index = readIndex; index < writeIndex; ++index)
              buf = buf + sep + elements[index].toString();
      else if (writeIndex < readIndex) {
          // wrapped around: print the tail of the array first, then the head
          for (index = readIndex; index < limit; ++index)
              buf = buf + sep + elements[index].toString();
          for (index = origin; index < writeIndex; ++index)
              buf = buf + sep + elements[index].toString();
      }
      return buf;
  }
}
