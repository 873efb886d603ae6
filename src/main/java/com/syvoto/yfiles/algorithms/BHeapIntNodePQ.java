/*
 * Min-priority queue of graph nodes keyed by int priorities, using an IntBinaryHeap for ordering.
 * Each insertion returns a heap cell, stored in an array at the node's index, so decrease,
 * increase, change, remove and contains reach the node's entry without searching. Membership is
 * defined by that array: a slot is non-null only between add and removal, and every removal path
 * nulls it.
 */
package com.syvoto.yfiles.algorithms;

/**
 * This heap implementation uses a {@link IntBinaryHeap} to do the main work.
 *
 * @see IntBinaryHeap
 */
public class BHeapIntNodePQ implements IIntNodePQ {

    /**
     * Performs the ordering; a cell's key is the int priority and its inf field is the node.
     */
    private IntBinaryHeap heap;
    /**
     * Cell handle per node index; null means the node is not queued.
     */
    private IntBinaryHeap.Cell[] cells;
    /**
     * Used only by clear to enumerate nodes.
     */
    private Graph graph;

    public BHeapIntNodePQ(Graph graph) {
        this.graph = graph;
        // Heap capacity and handle array length start at the graph's node count.
        this.heap = new IntBinaryHeap(graph.nodeCount());
        cells = new IntBinaryHeap.Cell[graph.nodeCount()];
    }

    /**
     * Adds a Node with the specified priority to this IIntNodePQ.
     *
     * @param node the Node to add
     * @param priority the priority of the Node
     */
    @Override
    public void add(Node node, int priority) {
        IntBinaryHeap.Cell c = heap.add(priority, node);
        // An index beyond the array grows it to the larger of double the length and index + 1,
        // keeping existing handles. Example: length 3 and index 3 give max(6, 4) = 6.
        if(node.index()<cells.length) {
            cells[node.index()]=c;
        } else {
            IntBinaryHeap.Cell[] newCells = new IntBinaryHeap.Cell[Math.max(cells.length*2,node.index()+1)];
            System.arraycopy(cells, 0, newCells, 0, cells.length);
            cells = newCells;
            cells[node.index()]=c;
        }

    }

    /**
     * Sets the priority of a Node in this IIntNodePQ to the given value. The Node has to be in the
     * IIntNodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    @Override
    public void decreasePriority(Node node, int priority) {
        // The node must be queued; the stored cell is what the heap uses to locate and sift the
        // entry.
        IntBinaryHeap.Cell c = cells[node.index()];
        heap.decreaseKey(c, priority);
    }

    /**
     * Sets the priority of a Node in this IIntNodePQ to the given value. The Node has to be in the
     * IIntNodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    public void increasePriority(Node node, int priority) {
        IntBinaryHeap.Cell c = cells[node.index()];
        heap.increaseKey(c, priority);
    }

    /**
     * Sets the priority of a Node in this IIntNodePQ to the given value. The Node has to be in the
     * IIntNodePQ.
     *
     * @param node the Node to set the priority
     * @param priority the new priority of the Node
     */
    public void changePriority(Node node, int priority) {
        heap.changeKey(cells[node.index()], priority);
    }

    /**
     * Removes the minimum element from this IIntNodePQ.
     *
     * @return the Node with the lowest priority in this IIntNodePQ
     */
    @Override
    public Node removeMin() {
        // After the heap drops the minimum cell, its slot is nulled so later contains calls return
        // false.
        IntBinaryHeap.Cell min = heap.min();
        heap.remove(min);
          Node arg = (Node) min.inf;
          cells[arg.index()]=null;
          return arg;
    }

    /**
     * @return the minimum element in this IIntNodePQ
     */
    @Override
    public Node getMin() {
        return (Node) heap.min().inf;
    }

    /**
     * @return the minimum priority in this IIntNodePQ
     */
    public int getMinPriority() {
        return heap.min().key;
    }

    /**
     * Checks if a Node is in this IIntNodePQ.
     *
     * @param node the Node to query
     * @return true if a Node is in this IIntNodePQ
     */
    @Override
    public boolean contains(Node node) {
        // Direct slot read; the node's index has to be inside the current array bounds.
        return cells[node.index()]!=null;
    }

    /**
     * @return true if this IIntNodePQ is empty, else false.
     */
    @Override
    public boolean isEmpty() {
        return heap.isEmpty();
    }

    /**
     * Returns the size of this IIntNodePQ.
     *
     * @return  the size of this IIntNodePQ.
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
    public int getPriority(Node node) {
        return cells[node.index()].key;
    }

    /**
     * No resources to free, so this method does nothing.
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
        for(INodeCursor nc=graph.getNodeCursor();nc.ok();nc.next()) {
            // Resets slots only for nodes currently in the graph, then clears the heap wholesale.
            if(nc.node().index()<cells.length && contains(nc.node())) {
                cells[nc.node().index()]=null;
            }
        }
        heap.clear();
    }
}
