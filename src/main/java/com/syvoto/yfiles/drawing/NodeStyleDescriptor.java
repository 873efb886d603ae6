/*
 * Bridges a node's style renderer to the canvas: each getter treats the user data as an INode,
 * asks the node's current style for its renderer, and returns the matching visual, bounds,
 * visibility or hit-test helper. Because the style is read on every call, switching a node's style
 * takes effect on the next query.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.graph.INode;

/**
 * Extracts all necessary information from an {@link INodeStyle} to let a specific {@link ICanvasObject} represent a
 * {@link INode}.
 */
public class NodeStyleDescriptor implements ICanvasObjectDescriptor {
  /**
   * Shared descriptor; it holds no state, so one instance serves all nodes.
   */
  public static final ICanvasObjectDescriptor INSTANCE = new NodeStyleDescriptor();

  public NodeStyleDescriptor() {
  }

  @Override
  public final IVisualCreator getVisualCreator(Object userData) {
    // The user data must be an INode, otherwise the cast throws a ClassCastException.
    INode node = (INode) userData;
    INodeStyle style = node.getStyle();
    // A node without a style yields null here and in the other getters instead of failing.
    return style != null ? style.getRenderer().getVisualCreator(node, style) : null;
  }

  @Override
  public boolean isDirty(ICanvasObject canvasObject, ICanvasContext context) {
    // Reports every canvas object as dirty, so its visual is rebuilt whenever the canvas checks.
    return true;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(Object userData) {
    INode node = (INode) userData;
    INodeStyle style = node.getStyle();
    return style != null ? style.getRenderer().getBoundsProvider(node, style) : null;
  }

  @Override
  public final IVisibilityTest getVisibilityTest(Object userData) {
    INode node = (INode) userData;
    INodeStyle style = node.getStyle();
    return style != null ? style.getRenderer().getVisibilityTest(node, style) : null;
  }

  @Override
  public final IHitTestable getHitTestable(Object userData) {
    INode node = (INode) userData;
    INodeStyle style = node.getStyle();
    return style != null ? style.getRenderer().getHitTestable(node, style) : null;
  }
}
