/*
 * Computes the smallest horizontal gap needed between two neighboring nodes in a layer; either
 * node may be null at a layer end. When both nodes are present, the result covers how far each
 * node's facing border line reaches past its box. It also covers the overlap found after both
 * lines are shifted to the nodes' real positions and measured against each other. When only one
 * node is present, that node's descriptor minimum distance and its border reach are used.
 * initialize and dispose keep no state, so every value is read fresh on each call.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 Calculates minimum distances between neighboring nodes from their
 border lines and layout descriptors.
 */
class DefaultDrawingDistanceCalculator2 implements IDrawingDistanceCalculator {
  public DefaultDrawingDistanceCalculator2() {
  }

  @Override
  public double getMinDistance(LayoutGraph graph, ILayer changedLayer, ILayoutDataProvider incrementalHints, Node leftItem, Node rightItem) {
    // In this branch the descriptors' minimum distances are not consulted; only the border lines
    // count.
    if (leftItem != null && rightItem != null) {
      INodeData rightItemShape = incrementalHints.getNodeData(rightItem);
      INodeLayout rightItemLayout = graph.getNodeLayout(rightItem);
      INodeData leftItemShape = incrementalHints.getNodeData(leftItem);
      INodeLayout leftItemLayout = graph.getNodeLayout(leftItem);
      //when both nodes are specified, take their facing borders

      double distance = 0.0;

      // Side 3 is the left edge and side 1 the right edge, the sides NodeLabelPositioner fills
      // with label minima and maxima in x.
      BorderLine rightBorderLine = rightItemShape.getNormalizedBorderLine(3);
      BorderLine leftBorderLine = leftItemShape.getNormalizedBorderLine(1);

      if (rightBorderLine != null) {
        double oldRightBorderLineOffset = rightItemLayout.getY();
        double oldRightBorderLineValueOffset = rightItemLayout.getX();
        // A negative minimum means the right node's line reaches left of its box; for example, a
        // minimum of -6 requires a gap of at least 6.
        distance = Math.max(distance, -rightBorderLine.getMinValue());
        if (leftBorderLine != null) {
          // The offsets turn the normalized lines into absolute ones; they are undone in reverse
          // order below, so the lines are back in normalized form after the call.
          rightBorderLine.addOffset(oldRightBorderLineOffset);
          rightBorderLine.addValueOffset(oldRightBorderLineValueOffset);
          double oldLeftBorderLineValueOffset = leftItemLayout.getX();
          double oldLeftBorderLineOffset = leftItemLayout.getY();
          // The left line's maximum minus the node width is how far it reaches right of the box; a
          // maximum of 55 with width 50 requires 5.
          distance = Math.max(distance, leftBorderLine.getMaxValue() - leftItemLayout.getWidth());
          leftBorderLine.addOffset(oldLeftBorderLineOffset);
          leftBorderLine.addValueOffset(oldLeftBorderLineValueOffset);
          // A result of Double.MAX_VALUE is ignored, which leaves the reach-based distance as the
          // answer.
          double bl_distance = leftBorderLine.getDistanceTo(rightBorderLine);
          if (bl_distance != Double.MAX_VALUE) {
            distance = Math.max(distance, (rightItemLayout.getX() - (leftItemLayout.getX() + leftItemLayout.getWidth())) - bl_distance);
          }
          leftBorderLine.addValueOffset(-oldLeftBorderLineValueOffset);
          leftBorderLine.addOffset(-oldLeftBorderLineOffset);
          rightBorderLine.addValueOffset(-oldRightBorderLineValueOffset);
          rightBorderLine.addOffset(-oldRightBorderLineOffset);
        }
        if (!HierarchicLayouter.debugFlag) {
          return distance;
        }
      }

      //take only one of the borders if one is missing
      if (leftBorderLine != null) {
        // Reached when the right node has no side 3 line, so only the left node's rightward reach
        // counts.
        distance = Math.max(distance, leftBorderLine.getMaxValue() - leftItemLayout.getWidth());
      }

      return distance;

    }

    // From here at least one node is null; the result is the largest of the present nodes'
    // descriptor minimum distances and border reaches, or 0 when both are null.
    double distance = 0.0;

    if (rightItem != null) {

      INodeData rightItemShape = incrementalHints.getNodeData(rightItem);
      graph.getNodeLayout(rightItem);

      BorderLine rightBorderLine = rightItemShape.getNormalizedBorderLine(3);
      //take only the one of the borders

      if (rightItemShape.getNodeLayoutDescriptor() != null) {
        distance = Math.max(distance, rightItemShape.getNodeLayoutDescriptor().getMinimumDistance());
      }

      if (rightBorderLine != null) {
        distance = Math.max(distance, -rightBorderLine.getMinValue());
      }
    }

    if (leftItem != null) {
      INodeData leftItemShape = incrementalHints.getNodeData(leftItem);
      INodeLayout leftItemLayout = graph.getNodeLayout(leftItem);
      //take only the one of the borders
      BorderLine leftBorderLine = leftItemShape.getNormalizedBorderLine(1);

      if (leftItemShape.getNodeLayoutDescriptor() != null) {
        distance = Math.max(distance, leftItemShape.getNodeLayoutDescriptor().getMinimumDistance());
      }

      if (leftBorderLine != null) {
        distance = Math.max(distance, leftBorderLine.getMaxValue() - leftItemLayout.getWidth());
      }
    }

    return distance;
  }

  @Override
  public void initialize(LayoutGraph graph, ILayers layersHint, ILayoutDataProvider incrementalHints) {
  }

  @Override
  public void dispose(LayoutGraph graph, ILayers layersHint, ILayoutDataProvider incrementalHints) {
  }
}
