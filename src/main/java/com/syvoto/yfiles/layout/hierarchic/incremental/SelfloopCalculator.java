/*
 * Routes the self-loops of one node, which SelfloopSupport has moved to the origin and whose port
 * points it has set. Each loop leaves its source side and enters its target side at a right angle
 * and runs around the node on lines parallel to the sides it passes: the sides of its two ends and,
 * for ends on opposite sides, the side clockwise after the source side. A loop keeps the minimum
 * first and last segment lengths from the node, and the minimum edge distance from the border
 * lines of the node and from the loops routed before it, which it pushes outward. Octilinear loops
 * cut their corners. The lengths and distances are read from the data providers registered on the
 * graph under the keys below (the newer SelfLoopCalculator's key objects), else the distances given
 * at creation are used.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Routes the self-loops of a node orthogonally around it.
 */
class SelfloopCalculator {
  /**
   * Key of a double edge provider of the minimum distance of a loop to other loops.
   */
  static final Object MINIMUM_EDGE_DISTANCE_DPKEY = com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY;

  /**
   * Key of a double node provider of the minimum distance of the node to other elements.
   */
  static final Object MINIMUM_NODE_DISTANCE_DPKEY = com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_NODE_DISTANCE_DPKEY;

  /**
   * Key of a double edge provider of the minimum length of a loop's first segment.
   */
  static final Object MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY = com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY;

  /**
   * Key of a double edge provider of the minimum length of a loop's last segment.
   */
  static final Object MINIMUM_LAST_SEGMENT_LENGTH_DPKEY = com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY;

  /**
   * Key of a boolean edge provider that tells whether a loop cuts its corners.
   */
  static final Object IS_OCTILINEAR_DPKEY = com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.OCTILINEAR_EDGES_DPKEY;

  /**
   * Key of a double edge provider of the length of the diagonal segments of an octilinear loop.
   */
  static final Object MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY = com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY;

  private final double defaultDistance;
  private final double edgeDistance;

  SelfloopCalculator(double defaultDistance, double edgeDistance) {
    this.defaultDistance = defaultDistance;
    this.edgeDistance = edgeDistance;
  }

  /**
   * Routes the loops of the node, from the given cell on, in list order. The node lies at the
   * origin; the border lines (top, right, bottom, left; each may be null) bound what lies around
   * it. The port constraints of the loop ends come from the two providers.
   */
  void calculateSelfloops(LayoutGraph graph, Node node, ListCell firstLoopCell, IDataProvider sourceConstraints,
                          IDataProvider targetConstraints, BorderLine[] lines) {
    double width = graph.getWidth(node);
    double height = graph.getHeight(node);
    // how far the content around each side reaches beyond it
    double[] extent = new double[4];
    if (lines != null) {
      extent[0] = lines[0] != null ? Math.max(0, -lines[0].getMinValue()) : 0;
      extent[1] = lines[1] != null ? Math.max(0, lines[1].getMaxValue() - width) : 0;
      extent[2] = lines[2] != null ? Math.max(0, lines[2].getMaxValue() - height) : 0;
      extent[3] = lines[3] != null ? Math.max(0, -lines[3].getMinValue()) : 0;
    }
    for (ListCell cell = firstLoopCell; cell != null; cell = cell.succ()) {
      Edge edge = (Edge) cell.getInfo();
      int sourceSide = DefaultEdgeRouter.getSideIndex(((PortConstraint) sourceConstraints.get(edge)).getSide(), 2);
      int targetSide = DefaultEdgeRouter.getSideIndex(((PortConstraint) targetConstraints.get(edge)).getSide(), 0);
      int rel = (4 + targetSide - sourceSide) & 3;
      double firstLength = getDouble(graph, MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY, edge, defaultDistance);
      double lastLength = getDouble(graph, MINIMUM_LAST_SEGMENT_LENGTH_DPKEY, edge, defaultDistance);
      double distance = getDouble(graph, MINIMUM_EDGE_DISTANCE_DPKEY, edge, edgeDistance);

      int[] sides = rel == 0 ? new int[]{sourceSide}
          : rel == 2 ? new int[]{sourceSide, (sourceSide + 1) & 3, targetSide}
          : new int[]{sourceSide, targetSide};
      double[] level = new double[4];
      for (int i = 0; i < sides.length; i++) {
        int side = sides[i];
        double length = side == sourceSide ? firstLength : side == targetSide ? lastLength : Math.max(firstLength, lastLength);
        if (side == sourceSide && side == targetSide) {
          length = Math.max(firstLength, lastLength);
        }
        level[side] = Math.max(extent[side] > 0 ? extent[side] + distance : 0, length);
      }

      YPoint sourcePoint = graph.getSourcePointAbs(edge);
      YPoint targetPoint = graph.getTargetPointAbs(edge);
      YList points = new YList();
      points.add(away(sourceSide, sourcePoint, level, width, height));
      for (int i = 0; i + 1 < sides.length; i++) {
        points.add(corner(sides[i], sides[i + 1], level, width, height));
      }
      points.add(away(targetSide, targetPoint, level, width, height));
      if (getBool(graph, IS_OCTILINEAR_DPKEY, edge)) {
        points = cutCorners(sourcePoint, points, targetPoint,
            getDouble(graph, MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY, edge, 0));
      }
      graph.setPoints(edge, points);
      for (int i = 0; i < sides.length; i++) {
        extent[sides[i]] = level[sides[i]];
      }
    }
  }

  /**
   * Returns the point on the loop's line beside the given side that lies straight out from the
   * given port point.
   */
  private static YPoint away(int side, YPoint port, double[] level, double width, double height) {
    switch (side) {
      case 0:
        return new YPoint(port.x, -level[0]);
      case 1:
        return new YPoint(width + level[1], port.y);
      case 2:
        return new YPoint(port.x, height + level[2]);
      default:
        return new YPoint(-level[3], port.y);
    }
  }

  /**
   * Returns the point where the loop's lines beside two neighbouring sides meet.
   */
  private static YPoint corner(int side1, int side2, double[] level, double width, double height) {
    int vertical = (side1 & 1) == 1 ? side1 : side2;
    int horizontal = (side1 & 1) == 0 ? side1 : side2;
    double x = vertical == 1 ? width + level[1] : -level[3];
    double y = horizontal == 0 ? -level[0] : height + level[2];
    return new YPoint(x, y);
  }

  /**
   * Replaces each bend by two points on its segments, the given length away from it (at most half
   * of each segment), so that the loop runs diagonally there.
   */
  private static YList cutCorners(YPoint sourcePoint, YList bends, YPoint targetPoint, double length) {
    if (length <= 0) {
      return bends;
    }
    YPoint[] path = new YPoint[bends.size() + 2];
    path[0] = sourcePoint;
    int index = 1;
    for (ListCell cell = bends.firstCell(); cell != null; cell = cell.succ()) {
      path[index++] = (YPoint) cell.getInfo();
    }
    path[index] = targetPoint;
    YList result = new YList();
    for (int i = 1; i < path.length - 1; i++) {
      YPoint bend = path[i];
      double before = YPoint.distance(path[i - 1], bend);
      double after = YPoint.distance(bend, path[i + 1]);
      double cut = Math.min(length, Math.min(before, after) * 0.5);
      if (cut <= 0) {
        result.add(bend);
        continue;
      }
      result.add(new YPoint(bend.x + (path[i - 1].x - bend.x) * cut / before, bend.y + (path[i - 1].y - bend.y) * cut / before));
      result.add(new YPoint(bend.x + (path[i + 1].x - bend.x) * cut / after, bend.y + (path[i + 1].y - bend.y) * cut / after));
    }
    return result;
  }

  private static double getDouble(LayoutGraph graph, Object key, Object item, double defaultValue) {
    IDataProvider dp = graph.getDataProvider(key);
    return dp != null ? dp.getDouble(item) : defaultValue;
  }

  private static boolean getBool(LayoutGraph graph, Object key, Object item) {
    IDataProvider dp = graph.getDataProvider(key);
    return dp != null && dp.getBool(item);
  }
}
