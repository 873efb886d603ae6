package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * A priority queue implementation for nodes and integer values.
 * This class implements a priority queue. Internally, a {@link com.syvoto.yfiles.algorithms.PriorityHeap} is used
 * to allow fast implementations of the interface methods. Note that each
 * node can be contained at most once in this queue, however it is allowed
 * to add multiple nodes with the same priority without any restrictions.
 * In addition to the implementation of the interface methods there is a method
 * to completely clear the broker (    {@link #clear()}). And finally there
 * is a method to remove any node from the broker at any time (    {@link #remove}).
 *
 * This implementation uses an {@link INodeMap} to store the integer value
 * of each node.
 * @see com.syvoto.yfiles.algorithms.IIntNodePQ
 */
public class TreeIntNodePQ implements IIntNodePQ {
  /**
   * Creates a new instance of <code>TreeIntNodePQ</code> using
   * an internal <code>NodeMap</code> to store the priority of each node.
   * @param g The graph to which the nodes belong that will be
   * stored in this priority queue.
   * @see com.syvoto.yfiles.algorithms.INodeMap
   */
  public TreeIntNodePQ(Graph g) {
    this.graph = g;
    this.nodeMap = this.graph.createNodeMap();
    initialize(nodeMap);
    ownsNodeMap = true;
  }

  /**
   * Creates a new instance of <code>TreeIntNodePQ</code> using
   * an internal <code>NodeMap</code> to store the priority of each node.
   * Also, all the nodes from the graph <code>g</code> are initially
   * contained in the created priority queue with a priority computed
   * by the data provider <code>dp</code>.
   * @param g The graph to which the nodes belong that will be
   * stored in this priority queue.
   * @param dp The data provider used to compute the initial priority
   * of the nodes.
   * @see com.syvoto.yfiles.algorithms.INodeMap
   */
  public TreeIntNodePQ(Graph g, IDataProvider dp) {
    Graph graph = this.graph = g;
    this.nodeMap = this.graph.createNodeMap();
    initialize(nodeMap);
    INodeCursor nc = graph.getNodeCursor();
    for (; nc.ok(); nc.next()) {
      add(nc.node(), dp.getInt(nc.node()));
    }
    ownsNodeMap = true;
  }

  /**
   * Creates a new instance of <code>TreeIntNodePQ</code> using
   * a given <code>NodeMap</code> to store the priority of each node.
   * @param map The node map used to store the priority of each node.
   * This is not initialized by this broker and thus very likely
   * does no contain any data, in particular no priority for any node.
   * @see com.syvoto.yfiles.algorithms.INodeMap
   * @see INodeMap#getInt
   */
  public TreeIntNodePQ(INodeMap map) {
    // With a caller supplied map there is no graph, so dispose never touches it.
    initialize(map);
    graph = null;
    ownsNodeMap = false;
  }

  private void initialize(final INodeMap map) {
    this.nodeMap = map;
    //The property map must be set before passing the comparator to the PriorityHeap!
    this.heap = new PriorityHeap(new TreeIntNodePQ.NodePriorityComparator(this.nodeMap));
  }

  /**
   * Determines whether this brokers does not contain any nodes. In particular
   * this means, that there is no node in this broker whose priority can
   * be queried by the {@link #getMin}
   * method.
   * @return <code>true</code> if this does not contain any nodes,
   * <code>false</code> otherwise.
   */
  public boolean isEmpty() {
    return heap.isEmpty();
  }

  /** Determines whether the given node is contained in this broker or not.
   * @param n The node to be tested.
   * @return <code>true</code> if <code>n</code> is contained in this broker,
   * <code>false</code> otherwise.
   */
  public boolean contains(Node n) {
    return heap.contains(n);
  }

  /** Adds the given node to this broker. */
  public void add(Node n, int priority) {
    // The priority is written before the node enters the heap because the heap orders it by
    // reading the map during insertion.
    nodeMap.setInt(n, priority);
    heap.add(n);
  }

  /** Removes the given node from this broker. */
  public void remove(Node n) {
    // The stored priority stays in the node map; only heap membership is removed.
    heap.remove(n);
  }

  /**
   * Retrieves and returns the node with smallest priority.
   * Note, that the node is <b>not</b> removed from this broker.
   * @return The node with smallest priority or <code>null</code>, if
   * {@link #isEmpty} is <code>true</code>.
   */
  public Node getMin() {
    return (Node) heap.getMin();
  }

  /**
   * Removes the node with smallest priority and returns it.
   * @return The node with smallest priority or <code>null</code>, if
   * {@link #isEmpty} is <code>true</code>.
   */
  public Node removeMin() {
    // On an empty queue min is null and is passed to remove as is.
    Node min = getMin();
    remove(min);
    return min;
  }

  /**
   * Changes the priority of the given node to the new priority.
   * If the node is not contained in this broker, then this method
   * is equivalent to {@link #add}.
   * @param n The node for which to change its priority to a new one.
   * @param priority The new priority for node <code>n</code>.
   */
  public void decreasePriority(Node n, int priority) {
    // The node leaves the heap before its priority changes; changing the map value while the node
    // is inside would break the heap order. Despite the name, raising the priority works the same
    // way.
    heap.remove(n);
    nodeMap.setInt(n, priority);
    heap.add(n);
  }

  /** Completely clears this broker.
   * All nodes will be removed from this and there is no way to recover them.
   */
  public void clear() {
    heap.clear();
  }

  public int getPriority(Node n) {
    // Returns the last value stored for n, even if n has since been removed or cleared.
    return nodeMap.getInt(n);
  }

  /** Disposes this broker.
   * After this method has been called, this broker must not be used anymore!
   */
  public void dispose() {
    heap.clear();
    if (ownsNodeMap) {
      // Only a map this instance created is disposed; a map passed in by the caller is left to the
      // caller.
      graph.disposeNodeMap(nodeMap);
    }
  }

  private Graph graph = null;
  private boolean ownsNodeMap = false;
  private INodeMap nodeMap = null;
  private PriorityHeap heap = null;

  private static final class NodePriorityComparator implements Comparator {

    public NodePriorityComparator(final INodeMap map) {
      nodeMap = map;
    }

    public final int compare(Object o1, Object o2) {
      Node n1 = (Node)o1;
      Node n2 = (Node)o2;
      int p1 = nodeMap.getInt(n1);
      int p2 = nodeMap.getInt(n2);
      if (p1 == p2) {
        // Equal priorities fall back to the node index so that distinct nodes never compare as
        // equal, which the heap needs to tell them apart and to keep at most one entry per node.
        return Comparators.compare(n1.index(), n2.index());
      } else if (p1 < p2) {
        return -1;
      } else {
        return 1;
      }
    }

    private final INodeMap nodeMap;
  }
}
