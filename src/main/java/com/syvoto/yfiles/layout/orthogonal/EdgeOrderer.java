package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reduces the crossings of the edges that a planarization inserted with crossings by choosing the
 * order in which they are inserted: the edges are taken out of the embedding, the crossed edges
 * made whole again, and the edges inserted anew one after the other, each along a path of faces
 * with the fewest crossings. An order is kept only if it gives fewer crossings than the order
 * before.
 */
class EdgeOrderer {
  private final PlanarInformation planarInfo;

  public EdgeOrderer(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  /**
   * Inserts the given edges that have crossings anew, those with the most crossings first.
   */
  public void order(EdgeList edges) {
    final List<Edge> current = crossingEdges(edges);
    if (current.size() < 2) {
      return;
    }
    final List<Edge> candidate = new ArrayList<Edge>(current);
    candidate.sort(new Comparator<Edge>() {
      @Override
      public int compare(Edge e1, Edge e2) {
        return crossings(e2) - crossings(e1);
      }
    });
    tryOrder(current, candidate);
  }

  /**
   * Inserts the given edges that have crossings anew in rounds: in each round every one of them
   * is tried as the first edge to insert. <code>rounds</code> limits the number of rounds; a
   * negative value repeats them until a round brings no improvement.
   */
  public void orderAt(int rounds, EdgeList edges) {
    List<Edge> current = crossingEdges(edges);
    if (current.size() < 2) {
      return;
    }
    for (int round = 0; rounds < 0 || round < rounds; round++) {
      boolean improved = false;
      for (Edge first : new ArrayList<Edge>(current)) {
        List<Edge> candidate = new ArrayList<Edge>(current);
        candidate.remove(first);
        candidate.add(0, first);
        if (!candidate.equals(current) && tryOrder(current, candidate)) {
          current = candidate;
          improved = true;
        }
      }
      if (!improved) {
        break;
      }
    }
  }

  /**
   * Returns the number of crossings of the given edges: the crossing nodes on their paths.
   */
  public int countSwaps(EdgeList edges) {
    int count = 0;
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      count += crossings(ec.edge());
    }
    return count;
  }

  private int countSwaps(List<Edge> edges) {
    int count = 0;
    for (Edge e : edges) {
      count += crossings(e);
    }
    return count;
  }

  private int crossings(Edge edge) {
    return planarInfo.getCurrentPath(edge).size() - 1;
  }

  /**
   * Returns the given edges that have crossings, in the order in which they were inserted.
   */
  private List<Edge> crossingEdges(EdgeList edges) {
    List<Edge> result = new ArrayList<Edge>();
    for (IEdgeCursor ec = planarInfo.getRecoverableEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (edges.contains(e) && crossings(e) > 0) {
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Inserts the edges in the order <code>candidate</code>; if that gives no fewer crossings than
   * the order <code>current</code> gave, they are inserted in that order again.
   * @return whether the candidate order was kept
   */
  private boolean tryOrder(List<Edge> current, List<Edge> candidate) {
    int before = countSwaps(current);
    reinsert(candidate);
    if (countSwaps(candidate) < before) {
      return true;
    }
    reinsert(current);
    return false;
  }

  private void reinsert(List<Edge> order) {
    Graph graph = planarInfo.getGraph();
    List<Edge> all = new ArrayList<Edge>(order);
    for (IEdgeCursor ec = planarInfo.getRecoverableEdges().edges(); ec.ok(); ec.next()) {
      if (!order.contains(ec.edge()) && crossings(ec.edge()) > 0) {
        all.add(ec.edge());
      }
    }
    planarInfo.doEdgeRecovery();
    EdgeList edges = new EdgeList();
    for (Edge e : all) {
      Edge reverse = planarInfo.getReverse(e);
      if (reverse != null && graph.contains(reverse)) {
        graph.hide(reverse);
      }
      if (graph.contains(e)) {
        graph.hide(e);
      }
      edges.add(e);
    }
    planarInfo.recalcFaces();
    EdgeMapper mapper = new EdgeMapper();
    mapper.init(graph);
    mapper.mapEdges(planarInfo, edges);
    mapper.finish();
  }
}
