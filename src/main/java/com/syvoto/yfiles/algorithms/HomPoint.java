package com.syvoto.yfiles.algorithms;

import java.math.BigInteger;

/**
 * A point in homogeneous coordinates (x, y, w) with integer components; it stands for the
 * cartesian point (x/w, y/w). The weight w is positive.
 */
public class HomPoint {
  private final BigInteger x;
  private final BigInteger y;
  private final BigInteger w;

  public HomPoint(final BigInteger x, final BigInteger y, final BigInteger w) {
    if (w.signum() < 0) {
      this.x = x.negate();
      this.y = y.negate();
      this.w = w.negate();
    } else {
      this.x = x;
      this.y = y;
      this.w = w;
    }
  }

  public final BigInteger getX() {
    return x;
  }

  public final BigInteger getY() {
    return y;
  }

  public final BigInteger getW() {
    return w;
  }

  public final double getDoubleX() {
    return x.doubleValue();
  }

  public final double getDoubleY() {
    return y.doubleValue();
  }

  public final double getDoubleW() {
    return w.doubleValue();
  }

  /**
   * Two points are equal if they stand for the same cartesian point.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof HomPoint)) {
      return false;
    }
    final HomPoint p = (HomPoint) o;
    return x.multiply(p.w).equals(p.x.multiply(w)) && y.multiply(p.w).equals(p.y.multiply(w));
  }

  @Override
  public int hashCode() {
    // Reduced by the common divisor, equal points have equal components.
    final BigInteger g = x.gcd(y).gcd(w);
    if (g.signum() == 0) {
      return 0;
    }
    return (x.divide(g).hashCode() * 31 + y.divide(g).hashCode()) * 31 + w.divide(g).hashCode();
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + w + ")";
  }
}
