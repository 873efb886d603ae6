package com.syvoto.yfiles.algorithms;

/**
 * A rectangle that may be rotated. It is given by its anchor, the lower left corner, its width and
 * height and its up vector, the direction from the lower left to the upper left corner. The
 * coordinate system has its y axis pointing down, so the default up vector is (0, -1). The width
 * extends from the anchor in the direction (-upY, upX).
 */
public class YOrientedRectangle {
  private double anchorX;
  private double anchorY;
  private double width;
  private double height;
  private double upX;
  private double upY;

  /**
   * Creates an oriented rectangle with the given anchor, size and up vector; the up vector is
   * normalised.
   */
  public YOrientedRectangle(final double anchorX, final double anchorY, final double width, final double height,
                            final double upX, final double upY) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.width = width;
    this.height = height;
    setUpVector(upX, upY);
  }

  /**
   * Creates an upright oriented rectangle with the given anchor and size.
   */
  public YOrientedRectangle(final double anchorX, final double anchorY, final double width, final double height) {
    this(anchorX, anchorY, width, height, 0, -1);
  }

  /**
   * Creates an upright oriented rectangle with the given anchor and size.
   */
  public YOrientedRectangle(final YPoint anchor, final YDimension size) {
    this(anchor.x, anchor.y, size.width, size.height, 0, -1);
  }

  /**
   * Creates an oriented rectangle with the given anchor, size and up vector.
   */
  public YOrientedRectangle(final YPoint anchor, final YDimension size, final YVector up) {
    this(anchor.x, anchor.y, size.width, size.height, up.getX(), up.getY());
  }

  /**
   * Creates an upright oriented rectangle that covers the rectangle.
   */
  public YOrientedRectangle(final YRectangle rect) {
    this(rect.x, rect.y + rect.height, rect.width, rect.height, 0, -1);
  }

  /**
   * Creates a copy of the oriented rectangle.
   */
  public YOrientedRectangle(final YOrientedRectangle rect) {
    this(rect.anchorX, rect.anchorY, rect.width, rect.height, rect.upX, rect.upY);
  }

  public final double getAnchorX() {
    return anchorX;
  }

  public final double getAnchorY() {
    return anchorY;
  }

  public final YPoint getAnchor() {
    return new YPoint(anchorX, anchorY);
  }

  public final void setAnchor(final double x, final double y) {
    this.anchorX = x;
    this.anchorY = y;
  }

  public final void setAnchor(final YPoint anchor) {
    setAnchor(anchor.x, anchor.y);
  }

  public final double getWidth() {
    return width;
  }

  public final double getHeight() {
    return height;
  }

  public final YDimension getSize() {
    return new YDimension(width, height);
  }

  public final void setSize(final double width, final double height) {
    this.width = width;
    this.height = height;
  }

  public final void setSize(final YDimension size) {
    setSize(size.width, size.height);
  }

  public final double getUpX() {
    return upX;
  }

  public final double getUpY() {
    return upY;
  }

  /**
   * Sets the up vector; it is normalised. The anchor stays where it is.
   */
  public final void setUpVector(final double upX, final double upY) {
    final double l = Math.sqrt(upX * upX + upY * upY);
    this.upX = upX / l;
    this.upY = upY / l;
  }

  /**
   * Returns the angle in radians by which the rectangle is turned clockwise from upright.
   */
  public final double getAngle() {
    return Math.atan2(upX, -upY);
  }

  /**
   * Turns the rectangle about its anchor so that it is turned clockwise by <code>angle</code>
   * radians from upright.
   */
  public final void setAngle(final double angle) {
    this.upX = Math.sin(angle);
    this.upY = -Math.cos(angle);
  }

  /**
   * Returns the center of the rectangle.
   */
  public final YPoint getCenter() {
    return new YPoint(anchorX + (-upY * width + upX * height) / 2, anchorY + (upX * width + upY * height) / 2);
  }

  /**
   * Moves the rectangle so that its center lies at <code>center</code>.
   */
  public final void setCenter(final YPoint center) {
    anchorX = center.x - (-upY * width + upX * height) / 2;
    anchorY = center.y - (upX * width + upY * height) / 2;
  }

  /**
   * Takes over anchor, size and up vector of <code>rect</code>.
   */
  public final void adoptValues(final YOrientedRectangle rect) {
    this.anchorX = rect.anchorX;
    this.anchorY = rect.anchorY;
    this.width = rect.width;
    this.height = rect.height;
    this.upX = rect.upX;
    this.upY = rect.upY;
  }

  /**
   * Returns a copy of this rectangle moved by (dx, dy).
   */
  public final YOrientedRectangle getMovedInstance(final double dx, final double dy) {
    final YOrientedRectangle moved = new YOrientedRectangle(this);
    moved.moveBy(dx, dy);
    return moved;
  }

  /**
   * Moves the rectangle so that its center lies at (x, y).
   */
  public final void setCenter(final double x, final double y) {
    setCenter(new YPoint(x, y));
  }

  public final void moveBy(final double dx, final double dy) {
    anchorX += dx;
    anchorY += dy;
  }

  /**
   * Returns the smallest axis-parallel rectangle that contains this one.
   */
  public final YRectangle getBoundingBox() {
    final YPoint[] p = calcPoints(this);
    double minX = p[0].x;
    double minY = p[0].y;
    double maxX = p[0].x;
    double maxY = p[0].y;
    for (int i = 1; i < 4; i++) {
      minX = Math.min(minX, p[i].x);
      minY = Math.min(minY, p[i].y);
      maxX = Math.max(maxX, p[i].x);
      maxY = Math.max(maxY, p[i].y);
    }
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the corners: the anchor, the upper left, the upper right and the lower right corner.
   */
  public static YPoint[] calcPoints(final YOrientedRectangle r) {
    final double rightX = -r.upY;
    final double rightY = r.upX;
    final double ulx = r.anchorX + r.upX * r.height;
    final double uly = r.anchorY + r.upY * r.height;
    return new YPoint[]{
        new YPoint(r.anchorX, r.anchorY),
        new YPoint(ulx, uly),
        new YPoint(ulx + rightX * r.width, uly + rightY * r.width),
        new YPoint(r.anchorX + rightX * r.width, r.anchorY + rightY * r.width)
    };
  }

  /**
   * Whether the point lies inside the rectangle or closer than <code>eps</code> to it.
   */
  public static boolean contains(final YOrientedRectangle r, final YPoint p, final double eps) {
    final double vx = p.x - r.anchorX;
    final double vy = p.y - r.anchorY;
    final double along = vx * -r.upY + vy * r.upX;
    final double up = vx * r.upX + vy * r.upY;
    return along >= -eps && along <= r.width + eps && up >= -eps && up <= r.height + eps;
  }

  /**
   * Whether the two rectangles overlap or are closer than <code>eps</code> to each other.
   */
  public static boolean intersects(final YOrientedRectangle r1, final YOrientedRectangle r2, final double eps) {
    final YPoint[] p1 = calcPoints(r1);
    final YPoint[] p2 = calcPoints(r2);
    return !separated(p1, p2, r1.upX, r1.upY, eps) && !separated(p1, p2, -r1.upY, r1.upX, eps)
        && !separated(p1, p2, r2.upX, r2.upY, eps) && !separated(p1, p2, -r2.upY, r2.upX, eps);
  }

  /**
   * Whether the oriented rectangle and the rectangle overlap or are closer than <code>eps</code>
   * to each other.
   */
  public static boolean intersects(final YOrientedRectangle r1, final YRectangle r2, final double eps) {
    return intersects(r1, new YOrientedRectangle(r2), eps);
  }

  /**
   * Whether the segment meets the rectangle or passes closer than <code>eps</code> to it.
   */
  public static boolean intersects(final YOrientedRectangle r, final LineSegment s, final double eps) {
    final YPoint[] p1 = calcPoints(r);
    final YPoint[] p2 = {s.getFirstEndPoint(), s.getSecondEndPoint()};
    return !separated(p1, p2, r.upX, r.upY, eps) && !separated(p1, p2, -r.upY, r.upX, eps)
        && !separated(p1, p2, -s.getDeltaY(), s.getDeltaX(), eps);
  }

  /**
   * Whether the projections of the two point sets on the axis are more than <code>eps</code>
   * apart, measured in units of the axis length.
   */
  private static boolean separated(final YPoint[] p1, final YPoint[] p2, final double ax, final double ay,
                                   final double eps) {
    final double l = Math.sqrt(ax * ax + ay * ay);
    if (l == 0) {
      return false;
    }
    double min1 = Double.POSITIVE_INFINITY;
    double max1 = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < p1.length; i++) {
      final double d = (p1[i].x * ax + p1[i].y * ay) / l;
      min1 = Math.min(min1, d);
      max1 = Math.max(max1, d);
    }
    double min2 = Double.POSITIVE_INFINITY;
    double max2 = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < p2.length; i++) {
      final double d = (p2[i].x * ax + p2[i].y * ay) / l;
      min2 = Math.min(min2, d);
      max2 = Math.max(max2, d);
    }
    return min2 - max1 > eps || min1 - max2 > eps;
  }

  /**
   * Returns the point where the segment crosses the border of the rectangle nearest to its first
   * end point, or <code>null</code> if it does not cross it. Crossings closer than
   * <code>eps</code> to the first end point are ignored.
   */
  public static YPoint intersectionPoint(final YOrientedRectangle r, final LineSegment s, final double eps) {
    final YPoint[] p = calcPoints(r);
    final YPoint a = s.getFirstEndPoint();
    YPoint best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (int i = 0; i < 4; i++) {
      final LineSegment side = new LineSegment(p[i], p[(i + 1) % 4]);
      final YPoint q = LineSegment.getIntersection(s, side);
      if (q != null) {
        final double d = YPoint.distance(a, q);
        if (d >= eps && d < bestDistance) {
          best = q;
          bestDistance = d;
        }
      }
    }
    return best;
  }

  @Override
  public String toString() {
    return "YOrientedRectangle[anchor=(" + anchorX + "," + anchorY + "),size=(" + width + "," + height
        + "),up=(" + upX + "," + upY + ")]";
  }
}
