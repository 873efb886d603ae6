package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;

/**
 * How the route of an edge runs through one partition cell: the interval and direction in which it
 * enters the cell, those in which it leaves it, and the parts of its segments within the cell. A
 * route that starts in the cell has no enter interval, one that ends there no exit interval.
 */
public class EdgeCellInfo {
  private final Edge edge;
  private final PartitionCell cell;
  private final OrthogonalInterval enterInterval;
  private final OrthogonalInterval exitInterval;
  private final Direction enterDirection;
  private final Direction exitDirection;
  private final int enterSegmentIndex;
  private final RoutingType type;
  private YList cellSegmentInfos;
  private SegmentGroup enterSegmentGroup;
  private SegmentGroup exitSegmentGroup;
  private CrossingModel crossingModel;

  /**
   * The pairs of this edge with the edges it runs beside in the cell, whose order the crossing
   * costs decided.
   */
  ArrayList edgePairRecords;

  /**
   * Creates the info of the given edge in the given cell.
   * @param enterSegmentIndex the index, in the route of the edge, of the segment that enters the cell
   */
  public EdgeCellInfo(Edge edge, PartitionCell cell, OrthogonalInterval enterInterval, OrthogonalInterval exitInterval,
                      Direction enterDirection, Direction exitDirection, int enterSegmentIndex) {
    this.edge = edge;
    this.cell = cell;
    this.enterInterval = enterInterval;
    this.exitInterval = exitInterval;
    this.enterDirection = enterDirection;
    this.exitDirection = exitDirection;
    this.enterSegmentIndex = enterSegmentIndex;
    boolean aligned = enterInterval == null || exitInterval == null
        || Interval.calculateIntersection(enterInterval.getRange(), exitInterval.getRange()) != null;
    this.type = RoutingType.valueOf(enterDirection, exitDirection, aligned);
  }

  public Edge getEdge() {
    return edge;
  }

  public PartitionCell getCell() {
    return cell;
  }

  public OrthogonalInterval getEnterInterval() {
    return enterInterval;
  }

  public OrthogonalInterval getExitInterval() {
    return exitInterval;
  }

  public Direction getEnterDirection() {
    return enterDirection;
  }

  public Direction getExitDirection() {
    return exitDirection;
  }

  public RoutingType getType() {
    return type;
  }

  /**
   * Returns the index of the route's segment that enters the cell.
   */
  public int getEnterSegmentIndex() {
    return enterSegmentIndex;
  }

  /**
   * Returns the index of the route's segment that leaves the cell: the enter segment plus the bends
   * in the cell.
   */
  public int getExitSegmentIndex() {
    switch (type) {
      case BENDING:
        return enterSegmentIndex + 1;
      case U_TURN:
      case STRAIGHT_BENDING:
        return enterSegmentIndex + 2;
      default:
        return enterSegmentIndex;
    }
  }

  /**
   * Returns the parts of the route's segments in this cell, in route order: one for a straight
   * route, two for a bend, three for a U-turn or a jog. The location range of a part that crosses
   * an interval is that interval's range; a part between two bends may lie anywhere in the cell.
   */
  public YList getCellSegmentInfos() {
    if (cellSegmentInfos == null) {
      cellSegmentInfos = new YList();
      Direction first = enterDirection != null ? enterDirection : exitDirection;
      if (first == null) {
        return cellSegmentInfos;
      }
      Interval enterRange = enterInterval != null ? enterInterval.getRange() : cellRange(first);
      Interval exitRange = exitInterval != null ? exitInterval.getRange() : null;
      switch (type) {
        case STRAIGHT: {
          Interval range = exitRange != null ? Interval.calculateIntersection(enterRange, exitRange) : enterRange;
          cellSegmentInfos.add(new CellSegmentInfo(this, first, range != null ? range : enterRange));
          break;
        }
        case BENDING:
          cellSegmentInfos.add(new CellSegmentInfo(this, enterDirection, enterRange));
          cellSegmentInfos.add(new CellSegmentInfo(this, exitDirection, exitRange));
          break;
        case U_TURN:
        case STRAIGHT_BENDING: {
          Direction middle = enterDirection.isVertical() ? Direction.RIGHT : Direction.DOWN;
          cellSegmentInfos.add(new CellSegmentInfo(this, enterDirection, enterRange));
          cellSegmentInfos.add(new CellSegmentInfo(this, middle, cellRange(middle)));
          cellSegmentInfos.add(new CellSegmentInfo(this, exitDirection, exitRange));
          break;
        }
        default:
          cellSegmentInfos.add(new CellSegmentInfo(this, first, exitRange != null ? exitRange : enterRange));
          break;
      }
      if (enterSegmentGroup != null) {
        ((CellSegmentInfo) cellSegmentInfos.first()).setSegmentGroup(enterSegmentGroup);
      }
      if (exitSegmentGroup != null) {
        ((CellSegmentInfo) cellSegmentInfos.last()).setSegmentGroup(exitSegmentGroup);
      }
    }
    return cellSegmentInfos;
  }

  /**
   * The range of locations in this cell of a segment running in the given direction.
   */
  private Interval cellRange(Direction direction) {
    return direction.isVertical() ? new Interval(cell.getMinX(), cell.getMaxX())
        : new Interval(cell.getMinY(), cell.getMaxY());
  }

  void setEnterSegmentGroup(SegmentGroup group) {
    this.enterSegmentGroup = group;
    if (cellSegmentInfos != null && !cellSegmentInfos.isEmpty()) {
      ((CellSegmentInfo) cellSegmentInfos.first()).setSegmentGroup(group);
    }
  }

  void setExitSegmentGroup(SegmentGroup group) {
    this.exitSegmentGroup = group;
    if (cellSegmentInfos != null && !cellSegmentInfos.isEmpty()) {
      ((CellSegmentInfo) cellSegmentInfos.last()).setSegmentGroup(group);
    }
  }

  /**
   * Returns the pair of segment groups of the enter and exit segments, or null if either is not
   * grouped.
   */
  SegmentGroupPair getSegmentGroupPair() {
    if (enterSegmentGroup == null || exitSegmentGroup == null) {
      return null;
    }
    return new SegmentGroupPair(enterSegmentGroup, exitSegmentGroup);
  }

  /**
   * Returns the model that counts the crossings of other edges with this one in the cell.
   */
  CrossingModel getCrossingModel() {
    if (crossingModel == null) {
      crossingModel = new CrossingModel(this);
    }
    return crossingModel;
  }

  @Override
  public String toString() {
    return "EdgeCellInfo[" + edge + ", " + cell + ", " + type + ", " + enterInterval + " -> " + exitInterval + "]";
  }
}
