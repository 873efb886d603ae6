package com.syvoto.yfiles.algorithms;

/**
 * A straight line given by the equation <code>a*x + b*y + c = 0</code>.
 */
public class AffineLine {
  private final double a;
  private final double b;
  private final double c;

  public AffineLine(final double a, final double b, final double c) {
    this.a = a;
    this.b = b;
    this.c = c;
  }

  public final double getA() {
    return a;
  }

  public final double getB() {
    return b;
  }

  public final double getC() {
    return c;
  }
}
