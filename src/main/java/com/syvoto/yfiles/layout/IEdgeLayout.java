/*
 * The geometry of one edge: its bends in absolute coordinates and its two ports, which are held
 * relative to the center of the node they sit on.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YPoint;

public interface IEdgeLayout {

  /**
   * Returns the number of bends.
   */
  public int pointCount();

  public YPoint getPoint(int index);

  public void setPoint(int index, double x, double y);

  /**
   * Appends a bend after the last one.
   */
  public void addPoint(double x, double y);

  /**
   * Removes every bend; the ports stay.
   */
  public void clearPoints();

  /**
   * Returns the source port, relative to the center of the source node.
   */
  public YPoint getSourcePoint();

  public void setSourcePoint(YPoint point);

  /**
   * Returns the target port, relative to the center of the target node.
   */
  public YPoint getTargetPoint();

  public void setTargetPoint(YPoint point);
}
