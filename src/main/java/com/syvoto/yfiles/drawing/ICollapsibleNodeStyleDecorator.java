package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabelModelParameter;

import java.util.List;

/**
 * A node style that decorates another style with a button that collapses and expands group nodes.
 */
public interface ICollapsibleNodeStyleDecorator extends INodeStyle {
  /**
   * Returns the decorated style.
   */
  INodeStyle getWrapped();

  /**
   * Returns where the button is placed on the node.
   */
  ILabelModelParameter getButtonLocationParameter();

  /**
   * Returns the size of the button.
   */
  SizeD getButtonSize();

  /**
   * Returns the insets the decorator keeps free inside the node.
   */
  InsetsD getInsets();

  /**
   * Returns the CSS style classes of the button.
   */
  List<String> getStyleClass();
}
