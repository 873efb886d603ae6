/*
 * Stands for an edge's bend point on one level and computes its angle by interpolating between an
 * anchor item and the nearest weighted item further along the children or parents chain, in
 * proportion to the radii.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.Edge;

/**
 * A lightweight structure used to support non-normal nodes for phases after layering.
 */
class BendItem extends Item {

  private final Edge edge;

  private double position;

  BendItem(int level, int index, Edge edge) {
    super(index, level);
    this.edge = edge;
  }

  Edge getEdge() {
    return (edge);
  }

  double getPosition() {
    return (position);
  }

  /**
   * Computes the angle of this bend by interpolating between the anchor item and the
   * first item with a non-zero weight that is reached via children or parents.
   */
  public void computePosition(Level[] levels) {
    double r = levels[level].getRadius();
    double a0 = anchor.getAngle();
    double r0 = levels[anchor.level].getRadius();
    double a1;
    Item item = this;
    // Follows the first child while there are children, otherwise the first parent, and stops only
    // at an item whose weight is non-zero.
    while (true) {
      item = item.children != null ? (Item) item.children.first() : (Item) item.parents.first();
      if (item.weight != 0) {
        a1 = item.getAngle();
        break;
      }
    }
    double r1 = levels[item.level].getRadius();
    // Example: r0 = 100, r1 = 300 and r = 200 give t = 0.5, so an angle step of 0.4 from a0 = 0.2
    // places the bend at 0.4 before wrapping.
    double t = (r - r0) / (r1 - r0);
    double a1Dash = RadialLayout.RadialPoint.angleDelta(a0, a1, RadialLayout.RadialPoint.onOppositeSides(a0, a1));
    double angle = a0 + t * a1Dash;
    position = RadialLayout.RadialPoint.wrapAngle(angle);
  }

}
