/*
 * The port candidates of a node, each with the number of edges that may connect to it. Sets are
 * registered per node under NODE_DPKEY; edges then pick their ports among the candidates of their
 * end nodes.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.NodeDpKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortCandidateSet {
  /**
   * Gives every node its candidate set.
   */
  public static final NodeDpKey<PortCandidateSet> NODE_DPKEY =
      new NodeDpKey<PortCandidateSet>(PortCandidateSet.class, "NodePortCandidateSetDpKey");

  /**
   * The same key as NODE_DPKEY.
   */
  public static final NodeDpKey<PortCandidateSet> NODE_PORT_CANDIDATE_SET_DPKEY = NODE_DPKEY;

  private final List<IEntry> entries = new ArrayList<IEntry>();

  public PortCandidateSet() {
  }

  /**
   * Adds a candidate that one edge may connect to.
   */
  public void add(PortCandidate candidate) {
    entries.add(new Entry(candidate, 1));
  }

  /**
   * Returns how many edges may connect to the candidates together.
   */
  public int getConnectionCount() {
    int count = 0;
    for (IEntry entry : entries) {
      count += entry.getConnections();
    }
    return count;
  }

  /**
   * Returns the entries in the order they were added.
   */
  public Iterator getEntriesI() {
    return entries.iterator();
  }

  /**
   * A candidate together with the number of edges that may connect to it.
   */
  public interface IEntry {
    PortCandidate getPortCandidate();

    int getConnections();
  }

  private static final class Entry implements IEntry {
    private final PortCandidate candidate;
    private final int connections;

    Entry(PortCandidate candidate, int connections) {
      this.candidate = candidate;
      this.connections = connections;
    }

    public PortCandidate getPortCandidate() {
      return candidate;
    }

    public int getConnections() {
      return connections;
    }
  }
}
