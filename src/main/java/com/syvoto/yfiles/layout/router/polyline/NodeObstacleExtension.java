/*
 * Registers every node of the layout graph as an obstacle of the graph partition before the
 * partition is subdivided. Once each cell is finished, it stores the nodes that the partition
 * reports for that cell under PartitionCellKeys.NODES_KEY, where later path search extensions read
 * them. Node size comes from an overridable hook, so a subclass can change the obstacle's extent.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A graph partition extension that treats all nodes of the graph as obstacles for edges.
 */
class NodeObstacleExtension extends GraphPartitionExtensionAdapter {

  /**
   * Adds an obstacle for each node of the graph to the partition.
   * @param configuration the path search configuration
   * @param partition the partition to add node obstacles to
   */
  @Override
  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    // The super call comes first so that the adapter holds the partition that getGraphPartition()
    // returns below.
    super.preparePartition(configuration, partition);

    LayoutGraph g = configuration.getGraph();

    //create a node obstacle for each node
    INodeCursor nc = g.getNodeCursor();

    while (nc.ok()) {
      Node n = nc.node();
      YDimension s = getNodeSize(g, n);
      YPoint c = g.getCenter(n);

      // The obstacle's upper-left corner is derived from center and size: center (50, 40) with
      // size 20x10 gives x=40 and y=35.
      double x = c.getX() - 0.5 * s.width;
      double y = c.getY() - 0.5 * s.height;

      // The node is passed along with the rectangle so that the partition can later map cells back
      // to the nodes covering them.
      getGraphPartition().createObstacle(new YRectangle(x, y, s.width, s.height), n);

      nc.next();
    }
  }

  /**
   * Runs once for each finished cell; this stored list is what GroupNodePenaltyExtension and
   * SourceTargetOverlapExtension read through NODES_KEY.
   */
  @Override
  public void onCellFinalized(PartitionCell cell) {
    //Query the graph partition for nodes in cell and add them under PartitionCellKeys.NODES_KEY.
    cell.putData(PartitionCellKeys.NODES_KEY, getGraphPartition().getNodes(cell));
  }

  /**
   * Returns the size of the node. <code>LayoutGraph.getSize(Node)</code> is used by default to retrieve the size.
   */
  protected YDimension getNodeSize(LayoutGraph g, Node n) {
    return g.getSize(n);
  }
}
