/*
 * The area a partial component is placed in. While the region is active, the placement search
 * accepts only positions whose component lies inside the bounds; an inactive region does not
 * restrict the search, and the component is moved into the bounds afterwards. prepare turns the
 * bounds into the area, in grid cells, that the center of a component of the given size may take,
 * and the search radius that covers it.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

class PlacementRegion {

  /**
   * The bounds of the region, or null for a region without bounds, which accepts every position.
   */
  final YRectangle bounds;

  /**
   * Whether the search keeps the component inside the bounds.
   */
  boolean active;

  // the area the center of the component may take, in grid cells
  private double minX;
  private double minY;
  private double maxX;
  private double maxY;
  private int limit = Integer.MAX_VALUE;

  PlacementRegion(YRectangle bounds, boolean active) {
    this.bounds = bounds;
    this.active = active;
  }

  void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Computes, for a component with the given bounding box, the grid area its center may take and
   * the search radius, in grid cells, that reaches every point of that area from the component's
   * current center.
   */
  void prepare(YRectangle component, double gridSize) {
    if (bounds == null) {
      limit = Integer.MAX_VALUE;
      return;
    }
    double halfWidth = 0.5 * component.getWidth();
    double halfHeight = 0.5 * component.getHeight();
    minX = (bounds.getX() + halfWidth) / gridSize;
    maxX = (bounds.getX() + bounds.getWidth() - halfWidth) / gridSize;
    minY = (bounds.getY() + halfHeight) / gridSize;
    maxY = (bounds.getY() + bounds.getHeight() - halfHeight) / gridSize;
    double cx = (component.getX() + halfWidth) / gridSize;
    double cy = (component.getY() + halfHeight) / gridSize;
    double dx = Math.max(Math.abs(cx - minX), Math.abs(cx - maxX));
    double dy = Math.max(Math.abs(cy - minY), Math.abs(cy - maxY));
    limit = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy)) + 1;
  }

  /**
   * Whether the prepared component cannot lie inside the bounds at all.
   */
  boolean isBlocking() {
    return bounds != null && (maxX < minX || maxY < minY);
  }

  /**
   * Returns the search radius, in grid cells, found by the last prepare.
   */
  int getLimit() {
    return limit;
  }

  /**
   * Whether the search may put the center of the prepared component at the given grid point.
   */
  boolean accepts(YPoint center) {
    if (!active || bounds == null) {
      return true;
    }
    return center.getX() >= minX && center.getX() <= maxX && center.getY() >= minY && center.getY() <= maxY;
  }
}
