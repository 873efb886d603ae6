package com.syvoto.yfiles.algorithms;

/**
 * This class implements a priority queue based on a binary
 * heap data structure.
 * This priority queue maps objects to keys of type <code>double</code>. It provides access to the object with
 * smallest key and allows to decrease the key of objects in the queue.
 * <p>
 * This priority queue must be initialized at creation time with a data provider that associates
 * each object to a unique cell object. The initial data is used to locate the object entry
 * in the queue.
 * </p>
 * @see IDataProvider
 */
public class DoubleObjectPQ {
  private DoubleBinaryHeap heap;
  private IDataProvider cellProvider;
  private IDataAcceptor cellAcceptor;

  /**
   * Constructs a new DoubleObjectPQ object.
   * @param initialCapacity the initial capacity of the queue
   * @param cellProvider the data provider to store interim data on objects in the queue
   * @param cellAcceptor the data acceptor to store interim data on objects in the queue
   */
  public DoubleObjectPQ(int initialCapacity, IDataProvider cellProvider, IDataAcceptor cellAcceptor) {
    this.cellProvider = cellProvider;
    this.cellAcceptor = cellAcceptor;
    this.heap = new DoubleBinaryHeap(initialCapacity);
  }

  /**
   * Inserts an object with the given key <code>priority</code> into the queue.
   */
  public void add(Object object, double priority) {
    // The cell returned by the heap is stored on the object so that later priority changes and
    // removals can find its entry without searching the heap.
    DoubleBinaryHeap.Cell h = heap.insert(priority, object);
    cellAcceptor.set(object, h);
  }

  /**
   * Decreases the key/priority of the given object to <code>priority</code>.
   */
  public void decreasePriority(Object object, double priority) {
    // The object must currently be in the queue; otherwise the provider yields null or a cell from
    // elsewhere and the heap operation has no valid entry.
    DoubleBinaryHeap.Cell h = (DoubleBinaryHeap.Cell) cellProvider.get(object);
    heap.decreaseKey(h, priority);
  }

  /**
   * Increases the key/priority of the given object to <code>priority</code>.
   */
  public void increasePriority(Object object, double priority) {
    DoubleBinaryHeap.Cell h = (DoubleBinaryHeap.Cell) cellProvider.get(object);
    heap.increaseKey(h, priority);
  }

  /**
   * Changes the key/priority of the given object to <code>priority</code>.
   */
  public void changePriority(Object object, double priority) {
    DoubleBinaryHeap.Cell h = (DoubleBinaryHeap.Cell) cellProvider.get(object);
    heap.changeKey(h, priority);
  }

  /**
   * Removes the object with the smallest key from the queue.
   * @return the removed object
   */
  public Object removeMin() {
    // On an empty queue there is no minimum cell, so callers should check isEmpty() first.
    DoubleBinaryHeap.Cell result = heap.findMin();
    heap.remove(result);
    Object obj = result.inf;
    // Clearing the stored cell after removal keeps contains() accurate; a stale cell would make a
    // removed object still count as queued.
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
    // Membership rests only on the provider returning a non-null cell, so the provider and
    // acceptor must be backed by the same storage.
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
    return ((DoubleBinaryHeap.Cell) cellProvider.get(object)).key;
  }

  /**
   * Removes the given object from the queue.
   * @param object the object to be removed
   */
  public void remove(Object object) {
    DoubleBinaryHeap.Cell h = (DoubleBinaryHeap.Cell)cellProvider.get(object);
    heap.remove(h);
    cellAcceptor.set(object, null);
  }

  /**
   * Removes all objects from the queue.
   * Here, <code>null</code> values are set for each contained object which has interim data.
   */
  public void clear() {
    // Removing one by one resets each object's stored cell to null, which clearing the heap alone
    // would not do.
    while (!isEmpty()) {
      removeMin();
    }
    heap.clear();
  }

  /**
   * Disposes this queue and cleans up any internal resources.
   */
  public void dispose() {
    // After disposal every method fails on the nulled fields, so the queue must not be used again.
    this.cellProvider = null;
    this.cellAcceptor = null;
    this.heap = null;
  }
}
