package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

/**
 * Default implementation of an {@link IEdgePathCropper}.
 * <p>
 * This implementation crops a {@link IEdge} 's path either to the geometry of the associated {@link INode}
 * 's boundary or to the rectangular area of the boundary, only taking the distance of a {@link IArrow}
 * into account.
 * </p>
 */
public class DefaultEdgePathCropper implements IEdgePathCropper {
  /**
   * Exposes only cropEdgePath, so the shared INSTANCE cannot be reconfigured through the setters.
   */
  private static final class SharedEdgePathCropper implements IEdgePathCropper {
    private final DefaultEdgePathCropper cropper = new DefaultEdgePathCropper();
    @Override
    public final GeneralPath cropEdgePath(IEdge edge, boolean atSource, IArrow arrow, GeneralPath path) {
      return cropper.cropEdgePath(edge, atSource, arrow, path);
    }
  }

  /**
   * A shared instance that delegates to a single {@link DefaultEdgePathCropper} with default settings.
   */
  public static final IEdgePathCropper INSTANCE = new SharedEdgePathCropper();

  /**
   * Zero unless set.
   */
  private double extraCropLength;

  /**
   * False unless set.
   */
  private boolean croppingAtPortEnabled;

  public DefaultEdgePathCropper() {
  }

  /**
   * Shortens the path at its start or end by the total crop length of the arrow.
   */
  public final GeneralPath cropEdgePathAtArrow(boolean atSource, IArrow arrow, GeneralPath path) {
    // Walks from the chosen end, measuring straight distances between segment end points, and cuts
    // where the accumulated length first exceeds the total. For example, with segments of 4 and 6
    // and a total of 7, the cut lies 3 units into the second segment.
    double totalCropLength = calculateTotalCropLength(arrow, atSource);
    // A total of zero or less leaves the path untouched.
    if (totalCropLength > 0) {
      if (atSource) {
        GeneralPath.PathCursor cursor = path.createCursor();
        double []points = new double[6];
        // An empty path, or one that does not start with MOVE_TO, is returned unchanged.
        if (!cursor.moveNext()) {
          return path;
        }
        if (cursor.getCurrentEndPoint(points) != PathType.MOVE_TO) {
          return path;
        }

        double x0 = points[0];
        double y0 = points[1];
        double acc = 0;
        while (cursor.moveNext()) {
          cursor.getCurrentEndPoint(points);
          double x1 = points[0];
          double y1 = points[1];
          double deltaX = x1 - x0;
          double deltaY = y1 - y0;
          double segmentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
          // acc never exceeds the total here, so segmentLength is positive whenever this holds and
          // the division is defined. If the total reaches the whole path length, nothing qualifies
          // and the path is returned unchanged.
          if (acc + segmentLength > totalCropLength) {
            // Drops everything before the current element, then rebuilds the path from a new
            // MOVE_TO at the cut point.
            path.cropBefore(cursor);
            double r = (totalCropLength - acc);
            double nx = x0 + r * deltaX / segmentLength;
            double ny = y0 + r * deltaY / segmentLength;
            GeneralPath copy = new GeneralPath(path.getCount());
            copy.moveTo(nx, ny);
            copy.append(path, true);
            return copy;
          }
          acc += segmentLength;
          x0 = x1;
          y0 = y1;
        }
        return path;
      } else {
        GeneralPath.PathCursor cursor = path.createCursor();
        double []points = new double[6];
        // An empty path, or one whose last element is not LINE_TO, is returned unchanged.
        if (!cursor.toLast()) {
          return path;
        }
        if (cursor.getCurrentEndPoint(points) != PathType.LINE_TO) {
          return path;
        }

        double x1 = points[0];
        double y1 = points[1];
        double acc = 0;
        do {
          // Reaching the first point without exceeding the total returns the path unchanged.
          if (!cursor.movePrevious()) {
            return path;
          }
          cursor.getCurrentEndPoint(points);
          double x0 = points[0];
          double y0 = points[1];
          double deltaX = x0 - x1;
          double deltaY = y0 - y1;
          double segmentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
          if (acc + segmentLength > totalCropLength) {
            // Drops everything after the current point; the LINE_TO to the cut point replaces the
            // removed tail.
            path.cropAfter(cursor);
            double r = (totalCropLength - acc);
            double nx = x1 + r * deltaX / segmentLength;
            double ny = y1 + r * deltaY / segmentLength;
            path.lineTo(nx, ny);
            return path;
          }
          acc += segmentLength;
          x1 = x0;
          y1 = y0;
        } while (true);
      }
    }

    return path;
  }

  @Override
  public final GeneralPath cropEdgePath(IEdge edge, boolean atSource, IArrow arrow, GeneralPath path) {
    // Port cropping replaces node cropping entirely; the node shape is then ignored.
    if (isCroppingAtPortEnabled()) {
      return cropEdgePathAtPortGeometry(edge, atSource, arrow, path);
    }
    if (atSource) {
      INode sourceNode = GraphExtensions.getSourceNode(edge);
      if (sourceNode != null) {
        IShapeGeometry geometry = getNodeGeometry(sourceNode);

        GeneralPath.PathCursor cursor = path.createCursor();
        double []points = new double[6];
        if (!cursor.moveNext()) {
          return path;
        }
        if (cursor.getCurrentEndPoint(points) != PathType.MOVE_TO) {
          return path;
        }
        PointD ptInside = new PointD(points[0], points[1]);
        // A start already outside the node means only the arrow needs cropping.
        if (!isInside(ptInside, sourceNode, geometry, edge)) {
          return cropEdgePathAtArrow(true, arrow, path);
        }

        boolean didEnterCrop = false;
        // Finds the first point outside the node; the segment ending there crosses the boundary
        // and its intersection becomes the new start.
        while (cursor.moveNext()) {
          cursor.getCurrentEndPoint(points);
          PointD ptOutside = new PointD(points[0], points[1]);
          if (!isInside(ptOutside, sourceNode, geometry, edge)) {
            path.cropBefore(cursor);
            PointD ptIntersection = getIntersection(sourceNode, geometry, edge, ptInside, ptOutside);
            GeneralPath copyPath = new GeneralPath(path.getCount());
            if (ptIntersection != null) {
              copyPath.moveTo(ptIntersection);
            } else {
              // Without an intersection, the midpoint decides which end point lies closer to the
              // boundary.
              PointD midPoint = new PointD(0.5 * (ptInside.x + ptOutside.x), 0.5 * (ptInside.y + ptOutside.y));
              if (isInside(midPoint, sourceNode, geometry, edge)) {
                copyPath.moveTo(ptOutside.x, ptOutside.y);
              } else {
                copyPath.moveTo(ptInside.x, ptInside.y);
              }
            }
            copyPath.append(path, true);
            path = copyPath;
            didEnterCrop = true;
            break;
          }
          ptInside = ptOutside;
        }
        if (didEnterCrop) {
          path = cropEdgePathAtArrow(true, arrow, path);
        } else {
          // Every point lies inside the node, so no visible path remains.
          path = handleEmptyPath(edge, atSource, arrow, path);
        }
      } else {
        // Without a source node, only a port owned by another edge triggers arrow cropping;
        // otherwise the path is returned as is.
        if (edge.getSourcePort().getOwner() instanceof IEdge) {
          path = cropEdgePathAtArrow(true, arrow, path);
        }
      }
      return path;
    }
    // Mirrors the source case, walking backwards from the last point and replacing the tail with a
    // LINE_TO.
    INode targetNode = GraphExtensions.getTargetNode(edge);
    if (targetNode != null) {
      IShapeGeometry geometry = getNodeGeometry(targetNode);

      GeneralPath.PathCursor cursor = path.createCursor();
      double []points = new double[6];
      if (!cursor.toLast()) {
        return path;
      }
      if (cursor.getCurrentEndPoint(points) != PathType.LINE_TO) {
        return path;
      }
      PointD ptInside = new PointD(points[0], points[1]);
      if (!isInside(ptInside, targetNode, geometry, edge)) {
        return cropEdgePathAtArrow(false, arrow, path);
      }

      boolean didEnterCrop = false;
      while (cursor.movePrevious()) {
        cursor.getCurrentEndPoint(points);
        PointD ptOutside = new PointD(points[0], points[1]);
        if (!isInside(ptOutside, targetNode, geometry, edge)) {
          path.cropAfter(cursor);

          PointD ptIntersection = getIntersection(targetNode, geometry, edge, ptInside, ptOutside);
          if (ptIntersection != null) {
            path.lineTo(ptIntersection);
          } else {
            PointD midPoint = new PointD(0.5 * (ptInside.x + ptOutside.x), 0.5 * (ptInside.y + ptOutside.y));
            if (isInside(midPoint, targetNode, geometry, edge)) {
                path.lineTo(ptOutside.x, ptOutside.y);
            } else {
                path.lineTo(ptInside.x, ptInside.y);
            }
          }

          didEnterCrop = true;
          break;
        }
        ptInside = ptOutside;
      }
      if (didEnterCrop) {
        path = cropEdgePathAtArrow(false, arrow, path);
      } else {
        path = handleEmptyPath(edge, atSource, arrow, path);
      }
    } else {
      if (edge.getTargetPort().getOwner() instanceof IEdge) {
        path = cropEdgePathAtArrow(false, arrow, path);
      }
    }
    return path;
  }

  /**
   * Callback that may be overridden by subclasses to indicate that no path
   * will be drawn at all.
   * <p>
   * This implementation clears the path contents.
   * </p>
   * @param edge The edge that raised this crop
   * @param atSource <code>true</code> if the edge's source port is cropped, <code>false</code> otherwise
   * @param arrow The arrow
   * @param path The path
   * @return The path after the operation
   */
  protected GeneralPath handleEmptyPath(IEdge edge, boolean atSource, IArrow arrow, GeneralPath path) {
    path.clear();
    return path;
  }

  /**
   * The amount that the edge should be cropped before reaching the node.
   * Per default, the length and crop length of the arrow plus an optional additional amount
   * of {@link #getExtraCropLength()} is returned.
   * Subclasses may add or substract arbitrary amounts to crop the edge more or less.
   * @param arrow  The arrow, may be null
   * @param atSource <code>true</code> if the edge's source port is cropped, <code>false</code> otherwise.
   * @return The amount to crop the edge path at the end.
   */
  protected double calculateTotalCropLength(IArrow arrow, boolean atSource) {
    if (arrow != null) {
      // For example, an extra length of 2, arrow length 10 and crop length 1 give 13. A null arrow
      // contributes nothing.
      return (getExtraCropLength() + arrow.getLength() + arrow.getCropLength());
    } else {
      return (getExtraCropLength());
    }
  }


  /**
   * Gets the first intersection between the node's actual shape and the
   * line from <code>ptInside</code> to <code>ptOutside</code>.
   * <p>If a geometry is given, the intersection is delegated to it. Otherwise the
   * intersection with the node's layout rectangle is approximated by bisection.</p>
   * <p>There is no guarantee that there actually <i>is</i> an intersection, i.e., the path may not end
   * up crossing the <i>node</i> at all, e.g., if the target port lies inside of the node.
   * The implementation just returns the closest approximation in this case.</p>
   * @param node The node in which <code>ptInside</code> is inside and <code>ptOutside</code> is outside.
   * @param geometry The node's shape geometry, may be <code>null</code>.
   * @param edge The edge.
   * @param ptInside A point inside the node's shape.
   * @param ptOutside A point outside the node's shape.
   */
  protected PointD getIntersection(INode node, IShapeGeometry geometry, IEdge edge, PointD ptInside, PointD ptOutside) {
    if (geometry != null) {
      return geometry.getIntersection(ptInside, ptOutside);
    }
    // When both points lie on the same side, no bisection happens: both inside returns ptOutside,
    // and both outside returns ptInside.
    boolean ptInside1Inside = isInside(ptInside, node, null, edge);
    if (ptInside1Inside) {
      if (isInside(ptOutside, node, null, edge)) {
        return ptOutside;
      }
    } else {
      if (!isInside(ptOutside, node, null, edge)) {
        return ptInside;
      }
    }
    double distance = PointD.subtract(ptOutside, ptInside).getVectorLength();
    if (Double.isNaN(distance) || Double.isInfinite(distance)) {
      return ptInside;
    }
    // Bisection starts at the midpoint and halves the step until it is at most 0.1. A distance of
    // 10 takes 7 halvings, so the result lies within about 0.1 of the rectangle border.
    double dx = 0.5 * (ptOutside.x - ptInside.x);
    double dy = 0.5 * (ptOutside.y - ptInside.y);
    double x = ptInside.x + dx;
    double y = ptInside.y + dy;
    while (distance > 0.1) {
      distance *= 0.5;
      dx *= 0.5;
      dy *= 0.5;
      PointD point = new PointD(x, y);
      if (isInside(point, node, null, edge)) {
        x += dx;
        y += dy;
      } else {
        x -= dx;
        y -= dy;
      }
    }
    return new PointD(x, y);
  }

  /**
   * Determines if a point is inside the node's shape.
   * <p>If a geometry is given, the test is delegated to it. Otherwise the node's
   * layout rectangle is used.</p>
   * @param point The point to test.
   * @param node The node.
   * @param geometry The node's shape geometry, may be <code>null</code>.
   * @param edge The edge.
   */
  protected boolean isInside(PointD point, INode node, IShapeGeometry geometry, IEdge edge) {
    if (geometry != null) {
      return geometry.isInside(point);
    }
    RectD rect = RectangleExtensions.toRectD(node.getLayout());
    return rect.contains(point, 0); 
  }

  /**
   * Selects the node style's {@link IShapeGeometry} object.
   */
  protected IShapeGeometry getNodeGeometry(INode node) {
    // A null result makes isInside and getIntersection fall back to the layout rectangle.
    return node.getStyle().getRenderer().getShapeGeometry(node, node.getStyle());
  }

  /**
   * Crops the path at the geometry of the port returned by {@link #getPortGeometry(IPort)}.
   * If there is no port geometry, the path is only cropped by the arrow.
   * @param edge The edge that gets rendered.
   * @param atSourcePort If <code>true</code> the starting point of the edge's path will be cropped,
   * otherwise the end
   * @param arrow The arrow that will be added after the edge's path has
   * been cropped. This method will not add it.
   * @param path The path that may or may not cross the interior of the port's shape at either one or both ends.
   * @return The rest of the path, usually cropped with the end points moved to the
   * geometry boundary.
   */
  protected GeneralPath cropEdgePathAtPortGeometry(IEdge edge, boolean atSourcePort, IArrow arrow, GeneralPath path) {
    // Unlike node cropping, the start is not tested for being inside. A missing intersection uses
    // the outside point, and a path lying fully inside is cleared directly rather than through
    // handleEmptyPath.
    IShapeGeometry geometry = getPortGeometry(atSourcePort ? edge.getSourcePort() : edge.getTargetPort());
    if (geometry != null) {
      if (atSourcePort) {
        GeneralPath.PathCursor cursor = path.createCursor();
        double []points = new double[6];
        if (!cursor.moveNext()) {
          return path;
        }
        if (cursor.getCurrentEndPoint(points) != PathType.MOVE_TO) {
          return path;
        }
        PointD ptInside = new PointD(points[0], points[1]);
        boolean didEnterCrop = false;
        while (cursor.moveNext()) {
          cursor.getCurrentEndPoint(points);
          PointD ptOutside = new PointD(points[0], points[1]);
          if (!geometry.isInside(ptOutside)) {
            path.cropBefore(cursor);
            PointD ptIntersection = geometry.getIntersection(ptInside, ptOutside);
            GeneralPath copyPath = new GeneralPath(path.getCount());
            if (ptIntersection != null) {
              copyPath.moveTo(ptIntersection);
            } else {
              copyPath.moveTo(ptOutside.x, ptOutside.y);
            }
            copyPath.append(path, true);
            path = copyPath;
            didEnterCrop = true;
            break;
          }
          ptInside = ptOutside;
        }
        if (didEnterCrop) {
          path = cropEdgePathAtArrow(true, arrow, path);
        } else {
          path.clear();
        }
      } else {
        GeneralPath.PathCursor cursor = path.createCursor();
        double []points = new double[6];
        if (!cursor.toLast()) {
          return path;
        }
        if (cursor.getCurrentEndPoint(points) != PathType.LINE_TO) {
          return path;
        }
        PointD ptInside = new PointD(points[0], points[1]);
        boolean didEnterCrop = false;
        while (cursor.movePrevious()) {
          cursor.getCurrentEndPoint(points);
          PointD ptOutside = new PointD(points[0], points[1]);
          if (!geometry.isInside(ptOutside)) {
            path.cropAfter(cursor);
            PointD ptIntersection = geometry.getIntersection(ptInside, ptOutside);
            if (ptIntersection != null) {
              path.lineTo(ptIntersection);
            } else {
              path.lineTo(ptOutside.x, ptOutside.y);
            }
            didEnterCrop = true;
            break;
          }
          ptInside = ptOutside;
        }
        if (didEnterCrop) {
          path = cropEdgePathAtArrow(false, arrow, path);
        } else {
          path.clear();
        }
      }
    } else {
      // Without port geometry, only the arrow crop applies.
      path = cropEdgePathAtArrow(atSourcePort, arrow, path);
    }
    return path;
  }

  /**
   * Returns the {@link IShapeGeometry} of the given {@link IPort} or <code>null</code> if no shape
   * geometry is available.
   * <p>This implementation returns <code>null</code>.</p>
   * <p>Subclasses can override this method to return the actual port geometry.</p>
   */
  protected IShapeGeometry getPortGeometry(IPort port) {
    // With this default, enabling port cropping alone crops only at arrows.
    return null;
  }


  /**
   * Returns an additional amount of path length to crop.
   * <p>The default value is zero.</p>
   */
  public final double getExtraCropLength() {
    return extraCropLength;
  }

  /**
   * Sets an additional amount of path length to crop.
   */
  public final void setExtraCropLength(double extraCropLength) {
    this.extraCropLength = extraCropLength;
  }

  /**
   * Gets whether the path should be cut off at the port geometry.
   * <p>If set to <code>true</code>, {@link #cropEdgePath} delegates to
   * {@link #cropEdgePathAtPortGeometry}.</p>
   */
  public final boolean isCroppingAtPortEnabled() {
    return croppingAtPortEnabled;
  }

  /**
   * Sets whether the path should be cut off at the port geometry.
   * @see #isCroppingAtPortEnabled()
   */
  public final void setCroppingAtPortEnabled(boolean croppingAtPortEnabled) {
    this.croppingAtPortEnabled = croppingAtPortEnabled;
  }
}
