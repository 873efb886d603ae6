/*
 * Places 1 by 1 obstacles at fixed port candidate locations that lie outside their node's bounds.
 * For each edge it gathers source and target candidates from a single origin, taken in order of
 * precedence: port constraints, then the edge's candidate collections, then the candidate sets of
 * its end nodes. Candidate locations are offsets from the node center, and each obstacle is tagged
 * with a PortObstacleData.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Builds small obstacles at the locations of fixed port candidates that lie outside of their nodes.
 */
class PortObstacleBuilder extends GraphPartitionExtensionAdapter
{
  private static final double OBSTACLE_SIZE = 1.0d;
  /**
   * Tolerance by which node bounds grow on each side, so a candidate lying on the node border
   * still counts as inside.
   */
  private static final double EPSILON = 1e-6d;


  @Override
  public void preparePartition(final PathSearchConfiguration config, final GraphPartition partition) {
    super.preparePartition(config, partition);

    LayoutGraph graph = config.getGraph();

    final IDataProvider nodePortCandidateSets = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
    final IDataProvider sourcePortCandidates =
        graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    final IDataProvider targetPortCandidates =
        graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);

    // check if we have any port constraints/candidates at all
    boolean hasAnythingToDo = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY) != null ||
        graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY) != null ||
        nodePortCandidateSets != null || sourcePortCandidates != null || targetPortCandidates != null;
    // Without any port constraint or candidate provider no edge can yield a candidate, so the
    // partition is left unchanged.
    if (!hasAnythingToDo) return;

    // go through edges and add obstacles around port candidates
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {

      Edge e = ec.edge();

      Node v = e.source();
      Node w = e.target();

      ArrayList<PortCandidate> sourcePortCandidates2 = new ArrayList<PortCandidate>();
      ArrayList<PortCandidate> targetPortCandidates2 = new ArrayList<PortCandidate>();

      // check if the edge has port constraints and if its location needs to be avoided
      if (hasPortConstraint(graph, e)) {
        // as soon as a port constraint is encountered, all other port candidates can be ignored
        PortConstraint spc = PortConstraint.getSPC(graph, e);
        // Once an edge has a port constraint, its collections and node sets are ignored, even for
        // an end without a constraint.
        if (spc != null) {
          sourcePortCandidates2.add(createPortCandidate(spc, graph, e, true));
        }
        PortConstraint tpc = PortConstraint.getTPC(graph, e);
        if (tpc != null) {
          targetPortCandidates2.add(createPortCandidate(tpc, graph, e, false));
        }
      } else if (hasPortCandidateCollection(graph, e)) {
        // check if edge has port candidate sets and add them
        if (sourcePortCandidates != null && sourcePortCandidates.get(e) != null) {
          // An edge with a collection at only one end gets no candidates at the other end, even if
          // that node has a candidate set.
          sourcePortCandidates2.addAll((Collection<PortCandidate>) sourcePortCandidates.get(e));
        }
        if (targetPortCandidates != null && targetPortCandidates.get(e) != null) {
          targetPortCandidates2.addAll((Collection<PortCandidate>) targetPortCandidates.get(e));
        }
      } else if (hasNodePortCandidates(graph, e)) {
        // check if nodes have port candidate sets and add candidates, always adding all port candidates from source and target node
        if (nodePortCandidateSets != null && nodePortCandidateSets.get(v) != null) {
          // All entries of each end node's set are taken, once for every edge reaching this
          // branch, so the same location can receive several obstacles.
          for (Iterator csi = ((PortCandidateSet)nodePortCandidateSets.get(v)).getEntriesI();
               csi.hasNext();) {
            sourcePortCandidates2.add(((PortCandidateSet.IEntry)csi.next()).getPortCandidate());
          }
        }
        if (nodePortCandidateSets != null && nodePortCandidateSets.get(w) != null) {
          for (Iterator csi = ((PortCandidateSet)nodePortCandidateSets.get(w)).getEntriesI();
               csi.hasNext();) {
            targetPortCandidates2.add(((PortCandidateSet.IEntry)csi.next()).getPortCandidate());
          }
        }
      }

      for (int j = 0; j < sourcePortCandidates2.size(); ++j) {
        PortCandidate pc = sourcePortCandidates2.get(j);
        // Only fixed candidates get obstacles; free candidates are skipped.
        if (pc.isFixed()) {
          if (isPortOutsideNode(graph, v, pc)) {
            // create a small obstacle around the port candidate location
            final YPoint port = getPortLocation(pc, v);
            // Example: a candidate at (70.5, 50) gives a square from (70, 49.5) to (71, 50.5).
            YRectangle obBounds = new YRectangle(port.getX() - OBSTACLE_SIZE/2, port.getY() - OBSTACLE_SIZE/2,
                OBSTACLE_SIZE, OBSTACLE_SIZE);
            getGraphPartition().createObstacle(obBounds, new PortObstacleData() );
          }
        }
      }

      for (int j = 0; j < targetPortCandidates2.size(); ++j) {
        PortCandidate pc = targetPortCandidates2.get(j);
        if (pc.isFixed()) {
          if (isPortOutsideNode(graph, w, pc)) {
            // create a small obstacle around the port candidate location
            final YPoint port = getPortLocation(pc, w);
            YRectangle obBounds = new YRectangle(port.getX() - OBSTACLE_SIZE/2, port.getY() - OBSTACLE_SIZE/2,
                OBSTACLE_SIZE, OBSTACLE_SIZE);
            getGraphPartition().createObstacle(obBounds, new PortObstacleData() );
          }
        }
      }

    }
  }

  private boolean hasPortConstraint(LayoutGraph graph, Edge e) {
    return PortConstraint.hasPC(graph, e);
  }

  private boolean hasPortCandidateCollection(LayoutGraph graph, Edge e) {
    // The providers are fetched again here; an edge qualifies when either end has a non-null
    // collection.
    IDataProvider sourcePortCandidates = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    IDataProvider targetPortCandidates = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);

    boolean result = ((sourcePortCandidates != null && sourcePortCandidates.get(e) != null) ||
        (targetPortCandidates != null && targetPortCandidates.get(e) != null));
    return result;
  }

  private boolean hasNodePortCandidates(LayoutGraph graph, Edge e) {
    IDataProvider nodePortCandidateSets = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
    Node v = e.source();
    Node w = e.target();

    // True when either end node has a candidate set; preparePartition then reads each end
    // separately.
    boolean result = nodePortCandidateSets != null && (nodePortCandidateSets.get(v) != null || nodePortCandidateSets.get(w) != null);
    return result;
  }

  static final YPoint getPortLocation(final PortCandidate pc, final Node owner) {
     // nodeSize holds the node center; for example, center (100, 50) with offsets (-30, 0) gives
     // (70, 50).
     final YPoint nodeSize = ((LayoutGraph) owner.getGraph()).getCenter(owner);
     final double x = nodeSize.getX() + pc.getXOffset();
     final double y = nodeSize.getY() + pc.getYOffset();
     return new YPoint(x, y);
  }

  private boolean isPortOutsideNode(LayoutGraph graph, Node v, PortCandidate pc) {
    // check if port location is outside of the node bounds
    INodeLayout layout = graph.getNodeLayout(v);

    // Example: a node at x 0 with width 20 has center x 10; an x offset of 10 puts the port at 20
    // on the border, inside the grown bounds, so no obstacle, while 10.5 puts it at 20.5, outside.
    final YRectangle orthoBds = new YRectangle(layout.getX() - EPSILON, layout.getY() - EPSILON, layout.getWidth() + 2.0d*EPSILON, layout.getHeight() + 2*EPSILON);
    final YPoint center = graph.getCenter(v);
    final YPoint position = new YPoint(center.getX() + pc.getXOffset(), center.getY() + pc.getYOffset());

    boolean result = !YRectangle.contains(orthoBds.getX(), orthoBds.getY(), orthoBds.getWidth(), orthoBds.getHeight(), position.getX(), position.getY(), true);

    return result;
  }

  private PortCandidate createPortCandidate(final PortConstraint pc, final LayoutGraph graph, final Edge edge, boolean source) {
    // The strong case reads the edge's current relative port point, so the candidate sits where
    // the port already lies.
    final YPoint portLocation = source ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);

    PortCandidate pcn;
    if (pc.isStrong()) {
      // A strong constraint becomes a candidate at that point with zero cost and a direction taken
      // from the constraint's side ordinal; a weak one is converted by
      // PortCandidate.createCandidate.
      pcn = PortCandidate.createCandidate(portLocation.getX(), portLocation.getY(), PortDirections.fromOrdinal((byte) pc.getSide().value()), 0.0d);
    } else {
      pcn = PortCandidate.createCandidate(pc);
    }
    return pcn;
  }

  // Type used to label port candidate obstacles
  private static class PortObstacleData {
  }
}
