/*
 * Records, for each finalized partition cell, the nodes whose surroundings it falls in.
 * preparePartition adds one obstacle per node covering its bounds grown by the minimum node to
 * edge distance plus its halo on each side, and onCellFinalized turns the node obstacles covering
 * a cell into the list PenaltyPathSearch reads under NODES_IN_NODE_TO_EDGE_DISTANCE_KEY.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds obstacles for a grid graph partition enlarged by an already given extra distance or node halo.
 */
class NodeObstacleBuilder extends GraphPartitionExtensionAdapter
{
  @Override
  public void preparePartition(final PathSearchConfiguration config, final GraphPartition partition) {
    super.preparePartition(config, partition);

    // get extra distance to node and edge
    LayoutGraph graph = config.getGraph();

    // With zero distance and no halos anywhere no node obstacles are made, so every cell later
    // gets an empty list.
    double nodeDistance = config.getEdgeRouter().getMinimumNodeToEdgeDistance();
    // if distance or node halos exists add an additional obstacle to avoid entering this area
    if (nodeDistance > 0 || NodeHalo.hasHalos(graph)) {
      // for each node with distance or halo add an Obstacle with maximum distance
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        YRectangle nodeBounds = graph.getBoundingBox(node);
        NodeHalo halo = NodeHalo.getHalo(graph, node);
        // When the distance is zero, nodes with a zero halo are skipped, since their grown box
        // would equal the node itself.
        if (nodeDistance > 0 || !NodeHalo.ZERO_HALO.equals(halo)) {
          YRectangle expandedBounds = new YRectangle(nodeBounds.getX() - nodeDistance - halo.left, nodeBounds.getY() - nodeDistance - halo.top,
                                                     nodeBounds.getWidth() + 2*nodeDistance + halo.left + halo.right, nodeBounds.getHeight() + 2*nodeDistance + halo.top + halo.bottom);
          getGraphPartition().createObstacle(expandedBounds, new NodeObstacleData(node));
        }
      }
    }
  }

  @Override
  public void onCellFinalized(final PartitionCell cell) {
    final Iterable obstacles = getGraphPartition().getObstacles(cell);
    final List knownNodes = getGraphPartition().getNodes(cell);
    List<Object> nodesInNodeToEdgeDistance = new ArrayList<>();

    for (final Obstacle o : (Iterable<Obstacle>) obstacles) {
      if (o.getData() instanceof NodeObstacleData) {
        Node node = ((NodeObstacleData) o.getData()).node;
        // Nodes belonging to the cell itself are left out, so the list holds only nodes whose
        // band, not body, the cell touches.
        if (!knownNodes.contains(node)) {
          nodesInNodeToEdgeDistance.add(node);
        }
      }
    }
    // The list is stored even when empty.
    cell.putData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY, nodesInNodeToEdgeDistance);
  }

  private static class NodeObstacleData {
    final Node node;

    NodeObstacleData(final Node node) {
      this.node = node;
    }
  }
}
