package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.PartitionGrid;

/**
 * Force-directed layout: connected nodes are pulled together along their edges, all nodes push
 * each other apart, and group nodes enclose their content. A connected graph without groups
 * starts from a {@link GRIP} placement; the {@link IterativeLayoutEngine} then runs the forces of
 * {@link GroupAwareForces}. The keys below give the settings per node and edge.
 */
public class OrganicLayout extends MultiStageLayout {

  /**
   * Key of the nodes that the layout moves; the others keep their places.
   */
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY = LayoutKeys.AFFECTED_NODES_DPKEY;

  /**
   * Key of the preferred length of each edge.
   */
  public static final EdgeDpKey<Double> PREFERRED_EDGE_LENGTH_DPKEY =
      new EdgeDpKey<Double>(OrganicLayout.class, "PreferredEdgeLengthDpKey");

  /**
   * Key of the {@link GroupNodeMode} of each group node.
   */
  public static final NodeDpKey<GroupNodeMode> GROUP_NODE_MODE_DPKEY =
      new NodeDpKey<GroupNodeMode>(OrganicLayout.class, "GroupNodeModeDpKey");

  /**
   * Key of the directedness of each edge: 1 where the edge should point in the main direction, 0
   * where its direction does not matter.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(OrganicLayout.class, "EdgeDirectednessDpKey");

  /** The space between a group node's border and its content. */
  private static final double GROUP_INSET = 15;

  private double preferredEdgeLength = 40;
  private double minimumNodeDistance = 10;
  private double compactnessFactor = 0.5;
  private double qualityTimeRatio = 0.6;
  private boolean deterministicModeEnabled;
  private boolean nodeSizeConsiderationEnabled = true;
  private boolean nodeClusteringEnabled;
  private double clusteringQuality = 0.5;

  /**
   * Creates the layout; group nodes are laid out with their content, so the stage that would hide
   * them is off.
   */
  public OrganicLayout() {
    setHideGroupsStageEnabled(false);
  }

  public void setPreferredEdgeLength(double preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  public void setMinimumNodeDistance(double minimumNodeDistance) {
    this.minimumNodeDistance = minimumNodeDistance;
  }

  /**
   * How strongly the nodes are pulled together, from 0 (loose) to 1 (compact); it sets the gravity
   * of the forces.
   */
  public void setCompactnessFactor(double compactnessFactor) {
    this.compactnessFactor = compactnessFactor;
  }

  /**
   * The share of quality against running time, from 0 to 1; it sets the number of iterations.
   */
  public void setQualityTimeRatio(double qualityTimeRatio) {
    this.qualityTimeRatio = qualityTimeRatio;
  }

  /**
   * Whether equal graphs always get equal layouts.
   */
  public void setDeterministicModeEnabled(boolean deterministicModeEnabled) {
    this.deterministicModeEnabled = deterministicModeEnabled;
  }

  /**
   * Whether node sizes are kept apart; overlaps left by the forces are removed afterwards.
   */
  public void setNodeSizeConsiderationEnabled(boolean nodeSizeConsiderationEnabled) {
    this.nodeSizeConsiderationEnabled = nodeSizeConsiderationEnabled;
  }

  /**
   * Whether densely connected nodes are drawn together as clusters: the edges pull with a steeper
   * force law.
   */
  public void setNodeClusteringEnabled(boolean nodeClusteringEnabled) {
    this.nodeClusteringEnabled = nodeClusteringEnabled;
  }

  /**
   * The quality of the clusters, from 0 to 1; it raises the number of iterations while clustering
   * is enabled.
   */
  public void setClusteringQuality(double clusteringQuality) {
    this.clusteringQuality = clusteringQuality;
  }

  /**
   * Turns off all stages around the core layout.
   */
  public void disableAllStages() {
    enableOnlyCore();
  }

  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    if (graph.nodeCount() == 0) {
      return;
    }
    final boolean grouped = GroupingSupport.isGrouped(graph);
    final boolean partial = graph.getDataProvider(AFFECTED_NODES_DPKEY) != null;
    final boolean placed = !grouped && !partial && GraphChecker.isConnected(graph);
    if (placed) {
      GRIP grip = new GRIP();
      grip.setPreferredEdgeLength((int) Math.ceil(preferredEdgeLength));
      grip.setDeterministic(deterministicModeEnabled);
      grip.setNodeSizeAware(nodeSizeConsiderationEnabled);
      grip.doLayoutCore(graph);
    }

    GroupAwareForces forces = new GroupAwareForces(grouped);
    forces.setGravityFactor(2 * compactnessFactor);
    if (nodeClusteringEnabled) {
      forces.setEdgeAttractionStrength(3);
    }
    IterativeLayoutEngine engine = new IterativeLayoutEngine(deterministicModeEnabled);
    engine.setParameters(forces);
    engine.setPreferredEdgeLength(preferredEdgeLength);
    engine.setMinimumNodeDistance(minimumNodeDistance);
    engine.setIncrementalModeEnabled(placed || partial);
    IterationSettings settings = new IterationSettings();
    double quality = nodeClusteringEnabled ? Math.max(qualityTimeRatio, clusteringQuality) : qualityTimeRatio;
    settings.setMaximumIterations((int) (50 + 450 * Math.max(0, Math.min(1, quality))));
    engine.setIterationSettings(settings);
    engine.applyLayoutCore(graph);

    if (grouped) {
      fitGroupNodes(graph);
    } else if (nodeSizeConsiderationEnabled && !partial && PartitionGrid.getPartitionGrid(graph) == null) {
      new RemoveOverlapsStage(deterministicModeEnabled ? new YRandom(42) : new YRandom(), minimumNodeDistance)
          .applyLayout(graph);
    }
    LayoutGraphUtilities.resetPaths(graph, true);
  }

  /**
   * Sets the bounds of each group node around its content, inner groups first.
   */
  private static void fitGroupNodes(LayoutGraph graph) {
    final GroupingSupport grouping = new GroupingSupport(graph);
    final NodeList descendants = grouping.getDescendants(grouping.getRoot());
    for (ListCell cell = descendants.lastCell(); cell != null; cell = cell.pred()) {
      final Node group = (Node) cell.getInfo();
      if (!grouping.isGroupNode(group) || !grouping.hasChildren(group)) {
        continue;
      }
      final Rectangle2D box = LayoutGraphUtilities.getBoundingBox(graph, grouping.getChildren(group).nodes());
      graph.setSize(group, box.getWidth() + 2 * GROUP_INSET, box.getHeight() + 2 * GROUP_INSET);
      graph.setLocation(group, box.getX() - GROUP_INSET, box.getY() - GROUP_INSET);
    }
    grouping.dispose();
  }
}
