package com.syvoto.yfiles.algorithms;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A directed graph. Nodes and edges are kept in two doubly linked sequences; each node keeps its
 * outgoing and incoming edges in lists of its own.
 * <p>
 * Removed nodes and edges keep their links and data and can be put back with
 * {@link #reInsertNode(Node)} and {@link #reInsertEdge(Edge)}. Node and edge maps created by the
 * graph store their values in the data arrays of the elements.
 * </p>
 * @see Node
 * @see Edge
 */
public class Graph implements IGraphInterface {
  private GraphObject firstNode;
  private GraphObject lastNode;
  private int nodeCount;
  private GraphObject firstEdge;
  private GraphObject lastEdge;
  private int edgeCount;

  /** Whether the node indices are outdated; {@link #reindexNodes()} renews them. */
  boolean nodeIndicesDirty;
  /** Whether the edge indices are outdated; {@link #reindexEdges()} renews them. */
  boolean edgeIndicesDirty;

  private final MapIdRegistry nodeRegistry = new MapIdRegistry(0);
  private final MapIdRegistry edgeRegistry = new MapIdRegistry(0);
  private final Graph2 nodeObjects = new Graph2() {
    @Override
    public GraphObject firstObject() {
      return firstNode;
    }

    @Override
    public GraphObject nextObject(GraphObject obj) {
      return obj.next;
    }
  };
  private final Graph2 edgeObjects = new Graph2() {
    @Override
    public GraphObject firstObject() {
      return firstEdge;
    }

    @Override
    public GraphObject nextObject(GraphObject obj) {
      return obj.next;
    }
  };

  private final Map<Object, IDataProvider> dataProviders = new HashMap<Object, IDataProvider>();

  /**
   * Creates an empty graph.
   */
  public Graph() {
  }

  /**
   * Creates a new node and appends it to the node sequence.
   */
  public Node createNode() {
    final Node v = new Node(this, nodeRegistry.nextId);
    appendNode(v);
    return v;
  }

  /**
   * Registers a node that a subclass of {@link Node} has just constructed.
   */
  final void registerNode(final Node v) {
    v.attach(this, nodeRegistry.nextId);
    appendNode(v);
  }

  /**
   * Creates a new edge from <code>v</code> to <code>w</code>; it is appended to the out-list of
   * <code>v</code> and the in-list of <code>w</code>.
   */
  public Edge createEdge(final Node v, final Node w) {
    return createEdge(v, null, w, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
  }

  /**
   * Creates a new edge from <code>v</code> to <code>w</code>. It is inserted into the out-list of
   * <code>v</code> before or after <code>e1</code> and into the in-list of <code>w</code> before
   * or after <code>e2</code>; a <code>null</code> reference edge appends it.
   */
  public Edge createEdge(final Node v, final Edge e1, final Node w, final Edge e2,
                         final GraphElementInsertion d1, final GraphElementInsertion d2) {
    if (v.graph != this || w.graph != this) {
      throw new IllegalArgumentException("Nodes are not in this graph");
    }
    final Edge e = new Edge(this, edgeRegistry.nextId, v, w);
    v.insertOutEdge(e, e1, d1.value());
    w.insertInEdge(e, e2, d2.value());
    appendEdge(e);
    return e;
  }

  /**
   * Removes the node and all its edges from this graph.
   */
  public void removeNode(final Node v) {
    if (v.graph != this) {
      return;
    }
    while (v.firstOutEdge != null) {
      removeEdge(v.firstOutEdge);
    }
    while (v.firstInEdge != null) {
      removeEdge(v.firstInEdge);
    }
    unlink(v, true);
    --nodeCount;
    v.setGraph(null);
    nodeIndicesDirty = true;
  }

  /**
   * Removes the edge from this graph.
   */
  public void removeEdge(final Edge e) {
    if (e.graph != this) {
      return;
    }
    e.sourceNode.removeOutEdge(e);
    e.targetNode.removeInEdge(e);
    unlink(e, false);
    --edgeCount;
    e.graph = null;
    edgeIndicesDirty = true;
  }

  /**
   * Puts a node that was removed from this graph back; it is appended to the node sequence.
   */
  public void reInsertNode(final Node v) {
    if (v.graph != null) {
      throw new IllegalArgumentException("Node is in a graph");
    }
    v.setGraph(this);
    growData(v, nodeRegistry);
    appendNode(v);
  }

  /**
   * Puts an edge that was removed from this graph back; its end nodes must be in this graph. It
   * is appended to the edge lists of both end nodes.
   */
  public void reInsertEdge(final Edge e) {
    if (e.graph != null) {
      throw new IllegalArgumentException("Edge is in a graph");
    }
    if (e.sourceNode.graph != this || e.targetNode.graph != this) {
      throw new IllegalArgumentException("End nodes of the edge are not in this graph");
    }
    e.graph = this;
    e.sourceNode.appendOutEdge(e);
    e.targetNode.appendInEdge(e);
    growData(e, edgeRegistry);
    appendEdge(e);
  }

  /**
   * Takes the node and its edges out of this graph, like {@link #removeNode(Node)}; used where
   * elements are hidden for a while.
   */
  public void hide(final Node v) {
    removeNode(v);
  }

  /**
   * Takes the edge out of this graph, like {@link #removeEdge(Edge)}.
   */
  public void hide(final Edge e) {
    removeEdge(e);
  }

  /**
   * Puts a hidden node back, like {@link #reInsertNode(Node)}.
   */
  public void unhide(final Node v) {
    reInsertNode(v);
  }

  /**
   * Puts a hidden edge back, like {@link #reInsertEdge(Edge)}.
   */
  public void unhide(final Edge e) {
    reInsertEdge(e);
  }

  /**
   * Makes <code>newSource</code> and <code>newTarget</code> the end nodes of the edge; it is
   * appended to their edge lists.
   */
  public void changeEdge(final Edge e, final Node newSource, final Node newTarget) {
    changeEdge(e, newSource, null, GraphElementInsertion.AFTER,
        newTarget, null, GraphElementInsertion.AFTER);
  }

  /**
   * Moves the edge within the edge lists: its new source is the source of <code>e1</code> and it
   * goes before or after <code>e1</code> in that node's out-list; its new target is the target of
   * <code>e2</code> and it goes before or after <code>e2</code> in that node's in-list. A
   * <code>null</code> reference keeps the end node and appends the edge to its list.
   */
  public void changeEdge(final Edge e, final Edge e1, final Edge e2,
                         final GraphElementInsertion d1, final GraphElementInsertion d2) {
    changeEdge(e, e1 != null ? e1.sourceNode : e.sourceNode, e1, d1, e2 != null ? e2.targetNode : e.targetNode, e2, d2);
  }

  /**
   * Makes <code>newSource</code> and <code>newTarget</code> the end nodes of the edge. It is
   * inserted into the out-list of <code>newSource</code> before or after
   * <code>sourceReference</code> and into the in-list of <code>newTarget</code> before or after
   * <code>targetReference</code>; a <code>null</code> reference appends it. The edge must be in
   * this graph; a new end node may be hidden (an edge is led back to a hidden node before it is
   * hidden itself), but not in another graph.
   */
  public void changeEdge(final Edge e, final Node newSource, final Edge sourceReference,
                         final GraphElementInsertion sourceD, final Node newTarget,
                         final Edge targetReference, final GraphElementInsertion targetD) {
    if (e.graph != this || (newSource.graph != null && newSource.graph != this)
        || (newTarget.graph != null && newTarget.graph != this)) {
      throw new IllegalArgumentException("Edge or nodes are not in this graph");
    }
    if (sourceReference != e) {
      e.sourceNode.removeOutEdge(e);
      e.sourceNode = newSource;
      newSource.insertOutEdge(e, sourceReference, sourceD.value());
    }
    if (targetReference != e) {
      e.targetNode.removeInEdge(e);
      e.targetNode = newTarget;
      newTarget.insertInEdge(e, targetReference, targetD.value());
    }
  }

  /**
   * Swaps source and target of the edge.
   */
  public void reverseEdge(final Edge e) {
    changeEdge(e, e.targetNode, e.sourceNode);
  }

  /**
   * Whether the node belongs to this graph.
   */
  public final boolean contains(final Node v) {
    return v.graph == this;
  }

  /**
   * Whether the edge belongs to this graph.
   */
  public final boolean contains(final Edge e) {
    return e.graph == this;
  }

  /**
   * Whether this graph holds an edge from <code>source</code> to <code>target</code>.
   */
  public final boolean containsEdge(final Node source, final Node target) {
    return source.getEdgeTo(target) != null;
  }

  public final int nodeCount() {
    return nodeCount;
  }

  public final int edgeCount() {
    return edgeCount;
  }

  /**
   * Whether this graph has no nodes.
   */
  public final boolean isEmpty() {
    return nodeCount == 0;
  }

  /**
   * Returns the first node, or <code>null</code> if the graph is empty.
   */
  public final Node firstNode() {
    return (Node) firstNode;
  }

  /**
   * Returns the last node, or <code>null</code> if the graph is empty.
   */
  public final Node lastNode() {
    return (Node) lastNode;
  }

  /**
   * Returns the first edge, or <code>null</code> if the graph has no edges.
   */
  public final Edge firstEdge() {
    return (Edge) firstEdge;
  }

  /**
   * Returns the last edge, or <code>null</code> if the graph has no edges.
   */
  public final Edge lastEdge() {
    return (Edge) lastEdge;
  }

  /**
   * Moves the edge to the end of the edge sequence.
   */
  public void moveToLast(final Edge e) {
    unlink(e, false);
    --edgeCount;
    appendEdge(e);
    edgeIndicesDirty = true;
  }

  /**
   * Returns a cursor over the nodes of this graph.
   */
  public INodeCursor getNodeCursor() {
    return new NodeCursor(this);
  }

  /**
   * Returns a cursor over the edges of this graph.
   */
  public IEdgeCursor getEdgeCursor() {
    return new EdgeCursor(this);
  }

  @Override
  public Iterator nodeObjects() {
    return new ObjectIterator(firstNode);
  }

  @Override
  public Iterator edgeObjects() {
    return new ObjectIterator(firstEdge);
  }

  @Override
  public Object getSource(final Object edge) {
    return ((Edge) edge).source();
  }

  @Override
  public Object getTarget(final Object edge) {
    return ((Edge) edge).target();
  }

  /**
   * Returns the nodes in sequence order.
   */
  public Node[] getNodeArray() {
    final Node[] nodes = new Node[nodeCount];
    int i = 0;
    for (GraphObject v = firstNode; v != null; v = v.next) {
      nodes[i++] = (Node) v;
    }
    return nodes;
  }

  /**
   * Returns the edges in sequence order.
   */
  public Edge[] getEdgeArray() {
    final Edge[] edges = new Edge[edgeCount];
    int i = 0;
    for (GraphObject e = firstEdge; e != null; e = e.next) {
      edges[i++] = (Edge) e;
    }
    return edges;
  }

  /**
   * Sorts the in-lists of all nodes with <code>inComp</code> and their out-lists with
   * <code>outComp</code>; a <code>null</code> comparator leaves those lists alone.
   */
  public void sortEdges(final Comparator inComp, final Comparator outComp) {
    for (GraphObject v = firstNode; v != null; v = v.next) {
      if (inComp != null) {
        ((Node) v).sortInEdges(inComp);
      }
      if (outComp != null) {
        ((Node) v).sortOutEdges(outComp);
      }
    }
  }

  /**
   * Removes all nodes and edges.
   */
  public void clear() {
    while (lastNode != null) {
      removeNode((Node) lastNode);
    }
  }

  /**
   * Creates a map that holds data for the nodes of this graph.
   */
  public INodeMap createNodeMap() {
    return nodeRegistry.createNodeMap(nodeObjects, null);
  }

  /**
   * Creates a map that holds data for the edges of this graph.
   */
  public IEdgeMap createEdgeMap() {
    return edgeRegistry.createEdgeMap(edgeObjects, null);
  }

  /**
   * Releases a map that {@link #createNodeMap()} returned.
   */
  public void disposeNodeMap(final INodeMap map) {
    nodeRegistry.disposeNodeMap(map, nodeObjects);
  }

  /**
   * Releases a map that {@link #createEdgeMap()} returned.
   */
  public void disposeEdgeMap(final IEdgeMap map) {
    edgeRegistry.disposeEdgeMap(map, edgeObjects);
  }

  /**
   * Registers the data provider under <code>providerKey</code>, replacing any former one.
   */
  public void addDataProvider(final Object providerKey, final IDataProvider data) {
    dataProviders.put(providerKey, data);
  }

  /**
   * Unregisters the data provider registered under <code>providerKey</code>.
   */
  public void removeDataProvider(final Object providerKey) {
    dataProviders.remove(providerKey);
  }

  @Override
  public IDataProvider getDataProvider(final Object providerKey) {
    return dataProviders.get(providerKey);
  }

  /**
   * Renews the indices of the nodes after removals or moves.
   */
  final void reindexNodes() {
    int i = 0;
    for (GraphObject v = firstNode; v != null; v = v.next) {
      ((Node) v).indexValue = i++;
    }
    nodeIndicesDirty = false;
  }

  /**
   * Renews the indices of the edges after removals or moves.
   */
  final void reindexEdges() {
    int i = 0;
    for (GraphObject e = firstEdge; e != null; e = e.next) {
      ((Edge) e).indexValue = i++;
    }
    edgeIndicesDirty = false;
  }

  private void appendNode(final Node v) {
    v.previous = lastNode;
    v.next = null;
    if (lastNode != null) {
      lastNode.next = v;
    } else {
      firstNode = v;
    }
    lastNode = v;
    v.indexValue = nodeCount++;
  }

  private void appendEdge(final Edge e) {
    e.previous = lastEdge;
    e.next = null;
    if (lastEdge != null) {
      lastEdge.next = e;
    } else {
      firstEdge = e;
    }
    lastEdge = e;
    e.indexValue = edgeCount++;
  }

  /**
   * Takes the object out of the node or edge sequence. Its own links are kept, so that a cursor
   * standing on it can still move on.
   */
  private void unlink(final GraphObject obj, final boolean node) {
    if (obj.previous != null) {
      obj.previous.next = obj.next;
    } else if (node) {
      firstNode = obj.next;
    } else {
      firstEdge = obj.next;
    }
    if (obj.next != null) {
      obj.next.previous = obj.previous;
    } else if (node) {
      lastNode = obj.previous;
    } else {
      lastEdge = obj.previous;
    }
  }

  private static void growData(final GraphObject obj, final MapIdRegistry registry) {
    if (obj.data.length < registry.nextId) {
      registry.resizeData(obj, obj.data.length, registry.nextId);
    }
  }

  static final class NodeCursor implements INodeCursor {
    private final Graph graph;
    private GraphObject current;

    NodeCursor(final Graph graph) {
      this.graph = graph;
      this.current = graph.firstNode;
    }

    @Override
    public boolean ok() {
      return current != null;
    }

    @Override
    public void next() {
      current = current.next;
    }

    @Override
    public void prev() {
      current = current.previous;
    }

    @Override
    public void toFirst() {
      current = graph.firstNode;
    }

    @Override
    public void toLast() {
      current = graph.lastNode;
    }

    @Override
    public Object current() {
      return current;
    }

    @Override
    public int size() {
      return graph.nodeCount;
    }

    @Override
    public Node node() {
      return (Node) current;
    }

    @Override
    public void cyclicNext() {
      next();
      if (current == null) {
        toFirst();
      }
    }

    @Override
    public void cyclicPrev() {
      prev();
      if (current == null) {
        toLast();
      }
    }
  }

  static final class EdgeCursor implements IEdgeCursor {
    private final Graph graph;
    private GraphObject current;

    EdgeCursor(final Graph graph) {
      this.graph = graph;
      this.current = graph.firstEdge;
    }

    @Override
    public boolean ok() {
      return current != null;
    }

    @Override
    public void next() {
      current = current.next;
    }

    @Override
    public void prev() {
      current = current.previous;
    }

    @Override
    public void toFirst() {
      current = graph.firstEdge;
    }

    @Override
    public void toLast() {
      current = graph.lastEdge;
    }

    @Override
    public Object current() {
      return current;
    }

    @Override
    public int size() {
      return graph.edgeCount;
    }

    @Override
    public Edge edge() {
      return (Edge) current;
    }

    @Override
    public void cyclicNext() {
      next();
      if (current == null) {
        toFirst();
      }
    }

    @Override
    public void cyclicPrev() {
      prev();
      if (current == null) {
        toLast();
      }
    }
  }

  static final class ObjectIterator implements Iterator {
    private GraphObject next;

    ObjectIterator(final GraphObject first) {
      this.next = first;
    }

    @Override
    public boolean hasNext() {
      return next != null;
    }

    @Override
    public Object next() {
      if (next == null) {
        throw new NoSuchElementException();
      }
      final GraphObject obj = next;
      next = obj.next;
      return obj;
    }
  }
}
