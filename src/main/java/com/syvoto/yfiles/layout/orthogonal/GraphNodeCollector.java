package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * Collects the nodes of a graph in the order of the edges that a filter accepts.
 */
final class GraphNodeCollector {

  private GraphNodeCollector() {
  }

  /**
   * Returns all nodes of the graph, each after the sources of the accepted edges that enter it;
   * nodes on a cycle of accepted edges follow in the order of the graph.
   */
  public static NodeList collectNodes(Graph graph, IDataProvider acceptedEdges) {
    INodeMap pending = graph.createNodeMap();
    try {
      NodeList result = new NodeList();
      NodeList ready = new NodeList();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        int count = 0;
        for (IEdgeCursor ec = v.getInEdgeCursor(); ec.ok(); ec.next()) {
          if (acceptedEdges.getBool(ec.edge())) {
            count++;
          }
        }
        pending.setInt(v, count);
        if (count == 0) {
          ready.add(v);
        }
      }
      while (!ready.isEmpty()) {
        Node v = ready.popNode();
        result.add(v);
        pending.setInt(v, -1);
        for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if (acceptedEdges.getBool(e)) {
            Node w = e.target();
            int count = pending.getInt(w) - 1;
            pending.setInt(w, count);
            if (count == 0) {
              ready.add(w);
            }
          }
        }
      }
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (pending.getInt(nc.node()) > 0) {
          result.add(nc.node());
        }
      }
      return result;
    } finally {
      graph.disposeNodeMap(pending);
    }
  }
}
