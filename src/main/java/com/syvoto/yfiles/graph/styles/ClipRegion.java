package com.syvoto.yfiles.graph.styles;

import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * A pane that shows its children only within its own bounds.
 */
class ClipRegion extends Pane {
  ClipRegion() {
    Rectangle clip = new Rectangle();
    clip.widthProperty().bind(widthProperty());
    clip.heightProperty().bind(heightProperty());
    setClip(clip);
  }
}
