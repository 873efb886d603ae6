/*
 * Sorts edges at one node in ascending order of the routing cost stored for the node at each
 * edge's other end, read from the RoutingCostInfo inside the provider's RoutingNodeInfo.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;

import java.util.Comparator;

/**
 * Compares edges at a node by the cost stored for their opposite nodes.
 */
class EdgeCostComparator implements Comparator<Object>
{  
  private Node node;
  
  private IDataProvider costProvider;
  
  public EdgeCostComparator(Node node, IDataProvider costProvider)
  {
    this.node = node;
    this.costProvider = costProvider;
  }
  
  public int compare(Object obj1, Object obj2)
  {
    Edge e1 = (Edge)obj1;
    Edge e2 = (Edge)obj2;
    
    // Both edges must touch the stored node, and the provider must hold node info with cost info
    // for both opposite nodes; equal costs compare as 0.
    Node n1 = e1.opposite(node);
    Node n2 = e2.opposite(node);
    
    RoutingCosts.RoutingNodeInfo rni1 = (RoutingCosts.RoutingNodeInfo)costProvider.get(n1);
    RoutingCosts.RoutingNodeInfo rni2 = (RoutingCosts.RoutingNodeInfo)costProvider.get(n2);
    
    double cost1 = ((RoutingCosts.RoutingCostInfo)rni1.getCostInfo()).cost;
    double cost2 = ((RoutingCosts.RoutingCostInfo)rni2.getCostInfo()).cost;
    
    if(cost1 < cost2)
      return -1;
    else if(cost1 > cost2)
      return 1;
    return 0;
  }
}
