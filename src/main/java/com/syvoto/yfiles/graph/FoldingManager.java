package com.syvoto.yfiles.graph;

/**
 * Manages the folded views of a master graph; the master graph holds every node and edge, the
 * grouping of its nodes is the master hierarchy.
 */
public class FoldingManager
{
  private final IGraph masterGraph;
  private final IGroupedGraph masterGroupedGraph;
  /**
   * Whether this manager created the grouping of the master graph, and so disposes it.
   */
  private final boolean ownsGroupedGraph;

  /**
   * Creates a manager for the given master graph. The grouping that the graph answers for
   * {@link IGroupedGraph} is used; a graph without one is grouped anew.
   */
  public FoldingManager(IGraph masterGraph) {
    if (masterGraph == null) {
      throw new NullPointerException("masterGraph");
    }
    this.masterGraph = masterGraph;
    IGroupedGraph groupedGraph = masterGraph.lookup(IGroupedGraph.class);
    this.ownsGroupedGraph = groupedGraph == null;
    this.masterGroupedGraph = groupedGraph != null
        ? groupedGraph : Dependencies.getInstance().getGroupedGraphFactory().createGroupedGraph(masterGraph);
  }

  /**
   * Gets the graph that holds all items of the views.
   */
  public final IGraph getMasterGraph() {
    return masterGraph;
  }

  /**
   * Gets the grouping of the nodes of the master graph.
   */
  public final IHierarchy<INode> getMasterHierarchy() {
    return masterGroupedGraph.getHierarchy();
  }

  /**
   * Releases the grouping this manager created for the master graph.
   */
  public void dispose() {
    Dependencies.IGroupGraphSupport support = Dependencies.getInstance().getGroupGraphSupport();
    if (ownsGroupedGraph && support.canDispose(masterGroupedGraph)) {
      support.dispose(masterGroupedGraph);
    }
  }
}
