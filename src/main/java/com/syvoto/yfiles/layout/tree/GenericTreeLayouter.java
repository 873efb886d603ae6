package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree layouter whose node placers arrange each subtree and return its
 * {@link GenericTreeLayouter.SubtreeShape}. Only the subtree shape that the placers work on is
 * held here; the layout run itself is not part of this class.
 */
public class GenericTreeLayouter {

  /**
   * The outline of a placed subtree in absolute coordinates: its bounds, its four border lines,
   * and the connector, that is the point where the edge to the parent leaves the subtree.
   * <p/>
   * The north and south border lines run along x and hold the smallest and largest y; the east
   * and west border lines run along y and hold the largest and smallest x. They are numbered
   * clockwise from 0 (north) to 3 (west).
   * <p/>
   * The target points are the bends of the edge to the parent, in the order they were added from
   * the subtree outwards; each added point becomes the new connector. Moving a shape moves the
   * nodes and the edge bends that were merged into it.
   */
  public static class SubtreeShape {
    private final BorderLine[] borderLines = new BorderLine[4];
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private double connectorX;
    private double connectorY;
    /**
     * The start of the connector path, followed by the target points.
     */
    private final List<YPoint> connectorPath = new ArrayList<YPoint>();
    /**
     * Number of connector path points whose segments are already part of the border lines.
     */
    private int connectorPointsInShape = 1;
    private final List<INodeLayout> nodeLayouts = new ArrayList<INodeLayout>();
    private final List<IEdgeLayout> edgeLayouts = new ArrayList<IEdgeLayout>();

    /**
     * Creates the shape of a single node, with the connector at the node's center.
     */
    public SubtreeShape(INodeLayout nodeLayout) {
      this.minX = nodeLayout.getX();
      this.minY = nodeLayout.getY();
      this.maxX = minX + nodeLayout.getWidth();
      this.maxY = minY + nodeLayout.getHeight();
      borderLines[0] = new BorderLine(minX, maxX, minY);
      borderLines[1] = new BorderLine(minY, maxY, maxX);
      borderLines[2] = new BorderLine(minX, maxX, maxY);
      borderLines[3] = new BorderLine(minY, maxY, minX);
      this.connectorX = (minX + maxX) * 0.5;
      this.connectorY = (minY + maxY) * 0.5;
      connectorPath.add(new YPoint(connectorX, connectorY));
      nodeLayouts.add(nodeLayout);
    }

    /**
     * Returns the border line of the given side: 0 north, 1 east, 2 south, 3 west.
     */
    public BorderLine getBorderLine(int side) {
      return borderLines[side];
    }

    public double getMinX() {
      return minX;
    }

    public double getMinY() {
      return minY;
    }

    public double getMaxX() {
      return maxX;
    }

    public double getMaxY() {
      return maxY;
    }

    public double getConnectorX() {
      return connectorX;
    }

    public double getConnectorY() {
      return connectorY;
    }

    /**
     * Moves the shape with its nodes, the bends of its edges and its connector.
     */
    public void move(double dx, double dy) {
      borderLines[0].addOffset(dx);
      borderLines[0].addValueOffset(dy);
      borderLines[2].addOffset(dx);
      borderLines[2].addValueOffset(dy);
      borderLines[1].addOffset(dy);
      borderLines[1].addValueOffset(dx);
      borderLines[3].addOffset(dy);
      borderLines[3].addValueOffset(dx);
      minX += dx;
      maxX += dx;
      minY += dy;
      maxY += dy;
      connectorX += dx;
      connectorY += dy;
      for (int i = 0; i < connectorPath.size(); i++) {
        YPoint p = connectorPath.get(i);
        connectorPath.set(i, new YPoint(p.getX() + dx, p.getY() + dy));
      }
      for (INodeLayout nodeLayout : nodeLayouts) {
        nodeLayout.setLocation(nodeLayout.getX() + dx, nodeLayout.getY() + dy);
      }
      for (IEdgeLayout edgeLayout : edgeLayouts) {
        for (int i = 0; i < edgeLayout.pointCount(); i++) {
          YPoint p = edgeLayout.getPoint(i);
          edgeLayout.setPoint(i, p.getX() + dx, p.getY() + dy);
        }
      }
    }

    /**
     * Adds the given shape to this one: the border lines and bounds grow to cover it, and its
     * nodes and edges move with this shape from now on. The connector of this shape stays.
     */
    public void mergeWith(SubtreeShape other) {
      borderLines[0].mergeWithMin(other.borderLines[0]);
      borderLines[1].mergeWithMax(other.borderLines[1]);
      borderLines[2].mergeWithMax(other.borderLines[2]);
      borderLines[3].mergeWithMin(other.borderLines[3]);
      minX = Math.min(minX, other.minX);
      minY = Math.min(minY, other.minY);
      maxX = Math.max(maxX, other.maxX);
      maxY = Math.max(maxY, other.maxY);
      nodeLayouts.addAll(other.nodeLayouts);
      edgeLayouts.addAll(other.edgeLayouts);
    }

    /**
     * Adds the segment from (x1, y1) to (x2, y2) to the outline of this shape.
     */
    public void addLineSegment(double x1, double y1, double x2, double y2) {
      if (x1 != x2) {
        BorderLine line = x1 < x2 ? new BorderLine(x1, x2, y1, y2) : new BorderLine(x2, x1, y2, y1);
        borderLines[0].mergeWithMin(line);
        borderLines[2].mergeWithMax(line);
      }
      if (y1 != y2) {
        BorderLine line = y1 < y2 ? new BorderLine(y1, y2, x1, x2) : new BorderLine(y2, y1, x2, x1);
        borderLines[1].mergeWithMax(line);
        borderLines[3].mergeWithMin(line);
      }
      minX = Math.min(minX, Math.min(x1, x2));
      minY = Math.min(minY, Math.min(y1, y2));
      maxX = Math.max(maxX, Math.max(x1, x2));
      maxY = Math.max(maxY, Math.max(y1, y2));
    }

    /**
     * Adds a bend to the edge to the parent; the point becomes the new connector. The outline
     * takes in the new connector segments on {@link #updateConnectorShape()}.
     */
    public void addTargetPoint(double x, double y) {
      connectorPath.add(new YPoint(x, y));
      connectorX = x;
      connectorY = y;
    }

    /**
     * Adds the segments of the connector path that were added since the last call to the outline.
     */
    public void updateConnectorShape() {
      for (int i = connectorPointsInShape; i < connectorPath.size(); i++) {
        YPoint p = connectorPath.get(i - 1);
        YPoint q = connectorPath.get(i);
        addLineSegment(p.getX(), p.getY(), q.getX(), q.getY());
      }
      connectorPointsInShape = connectorPath.size();
    }

    /**
     * Appends the target points to the bends of the given edge, which runs from the parent to
     * this subtree, so the point added last comes first; the edge's bends move with this shape
     * from now on.
     */
    public void appendTargetPoints(IEdgeLayout edgeLayout) {
      for (int i = connectorPath.size() - 1; i > 0; i--) {
        YPoint p = connectorPath.get(i);
        edgeLayout.addPoint(p.getX(), p.getY());
      }
      edgeLayouts.add(edgeLayout);
    }
  }
}
