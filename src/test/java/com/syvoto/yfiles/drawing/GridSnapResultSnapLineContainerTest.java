/*
 * Checks the lines that GridSnapResultSnapLineContainer builds for a grid around a location, and
 * that all its children go away when the pen is removed. GRID supplies only spacing and origin,
 * and its snapToGrid always returns false.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.IGridConstraintProvider;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.SnapPolicy;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

import org.junit.jupiter.api.Test;

class GridSnapResultSnapLineContainerTest {
  /**
   * The grid has its origin at (0, 0), a horizontal spacing of 10 and a vertical spacing of 20.
   */
  private static final IGridConstraintProvider<Object> GRID = new IGridConstraintProvider<Object>() {
    public double getHorizontalGridWidth() {
      return 10;
    }

    public double getVerticalGridWidth() {
      return 20;
    }

    public PointD getGridOrigin() {
      return PointD.getOrigin();
    }

    public boolean snapToGrid(IInputModeContext context, Object item, IMutablePoint location, SnapPolicy horizontalPolicy, SnapPolicy verticalPolicy) {
      return false;
    }
  };

  @Test
  void drawsTheGridAxesThroughTheLocation() {
    GridSnapResultSnapLineContainer container = new GridSnapResultSnapLineContainer();
    container.setPen(new Pen(Color.RED, 1));
    container.updateValues(null, GRID, new PointD(100, 50));
    // two axes and a cross at each of the 9 grid points on them
    assertEquals(11, container.getChildren().size());
    Line horizontal = (Line)container.getChildren().get(0);
    Line vertical = (Line)container.getChildren().get(1);
    // At (100, 50) the horizontal axis runs from 80 to 120, two widths of 10 each way, and the
    // vertical axis from 10 to 90, two widths of 20 each way. That gives 5 points on each axis,
    // sharing the centre, so 9 points in all.
    assertEquals(80, horizontal.getStartX(), 1e-9);
    assertEquals(120, horizontal.getEndX(), 1e-9);
    assertEquals(10, vertical.getStartY(), 1e-9);
    assertEquals(90, vertical.getEndY(), 1e-9);

    // without a pen the grid is removed, not kept from the previous update
    container.setPen(null);
    container.updateValues(null, GRID, new PointD(0, 0));
    assertTrue(container.getChildren().isEmpty());
  }
}
