/*
 * The settings of placing edge labels along the segments of a layered drawing: the margin a label
 * block keeps from obstacles along the segment and the spacing between neighbouring labels. The
 * static helpers read what one layout run publishes on the graph: the labels each label node
 * stands for, and the orientation support that prepares the labels for a segment. A label whose
 * side is fixed rather than relative to the edge flow keeps that side when its edge runs reversed
 * in the layout.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings and helpers of edge labels placed on segments.
 */
class SegmentLabelSettings {
  /**
   * Key of a node provider of the labels (an array of LabelLayoutData) a label node stands for.
   */
  static final Object LABEL_NODE_LABELS_DPKEY = "y.layout.hierarchic.s.LABEL_NODE_LABELS_DPKEY";

  /**
   * Key of a graph provider of the EdgeLabelOrientationSupport of the layout run.
   */
  static final Object ORIENTATION_SUPPORT_DPKEY = "y.layout.hierarchic.s.ORIENTATION_SUPPORT_DPKEY";

  private final double margin;
  private final double spacing;

  SegmentLabelSettings(double margin, double spacing) {
    this.margin = margin;
    this.spacing = spacing;
  }

  /**
   * Returns the distance a label block keeps from obstacles along its segment.
   */
  double getMargin() {
    return margin;
  }

  /**
   * Returns the distance between two neighbouring labels of a block.
   */
  double getSpacing() {
    return spacing;
  }

  /**
   * Returns the labels the label node stands for.
   */
  static ArrayList getLabels(Node node) {
    IDataProvider provider = node.getGraph().getDataProvider(LABEL_NODE_LABELS_DPKEY);
    Object[] labels = provider != null ? (Object[]) provider.get(node) : null;
    return labels != null ? new ArrayList(Arrays.asList(labels)) : new ArrayList();
  }

  /**
   * Returns the orientation support of the layout run, or null.
   */
  static EdgeLabelOrientationSupport getOrientationSupport(LayoutGraph graph) {
    IDataProvider provider = graph.getDataProvider(ORIENTATION_SUPPORT_DPKEY);
    return provider != null ? (EdgeLabelOrientationSupport) provider.get(graph) : null;
  }

  /**
   * Swaps the side of a descriptor whose side is fixed when the edge runs reversed in the layout,
   * so that the label stays on that side of the original edge.
   */
  static void adjustSideForReversedEdge(PreferredPlacementDescriptor descriptor, Edge edge, ILayoutDataProvider layoutDataProvider) {
    if (descriptor.isSideRelativeToEdgeFlow() || descriptor.isOnEdge()) {
      return;
    }
    IEdgeData data = layoutDataProvider.getEdgeData(edge);
    if (data == null || !data.isReversed()) {
      return;
    }
    descriptor.setSideOfEdge(descriptor.isLeftOfEdge() ? LabelPlacements.RIGHT_OF_EDGE : LabelPlacements.LEFT_OF_EDGE);
  }
}
