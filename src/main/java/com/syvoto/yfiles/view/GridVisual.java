/*
 * Keeps a group of JavaFX nodes that draw a grid over the render context's clip, one node per grid
 * point, and leaves what each node looks like to createGridLineNode and updateGridLineNode.
 * populateGrid fills the group from scratch. updateGrid reuses the existing children in order,
 * creates nodes once they run out and trims any surplus. Both read spacing and origin from the
 * GridInfo and the pen from this object, so setGridInfo must be called before either.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;

import javafx.scene.Node;

/**
 * Class that draws the grid.
 */
abstract class GridVisual extends VisualGroup
{
  private Pen pen;
  private GridInfo gridInfo;

  public abstract double getStrokeWidth();

  public abstract GridStyle getGridStyle();

  public final Pen getPen() {
      return pen;
    }
  public final void setPen(Pen pen) {
        this.pen = pen;
    }

  public abstract Node createGridLineNode(
       IRenderContext renderContext,
       GridLineSpec gridLineSpec);

  /**
   * Receives existing children in child order; both grid methods ignore its return value, so it
   * must change the given node in place.
   */
  public abstract Node updateGridLineNode(
        Node node,
       IRenderContext renderContext,
       GridLineSpec gridLineSpec);

  GridInfo getGridInfo() {
     return gridInfo;
  }

  void setGridInfo(GridInfo newValue) {
    gridInfo = newValue;
  }

  public void populateGrid(IRenderContext renderContext) {
    // The flag is read once on entry; if it is set then, the loop stops after its first node, and
    // changes made during the call are not seen.
    final boolean interrupted = CanvasControl.interrupted;
    
    GridInfo info = this.getGridInfo();
    double gridXSpacing = info.getVerticalSpacing();
    double gridYSpacing = info.getHorizontalSpacing();
    Pen pen = this.getPen();

    double originX = info.getOrigin().getX();
    double originY = info.getOrigin().getY();

    RectD clip = renderContext.getClip();
    PointD topLeft = clip.getTopLeft();
    double clipWidth = clip.getWidth();
    double clipHeight = clip.getHeight();

    // Offset of the first column from the clip's left edge; left 25, origin 0, spacing 10 gives
    // -(25 % 10) = -5. A negative dividend keeps its sign in Java, so left -25 gives +5.
    double xStart = -((topLeft.getX() + originX) % gridYSpacing);
    double yStart = -((topLeft.getY() + originY) % gridXSpacing);

    double x = xStart;
    double y = yStart;

    // Goes row by row. A node is added before x grows, so after a row's first node no column lies
    // past clipWidth. The y test runs before y grows, so one row beyond clipHeight is still drawn:
    // yStart -5, spacing 10 and height 20 give rows -5, 5, 15 and 25.
    do {
      Node vline = createGridLineNode(
         renderContext, new GridLineSpec(pen, x, y));
      this.add(vline);
      x += gridYSpacing;
      if (x > clipWidth) {
        if (y > clipHeight) break;
        x = xStart;
        y += gridXSpacing;
      }
      if(interrupted) {
        break;
      }
    }
    while (true);
  }

  public void updateGrid(IRenderContext renderContext) {
    final boolean interrupted = CanvasControl.interrupted;
    
    IEnumerator<Node> children = Bridge.wrapIterator(
        CollectionExtensions.getEnumerator(this.getNullableChildren()));
    boolean noAliveChildren = false;

    GridInfo info = this.getGridInfo();
    double gridXSpacing = info.getVerticalSpacing();
    double gridYSpacing = info.getHorizontalSpacing();
    Pen pen = this.getPen();

    double originX = info.getOrigin().getX();
    double originY = info.getOrigin().getY();

    RectD clip = renderContext.getClip();
    PointD topLeft = clip.getTopLeft();
    double clipWidth = clip.getWidth();
    double clipHeight = clip.getHeight();

    double xStart = -((topLeft.getX() + originX) % gridYSpacing);
    double yStart = -((topLeft.getY() + originY) % gridXSpacing);

    double x = xStart;
    double y = yStart;

    do {
      // reuse the existing children first, create new nodes once they are used up
      if (noAliveChildren ||
        (noAliveChildren = !children.moveNext()
      )) {
        Node vline = createGridLineNode(
          renderContext, new GridLineSpec(pen, x, y));
        this.add(vline);
      }
      else {
          this.updateGridLineNode(
          children.current(), renderContext, new GridLineSpec(pen, x, y));
      }
      x += gridYSpacing;
      if (x > clipWidth) {
        if (y > clipHeight) {
          break;
        }
        x = xStart;
          y += gridXSpacing;
      }
      if(interrupted) {
        break;
      }
    }
    while (true);

    // The unvisited children are the tail of the list, so the code counts what the enumerator
    // still yields and removes that many from the end; 10 children for 6 points leave 4. Counting
    // ends before removal starts.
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

  static class GridLineSpec
  {
    Pen pen;
    double x;
    double y;

     GridLineSpec(Pen pen, double x, double y) {
      super();
      this.pen = pen;
      this.x = x;
      this.y = y;
    }
  }

  /**
   * Equality compares gridInfo and clip with equals and style by identity, so a null gridInfo or
   * clip makes equals throw.
   */
  static class GridKey
  {
    private GridInfo gridInfo;
    private GridStyle style;
    private RectD clip;

     GridKey(GridInfo gridInfo, GridStyle style, RectD clip) {
      super();
      this.gridInfo = gridInfo;
      this.style = style;
      this.clip = clip;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      GridKey gridKey = (GridKey) o;

      if (!gridInfo.equals(gridKey.gridInfo)) return false;
      if (style != gridKey.style) return false;
      return clip.equals(gridKey.clip);
    }
  }
}
