package com.syvoto.yfiles.graph;

/**
 * Describes the location of a port for its {@link IPortLocationModel}.
 */
public interface IPortLocationModelParameter
{
  /**
   * Gets the model that interprets this parameter.
   */
  IPortLocationModel getModel();

  /**
   * Determines whether this parameter can place a port of the given owner.
   */
  boolean supports(IPortOwner owner);
}
