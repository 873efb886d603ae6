package com.syvoto.yfiles.algorithms;

/**
 * A priority queue of nodes with int priorities in a fixed range, kept in one list per priority.
 * Priorities change by one step at a time, and a node of smallest or largest priority can be taken
 * out.
 */
public class ListIntNodePQ {
  private final int minPriority;
  private YList[] buckets;
  private ListCell[] cells;
  private int[] priorities;
  private int size;

  /**
   * Creates a queue holding all nodes of the graph with the priorities <code>dp</code> yields as
   * ints, which must lie from <code>minPriority</code> to <code>maxPriority</code>.
   */
  public ListIntNodePQ(final Graph graph, final IDataProvider dp, final int minPriority, final int maxPriority) {
    this(graph, dp, minPriority, maxPriority, null);
  }

  /**
   * Creates a queue holding the nodes of the graph for which <code>filter</code> yields
   * <code>true</code>, or all nodes if it is <code>null</code>.
   */
  public ListIntNodePQ(final Graph graph, final IDataProvider dp, final int minPriority, final int maxPriority,
                       final IDataProvider filter) {
    this.minPriority = minPriority;
    buckets = new YList[maxPriority - minPriority + 1];
    for (int i = 0; i < buckets.length; i++) {
      buckets[i] = new YList();
    }
    cells = new ListCell[graph.nodeCount()];
    priorities = new int[graph.nodeCount()];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      if (filter == null || filter.getBool(v)) {
        final int p = dp.getInt(v);
        priorities[v.index()] = p;
        cells[v.index()] = buckets[p - minPriority].addLast(v);
        ++size;
      }
    }
  }

  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Raises the priority of a queued node by one; nodes not in the queue are ignored.
   */
  public void incrementPriority(final Node v) {
    move(v, 1);
  }

  /**
   * Lowers the priority of a queued node by one; nodes not in the queue are ignored.
   */
  public void decrementPriority(final Node v) {
    move(v, -1);
  }

  private void move(final Node v, final int delta) {
    final ListCell cell = cells[v.index()];
    if (cell == null) {
      return;
    }
    final int i = v.index();
    buckets[priorities[i] - minPriority].removeCell(cell);
    priorities[i] += delta;
    buckets[priorities[i] - minPriority].addLastCell(cell);
  }

  /**
   * Removes and returns a node of smallest priority, or <code>null</code> if the queue is empty.
   */
  public Node popMinNode() {
    for (int b = 0; b < buckets.length; b++) {
      if (!buckets[b].isEmpty()) {
        return pop(b);
      }
    }
    return null;
  }

  /**
   * Removes and returns a node of largest priority, or <code>null</code> if the queue is empty.
   */
  public Node popMaxNode() {
    for (int b = buckets.length - 1; b >= 0; b--) {
      if (!buckets[b].isEmpty()) {
        return pop(b);
      }
    }
    return null;
  }

  private Node pop(final int bucket) {
    final Node v = (Node) buckets[bucket].pop();
    cells[v.index()] = null;
    --size;
    return v;
  }

  /**
   * Releases the lists of this queue; it must not be used afterwards.
   */
  public void dispose() {
    buckets = null;
    cells = null;
    priorities = null;
  }
}
