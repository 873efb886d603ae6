/*
 * Takes the layering from the current drawing. The nodes are swept by the y-coordinate of their
 * upper border; a node whose upper border lies above the lowest lower border of the current layer
 * overlaps it vertically and joins it, any other node opens the next layer. Edges that lead from a
 * later to an earlier layer are then reversed and reported; edges within one layer stay as they
 * are.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Layerer that puts nodes which overlap vertically in the current drawing into the same layer.
 */
public class AsIsLayerer implements ILayerer {
  public AsIsLayerer() {
  }

  @Override
  public int assignNodeLayer(final LayoutGraph graph, INodeMap layer, EdgeList reversedEdges) {
    if (graph.isEmpty()) {
      return 0;
    }
    Node[] nodes = graph.getNodeArray();
    Arrays.sort(nodes, new Comparator<Node>() {
      public int compare(Node n1, Node n2) {
        return Double.compare(graph.getY(n1), graph.getY(n2));
      }
    });
    int current = 0;
    double bottom = graph.getY(nodes[0]) + graph.getHeight(nodes[0]);
    layer.setInt(nodes[0], 0);
    for (int i = 1; i < nodes.length; i++) {
      Node v = nodes[i];
      if (graph.getY(v) >= bottom) {
        current++;
        bottom = graph.getY(v) + graph.getHeight(v);
      } else {
        bottom = Math.max(bottom, graph.getY(v) + graph.getHeight(v));
      }
      layer.setInt(v, current);
    }

    EdgeList backEdges = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (layer.getInt(e.source()) > layer.getInt(e.target())) {
        backEdges.add(e);
      }
    }
    for (ListCell cell = backEdges.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      graph.reverseEdge(e);
      reversedEdges.add(e);
    }
    return current + 1;
  }
}
