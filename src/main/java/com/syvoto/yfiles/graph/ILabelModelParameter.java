package com.syvoto.yfiles.graph;

/**
 * Describes a placement of a label for its {@link ILabelModel}. It is a parameter of the newer
 * generation as well, whose labels give it as their layout parameter.
 */
public interface ILabelModelParameter extends com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter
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
