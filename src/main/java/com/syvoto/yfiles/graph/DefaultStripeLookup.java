/*
 * Extends the default item lookup for stripes by answering the stripe's style, a transition
 * handler that returns values unchanged, a position handler and an input visualization helper. Any
 * other type is passed on to the next lookup.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.input.IPositionHandler;

public class DefaultStripeLookup extends DefaultItemLookup<IStripe> {
  public DefaultStripeLookup() {
    super(IStripe.class);
  }
  
  public DefaultStripeLookup(final IStripe forItem) {
    super(IStripe.class, (com.syvoto.util.ILookup) forItem);
  }
  
  @Override
  protected Object lookup(final IStripe tag, final Class type, final com.syvoto.util.ILookup r, final com.syvoto.util.ILookup lookup) {
    if (type == INodeStyle.class) {
      return tag.getStyle();
    }
    if (type == TransitionEvent.class) {
      return new IdentityLookupProvider();
    }
    if (type == IPositionHandler.class) {
      // The factory is fetched from the Dependencies singleton at call time, and each query yields
      // a new handler for this stripe.
      return Dependencies.getInstance().getReparentStripePositionHandlerFactory().createReparentStripePositionHandler(tag);
    }
    if (type == IStripeInputVisualizationHelper.class) {
      return new DefaultStripeInputVisualizationHelper(tag);
    }
    return lookup.lookup(type);
  }
  
  /**
   * Implements every resolve method by returning the given value and ignoring the stripe or label.
   * A transition through it therefore keeps the original objects, styles and label parameters. It
   * holds no state, so creating one per lookup has no side effects.
   */
  private static final class IdentityLookupProvider implements TransitionEvent {
    @Override
    public final Object resolveObject(final Object value, final IStripe stripe) {
      return value;
    }
    
    @Override
    public final INodeStyle resolveNodeStyle(final INodeStyle value, final IStripe stripe) {
      return value;
    }
    
    @Override
    public final ILabelModelParameter resolveLabelModelParameter(final ILabelModelParameter value, final ILabel label) {
      return value;
    }
    
    @Override
    public final ILabelStyle resolveLabelStyle(final ILabelStyle value, final ILabel label) {
      return value;
    }
    
    @Override
    public final Object resolveLabelObject(final Object value, final ILabel label) {
      return value;
    }
  }
}
