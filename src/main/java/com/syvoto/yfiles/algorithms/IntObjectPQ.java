package com.syvoto.yfiles.algorithms;

/**
 * This implementation uses {@link com.syvoto.yfiles.algorithms.IntBinaryHeap} as backing store
 * along with an {@link com.syvoto.yfiles.algorithms.IDataProvider} and an
 * {@link com.syvoto.yfiles.algorithms.IDataAcceptor} provided by the client
 * to track the position of the items in the queue.
 */
public class IntObjectPQ {
  /**
   * The acceptor and provider must share one per-item slot: add writes each item's cell through
   * the acceptor, and every other lookup reads it back through the provider.
   */
  public IntObjectPQ(int initialCapacity, IDataProvider pos, IDataAcceptor posAcc) {
    dataProvider = pos;
    dataAcceptor = posAcc;
    heap = new IntBinaryHeap(initialCapacity);
  }
  
  /**
   * Adds a new item to this queue with the specified priority.
   */
  public void add(final Object item, final int priority) {
    IntBinaryHeap.Cell ce = heap.add(priority, item);
    // Recording the cell is what lets later priority changes and removals find this item without
    // searching; contains relies on this entry being non-null.
    dataAcceptor.set(item, ce);
  }
    
  /**
   * Decreases the priority of the specified item to the specified value. 
   * The behavior is undefined if the queue does not contain the specified item. 
   */
  public void decreasePriority(final Object item, int priority) {
    // The cast assumes the slot holds a cell written by add; an item that was never added or
    // already removed yields null here.
    IntBinaryHeap.Cell ce = (IntBinaryHeap.Cell)dataProvider.get(item);
    heap.decreaseKey(ce, priority);
  }
  
  /**
   * Increases the priority of the specified item to the specified value. 
   * The behavior is undefined if the queue does not contain the specified item. 
   */
  public void increasePriority(final Object item, int priority) {
    IntBinaryHeap.Cell ce = (IntBinaryHeap.Cell)dataProvider.get(item);
    heap.increaseKey(ce, priority);
  }

  /**
   * Changes the priority of the specified item to the specified value.
   */
  public void changePriority(final Object item, int priority) {
    IntBinaryHeap.Cell ce = (IntBinaryHeap.Cell)dataProvider.get(item);
    heap.changeKey(ce, priority);    
  }

  /**
   * Removes and returns the minimum priority item from this queue.
   */
  public Object removeMin() {
    // The item must be read from the cell before its slot is cleared, or the item could no longer
    // be returned.
    IntBinaryHeap.Cell ce = heap.min();
    heap.remove(ce);
    Object item = ce.inf;
    // Clearing the slot makes contains report false afterwards and lets the item be added again
    // later.
    dataAcceptor.set(item, null);
    return item;
  }
  
  /** 
   * Returns the item with the minimum priority.
   */
  public Object getMin() {
    return heap.min().inf;
  }
  
  /**
   * Returns the priority of the item with the minimum priority.
   */
  public int getMinPriority() {
    return heap.min().key;
  }
  
  /** 
   * Returns <b>true</b> if this queue contains the specified item. 
   */
  public boolean contains(final Object item) {
    return dataProvider.get(item) != null;
  }
  
  /** 
   * Returns <b>true</b> if this queue is empty. 
   */
  public boolean isEmpty() {
    return heap.isEmpty();
  }
  
  /** 
   * Returns the number of items in this queue. 
   */
  public int size() {
    return heap.size();
  }
  
  /**
   * Returns the current priority of the specified item in the queue. 
   * The behavior is undefined if the queue does not contain the specified item.
   */
  public int getPriority(final Object item) {
    IntBinaryHeap.Cell ce = (IntBinaryHeap.Cell)dataProvider.get(item);
    return ce.key;
  }

  /**
   * Removes the specified item from the queue. 
   * The behavior is undefined if the queue does not contain the specified item.
   */
  public void remove(final Object item) {
    IntBinaryHeap.Cell ce =   (IntBinaryHeap.Cell)dataProvider.get(item);
    heap.remove(ce); 
    // Without clearing the slot, contains would still report the removed item.
    dataAcceptor.set(item, null);
  }
  
  /**
   * Removes all items from this queue.
   */
  public void clear() {
    // Items are drained one by one so that every item's slot is reset to null; emptying only the
    // heap would leave stale cells behind.
    while(!isEmpty()) {
      removeMin();
    }
    heap.clear();
  }
  
  /**
   * After dispose, every method fails because the fields are nulled; the client's provider and
   * acceptor are left as they are.
   */
  public void dispose() {
    dataProvider = null;
    dataAcceptor = null;
    heap = null;
  }
  
  private IntBinaryHeap heap;
  private IDataProvider dataProvider;
  private IDataAcceptor dataAcceptor;
}
