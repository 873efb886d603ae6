/*
 * Builds border lines around the labels of normal nodes. placeLabelsByMode walks all nodes and
 * picks those whose layout descriptor's label mode equals the given byte, or those without a
 * descriptor when setBorderLines is true. Each picked node goes to placeNodeLabels. That method
 * reads the node's label array from the graph's NODE_LABEL_LAYOUT_DPKEY provider and moves the
 * node to the origin. It then passes each label's box, converted to coordinates from the node's
 * corner, to setBorderLines, which creates the node data's four side border lines and extends them
 * over the box. The node's layout location is changed during this and restored afterwards.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 Sets up the border lines of nodes so that they enclose the node labels.
 */
class NodeLabelPositioner {
  /**
   Sets up the label border lines of all nodes whose layout descriptor uses
   the given node label mode. Nodes without a layout descriptor are
   handled only if <code>setBorderLines</code> is true.
   */
  public void placeLabelsByMode(LayoutGraph graph, ILayoutDataProvider incrementalHints, byte nodeLabelMode, boolean setBorderLines) {
    boolean z = HierarchicLayouter.debugFlag;
    INodeCursor nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      NodeLayoutDescriptor nodeLayoutDescriptor = incrementalHints.getNodeData(nodes.node()).getNodeLayoutDescriptor();
      // The descriptor's mode is cast to byte for the comparison; a node whose descriptor has a
      // different mode is skipped, whatever setBorderLines says.
      if ((nodeLayoutDescriptor != null && (byte) nodeLayoutDescriptor.getNodeLabelMode().value() == nodeLabelMode) || (nodeLayoutDescriptor == null && setBorderLines)) {
        placeNodeLabels(graph, nodes.node(), incrementalHints);
      }
      nodes.next();
      if (z) {
        break;
      }
    }
  }

  /**
   Creates border lines for the specified node that enclose its labels.
   <P> Note that this method performs no operations if called
   for a non-normal node type.
   </P>
   */
  public void placeNodeLabels(LayoutGraph graph, Node n, ILayoutDataProvider hints) {
    boolean z = HierarchicLayouter.debugFlag;
    INodeData shp = hints.getNodeData(n);
    // Nodes of any type other than NORMAL are left untouched.
    if (((byte) shp.getType().value() == (byte) NodeDataType.NORMAL.value())) {
      LabelLayoutData[] labels = getNodeLabels(graph, n);
      // A null array means no label provider is registered and an empty one means no labels; in
      // both cases the node and its location are left as they are.
      if ((labels != null) && (labels.length > 0)) {
        INodeLayout layout = graph.getNodeLayout(n);
        // Temporarily move the node to the origin while the border lines are created
        double x = layout.getX();
        double y = layout.getY();
        // The positions passed below are measured from the node's corner, which matches the layout
        // now placed at the origin.
        layout.setLocation(0.0, 0.0);
        for (int arrIdx = 0; arrIdx < labels.length; ++arrIdx) {
          // Label coordinates are relative to the node center
          LabelLayoutData label = labels[arrIdx];
          // Example: for a node 40 by 20 and a label at -10,-5 from the center, the label box
          // starts at 10,5 from the node's corner.
          double xOffset = layout.getWidth() * 0.5;
          double yOffset = layout.getHeight() * 0.5;
          // create is true here, so the four lines come from createBorderLine on the node data
          // rather than from the normalized lines already held.
          setBorderLines(shp, layout, label.getX() + xOffset, label.getY() + yOffset, label.getWidth(), label.getHeight(), true);
          if (z) {
            return;
          }
        }

        // Restore the node's original location
        layout.setLocation(x, y);
      }
    }
  }

  /**
   Extracts labels from a node.
   @return null if no label data provider is registered
   */
  protected LabelLayoutData[] getNodeLabels(LayoutGraph graph, Node n) {
    // The provider's values are cast to LabelLayoutData arrays, one per node.
    IDataProvider nodeDP = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    if (nodeDP != null) {
      return (LabelLayoutData[]) nodeDP.get(n);
    }
    return null;
  }

  /**
   Helper that sets up border lines for a label. If requested, the border
   lines are created. Otherwise, they are simply retrieved from the
   node shape.
   @param shp the shape to obtain border lines from
   @param layout the node layout
   @param cx the x coordinate of the label
   @param cy the y coordinate of the label
   @param cw the width of the label
   @param ch the height of the label
   @param create whether to create the border lines
   */
  public void setBorderLines(INodeData shp, INodeLayout layout, double cx, double cy, double cw, double ch, boolean create) {
    BorderLine bl;
    // Side 0 takes a minimum over the label's x range at its top, side 1 a maximum over its y
    // range at its right edge, side 2 a maximum over x at its bottom, and side 3 a minimum over y
    // at its left edge. Example: a box at 10,5, 30 wide and 8 high sets side 0 to 5 over x 10..40,
    // side 1 to 40 over y 5..13, side 2 to 13 over x 10..40, and side 3 to 10 over y 5..13.
    bl = create ? shp.createBorderLine(0, layout) : shp.getNormalizedBorderLine(0);
    // A side without a border line is skipped, and the remaining sides are still updated.
    if (bl != null) {
      bl.setMinValue(cx, cx + cw, cy);
    }
    bl = create ? shp.createBorderLine(1, layout) : shp.getNormalizedBorderLine(1);
    if (bl != null) {
      bl.setMaxValue(cy, cy + ch, cx + cw);
    }
    bl = create ? shp.createBorderLine(2, layout) : shp.getNormalizedBorderLine(2);
    if (bl != null) {
      bl.setMaxValue(cx, cx + cw, cy + ch);
    }
    bl = create ? shp.createBorderLine(3, layout) : shp.getNormalizedBorderLine(3);
    if (bl != null) {
      bl.setMinValue(cy, cy + ch, cx);
    }
  }
}
