package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Holds the data provider key of the layer constraint memento.
 */
public final class LayerConstraintFactoryCompanion {
  private LayerConstraintFactoryCompanion() {
  }

  /**
   * Key under which a layer constraint factory publishes its memento on a graph.
   */
  public static final Object LAYER_CONSTRAINTS_MEMENTO_DPKEY = "y.layout.hierarchic.incremental.LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY";
}
