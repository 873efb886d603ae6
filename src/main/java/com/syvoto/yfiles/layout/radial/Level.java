package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.YList;

/**
 * One circle of the radial layout: the items of a layer in their order, at a common radius.
 */
class Level {

  private final int index;

  private final YList items = new YList();

  private double radius;

  Level(int index) {
    this.index = index;
  }

  void addItem(Item item) {
    items.add(item);
  }

  double getRadius() {
    return radius;
  }
}
