package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.InsetsD;

import javafx.scene.paint.Color;

/**
 * The style of nodes drawn as a panel whose insets, where the labels go, have their own color.
 */
public interface IPanelNodeStyle extends INodeStyle {
  Color getColor();

  Color getLabelInsetsColor();

  InsetsD getInsets();
}
