package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Takes the self-loops out of an embedding while its edges are routed and puts them back
 * afterwards, each in the face of the first out-edge of its node with a reverse loop of its own
 * face. The loops of a node are listed in the node map, and each reverse loop is mapped in the
 * route map to its loop. Loops take no direction.
 */
class EdgeRestorer {
  private final INodeMap nodeMap;
  private final UpwardInformation upwardInfo;
  private final IEdgeMap routeMap;
  private final EdgeList loops = new EdgeList();

  public EdgeRestorer(INodeMap nodeMap, UpwardInformation upwardInfo, IEdgeMap routeMap) {
    this.nodeMap = nodeMap;
    this.upwardInfo = upwardInfo;
    this.routeMap = routeMap;
  }

  /**
   * Hides the self-loops of the graph; reverse loops the embedding inserted are removed.
   */
  public void prepare(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    loops.clear();
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge edge = edges[i];
      if (!edge.isSelfLoop() || !graph.contains(edge) || planarInfo.isInsertedEdge(edge)) {
        continue;
      }
      Edge reverse = planarInfo.getReverse(edge);
      if (reverse != null && reverse != edge && graph.contains(reverse) && planarInfo.isInsertedEdge(reverse)) {
        graph.removeEdge(reverse);
      }
      graph.hide(edge);
      loops.add(edge);
      if (nodeMap != null) {
        EdgeList atNode = (EdgeList) nodeMap.get(edge.source());
        if (atNode == null) {
          atNode = new EdgeList();
          nodeMap.set(edge.source(), atNode);
        }
        atNode.add(edge);
      }
    }
    if (!loops.isEmpty()) {
      planarInfo.recalcFaces();
    }
  }

  /**
   * Puts the hidden loops back into the embedding.
   * @return the reverse loops created for them
   */
  public EdgeList restore(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    EdgeList added = new EdgeList();
    for (IEdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      Edge loop = ec.edge();
      Node node = loop.source();
      if (graph.contains(loop) || !graph.contains(node)) {
        continue;
      }
      graph.unhide(loop);
      planarInfo.splitFaceWithSelfLoop(null, loop);
      Edge reverse = planarInfo.getReverse(loop);
      upwardInfo.setDirection(loop, UpwardInformation.UNDEFINED);
      if (reverse != null) {
        upwardInfo.setDirection(reverse, UpwardInformation.UNDEFINED);
        if (routeMap != null) {
          routeMap.set(reverse, loop);
        }
        added.add(reverse);
      }
    }
    loops.clear();
    return added;
  }
}
