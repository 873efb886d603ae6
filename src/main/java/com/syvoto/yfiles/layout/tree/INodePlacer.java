package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the children of a node of a tree.
 * <p/>
 * The older and the newer layouter name the placement and the processor differently; each name
 * hands on to the other by default, so a placer implements one of them.
 */
public interface INodePlacer {
  /**
   * Stores, for each child of the given node, the {@link ParentConnectorDirection#value()} of the
   * side where the child's subtree is to be connected, as a byte keyed by the child node.
   */
  void determineChildConnectors(Node root, IDataMap childConnectors);

  /**
   * Places the already placed subtrees of the children of the given node around it and returns the
   * shape of the node's whole subtree. <code>nodeShapes</code> holds the shape of the node alone,
   * <code>subtreeShapes</code> the shapes of the children's subtrees; the edge to the parent
   * connects at the given side.
   */
  default TreeLayout.SubtreeShape placeSubtree(IDataProvider nodeShapes, IDataProvider subtreeShapes, LayoutGraph graph, Node root, ParentConnectorDirection direction) {
    return placeGenericSubtree(nodeShapes, subtreeShapes, graph, root, direction);
  }

  /**
   * The placement as the {@link GenericTreeLayouter} calls it; see
   * {@link #placeSubtree(IDataProvider, IDataProvider, LayoutGraph, Node, ParentConnectorDirection)}.
   */
  default GenericTreeLayouter.SubtreeShape placeGenericSubtree(IDataProvider nodeShapes, IDataProvider subtreeShapes, LayoutGraph graph, Node root, ParentConnectorDirection direction) {
    return placeSubtree(nodeShapes, subtreeShapes, graph, root, direction);
  }

  /**
   * Returns a processor that prepares the subtree of the given node before the placement, or
   * <code>null</code>.
   */
  default IProcessor createProcessor(TreeLayout layout, LayoutGraph graph, Node root) {
    return createProcessor((GenericTreeLayouter) layout, graph, root);
  }

  /**
   * The processor as the {@link GenericTreeLayouter} asks for it; none by default.
   */
  default IProcessor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root) {
    return null;
  }
}
