package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.Comparator;

/**
 * Layouter for rooted trees that places subtrees side by side based on their contours.
 */
class ClassicTreeLayouter
        extends CanonicMultiStageLayouter {

    private static final boolean debugMode = false;

    private RootedTree rootedTree;
    private LayoutGraph layoutGraph;

    private double siblingDistance = 20;
    private double layerDistance = 40;
    private Comparator childComparator;

    /**
     * Holds one TreeInfo per node. It is only valid during doLayoutCore and is disposed at its
     * end.
     */
    private INodeMap treeInfoMap;

    private int rootPlacement = 0;
    private int edgeStyle = 0;

    /**
     * Edge-style constant for drawing tree edges as lines.
     */
    public static final int EDGE_STYLE_NONE = 0;
    /**
     * Edge-style constant for attaching tree edges to the bottom center
     * of the parent node and the top center of the child node.
     */
    public static final int EDGE_STYLE_VERTICAL = 1;
    /**
     * Edge-style constant for drawing tree edges such that they
     * start distributed along the bottom of the parent node and end
     * at the top center of their child nodes.
     */
    public static final int EDGE_STYLE_DISTRIBUTED = 2;

    /**
     * Placement constant for adding no extra bends to the tree edges.
     */
    public static final int ROOT_PLACEMENT_NONE = 0;
    /**
     * Placement constant for routing the out-edges of nodes with
     * several children with bends between the layers.
     */
    public static final int ROOT_PLACEMENT_CENTER = 1;

    /**
     * Instantiates a new tree layouter.
     */
    public ClassicTreeLayouter() {
        childComparator = new XCoordComparator();
    }

    /**
     * Obtains the comparator used to sort the child nodes of a parent node
     * before the geometric layout is computed.
     * @return the comparator used to sort the child nodes or null if the child node
     * order should be left unchanged.
     */
    public Comparator getChildComparator() {
        return childComparator;
    }

    /**
     * Sets the comparator used to sort the child nodes of a parent node
     * before the geometric layout is computed.
     * @param childComparator the comparator used to sort the child nodes or null if the child node
     * order should be left unchanged.
     */
    public void setChildComparator(Comparator childComparator) {
        this.childComparator = childComparator;
    }

    /**
     * Gets the style used for rendering the edges.
     * @return the style used for rendering the edges. One of the static EDGE_STYLE_*
     * constants.
     */
    public int getEdgeStyle() {
        return edgeStyle;
    }

    /**
     * Sets the style used for rendering the edges.
     * @param edgeStyle the style used for rendering the edges. One of the static EDGE_STYLE_*
     * constants.
     * @see #EDGE_STYLE_NONE
     * @see #EDGE_STYLE_VERTICAL
     * @see #EDGE_STYLE_DISTRIBUTED
     */
    public void setEdgeStyle(int edgeStyle) {
        this.edgeStyle = edgeStyle;
    }

    /**
     * Gets the placement of the root node. 
     * @return the placement of the root node. One of the ROOT_PLACEMENT_*
     * constants.
     * @see #ROOT_PLACEMENT_CENTER
     * @see #ROOT_PLACEMENT_NONE
     */
    public int getRootPlacement() {
        return rootPlacement;
    }

    /**
     * Sets the placement of the root node.
     * @param rootPlacement the placement of the root node. One of the ROOT_PLACEMENT_*
     * constants.
     * @see #ROOT_PLACEMENT_CENTER
     * @see #ROOT_PLACEMENT_NONE
     */
    public void setRootPlacement(int rootPlacement) {
        this.rootPlacement = rootPlacement;
    }

    /**
     * Gets the minimum distance between nodes on the same layer.
     * @return the minimum distance between nodes on the same layer.
     */
    public double getSiblingDistance() {
        return siblingDistance;
    }

    /**
     * Sets the minimum distance between nodes on the same layer.
     * @param siblingDistance the minimum distance between nodes on the same layer.
     */
    public void setSiblingDistance(double siblingDistance) {
        this.siblingDistance = siblingDistance;
    }

    /**
     * Gets the minimum distance between nodes on successive layers.
     * @return the minimum distance between nodes on successive layers.
     */
    public double getLayerDistance() {
        return layerDistance;
    }

    /**
     * Sets the minimum distance between nodes on successive layers.
     * @param layerDistance the minimum distance between nodes on successive layers.
     */
    public void setLayerDistance(double layerDistance) {
        this.layerDistance = layerDistance;
    }

    /**
     * Sets the minimum distance between nodes on the same layer; same as
     * {@link #setSiblingDistance(double)}.
     */
    public void setNodeDistance(double nodeDistance) {
        setSiblingDistance(nodeDistance);
    }

    /**
     * Sets the routing by the value of an {@link EdgeLayoutStyle}: plain edges get no bends,
     * orthogonal ones the bends of {@link #ROOT_PLACEMENT_CENTER}.
     */
    public void setLayoutStyleValue(int layoutStyle) {
        setRootPlacement(layoutStyle == EdgeLayoutStyle.ORTHOGONAL.value() ? ROOT_PLACEMENT_CENTER : ROOT_PLACEMENT_NONE);
    }

    /**
     * Sets where edges end by the value of a {@link PortStyle}: at the node centers, at the middle
     * of the facing borders, or spread along the parent's border.
     */
    public void setPortStyleValue(int portStyle) {
        setEdgeStyle(portStyle == PortStyle.BORDER_DISTRIBUTED.value() ? EDGE_STYLE_DISTRIBUTED
            : portStyle == PortStyle.BORDER_CENTER.value() ? EDGE_STYLE_VERTICAL : EDGE_STYLE_NONE);
    }

    public boolean canLayoutCore(LayoutGraph graph) {
        return Trees.isTree(graph);
    }

    public void doLayoutCore(LayoutGraph layoutGraph) {
        // Non-trees are rejected here too, since the contour code assumes each node has exactly
        // one parent.
        if (!canLayoutCore(layoutGraph)) {
            throw new InvalidGraphStructureException("Graph is not a tree");
        }

        // Edges are reversed as needed so every edge points away from the root. Successor cursors,
        // outDegree and the source/target ports below depend on that. The reversed edges are
        // restored at the end.
        EdgeList reverseEdges = Trees.directTree(layoutGraph);
        this.layoutGraph = layoutGraph;

        rootedTree = new RootedTree(layoutGraph);

        // The centered root placement appends bends to each edge's existing point list, so paths
        // are reset first.
        LayoutTool.resetPaths(layoutGraph);

        // create nodemap for the treeInfo objects
        treeInfoMap = layoutGraph.createNodeMap();

        // An empty graph has no root. Nothing is placed, but reversed edges are still restored and
        // the node map disposed.
        if (!layoutGraph.isEmpty()) {
            sortChildEdges();
            // compute the contour for subtrees recursively.
            // after the method has finished, the treeInfoMap contains valid
            // entries for each node. they hold the relative position of the subtree
            // to the node.
            computeContour(rootedTree.getRoot());

            // place the root node at x = 0 and shift all subtrees relative to their parents.
            centerRoot(rootedTree);

            //translate all nodes to the correct layer
            assignLevelCoordinates(rootedTree);
        }

        while (!reverseEdges.isEmpty()) {
            Edge edge = reverseEdges.popEdge();
            // The geometry is flipped along with the edge, so the computed route keeps its shape
            // for the original direction.
            LayoutTool.reverseEdgeLayout(layoutGraph.getLayout(edge));
            layoutGraph.reverseEdge(edge);
        }
        layoutGraph.disposeNodeMap(treeInfoMap);
    }

    /**
     * Out-edge order fixes the left-to-right child order used by the contour merge, the level
     * lists and the distributed ports, so this must run before computeContour. A null comparator
     * keeps the existing order.
     */
    private final void sortChildEdges() {
        if (childComparator != null) {
            for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
                nc.node().sortOutEdges(childComparator);
            }
        }
    }

    private final void collectLevelHeights(double[] heights, int layer, Node node) {
        heights[layer] = Math.max(heights[layer], layoutGraph.getHeight(node));
        for (INodeCursor nc = node.getSuccessorCursor(); nc.ok(); nc.next()) {
            collectLevelHeights(heights, layer + 1, nc.node());
        }
    }

    private final void assignLevelCoordinates(RootedTree rootedTree) {
        YList[] levels = buildLevelLists(rootedTree);

        double[] heights = new double[levels.length];
        for (int i = 0; i < levels.length; i++) {
            YList list = levels[i];
            double height = 0;
            for (ICursor c = list.cursor(); c.ok(); c.next()) {
                Node node = (Node) c.current();
                height = Math.max(height, layoutGraph.getHeight(node));
            }
            heights[i] = height;
        }

        // Starting one gap above zero puts the bottom of level 0 at heights[0]. Each level spans
        // heights[i] and its nodes are centered in it: heights 30 and 50 with layerDistance 40
        // give centers 15 and 95.
        double currentY = -layerDistance;
        for (int i = 0; i < levels.length; i++) {
            currentY += layerDistance + heights[i];

            YList list = levels[i];
            for (ICursor c = list.cursor(); c.ok(); c.next()) {
                Node node = (Node) c.current();
                layoutGraph.setCenter(node, layoutGraph.getCenterX(node), currentY - heights[i] / 2);
            }
        }

        if (edgeStyle == EDGE_STYLE_VERTICAL) {
            for (IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();

                INodeLayout parentNodeLayout = layoutGraph.getNodeLayout(e.source());
                // Deeper levels get larger y, so positive y points downward and this is the bottom
                // center.
                layoutGraph.setSourcePointRel(e, new YPoint(0, parentNodeLayout.getHeight() / 2));

                INodeLayout childNodeLayout = layoutGraph.getNodeLayout(e.target());
                layoutGraph.setTargetPointRel(e, new YPoint(0, -childNodeLayout.getHeight() / 2));
            }
        } else if (edgeStyle == EDGE_STYLE_DISTRIBUTED) {
            for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                if (node.outDegree() > 0) {
                    // Out-edges get equal slots across the parent's width, in out-edge order:
                    // width 60 and three children give offsets -20, 0 and 20.
                    double dist = layoutGraph.getWidth(node) / node.outDegree();
                    double offset = -layoutGraph.getWidth(node) / 2 + dist / 2;

                    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge(), offset += dist) {
                        layoutGraph.setSourcePointRel(e, new YPoint(offset, layoutGraph.getHeight(node) / 2));
                        layoutGraph.setTargetPointRel(e, new YPoint(0, -layoutGraph.getHeight(e.target()) / 2));
                    }
                }
            }
        }

        // with centered root placement, the out-edges of nodes with several
        // children get two bends in the gap below the node's layer
        if (rootPlacement == ROOT_PLACEMENT_CENTER) {
            // y tracks the bottom of level i; adding layerDistance makes it the top of level i+1.
            // The bends sit layerDistance / 2.5 above that top, e.g. 16 with a gap of 40. The last
            // level has no children, hence n = length - 1.
            double y = heights[0];
            for (int i = 0, n = levels.length -1; i < n; i++) {
                YList list = levels[i];
                y += layerDistance;
                for (ICursor c = list.cursor(); c.ok(); c.next()) {
                    Node node = (Node) c.current();
                    // A single child is already centered below its parent, so its edge gets no
                    // bends.
                    if (node.outDegree() <= 1) {
                        continue;
                    }
                    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
                        YList points = layoutGraph.getPointList(ec.edge());
                        // This runs after the ports are set, so both bends share the ports' x,
                        // giving vertical, horizontal, vertical segments.
                        points.add(new YPoint(layoutGraph.getSourcePointAbs(ec.edge()).getX(), 
                                    y - layerDistance / 2.5));
                        points.add(new YPoint(layoutGraph.getTargetPointAbs(ec.edge()).getX(), 
                                y - layerDistance / 2.5));
                        layoutGraph.setPoints(ec.edge(), points);
                    }
                }
                y += heights[i + 1];
            }
        }
    }

    private final YList[] buildLevelLists(RootedTree rootedTree) {
        YList[] levels = new YList[rootedTree.getLevelCount()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new YList();
        }
        rootedTree.getRoot();
        addToLevelLists(rootedTree.getRoot(), 0, levels);
        return levels;
    }

    private final void addToLevelLists(Node node, int layer, YList[] levels) {
        // Filled depth-first in out-edge order, so each level list runs left to right.
        levels[layer].addLast(node);
        for (INodeCursor nc = node.getSuccessorCursor(); nc.ok(); nc.next()) {
            addToLevelLists(nc.node(), layer + 1, levels);
        }
    }

    private final void centerRoot(RootedTree rootedTree) {
        Node root = rootedTree.getRoot();
        // Only x is set here; y is assigned later from the level heights. Offsets are final only
        // after computeContour has returned for the whole tree.
        layoutGraph.setCenter(root, 0, layoutGraph.getCenterY(root));
        shiftSubtrees(root);
    }

    private final void shiftSubtrees(Node node) {
        //shift subtree roots at this level
        for (INodeCursor nc = node.getSuccessorCursor(); nc.ok(); nc.next()) {
            Node child = nc.node();
            TreeInfo info = (TreeInfo) treeInfoMap.get(child);
            // Preorder traversal: the parent's x must already be final, because child offsets are
            // relative to it.
            layoutGraph.setCenter(child,
                    layoutGraph.getCenterX(node) + info.offset,
                    layoutGraph.getCenterY(child));

            //recursively shift the subtrees of all children
            shiftSubtrees(child);
        }
    }

    private final void computeContour(Node node) {
        // if we reached a leaf we initialize from the node's width
        if (rootedTree.isLeaf(node)) {
            treeInfoMap.set(node, new TreeInfo(this, node));
            return;
        }

        // we store the complete contour of the subtree as two sequences
        // which represent the left and right border. the information is stored
        // in BorderInfo elements. in addition to that the TreeInfo objects contain
        // the relative position of the subtree to the parent node (offset).

        // the information is computed in a bottom-up manner. the contour
        // of the current subtree can be calculated after the information
        // about all children is known.
        INodeCursor nc = node.getSuccessorCursor();

        // compute the contour of the first child.
        Node firstChild = nc.node();
        nc.next();
        computeContour(firstChild);

        TreeInfo childInfo = (TreeInfo) treeInfoMap.get(firstChild);
        // The merged info holds the first child's border lists themselves, not copies. Appends and
        // first-element changes below therefore also alter that child's stored borders. Afterwards
        // only the offset of child entries is read.
        TreeInfo mergedTreeInfo = new TreeInfo(this, childInfo.leftBorder, childInfo.rightBorder, 0);

        // if we only have one child then we report its border as our
        // own and position it directly below us.
        if (!nc.ok()) {
            // The child keeps offset 0 and sits straight below. Because the lists are shared, the
            // child's stored borders gain this element too.
            mergedTreeInfo.leftBorder.addFirst(new BorderInfo(layoutGraph.getWidth(node) / 2, 0));
            mergedTreeInfo.rightBorder.addFirst(new BorderInfo(layoutGraph.getWidth(node) / 2, 0));
            treeInfoMap.set(node, mergedTreeInfo);
            return;
        }

        // now compute the combined left and right borders from all children,
        // traversing them from left to right.

        // iterate over the remaining children...
        for (Node prevChild = firstChild; nc.ok(); ) {
            // obtain the recursive contour-info of the next child...
            firstChild = prevChild;
            Node secondChild = nc.node();
            prevChild = secondChild;
            nc.next();
            computeContour(secondChild);

            childInfo = (TreeInfo) treeInfoMap.get(secondChild);

            // 1) determine the horizontal separation of the two subtrees and store it
            // as (relative) offset of the second subtree to the first.
            // this places the two subtree contours next to each other and provides at the
            // same time the missing information to merge the contours.

            // iterate over corresponding contour elements...
            ICursor fsc = mergedTreeInfo.rightBorder.cursor();
            ICursor ssc = childInfo.leftBorder.cursor();
            // Starts above any real gap. Both borders always hold at least one element, so the
            // loop runs and lowers it.
            double minSeparation = Integer.MAX_VALUE;
            double fsOffset = 0;
            double ssOffset = 0;
            while (fsc.ok() && ssc.ok()) {
                BorderInfo fb = (BorderInfo) fsc.current();
                fsc.next();

                BorderInfo sb = (BorderInfo) ssc.current();
                ssc.next();

                // accumulate the offsets of the elements
                fsOffset += fb.offset;
                ssOffset += sb.offset;

                // calculate possible separation for these two elements; take the minimum
                double separation = (ssOffset - fsOffset) - fb.halfWidth - sb.halfWidth;
                minSeparation = Math.min(minSeparation, separation);
            }

            // 2) now that we know the minimum separation, shift the second subtree
            // away from the first by adjusting the offset value and the first contour element.
            childInfo.offset = siblingDistance - minSeparation;

            // The running sum and the first right-border element both take the shift, so sums
            // along this right border are measured from the first child's root.
            ssOffset += childInfo.offset;
            ((BorderInfo) childInfo.rightBorder.first()).offset = childInfo.offset;

            // 3) lastly, merge the two contours into the accumulated one (mergedTreeInfo):
            // the remainder of the deeper contour is appended with adjusted offsets.

            if (fsc.ok() && !ssc.ok()) {
                // elements remaining in the accumulated right border are appended to
                // the second subtree's right border.
                double shift = fsOffset - sumOffsets(childInfo.rightBorder);

                // The first appended element is corrected so its summed position matches where it
                // sat in the accumulated contour. The loop update sets shift to zero, so later
                // elements keep their relative offsets.
                for (; fsc.ok(); shift = 0) {
                    BorderInfo fb = (BorderInfo) fsc.current();
                    fsc.next();
                    childInfo.rightBorder.addLast(new BorderInfo(fb.halfWidth, fb.offset + shift));
                }

            } else if (!fsc.ok() && ssc.ok()) {
                // elements remaining in the second subtree's left border are appended
                // to the accumulated left border.
                double shift = ssOffset - sumOffsets(mergedTreeInfo.leftBorder);
                // The same correction applies on the left side: shift bridges from the deepest
                // accumulated left element to the position ssOffset reached.
                for (; ssc.ok(); shift = 0) {
                    BorderInfo sb = (BorderInfo) ssc.current();
                    ssc.next();
                    mergedTreeInfo.leftBorder.addLast(new BorderInfo(sb.halfWidth, sb.offset + shift));
                }
            }

            // the second subtree's right border becomes the accumulated right border
            mergedTreeInfo.rightBorder = childInfo.rightBorder;
        }

        // The same object is completed below. childInfo still refers to the last child. Every
        // child offset so far is relative to the first child, so subtracting half the last offset
        // re-bases them on the parent and centers it: offsets 0 and 60 become -30 and 30.
        treeInfoMap.set(node, mergedTreeInfo);

        // the offset for the subtrees is obtained from the offset of the
        // last child's subtree.
        // this is necessary to center the subtrees under the parent node and
        // align the parent above the middle of its children.
        double offset = -childInfo.offset / 2;

        // shift each child subtree and the first entries of its borders by this offset.
        for (INodeCursor childCursor = node.getSuccessorCursor(); childCursor.ok(); childCursor.next()) {
            Node child = childCursor.node();
            TreeInfo ty = (TreeInfo) treeInfoMap.get(child);
            ty.offset += offset;

            // For the first and last child these lists are the merged left and right borders. So
            // this also moves the merged contour's first elements into the parent's frame.
            BorderInfo fb = (BorderInfo) ty.rightBorder.first();
            fb.offset += offset;

            fb = (BorderInfo) ty.leftBorder.first();
            fb.offset += offset;
        }

        // Element 0 of each border is now the node itself with offset 0. Summing offsets along a
        // border gives positions relative to this node's center.
        mergedTreeInfo.leftBorder.addFirst(new BorderInfo(layoutGraph.getWidth(node) / 2, 0));
        mergedTreeInfo.rightBorder.addFirst(new BorderInfo(layoutGraph.getWidth(node) / 2, 0));
    }

    private final double sumOffsets(YList list) {
        double sum = 0;
        for (ICursor ic = list.cursor(); ic.ok(); ic.next()) {
            BorderInfo bi = (BorderInfo) ic.current();
            sum += bi.offset;
        }
        return sum;
    }

    /**
     * Per-node contour record. offset is the x of this subtree's root relative to its parent's
     * center once the parent is processed; before that it is relative to the first sibling. The
     * borders hold one element per depth, for the leftmost and rightmost node at that depth.
     */
    public static class TreeInfo {
        public double offset;
        public YList rightBorder;
        public YList leftBorder;

        private final ClassicTreeLayouter owner;

        public TreeInfo(ClassicTreeLayouter owner) {
            this(owner, new YList(), new YList(), 0);
        }

        public TreeInfo(ClassicTreeLayouter owner, Node node) {
            this(owner);
            BorderInfo bi = new BorderInfo(owner.layoutGraph.getWidth(node) / 2, 0);
            leftBorder.addFirst(bi);

            BorderInfo bi2 = new BorderInfo(owner.layoutGraph.getWidth(node) / 2, 0);
            rightBorder.addFirst(bi2);
        }

        public TreeInfo(ClassicTreeLayouter owner, YList leftBorder, YList rightBorder, double offset) {
            this.owner = owner;
            this.leftBorder = leftBorder;
            this.rightBorder = rightBorder;
            this.offset = offset;
        }

        public String toString() {
            return "offset=" + offset;
        }
    }

    /**
     * One contour element: the half-width of the outermost node at a depth and its center's x
     * distance from the previous element in the same border.
     */
    public static class BorderInfo {
        public double halfWidth;
        public double offset;

        public BorderInfo(double halfWidth, double offset) {
            this.halfWidth = halfWidth;
            this.offset = offset;
        }

        public String toString() {
            return "{offset:" + offset + " hw:" + halfWidth + "}";
        }
    }

}
