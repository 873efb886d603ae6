package com.syvoto.yfiles.common.drawing;

import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IShapeGeometry;
import com.syvoto.yfiles.geometry.PointD;

/**
 * The geometry of a shape that has no outline: no point lies inside it and no line crosses it.
 */
public final class VoidShapeGeometry implements IShapeGeometry {
  /**
   * The shared instance.
   */
  public static final IShapeGeometry INSTANCE = new VoidShapeGeometry();

  private VoidShapeGeometry() {
  }

  @Override
  public PointD getIntersection(PointD inner, PointD outer) {
    return null;
  }

  @Override
  public boolean isInside(PointD location) {
    return false;
  }

  @Override
  public GeneralPath getOutline() {
    return null;
  }
}
