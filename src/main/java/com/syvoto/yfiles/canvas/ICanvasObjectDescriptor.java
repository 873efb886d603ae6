package com.syvoto.yfiles.canvas;

import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;

/**
 * Interprets the user object of an {@link ICanvasObject}: it yields the helpers that paint it,
 * measure it, test its visibility and hit-test it.
 */
public interface ICanvasObjectDescriptor {
  /**
   * Returns the creator of the visual for the user object.
   * @param userObject the user object of the canvas object
   * @return the visual creator, or <code>null</code> if nothing is painted
   */
  IVisualCreator getVisualCreator(Object userObject);

  /**
   * Tells whether the visual of the canvas object needs an update.
   * @param canvasObject the canvas object
   * @param context the context of the canvas
   * @return whether the canvas object must be painted again
   */
  boolean isDirty(ICanvasObject canvasObject, ICanvasContext context);

  /**
   * Returns the bounds provider for the user object.
   * @param userObject the user object of the canvas object
   * @return the bounds provider or <code>null</code>
   */
  IBoundsProvider getBoundsProvider(Object userObject);

  /**
   * Returns the visibility test for the user object.
   * @param userObject the user object of the canvas object
   * @return the visibility test or <code>null</code>
   */
  IVisibilityTest getVisibilityTest(Object userObject);

  /**
   * Returns the hit test for the user object.
   * @param userObject the user object of the canvas object
   * @return the hit test or <code>null</code>
   */
  IHitTestable getHitTestable(Object userObject);
}
