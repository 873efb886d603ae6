/*
 * Computes breadth-first layers of a graph: each node reached from the start nodes is labelled
 * with its hop distance from the nearest start node, and the nodes of each distance are collected
 * into one NodeList. Every public overload ends in the five-argument getLayers, filling in a
 * default direction, a default layer map or maxLayer 0, which means no limit. The caller's
 * INodeMap receives the layer numbers and also serves as the visited marker, so nodes never
 * reached keep -1.
 */
package com.syvoto.yfiles.algorithms;

public final class Bfs {
  private Bfs() {
  }
  
  public static final NodeList[] getLayers(Graph graph, NodeList startNodes) {
    // With no map supplied, labels go into a throwaway map backed by an int array sized to the
    // node count, so only the returned lists carry the result.
    INodeMap indexNodeMap = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    return Bfs.getLayers(graph, startNodes, indexNodeMap);
  }
  
  public static final NodeList[] getLayers(Graph graph, IDataProvider startNodes) {
    // The start list is built from the graph's node cursor together with the provider, and then
    // passed to the NodeList overload.
    NodeList _nodeList = new NodeList(graph.getNodeCursor(), startNodes);
    return Bfs.getLayers(graph, _nodeList);
  }
  
  public static final NodeList[] getLayers(Graph graph, IDataProvider startNodes, INodeMap layers) {
    NodeList _nodeList = new NodeList(graph.getNodeCursor(), startNodes);
    return Bfs.getLayers(graph, _nodeList, layers);
  }
  
  public static final NodeList[] getLayers(Graph graph, NodeList startNodes, INodeMap layers) {
    return Bfs.getLayers(graph, startNodes, false, layers, 0);
  }
  
  public static final NodeList[] getLayers(Graph graph, NodeList startNodes, boolean considerNodeDirection, INodeMap layers) {
    // A direction-aware search follows outgoing edges only; otherwise edges are followed both
    // ways.
    byte direction = considerNodeDirection ? ((byte) BfsDirection.SUCCESSOR.value()) : ((byte) BfsDirection.BOTH.value());
    BfsDirection direction_ = BfsDirection.fromOrdinal(direction);
    return Bfs.getLayers(graph, startNodes, direction_, layers, 0);
  }
  
  public static final NodeList[] getLayers(Graph graph, NodeList startNodes, boolean considerNodeDirection, INodeMap layers, int maxLayer) {
    byte direction = considerNodeDirection ? ((byte) BfsDirection.SUCCESSOR.value()) : ((byte) BfsDirection.BOTH.value());
    BfsDirection direction_ = BfsDirection.fromOrdinal(direction);
    return Bfs.getLayers(graph, startNodes, direction_, layers, maxLayer);
  }
  
  public static final NodeList[] getLayers(Graph graph, NodeList startNodes, BfsDirection direction, INodeMap layers) {
    return Bfs.getLayers(graph, startNodes, direction, layers, 0);
  }
  
  /**
   * Each node is enqueued at most once because it is labelled when first seen, so the search runs
   * in time linear in nodes plus edges.
   */
  public static final NodeList[] getLayers(Graph graph, NodeList startNodes, BfsDirection direction, INodeMap layers, int maxLayer) {
    NodeList[] nodelists = null;
    // PREDECESSOR and SUCCESSOR deliberately fall through into the BOTH case; the direction
    // matters only in the inner switch below.
    switch (direction) {
      case PREDECESSOR: {}
      case SUCCESSOR: {
      }
      case BOTH: {
        YList list = new YList();
        // An empty graph returns an empty array and leaves the map untouched.
        if (graph.isEmpty()) {
          return new NodeList[0];
        }
        NodeList currentLayer = new NodeList();
        NodeList newLayer;
        int layerCounter = 0;
        INodeCursor nc = graph.getNodeCursor();
        // Every node is reset to -1 first, so labels left over from an earlier run cannot be
        // mistaken for visited nodes.
        while (nc.ok()) {
          Node node = nc.node();
          layers.setInt(node, (-1));
          nc.next();
        }
        nc = startNodes.nodes();
        while (nc.ok()) {
          Node node = nc.node();
          layers.setInt(node, layerCounter);
          currentLayer.addLast(node);
          nc.next();
        }
        // Each pass promotes the frontier to a finished layer and builds the next frontier; for a
        // path a-b-c started at a, the layers are [a], [b], [c], and then an empty frontier ends
        // the loop.
        while (!currentLayer.isEmpty()) {
          newLayer = currentLayer;
          list.addLast(newLayer);
          currentLayer = new NodeList();
          layerCounter++;
          INodeCursor nc1 = newLayer.nodes();
          while (nc1.ok()) {
            Node n1 = nc1.node();
            INodeCursor nc2 = null;
            switch (direction) {
              case PREDECESSOR: {
                nc2 = n1.getPredecessorCursor();
                break;
              }
              case SUCCESSOR: {
                nc2 = n1.getSuccessorCursor();
                break;
              }
              case BOTH: {
                nc2 = n1.getNeighborCursor();
                break;
              }
              default: {
                nc2 = n1.getNeighborCursor();
              }
            }
            while (nc2.ok()) {
              Node node = nc2.node();
              int label = layers.getInt(node);
              // Only unlabelled nodes join the next layer, so a node reached from several nodes of
              // the current layer is added once, with the smallest distance.
              if (label == (-1)) {
                layers.setInt(node, layerCounter);
                currentLayer.addLast(node);
              }
              nc2.next();
            }
            nc1.next();
          }
          // With a positive maxLayer the loop stops once maxLayer layers are stored; for example,
          // maxLayer 2 returns layers 0 and 1.
          if (maxLayer > 0 && maxLayer == layerCounter) {
            break;
          }
        }
        nodelists = list.toArray(new NodeList[list.size()]);
        return nodelists;
      }
      default: {
        throw new IllegalArgumentException("Unsupported direction: " + (byte) direction.value());
      }
    }
  }
}
