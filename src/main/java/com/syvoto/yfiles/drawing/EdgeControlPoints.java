package com.syvoto.yfiles.drawing;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.graph.IBend;

/**
 * The control points of an edge as one list: the source port location, the bend locations and
 * the target port location. The list reads the bends live, so it follows changes of the edge.
 */
public class EdgeControlPoints {
  private final IListEnumerable<IBend> bends;
  private final IPoint sourceLocation;
  private final IPoint targetLocation;

  public EdgeControlPoints(IListEnumerable<IBend> bends, IPoint sourceLocation, IPoint targetLocation) {
    this.bends = bends;
    this.sourceLocation = sourceLocation;
    this.targetLocation = targetLocation;
  }

  /**
   * Returns the number of control points: the bends and the two port locations.
   */
  public final int size() {
    return bends.size() + 2;
  }

  /**
   * Returns the control point at the given index: 0 is the source port location, the last one the
   * target port location.
   */
  public final IPoint getItem(int index) {
    if (index == 0) {
      return sourceLocation;
    }
    if (index == bends.size() + 1) {
      return targetLocation;
    }
    return bends.getItem(index - 1).getLocation();
  }
}
