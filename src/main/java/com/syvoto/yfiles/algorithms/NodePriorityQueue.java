/*
 * Keeps graph nodes ordered by integer priority in an IntBinaryHeap and finds each node's heap
 * cell through nodeCells, an array indexed by node.index(). Every operation on a specific node
 * looks up its cell there. add, removeMin, remove and clear keep the array in step with the heap,
 * so contains is just a null check on the node's slot.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

/**
 * A parameterized priority queue for arbitrary nodes in a graph.
 * The elements of a priority queue are pairs of nodes and priorities.
 * It provides efficient access to the node with smallest priority.
 * <p>
 * The queue provides special operations
 * such as <code>changePriority</code>, <code>contains</code>, and <code>remove</code>.  
 * </p>
 */
@Deprecated
@Internal
public class NodePriorityQueue implements INodePriorityQueue
{

  private IntBinaryHeap heap;
  /**
   * Slot i holds the heap cell of the node with index i while that node is queued, and null
   * otherwise.
   */
  private IntBinaryHeap.Cell[] nodeCells;
  private Graph graph;

  public NodePriorityQueue (Graph g)
  {   
    graph = g;    
    heap = new IntBinaryHeap( g.nodeCount()  );
    nodeCells = new IntBinaryHeap.Cell[ g.nodeCount() ];
  }

  /**
   * adds a node to priority queue
   * @param node the node to be added
   * @param prio the node associated priority
   */
  @Override
  public void add ( Node node, int prio )
  {
    IntBinaryHeap.Cell cell = heap.insert( prio, node );
    if (node.index() < nodeCells.length)
    {    
      nodeCells[ node.index() ] = cell;           
      return;
    }    
    // The array grows to at least twice its old size, or to just past the index if that is larger:
    // with 4 slots and index 10 the new array has max(8, 11) = 11 slots.
    IntBinaryHeap.Cell[] newcells = new IntBinaryHeap.Cell[ Math.max(2*nodeCells.length, node.index()+1) ];    
    System.arraycopy(nodeCells,0,newcells,0,nodeCells.length);
    nodeCells = newcells;    
    nodeCells[ node.index() ] = cell;           
  }

  /**
   * decreases the priority of a node in priority queue
   * @param node the node to be changed
   * @param prio the new priority (must be smaller than current priority)
   */
  @Override
  public void decreasePriority ( Node node, int prio )
  {
    // The node must be queued; otherwise its slot is null and that null cell is what goes to
    // decreaseKey.
    IntBinaryHeap.Cell cell = nodeCells[ node.index() ];
    heap.decreaseKey( cell, prio );
  }

  /**
   * increases the priority of a node in priority queue
   * @param node the node to be changed
   * @param prio the new priority (must be greater than current priority)
   */
  public void increasePriority ( Node node, int prio )
  {
    IntBinaryHeap.Cell cell = nodeCells[ node.index() ];
    heap.increaseKey( cell, prio );
  }
  
  /**
   * changes the priority
   * @param node the node to be changed
   * @param prio the new priority
   */
  public void changePriority ( Node node, int prio )
  {   
    heap.changeKey( nodeCells[ node.index() ], prio );
  }

  /**
   * Removes and returns the node with smallest priority from this queue.
   */
  @Override
  public Node removeMin()
  {
    IntBinaryHeap.Cell cell = heap.findMin();
    heap.delete( cell );
    Node node = (Node) cell.inf;
    // Clearing the slot is what makes contains return false for the removed node.
    nodeCells[ node.index() ] = null;
    return node;    
  }

  /**
   * Returns the node with smallest priority from this queue.
   */
  @Override
  public Node getMin()
  {
    return (Node)heap.findMin().inf;
  }

  /**
   * Returns the priority of the node with smallest priority from this queue.
   */
  public int getMinPriority()
  {
    return heap.findMin().key;
  }

  @Override
  public boolean contains ( Node node )
  {
    return (nodeCells[node.index()] != null);
  }

  @Override
  public boolean isEmpty()
  {
    return heap.isEmpty();
  }

  public int size()
  {
    return heap.size();
  }

  /**
   * Returns the priority of the specified node.
   * @param node the node whose priority is to be queried.
   */
  @Override
  public int getPriority ( Node node )
  {
    // Precondition: the node is queued, since a cleared slot makes this dereference fail with
    // NullPointerException.
    return nodeCells[node.index()].key;
  }

  /**
   * Removes a node from priority queue
   * @param node the node to be removed
   */
  public void remove ( Node node )
  {
    heap.delete( nodeCells[node.index()] );
    nodeCells[node.index()] = null;
  }

  @Override
  public void clear()
  {
    // Walks every node of the graph to null the slots of queued nodes, so the array is emptied
    // before the heap itself.
    for(INodeCursor nc = graph.getNodeCursor();nc.ok();nc.next())
    {
      if (this.contains(nc.node()))
        nodeCells [ nc.node().index() ] = null;
    }
    heap.clear();  
  }

  @Override
  public void dispose()
  {

  }  
}
