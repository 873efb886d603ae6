package com.syvoto.yfiles.graph;

/**
 * The situations in which a stripe is shown while it is edited.
 */
public enum StripeVisualizationType {
  /**
   * The stripe onto which another stripe is dropped.
   */
  DROP_TARGET,
  /**
   * The stripe that is being dragged.
   */
  DRAG_SOURCE
}
