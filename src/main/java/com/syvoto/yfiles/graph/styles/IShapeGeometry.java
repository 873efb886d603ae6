package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;

/**
 * The geometry of the outline of a shape.
 */
public interface IShapeGeometry
{
  /**
   * Returns the point where the line from the inner to the outer point crosses the outline, or
   * <code>null</code> if it does not.
   */
  PointD getIntersection(PointD inner, PointD outer);

  /**
   * Tells whether the point lies inside the shape.
   */
  boolean isInside(PointD location);

  /**
   * Returns the outline of the shape, or <code>null</code>.
   */
  GeneralPath getOutline();
}
