package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The graph information as the stages of the {@link IterativeLayoutEngine} see it: they may change
 * the nodes' state.
 */
interface GraphInformationMutable extends GraphInformation {
  NodeInformationMutable mutableNodeInfo(Node node);

  default NodeInformationMutable getMutableNodeInformation(Node node) {
    return mutableNodeInfo(node);
  }

  default NodeInformation getNodeInformation(Node node) {
    return nodeInfo(node);
  }

  default LayoutGraph getGraph() {
    return getLayoutGraph();
  }

  /**
   * The largest {@link NodeInformation#getStress() stress} of a node in the last iteration.
   */
  double getMaxStress();

  /**
   * The changeable state of a node.
   */
  interface NodeInformationMutable extends NodeInformation {
    void setX(double x);

    void setY(double y);

    void setCenter(double x, double y, double z);

    void setRadius(double radius);

    void setPreferredRadius(double radius);

    void setParent(NodeInformation parent);

    void setGroupNode(boolean groupNode);

    void setInertia(double inertia);

    void markAsColumnBorderNode();

    void markAsRowBorderNode();
  }
}
