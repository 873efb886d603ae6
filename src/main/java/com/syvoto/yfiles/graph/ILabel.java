package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.IModelItem;

/**
 * A label of a node or an edge: a text placed by a label model parameter relative to its owner.
 */
public interface ILabel extends IModelItem
{
  /**
   * Gets the item the label belongs to.
   */
  ILabeledItem getOwner();

  /**
   * Gets the text of the label.
   */
  String getText();

  /**
   * Gets the style that draws the label.
   */
  ILabelStyle getStyle();

  /**
   * Gets the parameter that places the label relative to its owner.
   */
  ILabelModelParameter getLabelModelParameter();

  /**
   * Gets the parameter that places the label relative to its owner, as the newer generation calls
   * it: the same as {@link #getLabelModelParameter()}.
   */
  default com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getLayoutParameter() {
    return getLabelModelParameter();
  }

  /**
   * Gets the size the label wants to have.
   */
  SizeD getPreferredSize();

  /**
   * Gets the geometry of the label as its parameter places it.
   */
  IOrientedRectangle getLayout();
}
