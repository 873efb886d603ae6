package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * Determines the location of ports from the parameters it creates.
 */
public interface IPortLocationModel extends ILookup
{
  /**
   * Computes the location of the port for the given parameter.
   * @param port The port.
   * @param parameter A parameter of this model.
   * @return The location of the port in world coordinates.
   */
  PointD getLocation(IPort port, IPortLocationModelParameter parameter);

  /**
   * Creates a parameter that places a port of <code>owner</code> at <code>location</code>.
   * @param owner The owner of the port.
   * @param location The location in world coordinates.
   */
  IPortLocationModelParameter createParameter(IPortOwner owner, PointD location);

  /**
   * Gets a lookup for the context of the port with the given parameter.
   */
  ILookup getContext(IPort port, IPortLocationModelParameter parameter);
}
