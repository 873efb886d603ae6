package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A min-heap of objects ordered by a comparator, with removal and membership tests of arbitrary
 * objects in logarithmic and constant time. The comparator must not report distinct objects as
 * equal.
 * <p>
 * A heap created without a comparator is used by {@link NetworkFlows} as its minimum cost flow
 * solver ({@link #solve} and {@link #solveSourceSink}): the flow is built by successive
 * augmentation along cheapest paths of the residual network.
 * </p>
 */
class PriorityHeap {
  /** Status code: an optimal flow that satisfies all constraints was found. */
  static final int OPTIMAL = 0;
  /** Status code: no flow satisfies the supplies and bounds. */
  static final int INFEASIBLE = 1;

  private final Comparator comparator;
  private final ArrayList<Object> elements = new ArrayList<Object>();
  private final HashMap<Object, Integer> positions = new HashMap<Object, Integer>();

  PriorityHeap(final Comparator comparator) {
    this.comparator = comparator;
  }

  PriorityHeap() {
    this(null);
  }

  boolean isEmpty() {
    return elements.isEmpty();
  }

  boolean contains(final Object o) {
    return positions.containsKey(o);
  }

  void add(final Object o) {
    elements.add(o);
    siftUp(elements.size() - 1, o);
  }

  /**
   * Removes the object; an object that is not in the heap is ignored.
   */
  void remove(final Object o) {
    final Integer position = positions.remove(o);
    if (position == null) {
      return;
    }
    final Object last = elements.remove(elements.size() - 1);
    if (last != o) {
      final int i = position.intValue();
      if (i > 0 && comparator.compare(last, elements.get((i - 1) / 2)) < 0) {
        siftUp(i, last);
      } else {
        siftDown(i, last);
      }
    }
  }

  /**
   * Returns the smallest object, or <code>null</code> if the heap is empty.
   */
  Object getMin() {
    return elements.isEmpty() ? null : elements.get(0);
  }

  void clear() {
    elements.clear();
    positions.clear();
  }

  private void siftUp(int i, final Object o) {
    while (i > 0) {
      final int parent = (i - 1) / 2;
      final Object p = elements.get(parent);
      if (comparator.compare(o, p) >= 0) {
        break;
      }
      place(i, p);
      i = parent;
    }
    place(i, o);
  }

  private void siftDown(int i, final Object o) {
    final int size = elements.size();
    while (2 * i + 1 < size) {
      int child = 2 * i + 1;
      if (child + 1 < size && comparator.compare(elements.get(child + 1), elements.get(child)) < 0) {
        ++child;
      }
      final Object c = elements.get(child);
      if (comparator.compare(c, o) >= 0) {
        break;
      }
      place(i, c);
      i = child;
    }
    place(i, o);
  }

  private void place(final int i, final Object o) {
    elements.set(i, o);
    positions.put(o, Integer.valueOf(i));
  }

  /**
   * Computes a flow of minimum total cost in which each node sends its supply (a negative supply
   * is a demand) and each edge carries between its lower and upper bound. The flow goes into
   * <code>flow</code>; if <code>nodeFlow</code> is given, it receives for each node the larger of
   * its total inflow and outflow.
   * @return {@link #OPTIMAL} or {@link #INFEASIBLE}
   */
  int solve(final Graph g, final IDataProvider lowerBound, final IDataProvider upperBound,
            final IDataProvider cost, final IDataProvider supply, final IEdgeMap flow,
            final INodeMap nodeFlow) {
    final int n = g.nodeCount();
    final ResidualNetwork net = new ResidualNetwork(n + 2, g.edgeCount() + n);
    final int s = n;
    final int t = n + 1;
    final int[] excess = new int[n];
    final int[] lower = new int[g.edgeCount()];
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      // The lower bound is sent right away; only the remaining capacity is left to optimise.
      final int l = lowerBound.getInt(e);
      lower[e.index()] = l;
      excess[e.source().index()] -= l;
      excess[e.target().index()] += l;
      net.addArc(e.source().index(), e.target().index(), upperBound.getInt(e) - l, cost.getInt(e));
    }
    int required = 0;
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      final int v = nc.node().index();
      final int b = supply.getInt(nc.node()) + excess[v];
      if (b > 0) {
        net.addArc(s, v, b, 0);
        required += b;
      } else if (b < 0) {
        net.addArc(v, t, -b, 0);
      }
    }
    final int sent = net.augment(s, t, Integer.MAX_VALUE);
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      flow.setInt(e, lower[e.index()] + net.flow(e.index()));
    }
    writeNodeFlow(g, flow, nodeFlow);
    return sent == required ? OPTIMAL : INFEASIBLE;
  }

  /**
   * Computes a maximum flow of minimum total cost from <code>source</code> to <code>sink</code>
   * within the upper bounds of the edges. The flow goes into <code>flow</code>; if
   * <code>nodeFlow</code> is given, it receives for each node the larger of its total inflow and
   * outflow.
   * @return {@link #OPTIMAL}
   */
  int solveSourceSink(final Graph g, final Node source, final Node sink, final IDataProvider cost,
                      final IDataProvider upperBound, final IEdgeMap flow, final INodeMap nodeFlow) {
    final ResidualNetwork net = new ResidualNetwork(g.nodeCount(), g.edgeCount());
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      net.addArc(e.source().index(), e.target().index(), upperBound.getInt(e), cost.getInt(e));
    }
    net.augment(source.index(), sink.index(), Integer.MAX_VALUE);
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      flow.setInt(ec.edge(), net.flow(ec.edge().index()));
    }
    writeNodeFlow(g, flow, nodeFlow);
    return OPTIMAL;
  }

  private static void writeNodeFlow(final Graph g, final IDataProvider flow, final INodeMap nodeFlow) {
    if (nodeFlow == null) {
      return;
    }
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      int in = 0;
      int out = 0;
      for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        in += flow.getInt(e);
      }
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        out += flow.getInt(e);
      }
      nodeFlow.setInt(v, Math.max(in, out));
    }
  }

  /**
   * Arcs with capacity and cost, each paired with a reverse arc that cancels its flow. Arc
   * <code>2i</code> is the i-th added arc, <code>2i+1</code> its reverse.
   */
  private static final class ResidualNetwork {
    private final int nodeCount;
    private int[] head;
    private int[] tail;
    private int[] capacity;
    private int[] cost;
    private int arcCount;

    ResidualNetwork(final int nodeCount, final int expectedArcs) {
      this.nodeCount = nodeCount;
      final int size = 2 * Math.max(expectedArcs, 1);
      head = new int[size];
      tail = new int[size];
      capacity = new int[size];
      cost = new int[size];
    }

    void addArc(final int from, final int to, final int cap, final int c) {
      if (arcCount + 2 > head.length) {
        final int size = 2 * head.length;
        head = java.util.Arrays.copyOf(head, size);
        tail = java.util.Arrays.copyOf(tail, size);
        capacity = java.util.Arrays.copyOf(capacity, size);
        cost = java.util.Arrays.copyOf(cost, size);
      }
      tail[arcCount] = from;
      head[arcCount] = to;
      capacity[arcCount] = cap;
      cost[arcCount] = c;
      ++arcCount;
      tail[arcCount] = to;
      head[arcCount] = from;
      capacity[arcCount] = 0;
      cost[arcCount] = -c;
      ++arcCount;
    }

    /**
     * The flow on the i-th added arc, which is the capacity left on its reverse arc.
     */
    int flow(final int i) {
      return capacity[2 * i + 1];
    }

    /**
     * Sends up to <code>limit</code> units from <code>s</code> to <code>t</code>, each along a
     * cheapest path of the residual network found with Bellman-Ford, which copes with the negative
     * costs of reverse arcs.
     * @return the number of units sent
     */
    int augment(final int s, final int t, final int limit) {
      final long[] distance = new long[nodeCount];
      final int[] reachedBy = new int[nodeCount];
      int sent = 0;
      while (sent < limit) {
        java.util.Arrays.fill(distance, Long.MAX_VALUE);
        java.util.Arrays.fill(reachedBy, -1);
        distance[s] = 0;
        boolean changed = true;
        for (int round = 0; round < nodeCount && changed; round++) {
          changed = false;
          for (int a = 0; a < arcCount; a++) {
            if (capacity[a] > 0 && distance[tail[a]] != Long.MAX_VALUE
                && distance[tail[a]] + cost[a] < distance[head[a]]) {
              distance[head[a]] = distance[tail[a]] + cost[a];
              reachedBy[head[a]] = a;
              changed = true;
            }
          }
        }
        if (reachedBy[t] < 0) {
          break;
        }
        int delta = limit - sent;
        for (int v = t; v != s; v = tail[reachedBy[v]]) {
          delta = Math.min(delta, capacity[reachedBy[v]]);
        }
        for (int v = t; v != s; v = tail[reachedBy[v]]) {
          capacity[reachedBy[v]] -= delta;
          capacity[reachedBy[v] ^ 1] += delta;
        }
        sent += delta;
      }
      return sent;
    }
  }
}
