package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.DistanceMetric;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.organic.OrganicLayout;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Circular layout algorithm that places all nodes on a circle.
 * <p>
 * The algorithm can be configured by
 * {@link #setFixedRadius(double)}, {@link #setAutomaticRadiusEnabled(boolean)}, and {@link #setNodeSequencer(INodeSequencer)}.
 * The {@link #setFixedRadius fixed radius} is set to a default value that should be adapted to the actual layout situation. 
 * If {@link #setAutomaticRadiusEnabled(boolean)} is set to <code>true</code>, the specified fixed radius is ignored.
 * </p> 
 * <p>
 * For the automatic radius computation, the extent of a node is
 * calculated as the <em>diagonal</em> of the given node size, i.e., as the square root of the squares sum of its width and height,
 * plus the <tt>minimumNodeDistance</tt>.
 * </p>
 * 
 * @see CircularLayout
 */
public class SingleCycleLayout extends MultiStageLayout {
  private LayoutGraph layoutGraph;
  private INodeSequencer customNodeSequencer;
  private double fixedRadius;
  private int minimumNodeDistance;
  private boolean automaticRadius;
  private double lastAppliedRadius;
  private double minimumRadius;
  private double maxExtent;
  private double[] nodeExtents;
  private double sumExtents;
  private boolean fromSketchModeEnabled = false;
  private double sketchOffset = 0;
  private boolean customSequencerSet = false;
  private INodeSequencer activeNodeSequencer;
  private double initialAngle = 0;
  private boolean clusteredOrdering = false;

  @Deprecated
  @Internal
  public LayoutGraph getGraph() {
    return layoutGraph;
  }

  @Deprecated
  @Internal
  public double getMaxExtent() {
    return maxExtent;
  }

  @Deprecated
  @Internal
  public double getSumExtents() {
    return sumExtents;
  }

  /**
   * Returns the initial angle the nodes will be arranged from, in radians.
   */
  public double getInitialAngle() {
    return initialAngle;
  }

  /**
   * Sets the initial angle the nodes are arranged from. Nodes will be placed with increasing angles from this position.
   */
  public void setInitialAngle(double initialAngle) {
    this.initialAngle = initialAngle;
  }

  /**
   * Used for supporting {@code boolean fromSketchMode}.
   *
   * @return the initial {@code sketchOffset} angle
   */
  double getSketchOffset() {
    return sketchOffset;
  }

  /**
   * Used for {@code fromSketchNodeSequencer} to work.
   */
  void setSketchOffset(double sketchOffset) {
  //this angular offset is needed in order to sort nodes to the circle.
    this.sketchOffset = sketchOffset;
  }

  /**
   * Returns whether this layout's {@link #getNodeSequencer() default sequencer} is configured to use the initial
   * sketch of the provided graph instead of the graph topology.
   * By default, a topological sequencer is used. 
   * @see #setFromSketchModeEnabled(boolean)
   * @see #getNodeSequencer()
   */
  public boolean isFromSketchModeEnabled() {
    return fromSketchModeEnabled;
  }

  /**
   * Specifies whether this layout's {@link #getNodeSequencer() default sequencer} is configured to use the initial
   * sketch of the provided graph instead of the graph topology.
   * By default, a topological sequencer is used. 
   * @see #isFromSketchModeEnabled()
   * @see #getNodeSequencer()
   */
  public void setFromSketchModeEnabled(boolean fromSketchModeEnabled) {
    // Clearing the cache makes the next getNodeSequencer build a sequencer matching the new mode.
    this.fromSketchModeEnabled = fromSketchModeEnabled;
    //Invalidating memorized NodeSequencer.
    activeNodeSequencer = null;
  }

  /**
   * Returns whether the {@link #getNodeSequencer() default sequencer} arranges nodes clusterwise according to their degree statistics.
   * By default, this option is not enabled.
   * Note that a {@link OrganicLayout organic clustering} preprocessing step is
   * employed.
   */
  boolean isClusteredOrdering() {
    return clusteredOrdering;
  }

  /**
   * Specifies whether to use the {@link ClusteredNodeSequencer}.
   * By default, this option is not enabled.
   */
  void setClusteredOrdering(boolean activate) {
    this.clusteredOrdering = activate;
    //Invalidating memorized NodeSequencer.
    activeNodeSequencer = null;
  }

  /**
   * Initializes a new instance of this layout algorithm.
   */
  public SingleCycleLayout() {
    fixedRadius = 200;
    minimumNodeDistance = 30;
    automaticRadius = true;
    minimumRadius = 5;
  }

  /**
   * Gets the minimum distance that the layout algorithm tries to ensure 
   * between nodes when determining the node positions.
   */
  public int getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  /**
   * Specifies the minimum distance that the layout algorithm tries to ensure 
   * between nodes when determining the node positions.
   * <p>
   * Negative minimum distances are disallowed.
   * </p>
   * <p>
   * Note that the minimum distance is only respected if {@link #automaticRadius automatic radius calculation}
   * is enabled.
   * </p>
   * 
   * @throws IllegalArgumentException if minimumNodeDistance is negative.
   */
  public void setMinimumNodeDistance(int value) {
    if (value < 0) {
      throw new IllegalArgumentException("Negative minimum node distance: " + value);
    }
    minimumNodeDistance = value;
  }

  /**
   * Gets the fixed radius used to place the nodes in
   * a circle.
   * <p>
   * The default value is 200.
   * </p> 
   * 
   * @see #getMinimumRadius()
   */
  public double getFixedRadius() {
    return fixedRadius;
  }

  /**
   * Sets the fixed radius used to place the nodes in
   * a circle.
   * <p>
   * If {@link #isAutomaticRadiusEnabled()} returns <code>true</code>,
   * this value will be ignored.
   * </p>
   * 
   * @throws IllegalArgumentException if the radius is negative.
   * @see #setAutomaticRadiusEnabled(boolean)
   */
  public void setFixedRadius(double value) {
    if (value < 0) {
      throw new IllegalArgumentException("Negative fixed radius: " + value);
    }

    fixedRadius = value;
  }

  /**
   * Returns the minimum radius of a circle on which all
   * nodes will be placed.
   */
  public double getMinimumRadius() {
    return minimumRadius;
  }

  /**
   * Sets the minimum radius of a circle on which all
   * nodes will be placed.
   * 
   * @throws IllegalArgumentException if the radius is negative.
   */
  public void setMinimumRadius(double value) {
    if (value < 0) {
      throw new IllegalArgumentException("Negative minimum radius: " + value);
    }
    minimumRadius = value;
  }

  /**
   * Specifies whether the radius is automatically calculated
   * according to the graph elements.
   * The {@link #setFixedRadius(double) fixed radius} is regarded only if this property
   * is disabled, the {@link #setMinimumRadius(double) minimum radius} only if it is enabled.
   * The default value is <code>true</code>.
   */
  public boolean isAutomaticRadiusEnabled() {
    return automaticRadius;
  }

  /**
   * Specifies whether the radius is automatically calculated
   * according to the graph elements.
   */
  public void setAutomaticRadiusEnabled(boolean value) {
    automaticRadius = value;
  }

  /**
   * Gets the configured node sequencer or otherwise an internally configured default sequencer.
   * <p>
   * If the internally configured default sequencer is returned, the behaviour depends on
   * {@link #isClusteredOrdering()} and {@link #isFromSketchModeEnabled}.
   * </p>
   * <p>
   * If {@link #isClusteredOrdering()} returns <code>true</code>, a {@link ClusteredNodeSequencer} is used.
   * Otherwise, if {@link #isFromSketchModeEnabled()} returns <code>true</code>,
   * nodes are sequenced according to the initial layout
   * provided by the graph supplied to the layout algorithm.
   * </p>
   * <p>
   * Note that the {@link #getInitialAngle() offset angle} may be set to offset the first node placement
   * position from its 0 position at the positive horizontal axis in the coordinate system.
   * </p>
   */
  public INodeSequencer getNodeSequencer() {
    if (customSequencerSet) {
      return customNodeSequencer;
    }
    // The built default is cached until a setter affecting the choice clears it; clustered
    // ordering takes precedence over sketch mode.
    if (activeNodeSequencer == null) {
      if (clusteredOrdering) {
        // The sequencer captures the graph current at creation, so applyLayoutCore discards a
        // cached instance before each run.
        activeNodeSequencer = new ClusteredNodeSequencer(layoutGraph, (byte) DistanceMetric.EUCLIDEAN_SQUARED.value());
      } else if (fromSketchModeEnabled) {
        activeNodeSequencer = new FromSketchNodeSequencer(this);
      } else {
        activeNodeSequencer = new BiconnectedNodeSequencer();
      }
    }
    return activeNodeSequencer;
  }

  /**
   * Sets a custom node sequencer instance that determines the layout node sequence.
   * Specify <code>null</code> to setup the internal default sequencer.
   */
  public void setNodeSequencer(INodeSequencer value) {
    if (value != null) {
      customNodeSequencer = value;
      customSequencerSet = true;
    } else {
      // Clearing the cached default forces a rebuild that honours the current flags.
      customSequencerSet = false;
      activeNodeSequencer = null;
    }
  }

  /**
   * Returns the radius that was applied to the last layout run.
   * <p>
   * The value of radius depends on the value of {@link #fixedRadius fixedRadius} or
   * {@link #automaticRadius automaticRadius}, as well as on the configuration
   * of the layout algorithm.
   * </p>
   */
  public double getLastAppliedRadius() {
    return lastAppliedRadius;
  }

  @Override
  public void setOrientationLayoutEnabled(boolean orientationEnabled) {
    super.setOrientationLayoutEnabled(orientationEnabled);
  }

  @Override
  public void setSelfLoopRouterEnabled(boolean value) {
    super.setSelfLoopRouterEnabled(value);
  }

  /**
   * Runs this layout algorithm on the provided <code>LayoutGraph</code>. 
   */
  @Override
  public void applyLayoutCore(LayoutGraph layoutGraph) {
    this.layoutGraph = layoutGraph;
    LayoutGraphUtilities.resetPaths(layoutGraph, true);
    //prepare node placement sequence;
    if (!customSequencerSet && clusteredOrdering) {
      activeNodeSequencer = null;
    }
    INodeSequencer nodeSequencer = getNodeSequencer();
    // Only the internally built sketch sequencer is cast here; these three flags are the same
    // conditions under which getNodeSequencer creates a FromSketchNodeSequencer.
    if (!customSequencerSet && fromSketchModeEnabled && !clusteredOrdering) {
      //recompute estimated Center
      //Idea: compute the Bounding Box. Its center is used to
      // determine the angles of the nodes.
      Rectangle2D bbox = LayoutGraphUtilities.getBoundingBox(layoutGraph, layoutGraph.getNodeCursor());
      ((FromSketchNodeSequencer) nodeSequencer).setEstimatedCenter(new YPoint(bbox.getCenterX(), bbox.getCenterY()));
    }
    // The cursor is shared by both branches; each layout method resets it with toFirst before
    // iterating.
    INodeCursor nodeCursor = nodeSequencer.nodes(layoutGraph);
    //apply layout
    if (isAutomaticRadiusEnabled()) {
      computeExtents(nodeCursor);
      // maxExtent holds the largest diagonal without the node distance; clamping it gives the
      // floor passed on as the base radius.
      if (maxExtent < minimumRadius) {
        maxExtent = minimumRadius;
      }
      this.lastAppliedRadius = this.doLayoutRadiusAutomatic(nodeCursor, maxExtent);
    } else {
      // The fixed branch ignores minimumRadius and minimumNodeDistance; startPosition is passed
      // but the angle always starts at initialAngle.
      lastAppliedRadius = fixedRadius;
      doLayoutRadiusFixed(nodeCursor, 0);
    }
  }

  void layoutNodes(INodeSequencer nodeSequencer, double radius) {
    if (nodeSequencer == null) {
      nodeSequencer = getNodeSequencer();
    }
    CircleNodePlacer circleNodePlacer;
    // Clustered sequencers supply their own cluster map; all others place every node in cluster 0.
    if (nodeSequencer instanceof ClusteredNodeSequencer) {
      ClusteredNodeSequencer clusteredSequencer = (ClusteredNodeSequencer) nodeSequencer;
      circleNodePlacer = new CircleNodePlacer(radius, clusteredSequencer.nodes(layoutGraph), clusteredSequencer.clusterIndex);
    } else {
      circleNodePlacer = new CircleNodePlacer(radius, nodeSequencer.nodes(layoutGraph),
                                              DataProviders.createConstantDataProvider(0));
    }
    circleNodePlacer.applyLayout(layoutGraph);
  }


  @Deprecated
  @Internal
  public double doLayoutRadiusAutomatic(INodeCursor cursor, double baseRadius) {
    // An empty cursor makes deltaPos and averageExtent infinite or NaN; the loop then does
    // nothing, but the returned radius is still at least baseRadius.
    int size = cursor.size();
    //the distance of the angular positions
    double deltaPos = Geom.toRadians(360d / size);
    // Recomputes extents from this cursor, overwriting the values applyLayoutCore already
    // computed; maxExtent is reset here too, after the caller has clamped it.
    computeExtents(cursor);
    double averageExtent = sumExtents / size;
    // Radius of a circle whose circumference equals the summed extents, e.g. sumExtents 628 gives
    // about 100; baseRadius then acts as a lower bound.
    double radius = sumExtents / (2 * Math.PI);
    if (radius < baseRadius) {
      radius = baseRadius;
    }
    // start at the initial angle
    double angularPosition = initialAngle;
    // shift back by half the first extent so that the first node is centered at the initial angle
    if (nodeExtents.length > 0) {
      // With two equal extents and four nodes, deltaPos is pi/2 and the shift is pi/4, so the
      // first center lands exactly on initialAngle after the half step in the loop.
      angularPosition -= deltaPos / averageExtent * nodeExtents[0] / 2;
    }
    cursor.toFirst();
    for (int i = 0; i < size; i++) {
      // Each node gets an angular share proportional to its extent, so the shares add up to a full
      // turn: size times deltaPos over averageExtent times average extent is 2 pi.
      double extentPart = deltaPos / averageExtent * nodeExtents[i];
      // Advancing half a share before and half after places each node at the middle of its own arc
      // segment.
      angularPosition += extentPart / 2;
      double x = Math.cos(angularPosition) * radius;
      double y = Math.sin(angularPosition) * radius;
      angularPosition += extentPart / 2;
      layoutGraph.setCenter(cursor.node(), x, y);
      cursor.next();
    }
    return radius;
  }

  @Deprecated
  @Internal
  public void doLayoutRadiusFixed(INodeCursor cursor, double startPosition) {
    // Nodes are spaced evenly regardless of size, e.g. four nodes are pi/2 apart.
    double deltaPos = Geom.toRadians(360d / cursor.size());
    double angularPosition = initialAngle;
    cursor.toFirst();
    while (cursor.ok()) {
      double x = Math.cos(angularPosition) * fixedRadius;
      double y = Math.sin(angularPosition) * fixedRadius;

      // normally already set in applyLayoutCore
      if (layoutGraph == null) {
        layoutGraph = (LayoutGraph) cursor.node().getGraph();
      }

      layoutGraph.setCenter(cursor.node(), x, y);
      angularPosition += deltaPos;
      cursor.next();
    }
  }

  double getNodeDiagonal(Node node) {
    double width = layoutGraph.getWidth(node);
    double height = layoutGraph.getHeight(node);
    return Math.sqrt(width * width + height * height);
  }


  void computeExtents(INodeCursor cursor) {
    sumExtents = 0;
    nodeExtents = new double[cursor.size()];
    maxExtent = 0;
    cursor.toFirst();
    for (int i = 0; i < nodeExtents.length; i++) {
      double diagonal = getNodeDiagonal(cursor.node());
      // Extent adds the gap to the diagonal, e.g. a 30 by 40 node with distance 30 gives 50 + 30 =
      // 80.
      nodeExtents[i] = diagonal + minimumNodeDistance;
      // Tracks only the diagonal, not the extent with spacing, unlike sumExtents.
      maxExtent = Math.max(maxExtent, diagonal);
      sumExtents += nodeExtents[i];
      cursor.next();
    }
  }

  /**
   * A node sequencer that sorts the nodes of a graph clusterwise according to their degree statistics.
   * This sequencer involves a {@link OrganicLayout organic clustering} preprocessing step to regard actual clusters.
   */
  static class ClusteredNodeSequencer implements INodeSequencer {
    /**
     * The quality of clustering passed to the organic layout.
     * It also determines the iteration count of the cluster algorithm:
     * for values bigger than 0.2 the count is 100, otherwise it is 20.
     */
    private double clusteringQuality = 0.5;

    private byte metric;
    INodeMap clusterIndex;
    private NodeList orderedNodes;
    private Map clusters;
    private LayoutGraph layoutGraph;

    ClusteredNodeSequencer(final LayoutGraph graph, final byte distanceMetric) {
      metric = distanceMetric;
      clusterIndex = Maps.createHashedNodeMap();
      layoutGraph = graph;
    }

    ClusteredNodeSequencer(final LayoutGraph graph, final byte distanceMetric, final double q) {
      this(graph, distanceMetric);
      clusteringQuality = q;
    }

    @Override
    public final INodeCursor nodes(final Graph graph) {
      // The order is computed once and reused, so later calls ignore the passed graph and any
      // changes to it.
      if (orderedNodes == null) {
        orderedNodes = buildOrderedNodes();
      }
      return orderedNodes.nodes();
    }

    INodeMap getClusterIndexMap() {
      return clusterIndex;
    }

    private NodeList buildOrderedNodes() {
      clusters = clusterNodes();
      NodeList ordered = new NodeList();
      Iterator iterator = clusters.keySet().iterator();
      while (iterator.hasNext()) {
        ArrayList nodes = (ArrayList) clusters.get(iterator.next());
        Comparators.sort(nodes, new ClusteredNodeSequencer.DegreeComparator());
        ordered.addAll(nodes);
      }
      return ordered;
    }

    private Map clusterNodes() {
      //preset some positions
      INodeMap positions = Maps.createHashedNodeMap();
      // Layout runs on a copy so the organic positions used for clustering never move nodes of the
      // real graph.
      CopiedLayoutGraph copiedLG = new CopiedLayoutGraph(layoutGraph);
      OrganicLayout organicLayout = new OrganicLayout();
      //to be deterministic
      organicLayout.setDeterministicModeEnabled(true);
      organicLayout.setNodeClusteringEnabled(true);
      organicLayout.setClusteringQuality(clusteringQuality);
      organicLayout.applyLayout(copiedLG);
      INodeCursor nodeCursor = layoutGraph.getNodeCursor();
      while (nodeCursor.ok()) {
        positions.set(nodeCursor.node(), copiedLG.getCenter(copiedLG.getCopiedNode(nodeCursor.node())));
        nodeCursor.next();
      }
      //Use Positions to cluster nodes
      //count of iterations. Give this higher count for better cluster placement.
      int iterationLimit = clusteringQuality <= 0.2 ? 20 : 100;
      //the number of clusters.
      int count = 10;
      Groups.kMeansClustering(layoutGraph, clusterIndex, positions, DistanceMetric.fromOrdinal(metric), count,
                              iterationLimit, new YPoint[count]);
      //clustering finished
      this.clusters = new TreeMap();
      INodeCursor nc = layoutGraph.getNodeCursor();
      while (nc.ok()) {
        Node node = nc.node();
        // Nodes sharing a cluster index are collected into one list in node cursor order before
        // sorting by degree.
        Integer cluster = clusterIndex.getInt(node);
        if (this.clusters.get(cluster) == null) {
          this.clusters.put(cluster, new ArrayList());
        }
        ((ArrayList) this.clusters.get(cluster)).add(node);
        nc.next();
      }
      return clusters;
    }

    /**
     * Orders nodes by ascending in-degree, then by descending out-degree.
     */
    private static final class DegreeComparator implements Comparator {
      public DegreeComparator() {
      }

      @Override
      public final int compare(Object o, Object o1) {
        Node lhs = (Node) o;
        Node rhs = (Node) o1;
        // Lower in-degree comes first; ties put higher out-degree first.
        if (lhs.inDegree() < rhs.inDegree()) {
          return -1;
        } else if (lhs.inDegree() > rhs.inDegree()) {
          return 1;
        } else if (lhs.outDegree() < rhs.outDegree()) {
          return 1;
        } else if (lhs.outDegree() > rhs.outDegree()) {
          return -1;
        } else {
          return 0;
        }
      }
    }
  }

  @Deprecated
  @Internal
  public static class FromSketchNodeSequencer implements INodeSequencer {
    private YPoint estimatedCenter;
    private final SingleCycleLayout layout;

    public YPoint getEstimatedCenter() {
      return estimatedCenter;
    }

    public void setEstimatedCenter(YPoint center) {
      estimatedCenter = center;
    }

    /**
     * Works only on LayoutGraph
     */
    @Override
    public INodeCursor nodes(Graph graph) {
      if (!(graph instanceof LayoutGraph)) {
        throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
      }
      LayoutGraph layoutGraph = (LayoutGraph) graph;
      NodeList nodes = new NodeList(layoutGraph.getNodeCursor());
      INodeMap nodeAngle = layoutGraph.createNodeMap();
      // The center is preset by applyLayoutCore to the bounding box center; otherwise it stays at
      // the default point.
      double x0 = estimatedCenter.getX();
      double y0 = estimatedCenter.getY();
      //calculate the angle of the direction from the estimated center to each node.
      for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        double dx = layoutGraph.getCenterX(node) - x0;
        double dy = layoutGraph.getCenterY(node) - y0;
        double a = Math.atan2(dy, dx);
        //subtract the sketch offset and normalize the angle.
        a = CircularLayout.normalizeAngle(a - layout.sketchOffset);
        nodeAngle.setDouble(node, a);
      }
      // Nodes are ordered by ascending normalized angle, keeping their cyclic order from the
      // sketch.
      nodes.sort(Comparators.createDoubleDataComparator(nodeAngle));
      // The temporary node map is released once sorting has consumed it.
      layoutGraph.disposeNodeMap(nodeAngle);
      return nodes.nodes();
    }

    public FromSketchNodeSequencer(SingleCycleLayout layout) {
      this.layout = layout;
      this.estimatedCenter = new YPoint();
    }
  }
}
