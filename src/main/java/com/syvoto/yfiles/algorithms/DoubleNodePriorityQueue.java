/*
 * Keeps queued nodes in a min-heap keyed by priority, and maps each queued node's index to its
 * heap cell. That map lets decreasePriority, getPriority and contains reach a node's cell
 * directly, without searching the heap. removeMin and clear null the slots again, so contains
 * stays in step with the heap.
 */
package com.syvoto.yfiles.algorithms;

/**
 * A min-priority queue of the nodes of a graph with double priorities, kept in a
 * {@link DoubleBinaryHeap}. The heap cell of each queued node is stored at the node's index.
 */
public class DoubleNodePriorityQueue implements IDoubleNodePQ {
  private DoubleBinaryHeap heap;
  private DoubleBinaryHeap.Cell[] cells;

  public DoubleNodePriorityQueue(final Graph graph) {
    heap = new DoubleBinaryHeap(graph.nodeCount());
    cells = new DoubleBinaryHeap.Cell[graph.nodeCount()];
  }

  @Override
  public void add(final Node node, final double priority) {
    // The slot array is sized from the node count at construction, so a node with a larger index
    // grows it first. For example, index 10 with length 4 grows the array to max(8, 11) = 11.
    if (node.index() >= cells.length) {
      final DoubleBinaryHeap.Cell[] newCells =
          new DoubleBinaryHeap.Cell[Math.max(2 * cells.length, node.index() + 1)];
      System.arraycopy(cells, 0, newCells, 0, cells.length);
      cells = newCells;
    }
    cells[node.index()] = heap.add(priority, node);
  }

  @Override
  public void decreasePriority(final Node node, final double priority) {
    // The node must be queued, because its slot holds the cell that the heap moves.
    heap.decreaseKey(cells[node.index()], priority);
  }

  @Override
  public Node removeMin() {
    final DoubleBinaryHeap.Cell min = heap.min();
    heap.remove(min);
    final Node node = (Node) min.inf;
    cells[node.index()] = null;
    return node;
  }

  @Override
  public Node getMin() {
    return (Node) heap.min().inf;
  }

  @Override
  public boolean contains(final Node node) {
    // The bounds check covers nodes whose index lies past the array because they were never added.
    return node.index() < cells.length && cells[node.index()] != null;
  }

  @Override
  public boolean isEmpty() {
    return heap.isEmpty();
  }

  @Override
  public double getPriority(final Node node) {
    // The node must still be queued; removeMin and clear set its slot to null.
    return cells[node.index()].key;
  }

  @Override
  public void clear() {
    heap.clear();
    java.util.Arrays.fill(cells, null);
  }

  @Override
  public void dispose() {
    heap = null;
    cells = null;
  }
}
