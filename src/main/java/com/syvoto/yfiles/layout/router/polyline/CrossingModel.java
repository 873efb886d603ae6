package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;

/**
 * Counts how often the route of an edge through a cell crosses the route of another edge through
 * the same cell. Both routes run between two points on the cell border; they cross once if their
 * end points alternate along the border, and not at all otherwise. Where two end points meet, the
 * order of the two edges is open; such pairs are reported as records.
 */
class CrossingModel {
  private static final double EPSILON = 1.0e-6;

  private final EdgeCellInfo owner;

  CrossingModel(EdgeCellInfo owner) {
    this.owner = owner;
  }

  /**
   * Counts the crossings of the route of the given info, entering through the given range of its
   * enter interval and leaving through the given range of its exit interval, with the route of
   * this model's edge.
   * @param record the record of an earlier decision for this edge pair, or null
   */
  CrossingResult calculateCrossings(EdgeCellInfo current, EdgePairRecord record, Interval enterRange, Interval exitRange) {
    if (current == null || owner.getEnterInterval() == null || owner.getExitInterval() == null
        || current.getEnterInterval() == null || current.getExitInterval() == null) {
      return new CrossingResult(0, null);
    }
    PartitionCell cell = owner.getCell();
    double a = perimeterPosition(cell, owner.getEnterInterval(), owner.getEnterInterval().getRange());
    double b = perimeterPosition(cell, owner.getExitInterval(), owner.getExitInterval().getRange());
    double c = perimeterPosition(cell, current.getEnterInterval(), enterRange);
    double d = perimeterPosition(cell, current.getExitInterval(), exitRange);
    boolean tie = Math.abs(a - c) < EPSILON || Math.abs(a - d) < EPSILON
        || Math.abs(b - c) < EPSILON || Math.abs(b - d) < EPSILON;
    if (tie) {
      // the order of the two edges at a shared point is free, so they need not cross there
      EdgePairRecord newRecord = record != null ? record : new EdgePairRecord(current.getEdge(), owner.getEdge());
      return new CrossingResult(0, newRecord);
    }
    double low = Math.min(a, b);
    double high = Math.max(a, b);
    boolean cInside = c > low && c < high;
    boolean dInside = d > low && d < high;
    return new CrossingResult(cInside != dInside ? 1 : 0, record);
  }

  /**
   * The position, clockwise from the upper left corner, of the center of the given range on the
   * border of the cell where the interval lies.
   */
  private static double perimeterPosition(PartitionCell cell, OrthogonalInterval interval, Interval range) {
    double w = cell.getWidth();
    double h = cell.getHeight();
    double p = range.getCenter();
    if (interval.isVertical()) {
      if (Math.abs(interval.getLocation() - cell.getMaxX()) < EPSILON) {
        return w + (p - cell.getMinY());
      }
      return 2 * w + h + (cell.getMaxY() - p);
    }
    if (Math.abs(interval.getLocation() - cell.getMinY()) < EPSILON) {
      return p - cell.getMinX();
    }
    return w + h + (cell.getMaxX() - p);
  }

  /**
   * The result of a crossing count.
   */
  static class CrossingResult {
    private final int crossingCount;
    private final EdgePairRecord edgePairRecord;

    CrossingResult(int crossingCount, EdgePairRecord edgePairRecord) {
      this.crossingCount = crossingCount;
      this.edgePairRecord = edgePairRecord;
    }

    int getCrossingCount() {
      return crossingCount;
    }

    boolean hasEdgePairRecord() {
      return edgePairRecord != null;
    }

    EdgePairRecord getEdgePairRecord() {
      return edgePairRecord;
    }
  }

  /**
   * Two edges whose routes meet at a shared point, so that their order along the following cells
   * decides whether they cross.
   */
  static class EdgePairRecord {
    private final Edge firstEdge;
    private final Edge secondEdge;

    EdgePairRecord(Edge firstEdge, Edge secondEdge) {
      this.firstEdge = firstEdge;
      this.secondEdge = secondEdge;
    }

    Edge getFirstEdge() {
      return firstEdge;
    }

    Edge getSecondEdge() {
      return secondEdge;
    }
  }
}
