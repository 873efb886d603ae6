/*
 * An immutable point with double coordinates that also serves as a 2D vector. Arithmetic,
 * normalization and projection helpers never modify an instance; they always build a new PointD or
 * return one of their arguments unchanged. Distance and hit tests read only the public final
 * fields, and segment hit tests are passed on to GeomUtilities. Equality is an exact coordinate
 * comparison limited to the PointD class itself. The GraphML annotation ties text serialization to
 * PointDValueSerializer, which PointDConverter also relies on.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;

/**
 * This class represents a point with double coordinates.
 * Its instances are immutable and hence, can be shared and used
 * concurrently. Note that a {@link PointD} may represent a point or location.
 * It may also be used as a vector.
 * @see MutablePoint
 */
@GraphML(
  name = "PointD",
  valueSerializer = PointDValueSerializer.class
)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class PointD implements IStruct, IPoint
{
  /**
   * Represents the coordinate origin <code>(0,0)</code>, canonic default
   * value for a {@link PointD} instance.
   */
  @GraphML(name = "Origin")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final PointD ORIGIN = new PointD(0, 0);

  /**
   * Gets the X coordinate of this point.
   * Note that the getter of this field is the interface method {@link #getX()}.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double x;

  /**
   * Gets the Y coordinate of this point.
   * Note that the getter of this field is the interface method {@link #getY()}.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double y;

  /**
   * Creates a new instance representing the point <code>(0,0)</code>.
   */
  public PointD() {
    // Delegates to the two-argument constructor, so the result has the same coordinates as ORIGIN
    // but is a separate instance.
    this(0, 0);
  }

  /**
   * Initializes a new instance of this class with the given coordinates.
   * @param x The x coordinate of the point.
   * @param y The y coordinate of the point.
   */
  public PointD(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Constructs a new <code>PointD</code> out of the given <code>IPoint</code> instance. 
   * @param point The point to copy the values from.
   */
  public PointD(IPoint point) {
    // The source must be non-null. Its coordinates are read once, so later changes to a mutable
    // source do not reach this instance.
    this.x = point.getX();
    this.y = point.getY();
  }

  /**
   * Gets the vector length of this point, under the assumption that
   * this point may be considered a vector from (0,0) to (X, Y).
   * @return The length of this vector.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getVectorLength()
  {
    // Squares the coordinates directly, so (3,4) gives sqrt(9+16) = 5. Very large coordinates can
    // overflow the squares to infinity.
    return Math.sqrt(x * x + y * y);
  }
  
  /**
   * Gets the squared vector length of this point, under the assumption that
   * this point may be considered a vector from (0,0) to (X, Y).
   * @return The squared length of this vector.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getSquaredVectorLength()
  {
    // Skips the square root, so callers can compare lengths more cheaply, for example against a
    // squared threshold.
    return x * x + y * y;
  }

  /**
   * Adds the second point to the first point.
   * <p>
   * Note that this operation equals a translation of the point given by
   * <code>left</code> using the vector defined by <code>right</code>.
   * </p>
   * @param left The first points.
   * @param right The second points.
   * @return The sum of the first and second point.
   */
  public static final PointD add(PointD left, PointD right)
  {
    // Adds component-wise, for example (1,2) + (3,-1) = (4,1).
    return new PointD(left.x + right.x, left.y + right.y);
  }

  /**
   * Subtracts the second point from the first point.
   * <p>
   * Note that this operation equals computing the difference vector of
   * two points, i.e. <code>left</code> minus <code>right</code>.
   * </p>
   * @param left The first points.
   * @param right The second points.
   * @return The difference of the first and second point.
   */
  public static final PointD subtract(PointD left, PointD right)
  {
    // Gives the vector from right to left, for example (4,1) - (3,-1) = (1,2).
    return new PointD(left.x - right.x, left.y - right.y);
  }

  /**
   * Subtracts a point from a point, giving the vector from <code>right</code> to <code>left</code>.
   * @param left The first point.
   * @param right The point to subtract, of any point type.
   * @return The difference of the first and second point.
   */
  public static final PointD subtract(PointD left, IPoint right)
  {
    return new PointD(left.x - right.getX(), left.y - right.getY());
  }

  /**
   * Negates the coordinates of this point.
   * @param point the point to negate the coordinates of.
   * @return A <code>PointD</code> instance that has an X coordinate equal to the negative
   * of this's point X coordinate and an Y coordinate equal to the negative of this's point Y coordinate
   */
  @Deprecated
  @Internal
  public static final PointD negate(PointD point){
    // Always allocates a new instance, even for ORIGIN.
    return new PointD(-point.x, -point.y);
  }

  /**
   * Returns the given point.
   * @param point the point to return.
   * @return The parameter <code>point</code>.
   */
  @Deprecated
  @Internal
  public static final PointD plus(PointD point){
    // Returns the same reference without copying; immutability makes sharing it harmless.
    return point;
  }

  /**
   * Checks whether or not two points are equal.
   * @param left The first point.
   * @param right The second point.
   * @return <code>true</code> if both coordinates of the two points are equal;
   *   <code>false</code> otherwise.
   */
  public static final boolean equals(PointD left, PointD right)
  {
    // Uses primitive == on doubles, so a NaN coordinate is never equal to anything and 0.0 equals
    // -0.0. A null argument throws NullPointerException.
    return (left.x == right.x && left.y == right.y);
  }

  /**
   * Checks whether or not two points are not equal, see {@link #equals(PointD, PointD)}.
   * @param left The first point.
   * @param right The second point.
   * @return <code>true</code> if the coordinates of the two points are not equal;
   *   <code>false</code> otherwise. 
   * @see #equals(PointD, PointD)
   */
  @Deprecated
  @Internal
  public static final boolean notEquals(PointD left, PointD right)
  {
    return !equals(left, right);
  }

  /**
   * Multiplies an <code>PointD</code> instance by a scalar value.
   * <p>
   * By interpreting the point as a vector, this method multiplies the resulting
   * vector with the given value. 
   * </p>
   * @param point The vector's direction.
   * @param value The multiplication factor.
   * @return The scaled vector.
   */
  @Deprecated
  @Internal
  public static final PointD times(PointD point, double value)
  {
    return new PointD(point.x * value, point.y * value);
  }

  /**
   * Transforms the given point by the given <code>Matrix2D</code> instance.
   * @param matrix The matrix to transform the coordinates with.
   * @param point The point to transform.
   * @return the result of {@code matrix * point}
   */
  @Deprecated
  @Internal
  public static final PointD times(Matrix2D matrix, PointD point)
  {
    // The operand order mirrors matrix-times-vector; the work is done entirely by
    // Matrix2D.transform.
    return matrix.transform(point);
  }

  /**
   * Divides an <code>PointD</code> instance by a scalar.
   * <p>
   * By interpreting the point as a vector, this method scales the resulting
   * vector with the inverse of the given value.
   * </p>
   * @param point The vector's direction.
   * @param value The division factor. May not be zero.
   * @return The scaled vector.
   */
  @Deprecated
  @Internal
  public static final PointD div(PointD point, double value)
  {
    // Division by zero follows IEEE double rules, giving infinite or NaN coordinates instead of
    // throwing.
    return new PointD(point.x / value, point.y / value);
  }

  /**
   * Multiplies an <code>PointD</code> a scalar value from the left.
   * <p>
   * By interpreting the point as a vector, this method multiplies the resulting
   * vector with the given value.
   * </p>
   * @param value The multiplication factor.
   * @param point The vector's direction.
   * @return The scaled vector.
   */
  @Deprecated
  @Internal
  public static final PointD times(double value, PointD point)
  {
    // Produces the same result as times(point, value); only the argument order differs.
    return new PointD(point.x * value, point.y * value);
  }

  /**
   * Gets the normalized vector of this point, under the assumption that
   * this point may be considered a vector from (0,0) to (X, Y).
   * @return The normalized version of this vector.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final PointD getNormalized()
  {
    // Takes the Euclidean length from getVectorLength, for example 5 for (0,5).
    double vectorLength = getVectorLength();
    // A zero vector, or a NaN length (for which > 0 is false), takes the else branch instead of
    // dividing by zero.
    if (vectorLength > 0.0) {
      // For (0,5) this yields (0,1).
      return new PointD(x / vectorLength, y / vectorLength);
    }
    else {
      // Falls back to the unit vector along +X so callers always receive a finite direction.
      return new PointD(1.0, 0.0);
    }
  }

  /**
   * Computes the scalar product of this point and another point, under the
   * assumption that both this point and the given point may be considered
   * vectors from (0,0) to (X, Y).
   * @param p The other point to be used in this product.
   * @return The scalar product of both points.
   */
  public final double scalarProduct(PointD p)
  {
    // For example (1,2)·(3,4) = 3 + 8 = 11. A result of zero means the vectors are perpendicular.
    return x * p.x + y * p.y;
  }

  /**
   * Computes the scalar product of this point and another point, under the
   * assumption that both this point and the given point may be considered
   * vectors from (0,0) to (X, Y).
   * @param p1 The first point to be used in this product.
   * @param p2 The second point to be used in this product.
   * @return The scalar product of both points.
   */
  public static final double scalarProduct(PointD p1, PointD p2)
  {
    return p1.x * p2.x + p1.y * p2.y;
  }

  /**
   * Convenience method an instance implementing the <code>IMutablePoint</code>
   * interface representing the same point.
   * @return A <code>IMutablePoint</code> instance having the same
   *   values as this instance.
   */
  final public IMutablePoint toMutablePoint()
  {
    // Each call creates a new mutable copy, so edits to it never affect this point.
    return new MutablePoint(x, y);
  }

  /**
   * Convenience method an instance implementing the <code>IMutablePoint</code>
   * interface representing the same point. This equivalent to {@link #toMutablePoint()}
   * but it serves as static class method suitable for mapping in lambda expression.
   * @param point the point that provides the data
   * @return A <code>IMutablePoint</code> instance having the same
   *   values as this instance.
   */
  public static final MutablePoint convertToMutablePoint(PointD point) {
    return new MutablePoint(point.x, point.y);
  }

  /**
   * Converts a MutablePoint to a PointD.
   */
  public static final PointD convertFrom(MutablePoint point) {
    // Reads the values through getters once; the point must be non-null.
    return new PointD(point.getX(), point.getY());
  }

  /**
   * Checks if this point is within the given distance around the
   * other point.
   * @param point The point to check.
   * @param dist The maximum distance tolerated.
   * @return <code>true</code> if the distance between this and the given point
   * does not exceed <code>dist</code>; <code>false</code> otherwise.
   */
  public final boolean hits(final PointD point, final double dist)
  {
    // These locals shadow the fields, so the point's own coordinates are read below through this.x
    // and this.y.
    final double x = point.x;
    final double y = point.y;
    final double xDist = Math.abs(this.x - x);
    // Cheap rejection: if one axis difference alone exceeds dist, the Euclidean distance must
    // exceed it as well.
    if (dist < xDist) {
      return false;
    }

    final double yDist = Math.abs(this.y - y);
    if (dist < yDist) {
      return false;
    }

    // Cheap acceptance: the Euclidean distance never exceeds xDist + yDist, so a sum within dist
    // is already a hit.
    if (xDist + yDist <= dist) {
      return true;
    }

    // Exact test without a square root. For dist 5 and differences (3,4): neither axis exceeds 5
    // and the sum 7 > 5, but 9 + 16 = 25 <= 25, so it is a hit. The boundary counts as a hit.
    return xDist * xDist + yDist * yDist <= dist * dist;
  }

  /**
   * Calculates the distance of this point from another point.
   * @param p A second point.
   * @return The distance between this points coordinates and the given points coordinates.
   */
  public final double distanceTo(PointD p)
  {
    double tmx = this.x - p.x;
    double tmy = this.y - p.y;
    return Math.sqrt(tmx * tmx + tmy * tmy);
  }

  /**
   * Gets the projection of this point onto the line segment defined by two points.
   * If the projection falls outside the segment, the nearer end point is returned.
   * @param p1 The first end point of the segment.
   * @param p2 The second end point of the segment.
   * @return The projection of this point onto the segment.
   */
  public final PointD getProjectionOnSegment(PointD p1, PointD p2)
  {
    // l1 is the segment direction from p1 to p2, and l2 is the vector from p1 to this point.
    double l1x = p2.x - p1.x;
    double l1y = p2.y - p1.y;
    // Line from p1 to this
    double l2x = this.x - p1.x;
    double l2y = this.y - p1.y;
    double squaredLen = l1x * l1x + l1y * l1y;
    // A degenerate segment (p1 equal to p2) skips the division and returns p1.
    if (squaredLen > 0) {
      // f is the relative position of the foot point along the segment: 0 at p1 and 1 at p2. With
      // p1 (0,0), p2 (10,0) and this (3,5), f = 30/100 = 0.3, which yields (3,0).
      double f = (l2x * l1x + l2y * l1y) / squaredLen;
      if (f >= 0 && f <= 1) {
        return new PointD(p1.x + f * l1x, p1.y + f * l1y);
      }
      else {
        // Projections before p1 clamp to p1. For example, this (-2,1) gives f = -0.2. The existing
        // end point instance is returned, not a copy.
        if (f < 0) {
          return p1;
        }
        else {
          return p2;
        }
      }
    }
    else {
      return p1;
    }
  }

  /**
   * Gets the projection of this point onto a ray.
   * <p>
   * The ray starts at <code>lineStart</code> and runs in the direction of the vector
   * <code>lineEnd</code>. If the projection does not lie on the ray, or the direction
   * vector has length 0, <code>lineStart</code> is returned.
   * </p>
   * @param lineStart The start point of the ray.
   * @param lineEnd The direction vector of the ray.
   * @return The projected point of this point onto the ray, or <code>lineStart</code>.
   */
  public final PointD getProjectionOnRay(PointD lineStart, PointD lineEnd)
  {
    // lineEnd is used as a direction vector, not as a second point on the ray.
    double ax = this.x - lineStart.x;
    double ay = this.y - lineStart.y;
    double bx = lineEnd.x;
    double by = lineEnd.y;
    double l2 = bx * bx + by * by;
    if (l2 > 0.0) {
      double factor = (bx * ax + by * ay) / l2;
      // Only a strictly positive factor lies on the ray; there is no upper limit. With lineStart
      // (1,1), direction (2,0) and this (5,3), a = (4,2), l2 = 4 and factor = 8/4 = 2, which gives
      // (5,1).
      if (factor > 0.0) {
        return new PointD(lineStart.x + factor * bx, lineStart.y + factor * by);
      }
    }
    // This is reached for a zero direction vector or when the projection falls at or behind the
    // start.
    return lineStart;
  }

  /**
   * Checks if point is considered to be a vertical vector by comparing absolute
   * x and y values.
   * @return True if vector is vertical, false otherwise
   */
  public final boolean isVerticalVector()
  {
    // Points whose absolute coordinates are equal, such as (1,1) or (0,0), are neither vertical
    // nor horizontal by these two tests.
    return Math.abs(y) > Math.abs(x);
  }

  /**
   * Checks if point is considered to be a horizontal vector by comparing absolute
   * x and y values.
   * @return True if vector is horizontal, false otherwise
   */
  public final boolean isHorizontalVector()
  {
    return Math.abs(x) > Math.abs(y);
  }

  /**
   * Gets the projection of this point onto a line.
   * <p>
   * The line passes through <code>lineStart</code> and runs in the direction of the vector
   * <code>lineEnd</code>. If the direction vector has length 0, <code>lineStart</code> is returned.
   * </p>
   * @param lineStart A point on the line.
   * @param lineEnd The direction vector of the line.
   * @return the projected point
   */
  public final PointD getProjectionOnLine(PointD lineStart, PointD lineEnd)
  {
    // Unlike getProjectionOnRay, no sign check is made, so negative factors project behind
    // lineStart. For example, lineStart (0,0), direction (1,0) and this (-3,2) give (-3,0).
    double ax = this.x - lineStart.x;
    double ay = this.y - lineStart.y;
    double bx = lineEnd.x;
    double by = lineEnd.y;
    //compute projection of a onto b:
    double b2 = bx * bx + by * by;
    //if b2 is 0 the projection is lineStart
    if (b2 > 0.0) {
      double projectedFactor = (bx * ax + by * ay) / b2;
      //return point calculation
      return new PointD(lineStart.x + projectedFactor * bx, lineStart.y + projectedFactor * by);
    }
    return lineStart;
  }

  /**
   * Returns the distance between this point and a line which is defined by two points.
   * The two points must not coincide.
   * @param linePoint1
   *          The first point of the given line.
   * @param linePoint2
   *          Another point of the given line.
   * @return Returns the distance to the line.
   * @see #distanceToSegment(PointD, PointD)
   */
  @Deprecated
  @Internal
  public final double distanceToLine(PointD linePoint1, PointD linePoint2)
  {
    // Applies Pythagoras: the squared distance to the line is |l2|² minus the squared length of
    // l2's projection onto l1.
    double l1x = linePoint2.x - linePoint1.x;
    double l1y = linePoint2.y - linePoint1.y;
    //Line from linePoint1 to this
    double l2x = this.x - linePoint1.x;
    double l2y = this.y - linePoint1.y;

    //Project l2 on l1
    double daDotDb = l2x * l1x + l2y * l1y;
    // When both line points coincide, daDotDb is 0 and the division is 0/0, which makes distance
    // NaN.
    double distance = l2x * l2x + l2y * l2y - daDotDb * daDotDb / (l1x * l1x + l1y * l1y);
    // Clamps small negative values that come from floating point rounding before taking the root.
    // NaN is not < 0, so it passes through sqrt unchanged.
    return distance < 0 ? 0 : Math.sqrt(distance);
  }

  /**
   * Returns the distance between a line segment which is defined by two points.
   * @param p1 The (x,y) coordinates of the first point of the given line.
   * @param p2 The (x,y) coordinates of another point of the given line.
   * @return The distance between this points coordinates and the line segment
   *   with end points <code>p1</code> and <code>p2</code>.
   */
  public final double distanceToSegment(PointD p1, PointD p2)
  {
    double l1x = p2.x - p1.x; //Line to distance.
    double l1y = p2.y - p1.y; //Line to distance.
    double l2x = this.x - p1.x; //(Vector p1,location).
    double l2y = this.y - p1.y; //dto.
    // t starts as the dot product and becomes the relative position along the segment after
    // division by the squared length l.
    double t = l2x * l1x + l2y * l1y;
    double l = l1x * l1x + l1y * l1y;
    if (l > 0) {
      t /= l;
    }
    else {
      // A degenerate segment reduces to the point distance from p1.
      return distanceTo(p1);
    }
    if (t > 0 && t < 1) {
      // r is the squared perpendicular distance. With p1 (0,0), p2 (4,0) and this (2,3): t = 8/16
      // = 0.5, and r = 13 - 0.25·16 = 9, which gives 3. Math.max guards against rounding below
      // zero.
      double r = l2x * l2x + l2y * l2y - t * t * l;
      return Math.sqrt(Math.max(0, r));
    }
    else {
      // Outside the open interval, the nearer end point decides: t <= 0 measures to p1, and t >= 1
      // measures to p2.
      if (t <= 0) {
        return distanceTo(p1);
      }
      else {
        return distanceTo(p2);
      }
    }
  }

  /**
   * Returns a string representation of this point.
   * @return the String representation of this point.
   */
  public String toString()
  {
    // Produces display text only. String conversion through PointDConverter uses
    // PointDValueSerializer instead.
    return StringExtensions.format("PointD [X: {0}, Y: {1}]", x, y);
  }

  /**
   * Checks whether this point hits the segment defined by the points <code>p</code> &#38;
   * <code>q</code>.
   *
   * @param p First point of the line.
   * @param q Second point of the line.
   * @param epsilon The tolerance.
   * @return Returns whether it is a hit or not.
   */
  public final boolean hitsLineSegment(final PointD p, final PointD q, final double epsilon)
  {
    // Passes the segment end points first and this point's coordinates last, matching the order
    // the GeomUtilities call expects.
    return GeomUtilities.hitsLineSegment(p.x, p.y, q.x, q.y, x, y, epsilon);
  }

  /**
   * Checks whether this point hits a polyline.
   * @param points A list of points determining the polyline.
   * @param epsilon The tolerance.
   * @return Returns <code>true</code> if this point is a hit on the polyline. Otherwise <code>false</code>.
   */
  public final boolean hitsPolyline(Iterable<IPoint> points, double epsilon)
  {
    // The enumerator is untyped, so each element is cast to IPoint. Non-IPoint elements would
    // throw ClassCastException.
    IEnumerator it = CollectionExtensions.getEnumerator(points);
    // Fewer than two points form no segment, so an empty or single-point sequence returns false.
    if (it.moveNext()) {
      IPoint p = (IPoint) it.current();
      while (it.moveNext()) {
        IPoint q = (IPoint) it.current();
        // Tests the segment between consecutive points p and q. Three points therefore give two
        // segments, and the loop stops at the first hit.
        boolean hit = GeomUtilities.hitsLineSegment(p.getX(), p.getY(), q.getX(), q.getY(), x, y, epsilon);

        if (hit) {
          return true;
        }
        // Carries the end point forward so the next segment starts where this one ended.
        p = q;
      }
    }
    return false;
  }

  /**
   * Checks whether two points are equal, taking into account the coordinates.
   * @param other The point to compare
   * @return <code>true</code> only if the coordinates are equal, <code>false</code>
   * otherwise.
   */
  private boolean coordinatesEqual(PointD other) {
    // Exact == comparison, with the same NaN and signed-zero behavior as the static equals.
    return other.x == this.x && other.y == this.y;
  }

  /**
   * Checks whether two points are equal, taking into account the coordinates and class.
   * @param obj the object to check for equality.
   * @return <code>true</code> only if the coordinates are equal and the types
   * are identical, <code>false</code> otherwise.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Requires exactly the PointD class. Other IPoint implementations with equal coordinates, such
    // as MutablePoint, are therefore never equal to a PointD.
    if (obj.getClass() != PointD.class) {
      return false;
    }
    return coordinatesEqual((PointD) obj);
  }

  /**
   * Determines the hash code of this point. Note that this point does not take into account
   * the runtime class of this point.
   * @return the hashCode considering the coordinates
   */
  public int hashCode() {
    // * binds tighter than ^, so this computes (hash(x)·397) XOR hash(y). The multiplier makes
    // swapped coordinates such as (1,2) and (2,1) hash differently in general.
    return NumberExtensions.hashCode(x) * 397 ^ NumberExtensions.hashCode(y);
  }

  /**
   * Calculates a point which is in the given bounds that is either this point
   * or the nearest point to this point.
   * @param bounds A rectangle defining the maximum bounds allowed.
   * @return A point which is in the given bounds that is the nearest point to this point.
   */
  public final PointD getConstrained(RectD bounds)
  {
    // An empty rectangle imposes no constraint, so the same instance is returned.
    if (bounds.isEmpty()) {
      return this;
    }
    double tempX = this.x;
    double tempY = this.y;
    // Each axis is clamped independently, which gives the nearest point inside the rectangle. For
    // bounds with x 0, y 0, maxX 10 and maxY 5, the point (12,-3) becomes (10,0).
    if (tempX < bounds.x) {
      tempX = bounds.x;
    }
    else if (tempX > bounds.getMaxX()) {
      tempX = bounds.getMaxX();
    }
    if (tempY < bounds.y) {
      tempY = bounds.y;
    }
    else if (tempY > bounds.getMaxY()) {
      tempY = bounds.getMaxY();
    }
    return new PointD(tempX, tempY);
  }

  /**
   * Checks whether this point equals another point with the given coordinate epsilon.
   * If both points have non-finite coordinates, including <code>POSITIVE_INFINITY</code> or
   * <code>NEGATIVE_INFINITY</code>, this method will return <code>false</code>.
   *
   * @param other The other point to compare.
   * @param epsilon The maximum coordinate difference accepted.
   * @return <code>true</code> if both points are equal; <code>false</code> otherwise.
   */
  public final boolean equalsEps(PointD other, double epsilon)
  {
    // The tolerance is applied per axis, a square box rather than a circle. (0,0) and (1,1) with
    // epsilon 1 are equal even though their distance is about 1.414. Infinite coordinates yield
    // NaN differences, which fail the <= test.
    return Math.abs(other.x - this.x) <= epsilon && Math.abs(other.y - this.y) <= epsilon;
  }
  
  /**
   * Gets the point rounded to the nearest integral values.
   * @return The integral value.
   */
  @Deprecated
  @Internal
  public final PointD getRounded() {
    // Math.round returns a long that is widened back to double. Ties round toward positive
    // infinity, so 2.5 becomes 3 and -2.5 becomes -2.
    return new PointD(Math.round(this.x), Math.round(this.y));
  }


  /**
   * Implements IPoint by exposing the same value as the public field x.
   */
  public final double getX()
  {
    return this.x;
  }

  /**
   * Implements IPoint by exposing the same value as the public field y.
   */
  public final double getY()
  {
    return this.y;
  }

  /**
   * Returns this instance itself, because its coordinates can never change.
   */
  public PointD toPointD() {
    return this;
  }

  /**
   * Callers will find that clone() == original holds, so identity checks cannot tell a clone
   * apart.
   */
  @Override
  public PointD clone() {
    // PointD is immutable, hence cloning yields the same instance.
    return this;
  }

  public static boolean exitEarly;

  /**
   * Gets the coordinate origin <code>(0,0)</code>.
   * @return {@link #ORIGIN}
   */
  public static final PointD getOrigin() {
    return ORIGIN;
  }

  /**
   * Creates a <code>PointD</code> holding the current coordinates of the given point.
   * @param point the point to copy the values from
   * @return a new point with the same coordinates
   */
  public static final PointD fromPoint(IPoint point) {
    return new PointD(point.getX(), point.getY());
  }

  /**
   * Creates a mutable {@link Point} with the coordinates of the given point.
   * @param point the point that provides the data
   * @return a new mutable point
   */
  public static final Point convertToPoint(PointD point) {
    return new Point(point.x, point.y);
  }
}
