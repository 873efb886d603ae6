package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;

/**
 * The outline of a shape.
 */
public interface IShapeGeometry {
  /**
   * Returns where the line from the inner point to the outer point crosses the outline.
   * @return the intersection, or <code>null</code> if the line does not cross it
   */
  PointD getIntersection(PointD inner, PointD outer);

  /**
   * Tells whether the point lies inside the shape.
   */
  boolean isInside(PointD location);

  /**
   * Returns the outline as a path, or <code>null</code>.
   */
  GeneralPath getOutline();
}
