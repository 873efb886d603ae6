/*
 * Supplies rules for a directed layout in which only the fixed state of a node comes from the
 * shape. Every other query returns a constant, so no node has ports, minimum bends, spacing,
 * offset or blocking, and bends are not allowed.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Simple node rules class.
 * Only the fixed state of a node is taken from the shape, all other rules
 * use neutral values.
 */

class NodeRules implements NodeRules2 {
  private QuasiOrthogonalShape shape;

  @Override
  public boolean isDirected() {
    return true;
  }

  @Override
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  @Override
  public boolean isFixed(Node n) {
    // Needs setShape first; until then shape is null and this call throws a NullPointerException.
    return shape.isFixed(n);
  }

  @Override
  public int getPortCount(Node n) {
    return 0;
  }

  @Override
  public int getMinBends(Node e) {
    return 0;
  }

  @Override
  public boolean isBlocked(Node n) {
    return false;
  }

  @Override
  public double getScale() {
    return 1.0;
  }

  @Override
  public int getLevelCount() {
    return 1;
  }

  @Override
  public boolean allowsBends() {
    return false;
  }

  @Override
  public int getSpacingAt(Node v) {
    return 0;
  }

  @Override
  public int getOffsetAt(Node v) {
    return 0;
  }

  @Override
  public void reset() {
    //do nothing
  }
}
