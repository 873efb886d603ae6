/*
 * Keeps room for the labels of edges while the hierarchic layout places the elements of a layer.
 * An instance is published on the graph under EDGE_LABELING_SUPPORT_DPKEY; get returns it, or null
 * when none is registered. getMinDistance looks at the two neighbours: each one that stands for a
 * part of an edge asks for half the width of the widest label bounding box of that edge, so the
 * labels centred on the vertical segments fit side by side.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

/**
 * Provides the space edge labels need between the elements of a layer.
 */
class EdgeLabelingSupport {
  /**
   * Key under which the instance of a layout run is registered on the graph.
   */
  static final Object EDGE_LABELING_SUPPORT_DPKEY = "y.layout.hierarchic.incremental.EdgeLabelingSupport.EDGE_LABELING_SUPPORT_DPKEY";

  EdgeLabelingSupport() {
  }

  /**
   * Returns the instance registered on the graph, or null.
   */
  static EdgeLabelingSupport get(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(EDGE_LABELING_SUPPORT_DPKEY);
    return dp != null ? (EdgeLabelingSupport) dp.get(graph) : null;
  }

  /**
   * Returns the instance registered on the graph, or a new one when none is registered.
   */
  static EdgeLabelingSupport getInstance(LayoutGraph graph) {
    EdgeLabelingSupport support = get(graph);
    return support != null ? support : new EdgeLabelingSupport();
  }

  /**
   * Returns the bounds and preferred placement of each label of the edge.
   */
  LabelLayoutData[] getLabelLayouts(LayoutGraph graph, Edge edge) {
    IEdgeLabelLayout[] labels = graph.getLabelLayout(edge);
    if (labels == null) {
      return null;
    }
    LabelLayoutData[] result = new LabelLayoutData[labels.length];
    for (int i = 0; i < labels.length; i++) {
      PreferredPlacementDescriptor descriptor = labels[i].getPreferredPlacementDescriptor();
      result[i] = new LabelLayoutData(labels[i].getOrientedBox(),
          descriptor != null ? descriptor : PreferredPlacementDescriptor.newSharedInstance(LabelPlacements.ANYWHERE));
    }
    return result;
  }

  /**
   * Returns whether the labels of the edge read horizontally: labels turned with the edge follow
   * the direction of the path's second segment, where they are placed; other labels read
   * horizontally unless their box stands upright.
   */
  boolean hasHorizontalLabels(Edge edge, YPointPath path) {
    IEdgeLabelLayout[] labels = ((LayoutGraph) edge.getGraph()).getLabelLayout(edge);
    if (labels == null || labels.length == 0) {
      return true;
    }
    PreferredPlacementDescriptor descriptor = labels[0].getPreferredPlacementDescriptor();
    if (descriptor != null && descriptor.isAngleRelativeToEdgeFlow() && path.getLineSegmentCount() > 1) {
      return path.getLineSegment(1).isHorizontal();
    }
    YOrientedRectangle box = labels[0].getOrientedBox();
    return Math.abs(box.getUpY()) >= Math.abs(box.getUpX());
  }

  /**
   * Returns the minimum distance between the right border of first and the left border of
   * second; either may be null at the end of a layer.
   */
  double getMinDistance(LayoutGraph graph, ILayoutDataProvider ldp, Node first, Node second) {
    return halfLabelWidth(graph, ldp, first) + halfLabelWidth(graph, ldp, second);
  }

  private static double halfLabelWidth(LayoutGraph graph, ILayoutDataProvider ldp, Node node) {
    if (node == null) {
      return 0;
    }
    INodeData data = ldp.getNodeData(node);
    if (data == null || (byte) data.getType().value() != (byte) NodeDataType.BEND.value()) {
      return 0;
    }
    Edge edge = data.getAssociatedEdge();
    if (edge == null) {
      return 0;
    }
    IEdgeLabelLayout[] labels = graph.getLabelLayout(edge);
    double width = 0;
    if (labels != null) {
      for (int i = 0; i < labels.length; i++) {
        width = Math.max(width, labels[i].getBox().getWidth());
      }
    }
    return width * 0.5;
  }
}
