/*
 * Labeling that builds the independent set of the conflict graph greedily: the candidate with the
 * highest profit is taken first, and every candidate that overlaps it or belongs to the same label
 * drops out; then the best of the remaining ones, and so on.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GreedyMISLabeling extends MISLabelingAlgorithm {

  public GreedyMISLabeling() {
  }

  NodeList selectNodes(LabelItem[] labels) {
    final INodeMap profits = assignProfit();
    List<Node> nodes = new ArrayList<Node>();
    for (INodeCursor nc = conflictGraph.getNodeCursor(); nc.ok(); nc.next()) {
      nodes.add(nc.node());
    }
    // highest profit first; equal profits keep the order of the conflict graph
    Collections.sort(nodes, new Comparator<Node>() {
      public int compare(Node n1, Node n2) {
        return Double.compare(profits.getDouble(n2), profits.getDouble(n1));
      }
    });
    NodeList selected = new NodeList();
    Set<Node> blocked = new HashSet<Node>();
    Set<Integer> placedLabels = new HashSet<Integer>();
    for (Node node : nodes) {
      if (blocked.contains(node) || placedLabels.contains(Integer.valueOf(nodesToID.getInt(node)))) {
        continue;
      }
      selected.add(node);
      placedLabels.add(Integer.valueOf(nodesToID.getInt(node)));
      for (INodeCursor nc = node.getNeighborCursor(); nc.ok(); nc.next()) {
        blocked.add(nc.node());
      }
    }
    conflictGraph.disposeNodeMap(profits);
    return selected;
  }
}
