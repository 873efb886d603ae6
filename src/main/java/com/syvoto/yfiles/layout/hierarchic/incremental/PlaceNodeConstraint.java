/*
 * Holds one layer constraint: a type from the constants below, a target, an integer index, an
 * offset and a priority. PlacementConstraintFactory creates AT_TOP and AT_BOTTOM constraints with
 * a null target. Everything except the priority is fixed at construction.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 A layer constraint that places a node relative to a target node, or at
 the top or bottom of the drawing.
 */
class PlaceNodeConstraint implements ILayerConstraint {

  /**
   Place the node in the same layer as the target.
   */
  public static final byte SAME_LAYER = 0;
  /**
   Place the node above the target.
   */
  public static final byte ABOVE = -1;
  /**
   Place the node below the target.
   */
  public static final byte BELOW = 1;
  /**
   Place the node at the top of the drawing.
   */
  public static final byte AT_TOP = 2;
  /**
   Place the node at the bottom of the drawing.
   */
  public static final byte AT_BOTTOM = -2;

  public int getOffset() {
    return offset;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public void setPriority(int priority) {
    // Priorities below 1, including 0 and negative values, are raised to 1; for example,
    // setPriority(-3) stores 1.
    if (priority < 1) {
      this.priority = 1;
      if (!HierarchicLayouter.debugFlag) {
        return;
      }
    }
    this.priority = priority;
  }

  public byte getType() {
    return type;
  }

  /**
   Instantiates a new place node constraint with offset 0.
   @param type The type for the new constraint.
   */
  public PlaceNodeConstraint(byte type, Object target, int index) {
    // Delegates with offset 0, the same as the field's default.
    this(type, target, index, 0);
  }

  /**
   Instantiates a new place node constraint.
   @param type The type for the new constraint.
   */
  public PlaceNodeConstraint(byte type, Object target, int index, int offset) {
    this.target = target;
    this.index = index;
    this.type = type;
    this.offset = offset;
  }

  /**
   Gets the target this constraint is associated with.
   */
  public Object getTarget() {
    return target;
  }

  /**
   Gets the index this constraint was created with.
   */
  public int getIndex() {
    return index;
  }

  private Object target;
  /**
   * PlacementConstraintFactory fills this from its weight argument, or with 0 for same-layer, top
   * and bottom constraints.
   */
  private int index;
  private int offset = 0;
  /**
   * Starts at 1, the lowest value setPriority allows.
   */
  private int priority = 1;
  private byte type;
}
