/*
 * Arranges a tree radially: each node's children spread around it inside an angular wedge, and the
 * parent sits in the gap that is left over. doLayoutCore directs the tree from a chosen root.
 * layoutSubtree then works bottom-up: it measures each child's hull as seen from the parent
 * (calcAngles), pushes the children outward until they fit the wedge (calcChildArrangement), and
 * rotates their hulls into the parent's hull (computeSubtreeHull). placeChildren then works
 * top-down from the root at the origin and turns each stored offset into an absolute center.
 * Per-node state lives in the NodeInfo array indexed by node index, and edges reversed to direct
 * the tree are flipped back at the end.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.GroupNodeHider;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.Comparator;

/**
 * Settings below are read during doLayoutCore, while the working fields graph, nodeInfos,
 * subtreeAreas and originalSizes are overwritten on each run.
 */
public class BalloonLayouter extends CanonicMultiStageLayouter {

    
    /**
     * Upper bound on bisection steps in calcChildArrangement, so the search stops even if it never
     * lands within the compactness tolerance.
     */
    private static final int MAX_ITERATIONS = 32;
    private static final double EPSILON = 1E-5;
    
    
    /**
     * Angle in degrees available to a non-root node's children; the rest of the circle is left
     * around the direction of its parent. The setter keeps it in 1..359.
     */
    private double preferredChildWedge = 340;

    
    /**
     * Angle in degrees available to the root's children, 1..360; at 360 they can go all the way
     * round.
     */
    private double preferredRootWedge = 360;

    
    /**
     * Base parent-to-child spacing; each non-root node starts with this plus its parent's radius
     * as its distance, before any scaling.
     */
    private double minimalEdgeLength = 40;

    
    /**
     * Chooses how getNodeRadius measures a node: average half-side when true, half-diagonal when
     * false.
     */
    private boolean overlapsAllowed = false;

    
    /**
     * Scales the tolerance of the bisection in calcChildArrangement; lower values push the
     * children's angle sum closer to the wedge, which gives shorter edges.
     */
    private double compactnessFactor = 0.5;

    
    private RootNodePolicy rootNodePolicy = RootNodePolicy.DIRECTED_ROOT;
    
    
    /**
     * When true, children keep the angular order of their current positions instead of a computed
     * one.
     */
    private boolean fromSketchMode = false;
    
    
    /**
     * Extra spacing; half of it is added to every node radius, and the root's starting distance is
     * at least this value.
     */
    private int minimalNodeDistance = 0;

    
    /**
     * Area difference below which DepthAngleComparator treats two subtrees as equal in size and
     * falls back to their angle sums. It is static, so every instance shares it.
     */
    private static double depthTolerance = 1000;

    
    /**
     * Per node, the summed width times height of the node and all its descendants;
     * computeSubtreeArea fills it and doLayoutCore disposes it at the end.
     */
    private INodeMap subtreeAreas;

    
    private byte childOrderingValue = (byte) ChildOrderingPolicy.COMPACT.value();

    
    private boolean nodeLabelConsideration;
    
    
    /**
     * Working data per node, indexed by Node.index() and sized to the node count at the start of
     * each layout.
     */
    private BalloonLayouter.NodeInfo[] nodeInfos;
    
    
    protected LayoutGraph graph;

    
    /**
     * When set and sketch mode is off, this decides the order of each node's out-edges directly.
     */
    private Comparator childComparator;

    
    /**
     * Sizes before label enlargement, kept so restoreSizes can put them back; created only when
     * label consideration is enabled.
     */
    private INodeMap originalSizes;

    
    /**
     * Turns off hiding of empty group nodes when the group node stage is a GroupNodeHider; any
     * other stage type is left as it is.
     */
    public BalloonLayouter() {
        ILayoutStage hider = getGroupNodeHider();
        if (hider instanceof GroupNodeHider) {
            final GroupNodeHider groupNodeHider = (GroupNodeHider) hider;
            groupNodeHider.setHidingEmptyGroupNodes(false);
        }
    }

    
    public Comparator getComparator() {
        return childComparator;
    }

    
    public void setComparator(Comparator childComparator) {
        this.childComparator = childComparator;
    }

    
    public ChildOrderingPolicy getChildOrderingPolicy() {
        return ChildOrderingPolicy.fromOrdinal(this.childOrderingValue);
    }

    
    public void setChildOrderingPolicy(ChildOrderingPolicy childOrderingPolicy) {
        this.childOrderingValue = ((byte) childOrderingPolicy.value());
    }

    
    public int getMinimalNodeDistance() {
        return this.minimalNodeDistance;
    }

    
    public void setMinimalNodeDistance(int minimalNodeDistance) {
        this.minimalNodeDistance = minimalNodeDistance;
    }

    
    public boolean isFromSketchModeEnabled() {
        return this.fromSketchMode;
    }

    
    public void setFromSketchModeEnabled(boolean fromSketchMode) {
        this.fromSketchMode = fromSketchMode;
    }

    
    public RootNodePolicy getRootNodePolicy() {
        return rootNodePolicy;
    }

    
    public void setRootNodePolicy(RootNodePolicy rootNodePolicy) {
        this.rootNodePolicy = rootNodePolicy;
    }

    
    public int getPreferredChildWedge() {
        return (int) preferredChildWedge;
    }

    
    /**
     * Clamps to 1..359 so a non-root node always leaves some room toward its parent; for example
     * 400 is stored as 359 and 0 as 1.
     */
    public void setPreferredChildWedge(int preferredChildWedge) {
        if (preferredChildWedge < 1) {
            preferredChildWedge = 1;
        }
        if (preferredChildWedge > 359) {
            preferredChildWedge = 359;
        }
        this.preferredChildWedge = preferredChildWedge;
    }

    
    public int getPreferredRootWedge() {
        return (int) preferredRootWedge;
    }

    
    /**
     * Clamps to 1..360; unlike the child wedge, the root may use the full circle because it has no
     * parent.
     */
    public void setPreferredRootWedge(int preferredRootWedge) {
        if (preferredRootWedge < 1) {
            preferredRootWedge = 1;
        }
        if (preferredRootWedge > 360) {
            preferredRootWedge = 360;
        }
        this.preferredRootWedge = preferredRootWedge;
    }

    
    public boolean isOverlapsAllowed() {
        return overlapsAllowed;
    }

    
    public void setOverlapsAllowed(boolean overlapsAllowed) {
        this.overlapsAllowed = overlapsAllowed;
    }

    
    public double getCompactnessFactor() {
        return compactnessFactor;
    }

    
    /**
     * Values at or below zero become 0.05 and values above 1 become 1, so the bisection tolerance
     * derived from it stays above zero.
     */
    public void setCompactnessFactor(double compactnessFactor) {
        if (compactnessFactor <= 0) {
            compactnessFactor = 0.05;
        }
        if (compactnessFactor > 1) {
            compactnessFactor = 1;
        }
        this.compactnessFactor = compactnessFactor;
    }

    
    public int getMinimalEdgeLength() {
        return (int) minimalEdgeLength;
    }

    
    public void setMinimalEdgeLength(int minimalEdgeLength) {
        this.minimalEdgeLength = minimalEdgeLength;
    }

    
    public boolean isNodeLabelConsiderationEnabled() {
        return nodeLabelConsideration;
    }

    
    public void setNodeLabelConsiderationEnabled(boolean considerNodeLabels) {
        this.nodeLabelConsideration = considerNodeLabels;
    }

    
    /**
     * Rejects non-trees, then runs the phases in a fixed order: optional label enlargement,
     * rooting and directing, area and NodeInfo setup, bottom-up layoutSubtree, top-down
     * placeChildren, size restore and edge restore. Each phase relies on the one before; the setup
     * and both recursions follow out-edges and predecessors that point away from the root only
     * after directTree.
     */
    @Override
    public void doLayoutCore(LayoutGraph layoutGraph) {
        if (!Trees.isTree(layoutGraph)) {
            throw new InvalidGraphStructureException("Graph is not a tree");
        }

        
        this.graph = layoutGraph;
        this.subtreeAreas = graph.createNodeMap();

        
        if (isNodeLabelConsiderationEnabled()) {
            enlargeForLabels(graph);
        }
        
        
        Node root = determineRoot();
        // Reverses edges so every edge points away from root; the returned list lets the original
        // directions be restored at the end.
        EdgeList reverseEdges = Trees.directTree(layoutGraph, root);
        
        
        
        // Must follow directTree, because the recursion walks out-edges only.
        computeSubtreeArea(root, this.subtreeAreas);
        
        
        LayoutTool.resetPaths(graph);

        
        this.nodeInfos = new BalloonLayouter.NodeInfo[graph.nodeCount()];

        
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            
            Node n = nc.node();
            
            // Once the tree is directed, a non-root node has exactly one predecessor, so its
            // starting distance is minimalEdgeLength plus that parent's radius; for example 40
            // plus a parent radius of 25 gives 65.
            if (n != root) {
                setInfo(n, new BalloonLayouter.NodeInfo(minimalEdgeLength + getNodeRadius(n.getPredecessorCursor().node())));
            } else {
                // The root has no parent radius to add; its value is at least minimalNodeDistance.
                setInfo(n, new BalloonLayouter.NodeInfo(Math.max(minimalEdgeLength, minimalNodeDistance)));
            }
        }
        
        
        layoutSubtree(root);
        
        
        // The root is fixed at the origin, and every other center follows from it through the
        // stored offsets.
        graph.setCenter(root, 0, 0);

        
        placeChildren(root);
        
        
        // Sizes go back only after placement, so spacing was computed with the label-enlarged
        // sizes while the centers stay where they were placed.
        if (isNodeLabelConsiderationEnabled()) {
            restoreSizes(graph);
        }
        
        // Restores the caller's edge directions that directTree changed.
        while (!reverseEdges.isEmpty()) {
            Edge reverseEdge = reverseEdges.popEdge();
            graph.reverseEdge(reverseEdge);
        }
        
        graph.disposeNodeMap(subtreeAreas);
    }
    
    
    /**
     * Grows each node to a box centered on its old center that covers the node and all its labels,
     * so radii and hulls leave room for the labels.
     */
    private final void enlargeForLabels(LayoutGraph graph) {
        this.originalSizes = graph.createNodeMap();
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            YRectangle box = graph.getRectangle(node);
            for (INodeLabelLayout label : graph.getNodeLabelLayout(node)) {
                box = unionRect(box, label.getBox());
            }
            // Saved before setSize below changes it.
            originalSizes.set(node, graph.getSize(node));
            YPoint center = graph.getCenter(node);
            // Half-extent from the center to the farthest edge of the node-plus-labels box. The
            // 1e-5 keeps an exact integer from being raised by ceil on the next line. Example: a
            // half-extent of 30.0 gives 29.99999, which ceils to 30, so the width becomes 60.
            double top = Math.max(center.getY() - box.getY(), box.getY() + box.getHeight() - center.getY()) - 1.0e-5;
            double right = Math.max(center.getX() - box.getX(), box.getX() + box.getWidth() - center.getX()) - 1.0e-5;
            graph.setSize(node, 2.0 * Math.ceil(right), 2.0 * Math.ceil(top));
            // Re-centers at the saved center so the growth is symmetric around it.
            graph.setCenter(node, center);
        }
    }
    
    
    private final void restoreSizes(LayoutGraph graph) {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            YPoint center = graph.getCenter(node);
            graph.setSize(node, (YDimension) originalSizes.get(node));
            graph.setCenter(node, center);
        }
        graph.disposeNodeMap(originalSizes);
    }
    
    
    /**
     * Smallest rectangle that contains both; a null argument is ignored, so two nulls yield null.
     */
    private final static YRectangle unionRect(YRectangle r1, YRectangle r2) {
        if (r1 == null || r2 == null) {
            return r1 != null ? r1 : r2;
        }
        double minX = Math.min(r1.getX(), r2.getX());
        double maxX = Math.max(r1.getX() + r1.getWidth(), r2.getX() + r2.getWidth());
        double minY = Math.min(r1.getY(), r2.getY());
        double maxY = Math.max(r1.getY() + r1.getHeight(), r2.getY() + r2.getHeight());
        return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }

    
    /**
     * Post-order sum. A leaf of 30 by 20 stores 600, and a 40 by 40 parent with two such leaves
     * stores 1600 + 1200 = 2800. Needs the tree directed from the root.
     */
    private final double computeSubtreeArea(Node node, INodeMap subtreeAreas) {
        double area = graph.getWidth(node) * graph.getHeight(node);
        
        Edge edge;
        for (edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            area += computeSubtreeArea(edge.target(), subtreeAreas);
        }
        subtreeAreas.setDouble(node, area);
        return area;
    }

    
    /**
     * Same tree test that doLayoutCore enforces with an exception.
     */
    @Override
    public boolean canLayoutCore(LayoutGraph graph) {
        return Trees.isTree(graph);
    }

    
    /**
     * Meaningful only for nodes of the graph from the latest doLayoutCore, because the array is
     * indexed by node index.
     */
    @Deprecated
    @Internal
    public BalloonLayouter.NodeInfo getInfo(Node n) {
        return this.nodeInfos[n.index()];
    }

    
    /**
     * Any policy other than the two center policies, DIRECTED_ROOT included, falls back to
     * Trees.getRoot.
     */
    protected Node determineRoot() {
        Node root = null;
        switch (this.rootNodePolicy) {
            case WEIGHTED_CENTER_ROOT:
                root = Trees.getWeightedCenterNode(graph);
                break;
            case CENTER_ROOT:
                root = Trees.getCenterRoot(graph);
                break;
            default:
                root = Trees.getRoot(graph);
                break;
        }
        return root;
    }

    
    /**
     * Fixes the children's distances and angular shares. If their angles exceed the wedge, it
     * doubles a distance factor until they fit, then bisects between half that factor and the
     * factor. maxFactor always holds the last fitting value, and the search stops after
     * MAX_ITERATIONS steps or once the fit is within epsilon of the wedge. Any wedge left over is
     * then split evenly as padding on both sides of every child.
     */
    protected void calcChildArrangement(Node node) {
        double childWedge = getPreferredChildWedge(node);
        double angleSum = calcAngles(node);
        
        
        if (angleSum > childWedge) {
            // bisect the distance factor until the children fit into the wedge
            boolean compactEnough = false;
            double factor = findScaleFactor(node, childWedge, angleSum);
            double minFactor = factor / 2;
            double maxFactor = factor;
            // With the defaults, 0.5 times 340 times 0.3 gives 51, so any sum from 289 to 340
            // degrees is accepted.
            double epsilon = getCompactnessFactor() * (childWedge * 0.3);
                    
            int iteration = 0;
            boolean retry;
            do {
                iteration++;
                factor = (minFactor + maxFactor) / 2;
                angleSum = calcAngles(node, factor);
                if (angleSum <= childWedge) {
                    maxFactor = factor;
                    compactEnough = true;
                } else {
                    minFactor = factor;
                    compactEnough = false;
                }
                retry = (iteration < MAX_ITERATIONS) && ((!compactEnough) || 
                        Math.abs(angleSum - childWedge) > epsilon);
            } while (retry);
            
            // calcAngles writes the children's angles, and the last bisection step may have used a
            // factor that did not fit; recomputing with maxFactor makes the stored angles match
            // the distances scaled next.
            angleSum = calcAngles(node, maxFactor);
            scaleChildOffsets(node, maxFactor);
        }
        
        // Example: a wedge of 360, an angle sum of 300 and three children add 10 degrees to each
        // side of each child, using up the remaining 60.
        double additionalWedge = (childWedge - angleSum) / (2 * node.outDegree());
        for (INodeCursor it = node.getSuccessorCursor(); it.ok(); it.next()) {
            BalloonLayouter.NodeInfo info = getInfo(it.node());
            info.upperAngle += additionalWedge;
            info.lowerAngle += additionalWedge;
        }
        
        // Sorting comes last, once the angles the comparators read are final.
        sortChildNodes(node);
    }

    
    /**
     * Called only when angleSum exceeds the wedge, so the result is at least 2; it tries 2, 4, 8
     * and so on until the angles at that factor fit.
     */
    private final double findScaleFactor(Node node, double childWedge, double angleSum) {
        double factor = 1;
        while (angleSum > childWedge) {
            factor *= 2;
            angleSum = calcAngles(node, factor);
        }
        return factor;
    }
    
    
    /**
     * Makes the bisection result permanent by scaling each child's distance; layoutSubtree later
     * reads dist with the factor already applied.
     */
    private final void scaleChildOffsets(Node node, double factor) {
        for (INodeCursor it = node.getSuccessorCursor(); it.ok(); it.next()) {
            BalloonLayouter.NodeInfo info = getInfo(it.node());
            info.dist *= factor;
        }
    }
    
    
    /**
     * Order of precedence: sketch order, then a user comparator, then the compact or alternating
     * policy. The resulting out-edge order is the order in which layoutSubtree hands out angles.
     */
    protected void sortChildNodes(Node node) {
        if (fromSketchMode) {
            sortChildrenByAngle(node);
            return;
        }

        if (childComparator != null) {
            node.sortOutEdges(childComparator);
            return;
        }

        if (childOrderingValue == (byte) ChildOrderingPolicy.COMPACT.value()) {
            sortChildrenCompact(node);
        } else {
            sortChildrenAlternating(node);
        }
    }

    /**
     * Direction from center to n in radians, in the range atan2 returns, -pi to pi.
     */
    static final double angleBetween(YPoint center, YPoint n) {
        return Math.atan2(n.y - center.y, n.x - center.x);
    }
    
    
    /**
     * Orders children by their current direction around node, measured from the direction toward
     * the parent; the root has no parent and measures from pi.
     */
    private final void sortChildrenByAngle(Node node) {
        LayoutGraph g = (LayoutGraph) node.getGraph();
        YPoint center = g.getCenter(node);
        YPoint base = node.inDegree() > 0 ? g.getCenter(node.firstInEdge().source()) : null;
        double baseAngle = base == null ? Math.PI : angleBetween(center, base);
        node.sortOutEdges(new AngularOrderComparator(g, center, baseAngle));
    }
    
    
    /**
     * Sorts by DepthAngleComparator, then re-inserts the edges by hiding and unhiding them. With
     * five sorted edges e0..e4 the unhide order is e0, e4, e1, e3, e2; with four it is e0, e3, e1,
     * e2.
     */
    private final void sortChildrenCompact(Node node) {
        Edge[] childEdges = new Edge[node.outDegree()];
        int index = 0;
        for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next(), index++) {
            childEdges[index] = ec.edge();
        }

        Comparators.sort(childEdges, new DepthAngleComparator(this));

        for (int i = 0; i < childEdges.length; i++) {
            graph.hide(childEdges[i]);
        }

        // re-insert the edges alternately from both ends of the sorted order
        for (int i = 0; i < childEdges.length; i++) {
            
            // idx mirrors i; when they meet, the middle edge is unhidden once, and when they
            // cross, every edge is already back.
            int idx = childEdges.length - 1 - i;
            if (idx < i) break;

            graph.unhide(childEdges[i]);
            
            if (idx == i) {
                break;
            } else {
                graph.unhide(childEdges[idx]);
            }
        }
    }

    
    /**
     * Sorts by angle sum, then unhides even positions upward and odd positions downward. For five
     * edges e0..e4 the order is e0, e2, e4, e3, e1, so the widest children end up together in the
     * middle of the sequence.
     */
    private final void sortChildrenAlternating(Node node) {
        Edge[] childEdges = new Edge[node.outDegree()];
        int index = 0;
        for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next(), index++) {
            childEdges[index] = ec.edge();
        }

        Comparators.sort(childEdges, new AngleSumComparator(this));

        for (int i = 0; i < childEdges.length; i++) {
            graph.hide(childEdges[i]);
        }

        // even positions in sorted order, then odd positions in reverse order
        for (int i = 0; i < childEdges.length; i += 2) {
            graph.unhide(childEdges[i]);
        }

        // Starts at the last odd position: 4 becomes 3 for five edges, and 3 stays 3 for four.
        index = childEdges.length - 1;
        if (index % 2 == 0) {
            --index;
        }
        while (index > 0) {
            graph.unhide(childEdges[index]);
            index -= 2;
        }
    }

    
    /**
     * The root gets the root wedge, a node with exactly two children is limited to 180 degrees,
     * and every other node gets the child wedge.
     */
    protected double getPreferredChildWedge(Node parent) {
        if (parent.inDegree() == 0) {
            return preferredRootWedge;
        }
        if (parent.outDegree() == 2) {
            return Math.min(180, preferredChildWedge);
        }
        return preferredChildWedge;
    }
    
    
    /**
     * Angle sum at the children's current distances.
     */
    protected double calcAngles(Node node) {
        return calcAngles(node, 1.0);
    }
    
    
    /**
     * For each child, a reference point for the parent sits dist times factor to the left of the
     * child's hull, level with the child's center. The angles in degrees of the two tangents from
     * it to the hull become upperAngle and lowerAngle, and the total over all children is
     * returned. Example: a leaf hull of side 20 at distance 40 gives slopes -0.25 and 0.25, so
     * each angle is about 14.04 and the child needs about 28.07 degrees.
     */
    protected double calcAngles(Node node, double factor) {
        double angle = 0;
        
        for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
            Edge child = ec.edge();
            BalloonLayouter.NodeInfo childInfo = getInfo(child.target());
            
            double childX = -childInfo.dist * factor;
            double childY = childInfo.offsetY;
            YList hull = childInfo.hull;
            
            // anglref starts above angl so the upper search takes at least one step.
            double angl = 0.0, anglref = angl + 1.0;
            
            // walk backwards along the child's hull to find the upper tangent
            ListCell cell1 = hull.firstCell();
            YPoint hullPointPred = (YPoint) cell1.getInfo();
            YPoint hullPoint;
            for (;;) {
                // Stops once the slope from the reference point to the hull point no longer
                // exceeds the slope of the next hull edge, which makes that point the tangent
                // point.
                if (anglref <= angl) break;
                hullPoint = hullPointPred;
                cell1 = hull.cyclicPred(cell1);
                hullPointPred = (YPoint) cell1.getInfo();
                angl = (hullPointPred.getY() - hullPoint.getY())
                        / (hullPointPred.getX() - hullPoint.getX());
                anglref = (hullPoint.getY() - childY)
                        / (hullPoint.getX() - childX);
            }
            
            childInfo.upperAngle = -Geom.toDegrees(Math.atan(anglref));
            // anglref now starts below angl so the lower search takes at least one step.
            angl = 0.0; anglref = angl - 1.0;
            
            cell1 = hull.firstCell();
            hullPoint = (YPoint) cell1.getInfo();
            // Skips points with the same x as the first one, so the walk starts past a vertical
            // edge whose slope would have a zero denominator.
            while (((YPoint) cell1.succ().getInfo()).getX() == hullPoint.getX()) {
                cell1 = cell1.succ();
                hullPoint = (YPoint) cell1.getInfo();
            }
            
            // walk forwards along the child's hull to find the lower tangent
            for (;;) {
                // Mirror of the upper search: stops once the reference slope reaches the slope of
                // the hull edge just walked.
                if (anglref >= angl) break;
                YPoint hullPointPrev = hullPoint;
                cell1 = hull.cyclicSucc(cell1);
                hullPoint = (YPoint) cell1.getInfo();
                angl = (hullPoint.getY() - hullPointPrev.getY())
                        / (hullPoint.getX() - hullPointPrev.getX());
                anglref = (hullPointPrev.getY() - childY)
                        / (hullPointPrev.getX() - childX);
            }
            
            childInfo.lowerAngle = Geom.toDegrees(Math.atan(anglref));
            // Both angles are measured from the line through the child's center, so their sum is
            // the child's full angular span.
            angle += childInfo.upperAngle + childInfo.lowerAngle;
        }
        
        return angle;
    }
    
    
    void setInfo(Node n, BalloonLayouter.NodeInfo info) {
        this.nodeInfos[n.index()] = info;
    }
    
    
    /**
     * Models a leaf as a square of side twice its radius with the node center in the middle;
     * offsetX and offsetY give that center inside the hull.
     */
    void setLeafShape(Node node) {
        BalloonLayouter.NodeInfo nodeInfo = getInfo(node);
        YList hull = new YList();
        double diameter = 2 * getNodeRadius(node);
        
        hull.add(new YPoint(0, 0));
        hull.add(new YPoint(0, diameter));
        hull.add(new YPoint(diameter, diameter));
        hull.add(new YPoint(diameter, 0));
        
        nodeInfo.hull = hull;
        nodeInfo.offsetX = diameter / 2;
        nodeInfo.offsetY = diameter / 2;
    }
    
    
    /**
     * Builds node's hull in its own coordinates: a square of its radius around its center at the
     * origin plus the already rotated child hulls, reduced to a convex hull and shifted so its
     * smallest x and y are 0. offsetX and offsetY then hold where the center lies in the shifted
     * hull; for example, a hull spanning x from -10 to 90 gives offsetX 10.
     */
    void computeSubtreeHull(Node node) {
        if (node.outDegree() == 0) {
            setLeafShape(node);
            return;
        }
        
        
        BalloonLayouter.NodeInfo nodeInfo = getInfo(node);
        
        
        double radius = getNodeRadius(node);
        YList points = new YList();
        
        
        points.add(new YPoint(-radius, -radius));
        points.add(new YPoint(-radius, radius));
        points.add(new YPoint(radius, -radius));
        points.add(new YPoint(radius, radius));
        
        
        Node n;
        for (INodeCursor it = node.getSuccessorCursor(); it.ok(); it.next()) {
            
            n = it.node();
            BalloonLayouter.NodeInfo succInfo = getInfo(n);
            // Child hulls must already be in this node's frame, which layoutSubtree sets up before
            // calling here.
            points.splice(succInfo.hull);
        }
        
        
        YList hullPoints = Geom.calcConvexHull(points);
        
        
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        
        ICursor it;
        for (it = hullPoints.cursor(); it.ok(); it.next()) {
            YPoint point = (YPoint) it.current();
            if (point.getX() < minX) {
                minX = point.getX();
            }
            if (point.getX() > maxX) {
                maxX = point.getX();
            }
                
            if (point.getY() < minY) {
                minY = point.getY();
            }
            if (point.getY() > maxY) {
                maxY = point.getY();
            }
        }
        
        
        double width = maxX - minX;
        double height = maxY - minY;
        
        
        YList translatedPoints = new YList();
        for (it = hullPoints.cursor(); it.ok(); it.next()) {
            YPoint point = (YPoint) it.current();
            translatedPoints.add(new YPoint(point.getX() - minX, point.getY() - minY));
        }
        
        nodeInfo.hull = translatedPoints;
        nodeInfo.offsetX = -minX;
        nodeInfo.offsetY = -minY;
    }
    
    
    /**
     * Bottom-up: children are laid out first so their hulls and angles exist before
     * calcChildArrangement and the rotation below.
     */
    void layoutSubtree(Node node) {
        if (node.outDegree() == 0) {
            computeSubtreeHull(node);
            return;
        }
    
        Node child;
        for (INodeCursor it = node.getSuccessorCursor(); it.ok(); it.next()) {
            child = it.node();
            layoutSubtree(child);
        }
        calcChildArrangement(node);
        
        double gammaOld = 0.0;
        BalloonLayouter.NodeInfo childInfo;
        for (INodeCursor cc = node.getSuccessorCursor(); cc.ok(); cc.next()) {
            
            child = cc.node();
            childInfo = getInfo(child);
            
            // Rotation for this child in degrees: the wedge's upper edge, 180 - (360 - wedge) / 2,
            // minus the spans of earlier children and this child's lower part. With a wedge of
            // 340, a first child with lowerAngle 20 gets 170 - 20 = 150, so children fan out in
            // decreasing angle around 0 and the free arc surrounds 180, where the parent goes.
            double dgamma = 180 - (360 - getPreferredChildWedge(node)) / 2
                    - gammaOld - (childInfo.lowerAngle + childInfo.gapAngle);
            // Accumulated after dgamma, so each child's rotation counts only the children before
            // it.
            gammaOld += childInfo.getAngleSum();
            
            double gamma = Geom.toRadians(dgamma);
            double sg = Math.sin(gamma);
            double cg = Math.cos(gamma);
            
            // rotate the child's hull into its wedge relative to this node
            ListCell cell1;
            YPoint hullPoint;
            for (cell1 = childInfo.hull.firstCell(); cell1 != null; cell1 = cell1.succ()) {
                hullPoint = (YPoint) cell1.getInfo();
                // Shifts the hull so the reference point used by calcAngles, at (-dist, offsetY),
                // lands on the origin, which is this node's center, before rotating.
                double x = hullPoint.getX() + childInfo.dist;
                double y = hullPoint.getY() - childInfo.offsetY;
                cell1.setInfo(new YPoint(x * cg - sg * y, x * sg + cg * y));
            }
            
            // The child's center lies offsetX plus dist along the rotated axis, so its offset from
            // this node's center is that distance at angle gamma.
            double distance = childInfo.offsetX + childInfo.dist;
            childInfo.offsetX = distance * cg;
            childInfo.offsetY = distance * sg;
        }
        // Overwrites this node's offsets with its position inside its own hull; its parent's loop
        // later replaces them with an offset relative to the parent.
        computeSubtreeHull(node);
    }

    
    /**
     * Top-down. Offsets from layoutSubtree are in a frame where a node's children fan around angle
     * 0, so each offset is rotated by alpha, the direction from the parent to this node, to point
     * away from the parent. The root uses alpha 0.
     */
    void placeChildren(Node node) {
        YPoint nodeCenter = graph.getCenter(node);
        double alpha = 0.0;
        if (node.inDegree() > 0) {
            Node parent = node.getPredecessorCursor().node();
            YPoint parentCenter = graph.getCenter(parent);
            alpha = Math.PI + Math.atan2(parentCenter.getY() - nodeCenter.getY(), parentCenter.getX() - nodeCenter.getX());
        }

        Node child;
        for (INodeCursor cc = node.getSuccessorCursor(); cc.ok(); cc.next()) {
            child = cc.node();
            
            BalloonLayouter.NodeInfo nodeInfo = getInfo(child);
            
            // An alpha of exactly 0 needs no rotation. Offsets are rotated in place, so this must
            // run only once per layout.
            if (alpha != 0) {
                double ca = Math.cos(alpha);
                double sa = Math.sin(alpha);
                double rotatedX = nodeInfo.offsetX * ca - sa * nodeInfo.offsetY;
                double rotatedY = nodeInfo.offsetX * sa + ca * nodeInfo.offsetY;
                nodeInfo.offsetX = rotatedX;
                nodeInfo.offsetY = rotatedY;
            }
            
            // The parent's center is already final here, because the recursion descends only after
            // setting it.
            graph.setCenter(child, nodeCenter.getX() + nodeInfo.offsetX, nodeCenter.getY() + nodeInfo.offsetY);

            placeChildren(child);
        }
    }

    
    /**
     * With overlaps allowed this is the average of half width and half height; otherwise it is
     * half the diagonal, a circle around the whole box. Both add half of minimalNodeDistance; a 30
     * by 40 node with distance 0 gives 17.5 or 25.
     */
    double getNodeRadius(Node node) {
        if (overlapsAllowed) {
            return (graph.getWidth(node) + graph.getHeight(node)) / 4 + minimalNodeDistance * 0.5;
        } else {
            double w = graph.getWidth(node);
            double h = graph.getHeight(node);
            return Math.sqrt(w * w + h * h) / 2 + minimalNodeDistance * 0.5;
        }
    }
    
    
    /**
     * Logs one line per node with its inMap value and one per out-edge with its outMap value.
     */
    void logLayoutState(Graph g, Object description, IEdgeMap outMap, INodeMap inMap) {
        LoggingUtil.log(description);
        LoggingUtil.log("nodes: " + g.nodeCount());
        Node n;
        for (INodeCursor it = g.getNodeCursor(); it.ok(); it.next()) {
            n = it.node();
            LoggingUtil.log(n + " inAngle: " + inMap.get(n));
            Edge e;
            Node t;
            for (IEdgeCursor ec = n.getOutEdgeCursor(); ec.ok(); ec.next()) {
                e = ec.edge();
                t = e.target();
                LoggingUtil.log(" >edge to " + t + " outAngle: " + outMap.get(e));
            }
        }
    }
    
    
    /**
     * Working state of one node during a layout, with angles in degrees. After computeSubtreeHull,
     * hull and the offsets are in the node's own hull coordinates; once the parent's layoutSubtree
     * has rotated the node, offsetX and offsetY become its offset from the parent.
     */
    public static class NodeInfo {
        
        YList hull;
        
        public double upperAngle;
        public double lowerAngle;
        public double gapAngle;
        
        /**
         * Distance from the parent's center to this hull's side at x 0, including any scale factor
         * applied by calcChildArrangement.
         */
        public double dist;
        double offsetX;
        double offsetY;
        
        
        public NodeInfo(double dist) {
            this.dist = dist;
            hull = new YList();
        }

        public double getAngleSum() {
            return upperAngle + lowerAngle + gapAngle;
        }
    }

    /**
     * Orders child edges by their targets' subtree areas, treating areas within depthTolerance of
     * each other as equal and then comparing angle sums; for example 5000 and 5800 fall back to
     * angle sums, while 5000 and 7000 do not.
     */
    static class DepthAngleComparator implements Comparator, Comparators.IPartialOrder {
        private final BalloonLayouter layouter;
        
        public DepthAngleComparator(BalloonLayouter layouter) {
            this.layouter = layouter;
        }

        public int compare(Object o1, Object o2) {
            Node source = ((Edge) o1).target();
            Node target = ((Edge) o2).target();
            double sourceArea = layouter.subtreeAreas.getDouble(source);
            double targetArea = layouter.subtreeAreas.getDouble(target);
            if (sourceArea > targetArea + depthTolerance) {
                return 1;
            } else if (sourceArea + depthTolerance < targetArea) {
                return -1;
            } else {
                return Comparators.compare(layouter.getInfo(source).getAngleSum(), layouter.getInfo(target).getAngleSum());
            }
        }
    }

    /**
     * Ascending by the target's total angle span.
     */
    static class AngleSumComparator implements Comparator {
        private final BalloonLayouter layouter;
        
        public AngleSumComparator(BalloonLayouter layouter) {
            this.layouter = layouter;
        }

        public int compare(Object o1, Object o2) {
            Node source = ((Edge) o1).target();
            Node target = ((Edge) o2).target();

            return Comparators.compare(layouter.getInfo(source).getAngleSum(), layouter.getInfo(target).getAngleSum());
        }
    }
    
    /**
     * Maps angles into baseAngle to baseAngle plus 2 pi by adding 2 pi to smaller ones, then sorts
     * in decreasing angle, so the first child is the one just short of a full turn past the base
     * direction.
     */
    private static final class AngularOrderComparator implements Comparator {
        private final LayoutGraph graph;
        private final YPoint center;
        private final double baseAngle;

        public AngularOrderComparator(LayoutGraph g, YPoint center, double baseAngle) {
            this.graph = g;
            this.center = center;
            this.baseAngle = baseAngle;
        }

        public final int compare(Object o1, Object o2) {
            YPoint p1 = this.graph.getCenter(((Edge) o1).target());
            YPoint p2 = this.graph.getCenter(((Edge) o2).target());
            double a1 = angleBetween(this.center, p1);
            if (a1 < this.baseAngle) a1 += 2 * Math.PI;
            double a2 = angleBetween(this.center, p2);
            if (a2 < this.baseAngle) a2 += 2 * Math.PI;
            return a1 < a2 ? 1 : (a1 > a2 ? -1 : 0);
        }
    }
}
