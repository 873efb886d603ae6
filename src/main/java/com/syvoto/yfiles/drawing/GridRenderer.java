/*
 * Abstract container that fills the clip of a render context with a repeating grid of tile visuals
 * built by subclasses. addGridLines and updateGridLines both derive a start offset from the clip
 * location and the grid origin, then walk positions row by row at the grid spacings. Each position
 * goes with the pen as a GridTile to createLineVisual or updateLineVisual. updateGridLines reuses
 * existing children in order, appends new ones when they run out, and trims surplus ones from the
 * end. Both require the grid info to be set first.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.GridInfo;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.Node;

/**
 * Creates the intersecting grid lines.
 */
abstract class GridRenderer extends CanvasContainer {

  /**
   * Holds the pen for grid lines.
   */
  private Pen pen;

  /**
   * Gets the thickness of the lines.
   * @return the thickness.
   */
  public abstract double getThickness();

  /**
   * Gets the style to describe the structure of the grid.
   * @return the grid style.
   */
  public abstract GridStyle getStyle();

  /**
   * Gets the pen for grid lines.
   */
  public final Pen getPen() {
    return this.pen;
  }

  /**
   * Sets the pen for grid lines.
   */
  public final void setPen(Pen value) {
    this.pen = value;
  }

  public abstract Node createLineVisual(IRenderContext context, GridTile tile);

  public abstract Node updateLineVisual(Node oldNode, IRenderContext context, GridTile tile);

  /**
   * Holds the grid info.
   */
  private GridInfo gridInfo;

  /**
   * Gets the grid info for this renderer.
   */
  GridInfo getGridInfo() {
    return this.gridInfo;
  }

  /**
   * Sets the grid info for this renderer.
   */
  void setGridInfo(GridInfo value) {
    this.gridInfo = value;
  }


  /**
   * Adds the newly created grid lines to this visual tree node.
   * @param context the render context
   */
  public void addGridLines(IRenderContext context) {
    double spaceY = getGridInfo().getVerticalSpacing();
    double spaceX = getGridInfo().getHorizontalSpacing();
    Pen pen = getPen();
    double originX = getGridInfo().getOrigin().getX();
    double originY = getGridInfo().getOrigin().getY();
    RectD clip = context.getClip();
    PointD location = clip.getTopLeft();
    // The clip's width and height, not its right and bottom edges, serve as the loop bounds.
    double endX = clip.getWidth();
    double endY = clip.getHeight();
    // The negated remainder puts the first tile at or before zero, e.g. clip x 25, origin 0,
    // spacing 10 gives offset -5; a negative sum such as -25 gives a remainder of -5 and a start
    // of 5.
    double offsetX = -((location.getX() + originX) % spaceX);
    double offsetY = -((location.getY() + originY) % spaceY);

    // Tiles are placed row by row; the row that first passes endY is still drawn
    double x = offsetX;
    double y = offsetY;
    // Each row holds tiles at x values up to endX, and the loop ends after the first row whose y
    // exceeds endY. Both spacings must be positive, otherwise x never passes endX and the loop
    // does not end.
    while (true) {
      this.add(createLineVisual(context, new GridTile(pen, x, y)));
      x += spaceX;
      if (x > endX) {
        if (y > endY) {
          return;
        }
        x = offsetX;
        y += spaceY;
      }
    }
  }

  /**
   * Update existing grid lines.
   * @param context the render context
   */
  public void updateGridLines(IRenderContext context) {
    // Children are consumed in order, so the n-th child is updated with the n-th grid position of
    // this pass.
    Enumerator it = Bridge.wrapIterator(CollectionExtensions.getEnumerator(this.getNullableChildren()));
    boolean exhausted = false;

    double spaceY = getGridInfo().getVerticalSpacing();
    double spaceX = getGridInfo().getHorizontalSpacing();
    Pen pen = getPen();
    double originX = getGridInfo().getOrigin().getX();
    double originY = getGridInfo().getOrigin().getY();
    RectD clip = context.getClip();
    PointD location = clip.getTopLeft();
    double endX = clip.getWidth();
    double endY = clip.getHeight();
    double offsetX = -((location.getX() + originX) % spaceX);
    double offsetY = -((location.getY() + originY) % spaceY);

    // Existing children are updated first; new ones are added once they run out
    double x = offsetX;
    double y = offsetY;
    int index = 0;
    while (true) {
      // Once the enumerator runs out, exhausted stops further moveNext calls and every later tile
      // is appended instead.
      if (!exhausted && it.moveNext()) {
        Node oldNode = (Node) it.current();
        Node newNode = updateLineVisual(oldNode, context, new GridTile(pen, x, y));
        if (newNode != oldNode) {
          this.getNullableChildren().set(index, newNode);
        }
        index++;
      } else {
        exhausted = true;
        this.add(createLineVisual(context, new GridTile(pen, x, y)));
      }
      x += spaceX;
      if (x > endX) {
        if (y > endY) {
          break;
        }
        x = offsetX;
        y += spaceY;
      }
    }

    // Counts the children left after the last position and removes that many from the end, e.g. 12
    // children for 9 positions removes the last 3.
    if (!exhausted) {
      int remove = 0;
      while (it.moveNext()) {
        remove++;
      }

      while (remove > 0) {
        remove--;
        this.getNullableChildren().remove(this.getNullableChildren().size() - 1);
      }
    }
  }

  /**
   * Position and pen of one grid cell, passed to the subclass visual methods.
   */
  static class GridTile {
    Pen pen;
    double x;
    double y;

    GridTile(Pen pen, double x, double y) {
      this.pen = pen;
      this.x = x;
      this.y = y;
    }
  }


  /**
   * Compares grid info and bounds with equals but style by identity; all three fields must be
   * non-null for the comparison to succeed.
   */
  static class GridKey {
    private GridInfo gridInfo;
    private GridStyle style;
    private RectD bounds;

    GridKey(GridInfo gridInfo, GridStyle style, RectD bounds) {
      this.gridInfo = gridInfo;
      this.style = style;
      this.bounds = bounds;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || getClass() != obj.getClass())
        return false;

      GridKey gridKey = (GridKey) obj;
      if (!gridInfo.equals(gridKey.gridInfo))
        return false;
      if (style != gridKey.style)
        return false;
      if (!bounds.equals(gridKey.bounds))
        return false;

      return true;
    }
  }
}
