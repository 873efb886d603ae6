/*
 * Models a circle as a center point and a radius, built from a radius alone, from two chord
 * endpoints plus a radius, from three boundary points, or from a center and radius. It intersects
 * the circle with horizontal lines, vertical lines, a general line and an axis-parallel rectangle.
 * getRectCut reuses getXCut and getYCut on the rectangle's four edge lines. equals, hashCode and
 * compareTo all use center and radius, and compareTo orders by center x, then center y, then
 * radius.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.util.annotation.Internal;

import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
@Internal
public class YCircle implements Comparable {
  public final YPoint center;
  public final double radius;

  public YCircle(double radius) {
    this.center = YPoint.ORIGIN;
    this.radius = radius;
  }

  /**
   * Places the center on the perpendicular bisector of p1 and p2, offset from the chord midpoint
   * by sqrt(radius² − (half chord)²). For example, with p1 (0,0), p2 (6,0) and radius 5, the half
   * chord is 3, so the offset is 4.
   */
  public YCircle(final YPoint p1, final YPoint p2, final double radius) {
    YVector v = new YVector(p2, p1);
    v.scale(0.5);
    final YPoint p = YVector.add(p1, v);
    YVector n = YVector.orthoNormal(v);
    double dummy = v.length();
    n.scale(Math.sqrt((radius * radius) - (dummy * dummy)));
    this.center = YVector.add(p, n);
    this.radius = radius;
  }

  public YCircle(final YPoint p1, final YPoint p2, final YPoint p3 ) {
    final double p1x = p1.getX(), p1y = p1.getY();
    final double p2x = p2.getX(), p2y = p2.getY();
    final double p3x = p3.getX(), p3y = p3.getY();
    // Circumcenter by the determinant formula: cx/a and cy/a are the center, and a is twice the
    // signed triangle area. For (0,0), (2,0), (0,2), cx = cy = a = 8, giving center (1,1) and
    // radius √2.
    final double cx = (p1x*p1x + p1y*p1y)*(p2y - p3y) + (p2x*p2x + p2y*p2y)*(p3y - p1y) + (p3x*p3x + p3y*p3y)*(p1y - p2y);
    final double cy = (p1x*p1x + p1y*p1y)*(p3x - p2x) + (p2x*p2x + p2y*p2y)*(p1x - p3x) + (p3x*p3x + p3y*p3y)*(p2x - p1x);
    final double a = 2*((p2x - p1x)*(p3y - p1y) - (p3x - p1x)*(p2y - p1y));

    // A zero determinant means the points lie on one line or coincide, so no single circle passes
    // through them.
    if (a == 0) {
      throw new IllegalArgumentException("Points are collinear") ;
    }
    center   = new YPoint(cx / a, cy / a);
    radius   = YPoint.distance(center, p1);
  }

  public YCircle(final YPoint c, final double r) {
    center = c;
    radius = r;
  }

  public YPoint getCenter() {
    return center;
  }

  public final double getRadius() {
    return radius;
  }

  /**
   * Substitutes y into the circle equation to get x² + p·x + q = 0, and d is the quarter
   * discriminant. For center (0,0), radius 5 and y = 3, q = −16 and d = 16, giving (−4,3) and
   * (4,3) with the smaller x first. Returns null on a miss and one point on an exact tangent.
   */
  public YPoint[] getXCut(final double y) {
    final double p = (-2) * center.getX();
    final double q = (center.getX() * center.getX()) + (y * y) - 2 * center.getY() * y + center.getY() * center.getY() - radius * radius;
    final double d = p * p / 4 - q;

    if (d < 0) {
      return null;
    } else if (d == 0) {
      return new YPoint[]{
          new YPoint(-p / 2, y)
      };
    }

    final double w = Math.sqrt(d);
    return new YPoint[]{
        new YPoint(-p / 2 - w, y),
        new YPoint(-p / 2 + w, y)
    };
  }

  /**
   * Mirror of getXCut with the axes swapped, so two hits come back with the smaller y first.
   */
  public YPoint[] getYCut(final double x) {
    final double p = (-2) * center.getY();
    final double q = (center.getY() * center.getY()) + (x * x) - 2 * center.getX() * x + center.getX() * center.getX() - radius * radius;
    final double d = p * p / 4 - q;

    if (d < 0) {
      return null;
    } else if (d == 0) {
      return new YPoint[]{
          new YPoint(x, -p / 2)
      };
    }

    final double w = Math.sqrt(d);
    return new YPoint[]{
        new YPoint(x, -p / 2 - w),
        new YPoint(x, -p / 2 + w)
    };
  }

  /**
   * Treats the line as a·x + b·y + c = 0, which matches y = −c/b when a is 0 and x = (−b·y − c)/a
   * otherwise. With a = 0, b must be nonzero.
   */
  public YPoint[] getCut(final AffineLine line) {
    double a, b, c, p, q, d;
    a = line.getA();
    b = line.getB();
    c = line.getC();
    double cX = center.getX();
    double cY = center.getY();

    if (line.getA() == 0) {
      // horizontal line: y is fixed
      d = -c / b;
      p = (-2) * cX;
      q = (c / b + cY) * (c / b + cY) - radius * radius + cX * cX;
      q = p * p / 4 - q;

      if (q < 0) {
        return null;
      } else if (q == 0) {
        return new YPoint[]{
            new YPoint(-p / 2, d)
        };
      }

      double e = Math.sqrt(q);
      return new YPoint[]{
          new YPoint(-p / 2 - e, d),
          new YPoint(-p / 2 + e, d)
      };
    } else {
      // general line: solve for y, then derive x from the line equation
      p = ((2 * b * c + 2 * b * a * cX) / (a * a) - 2 * cY) / (1 + b * b / (a * a));
      // Quadratic in y after substituting x = (−b·y − c)/a. Both p and q are divided by the y²
      // coefficient 1 + b²/a², so two hits come back with the smaller y first.
      q = (c * c / (a * a) + 2 * c * cX / a + cX * cX + cY * cY - radius * radius) / (1 + b * b / (a * a));
      q = p * p / 4 - q;

      if (q < 0) {
        return null;
      }
      if (q == 0) {
        return new YPoint[]{
            new YPoint((-b * (-p / 2) - c) / a, -p / 2)
        };
      }

      double e = Math.sqrt(q);
      return new YPoint[]{
          new YPoint((-b * (-p / 2 - e) - c) / a, -p / 2 - e),
          new YPoint((-b * (-p / 2 + e) - c) / a, -p / 2 + e)
      };
    }
  }

  /**
   * rp is the corner with the smallest x and y. The edge lines are y = rp.y and y = rp.y + height,
   * then x = rp.x and x = rp.x + width. Edge hits are kept only within the closed edge span, so a
   * hit exactly at a corner is collected twice.
   */
  public YPoint[] getRectCut(final YPoint rp, final YDimension dim) {


    YPoint[] yp = null;
    ArrayList cutList = new ArrayList(2);
    ArrayList xpl = new ArrayList(4);
    int i;

    // Initialize the YXCut to search
    yp = getXCut(rp.getY());
    if (yp != null) {
      for (i = 0; i < yp.length; i++) {
        xpl.add(yp[i]);
      }
    }
    yp = getXCut(rp.getY() + dim.getHeight());
    if (yp != null) {
      for (i = 0; i < yp.length; i++) {
        xpl.add(yp[i]);
      }
    }

    // Search the YXCut
    for (Iterator it = xpl.iterator(); it.hasNext();) {
      YPoint yPoint = (YPoint) it.next();
      if (yPoint.getX() >= rp.getX() && yPoint.getX() <= rp.getX() + dim.getWidth()) {
        cutList.add(yPoint);
      }
    }

    // Initialize the YYCut to search
    ArrayList ypl = new ArrayList(4);
    yp = getYCut(rp.getX());
    if (yp != null) {
      for (i = 0; i < yp.length; i++) {
        ypl.add(yp[i]);
      }
    }
    yp = getYCut(rp.getX() + dim.getWidth());
    if (yp != null) {
      for (i = 0; i < yp.length; i++) {
        ypl.add(yp[i]);
      }
    }

    // Search the YYCut
    for (Iterator it = ypl.iterator(); it.hasNext();) {
      YPoint yPoint = (YPoint) it.next();
      if (yPoint.getY() >= rp.getY() && yPoint.getY() <= rp.getY() + dim.getHeight()) {
        cutList.add(yPoint);
      }
    }

    if (cutList.size() == 0) {
      return null;
    }

    yp = new YPoint[cutList.size()];

    // With exactly two hits, they are compared by their angles from the x axis after
    // Angle.addAngle offsets each by minus the angle of the rectangle's center. Any other count
    // keeps the search order, with horizontal edges first.
    if (cutList.size() == 2) {
      // Order the two cut points by angle, relative to the direction of the rectangle's center
      YPoint p1 = (YPoint) cutList.get(0);
      YPoint p2 = (YPoint) cutList.get(1);

      YVector xa = new YVector(1, 0);
      YVector p = new YVector(rp.getX() + dim.getWidth() / 2, rp.getY() + dim.getHeight() / 2);
      YVector kp1 = new YVector(p1.getX(), p1.getY());
      YVector kp2 = new YVector(p2.getX(), p2.getY());

      double a = YVector.angle(xa, p);
      double a1 = YVector.angle(xa, kp1);
      double a2 = YVector.angle(xa, kp2);

      if (Angle.addAngle(a1, -a) < Angle.addAngle(a2, -a)) {
        yp[0] = p1;
        yp[1] = p2;
     } else {
        yp[0] = p2;
        yp[1] = p1;
      }
    } else {
      for (i = 0; i < cutList.size(); i++) {
        yp[i] = (YPoint) cutList.get(i);
      }
    }
    return yp;
  }

  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof YCircle)) {
      return false;
    } else {
      final YCircle c = (YCircle) obj;
      // Compares radii exactly, so 0.0 and −0.0 count as equal.
      return c.radius == radius && c.center.equals(center);
    }
  }

  public int hashCode() {
    // Adding 0.0 turns −0.0 into 0.0, so radii that equals treats as equal also hash alike. The
    // cast keeps only the low 32 bits.
    return center.hashCode() ^ (int) Double.doubleToLongBits(radius + 0.0d);
  }

  public int compareTo(final Object obj) {
    // Any argument that is not a YCircle makes this cast throw ClassCastException.
    final YCircle pc = (YCircle) obj;
    if (center.x < pc.center.x) {
      return -1;
    } else if (center.x > pc.center.x) {
      return 1;
    } else if (center.y < pc.center.y) {
      return -1;
    } else if (center.y > pc.center.y) {
      return 1;
    } else if (radius > pc.radius) {
      return 1;
    } else if (radius < pc.radius) {
      return -1;
    } else {
      return 0;
    }
  }
}
