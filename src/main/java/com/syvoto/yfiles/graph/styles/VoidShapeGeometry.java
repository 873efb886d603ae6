package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;

/**
 * The geometry of a shape that has no outline: nothing lies inside it and no line crosses it.
 */
public final class VoidShapeGeometry implements IShapeGeometry {
  /**
   * The shared instance.
   */
  public static final VoidShapeGeometry INSTANCE = new VoidShapeGeometry();

  private VoidShapeGeometry() {
  }

  @Override
  public final PointD getIntersection(PointD inner, PointD outer) {
    return null;
  }

  @Override
  public final boolean isInside(PointD location) {
    return false;
  }

  @Override
  public final GeneralPath getOutline() {
    return null;
  }
}
