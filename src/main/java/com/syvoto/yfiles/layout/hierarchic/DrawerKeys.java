package com.syvoto.yfiles.layout.hierarchic;

/**
 * Keys of the node data providers that drawers read: extra space at the four borders of a node
 * and the distance to the next node of the layer.
 */
final class DrawerKeys {
  private DrawerKeys() {
  }

  static final Object NODE_BORDER_LEFT = "y.layout.hierarchic.Drawer.NODE_BORDER_LEFT";
  static final Object NODE_BORDER_RIGHT = "y.layout.hierarchic.Drawer.NODE_BORDER_RIGHT";
  static final Object NODE_BORDER_TOP = "y.layout.hierarchic.Drawer.NODE_BORDER_TOP";
  static final Object NODE_BORDER_BOTTOM = "y.layout.hierarchic.Drawer.NODE_BORDER_BOTTOM";
  static final Object NODE_DISTANCE = "y.layout.hierarchic.Drawer.NODE_DISTANCE";
}
