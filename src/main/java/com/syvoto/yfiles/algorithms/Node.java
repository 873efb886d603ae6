package com.syvoto.yfiles.algorithms;

import com.syvoto.util.Bridge;
import com.syvoto.util.Enumerable;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A class the instances of which represent nodes.
 * <p>
 * <code>Node</code>s are elements of a <code>Graph</code> with the usual graph theoretic
 * semantics: the nodes in a graph are connected by edges. For a specific edge
 * <code>e</code> the nodes <em>connected</em> by the edge are said to be the
 * <em>source</em> of the edge and the <em>target</em> of the edge, respectively. The edge
 * <em>emanates</em> from its source into its target.
 * </p>
 * <p>
 * Each node provides access
 * <ul>
 * <li> to the <em>owning</em> graph by means of the method {@link #getGraph() getGraph}, </li>
 * <li> to its in-degree by means of the method {@link #inDegree() inDegree},</li>
 * <li> to its out-degree by means of the method {@link #outDegree()
 * outDegree},</li>
 * <li> to its total degree by means of the method {@link #degree()
 * degree},</li>
 * <li> to its first outgoing edge by means of the method {@link #firstOutEdge()
 * firstOutEdge},</li>
 * <li> to its last outgoing edge by means of the method {@link #lastOutEdge()
 * lastOutEdge},</li>
 * <li> to its first incoming edge by means of the method {@link #firstInEdge()
 * firstInEdge},</li>
 * <li> to its last incoming edge by means of the method {@link #lastInEdge()
 * lastInEdge},</li>
 * </ul>
 * </p>
 * <p>
 * Each node provides enumerables over
 * <ul>
 * <li> the adjacent edges by means of the method {@link #getEdges() getEdges},</li>
 * <li> the incoming edges by means of the method
 * {@link #getInEdges() getInEdges},</li>
 * <li> the outgoing edges by means of the method
 * {@link #getOutEdges() getOutEdges},</li>
 * <li> the adjacent nodes by means of the method
 * {@link #getNeighbors() getNeighbors},</li>
 * <li> the predecessor nodes by means of the method {@link #getPredecessors()
 * getPredecessors},</li>
 * <li> the successor nodes by means of the method {@link #getSuccessors()
 * getSuccessors}.</li>
 * </ul>
 * </p>
 * <p>
 * Each node provides <em>edge cursors</em> by the
 * accessor methods:
 * <ul>
 * <li> {@link #getOutEdgeCursor() getOutEdgeCursor} prepares the outgoing edge cursor.</li>
 * <li> {@link #getInEdgeCursor() getInEdgeCursor} prepares the incoming edge cursor.</li>
 * <li> {@link #getOutEdgeCursor(Edge) getOutEdgeCursor(Edge)}
 * prepares the outgoing edge cursor placed at a specific
 * position.</li>
 * <li> {@link #getInEdgeCursor(Edge) getInEdgeCursor(Edge)}
 * prepares the incoming edge cursor placed at a specific
 * position.</li>
 * </ul>
 * </p>
 * <p>
 * The same holds for <em>neighbor cursors</em> by the accessor methods:
 * <ul>
 * <li> {@link #getSuccessorCursor() getSuccessorCursor} prepares the successor node cursor.</li>
 * <li> {@link #getPredecessorCursor() getPredecessorCursor} prepares the predecessor node cursor.</li>
 * <li> {@link #getNeighborCursor() getNeighborCursor} prepares
 * the neighbor node cursor.</li>
 * <li> {@link #getEdgeCursor() getEdgeCursor} prepares the adjacent edge cursor.</li>
 * </ul>
 * </p>
 * <p>
 * Finally, two methods provide access to descriptive information represented by nodes:
 * <ul>
 * <li> {@link #index() index} determines an integral index
 * for the node within its owning graph.</li>
 * <li> {@link #toString() toString} returns a string containing the
 * <em>node index</em>.</li>
 * </ul>
 * </p>
 * @see Graph
 * @see IEdgeCursor
 * @see INodeCursor
 */
public class Node extends GraphObject {
  Graph graph;
  Edge firstInEdge;
  Edge firstOutEdge;
  Edge lastOutEdge;
  Edge lastInEdge;
  int outDegree;
  int inDegree;
  int indexValue;

  /**
   * Registration of the new node is left to the graph through registerNode.
   */
  protected Node(final Graph graph) {
    graph.registerNode(this);
  }

  /**
   * Creates a fresh node without incident edges within <code>g</code>.
   * @return a copy of this node.
   */
  public Node createCopy(final Graph g) {
    // Only the node itself is recreated; no edges or other data of this node are carried over to
    // g.
    return g.createNode();
  }

  /**
   * Determines the total degree of this node. The result is the sum of in-degree and
   * out-degree.
   * @return the total degree of this node.
   * @see #inDegree()
   * @see #outDegree()
   */
  public final int degree() {
    // A self-loop counts twice, once as incoming and once as outgoing.
    return this.outDegree + this.inDegree;
  }

  /**
   * Determines the in-degree of this node.
   * @return the in-degree of this node.
   * @see #outDegree()
   */
  public final int inDegree() {
    return this.inDegree;
  }

  /**
   * Determines the out-degree of this node.
   * @return the out-degree of this node.
   * @see #inDegree()
   */
  public final int outDegree() {
    return this.outDegree;
  }

  /**
   * Determines the <em>index</em> of current node.
   * If the indices of the owning graph are outdated, they are updated first.
   * @return the <em>index</em> of this node within its owning graph.
   * @see #getGraph()
   */
  public final int index() {
    // Indices are refreshed lazily: the graph is asked to recompute them only while its nodeIndicesDirty flag is
    // set. Reading indexValue directly can therefore return an outdated number.
    if (graph.nodeIndicesDirty) {
      graph.reindexNodes();
    }
    return this.indexValue;
  }

  /**
   * Determines the graph that this element is contained in.
   * @return the <em>owning graph</em> for this element, or <code>null</code> if
   *  this element is not contained in any graph.
   */
  public final Graph getGraph() {
    return this.graph;
  }

  /**
   * Determines the first outgoing edge of this node.
   * @return the first outgoing edge or <code>null</code> if this node has no outgoing edges.
   * @see #lastOutEdge()
   */
  public final Edge firstOutEdge() {
    return this.firstOutEdge;
  }

  /**
   * Determines the first incoming edge of this node.
   * @return the first incoming edge or <code>null</code> if this node has no incoming edges.
   * @see #lastInEdge()
   */
  public final Edge firstInEdge() {
    return this.firstInEdge;
  }

  /**
   * Determines the last outgoing edge of this node.
   * @return the last outgoing edge or <code>null</code> if this node has no outgoing edges.
   * @see #firstOutEdge()
   */
  public final Edge lastOutEdge() {
    return this.lastOutEdge;
  }

  /**
   * Determines the last incoming edge of this node.
   * @return the last incoming edge or <code>null</code> if this node has no incoming edges.
   * @see #firstInEdge()
   */
  public final Edge lastInEdge() {
    return this.lastInEdge;
  }

  /**
   * Returns a dedicated cursor for edges at this node.
   * The cursor traverses the outgoing edges of this node first and then
   * its incoming edges.
   * @return a dedicated <code>IEdgeCursor</code>
   * @see IEdgeCursor
   */
  public final IEdgeCursor getEdgeCursor() {
    // This cursor goes through outgoing edges first and then incoming edges. The enumerable from
    // getEdges uses the opposite order.
    return new AllEdgeCursor(this);
  }

  /**
   * Returns a dedicated cursor for incoming edges at this node.
   * It provides means to traverse the incoming edges of this node.
   * @return a dedicated <code>IEdgeCursor</code>
   * @see IEdgeCursor
   */
  public final IEdgeCursor getInEdgeCursor() {
    return getInEdgeCursor((Edge) null);
  }

  /**
   * Returns a dedicated cursor for incoming edges at this node.
   * It provides means to traverse the incoming edges of this node. If <code>edge</code>
   * is not <code>null</code>, the cursor is placed at <code>edge</code>.
   * @param edge the edge the cursor is placed at, or <code>null</code> for the first incoming edge
   * @return a dedicated <code>IEdgeCursor</code>
   * @see IEdgeCursor
   */
  public final IEdgeCursor getInEdgeCursor(final Edge edge) {
    // A null edge starts the cursor at the first incoming edge. A non-null edge is used as the
    // start without checking that it belongs to this node's in-list.
    if (edge == null) {
      return new InEdgeCursor(this);
    } else {
      return new InEdgeCursor(this, edge);
    }
  }

  /**
   * Returns a dedicated cursor for outgoing edges at this node.
   * It provides means to traverse the outgoing edges of this node.
   * @return a dedicated <code>IEdgeCursor</code>
   * @see IEdgeCursor
   */
  public final IEdgeCursor getOutEdgeCursor() {
    return getOutEdgeCursor((Edge) null);
  }

  /**
   * Returns a dedicated cursor for outgoing edges at this node.
   * It provides means to traverse the outgoing edges of this node. If <code>edge</code>
   * is not <code>null</code>, the cursor is placed at <code>edge</code>.
   * @param edge the edge the cursor is placed at, or <code>null</code> for the first outgoing edge
   * @return a dedicated <code>IEdgeCursor</code>
   * @see IEdgeCursor
   */
  public final IEdgeCursor getOutEdgeCursor(final Edge edge) {
    // A null edge starts the cursor at the first outgoing edge. A non-null edge is used as the
    // start without checking that it belongs to this node's out-list.
    if (edge == null) {
      return new OutEdgeCursor(this);
    } else {
      return new OutEdgeCursor(this, edge);
    }
  }

  /**
   * Returns a dedicated cursor for neighboring nodes at this node.
   * It provides means to traverse the neighbor nodes of this node.
   * @return a dedicated <code>INodeCursor</code>
   * @see INodeCursor
   */
  public final INodeCursor getNeighborCursor() {
    return new NeighborCursor(this);
  }

  /**
   * Returns a dedicated cursor for predecessor nodes at this node.
   * It provides means to traverse the predecessor nodes of this node.
   * @return a dedicated <code>INodeCursor</code>
   * @see INodeCursor
   */
  public final INodeCursor getPredecessorCursor() {
    return new PredecessorCursor(this);
  }

  /**
   * Returns a dedicated cursor for successor nodes at this node.
   * It provides means to traverse the successor nodes of this node.
   * @return a dedicated <code>INodeCursor</code>
   * @see INodeCursor
   */
  public final INodeCursor getSuccessorCursor() {
    return new SuccessorCursor(this);
  }

  /**
   * Determines an edge from current node to <code>node</code>.
   * <p>
   * Searches either the outgoing edges of this node or the incoming
   * edges of <code>node</code>, whichever list is shorter.
   * </p>
   * @param node the node to determine the connecting edge for.
   * @return an edge <code>e</code>, such that
   * <code>e.source()==this &amp;&amp; e.target()==node</code>
   * or <code>null</code>, if no edge exists.
   * @see #getEdge(Node)
   */
  public final Edge getEdgeTo(final Node node) {
    // Scans whichever list is shorter, so the cost is the smaller of this node's out-degree and
    // the target's in-degree. For example, with 50 outgoing edges here and 3 incoming edges at
    // node, only those 3 are checked through getEdgeFrom. The strict less-than stops the two
    // methods from handing the call back and forth forever: getEdgeFrom only delegates back when
    // the degrees differ the other way, so a tie is settled here by scanning locally.
    if (node.inDegree < this.outDegree) {
      return node.getEdgeFrom(this);
    } else {
      // node.inDegree >= this.outDegree
      for (Edge ei = this.firstOutEdge; ei != null; ei = ei.nextOut) {
        if (ei.targetNode == node) {
          return ei;
        }
      }
      return null;
    }
  }

  /**
   * Determines an edge from <code>node</code> to current node.
   * <p>
   * Searches either the incoming edges of this node or the outgoing
   * edges of <code>node</code>, whichever list is shorter.
   * </p>
   * @param node the node to determine the connecting edge for.
   * @return an edge <code>e</code>, such that
   * <code>e.target()==this &amp;&amp; e.source()==node</code>
   * or <code>null</code>, if no edge exists.
   * @see #getEdge(Node)
   */
  public final Edge getEdgeFrom(final Node node) {
    // Mirror of getEdgeTo: the shorter of this node's in-list and node's out-list is scanned. The
    // strict comparison again makes sure that at most one delegation happens. On equal degrees the
    // in-list here is scanned.
    if (node.outDegree < this.inDegree) {
      return node.getEdgeTo(this);
    } else {
      // node.outDegree >= this.inDegree
      for (Edge ei = this.firstInEdge; ei != null; ei = ei.nextIn) {
        if (ei.sourceNode == node) {
          return ei;
        }
      }
      return null;
    }
  }

  /**
   * Determines an arbitrary edge involving current node and
   * <code>node</code>.
   * @param node the node to determine the connecting edge for.
   * @return an edge <code>e</code>, such that
   * <code>(e.source()==this &amp;&amp; e.target()==node) || (e.target()==this &amp;&amp; e.source()==node)</code>
   * or <code>null</code>, if no edge exists.
   * @see #getEdgeTo(Node)
   */
  public final Edge getEdge(final Node node) {
    Edge e;
    // Outgoing edges are tried first, so when edges exist in both directions the one from this
    // node to node is returned. A self-loop is found by the first call.
    if ((e = getEdgeTo(node)) == null) {
      e = getEdgeFrom(node);
    }
    return e;
  }

  /**
   * Sorts incoming edges with respect to a comparator.
   * @param cp the comparator instance used to sort the edges.
   */
  public final void sortInEdges(final Comparator<Object> cp) {
    // Lists with fewer than two edges are already sorted. The buffer is only needed on the array
    // path of sortInEdgeList: it has one slot per edge. It is skipped for exactly two edges with a
    // comparator, because that case is handled by a swap. With a null comparator the array path is
    // always taken, even for two edges.
    if (this.inDegree > 1) {
      if (this.inDegree > 2 || cp == null) {
        sortInEdgeList(cp, new Edge[this.inDegree]);
      } else {
        sortInEdgeList(cp, null);
      }
    }
  }

  /**
   * Sorts outgoing edges with respect to a comparator.
   * @param cp the comparator instance used to sort the edges.
   */
  public final void sortOutEdges(final Comparator<Object> cp) {
    // Same rule as sortInEdges: a buffer sized to the out-degree is allocated only when
    // sortOutEdgeList will copy the edges into an array.
    if (this.outDegree > 1) {
      if (this.outDegree > 2 || cp == null) {
        sortOutEdgeList(cp, new Edge[this.outDegree]);
      } else {
        sortOutEdgeList(cp, null);
      }
    }
  }

  /**
   * Returns a string representation of this node including its
   * index. Note however, that the index may change after graph's node set
   * is modified.
   * @return a string "node index:&lt;i&gt;" if node has an associated graph
   * or a string "node without a graph"
   */
  @Override
  public String toString() {
    // index() reads fields of the graph, so it is only called when a graph is present.
    if (this.getGraph() != null) {
      return "node index:" + this.index();
    } else {
      return "node without a graph";
    }
  }

  // package methods

  Node(final Graph owner, final int i) {
    this.attach(owner, i);
  }

  /**
   * indexValue is not set here; the value i is handed to b before the owning graph is recorded.
   */
  final void attach(final Graph thisGraph, final int i) {
    this.allocateSlots(i);
    this.graph = thisGraph;
  }

  final void setGraph(final Graph thisGraph) {
    this.graph = thisGraph;
  }

  final Node sourceOf(final Edge edge) {
    return edge.sourceNode;
  }


  final Node targetOf(final Edge edge) {
    return edge.targetNode;
  }

  /**
   * Adds edge after the current last out-edge and updates the degree. The edge's own links are
   * overwritten, so any links it had before are lost. The edge must not already be in this list,
   * or the list and outDegree would stop matching.
   */
  final void appendOutEdge(final Edge edge) {
    edge.prevOut = this.lastOutEdge;
    edge.nextOut = null;
    if (this.lastOutEdge != null) {
      this.lastOutEdge = this.lastOutEdge.nextOut = edge;
    } else {
      this.lastOutEdge = this.firstOutEdge = edge;
    }
    ++this.outDegree;
  }

  /**
   * Front-insertion counterpart of appendOutEdge. On an empty list the edge becomes both first and
   * last.
   */
  final void prependOutEdge(final Edge edge) {
    edge.nextOut = this.firstOutEdge;
    edge.prevOut = null;
    if (this.firstOutEdge != null) {
      this.firstOutEdge = this.firstOutEdge.prevOut = edge;
    } else {
      this.firstOutEdge = this.lastOutEdge = edge;
    }
    ++this.outDegree;
  }

  /**
   * Places edge next to sibl in the out-list. beforeAfter is compared only against the AFTER
   * value; every other value means before. A null sibl always appends, whatever the direction.
   */
  final void insertOutEdge(final Edge edge, final Edge sibl, final int beforeAfter) {
    if (beforeAfter == GraphElementInsertion.AFTER.value()) {
      if (sibl == null) {
        appendOutEdge(edge);
        return;
      }
      // Inserting after the tail is an append, so firstOutEdge and lastOutEdge stay correct
      // without extra code.
      if (sibl == this.lastOutEdge) {
        appendOutEdge(edge);
        return;
      }

      if (this.lastOutEdge == null) {
        // node has no outEdges
        edge.nextOut = edge.prevOut = null;
        this.firstOutEdge = this.lastOutEdge = edge;
      } else {
        // sibl is neither null nor the last edge here, so sibl.nextOut is not null, and both neighbours
        // can be relinked to enclose edge.
        Edge e = sibl.nextOut;
        sibl.nextOut = edge;
        e.prevOut = edge;
        edge.nextOut = e;
        edge.prevOut = sibl;
      }
      ++this.outDegree;
    } else {
      if (sibl == null) {
        appendOutEdge(edge);
        return;
      }
      // Inserting before the head is a prepend, so firstOutEdge is updated.
      if (sibl == this.firstOutEdge) {
        prependOutEdge(edge);
        return;
      }
      if (this.lastOutEdge == null) {
        // node has no outEdges
        edge.nextOut = edge.prevOut = null;
        this.firstOutEdge = this.lastOutEdge = edge;
      } else {
        // sibl is not the first edge here, so its backward link is not null and gets its forward
        // link rewired to edge.
        Edge e = sibl.prevOut;
        sibl.prevOut = edge;
        e.nextOut = edge;
        edge.prevOut = e;
        edge.nextOut = sibl;
      }
      ++this.outDegree;
    }
  }

  /**
   * In-list counterpart of appendOutEdge, with k as the backward and l as the forward link. It
   * overwrites the edge's in-links and increments inDegree.
   */
  final void appendInEdge(final Edge edge) {
    edge.prevIn = this.lastInEdge;
    edge.nextIn = null;
    if (this.lastInEdge != null) {
      this.lastInEdge = this.lastInEdge.nextIn = edge;
    } else {
      this.lastInEdge = this.firstInEdge = edge;
    }
    ++this.inDegree;
  }

  /**
   * Front-insertion counterpart of appendInEdge.
   */
  final void prependInEdge(final Edge edge) {
    edge.nextIn = this.firstInEdge;
    edge.prevIn = null;
    if (this.firstInEdge != null) {
      this.firstInEdge = this.firstInEdge.prevIn = edge;
    } else {
      this.firstInEdge = this.lastInEdge = edge;
    }
    ++this.inDegree;
  }

  /**
   * In-list counterpart of insertOutEdge, with the same rules: a null sibl appends, and any value
   * other than AFTER inserts before sibl.
   */
  final void insertInEdge(final Edge edge, final Edge sibl, final int beforeAfter) {
    if (beforeAfter == GraphElementInsertion.AFTER.value()) {
      if (sibl == null) {
        appendInEdge(edge);
        return;
      }
      if (sibl == this.lastInEdge) {
        appendInEdge(edge);
        return;
      }
      // else sibl != lastInEdge && sibl != null

      if (this.lastInEdge == null) {
        // node has no inEdges
        edge.nextIn = edge.prevIn = null;
        this.firstInEdge = this.lastInEdge = edge;
      } else {
        // sibl is not the tail here, so its forward link names a real edge that must point back to
        // edge.
        final Edge e = sibl.nextIn;
        sibl.nextIn = edge;
        e.prevIn = edge;
        edge.nextIn = e;
        edge.prevIn = sibl;
      }
      ++this.inDegree;
    } else {
      if (sibl == null) {
        appendInEdge(edge);
        return;
      }
      if (sibl == this.firstInEdge) {
        prependInEdge(edge);
        return;
      }
      // else sibl != firstInEdge && sibl != null

      if (this.lastInEdge == null) {
        // node has no inEdges
        edge.nextIn = edge.prevIn = null;
        this.firstInEdge = this.lastInEdge = edge;
      } else {
        // sibl is not the head here, so its backward link names a real edge that must point
        // forward to edge.
        final Edge e = sibl.prevIn;
        sibl.prevIn = edge;
        e.nextIn = edge;
        edge.prevIn = e;
        edge.nextIn = sibl;
      }
      ++this.inDegree;
    }
  }

  /**
   * edge must currently be in this node's out-list. Its neighbours are joined across it, or the
   * head or tail is moved when edge sits at an end. The edge's own links are left unchanged, so a
   * cursor standing on it can still step away. For a single-edge list both branches clear the
   * ends, leaving the list empty.
   */
  final void removeOutEdge(final Edge edge) {
    if (edge != this.firstOutEdge) {
      // edge != firstOutEdge
      edge.prevOut.nextOut = edge.nextOut;
    } else {
      // edge == firstOutEdge
      this.firstOutEdge = edge.nextOut;
    }
    if (edge != this.lastOutEdge) {
      // edge != lastOutEdge
      edge.nextOut.prevOut = edge.prevOut;
    } else {
      // edge == lastOutEdge
      this.lastOutEdge = edge.prevOut;
    }
    --this.outDegree;
  }

  /**
   * In-list counterpart of removeOutEdge. edge must be in this node's in-list, and its own k and l
   * links are left intact.
   */
  final void removeInEdge(final Edge edge) {
    if (edge != this.firstInEdge) {
      // edge != firstInEdge
      edge.prevIn.nextIn = edge.nextIn;
    } else {
      // edge == firstInEdge
      this.firstInEdge = edge.nextIn;
    }
    if (edge != this.lastInEdge) {
      // edge != lastInEdge
      edge.nextIn.prevIn = edge.prevIn;
    } else {
      // edge == lastInEdge
      this.lastInEdge = edge.prevIn;
    }
    --this.inDegree;
  }

  /**
   * Resets the list heads and both degrees to zero without touching the edges themselves. Any
   * edges that were linked keep their stale links.
   */
  final void clearEdges() {
    this.lastOutEdge = this.lastInEdge = null;
    this.firstInEdge = this.firstOutEdge = null;
    this.inDegree = this.outDegree = 0;
  }

  /**
   * The caller must pass an array with at least outDegree slots, unless outDegree is below 2, or
   * it is exactly 2 and cp is not null. In those cases edges is never read. Only the order and the
   * links of the out-list change; outDegree and the set of edges stay the same.
   */
  final void sortOutEdgeList(final Comparator<Object> cp, final Edge[] edges) {
    if (this.outDegree < 2) {
      return; // do nothing
    }
    // With exactly two edges a single comparison decides the order, so no array is needed. The
    // swap relinks both ends: the old first edge becomes the last, and its forward link, which is
    // the old last edge, becomes the first.
    if (this.outDegree == 2 && cp != null) {
      // only two edges: swap them if they are out of order
      if (cp.compare(this.firstOutEdge, this.lastOutEdge) > 0) {
        // swap edges
        this.lastOutEdge = this.firstOutEdge;
        // Runs after lastOutEdge has been set to the old first edge, so lastOutEdge.nextOut still names
        // the old second edge. Swapping these two lines would read the wrong link.
        this.firstOutEdge = this.lastOutEdge.nextOut;
        this.lastOutEdge.prevOut = this.firstOutEdge;
        this.firstOutEdge.nextOut = this.lastOutEdge;
        // set end of list
        this.lastOutEdge.nextOut = this.firstOutEdge.prevOut = null;
      }
      return;
    }
    // sort nt edges, store them in one edge array
    int nt = this.outDegree;
    int k = 0;
    Edge e = this.firstOutEdge;
    // The count of the list walk must equal outDegree. If it were larger, the buffer would
    // overflow.
    for ( ; e != null; e = e.nextOut) {
      edges[k++] = e;
    }
    Comparators.sort(edges, 0, nt, cp); // sort edges
    // relink the out edge list in sorted order
    Edge prev = this.firstOutEdge = edges[0];
    prev.prevOut = null;
    for (k = 1; k < nt; ++k) {
      e = edges[k];
      e.prevOut = prev;
      prev.nextOut = e;
      prev = e;
    }
    this.lastOutEdge = e;
    this.lastOutEdge.nextOut = null;
  }

  /**
   * In-list counterpart of sortOutEdgeList, with k as the backward and l as the forward in-list
   * link. The same buffer precondition applies: at least inDegree slots, unless the two-edge swap
   * or the early return is taken.
   */
  final void sortInEdgeList(final Comparator<Object> cp, final Edge[] edges) {
    if (this.inDegree < 2) {
      return;  // do nothing
    }
    if (this.inDegree == 2 && cp != null) {
      // only two edges: swap them if they are out of order
      if (cp.compare(this.firstInEdge, this.lastInEdge) > 0) {
        // swap edges
        this.lastInEdge = this.firstInEdge;
        // Relies on lastInEdge already holding the old first edge, whose forward link is the old
        // second edge.
        this.firstInEdge = this.lastInEdge.nextIn;
        this.lastInEdge.prevIn = this.firstInEdge;
        this.firstInEdge.nextIn = this.lastInEdge;
        // set end of list
        this.lastInEdge.nextIn = this.firstInEdge.prevIn = null;
      }
      return;
    }
    // sort nt edges, store them in edge array
    int nt = this.inDegree;
    int k = 0;
    Edge e = this.firstInEdge;
    for ( ; e != null; e = e.nextIn) {
      edges[k++] = e;
    }
    Comparators.sort(edges, 0, nt, cp); // sort edges
    // relink the in edge list in sorted order
    Edge prev = this.firstInEdge = edges[0];
    prev.prevIn = null;
    for (k = 1; k < nt; ++k) {
      e = edges[k];
      e.prevIn = prev;
      prev.nextIn = e;
      prev = e;
    }
    this.lastInEdge = e;
    this.lastInEdge.nextIn = null;
  }

  public IEnumerable<Edge> getOutEdges() {
    return new OutEdgeIterable(this);
  }

  public IEnumerable<Edge> getInEdges() {
    return new InEdgeIterable(this);
  }

  /**
   * Yields incoming edges first and then outgoing edges; AllEdgeCursor uses the opposite order. A
   * self-loop appears twice.
   */
  public IEnumerable<Edge> getEdges() {
    return new EdgeIterable(this);
  }

  public IEnumerable<Node> getSuccessors() {
    return new SuccessorIterable(this);
  }

  public IEnumerable<Node> getPredecessors() {
    return new PredecessorIterable(this);
  }

  /**
   * Neighbours come from the opposite end of every adjacent edge, so a node joined by several
   * edges is yielded once per edge. A self-loop yields this node twice.
   */
  public IEnumerable<Node> getNeighbors() {
    return new NeighborIterable(this);
  }

  /**
   * Enumerable over the outgoing edges of a node.
   */
  static final class OutEdgeIterable implements IEnumerable<Edge> {
    private final Node node;

    public OutEdgeIterable(final Node node) {
      this.node = node;
    }

    @Override
    public final IEnumerator<Edge> enumerator() {
      return new OutEdgeIterator(node);
    }

    /**
     * Enumerator over the outgoing edges of a node.
     */
    static final class OutEdgeIterator implements IEnumerator<Edge>, java.util.Iterator<Edge> {
      private final Node node;

      private Edge currentEdge;
      private boolean started;

      public OutEdgeIterator(final Node node) {
        this.node = node;
      }

      @Override
      public final void dispose() {
        currentEdge = null;
      }

      /**
       * The first call positions on the head of the list, and later calls follow the edge's own
       * next link. Once the end is reached, currentEdge stays null and further calls keep
       * returning false.
       */
      @Override
      public final boolean moveNext() {
        if (started) {
          currentEdge = currentEdge != null ? currentEdge.nextOutEdge() : null;
        } else {
          started = true;
          currentEdge = node.firstOutEdge;
        }
        return currentEdge != null;
      }

      @Override
      public final void reset() {
        started = false;
        currentEdge = null;
      }

      @Override
      public final Edge current() {
        return currentEdge;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      /**
       * hasNext and next share the peek flags. hasNext advances once and stores the result, and
       * next consumes it. Calling next without hasNext advances by itself, so mixing these with
       * direct moveNext calls skips elements.
       */
      @Override
      public Edge next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the incoming edges of a node.
   */
  static final class InEdgeIterable implements IEnumerable<Edge> {
    private final Node node;

    public InEdgeIterable(final Node node) {
      this.node = node;
    }

    @Override
    public final IEnumerator<Edge> enumerator() {
      return new InEdgeIterator(node);
    }

    /**
     * Enumerator over the incoming edges of a node.
     */
    static final class InEdgeIterator implements IEnumerator<Edge>, java.util.Iterator<Edge> {
      private final Node node;

      private Edge currentEdge;
      private boolean started;

      public InEdgeIterator(final Node node) {
        this.node = node;
      }

      @Override
      public final void dispose() {
        currentEdge = null;
      }

      @Override
      public final boolean moveNext() {
        if (started) {
          currentEdge = currentEdge != null ? currentEdge.nextInEdge() : null;
        } else {
          started = true;
          currentEdge = node.firstInEdge;
        }
        return currentEdge != null;
      }

      @Override
      public final void reset() {
        started = false;
        currentEdge = null;
      }

      @Override
      public final Edge current() {
        return currentEdge;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Edge next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the incoming and then the outgoing edges of a node.
   */
  static final class EdgeIterable implements IEnumerable<Edge> {
    private final Node node;

    public EdgeIterable(final Node node) {
      this.node = node;
    }

    @Override
    public final IEnumerator<Edge> enumerator() {
      return new EdgeIterator(node);
    }

    /**
     * Enumerator over the incoming and then the outgoing edges of a node.
     */
    static final class EdgeIterator implements IEnumerator<Edge>, java.util.Iterator<Edge> {
      private final Node node;

      private boolean inEdgesPending = true;
      private IEnumerator<Edge> currentIterator;

      public EdgeIterator(final Node node) {
        this.node = node;
      }

      @Override
      public final void dispose() {
        if (currentIterator != null) {
          currentIterator.dispose();
          currentIterator = null;
        }
      }

      /**
       * Runs in two phases: the in-edges first, then a fresh out-edge enumerator once the in-edges
       * are exhausted. After both phases end, currentIterator is left on the finished out phase,
       * so later calls keep returning false.
       */
      @Override
      public final boolean moveNext() {
        if (currentIterator == null) {
          if (inEdgesPending) {
            currentIterator = new InEdgeIterable.InEdgeIterator(node);
          } else {
            return false;
          }
        }
        if (currentIterator.moveNext()) {
          return true;
        }
        // The switch happens only once. If the in-list was empty, the first moveNext still falls
        // through to the out-edges.
        if (inEdgesPending) {
          inEdgesPending = false;
          currentIterator = new OutEdgeIterable.OutEdgeIterator(node);
          return currentIterator.moveNext();
        } else {
          return false;
        }
      }

      @Override
      public final void reset() {
        if (currentIterator != null) {
          currentIterator.dispose();
          currentIterator = null;
        }
        inEdgesPending = true;
      }

      /**
       * Only valid after a moveNext that returned true. Before the first call currentIterator is
       * null.
       */
      @Override
      public final Edge current() {
        return currentIterator.current();
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Edge next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the successor nodes of a node.
   */
  static final class SuccessorIterable implements IEnumerable<Node> {
    private final Node node;

    public SuccessorIterable(final Node node) {
      this.node = node;
    }

    @Override
    public final IEnumerator<Node> enumerator() {
      return new SuccessorIterator(new OutEdgeIterable.OutEdgeIterator(node));
    }

    /**
     * Enumerator over the successor nodes of a node.
     */
    static final class SuccessorIterator implements IEnumerator<Node>, java.util.Iterator<Node> {
      private final OutEdgeIterable.OutEdgeIterator edgeIterator;

      public SuccessorIterator(final OutEdgeIterable.OutEdgeIterator edgeIterator) {
        this.edgeIterator = edgeIterator;
      }

      @Override
      public final void dispose() {
        edgeIterator.dispose();
      }

      @Override
      public final boolean moveNext() {
        return edgeIterator.moveNext();
      }

      @Override
      public final void reset() {
        edgeIterator.reset();
      }

      @Override
      public final Node current() {
        return edgeIterator.current().targetNode;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Node next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the predecessor nodes of a node.
   */
  static final class PredecessorIterable implements IEnumerable<Node> {
    private final Node node;

    public PredecessorIterable(final Node node) {
      this.node = node;
    }

    @Override
    public final IEnumerator<Node> enumerator() {
      return new PredecessorIterator(new InEdgeIterable.InEdgeIterator(node));
    }

    /**
     * Enumerator over the predecessor nodes of a node.
     */
    static final class PredecessorIterator implements IEnumerator<Node>, java.util.Iterator<Node> {
      private final InEdgeIterable.InEdgeIterator edgeIterator;

      public PredecessorIterator(final InEdgeIterable.InEdgeIterator edgeIterator) {
        this.edgeIterator = edgeIterator;
      }

      @Override
      public final void dispose() {
        edgeIterator.dispose();
      }

      @Override
      public final boolean moveNext() {
        return edgeIterator.moveNext();
      }

      @Override
      public final void reset() {
        edgeIterator.reset();
      }

      @Override
      public final Node current() {
        return edgeIterator.current().sourceNode;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Node next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the neighbor nodes of a node.
   */
  static final class NeighborIterable implements IEnumerable<Node> {
    private final Node node;

    public NeighborIterable(final Node node) {
      this.node = node;
    }

    @Override
    public final IEnumerator<Node> enumerator() {
      return new NeighborIterator(new EdgeIterable.EdgeIterator(node), node);
    }

    /**
     * Enumerator over the neighbor nodes of a node.
     */
    static final class NeighborIterator implements IEnumerator<Node>, java.util.Iterator<Node> {
      private final EdgeIterable.EdgeIterator edgeIterator;
      private final Node node;

      public NeighborIterator(final EdgeIterable.EdgeIterator edgeIterator, final Node node) {
        this.edgeIterator = edgeIterator;
        this.node = node;
      }

      @Override
      public final void dispose() {
        edgeIterator.dispose();
      }

      @Override
      public final boolean moveNext() {
        return edgeIterator.moveNext();
      }

      @Override
      public final void reset() {
        edgeIterator.reset();
      }

      @Override
      public final Node current() {
        // opposite gives the far end of the current edge relative to the node being enumerated.
        // For a self-loop that is the node itself.
        return edgeIterator.current().opposite(node);
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Node next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * A dedicated edge cursor implemented both as <code>IEdgeCursor</code>
   * and <code>INodeCursor</code>.
   * @see IEdgeCursor
   * @see INodeCursor
   */
  static class SuccessorCursor extends OutEdgeCursor implements INodeCursor {
    private final Node node;

    SuccessorCursor(final Node thisNode) {
      super(thisNode);
      this.node = thisNode;
    }

    /**
     * Cursor positioning comes from OutEdgeCursor, but current returns the target node of the
     * current edge instead of the edge. edge() still gives the edge. Both need ok() to be true
     * first.
     */
    @Override
    public Object current() {
      return this.currentEdge.targetNode;
    }

    @Override
    public final Node node() {
      return this.currentEdge.targetNode;
    }
  }

  /**
   * A dedicated edge cursor implemented both as <code>IEdgeCursor</code>
   * and <code>INodeCursor</code>.
   * @see IEdgeCursor
   * @see INodeCursor
   */
  static class PredecessorCursor extends InEdgeCursor implements INodeCursor {
    private final Node node;

    PredecessorCursor(final Node thisNode) {
      super(thisNode);
      this.node = thisNode;
    }

    /**
     * current returns the source node of the current in-edge. It needs ok() to be true first.
     */
    @Override
    public Object current() {
      return this.currentEdge.sourceNode;
    }

    @Override
    public final Node node() {
      return this.currentEdge.sourceNode;
    }
  }

  /**
   * A dedicated edge cursor implemented both as <code>IEdgeCursor</code>
   * and <code>INodeCursor</code>.
   * @see IEdgeCursor
   * @see INodeCursor
   */
  static class NeighborCursor extends AllEdgeCursor implements INodeCursor {
    private final Node node;

    NeighborCursor(final Node thisNode) {
      super(thisNode);
      this.node = thisNode;
    }

    /**
     * current returns the end of the current edge opposite to the owning node. It needs ok() to be
     * true first.
     */
    @Override
    public Object current() {
      return this.currentEdge.opposite(this.node);
    }

    @Override
    public final Node node() {
      return this.currentEdge.opposite(this.node);
    }
  }

  /**
   * A dedicated edge cursor for in edges.
   * @see IEdgeCursor
   */
  static class InEdgeCursor implements IEdgeCursor {
    Edge currentEdge;
    private final Node node;

    InEdgeCursor(final Node thisNode) {
      this.node = thisNode;
      this.currentEdge = this.node.firstInEdge;
    }

    InEdgeCursor(final Node thisNode, final Edge ce) {
      this.node = thisNode;
      this.currentEdge = ce;
    }

    @Override
    public final boolean ok() {
      return (this.currentEdge != null);
    }

    /**
     * No bounds check is made: calling next or prev when ok() is false dereferences null.
     */
    @Override
    public final void next() {
      this.currentEdge = this.currentEdge.nextIn;
    }

    @Override
    public final void prev() {
      this.currentEdge = this.currentEdge.prevIn;
    }

    /**
     * Wraps to the head after the tail. On an empty list the cursor stays not ok.
     */
    @Override
    public final void cyclicNext() {
      this.next();
      if (this.currentEdge == null) {
        this.toFirst();
      }
    }

    @Override
    public final void cyclicPrev() {
      prev();
      if (this.currentEdge == null) {
        this.toLast();
      }
    }

    @Override
    public final void toFirst() {
      this.currentEdge = this.node.firstInEdge;
    }

    @Override
    public final void toLast() {
      this.currentEdge = this.node.lastInEdge;
    }

    @Override
    public final int size() {
      return this.node.inDegree;
    }

    @Override
    public Object current() {
      return this.currentEdge;
    }

    @Override
    public final Edge edge() {
      return this.currentEdge;
    }
  }

  /**
   * A dedicated edge cursor for out edges.
   * @see IEdgeCursor
   */
  static class OutEdgeCursor implements IEdgeCursor {
    Edge currentEdge;
    private final Node node;

    OutEdgeCursor(final Node thisNode) {
      this.node = thisNode;
      this.currentEdge = this.node.firstOutEdge;
    }

    OutEdgeCursor(final Node thisNode, final Edge currentEdge) {
      this.node = thisNode;
      this.currentEdge = currentEdge;
    }

    @Override
    public final boolean ok() {
      return (this.currentEdge != null);
    }

    /**
     * Steps along the out-list forward link and, like InEdgeCursor, needs ok() to be true first.
     */
    @Override
    public final void next() {
      this.currentEdge = this.currentEdge.nextOut;
    }

    @Override
    public final void prev() {
      this.currentEdge = this.currentEdge.prevOut;
    }

    @Override
    public final void cyclicNext() {
      this.next();
      if (this.currentEdge == null) {
        this.toFirst();
      }
    }

    @Override
    public final void cyclicPrev() {
      prev();
      if (this.currentEdge == null) {
        this.toLast();
      }
    }

    @Override
    public final void toFirst() {
      this.currentEdge = this.node.firstOutEdge;
    }

    @Override
    public final void toLast() {
      this.currentEdge = this.node.lastOutEdge;
    }

    @Override
    public final int size() {
      return this.node.outDegree;
    }

    @Override
    public Object current() {
      return this.currentEdge;
    }

    @Override
    public final Edge edge() {
      return this.currentEdge;
    }
  }

  /**
   * A dedicated edge cursor for both in and out edges. Traverses the outgoing
   * edges first and then the incoming edges.
   * @see IEdgeCursor
   */
  static class AllEdgeCursor implements IEdgeCursor {
    // true while the cursor is on the incoming edges
    boolean reversed;
    Edge currentEdge;
    private final Node node;

    /**
     * toFirst decides the starting phase: the first out-edge if there is one, otherwise the first
     * in-edge, with reversed set to match.
     */
    AllEdgeCursor(final Node thisNode) {
      this.node = thisNode;
      this.toFirst();
    }

    /**
     * When the out-list runs out, moving forward continues at the head of the in-list. Once there,
     * it follows in-list links until null.
     */
    @Override
    public final void next() {
      if (!this.reversed) {
        this.currentEdge = this.currentEdge.nextOut;
        if (this.currentEdge == null) {
          this.currentEdge = this.node.firstInEdge;
          this.reversed = true;
        }
        return;
      }
      this.currentEdge = this.currentEdge.nextIn;
    }

    /**
     * The reverse of next: stepping back past the first in-edge continues at the last out-edge.
     */
    @Override
    public final void prev() {
      if (this.reversed) {
        this.currentEdge = this.currentEdge.prevIn;
        if (this.currentEdge == null) {
          this.currentEdge = this.node.lastOutEdge;
          this.reversed = false;
        }
        return;
      }
      this.currentEdge = this.currentEdge.prevOut;
    }

    @Override
    public final void toFirst() {
      this.currentEdge = this.node.firstOutEdge;
      if (this.currentEdge == null) {
        this.currentEdge = this.node.firstInEdge;
        this.reversed = true;
      } else {
        this.reversed = false;
      }
    }

    /**
     * The last edge in this order is the last in-edge, or the last out-edge when there are no
     * incoming edges.
     */
    @Override
    public final void toLast() {
      this.currentEdge = this.node.lastInEdge;
      if (this.currentEdge == null) {
        this.currentEdge = this.node.lastOutEdge;
        this.reversed = false;
      } else {
        this.reversed = true;
      }
    }

    @Override
    public final boolean ok() {
      return (this.currentEdge != null);
    }

    /**
     * If the node has no edges at all, toFirst leaves the cursor not ok, so cycling does not loop.
     */
    @Override
    public final void cyclicNext() {
      this.next();
      if (!this.ok()) {
        this.toFirst();
      }
    }

    @Override
    public final void cyclicPrev() {
      this.prev();
      if (!this.ok()) {
        this.toLast();
      }
    }

    @Override
    public Object current() {
      return this.currentEdge;
    }

    @Override
    public final Edge edge() {
      return this.currentEdge;
    }

    @Override
    public final int size() {
      return this.node.degree();
    }
  }

  /**
   * Enumerable over the outgoing edges of a node.
   * @see java.util.Iterator
   */
  static final class OutEdgeEnumerable implements Enumerable<Edge>  {
    private final Node node;

    public OutEdgeEnumerable(final Node node) {
      this.node = node;
    }

    @Override
    public final com.syvoto.util.Enumerator<Edge> enumerator_2() {
      return new Enumerator(node);
    }

    /**
     * The wrapper runs over a fresh enumerator, so each call to iterator() starts again from the
     * head of the list.
     */
    @Override
    public Iterator<Edge> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }

    /**
     * Enumerator over the outgoing edges of a node.
     * @see java.util.Iterator
     */
    public static final class Enumerator implements com.syvoto.util.Enumerator<Edge>,
                                                    Iterator<Edge> {
      private final Node node;

      private Edge currentEdge;
      private boolean started;

      public Enumerator(final Node node) {
        this.node = node;
      }

      @Override
      public final void dispose() {
        currentEdge = null;
      }

      @Override
      public final boolean moveNext() {
        if (started) {
          currentEdge = currentEdge != null ? currentEdge.nextOutEdge() : null;
        } else {
          started = true;
          currentEdge = node.firstOutEdge;
        }
        return currentEdge != null;
      }

      @Override
      public final void reset() {
        started = false;
        currentEdge = null;
      }

      @Override
      public final Edge current() {
        return currentEdge;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Edge next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the incoming edges of a node.
   * @see java.util.Iterator
   */
  static final class InEdgeEnumerable implements Enumerable<Edge>  {
    private final Node node;

    public InEdgeEnumerable(final Node node) {
      this.node = node;
    }

    @Override
    public final com.syvoto.util.Enumerator<Edge> enumerator_2() {
      return new Enumerator(node);
    }

    @Override
    public Iterator<Edge> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }

    /**
     * Enumerator over the incoming edges of a node.
     * @see java.util.Iterator
     */
    public static final class Enumerator implements com.syvoto.util.Enumerator<Edge>, Iterator<Edge> {
      private final Node node;

      private Edge currentEdge;
      private boolean started;

      public Enumerator(final Node node) {
        this.node = node;
      }

      @Override
      public final void dispose() {
        currentEdge = null;
      }

      @Override
      public final boolean moveNext() {
        if (started) {
          currentEdge = currentEdge != null ? currentEdge.nextInEdge() : null;
        } else {
          started = true;
          currentEdge = node.firstInEdge;
        }
        return currentEdge != null;
      }

      @Override
      public final void reset() {
        started = false;
        currentEdge = null;
      }

      @Override
      public final Edge current() {
        return currentEdge;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Edge next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the incoming and then the outgoing edges of a node.
   * @see java.util.Iterator
   */
  static final class EdgeEnumerable implements Enumerable<Edge> {
    private final Node node;

    public EdgeEnumerable(final Node node) {
      this.node = node;
    }

    @Override
    public final com.syvoto.util.Enumerator<Edge> enumerator_2() {
      return new Enumerator(node);
    }

    public final Enumerator typedEnumerator() {
      return new Enumerator(node);
    }

    @Override
    public Iterator<Edge> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }

    /**
     * Enumerator over the incoming and then the outgoing edges of a node.
     * @see java.util.Iterator
     */
    public static final class Enumerator implements com.syvoto.util.Enumerator<Edge>, Iterator<Edge> {
      private final Node node;

      private boolean inEdgesPending = true;
      private com.syvoto.util.Enumerator<Edge> currentPhase;

      public Enumerator(final Node node) {
        this.node = node;
      }

      @Override
      public final void dispose() {
        if (currentPhase != null) {
          currentPhase.dispose();
          currentPhase = null;
        }
      }

      @Override
      public final boolean moveNext() {
        if (currentPhase == null) {
          if (inEdgesPending) {
            currentPhase = new InEdgeEnumerable.Enumerator(node);
          } else {
            return false;
          }
        }
        if (currentPhase.moveNext()) {
          return true;
        }
        if (inEdgesPending) {
          inEdgesPending = false;
          currentPhase = new OutEdgeEnumerable.Enumerator(node);
          return currentPhase.moveNext();
        } else {
          return false;
        }
      }

      @Override
      public final void reset() {
        if (currentPhase != null) {
          currentPhase.dispose();
          currentPhase = null;
        }
        inEdgesPending = true;
      }

      /**
       * Only valid after a moveNext that returned true.
       */
      @Override
      public final Edge current() {
        return currentPhase.current();
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Edge next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the source nodes of the incoming edges of a node.
   * @see java.util.Iterator
   */
  static final class SuccessorEnumerableImpl implements Enumerable<Node>  {
    private final Node node;

    public SuccessorEnumerableImpl(final Node node) {
      this.node = node;
    }

    @Override
    public final com.syvoto.util.Enumerator<Node> enumerator_2() {
      return new Enumerator(new InEdgeEnumerable.Enumerator(node));
    }

    public final Enumerator typedEnumerator() {
      return new Enumerator(new InEdgeEnumerable.Enumerator(node));
    }

    @Override
    public Iterator<Node> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }

    /**
     * Enumerator over the source nodes of the incoming edges of a node.
     * @see java.util.Iterator
     */
    public static final class Enumerator implements com.syvoto.util.Enumerator<Node>, Iterator<Node> {
      private final InEdgeEnumerable.Enumerator edgeEnumerator;

      public Enumerator(final InEdgeEnumerable.Enumerator edgeEnumerator) {
        this.edgeEnumerator = edgeEnumerator;
      }

      @Override
      public final void dispose() {
        edgeEnumerator.dispose();
      }

      @Override
      public final boolean moveNext() {
        return edgeEnumerator.moveNext();
      }

      @Override
      public final void reset() {
        edgeEnumerator.reset();
      }

      /**
       * Yields the source of the current in-edge, so a source joined by several parallel edges
       * appears once per edge.
       */
      @Override
      public final Node current() {
        return edgeEnumerator.current().sourceNode;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Node next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the target nodes of the outgoing edges of a node.
   * @see java.util.Iterator
   */
  static final class PredecessorEnumerableImpl implements Enumerable<Node>  {
    private final Node node;

    public PredecessorEnumerableImpl(final Node node) {
      this.node = node;
    }

    @Override
    public final com.syvoto.util.Enumerator<Node> enumerator_2() {
      return new Enumerator(new OutEdgeEnumerable.Enumerator(node));
    }

    public final Enumerator typedEnumerator() {
      return new Enumerator(new OutEdgeEnumerable.Enumerator(node));
    }

    @Override
    public Iterator<Node> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }

    /**
     * Enumerator over the target nodes of the outgoing edges of a node.
     * @see java.util.Iterator
     */
    public static final class Enumerator implements com.syvoto.util.Enumerator<Node>, Iterator<Node> {
      private final OutEdgeEnumerable.Enumerator edgeEnumerator;

      public Enumerator(final OutEdgeEnumerable.Enumerator edgeEnumerator) {
        this.edgeEnumerator = edgeEnumerator;
      }

      @Override
      public final void dispose() {
        edgeEnumerator.dispose();
      }

      @Override
      public final boolean moveNext() {
        return edgeEnumerator.moveNext();
      }

      @Override
      public final void reset() {
        edgeEnumerator.reset();
      }

      /**
       * Yields the target of the current out-edge, once per edge.
       */
      @Override
      public final Node current() {
        return edgeEnumerator.current().targetNode;
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Node next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Enumerable over the neighbor nodes of a node.
   * @see java.util.Iterator
   */
  static final class NeighborEnumerableImpl implements Enumerable<Node>  {
    private final Node node;

    public NeighborEnumerableImpl(final Node node) {
      this.node = node;
    }

    @Override
    public final com.syvoto.util.Enumerator<Node> enumerator_2() {
      return new Enumerator(new EdgeEnumerable.Enumerator(node), node);
    }

    public final Enumerator typedEnumerator() {
      return new Enumerator(new EdgeEnumerable.Enumerator(node), node);
    }

    @Override
    public Iterator<Node> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }

    /**
     * Enumerator over the neighbor nodes of a node.
     * @see java.util.Iterator
     */
    public static final class Enumerator implements com.syvoto.util.Enumerator<Node>, Iterator<Node> {
      private final EdgeEnumerable.Enumerator edgeEnumerator;
      private final Node node;

      public Enumerator(final EdgeEnumerable.Enumerator edgeEnumerator, final Node node) {
        this.edgeEnumerator = edgeEnumerator;
        this.node = node;
      }

      @Override
      public final void dispose() {
        edgeEnumerator.dispose();
      }

      @Override
      public final boolean moveNext() {
        return edgeEnumerator.moveNext();
      }

      @Override
      public final void reset() {
        edgeEnumerator.reset();
      }

      /**
       * Neighbours are yielded in in-edge then out-edge order, once per adjacent edge.
       */
      @Override
      public final Node current() {
        return edgeEnumerator.current().opposite(node);
      }

      public final Object currentObject() {
        return current();
      }

      private boolean peekStarted;
      private boolean peekResult;

      @Override
      public Node next() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          peekStarted = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peekStarted) {
          peekStarted = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }
}
