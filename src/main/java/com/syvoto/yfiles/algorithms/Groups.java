package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.List;

/**
 * Partitions of the nodes of a graph into groups of closely related nodes.
 */
public final class Groups {
  private Groups() {
  }

  /**
   * Partitions the nodes by removing edges of highest betweenness one after another (the method
   * of Girvan and Newman) and keeping the partition of best modularity among those with at least
   * <code>minGroupCount</code> and at most <code>maxGroupCount</code> groups. The group ids, from
   * 0, are stored as ints in <code>clusterIds</code>.
   * @param directed whether shortest paths follow the edge directions
   * @param edgeCosts the costs of the edges as doubles, or <code>null</code> for unit costs
   * @return the number of groups
   */
  public static int edgeBetweennessClustering(final Graph graph, final INodeMap clusterIds, final boolean directed,
                                              final int minGroupCount, final int maxGroupCount,
                                              final IDataProvider edgeCosts) {
    final int n = graph.nodeCount();
    if (n == 0) {
      return 0;
    }
    final Edge[] edges = graph.getEdgeArray();
    final boolean[] removed = new boolean[edges.length];
    int[] best = null;
    int bestCount = 0;
    double bestModularity = Double.NEGATIVE_INFINITY;
    int remaining = edges.length;
    while (true) {
      final int[] ids = new int[n];
      final int count = components(graph, removed, ids);
      if (count >= minGroupCount && count <= maxGroupCount) {
        final double q = modularity(graph, ids);
        if (best == null || q > bestModularity) {
          best = ids;
          bestCount = count;
          bestModularity = q;
        }
      }
      if (remaining == 0 || count >= maxGroupCount) {
        if (best == null) {
          best = ids;
          bestCount = count;
        }
        break;
      }
      final double[] betweenness = betweenness(graph, removed, directed, edgeCosts);
      int max = -1;
      for (int i = 0; i < edges.length; i++) {
        if (!removed[i] && (max < 0 || betweenness[i] > betweenness[max])) {
          max = i;
        }
      }
      removed[max] = true;
      --remaining;
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      clusterIds.setInt(nc.node(), best[nc.node().index()]);
    }
    return bestCount;
  }

  /**
   * Labels the components of the graph without the removed edges.
   */
  private static int components(final Graph graph, final boolean[] removed, final int[] ids) {
    java.util.Arrays.fill(ids, -1);
    final Node[] queue = new Node[graph.nodeCount()];
    int count = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (ids[nc.node().index()] >= 0) {
        continue;
      }
      int tail = 0;
      queue[tail++] = nc.node();
      ids[nc.node().index()] = count;
      for (int head = 0; head < tail; head++) {
        for (IEdgeCursor ec = queue[head].getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node w = e.opposite(queue[head]);
          if (!removed[e.index()] && ids[w.index()] < 0) {
            ids[w.index()] = count;
            queue[tail++] = w;
          }
        }
      }
      ++count;
    }
    return count;
  }

  /**
   * The modularity of the partition with respect to all edges of the graph.
   */
  private static double modularity(final Graph graph, final int[] ids) {
    final double m = graph.edgeCount();
    if (m == 0) {
      return 0;
    }
    final double[] degreeSum = new double[graph.nodeCount()];
    double inside = 0;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (ids[e.source().index()] == ids[e.target().index()]) {
        inside += 1;
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      degreeSum[ids[nc.node().index()]] += nc.node().degree();
    }
    double q = inside / m;
    for (int i = 0; i < degreeSum.length; i++) {
      q -= (degreeSum[i] / (2 * m)) * (degreeSum[i] / (2 * m));
    }
    return q;
  }

  /**
   * Computes the betweenness of each remaining edge with Brandes' method: the number of shortest
   * paths between pairs of nodes that use the edge, divided among equally short paths.
   */
  private static double[] betweenness(final Graph graph, final boolean[] removed, final boolean directed,
                                      final IDataProvider edgeCosts) {
    final int n = graph.nodeCount();
    final double[] result = new double[graph.edgeCount()];
    final double[] distance = new double[n];
    final double[] paths = new double[n];
    final double[] dependency = new double[n];
    final List<List<Edge>> predecessors = new ArrayList<List<Edge>>();
    for (int i = 0; i < n; i++) {
      predecessors.add(new ArrayList<Edge>());
    }
    final Node[] nodes = graph.getNodeArray();
    for (Node s : nodes) {
      java.util.Arrays.fill(distance, Double.POSITIVE_INFINITY);
      java.util.Arrays.fill(paths, 0);
      java.util.Arrays.fill(dependency, 0);
      for (List<Edge> p : predecessors) {
        p.clear();
      }
      final List<Node> order = new ArrayList<Node>();
      final boolean[] settled = new boolean[n];
      distance[s.index()] = 0;
      paths[s.index()] = 1;
      // Dijkstra with a linear scan for the next node; unit costs make it a breadth first search
      while (true) {
        Node v = null;
        for (Node w : nodes) {
          if (!settled[w.index()] && distance[w.index()] < Double.POSITIVE_INFINITY
              && (v == null || distance[w.index()] < distance[v.index()])) {
            v = w;
          }
        }
        if (v == null) {
          break;
        }
        settled[v.index()] = true;
        order.add(v);
        for (IEdgeCursor ec = directed ? v.getOutEdgeCursor() : v.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (removed[e.index()]) {
            continue;
          }
          final Node w = e.opposite(v);
          final double d = distance[v.index()] + (edgeCosts == null ? 1 : edgeCosts.getDouble(e));
          if (d < distance[w.index()]) {
            distance[w.index()] = d;
            paths[w.index()] = paths[v.index()];
            predecessors.get(w.index()).clear();
            predecessors.get(w.index()).add(e);
          } else if (d == distance[w.index()] && !settled[w.index()]) {
            paths[w.index()] += paths[v.index()];
            predecessors.get(w.index()).add(e);
          }
        }
      }
      for (int i = order.size() - 1; i >= 0; i--) {
        final Node w = order.get(i);
        for (Edge e : predecessors.get(w.index())) {
          final Node v = e.opposite(w);
          final double share = paths[v.index()] / paths[w.index()] * (1 + dependency[w.index()]);
          result[e.index()] += share;
          dependency[v.index()] += share;
        }
      }
    }
    return result;
  }

  /**
   * Partitions the nodes into at most <code>k</code> groups by their positions with the k-means
   * method: each node joins the group of the nearest centroid, then each centroid moves to the
   * mean of its group, until nothing changes or <code>iterations</code> rounds are done. The
   * first <code>k</code> nodes give the starting centroids. The group ids, from 0, are stored as
   * ints in <code>clusterIds</code>, and the final centroids in <code>centroids</code>.
   * @param positions yields the {@link YPoint} of each node
   * @return the number of groups
   */
  public static int kMeansClustering(final Graph graph, final INodeMap clusterIds, final IDataProvider positions,
                                     final DistanceMetric metric, final int k, final int iterations,
                                     final YPoint[] centroids) {
    final Node[] nodes = graph.getNodeArray();
    final int groups = Math.min(k, nodes.length);
    for (int i = 0; i < groups; i++) {
      centroids[i] = (YPoint) positions.get(nodes[i]);
    }
    final int[] group = new int[nodes.length];
    java.util.Arrays.fill(group, -1);
    for (int round = 0; round < iterations; round++) {
      boolean changed = false;
      for (int i = 0; i < nodes.length; i++) {
        final YPoint p = (YPoint) positions.get(nodes[i]);
        int nearest = 0;
        for (int c = 1; c < groups; c++) {
          if (distance(metric, p, centroids[c]) < distance(metric, p, centroids[nearest])) {
            nearest = c;
          }
        }
        if (group[i] != nearest) {
          group[i] = nearest;
          changed = true;
        }
      }
      if (!changed) {
        break;
      }
      final double[] sumX = new double[groups];
      final double[] sumY = new double[groups];
      final int[] size = new int[groups];
      for (int i = 0; i < nodes.length; i++) {
        final YPoint p = (YPoint) positions.get(nodes[i]);
        sumX[group[i]] += p.x;
        sumY[group[i]] += p.y;
        size[group[i]]++;
      }
      for (int c = 0; c < groups; c++) {
        if (size[c] > 0) {
          centroids[c] = new YPoint(sumX[c] / size[c], sumY[c] / size[c]);
        }
      }
    }
    for (int i = 0; i < nodes.length; i++) {
      clusterIds.setInt(nodes[i], group[i]);
    }
    return groups;
  }

  private static double distance(final DistanceMetric metric, final YPoint p, final YPoint q) {
    final double dx = Math.abs(p.x - q.x);
    final double dy = Math.abs(p.y - q.y);
    switch (metric) {
      case EUCLIDEAN_SQUARED:
        return dx * dx + dy * dy;
      case MANHATTAN:
        return dx + dy;
      case CHEBYCHEV:
        return Math.max(dx, dy);
      default:
        return Math.sqrt(dx * dx + dy * dy);
    }
  }
}
