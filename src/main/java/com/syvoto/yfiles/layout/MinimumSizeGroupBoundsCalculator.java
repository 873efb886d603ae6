/*
 * Gives a group node the box around its children, widened by the group's insets
 * (GroupingKeys.GROUP_NODE_INSETS_DPKEY) and grown, around the same center, to the group's minimum
 * size (GroupingKeys.MINIMUM_NODE_SIZE_DPKEY). The label boxes of the children and those of the
 * edges between them count as well when enabled. A group without children keeps its box, grown to
 * the minimum size.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.geom.Insets;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the box in one pass over childNodes, folding each child's layout and, if enabled, its
 * label boxes into running minimum and maximum coordinates, and fills a set of the children. A
 * second pass, run only when edge labels count, uses that set to pick the edges between children.
 * The group's own box replaces the result when there are no children; otherwise the insets from
 * the graph's provider widen it. The minimum size is applied last, so it acts on the box with
 * insets or labels included. The two label switches are read on every call.
 */
public class MinimumSizeGroupBoundsCalculator implements IGroupBoundsCalculator {
  private boolean nodeLabelConsiderationEnabled;
  private boolean edgeLabelConsiderationEnabled;

  public void setNodeLabelConsiderationEnabled(boolean enabled) {
    this.nodeLabelConsiderationEnabled = enabled;
  }

  /**
   * The same switch as setNodeLabelConsiderationEnabled.
   */
  public void setConsiderNodeLabelsEnabled(boolean enabled) {
    this.nodeLabelConsiderationEnabled = enabled;
  }

  public void setEdgeLabelConsiderationEnabled(boolean enabled) {
    this.edgeLabelConsiderationEnabled = enabled;
  }

  public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList childNodes) {
    // The extreme start values are overwritten by the first child; with no children they stay and
    // are replaced below.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    // Besides feeding the emptiness test, the set lets the edge pass ask in constant time whether
    // an edge target lies inside the group.
    Set<Node> children = new HashSet<Node>();
    for (INodeCursor nc = childNodes.nodes(); nc.ok(); nc.next()) {
      Node child = nc.node();
      children.add(child);
      INodeLayout nl = graph.getLayout(child);
      minX = Math.min(minX, nl.getX());
      minY = Math.min(minY, nl.getY());
      maxX = Math.max(maxX, nl.getX() + nl.getWidth());
      maxY = Math.max(maxY, nl.getY() + nl.getHeight());
      if (nodeLabelConsiderationEnabled) {
        INodeLabelLayout[] labels = graph.getLabelLayout(child);
        for (int i = 0; i < labels.length; i++) {
          YRectangle box = labels[i].getBox();
          minX = Math.min(minX, box.getX());
          minY = Math.min(minY, box.getY());
          maxX = Math.max(maxX, box.getX() + box.getWidth());
          maxY = Math.max(maxY, box.getY() + box.getHeight());
        }
      }
    }
    if (edgeLabelConsiderationEnabled) {
      for (INodeCursor nc = childNodes.nodes(); nc.ok(); nc.next()) {
        // Only out-edges are walked, so each edge between two children is reached once, from its
        // source; edges leading out of the group are skipped by the target test.
        for (IEdgeCursor ec = nc.node().getOutEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if (!children.contains(e.target())) {
            continue;
          }
          IEdgeLabelLayout[] labels = graph.getLabelLayout(e);
          for (int i = 0; i < labels.length; i++) {
            YRectangle box = labels[i].getBox();
            minX = Math.min(minX, box.getX());
            minY = Math.min(minY, box.getY());
            maxX = Math.max(maxX, box.getX() + box.getWidth());
            maxY = Math.max(maxY, box.getY() + box.getHeight());
          }
        }
      }
    }
    if (children.isEmpty()) {
      // The group's own box is used as it is: no insets are added to it.
      INodeLayout gl = graph.getLayout(groupNode);
      minX = gl.getX();
      minY = gl.getY();
      maxX = gl.getX() + gl.getWidth();
      maxY = gl.getY() + gl.getHeight();
    } else {
      IDataProvider insetsDp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      Object value = insetsDp == null ? null : insetsDp.get(groupNode);
      // the insets come as Insets or, from the genealogy layout, as YInsets
      Insets insets = value instanceof YInsets
          ? Insets.fromTLBR(((YInsets) value).top, ((YInsets) value).left, ((YInsets) value).bottom, ((YInsets) value).right)
          : (Insets) value;
      // Insets are null when the graph has no insets provider or it has no value for this group,
      // leaving the box unchanged.
      if (insets != null) {
        minX -= insets.left;
        minY -= insets.top;
        maxX += insets.right;
        maxY += insets.bottom;
      }
    }
    IDataProvider minSizeDp = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    YDimension minSize = minSizeDp == null ? null : (YDimension) minSizeDp.get(groupNode);
    if (minSize != null) {
      // Growth only widens, never shrinks, and splits evenly around the center: a minimum width of
      // 100 on a box from 10 to 70 gives grow 40, so the box becomes -10 to 90.
      double grow = minSize.getWidth() - (maxX - minX);
      if (grow > 0) {
        minX -= grow * 0.5;
        maxX += grow * 0.5;
      }
      grow = minSize.getHeight() - (maxY - minY);
      if (grow > 0) {
        minY -= grow * 0.5;
        maxY += grow * 0.5;
      }
    }
    return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
  }
}
