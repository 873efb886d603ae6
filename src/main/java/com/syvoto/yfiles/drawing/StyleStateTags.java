package com.syvoto.yfiles.drawing;

import javafx.scene.Node;

/**
 * Attaches to the visual of a style the state of the item it shows, so that an update can tell
 * whether the visual is still current.
 */
final class StyleStateTags {
  private static final Object KEY = StyleStateTags.class;

  private StyleStateTags() {
  }

  /**
   * Attaches the state to the visual, replacing an earlier one.
   */
  static void setStateTag(Node visual, Object state) {
    visual.getProperties().put(KEY, state);
  }

  /**
   * Returns the state attached to the visual, or <code>null</code>.
   */
  static Object getStateTag(Node visual) {
    return visual.getProperties().get(KEY);
  }
}
