package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Keeps per-node state between prepareGridSnap and restoreGridSnap, so both calls must use the
 * same instance and see the same set of nodes that need snapping.
 */
class NodeGridSnapper {
  private final double gridSpacing;

  private final byte portSide;
  private final int portIndex;

  private final INodeMap originalSizes;
  private final INodeMap targetPoints;
  private final INodeMap xOffsets;

  NodeGridSnapper(double gridSpacing, byte portSide, int portIndex) {
    this.gridSpacing = gridSpacing;
    this.portSide = portSide;
    this.portIndex = portIndex;

    originalSizes = Maps.createHashedNodeMap();
    targetPoints = Maps.createHashedNodeMap();
    xOffsets = Maps.createHashedNodeMap();
  }

  /**
   * Returns the grid spacing used.  
   */
  double getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Rounds the specified value to the next grid line.
   */
  double ceilToGrid(double value) {
    // The extreme double values mean "unbounded" and pass through unchanged; rounding them would
    // overflow or lose that meaning.
    if (isGridEnabled() && value != Double.MAX_VALUE && value != -Double.MAX_VALUE) {
      final double gridSpacing = getGridSpacing();
      // Rounds toward positive infinity. With spacing 10, 23 becomes 30 and -23 becomes -20.
      return Math.ceil(value / gridSpacing) * gridSpacing;
    } else {
      return value;
    }
  }

  /**
   * Rounds the specified value to the previous grid line.
   */
  double floorToGrid(double value) {
    if (isGridEnabled() && value != Double.MAX_VALUE && value != -Double.MAX_VALUE) {
      final double gridSpacing = getGridSpacing();
      // Rounds toward negative infinity. With spacing 10, 23 becomes 20 and -23 becomes -30.
      return Math.floor(value / gridSpacing) * gridSpacing;
    } else {
      return value;
    }
  }

  /**
   * Moves the specified node such that the point given by the node's layout descriptor,
   * relative to the node center, lies at the origin.
   * @return the movement of the node center coordinates
   */
  YPoint alignNodeToPort(Node node, LayoutGraph graph, INodeData data) {
    if (isGridEnabled()) {
      YPoint p2 = data.getNodeLayoutDescriptor().getGridReference(portSide, portIndex);

      INodeLayout layout = graph.getNodeLayout(node);
      double x0 = layout.getX();
      double y0 = layout.getY();

      // The center then lies at minus the port offset, which puts the port itself at (0,0).
      layout.setLocation(-layout.getWidth() * 0.5 - p2.getX(),
          -0.5 * layout.getHeight() - p2.getY());
      // Returns the shift applied, so the caller can translate dependent coordinates by the same
      // amount.
      return new YPoint(layout.getX() - x0, layout.getY() - y0);
    }
    return YPoint.ORIGIN;
  }

  /**
   * Returns whether grid snapping is enabled, i.e. the grid spacing is positive.
   */
  boolean isGridEnabled() {
    return gridSpacing > 0.0d;
  }

  /**
   * Widens label nodes and bend nodes wider than one unit such that the x-offsets of the
   * ports of their incoming and outgoing edges are multiples of the grid spacing.
   * The original sizes and port offsets are stored for
   * {@link #restoreGridSnap(LayoutGraph,ILayoutDataProvider)}.
   */
  void prepareGridSnap(LayoutGraph graph, ILayoutDataProvider portConstraints) {
    if(isGridEnabled()) {
      final double gridSpacing = getGridSpacing();
      for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
        final Node node = cursor.node();
        // Assumes snapped nodes have at least one incoming and one outgoing edge; only the first
        // of each is adjusted.
        if(needsGridSnap(node, graph, portConstraints)) {
          Edge incoming = node.firstInEdge();
          Edge outgoing = node.firstOutEdge();

          YDimension size = graph.getSize(node);
          YPoint p1 = graph.getTargetPointRel(incoming);
          // Saves the values before any change, so restoreGridSnap can put them back exactly.
          originalSizes.set(node, size);
          targetPoints.set(node, p1);

          double x0 = Math.abs(p1.getX());
          double rem = x0 % gridSpacing;
          // Rounds the port distance from the center up to the grid. With spacing 10 and x0 23,
          // rem is 3 and x becomes 30.
          double x = rem == 0 ? x0 : x0 + gridSpacing - rem;

          double delta = x - x0;
          // Grows the node by delta on each side, so the center stays fixed while the port can
          // move outward to x. With delta 7 the width grows by 14.
          double width = size.getWidth() + 2 * delta;

          // Sets the sign of delta and x so both point toward the side the port is on.
          if (p1.getX() > 0) {
            if (HierarchicLayoutCore.stopFlag) {
              delta = -delta;
              x = -x;
            }
          } else {
            delta = -delta;
            x = -x;
          }

          // The stored offset is applied to the center on restore, which moves the node back so
          // its port returns to its old position.
          xOffsets.setDouble(node, delta);
          graph.setSize(node, width, size.getHeight());
          YPoint p2 = graph.getSourcePointRel(outgoing);
          graph.setSourcePointRel(outgoing, new YPoint(x, p2.getY()));
          graph.setTargetPointRel(incoming, new YPoint(x, p1.getY()));
        }
        if (HierarchicLayoutCore.stopFlag) {
          break;
        }
      }
    }
  }

  /**
   * Reverts the changes done by {@link #prepareGridSnap(LayoutGraph,ILayoutDataProvider)}.
   * @see #prepareGridSnap(LayoutGraph,ILayoutDataProvider)
   */
  void restoreGridSnap(LayoutGraph graph, ILayoutDataProvider portConstraints) {
    if (isGridEnabled()) {
      for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
        final Node node = cursor.node();
        if (needsGridSnap(node, graph, portConstraints)) {
          YPoint center = graph.getCenter(node);
          YPoint targetPoint = (YPoint) targetPoints.get(node);
          Edge incoming = node.firstInEdge();
          Edge outgoing = node.firstOutEdge();

          //restore size
          graph.setSize(node, (YDimension) originalSizes.get(node));
          YPoint p2 = graph.getSourcePointRel(outgoing);
          graph.setSourcePointRel(outgoing, new YPoint(targetPoint.getX(), p2.getY()));
          graph.setTargetPointRel(incoming, targetPoint);
          final double offset = xOffsets.getDouble(node);

          // The center is read before the size is restored and is then shifted by the stored
          // offset, so the port ends up where the layout placed the widened port.
          graph.setCenter(node, center.getX() + offset, center.getY());
        }
        if (HierarchicLayoutCore.stopFlag) {
          break;
        }
      }
    }
  }


  private static boolean needsGridSnap(Node node, LayoutGraph graph, ILayoutDataProvider portConstraints) {
    byte type = (byte) portConstraints.getNodeData(node).getType().value();
    // Label nodes always need snapping. Bend nodes need it only when wider than one unit.
    return type == (byte) NodeDataType.LABEL.value()
        || (type == (byte) NodeDataType.BEND.value() && graph.getWidth(node) > 1);
  }

  static final NodeGridSnapper getInstance(LayoutGraph graph) {
    // The snapper for a layout run is fetched from the graph's data provider, so it must be
    // registered before this is called.
    return (NodeGridSnapper) graph.getDataProvider(HierarchicLayoutCore.NODE_GRID_SNAPPER_DPKEY).get(graph);
  }

  /**
   * Returns the {@link PortAssignmentMode} for the specified node.
   */
  PortAssignmentMode getPortAssignment(Node node, LayoutGraph graph) {
    // Without a grid the descriptor is ignored and DEFAULT is always returned.
    if (isGridEnabled()) {
      IDataProvider descriptors = graph.getDataProvider(HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY);
      if (descriptors != null) {
        final Object descriptor = descriptors.get(node);
        if(descriptor != null) {
          return ((NodeLayoutDescriptor) descriptor).getPortAssignment();
        }
      }
    }
    return PortAssignmentMode.DEFAULT;
  }
}
