package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Reserves room for the labels of the edge from a node's parent: the connector of the node's
 * subtree is drawn on by the height of the labels (their width for a side connector), and the
 * labels' space is added to the subtree's outline there.
 */
class ParentConnector {
  private final Node node;
  private final LayoutGraph graph;

  ParentConnector(Node node, LayoutGraph graph) {
    this.node = node;
    this.graph = graph;
  }

  /**
   * Lengthens the connector of the shape towards the given side by the extent of the labels of the
   * node's parent edge plus the spacing; nothing is done for an edge without labels.
   */
  void addConnector(GenericTreeLayouter.SubtreeShape shape, ParentConnectorDirection direction, double spacing,
                    IDataProvider edgeLabels) {
    Edge in = node.firstInEdge();
    LabelLayoutData[] labels = in == null || edgeLabels == null ? null : (LabelLayoutData[]) edgeLabels.get(in);
    if (labels == null || labels.length == 0) {
      return;
    }
    double width = 0;
    double height = 0;
    for (LabelLayoutData label : labels) {
      YRectangle box = label.getBounds().getBoundingBox();
      width = Math.max(width, box.getWidth());
      height += box.getHeight();
    }
    boolean vertical = direction == ParentConnectorDirection.NORTH || direction == ParentConnectorDirection.SOUTH;
    double length = (vertical ? height : width) + spacing;
    double x = shape.getConnectorX();
    double y = shape.getConnectorY();
    switch (direction) {
      case NORTH:
        y = shape.getMinY() - length;
        shape.addBoundsToShape(x - width * 0.5, y, width, length);
        break;
      case SOUTH:
        y = shape.getMaxY() + length;
        shape.addBoundsToShape(x - width * 0.5, shape.getMaxY(), width, length);
        break;
      case EAST:
        x = shape.getMaxX() + length;
        shape.addBoundsToShape(shape.getMaxX(), y - height * 0.5, length, height);
        break;
      case WEST:
        x = shape.getMinX() - length;
        shape.addBoundsToShape(x, y - height * 0.5, length, height);
        break;
      default:
        return;
    }
    shape.addTargetPoint(x, y);
    shape.updateConnectorShape();
  }
}
