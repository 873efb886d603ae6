package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.SpanningTrees;
import com.syvoto.yfiles.algorithms.Transitivity;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.hierarchic.incremental.OldLayererWrapper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LeanLayersLayerer implements ILayerer, com.syvoto.yfiles.layout.hierarchic.incremental.ILayerer {
	private boolean enhancedDistributionEnabled = true;
	int preferredLayerWidth = 5;
	boolean fromSketchMode = false;

	public boolean isEnhancedDistributionEnabled() {
		return enhancedDistributionEnabled;
	}

	public void setEnhancedDistributionEnabled(boolean enhancedDistributionEnabled) {
		this.enhancedDistributionEnabled = enhancedDistributionEnabled;
	}
	/**
	 * The preferred number of nodes per layer.
	 */
	public int getPreferredLayerWidth() {
		return preferredLayerWidth;
	}

	/**
	 * Setter for {@link #getPreferredLayerWidth()}.
	 * 
	 * @see #getPreferredLayerWidth()
	 */
	public void setPreferredLayerWidth(int preferredLayerWidth) {
		this.preferredLayerWidth = preferredLayerWidth;
	}

	/**
	 * Rebuilds the layering from scratch: it first gives every node its own layer, then lifts
	 * nodes upward into free layers and finally pushes them back down with balanceLayers. Group
	 * nodes are hidden for the whole run and restored before returning.
	 */
	private final int assignCompactLayers(LayoutGraph graph, INodeMap layerIDs, EdgeList backloops) {
		int layerCount = 0;
		GraphHider hider = new GraphHider(graph);
		// The grouping support must be registered under the key "groupingSupport"; without it this
		// line fails before any layering happens.
		com.syvoto.yfiles.layout.hierarchic.incremental.GroupingSupport groupingSupport = (com.syvoto.yfiles.layout.hierarchic.incremental.GroupingSupport) graph
				.getDataProvider("groupingSupport").get(graph);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			final Node node = cursor.node();
			if (groupingSupport.isGroupNode(node)) {
				hider.hide(node);
			}
		}

		// temporary root connected to all sources
		Node dummy = graph.createNode();
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			if (node != dummy && node.inDegree() == 0) {
				graph.createEdge(dummy, node);
			}
		}
		if (fromSketchMode) {
			AsIsLayerer asIsLayerer = new AsIsLayerer();
			// place the temporary root above all other nodes
			graph.setLocation(dummy, 0.0, -Double.MAX_VALUE);
			layerCount = asIsLayerer.assignNodeLayer(graph, layerIDs, backloops);
		} else {
			this.assignTopologicalLayers(graph, layerIDs, dummy);
			// assignTopologicalLayers gives each node, the root included, a distinct layer from 0
			// to nodeCount - 1. One more slot keeps every count array index in range.
			layerCount = graph.nodeCount() + 1;
		}
		INodeMap maxMap = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			propagateMaxLayer(maxMap, cursor.node(), layerIDs);
		}
		INodeMap successorCountMap = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			// This counts every node reachable from the node, with no depth limit. It serves only
			// as the tie breaker for nodes in the same layer.
			successorCountMap.setInt(node, GraphConnectivity.getSuccessors(graph, new NodeList(node), Integer.MAX_VALUE).size());
		}
		LayerThenSuccessorsComparator nodeComparator = new LayerThenSuccessorsComparator(layerIDs, successorCountMap);
		NodeList stack = new NodeList(graph.getNodeArray());
		// Nodes are taken in ascending layer order; within a layer, nodes with fewer reachable
		// successors come first.
		stack.sort(nodeComparator);
		IDataProvider sourceGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
		IDataProvider targetGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

		while (!stack.isEmpty()) {
			Node node = stack.popNode();
			int tmpLayer = layerIDs.getInt(node);
			// The counts are rebuilt for every node because each move below changes the occupancy
			// the next node sees.
			int[] layerNodeCounts = new int[layerCount];
			// init counters
			for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
				layerNodeCounts[layerIDs.getInt(cursor.node())]++;
			}
			// adjust layer node counts using the edge span
			for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
				Edge edge = cursor.edge();
				if (edge.source() != dummy) {
					// edges of the same port group are counted by their group range below
					boolean groupsDiffer = (sourceGroupDp == null || targetGroupDp == null) ||
							(sourceGroupDp.get(edge) != targetGroupDp.get(edge)) &&
							((sourceGroupDp.get(edge) == null) || !sourceGroupDp.get(edge).equals(targetGroupDp.get(edge)));
					if (groupsDiffer) {
						// Only layers strictly between the end points are blocked. For example, an
						// edge from layer 2 to layer 5 adds one to layers 3 and 4; an edge between
						// adjacent layers blocks nothing.
						for (int i = Math.min(layerIDs.getInt(edge.source()), layerIDs.getInt(edge.target())) + 1, iMax = Math
								.max(layerIDs.getInt(edge.source()), layerIDs.getInt(edge.target())) - 1; i <= iMax; i++) {
							// if an edge spans a layer, block this layer (place a dummy)
							layerNodeCounts[i]++;
						}
					}
				}
			}
			// adjust layer node counts for group ranges
			Map groupRowRangeMap = new HashMap();
			collectGroupLayerRanges(graph, layerIDs, groupRowRangeMap);
			for (Iterator it = groupRowRangeMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				int[] range = (int[]) entry.getValue();
				// each group occupies one slot in every layer of its range
				for (int i = range[0], iMax = range[1]; i <= iMax; i++) {
					layerNodeCounts[i]++;
				}
			}
			int maxLayerCount = getPreferredLayerWidth();
			// search the allowed range to place the current node into
			int minLayer = -1;
			for (Edge inEdge = node.firstInEdge(); inEdge != null; inEdge = inEdge.nextInEdge()) {
				minLayer = Math.max(layerIDs.getInt(inEdge.source()), minLayer);
			}

			// move the node upwards until a crowded layer is reached
			for (int i = tmpLayer - 1; i > minLayer; i--) {
				int layerNodeCount = layerNodeCounts[i];
				// A full layer only stops the move when the node hangs below a predecessor that
				// already fans out. Otherwise the node may still move into the full layer.
				if (layerNodeCount >= maxLayerCount && hasCrowdedPredecessor(node, layerIDs, dummy)) {
					break;
				}
				layerIDs.setInt(node, i);
			}
		}
		// balance layers
		balanceLayers(graph, layerIDs, layerCount, dummy);

		// remove dummy node again
		if (dummy != null) {
			graph.removeNode(dummy);
			for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
				Node node = cursor.node();
				// Every real node lies below the temporary root, so after this shift the top layer
				// is 0 again.
				layerIDs.setInt(node, layerIDs.getInt(node) - 1);
			}
		}

		layerCount = 0;
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			layerCount = Math.max(layerCount, layerIDs.getInt(cursor.node()));
		}
		// This closes the gaps left by emptied layers. The layerCount computed just above is
		// overwritten here.
		layerCount = normalizeLayerValues(graph, layerIDs, layerIDs);
		hider.unhideAll();
		return layerCount;
	}

	/**
	 * Stores the largest layer among the node and the direct targets of its out-edges. For
	 * example, a node in layer 3 with targets in layers 5 and 4 gets 5.
	 */
	private final void propagateMaxLayer(INodeMap maxLayers, Node node, IDataProvider layerids) {
		int max = layerids.getInt(node);
		for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
			max = Math.max(max, layerids.getInt(edge.target()));
		}
		maxLayers.setInt(node, max);
	}

	/**
	 * Returns true if node has exactly one predecessor and that predecessor is dummy or has more than one
	 * successor at or after the layer of node.
	 */
	private final boolean hasCrowdedPredecessor(Node node, INodeMap layerids, Node dummy) {
		if (node.inDegree() != 1) {
			return false;
		}
		Node prev = node.firstInEdge().source();
		// The temporary root counts as crowded, so a former source stops at a full layer instead
		// of being pulled up next to the root.
		if (prev == dummy) {
			return true;
		}
		int layer = layerids.getInt(node);
		int count = 0;
		for (Edge outEdge = prev.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
			Node succ = outEdge.target();
			// Only siblings at or below the node's current layer are counted, so siblings that
			// have already moved above it do not count.
			if (layerids.getInt(succ) >= layer) {
				count++;
			}
		}
		return count > 1;
	}

	/**
	 * Returns true if node has exactly one successor and that successor is dummy or has more than one
	 * predecessor at or before the layer of node.
	 */
	private final boolean hasCrowdedSuccessor(Node node, INodeMap layerids, Node dummy) {
		if (node.outDegree() != 1) {
			return false;
		}
		Node succ = node.firstOutEdge().target();
		// The temporary root counts as crowded, matching hasCrowdedPredecessor.
		if (succ == dummy) {
			return true;
		}
		int layer = layerids.getInt(node);
		int count = 0;
		for (Edge inEdge = succ.firstInEdge(); inEdge != null; inEdge = inEdge.nextInEdge()) {
			Node pred = inEdge.source();
			if (layerids.getInt(pred) <= layer) {
				count++;
			}
		}
		return count > 1;
	}

	public void setFromSketchModeEnabled(boolean fromSketchModeEnabled) {
		this.fromSketchMode = fromSketchModeEnabled;
	}

	/**
	 * Hide all edges that do not belong to a minimum spanning tree of the graph.
	 */
	private final void hideNonTreeEdges(LayoutGraph graph, GraphHider hider) {
		IDataProvider sourceGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
		// The edges added to connect the graph are used only while the spanning tree is built.
		// They are removed again right after.
		EdgeList edgesList = GraphConnectivity.makeConnected(graph);
		
		Map groupSizeMap = new HashMap();
		for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
			Node node = nodeCursor.node();
			if (sourceGroupDp != null) {
				Object group = sourceGroupDp.get(node);
				if (group != null) {
					// Counts how many nodes carry each source group id. The count is used below to
					// weight the out-edges of those nodes.
					Number n = (Integer)groupSizeMap.get(group);
					if (n != null) {
						groupSizeMap.put(group, n.intValue() + 1);
					} else {
						groupSizeMap.put(group, 1);
					}
				}
			}
		}
		IEdgeMap weightsMap = Maps.createHashedEdgeMap();
		for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
			final Node node = nodeCursor.node();
			if (sourceGroupDp != null) {
				Object group = sourceGroupDp.get(node);
				if (group != null) {
					Number n = (Integer)groupSizeMap.get(group);
					for (IEdgeCursor edgeCursor = node.getOutEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
						final Edge edge = edgeCursor.edge();
						// give edges in large groups less weight
						if (n != null) {
							// A group with 4 members gives each of its members' out-edges weight
							// 0.25, so the minimum tree favours edges of large groups.
							weightsMap.setDouble(edge, (1d / n.doubleValue()));
						} else {
							weightsMap.setDouble(edge, 1d);
						}
					}
				}
			}
		}

		// the minimum spanning tree
		EdgeList treeEdgesList = SpanningTrees.minimum(graph, weightsMap);
		while (!edgesList.isEmpty()) {
			graph.removeEdge(edgesList.popEdge());
		}
		for (IEdgeCursor edgeCursor = treeEdgesList.edges(); edgeCursor.ok(); edgeCursor.next()) {
			// Tree edges that belonged to the removed connecting edges are no longer in the graph
			// and are dropped from the list, so the hider never receives them.
			if (edgeCursor.edge().getGraph() == null) {
				treeEdgesList.removeAt(edgeCursor);
			}
		}
		EdgeList hiddenEdgesList = new EdgeList(graph.getEdgeCursor());
		hiddenEdgesList.removeAll(treeEdgesList);
		hider.hide(hiddenEdgesList);
	}
	
	/**
	 * Collects for each port group the range of layers strictly between the end points of its edges.
	 */
	private final void collectGroupLayerRanges(Graph graph, IDataProvider layerIDs, Map groupRowRangeMap) {
		IDataProvider sourceGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
		IDataProvider targetGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
		if (sourceGroupDp != null && targetGroupDp != null) {
			for (IEdgeCursor edgeCursor = graph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
				Edge edge = edgeCursor.edge();
				if (targetGroupDp.get(edge) != null && targetGroupDp.get(edge).equals(sourceGroupDp.get(edge))) {
					Object group = targetGroupDp.get(edge);
					int[] range = (int[]) groupRowRangeMap.get(group);
					if (range == null) {
						// The range starts empty. If the group's edges only join adjacent layers,
						// range[0] ends up above range[1] and the counting loops over it do
						// nothing.
						range = new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE };
						groupRowRangeMap.put(group, range);
					}
					// The range covers only layers strictly between the end points. An edge from
					// layer 1 to layer 4 yields the range 2 to 3.
					range[0] = Math.min(range[0], layerIDs.getInt(edge.source()) + 1);
					range[0] = Math.min(range[0], layerIDs.getInt(edge.target()) + 1);
					range[1] = Math.max(range[1], layerIDs.getInt(edge.source()) - 1);
					range[1] = Math.max(range[1], layerIDs.getInt(edge.target()) - 1);
				}
			}
		}
	}

	private static final void computeSubtreeSizes(Graph spanningTree, INodeMap subtreeSize) {
		// The graph must form a tree with a single root here. The recursion depth equals the tree
		// height, so a very deep tree uses a deep call stack.
		computeSubtreeSize(Trees.getRoot(spanningTree), subtreeSize);
	}

	private static final int computeSubtreeSize(Node root, INodeMap subtreeSize) {
		int size = 1;
		Edge edge = root.firstOutEdge();
		while (edge != null) {
			size += computeSubtreeSize(edge.target(), subtreeSize);
			edge = edge.nextOutEdge();
		}
		subtreeSize.setInt(root, size);
		return size;
	}

	private static final void computeReachableCounts(Graph graph, INodeMap reachableCounts) {
		Graph closure = new Graph();
		INodeMap nodeMap = graph.createNodeMap();
		INodeMap nodeMap2 = closure.createNodeMap();

		for (INodeCursor nodeCursor0 = graph.getNodeCursor(); nodeCursor0.ok(); nodeCursor0.next()) {
			Node node = nodeCursor0.node();
			Node n = closure.createNode();
			nodeMap.set(node, n);
			nodeMap2.set(node, n);
		}
		for (IEdgeCursor edgeCursor = graph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
			Edge edge = edgeCursor.edge();
			closure.createEdge((Node) nodeMap.get(edge.source()), (Node) nodeMap.get(edge.target()));
		}
		
		Transitivity.transitiveClosure(closure);
		int id = 0;
		INodeMap visited = closure.createNodeMap();
		
		for (INodeCursor nodeCursor1 = closure.getNodeCursor(); nodeCursor1.ok(); nodeCursor1.next()) {
			visited.setInt(nodeCursor1.node(), -1);
		}
		
		for (INodeCursor nodeCursor2 = closure.getNodeCursor(); nodeCursor2.ok(); nodeCursor2.next()) {
			Node v = nodeCursor2.node();
			int vID = v.index();
			int sum = v.outDegree();
			for (Edge edge = v.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
				visited.setInt(edge.target(), v.index());
			}
			for (Edge edge = v.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
				edge.target();
				for (Edge edge2 = v.firstInEdge(); edge2 != null; edge2 = edge.nextInEdge()) {
					Node x = edge2.source();
					if (visited.getInt(x) != vID) {
						visited.setInt(x, vID);
						sum++;
					}
				}
			}
			reachableCounts.setInt(nodeMap2.get(v), sum);
		}
	}

	/**
	 * Returns the number of not yet visited nodes that are reached by a DFS from node and its same group
	 * siblings, plus the not yet visited predecessors of those nodes.
	 */
	int countNewlyReachable(Graph graph, Node node, boolean[] visited) {
		int count = 0;
		// groupVisited is fresh for each call, so nodes reached on the forward pass are counted
		// once even when several start nodes share successors.
		boolean[] groupVisited = new boolean[graph.nodeCount()];
		NodeList groupSuccessors = collectSameGroupSuccessors(graph, node, visited);
		// forward DFS from node and its group siblings
		for (INodeCursor nodes = groupSuccessors.nodes(); nodes.ok(); nodes.next()) {
			Node target = nodes.node();
			count += countUnvisitedReachable(target, groupVisited);
		}
		// include the already visited nodes
		for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
			final Node n = nodes.node();
			if (visited[n.index()]) {
				groupVisited[n.index()] = true;
			}
		}
		boolean combinedVisited[] = new boolean[graph.nodeCount()];
		for (int i = 0; i < groupVisited.length; i++) {
			combinedVisited[i] = visited[i] || groupVisited[i];
		}
		// Only the local reference is replaced here; the caller's visited array is never written
		// by this method.
		visited = combinedVisited;
		combinedVisited = new boolean[graph.nodeCount()];
		// backward DFS from every marked node
		for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
			Node n = nodes.node();
			if (groupVisited[n.index()]) {
				// Each backward search starts from a fresh marker array. The marked predecessors
				// are then merged into visited, so later searches do not count them again.
				count += countUnvisitedPredecessors(n, visited, combinedVisited);
				for (int i = 0; i < combinedVisited.length; i++) {
					visited[i] = visited[i] || combinedVisited[i];
				}
			}
		}
		return count;
	}
	
	/**
	 * Returns a list of the specified node <code>cur</code> and, if it has a single incoming edge, the not yet
	 * visited targets of the other outgoing edges of its predecessor that have the same source group id.
	 */
	private final NodeList collectSameGroupSuccessors(Graph graph, Node cur, boolean[] visited) {
		NodeList list = new NodeList(cur);
		IDataProvider sourceGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
		// Siblings are collected only for a node with exactly one in-edge. Group ids are compared
		// by identity, not by equals.
		if (sourceGroupDp != null && cur.inDegree() == 1) {
			Edge first = cur.firstInEdge();
			Object group = sourceGroupDp.get(first);
			for (Edge outEdge = first.source().firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
				if (outEdge != first) { 
					if (sourceGroupDp.get(outEdge) == group && !visited[outEdge.target().index()]) {
						list.add(outEdge.target());
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the number of not yet visited nodes reachable from start and marks them as visited.
	 */
	private final int countUnvisitedReachable(Node start, boolean[] visited) {
		int count = 0;
		// The start node is counted even when it is reached directly. A node already marked adds
		// nothing, and neither do its descendants.
		if ((visited[start.index()])==false) {
			count++;
			visited[start.index()] = true;
		}
		for (Edge edge=start.firstOutEdge(); edge!=null; edge=edge.nextOutEdge()) {
			Node target = edge.target();
			if ((visited[target.index()])==false) {
				count += countUnvisitedReachable(target,visited);
			}
		}
		return count;
	}
	
	/**
	 * Returns the number of nodes from which end is reachable without passing visited nodes, and marks them in
	 * newVisited.
	 */
	private final int countUnvisitedPredecessors(Node end, boolean[] visited, boolean[] newVisited) {
		int count = 0;
		if ((newVisited[end.index()])==false) {
			count++;
			newVisited[end.index()] = true;
		}
		// Predecessors that are already visited stop the search. This bounds each backward walk to
		// the unvisited region.
		for (Edge edge=end.firstInEdge(); edge!=null; edge=edge.nextInEdge()) {
			Node source = edge.source();
			if ((visited[source.index()])==false) {
				if ((newVisited[source.index()])==false) {
					count += countUnvisitedPredecessors(source,visited,newVisited);
				}
			}
		}
		return count;
	}
	
	/**
	 * Assigns each node its own layer in a topological order, always taking the current source with the
	 * lowest score next.
	 */
	private final void assignTopologicalLayers(Graph graph, INodeMap layerids, Node tmpRoot) {
		int[] incomings = new int[graph.nodeCount()];
		NodeList sources = new NodeList();
		boolean[] visited = new boolean[graph.nodeCount()];

		int currentLayer = 0;
		{
			for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
				Node n = nc.node();
				int inDegree = incomings[n.index()] = n.inDegree();
				if (inDegree == 0) {
					sources.add(n);
				}
			}
			boolean stop = false;
			do {
				if (!stop) {
					if (sources.isEmpty()) {
						break;
					}
				}
				{
					int lowestScore = Integer.MAX_VALUE;
					ListCell lowestCell = null;
					ListCell cell = sources.firstCell();
					while (cell != null) {
						Node newRank = (Node) cell.getInfo();
						// count number of not yet visited nodes
						// that would be visited on a DFS down the successors of new rank
						int score = countNewlyReachable(graph,newRank,visited);
						// prefer sources that are reached from the unvisited frontier
						boolean hasPath = hasPathToNode(graph,newRank,visited,tmpRoot);
						if (hasPath) {
							// Subtracting the node count outweighs any possible reach count, so
							// every source with such a path wins over every source without one.
							score -= graph.nodeCount();
						}
						if (score<lowestScore) {
							lowestScore = score;
							lowestCell = cell;
						}
						cell = cell.succ();
					}
					
					// sources is not empty here, so at least one cell set lowestCell. Ties keep
					// the earlier cell in the list.
					Node newRank = (Node)lowestCell.getInfo();
					sources.removeCell(lowestCell);
					
					int id = newRank.index();
					for (Edge outEdge = newRank.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
						incomings[outEdge.target().index()] -= 1;
						// A target becomes a source only after all of its predecessors have been
						// placed, which keeps the order topological.
						if (incomings[outEdge.target().index()] == 0) {
							sources.add(outEdge.target());
						}
					}
					visited[newRank.index()] = true;
					// Every node gets its own layer, so for n nodes the layers run from 0 to n -
					// 1.
					layerids.setInt(newRank, currentLayer++);
				}
			} while (!stop);
		}
	}
	
	/**
	 * Returns true iff target reaches, over unvisited nodes, the target of an edge that leads from a visited
	 * node other than tmpRoot to an unvisited node.
	 */
	private final boolean hasPathToNode(Graph graph, Node target, boolean[] visited, Node tmpRoot) {
		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// Edges that leave the temporary root are ignored; otherwise every former source would
			// count as reachable from the frontier.
			if (e.source()!=tmpRoot && visited[e.source().index()]) {
				if (!visited[e.target().index()]) {
					Node end = e.target();
					// A fresh marker array is needed for each frontier edge because each backward
					// walk marks its own region.
					boolean[] stopVisited = new boolean[graph.nodeCount()];
					countUnvisitedPredecessors(end,visited,stopVisited);
					if (stopVisited[target.index()]) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Moves nodes downwards towards their successors until a crowded layer is reached.
	 */
	private final void balanceLayers(Graph graph, INodeMap layerIds, int layerCount, Node dummy) {
		DescendingLayerComparator nodeComparator = new DescendingLayerComparator(layerIds);
		NodeList stack = new NodeList(graph.getNodeArray());
		stack.sort(nodeComparator);
		IDataProvider sourceGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
		IDataProvider targetGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

		while (!stack.isEmpty()) {
			Node node = stack.popNode();
			int tmpLayer = layerIds.getInt(node);
			int[] layerNodeCounts = new int[layerCount];
			// init counters
			for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
				layerNodeCounts[layerIds.getInt(cursor.node())]++;
			}
			// adjust layer node counts using the edge span
			for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
				Edge edge = cursor.edge();
				if (edge.source() != dummy) {
					// edges of the same port group are counted by their group range below
					boolean groupsDiffer = (sourceGroupDp == null || targetGroupDp == null) ||
							(sourceGroupDp.get(edge) != targetGroupDp.get(edge)) &&
							((sourceGroupDp.get(edge) == null) || !sourceGroupDp.get(edge).equals(targetGroupDp.get(edge)));
					if (groupsDiffer) {
						for (int i = Math.min(layerIds.getInt(edge.source()), layerIds.getInt(edge.target())) + 1, iMax = Math
								.max(layerIds.getInt(edge.source()), layerIds.getInt(edge.target())) - 1; i <= iMax; i++) {
							// if an edge spans a layer, block this layer (place a dummy)
							layerNodeCounts[i]++;
						}
					}
				}
			}
			// adjust layer node counts for group ranges
			Map groupRowRangeMap = new HashMap();
			collectGroupLayerRanges(graph, layerIds, groupRowRangeMap);
			for (Iterator it = groupRowRangeMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				int[] range = (int[]) entry.getValue();
				// each group occupies one slot in every layer of its range
				for (int i = range[0], iMax = range[1]; i <= iMax; i++) {
					layerNodeCounts[i]++;
				}
			}
			int maxLayerCount = getPreferredLayerWidth();
			// search for first neighbour layer with connection
			int minLayer = Integer.MAX_VALUE;
			// minLayer becomes the lowest layer among the successors, so the node stays strictly
			// above all of them. A node with no out-edges is not moved.
			for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
				minLayer = Math.min(layerIds.getInt(outEdge.target()), minLayer);
			}
			// move the node towards the first neighbour layer until a crowded layer is reached
			if (minLayer < Integer.MAX_VALUE) {
				for (int i = tmpLayer + 1; i < minLayer; i++) {
					int layerNodeCount = layerNodeCounts[i];
					// A full layer only stops the move when the node's single successor is already
					// shared by other predecessors.
					if (layerNodeCount >= maxLayerCount && hasCrowdedSuccessor(node, layerIds, dummy)) {
						break;
					}
					layerIds.setInt(node, i);
				}
			}
		}
	}

	/**
	 * Orders nodes by layer and breaks ties with the given int map, which here holds the subtree
	 * sizes.
	 */
	private static final class LayerThenIndexComparator implements Comparator {
		private final INodeMap layers;
		private final INodeMap tieBreakers;

		public LayerThenIndexComparator(final INodeMap layers, final INodeMap tieBreakers) {
			this.layers = layers;
			this.tieBreakers = tieBreakers;
		}

		@Override
		public final int compare(final Object a, final Object b) {
			int result = Comparators.compare(layers.getInt(a), layers.getInt(b));
			if (result == 0) {
				result = Comparators.compare(tieBreakers.getInt(a), tieBreakers.getInt(b));
			}
			return result;
		}
	}

	private static final class LayerThenSuccessorsComparator implements Comparator {
		private final INodeMap layers;
		private final INodeMap successorCounts;

		public LayerThenSuccessorsComparator(final INodeMap layers, final INodeMap successorCounts) {
			this.layers = layers;
			this.successorCounts = successorCounts;
		}

		@Override
		public final int compare(final Object a, final Object b) {
			int result = Comparators.compare(layers.getInt(a), layers.getInt(b));
			if (result == 0) {
				result = Comparators.compare(successorCounts.getInt(a), successorCounts.getInt(b));
			}
			return result;
		}
	}

	private static final class DescendingLayerComparator implements Comparator {
		private final INodeMap layers;

		public DescendingLayerComparator(final INodeMap layers) {
			this.layers = layers;
		}

		@Override
		public final int compare(final Object a, final Object b) {
			// The arguments are swapped, so higher layers sort first.
			return Comparators.compare(layers.getInt(b), layers.getInt(a));
		}
	}
	
	/**
	 * Normalizes all int DP values to be minimal and consecutive.
	 * 
	 * @return the number of unique values in the range of given data provider.
	 */
	private final int normalizeLayerValues(Graph graph, IDataProvider dp, IDataAcceptor da) {
		if (graph.isEmpty()) {
			return 0;
		}
		Node[] nodes = graph.getNodeArray();
		// Nodes are sorted by their current value so gaps can be found in a single pass.
		Comparators.sort(nodes, Comparators.createIntDataComparator(dp));
		int prevValue = dp.getInt(nodes[0]);
		int subtractValue = prevValue;
		for (int i = 0; i < nodes.length; i++) {
			int value = dp.getInt(nodes[i]);
			if (value - prevValue > 1) {
				// For example, the values 0, 0, 2 and 5 become 0, 0, 1 and 2, and the method
				// returns 3.
				subtractValue += (value - prevValue) - 1;
			}
			da.setInt(nodes[i], value - subtractValue);
			prevValue = value;
		}
		return prevValue - subtractValue + 1;
	}

	public int assignNodeLayer(LayoutGraph graph, INodeMap layerIDs, EdgeList backloops) {
		if (enhancedDistributionEnabled) {
			return assignCompactLayers(graph, layerIDs, backloops);
		} else {
			return assignStableNodeLayer(graph, layerIDs, backloops);
		}
	}

	private final int assignStableNodeLayer(LayoutGraph graph, INodeMap layerIDs, EdgeList backloops) {
		// Run with simple layer assignment and remember number of layers
		int count1 = assignNodeLayer(graph, layerIDs, backloops, false);
		int count2 = assignNodeLayer(graph, layerIDs, backloops, true);
		// Re-run on the previous result as long as it creates less layers
		while (count1 > count2) {
			count1 = count2;
			count2 = assignNodeLayer(graph, layerIDs, backloops, true);
		}
		return count2;
	}

	/**
	 * Calculates the graph layers.
	 * If compactGraphSynthesis is set, the existing layering in layerIDs is used as the start.
	 */
	public int assignNodeLayer(LayoutGraph graph, INodeMap layerIDs, EdgeList backloops, boolean compactGraphSynthesis) {
		int layerCount = 0;

		GraphHider hider = new GraphHider(graph);
		com.syvoto.yfiles.layout.hierarchic.incremental.GroupingSupport groupingSupport = (com.syvoto.yfiles.layout.hierarchic.incremental.GroupingSupport) graph
				.getDataProvider("groupingSupport").get(graph);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			final Node node = cursor.node();
			if (groupingSupport.isGroupNode(node)) {
				hider.hide(node);
			}
		}

		IEdgeMap weights = Maps.createHashedEdgeMap();
		Node tmpNodeUnordered = graph.createNode();
		for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
			final Node n = c.node();
			if (n != tmpNodeUnordered && n.inDegree() == 0) {
				final Edge edge = graph.createEdge(tmpNodeUnordered, n);
				// These weights are written to a map that this method never reads.
				weights.setBool(edge, true);
			}
		}
		// Only spanning tree edges stay visible while the subtree sizes are computed and the edges
		// are sorted. All edges are shown again right after.
		hideNonTreeEdges(graph, hider);
		
		// sort edges per target by subtree size
		INodeMap nodeMap = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
		computeSubtreeSizes(graph, nodeMap);
		// Edges are ordered by the subtree size of their target, and this order determines the
		// order of the depth-first search below.
		graph.sortEdges(null, Comparators.createIntDataTargetComparator(nodeMap));
		hider.unhideEdges();

		if (!compactGraphSynthesis) {
			// assign initial layers:
			NodeList list = NodeOrders.dfsCompletion(graph);
			// The reversed completion order gives every node its own layer, in the order the
			// search visits them.
			list.reverse();
			for (INodeCursor c = list.nodes(); c.ok(); c.next()) {
				layerIDs.setInt(c.node(), layerCount++);
			}
		} else {
			// The temporary node starts at -1 so that the shift below puts it at layer 0, above
			// the previous layering.
			layerIDs.setInt(tmpNodeUnordered, -1);
			layerCount = 0;
			for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
				// shift the existing layers by one; the temporary node gets layer 0
				layerIDs.setInt(c.node(), layerIDs.getInt(c.node()) + 1);
				layerCount = Math.max(layerCount, layerIDs.getInt(c.node()));
			}
			// The highest layer plus one is the array size the counters below need.
			layerCount++;
		}
		// maximum layer among each node and its direct successors
		INodeMap maxMap = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			propagateMaxLayer(maxMap, cursor.node(), layerIDs);
		}
		LayerThenIndexComparator nodeComparator = new LayerThenIndexComparator(layerIDs, nodeMap);
		NodeList stack = new NodeList(graph.getNodeArray());
		stack.sort(nodeComparator);

		IDataProvider sourceGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
		IDataProvider targetGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

		while (!stack.isEmpty()) {
			Node node = stack.popNode();
			int tmpLayer = layerIDs.getInt(node);
			int[] layerNodeCounts = new int[layerCount];
			// init counters
			for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
				layerNodeCounts[layerIDs.getInt(cursor.node())]++;
			}
			// adjust layer node counts using the edge span
			for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
				Edge edge = cursor.edge();
				// edges of the same port group are counted by their group range below
				if (edge.source() != tmpNodeUnordered &&
						((sourceGroupDp == null || targetGroupDp == null) ||
						(sourceGroupDp.get(edge) != targetGroupDp.get(edge)) &&
						((sourceGroupDp.get(edge) == null) || !sourceGroupDp.get(edge).equals(targetGroupDp.get(edge))))) {
					for (int i = Math.min(layerIDs.getInt(edge.source()), layerIDs.getInt(edge.target())) + 1, iMax = Math.max(
							layerIDs.getInt(edge.source()), layerIDs.getInt(edge.target())) - 1; i <= iMax; i++) {
						// if an edge spans a layer, block this layer (place a dummy)
						layerNodeCounts[i]++;
					}
				}
			}
			// adjust layer node counts for group ranges
			Map groupRowRangeMap = new HashMap();
			collectGroupLayerRanges(graph, layerIDs, groupRowRangeMap);
			for (Iterator it = groupRowRangeMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				int[] range = (int[]) entry.getValue();
				// each group occupies one slot in every layer of its range
				for (int i = range[0], iMax = range[1]; i <= iMax; i++) {
					layerNodeCounts[i]++;
				}
			}
			int maxLayerCount = getPreferredLayerWidth();
			// search the allowed range to place the current node into
			int minLayer = -1;
			for (Edge inEdge = node.firstInEdge(); inEdge != null; inEdge = inEdge.nextInEdge()) {
				minLayer = Math.max(layerIDs.getInt(inEdge.source()), minLayer);
			}

			// move the node upwards until a crowded layer is reached
			for (int i = tmpLayer - 1; i > minLayer; i--) {
				int layerNodeCount = layerNodeCounts[i];
				if (layerNodeCount >= maxLayerCount && hasCrowdedPredecessor(node, layerIDs, tmpNodeUnordered)) {
					break;
				}
				layerIDs.setInt(node, i);
			}
		}

		// remove dummy node again
		layerCount = 0;
		// Removing the temporary node leaves the real nodes starting at layer 1; the shift below
		// brings them back to 0. No normalization runs in this method, so empty layers may remain.
		graph.removeNode(tmpNodeUnordered);
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			layerIDs.setInt(node, layerIDs.getInt(node) - 1);
		}

		hider.unhideAll();
		for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
			layerCount = Math.max(layerCount, layerIDs.getInt(cursor.node()));
		}
		// The result is the highest layer plus one. Gaps left by emptied layers are included in
		// this count.
		return layerCount + 1;
	}
	
	/**
	 * Returns true iff at least requiredCount nodes are assigned to the given layer.
	 */
	private final boolean hasEnoughNodesAtLayer(Graph graph, IDataProvider dp, int layer, int requiredCount) {
		int actCount = 0;
		for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
			Node node = nodes.node();
			if (dp.getInt(node) == layer) {
				actCount++;
			}
		}
		return actCount >= requiredCount;
	}

	@Override
	public void assignLayers(LayoutGraph layouterGraph, com.syvoto.yfiles.layout.hierarchic.incremental.ILayers layers, com.syvoto.yfiles.layout.hierarchic.incremental.ILayoutDataProvider layoutData) {
		// finally convert to old interface
		new OldLayererWrapper(this).assignLayers(layouterGraph, layers, layoutData);
	}
}
