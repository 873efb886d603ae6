package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.Pen;

/**
 * The renderer keeps the edge and style it was last configured for. Every path, tangent and
 * visibility query reads that state.
 */
public class PolylineEdgeStyleRenderer extends PathBasedEdgeStyleRenderer<PolylineEdgeStyle> {
  public PolylineEdgeStyleRenderer() {
    super(PolylineEdgeStyle.class);
  }

  /**
   * Creates the geometric path for the current edge.
   * @return The path for rendering the edge.
   */
  @Override
  protected GeneralPath createPath() {
    IListEnumerable<IBend> Bends = getEdge().getBends();

    // self loops with fewer than two bends get the dedicated self loop path
    if ((getEdge().getSourcePort() == getEdge().getTargetPort() || (getEdge().getSourcePort().getOwner() instanceof INode && GraphExtensions.getSourceNode(getEdge()) == GraphExtensions.getTargetNode(getEdge()))) && Bends.size() < 2)
      return createSelfLoopPath(false);

    else {
      // The capacity is one point per bend plus the two port locations, e.g. 3 bends give 5
      // points.
      GeneralPath path = new GeneralPath(Bends.size() + 2);
      path.moveTo(GraphExtensions.getLocation(getEdge().getSourcePort()));

      // Both branches add the bends in list order. Only the way the list is walked differs with
      // its size.
      if (Bends.size() < 6) {
        for (int i = 0; i < Bends.size(); i++) {
          path.lineTo(Bends.getItem(i).getLocation());
        }
      } else {
        for (IBend b : Bends) {
          path.lineTo(b.getLocation());
        }
      }

      // The path always ends at the target port, so a straight edge has exactly one segment.
      path.lineTo(GraphExtensions.getLocation(getEdge().getTargetPort()));
      return path;
    }
  }

  /**
   * Returns the smoothing length from the style.
   * @return The smoothing length of the style.
   */
  @Override
  protected double getSmoothingLength() {
    return getStyle().getSmoothingLength();
  }

  @Override
  protected Pen getPen() {
    return getStyle().getPen();
  }

  /**
   * Returns the tangent at the given distance along the path, or null if no path has been created.
   * @param distance A distance value in the range between 0 and the path length.
   * @return The tangent at the given distance.
   */
  @Override
  public Tangent getTangent(double distance) {
    // This returns null until a path has been created for the current edge. Callers must handle
    // that.
    if (path != null)
      return path.getTangent(distance);
    else
      return null;
  }

  /**
   * Returns the tangent at the given position within the given segment of the path, or null if no path has been
   * created.
   * @param segmentIndex A segment index ranging from zero to the number of segments in the path - 1.
   * @param positionInSegment A value between 0 and 1 specifying the position within the path segment.
   * @return The tangent at the given position.
   */
  @Override
  public Tangent getTangent(int segmentIndex, double positionInSegment) {
    if (path != null)
      return path.getTangent(segmentIndex, positionInSegment);
    else
      return null;
  }

  /**
   * The test checks each straight segment against the clip instead of building the full path.
   */
  @Override
  public boolean isVisible(ICanvasContext context, RectD clip) {
    IPort src = getEdge().getSourcePort();
    IPort tgt = getEdge().getTargetPort();
    // Self loops and edges between ports of one owner go to the base test, because their drawn
    // shape is not the plain bend polyline.
    if (src == tgt || src.getOwner() == tgt.getOwner()) {
      return super.isVisible(context, clip);
    }

    PointD lastPoint = GraphExtensions.getLocation(src);
    // A source point inside the clip is enough, so no segment needs testing.
    if (clip.contains(lastPoint, 0.0)) {
      return true;
    }
    double lastX = lastPoint.x;
    double lastY = lastPoint.y;

    // Smoothing can pull the curve off the polyline, so the clip is widened by the smoothing
    // length on every side. Example: clip (0,0,100,50) with length 5 becomes (-5,-5,110,60).
    double len = getSmoothingLength();
    double cx = clip.x - len;
    double cy = clip.y - len;
    double cw = clip.width + len + len;
    double ch = clip.height + len + len;

    IListEnumerable<IBend> bends = getEdge().getBends();
    if (bends.size() < 8) {
      for (int i = 0; i < bends.size(); i++) {
        IBend b = bends.getItem(i);
        IPoint location = b.getLocation();
        double x = location.getX();
        double y = location.getY();
        // Each segment runs from the previous point, starting at the source port, to this bend.
        if (RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, lastX, lastY, x, y)) {
          return true;
        }
        lastX = x;
        lastY = y;
      }

        // The last segment joins the last bend, or the source if there are no bends, to the target
        // port.
        PointD lastPoint1 = GraphExtensions.getLocation(tgt);
        return RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, lastX, lastY, lastPoint1.x, lastPoint1.y);
    }

    // Same segment walk as above, using the iterator for longer bend lists.
    for (IBend b : bends) {
      IPoint location = b.getLocation();
      double x = location.getX();
      double y = location.getY();
      if (RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, lastX, lastY, x, y)) {
        return true;
      }
      lastX = x;
      lastY = y;
    }

    lastPoint = GraphExtensions.getLocation(tgt);
    return RectangleExtensions.rectangleIntersectsLine(cx, cy, cw, ch, lastX, lastY, lastPoint.x, lastPoint.y);
  }

  @Override
  public int getSegmentCount() {
    // This relies on a path having been created already. Unlike getTangent, there is no null check
    // here.
    return this.path.getSegmentCount();
  }

  @Override
  protected IArrow getTargetArrow() {
    return getStyle().getTargetArrow();
  }

  @Override
  protected IArrow getSourceArrow() {
    return getStyle().getSourceArrow();
  }
}
