/*
 * Routes one edge through the embedding of a planar graph by a shortest path in an augmented
 * graph. routeEdge builds the augmented graph with OuterFaceAugmenter and attaches dummy start and
 * end nodes at the level of the edge's endpoints. It then maps the path back to graph edges and
 * merges it into planarInfo with PathMerger. costMap and flowMap must be set beforehand, because
 * the augmenter receives them as primary and secondary edge marks. The merged path updates
 * upwardInfo at startNode and endNode. The embedding's ordering and outer face are recomputed at
 * the end.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.ShortestPaths;

import java.util.List;

/**
 * Routes a single edge optimally w.r.t. a given cost metric.
 */
class EdgeRouter {

  private PlanarInformation planarInfo;
  private UpwardInformation upwardInfo;
  /**
   * Compared with the active edge's endpoints; only at these nodes can a path leave or enter on
   * either side of the outer face. Their upward edges are the ones updated after a merge.
   */
  private Node startNode, endNode;
  private IEdgeMap costMap = null;
  private IEdgeMap flowMap = null;

  /**
   * Adapter that reports an edge as flagged exactly when the router's flowMap holds 1 for it. It
   * reads the current flowMap on each call.
   */
  private final static class EdgeFlowMap extends EdgeMapAdapter
  {
    private final EdgeRouter router;

    public EdgeFlowMap(EdgeRouter router)
    {
      this.router = router;
    }

    @Override
    public boolean getBool(Object key)
    {
      return this.router.flowMap.getInt((Edge) key) == 1;
    }
  }


  /**
   * Creates a new edge router.
   */
  public EdgeRouter(PlanarInformation planarInfo, UpwardInformation upwardInfo, Node startNode, Node endNode) {
    this.planarInfo = planarInfo;
    this.upwardInfo = upwardInfo;
    this.startNode = startNode;
    this.endNode = endNode;
  }


  /**
   * Sets the edge costs for the routed edges.
   */
  public void setCostMap(IEdgeMap costMap) {
    this.costMap = costMap;
  }


  /**
   * Sets the flow assignments for the routed edges. Can be null.
   */
  public void setFlowMap(IEdgeMap flowMap) {
    this.flowMap = flowMap;
  }


  /**
   * Routes and embeds a selected edge, using costMap as cost metrics.
   * @param activeEdge The edge to route.
   * @param srcVec The edges the augmentation is based on.
   * @param tgtVec Not used.
   * @return An edge list containing the path corresponding to the active edge.
   */
  protected EdgeList routeEdge(Edge activeEdge, EdgeList srcVec, EdgeList tgtVec) {
    boolean flag = PlanarInformation.breakLoops;
    /* Returned edges representing edge-routing */
    EdgeList retval = null;
    Edge newSrcEdge = null, newTgtEdge = null;

    OuterFaceAugmenter augmenter = new OuterFaceAugmenter(planarInfo, upwardInfo);
    augmenter.setPrimaryEdgeMarks(costMap);
    augmenter.setSecondaryEdgeMarks(flowMap);
    // Builds the augmented graph for activeEdge from srcVec; the level and edge-list queries below
    // depend on this call.
    augmenter.augmentWithEdge(activeEdge, srcVec);

    Graph augGraph = augmenter.getGraph();

    /* Get node levels */
    int startNodeLevel = augmenter.getNodeLevel(activeEdge.source());
    // The end node level is one below the target's level, while the start uses the source's level
    // unchanged.
    int endNodeLevel = augmenter.getNodeLevel(activeEdge.target())-1;

    /* Create dummy start vertex and connect to outedges of start node on same level */
    Node dummyStart = augGraph.createNode();
    augmenter.setNodeLabel(dummyStart, "S" + startNodeLevel);
    Node dummyEnd = augGraph.createNode();
    augmenter.setNodeLabel(dummyEnd, "E" + endNodeLevel);

    /* maps an edge of the augmented graph to the out edge of the source or target node it originated from */
    IEdgeMap boundaryEdgeMap = augGraph.createEdgeMap();

    // A face whose outer list covers levels faceLevel through faceLevel + size - 1 can host the
    // start. For example, face level 2 with 3 nodes covers 2 to 4, and start level 3 picks index
    // 1.
    for (IEdgeCursor ec = activeEdge.source().getOutEdgeCursor(null); ec.ok(); ec.next()) {
      /* Only allow edges outgoing at start node */
      Face f = planarInfo.faceOf(ec.edge());
      List edgeOuterList = augmenter.getEdgeOuterList(ec.edge());
      if (augmenter.getFaceLevel(f) <= startNodeLevel &&
          (augmenter.getFaceLevel(f) + edgeOuterList.size()) > startNodeLevel) {
        int idx = startNodeLevel - augmenter.getFaceLevel(f);

        Edge e = augGraph.createEdge(dummyStart, (Node)edgeOuterList.get(idx));
        // Dummy edges weigh 0, so the shortest path's cost comes only from the augmented graph's
        // own edges.
        augmenter.setEdgeWeight(e, 0.0);
        /* Desired: leave the start node via edge ec.edge() */
        boundaryEdgeMap.set(e, ec.edge());


        /* If we are the source node and the list lies on the outer face, we have to make the other side available
         * as well */
        if (activeEdge.source() == this.startNode && augmenter.isOuterFaceVector(edgeOuterList)) {
          /* edge starts at start-node, and starts on boundary => we have two choices (inside and outside) */
          newSrcEdge = e;
          /* Get opposite outer face and get a node from there */
          List oppositeOuterList = augmenter.getOppositeOuterFace(edgeOuterList);
          Edge e2 = augGraph.createEdge(dummyStart, (Node)oppositeOuterList.get(idx));
          augmenter.setEdgeWeight(e2, 0.0);
          boundaryEdgeMap.set(e2, ec.edge());
        }
      }
      if (flag) {
        break;
      }
    }

    /* Create edges from the levels at the target node to dummyEnd, map edges to out edges of the target node */
    for (IEdgeCursor ec = activeEdge.target().getOutEdgeCursor(null); ec.ok(); ec.next()) {
      /* Only allow edges outgoing at target node */
      Face f = planarInfo.faceOf(ec.edge());
      List edgeOuterList = augmenter.getEdgeOuterList(ec.edge());
      // The same level test as at the start, using endNodeLevel; the dummy edges point into
      // dummyEnd.
      if (augmenter.getFaceLevel(f) <= endNodeLevel &&
          (augmenter.getFaceLevel(f) + edgeOuterList.size()) > endNodeLevel) {
        int idx = endNodeLevel - augmenter.getFaceLevel(f);

        Edge e = augGraph.createEdge((Node)edgeOuterList.get(idx), dummyEnd);
        augmenter.setEdgeWeight(e, 0.0);
        /* Desired: reach the target node via edge ec.edge() */
        boundaryEdgeMap.set(e, ec.edge());


        /* If we are the end node and the list lies on the outer face, we have to make the other side available
         * as well */
        if (activeEdge.target() == this.endNode && augmenter.isOuterFaceVector(edgeOuterList)) {
          /* edge ends at end-node, and ends on boundary => we have two choices (inside and outside) */
          newTgtEdge = e;

          /* Get opposite outer face and get a node from there */
          List oppositeOuterList = augmenter.getOppositeOuterFace(edgeOuterList);
          Edge e2 = augGraph.createEdge((Node)oppositeOuterList.get(idx), dummyEnd);
          augmenter.setEdgeWeight(e2, 0.0);
          boundaryEdgeMap.set(e2, ec.edge());
        }
      }
      if (flag) {
        break;
      }
    }

    /* Compute the shortest path from the dummy start to the dummy end */
    EdgeList pathEdges =
        ShortestPaths.singleSourceSingleSink(augGraph, dummyStart, dummyEnd, true, augmenter.getEdgeWeights());
    retval = new EdgeList();
    for (IEdgeCursor ec = pathEdges.edges(); ec.ok(); ec.next()) {
      Edge e = augmenter.getMappedEdge(ec.edge());
      // Path edges for which getMappedEdge returns null are skipped, so retval holds only the
      // mapped edges.
      if (e != null)
        retval.add(e);
      if (flag) {
        break;
      }
    }

    /* Finally, merge the new path with the previous shape */
    PathMerger pathMerger = new PathMerger(planarInfo);
    // The first path edge leaves dummyStart, so it is one of the boundary edges and maps back to
    // an out-edge of the source.
    Edge beginEdge = (Edge)boundaryEdgeMap.get(pathEdges.firstEdge());
    /* Take the cyclic predecessor of the first edge and use its reverse */
    IEdgeCursor ecStart = activeEdge.source().getOutEdgeCursor(beginEdge);
    // The cyclic predecessor of that out-edge, reversed, fixes where the merged path starts in the
    // source's edge order; the target side is handled the same way.
    ecStart.cyclicPrev();
    Edge startDirEdge = planarInfo.getReverse(ecStart.edge());

    Edge endEdge = (Edge)boundaryEdgeMap.get(pathEdges.lastEdge());
    IEdgeCursor ecEnd = activeEdge.target().getOutEdgeCursor(endEdge);
    ecEnd.cyclicPrev();
    Edge endDirEdge = planarInfo.getReverse(ecEnd.edge());

    // mergedPath is used only to update upwardInfo; the method returns retval, the mapped path
    // from before the merge.
    EdgeList mergedPath = pathMerger.merge(retval, startDirEdge, endDirEdge, activeEdge);

    /* Update upwardInfo if the path starts or ends with the recorded edge at the start or end node.
     * Only in the case of the start and end node, we might have to set
     * a new upward edge. */

    /* Free map */
    augGraph.disposeEdgeMap(boundaryEdgeMap);

    // The path left via the recorded outer-face edge, so startNode's outgoing upward edge becomes
    // the merged path's first edge. It is reversed if it does not start at startNode.
    if (pathEdges.firstEdge() == newSrcEdge) {
      /* Make sure we set the correct edge */
      Edge upEdge = mergedPath.firstEdge();
      if (upEdge.source() == this.startNode) {
        this.upwardInfo.setOutgoing(this.startNode, upEdge);
        if (flag) {
          /* reverse edge */
          this.upwardInfo.setOutgoing(this.startNode, planarInfo.getReverse(upEdge));
        }
      } else {
        this.upwardInfo.setOutgoing(this.startNode, planarInfo.getReverse(upEdge));
      }
    }


    // The path entered via the recorded outer-face edge, so endNode's incoming upward edge becomes
    // the merged path's last edge. It is reversed unless its source is endNode,
    // since an incoming edge is kept as one of the node's out-edges (see UpwardInformation.onEdgeSplit).
    if (pathEdges.lastEdge() == newTgtEdge) {
      /* Make sure we set the correct edge */
      Edge upEdge = mergedPath.lastEdge();
      if (upEdge.source() == this.endNode) {
        this.upwardInfo.setIncoming(this.endNode, upEdge);
        if (flag) {
          /* reverse edge */
          this.upwardInfo.setIncoming(this.endNode, planarInfo.getReverse(upEdge));
        }
      } else {
        this.upwardInfo.setIncoming(this.endNode, planarInfo.getReverse(upEdge));
      }
    }

    // The ordering is recomputed after the merge and before the outer face is looked up via
    // faceOf.
    planarInfo.calcOrdering();
    /* Set outerface to new faces */
    planarInfo.setOuterFace(planarInfo.faceOf(this.upwardInfo.getOutgoing(this.startNode)));

    /* Reset augmenter */
    augmenter.dispose();

    return retval;
  }
}
