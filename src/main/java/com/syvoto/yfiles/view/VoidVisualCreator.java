/*
 * Visual creator that never produces anything: creation and update both return null, and the
 * stateless shared INSTANCE serves wherever no visual should be drawn.
 */
package com.syvoto.yfiles.view;

import javafx.scene.Node;

/**
 * A singleton visual creator that creates no visuals.
 */
public final class VoidVisualCreator implements IVisualCreator {
  @Override
  public final Node createVisual( IRenderContext context ) {
    return null;
  }

  @Override
  public final Node updateVisual( IRenderContext context, Node oldVisual ) {
    return null;
  }

  /**
   * Gets the singleton instance of this singleton implementation.
   */
  public static final VoidVisualCreator INSTANCE = new VoidVisualCreator();
}
