/*
 * Assigns edge bends by preparing inputs for an EdgeBendSolver and then orienting the result.
 * setShape supplies the shape and its graph, which must be a LayoutGraph, before assignBends runs.
 * assignBends measures each edge's angle and builds, per node, a cyclic list of EdgeSequence
 * objects carrying quarter-turn directions and spacings. It then marks edges for the solver, gives
 * every edge a minimum spacing, solves, picks the orientation whose directions best match the
 * measured angles, updates the shape and frees all temporary maps. The edge filter keeps edges out
 * of angle measurement and orientation scoring.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Bend assigner that configures and runs an instance of EdgeBendSolver.
 */
class OrthogonalRouter2 implements RouterConfig {

  /**
   * Bends counted by the last solver run; stays 0 until assignBends has run.
   */
  private int bendCount = 0;
  private int spacing = 10;
  private int margin = 5;
  /**
   * Together with margin this sets the per-edge minimum spacing 2*(margin+offset) and the spacings
   * at dummy nodes.
   */
  private int offset = 2;

  /**
   * Shared by all instances and handed to the solver's flip setting; no shown method changes it.
   */
  private static boolean flipEdges = false;
  protected Graph graph;
  protected QuasiOrthogonalShape shape;
  /**
   * Edges reported true are skipped when angles are measured and when orientations are scored; the
   * default reports false for every edge.
   */
  protected IDataProvider edgeFilter;

  public OrthogonalRouter2() {
    edgeFilter = new EmptyEdgeProvider();
  }

  @Override
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
    this.graph = shape.getGraph();
  }

  @Override
  public int getBendCount() {
    return this.bendCount;
  }

  public void setEdgeFilter(IEdgeMap filter) {
    this.edgeFilter = filter;
  }

  public int getSpacing() {
    return spacing;
  }

  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public int getMargin() {
    return margin;
  }

  public void setMargin(int margin) {
    this.margin = margin;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  @Override
  public void assignBends() {
    // The cast needs the graph set by setShape to be a LayoutGraph, otherwise a ClassCastException
    // is thrown.
    LayoutGraph g = (LayoutGraph) graph;
    INodeMap sequence = graph.createNodeMap();
    IEdgeMap angleMap = graph.createEdgeMap();

    computeAngles(g, angleMap, this.edgeFilter, sequence);

    IEdgeMap computeEdges = graph.createEdgeMap();
    markBendEdges(computeEdges);

    // With the defaults margin 5 and offset 2 every edge gets 2*(5+2)=14.
    int minispacing = 2 * (margin + offset);
    IEdgeMap specialSpacing = g.createEdgeMap();
    for (IEdgeCursor c = g.getEdgeCursor(); c.ok(); c.next()) {
      specialSpacing.setInt(c.edge(), minispacing);
      if (PlanarInformation.singlePass) {
        break;
      }
    }

    EdgeBendSolver solver = new EdgeBendSolver();
    solver.setShape(shape);
    solver.setSequences(sequence);
    solver.setComputeEdges(computeEdges);
    solver.setSpacingProvider(specialSpacing);
    solver.setFlipEdges(flipEdges);

    IEdgeMap direction = graph.createEdgeMap();
    solver.setDirectionMap(direction);
    // The solver is fully configured before solve; the direction map it was given is then reused
    // to fix the orientation.
    solver.solve();
    assignDirections(direction, angleMap);
    // The shape is updated only after the directions are propagated, and the maps are released
    // afterwards because the graph holds them until disposed.
    this.shape.update();
    graph.disposeEdgeMap(direction);
    graph.disposeEdgeMap(angleMap);
    graph.disposeNodeMap(sequence);
    graph.disposeEdgeMap(computeEdges);

    // Read after solve, so getBendCount reflects this run.
    bendCount = solver.getBendCount();
    g.disposeEdgeMap(specialSpacing);
  }

  private void markBendEdges(IEdgeMap computeEdges) {
    for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
      Node n = c.node();

      // Only dummy nodes are sources here; for each out edge whose target is neither a border nor
      // a dummy node, the reverse edge, not the edge itself, is flagged for the solver.
      if (!shape.isDummyNode(n)) {
        continue;
      }
      for (IEdgeCursor c2 = n.getOutEdgeCursor(null); c2.ok(); c2.next()) {
        Edge e = c2.edge();
        Node t = e.target();
        if (isBlockedNode(t)) {
          continue;
        }
        computeEdges.setBool(shape.getReverse(e), true);
      }
    }
  }

  private void assignDirections(IEdgeMap direction, IEdgeMap angles) {
    Direction2 minDir = null;
    double minVal = Double.MAX_VALUE;

    // the candidate directions are assigned to the first edge of the graph
    Edge e = graph.getEdgeCursor().edge();

    // Each of the four directions is tried on the first edge and scored by the summed angular
    // deviation of all edges; an edge is skipped if it or its reverse is filtered or its angle is
    // NaN.
    for (int i = 0; i < 4; i++) {
      Direction2 dir = Direction2.fromIndex(i);
      shape.setDirection(direction, e, dir);
      double sum = 0.0;
      if (PlanarInformation.singlePass) {
        shape.propagateDirections();
        return;
      }
      // sum up the deviation of the edge angles from the assigned directions
      for (IEdgeCursor c = graph.getEdgeCursor(); c.ok(); c.next()) {
        Edge e2 = c.edge();
        if (edgeFilter.getBool(e2)) {
          continue;
        }
        if (edgeFilter.getBool(shape.getReverse(e2))) {
          continue;
        }
        // The port angle is the index of the direction turned two steps, counted in quarter turns;
        // index 1 gives π/2.
        double portAngle = shape.getDirection(e2).rotate(2).getIndex() * Math.PI / 2.0;
        double edgeAngle = angles.getDouble(e2);
        if (Double.isNaN(edgeAngle)) {
          continue;
        }
        double diff = YVector.addAngle(portAngle, -edgeAngle);
        // Folds the difference into [0, π] so deviations in either sense count alike; e.g. 3π/2
        // becomes π/2.
        if (diff > Math.PI) {
          diff = 2 * Math.PI - diff;
        }
        sum += diff;
      }
      int comp;
      // Only a strictly smaller sum replaces the best, so on a tie the lower-indexed direction is
      // kept; the first finite sum replaces the initial Double.MAX_VALUE.
      if (sum < minVal) {
        comp = -1;
      }
      else if (sum == minVal) {
        comp = 0;
      }
      else {
        comp = 1;
      }
      if (comp < 0) {
        minVal = sum;
        minDir = dir;
      }
    }
    // The winning direction is set on the first edge and propagated from there to the other edges.
    shape.setDirection(direction, e, minDir);
    shape.propagateDirections();
  }

  private boolean isBlockedNode(Node t) {
    return shape.isBorderNode(t) || shape.isDummyNode(t);
  }

  private void computeAngles(LayoutGraph g, IEdgeMap angleMap, IDataProvider looped, INodeMap sequence) {
    // Indexed by edge index; filtered edges keep 0.0 here and get no entry in angleMap.
    double[] angles = new double[g.edgeCount()];
    YVector y = new YVector(0.0, 1.0);
    for (IEdgeCursor c = g.getEdgeCursor(); c.ok(); c.next()) {
      Edge e2 = c.edge();
      if (!looped.getBool(e2)) {
        YVector vec =
            new YVector(g.getTargetPointAbs(e2), g
                .getSourcePointAbs(e2));
        // Angle between the vertical unit vector (0, 1) and the vector built from the edge's
        // target and source absolute points.
        double angle = YVector.angle(y, vec);
        angles[e2.index()] = angle;
        angleMap.setDouble(e2, angle);
      }
      if (PlanarInformation.singlePass) {
        break;
      }
    }
    for (INodeCursor c = g.getNodeCursor(); c.ok(); c.next()) {
      Node v = c.node();
      YList directions = new YList();
      int deg = 0;
      for (IEdgeCursor ec = v.getOutEdgeCursor(null); ec.ok(); ec.next()) {
        if (!looped.getBool(ec.edge()))
          deg++;
      }
      // Nodes with fewer than two unfiltered out edges get an empty sequence list, as there is no
      // pair to relate.
      if (deg < 2) {
        sequence.set(v, directions);
        continue;
      }
      IEdgeCursor cyc = v.getOutEdgeCursor(null);
      // Starts at the first unfiltered out edge, which exists because deg is at least two.
      while (looped.getBool(cyc.edge())) {
        cyc.next();
      }
      EdgeSequence seq = new EdgeSequence();
      seq.addEdge(cyc.edge());

      Edge first = cyc.edge();
      Edge last;
      cyc.next();
      // Walks outDegree steps cyclically from the edge after first, so the last step reaches the
      // starting edge again and closes the ring; with out edges a, b, c the sequences are a-b,
      // b-c, c-a. Filtered edges join the open sequence without closing it.
      for (int i = 0; i < v.outDegree(); i++, cyc.cyclicNext()) {
        last = cyc.edge();
        seq.addEdge(last);

        if (looped.getBool(last)) {
          continue;
        }
        double angle1 = angles[last.index()];
        double angle2 = angles[first.index()];

        double diff = YVector.addAngle(angle1, -angle2);

        int direction;
        // Equal angles are told apart by the relative source points: -1 if first lies right of
        // last, otherwise 3.
        if (diff == 0) {
          YPoint spoint1 = g.getSourcePointRel(first);
          YPoint spoint2 = g.getSourcePointRel(last);
          YVector vec1 = new YVector(spoint1, (YPoint) null);
          YVector vec2 = new YVector(spoint2, (YPoint) null);
          if (YVector.rightOf(vec1, vec2)) {
            direction = -1;
            if (PlanarInformation.singlePass) {
              direction = 3;
            }
          } else {
            direction = 3;
          }
          if (PlanarInformation.singlePass) {
            direction = (int) Math.floor(2.0 * diff / Math.PI + 0.5) - 1;
          }
        } else {
          // Rounds the difference to whole quarter turns and subtracts one; e.g. π/2 gives 0, π
          // gives 1, 3π/2 gives 2.
          direction = (int) Math.floor(2.0 * diff / Math.PI + 0.5) - 1;
        }
        seq.setDirection(direction);

        // At dummy nodes direction 0 gets 2*(margin-offset) and direction 2 gets
        // 2*(offset-margin), both clamped at 0; with the defaults that is 6 and 0. All other cases
        // use spacing.
        if (shape.isDummyNode(v)) {
          if (direction == 0)
            seq.setSpacing(Integer.valueOf(Math.max(0, 2 * (margin - offset))));
          else if (direction == 2)
            seq.setSpacing(Integer.valueOf(Math.max(0, 2 * (offset - margin))));
          else {
            seq.setSpacing(Integer.valueOf(spacing));
            if (PlanarInformation.singlePass)
              seq.setSpacing(Integer.valueOf(spacing));
          }
        }
        else
          seq.setSpacing(Integer.valueOf(spacing));

        // The closed sequence is stored and a new one opens at last, so consecutive sequences
        // share an edge.
        directions.add(seq);
        seq = new EdgeSequence();
        seq.addEdge(last);
        first = last;
      }
      sequence.set(v, directions);
    }
  }

  /** Data provider that returns false for every edge. */
  private static final class EmptyEdgeProvider extends DataProviderAdapter {
    @Override
    public boolean getBool(Object o) {
      return false;
    }
  }
}
