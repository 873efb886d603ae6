/*
 * Node layout that keeps the upper left corner and the size of the node box in fields; a new one
 * sits at the origin with no extent.
 */
package com.syvoto.yfiles.layout;

public class DefaultNodeLayout implements INodeLayout {
  private double x;
  private double y;
  private double width;
  private double height;

  public DefaultNodeLayout() {
  }

  public DefaultNodeLayout(INodeLayout layout) {
    this.x = layout.getX();
    this.y = layout.getY();
    this.width = layout.getWidth();
    this.height = layout.getHeight();
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
