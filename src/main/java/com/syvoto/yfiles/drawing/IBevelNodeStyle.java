package com.syvoto.yfiles.drawing;

import javafx.scene.paint.Color;

/**
 * The style of nodes drawn as a rounded plate with a bevelled border.
 */
public interface IBevelNodeStyle extends INodeStyle {
  Color getColor();

  /**
   * Returns the width of the bevelled border.
   */
  double getInset();

  /**
   * Returns the radius of the rounded corners.
   */
  double getRadius();

  void setRadius(double radius);

  boolean isDrawingShadow();

  void setDrawingShadow(boolean drawingShadow);
}
