package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.input.IInputModeContext;

/**
 * Shows a stripe while it is edited.
 */
public interface IStripeInputVisualizationHelper
{
  /**
   * Gets the visual creator that shows the stripe for the given situation.
   * @param context The context of the editing.
   * @param tableNode The node whose table holds the stripe.
   * @param type The situation to show the stripe for.
   */
  IVisualCreator getVisualCreator(IInputModeContext context, INode tableNode, StripeVisualizationType type);
}
