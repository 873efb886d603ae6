/*
 * Keeps the bounds as ints behind the double-based Rectangle2D getters, so every value that passes
 * through setRect is narrowed.
 */
package com.syvoto.yfiles.algorithms.geom;

/**
 * A rectangle with int bounds. Bounds set as doubles are truncated towards zero.
 */
public class Rectangle extends Rectangle2D {
  public int x;
  public int y;
  public int width;
  public int height;

  public Rectangle() {
  }

  public Rectangle(final int x, final int y, final int width, final int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @Override
  public double getWidth() {
    return width;
  }

  @Override
  public double getHeight() {
    return height;
  }

  @Override
  public void setRect(final double x, final double y, final double width, final double height) {
    // Each cast truncates towards zero, so 2.7 becomes 2 and -2.7 becomes -2, and the results of
    // add and union can shrink.
    this.x = (int) x;
    this.y = (int) y;
    this.width = (int) width;
    this.height = (int) height;
  }
}
