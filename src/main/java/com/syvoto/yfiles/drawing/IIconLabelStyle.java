package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabelModelParameter;

import javafx.scene.image.Image;

/**
 * A label style that shows an icon beside the label's contents, which an inner style draws.
 */
public interface IIconLabelStyle extends ILabelStyle {
  /**
   * Gets the icon, or <code>null</code> if none is drawn.
   */
  Image getIcon();

  /**
   * Gets the size of the icon.
   */
  SizeD getIconSize();

  /**
   * Gets the placement of the icon, a node label model parameter that is applied to the label's
   * bounds as if they were a node.
   */
  ILabelModelParameter getIconPlacement();

  /**
   * Gets the style that draws the label's contents.
   */
  ILabelStyle getInnerStyle();

  /**
   * Gets the insets by which the label's bounds are shrunk for the inner style.
   */
  InsetsD getInnerStyleInsets();

  /**
   * Gets whether the icon is turned upside down with a label that is upside down, so that it stays
   * upright.
   */
  boolean isAutoFlipping();
}
