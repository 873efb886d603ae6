/*
 * Draws the grid as full-length lines: one vertical line per column spanning the clip's height and
 * one horizontal line per row spanning its width. populateGrid and updateGrid replace the base
 * versions with two passes, columns first and then rows, and both pass LineGridLineSpec objects to
 * the factory methods here. Each line takes its length from the clip corners converted by
 * toViewCoordinates and its position from layoutX or layoutY. The view transform is its only
 * transform.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;

import javafx.scene.Node;
import javafx.scene.shape.Line;

final class LineGridVisual extends GridVisual
{
  @Override
  public double getStrokeWidth() {
    return 1.5;
  }

  @Override
  public GridStyle getGridStyle() {
    return GridStyle.LINES;
  }

  @Override
  public Node createGridLineNode(
        IRenderContext renderContext,
        GridLineSpec gridLineSpec) {
    // Only LineGridLineSpec carries the orientation; any other spec yields null.
    if (gridLineSpec instanceof LineGridLineSpec) {
      final RectD clip = renderContext.getClip();
      final PointD topLeft = renderContext.toViewCoordinates(clip.getTopLeft());
      final PointD bottomRight = renderContext.toViewCoordinates(clip.getBottomRight());

      final LineGridLineSpec lineSpec = (LineGridLineSpec)gridLineSpec;
      if (lineSpec.vertical) {
        // Vertical line: x is fixed at 0 and moved to its column by layoutX, and y spans the
        // clip's top to bottom in view coordinates.
        Line line = new Line(0, topLeft.getY(), 0, bottomRight.getY());
        line.setLayoutX(gridLineSpec.x);
        if (!CanvasControl.interrupted) {
          line.getTransforms().add(renderContext.getViewTransform());
          lineSpec.pen.styleShape(line);
          return line;
        }
      }
      Line line = new Line(topLeft.getX(), 0, bottomRight.getX(), 0);
      line.setLayoutY(gridLineSpec.y);
      line.getTransforms().add(renderContext.getViewTransform());
      lineSpec.pen.styleShape(line);
      return line;
    }
    return null;
  }

  @Override
  public Node updateGridLineNode(
        Node node,
        IRenderContext renderContext,
        GridLineSpec gridLineSpec) {
    // A node that is not a Line, or a spec of the base type, is returned untouched.
    if (node instanceof Line && gridLineSpec instanceof LineGridLineSpec) {
      final RectD clip = renderContext.getClip();
      final Line line = (Line)node;
      final PointD topLeft = renderContext.toViewCoordinates(clip.getTopLeft());
      final PointD bottomRight = renderContext.toViewCoordinates(clip.getBottomRight());

      final LineGridLineSpec lineSpec = (LineGridLineSpec)gridLineSpec;
      // Every coordinate and both layout offsets are set, not only the changed ones, because
      // updateGrid hands out children in order across both passes and a reused line may have been
      // horizontal before.
      if (lineSpec.vertical) {
        line.setStartY(topLeft.getY());
        line.setEndY(bottomRight.getY());
        line.setStartX(0);
        line.setEndX(0);
        line.setLayoutX(gridLineSpec.x);
        line.setLayoutY(0);
        if (!CanvasControl.interrupted) {
          // Clearing first stops a reused line from stacking one more view transform on each
          // update.
          line.getTransforms().clear();
          line.getTransforms().add(renderContext.getViewTransform());
          lineSpec.pen.styleShape(line);
          return line;
        }
      }
      // Horizontal line, the mirror of the vertical case; layoutX is reset to 0 in case the line
      // was vertical before.
      line.setStartY(0);
      line.setEndY(0);
      line.setStartX(topLeft.getX());
      line.setEndX(bottomRight.getX());
      line.setLayoutY(gridLineSpec.y);
      line.setLayoutX(0);
      line.getTransforms().clear();
      line.getTransforms().add(renderContext.getViewTransform());
      lineSpec.pen.styleShape(line);
      return line;
    }
    return node;
  }

  @Override
  public void populateGrid(IRenderContext renderContext) {
    final boolean interrupted = CanvasControl.interrupted;
      
    final GridInfo info = this.getGridInfo();
    final double gridXSpacing = info.getVerticalSpacing();
    final double gridYSpacing = info.getHorizontalSpacing();
    final Pen pen = this.getPen();

    final double originX = info.getOrigin().getX();
    final double originY = info.getOrigin().getY();

    final RectD clip = renderContext.getClip();
    final PointD topLeft = clip.getTopLeft();
    final double clipWidth = clip.getWidth();
    final double clipHeight = clip.getHeight();

    // Same start offsets as the base class: the horizontal spacing steps the columns and the
    // vertical spacing steps the rows.
    final double xStart = -((topLeft.getX() + originX) % gridYSpacing);
    final double yStart = -((topLeft.getY() + originY) % gridXSpacing);

    double x = xStart;
    double y = yStart;

    // A line is added before x grows, so every line after the first lies at or before clipWidth;
    // xStart -5, spacing 10 and width 30 give lines at -5, 5, 15 and 25. At least one line is
    // always added, and only one if the flag was set on entry.
    do {
      Node vline = createGridLineNode(
          renderContext, new LineGridLineSpec(pen, x, y, true));
      this.add(vline);
      x += gridYSpacing;
    }
    while (!(x > clipWidth) && !interrupted);

    // Rows start again from yStart. The x passed here is already past the clip, and horizontal
    // lines ignore it.
    do {
      Node hline = createGridLineNode(
          renderContext, new LineGridLineSpec(pen, x, y, false));
      this.add(hline);
      y += gridXSpacing;
    }
    while (!(y > clipHeight) && !interrupted);
  }

  @Override
  public void updateGrid(IRenderContext renderContext) {
    final boolean interrupted = CanvasControl.interrupted;

    final IEnumerator<Node> children = Bridge.wrapIterator(
        CollectionExtensions.getEnumerator(this.getNullableChildren()));
    boolean noAliveChildren = false;

    final GridInfo info = this.getGridInfo();
    final double gridXSpacing = info.getVerticalSpacing();
    final double gridYSpacing = info.getHorizontalSpacing();
    final Pen pen = this.getPen();

    final double originX = info.getOrigin().getX();
    final double originY = info.getOrigin().getY();

    final RectD clip = renderContext.getClip();
    final PointD topLeft = clip.getTopLeft();
    final double clipWidth = clip.getWidth();
    final double clipHeight = clip.getHeight();

    final double xStart = -((topLeft.getX() + originX) % gridYSpacing);
    final double yStart = -((topLeft.getY() + originY) % gridXSpacing);

    double x = xStart;
    double y = yStart;

    // Columns take the first children in order. New lines are added once the children run out, and
    // the flag then blocks any further moveNext calls.
    do {
      // reuse the existing children first, create new lines once they are used up
      if (noAliveChildren ||
        (noAliveChildren = !children.moveNext()
      )) {
        Node vline = createGridLineNode(
          renderContext, new LineGridLineSpec(pen, x, y, true));
        this.add(vline);
      }
      else {
          this.updateGridLineNode(
          children.current(), renderContext, new LineGridLineSpec(pen, x, y, true));
      }
      x += gridYSpacing;
    }
    while (!(x > clipWidth) && !interrupted);

    // Rows continue with the same enumerator, so when the column count changes, some children
    // switch from column to row or back.
    do {
      if (noAliveChildren ||
        (noAliveChildren = !children.moveNext()
     )) {
        final Node hline = createGridLineNode(
          renderContext, new LineGridLineSpec(pen, x, y, false));
        this.add(hline);
      }
        else {
          final LineGridLineSpec initLineSpec = new LineGridLineSpec(pen, x, y, false);
          final Node node = children.current();
          this.updateGridLineNode(node, renderContext, initLineSpec);
        }

      y += gridXSpacing;
    }
    while (!(y > clipHeight) && !interrupted);

    // As in the base class, the unvisited tail is counted and then removed from the end; 12
    // children for 4 columns and 5 rows leave 3 to remove.
    if (!noAliveChildren) {
      int childrenCount = 0;
      while (children.moveNext()) {
        childrenCount++;
        if(interrupted) {
          return;
        }
      }
      while (childrenCount > 0) {
        childrenCount--;
        this.getNullableChildren().remove(this.getNullableChildren().size() - 1);
        if (interrupted) {
          return;
        }
      }
    }
  }

  /**
   * Adds the orientation: vertical lines use only x, horizontal lines only y.
   */
  static class LineGridLineSpec extends GridVisual.GridLineSpec
  {
    boolean vertical;

     LineGridLineSpec(Pen pen, double x, double y, boolean vertical) {
      super(pen, x, y);
      this.vertical = vertical;
    }
  }
}
