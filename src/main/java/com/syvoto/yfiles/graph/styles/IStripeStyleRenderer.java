package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IVisualCreator;

/**
 * Specifies abstractions of methods that provide
 * certain functions for instances of {@link IStripeStyle}
 * on behalf of the implementation instance.
 */
public interface IStripeStyleRenderer
{
  /**
   * Returns an {@link com.syvoto.yfiles.view.IVisualCreator} that is capable of rendering the given
   * stripe with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisualCreator getVisualCreator(IStripe stripe, IStripeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.graph.ILookup} implementation that can be queried for several
   * auxiliary objects that might be able to handle various tasks for the given stripe with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  ILookup getContext(IStripe stripe, IStripeStyle style);
}
