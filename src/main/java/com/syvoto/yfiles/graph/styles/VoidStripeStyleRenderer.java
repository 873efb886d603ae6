/*
 * Renders stripes as nothing: for any stripe and style it hands out the shared empty visual
 * creator and an empty lookup. INSTANCE is the only renderer, and since it keeps no state, one
 * object serves all stripes.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;

/**
 * A renderer implementation for {@link IStripeStyle} that renders nothing at all.
 */
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidStripeStyleRenderer implements IStripeStyleRenderer {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final VoidStripeStyleRenderer INSTANCE = new VoidStripeStyleRenderer();

  // Private, so INSTANCE stays the only instance.
  private VoidStripeStyleRenderer() {
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisualCreator getVisualCreator(IStripe stripe, IStripeStyle style) {
    // The stripe and style are ignored, so every call returns the same creator.
    return VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final ILookup getContext(IStripe stripe, IStripeStyle style) {
    // With the empty lookup, queries against the stripe's style context find nothing.
    return ILookup.EMPTY;
  }
}
