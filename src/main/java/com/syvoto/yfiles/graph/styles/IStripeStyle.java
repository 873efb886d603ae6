package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The style of a stripe of a table.
 * <p>
 * The style hands all of its work to its renderer.
 * </p>
 */
public interface IStripeStyle extends ICloneable
{
  /**
   * Gets the renderer that draws stripes with this style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IStripeStyleRenderer getRenderer();
}
