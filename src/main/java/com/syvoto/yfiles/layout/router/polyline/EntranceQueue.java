/*
 * Keeps the open cell entrances of the path search ordered by cost in a binary heap, and each
 * entrance stores its own heap cell so that contains, remove, update and getKey need no search.
 * Every add or update stamps a new sequence number, so among costs within 1e-6 of each other the
 * most recently added or updated entrance is polled first.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class EntranceQueue
{
  private static final double EPSILON = 1.0E-006D;
  private static final int INITIAL_CAPACITY = 4096;
  private BinaryHeap heap;
  private int sequenceCounter;

  public EntranceQueue()
  {
    this.heap = new BinaryHeap(4096, new QueueKeyComparator());
  }

  public void add(CellEntrance entry, double priority)
  {
    // The returned cell is stored on the entrance, and a non-null heapCell is what marks it as
    // queued.
    entry.heapCell = this.heap.insert(new QueueKey(priority, this.sequenceCounter++), entry);
  }

  public boolean isEmpty() {
    return this.heap.isEmpty();
  }

  public boolean contains(CellEntrance entry) {
    return entry.heapCell != null;
  }

  public void remove(CellEntrance entry) {
    this.heap.remove(entry.heapCell);
    entry.heapCell = null;
  }

  public CellEntrance poll() {
    BinaryHeap.Cell cell = this.heap.peek();
    this.heap.remove(cell);
    CellEntrance entrance = (CellEntrance)cell.value;
    // Clearing the cell makes contains report false and lets the entrance be added again later.
    entrance.heapCell = null;
    return entrance;
  }

  public CellEntrance peek() {
    return (CellEntrance)this.heap.peek().value;
  }

  public void update(CellEntrance entry, double priority) {
    // A fresh sequence number makes the updated entrance win ties just as a newly added one would.
    this.heap.changeKey(entry.heapCell, new QueueKey(priority, this.sequenceCounter++));
  }

  public void clear()
  {
    // Entries still in the heap are unmarked and flagged unvisited before the heap drops them, so
    // a later search can reuse the entrances.
    for (Iterator it = getAll().iterator(); it.hasNext(); ) {
      CellEntrance unvisitedSearchNode = (CellEntrance)it.next();
      unvisitedSearchNode.heapCell = null;
      unvisitedSearchNode.setVisited(false);
    }
    this.heap.clear();
  }

  public double getKey(CellEntrance entry) {
    return ((QueueKey)entry.heapCell.key).cost;
  }

  public void reset()
  {
    clear();
  }

  public List<Object> getAll() {
    return this.heap.getValues();
  }

  private static class QueueKey
  {
    double cost;
    int sequence;

    QueueKey(double cost, int sequence)
    {
      this.cost = cost;
      this.sequence = sequence;
    }
  }
  private static final class QueueKeyComparator implements Comparator<Object> {
    @Override
    public final int compare(Object lhs, Object rhs) { QueueKey a = (QueueKey)lhs;
      QueueKey b = (QueueKey)rhs;
      // Example: costs 5.0000001 and 5.0 count as equal, so with sequences 7 and 3 the entry with
      // sequence 7 comes first.
      if (Math.abs(a.cost - b.cost) < 1.0E-006D)
      {
        // equal costs: the later added entry comes first
        return Comparators.compare(b.sequence, a.sequence);
      }
      return Comparators.compare(a.cost, b.cost);
    }

    public QueueKeyComparator()
    {
    }
  }
}
