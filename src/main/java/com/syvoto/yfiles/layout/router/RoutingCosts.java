package com.syvoto.yfiles.layout.router;

/**
 * Holds the routing information kept for the nodes of a graph: for each node, a
 * {@link RoutingNodeInfo} whose cost information is a {@link RoutingCostInfo}.
 */
class RoutingCosts {

  /**
   * The routing information of one node.
   */
  static class RoutingNodeInfo {
    private final Object costInfo;

    RoutingNodeInfo(Object costInfo) {
      this.costInfo = costInfo;
    }

    /**
     * Returns the cost information of the node.
     */
    public Object getCostInfo() {
      return costInfo;
    }
  }

  /**
   * The cost of routing to a node.
   */
  static class RoutingCostInfo {
    public double cost;

    RoutingCostInfo(double cost) {
      this.cost = cost;
    }
  }
}
