/*
 * Draws a grid as full-length vertical and horizontal lines across the visible clip. addGridLines
 * creates a vertical line per column and then a horizontal line per row. updateGridLines walks the
 * existing children in that same order and reuses them, creating lines once the children run out
 * and dropping leftovers at the end. A reused child may switch between vertical and horizontal,
 * which is why updateLineVisual resets every coordinate.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.yfiles.canvas.GridInfo;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.Node;
import javafx.scene.shape.Line;

final class LinesGridRenderer extends GridRenderer {
  @Override public double getThickness() {
    return 1.5;
  }

  @Override public GridStyle getStyle() {
    return GridStyle.LINES;
  }

  @Override public Node createLineVisual(IRenderContext context, GridTile tile) {
    if (tile instanceof GridLineSpec) {
      RectD clip = context.getClip();
      // Line ends come from the clip corners converted to view coordinates, so each line spans the
      // visible area.
      PointD topLeft = context.toViewCoordinates(clip.getTopLeft());
      PointD bottomRight = context.toViewCoordinates(clip.getBottomRight());
      GridLineSpec lineSpec = (GridLineSpec)tile;

      Line line;
      if (lineSpec.vertical) {
        //Vertical line
        line = new Line(0, topLeft.getY(), 0, bottomRight.getY());
        line.setLayoutX(tile.x);

      } else {
        //Horizontal line
        line = new Line(topLeft.getX(), 0, bottomRight.getX(), 0);
        line.setLayoutY(tile.y);
      }
      line.getTransforms().add(context.getViewTransform());
      lineSpec.pen.styleShape(line);
      return line;
    }
    // Tiles that are not GridLineSpec produce no visual.
    return null;
  }

  @Override public Node updateLineVisual(Node lineVisual, IRenderContext context, GridTile tile) {
    if (lineVisual instanceof Line && tile instanceof GridLineSpec) {
      RectD clip = context.getClip();
      Line line = (Line) lineVisual;
      PointD topLeft = context.toViewCoordinates(clip.getTopLeft());
      PointD bottomRight = context.toViewCoordinates(clip.getBottomRight());
      GridLineSpec lineSpec = (GridLineSpec)tile;

      // Both orientations set all start, end and layout values, because a recycled line may have
      // had the other orientation.
      if (lineSpec.vertical) {
        //Vertical line
        line.setStartY(topLeft.getY());
        line.setEndY(bottomRight.getY());
        line.setStartX(0);
        line.setEndX(0);
        line.setLayoutX(tile.x);
        line.setLayoutY(0);

      } else {
        //Horizontal line
        line.setStartY(0);
        line.setEndY(0);
        line.setStartX(topLeft.getX());
        line.setEndX(bottomRight.getX());
        line.setLayoutY(tile.y);
        line.setLayoutX(0);
      }
      line.getTransforms().clear();
      line.getTransforms().add(context.getViewTransform());
      lineSpec.pen.styleShape(line);
      return line;
    }
    return lineVisual;
  }

  @Override public void addGridLines(IRenderContext ctx) {
    GridInfo gridInfo = getGridInfo();
    double verticalSpacing = gridInfo.getVerticalSpacing();
    double horizontalSpacing = gridInfo.getHorizontalSpacing();
    Pen pen = getPen();

    double ox = gridInfo.getOrigin().getX();
    double oy = gridInfo.getOrigin().getY();

    RectD clip = ctx.getClip();
    PointD topLeft = clip.getTopLeft();
    double maxX = clip.getWidth();
    double maxY = clip.getHeight();

    // Java's remainder keeps the sign of the dividend, so the first line starts at or left of the
    // clip origin. For a clip left of 25, origin 0 and spacing 10, startx is -5.
    double startx = -((topLeft.getX() + ox) % horizontalSpacing);
    double starty = -((topLeft.getY() + oy) % verticalSpacing);

    double x = startx;
    double y = starty;
    // The do-while always adds at least one line and stops after the first position beyond the
    // clip width.
    do {
      Node child = createLineVisual(ctx, new GridLineSpec(pen, x, y, true));
      add(child);
      x += horizontalSpacing;
    } while (!(x > maxX));
    do {
      Node child = createLineVisual(ctx, new GridLineSpec(pen, x, y, false));
      add(child);
      y += verticalSpacing;
    } while (!(y > maxY));
  }

  @Override public void updateGridLines(IRenderContext ctx) {
    // Enumerates the existing children in creation order, so vertical lines are matched first and
    // horizontal lines after them.
    Enumerator enumerator = Bridge.wrapIterator(CollectionExtensions.getEnumerator(getNullableChildren()));
    // becomes true once all existing children have been reused
    boolean removeSuperfluous = false;

    GridInfo gridInfo = getGridInfo();
    double verticalSpacing = gridInfo.getVerticalSpacing();
    double horizontalSpacing = gridInfo.getHorizontalSpacing();
    Pen pen = getPen();

    double ox = gridInfo.getOrigin().getX();
    double oy = gridInfo.getOrigin().getY();

    RectD clip = ctx.getClip();
    PointD topLeft = clip.getTopLeft();
    double maxX = clip.getWidth();
    double maxY = clip.getHeight();

    double startx = -((topLeft.getX() + ox) % horizontalSpacing);
    double starty = -((topLeft.getY() + oy) % verticalSpacing);

    double x = startx;
    double y = starty;
    do {
      // After the first missing child, every later line is created, because the flag stops any
      // further moveNext calls.
      if (!removeSuperfluous && enumerator.moveNext()) {
        Node exisittingChild = (Node) enumerator.current();
        updateLineVisual(exisittingChild, ctx, new GridLineSpec(pen, x, y, true));
      } else {
        removeSuperfluous = true;
        Node child = createLineVisual(ctx, new GridLineSpec(pen, x, y, true));
        add(child);
      }
      x += horizontalSpacing;
    } while (!(x > maxX));
    do {
      if (!removeSuperfluous && enumerator.moveNext()) {
        Node exisittingChild = (Node) enumerator.current();
        updateLineVisual(exisittingChild, ctx, new GridLineSpec(pen, x, y, false));
      } else {
        removeSuperfluous = true;
        Node child = createLineVisual(ctx, new GridLineSpec(pen, x, y, false));
        add(child);
      }
      y += verticalSpacing;
    } while (!(y > maxY));

    // Counts the children left over and removes that many from the end, where the unused ones sit.
    if (!removeSuperfluous) {
      int superflous = 0;
      while (enumerator.moveNext()) {
        superflous++;
      }
      while (superflous > 0) {
        superflous--;
        getNullableChildren().remove(getNullableChildren().size() - 1);
      }
    }
  }

  /**
   * A grid tile that also records whether the line is vertical or horizontal.
   */
  static class GridLineSpec extends GridTile {
    boolean vertical;

    GridLineSpec(Pen pen, double x, double y, boolean vertical) {
      super(pen, x, y);
      this.vertical = vertical;
    }
  }
}
