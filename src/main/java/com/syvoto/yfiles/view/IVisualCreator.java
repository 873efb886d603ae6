package com.syvoto.yfiles.view;

import javafx.scene.Node;

/**
 * Creates the JavaFX node that paints something on the canvas and updates it later.
 */
public interface IVisualCreator {
  /**
   * Creates the visual.
   * @param context the context to paint in
   * @return the visual or <code>null</code>
   */
  Node createVisual(IRenderContext context);

  /**
   * Updates a visual that this creator made earlier, or makes a new one.
   * @param context the context to paint in
   * @param oldVisual the visual created earlier
   * @return the updated visual, which may be the old one or a new one
   */
  Node updateVisual(IRenderContext context, Node oldVisual);
}
