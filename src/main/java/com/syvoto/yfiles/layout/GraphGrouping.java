/*
 * Reads the grouping of a graph from the providers under GroupingKeys (group flag, node id and
 * parent id) into a tree of nodes. The root of the tree stands for the graph itself and is
 * represented by null: top-level nodes have null as their parent. The tree and the set of edges are
 * taken once, in the constructor, so later changes to the graph or its providers are not seen, and
 * edges hidden later still count.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.HashMap;
import java.util.Map;

public class GraphGrouping {
  private Graph graph;
  private IDataProvider groupDp;
  private Map<Node, Node> parents;
  private Map<Node, NodeList> children;
  private NodeList topLevel;
  private EdgeList edges;

  public GraphGrouping(Graph graph) {
    this.graph = graph;
    this.groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    this.parents = new HashMap<Node, Node>();
    this.children = new HashMap<Node, NodeList>();
    this.topLevel = new NodeList();
    this.edges = new EdgeList(graph.getEdgeCursor());
    IDataProvider idDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider parentIdDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    Map<Object, Node> byId = new HashMap<Object, Node>();
    if (idDp != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Object id = idDp.get(nc.node());
        if (id != null) {
          byId.put(id, nc.node());
        }
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Object parentId = parentIdDp == null ? null : parentIdDp.get(node);
      Node parent = parentId == null ? null : byId.get(parentId);
      if (parent == node) {
        parent = null;
      }
      if (parent == null) {
        topLevel.add(node);
      } else {
        parents.put(node, parent);
        NodeList list = children.get(parent);
        if (list == null) {
          list = new NodeList();
          children.put(parent, list);
        }
        list.add(node);
      }
    }
  }

  /**
   * Tells whether the graph holds the three grouping providers.
   */
  public static boolean isGrouped(Graph graph) {
    return graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY) != null;
  }

  /**
   * Tells whether no node of the graph lies inside a group node.
   */
  public static boolean isFlat(Graph graph) {
    if (!isGrouped(graph)) {
      return true;
    }
    GraphGrouping grouping = new GraphGrouping(graph);
    boolean flat = grouping.parents.isEmpty();
    grouping.dispose();
    return flat;
  }

  /**
   * Returns the root of the tree, which stands for the graph: null.
   */
  public Node getRoot() {
    return null;
  }

  public Node getParent(Node node) {
    return parents.get(node);
  }

  /**
   * Returns a new list of the direct children of the group, or of the top-level nodes for the root.
   */
  public NodeList getChildren(Node group) {
    NodeList list = group == null ? topLevel : children.get(group);
    return list == null ? new NodeList() : new NodeList(list);
  }

  public boolean hasChildren(Node group) {
    NodeList list = group == null ? topLevel : children.get(group);
    return list != null && !list.isEmpty();
  }

  /**
   * Returns all nodes inside the group at any depth, each parent before its children.
   */
  public NodeList getDescendants(Node group) {
    NodeList result = new NodeList();
    addDescendants(group, result);
    return result;
  }

  private void addDescendants(Node group, NodeList result) {
    NodeList list = group == null ? topLevel : children.get(group);
    if (list == null) {
      return;
    }
    for (INodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
      result.add(nc.node());
      addDescendants(nc.node(), result);
    }
  }

  public boolean isGroupNode(Node node) {
    return groupDp != null && groupDp.getBool(node);
  }

  /**
   * Returns the node on the way from node up to the root whose parent is group: node itself or
   * one of its ancestors. Returns null if group is not an ancestor of node.
   */
  public Node getRepresentative(Node node, Node group) {
    Node current = node;
    while (current != null) {
      Node parent = parents.get(current);
      if (parent == group) {
        return current;
      }
      current = parent;
    }
    return null;
  }

  private boolean isInside(Node node, Node group) {
    for (Node current = parents.get(node); current != null; current = parents.get(current)) {
      if (current == group) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the edges that come from outside the group into one of its descendants.
   */
  public EdgeList getEdgesGoingIn(Node group) {
    EdgeList result = new EdgeList();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (isInside(e.target(), group) && !isInside(e.source(), group)) {
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Returns the edges that go from one of the group's descendants to outside the group.
   */
  public EdgeList getEdgesGoingOut(Node group) {
    EdgeList result = new EdgeList();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (isInside(e.source(), group) && !isInside(e.target(), group)) {
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Releases the tree; the instance must not be used afterwards.
   */
  public void dispose() {
    parents = null;
    children = null;
    topLevel = null;
    edges = null;
    groupDp = null;
    graph = null;
  }
}
