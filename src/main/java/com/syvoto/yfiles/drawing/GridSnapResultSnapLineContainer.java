/*
 * Draws the part of a grid around a grid location that an item snapped to: the two grid axes
 * through the location, each spanning CELLS grid cells to either side, with a cross at every grid
 * point on them. The shapes are built in world coordinates; the creator of this container applies
 * the view transform to it.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.IGridConstraintProvider;
import com.syvoto.yfiles.input.SnapResult;
import com.syvoto.yfiles.system.Pen;

/**
 * Shows the grid of an {@link IGridConstraintProvider} around a snapped grid location.
 */
public class GridSnapResultSnapLineContainer extends SnapLineContainer {
  /**
   * Number of grid cells drawn on each side of the location, along both axes.
   */
  public static final int CELLS = 2;

  public GridSnapResultSnapLineContainer() {
  }

  /**
   * Rebuilds the grid axes through the given location.
   * @param context The render context in which the grid will be drawn.
   * @param provider The grid to show.
   * @param location The grid location, in world coordinates.
   */
  public void updateValues(IRenderContext context, IGridConstraintProvider<?> provider, PointD location) {
    getChildren().clear();
    Pen pen = getPen();
    if (pen == null || provider == null || location == null) {
      return;
    }
    // The horizontal grid width spaces the grid along x, the vertical one along y.
    double dx = provider.getHorizontalGridWidth();
    double dy = provider.getVerticalGridWidth();
    setSourcePoint(new PointD(location.x - CELLS * dx, location.y - CELLS * dy));
    setTargetPoint(new PointD(location.x + CELLS * dx, location.y + CELLS * dy));
    getChildren().add(createLine(pen, new PointD(getSourcePoint().x, location.y), new PointD(getTargetPoint().x, location.y)));
    getChildren().add(createLine(pen, new PointD(location.x, getSourcePoint().y), new PointD(location.x, getTargetPoint().y)));
    for (int i = -CELLS; i <= CELLS; i++) {
      getChildren().add(createCross(pen, new PointD(location.x + i * dx, location.y), getTemplateSize()));
      if (i != 0) {
        getChildren().add(createCross(pen, new PointD(location.x, location.y + i * dy), getTemplateSize()));
      }
    }
  }

  /**
   * A snap result does not carry the grid it snapped to, so there is no grid to show for it: the
   * shapes of a previous grid are removed.
   */
  @Override
  public void updateValues(IRenderContext context, SnapResult snapResult) {
    getChildren().clear();
  }
}
