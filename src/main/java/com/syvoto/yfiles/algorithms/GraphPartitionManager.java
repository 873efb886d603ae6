package com.syvoto.yfiles.algorithms;

/**
 * Hides and shows the parts of a graph whose nodes share an int partition id. Hiding a node hides
 * its edges; an edge comes back once both its end nodes are shown again.
 */
public class GraphPartitionManager {
  private final Graph graph;
  private final IDataProvider partitionId;
  private final NodeList hiddenNodes = new NodeList();
  private final EdgeList hiddenEdges = new EdgeList();

  /**
   * @param partitionId yields the partition id of each node as an int
   */
  public GraphPartitionManager(final Graph graph, final IDataProvider partitionId) {
    this.graph = graph;
    this.partitionId = partitionId;
  }

  /**
   * Hides the nodes of the partition that are shown.
   */
  public void hidePartition(final int id) {
    for (Node v : graph.getNodeArray()) {
      if (partitionId.getInt(v) == id) {
        hide(v);
      }
    }
  }

  /**
   * Shows the hidden nodes of the partition and the hidden edges between shown nodes.
   */
  public void unhidePartition(final int id) {
    for (ListCell c = hiddenNodes.firstCell(); c != null; c = c.succ()) {
      final Node v = (Node) c.getInfo();
      if (partitionId.getInt(v) == id) {
        hiddenNodes.removeCell(c);
        graph.unhide(v);
      }
    }
    unhideEdges();
  }

  /**
   * Shows only the partition: its nodes are shown, all other nodes are hidden.
   */
  public void displayPartition(final int id) {
    for (Node v : graph.getNodeArray()) {
      if (partitionId.getInt(v) != id) {
        hide(v);
      }
    }
    unhidePartition(id);
  }

  /**
   * Shows only the partition whose id is the given integer.
   */
  public void displayPartition(final Object id) {
    displayPartition(((Number) id).intValue());
  }

  /**
   * Hides all nodes.
   */
  public void hideAll() {
    for (Node v : graph.getNodeArray()) {
      hide(v);
    }
  }

  /**
   * Shows all hidden nodes and edges.
   */
  public void unhideAll() {
    while (!hiddenNodes.isEmpty()) {
      graph.unhide(hiddenNodes.popNode());
    }
    unhideEdges();
  }

  private void hide(final Node v) {
    for (Edge e = v.firstOutEdge(); e != null; e = v.firstOutEdge()) {
      hiddenEdges.addLast(e);
      graph.hide(e);
    }
    for (Edge e = v.firstInEdge(); e != null; e = v.firstInEdge()) {
      hiddenEdges.addLast(e);
      graph.hide(e);
    }
    hiddenNodes.addLast(v);
    graph.hide(v);
  }

  private void unhideEdges() {
    for (ListCell c = hiddenEdges.firstCell(); c != null; c = c.succ()) {
      final Edge e = (Edge) c.getInfo();
      if (graph.contains(e.source()) && graph.contains(e.target())) {
        hiddenEdges.removeCell(c);
        graph.unhide(e);
      }
    }
  }
}
