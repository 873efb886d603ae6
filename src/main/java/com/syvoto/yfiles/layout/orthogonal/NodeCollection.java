package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeCursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The nodes of a graph, iterated in the order of the graph unless a subclass gives another.
 */
class NodeCollection {
  protected Graph graph;

  public NodeCollection() {
  }

  public NodeCollection(Graph graph) {
    this.graph = graph;
  }

  /**
   * Discards an order computed for the nodes; the graph's own order holds none.
   */
  protected void reset() {
  }

  /**
   * Iterates over the nodes of the graph in the graph's order; a collection without a graph has
   * no nodes.
   */
  Iterator iterator2() {
    final INodeCursor nc = graph != null ? graph.getNodeCursor() : null;
    return new Iterator() {
      @Override
      public boolean hasNext() {
        return nc != null && nc.ok();
      }

      @Override
      public Object next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        Object node = nc.node();
        nc.next();
        return node;
      }
    };
  }
}
