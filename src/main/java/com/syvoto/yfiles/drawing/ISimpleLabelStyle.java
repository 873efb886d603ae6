package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.TextFormat;

import javafx.geometry.VPos;
import javafx.scene.paint.Paint;

/**
 * The style of labels drawn as text on an optional background.
 */
public interface ISimpleLabelStyle extends ILabelStyle {
  TextFormat getTextFormat();

  Paint getTextPaint();

  Paint getBackgroundPaint();

  Pen getBackgroundPen();

  VPos getVerticalTextAlignment();

  boolean isAutoFlipping();

  boolean isClippingText();
}
