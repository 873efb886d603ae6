package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A style implementation for {@link com.syvoto.yfiles.graph.IStripe}s that renders nothing.
 * <p>
 *   This is especially useful to hide stripes without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link com.syvoto.yfiles.graph.IStripe} using this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(name = "VoidStripeStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidStripeStyle implements IStripeStyle {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  
  public static final VoidStripeStyle INSTANCE = new VoidStripeStyle();

  // The private constructor keeps INSTANCE as the only instance of this stripe style.
  private VoidStripeStyle() {
  }

  /**
   * Returns {@link VoidStripeStyleRenderer#INSTANCE}.
   */
  @Override
  public final VoidStripeStyleRenderer getRenderer() {
    return VoidStripeStyleRenderer.INSTANCE;
  }

  @Override
  public final VoidStripeStyle clone() {
    // The style has no state, so the singleton is returned as its own clone.
    return this;
  }
}
