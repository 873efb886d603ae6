package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.graph.IPortOwner;

/**
 * Describes the location of a port for its {@link IPortLocationModel}. It serves as a parameter of
 * the older generation as well, whose ports take a {@link com.syvoto.yfiles.graph.IPortLocationModelParameter}.
 */
public interface IPortLocationModelParameter extends com.syvoto.yfiles.graph.IPortLocationModelParameter
{
  /**
   * Gets the model that interprets this parameter.
   */
  IPortLocationModel getModel();

  /**
   * Determines whether this parameter can place a port of the given owner.
   */
  boolean supports(IPortOwner owner);

  /**
   * Creates a copy of this parameter.
   */
  IPortLocationModelParameter clone();
}
