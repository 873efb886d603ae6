package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Paint;

/**
 * The style of nodes drawn as a simple shape, filled with a paint and outlined with a pen.
 */
public interface IShapeNodeStyle extends INodeStyle {
  ShapeNodeShape getShape();

  Pen getPen();

  Paint getPaint();
}
