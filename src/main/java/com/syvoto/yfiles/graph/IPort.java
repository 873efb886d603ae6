package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.model.IModelItem;

/**
 * A port of a node or an edge, at which edges end. Its location is given by a location model
 * parameter relative to its owner.
 */
public interface IPort extends IModelItem
{
  /**
   * Gets the item that owns the port.
   */
  IPortOwner getOwner();

  /**
   * Gets the style that draws the port.
   */
  IPortStyle getStyle();

  /**
   * Gets the parameter that places the port relative to its owner.
   */
  IPortLocationModelParameter getLocationModelParameter();

  /**
   * Gets the parameter that places the port as one of the newer location models, or
   * <code>null</code> if its parameter belongs to an older model only.
   */
  default com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter getLocationParameter() {
    IPortLocationModelParameter parameter = getLocationModelParameter();
    return parameter instanceof com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter
        ? (com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter) parameter : null;
  }

  /**
   * Gets the location of the port; the point is computed from the parameter each time it is read,
   * so it follows its owner.
   */
  IPoint getLocation();
}
