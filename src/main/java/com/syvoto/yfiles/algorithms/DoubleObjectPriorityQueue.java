package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

/**
 * <p>
 * This class implements a priority queue based on a binary
 * heap data structure.
 * This priority queue maps objects to keys of type <code>double</code>. It provides access to the object with
 * smallest key and allows to decrease the key of objects in the queue.
 * </p><p>
 * This priority queue must be initialized at creation time with a data provider that associates
 * each object to a unique cell object. The initial data is used to locate the object entry
 * in the queue.
 * </p>
 * @see com.syvoto.yfiles.algorithms.IDataProvider
 * @deprecated This is an internal class and not intended to be used outside the library.
 */
@Deprecated
@Internal
public class DoubleObjectPriorityQueue {
  private DoubleKeyHeap heap;
  private IDataProvider cellProvider;
  private IDataAcceptor cellAcceptor;

  /**
   * Constructs a new DoubleObjectPriorityQueue object.
   * @param initialCapacity the initial capacity of the queue
   * @param cellProvider the data provider to store interim data on objects in the queue
   * @param cellAcceptor the data acceptor to store interim data on objects in the queue
   */
  public DoubleObjectPriorityQueue(int initialCapacity, IDataProvider cellProvider, IDataAcceptor cellAcceptor) {
    this.cellProvider = cellProvider;
    this.cellAcceptor = cellAcceptor;
    this.heap = new DoubleKeyHeap(initialCapacity);
  }

  /**
   * Inserts an object with the given key <code>priority</code> into the queue.
   */
  public void add(Object object, double priority) {
    // Each added object gets its own heap cell; adding an object that is already queued overwrites
    // its stored cell and leaves the earlier entry in the heap unreachable.
    DoubleKeyHeap.HeapCell h = heap.insert(priority, object);
    cellAcceptor.set(object, h);
  }

  /**
   * Decreases the key/priority of the given object to <code>priority</code>.
   */
  public void decreasePriority(Object object, double priority) {
    // The object must be in the queue, since the cell is taken from the provider unchecked and
    // cast straight to a heap cell.
    DoubleKeyHeap.HeapCell h = (DoubleKeyHeap.HeapCell) cellProvider.get(object);
    heap.decreaseKey(h, priority);
  }

  /**
   * Increases the key/priority of the given object to <code>priority</code>.
   */
  public void increasePriority(Object object, double priority) {
    DoubleKeyHeap.HeapCell h = (DoubleKeyHeap.HeapCell) cellProvider.get(object);
    heap.increaseKey(h, priority);
  }

  /**
   * Changes the key/priority of the given object to <code>priority</code>.
   */
  public void changePriority(Object object, double priority) {
    DoubleKeyHeap.HeapCell h = (DoubleKeyHeap.HeapCell) cellProvider.get(object);
    heap.changeKey(h, priority);
  }

  /**
   * Removes the object with the smallest key from the queue.
   * @return the removed object
   */
  public Object removeMin() {
    // Calling this on an empty queue gives no minimum cell, so emptiness must be checked
    // beforehand.
    DoubleKeyHeap.HeapCell result = heap.findMin();
    heap.remove(result);
    Object obj = result.inf;
    // Resetting the stored cell to null marks the object as no longer queued for contains() and
    // prevents later calls from reaching a cell that has left the heap.
    cellAcceptor.set(obj, null);
    return obj;
  }

  /**
   * Returns the object with the smallest key, but does not remove it from the queue.
   * @return the object with the smallest key
   */
  public Object getMin() {
    return heap.findMin().inf;
  }

  /**
   * Returns the smallest priority of the queue, but does not remove it from the queue.
   * @return the smallest priority of the queue
   */
  public double getMinPriority() {
    return heap.findMin().key;
  }

  /**
   * Determines whether the given object is contained in the queue.
   * @param object the object to be tested
   * @return whether the object is in the queue
   */
  public boolean contains(Object object) {
    // The queue keeps no membership set of its own, so this answer is only right if the acceptor
    // writes where the provider reads.
    return cellProvider.get(object) != null;
  }

  /**
   * Determines whether the queue is empty.
   * @return whether the queue is empty
   */
  public boolean isEmpty() {
    return heap.isEmpty();
  }

  /**
   * Returns the size / number of objects in the queue.
   * @return the size of the queue
   */
  public int size() {
    return heap.size();
  }

  /**
   * Returns the current priority of an object in the queue.
   * @param object the object whose priority is queried
   * @return the object's priority
   */
  public double getPriority(Object object) {
    // For an object not in the queue, the provider yields no cell and reading its key fails.
    return ((DoubleKeyHeap.HeapCell) cellProvider.get(object)).key;
  }

  /**
   * Removes the given object from the queue.
   * @param object the object to be removed
   */
  public void remove(Object object) {
    DoubleKeyHeap.HeapCell h = (DoubleKeyHeap.HeapCell)cellProvider.get(object);
    heap.remove(h);
    cellAcceptor.set(object, null);
  }

  /**
   * Removes all objects from the queue.
   * Here, <code>null</code> values are set for each contained object which has interim data.
   */
  public void clear() {
    // Draining through removeMin() sets each object's interim data to null before the heap itself
    // is cleared.
    while (!isEmpty()) {
      removeMin();
    }
    heap.clear();
  }

  /**
   * Disposes this queue and cleans up any internal resources.
   */
  public void dispose() {
    // Disposal drops the heap and data references; any later call on this queue then fails instead
    // of working on stale state.
    this.cellProvider = null;
    this.cellAcceptor = null;
    this.heap = null;
  }
}
