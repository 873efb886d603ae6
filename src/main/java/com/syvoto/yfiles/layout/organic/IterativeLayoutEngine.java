/*
 * Runs a force-directed layout as a MultiStageLayout and serves as the LayoutContext that its
 * calculators and stages read. doLayout and applyLayoutCore each wrap their work in configure and
 * unconfigure, so what the parameters register lasts only one run; a call made while the engine is
 * already configured leaves the restore to the outer call. iterate runs the graph stages, builds
 * an Information with one NodeState per node, runs the init stages and the iteration loop, writes
 * x and y back, runs the final stages and then undoes the graph stages in reverse order.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The force-directed engine of the newer organic layouts. Each iteration sums the weighted forces
 * of all calculators for every node, moves the nodes along them, the step and the offsets each
 * limited by a temperature that falls as the iterations progress, and then runs the iteration
 * stages. Nodes are
 * spheres in three dimensions; the third one gives them room to untangle and is dropped when the
 * positions are written back. A node's inertia (1 for fixed nodes) damps its steps.
 * <p>
 * The {@link #setParameters(OrganicModelBase) parameters} register their forces and stages when a
 * run starts; these registrations are taken back when it ends.
 * </p>
 */
class IterativeLayoutEngine extends MultiStageLayout implements LayoutContext {
  /** The step of a force of length 1, in preferred edge lengths. */
  private static final double STEP = 0.1;

  /**
   * Picks between a seeded and an unseeded random source in iterate.
   */
  private final boolean deterministic;
  /**
   * May be null; configure then registers only what was added directly.
   */
  private OrganicModelBase parameters;
  /**
   * When set, nodes start from their current centers instead of random positions.
   */
  private boolean incrementalModeEnabled;
  /**
   * Read once per run for the iteration cap and on every iteration for the time budget and both
   * stop criteria.
   */
  private IterationSettings settings = new IterationSettings();
  /**
   * Default length of edges with no Number in the preferred-length provider; also sets the random
   * start spread and the temperature reported to stages.
   */
  private double preferredEdgeLength = 40;
  private double minimumNodeDistance = 10;
  /**
   * Saved by configure and put back by unconfigure, so any change made during a run lasts only
   * that run.
   */
  private double repulsionFactor = 1;

  /**
   * configure snapshots copies of these lists and unconfigure swaps the copies back in, dropping
   * whatever was added during the run.
   */
  private List<GraphStage> graphStages = new ArrayList<GraphStage>();
  private List<LayoutStage> initStages = new ArrayList<LayoutStage>();
  private List<LayoutStage> iterationStages = new ArrayList<LayoutStage>();
  private List<LayoutStage> finalStages = new ArrayList<LayoutStage>();
  private List<WeightedCalculator> calculators = new ArrayList<WeightedCalculator>();
  /**
   * True between configure and unconfigure, so a second configure in that span does nothing.
   */
  private boolean configured;

  // state of the running layout
  private YRandom random;
  /**
   * Exists only while iterate runs; getDataProvider returns null before and after a run.
   */
  private Information information;
  /**
   * Share of the run used, from 0 to 1; drives the temperature and the force scale.
   */
  private double progress;

  /**
   * Creates an engine; a deterministic one draws its random numbers from a fixed seed, so equal
   * input gives equal layouts.
   */
  IterativeLayoutEngine(boolean deterministic) {
    this.deterministic = deterministic;
  }

  public OrganicModelBase getParameters() {
    return parameters;
  }

  public void setParameters(OrganicModelBase parameters) {
    this.parameters = parameters;
  }

  public void setIncrementalModeEnabled(boolean incrementalModeEnabled) {
    this.incrementalModeEnabled = incrementalModeEnabled;
  }

  public void setIterationSettings(IterationSettings settings) {
    this.settings = settings;
  }

  public IterationSettings getSettings() {
    return settings;
  }

  /**
   * Returns the same object as getSettings.
   */
  public IterationSettings getTimingSettings() {
    return settings;
  }

  public double getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  public void setPreferredEdgeLength(double preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  public void setMinimumNodeDistance(double minimumNodeDistance) {
    this.minimumNodeDistance = minimumNodeDistance;
  }

  @Override
  public double getRepulsionFactor() {
    return repulsionFactor;
  }

  void setRepulsionFactor(double repulsionFactor) {
    this.repulsionFactor = repulsionFactor;
  }

  /**
   * Calculators run in the order they were added; one added twice runs twice for each node.
   */
  public void addCalculator(WeightedCalculator calculator) {
    calculators.add(calculator);
  }

  public void removeCalculator(WeightedCalculator calculator) {
    // Removes only the first occurrence.
    calculators.remove(calculator);
  }

  public void addGraphStage(GraphStage stage) {
    graphStages.add(stage);
  }

  /**
   * Adds a stage that runs once before the iterations, ahead of the others.
   */
  public void prependStage(LayoutStage stage) {
    // Inserting at index 0 makes the most recently prepended stage run first.
    initStages.add(0, stage);
  }

  /**
   * Adds a stage that runs once before the iterations.
   */
  public void addInitStage(LayoutStage stage) {
    initStages.add(stage);
  }

  /**
   * Adds a stage that runs at the end of every iteration.
   */
  public void addStage(LayoutStage stage) {
    iterationStages.add(stage);
  }

  /**
   * Adds a stage that runs at the end of every iteration, after the others.
   */
  public void appendStage(LayoutStage stage) {
    // Appends just as addStage does, so these stages run in the order of the calls.
    iterationStages.add(stage);
  }

  public void addIterationStage(LayoutStage stage) {
    iterationStages.add(stage);
  }

  public void removeIterationStage(LayoutStage stage) {
    iterationStages.remove(stage);
  }

  /**
   * Adds a stage that runs once after the positions are written back.
   */
  public void addFinalStage(LayoutStage stage) {
    finalStages.add(stage);
  }

  @Override
  public YRandom getRandom() {
    return random;
  }

  @Override
  public LayoutDataProvider getDataProvider() {
    return information;
  }

  /**
   * Forces are damped to half their strength as the iterations progress.
   */
  @Override
  public double getForceScale() {
    // Falls linearly from 1 at progress 0 to 0.5 at progress 1; for example, progress 0.4 gives
    // 0.8.
    return 1 - 0.5 * progress;
  }

  @Override
  public double getProgress() {
    return progress;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    // A null result, when the engine is already configured, makes unconfigure do nothing, so only
    // the call that configured restores.
    final Object[] registrations = configure();
    try {
      super.doLayout(graph);
    } finally {
      unconfigure(registrations);
    }
  }

  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    // Also reached while doLayout already holds the configuration; in that case this call neither
    // registers nor restores anything.
    final Object[] registrations = configure();
    try {
      iterate(graph);
    } finally {
      unconfigure(registrations);
    }
  }

  /**
   * Lets the parameters register their forces and stages, and returns what was registered before;
   * <code>null</code> if the engine is configured already.
   */
  private Object[] configure() {
    if (configured) {
      return null;
    }
    // Copies rather than the lists themselves, so what the parameters add below lands in the live
    // lists and vanishes when unconfigure swaps these copies back in.
    final Object[] registrations = {
        new ArrayList<GraphStage>(graphStages), new ArrayList<LayoutStage>(initStages),
        new ArrayList<LayoutStage>(iterationStages), new ArrayList<LayoutStage>(finalStages),
        new ArrayList<WeightedCalculator>(calculators), Double.valueOf(repulsionFactor)};
    // Set before the parameters are called, so any configure reached from within them returns
    // null.
    configured = true;
    if (parameters != null) {
      parameters.configure(this);
    }
    return registrations;
  }

  @SuppressWarnings("unchecked")
  private void unconfigure(Object[] registrations) {
    if (registrations == null) {
      return;
    }
    // Restores by replacing the list references with the snapshots taken before the run.
    graphStages = (List<GraphStage>) registrations[0];
    initStages = (List<LayoutStage>) registrations[1];
    iterationStages = (List<LayoutStage>) registrations[2];
    finalStages = (List<LayoutStage>) registrations[3];
    calculators = (List<WeightedCalculator>) registrations[4];
    repulsionFactor = ((Double) registrations[5]).doubleValue();
    configured = false;
  }

  private void iterate(LayoutGraph graph) {
    // An empty graph gets no random source, no stage calls and no position changes.
    if (graph.nodeCount() == 0) {
      return;
    }
    // With a fixed seed, equal input draws the same start positions.
    random = deterministic ? new YRandom(42) : new YRandom();
    progress = 0;
    // Graph stages change the graph before Information is built, so the node states cover the
    // prepared graph.
    for (GraphStage stage : graphStages) {
      stage.prepareGraph(graph);
    }
    information = new Information(graph);
    for (LayoutStage stage : initStages) {
      stage.apply(this, information);
    }

    final long start = System.currentTimeMillis();
    // At least one iteration is allowed even if the setting is 0 or negative.
    final int maxIterations = Math.max(1, settings.getMaximumIterations());
    final double scale = getScale();
    final ForceAccumulator accumulator = new ForceAccumulator();
    final List<NodeState> states = information.states;
    // Forces for all nodes are computed before any node moves, so every node sees the same
    // positions within an iteration; there are three slots per node, for x, y and z.
    final double[] force = new double[3 * states.size()];
    final double[] offset = new double[3 * states.size()];
    // Starts at the maximum so that the first ten-iteration check does not stop the run for lack
    // of improvement.
    double lastEnergy = Double.MAX_VALUE;
    for (int iteration = 0; iteration < maxIterations; iteration++) {
      final long time = System.currentTimeMillis() - start;
      // The larger of the iteration share and the time share; for example, iteration 150 of 300
      // after 6 of 30 seconds gives max(0.5, 0.2) = 0.5. A maximum time of 0 or less drops the
      // time share.
      progress = Math.max((double) iteration / maxIterations,
          settings.getMaxTime() > 0 ? (double) time / settings.getMaxTime() : 0);
      // Inside the loop the iteration share stays below 1, so only the time budget ends the run
      // here.
      if (progress >= 1) {
        break;
      }
      // Refreshed before the forces are computed, so calculators see this iteration's barycenter.
      information.updateOrigin();

      // sum the weighted forces of all calculators for every node
      double energy = 0;
      double maxStress = 0;
      for (int i = 0; i < states.size(); i++) {
        final NodeState state = states.get(i);
        double fx = 0, fy = 0, fz = 0, ox = 0, oy = 0, oz = 0;
        // Nodes with inertia 1 or more get no calculator calls, and their force, offset and stress
        // are zero.
        if (state.inertia < 1) {
          for (WeightedCalculator calculator : calculators) {
            // The one accumulator is passed to every calculator in turn, and its force and offset
            // are summed as they stand after each call.
            calculator.calculate(state, this, accumulator);
            fx += accumulator.x;
            fy += accumulator.y;
            fz += accumulator.z;
            ox += accumulator.offsetX;
            oy += accumulator.offsetY;
            oz += accumulator.offsetZ;
          }
        }
        force[3 * i] = fx;
        force[3 * i + 1] = fy;
        force[3 * i + 2] = fz;
        offset[3 * i] = ox;
        offset[3 * i + 1] = oy;
        offset[3 * i + 2] = oz;
        // Stress is the length of the summed force only; offsets do not count. The sum over all
        // nodes is the energy used in the improvement check.
        state.stress = Math.sqrt(fx * fx + fy * fy + fz * fz);
        maxStress = Math.max(maxStress, state.stress);
        energy += state.stress;
      }
      // Stages read this through getMaxStress during this iteration's stage pass.
      information.maxStress = maxStress;

      // move the nodes along their forces, each step at most the temperature
      final double temperature = scale * (0.05 + 0.95 * (1 - progress));
      double moved = 0;
      int movable = 0;
      for (int i = 0; i < states.size(); i++) {
        final NodeState state = states.get(i);
        if (state.inertia >= 1) {
          continue;
        }
        // A force of length 1 gives a step of 0.1 times scale before clamping.
        double dx = force[3 * i] * scale * STEP;
        double dy = force[3 * i + 1] * scale * STEP;
        double dz = force[3 * i + 2] * scale * STEP;
        final double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Clamping keeps the direction; for example, a step of length 10 under temperature 2 is
        // scaled by 0.2 down to length 2.
        if (length > temperature) {
          dx *= temperature / length;
          dy *= temperature / length;
          dz *= temperature / length;
        }
        double ox = offset[3 * i];
        double oy = offset[3 * i + 1];
        double oz = offset[3 * i + 2];
        final double offsetLength = Math.sqrt(ox * ox + oy * oy + oz * oz);
        // The offset is clamped on its own, so before mobility a node can move up to twice the
        // temperature.
        if (offsetLength > temperature) {
          ox *= temperature / offsetLength;
          oy *= temperature / offsetLength;
          oz *= temperature / offsetLength;
        }
        // For example, inertia 0.25 keeps three quarters of the combined step.
        final double mobility = 1 - state.inertia;
        dx = (dx + ox) * mobility;
        dy = (dy + oy) * mobility;
        dz = (dz + oz) * mobility;
        state.setCenter(state.center.x + dx, state.center.y + dy, state.center.z + dz);
        // Sums the step lengths after mobility, for the convergence check.
        moved += Math.sqrt(dx * dx + dy * dy + dz * dz);
        movable++;
      }
      // Stages see the new positions and may adjust them, but moved is already summed, so their
      // changes do not count towards convergence.
      for (LayoutStage stage : iterationStages) {
        stage.apply(this, information);
      }

      // Stops when no node can move or when the average step falls below threshold times scale;
      // with threshold 0.01 and a scale of 40 that is an average under 0.4.
      if (movable == 0 || moved / movable < settings.getConvergenceThreshold() * scale) {
        break;
      }
      // in the second half, a round of ten iterations must lower the summed forces noticeably
      if (iteration % 10 == 9) {
        // Checked at iterations 9, 19, 29 and so on. Energy must fall below (1 -
        // minimumImprovement) times the last round's; with 0.01 and a last energy of 200 it must
        // be under 198. Until progress passes 0.5 the round only records its energy.
        if (progress > 0.5 && energy > (1 - settings.getMinimumImprovement()) * lastEnergy) {
          break;
        }
        lastEnergy = energy;
      }
    }
    // Set to 1 so the final stages see the end values of the temperature and the force scale.
    progress = 1;

    // Only x and y are written back; the z coordinate is dropped.
    for (NodeState state : states) {
      graph.setCenter(state.node, state.center.x, state.center.y);
    }
    for (LayoutStage stage : finalStages) {
      stage.apply(this, information);
    }
    // Undone in reverse order of preparation, so each stage finds the graph as it left it.
    for (int i = graphStages.size() - 1; i >= 0; i--) {
      graphStages.get(i).restoreGraph(graph);
    }
    // After this, getDataProvider returns null and the states are not kept between runs.
    information = null;
  }

  /**
   * The node and edge information of the running layout.
   */
  private final class Information implements GraphInformationMutable {
    private final LayoutGraph graph;
    /**
     * Keeps node cursor order and indexes the force and offset arrays; nodeStates maps each node
     * to the same objects.
     */
    final List<NodeState> states = new ArrayList<NodeState>();
    private final Map<Node, NodeState> nodeStates = new HashMap<Node, NodeState>();
    private final Map<Edge, EdgeState> edgeStates = new HashMap<Edge, EdgeState>();
    private final ForceResult origin = new ForceResult();
    double maxStress;

    Information(LayoutGraph graph) {
      this.graph = graph;
      final IDataProvider affected = graph.getDataProvider(OrganicLayout.AFFECTED_NODES_DPKEY);
      final IDataProvider groupModes = graph.getDataProvider(OrganicLayout.GROUP_NODE_MODE_DPKEY);
      // Random starts are drawn within plus or minus spread on each axis; for example, length 40
      // and 25 nodes give 200.
      final double spread = preferredEdgeLength * Math.sqrt(graph.nodeCount());
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        final NodeState state = new NodeState(node, graph.getWidth(node), graph.getHeight(node));
        if (incrementalModeEnabled) {
          state.center.x = graph.getCenterX(node);
          state.center.y = graph.getCenterY(node);
        } else {
          // z stays 0 here as well.
          state.center.x = random.nextDouble(-spread, spread);
          state.center.y = random.nextDouble(-spread, spread);
        }
        // Runs after the incremental or random start, so it overrides both; without the provider
        // every node is movable.
        if (affected != null && !affected.getBool(node)) {
          // unaffected nodes keep their places
          state.center.x = graph.getCenterX(node);
          state.center.y = graph.getCenterY(node);
          state.center.z = 0;
          state.inertia = 1;
        }
        // A null or NORMAL mode leaves fixedGroup false; the flag takes effect only when
        // setGroupNode(true) sets inertia to 1.
        if (groupModes != null) {
          final Object mode = groupModes.get(node);
          state.fixedGroup = mode != null && mode != GroupNodeMode.NORMAL;
        }
        states.add(state);
        nodeStates.put(node, state);
      }
      final Edge[] edges = graph.getEdgeArray();
      for (int i = 0; i < edges.length; i++) {
        // Each EdgeState reads its preferred length once, when it is constructed.
        edgeStates.put(edges[i], new EdgeState(edges[i]));
      }
    }

    /**
     * Puts the origin at the barycenter of the nodes; border nodes, which stand for lines, do not
     * count.
     */
    void updateOrigin() {
      double x = 0, y = 0, z = 0;
      int count = 0;
      for (NodeState state : states) {
        // If every node is a border node, the origin keeps its previous value, which starts at 0,
        // 0, 0.
        if (!state.columnBorder && !state.rowBorder) {
          x += state.center.x;
          y += state.center.y;
          z += state.center.z;
          count++;
        }
      }
      if (count > 0) {
        origin.x = x / count;
        origin.y = y / count;
        origin.z = z / count;
      }
    }

    @Override
    public NodeInformation nodeInfo(Node node) {
      // Returns null for nodes that were not in the graph when this was built.
      return nodeStates.get(node);
    }

    @Override
    public NodeInformationMutable mutableNodeInfo(Node node) {
      return nodeStates.get(node);
    }

    @Override
    public EdgeInformation edgeInfo(Edge edge) {
      return edgeStates.get(edge);
    }

    @Override
    public double getMaxStress() {
      return maxStress;
    }

    @Override
    public LayoutNode getNodeData(Node node) {
      return nodeStates.get(node);
    }

    @Override
    public EdgeData getEdgeData(Edge edge) {
      return edgeStates.get(edge);
    }

    @Override
    public int getNodeCount() {
      return states.size();
    }

    @Override
    public int getEdgeCount() {
      return edgeStates.size();
    }

    @Override
    public double getDamping() {
      // Equal to the engine's force scale.
      return getForceScale();
    }

    @Override
    public double getTemperature() {
      // Based on preferredEdgeLength, unlike the loop's temperature, which uses scale; for
      // example, 40 at progress 0.5 gives 21.
      return preferredEdgeLength * (0.05 + 0.95 * (1 - progress));
    }

    @Override
    public double getEdgeLengthFactor() {
      return preferredEdgeLength;
    }

    /**
     * The summed weight of the edges, each weighing {@link #getEdgeWeight()}.
     */
    @Override
    public double getTotalWeight() {
      // With an edge weight of 1 this equals the edge count.
      return edgeStates.size() * getEdgeWeight();
    }

    /**
     * Each node has mass 1.
     */
    @Override
    public double getMass() {
      // So the mass equals the node count.
      return states.size();
    }

    @Override
    public double getMinNodeDistance() {
      return minimumNodeDistance;
    }

    /**
     * The diagonal of the box around all node spheres.
     */
    @Override
    public double getMaxNodeDistance() {
      // Uses x and y only; for example, radius-5 nodes at (0,0) and (30,40) span 40 by 50, with a
      // diagonal of about 64.0.
      double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
      for (NodeState state : states) {
        minX = Math.min(minX, state.center.x - state.radius);
        minY = Math.min(minY, state.center.y - state.radius);
        maxX = Math.max(maxX, state.center.x + state.radius);
        maxY = Math.max(maxY, state.center.y + state.radius);
      }
      return Math.sqrt((maxX - minX) * (maxX - minX) + (maxY - minY) * (maxY - minY));
    }

    @Override
    public double getEdgeWeight() {
      return 1;
    }

    @Override
    public ForceResult getOrigin() {
      return origin;
    }

    @Override
    public LayoutGraph getLayoutGraph() {
      return graph;
    }

    private final class EdgeState implements EdgeInformation {
      private final Edge edge;
      private final double preferredLength;

      EdgeState(Edge edge) {
        this.edge = edge;
        final IDataProvider lengths = graph.getDataProvider(OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY);
        final Object length = lengths != null ? lengths.get(edge) : null;
        // No provider, or a value that is not a Number, falls back to the engine's
        // preferredEdgeLength.
        preferredLength = length instanceof Number ? ((Number) length).doubleValue() : preferredEdgeLength;
      }

      @Override
      public double getPreferredLengthCumulated() {
        // Radii are read on each call, so setRadius changes apply; for example, 40 between two 30
        // by 40 nodes of radius 25 gives 90.
        return preferredLength + nodeStates.get(edge.source()).radius + nodeStates.get(edge.target()).radius;
      }
    }
  }

  /**
   * The state of one node; its radius starts as half the diagonal of its box.
   */
  private static final class NodeState implements GraphInformationMutable.NodeInformationMutable {
    final Node node;
    final ForceResult center = new ForceResult();
    private final double width;
    private final double height;
    double radius;
    private double preferredRadius;
    double inertia;
    double stress;
    private NodeInformation parent;
    private boolean groupNode;
    boolean fixedGroup;
    boolean columnBorder;
    boolean rowBorder;

    NodeState(Node node, double width, double height) {
      this.node = node;
      this.width = width;
      this.height = height;
      // For example, a 30 by 40 box gives 25, so the sphere covers the whole box.
      this.radius = 0.5 * Math.sqrt(width * width + height * height);
    }

    @Override
    public Node getNode() {
      return node;
    }

    @Override
    public ForceResult getCenter() {
      return center;
    }

    @Override
    public double getCenterZ() {
      return center.z;
    }

    @Override
    public boolean isGrouped() {
      // Grouped means that a parent has been set.
      return parent != null;
    }

    @Override
    public double getRadius() {
      return radius;
    }

    @Override
    public void setRadius(double radius) {
      this.radius = radius;
    }

    @Override
    public double getPreferredRadius() {
      return preferredRadius;
    }

    @Override
    public void setPreferredRadius(double radius) {
      this.preferredRadius = radius;
    }

    @Override
    public NodeInformation getParent() {
      return parent;
    }

    @Override
    public void setParent(NodeInformation parent) {
      this.parent = parent;
    }

    @Override
    public boolean isGroupNode() {
      return groupNode;
    }

    @Override
    public void setGroupNode(boolean groupNode) {
      this.groupNode = groupNode;
      // Inertia becomes 1 only for a group node whose mode is not NORMAL; clearing the flag later
      // does not lower the inertia again.
      if (groupNode && fixedGroup) {
        inertia = 1;
      }
    }

    @Override
    public boolean isFixedGroupNode() {
      return groupNode && fixedGroup;
    }

    @Override
    public boolean isColumnBorderNode() {
      return columnBorder;
    }

    @Override
    public void markAsColumnBorderNode() {
      columnBorder = true;
    }

    @Override
    public boolean isRowBorderNode() {
      return rowBorder;
    }

    @Override
    public void markAsRowBorderNode() {
      rowBorder = true;
    }

    @Override
    public double getInertia() {
      return inertia;
    }

    @Override
    public void setInertia(double inertia) {
      this.inertia = inertia;
    }

    @Override
    public double getStress() {
      return stress;
    }

    @Override
    public void setX(double x) {
      center.x = x;
    }

    @Override
    public void setY(double y) {
      center.y = y;
    }

    @Override
    public void setCenter(double x, double y, double z) {
      center.x = x;
      center.y = y;
      center.z = z;
    }

    /**
     * The box bounds use the original width and height, not the radius that setRadius may change.
     */
    @Override
    public double getMinX() {
      return center.x - width / 2;
    }

    @Override
    public double getMaxX() {
      return center.x + width / 2;
    }

    @Override
    public double getMinY() {
      return center.y - height / 2;
    }

    @Override
    public double getMaxY() {
      return center.y + height / 2;
    }
  }
}
