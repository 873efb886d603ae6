/*
 * Names the four keys under which the canvas resources hold the templates for stripes shown as
 * drop target, while resized, when selected, or as drag source.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.ResourceKey;

/**
 * Visualization of stripes during input: the keys of the stripe templates in the canvas resources.
 */
public class DefaultStripeInputVisualizationHelper {
  /**
   * Each key pairs this class with its own name, one name per kind of stripe.
   */
  public static final ResourceKey DROP_TARGET_STRIPE_TEMPLATE_KEY = new ResourceKey(DefaultStripeInputVisualizationHelper.class, "DropTargetStripeTemplateKey");
  public static final ResourceKey RESIZE_STRIPE_TEMPLATE_KEY = new ResourceKey(DefaultStripeInputVisualizationHelper.class, "ResizeStripeTemplateKey");
  public static final ResourceKey SELECTED_STRIPE_TEMPLATE_KEY = new ResourceKey(DefaultStripeInputVisualizationHelper.class, "SelectedStripeTemplateKey");
  public static final ResourceKey DRAG_SOURCE_STRIPE_TEMPLATE_KEY = new ResourceKey(DefaultStripeInputVisualizationHelper.class, "DragSourceStripeTemplateKey");
}
