package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Paint;

/**
 * The style of nodes drawn as a shiny rounded plate.
 */
public interface IShinyPlateNodeStyle extends INodeStyle {
  Paint getPaint();

  Pen getPen();

  double getRadius();

  boolean isDrawingShadow();

  InsetsD getInsets();
}
