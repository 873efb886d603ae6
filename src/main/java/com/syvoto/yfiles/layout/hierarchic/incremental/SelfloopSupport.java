/*
 * Lays out self-loops for the incremental hierarchic layouter in phases that share a list of
 * self-loop edges and a map from each node to its NodeSelfloops port data. hideSelfloops fills the
 * list. assignSelfloopPorts then files each loop's non-strong ends into same-side, leading or
 * trailing port sequences of its node. layoutSelfloops routes each node's loops with a
 * SelfloopCalculator while the node sits at the origin, then grows the node's border lines. After
 * unhideSelfloops, translateSelfloops shifts the bends by the node's position. sourceConstraint
 * and targetConstraint resolve each end's side from explicit constraints, port candidates or the
 * other end.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides support for self-loops.
 * It hides self-loops before the layout algorithm is
 * applied and shows them again afterwards.
 * Before the algorithm is applied, the ports of the self-loops
 * are assigned. Afterwards, the self-loops are placed and routed.
 */
class SelfloopSupport
{
	/**
	 * Orders one node's self-loops for routing. Both ends become side indices, and rel = (target -
	 * source + 4) & 3 stays in 0..3 even when the difference is negative. Loops whose ends lie on
	 * opposite sides (rel 2) sort after all others and, among themselves, by their smaller side
	 * index, larger first. All other loops tie on delta 0 and fall back to the source side index.
	 * Example: e1 with source 0 and target 1 has rel 1, delta 0; e2 with source 1 and target 3 has
	 * rel 2, delta 1; so e1 comes first.
	 */
	public static final class SLComparator implements Comparator
	{
		/**
		 * Resolves the port constraints each comparison needs; that resolution can write fixed
		 * port-candidate points into the graph as it goes.
		 */
		private final SelfloopSupport support;

        /**
         * Creates a new instance of <code>SLComparator</code>
         * @param support the support used for the current layout
         * @param graph the graph to be layouted
         * @param provider a data provider that gives access to the layout configuration
         */
		public SLComparator(final SelfloopSupport support, final LayoutGraph graph,
							final ILayoutDataProvider provider)
        {
          this.support = support;
          // Indexed by rel; only rel 2 maps to 1, which is what pushes opposite-side loops behind
          // the rest.
          deltaMapping = new int[] { 0, 0, 1, 0 };
          this.graph = graph;
          this.ldp = provider;
        }

		/* (non-Javadoc)
		 * @see Comparator#compare()
		 */
		@Override
		public final int compare(Object o1, Object o2)
		{
            // Constraints are resolved anew on every comparison, so one sort makes many calls into
            // sourceConstraint and targetConstraint.
            PortConstraint sc1 = support.sourceConstraint(graph, ldp, (Edge) o1);
            PortConstraint sc2 = support.sourceConstraint(graph, ldp, (Edge) o2);

            PortConstraint tc1 = support.targetConstraint(graph, ldp, (Edge) o1);
            PortConstraint tc2 = support.targetConstraint(graph, ldp, (Edge) o2);

            // Source sides use argument 2 and target sides argument 0, the same pairing as in
            // assignSelfloopPorts and layoutSelfloops, so rel means the same in all three places.
            final int s1Quadrant = DefaultEdgeRouter.getSideIndex(sc1.getSide(), 2);
            final int s2Quadrant = DefaultEdgeRouter.getSideIndex(sc2.getSide(), 2);
            final int t1Quadrant = DefaultEdgeRouter.getSideIndex(tc1.getSide(), 0);
            final int t2Quadrant = DefaultEdgeRouter.getSideIndex(tc2.getSide(), 0);

            // relationship of source and target sides,
            // when the source quadrant is normalised to 0
            int rel1 = (t1Quadrant + 4 - s1Quadrant) & 3;
            int rel2 = (t2Quadrant + 4 - s2Quadrant) & 3;

            // Only reached when both loops are rel 2; a mixed pair goes to the delta test, where
            // the rel 2 loop gets delta 1 and sorts last.
            if (rel1 == 2 && rel2 == 2) {
                // both cross: sort by the smaller side index, in reverse order
                final int m1 = Math.min(s1Quadrant, t1Quadrant);
                final int m2 = Math.min(s2Quadrant, t2Quadrant);
                return Comparators.compare(m2, m1);
            }

            // otherwise sort via <delta>; in case of ties, by source side
            int delta1 = deltaMapping[rel1];
            int delta2 = deltaMapping[rel2];
            // Example of a tie: loops with rel 0 and rel 3 both get delta 0, so source sides 3 and
            // 1 put the second loop first.
            if (delta1 == delta2) {
                return Comparators.compare(s1Quadrant, s2Quadrant);
            }
            else {
                return Comparators.compare(delta1, delta2);
            }
		}

		// Maps <rel> from [0, 1, 2, 3] --> [0, 0, 1, 0].
		public final int[] deltaMapping;
		/**
		 * Passed on to the constraint lookups; they are public and not final, so reassigning them
		 * changes later comparisons.
		 */
		public LayoutGraph graph;
		public ILayoutDataProvider ldp;
	}

	/**
	 * Creates a new instance of <code>SelfloopSupport</code>
	 */
	public SelfloopSupport(byte orientation)
	{
		// The list starts empty. The orientation byte is turned into a LayoutOrientation only when
		// port-candidate offsets and directions are read.
		selfloopEdges = new EdgeList();
		this.orientation = orientation;
	}

	/**
	 * Hides all selfloops in the given graph.
	 */
	public void hideSelfloops(LayoutGraph graphToLayout)
	{
		// Each self-loop goes through hideEdge, so it is both hidden and recorded for the later
		// phases.
		for (IEdgeCursor ec = graphToLayout.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (edge.isSelfLoop()) {
				hideEdge(graphToLayout, edge);
			}
		}
	}

	/**
	 * Hides the specified edge and adds it to the list of hidden edges.
	 */
	public void hideEdge(LayoutGraph graph, Edge edge)
	{
        // An already hidden edge is still recorded, and calling this twice for one edge records it
        // twice; every later phase walks this list.
        if (graph.contains(edge)) {
            graph.hide(edge);
        }
		selfloopEdges.add(edge);
	}

	public void unhideEdge(LayoutGraph graph, Edge edge)
	{
        // Only edges the graph does not contain are unhidden. The edge stays in the self-loop
        // list, which translateSelfloops still needs.
        if (!graph.contains(edge)) {
            graph.unhide(edge);
        }
	}

	public void unhideSelfloops(LayoutGraph graph)
	{
		// Entries stay in the list after unhiding. translateSelfloops acts only on edges the graph
		// contains, so it needs this call first.
		for (ListCell cell = selfloopEdges.firstCell(); cell != null; cell = cell.succ()) {
			Edge edge = (Edge) cell.getInfo();
			unhideEdge(graph, edge);
		}
	}

	/**
	 * Returns the port borders data structure of the specified node.
	 * @param graph the graph to be layouted
	 * @param node the node in question
	 * @return the port borders data structure of the specified node
	 */
	public NodeSelfloops portBordersOf(LayoutGraph graph, Node node)
	{
		// Creates the entry on first request, wrapping the node's current layout. A plain lookup
		// therefore also makes hasPortBorders and hasSelfloops report true for that node.
		NodeSelfloops nodeSelfloops = (NodeSelfloops) portBorders.get(node);
		if (nodeSelfloops == null) {
			nodeSelfloops = new NodeSelfloops(new NodeLayoutWrapper(graph.getNodeLayout(node)));
			portBorders.put(node, nodeSelfloops);
		}
		return nodeSelfloops;
	}

	boolean hasSelfloops(Node node)
	{
		return hasPortBorders(node);
	}

	/**
	 * Same as portBordersOf, including creating the entry when it is absent.
	 */
	SelfloopPortBorders createPortBorders(LayoutGraph graph, Node node)
	{
		return portBordersOf(graph, node);
	}

	/**
	 * Determines whether an entry for the specified node exists in the port borders map.
	 * @param node The key to check
	 * @return <code>true</code> if and only if the given node is a key in the map.
	 */
	public boolean hasPortBorders(Node node)
	{
		return portBorders.containsKey(node);
	}

	/**
	 * Assigns ports for the previously hidden self-loops.
	 * @param graph The graph to be modified
	 * @param provider The data provider for the configuration
	 */
	public void assignSelfloopPorts(LayoutGraph graph, ILayoutDataProvider provider)
	{
		// Must run after the loops are recorded by hideEdge and before layoutSelfloops, which
		// handles only nodes that received an entry here.
		for (ListCell cell = selfloopEdges.firstCell(); cell != null; cell = cell.succ()) {
			Edge edge = (Edge) cell.getInfo();
			boolean edgeHidden = !graph.contains(edge);

			// The edge is made visible for addSelfloop and the constraint lookups, which may set
			// its port points, and is hidden again at the end of the iteration so the graph keeps
			// its hidden set.
			if (edgeHidden) {
				graph.unhide(edge);
			}
			// Registering on the source node covers the loop, since its source and target are the
			// same node.
			NodeSelfloops np = portBordersOf(graph, edge.source());
			np.addSelfloop(edge);
			PortConstraint src = sourceConstraint(graph, provider, edge);
			PortConstraint tgt = targetConstraint(graph, provider, edge);

			// Only ends whose constraint is not strong are filed into port sequences; a strong end
			// keeps its given port and is skipped here and in layoutSelfloops.
			boolean inSC = !src.isStrong();
			boolean outSC = !tgt.isStrong();

			final int inSide = DefaultEdgeRouter.getSideIndex(src.getSide(), 2);
			final int outSide = DefaultEdgeRouter.getSideIndex(tgt.getSide(), 0);
			// relationship of source and target sides
			int rel = (4 + outSide - inSide) & 3;
			if (inSC || outSC) {
				// The source end files under its own side: rel 0 as same-side, rel 1 or 2 as
				// leading, rel 3 as trailing. Example: source side 0 and target side 1 give rel 1,
				// so the loop becomes a leading port on side 0.
				if (inSC) {
					switch (rel) {
					case 0:
						np.getSameSidePorts(inSide).add(edge);
						break;
					case 2:
					case 1:
						np.getLeadingPorts(inSide).add(edge);
						break;
					case 3:
						np.getTrailingPorts(inSide).add(edge);
					}
				}
				// The target end mirrors the source end with leading and trailing swapped: rel 1
				// or 2 goes to trailing, rel 3 to leading, and rel 0 to the same-side sequence of
				// outSide.
				if (outSC) {
					switch (rel) {
					case 0:
						np.getSameSidePorts(outSide).add(edge);
						break;
					case 1:
					case 2:
						np.getTrailingPorts(outSide).add(edge);
						break;
					case 3:
						np.getLeadingPorts(outSide).add(edge);
					}
				}
			}


			// undo hiding
			if (edgeHidden) {
				graph.hide(edge);
			}
		}
	}

	/**
	 * Places and routes all hidden self-loops.
	 */
	public void layoutSelfloops(LayoutGraph graph,
								ILayers layers, ILayoutDataProvider provider)
	{
		// The adapters expose per-edge and per-node settings to SelfloopCalculator under its
		// data-provider keys; the finally block removes all six keys again even when routing
		// throws.
		final SourceConstraintProvider scp = new SourceConstraintProvider(this, graph, provider);
		final TargetConstraintProvider tcp = new TargetConstraintProvider(this, graph, provider);
		final FirstSegmentProvider fsp = new FirstSegmentProvider(this, provider);
		final LastSegmentProvider lsp = new LastSegmentProvider(this, provider);
		final EdgeDistanceProvider edp = new EdgeDistanceProvider(this, provider);
		final NodeDistanceProvider ndp = new NodeDistanceProvider(this, provider);
		OctilinearProvider octilinearProvider = new OctilinearProvider(provider);
	    MinOctilinearLengthProvider minOctilinearLengthProvider = new MinOctilinearLengthProvider(provider);

		graph.addDataProvider(SelfloopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY, edp);
	    graph.addDataProvider(SelfloopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY, lsp);
	    graph.addDataProvider(SelfloopCalculator.MINIMUM_NODE_DISTANCE_DPKEY, ndp);
	    graph.addDataProvider(SelfloopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY, fsp);
	    graph.addDataProvider(SelfloopCalculator.IS_OCTILINEAR_DPKEY, octilinearProvider);
	    graph.addDataProvider(SelfloopCalculator.MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY, minOctilinearLengthProvider);

	    try {


    		// Holds the four border lines of the node being processed and is refilled for each
    		// node.
    		BorderLine[] lines = new BorderLine[4];
    		SelfloopCalculator sc = new SelfloopCalculator(defaultDistance, edgeDistance);
    		SLComparator comp = new SLComparator(this, graph, provider);
    		int j = 0;
    		// Layers are visited in index order and nodes in their layer list order; the
    		// comparator sort runs for every node with an entry.
    		while (j < layers.size()) {
    			ILayer layer = layers.getLayer(j);
    			for (ListCell cell = layer.getList().firstCell(); cell != null;
    				cell = cell.succ()) {
    				Node node = (Node) cell.getInfo();
                    INodeLayout nodeLayout = graph.getNodeLayout(node);
                    if (hasPortBorders(node)) {
                        NodeSelfloops nsl = portBordersOf(graph, node);
                        nsl.getSelfloops().sort(comp);
                        // A node with an entry but an empty loop list is skipped after the sort.
                        if (nsl.getSelfloops().size() >= 1) {
                            // Normalize node's coordinates.
                            double x = nodeLayout.getX();
                            double y = nodeLayout.getY();
                            // The node's corner is moved to (0,0) so ports, bends and borders come
                            // out relative to it. The saved x and y restore it after routing, and
                            // translateSelfloops later adds the node's final position to the
                            // bends.
                            nodeLayout.setLocation(0, 0);
                            INodeData nodeData = provider.getNodeData(node);

                            // Collect node's borders.
                            if (nodeData.getType().value() == NodeDataType.NORMAL.value()) {
                                for (int sideIndex = 0; sideIndex < 4; sideIndex++) {
                                    lines[sideIndex] =
                                        nodeData.createBorderLine(sideIndex, nodeLayout);
                                }
                            } else {
                                for (int sideIndex = 0; sideIndex < 4; sideIndex++) {
                                    lines[sideIndex] = null;
                                }
                            }

                            // Place edges with undefined ports.
                            for (ListCell cellI = nsl.firstSelfloopCell(); cellI != null; cellI = cellI
                                .succ()) {
                                Edge edge = (Edge) cellI.getInfo();
                                // Same unhide-then-rehide pattern as in assignSelfloopPorts, so
                                // the hidden set is unchanged after each loop.
                                boolean edgeHidden = !graph.contains(edge);

                                if (edgeHidden) {
                                    graph.unhide(edge);
                                }
                                PortConstraint src = sourceConstraint(graph, provider, edge);
                                PortConstraint tgt = targetConstraint(graph, provider, edge);

                                final int inSide = DefaultEdgeRouter.getSideIndex(src.getSide(), 2);
                                final int outSide = DefaultEdgeRouter.getSideIndex(tgt.getSide(), 0);

                                YPoint inPoint = null;
                                YPoint outPoint = null;

                                // relationship of source and target sides
                                int rel = (4 + outSide - inSide) & 3;
                                // A non-strong end takes its point from the sequence
                                // assignSelfloopPorts filed it into, chosen by the same rel cases.
                                // The location is requested at the sequence's port count and set
                                // as an absolute point, which with the node at the origin is
                                // relative to its corner.
                                if (!src.isStrong()) {
                                    switch (rel) {
                                    case 0:
                                        PortSequence p =
                                            nsl.getSameSidePorts(inSide);
                                        inPoint = p.getPortLocation(p.getPortCount(), 0);
                                        break;
                                    case 1:
                                    case 2:
                                        PortSequence p2 =
                                            nsl.getLeadingPorts(inSide);
                                        inPoint = p2.getPortLocation(p2.getPortCount(), 0);
                                        break;
                                    case 3:
                                        PortSequence p3 =
                                            nsl.getTrailingPorts(inSide);
                                        inPoint = p3.getPortLocation(p3.getPortCount(), 0);
                                        break;
                                    }
                                    graph.setSourcePointAbs(edge, inPoint);
                                }
                                // Target ends use the swapped leading and trailing choice,
                                // matching the target filing in assignSelfloopPorts.
                                if (!tgt.isStrong()) {
                                    switch (rel) {
                                    case 0:
                                        PortSequence p4 =
                                            nsl.getSameSidePorts(outSide);
                                        outPoint = p4.getPortLocation(p4.getPortCount(), 0);
                                        break;
                                    case 1:
                                    case 2:
                                        PortSequence p5 =
                                            nsl.getTrailingPorts(outSide);
                                        outPoint = p5.getPortLocation(p5.getPortCount(), 0);
                                        break;
                                    case 3:
                                        PortSequence p6 =
                                            nsl.getLeadingPorts(outSide);
                                        outPoint = p6.getPortLocation(p6.getPortCount(), 0);
                                        break;
                                    }
                                    graph.setTargetPointAbs(edge, outPoint);
                                }
                                if (edgeHidden) {
                                    graph.hide(edge);
                                }
                            }
                            // All of the node's loops are routed in one call from the sorted list,
                            // with the constraint adapters and the border lines built above.
                            sc.calculateSelfloops(graph, node, nsl.firstSelfloopCell(),
                                scp, tcp, lines);
                            // After routing, every segment from source point through the bends to
                            // target point, plus labels matched to an inner segment, is merged
                            // into the border lines.
                            for (ListCell cellI = nsl.firstSelfloopCell(); cellI != null; cellI = cellI
                                .succ()) {
                                Edge edge = (Edge) cellI.getInfo();
                                IEdgeLayout ipEdge = graph.getEdgeLayout(edge);
                                YPoint lastPoint = graph.getSourcePointAbs(edge);
                                for (int bendIndex = 0; bendIndex < ipEdge.pointCount(); bendIndex++) {
                                    YPoint point = ipEdge.getPoint(bendIndex);
                                    addSegmentBorders(lines, lastPoint, point);
                                    lastPoint = point;
                                }
                                addSegmentBorders(lines, lastPoint, graph
                                        .getTargetPointAbs(edge));
                                addLabelBorders(lines, graph, edge);
                            }
                            // Reset node's coordinates.
                            nodeLayout.setLocation(x, y);
                        }

                    }
    			}
    			j++;
    		}
	    } finally {
            graph.removeDataProvider(SelfloopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY);
            graph.removeDataProvider(SelfloopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY);
            graph.removeDataProvider(SelfloopCalculator.MINIMUM_NODE_DISTANCE_DPKEY);
            graph.removeDataProvider(SelfloopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY);
            graph.removeDataProvider(SelfloopCalculator.IS_OCTILINEAR_DPKEY);
            graph.removeDataProvider(SelfloopCalculator.MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY);
        }
	}

	/**
	 * Widens the border lines to cover one segment. As addRectBorders shows, lines[0] and lines[2]
	 * hold minimum and maximum y over x intervals, and lines[3] and lines[1] hold minimum and
	 * maximum x over y intervals. A slanted segment is merged into all four, with its ends ordered
	 * by x for the first pair and by y for the second. An orthogonal segment updates only the pair
	 * matching its longer extent.
	 */
	private static final void addSegmentBorders(BorderLine[] lines, YPoint lastPoint, YPoint point)
    {
        if (lastPoint.x != point.x && lastPoint.y != point.y) {
            final boolean otherDirection = lastPoint.x < point.x;
            {
                double xFrom = otherDirection ? lastPoint.x : point.x;
                double xTo = otherDirection ? point.x : lastPoint.x;
                double yFrom = otherDirection ? lastPoint.y : point.y;
                double yTo = otherDirection ? point.y : lastPoint.y;

                BorderLine line = new BorderLine(xFrom, xTo, yFrom, yTo);
                if (lines[0] != null) {
                    lines[0].mergeWithMin(line);
                }
                if (lines[2] != null) {
                    lines[2].mergeWithMax(line);
                }
            }
            {
                final boolean topDown = lastPoint.y < point.y;
                double xFrom = topDown ? lastPoint.x : point.x;
                double xTo = topDown ? point.x : lastPoint.x;
                double yFrom = topDown ? lastPoint.y : point.y;
                double yTo = topDown ? point.y : lastPoint.y;

                BorderLine line = new BorderLine(yFrom, yTo, xFrom, xTo);
                if (lines[3] != null) {
                    lines[3].mergeWithMin(line);
                }
                if (lines[1] != null) {
                    lines[1].mergeWithMax(line);
                }
            }
        } else {
            double minX = Math.min(lastPoint.x, point.x);
            double maxX = Math.max(lastPoint.x, point.x);
            double minY = Math.min(lastPoint.y, point.y);
            double maxY = Math.max(lastPoint.y, point.y);

            // Determine main orientation
            if (maxX - minX > maxY - minY) {
                if (lines[0] != null) {
                    lines[0].setMinValue(minX, maxX, minY);
                }
                if (lines[2] != null) {
                    lines[2].setMaxValue(minX, maxX, maxY);
                }
            } else {
                if (lines[3] != null) {
                    lines[3].setMinValue(minY, maxY, minX);
                }
                if (lines[1] != null) {
                    lines[1].setMaxValue(minY, maxY, maxX);
                }
            }
        }
    }

	/**
	 * Adds each edge label's area to the border lines. Labels at source or center take the first
	 * matching inner segment scanning forward; the others take the last one scanning backward. A
	 * segment matches when a horizontal label meets a horizontal segment, or any other label meets
	 * a vertical one. The first and last segments are never used, so a path with two or fewer
	 * segments, or with no matching inner segment, adds nothing for its labels.
	 */
	private static final void addLabelBorders(BorderLine[] lines, LayoutGraph graph,
			Edge edge)
	{
		YPointPath path = graph.getPath(edge);
		EdgeLabelingSupport sls = EdgeLabelingSupport.getInstance(graph);

		LabelLayoutData[] labelLayouts = sls.getLabelLayouts(graph, edge);
		if (labelLayouts != null) {
			for (int i = 0; i < labelLayouts.length; i++) {
				LabelLayoutData ld = labelLayouts[i];
				PreferredPlacementDescriptor dpp = ld.getPreferredPlacementDescriptor();
				boolean horizontalLabel = sls.hasHorizontalLabels(edge, path);

				if (dpp.isAtSource() || dpp.isAtCenter()) {
					int j = 1;
					while ( j < path.getLineSegmentCount() - 1) {
						LineSegment segment = path.getLineSegment(j);
						boolean horizontalSegment = segment.isHorizontal();

						if (horizontalSegment && horizontalLabel ||
								segment.isVertical() && !horizontalLabel) {
							addLabelSegmentBorders(lines, ld, dpp, segment);
							break;
						}
						j++;
					}
				}
				else {
					int j = path.getLineSegmentCount() - 2;
					while (j > 0) {
						LineSegment segment = path.getLineSegment(j);
						boolean horizontalSegment = segment.isHorizontal();

						if (horizontalSegment && horizontalLabel ||
								segment.isVertical() && !horizontalLabel) {
							addLabelSegmentBorders(lines, ld, dpp, segment);
							break;
						}
						j--;
					}
				}
			}
		}
	}

	/**
	 * Turns a label beside one segment into a rectangle for addRectBorders. An on-edge label is
	 * centered across the segment and spans its full length from the endpoint with the smaller
	 * coordinate. Example: a horizontal segment from (50,10) to (20,10) with label height 8 gives
	 * x 20, y 6, width 30, height 8. Otherwise the label's extent plus the edge distance, clamped
	 * to at least 0, is laid off to one side.
	 */
	private static final void addLabelSegmentBorders(BorderLine[] lines, LabelLayoutData ld,
			PreferredPlacementDescriptor dpp, LineSegment segment)
	{
		if (segment == null) {
			return;
		}
		YPoint p1 = segment.getFirstEndPoint();
		YPoint p2 = segment.getSecondEndPoint();
		final boolean otherDirection = p1.getX() < p2.getX();
		final boolean topDown = p1.getY() < p2.getY();
		if (dpp.isOnEdge()) {
			if (segment.isHorizontal()) {
				double height = ld.getHeight();
				double width = Math.abs(segment.getDeltaX());
				if (otherDirection) {
					addRectBorders(lines, p1.getX(), p1.getY() - height * 0.5, width, height);
				}
				else {
					addRectBorders(lines, p2.getX(), p2.getY() - height * 0.5, width, height);
				}
				return;
			}
			else {
				double width = ld.getWidth();
				double height = Math.abs(segment.getDeltaY());

				if (topDown) {
					addRectBorders(lines, p1.getX() - width * 0.5, p1.getY(), width, height);
				}
				else {
					addRectBorders(lines, p2.getX() - width * 0.5, p2.getY(), width, height);
				}
				return;
			}
		}
		double distance = Math.max(0, dpp.getDistanceToEdge());
		// In the horizontal case the side depends on both the left flag and the travel direction.
		// A left label on a segment running toward larger x lies at smaller y, and one running
		// toward smaller x lies at larger y. Every label not flagged left is handled like a right
		// one.
		if (segment.isHorizontal()) {
			double height = ld.getHeight() + distance;
			double width = Math.abs(segment.getDeltaX());

			if (dpp.isLeftOfEdge()) {
				if(otherDirection) {
					addRectBorders(lines, p1.getX(), p1.getY() - height, width, height);
				}
				else {
					addRectBorders(lines, p2.getX(), p2.getY(), width, height);
				}
			}
			else {
				if(otherDirection) {
					addRectBorders(lines, p1.getX(), p1.getY(), width, height);
				}
				else {
					addRectBorders(lines, p2.getX(), p2.getY() - height, width, height);
				}
			}
			return;
		}
		else {
			double height = Math.abs(segment.getDeltaY());
			double width = ld.getWidth() + distance;

			// In the vertical case, a left label on a segment running toward larger y lies at
			// larger x, and one running the other way at smaller x; right labels are mirrored. A
			// label flagged neither left nor right adds no rectangle.
			if (dpp.isLeftOfEdge()) {
				if (topDown) {
					addRectBorders(lines, p1.getX(), p1.getY(), width, height);
				}
				else {
					addRectBorders(lines, p2.getX() - width, p2.getY(), width, height);
				}
			}
			else if (dpp.isRightOfEdge()) {
				if (topDown) {
					addRectBorders(lines, p1.getX() - width, p1.getY(), width, height);
				}
				else {
					addRectBorders(lines, p2.getX(), p2.getY(), width, height);
				}
			}
			return;
		}
	}

	/**
	 * Each non-null side takes the rectangle's matching edge: smaller y as minimum over its x span
	 * in lines[0], larger x as maximum over its y span in lines[1], larger y as maximum in
	 * lines[2], smaller x as minimum in lines[3].
	 */
	private static final void addRectBorders(BorderLine[] lines, double x, double y, double w, double h)
	{
		if (lines[0] != null) {
			lines[0].setMinValue(x, x + w, y);
		}
		if (lines[1] != null) {
			lines[1].setMaxValue(y, y + h, x + w);
		}
		if (lines[2] != null) {
			lines[2].setMaxValue(x, x + w, y + h);
		}
		if (lines[3] != null) {
			lines[3].setMinValue(y, y + h, x);
		}
	}

	/**
	 * Translates the routings of all placed self-loops according
	 * to the new node positions.
	 */
	public void translateSelfloops(LayoutGraph graphToLayout,
		ILayers layers, ILayoutDataProvider provider)
	{
		// Only bend points are shifted; source and target points are left as set. Bends were
		// computed with the node's corner at (0,0), so adding the node's current x and y moves
		// them with it: a bend at (-20,5) for a node now at (100,40) ends at (80,45). Edges the
		// graph does not contain are skipped, and calling this twice shifts twice.
		for (ListCell cell = selfloopEdges.firstCell(); cell != null; cell = cell.succ()) {
			Edge edge = (Edge) cell.getInfo();

			if (graphToLayout.contains(edge)) {
				IEdgeLayout pnEdge = graphToLayout.getEdgeLayout(edge);

				INodeLayout an = graphToLayout.getNodeLayout(edge
					.source());

				double dx = an.getX();
				double dy = an.getY();

				for (int j = 0; j < pnEdge.pointCount(); j++) {
					YPoint point = pnEdge.getPoint(j);
					pnEdge.setPoint(j, point.x + dx, point.y + dy);
				}
			}
		}
	}

	/**
	 * An explicit source constraint wins, then the cheapest source candidate. If neither gives a
	 * concrete side, the side comes from the target: a north or south target gives west, a west or
	 * east target gives south, and no concrete target side gives west. The derived constraint
	 * keeps the strength of the source constraint found, and is not strong when none was found.
	 */
	public final PortConstraint sourceConstraint(LayoutGraph graphToLayout,
		ILayoutDataProvider provider, Edge edge)
	{
        IEdgeData edgeData = provider.getEdgeData(edge);
		PortConstraint src = edgeData.getSpc() != null?edgeData
			.getSpc()
			: candidateConstraint(edge, edgeData, graphToLayout, true);
            if(src == null || src.isAtAnySide()) {
			boolean inSC = src != null && src.isStrong();
			// Looking at the target may call candidateConstraint for the target end, which writes
			// a fixed candidate's point into the graph as a side effect.
			final PortConstraint tgt = edgeData.getTpc() != null
				? edgeData.getTpc()
				: candidateConstraint(edge, edgeData, graphToLayout, false);
			if (tgt != null && !tgt.isAtAnySide()) {
				if (tgt.isAtNorth()) src = PortConstraint.create(PortSide.WEST, inSC);
				else if (tgt.isAtWest()) src = PortConstraint.create(PortSide.SOUTH, inSC);
				else if (tgt.isAtSouth()) src = PortConstraint.create(PortSide.WEST, inSC);
				else if (tgt.isAtEast()) src = PortConstraint.create(PortSide.SOUTH, inSC);
			}
			else src = PortConstraint.create(
				PortSide.WEST, inSC
			);
		}
		return src;
	}

	/**
	 * Picks the lowest-cost candidate; on equal cost a non-fixed candidate replaces a fixed one,
	 * otherwise the earlier one stays. Example: fixed cost 1, free cost 1, free cost 0 yields the
	 * cost 0 candidate. A fixed pick writes its offsets for the layout orientation as the edge's
	 * relative source or target point. The side comes from the candidate's direction for that
	 * orientation, and the constraint is strong exactly when the candidate is fixed. Without
	 * candidates the result is null.
	 */
	public PortConstraint candidateConstraint(Edge edge, IEdgeData edgeData,
		LayoutGraph graphToLayout, boolean sourceCandidate)
	{
		// pick the cheapest candidate, preferring non-fixed ones on equal cost
		Collection candidates = sourceCandidate
			? edgeData.getSourceCandidates()
			: edgeData.getTargetCandidates();
		if (candidates != null && !candidates.isEmpty()) {
			PortCandidate candidate = null;
			for (Iterator it = candidates.iterator(); it.hasNext();) {
				PortCandidate test = (PortCandidate) it.next();
				if (candidate == null
					|| test.getCost() < candidate.getCost()
					|| test.getCost() == candidate.getCost() && !test.isFixed()
						&& candidate.isFixed()) candidate = test;
			}
			if (candidate.isFixed()) {
				double xOff =candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation));
				double yOff = candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation));
				// The source branch returns the same constraint as the final return; the target
				// branch falls through to it after setting the target point.
				if (sourceCandidate) {
					graphToLayout.setSourcePointRel(edge, new YPoint(xOff, yOff));
					return PortConstraint.create(PortSide.fromOrdinal((byte) candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation))
                            .value()), candidate.isFixed());
                }
				graphToLayout.setTargetPointRel(edge, new YPoint(xOff, yOff));
			}
			return PortConstraint.create(PortSide.fromOrdinal((byte) candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation))
                    .value()),
				candidate.isFixed());
		}
		return null;
	}

	/**
	 * Mirrors sourceConstraint. A missing or any-side target is derived from the source: a north
	 * or south source gives east, a west or east source gives north, and no concrete source side
	 * gives north.
	 */
	public final PortConstraint targetConstraint(LayoutGraph graphToLayout, ILayoutDataProvider provider, Edge edge)
	{
        IEdgeData edgeData = provider.getEdgeData(edge);
		PortConstraint tgt =
			edgeData.getTpc() != null?edgeData
			.getTpc()
			: candidateConstraint(edge, edgeData, graphToLayout, false);
		if(tgt == null || tgt.isAtAnySide()) {
			boolean outSC = tgt != null && tgt.isStrong();
			final PortConstraint src = edgeData.getSpc() != null ? edgeData
				.getSpc()
				: candidateConstraint(edge, edgeData, graphToLayout, true);
			if (src != null && !src.isAtAnySide()) {
				if (src.isAtNorth()) tgt = PortConstraint.create(PortSide.EAST, outSC);
				else if (src.isAtWest()) tgt = PortConstraint.create(PortSide.NORTH, outSC);
				else if (src.isAtSouth()) tgt = PortConstraint.create(PortSide.EAST, outSC);
				else if (src.isAtEast()) tgt = PortConstraint.create(PortSide.NORTH, outSC);
            } else
                tgt = PortConstraint.create(PortSide.NORTH, outSC);
        }
        return tgt;
    }

	public void setDefaultDistance(double defaultDist)
	{
		// Read at call time by the first-segment, last-segment and node-distance fallbacks, and
		// passed to each SelfloopCalculator created in layoutSelfloops.
		this.defaultDistance = defaultDist;
	}

	public double getEdgeDistance()
	{
		return edgeDistance;
	}

	public void setEdgeDistance(double minEdgeDist)
	{
		// Serves as the fallback for edges without a layout descriptor and is also handed to the
		// SelfloopCalculator.
		this.edgeDistance = minEdgeDist;
	}

	/**
	 * For each recorded loop whose source or target constraint is missing or any-side, installs a
	 * temporary south constraint on the source and a north one on the target through the setter.
	 * Concrete sides are left as given, port candidates are not consulted, and the two constraint
	 * objects are shared by all loops.
	 */
	public void applyTemporaryConstraints(ILayoutDataProvider provider, HierarchicLayouter.TemporaryPortConstraintSetter setter) {
    	PortConstraint inPC = PortConstraint.create(PortSide.SOUTH);
    	PortConstraint outPC = PortConstraint.create(PortSide.NORTH);

    	for (IEdgeCursor sc = selfloopEdges.edges(); sc.ok(); sc.next()) {
            Edge selfloop = sc.edge();
            IEdgeData edgeData = provider.getEdgeData(selfloop);
            PortConstraint spc = edgeData.getSpc();
            PortConstraint tpc = edgeData.getTpc();

            // Set temporary source constraint
            if (spc == null || spc.isAtAnySide()) {
                setter.setTemporaryPortConstraint(selfloop, true, inPC);
            }
            // Set temporary target constraint
            if (tpc == null || tpc.isAtAnySide()) {
                setter.setTemporaryPortConstraint(selfloop, false, outPC);
            }
        }
	}

	/**
	 * Exposes sourceConstraint per edge for SelfloopCalculator; each get re-resolves the
	 * constraint and may write fixed candidate points.
	 */
	private final static class SourceConstraintProvider extends DataProviderAdapter
    {
        private final SelfloopSupport support;
        private final LayoutGraph graph;
        private final ILayoutDataProvider provider;

        @Override
        public Object get(Object obc)
        {
            return support.sourceConstraint(graph, provider, (Edge) obc);
        }

        public SourceConstraintProvider(final SelfloopSupport support, final LayoutGraph graph,
            final ILayoutDataProvider provider)
        {
            this.support = support;
            this.graph = graph;
            this.provider = provider;
        }
    }

    /**
     * Exposes targetConstraint per edge, with the same re-resolution and side effects as the
     * source adapter.
     */
    private final static class TargetConstraintProvider extends DataProviderAdapter
    {
        private final SelfloopSupport support;
        private final LayoutGraph graph;
        private final ILayoutDataProvider provider;

        @Override
        public Object get(Object obc)
        {
            return support.targetConstraint(graph, provider, (Edge) obc);
        }

        public TargetConstraintProvider(final SelfloopSupport support, final LayoutGraph graph,
            final ILayoutDataProvider provider)
        {
            this.support = support;
            this.graph = graph;
            this.provider = provider;
        }
    }

    /**
     * Minimum first segment length from the edge's layout descriptor, or the support's current
     * defaultDistance when the edge has none.
     */
    private static final class FirstSegmentProvider extends DataProviderAdapter
    {
        private final ILayoutDataProvider provider;
        private final SelfloopSupport support;

        @Override
        public double getDouble(Object dataHolder)
        {
            EdgeLayoutDescriptor descriptor = provider.getEdgeData((Edge) dataHolder).getEdgeLayoutDescriptor();
            if (descriptor != null)
            {
                return descriptor.getMinimumFirstSegmentLength();
            } else
            {
                return support.defaultDistance;
            }
        }

        public FirstSegmentProvider(final SelfloopSupport support, final ILayoutDataProvider provider)
        {
            this.support = support;
            this.provider = provider;
        }
    }

    /**
     * Minimum last segment length from the descriptor, with the same defaultDistance fallback.
     */
    private static final class LastSegmentProvider extends DataProviderAdapter
    {
        private final ILayoutDataProvider provider;
        private final SelfloopSupport support;

        @Override
        public double getDouble(Object dataHolder)
        {
            EdgeLayoutDescriptor descriptor = provider.getEdgeData((Edge) dataHolder).getEdgeLayoutDescriptor();
            if (descriptor != null)
            {
                return descriptor.getMinimumLastSegmentLength();
            } else
            {
                return support.defaultDistance;
            }
        }

        public LastSegmentProvider(final SelfloopSupport support, final ILayoutDataProvider provider)
        {
            this.support = support;
            this.provider = provider;
        }
    }

    /**
     * Minimum edge distance from the descriptor, falling back to the support's edgeDistance rather
     * than defaultDistance.
     */
    private static final class EdgeDistanceProvider extends DataProviderAdapter
    {
        private final ILayoutDataProvider provider;
        private final SelfloopSupport support;

        @Override
        public double getDouble(Object dataHolder)
        {
            EdgeLayoutDescriptor descriptor = provider.getEdgeData((Edge) dataHolder).getEdgeLayoutDescriptor();
            if (descriptor != null)
            {
                return descriptor.getMinimumDistance();
            } else
            {
                return support.edgeDistance;
            }
        }

        public EdgeDistanceProvider(final SelfloopSupport support, final ILayoutDataProvider provider)
        {
            this.support = support;
            this.provider = provider;
        }
    }

    /**
     * Reads the node's layout descriptor, not an edge's, and falls back to defaultDistance.
     */
    private static final class NodeDistanceProvider extends DataProviderAdapter
    {
        private final ILayoutDataProvider provider;
        private final SelfloopSupport support;

        @Override
        public double getDouble(Object dataHolder)
        {
            NodeLayoutDescriptor descriptor = provider.getNodeData((Node) dataHolder).getNodeLayoutDescriptor();
            if (descriptor != null)
            {
                return descriptor.getMinimumDistance();
            } else
            {
                return support.defaultDistance;
            }
        }

        public NodeDistanceProvider(final SelfloopSupport support, final ILayoutDataProvider provider)
        {
            this.support = support;
            this.provider = provider;
        }
    }

    /**
     * True when the descriptor's self-loop routing style differs from ORTHOGONAL, so any
     * non-orthogonal style counts; edges without a descriptor report false.
     */
    private static final class OctilinearProvider extends DataProviderAdapter
    {
        private final ILayoutDataProvider provider;

        @Override
        public boolean getBool(Object dataHolder)
        {
            EdgeLayoutDescriptor descriptor = provider.getEdgeData((Edge) dataHolder).getEdgeLayoutDescriptor();
            if (descriptor != null)
            {
                return (byte)descriptor.getRoutingStyle().getSelfloopRoutingStyle().value() != (byte)EdgeRoutingStyle.ORTHOGONAL.value();
            } else {
                return false;
            }
        }

        public OctilinearProvider(final ILayoutDataProvider provider)
        {
            this.provider = provider;
        }
    }

    /**
     * Minimum octilinear segment length from the descriptor, or 0.0 for edges without one.
     */
    private static final class MinOctilinearLengthProvider extends DataProviderAdapter
    {
        private final ILayoutDataProvider provider;

        @Override
        public double getDouble(Object dataHolder)
        {
            EdgeLayoutDescriptor descriptor = provider.getEdgeData((Edge) dataHolder).getEdgeLayoutDescriptor();
            if (descriptor != null)
            {
                return descriptor.getMinOctilinearSegmentLength();
            } else
            {
                return 0.0;
            }
        }

        public MinOctilinearLengthProvider(final ILayoutDataProvider provider)
        {
            this.provider = provider;
        }
    }

    /**
     * Every edge passed to hideEdge, in order. Nothing in this class removes entries, so the same
     * list drives port assignment, layout, temporary constraints and translation.
     */
    private EdgeList selfloopEdges;

    /**
     * Fallbacks used when descriptors are missing: 15 for segment lengths and node distance, 10
     * for edge distance.
     */
    private double defaultDistance = 15;
    private double edgeDistance = 10;
	/**
	 * Ordinal of the LayoutOrientation used when reading port-candidate offsets and directions.
	 */
	private byte orientation;

	/**
	 * Port borders data structure for each node that has self-loops.
	 */
	private Map portBorders = new HashMap();
}
