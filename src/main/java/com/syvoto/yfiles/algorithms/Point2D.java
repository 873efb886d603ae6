/*
 * Holds a mutable pair of double coordinates with distance, equality and hashing helpers. All
 * instance methods read coordinates through getX and getY rather than the public fields. A
 * subclass that overrides those getters therefore also changes the results of distance, equals,
 * hashCode, toString and clone. The static distance helpers take raw coordinates and do the
 * arithmetic shared by the instance overloads.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.TypeExtensions;

/**
 * This class represents a point in 2D space. The point is represented by
 * its x and y coordinates.
 */
public class Point2D
  implements ICloneable
{

  /**
   * @deprecated Use 
   * {@link #getX()}
   * instead.
   */
  @Deprecated
  @Internal
  public double x;
  /**
   * @deprecated Use 
   * {@link #getY()}
   * instead.
   */
  @Deprecated
  @Internal
  public double y;


  /**
   * Creates a new instance of Point2D located at (0,0).
   */
  public Point2D ()
  {
    this.x = 0.0;
    this.y = 0.0;
  }

  /**
   * Creates a new instance of Point2D with the given coordinates.
   * @param x the x-coordinate.
   * @param y the y-coordinate.
   */
  public Point2D ( double x, double y )
  {
    this.x  = x;
    this.y  = y;
  }

  /**
   * Sets the location of this Point2D.
   * @param x the new x-coordinate.
   * @param y the new y-coordinate.
   */
  public void setLocation ( double x, double y )
  {
    this.x  = x;
    this.y  = y;
  }

  /**
   * Sets the location of this Point2D with the new Point2D.
   * @param p a Point2D object that contains the new coordinates.
   */
  public void setLocation ( Point2D p )
  {
    // Reads p through its getters, so a subclass's overridden coordinates are the ones copied.
    setLocation(p.getX(), p.getY());
  }

  @Override
  public String toString ()
  {
    // Uses the runtime class, so a subclass prints its own full name in front of the coordinates.
    return TypeExtensions.getFullName(this.getClass()) + "[x=" + getX() + ",y=" + getY()+ "]" ;  }

  /**
   * Returns the squared distance between the specified points.
   * @param sx x-coordinate of the source point.
   * @param sy y-coordinate of the source point.
   * @param tx x-coordinate of the target point.
   * @param ty y-coordinate of the target point.
   */
  public final static double distanceSq ( double sx, double sy, double tx, double ty )
  {
    // Skips the square root, so comparing squared values orders distances the same way at lower
    // cost; from (0,0) to (3,4) this gives 25.
    double dx = sx - tx ;
    double dy = sy - ty ;
    return dx*dx + dy*dy ;
  }

  /**
   * Returns the distance between the specified points.
   * @param sx x-coordinate of the source point.
   * @param sy y-coordinate of the source point.
   * @param tx x-coordinate of the target point.
   * @param ty y-coordinate of the target point.
   */
  public final static double distance ( double sx, double sy, double tx, double ty )
  {
    double dx = sx - tx ;
    double dy = sy - ty ;
    return Math.sqrt(dx*dx + dy*dy) ;
  }

  /**
   * Returns the squared distance from this Point2D to a given (x,y) coordinate.
   * @param tx x-coordinate of the target point.
   * @param ty y-coordinate of the target point.
   */
  public double distanceSq ( double tx, double ty )
  {
    return distanceSq(getX(), getY(), tx, ty) ;
  }

  /**
   * Returns the squared distance from this Point2D to a specified Point2D.
   * @param end the target point of the distance.
   */
  public double distanceSq ( Point2D end )
  {
    // Here end is the target and this point the source; since the formula squares the differences,
    // swapping them gives the same value.
    return distanceSq(end.getX(), end.getY()) ;
  }

  /**
   * Returns the distance from this Point2D to a given (x,y) coordinate.
   * @param px x-coordinate of the other point.
   * @param py y-coordinate of the other point.
   */
  public double distance ( double px, double py )
  {
    return distance(getX(), getY(), px, py) ;
  }

  /**
   * Returns the distance from this Point2D to a specified Point2D.
   * @param end the second point of the distance.
   */
  public double distance ( Point2D end )
  {
    return distance(end.getX(), end.getY()) ;
  }

  /**
   * This method overrides Object.hashCode().
   */
  @Override
  public int hashCode()
  {
    // Combines the folded bit patterns of both coordinates with int wraparound: for (1, 0) the x
    // part is 1072693248, which times 37 wraps to 1034944512, and the y part adds 0.
    int val = 37 * doubleHash(getX())
              + doubleHash(getY()) ;
    return val ;
  }

  /**
   * This method overrides Object.equals(Object).
   */
  @Override
  public boolean equals ( Object object )
  {
    if (object == this)
      return true;

    if (!(object instanceof Point2D))
      return false;
    else
    {
      Point2D p = (Point2D) object ;
      // Coordinates are compared with ==, so a point with a NaN coordinate equals only itself,
      // through the identity check above.
      return p.getX() == getX() && p.getY() == getY();
    }
  }

  /**
   * Returns the x-coordinate of the point.
   * @return the x-coordinate of the point.
   */
  public double getX ()
  {
    return x;
  }

  /**
   * Returns the y-coordinate of the point.
   * @return the y-coordinate of the point.
   */
  public double getY ()
  {
    return y;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Point2D clone()
  {
    // Returns a plain Point2D even when called on a subclass.
    return new Point2D( getX(), getY() );
  }

  static final int doubleHash( double r )
  {
    long bits = Double.doubleToLongBits(r + 0.0d);
    // XOR folds the upper 32 bits of the IEEE bit pattern onto the lower 32 before the int cast
    // drops the upper half; 1.0 has bits 0x3FF0000000000000 and hashes to 0x3FF00000.
    return (int) ( bits ^ (bits >>> 32) );
  }
}
