/*
 * Arranges a star-shaped graph: the single node with more than one edge, or the largest node when
 * there is none, goes to the origin and all others are placed on rings around it, largest first.
 * Each ring is one batch of nodes laid out by a SingleCycleLayout while a LayoutGraphHider leaves
 * only that batch visible. The radius of each following ring comes from the radius the previous
 * run actually used, plus the spacing and the sizes of adjacent nodes, and edge paths are reset at
 * the end.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.circular.SingleCycleLayout;

import java.util.Comparator;

/**
 * Layout that places nodes with at most one connection on circles around
 * a center connector node.
 * It is assumed that the graph is a star structure, i.e. at most one node
 * has more than one connection.
 */
class StarLayoutAlgorithm implements ILayoutAlgorithm {
  private double minimumNodeDistance = 5;
  private double radialPadding = 5;

  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  public void setMinimumNodeDistance(double minimumNodeDistance) {
    this.minimumNodeDistance = minimumNodeDistance;
  }

  public double getRadialPadding() {
    return radialPadding;
  }

  public void setRadialPadding(double radialPadding) {
    this.radialPadding = radialPadding;
  }
  
  /**
   * Returns the full diagonal of the node's box, not half of it: a 30 by 40 node gives 50.
   */
  private static double nodeRadius(LayoutGraph graph, Node node) {
    double hw, hh;
    YDimension netSize = graph.getSize(node);
    hw = netSize.getWidth();
    hh = netSize.getHeight();
    return Math.sqrt(hw * hw + hh * hh);
  }
  
  @Override
  public void applyLayout(LayoutGraph graph) {
    NodeList outerNodes = new NodeList();
    Node centerNode = null;
    
    // collect all nodes with at most one connection
    // and the center connector node
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // A second node with degree above one ends the layout with an IllegalStateException before
      // anything is moved.
      if(n.degree() > 1) {
        if(centerNode != null)
          throw new IllegalStateException("Not a star structure");
        centerNode = n;
      } else {
        outerNodes.add(n);
      }
    }
    
    // sort by size and select the largest node as center, if there is none
    outerNodes.sort(new NodeSizeComparator(graph));
    // The comparator sorts largest first, so the node taken here when no hub exists is the one the
    // existing comment calls the largest.
    if(centerNode == null)
      centerNode = outerNodes.popNode();
    // place the center node at the origin
    graph.setCenter(centerNode, 0.0, 0.0);
    if(outerNodes.isEmpty()) {
      LayoutGraphUtilities.resetPaths(graph, true);
      return;
    }
    
    // Spacing never drops below 5, and the cast at the sublayout truncates it, so 7.9 becomes 7.
    double minNodeDist = Math.max(5,minimumNodeDistance);
    
    SingleCycleLayout subLayout = new SingleCycleLayout();
    subLayout.setComponentLayoutEnabled(false);
    subLayout.setAutomaticRadiusEnabled(true);
    subLayout.setMinimumNodeDistance((int) minNodeDist);
    
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    double previousRadius = nodeRadius(graph, centerNode);
    double previousNodeSize = nodeRadius(graph, outerNodes.firstNode());
    // The first ring is derived from the average of the center's and the first outer node's
    // diagonals; with diagonals 50 and 10, spacing 5 and padding 5, currentRadius is 30,
    // layoutRadius 35 and the batch size is floor(2π·35/15) = 14, never below 5.
    double currentRadius = (previousRadius + previousNodeSize) * .5;
    double layoutRadius = Math.max(currentRadius + minNodeDist, currentRadius + radialPadding);
    int floorEstimate = Math.max(5, (int)Math.floor(Math.PI * 2 * layoutRadius / (previousNodeSize + minNodeDist)));
    // Hiding everything, the center included, means each sublayout run sees only the current
    // batch, which is unhidden before the run and hidden again after it.
    hider.hideAll();
    while(!outerNodes.isEmpty()) {
      NodeList toLayout = popBatch(outerNodes, floorEstimate);
      hider.unhideNodes(toLayout, true);
      subLayout.setMinimumRadius(layoutRadius);
      subLayout.applyLayout(graph);
      hider.hide(toLayout);
      if(!outerNodes.isEmpty()) {
        double nextNodeSize = nodeRadius(graph, outerNodes.firstNode());
        // getLastAppliedRadius can exceed the requested minimum because automatic radius is on, so
        // the next ring starts beyond the radius actually used; this batch size has no lower bound
        // of 5.
        currentRadius = subLayout.getLastAppliedRadius() + minNodeDist + (nextNodeSize + previousNodeSize) * .5d;
        floorEstimate = (int)Math.floor(Math.PI * 2 * currentRadius / (nextNodeSize + minNodeDist));
        layoutRadius = currentRadius;
        previousNodeSize = nextNodeSize;
      }
    }
    // Every hidden element returns before the edge paths are reset to straight lines.
    hider.unhideAll();
    
    LayoutGraphUtilities.resetPaths(graph, true);
  }
  
  /**
   * Takes up to count nodes from the front, but if fewer than 5 would be left, they join this
   * batch: with 12 nodes and count 10, fin is 2 and all 12 are taken.
   */
  private NodeList popBatch(NodeList nodes, int count) {
    NodeList pop = new NodeList();
    int toPop = Math.min(count, nodes.size());
    int fin = nodes.size() - toPop;
    if(fin < 5) toPop += fin;
    
    for (int i = 0; i < toPop; i++) {
      pop.add(nodes.popNode());
    }
    return pop;
  }

  /**
   * Can apply this algorithm to any graph.
   * @return always true.
   */
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }
  
  /**
   * Orders nodes by descending squared diagonal, with ties broken by ascending node index so the
   * order is deterministic.
   */
  private static class NodeSizeComparator implements Comparator {
    private final LayoutGraph graph;

    public NodeSizeComparator(LayoutGraph graph) {
      this.graph = graph;
    }

    @Override
    public int compare(Object o1, Object o2) {
      Node n1 = (Node)o1;
      Node n2 = (Node)o2;
      YDimension s1 = graph.getSize(n1);
      YDimension s2 = graph.getSize(n2);
      double size = s1.getHeight() * s1.getHeight() + s1.getWidth() * s1.getWidth() - (s2.getHeight() * s2.getHeight() + s2.getWidth() * s2.getWidth()); 
      if(size > 0.0) return - 1;
      if(size < 0.0) return 1;
      return Comparators.compare(n1.index(), n2.index());
    }
  }
}
