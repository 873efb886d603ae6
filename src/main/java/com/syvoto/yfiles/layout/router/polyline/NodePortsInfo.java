/*
 * Tracks how many edges use each port candidate of a node, so routing can tell which candidates
 * still have room. getForNode builds the tracker from the node's PortCandidateSet and caches it in
 * the graph's data map under nodePortsInfoKey, so later calls for the same node share one set of
 * counts. useCandidate and releaseCandidate change those counts. getAvailableCandidates and
 * getFullCandidates read them to split the candidates into those below their allowed number of
 * connections and those that have reached it.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// A helper class that maintains the current available and excluded PortCandidates of a Node
class NodePortsInfo {
  static final NodeDpKey<NodePortsInfo> nodePortsInfoKey =
      new NodeDpKey<NodePortsInfo>(NodePortsInfo.class, "NodePortsInfoDpKey");

  private PortCandidateSet portCandidateSet;
  /**
   * Maps each PortCandidate to the Integer number of times it has been used, and a candidate that
   * was never used has no entry. The count is kept per candidate, so a candidate listed in several
   * entries shares one count.
   */
  private final Map<Object, Object> connectionCounts;

  private NodePortsInfo(PortCandidateSet portCandidateSet) {
    this.portCandidateSet = portCandidateSet;
    connectionCounts = new HashMap<>();
  }

  /**
   * Returns null when the node has no PortCandidateSet. If no data map is registered under the
   * key, a new uncached tracker is built on every call, so counts are not kept between calls.
   */
  public static final NodePortsInfo getForNode(Node n) {
    IDataMap portsInfoDataMap =
        (IDataMap) n.getGraph().getDataProvider(
            nodePortsInfoKey);
    NodePortsInfo portsInfo = (portsInfoDataMap != null) ? (NodePortsInfo) portsInfoDataMap.get(n) : null;
    if (portsInfo == null) {
      IDataProvider nodePortsDp =
          n.getGraph().getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
      if (nodePortsDp != null) {
        PortCandidateSet candidateSet = (PortCandidateSet) nodePortsDp.get(n);
        if (candidateSet != null) {
          portsInfo = new NodePortsInfo(candidateSet);
          if (portsInfoDataMap != null) {
            portsInfoDataMap.set(n, portsInfo);
          }
        }
      }
    }
    return portsInfo;
  }

  public List<Object> getAvailableCandidates() {
    List<Object> availableCandidates = new ArrayList<>();

    if (portCandidateSet != null) {
      for (Iterator entries = portCandidateSet.getEntriesI(); entries
          .hasNext();) {
        PortCandidateSet.IEntry e = (PortCandidateSet.IEntry) entries.next();
        PortCandidate pc = e.getPortCandidate();
        // A candidate is available if it was never used or if its entry allows more connections
        // than recorded. For example, with a limit of 2, one use leaves it available and two uses
        // do not.
        Number currentConnections = (Integer) connectionCounts.get(pc);
        if (currentConnections == null
            || e.getConnections() > currentConnections.intValue()) {
          availableCandidates.add(pc);
        }
      }
    }
    return availableCandidates;
  }

  public List<Object> getFullCandidates() {
    List<Object> availableCandidates = new ArrayList<>();

    if (portCandidateSet != null) {
      for (Iterator entries = portCandidateSet.getEntriesI(); entries
          .hasNext();) {
        PortCandidateSet.IEntry e = (PortCandidateSet.IEntry) entries.next();
        PortCandidate pc = e.getPortCandidate();
        Number currentConnections = (Integer) connectionCounts.get(pc);
        // This is the complement of getAvailableCandidates: only candidates that have a recorded
        // count which has reached the entry's connection limit.
        if (currentConnections != null
            && e.getConnections() <= currentConnections.intValue()) {
          availableCandidates.add(pc);
        }
      }
    }

    return availableCandidates;
  }

  /**
   * Only candidates that already have a count are decremented. The entry stays in the map even at
   * 0, and getAvailableCandidates treats a count of 0 like never used whenever the limit is
   * positive.
   */
  public void releaseCandidate(PortCandidate pc) {
    if (connectionCounts.containsKey(pc)) {
      Integer oldCount = (Integer) connectionCounts.get(pc);
      connectionCounts.put(pc, oldCount.intValue() - 1);
    }
  }

  /**
   * The first use creates the count at 1, and each later use adds one.
   */
  public void useCandidate(PortCandidate pc) {
    if (connectionCounts.containsKey(pc)) {
      Integer oldCount = (Integer) connectionCounts.get(pc);
      connectionCounts.put(pc, oldCount.intValue() + 1);
    } else {
      connectionCounts.put(pc, 1);
    }
  }

  private static class EdgeSegments {
    public final Edge edge;
    public final int index;
    public final LineSegment[] segments;

    public EdgeSegments(Edge edge, LineSegment[] segments, int index) {
      this.edge = edge;
      this.segments = segments;
      this.index = index;
    }

  }

  private static class DirectedInterval {
    public final Direction direction;
    public final OrthogonalInterval interval;

    public DirectedInterval(Direction direction, OrthogonalInterval interval) {
      this.direction = direction;
      this.interval = interval;
    }

  }

}
