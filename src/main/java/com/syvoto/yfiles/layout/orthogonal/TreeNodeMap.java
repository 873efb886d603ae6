/*
 * Holds a HashMap from hierarchy nodes to data objects for one NodeHierarchy. populate fills it by
 * walking the hierarchy with a visitor that asks a factory for one object per visited node. Items
 * that were bound to the map use it to navigate from element to element. getRoot returns the
 * object stored for the hierarchy root, so it returns null until populate or put has stored one.
 */
package com.syvoto.yfiles.layout.orthogonal;

import java.util.HashMap;
import java.util.Map;

/**
 * This class offers a simple mapping from {@link HierarchyNode} objects to associated data objects
 * as well as a method that creates such data objects for the nodes of a {@link NodeHierarchy}.
 * 
 */
class TreeNodeMap implements TreeSource {
  private Map<Object, Object> values;

  protected NodeHierarchy graph;

  public TreeNodeMap(NodeHierarchy tree) {
    super();
    this.graph = tree;
    // Keys are matched with the node objects' equals and hashCode; a put on a key that is already
    // present replaces its value.
    values = new HashMap<>();
  }

  public void clear() {
    values.clear();
  }

  public NodeHierarchy getGraph() {
    return graph;
  }

  @Override
  public TreeNode getRoot() {
    return (TreeNode) get(graph.getRoot());
  }

  /**
   * Populates a private mapping of the nodes in the associated hierarchy ({@link HierarchyNode}
   * objects) with objects created by the given factory.
   * 
   */
  public void populate(TreeNodeDataFactory factory) {
    TreeNodeMap.TreeNodeDataGenerator dg = new TreeNodeMap.TreeNodeDataGenerator(this, factory);
    // The map is not cleared first: nodes visited again get a fresh object that replaces the old
    // one, and entries for other nodes remain.
    TreeTraversal.walkHierarchy(dg, graph);
  }

  /**
   * Populates the map like {@link #populate(TreeNodeDataFactory)}, with objects created by the
   * given factory.
   */
  public void fillData(final NodeDataFactory factory) {
    populate(new TreeNodeDataFactory() {
      @Override
      public Object create() {
        return factory.createNodeData();
      }
    });
  }

  public void put(HierarchyNode node, Object val) {
    values.put(node, val);
  }

  public Object get(HierarchyNode node) {
    return values.get(node);
  }

  /**
   * A {@link TreeVisitor} implementation intended for use with
   * {@link TreeNodeMap#populate(TreeNodeDataFactory)}.
   * 
   * This implementation creates a data object for each visited {@link HierarchyNode} and puts it
   * in the map of the given {@link TreeNodeMap}. Objects of type {@link TreeNodeBinding} are bound
   * to the visited node and the map.
   * 
   */
  protected static class TreeNodeDataGenerator implements TreeVisitor {

    public TreeNodeDataGenerator(TreeNodeMap map, TreeNodeDataFactory factory) {
      super();
      this.map = map;
      this.factory = factory;
    }

    private TreeNodeDataFactory factory;

    private final TreeNodeMap map;

    @Override
    public void action(TreeNode node) {
      // The cast relies on walkHierarchy handing HierarchyNode objects to the visitor.
      HierarchyNode n = (HierarchyNode) node;
      Object result = factory.create();
      map.put(n, result);
      // Only TreeNodeBinding results are wired back to their node and this map; other objects are
      // stored without change.
      if (result instanceof TreeNodeBinding) {
        TreeNodeBinding tn = (TreeNodeBinding) result;
        tn.setNode(n);
        tn.setTreeMap(map);
      }
    }
  }
}
