package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Places ports relative to their owners according to the parameters it creates.
 */
public interface IPortLocationModel extends ILookup
{
  /**
   * Computes the location of the port for the given parameter.
   * @param port The port.
   * @param parameter A parameter of this model.
   * @return The location.
   */
  PointD getLocation(IPort port, IPortLocationModelParameter parameter);

  /**
   * Creates a parameter that places a port of the given owner at the given location.
   */
  IPortLocationModelParameter createParameter(IPortOwner owner, PointD location);

  /**
   * Gets a lookup for the context of the port with the given parameter.
   */
  ILookup getContext(IPort port, IPortLocationModelParameter parameter);
}
