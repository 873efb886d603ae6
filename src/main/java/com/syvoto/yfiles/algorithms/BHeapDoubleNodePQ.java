/*
 * Min-priority queue of graph nodes keyed by double priorities, backed by a DoubleBinaryHeap. The
 * heap returns a cell handle for every insertion; this class keeps the handles in an array indexed
 * by node index, which lets priority changes, removals and membership checks reach a node's heap
 * entry directly. A slot is non-null exactly while its node is queued, so every removal path must
 * clear the slot as well as the heap entry.
 */
package com.syvoto.yfiles.algorithms;

/**
 * This heap implementation uses a {@link DoubleBinaryHeap} to do the main work.
 *
 * @see DoubleBinaryHeap
 */
public class BHeapDoubleNodePQ implements IDoubleNodePQ {

    /**
     * Owns the ordering; each cell's key is the priority and its inf field holds the node.
     */
    private DoubleBinaryHeap heap;
    /**
     * Handle per node index, null when that node is not queued.
     */
    private DoubleBinaryHeap.Cell[] cells;
    /**
     * Kept only so clear can walk the graph's nodes.
     */
    private Graph graph;

    public BHeapDoubleNodePQ(Graph graph) {
        this.graph = graph;
        // Initial heap capacity and handle array length both equal the node count at construction
        // time.
        this.heap = new DoubleBinaryHeap(graph.nodeCount());
        cells = new DoubleBinaryHeap.Cell[graph.nodeCount()];
    }

    /**
     * Adds a Node with the specified priority to this IDoubleNodePQ.
     *
     * @param node the Node to add
     * @param priority the priority of the Node
     */
    @Override
    public void add(Node node, double priority) {
        DoubleBinaryHeap.Cell c = heap.add(priority, node);
        // Nodes whose index is past the array end make it grow to twice its length or to index +
        // 1, whichever is larger. Example: length 4 and index 9 give max(8, 10) = 10.
        if(node.index()<cells.length) {
            cells[node.index()]=c;
        } else {
            DoubleBinaryHeap.Cell[] newCells = new DoubleBinaryHeap.Cell[Math.max(cells.length*2,node.index()+1)];
            System.arraycopy(cells, 0, newCells, 0, cells.length);
            cells = newCells;
            cells[node.index()]=c;
        }

    }

    /**
     * Sets the priority of a Node in this IDoubleNodePQ to the given value. The Node has to be in the
     * IDoubleNodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    @Override
    public void decreasePriority(Node node, double priority) {
        // Precondition: the node is currently queued, otherwise the slot holds null and no cell is
        // available to update.
        DoubleBinaryHeap.Cell c = cells[node.index()];
        heap.decreaseKey(c, priority);
    }

    /**
     * Sets the priority of a Node in this IDoubleNodePQ to the given value. The Node has to be in the
     * IDoubleNodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    public void increasePriority(Node node, double priority) {
        DoubleBinaryHeap.Cell c = cells[node.index()];
        heap.increaseKey(c, priority);
    }

    /**
     * Sets the priority of a Node in this IDoubleNodePQ to the given value. The Node has to be in the
     * IDoubleNodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    public void changePriority(Node node, double priority) {
        heap.changeKey(cells[node.index()], priority);
    }

    /**
     * Removes the minimum element from this IDoubleNodePQ.
     *
     * @return the Node with the lowest priority in this IDoubleNodePQ
     */
    @Override
    public Node removeMin() {
        // The slot is cleared after the heap removal so contains reports false for the returned
        // node from then on.
        DoubleBinaryHeap.Cell min = heap.min();
        heap.remove(min);
        Node arg = (Node) min.inf;
        cells[arg.index()]=null;
        return arg;
    }

    /**
     * @return the minimum element in this IDoubleNodePQ
     */
    @Override
    public Node getMin() {
        return (Node) heap.min().inf;
    }

    /**
     * @return the minimum priority in this IDoubleNodePQ
     */
    public double getMinPriority() {
        return heap.min().key;
    }

    /**
     * Checks if a Node is in this IDoubleNodePQ.
     *
     * @param node the Node to query
     * @return true if a Node is in this IDoubleNodePQ
     */
    @Override
    public boolean contains(Node node) {
        // Reads the slot directly, so the index must lie within the current array length.
        return cells[node.index()]!=null;
    }

    /**
     * @return true if this IDoubleNodePQ is empty, else false.
     */
    @Override
    public boolean isEmpty() {
        return heap.isEmpty();
    }

    /**
     * Returns the size of this IDoubleNodePQ.
     *
     * @return  the size of this IDoubleNodePQ.
     */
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
    public double getPriority(Node node) {
        return cells[node.index()].key;
    }

    /**
     * Holds no resources to release, so nothing happens here.
     */
    @Override
    public void dispose(){
    }

    public void remove(Node node)
    {
        heap.remove(cells[node.index()]);
        cells[node.index()]=null;
    }

    @Override
    public void clear() {
        // Clears only slots of nodes the graph currently lists, then empties the heap in a single
        // step.
        for(INodeCursor nc=graph.getNodeCursor();nc.ok();nc.next()) {
            if(nc.node().index()<cells.length && contains(nc.node())) {
                cells[nc.node().index()]=null;
            }
        }
        heap.clear();
    }
}
