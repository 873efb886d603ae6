package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.INodeStyle;

/**
 * The defaults that a table gives to its new rows or its new columns.
 */
public interface IStripeDefaults
{
  /**
   * Gets the size of a new stripe.
   */
  double getSize();

  /**
   * Gets the minimum size of a new stripe.
   */
  double getMinimumSize();

  /**
   * Gets the style for a new stripe: the default style itself, or a copy of it if style instances
   * are not shared.
   */
  INodeStyle getStyleInstance();

  /**
   * Gets the defaults for the labels of the stripes.
   */
  ILabelDefaults getLabels();
}
