package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Puts the incoming edges on the top side of a node and the outgoing edges on its bottom side:
 * with {@link PortAssignmentMode#CENTER} all of them in the middle of the side, with
 * {@link PortAssignmentMode#DISTRIBUTED} spread evenly over the side in the order of the edges.
 * The fork style tells whether the edges split up right at the node or only below it.
 */
public class DefaultPortAssignment implements IPortAssignment {
  private final PortAssignmentMode mode;
  private final ForkStyle forkStyle;

  public DefaultPortAssignment() {
    this(PortAssignmentMode.CENTER, ForkStyle.OUTSIDE_NODE);
  }

  public DefaultPortAssignment(PortAssignmentMode mode) {
    this(mode, ForkStyle.OUTSIDE_NODE);
  }

  public DefaultPortAssignment(PortAssignmentMode mode, ForkStyle forkStyle) {
    this.mode = mode;
    this.forkStyle = forkStyle;
  }

  public PortAssignmentMode getMode() {
    return mode;
  }

  public ForkStyle getForkStyle() {
    return forkStyle;
  }

  @Override
  public void assignPorts(LayoutGraph graph, Node node) {
    double w = graph.getWidth(node);
    double h = graph.getHeight(node);
    int i = 0;
    for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge(), i++) {
      graph.setTargetPointRel(e, new YPoint(portX(w, i, node.inDegree()), -0.5 * h));
    }
    i = 0;
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge(), i++) {
      graph.setSourcePointRel(e, new YPoint(portX(w, i, node.outDegree()), 0.5 * h));
    }
  }

  private double portX(double width, int index, int count) {
    if (mode != PortAssignmentMode.DISTRIBUTED || count < 2) {
      return 0;
    }
    return -0.5 * width + width * (index + 1) / (count + 1);
  }
}
