package com.syvoto.yfiles.layout.radial;

/**
 * The artificial center item, put on a level of its own when the first layer does not hold
 * exactly one normal node.
 */
class RootItem extends Item {

  RootItem() {
    super(0, 0);
  }
}
