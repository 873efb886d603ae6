/*
 * Converts between the layout-side geometry types (YRectangle, Rectangle2D, YPoint, YVector,
 * YDimension, YInsets, YOrientedRectangle) and the graph-side types (RectD, PointD, SizeD,
 * InsetsD, IOrientedRectangle). Each method copies the coordinates into a newly created value. The
 * methods are independent and keep no state. Check return types rather than names: toYInsets
 * returns InsetsD, toYDimension returns SizeD, toSizeD returns YDimension and toInsetsD returns
 * YInsets.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * Provides internal methods for converting geometry types between the graph and the layout algorithms
 * in both directions.
 */
final class GeometryConversions
{
  private GeometryConversions()
  {
  }

  public static final RectD toRectD(Rectangle2D r)
  {
    return new RectD(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public static final RectD toRectD(YRectangle r)
  {
    return new RectD(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public static final InsetsD toYInsets(YInsets r)
  {
    // The YInsets fields are read as left, top, right and bottom, and handed to the LTRB factory
    // in that order.
    return InsetsD.fromLTRB(r.left, r.top, r.right, r.bottom);
  }

  public static final SizeD toYDimension(YDimension r)
  {
    return new SizeD(r.getWidth(), r.getHeight());
  }

  public static final PointD toPointD(Point2D p)
  {
    return new PointD(p.getX(), p.getY());
  }

  public static final PointD toPointD(YPoint p)
  {
    return new PointD(p.getX(), p.getY());
  }

  public static final PointD toPointD(YVector p)
  {
    return new PointD(p.getX(), p.getY());
  }

  public static final Rectangle2D toRectangle2D(RectD r)
  {
    return new Rectangle2D(r.x, r.y, r.width, r.height);
  }

  public static final YOrientedRectangle toYOrientedRectangle(IOrientedRectangle r) {
    // All six values, including the up vector, are copied, so the orientation survives the
    // conversion in both directions.
    return new YOrientedRectangle(r.getAnchorX(), r.getAnchorY(), r.getWidth(), r.getHeight(), r.getUpX(), r.getUpY());
  }

  public static final IOrientedRectangle toIOrientedRectangle(YOrientedRectangle r) {
    return OrientedRectangle.createImmutable(r.getAnchorX(), r.getAnchorY(),
                           r.getWidth(), r.getHeight(), r.getUpX(), r.getUpY());
  }

  public static final YRectangle toYRectangle(RectD r)
  {
    return new YRectangle(r.x, r.y, r.width, r.height);
  }

  public static final YDimension toSizeD(SizeD p)
  {
    return new YDimension(p.width, p.height);
  }

  public static final YInsets toInsetsD(InsetsD r)
  {
    // The int casts truncate fractional insets toward zero, e.g. a top of 2.7 becomes 2. The
    // factory takes the values in top, left, bottom, right order.
    return YInsets.fromTLBR((int)r.top, (int)r.left, (int)r.bottom, (int)r.right);
  }

  public static final YPoint toYPoint(PointD p)
  {
    return new YPoint(p.x, p.y);
  }

  public static final Point2D toPoint2D(PointD p)
  {
    return new Point2D(p.x, p.y);
  }

  public static final YVector toYVector(PointD p)
  {
    return new YVector(p.x, p.y);
  }
}
