package com.syvoto.yfiles.algorithms;

import java.util.Map;

/**
 * Holds the parts with which graphs are copied: a factory creates the copy of the graph and of
 * each node and edge, and copy factories can be stacked to copy data along with the elements.
 */
public final class GraphCopier {
  private GraphCopier() {
  }

  /**
   * Creates the copies of a graph and of its elements.
   */
  public interface ICopyFactory {
    /**
     * Creates the copy of <code>node</code> in <code>targetGraph</code>.
     */
    Node copyNode(Graph targetGraph, Node node);

    /**
     * Creates the copy of <code>edge</code> in <code>targetGraph</code> between the copies of its
     * end nodes.
     */
    Edge copyEdge(Graph targetGraph, Node sourceCopy, Node targetCopy, Edge edge);

    /**
     * Creates an empty graph to copy into.
     */
    Graph createGraph();

    /**
     * Called before any element is copied.
     */
    void preCopyGraphData(Graph sourceGraph, Graph targetGraph);

    /**
     * Called after all elements are copied, with the maps from the original elements to their
     * copies.
     */
    void postCopyGraphData(Graph sourceGraph, Graph targetGraph, Map<Object, Object> nodeMap,
                           Map<Object, Object> edgeMap);
  }

  /**
   * A copy factory that lets another factory create the copies and copies data along with them
   * in the hooks {@link #preCopyData}, {@link #copyData(Node, Node)}, {@link #copyData(Edge, Edge)}
   * and {@link #postCopyData}, which do nothing here.
   */
  public abstract static class GraphDataCopyFactory implements ICopyFactory {
    private final ICopyFactory delegate;

    protected GraphDataCopyFactory(final ICopyFactory delegate) {
      this.delegate = delegate;
    }

    @Override
    public Node copyNode(final Graph targetGraph, final Node node) {
      final Node copy = delegate.copyNode(targetGraph, node);
      copyData(node, copy);
      return copy;
    }

    @Override
    public Edge copyEdge(final Graph targetGraph, final Node sourceCopy, final Node targetCopy, final Edge edge) {
      final Edge copy = delegate.copyEdge(targetGraph, sourceCopy, targetCopy, edge);
      copyData(edge, copy);
      return copy;
    }

    @Override
    public Graph createGraph() {
      return delegate.createGraph();
    }

    @Override
    public void preCopyGraphData(final Graph sourceGraph, final Graph targetGraph) {
      delegate.preCopyGraphData(sourceGraph, targetGraph);
      preCopyData(sourceGraph, targetGraph);
    }

    @Override
    public void postCopyGraphData(final Graph sourceGraph, final Graph targetGraph,
                                  final Map<Object, Object> nodeMap, final Map<Object, Object> edgeMap) {
      delegate.postCopyGraphData(sourceGraph, targetGraph, nodeMap, edgeMap);
      postCopyData(sourceGraph, targetGraph, nodeMap, edgeMap);
    }

    protected void preCopyData(final Graph sourceGraph, final Graph targetGraph) {
    }

    protected void copyData(final Node node, final Node copy) {
    }

    protected void copyData(final Edge edge, final Edge copy) {
    }

    protected void postCopyData(final Graph sourceGraph, final Graph targetGraph,
                                final Map<Object, Object> nodeMap, final Map<Object, Object> edgeMap) {
    }
  }
}
