package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Set;

/**
 * Tells a group node placer where the nodes of a group lie when some of them stand for more than
 * themselves: their parent edges, offsets and own bounds.
 */
interface ChildOffsetProvider {
  /**
   * Returns whether the node has bounds of its own, given by
   * {@link #getBounds(LayoutGraph, Node, Node, TreeLayout.SubtreeShape, boolean, boolean, Set, INodeMap)}.
   */
  boolean hasOwnBounds(Node node);

  /**
   * Returns the offset of the node's labels from its location.
   */
  YPoint getOffset(Node node);

  /**
   * Returns the edge from the node's parent.
   */
  Edge getParentEdge(Node node);

  /**
   * Returns the bounds of the node relative to the shape of the given root, with its labels and
   * those of the edges to the nodes in <code>closed</code> where asked for.
   */
  YRectangle getBounds(LayoutGraph graph, Node node, Node root, TreeLayout.SubtreeShape rootShape,
                       boolean nodeLabels, boolean edgeLabels, Set closed, INodeMap shapes);
}
