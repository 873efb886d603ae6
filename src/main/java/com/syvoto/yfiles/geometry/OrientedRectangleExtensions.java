/*
 * Provides static geometry on IOrientedRectangle from its anchor (lower-left corner), size and up
 * vector, which is treated as unit length. Every corner is derived the same way: the top-left
 * corner is anchor + up·height, and the width edge runs along (-upY, upX), at right angles to the
 * up vector. The methods cover reading the up vector, anchor, top-left corner, size and center,
 * moving a rectangle by center, building its transform and axis-parallel bounds, and testing
 * whether a point lies inside.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

/**
 * Extension methods for <code>IOrientedRectangle</code> instances.
 */
@Deprecated
@Internal
public final class OrientedRectangleExtensions {

  /**
   * Private constructor to prevent instantiation.
   */
  private OrientedRectangleExtensions() {
  }

  /**
   * Gets the "up" point (normalized orthogonal 'up' vector) of the given {@link IOrientedRectangle}
   * @return the "up" point (normalized orthogonal 'up' vector) of the given {@link IOrientedRectangle}
   */
  public static final PointD getUp(final IOrientedRectangle rect) {
    return new PointD(rect.getUpX(), rect.getUpY());
  }

  /**
   * Checks if the rectangle r contains the point p possibly within tolerance.
   *
   * @param r <code>IOrientedRectangle</code>
   * @param p the point to compare with
   * @param tolerance tolerance
   */
  public static final boolean contains(final IOrientedRectangle r, final PointD p, double tolerance) {
    double upX = r.getUpX();
    double upY = r.getUpY();
    // The exact default up vector means no rotation, so the test can use the plain box whose top
    // edge is anchorY - height.
    if(upX == 0 && upY == -1) {
      // since this is just an axis-aligned non-rotated rect we can use the same (faster)
      // method on this base class.
      return RectangleExtensions.rectangleContains(r.getAnchorX(), r.getAnchorY() - r.getHeight(), r.getWidth(), r.getHeight(), p.x, p.y,tolerance);
    }
    double ax = r.getAnchorX();
    double ay = r.getAnchorY();
    double w = r.getWidth();
    double h = r.getHeight();
    // A negative width or height means an empty rectangle, which contains nothing.
    if (w < 0 || h < 0) return false;

    // bounding box pretest
    double px = p.x - ax;
    double py = p.y - ay;
    // No point of the rectangle lies farther than √(w² + h²) ≤ w + h from the anchor on either
    // axis, so points outside this padded square can be rejected before any rotation.
    double t = w + h + tolerance;
    if (px < -t || px > t || py < -t || py > t) return false;

    // rotate the point
    // multiplication with the local matrix is equivalent to:
    // rx = (point.x - anchor.x)*-up.y + (point.y - anchor.y)*up.x;
    // ry = (point.x - anchor.x)*up.x + (point.y - anchor.y)*up.y;
    // noted: up.x == -sin(angle) and up.y == -cos(angle))

    double rx = px * -upY + py * upX;
    // rx is the offset along the width direction and ry the offset along the up vector. Example:
    // up (-1, 0), anchor (0, 0), point (-2, -5) gives rx = 5 and ry = 2, which lies inside when w
    // = 10 and h = 4.
    double ry = px * upX + py * upY;

    return RectangleExtensions.rectangleContains(0, 0, w, h, rx, ry, tolerance);
  }

  /**
   * Creates a {@link Matrix2D} that transforms an axis-aligned rectangle to given oriented rectangle.
   * @see Matrix2D
   */
  public static final Matrix2D createTransform(final IOrientedRectangle rectangle) {
    final double upY = rectangle.getUpY();
    final double upX = rectangle.getUpX();
    final double h = rectangle.getHeight();
    // The translation is the top-left corner, the same point getTopLeftLocation returns. The
    // linear entries come only from the up vector, so the matrix applies no scaling.
    return new Matrix2D(-upY, upX, -upX, -upY, rectangle.getAnchorX() + upX * h, rectangle.getAnchorY() + upY * h);
  }

  /**
   * Extension method replacing the <code>SetUpVector</code> method on {@link IOrientedRectangle}.
   * Sets the up vector to the specified point.
   * @param rect the {@link IOrientedRectangle} to set the up vector on.
   * @param up the point representing the up vector
   */
  public static final void setUpVector(final IMutableOrientedRectangle rect, PointD up) {
    rect.setUpVector(up.x, up.y);
  }

  /**
   * Extension method replacing the <code>SetCenter</code> method on {@link IOrientedRectangle}.
   * Sets the center to the specified point.
   * @param rect the {@link IOrientedRectangle} to set the center on.
   * @param center the point representing the new center
   */
  public static final void setCenter(IMutableOrientedRectangle rect, PointD center) {
    double cx = center.x;
    double cy = center.y;
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    double h = rect.getHeight()*0.5;
    double w = rect.getWidth()*0.5;
    // Inverse of getCenter: subtracts half the height along up and half the width along (-upY,
    // upX). Example: up (0, -1), w = 10, h = 4 and center (5, -2) give anchor (0, 0).
    rect.setAnchorX(cx - ux * h + uy * w);
    rect.setAnchorY(cy - uy * h - ux * w);
  }

  /**
   * Extension method replacing the <code>SetAnchor</code> method on {@link IOrientedRectangle}.
   * Sets the anchor to the specified point.
   * @param rect the {@link IOrientedRectangle} to set the anchor on.
   * @param anchor the point representing the new anchor
   */
  public static final void setAnchor(final IMutableOrientedRectangle rect, PointD anchor) {
    rect.setAnchorX(anchor.x);
    rect.setAnchorY(anchor.y);
  }

  /**
   * Gets the anchor point of the given {@link IOrientedRectangle}
   * @return the anchor point of the given {@link IOrientedRectangle}
   */
  public static final PointD getAnchorLocation(final IOrientedRectangle rect) {
    return new PointD(rect.getAnchorX(), rect.getAnchorY());
  }

  /**
   * Gets the top left point of the given {@link IOrientedRectangle}.
   * This is not necessarily the anchor point of this structure, this depends on the rotation of the rectangle.
   * @return the top left point of the given {@link IOrientedRectangle}. This is not necessarily the anchor point of this structure, this depends on the rotation of the rectangle.
   * @see IOrientedRectangle
   */
  public static final PointD getTopLeftLocation(final IOrientedRectangle rect) {
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double l = rect.getHeight();
    // Moves from the anchor by the full height along the up vector.
    return new PointD(ax + rect.getUpX() * l, ay + rect.getUpY() * l);
  }

  /**
   * Gets the size of the given {@link IOrientedRectangle}.
   * @return the size of the given {@link IOrientedRectangle}.
   */
  public static final SizeD toSizeD(final IOrientedRectangle rect) {
    return new SizeD(rect.getWidth(), rect.getHeight());
  }

  /**
   * Gets the center point of the given {@link IOrientedRectangle}.
   * @return the center point of the given {@link IOrientedRectangle}.
   */
  public static final PointD getCenter(final IOrientedRectangle rect) {
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    double h = rect.getHeight()*0.5;
    double w = rect.getWidth()*0.5;
    // Adds half the height along up and half the width along (-uy, ux). Example: up (0, -1),
    // anchor (0, 0), w = 10, h = 4 give (5, -2).
    return new PointD(ax + ux * h - uy * w, ay + uy * h + ux * w);
  }

  /**
   * Checks if the rectangle <code>r</code> contains the point <code>p</code>
   * possibly within a 'hit' tolerance given by <code>hitTestRadius</code>.
   * @return true if the point is considered to be inside the rectangle or on the border
   */
  public static final boolean hits(final IOrientedRectangle r, final PointD p, double hitTestRadius) {
    // Applies the radius as the tolerance of contains.
    return contains(r, p, hitTestRadius);
  }

  /**
   * Checks whether the given {@link IOrientedRectangle} is parallel to the coordinate axes.
   * @return true if the given {@link IOrientedRectangle} is parallel to the coordinate axes.
   */
  @Internal
  @Deprecated
  public static final boolean isParaxial(final IOrientedRectangle rect) {
    // Uses exact comparisons, so an up vector produced by setAngle(π/2) has a tiny nonzero upY and
    // is not reported as paraxial.
    return (rect.getUpX() == 0.0 && (rect.getUpY() == -1.0 || rect.getUpY() == 1.0)) || (rect.getUpY() == 0.0
        && (rect.getUpX() == -1.0 || rect.getUpX() == 1.0));
  }

  /**
   * Returns the axis parallel bounding box of this geometry
   */
  public static final RectD getBounds(final IOrientedRectangle rect) {
    double w = rect.getWidth();
    double h = rect.getHeight();
    // An empty rectangle has no corners, so it maps to RectD.EMPTY.
    if (w < 0 || h < 0) return RectD.EMPTY;

    double x = rect.getAnchorX();
    double y = rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    double lx = x + ux * h;
    double ly = y + uy * h;
    // (lx, ly) is the top-left corner and (mx, my) the corner opposite the anchor. The fourth
    // corner, anchor + (-uy, ux)·w, is computed inline in the min/max lines below.
    double mx = x + ux * h - uy * w;
    double my = y + uy * h + ux * w;
    double minx = Math.min(Math.min(x, lx), Math.min(rect.getAnchorX() - rect.getUpY()*rect.getWidth(), mx));
    double miny = Math.min(Math.min(y, ly), Math.min(rect.getAnchorY() + rect.getUpX()*rect.getWidth(), my));
    double maxx = Math.max(Math.max(x, lx), Math.max(rect.getAnchorX() - rect.getUpY()*rect.getWidth(), mx));
    double maxy = Math.max(Math.max(y, ly), Math.max(rect.getAnchorY() + rect.getUpX()*rect.getWidth(), my));

    // Example: up (-1, 0), anchor (0, 0), w = 10, h = 4 give corners (0, 0), (-4, 0), (-4, -10)
    // and (0, -10), so the result is RectD(-4, -10, 4, 10).
    return new RectD(minx, miny, maxx - minx, maxy - miny);
  }

}
