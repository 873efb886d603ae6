package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.Node;

/**
 * Creates and updates the visual of a data item within given bounds.
 */
public interface IVisualTemplate {
  /**
   * Creates the visual.
   * @param context the context to paint in
   * @param bounds the bounds of the visual in world coordinates
   * @param dataItem the item the visual shows
   * @return the visual or <code>null</code>
   */
  Node createVisual(IRenderContext context, RectD bounds, Object dataItem);

  /**
   * Updates a visual that this template made earlier, or makes a new one.
   * @param context the context to paint in
   * @param oldVisual the visual created earlier
   * @param bounds the bounds of the visual in world coordinates
   * @param dataItem the item the visual shows
   * @return the updated visual, which may be the old one or a new one
   */
  Node updateVisual(IRenderContext context, Node oldVisual, RectD bounds, Object dataItem);
}
