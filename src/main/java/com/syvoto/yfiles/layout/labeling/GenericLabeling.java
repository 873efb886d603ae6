/*
 * The newer generation's general labeling algorithm: the greedy independent-set labeling, which
 * places node labels, edge labels or both, all of them or only those that a provider under the
 * affected-labels key marks.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

public class GenericLabeling extends GreedyMISLabeling {
  private boolean nodeLabelPlacementEnabled = true;
  private boolean edgeLabelPlacementEnabled = true;
  private boolean deterministicModeEnabled;
  private Object affectedLabelsDpKey;

  public GenericLabeling() {
  }

  public void setNodeLabelPlacementEnabled(boolean enabled) {
    this.nodeLabelPlacementEnabled = enabled;
  }

  public void setEdgeLabelPlacementEnabled(boolean enabled) {
    this.edgeLabelPlacementEnabled = enabled;
  }

  /**
   * The greedy choice takes equally good candidates in a fixed order, so the result is the same
   * for the same graph either way.
   */
  public void setDeterministicModeEnabled(boolean enabled) {
    this.deterministicModeEnabled = enabled;
  }

  /**
   * Sets whether edge label candidates that overlap other edges, and so could be taken for their
   * labels, are dropped.
   */
  public void setAmbiguityReductionEnabled(boolean enabled) {
    setEdgeOverlapsRemovalEnabled(enabled);
  }

  /**
   * Sets the key of the provider that marks the labels to place; null (or no provider under the
   * key) places all labels.
   */
  public void setAffectedLabelsDpKey(Object key) {
    this.affectedLabelsDpKey = key;
  }

  /**
   * Runs the core layout, then places the affected labels of the enabled kinds.
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    IDataProvider affected = affectedLabelsDpKey != null ? graph.getDataProvider(affectedLabelsDpKey) : null;
    YList nodeLabels = new YList();
    if (nodeLabelPlacementEnabled) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        for (INodeLabelLayout label : graph.getLabelLayout(nc.node())) {
          if (affected == null || affected.getBool(label)) {
            nodeLabels.add(label);
          }
        }
      }
    }
    YList edgeLabels = new YList();
    if (edgeLabelPlacementEnabled) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        for (IEdgeLabelLayout label : graph.getLabelLayout(ec.edge())) {
          if (affected == null || affected.getBool(label)) {
            edgeLabels.add(label);
          }
        }
      }
    }
    label(graph, nodeLabels, edgeLabels);
  }
}
