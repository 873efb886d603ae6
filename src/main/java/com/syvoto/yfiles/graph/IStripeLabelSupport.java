package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * Adds, removes and changes the labels of the stripe it is found for.
 */
public interface IStripeLabelSupport
{
  /**
   * Creates a label of the stripe with the given parameter, style, text, preferred size and tag
   * and adds it to the stripe.
   */
  ILabel addLabelCore(ILabelModelParameter layoutParameter, ILabelStyle style, String text, SizeD preferredSize, Object tag);

  /**
   * Adds a label that belongs to no stripe to the stripe.
   */
  void addLabelCore(ILabel label);

  /**
   * Removes the label from the stripe.
   */
  void removeLabel(ILabel label);

  /**
   * Sets the text of a label of the stripe.
   */
  void setLabelText(ILabel label, String value);

  /**
   * Sets the tag of a label of the stripe.
   */
  void setTag(ILabel label, Object value);
}
