package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns x-coordinates to the nodes of a layered graph by solving a network simplex problem.
 */
public class SimplexDrawer extends AbstractDrawer {
	private long maximalDuration = Long.MAX_VALUE;
	private int straighteningFactor = 32000;
	private int defaultCost = 40;
	private static final int COORDINATE_SCALE = 2520;
	private boolean useFastSimplex = false;

	/**
	 * Specifies how important it is to align pairs of bend points vertically.
	 * The factor is used as the cost of edges that are connecting two bend points.
	 *
	 * @return the straightening factor
	 * @see #setStraighteningFactor(int)
	 */
	public int getStraighteningFactor() {
	  return straighteningFactor;
	}

	/**
	 * Specifies how important it is to align pairs of bend points vertically.
	 * The factor is used as the cost of edges that are connecting two bend points.
	 *
	 * @param straighteningFactor an integer value
	 * @see #getStraighteningFactor()
	 */
	public void setStraighteningFactor(int straighteningFactor) {
	  this.straighteningFactor = straighteningFactor;
	}

	/**
	 * @return Returns the maximalDuration.
	 */
	public long getMaximalDuration() {
		return maximalDuration;
	}

	/**
	 * @param maximalDuration The maximalDuration to set.
	 */
	public void setMaximalDuration(long maximalDuration) {
		this.maximalDuration = maximalDuration;
	}

	@Override
	protected void assignCoordinates(NodeList[] layers, IDataProvider provider) {
		// Y-coordinates are set first; the rest of this method changes only X and keeps each
		// node's center Y.
		assignYCoords(graph, layers);
		
		// Position of each node within its own layer, counted from 0 per layer, for the conflict
		// marking below.
		int[] indices = new int[graph.nodeCount()];
		for (int i = 0; i < layers.length; i++) {
			int k = 0;
			for (INodeCursor cursor = layers[i].nodes(); cursor.ok(); cursor.next()) {
				indices[cursor.node().index()] = k++;
			}
		}

		EdgeList helperEdges = new EdgeList();
		Edge[] referenceEdges = new Edge[layers.length - 1];
		for (int i = 0; i < layers.length - 1; i++) {
			// The last node in the layer with an outgoing edge wins, so its first out edge becomes
			// the layer's reference edge.
			for (INodeCursor cursor = layers[i].nodes(); cursor.ok(); cursor.next()) {
				if (cursor.node().outDegree() > 0) {
					referenceEdges[i] = cursor.node().firstOutEdge();
				}
			}
			// If no node in this layer has an outgoing edge, a helper edge joins the first nodes
			// of the two layers, so every adjacent pair has a reference. Helper edges are removed
			// at the end.
			if (referenceEdges[i] == null) {
				referenceEdges[i] = graph.createEdge(layers[i].firstNode(), layers[i + 1].firstNode());
				helperEdges.add(referenceEdges[i]);
			}
		}

		// Created after the helper edges so that edgeCount, and with it this map and the arrays
		// below, covers them too.
		IEdgeMap conflicts = Maps.createIndexEdgeMap(new boolean[graph.edgeCount()]);
		MedianLinearSegmentDrawer.markConflicts(layers, conflicts, dummyMap, indices);

		// initialize a graph on that we will compute a network simplex solution
		Graph simplexGraph = new Graph();
		IEdgeMap weights = simplexGraph.createEdgeMap();
		IEdgeMap lengths = simplexGraph.createEdgeMap();
		IEdgeMap fixedEdgeMap = simplexGraph.createEdgeMap();
		INodeMap ranks = simplexGraph.createNodeMap();
		Node[] nodePerEdge = new Node[graph.edgeCount()];
		Node[] nodePerNode = new Node[graph.nodeCount()];

		// initialize layouts
		for (int i = 0; i < layers.length; i++) {
			Node lastGraphNode = null;
			Node lastNode = null;
			int k = 0;

			for (INodeCursor cursor = layers[i].nodes(); cursor.ok(); cursor.next()) {
				Node v = cursor.node();
				int index = v.index();
				// In fast mode, a dummy whose predecessor and successor are dummies shares the
				// predecessor's simplex node, unless its in edge is a conflict. This collapses a
				// chain into one variable, and such edges have fromNode == toNode below.
				if (useFastSimplex && isDummy(graph, v) && isDummy(graph, v.firstInEdge().source()) && isDummy(graph, v.firstOutEdge().target()) && !conflicts.getBool(v.firstInEdge())) {
					nodePerNode[index] = nodePerNode[v.firstInEdge().source().index()];
				} else {
					nodePerNode[index] = simplexGraph.createNode();
				}
				if (lastNode != null) {
					Edge dummy = simplexGraph.createEdge(lastNode, nodePerNode[index]);
					// Weight 0 and fixed: these edges only enforce the minimum spacing between
					// neighbours in a layer and add no cost. Example: gap 10, widths 30 and 1 give
					// 2520 * (10 + 15.5) = 64260.
					fixedEdgeMap.setBool(dummy, true);
					weights.setInt(dummy, 0);
					int dist = (int)(COORDINATE_SCALE * (getDistanceToNextNode(lastGraphNode) + (graph.getWidth(lastGraphNode) + graph.getWidth(v)) * 0.5d));
					lengths.setInt(dummy, dist);
					k += dist;
				}
				// The start ranks pack each layer tightly from 0, which satisfies every spacing
				// edge exactly.
				ranks.setInt(nodePerNode[index], k);
				lastGraphNode = v;
				lastNode = nodePerNode[index];
			}
		}

		if (!useFastSimplex) {
			// shift each next layer so that its reference edge becomes vertical
			for (int i = 0; i < layers.length - 1; i++) {
				Edge edge = referenceEdges[i];
				double sourceX = graph.getSourcePointRel(edge).getX();
				double targetX = graph.getTargetPointRel(edge).getX();
				// Shift that puts the target port of the reference edge directly below its source
				// port, in scaled units.
				int diff = ranks.getInt(nodePerNode[edge.source().index()]) - ranks.getInt(nodePerNode[edge.target().index()]) + (int)(COORDINATE_SCALE * (sourceX - targetX));
				for (INodeCursor cursor = layers[i+1].nodes(); cursor.ok(); cursor.next()) {
					Node v = cursor.node();
					addOffset(nodePerNode[v.index()], ranks, diff);
				}
			}
		}
		int[] costs = new int[graph.edgeCount()];

		int i, k, q, t;

		boolean evenv, evenw;
		for(INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			evenv = (cursor.node().outDegree() & 1) == 1;
			// i runs from -deg/2 upward, so for 3 out edges it takes -1, 0, 1 and hits 0 at the
			// middle edge.
			i = - cursor.node().outDegree() / 2;
			for(Edge edge = cursor.node().firstOutEdge(); edge != null; edge = edge.nextOutEdge(), i++) {
				k = edge.index();
				Node fromNode = nodePerNode[edge.source().index()];
				Node toNode = nodePerNode[edge.target().index()];

				int cost = defaultCost;
				if (fromNode != toNode) {
					if (!conflicts.getBool(edge)) {
						boolean fromNodeIsDummy = isDummy(graph, edge.source());
						boolean toNodeIsDummy = isDummy(graph, edge.target());
						
						// use the straightening factor as cost if both end nodes are dummy nodes
						if (fromNodeIsDummy && toNodeIsDummy) {
						  cost = straighteningFactor;
						}
					}
					
					if (evenv && i == 0) {
						// for an odd number of out edges the middle one gets a higher cost,
						// so that the node is placed in the middle of its edges, not at the outside
						cost += defaultCost * 4;
					}
					costs[k] = cost;
				}
			}
		}
		for(INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			evenw = (cursor.node().inDegree() & 1) == 1;
			if(evenw) {
				q = - cursor.node().inDegree() / 2;
				for(Edge edge = cursor.node().firstInEdge(); edge != null; edge = edge.nextInEdge(), q++) {
					Node fromNode = nodePerNode[edge.source().index()];
					Node toNode = nodePerNode[edge.target().index()];
							
					if (fromNode != toNode && q == 0) {
						costs[edge.index()] += defaultCost * 4; // see comment above
					}
				}
			}
		}

		for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
			Edge edge = cursor.edge();
			k = edge.index();
			// p = outDegree(source) + inDegree(target) - 2, capped at 8, so the cost drops by 10%
			// per extra edge and by at most 80%. Example: degrees 3 and 2 give p = 3 and a factor
			// of 0.7.
			int p = Math.min(8, edge.source().outDegree() + edge.target().inDegree() - 2);
			costs[k] = (int)(costs[k] * (1.0d - 0.1d * p));
			if(conflicts.getBool(edge)) {
				// Conflict edges are halved after the degree reduction.
				costs[k] = (int)(costs[k] * 0.5d);
			}
		}
		
		for(INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node v = cursor.node();
			for(Edge edge = v.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
				k = edge.index();
				q = costs[k];
				// Edges with cost 0, such as those inside a merged dummy chain, get no split node,
				// and their nodePerEdge entry stays null.
				if (q > 0) {
					Node fromNode = nodePerNode[edge.source().index()];
					Node toNode = nodePerNode[edge.target().index()];

					// Each edge becomes a new node with two edges to its endpoints, both with the
					// edge's cost as weight. The new node sits at most at the smaller endpoint
					// rank, corrected by the port offset, so the cost grows with the horizontal
					// distance between the two ports.
					Node realNode = simplexGraph.createNode();
					nodePerEdge[k] = realNode;

					Edge toOldSource = simplexGraph.createEdge(realNode, fromNode);
					Edge toOldTarget = simplexGraph.createEdge(realNode, toNode);

					weights.setInt(toOldSource, q);
					weights.setInt(toOldTarget, q);

					
					double sourceX = COORDINATE_SCALE * graph.getSourcePointRel(edge).getX();
					double targetX = COORDINATE_SCALE * graph.getTargetPointRel(edge).getX();
					if (sourceX > targetX) {
						// The port difference goes on the target side. Example: ports at +1 and -1
						// give t = 5040.
						t = (int)Math.rint(sourceX - targetX); 
						lengths.setInt(toOldSource, 0);
						lengths.setInt(toOldTarget, t);
						ranks.setInt(realNode, Math.min(ranks.getInt(fromNode), ranks.getInt(toNode) - t));
					} else {
						t = (int)Math.rint(targetX - sourceX);
						lengths.setInt(toOldSource, t);
						lengths.setInt(toOldTarget, 0);
						ranks.setInt(realNode, Math.min(ranks.getInt(fromNode) - t, ranks.getInt(toNode)));							
					}
					// Exactly one of the two edges is tight at the start ranks, and that one is
					// marked fixed.
					if (ranks.getInt(fromNode) - ranks.getInt(realNode) == lengths.getInt(toOldSource)) {
						fixedEdgeMap.setBool(toOldSource, true);
					} else {
						fixedEdgeMap.setBool(toOldTarget, true);
					}
				}
			}
		}

		if (!useFastSimplex) {
			// fix splitup edges
			for (i = 0; i < layers.length - 1; i++) {
				Edge edge = referenceEdges[i];
				// This relies on each reference edge having received a split node above.
				IEdgeCursor orients = nodePerEdge[edge.index()].getOutEdgeCursor();
				for( ;orients.ok(); orients.next()) {
					fixedEdgeMap.setBool(orients.edge(), true);
				}
			}
		}

		// compute a layout with the old-fashioned simplex
		if (useFastSimplex) {
			RankAssignments.simplex(simplexGraph, ranks, weights, lengths, maximalDuration);
		} else {
			RankAssignments.simplex(simplexGraph, ranks, weights, lengths, fixedEdgeMap, null, true, maximalDuration);
		}

		// assign node coords
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node v = cursor.node();
			// Ranks are scaled integers; dividing by COORDINATE_SCALE gives back layout units.
			graph.setCenter(v, ranks.getInt(nodePerNode[v.index()]) / ((double) COORDINATE_SCALE), graph.getCenterY(v));
		}
		
		// remove helper edges previously added
		for (IEdgeCursor cursor = helperEdges.edges(); cursor.ok(); cursor.next()) {
			graph.removeEdge(cursor.edge());
		}
	}

	/**
	 * Convenience method to calc the total cost of a given ranking for a given
	 * graph.
	 *
	 * @param graph the graph to calc the cost for
	 * @param ranks ranking of the nodes
	 * @param weights the weights of the edges
	 * @param lengths the minimal lengths of the edges
	 */
	protected int getCost(Graph graph, INodeMap ranks, IEdgeMap weights, IEdgeMap lengths) {
    int retVal = 0;
		for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok() ; cursor.next()) {
			Edge edge = cursor.edge();
			// Each edge adds its slack beyond the minimum length, times its weight.
			retVal += (ranks.getInt(edge.target()) - ranks.getInt(edge.source()) - lengths.getInt(edge)) * weights.getInt(edge);
		}
		return retVal;
	}

	private static final void addOffset(Node v, INodeMap ranks, int offset) {
		ranks.setInt(v, ranks.getInt(v) + offset);
	}

	protected static final boolean isDummy(LayoutGraph graph, Node n) {
	  // Only nodes at most 1 wide, with exactly one in edge and one out edge, count as dummies.
	  if (graph.getWidth(n) > 1) {
	    return false;
	  } else {
	    return n.inDegree() == 1 && n.outDegree() == 1;
	  }
	}
}
