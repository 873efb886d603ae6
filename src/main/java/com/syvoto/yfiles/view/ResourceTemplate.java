package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.Node;

/**
 * A visual template of the canvas resources: it creates its node once and places and sizes it to
 * the bounds it is given.
 */
abstract class ResourceTemplate implements IVisualTemplate {
  /**
   * Creates the node of the template, or <code>null</code> if it draws nothing.
   */
  public abstract Node createNode();

  @Override
  public Node createVisual(IRenderContext context, RectD bounds, Object dataItem) {
    return place(createNode(), bounds);
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual, RectD bounds, Object dataItem) {
    return oldVisual == null ? createVisual(context, bounds, dataItem) : place(oldVisual, bounds);
  }

  private static Node place(Node node, RectD bounds) {
    if (node != null) {
      node.relocate(bounds.x, bounds.y);
      node.resize(bounds.width, bounds.height);
    }
    return node;
  }
}
