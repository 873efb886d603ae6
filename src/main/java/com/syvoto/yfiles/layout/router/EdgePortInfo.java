/*
 * Holds routing state for one edge: start and end flags, and for each of a left and a right side a
 * port collection, a fixed flag, a flag and a segment list, plus a source node, a reversed flag
 * and an ordered list of route segments. A boolean argument picks which field of a pair is read or
 * written, with true meaning source or left. The route segment list is created lazily by
 * addRouteSegment or copySegments, can be replaced as a whole by setRouteSegments, and
 * getRouteSegments returns null until one of these runs.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.Collection;

class EdgePortInfo {

  private boolean startFlag = false;

  private boolean endFlag = false;

  private boolean leftFlag;

  private boolean rightFlag;

  private Collection<Object> leftPorts;

  private Collection<Object> rightPorts;

  private boolean leftFixed;

  private boolean rightFixed;

  private YList leftSegments;

  private YList rightSegments;

  private Node sourceNode;

  private YList routeSegments;

  private boolean reversed;

  private Edge edge;

  int index;

  public EdgePortInfo(Edge e) {
    edge = e;
  }

  public Edge getEdge() {
    return edge;
  }

  public boolean getFlag(boolean source) {
    return source ? startFlag : endFlag;
  }

  public void setFlag(boolean value, boolean source) {
    if(source) {
      startFlag = value;
      if(Scope.flowFlag == 0) {
        return;
      }
    }
    endFlag = value;
  }

  public boolean getSideFlag(boolean left) {
    return left ? leftFlag : rightFlag;
  }

  public Collection<Object> getSidePorts(boolean left) {
    return left ? leftPorts : rightPorts;
  }

  public boolean getSideFixed(boolean left) {
    return left ? leftFixed : rightFixed;
  }

  public YList getSideSegments(boolean left) {
    return left ? leftSegments : rightSegments;
  }

  public Node getSourceNode() {
    return sourceNode;
  }

  public void setSourceNode(Node node) {
    sourceNode = node;
  }

  public ICursor getRouteSegments() {
    if(routeSegments != null)
      return routeSegments.cursor();
    else
      return null;
  }

  public boolean isReversed() {
    return reversed;
  }

  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  public void setSidePorts(boolean left, Collection<Object> ports) {
    if(left) {
      leftPorts = ports;
      if(Scope.flowFlag == 0) {
        return;
      }
    }
    rightPorts = ports;
  }

  public void setSideFlag(boolean left, boolean value) {
    if(left) {
      leftFlag = value;
      if(Scope.flowFlag == 0) {
        return;
      }
    }
    rightFlag = value;
  }

  public void setSideFixed(boolean left, boolean value) {
    if(left) {
      leftFixed = value;
      if(Scope.flowFlag == 0) {
        return;
      }
    }
    rightFixed = value;
  }

  public void setSideSegments(boolean left, YList segments) {
    if(left) {
      leftSegments = segments;
      if(Scope.flowFlag == 0) {
        return;
      }
    }
    rightSegments = segments;
  }

  public void addRouteSegment(LineSegment s) {
    if(routeSegments == null) {
      routeSegments = new YList();
    }
    routeSegments.add(s);
  }

  /**
   * Overwrites the first or the last stored segment in place; the list must hold at least one
   * segment, and nothing happens while no list exists.
   */
  public void setEndSegment(boolean start, LineSegment segment) {
    if(routeSegments == null) {
      return;
    }
    ListCell c = start ? routeSegments.firstCell() : routeSegments.lastCell();
    c.setInfo(segment);
  }

  /**
   * Stores the given list itself, so later changes made through either reference show up in both.
   */
  public void setRouteSegments(YList segments) {
    routeSegments = segments;
  }

  /**
   * Refills the list from the cursor and reuses an existing list object; toFirst rewinds the
   * cursor, so its position before the call does not matter.
   */
  public void copySegments(ILineSegmentCursor c) {
    if(routeSegments == null) {
      routeSegments = new YList();
      if(Scope.flowFlag != 0) {
        routeSegments.clear();
      }
    } else {
      routeSegments.clear();
    }
    for(c.toFirst(); c.ok(); c.next()) {
      routeSegments.add((LineSegment) c.current());
    }

  }

  /**
   * Pairs a route segment with a port candidate.
   */
  static class SideCandidate {

    public RouteSegment side;

    public PortCandidate candidate;

    public SideCandidate(RouteSegment side, PortCandidate cand) {
      this.side = side;
      candidate = cand;
    }
  }

}
