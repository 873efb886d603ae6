package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.system.Pen;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the edges of {@link IPolylineEdgeStyle}s as straight segments from the source port through
 * the bends to the target port. With a smoothing length above 0 the corners at the bends are
 * rounded: each segment is shortened by up to that length, at most half its length, and the
 * corner is drawn as a quadratic curve around the bend.
 */
public class PolylineEdgeStyleRenderer extends PathBasedEdgeStyleRenderer<IPolylineEdgeStyle> {
  public PolylineEdgeStyleRenderer() {
    super(IPolylineEdgeStyle.class);
  }

  @Override
  protected GeneralPath createPath() {
    IEdge edge = getItem();
    List<PointD> points = new ArrayList<PointD>();
    points.add(toPointD(edge.getSourcePort().getLocation()));
    for (IBend bend : edge.getBends()) {
      points.add(toPointD(bend.getLocation()));
    }
    points.add(toPointD(edge.getTargetPort().getLocation()));

    GeneralPath path = new GeneralPath(points.size() + 1);
    double smoothing = getStyle().getSmoothing();
    path.moveTo(points.get(0));
    for (int i = 1; i < points.size() - 1; i++) {
      PointD previous = points.get(i - 1);
      PointD corner = points.get(i);
      PointD next = points.get(i + 1);
      if (smoothing > 0) {
        double before = Math.min(smoothing, distance(previous, corner) * 0.5);
        double after = Math.min(smoothing, distance(corner, next) * 0.5);
        path.lineTo(towards(corner, previous, before));
        path.quadTo(corner, towards(corner, next, after));
      } else {
        path.lineTo(corner);
      }
    }
    path.lineTo(points.get(points.size() - 1));
    return path;
  }

  private static PointD toPointD(IPoint point) {
    return new PointD(point.getX(), point.getY());
  }

  private static double distance(PointD a, PointD b) {
    double dx = b.x - a.x;
    double dy = b.y - a.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the point at the given distance from the start towards the end.
   */
  private static PointD towards(PointD start, PointD end, double length) {
    double d = distance(start, end);
    if (d == 0) {
      return start;
    }
    return new PointD(start.x + (end.x - start.x) * length / d, start.y + (end.y - start.y) * length / d);
  }

  @Override
  protected Pen getPen() {
    return getStyle().getPen();
  }

  @Override
  protected IArrow getSourceArrow() {
    return getStyle().getSourceArrow();
  }

  @Override
  protected IArrow getTargetArrow() {
    return getStyle().getTargetArrow();
  }
}
