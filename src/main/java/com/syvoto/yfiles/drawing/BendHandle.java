package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.styles.UIElementHelpers;

import javafx.scene.Node;

/**
 * Places visuals that belong to a handle or button onto the oriented layout of a (helper) label.
 */
final class BendHandle {
  private BendHandle() {
  }

  /**
   * Sizes the node to the layout and moves and rotates it onto it.
   * @param node the visual to arrange
   * @param layout the oriented layout the node is placed on
   * @param byDistance whether a layout whose up vector points downward is turned upright instead of
   * being drawn upside down
   */
  static void arrangeNode(Node node, IOrientedRectangle layout, boolean byDistance) {
    UIElementHelpers.arrangeByLayout(node, layout, byDistance);
  }
}
