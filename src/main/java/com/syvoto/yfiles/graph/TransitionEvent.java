package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;

/**
 * Resolves the values of a stripe and its labels when the stripe is carried over into another
 * context, e.g. another table.
 */
public interface TransitionEvent
{
  /**
   * Resolves the tag or another object of the given stripe.
   */
  Object resolveObject(Object value, IStripe stripe);

  /**
   * Resolves the style of the given stripe.
   */
  INodeStyle resolveNodeStyle(INodeStyle value, IStripe stripe);

  /**
   * Resolves the label model parameter of the given label.
   */
  ILabelModelParameter resolveLabelModelParameter(ILabelModelParameter value, ILabel label);

  /**
   * Resolves the style of the given label.
   */
  ILabelStyle resolveLabelStyle(ILabelStyle value, ILabel label);

  /**
   * Resolves the tag or another object of the given label.
   */
  Object resolveLabelObject(Object value, ILabel label);
}
