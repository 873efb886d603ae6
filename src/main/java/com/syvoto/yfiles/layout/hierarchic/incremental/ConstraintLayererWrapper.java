/*
 * Layers a graph with a core layerer and then moves the nodes so that the layer constraints of the
 * memento published on the graph hold. The memento maps node ids (the original nodes of a copied
 * graph, else the nodes) to YLists of PlaceNodeConstraints or RelativeLayerConstraints. Same-layer
 * constraints join their nodes, top and bottom constraints always hold, and a below or above
 * constraint keeps its minimum distance unless it contradicts the hard ones or the constraints
 * kept before it (higher priority, then higher weight, first). Each edge then keeps the direction
 * of the core layering unless that closes a cycle with what is kept, and every node stays at least
 * in its core layer.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.ConstraintLayerer;
import com.syvoto.yfiles.layout.hierarchic.RelativeLayerConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Older-style layerer that applies the layer constraints published on the graph to the layering of
 * a core layerer.
 */
class ConstraintLayererWrapper implements com.syvoto.yfiles.layout.hierarchic.ILayerer {
  private final com.syvoto.yfiles.layout.hierarchic.ILayerer coreLayerer;

  ConstraintLayererWrapper(com.syvoto.yfiles.layout.hierarchic.ILayerer coreLayerer) {
    this.coreLayerer = coreLayerer;
  }

  /**
   * Returns the provider of the layer constraints memento on the graph, or null.
   */
  static IDataProvider getMementoProvider(Graph graph) {
    IDataProvider provider = graph.getDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    return provider != null ? provider : graph.getDataProvider(ConstraintLayerer.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges) {
    int layerCount = coreLayerer.assignNodeLayer(graph, layer, reversedEdges);
    IDataProvider provider = getMementoProvider(graph);
    IDataProvider memento = provider != null ? (IDataProvider) provider.get(null) : null;
    if (memento == null || graph.isEmpty()) {
      return layerCount;
    }
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    Map<Object, Node> nodeById = new HashMap<Object, Node>();
    for (int i = 0; i < n; i++) {
      nodeById.put(idOf(graph, nodes[i]), nodes[i]);
    }

    // same-layer constraints join their nodes into groups, known by their root
    int[] parent = new int[n];
    for (int i = 0; i < n; i++) {
      parent[i] = i;
    }
    List<Object[]> relative = new ArrayList<Object[]>();
    List<Node> atTop = new ArrayList<Node>();
    List<Node> atBottom = new ArrayList<Node>();
    for (int i = 0; i < n; i++) {
      YList constraints = (YList) memento.get(idOf(graph, nodes[i]));
      for (ListCell cell = constraints != null ? constraints.firstCell() : null; cell != null; cell = cell.succ()) {
        Object c = cell.getInfo();
        int type = c instanceof PlaceNodeConstraint ? ((PlaceNodeConstraint) c).getType() : ((RelativeLayerConstraint) c).getOffset();
        Node partner = nodeById.get(c instanceof PlaceNodeConstraint ? ((PlaceNodeConstraint) c).getTarget() : ((RelativeLayerConstraint) c).getPartner());
        if (type == PlaceNodeConstraint.AT_TOP) {
          atTop.add(nodes[i]);
        } else if (type == PlaceNodeConstraint.AT_BOTTOM) {
          atBottom.add(nodes[i]);
        } else if (partner != null && type == PlaceNodeConstraint.SAME_LAYER) {
          parent[find(parent, nodes[i].index())] = find(parent, partner.index());
        } else if (partner != null) {
          relative.add(new Object[]{nodes[i], partner, c});
        }
      }
    }
    boolean[] top = new boolean[n];
    boolean[] bottom = new boolean[n];
    for (Node v : atTop) {
      top[find(parent, v.index())] = true;
    }
    for (Node v : atBottom) {
      int r = find(parent, v.index());
      bottom[r] = !top[r];
    }

    // kept relations between groups: out[a] holds {b, length} for layer(b) >= layer(a) + length
    List<int[]>[] out = new List[n];
    for (int i = 0; i < n; i++) {
      out[i] = new ArrayList<int[]>();
    }
    Collections.sort(relative, (c1, c2) -> {
      int p = ((ILayerConstraint) c2[2]).getPriority() - ((ILayerConstraint) c1[2]).getPriority();
      return p != 0 ? p : weightOf(c2[2]) - weightOf(c1[2]);
    });
    for (Object[] r : relative) {
      Object c = r[2];
      int type = c instanceof PlaceNodeConstraint ? ((PlaceNodeConstraint) c).getType() : ((RelativeLayerConstraint) c).getOffset();
      int distance = c instanceof PlaceNodeConstraint ? Math.max(1, ((PlaceNodeConstraint) c).getOffset()) : ((RelativeLayerConstraint) c).getMinimumDistance();
      // below: the node comes after its partner; above: before it
      int a = find(parent, ((Node) (type == PlaceNodeConstraint.BELOW ? r[1] : r[0])).index());
      int b = find(parent, ((Node) (type == PlaceNodeConstraint.BELOW ? r[0] : r[1])).index());
      if (a != b && !top[b] && !bottom[a] && !reaches(out, b, a)) {
        out[a].add(new int[]{b, distance});
      }
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      int u = find(parent, ec.edge().source().index());
      int w = find(parent, ec.edge().target().index());
      if (u == w || top[u] && top[w] || bottom[u] && bottom[w]) {
        continue;
      }
      if (top[w] || bottom[u] || reaches(out, w, u)) {
        out[w].add(new int[]{u, 1});
      } else {
        out[u].add(new int[]{w, 1});
      }
    }

    // every group starts in the lowest core layer of its nodes and is pushed down along the kept
    // relations in topological order
    int[] value = new int[n];
    int[] inDegree = new int[n];
    for (int i = 0; i < n; i++) {
      int r = find(parent, i);
      value[r] = top[r] ? 0 : Math.max(value[r], layer.getInt(nodes[i]));
      for (int[] rel : out[i]) {
        inDegree[rel[0]]++;
      }
    }
    List<Integer> queue = new ArrayList<Integer>();
    for (int i = 0; i < n; i++) {
      if (find(parent, i) == i && inDegree[i] == 0) {
        queue.add(i);
      }
    }
    int max = 0;
    for (int k = 0; k < queue.size(); k++) {
      int a = queue.get(k);
      max = Math.max(max, value[a]);
      for (int[] rel : out[a]) {
        value[rel[0]] = Math.max(value[rel[0]], value[a] + rel[1]);
        if (--inDegree[rel[0]] == 0) {
          queue.add(rel[0]);
        }
      }
    }
    for (int i = 0; i < n; i++) {
      int r = find(parent, i);
      layer.setInt(nodes[i], bottom[r] ? max : value[r]);
    }

    // the core reversed its edges to point downwards; turn around those that now point upwards
    Set<Edge> reversed = new HashSet<Edge>();
    for (ListCell cell = reversedEdges.firstCell(); cell != null; cell = cell.succ()) {
      reversed.add((Edge) cell.getInfo());
    }
    for (Edge e : graph.getEdgeArray()) {
      if (layer.getInt(e.source()) > layer.getInt(e.target())) {
        graph.reverseEdge(e);
        if (!reversed.remove(e)) {
          reversed.add(e);
        }
      }
    }
    reversedEdges.clear();
    for (Edge e : reversed) {
      reversedEdges.add(e);
    }
    return max + 1;
  }

  private static Object idOf(Graph graph, Node node) {
    return graph instanceof CopiedLayoutGraph ? ((CopiedLayoutGraph) graph).getOriginalNode(node) : node;
  }

  private static int weightOf(Object constraint) {
    return constraint instanceof PlaceNodeConstraint ? ((PlaceNodeConstraint) constraint).getIndex() : ((RelativeLayerConstraint) constraint).getWeight();
  }

  private static int find(int[] parent, int i) {
    while (parent[i] != i) {
      i = parent[i];
    }
    return i;
  }

  /**
   * Whether group to can be reached from group from along the kept relations.
   */
  private static boolean reaches(List<int[]>[] out, int from, int to) {
    boolean[] seen = new boolean[out.length];
    List<Integer> stack = new ArrayList<Integer>();
    stack.add(from);
    seen[from] = true;
    while (!stack.isEmpty()) {
      int a = stack.remove(stack.size() - 1);
      if (a == to) {
        return true;
      }
      for (int[] rel : out[a]) {
        if (!seen[rel[0]]) {
          seen[rel[0]] = true;
          stack.add(rel[0]);
        }
      }
    }
    return false;
  }
}
