/*
 * Lays out a graph as a ring of peripheral nodes with the remaining nodes inside it, overriding
 * the radius-automatic and radius-fixed entry points of SingleCycleLayout. Ring membership is kept
 * in the shared boolean map placedNodes and the list peripheralSequence. It is chosen by a cyclic
 * index-distance stress (selectPeripheralNodes), by a from-sketch estimate (prepareSketchLayout),
 * or by an OrganicLayout followed by RadialPlacementLayout (layoutCore, when alternativeCore is
 * set). An IterativeLayoutEngine then positions the free nodes, and layoutWithRadiusLimit runs the
 * last pass, reselects the outermost nodes sorted by angle as the ring, lays that ring out through
 * the superclass and, with automatic radius, widens the drawing until recorded close pairs
 * separate. Nested stages and calculators read the owner's fields directly, so placedNodes,
 * peripheralSequence, stressValues and radiusRange must be set before the engine runs.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GraphTransformer;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.circular.SingleCycleLayout;
import com.syvoto.yfiles.utils.Internal;

import java.util.Comparator;

/**
 * Cycle layout that places the peripheral nodes on a circle and arranges the remaining nodes
 * inside of it using organic iterations.
 */
@Deprecated
@Internal
public class OrganicCycleLayout extends SingleCycleLayout {
    /**
     * Upper bound on radius growth steps in layoutWithRadiusLimit; each step widens the drawing by
     * delta and rechecks the recorded close pairs.
     */
    private static final int maxAdjustmentSteps = 5;

    /**
     * Key under which storePeripheralSequence looks up a data provider; the ring is written only
     * if that provider also accepts data.
     */
    private static final GraphDpKey<NodeList> peripheralSequenceKey = new GraphDpKey<NodeList>(OrganicCycleLayout.class, "PeripheralSequenceDpKey");
    /**
     * Boolean per node, true once the node belongs to the ring. Created at the start of a layout
     * call and disposed at its end; nested stages and helper methods read it through the owner.
     */
    private INodeMap placedNodes;
    /**
     * Per-node stress written by StressCalculator during each iteration and read by
     * RadiusExpansionStage; it exists only while layoutAndRefine runs the engine.
     */
    private INodeMap stressValues;
    /**
     * Nodes forced onto the ring. In automatic mode its size also sets a floor for the desired
     * ring size, and a null value becomes an empty list there.
     */
    private NodeList initialPeripheralSequence;
    /**
     * Radius term currently fed to the engine; RadiusExpansionStage updates its radius in place,
     * and layoutWithRadiusLimit replaces it with a plain RadiusBoundedCalculator.
     */
    private RadiusBoundedCalculator radiusRange;
    /**
     * Node count of the graph, used by insertRemainingNodes to stop once every node is on the
     * ring.
     */
    private int totalNodeCount;
    /**
     * Largest radius allowed in automatic mode; layoutWithRadiusLimit shrinks drawings wider than
     * this.
     */
    private double minimumRadius2;
    /**
     * Nodes in the order handed to the layout, or the sequencer's order after prepareSketchLayout;
     * this order defines the cyclic indices in selectPeripheralNodes.
     */
    private NodeList allNodes;

    /**
     * Chooses layoutCore (OrganicLayout plus radial placement) instead of the stress-based ring
     * selection for the initial drawing.
     */
    private boolean alternativeCore = false;

    public boolean isAlternativeCore() {
        return alternativeCore;
    }

    public void setAlternativeCore(boolean alternative) {
        this.alternativeCore = alternative;
    }

    private NodeList peripheralSequence = new NodeList();

    /**
     * Returns the live list, not a copy; each layout call replaces it with the ring it computed.
     */
    public NodeList getPeripheralSequence() {
        return peripheralSequence;
    }

    public void setInitialPeripheralSequence(NodeList initial) {
        initialPeripheralSequence = initial;
    }

    /**
     * Writes to the settings object the engine currently holds; layoutWithRadiusLimit uses it to
     * replace the time limit before its pass.
     */
    public void setMaxTime(IterativeLayoutEngine engine, long time) {
        engine.getSettings().setMaxTime(time);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    @Internal
    public double doLayoutRadiusAutomatic(INodeCursor nodes, double maxIterationCount) {
        // The parameter is used as a radius. Example: node extents summing to 628 give 628 / 2π ≈
        // 100, so an incoming value of 80 yields a bound of 100.
        minimumRadius2 = Math.max(getSumExtents() / (2.0 * Math.PI), maxIterationCount);
        if(initialPeripheralSequence == null) {
            initialPeripheralSequence = new NodeList();
        }

        final Graph graph = getGraph();
        // Example: 25 nodes give 4·(5−1)+1 = 17 ring nodes and 100 nodes give 4·9+1 = 37; a longer
        // initial sequence raises this floor.
        int desiredCoreSize = Math.max(initialPeripheralSequence.size(), (int)(4 * (Math.sqrt(graph.nodeCount()) - 1) + 1));
        totalNodeCount = graph.nodeCount();
        // Rewinds the cursor, which the caller may have advanced, so the copy holds every node.
        nodes.toFirst();
        allNodes = new NodeList(nodes);
        // Small graphs become a plain circle: at most 8 nodes, or fewer nodes than the desired
        // ring size. Example: 10 nodes give a desired size of 9 (9.65 truncated), so they take the
        // iterative path. This branch returns before placedNodes exists.
        if(graph.nodeCount() <= 8 || graph.nodeCount() <= desiredCoreSize - 1) {
            // π/n is half of the 2π/n angular step between n nodes.
            setInitialAngle(Math.PI / graph.nodeCount());
            peripheralSequence = allNodes;
            return super.doLayoutRadiusAutomatic(allNodes.nodes(), maxIterationCount);
        }

        placedNodes = graph.createNodeMap();

        IterativeLayoutEngine engine = new IterativeLayoutEngine(false);
        LayoutParameters params = new LayoutParameters();
        engine.setParameters(params);
        engine.setIncrementalModeEnabled(true);

        // Milliseconds grow with the 0.75 power of the count of nodes outside the current ring.
        // Example: 16 nodes and an empty ring give 16^0.75 = 8, so 8000 ms; the floor is 500 ms.
        long timeLimit = (long)(1000 * Math.pow(graph.nodeCount() - peripheralSequence.size(), 0.75));
        timeLimit = Math.max(timeLimit, 500L);
        IterationSettings settings = new IterationSettings();
        settings.setMaxTime(timeLimit);
        settings.setMinimumImprovement(0.05);
        settings.setConvergenceThreshold(0.03);
        engine.setIterationSettings(settings);

        // Init stages run in this order: node radius from size first, then inertia for the ring
        // nodes.
        engine.addInitStage(new NodeRadiusStage());

        //add layout stage that controls inertia
        engine.addInitStage(new InertiaStage(this));

        //now, create core layout
        final double radius;
        if(alternativeCore) {
            radius = layoutCore(engine, params);
        } else {
            radius = layoutAndRefine(engine, maxIterationCount, desiredCoreSize, params);
        }

        // The radius from the core step is passed as the parameter named maxIterationCount; the
        // return value is the final ring radius.
        double resultRadius = layoutWithRadiusLimit(engine, radius, params, getMinimumNodeDistance());

        // The ring is published before placedNodes is disposed.
        storePeripheralSequence();
        graph.disposeNodeMap(placedNodes);
        return resultRadius;
    }

    /**
     * Builds the starting drawing with an OrganicLayout unless sketch mode keeps the given
     * coordinates, centers it on the origin, and lets RadialPlacementLayout choose and place the
     * ring; returns the radius that placement settled on.
     */
    private double layoutCore(final IterativeLayoutEngine engine, final LayoutParameters params) {
        final LayoutGraph graph = getGraph();

        if(!isFromSketchModeEnabled()) {
            peripheralSequence = new NodeList();
            EdgeList removedEdges = new EdgeList();
            // Temporary edges connect a disconnected graph for the organic run and are removed
            // right after it.
            if(!GraphChecker.isConnected(graph)) {
                removedEdges = GraphConnectivity.makeConnected(graph);
            }

            OrganicLayout organic = new OrganicLayout();
            organic.setCompactnessFactor(0.3);
            organic.setDeterministicModeEnabled(true);
            organic.setNodeSizeConsiderationEnabled(true);
            organic.setQualityTimeRatio(0.5);
            organic.setPreferredEdgeLength(getMinimumNodeDistance());
            organic.setMinimumNodeDistance(getMinimumNodeDistance());
            organic.disableAllStages();
            organic.applyLayout(graph);

            if(removedEdges.size() > 0) {
                IEdgeCursor ec = removedEdges.edges();
                while(ec.ok()) {
                    graph.removeEdge(ec.edge());
                    ec.next();
                }
            }
            // With a fixed radius the drawing is scaled so the farthest node center from the
            // origin lands on that radius. Example: farthest at 400 with fixed radius 300 gives
            // factor 0.75.
            if(!isAutomaticRadiusEnabled()) {
                //layout within the given limits
                final double radius = computeMaxRadius();
                GraphTransformer t = new GraphTransformer();
                t.setScaleFactor(getFixedRadius() / radius);
                t.applyLayoutCore(graph);
            }
        }

        RadialPlacementLayout decoratorLayout = new RadialPlacementLayout();
        decoratorLayout.setPlacedNodesMap(placedNodes);
        decoratorLayout.setAutomaticRadiusEnabled(isAutomaticRadiusEnabled());

        // Bounds are taken before moving; shifting every node by the negated box center puts the
        // box center on the origin, which computeMaxRadius, collectOuterNodes and AngleComparator
        // all measure from.
        final Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
        YPoint center = new YPoint(bounds.getCenterX(), bounds.getCenterY());

        double cx = center.getX();
        double cy = center.getY();
        INodeCursor nc = graph.getNodeCursor();
        while(nc.ok()) {
            graph.moveBy(nc.node(), -cx, -cy);
            nc.next();
        }
        // Sketch mode allows deviation up to half the box diagonal. Example: a box 300 wide and
        // 400 high gives sqrt(200² + 150²) = 250.
        if(isFromSketchModeEnabled()) {
            double axisA = bounds.getHeight() / 2.0;
            double axisB = bounds.getWidth() / 2.0;
            decoratorLayout.setMaxDeviation(Math.sqrt(axisA * axisA + axisB * axisB));
            decoratorLayout.setCenterFixed(false);
        } else {
            decoratorLayout.setMaxDeviation(getMaxExtent());
            decoratorLayout.setCenterFixed(false);
        }
        if(!isAutomaticRadiusEnabled()) {
            decoratorLayout.setRadius(getFixedRadius());
        }
        decoratorLayout.applyLayout(graph);
        // The ring becomes whatever nodes the radial placement put on its cycle.
        peripheralSequence = decoratorLayout.getCycleNodes();

        return decoratorLayout.getRadius();
    }

    /**
     * Picks the ring, places it through the superclass and resets free nodes to the origin. It
     * then runs the engine while RadiusExpansionStage widens the ring under high free-node stress,
     * and finally reselects the ring from the outermost nodes, lays it out again and returns that
     * radius.
     */
    private double layoutAndRefine(final IterativeLayoutEngine engine, double maxIterationCount, int desiredCoreSize, LayoutParameters params) {
        final LayoutGraph graph = getGraph();

        double radius;

        // created node map for stress values
        stressValues = graph.createNodeMap();

        INodeSequencer sequencer = getNodeSequencer();
        // The sketch path needs a FromSketchNodeSequencer, because prepareSketchLayout stores the
        // estimated center in it and the angle below reads it back.
        if(isFromSketchModeEnabled() && sequencer instanceof FromSketchNodeSequencer) {
            prepareSketchLayout();
            Node firstNode = peripheralSequence.firstNode();
            double cx = ((FromSketchNodeSequencer) sequencer).getEstimatedCenter().getX();
            double cy = ((FromSketchNodeSequencer) sequencer).getEstimatedCenter().getY();
            // The starting angle points from the estimated center to the first ring node, keeping
            // the sketch's orientation.
            double angle = Math.atan2(graph.getCenterY(firstNode) - cy, graph.getCenterX(firstNode) - cx);
            setInitialAngle(angle);
            radius = super.doLayoutRadiusAutomatic(peripheralSequence.nodes(), maxIterationCount);
        } else {
            // select additional peripheral nodes and layout on the outer ring
            selectPeripheralNodes(desiredCoreSize, graph.nodeCount());
            // adjust angle to new peripheral nodes
            setInitialAngle(Math.PI / peripheralSequence.nodes().size());
            radius = super.doLayoutRadiusAutomatic(peripheralSequence.nodes(), maxIterationCount);
        }

        // reset free nodes
        resetFreeNodes();

        // StressCalculator applies the radius-bounded force and records each node's stress for
        // RadiusExpansionStage. Margin is 20% of the radius, e.g. 20 for radius 100.
        radiusRange = new StressCalculator(this);
        radiusRange.setRadius(radius);
        radiusRange.setMargin(0.2 * radius);

        WeightedCalculator wc = new WeightedCalculator(radiusRange, WeightedCalculator.TYPE_RADIUS, 0d, 1d);
        wc.setWeight(1.0);
        wc.setPolicy(WeightedCalculator.POLICY_RADIUS);
        engine.addCalculator(wc);

        //create stage that increases the radius
        RadiusExpansionStage radiusExpansionStage = new RadiusExpansionStage(this);
        // The stage and wc are removed after the run, so the pass in layoutWithRadiusLimit does
        // not inherit them. The threshold, 0.2·radius, scales each growth step and is also the
        // smallest step taken.
        engine.addIterationStage(radiusExpansionStage);
        radiusExpansionStage.setCurrentRadius(radius);
        radiusExpansionStage.setThreshold(0.2 * radius);

        engine.setMinimumNodeDistance(getMinimumNodeDistance());
        engine.setPreferredEdgeLength(getMinimumNodeDistance());
        params.setGravityFactor(2.0);

        engine.applyLayoutCore(graph);

        engine.removeIterationStage(radiusExpansionStage);
        engine.removeCalculator(wc);
        // stressValues is gone after this point, which is why the stage and calculator that use it
        // are removed first.
        graph.disposeNodeMap(stressValues);

        // finally, the circular layout is applied to the peripheral nodes
        radius = computeMaxRadius();
        //select peripheral sequence
        double maxNodeOffset = Math.max(getMaxExtent() / 2.0, getMinimumNodeDistance());
        collectOuterNodes(radius, maxNodeOffset);
        // Fills ring gaps with free nodes whose two placed neighbors sit next to each other on the
        // ring.
        insertRemainingNodes();
        Node firstNode = peripheralSequence.firstNode();
        // Angle measured from the origin, the center the ring nodes were sorted around.
        setInitialAngle(Math.atan2(graph.getCenterY(firstNode), graph.getCenterX(firstNode)));
        return super.doLayoutRadiusAutomatic(peripheralSequence.nodes(), radius);
    }

    /**
     * Runs the last engine pass with an edge-length term and a radius band just inside the given
     * radius (the parameter named maxIterationCount). It then takes the outermost nodes as the
     * ring, lays it out through the superclass and pushes free nodes outward when the ring leaves
     * room. In automatic mode it also widens the drawing until the pairs found closer than
     * averageEdgeLength separate. Returns the final ring radius.
     */
    private double layoutWithRadiusLimit(final IterativeLayoutEngine engine, double maxIterationCount, LayoutParameters params, double averageEdgeLength) {
        if(isAutomaticRadiusEnabled() && isFromSketchModeEnabled()) {
            // In sketch mode the radius is raised to at least the circumference-based radius of
            // the node extents.
            double nudge = getSumExtents() / (2.0 * Math.PI);
            maxIterationCount = Math.max(maxIterationCount, nudge);
        }

        LayoutGraph graph = getGraph();
        // Drawings beyond minimumRadius2 are shrunk about the origin while node sizes stay
        // unchanged. Example: radius 500 with bound 200 gives factor 0.4, and the radius becomes
        // 200.
        if(isAutomaticRadiusEnabled() && maxIterationCount > minimumRadius2) {
            double f = minimumRadius2 / maxIterationCount;
            GraphTransformer t = new GraphTransformer();
            t.setScaleFactor(f);
            t.setNodeSizeScalingEnabled(false);
            t.applyLayoutCore(graph);
            maxIterationCount = minimumRadius2;
        }

        params.setRepulsionFactor(3.0);

        final double minEdgeLength = averageEdgeLength;
        engine.setPreferredEdgeLength(minEdgeLength);
        engine.setMinimumNodeDistance(minEdgeLength);

        // Edge-length term weighted 0.25 against the radius term's 1.0; its range tops out at the
        // larger of the edge length and the largest node extent.
        WeightedCalculator wcl = new WeightedCalculator(new EdgeLengthModel(), WeightedCalculator.TYPE_EDGE_LENGTH,
                                                        0.0, Math.max(minEdgeLength, getMaxExtent()));
        ((EdgeLengthModel) wcl.getCalculator()).setPreferredLength(minEdgeLength);
        final double nodeRelevance = 0.25;
        wcl.setWeight(nodeRelevance);
        wcl.setPolicy(WeightedCalculator.POLICY_EDGE_LENGTH);

        engine.addCalculator(wcl);

        radiusRange = new RadiusBoundedCalculator();
        // The band sits one layer inside the radius with a margin one layer wide. Example: edge
        // length 40 and extent 60 give a layer of 30, so radius 200 yields band radius 170 with
        // margin 30.
        double layerHeight = Math.max(minEdgeLength / 2.0, getMaxExtent() / 2.0);
        radiusRange.setRadius(maxIterationCount - layerHeight);
        radiusRange.setMargin(layerHeight);
        WeightedCalculator wc = new WeightedCalculator(radiusRange, WeightedCalculator.TYPE_RADIUS, 0d, 1d);
        engine.addCalculator(wc);
        wc.setWeight(1.0);

        //set maximum time for the layout stage
        long timeLimit;
        // In automatic mode without alternativeCore the engine's current timing limit is kept;
        // otherwise the 0.75-power formula applies. Either way the limit is at least 200 ms.
        if(isAutomaticRadiusEnabled()) {
            timeLimit = alternativeCore ? (long)(1000 * Math.pow(graph.nodeCount() - peripheralSequence.size(), 0.75)) : engine.getTimingSettings().getMaxTime();
        } else {
            timeLimit = (long)(1000 * Math.pow(graph.nodeCount() - peripheralSequence.size(), 0.75));
        }
        setMaxTime(engine, Math.max(200, timeLimit));

        engine.applyLayoutCore(graph);

        if(isAutomaticRadiusEnabled()) {
            //remove overlaps
            final int seed = 42;
            // A fixed seed makes overlap removal repeat identically for the same input.
            RemoveOverlapsStage remover = new RemoveOverlapsStage(new YRandom(seed), minEdgeLength);
            remover.applyLayout(graph);
        }

        //select peripheral sequence
        double newRadius = maxIterationCount;
        double newMaxRadius = computeMaxRadius();
        // Here ring membership uses half the largest extent only. Example: farthest node at 210
        // and extent 60, so nodes at 180 or more join.
        final double maxNodeOffset = getMaxExtent() / 2;
        collectOuterNodes(newMaxRadius, maxNodeOffset);

        //apply circular layout
        Node firstNode = peripheralSequence.firstNode();
        double angle = Math.atan2(graph.getCenterY(firstNode), graph.getCenterX(firstNode));

        // Both branches start the ring at the current angle of its first node, the smallest atan2
        // angle after sorting, which keeps the ring's orientation.
        if(isAutomaticRadiusEnabled()) {
            //use current radius and angles
            setInitialAngle(angle);
            newMaxRadius = super.doLayoutRadiusAutomatic(peripheralSequence.nodes(), newMaxRadius);
        } else {
            setInitialAngle(angle);

            // The fixed-radius call's result is not taken, so newMaxRadius stays at the farthest
            // distance measured before the ring was placed.
            super.doLayoutRadiusFixed(peripheralSequence.nodes(), 0);
        }

        //compute maximum node size on the outer ring
        double dMax = 0;
        INodeCursor cursor = peripheralSequence.nodes();
        while(cursor.ok()) {
            YDimension bbox = graph.getBoundingBox(cursor.node());
            dMax = Math.max(dMax, bbox.getHeight());
            dMax = Math.max(dMax, bbox.getWidth());
            cursor.next();
        }
        double margin = newMaxRadius - dMax;
        // Example: ring radius 260, dMax 40 and band radius 170 give 220 / 170 ≈ 1.29, pushing
        // free nodes outward about the origin while ring nodes stay put. Factors of 1 or less are
        // skipped, so free nodes are never pulled inward.
        double scale = margin / newRadius;

        if(scale > 1.0) {
            scaleFreeNodes(scale);
        }

        if(!isAutomaticRadiusEnabled()) {
            return newMaxRadius;
        }

        //remove overlaps
        final double minDelta = minEdgeLength;
        // Boxes inflated by half of minDelta on each side intersect when the gaps on both axes are
        // below minDelta; removeDistantPairs then keeps only pairs whose Euclidean box distance is
        // below minDelta.
        YList pairs = findOverlappingPairs(graph.getNodeCursor(), minDelta);
        removeDistantPairs(pairs, minDelta);
        // Step size is a fifth of the largest ring node, at least 5. Example: dMax 40 gives 8.
        double delta = Math.max(dMax / maxAdjustmentSteps, 5);

        double currentRadius = newMaxRadius;
        // Each step scales all node coordinates, not sizes, so the radius grows by delta: radius
        // 100 and delta 8 give factor 1.08, then 116/108. It runs at most maxAdjustmentSteps
        // times, rechecks only the pairs found before the loop, and stops once none is still
        // close.
        for(int iteration = 0; !pairs.isEmpty() && iteration++ < maxAdjustmentSteps; ) {
            scaleAllNodes((currentRadius + delta) / currentRadius);
            currentRadius = currentRadius + delta;
            removeDistantPairs(pairs, minDelta);
        }

        // The returned radius includes every growth step taken.
        return currentRadius;
    }

    /**
     * Scales every node center about the origin; node sizes stay unchanged.
     */
    private void scaleAllNodes(double scale) {
        LayoutGraph graph = getGraph();
        INodeCursor nc1 = graph.getNodeCursor();
        while(nc1.ok()) {
            Node n = nc1.node();
            graph.setCenter(n, scale * graph.getCenterX(n), scale * graph.getCenterY(n));
            nc1.next();
        }
    }

    /**
     * Grows the rectangle by margin on all four sides. Example: 10×20 at (0,0) with margin 5
     * becomes 20×30 at (−5,−5).
     */
    private static YRectangle inflateRectangle(YRectangle rectangle, double margin) {
        return new YRectangle(
                rectangle.getX() - margin,
                rectangle.getY() - margin,
                rectangle.getWidth() + 2 * margin,
                rectangle.getHeight() + 2 * margin
        );
    }

    /**
     * Drops pairs that are no longer closer than minDistance, leaving only pairs that still need
     * separating.
     */
    private void removeDistantPairs(YList pairs, double minDistance) {
        ICursor cursor = pairs.cursor();
        while(cursor.ok()) {
            final NodePairCheck pair = (NodePairCheck) cursor.current();

            if(!pair.isWithinDistance(minDistance)) {
                pairs.removeAt(cursor);
            }

            cursor.next();
        }
    }

    /**
     * Inflates each node box by half of minDistance and lets IntersectionAlgorithm report every
     * intersecting pair to an OverlapCollector. The given cursor is left past its end.
     */
    private YList findOverlappingPairs(INodeCursor nodes, double minDistance) {
        final YList boxes = new YList();
        double margin = minDistance * 0.5;

        while(nodes.ok()) {
            final Node node = nodes.node();

            final YRectangle box = inflateRectangle(getGraph().getBoundingBox(node), margin);
            boxes.add(new NodeBox(node, box));

            nodes.next();
        }

        OverlapCollector oc = new OverlapCollector(this);
        IntersectionAlgorithm.intersect(boxes, oc);

        return oc.getPairs();
    }

    /**
     * Ranks nodes by how far their neighbors lie from them in the cyclic order of allNodes. It
     * marks the desiredCoreSize lowest-ranked nodes, plus every node with stress at most 0, as
     * ring nodes in placedNodes, which must exist before the call, keeps allNodes order for the
     * ring, and lets insertRemainingNodes fill gaps.
     */
    private void selectPeripheralNodes(final int desiredCoreSize, int cycleLength) {
        final LayoutGraph graph = getGraph();
        final INodeMap stress = graph.createNodeMap();
        final int n = graph.nodeCount();

        //add the initial core nodes beforehand
        if(initialPeripheralSequence != null) {
            // Initial sequence nodes are marked first and get stress −1 below, so they sort ahead
            // of all others.
            for(Object anInitialPeripheralSequence : initialPeripheralSequence) {
                placedNodes.setBool((Node) anInitialPeripheralSequence, true);
            }
        }

        //sequence of all nodes in their initial order
        Node[] sequence = allNodes.toNodeArray();

        //create indices for all nodes of the sequence which can be used as indices to calculate the cost/stress on the cycle
        final INodeMap indices = graph.createNodeMap();
        int i = 0;
        INodeCursor nc = allNodes.nodes();
        while(nc.ok()) {
            indices.setInt(nc.node(), i);
            nc.next();
            i++;
        }

        // In a tree, leaves get stress 0, so they qualify for the ring even beyond
        // desiredCoreSize.
        boolean isTree = Trees.isTree(graph);

        //compute the stress of the insertion using the initial order
        for(int j = 0; j < sequence.length; ++j) {
            final Node node = sequence[j];
            if(placedNodes.getBool(node)) {
                //ignore initial core because it has already been inserted
                stress.setInt(node, -1);
                continue;
            }

            //special case: leaf node -> prefer the one with lower degree
            if(isTree && node.degree() == 1) {
                stress.setInt(node, 0);
                continue;
            }

            //save own index for index distance calculation
            j = indices.getInt(node);
            int distance = 0;
            //for all edges
            for(IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
                final Node opposite = ec.edge().opposite(node);
                //get the opposite index

                int k = indices.getInt(opposite);
                //calculate the distance for the cycle
                if(j > k) {
                    // Cyclic gap between the two indices minus one, so neighbors adjacent in the
                    // order add 0. Example: 10 nodes, j = 2, k = 9: min(7, 3) − 1 = 2.
                    int d = Math.min(j - k, k + n - j) - 1;
                    distance += d;
                } else {
                    int d = Math.min(k - j, j + n - k) - 1;
                    distance += d;
                }
            }

            stress.setInt(node, distance);
        }

        // Sorts ascending by stress, so the lowest-stress nodes come first.
        Comparators.sort(sequence, Comparators.createIntDataComparator(stress));

        //fill the bucket with the peripheral nodes
        for(int j = 0; j < cycleLength; ++j) {
            final Node node = sequence[j];
            // Marks the first desiredCoreSize positions and every node with stress ≤ 0: initial
            // nodes, tree leaves, isolated nodes and nodes whose neighbors are all adjacent to
            // them in the order.
            if(j < desiredCoreSize || stress.getInt(node) <= 0) {
                placedNodes.setBool(node, true);
            }
        }

        //add peripheral nodes
        NodeList ret = new NodeList();
        // Rebuilt in allNodes order, so the ring follows input order rather than the stress
        // ranking.
        nc = allNodes.nodes();
        while(nc.ok()) {
            Node n1 = nc.node();
            if(placedNodes.getBool(n1)) {
                ret.add(n1);
            }
            nc.next();
        }

        peripheralSequence = ret;

        //make sure that all remaining nodes have been inserted
        if(peripheralSequence.size() <= cycleLength) {
            insertRemainingNodes();
        }

        graph.disposeNodeMap(stress);
        graph.disposeNodeMap(indices);
    }

    /**
     * Repeatedly scans free nodes. A node with exactly two ring neighbors that follow each other
     * cyclically is inserted between them and marked placed. Example: ring a, b, c and free v
     * adjacent to b and c give a, b, v, c. Stops when every node is on the ring or a full pass
     * inserts nothing.
     */
    private void insertRemainingNodes() {
        if(peripheralSequence.size() >= totalNodeCount) {
            return;
        }

        boolean changed = false;

        NodeList rest = new NodeList();
        INodeCursor nodes = getGraph().getNodeCursor();
        while(true) {
            while(nodes.ok()) {
                Node n = nodes.node();
                if(!placedNodes.getBool(n)) {
                    rest.add(n);
                }
                nodes.next();
            }

            while(true) {
                for(INodeCursor nc = rest.nodes(); nc.ok(); nc.next()) {
                    Node v = nc.node();

                    NodeList left = new NodeList();

                    for(INodeCursor ncx = v.getNeighborCursor(); ncx.ok(); ncx.next()) {
                        Node nn = ncx.node();
                        if(placedNodes.getBool(nn)) {
                            left.add(nn);
                        }
                    }

                    // Exactly two ring neighbors are required; nodes with one, or with three or
                    // more, stay free.
                    if(left.size() == 2) {
                        final Node first = left.firstNode();
                        final Node last = left.lastNode();
                        ListCell f = peripheralSequence.findCell(first);
                        ListCell l = peripheralSequence.findCell(last);
                        if(peripheralSequence.cyclicSucc(f) == l) {
                            peripheralSequence.insertAfter(v, f);
                            placedNodes.setBool(v, true);
                            rest.remove(v);
                            changed = true;
                        } else if(peripheralSequence.cyclicSucc(l) == f) {
                            peripheralSequence.insertAfter(v, l);
                            placedNodes.setBool(v, true);
                            rest.remove(v);
                            changed = true;
                        }
                    }

                    //exit loop if ring is completed
                    if(peripheralSequence.size() >= totalNodeCount) {
                        return;
                    }
                }
                if(!changed) {
                    return;
                }
                changed = false;
            }
        }
    }

    /**
     * Scales only nodes not on the ring, about the origin.
     */
    private void scaleFreeNodes(double scale) {
        LayoutGraph graph = getGraph();
        INodeCursor nc4 = graph.getNodeCursor();
        while(nc4.ok()) {
            Node n = nc4.node();
            if(!placedNodes.getBool(n)) {
                graph.setCenter(n, scale * graph.getCenterX(n), scale * graph.getCenterY(n));
            }
            nc4.next();
        }
    }

    /**
     * Largest distance of any node center from the origin, not from the drawing's own center; 0
     * for an empty graph.
     */
    private double computeMaxRadius() {
        double radius = 0;
        final LayoutGraph graph = getGraph();
        INodeCursor nc = graph.getNodeCursor();
        while(nc.ok()) {
            Node n = nc.node();
            final double x = graph.getCenterX(n);
            final double y = graph.getCenterY(n);
            radius = Math.max(radius, Math.sqrt(x * x + y * y));
            nc.next();
        }
        return radius;
    }

    /**
     * Marks nodes at least radius − maxNodeOffset from the origin as placed, keeping earlier
     * marks, then sets the ring to all placed nodes sorted by angle. Example: radius 200 and
     * offset 30, so a node at 175 joins and one at 165 does not unless already placed.
     */
    private void collectOuterNodes(double radius, double maxNodeOffset) {
        NodeList peripheralList = new NodeList();

        final LayoutGraph graph = getGraph();
        INodeCursor nc = graph.getNodeCursor();
        while(nc.ok()) {
            Node n = nc.node();
            final double x = graph.getCenterX(n);
            final double y = graph.getCenterY(n);
            double distance = Math.sqrt(x * x + y * y);

            //is near enough to the maximum radius?
            if(distance >= radius - maxNodeOffset) {
                placedNodes.setBool(n, true);
            }

            //collect all placed nodes
            if(placedNodes.getBool(n)) {
                peripheralList.add(n);
            }

            nc.next();
        }

        //sort the nodes according to their angle
        Comparators.sort(peripheralList, new AngleComparator(graph));

        peripheralSequence = peripheralList;
    }

    /**
     * Orders nodes by ascending atan2 angle of their centers, in the range −π to π; equal angles
     * compare equal.
     */
    private static final class AngleComparator implements Comparator<Object> {
        private final LayoutGraph graph;

        public AngleComparator(LayoutGraph gg) {
            graph = gg;
        }

        @Override
        public final int compare(Object o1, Object o2) {
            Node up = (Node) o1;
            Node vp = (Node) o2;

            final double u = Math.atan2(graph.getCenterY(up), graph.getCenterX(up));
            final double v = Math.atan2(graph.getCenterY(vp), graph.getCenterX(vp));
            if(u < v) {
                return -1;
            }
            if(u > v) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Pairs a node with its inflated box, the form IntersectionAlgorithm consumes and hands back
     * to OverlapCollector.
     */
    static class NodeBox implements IPlaneObject {
        private Node node;
        private YRectangle boundingBox;

        NodeBox(Node n, YRectangle rect) {
            node = n;
            boundingBox = rect;
        }

        public Node getNode() {
            return node;
        }

        @Override
        public YRectangle getBoundingBox() {
            return boundingBox;
        }
    }

    /**
     * Two nodes reported close. Each check reads the current node boxes, so it reflects moves made
     * after detection.
     */
    static class NodePairCheck {
        Node first;
        Node second;
        private final OrganicCycleLayout owner;

        NodePairCheck(final OrganicCycleLayout owner, Node f, Node s) {
                this.owner = owner;
                first = f;
                second = s;
        }

        boolean isWithinDistance(double distance) {
            LayoutGraph graph = owner.getGraph();
            // A positive distance tests the Euclidean gap between the boxes; zero or a negative
            // value tests plain box intersection.
            if(distance > 0) {
                return graph.getBoundingBox(first).getEuclideanDistance(graph.getBoundingBox(second)) < distance;
            } else {
                return YRectangle.intersects(graph.getBoundingBox(first), graph.getBoundingBox(second));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    @Internal
    public void doLayoutRadiusFixed(INodeCursor nodes, double maxIterationCount) {
        // Selects a ring of at least 8 by stress unless alternativeCore is set, places it on the
        // fixed circle, resets free nodes to the origin and runs layoutWithRadiusLimit with edge
        // length fixedRadius/√n. Small graphs, or rings already holding every node, get a plain
        // circle.
        final LayoutGraph graph = getGraph();

        placedNodes = graph.createNodeMap();
        allNodes = new NodeList(nodes);
        IterativeLayoutEngine engine = new IterativeLayoutEngine(false);
        LayoutParameters params = new LayoutParameters();
        engine.setParameters(params);
        engine.setIncrementalModeEnabled(true);

        engine.addInitStage(new NodeRadiusStage());
        //add layout stage that controls inertia
        engine.addInitStage(new InertiaStage(this));

        totalNodeCount = graph.nodeCount();
        //select peripheral sequence
        if(!alternativeCore) {
            // totalNodeCount must be set before this call, because insertRemainingNodes reads it.
            selectPeripheralNodes(8, totalNodeCount);
        }

        if(alternativeCore || (graph.nodeCount() > 8 && graph.nodeCount() > peripheralSequence.size())) {
            //apply circular layout
            if(!alternativeCore) {
                setInitialAngle(Math.PI / peripheralSequence.size());

                super.doLayoutRadiusFixed(peripheralSequence.nodes(), 0);

                // Example: fixed radius 300 and 36 nodes give an edge length of 50.
                double factor = getFixedRadius() / Math.sqrt(graph.nodeCount());

                resetFreeNodes();

                //run optimization iterations
                maxIterationCount = layoutWithRadiusLimit(engine, getFixedRadius(), params, factor);
            } else {
                // Same radius/√n edge length as the other branch, taken after layoutCore builds
                // the start drawing.
                maxIterationCount = getFixedRadius();
                layoutCore(engine, params);
                maxIterationCount = layoutWithRadiusLimit(engine, maxIterationCount, params, maxIterationCount / Math.sqrt(graph.nodeCount()));
            }
        } else {
            // The plain-circle path returns after disposing placedNodes, and
            // storePeripheralSequence is not called on it.
            setInitialAngle(Math.PI / graph.nodeCount());
            //apply circular layout
            super.doLayoutRadiusFixed(allNodes.nodes(), 0);
            peripheralSequence = allNodes;
            graph.disposeNodeMap(placedNodes);
            return;
        }
        graph.disposeNodeMap(placedNodes);
        storePeripheralSequence();
    }

    /**
     * Writes the ring list, keyed by the graph itself, when the provider under
     * peripheralSequenceKey also implements IDataAcceptor; otherwise nothing is stored.
     */
    private void storePeripheralSequence(){
        final LayoutGraph graph = getGraph();
        IDataProvider periphDP = graph.getDataProvider(peripheralSequenceKey);
        if(periphDP != null && periphDP instanceof IDataAcceptor) {
            ((IDataAcceptor) periphDP).set(graph, peripheralSequence);
        }
    }

    /**
     * Moves every free node to the origin, so the engine starts them at the ring center.
     */
    void resetFreeNodes() {
        LayoutGraph graph = getGraph();
        INodeCursor nc5 = graph.getNodeCursor();
        while(nc5.ok()) {
            final Node u = nc5.node();
            if(!placedNodes.getBool(u)) {
                graph.setCenter(u, 0.0, 0.0);
            }
            nc5.next();
        }
    }

    /**
     * Estimates the ring from the given coordinates. It hides nodes whose distance from the
     * centroid deviates from the mean by more than two standard deviations, and lets
     * RadialPlacementLayout fit a circle of mean radius around the centroid. Every node at least
     * that fit's mean distance minus the largest extent from its centroid becomes placed, and
     * allNodes and the ring are rebuilt in the sequencer's order.
     */
    private void prepareSketchLayout() {
        final LayoutGraph graph = getGraph();

        YPoint c = computeCentroid(graph.getNodeCursor());

        double avg = 0;
        double avg2 = 0;
        double n = graph.nodeCount();
        INodeCursor nodes;
        nodes = graph.getNodeCursor();
        while(nodes.ok()) {
            Node v = nodes.node();

            double d = c.distanceTo(graph.getCenter(v));
            avg += d;
            avg2 += d * d;
            nodes.next();
        }

        // Sample variance from the running sums. Example: distances 1, 2, 3 give (3·14 − 36)/(3·2)
        // = 1, so stdev 1 and mean 2.
        double var = (n * avg2 - avg * avg) / (n * (n - 1));

        avg /= n;

        // Rounding can make the difference slightly negative, so it is clamped before the square
        // root.
        if(var < 0) {
            var = 0;
        }
        double stdev = Math.sqrt(var);

        NodeList removable = new NodeList();

        // With a spread of 0.1 or less nothing is hidden. Example: mean 2 and stdev 1 hide nodes
        // outside [0, 4].
        if(stdev > 0.1) {
            nodes = graph.getNodeCursor();
            while(nodes.ok()) {
                Node v = nodes.node();
                double d = c.distanceTo(graph.getCenter(v));
                if(d < avg - 2 * stdev || d > avg + 2 * stdev) {
                    removable.add(v);
                }
                nodes.next();
            }
        }

        LayoutGraphHider hider = new LayoutGraphHider(graph);
        // Hidden nodes take no part in the radial fit; unhideAll restores them before ring
        // membership is decided.
        hider.hide(removable);

        // Apply core layout
        RadialPlacementLayout decoratorLayout = new RadialPlacementLayout();
        decoratorLayout.setCenterFixed(true);
        decoratorLayout.setCenter(c);
        decoratorLayout.setPlacedNodesMap(placedNodes);
        decoratorLayout.setAutomaticRadiusEnabled(false);

        decoratorLayout.setRadius(avg);
        decoratorLayout.setMaxDeviation(avg);
        decoratorLayout.setCenterFixed(true);
        decoratorLayout.applyLayout(graph);

        NodeList layoutNodes = decoratorLayout.getCycleNodes();
        hider.unhideAll();

        // Centroid of the fitted cycle nodes, which can differ from c because outliers were
        // excluded.
        YPoint c2 = computeCentroid(layoutNodes.nodes());
        avg = 0;
        n = layoutNodes.size();
        nodes = layoutNodes.nodes();
        while(nodes.ok()) {
            Node v = nodes.node();

            double d = c2.distanceTo(graph.getCenter(v));
            avg += d;
            nodes.next();
        }

        avg /= n;

        nodes = graph.getNodeCursor();
        while(nodes.ok()) {
            Node v = nodes.node();
            double d = c2.distanceTo(graph.getCenter(v));
            // Nodes beyond, or within one maximum extent inside, the fitted ring's mean distance
            // become ring nodes, including far-out nodes hidden earlier.
            if(d >= avg - getMaxExtent()) {
                placedNodes.setBool(v, true);
            }
            nodes.next();
        }

        if(initialPeripheralSequence != null) {
            for(Object initialPeripheralObj : initialPeripheralSequence) {
                placedNodes.setBool((Node) initialPeripheralObj, true);
            }
        }
        peripheralSequence = new NodeList();

        final INodeSequencer sequencer = getNodeSequencer();
        if(sequencer instanceof FromSketchNodeSequencer) {
            ((FromSketchNodeSequencer) sequencer).setEstimatedCenter(new YPoint(c2.getX(), c2.getY()));
        }
        INodeSequencer seq = sequencer;
        // allNodes now follows the sequencer's order, which the ring order below uses.
        allNodes = new NodeList(seq.nodes(graph));

        //collect the placed nodes in the order of the sequencer
        INodeCursor nc3 = allNodes.nodes();
        while(nc3.ok()) {
            Node v = nc3.node();
            if(placedNodes.getBool(v)) {
                peripheralSequence.addLast(v);
            }

            nc3.next();
        }
    }

    @SuppressWarnings("unused")
    private YPoint computeBoundsCenter() {
        LayoutGraph graph = getGraph();
        final Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
        return new YPoint(bounds.getCenterX(), bounds.getCenterY());
    }

    /**
     * Rewinds the cursor first, so a used cursor is fine; an empty cursor gives NaN coordinates
     * from 0/0.
     */
    private YPoint computeCentroid(final INodeCursor nodes) {
        final LayoutGraph graph = getGraph();

        double cx = 0;
        double cy = 0;

        for(nodes.toFirst(); nodes.ok(); nodes.next()) {
            Node node = nodes.node();
            cx += graph.getCenterX(node);
            cy += graph.getCenterY(node);
        }

        cx /= nodes.size();
        cy /= nodes.size();
        return new YPoint(cx, cy);
    }

    /**
     * Turns each pair the intersection algorithm reports into a NodePairCheck bound to the owner
     * layout.
     */
    static class OverlapCollector implements IntersectionAlgorithm.IIntersectionHandler {
        private YList pairs;
        private final OrganicCycleLayout owner;

        public YList getPairs() {
            return pairs;
        }

        @Override
        public void checkIntersection(Object info1, Object info2) {
            NodeBox nbox1 = (NodeBox) info1;
            NodeBox nbox2 = (NodeBox) info2;
            pairs.add(new NodePairCheck(owner, nbox1.getNode(), nbox2.getNode()));
        }

        public OverlapCollector(OrganicCycleLayout organicCycleLayout) {
            owner = organicCycleLayout;
            pairs = new YList();
        }
    }

    /**
     * Each iteration averages, over free nodes, the stored radius stress weighted by each node's
     * stress relative to the maximum. It scales the ring outward when threshold·stress·(1 −
     * progress) reaches the threshold, that is, when weighted stress times remaining progress is
     * at least 1.
     */
    static class RadiusExpansionStage implements LayoutStage {
        private double threshold;
        private double currentRadius;
        private final OrganicCycleLayout owner;

        public double getThreshold() {
            return threshold;
        }

        public void setThreshold(double threshold) {
            this.threshold = threshold;
        }

        public double getCurrentRadius() {
            return currentRadius;
        }

        public void setCurrentRadius(double currentRadius) {
            this.currentRadius = currentRadius;
        }

        @Override
        public void apply(LayoutContext context, GraphInformationMutable info) {
            Graph graph = info.getGraph();
            // Nothing to do when the ring holds every node; this also keeps the division below
            // from dividing by zero.
            if(graph.nodeCount() - owner.peripheralSequence.size() <= 0) {
                return;
            }

            double stress = 0;
            // Factor that normalizes each node's stress by the largest stress of this iteration.
            final double only = 1.0 / info.getMaxStress();

            INodeCursor nodes;
            nodes = graph.getNodeCursor();
            while(nodes.ok()) {
                Node v = nodes.node();

                if(!owner.placedNodes.getBool(v)) {
                    double weightedStress = info.getNodeInformation(v).getStress() * only;
                    stress += owner.stressValues.getDouble(v) * weightedStress;
                }
                nodes.next();
            }

            stress /= (double) (graph.nodeCount() - owner.peripheralSequence.size());

            final double threshold = this.threshold;
            double ret = 1.0 - context.getProgress();
            // Example: threshold 20, average stress 1.5 and progress 0.2 give 20·1.5·0.8 = 24 ≥
            // 20, so radius 100 becomes 124; later in the run the same stress yields smaller
            // steps.
            double delta = this.threshold * stress * ret;

            if(stress != 0 && delta >= threshold) {
                //increase the radius
                double oldRadius = currentRadius;
                currentRadius += delta;
                // Keeps the radius term in step with the ring the nodes are moved to.
                owner.radiusRange.setRadius(currentRadius);

                double scaleFactor = currentRadius / oldRadius;
                //move the peripheral nodes outwards
                INodeCursor nb;
                nb = owner.peripheralSequence.nodes();
                while(nb.ok()) {
                    GraphInformationMutable.NodeInformationMutable nodeInformationMutable = info.getMutableNodeInformation(nb.node());
                    // Ring centers scale about the origin by the new/old radius ratio, e.g. 1.24;
                    // the third coordinate is set to 0.
                    nodeInformationMutable.setCenter(nodeInformationMutable.getCenterX() * scaleFactor, nodeInformationMutable.getCenterY() * scaleFactor, 0.0);
                    nb.next();
                }
            }
        }

        RadiusExpansionStage(final OrganicCycleLayout organicCycleLayout) {
                owner = organicCycleLayout;
        }
    }

    /**
     * Runs the radius-bounded force and stores the resulting stress for the node in the owner's
     * stressValues, which must exist while it runs.
     */
    static class StressCalculator extends RadiusBoundedCalculator {
        private final OrganicCycleLayout owner;

        @Override
        public ForceResult calculate(NodeForceInfo nodeInfo, LayoutContext context, ForceAccumulator pCalculator) {
            super.calculate(nodeInfo, context, pCalculator);

            owner.stressValues.setDouble(nodeInfo.getNode(), pCalculator.getStress());
            return pCalculator;
        }

        StressCalculator(final OrganicCycleLayout organicCycleLayout) {
                owner = organicCycleLayout;
        }
    }

    /**
     * Sets inertia 1.0 on each node of the owner's ring as it stands when the stage runs.
     */
    static class InertiaStage implements LayoutStage {
        private final OrganicCycleLayout owner;

        @Override
        public void apply(LayoutContext context, GraphInformationMutable info) {
            INodeCursor nc;
            for(nc = owner.peripheralSequence.nodes(); nc.ok(); nc.next()) {
                info.getMutableNodeInformation(nc.node()).setInertia(1.0);
            }
        }

        InertiaStage(final OrganicCycleLayout organicCycleLayout) {
                owner = organicCycleLayout;
        }
    }

    /**
     * Gives each node a radius equal to its larger side, e.g. 50 for a 30×50 node.
     */
    static class NodeRadiusStage implements LayoutStage {
        @Override
        public void apply(LayoutContext context, GraphInformationMutable info) {
            LayoutGraph g = info.getGraph();
            INodeCursor nodes;
            nodes = g.getNodeCursor();
            while(nodes.ok()) {
                Node v = nodes.node();
                info.getMutableNodeInformation(v).setRadius(Math.max(g.getWidth(v), g.getHeight(v)));
                nodes.next();
            }
        }
    }
}
