/*
 * Tests two-colourability by running a depth-first search that paints nodes RED or BLUE and
 * records any edge whose two ends share a colour. getBipartition leaves the colouring in the
 * caller's map, while isBipartite uses a temporary map and disposes of it.
 */
package com.syvoto.yfiles.algorithms;

public final class Bipartitions {
  private Bipartitions() {
  }
  
  public static final Object RED = "RED";
  public static final Object BLUE = "BLUE";
  
  public static final boolean isBipartite(Graph graph) {
    INodeMap bipartition = graph.createNodeMap();
    boolean bipartite = getBipartition(graph, bipartition);
    graph.disposeNodeMap((bipartition));
    return bipartite;
  }
  
  public static final boolean getBipartition(Graph graph, INodeMap colors) {
    Bipartitions.BipartitionDfs bpd = new Bipartitions.BipartitionDfs(colors);
    bpd.start(graph);
    return bpd.bipartite;
  }
  
  static class BipartitionDfs extends Dfs {
    INodeMap colors;
    BipartitionDfs(INodeMap colors) {
      this.colors = colors;
    }
    boolean bipartite = true;
    @Override
    protected void preVisit(Node node, int dfsnum) {
      // Any node that is still uncoloured when visited becomes RED.
      if (colors.get((node)) == null) {
        colors.set(node, RED);
      }
    }
    @Override
    protected void preTraverse(Edge edge, Node from, boolean untraversed) {
      Node to = edge.opposite(from);
      if (colors.get((from)) == null) {
        colors.set(from, colors.get(to) == RED ? BLUE : RED);
      }
      // Colours are compared by reference, which works because only the two shared constants are
      // ever stored.
      if (colors.get(from) == colors.get(to)) {
        bipartite = false;
      }
    }
  }
}
