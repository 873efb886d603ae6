/*
 * Min-priority queue of graph nodes with arbitrary object priorities ordered by a caller-supplied
 * Comparator, built on BinaryHeap. Each node's heap cell is stored in an INodeMap, so every
 * priority change, removal or membership check goes from node to cell through that map. A null map
 * entry means the node is not queued, which is why every removal path writes null back.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * This heap implementation uses a {@link BinaryHeap} to do the main work.
 *
 * @see BinaryHeap
 */
public class BHeapNodePQ implements INodePQ {

    private BinaryHeap heap;
    /**
     * Maps each queued node to its BinaryHeap.Cell; entries must be null for nodes not in the
     * queue.
     */
    private INodeMap nodeMap;
    private Graph graph;

    public BHeapNodePQ(Graph graph, Comparator comparator) {
        // The default map is index based and backed by an array with one slot per node present at
        // construction time.
        this(graph, comparator, Maps.createIndexNodeMap(new BinaryHeap.Cell[graph.nodeCount()]));
    }

    /**
     * Supplying the map lets the caller choose the storage; contains relies on it returning null
     * for nodes never added.
     */
    public BHeapNodePQ(Graph graph, Comparator comparator, INodeMap nodeMap) {
        this.graph = graph;
        // The comparator orders priority keys, and the smallest key under it is the minimum.
        this.heap = new BinaryHeap(graph.nodeCount(), comparator);
        this.nodeMap = nodeMap;
    }

    /**
     * Adds a Node with the specified priority to this INodePQ.
     *
     * @param node the Node to add
     * @param priority the priority of the Node
     */
    @Override
    public void add(Node node, Object priority) {
        // Here the priority is passed first and the node second; the cell stores them as key and
        // value.
        BinaryHeap.Cell c = heap.add(priority, node);
        nodeMap.set(node, c);
    }

    /**
     * Sets the priority of a Node in this INodePQ to the given value. The Node has to be in the
     * INodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    @Override
    public void decreasePriority(Node node, Object priority) {
        // Requires the node to be queued so the map yields its cell.
        BinaryHeap.Cell c = (BinaryHeap.Cell) nodeMap.get(node);
        heap.decreaseKey(c, priority);
    }

    /**
     * Sets the priority of a Node in this INodePQ to the given value. The Node has to be in the
     * INodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    public void increasePriority(Node node, Object priority) {
        BinaryHeap.Cell c = (BinaryHeap.Cell) nodeMap.get(node);
        heap.increaseKey(c, priority);
    }

    /**
     * Sets the priority of a Node in this INodePQ to the given value. The Node has to be in the
     * INodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    public void changePriority(Node node, Object priority) {
        BinaryHeap.Cell c = (BinaryHeap.Cell) nodeMap.get(node);
        heap.changeKey(c, priority);
    }

    /**
     * Removes the minimum element from this INodePQ.
     *
     * @return the Node with the lowest priority in this INodePQ
     */
    @Override
    public Node removeMin() {
          // The map entry is nulled after heap removal so the node no longer counts as contained.
          BinaryHeap.Cell min = heap.min();
          heap.remove(min);
          Node arg = (Node) min.value;
          nodeMap.set(arg,null);
          return arg;
    }

    /**
     * @return the minimum element in this INodePQ
     */
    @Override
    public Node getMin() {
        return (Node) heap.min().value;
    }

    /**
     * @return the minimum priority in this INodePQ
     */
    public Object getMinPriority() {
        return heap.min().key;
    }

    public void remove(Node node)
    {
        // The node must be queued; both its heap entry and its map entry are cleared.
        heap.remove((BinaryHeap.Cell) nodeMap.get(node));
        nodeMap.set(node,null);
    }

    @Override
    public void clear() {
        // Nulls entries only for nodes the graph currently lists, then empties the heap at once.
        for(INodeCursor nc=graph.getNodeCursor();nc.ok();nc.next()) {
            if(contains(nc.node())) {
                nodeMap.set(nc.node(),null);
            }
        }
        heap.clear();
    }

    /**
     * Checks if a Node is in this INodePQ.
     *
     * @param node the Node to query
     * @return true if a Node is in this INodePQ
     */
    @Override
    public boolean contains(Node node) {
        return nodeMap.get(node)!=null;
    }

    /**
     * @return true if this INodePQ is empty, else false.
     */
    @Override
    public boolean isEmpty() {
        return heap.isEmpty();
    }

    /**
     * Returns the size of this INodePQ.
     *
     * @return  the size of this INodePQ.
     */
    @Override
    public int size() {
        return heap.size();
    }

    /**
     * Returns the priority of the given Node.
     *
     * @param node the Node to query
     * @return the priority of Node
     */
    @Override
    public Object getPriority(Node node) {
        // Reads the key from the stored cell, so the node must currently be queued.
        return ((BinaryHeap.Cell) nodeMap.get(node)).key;
    }
}
