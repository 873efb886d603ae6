package com.syvoto.yfiles.drawing;

import javafx.scene.Group;
import javafx.scene.Node;

/**
 * A visual creator that paints nothing: its visual is an empty group.
 */
public final class VoidVisualCreator implements IVisualCreator {
  /**
   * The shared instance.
   */
  public static final IVisualCreator INSTANCE = new VoidVisualCreator();

  private VoidVisualCreator() {
  }

  @Override
  public Node createVisual(IRenderContext context) {
    return new Group();
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    return oldVisual instanceof Group && ((Group) oldVisual).getChildren().isEmpty() ? oldVisual : new Group();
  }
}
