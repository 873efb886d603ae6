/*
 * Assigns horizontal x coordinates to the nodes of a graph whose layers are already fixed, lining
 * nodes up vertically with a median neighbour in the layer above while keeping each node's
 * required distance to its layer neighbour. The same procedure runs four times: on the layers as
 * given, mirrored left to right, flipped top to bottom, and both. Each transform is done by
 * reordering layers and edge lists and negating port offsets, then undone. Each run groups nodes
 * into vertical blocks, places the blocks into classes that share a sink, and shifts whole classes
 * toward each other. All runs share the index-keyed arrays, which reinit resets first, and each
 * node ends at the mean of the middle two of its four centred results.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MedianLinearSegmentDrawer extends AbstractDrawer {

    /**
     * Position of this node within its layer (left most is 0)
     */
    private int[] position;

    /**
     * The index of the preceding node in the same layer, -1 for the first node of a layer.
     */
    private int[] predecessorIndex;

    /**
     * The index of the following node in the same layer, -1 for the last node of a layer.
     */
    private int[] successorIndex;

    /**
     * Marker for each edge that is in conflict.
     */
    private boolean[] markedEdge;

    /**
     * Per node, the index of the top node (root) of the vertical block it belongs to; a node that
     * is not aligned is its own root.
     */
    private int[] root;
    /**
     * Per node, the index of the next node down in its block, wrapping from the last node back to
     * the root, so following align from any root visits the block as a cycle.
     */
    private int[] align;
    /**
     * One x coordinate array per alignment run; Double.MAX_VALUE in an entry marks a block root
     * not yet placed.
     */
    private double[][] coordinates;
    /**
     * Per class sink, the amount by which every node of that class is moved after placement;
     * Double.MAX_VALUE means no shift was found.
     */
    private double[] shift;
    /**
     * Per node, the representative of the class its block was placed into; only the entries of
     * block roots are updated during placement.
     */
    private int[] sink;
    /**
     * Reused only as a visited marker while computing shifts, so each block is walked at most once
     * per run.
     */
    private boolean[] placed;
    /**
     * Per node, the x of the target point of the incoming edge that aligned it with the node
     * above; it is subtracted when walking down a block.
     */
    private double[] spacing;
    /**
     * Per node, the x of the source point of the outgoing edge that aligns it with the node below;
     * it is added when walking down a block.
     */
    private double[] sourceOffset;
    private double[] width;
    /**
     * Per node, the minimum free distance to its right neighbour in the layer; the entry of a
     * layer's last node is never read because it has no neighbour.
     */
    private double[] gap;
    
    /**
     * States of the BlockFrame machine in placeBlock; several cases fall through into the next on
     * purpose, so their numeric order must not change.
     */
    private static final byte FIRST = 0;

    private static final byte SECOND = 1;

    private static final byte THIRD = 2;

    private static final byte FOURTH = 3;

    private static final byte ALIGNMENT = 4;

    private static final byte COMPACTION = 5;

    /**
     * Any state outside the listed cases reaches the default branch, which pops the frame.
     */
    private static final byte FINISHED = -1;

    /**
     * Assigns a x coordinate to each of the already layered NodeLists.
     * @param layers the layers
     */
    @Override
    protected void assignCoordinates(NodeList[] layers, IDataProvider dummyNodes) {
        // Each of the four runs below writes its own coordinates array, so the results can be
        // combined at the end.
        LayoutGraph graph = this.graph; 

        // assigns y coordinates
        assignYCoords(graph, layers);

        // init must come first: it sets up position, which markConflicts reads, and the arrays
        // that every later step fills.
        init(graph, layers);

        // mark conflicts
        markConflicts(layers, Maps.createIndexEdgeMap(markedEdge), dummyMap, position);

        // First run, on the layers as given.
        reinit(graph, coordinates[0]);
        verticalAlignment(graph, layers);
        horizontalCompaction(graph, coordinates[0], layers);

        // Second run on the mirrored order; mirroring back and negating turns its result into the
        // original left-to-right orientation.
        mirrorLayers(layers);

        reinit(graph, coordinates[1]);
        verticalAlignment(graph, layers);
        horizontalCompaction(graph, coordinates[1], layers);
        mirrorLayers(layers);
        negate(coordinates[1]);

        // Third and fourth runs turn the layer sequence upside down by reversing every edge; the
        // fourth also mirrors. Conflict marks stay valid because reversed edges keep their
        // indices.
        reverseLayers(layers);
        reinit(graph, coordinates[2]);
        verticalAlignment(graph, layers);
        horizontalCompaction(graph, coordinates[2], layers);
        mirrorLayers(layers);

        reinit(graph, coordinates[3]);
        verticalAlignment(graph, layers);
        horizontalCompaction(graph, coordinates[3], layers);
        mirrorLayers(layers);

        negate(coordinates[3]);

        // Restores the original edge directions and layer order before the results are merged.
        reverseLayers(layers);

        // apply coordinates
        propagateCoordinates(graph);
    }

    /**
     * Flips a mirrored result back, so that for example an x of 30 computed right-to-left becomes
     * -30.
     */
    void negate(double[] coords) {
        for (int i = 0; i < coords.length; i++) {
            coords[i] = -coords[i];
        }
    }

    /**
     * Reverses every layer, rebuilds position and the neighbour links, and reverses each node's
     * in- and out-edge order so that median and neighbour lookups see the mirrored picture.
     */
    void mirrorLayers(NodeList[] layers) {
        LayoutGraph graph = this.graph;
        for (int i = 0; i < layers.length; i++) {
            layers[i].reverse();
        }
        Node firstElement;
        Node lastElement;
        for (int i = 0; i < layers.length; i++) {
            int p = 0;
            lastElement = null;
            for (INodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
                firstElement = nc.node();

                position[firstElement.index()] = p++;
                predecessorIndex[firstElement.index()] = lastElement != null ? lastElement.index() : -1;
                successorIndex[firstElement.index()] = -1;
                if (lastElement != null) {
                    successorIndex[lastElement.index()] = firstElement.index();
                    // The gap between two neighbours was stored on the node that used to be on the
                    // left, which is now firstElement. For the old order c,b,a, the new order
                    // a,b,c gets gap[a]=gap[b] and then gap[b]=gap[c]; each read happens before
                    // that entry is overwritten.
                    gap[lastElement.index()] = gap[firstElement.index()];
                }

                lastElement = firstElement;

                // Moving the first of n in-edges after the last one, n-1 times, turns e1..en into
                // en..e1; each edge's place in its source's out-list is kept.
                int degree = firstElement.inDegree();
                if (degree > 1) {
                    Edge lastEdge = firstElement.lastInEdge();
                    Edge nextEdge = firstElement.firstInEdge();
                    while (degree > 1) {
                        Edge edge = nextEdge;
                        nextEdge = nextEdge.nextInEdge();
                        // reorder edges in reverse order
                        graph.changeEdge(edge, edge.nextOutEdge(), lastEdge,
                                         GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
                        degree--;
                    }
                }
                // Same reversal for the out-edge list, keeping each edge's place in its target's
                // in-list.
                degree = firstElement.outDegree();
                if (degree > 1) {
                    Edge lastEdge = firstElement.lastOutEdge();
                    Edge nextEdge = firstElement.firstOutEdge();
                    while (degree > 1) {
                        Edge edge = nextEdge;
                        nextEdge = nextEdge.nextOutEdge();
                        graph.changeEdge(edge, lastEdge, edge.nextInEdge(),
                                         GraphElementInsertion.AFTER, GraphElementInsertion.BEFORE);
                        degree--;
                    }
                }
            }
        }
        // Port offsets are relative to the node, so negating their x mirrors them with the layers.
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();

            YPoint point = graph.getSourcePointRel(edge);
            graph.setSourcePointRel(edge, new YPoint(-point.getX(), point.getY()));

            point = graph.getTargetPointRel(edge);
            graph.setTargetPointRel(edge, new YPoint(-point.getX(), point.getY()));
        }
    }

    /**
     * Turns the layering upside down: every edge is reversed and its source and target points are
     * swapped so each port stays on the same node, and the layers array is reversed in place.
     */
    void reverseLayers(NodeList[] layers) {
        LayoutGraph graph = this.graph;
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            graph.reverseEdge(edge);
            YPoint sp = graph.getSourcePointRel(edge);
            YPoint tp = graph.getTargetPointRel(edge);
            graph.setTargetPointRel(edge, sp);
            graph.setSourcePointRel(edge, tp);
        }

        // Popping from the end of a list copy writes the layers back in reverse order.
        YList tmp = new YList(layers);
        for (int i = 0; i < layers.length; i++) {
            layers[i] = (NodeList)tmp.popLast();
        }

        EdgeKeyComparator inComp = new EdgeKeyComparator(position, (byte) 6);
        EdgeKeyComparator outComp = new EdgeKeyComparator(position, (byte) 5);
        // Edge lists are sorted again because reversing edges swaps in- and out-lists, and
        // verticalAlignment depends on in-edges being ordered by the position of their sources.
        graph.sortEdges((Comparator) inComp, (Comparator) outComp);
    }

    /**
     * Creates the arrays required for the algorithm.
     * @param graph the input graph
     * @param layers the layers
     */
    protected void init(Graph graph, NodeList[] layers) {
        int numNodes = graph.nodeCount();
        int numEdges = graph.edgeCount();
        position = new int[numNodes];
        predecessorIndex = new int[numNodes];
        successorIndex = new int[numNodes];
        root = new int[numNodes];
        align = new int[numNodes];
        sink = new int[numNodes];
        width = new double[numNodes];
        gap = new double[numNodes];
        coordinates = new double[4][numNodes];
        shift = new double[numNodes];
        spacing = new double[numNodes];
        sourceOffset = new double[numNodes];
        placed = new boolean[numNodes];
        markedEdge = new boolean[numEdges];

        // Numbers the nodes of each layer from 0, links each node to its layer neighbours, and
        // records each node's width and its distance to the next node.
        int i;
        Node old;
        for (i = 0; i < layers.length; i++) {
            int p = 0;
            old = null;
            for (INodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
                Node topNew = nc.node();

                position[topNew.index()] = p++;
                predecessorIndex[topNew.index()] = old != null ? old.index() : -1;
                successorIndex[topNew.index()] = -1;
                if (old != null) {
                    successorIndex[old.index()] = topNew.index();
                    gap[old.index()] = getDistanceToNextNode(old);
                }
                width[topNew.index()] = this.graph.getWidth(topNew);

                old = topNew;
            }
        }
        // Sorts every node's edge lists using the layer positions just computed, which
        // verticalAlignment needs to find median in-edges by counting.
        graph.sortEdges(new PortAssignment.IndexOrderComparator(position, true), new PortAssignment.IndexOrderComparator(position, false));
    }

    /**
     * Resets all per-run state: each node forms its own block and class, cs entries become
     * unplaced, shifts become undefined, and the port offsets are cleared.
     */
    protected void reinit(Graph graph, double[] cs) {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node n = nc.node();
            int i = n.index();
            root[i] = i;
            align[i] = i;
            cs[i] = Double.MAX_VALUE;
            sink[i] = i;
            shift[i] = Double.MAX_VALUE;
            placed[i] = false;
            spacing[i] = sourceOffset[i] = 0.0d;
        }
    }

    /**
     * Marks edges that cross an inner segment, which is an edge between two dummy nodes, so that
     * verticalAlignment never aligns along them. The lower layer is cut at each inner segment, and
     * in-edges of the nodes in a stretch whose source lies outside the upper range
     * [upperLeftIndex, upperRightIndex] are marked. For example, with inner segments ending at
     * upper positions 2 and 5, an edge from upper position 7 into a node between them is marked.
     */
    public static final void markConflicts(NodeList[] layers, IEdgeMap markedEdges, INodeMap dummyNodes, int[] position) {
        for (int i = 2, m = layers.length - 1; i < m; i++) {
            int upperLeftIndex = -1;
            int downerLeftIndex = 0;
            int downerIndex = 0;
            INodeCursor lower = layers[i].nodes();
            for (INodeCursor innerGraphNode = layers[i].nodes(); innerGraphNode.ok(); innerGraphNode.next()) {
                Node innerGraphNodeNode = innerGraphNode.node();
                Node sourceOfUpperDummy = null;
                boolean innerSegment = false;
                // an inner segment connects two dummy nodes
                if (innerGraphNodeNode.inDegree() == 1) {
                    sourceOfUpperDummy = innerGraphNodeNode.firstInEdge().source();
                    if (dummyNodes.get(sourceOfUpperDummy) != null && dummyNodes.get(innerGraphNodeNode) != null) {
                        innerSegment = true;
                    }
                }

                // A stretch of the lower layer closes at an inner segment or at the layer's last
                // node; in the last case the right bound is the upper layer's size, which no
                // position reaches.
                if (downerIndex == layers[i].size() - 1 || innerSegment) {
                    int upperRightIndex = innerSegment ? position[sourceOfUpperDummy.index()] : layers[i - 1].size();
                    // mark the incoming edges of the nodes handled so far that leave the allowed range
                    while (downerLeftIndex <= downerIndex) {
                        for (IEdgeCursor ec = lower.node().getInEdgeCursor(); ec.ok(); ec.next()) {
                            Edge e = ec.edge();
                            int upperOfLower = position[e.source().index()];
                            if (upperOfLower < upperLeftIndex || upperOfLower > upperRightIndex) {
                                markedEdges.setBool(e, true);
                            }
                        }
                        lower.next();
                        downerLeftIndex++;
                    }
                    // The next stretch starts where this inner segment ends, so the segment's own
                    // edge, whose source sits exactly on the bound, is never marked.
                    upperLeftIndex = upperRightIndex;
                }
                downerIndex++;
            }
        }
    }

    /**
     * Builds vertical blocks top to bottom by joining each node to the source of one of its median
     * in-edges. r holds the highest upper position aligned so far in the layer, and requiring r <
     * targetPosition keeps blocks of one layer from crossing.
     */
    public void verticalAlignment(LayoutGraph graph, NodeList[] layers) {
        for (int i = 1, m = layers.length; i < m; i++) {
            int r = -1;
            for (ListCell lc = layers[i].firstCell(); lc != null; lc = lc.succ()) {
                Node d = (Node)lc.getInfo();
                int index = d.index();
                int inDegree = d.inDegree();
                if (inDegree != 0) {
                    // Median in-edge numbers: 3 in-edges give l=u=2, and 4 give l=2, u=3, so both
                    // middle edges are tried.
                    int l = (int)Math.floor((inDegree + 1.0) / 2.0);
                    int u = (int)Math.ceil((inDegree + 1.0) / 2.0);
                    int kInEdge = 1;
                    Edge e = d.firstInEdge();
                    while (kInEdge < l) {
                        kInEdge++;
                        e = e.nextInEdge();
                    }

                    boolean found = false;
                    while (kInEdge <= u && !found) {
                        IEdgeLayout bends = this.graph.getLayout(e);
                        int upper = e.source().index();
                        int targetPosition = position[upper];
                        // Aligns only while d is still alone (align points to itself) and the edge
                        // is unmarked; d then points back to the block root, keeping the align
                        // cycle closed.
                        if (align[index] == d.index() && !markedEdge[e.index()] && r < targetPosition) {
                            r = targetPosition;
                            align[upper] = d.index();
                            root[index] = root[upper];
                            align[index] = root[index];
                            found = true;
                            // Records the port offsets so a block can be laid out with the aligned
                            // edge vertical: the lower node sits at upper x + sourceOffset -
                            // spacing.
                            sourceOffset[upper] = bends.getSourcePoint().getX();
                            spacing[index] = bends.getTargetPoint().getX();

                        }
                        e = e.nextInEdge();
                        kInEdge++;
                    }

                }
            }
        }
    }

    /**
     * Places every block, shifts whole classes toward their right neighbours, and leaves block
     * roots with no constraint at 0.
     */
    protected void horizontalCompaction(LayoutGraph graph, double[] coordinates, NodeList[] layers) {
        NodeList root1;
        // Layers are visited from last to first, and each unplaced block root is placed;
        // placeBlock first places any blocks to the left that it depends on.
        for (int bottomUpIndex = layers.length - 1; bottomUpIndex >= 0; bottomUpIndex--) {
            root1 = layers[bottomUpIndex];
            for (ListCell lc = root1.firstCell(); lc != null; lc = lc.succ()) {
                // d : first/next node from root1
                Node d = (Node)lc.getInfo();
                int dPosition = d.index();
                int rootPos = root[dPosition];
                if (rootPos == d.index()) {
                    if (coordinates[dPosition] == Double.MAX_VALUE) {
                        placeBlock(d.index(), coordinates);
                    }
                }
            }
        }
        // Starts a shift walk from the first node of each layer if it is the sink of its class and
        // not yet visited.
        for (int topDownIndex = 0, m = layers.length; topDownIndex < m; topDownIndex++) {
            INodeCursor nc;
            Node topDownNode;
            root1 = layers[topDownIndex];
            nc = root1.nodes();
            if (!nc.ok()) {
                continue;
            }
            topDownNode = layers[topDownIndex].nodes().node();
            if (sink[root[topDownNode.index()]] == topDownNode.index() && !placed[topDownNode.index()]) {
                placed[topDownNode.index()] = true;
                computeShifts(topDownNode.index(), coordinates);
            }
        }
        // Applies each class's shift to all of its nodes; classes without a found shift stay where
        // they are.
        INodeCursor nc = graph.getNodeCursor();
        for (; nc.ok(); nc.next()) {
            Node index = nc.node();
            double shift = this.shift[sink[root[index.index()]]];
            if (shift < Double.MAX_VALUE) {
                coordinates[index.index()] += shift;
            }
        }
    }

    /**
     * Place "dId" at the longest possible position.
     * @param dId the id.
     * @param coordinates The array of coordinates.
     */
    private final void placeBlock(int dId, double[] coordinates) {
        // dId : variable for given node
        
        // Recursive Iteration
        final List recursiveBlockStack = new ArrayList(50);
        // An explicit stack of frames replaces recursion, so long chains of dependent blocks do
        // not use up the call stack. When a frame pushes the block of a left neighbour, it stops
        // at state FOURTH and resumes there after that block's frame is popped.
        recursiveBlockStack.add(new BlockFrame(dId));
        while (!recursiveBlockStack.isEmpty()) {
            BlockFrame frame = (BlockFrame)recursiveBlockStack.get(recursiveBlockStack.size() - 1);
            switch (frame.state) {
                case FIRST:
                    // A block with no left neighbour in any of its layers keeps this 0; otherwise
                    // the first constraint in FOURTH overwrites it, even if the result is
                    // negative.
                    coordinates[frame.start] = 0.d;
                    frame.offset = 0.0d;
                    frame.first = true;
                    frame.current = frame.start;
                    frame.state = SECOND;
                case SECOND:
                    if (frame.current != frame.start) {
                        frame.offset -= spacing[frame.current];
                    }
                    // Position 0 means the current node has no left neighbour, so there is no
                    // constraint to check.
                    if (position[frame.current] > 0) {
                        frame.state = THIRD;
                        break;
                    } else {
                        frame.state = ALIGNMENT;
                        continue;
                    }
                case THIRD:
                    frame.predecessor = predecessorIndex[frame.current];
                    frame.predecessorRoot = root[frame.predecessor];
                    if (coordinates[frame.predecessorRoot] == Double.MAX_VALUE) {
                        recursiveBlockStack.add(new BlockFrame(frame.predecessorRoot));
                        frame.state = FOURTH;
                        break;
                    } else {
                        frame.state = FOURTH;
                    }

                case FOURTH:
                    int predBlockRoot = frame.predecessorRoot;
                    int startRoot = frame.start;
                    int currentPred = frame.predecessor;
                    // A block that has no class yet joins the class of the block to its left.
                    if (sink[startRoot] == startRoot) {
                        sink[startRoot] = sink[predBlockRoot];
                    }

                    // Only neighbours in the same class constrain the block directly; other
                    // classes are handled later through shifts. Example: predecessor at x=10,
                    // widths 20 and 30, gap 15 gives 10+25+15=50 for the current node, and with an
                    // offset of 8 the root goes to 42; the largest such value over the block wins.
                    if (sink[startRoot] == sink[predBlockRoot]) {
                        double heightHalves = 0.5d * (width[currentPred] + width[frame.current]);
                        double spaceBetweenNodes = gap[currentPred];
                        double minimumXCoordinate = coordinates[currentPred] + heightHalves + spaceBetweenNodes;
                        if (frame.first) {
                            coordinates[startRoot] = minimumXCoordinate - frame.offset;
                            frame.first = false;
                        } else {
                            coordinates[startRoot] = Math.max(coordinates[startRoot], minimumXCoordinate - frame.offset);
                        }
                    }
                    frame.state = ALIGNMENT;
                case ALIGNMENT:
                    frame.offset = frame.offset + sourceOffset[frame.current];
                    frame.current = align[frame.current];
                    if (frame.current != frame.start) {
                        frame.state = SECOND;
                        break;
                    } else {
                        frame.state = COMPACTION;
                    }
                // Places every block member relative to the root with the same offset rule, for
                // example root at 0, sourceOffset 5, next spacing -3 puts the next node at 8, so
                // both ports are at x=5.
                case COMPACTION:
                    double iOffset = 0.d;
                    int i = frame.start;
                    do {
                        if (i != frame.start) {
                            iOffset -= spacing[i];

                        }
                        coordinates[i] = coordinates[frame.start] + iOffset;
                        iOffset = iOffset + sourceOffset[i];
                        i = align[i];
                    } while (i != frame.start);
                    frame.state = FINISHED;
                default:
                    recursiveBlockStack.remove(recursiveBlockStack.size() - 1);
            }
        }
    }

    /**
     * Walks the blocks of one class, following align down each block and using the stack to enter
     * further blocks of the same class met as right neighbours. For each neighbour in another
     * class, the free space is current x 0, width 20, neighbour x 100, width 40, gap 10 giving
     * 100-0-10-30=60, plus that class's own shift. The smallest of these becomes the shift of this
     * class.
     */
    private final void computeShifts(int index, double[] coordinates) {
        final ArrayList recursiveShiftStack = new ArrayList();
        recursiveShiftStack.add(new AlignWalk(index));
        while (recursiveShiftStack.size() > 0) {
            AlignWalk walk = (AlignWalk)recursiveShiftStack.get(recursiveShiftStack.size() - 1);
            int current = walk.current;
            int startVertex = walk.start;
            walk.current = align[current];
            if (walk.current == startVertex) {
                // The frame is popped once its walk returns to the root, but the current node is
                // still handled below.
                recursiveShiftStack.remove(recursiveShiftStack.size() - 1);
            }
            int u = successorIndex[current];
            if (u >= 0) {
                int sinkCurrent = sink[root[u]];
                if (sinkCurrent != sink[startVertex]) {
                    double minimumShift = coordinates[u] - coordinates[current] - gap[current] - 0.5d * (width[current] + width[u]);
                    //calculate the minimum shift 
                    if (shift[sinkCurrent] != Double.MAX_VALUE) {
                        minimumShift += shift[sinkCurrent];
                    }
                    // Set the shift value for this node.
                    shift[sink[startVertex]] = Math.min(shift[sink[startVertex]], minimumShift);
                } else {
                    // walk the successor's block if it has not been visited yet
                    int rootU = root[u];
                    if (!placed[rootU]) {
                        placed[rootU] = true;
                        recursiveShiftStack.add(new AlignWalk(rootU));
                    }
                }
            }
        }
    }

    /**
     * Combines the four runs: each is centred on its mean so that their different origins cancel
     * out, and each node takes the mean of its middle two values. For example, centred values 10,
     * -4, 3, 1 are sorted to -4, 1, 3, 10 and give (1+3)/2=2; the y of each node stays unchanged.
     */
    protected void propagateCoordinates(LayoutGraph graph) {
        // coordValues : normalized x coordinates of the four alignments
        double[] coordValues = new double[4];
        double[] averageXCoord = new double[4];
        // calculate averages of coordinates
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            int index = nc.node().index();
            averageXCoord[0] += coordinates[0][index];
            averageXCoord[1] += coordinates[1][index];
            averageXCoord[2] += coordinates[2][index];
            averageXCoord[3] += coordinates[3][index];
        }

        averageXCoord[0] /= graph.nodeCount();
        averageXCoord[1] /= graph.nodeCount();
        averageXCoord[2] /= graph.nodeCount();
        averageXCoord[3] /= graph.nodeCount();

        // place each node at the average of the two median alignment values
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node n = nc.node();
            int index = n.index();
            YPoint uPos = graph.getCenter(n);
            // normalize coordinates
            coordValues[0] = coordinates[0][index] - averageXCoord[0];
            coordValues[1] = coordinates[1][index] - averageXCoord[1];
            coordValues[2] = coordinates[2][index] - averageXCoord[2];
            coordValues[3] = coordinates[3][index] - averageXCoord[3];

            // Take the average of the middle values
            Arrays.sort(coordValues);

            double averageX = (coordValues[1] + coordValues[2]) / 2.0d;

            graph.setCenter(n, new YPoint(averageX, uPos.getY()));

        }
    }

    /**
     * Releases the per-layout arrays, so init must run again before any other method is used.
     */
    @Override
    protected void dispose() {
        super.dispose();
        position = null;
        predecessorIndex = null;
        width = null;
        gap = null;
        successorIndex = null;
        markedEdge = null;
        root = null;
        align = null;
        coordinates = null;


        shift = null;
        sink = null;
        placed = null;
        sourceOffset = null;
        spacing = null;

    }

    /**
     * Keeps intermediate results while walking along blocks for the non-recursive
     * implementation of <code>placeBlock</code>.
     */
    private final static class BlockFrame {
        BlockFrame(int start) {
            this.start = start;
        }

        /**
         * Accumulated offset of the current node relative to node {@link #start}.
         */
        double offset;
        /**
         * Root node of the block being placed.
         */
        final int start;
        /**
         * Current node in block.
         */
        int current;
        /**
         * Whether no coordinate has been derived from a predecessor yet.
         */
        boolean first;
        /**
         * Predecessor index.
         */
        int predecessor;
        /**
         * Index of the block root of predecessor, whose placement must be finished before the
         * constraint in state FOURTH is applied.
         */
        int predecessorRoot;
        /**
         * Current state.
         */
        byte state;

    }

    /**
     * Keeps intermediate results while walking along block alignments.
     * @see #computeShifts(int, double[])
     */
    private static class AlignWalk {
        AlignWalk(int start) {
            this.start = start;
            current = start;
        }

        /**
         * Root of the block being walked; the walk ends when current returns to it.
         */
        final int start;
        int current;
    }
}
