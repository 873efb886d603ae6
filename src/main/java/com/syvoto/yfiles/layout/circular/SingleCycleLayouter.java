package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

/**
 * Core layouter of the {@link SingleCycleLayout} algorithm.
 * 
 */
public class SingleCycleLayouter extends CanonicMultiStageLayouter {

  /**
   * Returns the initial angle. 
   * @return the initial angle
   */
  public double getInitialAngle() {
    return initialAngle;
  }

  /**
   * Sets the initial angle for the first placed node as radians.
   * @param newAngle The initial angle
   */
  public void setInitialAngle(final double newAngle) {
    initialAngle = newAngle;
  }

  /**
   * Returns the angle that is subtracted from the node angles when sorting from sketch.
   * @return the reference angle
   */
  double getReferenceAngle() {
    return referenceAngle;
  }

  /**
   * Sets the angle that is subtracted from the node angles when sorting from sketch.
   * @param value The reference angle
   */
  void setReferenceAngle(double value) {
    referenceAngle = value;
  }

  LayoutGraph layoutGraph;
  private double referenceAngle;
  private INodeSequencer customNodeSequencer;
  double fixedRadius;
  int minimalNodeDistance;
  boolean automaticRadiusEnabled;
  private double lastAppliedRadius;
  private double minimalRadius;
  double maxNodeSize;

  // information about the measured nodes
  private double[] nodeArcLengths;
  double totalArcLength;


/**
   * Creates a new instance of SingleCycle.
   */
  public SingleCycleLayouter() {
      referenceAngle = 0;
      customSequencerSet = false;
      initialAngle = 0;
      fromSketchModeEnabled = false;
      fixedRadius = 200;
      minimalNodeDistance = 30;
      automaticRadiusEnabled = true;
      minimalRadius = 5;
  }
  
  boolean fromSketchModeEnabled;
  private boolean customSequencerSet;
  private INodeSequencer nodeSequencer;
  private double initialAngle;

  /**
   * Returns whether the layout uses the current node coordinates to determine 
   * the order of the nodes.
   * @return true if the order is taken from the sketch
   */
  public boolean isFromSketchModeEnabled() {
    return fromSketchModeEnabled;
  }

  /**
   * Sets whether layout uses the current node coordinates to determine 
   * the desired order of the nodes.
   * @param newFromSketch If true the order is taken from the sketch
   */
  public void setFromSketchModeEnabled(final boolean newFromSketch) {
    fromSketchModeEnabled = newFromSketch;
    // Dropping the cached sequencer makes the next getNodeSequencer call build one that matches
    // the new sketch setting.
    nodeSequencer = null;
  }

  /**
   * Returns the minimal distance between two nodes.
   * @return the minimal node distance
   */
  public int getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /**
   * Sets the minimal distance between two nodes.
   * @param newMinDist The minimal distance
   */
  public void setMinimalNodeDistance(final int newMinDist) {
    minimalNodeDistance = newMinDist;
  }

  /**
   * Returns the desired radius for a fixed radius layout.
   * @return the desired radius
   */
  public double getFixedRadius() {
    return fixedRadius;
  }

  /**
   * Sets the desired radius for a fixed radius layout.
   * @param newRadius The desired radius
   */
  public void setFixedRadius(final double newRadius) {
    if (newRadius < 0) {
        fixedRadius = 0;
    } else {
      fixedRadius = newRadius;
    }
    
  }

  /**
   * Returns the minimal allowed radius for an automatically calculated layout.
   * @return the minimal radius
   */
  public double getMinimalRadius() {
    return minimalRadius;
  }

  /**
   * Sets the minimal allowed radius for an automatically calculated layout.
   * @param newRadius The minimal allowed radius
   */
  public void setMinimalRadius(final double newRadius) {
    minimalRadius = newRadius;
  }

  /**
   * Returns whether the radius is calculated automatically.
   * @return true if the radius is calculated automatically
   */
  public boolean isAutomaticRadiusEnabled() {
    return automaticRadiusEnabled;
  }

  /**
   * Sets whether to enable automatic radius calculation
   * @param newAuto Enables automatic radius calculation
   */
  public void setAutomaticRadiusEnabled(final boolean newAuto) {
    automaticRadiusEnabled = newAuto;
}

  /**
   * Returns the node sequencer for the single cycle.
   * 
   * <p>If no custom sequencer has been set, the sequencer is generated
   * dynamicly according to the {@link #isFromSketchModeEnabled()}
   * property.</p>
   * @return The node sequencer for the single cycle
   */
  public INodeSequencer getNodeSequencer() {
    if (customSequencerSet) {
      return customNodeSequencer;
    }
    if (nodeSequencer == null ) {
      if (fromSketchModeEnabled) {
        nodeSequencer = new AngleNodeSequencer(this);
      } else {
        nodeSequencer = new OuterplanarNodeSequencer();
        // This branch returns straight away, so the outerplanar sequencer is cached just like the
        // angle one; a null cache means the choice is made again from the current sketch setting.
        return nodeSequencer;
      }
    }
    return nodeSequencer;
  }

  /**
   * Sets the custom node sequencer.
   * @param newSeq The node sequencer for the single cycle
   */
  public void setNodeSequencer(INodeSequencer newSeq) {
    customNodeSequencer = newSeq;
    // Once set, this flag stays true, so later sketch-mode changes no longer affect which
    // sequencer is used.
    customSequencerSet = true;
  }

  /**
   * Returns the radius that has been used in the last layout.
   * This is for informational purpose only.
   * 
   * @return the radius last used
   */
  public double getLastAppliedRadius() {
    return lastAppliedRadius;
  }

  /**
   * Accepts every graph.
   * @param graph The graph
   * @return true
   */
  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  /**
   * Layout the graph.
   * @param graph the layout graph
   */
  @Override
  public void doLayoutCore(LayoutGraph graph) {
    layoutGraph = graph;
    LayoutTool.resetPaths(graph);

    INodeSequencer n = getNodeSequencer();
    // The angle sequencer measures angles around its center, so the center is set to the middle of
    // the current bounding box before it orders nodes; a custom sequencer is never cast here.
    if (!customSequencerSet && fromSketchModeEnabled) {
      Rectangle2D bounds = LayoutTool.getBoundingBox(graph, graph.getNodeCursor());
      ((SingleCycleLayouter.AngleNodeSequencer) n).setCenter(new YPoint(bounds.getCenterX(),bounds.getCenterY()));
    }
    INodeCursor nc = n.nodes(graph);
    if (isAutomaticRadiusEnabled()) {
      measureNodes(nc);
      // The largest node size becomes the lower bound for the automatic radius, and it never drops
      // below minimalRadius.
      if (maxNodeSize < minimalRadius) {
        maxNodeSize = minimalRadius;
      }
      lastAppliedRadius = this.layoutOnCircle(nc, maxNodeSize);
    } else {
      lastAppliedRadius = fixedRadius;
      // In fixed mode nodes are spread evenly, so node sizes are never measured.
      this.placeOnFixedRadius(nc, 0);
    }  
  }


  /**
   * Compute a layout on a circle with an automatically calculated radius.
   * @param nc The node cursor containing all the nodes
   * @param minRadius Minimum allowed radius 
   * @return the radius of the circle
   */
  double layoutOnCircle(final INodeCursor nc, double minRadius) {
    int nodeCount = nc.size();
    double currentAngle, desiredAngle, x, y, radius;
    double stepAngle;
    stepAngle = Geom.toRadians(360.0 / nodeCount);
    // first get measures and place nodes
    measureNodes(nc);

    // Each node gets an angular share in proportion to its arc length. With sizes 40 and 80 and
    // distance 30, the arcs are 70 and 110, the total is 180 and the average is 90, so with a step
    // of pi the shares are 7pi/9 and 11pi/9.
    double averageArcLen = totalArcLength / nodeCount;
    // This radius makes the circumference equal the total arc length, so each node gets roughly
    // its own arc length of room.
    radius = totalArcLength / (2 * Math.PI);
    if (radius < minRadius) {
      radius = minRadius;
    }
    nc.toFirst();
    currentAngle = initialAngle;
    // Moving back by half the first node's share puts the first node's center exactly at
    // initialAngle.
    if (nodeArcLengths.length > 0) {
      currentAngle -= 
        ((stepAngle / averageArcLen) * nodeArcLengths[0]) / 2.0;
    }

    for (int i = 0; i < nodeCount; i++) {
      // The node center sits halfway through its share; the second half is added after the
      // position is computed, so the next node starts at the far edge of this share.
      desiredAngle = ((stepAngle / averageArcLen) * nodeArcLengths[i]) / 2.0;
      desiredAngle += currentAngle;
      y = Math.sin(desiredAngle) * radius;
      x = Math.cos(desiredAngle) * radius;
      desiredAngle += ((stepAngle / averageArcLen) * nodeArcLengths[i]) / 2.0;
      currentAngle = desiredAngle;

      layoutGraph.setCenter(nc.node(), x, y);
      nc.next();
    }

    return radius;
  }


  /**
   * Place the nodes on the given circle
   * @param nc The node cursor containing all the nodes
   * @param nodeSize The size of the nodes
   */
  void placeOnFixedRadius(INodeCursor nc, double nodeSize) {
    double desiredAngle, arcStep, x, y;
    // Every node gets the same angle here, whatever its size; an empty cursor divides by zero,
    // giving an infinite step, but the loop then never runs.
    arcStep = Geom.toRadians(360.0 / nc.size());
    desiredAngle = initialAngle;
    for (nc.toFirst(); nc.ok(); nc.next()) {
      x = Math.cos(desiredAngle) * fixedRadius;
      y = Math.sin(desiredAngle) * fixedRadius;
      desiredAngle += arcStep;

      if (layoutGraph == null) {
        // If this is called without doLayoutCore, the graph is taken from the first node.
        layoutGraph = (LayoutGraph) nc.node().getGraph();
      }
      layoutGraph.setCenter(nc.node(), x, y);

    }
  }

  double nodeSize(Node n) {
    double w, h;
    w = layoutGraph.getWidth(n);
    h = layoutGraph.getHeight(n);
    // A node's size is its larger side, so any node fits within that span along the circle.
    return w > h ? w : h;
  }


  void measureNodes(INodeCursor nc) {
    double nodeSize;
    totalArcLength = 0;
    // The arc-length array is rebuilt to match the cursor size, so it always lines up with the
    // cursor order used while placing nodes.
    nodeArcLengths = new double[nc.size()];
    maxNodeSize = 0;
    nc.toFirst();
    for (int i = 0; i < nodeArcLengths.length; i++, nc.next()) {
      nodeSize = nodeSize(nc.node());
      // Each arc length is the node size plus the gap, so the gap is counted once per node,
      // including the gap that closes the circle.
      nodeArcLengths[i] = nodeSize + minimalNodeDistance;
      maxNodeSize = Math.max(maxNodeSize, nodeSize);
      totalArcLength += nodeArcLengths[i];
    }
  }

  
/**
   * Helper node sequencer that sorts the nodes according to their initial 
   * position.
   */
  static class AngleNodeSequencer implements com.syvoto.yfiles.algorithms.INodeSequencer {

    private final SingleCycleLayouter layouter;

    /**
     * Returns the center around which the node angles are measured.
     */
    public YPoint getCenter() {
      return this.center;
    }
    
    /**
     * Sets the center around which the node angles are measured.
     */
    public void setCenter(YPoint value) {
      this.center = value;
    }

      private YPoint center;

    @Override
    public INodeCursor nodes(Graph graph) {
      // Node coordinates are needed to measure angles, so only a LayoutGraph is accepted.
      if (!(graph instanceof LayoutGraph)) {
        throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
      }
      LayoutGraph g = (LayoutGraph) graph;
      NodeList nodes = new NodeList(g.getNodeCursor());

      INodeMap m1 = g.createNodeMap();
      double cx = center.getX();
      double cy = center.getY();
      for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        double angle = Math.atan2(g.getCenterY(n)-cy, g.getCenterX(n)-cx);
        // Angles are shifted by the reference angle and passed through CircularLayouter.normalizeAngle before
        // sorting, so the chosen direction becomes where the order starts.
        m1.setDouble(n, CircularLayouter.normalizeAngle(angle-this.layouter.referenceAngle));
      }
      nodes.sort(Comparators.createDoubleDataComparator(m1));
      // The map is only needed for sorting and is disposed before returning the sorted list.
      g.disposeNodeMap(m1);

      return nodes.nodes();
    }
    
    public AngleNodeSequencer(SingleCycleLayouter parent) {
        super();
        layouter = parent;
        center = new YPoint(  );
    }
  }
}
