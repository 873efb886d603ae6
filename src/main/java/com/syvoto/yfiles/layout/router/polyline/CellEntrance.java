package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A state of the path search: the entering of a partition cell through an interval of its border,
 * in a direction, coming from a previous entrance.
 */
public class CellEntrance {

  /**
   * The cell of this entrance in the queue of the path search, null while not queued.
   */
  BinaryHeap.Cell heapCell;

  /**
   * The enter intervals of other edges' segments recorded per cell along the chain of this
   * entrance, shared by the entrances that continue the same straight run.
   */
  HashMap cellIntervals;
  /**
   * The enter intervals of other edges' segments in the previous cell.
   */
  ArrayList enterIntervals;
  /**
   * The entrance whose cell intervals this entrance shares.
   */
  CellEntrance sharedEntrance;
  /**
   * The pairs of this edge with the edges it runs beside, carried along the path for the crossing
   * costs.
   */
  ArrayList edgePairRecords;

  private final PartitionCell cell;
  private CellEntrance previousEntrance;
  private OrthogonalInterval enterInterval;
  private Direction enterDirection;
  private boolean visited;
  private EdgeCellInfo previousEdgeCellInfo;
  private double costs;
  private boolean outsideTarget;

  /**
   * Creates an entrance into the given cell, without a previous entrance.
   */
  public CellEntrance(PartitionCell cell) {
    this.cell = cell;
  }

  /**
   * Creates a copy of the given entrance: same cell, previous entrance, interval and direction.
   */
  public CellEntrance(CellEntrance other) {
    this.cell = other.cell;
    this.previousEntrance = other.previousEntrance;
    this.enterInterval = other.enterInterval;
    this.enterDirection = other.enterDirection;
    this.outsideTarget = other.outsideTarget;
    this.previousEdgeCellInfo = other.previousEdgeCellInfo;
    this.costs = other.costs;
  }

  public PartitionCell getCell() {
    return cell;
  }

  public CellEntrance getPreviousEntrance() {
    return previousEntrance;
  }

  public void setPreviousEntrance(CellEntrance previousEntrance) {
    this.previousEntrance = previousEntrance;
  }

  public OrthogonalInterval getEnterInterval() {
    return enterInterval;
  }

  public void setEnterInterval(OrthogonalInterval enterInterval) {
    this.enterInterval = enterInterval;
  }

  public Direction getEnterDirection() {
    return enterDirection;
  }

  public void setEnterDirection(Direction enterDirection) {
    this.enterDirection = enterDirection;
  }

  /**
   * Whether this entrance starts a path, that is, has no previous entrance.
   */
  public boolean isInitial() {
    return previousEntrance == null;
  }

  void setVisited(boolean visited) {
    this.visited = visited;
  }

  boolean isVisited() {
    return visited;
  }

  /**
   * Returns how the path runs through the cell of the previous entrance to reach this one, or null
   * for a start entrance.
   */
  public EdgeCellInfo getPreviousEdgeCellInfo() {
    return previousEdgeCellInfo;
  }

  void setPreviousEdgeCellInfo(EdgeCellInfo previousEdgeCellInfo) {
    this.previousEdgeCellInfo = previousEdgeCellInfo;
  }

  /**
   * Returns the costs of the path up to this entrance.
   */
  public double getCosts() {
    return costs;
  }

  public void setCosts(double costs) {
    this.costs = costs;
  }

  boolean isOutsideTarget() {
    return outsideTarget;
  }

  void setOutsideTarget(boolean outsideTarget) {
    this.outsideTarget = outsideTarget;
  }

  @Override
  public String toString() {
    return "CellEntrance[" + cell + ", " + enterDirection + ", " + enterInterval + "]";
  }
}
