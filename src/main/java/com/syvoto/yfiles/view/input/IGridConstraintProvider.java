package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Implementation of this interface may provide grid constraints.
 * 
 * @param <T> The type this provider is responsible for.
 */
public interface IGridConstraintProvider<T> {
  /**
   * Returns the horizontal grid width.
   */
  public double getHorizontalGridWidth();

  /**
   * Returns the vertical grid width.
   */
  public double getVerticalGridWidth();

  /**
   * Returns the grid's origin as a coordinate
   * base for grid line positions.
   */
  public PointD getGridOrigin();

  /**
   * Snaps the given {@link IMutablePoint} to the grid.
   * The point is assumed to be in world coordinates.
   */
  public boolean snapToGrid(IInputModeContext context, T item, IMutablePoint location, SnapPolicy horizontalPolicy, SnapPolicy verticalPolicy);
}
