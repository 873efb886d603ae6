/*
 * The geometry of one node: the upper left corner and the size of its box.
 */
package com.syvoto.yfiles.layout;

public interface INodeLayout {

  public double getX();

  public double getY();

  public double getWidth();

  public double getHeight();

  /**
   * Moves the upper left corner of the node to (x, y); the size stays.
   */
  public void setLocation(double x, double y);

  public void setSize(double width, double height);
}
