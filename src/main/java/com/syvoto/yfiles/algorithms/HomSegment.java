package com.syvoto.yfiles.algorithms;

import java.math.BigInteger;

/**
 * A line segment between two points in homogeneous coordinates.
 */
public class HomSegment {
  private final HomPoint source;
  private final HomPoint target;
  private final IKernel kernel;

  public HomSegment(final HomPoint source, final HomPoint target, final IKernel kernel) {
    this.source = source;
    this.target = target;
    this.kernel = kernel;
  }

  public final HomPoint getSource() {
    return source;
  }

  public final HomPoint getTarget() {
    return target;
  }

  /**
   * The x extent from source to target, scaled by the positive product of their weights.
   */
  public final BigInteger getDx() {
    return target.getX().multiply(source.getW()).subtract(source.getX().multiply(target.getW()));
  }

  /**
   * The y extent from source to target, scaled by the positive product of their weights.
   */
  public final BigInteger getDy() {
    return target.getY().multiply(source.getW()).subtract(source.getY().multiply(target.getW()));
  }

  /**
   * Returns the intersection of the lines through this segment and <code>other</code>, or
   * <code>null</code> if the lines are parallel.
   */
  public HomPoint intersectionOfLines(final HomSegment other) {
    final BigInteger[] l1 = cross(source, target);
    final BigInteger[] l2 = cross(other.source, other.target);
    final BigInteger ix = l1[1].multiply(l2[2]).subtract(l1[2].multiply(l2[1]));
    final BigInteger iy = l1[2].multiply(l2[0]).subtract(l1[0].multiply(l2[2]));
    final BigInteger iw = l1[0].multiply(l2[1]).subtract(l1[1].multiply(l2[0]));
    if (iw.signum() == 0) {
      return null;
    }
    return new HomPoint(ix, iy, iw);
  }

  /**
   * The line through two points as the cross product of their coordinate vectors.
   */
  private static BigInteger[] cross(final HomPoint a, final HomPoint b) {
    return new BigInteger[]{
        a.getY().multiply(b.getW()).subtract(a.getW().multiply(b.getY())),
        a.getW().multiply(b.getX()).subtract(a.getX().multiply(b.getW())),
        a.getX().multiply(b.getY()).subtract(a.getY().multiply(b.getX()))
    };
  }

  /**
   * Whether <code>p</code> lies on this segment, end points included.
   */
  public boolean contains(final HomPoint p) {
    if (kernel.orientation(source, target, p) != 0) {
      return false;
    }
    return between(source.getX(), source.getW(), p.getX(), p.getW(), target.getX(), target.getW())
        && between(source.getY(), source.getW(), p.getY(), p.getW(), target.getY(), target.getW());
  }

  /**
   * Whether the fraction b/bw lies between a/aw and c/cw; all weights are positive.
   */
  private static boolean between(final BigInteger a, final BigInteger aw, final BigInteger b,
                                 final BigInteger bw, final BigInteger c, final BigInteger cw) {
    final int ab = a.multiply(bw).compareTo(b.multiply(aw));
    final int bc = b.multiply(cw).compareTo(c.multiply(bw));
    return ab * bc >= 0;
  }

  @Override
  public String toString() {
    return source + " -> " + target;
  }
}
