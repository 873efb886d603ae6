/*
 * Layers each connected component on its own: all other components are hidden, nodes get
 * longest-path layers, edges that end up pointing against the layering are added to reversedEdges,
 * and the configured ranking policy may then push nodes down or re-solve the ranks. Layer numbers
 * restart at zero in every component, so the reported count is the largest count of any component.
 * assignLayers instead hands the work to an EdgeReversingLayerer built around this instance.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Arrays;

public class TopologicalLayerer implements NodeLayerer, ILayerer {
	byte rankingPolicyValue;

	public TopologicalLayerer() {
	}

	public RankingPolicy getRankingPolicy() {
		return RankingPolicy.fromOrdinal(rankingPolicyValue);
	}

	public void setRankingPolicy(RankingPolicy value) {
		// Only these three policies are accepted; any other throws and leaves the stored policy
		// unchanged.
		if ((byte) value.value() == (byte) RankingPolicy.NO_RERANKING.value()
				|| (byte) value.value() == (byte) RankingPolicy.DOWN_SHIFT.value()
				|| (byte) value.value() == (byte) RankingPolicy.TIGHT_TREE.value()) {
			rankingPolicyValue = (byte) value.value();
		} else {
			throw new IllegalArgumentException("Unknown ranking policy: " + (byte) value.value());
		}
	}

	@Override
	public int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges) {
		// empty graphs have 0 layers each
		if (graph.isEmpty()) {
			return 0;
		}
		INodeMap connectedComponentID = graph.createNodeMap();
		int numComponents = GraphConnectivity.connectedComponents(graph, connectedComponentID);
		GraphPartitionManager partitionManager = new GraphPartitionManager(graph, connectedComponentID);
		int numberOfLayers = 0;

		for (int i = 0; i < numComponents; i++) {
			// handle one connected component at a time
			partitionManager.displayPartition(i);

			int layersInThisComponent = assignLongestPathLayers(graph, layer);
			// Must run after the longest-path step, because which edges count as reversed is read
			// from the layer map just filled.
			spliceEdges(graph, layer, reversedEdges);

			switch (getRankingPolicy()) {
			// optionally improve the layering as configured
			case DOWN_SHIFT:
				tightenLayers(graph, layer, layersInThisComponent);
				break;
			case TIGHT_TREE:
				tightenLayers(graph, layer, layersInThisComponent);
				// Tightening runs first so the solver starts from the shifted ranks, and the
				// solver's return value replaces the longest-path count.
				layersInThisComponent = assignSimplexLayers(graph, layer);
				break;

			default:
				break;
			}

			numberOfLayers = Math.max(numberOfLayers, layersInThisComponent);
		}

		// Restores the hidden components before the component map is disposed.
		partitionManager.unhideAll();
		graph.disposeNodeMap(connectedComponentID);
		return numberOfLayers;
	}

	/**
	 * Visits nodes in reverse DFS-completion order and places each node one layer below its
	 * deepest predecessor. Every node is preset to -1, so a predecessor not yet visited (possible
	 * on a cycle) adds no constraint. Example: the chain a→b→c gets layers 0, 1, 2.
	 */
	int assignLongestPathLayers(Graph graph, INodeMap y) {
		NodeList presort = NodeOrders.dfsCompletion(graph);
		presort.reverse();

		int numberOfLayers = 0;
		for (INodeCursor cursor = presort.nodes(); cursor.ok(); cursor.next()) {
			y.setInt(cursor.node(), -1);
		}

		for (INodeCursor cursor = presort.nodes(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();

			int maxPredLayer = -1;
			for (INodeCursor predCursor = node.getPredecessorCursor(); predCursor.ok(); predCursor.next()) {
				maxPredLayer = Math.max(maxPredLayer, y.getInt(predCursor.node()));
			}
			y.setInt(node, maxPredLayer + 1);
			numberOfLayers = Math.max(numberOfLayers, maxPredLayer + 1);
		}

		// Returns a count, not the highest index: 3 for the chain above.
		return numberOfLayers + 1;
	}

	private void spliceEdges(Graph graph, INodeMap y, EdgeList reversedEdges) {
		reversedEdges.splice(EdgeSequenceBuilder.collectReversedEdges(graph, y));
	}

	private void tightenLayers(Graph graph, INodeMap y, int numberOfLayers) {
		// Layers run from 0 to numberOfLayers-1; the extra slot is never filled.
		YList[] nodesOnLevel = new YList[numberOfLayers + 1];
		for (int i = 0; i <= numberOfLayers; i++) {
			nodesOnLevel[i] = new YList();
		}

		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			nodesOnLevel[y.getInt(cursor.node())].addLast(cursor.node());
		}

		// Working from the bottom up means each successor has already moved before its
		// predecessors are examined, so a chain of long edges can slide down step by step. Each
		// node stays in the list it started in and is visited only once.
		for (int topDown = numberOfLayers - 1; topDown >= 0; topDown--) {
			// each node is moved down as far as possible without
			// consideration to the number of additional crossings;
			// nodes without successors remain at their positions.

			// go through layer 'topDown' and move each node to the layer
			// directly above its topmost successor
			for (ICursor cursor = nodesOnLevel[topDown].cursor(); cursor.ok(); cursor.next()) {
				Node node = (Node) cursor.current();
				if (node.outDegree() == 0) {
					continue;
				}

				// Starting at numberOfLayers caps the target at the last layer. Example: a node on
				// layer 1 whose successors sit on 4 and 6 moves to layer 3.
				int maxLevel = numberOfLayers;
				for (INodeCursor succCursor = node.getSuccessorCursor(); succCursor.ok(); succCursor.next()) {
					maxLevel = Math.min(maxLevel, y.getInt(succCursor.node()));
				}
				// only care for long edges
				if (maxLevel <= y.getInt(node) + 1) {
					continue;
				}

				// only move nodes with at least as many outgoing as incoming edges
				if (node.outDegree() < node.inDegree()) {
					continue;
				}

				y.setInt(node, maxLevel - 1);
			}
		}
	}

	private int assignSimplexLayers(Graph graph, INodeMap layer) {
		// The solver works on int arrays indexed by node index, so ranks are copied in and back
		// out, and every edge gets weight 1.
		int[] assignedLayers = new int[graph.nodeCount()];
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			assignedLayers[node.index()] = layer.getInt(node);
		}
		int[] weights = new int[graph.edgeCount()];
		Arrays.fill(weights, 1);
		final int result = RankAssignments.simple(graph, assignedLayers, weights, Long.MAX_VALUE);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			layer.setInt(node, assignedLayers[node.index()]);
		}
		return result;
	}

	@Override
	public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider edge_length_data) {
		new EdgeReversingLayerer(this).assignLayers(graph, layers, edge_length_data);
	}
}
