package com.syvoto.yfiles.view;

import javafx.scene.Node;

/**
 * Called when a visual is removed from the canvas or kept for reuse.
 */
public interface IDisposeVisualCallback {
  /**
   * Disposes the visual.
   * @param context the context of the canvas
   * @param node the visual
   * @param reuse whether the visual is kept for reuse
   * @return the visual, or <code>null</code>
   */
  Node dispose(IRenderContext context, Node node, boolean reuse);
}
