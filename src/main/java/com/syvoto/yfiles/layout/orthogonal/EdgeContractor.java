/*
 * Contracts edges of a graph held in a ContractionContext and keeps the hierarchy info of nodes in
 * step. contractEdges sorts the given edges by context degree, largest first, and for each edge
 * that is not excluded, has degree at least one, has block edges and passes
 * ContractionUtil.canContract, removes all its block edges and then finishes the contraction.
 * Removing an edge also removes its twin and unlinks both from the endpoints' edge lists. An
 * endpoint that becomes contractible then has its remaining two edges merged into one, and the
 * node is removed. The context, graph and hierarchy are shared and changed in place.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;

import java.util.Comparator;

class EdgeContractor {

  static class EdgeDegreeComparator implements Comparator<Object> {

    @Override
    public int compare( Object obj2, Object obj3 ) {
      Edge e0 = (Edge)obj2;
      Edge e1 = (Edge)obj3;
      // Arguments are swapped on purpose to sort in descending order: for degrees 3 and 1,
      // compare(1, 3) is negative, so the degree-3 edge comes first.
      return Comparators.compare(owner.context.getDegree(e1), owner.context.getDegree(e0));
    }

    final EdgeContractor owner;

    EdgeDegreeComparator(EdgeContractor edgecontractor) {
      owner = edgecontractor;
    }
  }


  /**
   * Caches the graph and hierarchy from the context, so the context must already be built when
   * this runs.
   */
  public EdgeContractor( ContractionContext context ) {
    currentEdge = null;
    this.context = context;
    graph = this.context.getGraph();
    nodeInfos = this.context.getNodeInfos();
  }

  //------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------

  public void contractEdges( EdgeList edges ) {
    boolean flag = PlanarInformation.earlyExit;
    sortEdges(edges);
    IEdgeCursor ec = edges.edges();
    do {
      if(!ec.ok())
        break;
      // Kept in a field because contractNode discards this edge after each merge.
      currentEdge = ec.edge();
      if(!context.isExcluded(currentEdge) && context.getDegree(currentEdge) >= 1) {
        EdgeList blockEdges = context.getBlockEdges(currentEdge);
        if(blockEdges != null && ContractionUtil.canContract(context, currentEdge)) {
          contractAll(blockEdges);
          ContractionUtil.finishContraction(context, currentEdge);
        }
      }
      ec.next();
    } while(!flag);
  }

  public void contractAll( EdgeList edges ) {
    boolean flag = PlanarInformation.earlyExit;
    for(IEdgeCursor ec = edges.edges(); ec.ok();) {
      contract(ec.edge());
      ec.next();
      if(flag)
        break;
    }

  }

  public void contract( Edge edge ) {
    boolean flag = PlanarInformation.earlyExit;
    Edge twinEdge = context.getTwin(edge);
    context.getPredecessor(edge);
    context.getSuccessor(edge);
    Node source = edge.source();
    Node target = edge.target();
    NodeInfo srcNode = nodeInfos.getInfo(source);
    NodeInfo tgtNode = nodeInfos.getInfo(target);
    // When the source's info is the target's parent, the source side is unlinked at parent level;
    // only the target is then checked for contraction.
    if(srcNode == tgtNode.getParent()) {
      context.unlinkEdgeAtParent(source, edge);
      context.unlinkEdge(target, twinEdge);
      graph.removeEdge(edge);
      graph.removeEdge(twinEdge);
      if(!context.isContractible(target))
        return;
      contractNode(target);
      if(!flag)
        return;
    }
    // The mirrored case: the target's info is the source's parent, so the target side is unlinked
    // at parent level and only the source is checked.
    if(tgtNode == srcNode.getParent()) {
      context.unlinkEdgeAtParent(target, twinEdge);
      context.unlinkEdge(source, edge);
      graph.removeEdge(edge);
      graph.removeEdge(twinEdge);
      if(!context.isContractible(source))
        return;
      contractNode(source);
      if(!flag)
        return;
    }
    // Neither endpoint is the other's parent in the hierarchy, so both sides are unlinked the same
    // way and each endpoint may be contracted.
    context.unlinkEdge(target, twinEdge);
    context.unlinkEdge(source, edge);
    graph.removeEdge(edge);
    graph.removeEdge(twinEdge);
    if(context.isContractible(source))
      contractNode(source);
    if(context.isContractible(target))
      contractNode(target);
  }

  /**
   * Merges the two edges of a node with out-degree two into one edge and removes the node.
   */
  private void contractNode( Node node ) {
    boolean flag = PlanarInformation.earlyExit;
    // Only a node with exactly two out-edges is merged; any other node is left untouched.
    if(node.outDegree() == 2) {
      Edge edge = context.getOutEdges(node).firstEdge();
      Edge otherEdge;
      Edge twinEdge;
      // Picks the two edges at the node so that otherEdge leads into it and edge leads out. The
      // merged edge can then run from otherEdge's source to edge's target.
      if(context.isReversedEdge(edge)) {
        otherEdge = context.getTwin(edge);
        edge = context.getSuccessor(otherEdge);
        twinEdge = context.getTwin(edge);
        if(flag) {
          twinEdge = context.getTwin(edge);
          otherEdge = context.getPredecessor(edge);
          context.getTwin(otherEdge);
        }
      } else {
        twinEdge = context.getTwin(edge);
        otherEdge = context.getPredecessor(edge);
        context.getTwin(otherEdge);
      }
      Edge originalEdge = context.getOriginalEdge(otherEdge);
      EdgeList newBlockEdges = context.getChain(otherEdge);
      context.discardEdge(originalEdge);
      Edge mergedEdge;
      Edge mergedEdgeTwin;
      // The chain holds the pieces of one original edge. With pieces a→x, x→y, y→b, merging at x
      // gives a new edge a→y, leaving two pieces; a later merge at y finds size 2 and shows the
      // original edge again.
      if(newBlockEdges.size() == 2) {
        // only two edges left: restore the original edge
        mergedEdge = originalEdge;
        mergedEdgeTwin = context.getTwin(mergedEdge);
        graph.unhide(mergedEdge);
        if(mergedEdgeTwin == null) {
          mergedEdgeTwin = context.createTwin(mergedEdge);
        } else {
          graph.unhide(mergedEdgeTwin);
          if(flag)
            mergedEdgeTwin = context.createTwin(mergedEdge);
        }
        context.setContracted(mergedEdge, false);
      } else {
        Edge precedingEdge = context.getPredecessor(otherEdge);
        Edge succeedingEdge = context.getSuccessor(edge);
        // The new edge takes otherEdge's cell in the chain and replaces both pieces. Links that
        // pointed to either piece are pointed to the new edge.
        mergedEdge = graph.createEdge(otherEdge.source(), edge.target());
        mergedEdgeTwin = context.createTwin(mergedEdge);
        ListCell cell = newBlockEdges.insertBefore(mergedEdge, context.getCell(otherEdge));
        context.setCell(mergedEdge, cell);
        newBlockEdges.remove(otherEdge);
        newBlockEdges.remove(edge);
        if(precedingEdge != null) {
          if(context.getLink(otherEdge) == precedingEdge)
            context.setLink(mergedEdge, precedingEdge);
          if(context.getLink(precedingEdge) == otherEdge)
            context.setLink(precedingEdge, mergedEdge);
        }
        if(succeedingEdge != null) {
          if(context.getLink(edge) == succeedingEdge)
            context.setLink(mergedEdge, succeedingEdge);
          if(context.getLink(succeedingEdge) == edge)
            context.setLink(succeedingEdge, mergedEdge);
        }
        context.setOriginalEdge(mergedEdge, originalEdge);
      }
      Node newSource = mergedEdge.source();
      Node newTarget = mergedEdge.target();
      NodeInfo srcNode = nodeInfos.getInfo(newSource);
      NodeInfo tgtNode = nodeInfos.getInfo(newTarget);
      // Updates the endpoints' edge lists with the same parent-level distinction used in contract,
      // so the hierarchy keeps referring to live edges.
      if(tgtNode == srcNode.getParent()) {
        context.replaceEdge(newSource, otherEdge, mergedEdge);
        context.replaceEdgeAtParent(newTarget, twinEdge, mergedEdgeTwin);
      } else if(srcNode == tgtNode.getParent()) {
        context.replaceEdgeAtParent(newSource, otherEdge, mergedEdge);
        context.replaceEdge(newTarget, twinEdge, mergedEdgeTwin);
        if(flag) {
          context.replaceEdge(newSource, otherEdge, mergedEdge);
          context.replaceEdge(newTarget, twinEdge, mergedEdgeTwin);
        }
      } else {
        context.replaceEdge(newSource, otherEdge, mergedEdge);
        context.replaceEdge(newTarget, twinEdge, mergedEdgeTwin);
      }
      // The node's info is removed from the hierarchy before the node leaves the graph.
      context.discardEdge(currentEdge);
      NodeRecord record = nodeInfos.getInfo(node);
      nodeInfos.removeInfo((NodeInfo)record);
      graph.removeNode(node);
    }
  }

  //------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------

  /**
   * Sorts edges by degree in descending order.
   */
  private void sortEdges( EdgeList edges ) {
    // Degree here is the context's edge degree, not a node degree.
    edges.sort(new EdgeDegreeComparator(this));
  }

  private ContractionContext context;
  private Graph graph;

  private HierarchyTree nodeInfos;

  /**
   * The edge contractEdges is processing, null before the first call.
   */
  private Edge currentEdge;
}
