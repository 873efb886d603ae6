/*
 * Reads the label layouts of the items of a graph from LabelLayoutKeys' providers.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Gives the label layouts of the nodes and edges of a graph.
 */
final class LabelLookup {
  private final IDataProvider nodeLabels;
  private final IDataProvider edgeLabels;

  private LabelLookup(IDataProvider nodeLabels, IDataProvider edgeLabels) {
    this.nodeLabels = nodeLabels;
    this.edgeLabels = edgeLabels;
  }

  /**
   * Creates the lookup of the label layouts the graph gives.
   */
  static LabelLookup create(Graph graph) {
    return new LabelLookup(graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY),
        graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY));
  }

  /**
   * Returns the label layouts of the edge (edgeItem) or of the node, or null where it has none.
   */
  LabelLayoutData[] getLabelLayouts(LayoutGraph graph, Object item, boolean edgeItem) {
    IDataProvider labels = edgeItem ? edgeLabels : nodeLabels;
    return labels != null ? (LabelLayoutData[]) labels.get(item) : null;
  }
}
