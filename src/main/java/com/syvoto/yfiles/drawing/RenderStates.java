package com.syvoto.yfiles.drawing;

import javafx.scene.Node;

/**
 * Attaches to a visual the state it was built from, so that an update can tell what has changed.
 */
final class RenderStates {
  private static final Object KEY = RenderStates.class;

  private RenderStates() {
  }

  /**
   * Attaches the state to the visual, replacing an earlier one.
   */
  static void set(Node visual, Object state) {
    visual.getProperties().put(KEY, state);
  }

  /**
   * Returns the state attached to the visual, or <code>null</code>.
   */
  static Object get(Node visual) {
    return visual.getProperties().get(KEY);
  }
}
