package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.YList;

/**
 * An element placed on a level of the radial layout: a node, a bend of an edge or the artificial
 * root. Items are linked to the items of the neighbouring levels they connect to.
 */
class Item {

  /**
   * The position of the item in its level.
   */
  final int index;

  /**
   * The index of the level that holds the item.
   */
  final int level;

  /**
   * The item whose angle this item's placement starts from.
   */
  Item anchor;

  /**
   * The linked items on the next outer level, or null.
   */
  YList children;

  /**
   * The linked items on the next inner level, or null.
   */
  YList parents;

  /**
   * The share of its level that the item takes; 0 for items that take none.
   */
  double weight;

  /**
   * The angle of the item, in radians.
   */
  double angle;

  Item(int index, int level) {
    this.index = index;
    this.level = level;
  }

  double getAngle() {
    return angle;
  }
}
