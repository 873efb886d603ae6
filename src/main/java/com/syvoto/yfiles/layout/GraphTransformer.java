/*
 * Scales the drawing of a graph around the origin: node centers and bends are multiplied by the
 * scale factor. With node size scaling, the node sizes and the port offsets from the node centers
 * are scaled as well; without, nodes keep their sizes and ports their offsets.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

public class GraphTransformer extends MultiStageLayout {
  private double scaleFactor = 1;
  private boolean nodeSizeScalingEnabled = true;

  public void setScaleFactor(double value) {
    scaleFactor = value;
  }

  public void setNodeSizeScalingEnabled(boolean value) {
    nodeSizeScalingEnabled = value;
  }

  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    double f = scaleFactor;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      IEdgeLayout el = graph.getLayout(e);
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        el.setPoint(i, p.getX() * f, p.getY() * f);
      }
      if (nodeSizeScalingEnabled) {
        YPoint sp = el.getSourcePoint();
        YPoint tp = el.getTargetPoint();
        el.setSourcePoint(new YPoint(sp.getX() * f, sp.getY() * f));
        el.setTargetPoint(new YPoint(tp.getX() * f, tp.getY() * f));
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      YPoint center = graph.getCenter(n);
      if (nodeSizeScalingEnabled) {
        graph.setSize(n, graph.getWidth(n) * f, graph.getHeight(n) * f);
      }
      graph.setCenter(n, center.getX() * f, center.getY() * f);
    }
  }
}
