package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * Determines the location of ports from the parameters it creates. It serves as a model of the older
 * generation as well: its members taking the older parameter hand on to the newer ones, for the
 * parameters this model creates.
 */
public interface IPortLocationModel extends ILookup, com.syvoto.yfiles.graph.IPortLocationModel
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

  /**
   * Computes the location of the port for a parameter of this model, as the older generation asks
   * for it.
   */
  default PointD getLocation(IPort port, com.syvoto.yfiles.graph.IPortLocationModelParameter parameter) {
    return getLocation(port, (IPortLocationModelParameter)parameter);
  }

  /**
   * Gets a lookup for the context of the port with a parameter of this model, as the older
   * generation asks for it.
   */
  default com.syvoto.util.ILookup getContext(IPort port, com.syvoto.yfiles.graph.IPortLocationModelParameter parameter) {
    final ILookup context = getContext(port, (IPortLocationModelParameter)parameter);
    return context == null ? null : new com.syvoto.util.ILookup() {
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        return context.lookup(type);
      }
    };
  }
}
