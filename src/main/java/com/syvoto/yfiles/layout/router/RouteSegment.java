/*
 * Models an axis-aligned segment spanning the corner points start and end, with two neighbouring
 * route nodes and a finished mark. The vertical flag sets the axes: when vertical, the lower and
 * upper coordinates and the length use x, while the min and max coordinates and the width use y,
 * and when horizontal the axes swap. All extents are end minus start, so they are non-negative
 * only if start holds the smaller values.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.YPoint;

class RouteSegment {

  public YPoint start;

  public YPoint end;

  private RouteNode[] neighbours;

  protected boolean vertical;

  private boolean finished;

  boolean marked;

  /**
   * minCost starts at Float.MAX_VALUE and maxCost at its negation, the usual seeds for a running
   * minimum and maximum.
   */
  float minCost = Float.MAX_VALUE;

  float maxCost = -3.4028235E38F;

  public RouteSegment(double x1, double y1, double x2, double y2, boolean vertical) {
    start = new YPoint(x1, y1);
    end = new YPoint(x2, y2);
    neighbours = new RouteNode [2];
    this.vertical = vertical;
  }

  public void setNeighbours(RouteNode n1, RouteNode n2) {
    neighbours[0] = n1;
    neighbours[1] = n2;
  }

  public void markFinished() {
    finished = true;
  }

  public RouteNode getFirstNeighbour() {
    return neighbours[0];
  }

  public RouteNode getSecondNeighbour() {
    return neighbours[1];
  }

  public double getLength() {
    return vertical ? end.x - start.x : end.y - start.y;
  }

  public double getWidth() {
    return vertical ? end.y - start.y : end.x - start.x;
  }

  public double getCenterX() {
    return (start.x + end.x) / 2D;
  }

  public double getCenterY() {
    return (start.y + end.y) / 2D;
  }

  public double getLowerCoordinate() {
    return vertical ? start.x : start.y;
  }

  public double getUpperCoordinate() {
    return vertical ? end.x : end.y;
  }

  public double getMinCoordinate() {
    return vertical ? start.y : start.x;
  }

  public double getMaxCoordinate() {
    return vertical ? end.y : end.x;
  }

  public boolean isVertical() {
    return vertical;
  }

  public boolean isFinished() {
    return finished;
  }

  public String toString() {
    return "[" + (vertical ? "vertical" : "horizontal") + ";(" + start + ")(" + end + ")]";
  }

}
