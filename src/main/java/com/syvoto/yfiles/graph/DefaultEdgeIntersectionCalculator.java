package com.syvoto.yfiles.graph;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IArrow;
import com.syvoto.yfiles.drawing.IEdgeIntersectionCalculator;
import com.syvoto.yfiles.drawing.IShapeGeometry;
import com.syvoto.yfiles.drawing.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * Calculates the intersection point of an edge and the node it intersects.
 * <p/>
 * Note that only the first intersection of the edge from its start to its
 * end point at a given node is considered. That is, when the edge
 * leaves the node's outline, it is not checked whether it re-enters the node
 * later.
 * </p>
 */
public class DefaultEdgeIntersectionCalculator implements IEdgeIntersectionCalculator
{
  /**
   * A wrapper around a private calculator: only cropEdgePath is reachable through it, so the
   * shared instance keeps its default settings (no extra crop length, no port cropping).
   */
  public static final IEdgeIntersectionCalculator INSTANCE = new DelegatingEdgeIntersectionCalculator();

  private static final class DelegatingEdgeIntersectionCalculator implements IEdgeIntersectionCalculator {
    private final DefaultEdgeIntersectionCalculator calculator = new DefaultEdgeIntersectionCalculator();

    @Override
    public final void cropEdgePath(IEdge edge, boolean atSource, IArrow arrow, ObjectReference<GeneralPath> path) {
      calculator.cropEdgePath(edge, atSource, arrow, path);
    }
  }

  /**
   * Gets the additional length by which the edge path is cropped beyond the intersection point.
   */
  public final double getExtraCropLength() {
    return extraCropLength;
  }

  /**
   * Sets the additional length by which the edge path is cropped beyond the intersection point.
   */
  public final void setExtraCropLength(double extraCropLength) {
    this.extraCropLength = extraCropLength;
  }

  /**
   * Gets whether only the port geometry should be cropped at. The default is
   * <code>false</code>.
   * <p/>
   * If <code>false</code>, the node geometry is used for computing the crop position.
   * </p>
   * <p/>
   * If <code>true</code>, the shape geometry returned by {@link #getPortGeometry(IPort)} is
   * used for calculating the intersection point with the edge. If there is none, the path is only
   * shortened by the crop length.
   * </p>
   */
  public final boolean isCroppingAtPortEnabled() {
    return croppingAtPortEnabled;
  }

  /**
   * Sets whether only the port geometry should be cropped at.
   *
   * @see #getExtraCropLength
   * @see #setExtraCropLength
   */
  public final void setCroppingAtPortEnabled(boolean croppingAtPortEnabled) {
    this.croppingAtPortEnabled = croppingAtPortEnabled;
  }

  private double extraCropLength;
  private boolean croppingAtPortEnabled;

  /**
   * Shortens the start or the end of the path by the total crop length.
   *
   * @param path     The path to be cropped.
   * @param atSource Whether the start or the end of the path is cropped.
   * @param arrow    The arrow at that end of the path.
   */
  public final void cropEdgePath(ObjectReference<GeneralPath> path, boolean atSource, IArrow arrow) {
    // Zero or negative totals leave the path unchanged.
    double totalCropLength = calculateTotalCropLength(arrow, atSource);
    if (totalCropLength > 0.0) {
      if (atSource) {
        GeneralPath.PathCursor cur = path.value.createCursor();
        // Only the end point of each operation is read, so curved segments are measured as
        // straight chords between end points.
        double v[] = new double[6];
        if (!cur.moveNext()) {
          return;
        }
        PathType pt = cur.getCurrentEndPoint(v);
        // Source cropping requires the path to begin with MOVE_TO; otherwise the path is left as
        // is.
        if (!PathType.MOVE_TO.equals(pt)) {
          return;
        }
        double lastX = v[0];
        double lastY = v[1];
        double length = 0.0;
        while (cur.moveNext()) {
          cur.getCurrentEndPoint(v);
          double currentX = v[0];
          double currentY = v[1];
          double dx = currentX - lastX;
          double dy = currentY - lastY;
          double segmentLength = Math.sqrt(dx * dx + dy * dy);
          // Example: crop length 15, path (0,0)->(10,0)->(10,20). The first segment adds 10; the
          // second has length 20 and 10+20 > 15, so rest = 5 and the new start is (10,5). If the
          // whole path is not longer than the crop length, the loop ends and the path is
          // unchanged.
          if (length + segmentLength > totalCropLength) {
            // The crop point lies on this segment.
            path.value.cropBefore(cur);
            double rest = totalCropLength - length;
            double cropX = lastX + rest * dx / segmentLength;
            double cropY = lastY + rest * dy / segmentLength;
            // The remaining operations start at the cursor and are appended after a new MOVE_TO at
            // the crop point.
            GeneralPath gp = new GeneralPath(path.value.getOperationsCount());
            gp.moveTo(cropX, cropY);
            gp.append(path.value, true);
            path.value = gp;
            return;
          }
          length += segmentLength;
          lastX = currentX;
          lastY = currentY;
        }
      } else {
        GeneralPath.PathCursor cur = path.value.createCursor();
        double v[] = new double[6];
        if (!cur.toLast()) {
          return;
        }
        PathType pt = cur.getCurrentEndPoint(v);
        // Target cropping requires the path to end with LINE_TO; otherwise the path is left as is.
        if (!PathType.LINE_TO.equals(pt)) {
          return;
        }
        double lastX = v[0];
        double lastY = v[1];
        double length = 0.0;
        // Walks backwards: the previous operation's end point is the start of the current segment,
        // so the crop point is measured from the path's end.
        while (cur.movePrevious()) {
          cur.getCurrentEndPoint(v);
          double currentX = v[0];
          double currentY = v[1];
          double dx = currentX - lastX;
          double dy = currentY - lastY;
          double segmentLength = Math.sqrt(dx * dx + dy * dy);
          if (length + segmentLength > totalCropLength) {
            // The crop point lies on this segment.
            path.value.cropAfter(cur);
            double rest = totalCropLength - length;
            // Everything after the cursor is removed and the path ends at the crop point instead.
            path.value.lineTo(lastX + rest * dx / segmentLength, lastY + rest * dy / segmentLength);
            return;
          }
          length += segmentLength;
          lastX = currentX;
          lastY = currentY;
        }
      }
    }
  }

  @Override
  public final void cropEdgePath(IEdge edge, boolean atSource, IArrow arrow, ObjectReference<GeneralPath> path) {
    if (isCroppingAtPortEnabled()) {
      cropAtPortGeometry(edge, path, atSource, arrow);
    } else {
      if (atSource) {
        // Crop at the edge's source port.
        IPortOwner entity = edge.getSourcePort().getOwner();
        INode node = entity instanceof INode ? (INode)entity : null;
        if (node != null) {
          IShapeGeometry geometry = node.lookup(IShapeGeometry.class);
          GeneralPath.PathCursor cur = path.value.createCursor();
          double v[] = new double[6];
          if (!cur.moveNext()) {
            return;
          }
          PathType pt = cur.getCurrentEndPoint(v);
          if (!PathType.MOVE_TO.equals(pt)) {
            return;
          }
          double lastX = v[0];
          double lastY = v[1];
          // The path is cropped at the node outline only if it starts inside the node; otherwise
          // only the arrow and extra lengths are removed.
          if (!inside(new PointD(lastX, lastY), node, geometry, edge)) {
            // The path does not start inside the node, so it is only shortened.
            cropEdgePath(path, true, arrow);
            return;
          }

          boolean cropped = false;
          while (cur.moveNext()) {
            cur.getCurrentEndPoint(v);
            double currentX = v[0];
            double currentY = v[1];
            // Cropping uses the segment from the last inside point to the first outside point;
            // later re-entries into the node are ignored.
            if (!inside(new PointD(currentX, currentY), node, geometry, edge)) {
              // The first point outside the node: crop at the intersection with the node.
              path.value.cropBefore(cur);
              PointD cropPoint;
              if (geometry != null) {
                cropPoint = geometry.getIntersection(new PointD(lastX, lastY), new PointD(currentX, currentY));
              } else {
                cropPoint = getIntersection(node, geometry, edge, new PointD(lastX, lastY), new PointD(currentX, currentY));
              }

              GeneralPath gp = new GeneralPath(path.value.getOperationsCount());
              if (cropPoint != null) {
                gp.moveTo(cropPoint);
              } else {
                // Without an intersection the path starts at the first point outside the node.
                gp.moveTo(currentX, currentY);
              }
              gp.append(path.value, true);
              path.value = gp;
              cropped = true;
              break;
            }

            lastX = currentX;
            lastY = currentY;
          }

          if (cropped) {
            // The arrow and extra crop lengths are subtracted after cropping at the outline,
            // measured from the new start.
            cropEdgePath(path, true, arrow);
          } else {
            // The whole path lies inside the node.
            path.value.clear();
          }
        } else {
          // A port owned by an edge has no outline, so the path is only shortened. For any other
          // owner the path is left unchanged.
          IPortOwner e = edge.getSourcePort().getOwner();
          IEdge edge2 = e instanceof IEdge ? (IEdge)e : null;
          if (edge2 != null) {
            cropEdgePath(path, true, arrow);
          }
        }
      } else {
        // Crop at the edge's target port.
        IPortOwner entity = edge.getTargetPort().getOwner();
        INode node = entity instanceof INode ? (INode)entity : null;
        if (node != null) {
          IShapeGeometry geometry = node.lookup(IShapeGeometry.class);
          GeneralPath.PathCursor cur = path.value.createCursor();
          double v[] = new double[6];
          if (!cur.toLast()) {
            return;
          }
          PathType pt = cur.getCurrentEndPoint(v);
          if (!PathType.LINE_TO.equals(pt)) {
            return;
          }
          double lastX = v[0];
          double lastY = v[1];
          if (!inside(new PointD(lastX, lastY), node, geometry, edge)) {
            // The path does not end inside the node, so it is only shortened.
            cropEdgePath(path, false, arrow);
            return;
          }

          boolean cropped = false;
          while (cur.movePrevious()) {
            cur.getCurrentEndPoint(v);
            double currentX = v[0];
            double currentY = v[1];

            // Mirrors the source side, walking from the path's end towards its start.
            if (!inside(new PointD(currentX, currentY), node, geometry, edge)) {
              // The last point outside the node: crop at the intersection with the node.
              path.value.cropAfter(cur);
              PointD cropPoint = getIntersection(node, geometry, edge, new PointD(lastX, lastY), new PointD(currentX, currentY));
              if (cropPoint != null) {
                path.value.lineTo(cropPoint);
              } else {
                path.value.lineTo(currentX, currentY);
              }
              cropped = true;
              break;
            }

            lastX = currentX;
            lastY = currentY;
          }

          if (cropped) {
            cropEdgePath(path, false, arrow);
          } else {
            // The whole path lies inside the node.
            path.value.clear();
          }
        } else {
          IPortOwner e = edge.getTargetPort().getOwner();
          IEdge edge2 = e instanceof IEdge ? (IEdge)e : null;
          if (edge2 != null) {
            cropEdgePath(path, false, arrow);
          }
        }
      }
    }
  }


  /**
   * Calculate the total end point distance from the node border at which the path has to be cropped.
   *
   * @param arrow    The arrow.
   * @param isSource Indicates whether the arrow is the source arrow or the target.
   */
  protected double calculateTotalCropLength(IArrow arrow, boolean isSource) {
    // Example: extra 2, arrow length 8, arrow crop length 1 gives 11. Without an arrow only the
    // extra length is used.
    return arrow != null ? (getExtraCropLength() + arrow.getLength() + arrow.getCropLength()) : getExtraCropLength();
  }

  /**
   * Calculates the possible intersection point of the path from start to end.
   *
   * @param node     The node for which the intersection is calculated.
   * @param geometry The shape of the node.
   * @param edge     The edge to be cropped.
   * @param start    The start of the path segment.
   * @param end      The end of the path segment.
   */
  protected PointD getIntersection(INode node,
                                     IShapeGeometry geometry,
                                     IEdge edge,
                                     PointD start,
                                     PointD end) {

    if (geometry != null) {
      return geometry.getIntersection(new PointD(start.x, start.y), new PointD(end.x, end.y));
    } else {
      boolean startInside = inside(new PointD(start.x, start.y), node, null, edge);
      boolean endInside = inside(new PointD(end.x, end.y), node, null, edge);
      // Both inside returns end and both outside returns start; the search below runs only when
      // exactly one point is inside.
      if (startInside) {
        if (endInside) {
          return new PointD(end.x, end.y);
        }
      } else {
        if (!endInside) {
          return new PointD(start.x, start.y);
        }
      }

      // get the total length of segment
      double segmentTotalLength = PointD.subtract(end, start).getVectorLength();
      // A non-finite segment length would make the bisection meaningless, so start is returned
      // instead.
      if (Double.isNaN(segmentTotalLength) || Double.isInfinite(segmentTotalLength)) {
        return new PointD(start.x, start.y);
      }

      double offSetX = (end.x - start.x) / 2;
      double offSetY = (end.y - start.y) / 2;

      // initialize segment position as mid point
      double x = start.x + offSetX;
      double y = start.y + offSetY;

      // factor is twice the current step. For a segment of length 10 the loop runs 7 times, ending
      // with factor 0.078125 and a last step of about 0.04.
      double factor = segmentTotalLength;

      // bisect the segment until the step length is at most 0.1
      while (factor > 0.1) {
        factor = factor / 2;
        offSetX = offSetX / 2;
        offSetY = offSetY / 2;
        // Stepping towards end while inside finds the boundary when start is inside and end is
        // outside, which is how the callers pass the points.
        if (inside(new PointD(x, y), node, null, edge)) {
          // if segment point inside node shape we go to the end
          // half of rest segment is in the direction of segment end
          x = x + offSetX;
          y = y + offSetY;
        } else {
          // otherwise we go to segment start
          // half of rest segment is in the direction of segment start
          x = x - offSetX;
          y = y - offSetY;
        }
      }
      return new PointD(x, y);
    }
  }

  /**
   * Checks whether the point is inside the node.
   *
   * @param point    The point for which the check should occur.
   * @param node     The node.
   * @param geometry The shape of the node.
   * @param edge     The edge to be cropped.
   * @return {@code true} if the point is inside the node, {@code false} otherwise.
   */
  protected boolean inside(PointD point, INode node, IShapeGeometry geometry, IEdge edge) {
    if (geometry != null) {
      return geometry.isInside(new PointD(point.x, point.y));
    }
    // Without a shape geometry the node's layout rectangle is used as its outline.
    return RectangleExtensions.toRectD(node.getLayout()).contains(point);
  }

  /**
   * Clips start or end depending on flag, based on ports geometry.
   */
  private void cropAtPortGeometry(IEdge edge,
                                  ObjectReference<GeneralPath> path,
                                  boolean atSource,
                                  IArrow arrow) {
    // Unlike node cropping, the start or end point itself is never tested against the port
    // geometry; the crop happens at the first point found outside it.
    IPort port = atSource ? edge.getSourcePort() : edge.getTargetPort();
    IShapeGeometry geometry = getPortGeometry(port);
    if (geometry != null) {
      if (atSource) {
        // Crop at the edge's source port.
        GeneralPath.PathCursor cur = path.value.createCursor();
        double v[] = new double[6];
        if (!cur.moveNext()) {
          return;
        }
        PathType pt = cur.getCurrentEndPoint(v);
        if (!PathType.MOVE_TO.equals(pt)) {
          return;
        }
        double lastX = v[0];
        double lastY = v[1];

        boolean cropped = false;
        while (cur.moveNext()) {
          cur.getCurrentEndPoint(v);
          double currentX = v[0];
          double currentY = v[1];
          if (!geometry.isInside(new PointD(currentX, currentY))) {
            // The first point outside the port geometry: crop at the intersection.
            path.value.cropBefore(cur);
            PointD cropPoint = geometry.getIntersection(new PointD(lastX, lastY), new PointD(currentX, currentY));
            GeneralPath gp = new GeneralPath(path.value.getOperationsCount());
            if (cropPoint != null) {
              gp.moveTo(cropPoint);
            } else {
              gp.moveTo(currentX, currentY);
            }
            gp.append(path.value, true);
            path.value = gp;
            cropped = true;
            break;
          }

          lastX = currentX;
          lastY = currentY;
        }

        if (cropped) {
          cropEdgePath(path, true, arrow);
        } else {
          // The whole path lies inside the port geometry.
          path.value.clear();
        }
      } else {
        // Crop at the edge's target port.
        GeneralPath.PathCursor cur = path.value.createCursor();
        double v[] = new double[6];
        if (!cur.toLast()) {
          return;
        }
        PathType pt = cur.getCurrentEndPoint(v);
        if (!PathType.LINE_TO.equals(pt)) {
          return;
        }
        double lastX = v[0];
        double lastY = v[1];

        boolean cropped = false;
        while (cur.movePrevious()) {
          cur.getCurrentEndPoint(v);
          double currentX = v[0];
          double currentY = v[1];

          if (!geometry.isInside(new PointD(currentX, currentY))) {
            // The last point outside the port geometry: crop at the intersection.
            path.value.cropAfter(cur);
            PointD cropPoint = geometry.getIntersection(new PointD(lastX, lastY), new PointD(currentX, currentY));
            if (cropPoint != null) {
              path.value.lineTo(cropPoint);
            } else {
              path.value.lineTo(currentX, currentY);
            }
            cropped = true;
            break;
          }

          lastX = currentX;
          lastY = currentY;
        }

        if (cropped) {
          cropEdgePath(path, false, arrow);
        } else {
          // The whole path lies inside the port geometry.
          path.value.clear();
        }
      }
    } else {
      // Without a port geometry the path is only shortened by the total crop length.
      cropEdgePath(path, atSource, arrow);
    }
  }

  /**
   * Returns the port geometry of the given port for port cropping.
   * <p/>
   * This implementation returns {@code null}; implementers can override this method to specify a shape geometry.
   * </p>
   */
  protected IShapeGeometry getPortGeometry(IPort port) {
    // Because this returns null, enabling port cropping only shortens paths by the total crop
    // length unless a subclass supplies a geometry.
    return null;
  }
}
