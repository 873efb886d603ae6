/*
 * Collects the port candidates of edge ends for RecursiveGroupLayouter: the candidates the user
 * gave for an end, either directly or as a port constraint, narrowed to the candidates of the end
 * node's PortCandidateSet where the node has one.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class PortCandidateCollector {
  private PortCandidateCollector() {
  }

  /**
   * Returns the candidates given for the source or target end of the edge: the collection
   * registered under the candidate keys, else the one made from the end's port constraint, else
   * null. A strong constraint gives a fixed candidate at the current port, a weak one a free
   * candidate for its side.
   */
  static Collection getCandidates(LayoutGraph graph, Edge e, boolean source) {
    IDataProvider dp = graph.getDataProvider(source ? PortCandidate.SOURCE_PC_LIST_DPKEY : PortCandidate.TARGET_PC_LIST_DPKEY);
    Collection candidates = dp == null ? null : (Collection) dp.get(e);
    if (candidates != null) {
      return candidates;
    }
    PortConstraint pc = source ? PortConstraint.getSPC(graph, e) : PortConstraint.getTPC(graph, e);
    if (pc == null) {
      return null;
    }
    Collection result = new ArrayList(1);
    if (pc.isStrong()) {
      YPoint port = source ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e);
      int side = pc.isAtAnySide() ? PortDirections.ANY.value() : pc.getSide().value();
      result.add(PortCandidate.createCandidate(port.getX(), port.getY(), PortDirections.fromOrdinal(side)));
    } else {
      result.add(PortCandidate.createCandidate(pc));
    }
    return result;
  }

  /**
   * Narrows the given candidates of an edge end to the candidate set of its node: the set's
   * candidates that one of the given candidates allows, or all of them if none are given. Without
   * a set at the node the given candidates are returned as they are.
   */
  static Collection restrictToCandidateSet(LayoutGraph graph, Edge e, Collection candidates, boolean source) {
    Node node = source ? e.source() : e.target();
    IDataProvider dp = graph.getDataProvider(PortCandidateSet.NODE_DPKEY);
    PortCandidateSet set = dp == null ? null : (PortCandidateSet) dp.get(node);
    if (set == null) {
      return candidates;
    }
    Collection result = new ArrayList();
    for (Iterator it = set.getEntriesI(); it.hasNext(); ) {
      PortCandidate nodeCandidate = ((PortCandidateSet.IEntry) it.next()).getPortCandidate();
      if (candidates == null || candidates.isEmpty() || allows(candidates, nodeCandidate)) {
        result.add(nodeCandidate);
      }
    }
    return result;
  }

  /**
   * Gives both ends of a self-loop a candidate where they have none: a free one for any side.
   */
  static void addMissingSelfLoopCandidates(LayoutGraph graph, Edge e, Collection sourceCandidates, Collection targetCandidates) {
    if (sourceCandidates.isEmpty()) {
      sourceCandidates.add(PortCandidate.createCandidate(PortDirections.ANY));
    }
    if (targetCandidates.isEmpty()) {
      targetCandidates.add(PortCandidate.createCandidate(PortDirections.ANY));
    }
  }

  /**
   * Tells whether one of the edge candidates allows the node candidate: a fixed edge candidate
   * only at its own point, a free one in one of its directions.
   */
  private static boolean allows(Collection edgeCandidates, PortCandidate nodeCandidate) {
    for (Iterator it = edgeCandidates.iterator(); it.hasNext(); ) {
      PortCandidate c = (PortCandidate) it.next();
      if (c.isFixed()) {
        if (nodeCandidate.isFixed() && c.getXOffset() == nodeCandidate.getXOffset()
            && c.getYOffset() == nodeCandidate.getYOffset()) {
          return true;
        }
      } else if ((c.getDirection().value() & nodeCandidate.getDirection().value()) != 0) {
        return true;
      }
    }
    return false;
  }
}
