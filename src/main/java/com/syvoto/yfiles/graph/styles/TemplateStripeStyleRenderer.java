package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;

import javafx.scene.Node;

/**
 * This implementation of {@link IStripeStyleRenderer} is used internally by
 * {@link TemplateStripeStyle}: it draws a stripe with the control loaded from the style's
 * template, placed at the stripe's layout in the coordinates of its table.
 */
public class TemplateStripeStyleRenderer implements IStripeStyleRenderer, IVisualCreator {
  /**
   * The current stripe style.
   */
  private TemplateStripeStyle style;

  /**
   * The stripe this renderer currently works on.
   */
  private IStripe stripe;

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public IVisualCreator getVisualCreator(IStripe stripe, IStripeStyle style) {
    // The renderer is shared: the stripe and style are kept for the visual creator returned.
    if (style instanceof TemplateStripeStyle) {
      this.style = (TemplateStripeStyle) style;
      this.stripe = stripe;
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Returns a lookup that asks the style's context lookup for the stripe.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public ILookup getContext(final IStripe stripe, IStripeStyle style) {
    if (!(style instanceof TemplateStripeStyle)) {
      return ILookup.EMPTY;
    }
    final TemplateStripeStyle templateStyle = (TemplateStripeStyle) style;
    return new ILookup() {
      @Override
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        Object result = templateStyle.getContextLookup().lookup(stripe, type);
        return type.isInstance(result) ? type.cast(result) : null;
      }
    };
  }

  @Override
  public Node createVisual(IRenderContext context) {
    Node templateControl = style.createControl(context, stripe);
    if (templateControl != null) {
      if (templateControl instanceof StripeTemplate) {
        ((StripeTemplate) templateControl).initializeFromInternal(context, stripe, style);
      }
      arrange(templateControl);
    }
    return templateControl;
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // Only stripe templates are reused; any other old control is replaced by a new visual.
    if (oldVisual instanceof StripeTemplate) {
      StripeTemplate template = (StripeTemplate) oldVisual;
      template.updateForInternal(context, stripe, style);
      arrange(template);
      return template;
    }
    return createVisual(context);
  }

  /**
   * Places the control on the stripe's layout, which is relative to the table's owner.
   */
  private void arrange(Node templateControl) {
    IRectangle layout = stripe.getLayout();
    templateControl.setLayoutX(layout.getX());
    templateControl.setLayoutY(layout.getY());
    templateControl.resize(layout.getWidth(), layout.getHeight());
  }
}
