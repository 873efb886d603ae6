package com.syvoto.yfiles.algorithms;

/**
 * A min-priority queue of the nodes of a graph whose priorities are ints from 0 to a maximum. It
 * keeps one list of nodes per priority, so all operations but {@link #removeMin()} and
 * {@link #getMin()} take constant time; those two scan upwards from the last minimum.
 */
public class ArrayIntNodePQ implements IIntNodePQ {
  private YList[] buckets;
  private ListCell[] cells;
  private int[] priorities;
  private int minBucket;
  private int size;

  /**
   * Creates an empty queue for the nodes of the graph with priorities from 0 to
   * <code>maxPriority - 1</code>.
   */
  public ArrayIntNodePQ(final Graph graph, final int maxPriority) {
    buckets = new YList[maxPriority];
    for (int i = 0; i < maxPriority; i++) {
      buckets[i] = new YList();
    }
    cells = new ListCell[graph.nodeCount()];
    priorities = new int[graph.nodeCount()];
    minBucket = maxPriority;
  }

  @Override
  public void add(final Node node, final int priority) {
    cells[node.index()] = buckets[priority].addLast(node);
    priorities[node.index()] = priority;
    minBucket = Math.min(minBucket, priority);
    ++size;
  }

  @Override
  public void decreasePriority(final Node node, final int priority) {
    final int i = node.index();
    buckets[priorities[i]].removeCell(cells[i]);
    buckets[priority].addLastCell(cells[i]);
    priorities[i] = priority;
    minBucket = Math.min(minBucket, priority);
  }

  @Override
  public Node removeMin() {
    final Node node = getMin();
    buckets[minBucket].removeCell(cells[node.index()]);
    cells[node.index()] = null;
    --size;
    return node;
  }

  @Override
  public Node getMin() {
    while (buckets[minBucket].isEmpty()) {
      ++minBucket;
    }
    return (Node) buckets[minBucket].first();
  }

  @Override
  public boolean contains(final Node node) {
    return cells[node.index()] != null;
  }

  @Override
  public boolean isEmpty() {
    return size == 0;
  }

  @Override
  public int getPriority(final Node node) {
    return priorities[node.index()];
  }

  @Override
  public void clear() {
    for (int i = 0; i < buckets.length; i++) {
      buckets[i].clear();
    }
    java.util.Arrays.fill(cells, null);
    minBucket = buckets.length;
    size = 0;
  }

  @Override
  public void dispose() {
    buckets = null;
    cells = null;
    priorities = null;
  }
}
