/*
 * A layout graph that keeps its layouts itself. A node or edge gets its layout the first time it
 * is asked for; a new node sits at the origin with no extent and a new edge has no bends and both
 * ports at the node centers. Layouts and labels stay with hidden elements, so they come back
 * unchanged when the elements are put back into the graph.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

public class DefaultLayoutGraph extends LayoutGraph {
  private static final INodeLabelLayout[] NO_NODE_LABELS = new INodeLabelLayout[0];
  private static final IEdgeLabelLayout[] NO_EDGE_LABELS = new IEdgeLabelLayout[0];

  private final Map<Node, INodeLayout> nodeLayouts = new HashMap<Node, INodeLayout>();
  private final Map<Edge, IEdgeLayout> edgeLayouts = new HashMap<Edge, IEdgeLayout>();
  private final Map<Node, INodeLabelLayout[]> nodeLabels = new HashMap<Node, INodeLabelLayout[]>();
  private final Map<Edge, IEdgeLabelLayout[]> edgeLabels = new HashMap<Edge, IEdgeLabelLayout[]>();
  /**
   * Owner of each label layout, for getFeature.
   */
  private final Map<Object, Object> labelOwners = new HashMap<Object, Object>();

  public DefaultLayoutGraph() {
  }

  @Override
  public INodeLayout getLayout(Node node) {
    INodeLayout layout = nodeLayouts.get(node);
    if (layout == null) {
      layout = new DefaultNodeLayout();
      nodeLayouts.put(node, layout);
    }
    return layout;
  }

  @Override
  public IEdgeLayout getLayout(Edge edge) {
    IEdgeLayout layout = edgeLayouts.get(edge);
    if (layout == null) {
      layout = new DefaultEdgeLayout();
      edgeLayouts.put(edge, layout);
    }
    return layout;
  }

  @Override
  public INodeLabelLayout[] getLabelLayout(Node node) {
    INodeLabelLayout[] labels = nodeLabels.get(node);
    return labels == null ? NO_NODE_LABELS : labels;
  }

  @Override
  public IEdgeLabelLayout[] getLabelLayout(Edge edge) {
    IEdgeLabelLayout[] labels = edgeLabels.get(edge);
    return labels == null ? NO_EDGE_LABELS : labels;
  }

  /**
   * Replaces the label layouts of the node; the old ones no longer belong to it.
   */
  public void setLabelLayout(Node node, INodeLabelLayout[] layouts) {
    INodeLabelLayout[] old = nodeLabels.put(node, layouts);
    if (old != null) {
      for (int i = 0; i < old.length; i++) {
        labelOwners.remove(old[i]);
      }
    }
    for (int i = 0; i < layouts.length; i++) {
      labelOwners.put(layouts[i], node);
    }
  }

  public void setLabelLayout(Edge edge, IEdgeLabelLayout[] layouts) {
    IEdgeLabelLayout[] old = edgeLabels.put(edge, layouts);
    if (old != null) {
      for (int i = 0; i < old.length; i++) {
        labelOwners.remove(old[i]);
      }
    }
    for (int i = 0; i < layouts.length; i++) {
      labelOwners.put(layouts[i], edge);
    }
  }

  @Override
  public Node getFeature(INodeLabelLayout labelLayout) {
    return (Node) labelOwners.get(labelLayout);
  }

  @Override
  public Edge getFeature(IEdgeLabelLayout labelLayout) {
    return (Edge) labelOwners.get(labelLayout);
  }
}
