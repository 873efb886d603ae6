package com.syvoto.yfiles.drawing;

import javafx.scene.image.Image;
import javafx.scene.shape.Shape;

/**
 * A node style that shows an image in the node's layout.
 */
public interface IImageNodeStyle extends INodeStyle {
  /**
   * Gets the image that is shown for the node.
   */
  Image getImage();

  /**
   * Gets the outline shape of the node, or <code>null</code> to use the node's layout.
   */
  Shape getOutlineShape();
}
