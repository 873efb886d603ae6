package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.model.IModelItem;

/**
 * A bend of an edge.
 */
public interface IBend extends IModelItem
{
  /**
   * Gets the edge the bend belongs to.
   */
  IEdge getOwner();

  /**
   * Gets the location of the bend; the instance reflects later changes made through
   * {@link IGraph#setLocation(IBend, com.syvoto.yfiles.geometry.PointD)}.
   */
  IPoint getLocation();
}
