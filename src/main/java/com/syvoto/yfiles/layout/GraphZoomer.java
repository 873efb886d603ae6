package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Point2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Layouter stage that calculates locally differentiating zooms for a graph.
 * 
 * <p>
 * This layout stage provides methods to perform a locally differentiating
 * zoom for a graph.
 * </p>
 */
public class GraphZoomer implements ILayouter
{
  /**
   * Zooms run in insertion order, and each one works on the position the previous one produced.
   */
  private List zooms = new ArrayList();

  /**
   * Adds a radially symmetric zoom for the given parameters.
   */
  public void addRadialZoom(final YPoint center, double innerRadius,
      double outerRadius, double zoomFactor)
  {
    zooms.add(new RadialZoom(center, innerRadius, outerRadius, zoomFactor));
  }

  /**
   * Adds a rectangular zoom for the given parameters.
   */
  public void addRectangularZoom(final YPoint center, double innerRadius,
      double outerRadius, double scaleY, double zoomFactor)
  {
    zooms.add(new RectangularZoom(center, innerRadius, outerRadius, scaleY,
        zoomFactor));
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.ILayouter#canLayout(com.syvoto.yfiles.layout.LayoutGraph)
   */
  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /* (non-Javadoc)
   * @see com.syvoto.yfiles.layout.ILayouter#doLayout(com.syvoto.yfiles.layout.LayoutGraph)
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    // One point is reused for every node. Only node centers move, and node sizes stay as they are.
    Point2D.Double p = new Point2D.Double();
    // apply all zoom operations (sequentially)
    for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok();) {
      p.x = graph.getCenterX(nodes.node());
      p.y = graph.getCenterY(nodes.node());
      // Order matters, because a later zoom measures distances from the already-zoomed position.
      for (int i = 0, n = zooms.size(); i < n; ++i) {
        ((IZoom)zooms.get(i)).modifyPosition(p);
      }
      graph.setCenter(nodes.node(), p.x, p.y);
      // The cursor is advanced by hand at the end of the body, since the loop header has no update
      // step.
      nodes.next();
    }
  }
  
  /**
   * Performs a differential radial zoom with the given parameters on a graph.
   */
  public final static void zoomRadial(LayoutGraph graph, double centerX,
      double centerY, double innerRadius, double outerRadius, double zoomFactor)
  {
    zoom(graph, new RadialZoom(new YPoint(centerX, centerY), innerRadius,
        outerRadius, zoomFactor));
  }

  /**
   * Performs a differential rectangular zoom with the given parameters on a graph.
   */
  public final static void zoomRectangular(LayoutGraph graph, double centerX,
      double centerY, double innerRadius, double outerRadius, double scaleY, double zoomFactor)
  {
    zoom(graph, new RectangularZoom(new YPoint(centerX, centerY), innerRadius,
        outerRadius, scaleY, zoomFactor));
  }
  
  /**
   * Performs a differential zoom modification on a graph.
   */
  public final static void zoom(LayoutGraph graph, IZoom zoom) {
    Point2D.Double p = new Point2D.Double();
    // Same per-node pass as doLayout, but with a single zoom that is not kept in the list.
    for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok();) {
      p.x = graph.getCenterX(nodes.node());
      p.y = graph.getCenterY(nodes.node());
      zoom.modifyPosition(p);
      graph.setCenter(nodes.node(), p.x, p.y);
      nodes.next();
    }
  }

  /**
   * Differential zoom operation interface.
   */
  public static interface IZoom {
    /**
     * Modifies the coordinates in <code>reusePoint</code>.
     * By convention, the x and y coordinates of the given point contain the original
     * coordinates on entry to the method, and the computed coordinates on exit.
     * 
     * @param reusePoint the point whose coordinates are modified
     */
    public void modifyPosition(Point2D.Double reusePoint);
  }
  
  /**
   * Implementation of a radially symmetric zoom with a spline-interpolated
   * zoom factor. The zoom factor is determined by a parabola that is used on
   * the outer boundary of the transition region in an extrapolation fashion.
   */
  private final static class RadialZoom implements IZoom
  {
    private YPoint center;
    private double innerRadius;
    private double outerRadius;
    private double factor;
    private double curvature;
    private double offset;
    private double aspectRatio;
    
    public RadialZoom(final YPoint center, double innerRadius, 
        double outerRadius, double zoomFactor)
    {
      // An aspect ratio of 1 makes the zoom region a circle.
      this(center, innerRadius, outerRadius, 1, zoomFactor);
    }
    
    public RadialZoom(final YPoint center, double innerRadius, 
        double outerRadius, double aspectRatio, double zoomFactor)
    {
      this.center = center;
      this.innerRadius = innerRadius;
      this.outerRadius = outerRadius;
      this.factor = zoomFactor;
      this.aspectRatio = aspectRatio;
      // Slope of the transition curve is factor - 2*curvature*(r - innerRadius); this curvature
      // makes it exactly 1 at outerRadius, so the outer area joins with no kink. Example: inner
      // 10, outer 20, factor 3 gives curvature 2/20 = 0.1.
      this.curvature = (zoomFactor-1) / (2*(outerRadius - innerRadius));
      // Offset is the transition curve's value at outerRadius, so the outer area continues it
      // without a jump. With inner 10, outer 20, factor 3: 60 - 0.1*100 = 50, so r = 30 maps to
      // 60.
      this.offset = outerRadius*zoomFactor - curvature*(outerRadius-innerRadius)*(outerRadius-innerRadius);
    }
    
    @Override
    public final void modifyPosition(Point2D.Double p) {
      double x = p.x - center.x;
      // Dividing y by aspectRatio turns the elliptic region into a circle. Line 171 multiplies it
      // back.
      double y = (p.y - center.y)/aspectRatio;
      double r = Math.sqrt(x*x + y*y);
      // The center maps to itself, and returning here avoids dividing by r == 0 below.
      if (r == 0) {
        return;
      }
      double newR;
      if (r < innerRadius) {
        // inner zoom circle
        newR = r * factor;
      }
      else if (r < outerRadius) {
        // spline-interpolated curve from hi-zoom to no-zoom
        newR = r * factor - (r - innerRadius) * (r - innerRadius) * curvature;
      }
      else {
        // normal area (factor == 1)
        newR = offset + r - outerRadius;
      }
      // This keeps the direction from the center and replaces only the distance. Example: r = 5
      // inside inner 10 with factor 3 becomes 15.
      p.x = center.x + x * newR / r;
      p.y = center.y + aspectRatio * y * newR / r;
    }
  }
  
  /**
   * Implementation of a rectangularly symmetric zoom with a spline-interpolated
   * zoom factor. The zoom factor is determined by a parabola that is used on the
   * outer boundary of the transition region in an extrapolation fashion.
   */
  private final static class RectangularZoom implements IZoom
  {
    private YPoint center;
    private double innerRadius;
    private double outerRadius;
    private double factor;
    private double curvature;
    private double offset;
    private double yScale;

    public RectangularZoom(final YPoint center, double innerRadius, 
        double outerRadius, double scaleY, double factor)
    {
      this.center = center;
      this.innerRadius = innerRadius;
      this.outerRadius = outerRadius;
      this.yScale = scaleY;
      this.factor = factor;
      // Same parabola as in RadialZoom, but each axis is treated as its own one-dimensional
      // distance.
      this.curvature = (factor-1) / (2*(outerRadius - innerRadius));
      this.offset = outerRadius*factor - curvature*(outerRadius-innerRadius)*(outerRadius-innerRadius);
    }
    
    @Override
    public final void modifyPosition(Point2D.Double p) {
      double x = p.x - center.x;
      double y = p.y - center.y;
      // The x distance is the absolute offset, and its sign is put back at line 222.
      double r = Math.abs(x);
      // A point with x equal to the center's x keeps its x, but its y is still zoomed below.
      if (r < innerRadius) {
        // inner zoom circle
        r = r * factor;
      }
      else if (r < outerRadius) {
        // spline-interpolated curve from hi-zoom to no-zoom
        r = r * factor - (r - innerRadius) * (r - innerRadius) * curvature;
      }
      else {
        // normal area (factor == 1)
        r = offset + r - outerRadius;
      }
      p.x = center.x + (x > 0 ? r : x < 0 ? -r : 0); 
      // The y distance is scaled by yScale before the same three-band mapping, and the result is
      // divided back.
      r = Math.abs(y)*yScale;
      if (r < innerRadius) {
        // inner zoom circle
        r  = r * factor;
      }
      else if (r < outerRadius) {
        // spline-interpolated curve from hi-zoom to no-zoom
        r = r * factor - (r - innerRadius) * (r - innerRadius) * curvature;
      }
      else {
        // normal area (factor == 1)
        r = offset + r - outerRadius;
      }
      p.y = center.y + (y > 0 ? r : -r) / yScale; 
    }
  }

}
