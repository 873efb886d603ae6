/*
 * Lays out a tree by stacking each node's children either in a row to its lower right or in a
 * column below and to its right, chosen per node through the SUBTREE_ORIENTATION_DPKEY data
 * provider. doLayoutCore checks the graph is a tree, directs its edges away from a root and builds
 * a RootedTree. It then runs two recursive passes that share the graph, treeInfo and nodeSizes
 * fields: measureSubtree computes every subtree's bounding box, and placeSubtree moves the
 * children and sets one bend per edge. Measuring must finish before placing, because placement
 * advances by the child sizes stored in nodeSizes.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.GroupNodeHider;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.Comparator;

/**
 * A layout algorithm for trees.
 * The children of each node are placed below and to the right of it,
 * either stacked vertically or lined up horizontally.
 */
public class HVTreeLayouter  extends CanonicMultiStageLayouter {
  /**
   * A data provider key that specifies how the subtree induced by a node is placed.
   * Either {@link #HORIZONTAL_SUBTREE} or {@link #VERTICAL_SUBTREE}.
   */
  public static final Object SUBTREE_ORIENTATION_DPKEY = "y.layout.tree.HVTreeLayouter.SUBTREE_ORIENTATION";
 
   /**
   * Places a node's subtree horizontally.
   */
  public static final Object HORIZONTAL_SUBTREE = "y.layout.tree.HVTreeLayouter.HORIZONTAL_SUBTREE";
  
  /**
   * Places a node's subtree vertically.
   */  
  public static final Object VERTICAL_SUBTREE = "y.layout.tree.HVTreeLayouter.VERTICAL_SUBTREE";
  
  
  /**
   * Gap between a node and the children to its right, and between neighbouring subtrees in a row;
   * it is also counted into measured widths.
   */
  private double horizontalSpace = 10.0; 
  /**
   * Gap between a node and the children below it, and between stacked subtrees in a column; it is
   * also counted into measured heights.
   */
  private double verticalSpace = 10.0;
  
  /**
   * Creates a new instance of HVTreeLayouter.
   */
  public HVTreeLayouter() {
    // With hiding of empty group nodes turned off, empty group nodes are not hidden by that stage
    // and so stay in the graph during the core layout.
    ILayoutStage groupNodeHider = getGroupNodeHider();
    if (groupNodeHider instanceof GroupNodeHider) {
      ((GroupNodeHider)groupNodeHider).setHidingEmptyGroupNodes(false);
    }
  }
  
  /**
   * Returns the desired horizontal distance between nodes and bends.
   */
  public double getHorizontalSpace() {
    return horizontalSpace;
  }

  /**
   * Specifies the desired horizontal distance between nodes and bends.
   * Default is 10.0
   * @param horizontalSpace the horizontal distance between all nodes and bends
   */
  public void setHorizontalSpace(double horizontalSpace) {
    this.horizontalSpace = horizontalSpace;
  }

  /**
   * Returns the desired vertical distance between nodes and bends.
   */
  public double getVerticalSpace() {
    return verticalSpace;
  }

  /**
   * Specifies the desired vertical distance between nodes and bends.
   * Default is 10.0
   * @param verticalSpace the vertical distance between all nodes and bends
   */
  public void setVerticalSpace(double verticalSpace) {
    this.verticalSpace = verticalSpace;
  }
  

  @Override
  public void doLayoutCore(LayoutGraph graph) {
    // The tree check comes first because directTree and RootedTree below rely on the graph being a
    // tree.
    if (!Trees.isTree(graph)) {
      throw new InvalidGraphStructureException("Graph is not a tree");
    }

    // Existing bends are cleared so each edge ends up with only the single bend added during
    // placement.
    LayoutTool.resetPaths(graph);

    // The graph is kept in a field because isVerticalRoot, isHorizontalRoot and the measure and
    // place helpers read it rather than taking it as a parameter.
    this.graph = graph;

    // Edges are turned to point away from the root so successor and out-edge cursors yield
    // children; the returned list records which edges were turned.
    EdgeList reversedEdges = Trees.directTree(graph);
    treeInfo = new RootedTree(graph);
    Node root = treeInfo.getRoot();
    nodeSizes = graph.createNodeMap();

    // The root is never moved: placement works outward from its current location, so the whole
    // drawing hangs off the root's position.
    measureSubtree(root);
    placeSubtree(root);
    // The size map is only needed between the two passes and is released right after placement.
    graph.disposeNodeMap(nodeSizes);

    //undo direction changes
    while (!reversedEdges.isEmpty()) {
      // Edges that directTree turned around have their layouts reversed here so the path matches
      // the edge's direction after it is restored.
      Edge reversedEdge = reversedEdges.popEdge();
      graph.reverseEdge(reversedEdge);
      IEdgeLayout el = graph.getLayout(reversedEdge);
      LayoutTool.reverseEdgeLayout(el);
    }
  }
  

  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    return Trees.isTree(graph);
  }


  /**
   * Returns true if the node's subtree should be placed vertically.
   */
  protected boolean isVerticalRoot(Node node) {
    IDataProvider odp = graph.getDataProvider(SUBTREE_ORIENTATION_DPKEY);
    if (odp == null) {
      return false;
    }
    // The comparison is by reference, so only the VERTICAL_SUBTREE constant itself selects
    // vertical placement, not an equal string.
    return odp.get(node) == VERTICAL_SUBTREE;
  }


  /**
   * Returns true if the node's subtree should be placed horizontally.
   */
  protected boolean isHorizontalRoot(Node node) {
    IDataProvider odp = graph.getDataProvider(SUBTREE_ORIENTATION_DPKEY);
    if (odp == null) {
      // Without a data provider every node counts as horizontal, so the default layout places all
      // children in rows.
      return true;
    }
    return odp.get(node) != VERTICAL_SUBTREE;
  }





  /*
   * Recursive function to place the children of node and their subtrees.
   */

  void placeSubtree(Node node) {
    // The vertical check wins, so a node is placed horizontally only when it is not marked
    // vertical.
    if (isVerticalRoot(node)) {
      placeVerticalChildren(node);
    } else if (isHorizontalRoot(node)) {
      placeHorizontalChildren(node);
    }
  }

  /*
   * Recursive function to measure the size of the bounding box of the
   * rectangle that contains the nodes in the subtree induced by node.
   */
  void measureSubtree(Node node) {
    if (isVerticalRoot(node)) {
      this.measureVerticalSubtree(node);
    } else if (isHorizontalRoot(node)) {
      this.measureHorizontalSubtree(node);
    }
  }


  /**
   * Example with horizontalSpace and verticalSpace of 10: a 30x20 node with child subtrees of
   * 40x60 and 50x20 gets width 30 + (40+10) + (50+10) = 140 and height 20 + 10 + 60 = 90.
   */
  void measureHorizontalSubtree(Node node) {
    NodeSize nodeSize = new NodeSize();
    nodeSize.width = graph.getWidth(node);
    nodeSize.height = graph.getHeight(node);
    nodeSizes.set(node, nodeSize);

    if (!treeInfo.isLeaf(node)) {
      double maxChildHeight = 0.0;
      double sumChildWidth = 0.0;
      // getSuccessors may reorder the out edges with the comparator; placement later walks the out
      // edges directly and so follows the order set here.
      INodeCursor children = getSuccessors(node);

      while (children.ok()) {
        Node child = children.node();
        measureSubtree(child);
        NodeSize childNodeSize = (NodeSize) nodeSizes.get(child);

        maxChildHeight = Math.max(maxChildHeight, childNodeSize.height);
        // Each child adds its width plus one gap, which matches placement, where every child
        // begins one gap to the right of the previous one.
        sumChildWidth += childNodeSize.width + horizontalSpace;
        children.next();
      }

      nodeSize.height = nodeSize.height + verticalSpace + maxChildHeight;
      nodeSize.width += sumChildWidth;
    }
  }

  void measureVerticalSubtree(Node node) {
    NodeSize nodeSize = new NodeSize();
    nodeSize.width = graph.getWidth(node);
    nodeSize.height = graph.getHeight(node);
    nodeSizes.set(node, nodeSize);

    if (!treeInfo.isLeaf(node)) {
      double maxChildWidth = 0.0;
      double sumChildHeight = 0.0;
      INodeCursor children = getSuccessors(node);

      while (children.ok()) {
        Node child = children.node();
        measureSubtree(child);
        NodeSize childNodeSize = (NodeSize) nodeSizes.get(child);

        maxChildWidth = Math.max(maxChildWidth, childNodeSize.width);
        sumChildHeight += childNodeSize.height + verticalSpace;
        children.next();
      }

      // The mirror of the horizontal case: width takes the widest child plus one gap, and height
      // adds each child's height plus one gap, stacked below the node.
      nodeSize.width = nodeSize.width + horizontalSpace + maxChildWidth;
      nodeSize.height += sumChildHeight;
    }
  }

  /**
   * This method may be overridden by subclasses.
   * This implementation returns the successor cursor that is sorted with
   * regard to the specified comparator.
   * If the comparator is <code>null</code>, i.e. there is no specified order,
   * the default order is returned.
   * @param node the node for which a cursor to the successors is required
   */
  protected INodeCursor getSuccessors(Node node) {
    // Sorting changes the node's out-edge order in the graph itself, so the order also applies to
    // every later traversal of those edges.
    if (comparator != null) {
      node.sortOutEdges(comparator);
    }
    return node.getSuccessorCursor();
  }

  /**
   * A comparator that imposes an order on the children.
   * If the value is <code>null</code> the order is not specified.
   */
  private Comparator comparator;


  /**
   * Returns the comparator that specifies an order on the children nodes.
   * The method may return <code>null</code> which means that the order
   * is not specified and the graph structure itselfs defines the order of the children.
   */
  public Comparator getComparator() {
    return comparator;
  }

  /**
   * Specifies the comparator used to impose an order on the children nodes
   * of each node in the tree. The comparator may be <code>null</code> this means the 
   * order is not specified and thus defined by the graph.
   */
  public void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }

  /*
   * Layout vertically.
   * Precondition: node is placed at its final position
   */

  void placeVerticalChildren(Node node) {
    NodeSize nodeSize = (NodeSize) nodeSizes.get(node);

    // Children start one vertical gap below the node's bottom edge and one horizontal gap right of
    // its right edge.
    double originYNext = graph.getY(node) + graph.getHeight(node) + verticalSpace;
    double originXNext = graph.getX(node) + graph.getWidth(node) + horizontalSpace;
    IEdgeCursor cursor = node.getOutEdgeCursor();

    //place children
    while (cursor.ok()) {
      Edge edge = cursor.edge();
      Node child = edge.target();
      NodeSize childNodeSize = (NodeSize) nodeSizes.get(child);

      graph.setLocation(child, originXNext, originYNext);
      // The next child goes below this child's whole measured subtree, so neighbouring subtrees in
      // the column cannot overlap.
      originYNext += childNodeSize.height + verticalSpace;

      // The child is positioned before the recursion, which meets the requirement that a node is
      // already at its final position when its children are placed.
      placeSubtree(child);

      IEdgeLayout el = graph.getLayout(edge);
      el.clearPoints();
      // The bend at the parent's center x and the child's center y makes the edge drop straight
      // down from the parent and then run right into the child.
      el.addPoint(graph.getCenterX(node), graph.getCenterY(child));

      cursor.next();
    }

  }

  void placeHorizontalChildren(Node node) {
    NodeSize nodeSize = (NodeSize) nodeSizes.get(node);

    double originYNext = graph.getY(node) + graph.getHeight(node) + verticalSpace;
    double originXNext = graph.getX(node) + graph.getWidth(node) + horizontalSpace;
    IEdgeCursor cursor = node.getOutEdgeCursor();

    //place children
    while (cursor.ok()) {
      Edge edge = cursor.edge();
      Node child = edge.target();
      NodeSize childNodeSize = (NodeSize) nodeSizes.get(child);

      graph.setLocation(child, originXNext, originYNext);
      // Example: with the node at x 0, width 30 and a space of 10, the first child is at x 40; if
      // its subtree is 50 wide, the next child is at x 100.
      originXNext += childNodeSize.width + horizontalSpace;

      placeSubtree(child);

      IEdgeLayout el = graph.getLayout(edge);
      el.clearPoints();
      // The bend at the child's center x and the parent's center y makes the edge run right from
      // the parent and then drop down into the child.
      el.addPoint(graph.getCenterX(child), graph.getCenterY(node));

      cursor.next();
    }

  }

  /**
   * The size of the subtree induced by each node.
   */
  private INodeMap nodeSizes;
  /**
   * Rooted view of the directed tree, built in doLayoutCore; it supplies the root and the leaf
   * tests used during measuring.
   */
  private RootedTree treeInfo;
  protected LayoutGraph graph;

  /**
   * The width and height hold the bounding box of the node's whole subtree as set by the measure
   * pass, not only the node's own size.
   */
  static class NodeSize {
    public double width;
    public double height;
    public double xOffset;
    public double yOffset;
  }

}
