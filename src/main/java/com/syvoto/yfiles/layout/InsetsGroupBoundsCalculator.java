/*
 * Gives a group node the box around its children, widened by the group's insets. The insets are
 * read from the provider registered under the insets key (GroupingKeys.GROUP_NODE_INSETS_DPKEY if
 * none is given), as YInsets or Insets; a group the provider gives none for gets the default
 * insets. A group without children keeps its own box.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.geom.Insets;

public class InsetsGroupBoundsCalculator implements IGroupBoundsCalculator {
  private final Object insetsDpKey;
  private final YInsets defaultInsets;

  /**
   * @param insetsDpKey the key of the insets of the group nodes, or null for
   *                    {@link GroupingKeys#GROUP_NODE_INSETS_DPKEY}
   * @param defaultInsets the insets of groups without insets of their own, or null for none
   */
  public InsetsGroupBoundsCalculator(Object insetsDpKey, YInsets defaultInsets) {
    this.insetsDpKey = insetsDpKey != null ? insetsDpKey : GroupingKeys.GROUP_NODE_INSETS_DPKEY;
    this.defaultInsets = defaultInsets;
  }

  public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList childNodes) {
    if (childNodes.isEmpty()) {
      INodeLayout gl = graph.getLayout(groupNode);
      return new Rectangle2D(gl.getX(), gl.getY(), gl.getWidth(), gl.getHeight());
    }
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (INodeCursor nc = childNodes.nodes(); nc.ok(); nc.next()) {
      INodeLayout nl = graph.getLayout(nc.node());
      minX = Math.min(minX, nl.getX());
      minY = Math.min(minY, nl.getY());
      maxX = Math.max(maxX, nl.getX() + nl.getWidth());
      maxY = Math.max(maxY, nl.getY() + nl.getHeight());
    }
    IDataProvider insetsDp = graph.getDataProvider(insetsDpKey);
    Object insets = insetsDp == null ? null : insetsDp.get(groupNode);
    if (insets instanceof Insets) {
      Insets i = (Insets) insets;
      minX -= i.left;
      minY -= i.top;
      maxX += i.right;
      maxY += i.bottom;
    } else {
      YInsets i = insets instanceof YInsets ? (YInsets) insets : defaultInsets;
      if (i != null) {
        minX -= i.left;
        minY -= i.top;
        maxX += i.right;
        maxY += i.bottom;
      }
    }
    return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the given bounds of the group's content widened by the group's insets.
   */
  protected Rectangle2D createEnlargedBounds(LayoutGraph graph, Node groupNode, NodeList childNodes,
      Rectangle2D bounds) {
    IDataProvider insetsDp = graph.getDataProvider(insetsDpKey);
    Object insets = insetsDp == null ? null : insetsDp.get(groupNode);
    double top = 0, left = 0, bottom = 0, right = 0;
    if (insets instanceof Insets) {
      Insets i = (Insets) insets;
      top = i.top;
      left = i.left;
      bottom = i.bottom;
      right = i.right;
    } else {
      YInsets i = insets instanceof YInsets ? (YInsets) insets : defaultInsets;
      if (i != null) {
        top = i.top;
        left = i.left;
        bottom = i.bottom;
        right = i.right;
      }
    }
    return new Rectangle2D(bounds.getX() - left, bounds.getY() - top,
        bounds.getWidth() + left + right, bounds.getHeight() + top + bottom);
  }
}
