/*
 * What the layered layout knows of a business-process layout that runs it: the edges of the
 * original graph that connect a node with itself through other lanes (recursive edges), published
 * on the graph under a key for the time of the run.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The recursive edges of a business-process layout.
 */
class RecursiveEdgeInfo {
  /**
   * Key under which the business-process layout publishes its instance on the graph.
   */
  static final Object BPMN_LAYOUT_DPKEY = "com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_LAYOUT_DPKEY";

  private final IDataProvider recursiveEdges;

  RecursiveEdgeInfo(IDataProvider recursiveEdges) {
    this.recursiveEdges = recursiveEdges;
  }

  /**
   * Returns the instance published on the graph, or null.
   */
  static RecursiveEdgeInfo getInstance(LayoutGraph graph) {
    IDataProvider provider = graph.getDataProvider(BPMN_LAYOUT_DPKEY);
    return provider != null ? (RecursiveEdgeInfo) provider.get(graph) : null;
  }

  /**
   * Tells whether the edge is a recursive edge.
   */
  boolean isRecursiveEdge(Edge edge) {
    return edge != null && recursiveEdges != null && recursiveEdges.getBool(edge);
  }
}
