/*
 * The newer name of a swim lane. Besides the older lane settings it keeps, for each row of a
 * partition grid, the extent of the lane in that row: how wide the nodes of the lane in the row
 * are (the required extent) against the width the lane has (the available extent). An extent
 * whose required part is larger overflows the lane.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A swim lane of the layered layout, under the newer name.
 */
public class SwimlaneDescriptor extends com.syvoto.yfiles.layout.hierarchic.incremental.SwimLaneDescriptor {
  private final Map<RowDescriptor, RowExtent> rowExtents = new HashMap<RowDescriptor, RowExtent>();

  public SwimlaneDescriptor(Comparable clientObject) {
    super(clientObject);
  }

  public SwimlaneDescriptor(Object clientObject, Comparator comparator) {
    super(clientObject, comparator);
  }

  /**
   * Returns the extent of this lane in the given row.
   */
  RowExtent getRowExtent(RowDescriptor row) {
    RowExtent extent = rowExtents.get(row);
    if (extent == null) {
      extent = new RowExtent();
      rowExtents.put(row, extent);
    }
    extent.available = Math.max(getComputedLaneWidth(), getMinimumLaneWidth());
    return extent;
  }

  /**
   * Records that the nodes of this lane in the given row need the given width.
   */
  void recordRequiredWidth(RowDescriptor row, double requiredWidth) {
    RowExtent extent = getRowExtent(row);
    extent.required = Math.max(extent.required, requiredWidth);
  }

  /**
   * The extent of a lane in one row.
   */
  static final class RowExtent {
    private double required;
    private double available;

    /**
     * Returns the width the nodes of the lane in the row need.
     */
    double getRequiredWidth() {
      return required;
    }

    /**
     * Returns the width of the lane.
     */
    double getAvailableWidth() {
      return available;
    }
  }
}
