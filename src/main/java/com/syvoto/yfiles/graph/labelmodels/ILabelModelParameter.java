package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;

/**
 * Describes a placement of a label for its {@link ILabelModel}.
 */
public interface ILabelModelParameter
{
  /**
   * Gets the model that interprets this parameter.
   */
  ILabelModel getModel();

  /**
   * Determines whether this parameter can place the given label.
   */
  boolean supports(ILabel label);
}
