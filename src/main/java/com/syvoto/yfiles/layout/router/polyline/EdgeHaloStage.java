package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * This layout stage applies an existing {@link AbstractLayoutStage layout algorithm} to its input and
 * modifies the resulting edge paths to remove self-intersections and, optionally, to shortcut
 * crossing orthogonal segments.
 */
class EdgeHaloStage
	extends AbstractLayoutStage
{
  public static final EdgeDpKey<EdgeLayoutDescriptor> layoutDescriptorKey =
      new EdgeDpKey<EdgeLayoutDescriptor>(EdgeHaloStage.class, "LayoutDescriptorDpKey");

  private final boolean alignSegments;

  EdgeHaloStage(boolean alignSegments) {
    super((ILayoutAlgorithm) null);
    this.alignSegments = alignSegments;
  }

  /**
   * The core layout, if any, runs first; the edge paths it leaves are then trimmed per edge.
   */
  public void applyLayout(LayoutGraph graph) {
    if (getCoreLayout() != null) {
      getCoreLayout().applyLayout(graph);
    }
    boolean reroutingRequired;

    // check edges for intersection
    for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      // Each pass cuts away only the loop of the widest crossing, so passes repeat while more than
      // one crossing was found; every cut path has fewer points, which bounds the loop.
      do {
        reroutingRequired = rerouteAroundIntersections(e, graph);
      } while (reroutingRequired);
      
      // Alignment runs only after the last self-intersection pass, on the final path of this edge.
      if (alignSegments) {
        addAlignmentBend(e, graph);
      }
    }
  }
  
  private void addAlignmentBend(Edge e, LayoutGraph graph) {
    YPoint[] path = graph.getPath(e).toArray();
    // Each window spans four points, i.e. the segments path[i..i+1] and path[i+2..i+3]; paths
    // under four points are skipped.
    for (int i = 0; i <= path.length - 4; i++) {
      LineSegment segment1 = new LineSegment(path[i], path[i+1]);
      LineSegment segment2 = new LineSegment(path[i+2], path[i+3]);
      // Either segment of the window may be the aligned or the perpendicular one; a window with no
      // such pair is skipped.
      LineSegment aligned = (EdgeRouter.isVertical(segment1)) ? segment1 : (EdgeRouter.isVertical(segment2)) ? segment2 : null;
      LineSegment perpendicular = (EdgeRouter.isHorizontal(segment1)) ? segment1 : (EdgeRouter.isHorizontal(segment2)) ? segment2 : null;
      if (aligned == null || perpendicular == null) {
        continue;
      }
      
      double minY = Math.min(aligned.getFirstEndPoint().y, aligned.getSecondEndPoint().y);
      double maxY = Math.max(aligned.getFirstEndPoint().y, aligned.getSecondEndPoint().y);
      double x = aligned.getFirstEndPoint().x;
      
      double minX = Math.min(perpendicular.getFirstEndPoint().x, perpendicular.getSecondEndPoint().x);
      double maxX = Math.max(perpendicular.getFirstEndPoint().x, perpendicular.getSecondEndPoint().x);
      double y = perpendicular.getFirstEndPoint().y;
      
      // The new bend is the crossing point of the two segment lines, used only if it lies strictly
      // inside one segment's span, so the bend never falls on an endpoint.
      if (!((minY < y && y < maxY) || (minX < x && x < maxX))) {
        continue;
      }
      
      // Keeps path[0..i], inserts the crossing point in place of path[i+1] and path[i+2], then
      // keeps path[i+3..]; for six points and i = 1, the result has five points.
      YList newPath = new YList();
      for (int j = 0; j <= i; j++) {
        newPath.add(path[j]);
      }
      newPath.add(new YPoint(x, y));
      for (int j = i + 3; j < path.length; j++) {
        newPath.add(path[j]);
      }
      graph.setPath(e, newPath);
      // At most one bend is added per call.
      break;
    }
  }

  /**
   * Checks if the specified edge has an intersection with itself and if so,
   * reroutes the path.
   * @return true if the edge path had multiple self-intersections 
   */
  private boolean rerouteAroundIntersections(Edge e, LayoutGraph graph) {
    // The path is clipped to the node bounds, so segment indices below refer to this clipped path,
    // not to the stored one.
    YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(graph, e);
    // line segment count
    int count = path.length() - 1;

    // Three or fewer segments are returned as false, so the caller stops looping.
    if (count < 4) {
      // need at least four line segments to self-intersect
      return false;
    }

    IDataProvider descriptorProvider = graph.getDataProvider(layoutDescriptorKey);
    EdgeLayoutDescriptor layoutDescriptor =
        (descriptorProvider == null) ? null
            : ((EdgeLayoutDescriptor) descriptorProvider.get(e));

    // collect and index the line segments
    YList segments = new YList();
    // Segment indices are 1-based: segment k runs from point k-1 to point k, which the splice
    // below relies on.
    int idx = 1;
    for (ILineSegmentCursor lsc = path.lineSegments(); lsc.ok(); lsc.next(), ++idx) {
      LineSegment s0 = lsc.lineSegment();

      // The first segment is shortened by the minimum first-segment length plus the source halo on
      // the side it leaves, so a crossing close to the port is not cut away. With minimum 10 and
      // right halo 5, a rightward first segment of 40 keeps only its last 25.
      if (idx == 1 && layoutDescriptor != null) {
        double minLen = layoutDescriptor.getMinimumFirstSegmentLength();
        NodeHalo halo = NodeHalo.getHalo(graph, e.source());
        // Direction is judged with a 1e-6 tolerance; a zero-length or upward segment falls through
        // to the top halo.
        if (s0.getDeltaX() > 1e-6) {
          // increase by halo on the right
          minLen += halo.right;
        } else if (s0.getDeltaX() < -1e-6) {
          // increase by halo on the left
          minLen += halo.left;
        } else if (s0.getDeltaY() > 1e-6) {
          // increase by halo on the bottom
          minLen += halo.bottom;
        } else {
          // increase by halo on the top
          minLen += halo.top;
        }
        
        // If the reserved length is zero or covers the whole segment, the segment is left out and
        // cannot take part in any crossing.
        if (minLen > 0 && minLen < s0.length()) {        
          // clip segment so that minimum length is respected
          YVector v0 = s0.toYVector();
          v0.norm();
          v0.scale(minLen);
          YPoint p01 = YVector.add(s0.getFirstEndPoint(), v0);
          // store clipped segment
          segments.add(new IndexedSegment(p01, s0.getSecondEndPoint(), idx));
        }
      } else if (idx == count && layoutDescriptor != null) {
        double minLen = layoutDescriptor.getMinimumLastSegmentLength();
        NodeHalo halo = NodeHalo.getHalo(graph, e.target());
        if (s0.getDeltaX() > 1e-6) {
          // increase by halo on the left
          minLen += halo.left;
        } else if (s0.getDeltaX() < -1e-6) {
          // increase by halo on the right
          minLen += halo.right;
        } else if (s0.getDeltaY() > 1e-6) {
          // increase by halo on the top
          minLen += halo.top;
        } else {
          // increase by halo on the bottom
          minLen += halo.bottom;
        }

        // The vector points from the second back to the first endpoint, so adding it to the second
        // endpoint moves toward the segment start and excludes the part near the target.
        if (minLen < s0.length() && minLen > 0) {
          // clip segment (backwards) so that minimum length is respected
          YVector v0 = new YVector(s0.getFirstEndPoint(), s0.getSecondEndPoint());
          v0.norm();
          v0.scale(minLen);
          YPoint p10 = YVector.add(s0.getSecondEndPoint(), v0);
          // store clipped segment
          segments.add(new IndexedSegment(s0.getFirstEndPoint(), p10, idx));
        }
      } else {
        // Without a layout descriptor, the first and last segments are also added unshortened.
        segments.add(new IndexedSegment(s0, idx));
      }
    }

    IntersectionCollector collector = new IntersectionCollector();
    IntersectionAlgorithm.intersect(segments, collector);

    if (collector.widestIntersection != null) {
      YPoint[] pathPoints = path.toArray();
      // need to modify the path by applying the found intersection point

      YList modifiedPath = new YList();
      // Splice: keeps points 0 .. lower-1, which is the start of the lower segment, inserts the
      // crossing point, and resumes at point upper, the end of the upper segment. Crossing
      // segments 2 and 5 keep points 0 and 1, then the crossing, then points 5 onward.
      for (int i = 0; i < collector.widestIntersection.getLowerIndex(); i++) {
        modifiedPath.add(pathPoints[i]);
      }
      modifiedPath.add(collector.widestIntersection.intersectionPoint);
      for (int i = collector.widestIntersection.getUpperIndex(); i < pathPoints.length; i++) {
        modifiedPath.add(pathPoints[i]);
      }
      graph.setPath(e, modifiedPath);
    }

    // True only if two or more crossings were seen, even though just one loop was removed.
    return collector.multipleIntersections;
  }


  /**
   * Differs from a LineSegment only by its additional knowledge about the index of the segment on
   * the original path.
   */
  private static class IndexedSegment extends LineSegment {
    /**
     * 1-based position of this segment on the clipped path.
     */
    final int index;

    IndexedSegment(LineSegment s, int index) {
      this(s.getFirstEndPoint(), s.getSecondEndPoint(), index);
    }

    IndexedSegment(YPoint p0, YPoint p1, int index) {
      super(p0, p1);
      this.index = index;
    }
  }


  /**
   * Stores the found information about an edge path segment intersecting with another segment.
   */
  private static class IntersectionInfo {
    final IndexedSegment firstSegment;
    final IndexedSegment secondSegment;
    final YPoint intersectionPoint;
    /**
     * Absolute difference of the two segment indices; larger means a wider loop to cut.
     */
    final int indexDistance;

    IntersectionInfo(IndexedSegment firstSegment, IndexedSegment secondSegment,
                     YPoint intersectionPoint, int indexDistance) {
      this.firstSegment = firstSegment;
      this.secondSegment = secondSegment;
      this.intersectionPoint = intersectionPoint;
      this.indexDistance = indexDistance;
    }

    public int getLowerIndex() {
      return Math.min(firstSegment.index, secondSegment.index);
    }

    public int getUpperIndex() {
      return Math.max(firstSegment.index, secondSegment.index);
    }
  }


  /**
   * An intersection handler that collects the IndexedSegment pairs whose line
   * segments intersect and keeps only the IndexedSegment pair of the
   * intersection which results in the widest clipping.
   */
  private static class IntersectionCollector
      implements IntersectionAlgorithm.IIntersectionHandler {
    IntersectionInfo widestIntersection = null;
    boolean multipleIntersections = false;

    /**
     * Adjacent segments that merely touch at a shared point are also reported as crossings by
     * getIntersection.
     */
    public void checkIntersection(Object obj0, Object obj1) {
      IndexedSegment s0 = (IndexedSegment) obj0;
      IndexedSegment s1 = (IndexedSegment) obj1;
      YPoint ip = LineSegment.getIntersection(s0, s1);

      if (ip != null && Math.abs(s1.index - s0.index) > 1) {
        int indexDistance = Math.abs(s1.index - s0.index);
        if (widestIntersection != null) {
          // more than one intersection is found
          multipleIntersections = true;
        }
        // With equal distances the first crossing found is kept.
        if (widestIntersection == null ||
            indexDistance > widestIntersection.indexDistance) {
          // found the intersection with the widest gap 
          widestIntersection = new IntersectionInfo(s0, s1, ip, indexDistance);
        }
      }
    }

  }
}
