package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.HashMap;
import java.util.Map;

/**
 * A rectangular cell of the partition of the routing area. Extensions of the path search attach
 * their per-cell data to it under keys of their own.
 */
public class PartitionCell {

  /**
   * The four borders of a cell.
   */
  public enum PartitionCellBorder {
    NORTH, EAST, SOUTH, WEST
  }

  private final YRectangle bounds;
  private final GraphPartition partition;
  private final Map<Object, Object> data = new HashMap<Object, Object>();
  private CellBoundsTracker boundsTracker;

  /**
   * Creates a cell of the given partition.
   */
  public PartitionCell(YRectangle bounds, GraphPartition partition) {
    this.bounds = bounds;
    this.partition = partition;
  }

  /**
   * Returns the partition this cell belongs to.
   */
  public GraphPartition getPartition() {
    return partition;
  }

  /**
   * Returns the tracker of the edges that run through this cell, created on the first request.
   */
  CellBoundsTracker getCellBoundsTracker() {
    if (boundsTracker == null) {
      PathSearchConfiguration configuration = partition != null ? partition.getConfiguration() : null;
      double margin = 0;
      Grid grid = null;
      if (configuration != null && configuration.getEdgeRouter() != null) {
        margin = configuration.getEdgeRouter().getDefaultEdgeLayoutDescriptor().getMinimumEdgeToEdgeDistance();
        grid = configuration.getEdgeRouter().getGrid();
      }
      boundsTracker = new CellBoundsTracker(this, margin, grid);
    }
    return boundsTracker;
  }

  /**
   * Same as {@link #getCellBoundsTracker()}.
   */
  CellBoundsTracker getBoundsTracker() {
    return getCellBoundsTracker();
  }

  /**
   * Returns the routing data of this cell: the tracker of the edges that run through it.
   */
  CellBoundsTracker getRoutingData() {
    return getCellBoundsTracker();
  }

  public YRectangle getBounds() {
    return bounds;
  }

  public double getMinX() {
    return bounds.getX();
  }

  public double getMinY() {
    return bounds.getY();
  }

  public double getMaxX() {
    return bounds.getX() + bounds.getWidth();
  }

  public double getMaxY() {
    return bounds.getY() + bounds.getHeight();
  }

  public double getWidth() {
    return bounds.getWidth();
  }

  public double getHeight() {
    return bounds.getHeight();
  }

  /**
   * Stores the given data under the key, replacing what was stored there.
   */
  public void putData(Object key, Object value) {
    data.put(key, value);
  }

  /**
   * Returns the data stored under the key, or null.
   */
  public Object getData(Object key) {
    return data.get(key);
  }

  /**
   * Returns the given border as an interval: the north and south borders are horizontal, the east
   * and west borders vertical.
   */
  public OrthogonalInterval createBorderInterval(PartitionCellBorder border) {
    switch (border) {
      case NORTH:
        return new OrthogonalInterval(getMinX(), getMaxX(), getMinY(), false);
      case SOUTH:
        return new OrthogonalInterval(getMinX(), getMaxX(), getMaxY(), false);
      case WEST:
        return new OrthogonalInterval(getMinY(), getMaxY(), getMinX(), true);
      default:
        return new OrthogonalInterval(getMinY(), getMaxY(), getMaxX(), true);
    }
  }

  @Override
  public String toString() {
    return "PartitionCell[" + getMinX() + ", " + getMinY() + ", " + getMaxX() + ", " + getMaxY() + "]";
  }
}
