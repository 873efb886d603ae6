package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Takes the nodes whose distance from the center differs from the radius by at most the maximum
 * deviation and moves them onto the circle, each at its own angle. With an automatic radius, the
 * radius is the distance of the farthest node, enlarged until the circle holds the sizes of the
 * cycle nodes. The center is either given or the centroid of the nodes.
 */
class RadialPlacementLayout implements ILayoutAlgorithm {
  private INodeMap placedNodes;
  private boolean automaticRadiusEnabled = true;
  private double maxDeviation;
  private boolean centerFixed;
  private YPoint center = new YPoint();
  private double radius;
  private NodeList cycleNodes = new NodeList();

  public void setPlacedNodesMap(INodeMap placedNodes) {
    this.placedNodes = placedNodes;
  }

  public void setAutomaticRadiusEnabled(boolean automaticRadiusEnabled) {
    this.automaticRadiusEnabled = automaticRadiusEnabled;
  }

  public void setMaxDeviation(double maxDeviation) {
    this.maxDeviation = maxDeviation;
  }

  public void setCenterFixed(boolean centerFixed) {
    this.centerFixed = centerFixed;
  }

  public void setCenter(YPoint center) {
    this.center = center;
  }

  public double getRadius() {
    return radius;
  }

  public void setRadius(double radius) {
    this.radius = radius;
  }

  /**
   * The nodes placed on the circle by the last run, by ascending angle.
   */
  public NodeList getCycleNodes() {
    return cycleNodes;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    cycleNodes = new NodeList();
    if (graph.nodeCount() == 0) {
      return;
    }
    double cx = 0;
    double cy = 0;
    if (centerFixed) {
      cx = center.getX();
      cy = center.getY();
    } else {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        cx += graph.getCenterX(nc.node()) / graph.nodeCount();
        cy += graph.getCenterY(nc.node()) / graph.nodeCount();
      }
      center = new YPoint(cx, cy);
    }
    final INodeMap angles = graph.createNodeMap();
    double maxDistance = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final double dx = graph.getCenterX(node) - cx;
      final double dy = graph.getCenterY(node) - cy;
      maxDistance = Math.max(maxDistance, Math.sqrt(dx * dx + dy * dy));
      angles.setDouble(node, Math.atan2(dy, dx));
    }
    if (automaticRadiusEnabled) {
      radius = maxDistance;
    }
    double circumference = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final double dx = graph.getCenterX(node) - cx;
      final double dy = graph.getCenterY(node) - cy;
      if (Math.abs(Math.sqrt(dx * dx + dy * dy) - radius) <= maxDeviation) {
        cycleNodes.add(node);
        circumference += Math.max(graph.getWidth(node), graph.getHeight(node));
      }
    }
    if (automaticRadiusEnabled) {
      radius = Math.max(radius, circumference / (2 * Math.PI));
    }
    Comparators.sort(cycleNodes, Comparators.createDoubleDataComparator(angles));
    for (INodeCursor nc = cycleNodes.nodes(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final double angle = angles.getDouble(node);
      graph.setCenter(node, cx + Math.cos(angle) * radius, cy + Math.sin(angle) * radius);
      if (placedNodes != null) {
        placedNodes.setBool(node, true);
      }
    }
    graph.disposeNodeMap(angles);
  }
}
