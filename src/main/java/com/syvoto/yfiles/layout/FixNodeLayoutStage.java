/*
 * Runs the core layout and then moves the whole graph so that the fix point of the marked nodes is
 * where it was before. The fix point is taken from the box around the nodes that FIXED_NODE_DPKEY
 * marks true, as the fix point policy says; without marked nodes the core result stays as it is.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

public class FixNodeLayoutStage extends AbstractLayoutStage
{
  /**
   * Marks the nodes whose fix point is kept.
   */
  public static final NodeDpKey<Boolean> FIXED_NODE_DPKEY = new NodeDpKey<Boolean>(FixNodeLayoutStage.class, "FixedNodeDpKey");

  private FixPointPolicy fixPointPolicy = FixPointPolicy.CENTER;

  public FixNodeLayoutStage() {
    super((ILayoutAlgorithm) null);
  }

  public FixNodeLayoutStage(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    NodeList fixedNodes = new NodeList();
    IDataProvider fixed = graph.getDataProvider(FIXED_NODE_DPKEY);
    if (fixed != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        if (fixed.getBool(nc.node())) {
          fixedNodes.add(nc.node());
        }
      }
    }
    if (fixedNodes.isEmpty()) {
      applyLayoutCore(graph);
      return;
    }
    YPoint before = calculateFixPoint(graph, fixedNodes);
    applyLayoutCore(graph);
    YPoint after = calculateFixPoint(graph, fixedNodes);
    double dx = before.getX() - after.getX();
    double dy = before.getY() - after.getY();
    if (dx != 0 || dy != 0) {
      LayoutTool.moveSubgraph(graph, graph.getNodeCursor(), dx, dy);
    }
  }

  /**
   * Returns the point of the box around the given nodes that the fix point policy names.
   */
  protected YPoint calculateFixPoint(LayoutGraph graph, NodeList fixedNodes) {
    Rectangle2D box = LayoutTool.getBoundingBox(graph, fixedNodes.nodes());
    switch (fixPointPolicy) {
      case UPPER_LEFT:
        return new YPoint(box.getMinX(), box.getMinY());
      case UPPER_RIGHT:
        return new YPoint(box.getMaxX(), box.getMinY());
      case LOWER_RIGHT:
        return new YPoint(box.getMaxX(), box.getMaxY());
      case LOWER_LEFT:
        return new YPoint(box.getMinX(), box.getMaxY());
      default:
        return new YPoint(box.getCenterX(), box.getCenterY());
    }
  }
}
