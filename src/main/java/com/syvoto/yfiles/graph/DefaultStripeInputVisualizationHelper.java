/*
 * Gives input modes a visual creator that lays an instance of a template from the canvas resources
 * over the absolute bounds of a stripe in a table node. getVisualCreator picks the resource key
 * from the visualization type and passes it, with the stripe and the table node, to a
 * StripeVisualCreator. That creator looks the template up in createVisual and then sizes and
 * places the instance through updateVisual. updateVisual reads the stripe's bounds again each time
 * it runs.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Node;

/**
 * Shows a stripe over its bounds in the table node with the template that the canvas resources
 * hold for the situation.
 */
public class DefaultStripeInputVisualizationHelper implements IStripeInputVisualizationHelper
{
  public static final ResourceKey DROP_TARGET_STRIPE_TEMPLATE_KEY = new ResourceKey("DefaultStripeInputVisualizationHelper.DropTargetStripeTemplate");
  public static final ResourceKey RESIZE_STRIPE_TEMPLATE_KEY = new ResourceKey("DefaultStripeInputVisualizationHelper.ResizeStripeTemplate");
  public static final ResourceKey SELECTED_STRIPE_TEMPLATE_KEY = new ResourceKey("DefaultStripeInputVisualizationHelper.SelectedStripeTemplate");
  public static final ResourceKey DRAG_SOURCE_STRIPE_TEMPLATE_KEY = new ResourceKey("DefaultStripeInputVisualizationHelper.DragSourceStripeTemplate");

  private final IStripe stripe;

  public DefaultStripeInputVisualizationHelper(IStripe stripe) {
    this.stripe = stripe;
  }

  public IVisualCreator getVisualCreator(IInputModeContext context, INode tableNode, StripeVisualizationType type) {
    // Only DROP_TARGET gets its own template; any other type uses the drag source key.
    ResourceKey key = type == StripeVisualizationType.DROP_TARGET ? DROP_TARGET_STRIPE_TEMPLATE_KEY : DRAG_SOURCE_STRIPE_TEMPLATE_KEY;
    return new StripeVisualCreator(stripe, tableNode, key);
  }

  /**
   * Places an instance of the template over the current bounds of the stripe.
   */
  private static final class StripeVisualCreator implements IVisualCreator
  {
    private final IStripe stripe;
    private final INode tableNode;
    private final ResourceKey key;

    StripeVisualCreator(IStripe stripe, INode tableNode, ResourceKey key) {
      this.stripe = stripe;
      this.tableNode = tableNode;
      this.key = key;
    }

    public Node createVisual(IRenderContext context) {
      Object template = CanvasResources.getResources().get(key);
      // When the key has no entry, or maps to something other than a DataTemplate, no visual is
      // made and null is returned.
      if (!(template instanceof DataTemplate)) {
        return null;
      }
      // The fresh instance goes through updateVisual so that it starts out at the stripe's current
      // bounds.
      return updateVisual(context, ((DataTemplate) template).createInstance());
    }

    public Node updateVisual(IRenderContext context, Node oldVisual) {
      // A visual that was never made is created from the template instead of being updated.
      if (oldVisual == null) {
        return createVisual(context);
      }
      // The bounds are read on every update, so a stripe that moved or was resized since the last
      // call is followed.
      RectD bounds = stripe.getAbsoluteBounds(tableNode);
      oldVisual.resizeRelocate(bounds.x, bounds.y, bounds.width, bounds.height);
      return oldVisual;
    }
  }
}
