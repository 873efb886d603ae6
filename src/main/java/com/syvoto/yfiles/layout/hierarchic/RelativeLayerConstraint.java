/*
 * A layer constraint of a node relative to a partner node. The offset tells where the node goes
 * relative to the partner's layer: 0 the same layer, 1 below and -1 above (at least the given
 * number of layers), 2 at the top and -2 at the bottom of the drawing, which have no partner.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * A constraint that places a node relative to the layer of a partner node.
 */
public class RelativeLayerConstraint implements ILayerConstraint {
  static final int SAME_LAYER = 0;
  static final int BELOW = 1;
  static final int ABOVE = -1;
  static final int AT_TOP = 2;
  static final int AT_BOTTOM = -2;

  private final Object partner;
  private final int offset;
  private final int weight;
  private final int minimumDistance;
  private int priority = 1;

  RelativeLayerConstraint(Object partner, int offset, int weight, int minimumDistance) {
    this.partner = partner;
    this.offset = offset;
    this.weight = weight;
    this.minimumDistance = minimumDistance;
  }

  /**
   * Returns the id of the node this constraint is relative to, or null for the top and bottom.
   */
  public Object getPartner() {
    return partner;
  }

  public int getOffset() {
    return offset;
  }

  public int getWeight() {
    return weight;
  }

  /**
   * Returns the number of layers the node keeps at least from its partner's layer.
   */
  public int getMinimumDistance() {
    return minimumDistance;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  /**
   * Priorities below 1 are raised to 1.
   */
  @Override
  public void setPriority(int priority) {
    this.priority = Math.max(1, priority);
  }
}
