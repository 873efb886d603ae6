/*
 * Lets the core layouter see only one edge of each bundle of parallel edges, that is edges that
 * join the same two nodes in either direction; self-loops are left alone. After the core layout,
 * the other edges of a bundle are routed along the path of the one that was laid out, shifted
 * sideways by lineDistance, one to the left, the next to the right and so on, farther out each
 * time. Edges that run the other way get the reversed path.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParallelEdgeLayouter extends AbstractLayoutStage {
  private final double lineDistance = 10;

  public ParallelEdgeLayouter() {
  }

  public boolean canLayout(LayoutGraph graph) {
    Map<Edge, EdgeList> bundles = findBundles(graph);
    hideParallels(graph, bundles);
    boolean can = canLayoutCore(graph);
    unhideParallels(graph, bundles);
    return can;
  }

  public void doLayout(LayoutGraph graph) {
    Map<Edge, EdgeList> bundles = findBundles(graph);
    hideParallels(graph, bundles);
    doLayoutCore(graph);
    unhideParallels(graph, bundles);
    for (Map.Entry<Edge, EdgeList> entry : bundles.entrySet()) {
      routeBundle(graph, entry.getKey(), entry.getValue());
    }
  }

  /**
   * Maps the first edge of every bundle to the other edges of the bundle.
   */
  private Map<Edge, EdgeList> findBundles(LayoutGraph graph) {
    Map<Node, Map<Node, Edge>> firstByEnds = new HashMap<Node, Map<Node, Edge>>();
    Map<Edge, EdgeList> bundles = new LinkedHashMap<Edge, EdgeList>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (e.isSelfLoop()) {
        continue;
      }
      Node a = e.source();
      Node b = e.target();
      if (a.index() > b.index()) {
        a = e.target();
        b = e.source();
      }
      Map<Node, Edge> byTarget = firstByEnds.get(a);
      if (byTarget == null) {
        byTarget = new HashMap<Node, Edge>();
        firstByEnds.put(a, byTarget);
      }
      Edge first = byTarget.get(b);
      if (first == null) {
        byTarget.put(b, e);
      } else {
        EdgeList others = bundles.get(first);
        if (others == null) {
          others = new EdgeList();
          bundles.put(first, others);
        }
        others.add(e);
      }
    }
    return bundles;
  }

  private static void hideParallels(LayoutGraph graph, Map<Edge, EdgeList> bundles) {
    for (EdgeList others : bundles.values()) {
      for (IEdgeCursor ec = others.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
    }
  }

  private static void unhideParallels(LayoutGraph graph, Map<Edge, EdgeList> bundles) {
    for (EdgeList others : bundles.values()) {
      for (IEdgeCursor ec = others.edges(); ec.ok(); ec.next()) {
        graph.unhide(ec.edge());
      }
    }
  }

  private void routeBundle(LayoutGraph graph, Edge first, EdgeList others) {
    List<YPoint> path = new ArrayList<YPoint>();
    for (Object o : graph.getPathList(first)) {
      path.add((YPoint) o);
    }
    int k = 1;
    for (IEdgeCursor ec = others.edges(); ec.ok(); ec.next(), k++) {
      Edge e = ec.edge();
      // 1, -1, 2, -2, ... steps to the left and right of the first edge
      double offset = ((k + 1) / 2) * lineDistance * (k % 2 == 1 ? 1 : -1);
      List<YPoint> shifted = shift(path, offset);
      YList newPath = new YList();
      if (e.source() == first.source()) {
        for (int i = 0; i < shifted.size(); i++) {
          newPath.add(shifted.get(i));
        }
      } else {
        for (int i = shifted.size() - 1; i >= 0; i--) {
          newPath.add(shifted.get(i));
        }
      }
      graph.setPath(e, newPath);
    }
  }

  /**
   * Returns the path moved sideways by offset to its left (a negative offset moves it to the
   * right), along the normals of its segments; at a bend the two moved segments meet again. Points that coincide with their successor are dropped first.
   */
  private static List<YPoint> shift(List<YPoint> path, double offset) {
    List<YPoint> points = new ArrayList<YPoint>();
    for (YPoint p : path) {
      if (points.isEmpty() || !points.get(points.size() - 1).equals(p)) {
        points.add(p);
      }
    }
    List<YPoint> result = new ArrayList<YPoint>();
    if (points.size() < 2) {
      // both ends at one spot: there is no direction to shift along
      result.addAll(path);
      return result;
    }
    int n = points.size();
    double[][] normals = new double[n - 1][];
    for (int i = 0; i < n - 1; i++) {
      double dx = points.get(i + 1).getX() - points.get(i).getX();
      double dy = points.get(i + 1).getY() - points.get(i).getY();
      double len = Math.sqrt(dx * dx + dy * dy);
      // the left normal, y growing downwards
      normals[i] = new double[]{dy / len, -dx / len};
    }
    for (int i = 0; i < n; i++) {
      YPoint p = points.get(i);
      double nx;
      double ny;
      if (i == 0) {
        nx = normals[0][0];
        ny = normals[0][1];
      } else if (i == n - 1) {
        nx = normals[n - 2][0];
        ny = normals[n - 2][1];
      } else {
        double[] n1 = normals[i - 1];
        double[] n2 = normals[i];
        double denominator = 1 + n1[0] * n2[0] + n1[1] * n2[1];
        if (denominator < 1e-6) {
          // the path turns back on itself; move the point along the first segment's normal
          nx = n1[0];
          ny = n1[1];
        } else {
          nx = (n1[0] + n2[0]) / denominator;
          ny = (n1[1] + n2[1]) / denominator;
        }
      }
      result.add(new YPoint(p.getX() + nx * offset, p.getY() + ny * offset));
    }
    return result;
  }
}
