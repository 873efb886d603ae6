/*
 * An EdgeSource that runs EdgeGrouping on the context's graph and face data. It hides the edges
 * the grouping reports as hidden, keeps them for getEdges, and passes the kept edges to the
 * context.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

class EdgeCollector implements EdgeSource {

  private EdgeList edges;
  private Graph graph;

  public EdgeCollector() {
    super();
    edges = new EdgeList();
  }

  @Override
  public EdgeList getEdges() {
    return edges;
  }

  @Override
  public void collect(ContractionContext context) {
    graph = context.getGraph();

    // Clearing first makes getEdges return only the edges hidden by the latest collect.
    edges.clear();
    EdgeGrouping grouping = new EdgeGrouping(context.getGraph(), context.getFaceData());

    grouping.run();

    edges.addAll(grouping.getHiddenEdges());

    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }

    for (IEdgeCursor ec = grouping.getKeptEdges().edges(); ec.ok(); ec.next()) {
      context.addEdge(ec.edge());
    }

    // Results are copied out or handed over before the grouping releases its resources.
    grouping.dispose();

  }

}
