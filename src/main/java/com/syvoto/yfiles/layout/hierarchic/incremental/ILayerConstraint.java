package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * A constraint on the layer of a node.
 */
public interface ILayerConstraint {
  /**
   * Returns the priority of the constraint; higher priorities win over lower ones.
   */
  int getPriority();

  /**
   * Sets the priority of the constraint.
   */
  void setPriority(int priority);
}
