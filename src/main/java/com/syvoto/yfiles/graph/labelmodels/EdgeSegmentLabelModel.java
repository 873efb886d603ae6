/*
 * The geometry of labels placed along the segments of an edge path. A label sits at a ratio of a
 * segment; on the edge its center lies on the segment, beside the edge it is moved along the
 * segment's normal by the distance plus half its extent in that direction, so that it keeps the
 * distance from the edge. The offset moves it along the segment. With auto-rotation the label runs
 * along the segment, turned so that its text is never upside down; the angle is added to that.
 * On the first and the last segment the label is kept from reaching beyond the ends of the path,
 * where the edge meets its nodes.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.DoubleReference;

import java.util.ArrayList;
import java.util.List;

final class EdgeSegmentLabelModel
{
  private static final EdgeSides[] SIDES = { EdgeSides.ON_EDGE, EdgeSides.LEFT_OF_EDGE, EdgeSides.RIGHT_OF_EDGE, EdgeSides.ABOVE_EDGE, EdgeSides.BELOW_EDGE };

  /**
   * The ratios of a segment at which candidates are created: its start, its middle and its end.
   */
  private static final double[] CANDIDATE_RATIOS = { 0, 0.5, 1 };

  private EdgeSegmentLabelModel() {
  }

  /**
   * Creates the parameters of a candidate position along the path.
   */
  interface ParameterFactory
  {
    /**
     * Creates the parameter of the candidate at ratio <code>t</code> of the segment with the
     * given index, which lies at <code>pathRatio</code> of the whole path.
     */
    ILabelModelParameter create(int segmentIndex, double t, double pathRatio, EdgeSides side, PlaceAlongEdge orientation);
  }

  /**
   * A straight piece of the path.
   */
  static final class Segment
  {
    private final PointD start;
    private final PointD end;

    Segment(PointD start, PointD end) {
      this.start = start;
      this.end = end;
    }

    PointD getStart() {
      return start;
    }

    PointD getEnd() {
      return end;
    }

    double getLength() {
      return start.distanceTo(end);
    }
  }

  /**
   * A place on the path: the index of its segment and its ratio within that segment.
   */
  static final class PathPosition
  {
    private final int segmentIndex;
    private final double segmentRatio;

    PathPosition(int segmentIndex, double segmentRatio) {
      this.segmentIndex = segmentIndex;
      this.segmentRatio = segmentRatio;
    }

    int getSegmentIndex() {
      return segmentIndex;
    }

    double getSegmentRatio() {
      return segmentRatio;
    }
  }

  /**
   * All that the placement of a label on a segment depends on.
   */
  static final class LabelPlacementContext
  {
    private Segment segment;
    private final double ratio;
    private final double distance;
    private final double offset;
    private EdgeSides side;
    private final double angle;
    private final boolean autoRotationEnabled;
    private boolean firstSegment;
    private boolean lastSegment;
    private final ILabel label;

    LabelPlacementContext(Segment segment, double ratio, double distance, double offset, EdgeSides side, double angle, boolean autoRotationEnabled, boolean firstSegment, boolean lastSegment, ILabel label) {
      this.segment = segment;
      this.ratio = ratio;
      this.distance = distance;
      this.offset = offset;
      this.side = side;
      this.angle = angle;
      this.autoRotationEnabled = autoRotationEnabled;
      this.firstSegment = firstSegment;
      this.lastSegment = lastSegment;
      this.label = label;
    }

    void setSegment(Segment segment) {
      this.segment = segment;
    }

    void setSide(EdgeSides side) {
      this.side = side;
    }

    void setFirstSegment(boolean firstSegment) {
      this.firstSegment = firstSegment;
    }

    void setLastSegment(boolean lastSegment) {
      this.lastSegment = lastSegment;
    }
  }

  /**
   * Picks the one side that a default parameter takes from the allowed sides: on the edge if
   * allowed, else the first allowed of left, right, above and below.
   */
  static EdgeSides getDefaultSide(EdgeSides sides) {
    for (EdgeSides side : SIDES) {
      if (sides.containsAll(side)) {
        return side;
      }
    }
    return EdgeSides.ON_EDGE;
  }

  /**
   * Gets the points of the path, curves flattened into straight segments, without repeating a
   * point.
   */
  static PointD[] getPathPoints(GeneralPath path) {
    List<PointD> points = new ArrayList<PointD>();
    GeneralPath.PathCursor cursor = path.flatten(1).createCursor();
    while (cursor.moveNext()) {
      PointD point = cursor.getCurrentEndPoint();
      if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
        points.add(point);
      }
    }
    return points.toArray(new PointD[points.size()]);
  }

  static Segment getSegment(PointD[] points, int index) {
    return new Segment(points[index], points[index + 1]);
  }

  /**
   * Finds the segment that holds the place at the given ratio of the whole length of the path, and
   * the ratio of that place within the segment. Ratios outside 0 and 1 are taken as the ends.
   */
  static PathPosition findPathPosition(PointD[] points, double ratio) {
    double length = 0;
    for (int i = 0; i < points.length - 1; i++) {
      length += points[i].distanceTo(points[i + 1]);
    }
    double remaining = Math.max(0, Math.min(1, ratio)) * length;
    int last = points.length - 2;
    for (int i = 0; i < last; i++) {
      double segmentLength = points[i].distanceTo(points[i + 1]);
      if (remaining <= segmentLength) {
        return new PathPosition(i, segmentLength > 0 ? remaining / segmentLength : 0);
      }
      remaining -= segmentLength;
    }
    double lastLength = points[last].distanceTo(points[last + 1]);
    return new PathPosition(last, lastLength > 0 ? Math.min(1, remaining / lastLength) : 0);
  }

  /**
   * Gets the bounds of the port: its location.
   */
  static RectD getPortBounds(IPort port) {
    PointD location = GraphExtensions.getLocation(port);
    return new RectD(location.x, location.y, 0, 0);
  }

  /**
   * Creates the layout of the label as the context places it.
   */
  static IOrientedRectangle createGeometry(LabelPlacementContext context) {
    OrientedRectangle layout = new OrientedRectangle(0, 0, 0, 0, 0, -1);
    placeLabel(layout, context, context.ratio, true);
    return layout;
  }

  /**
   * Writes into <code>layout</code> the layout of the label at the start of the context's segment
   * and into <code>mirrorLayout</code> the one at its end; between them the label's center moves
   * along a straight line, in step with the ratio. (Only the finished geometry is kept within the
   * ends of the path.)
   */
  static void computeLayouts(OrientedRectangle layout, OrientedRectangle mirrorLayout, LabelPlacementContext context) {
    placeLabel(layout, context, 0, false);
    placeLabel(mirrorLayout, context, 1, false);
  }

  private static void placeLabel(OrientedRectangle layout, LabelPlacementContext context, double ratio, boolean keepWithinPath) {
    SizeD size = context.label.getPreferredSize();
    PointD start = context.segment.getStart();
    PointD end = context.segment.getEnd();
    double length = context.segment.getLength();
    double dx = length > 0 ? (end.x - start.x) / length : 1;
    double dy = length > 0 ? (end.y - start.y) / length : 0;

    double angle = context.angle;
    if (context.autoRotationEnabled) {
      // The text runs along the segment, and from left to right where the segment runs to the left.
      angle += dx < 0 || (dx == 0 && dy > 0) ? Math.atan2(dy, -dx) : Math.atan2(-dy, dx);
    }
    layout.setAngle(angle);
    layout.setWidth(size.width);
    layout.setHeight(size.height);
    double upX = layout.getUpX();
    double upY = layout.getUpY();

    // The half extents of the label along the segment and along its left normal (dy, -dx).
    double alongExtent = 0.5 * (Math.abs(dx * -upY + dy * upX) * size.width + Math.abs(dx * upX + dy * upY) * size.height);
    double normalExtent = 0.5 * (Math.abs(dy * -upY - dx * upX) * size.width + Math.abs(dy * upX - dx * upY) * size.height);

    double position = ratio * length + context.offset;
    if (keepWithinPath && context.firstSegment && position < alongExtent && 2 * alongExtent <= length) {
      position = alongExtent;
    }
    if (keepWithinPath && context.lastSegment && position > length - alongExtent && 2 * alongExtent <= length) {
      position = length - alongExtent;
    }
    double cx = start.x + dx * position;
    double cy = start.y + dy * position;

    double normal = getNormalSign(context.side, dx, dy) * (context.distance + normalExtent);
    OrientedRectangleExtensions.setCenter(layout, new PointD(cx + dy * normal, cy - dx * normal));
  }

  /**
   * Returns 1 for the left normal of the direction, -1 for the right one, 0 on the edge. Above is
   * the side whose normal points up (for a vertical segment: to the left), below the other one.
   */
  private static int getNormalSign(EdgeSides side, double dx, double dy) {
    if (EdgeSides.LEFT_OF_EDGE.equals(side)) {
      return 1;
    }
    if (EdgeSides.RIGHT_OF_EDGE.equals(side)) {
      return -1;
    }
    boolean leftIsAbove = -dx < 0 || (dx == 0 && dy < 0);
    if (EdgeSides.ABOVE_EDGE.equals(side)) {
      return leftIsAbove ? 1 : -1;
    }
    if (EdgeSides.BELOW_EDGE.equals(side)) {
      return leftIsAbove ? -1 : 1;
    }
    return 0;
  }

  /**
   * Gets the allowed sides to try on the segment from <code>start</code> to <code>end</code>,
   * leaving out above and below where they fall on a side already listed.
   */
  static Iterable<EdgeSides> getCandidateSides(PointD start, PointD end, EdgeSides sides) {
    double dx = end.x - start.x;
    double dy = end.y - start.y;
    List<EdgeSides> result = new ArrayList<EdgeSides>();
    List<Integer> signs = new ArrayList<Integer>();
    for (EdgeSides side : SIDES) {
      int sign = getNormalSign(side, dx, dy);
      if (sides.containsAll(side) && !signs.contains(sign)) {
        result.add(side);
        signs.add(sign);
      }
    }
    return result;
  }

  /**
   * Projects <code>center</code> on the line that the label's center follows along segment
   * <code>index</code>, from <code>startCenter</code> to <code>endCenter</code>: writes the ratio
   * of the nearest place on it (between 0 and 1) and the ratio of the projection itself.
   */
  static void findSegmentRatios(PointD center, PointD[] points, int index, PointD startCenter, PointD endCenter, DoubleReference ratio, DoubleReference projectedRatio) {
    PointD from = startCenter;
    PointD to = endCenter;
    if (from.distanceTo(to) == 0) {
      // The label does not move along this segment: project on the segment itself instead.
      from = points[index];
      to = points[index + 1];
    }
    double vx = to.x - from.x;
    double vy = to.y - from.y;
    double squaredLength = vx * vx + vy * vy;
    projectedRatio.value = squaredLength > 0 ? ((center.x - from.x) * vx + (center.y - from.y) * vy) / squaredLength : 0;
    ratio.value = Math.max(0, Math.min(1, projectedRatio.value));
  }

  /**
   * Returns the distance from <code>center</code> to the center of the label at <code>ratio</code>
   * of the line from <code>startCenter</code> to <code>endCenter</code>. The projected ratio is
   * already bounded by that place.
   */
  static double computeDistance(PointD center, PointD startCenter, PointD endCenter, double ratio, double projectedRatio) {
    double x = startCenter.x + (endCenter.x - startCenter.x) * ratio;
    double y = startCenter.y + (endCenter.y - startCenter.y) * ratio;
    return center.distanceTo(new PointD(x, y));
  }

  /**
   * Creates the candidates for the label of an edge: at the start, the middle and the end of each
   * segment of its path, on each allowed side. The factory gets the place as a ratio of the whole
   * path.
   */
  static Iterable<ILabelModelParameter> createParameters(double distance, double offset, EdgeSides sides, double angle, boolean autoRotationEnabled, ParameterFactory factory, ILabel label, ILabelModel model) {
    List<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    if (!(label.getOwner() instanceof IEdge)) {
      return result;
    }
    IEdge edge = (IEdge) label.getOwner();
    PointD[] points = getPathPoints(edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle()).getPath());
    double length = 0;
    for (int i = 0; i < points.length - 1; i++) {
      length += points[i].distanceTo(points[i + 1]);
    }
    if (length <= 0) {
      result.add(model.createDefaultParameter());
      return result;
    }
    double before = 0;
    for (int i = 0; i < points.length - 1; i++) {
      double segmentLength = points[i].distanceTo(points[i + 1]);
      for (EdgeSides side : getCandidateSides(points[i], points[i + 1], sides)) {
        for (double t : CANDIDATE_RATIOS) {
          PlaceAlongEdge orientation = t == 0 ? PlaceAlongEdge.AT_SOURCE : t == 1 ? PlaceAlongEdge.AT_TARGET : PlaceAlongEdge.AT_CENTER;
          result.add(factory.create(i, t, (before + t * segmentLength) / length, side, orientation));
        }
      }
      before += segmentLength;
    }
    return result;
  }
}
