/*
 * Adds a cost whenever the searched edge path crosses the border of a group node. For each edge,
 * initializeCurrentEdge reads the group node crossing penalty and caches the edge's end nodes and
 * the bounds of its combined source and target cells. With a penalty of zero or less, every cost
 * method returns at once. Crossings are found from the node lists stored per cell under NODES_KEY:
 * a group present in the entered cell but not in the left one has been entered, and the reverse
 * means it has been exited. The hierarchy comes from the configuration's GroupingSupport, which is
 * set in initialize and released in cleanUp.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;

import java.util.Arrays;
import java.util.List;

/**
 * A {@link PathSearchExtension} which adds a penalty for edges which cross group node boundaries.
 */
class GroupNodePenaltyExtension extends PathSearchExtension {
  /**
   * Tolerance by which a group's bounds are grown on each side before the containment test, so
   * rectangles lying exactly on the border still count as inside.
   */
  private final static double EPSILON = 1e-6;

  private double groupNodeCrossingPenalty;

  private Node currentEdgeSource;
  private Node currentEdgeTarget;

  private YRectangle sourceBounds;
  private YRectangle targetBounds;

  private GroupingSupport grouping;

  /**
   * If set to true, the group node penalty calculation will be executed.
   */
  private boolean hasGroupPenalty;

  /**
   * Drops the per-run references so that the grouping and the nodes are not held after routing
   * ends.
   */
  @Override
  protected void cleanUp(){
    super.cleanUp();
    currentEdgeSource = null;
    currentEdgeTarget = null;
    sourceBounds = null;
    targetBounds = null;
    grouping = null;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    grouping = configuration.getGrouping();
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    groupNodeCrossingPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getGroupNodeCrossingPenalty();
    // A penalty of zero or less turns the extension off for this edge; the fields below then keep
    // the values of an earlier edge, but every cost method returns before reading them.
    hasGroupPenalty = groupNodeCrossingPenalty > 0;

    if (hasGroupPenalty) {
      currentEdgeSource = context.getCurrentEdge().source();
      currentEdgeTarget = context.getCurrentEdge().target();
      // The containment tests below compare a group's box against these combined source and target
      // cell bounds.
      sourceBounds = context.getCombinedSourceCell().getBounds();
      targetBounds = context.getCombinedTargetCell().getBounds();
    }
  }

  /**
   * Calculates additional penalty costs that need to be added when
   * leaving the source cell. Determines whether the current or the previous cell
   * lies in a group node that does not contain the source node.
   * @param newEntrance the entrance being moved over
   * @return the calculated additional costs
   */
  @Override
  protected double calculateStartEntranceCost(CellEntrance newEntrance) {
    if (!hasGroupPenalty) {
      return 0.0;
    }
    double additionalCosts = 0;

    // Without a previous entrance there is no move between two cells, so no cost is added.
    if (newEntrance.getPreviousEntrance() != null) {
      //punishment for group node crossings
      PartitionCell currentCell = newEntrance.getCell();
      PartitionCell previousCell = newEntrance.getPreviousEntrance().getCell();
      boolean currentHasForeignGroup = hasForeignGroupNode(currentCell);
      boolean previousHasForeignGroup = hasForeignGroupNode(previousCell);

      // The penalty is charged only once, even if both cells hold foreign groups.
      if (currentHasForeignGroup || previousHasForeignGroup) {
        additionalCosts += groupNodeCrossingPenalty;
      }
    }
    return additionalCosts;
  }

  /**
   * Calculates additional penalty costs for the given entrance.
   * Checks whether the edge crosses group node boundaries.
   * @param target the entrance being moved over
   * @param currentCell the cell that is entered
   * @param intervals the orthogonal intervals
   * @param edges the edge cell info array
   * @param intervalCosts the costs per interval
   * @param edgeCosts the costs per edge
   */
  @Override
  void calculateAllCosts(CellEntrance target, PartitionCell currentCell, OrthogonalInterval[] intervals, EdgeCellInfo[] edges, double[] intervalCosts, double[] edgeCosts) {
    // The term is logged as zero so that the trace still lists it when the extension is off.
    if (!hasGroupPenalty) {
      logValue("punish group node crossing", 0.0, false);
      return;
    }
    double crossingCosts = 0;

    // The entrance's own cell is the one being left, and currentCell is the one being entered.
    if (crossesGroupNodeBoundary(target, currentCell)) {
      crossingCosts = groupNodeCrossingPenalty;
    }

    if (crossingCosts > 0) {
      // Every interval slot gets the same penalty, which overwrites its previous value; edgeCosts
      // is left unchanged.
      java.util.Arrays.fill(intervalCosts, crossingCosts);
    }
    logValue("punish group node crossing", crossingCosts, false);
  }

  /**
   * Returns true if the cell holds any group node that is not the source node itself and is not
   * one of its ancestors in the grouping hierarchy.
   */
  private boolean hasForeignGroupNode(PartitionCell currentCell) {
    List nodes = getCellNodes(currentCell);

    for (int n = 0; n < nodes.size(); n++) {
      Node node = (Node)nodes.get(n);
      boolean isGroup = grouping.isGroupNode(node);

      if (isGroup && !isAncestorOfSource(node)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Entering is checked first: entering a group that does not enclose the target bounds counts as
   * a crossing. Otherwise the exited group is checked. Only the first entered group and the first
   * exited group, in list order, are examined.
   */
  private boolean crossesGroupNodeBoundary(CellEntrance newEntrance, PartitionCell currentCell) {
    List currentCellNodes = getCellNodes(newEntrance.getCell());
    List nextCellNodes = getCellNodes(currentCell);

    Node enteredGroupNode = findEnteredGroupNode(currentCellNodes, nextCellNodes);

    // Example: moving from a cell with nodes [A] into one with [A, G], where group G does not
    // enclose the target, finds G as entered and reports a crossing.
    if (enteredGroupNode != null && !containsTargetBounds(enteredGroupNode)) {
      return true;
    }

    Node exitedGroupNode = findExitedGroupNode(currentCellNodes, nextCellNodes);

    if (exitedGroupNode != null) {
      boolean containsSourceBounds = containsSourceBounds(exitedGroupNode);
      boolean containsTargetBounds = containsTargetBounds(exitedGroupNode);

      // Leaving a group node that contains the target is penalized, except for the source node
      // and, if it also contains the source bounds, for the target node
      if (containsTargetBounds && (!containsTargetBounds || !(exitedGroupNode == currentEdgeSource)) && (!containsSourceBounds || !(exitedGroupNode == currentEdgeTarget))) {
        return true;
      }
    }

    return false;
  }

  private boolean containsTargetBounds(Node groupNode) {
    return nodeContainsRectangle(targetBounds, groupNode);
  }

  private boolean containsSourceBounds(Node groupNode) {
    return nodeContainsRectangle(sourceBounds, groupNode);
  }

  private boolean nodeContainsRectangle(YRectangle rect, Node groupNode) {
    YRectangle nodeBounds = getConfiguration().getGraph().getBoundingBox(groupNode);

    // Example: node bounds (0, 0, 100, 50) are tested as (-1e-6, -1e-6, 100.000002, 50.000002), so
    // a target rectangle that shares an edge with the group still counts as contained.
    return new YRectangle(nodeBounds.getX() - EPSILON, nodeBounds.getY() - EPSILON, nodeBounds.getWidth() + 2 * EPSILON, nodeBounds.getHeight() + 2 * EPSILON).contains(rect);
  }

  /**
   * Returns the first group node in the next cell's list that is missing from the current cell's
   * list, or null if there is none.
   */
  private Node findEnteredGroupNode(List currentCellNodes, List nextCellNodes) {
    for (int n = 0; n < nextCellNodes.size(); n++) {
      Node node = (Node)nextCellNodes.get(n);
      boolean isGroup = grouping.isGroupNode(node);

      if (isGroup && !currentCellNodes.contains(node)) {
        return node;
      }
    }

    return null;
  }

  /**
   * Mirrors findEnteredGroupNode: returns the first group in the current cell that is absent from
   * the next cell.
   */
  private Node findExitedGroupNode(List currentNodes, List nextNodes) {
    for (int n = 0; n < currentNodes.size(); n++) {
      Node node = (Node)currentNodes.get(n);
      boolean isGroup = grouping.isGroupNode(node);

      if (isGroup && !nextNodes.contains(node)) {
        return node;
      }
    }

    return null;
  }

  private boolean isAncestorOfSource(Node groupNode) {
    return isAncestorOf(groupNode, currentEdgeSource);
  }

  /**
   * Walks parent links from the descendant up to the grouping root, but not including it. A node
   * therefore counts as its own ancestor, and the root is never reported as an ancestor.
   */
  private boolean isAncestorOf(Node potentialAncestor, Node descendant) {
    Node current = descendant;

    while (current != grouping.getRoot()) {
      if (current == potentialAncestor) {
        return true;
      }

      current = grouping.getParent(current);
    }

    return false;
  }

  /**
   * This is the list stored under NODES_KEY when the cell was finalized.
   */
  private List getCellNodes(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
