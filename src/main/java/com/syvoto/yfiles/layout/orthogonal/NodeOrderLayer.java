/*
 * Orders the graph's nodes by the largest face their outgoing face edges lie on, largest first,
 * and hands out that order through iterator2. Only the PlanarInformation constructor computes
 * nodeArray; the other constructors leave it null, so iteration falls back to the parent
 * collection's order.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Iterator;

/**
 * Node collection that iterates over the nodes of the graph in an order
 * given by the sizes of the faces the nodes lie on.
 */
class NodeOrderLayer extends NodeCollection {
  PlanarInformation info;
  Node[] nodeArray = null;

  public NodeOrderLayer() {
  }

  /**
   * Create a list of nodes ordered by the size of the largest face their
   * outgoing edges lie on; nodes on larger faces are placed first in the list.
   */
  public NodeOrderLayer(PlanarInformation p) {
    super(p.getGraph());
    // counts holds, per node index, the largest size of a face in which the node is the source of
    // a face edge; nodes on no face stay 0.
    int[] counts = new int[graph.nodeCount()];
    for (IFaceCursor i = p.faces(); i.ok(); i.next()) {
      int size = i.getFace().edges().size();
      for (IEdgeCursor j = i.getFace().edges(); j.ok(); j.next()) {
        Edge E = j.edge();
        counts[E.source().index()] = 
	        Math.max(counts[E.source().index()], size);
        if (PlanarInformation.singlePass) {
	        break;
        }
      }
      if (PlanarInformation.singlePass) {
	      break;
      }
    }
    // The graph's node array is reused and overwritten in place below.
    nodeArray = graph.getNodeArray();

    // Buckets indexed by count gather nodes with equal face size in node-index order.
    YList[] assignment = new YList[graph.edgeCount() * 2 + 1];
    for (int i = 0; i < counts.length; i++) {
      if (assignment[counts[i]] == null){
	      assignment[counts[i]] = new YList();
      }
	    assignment[counts[i]].add(nodeArray[i]);
      if (PlanarInformation.singlePass) {
	      break;
      }
    }
    // Buckets are read in ascending order and written from the back of nodeArray, so the largest
    // counts end up first; e.g. A with 3 and B with 5 give B, A. Within one bucket the order is
    // reversed.
    int p1 = nodeArray.length - 1;
    for (int i = 0; i < assignment.length; i++) {
      if (assignment[i] != null) {
        for (Iterator it = assignment[i].iterator(); it.hasNext();) {
          nodeArray[p1] = (Node) it.next();
          p1--;
	        if (PlanarInformation.singlePass) break;
        }
      }
      if (PlanarInformation.singlePass) break;
    }
  }

  public NodeOrderLayer(Graph g) {
    super(g);
  }

  @Override
  protected void reset() {
  }
  
  @Override
  Iterator iterator2() {
    // Falls back to the parent order when no face order was computed.
    return (nodeArray == null)?super.iterator2() : new NodeOrderIterator(this); 
  }

  private final static class NodeOrderIterator implements Iterator {
    int index;
    public NodeOrderIterator(NodeOrderLayer instance) {
      this.instance = instance;
      this.index = 0;
    }
	private final NodeOrderLayer instance;
    @Override
    public final boolean hasNext() {
      return index < instance.nodeArray.length;
    }

    @Override
    public final Object next() {
      return instance.nodeArray[index++];
    }
    /**
     * remove does nothing, so nodeArray cannot be changed through the iterator.
     */
    @Override
    public final void remove() {
      //not implemented
    }
  }
  
}
