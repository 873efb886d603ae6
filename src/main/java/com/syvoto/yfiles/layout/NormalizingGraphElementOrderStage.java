package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * This class prepares the input graph before passing it on to any
 * of the LayoutAlgorithms that regard the order of the nodes
 * or edges in the input graph.
 * This stage can be used to reestablish a deterministic graph element
 * order in the graph independently of the actual order prior to calling
 * the core layout.
 */
public class NormalizingGraphElementOrderStage extends AbstractLayoutStage {
	
	/**
	 * Required data provider key that stores the {@link Comparable} value of
	 * every node.
	 */
	public static final Object COMPARABLE_NODE_DPKEY ="y.layout.NormalizingGraphElementOrderStage.COMPARABLE_NODE_DPKEY";
	/**
	 * Required data provider key that stores the {@link Comparable} value of
	 * every edge.
	 */
	public static final Object COMPARABLE_EDGE_DPKEY ="y.layout.NormalizingGraphElementOrderStage.COMPARABLE_EDGE_DPKEY";

	/**
	 * Creates an instance of NormalizingGraphElementOrderStage.
	 */
	public NormalizingGraphElementOrderStage() {
		super();
	}
	
	/**
	 * Creates an instance of NormalizingGraphElementOrderStage with the specified core
	 * @param core the layout algorithm that will use the normalized order as input
	 */
	public NormalizingGraphElementOrderStage(ILayouter core) {
		super(core);
	}

	/**
	 * Accepts every graph, and a missing provider is reported only when doLayout runs.
	 */
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}
	
	/**
	 * This method orders the {@link Node}s and {@link Edge}s of the input graph
	 * and performs the layout calculation with the core layout algorithm.
	 */
	public void doLayout(LayoutGraph graph) {
		Node[] nodes = graph.getNodeArray();
		Edge[] edges = graph.getEdgeArray();
		
		// Both providers must be registered under these keys, and each is checked before the graph
		// changes.
		IDataProvider nodeComparator = graph.getDataProvider(COMPARABLE_NODE_DPKEY);
		IDataProvider edgeComparator = graph.getDataProvider(COMPARABLE_EDGE_DPKEY);
		if (nodeComparator == null) {
			throw new IllegalStateException(
			"Required DataProvider not registered with graph using key COMPARABLE_NODE_DPKEY.");
		}
		if (edgeComparator == null) {
			throw new IllegalStateException(
			"Required DataProvider not registered with graph using key COMPARABLE_EDGE_DPKEY.");
		}
		
		Comparators.sort(nodes, Comparators.createComparableDataComparator(nodeComparator));
		Comparators.sort(edges, Comparators.createComparableDataComparator(edgeComparator));

		// Every edge is hidden before any node, so no node is removed while a visible edge still
		// uses it.
		for (int i = 0; i < edges.length; i++) {
			graph.hide(edges[i]);
		}
		for (int i = 0; i < nodes.length; i++) {
			graph.hide(nodes[i]);
		}
		// Nodes are unhidden in sorted order, so each one is appended after the previous.
		for (int i = 0; i < nodes.length; i++) {
			graph.unhide(nodes[i]);
		}
		// Edges come back only after every end node is present again.
		for (int i = 0; i < edges.length; i++) {
			graph.unhide(edges[i]);
		}
		// Moving each edge to the end in sorted order fixes the edge sequence.
		for (int i = 0; i < edges.length; i++) {
			graph.moveToLast(edges[i]);
		}
		doLayoutCore(graph);
	}
	
	/**
	 * Convenience method that fills the edge and node comparator data maps with indices
	 * derived from the order of the graph.
	 * @param g the graph to derive ordering information from
	 * @param nodes the data map for nodes
	 * @param edges the data map for edges
	 */
	public final static void fillComparableMapFromGraph(Graph g, IDataMap nodes, IDataMap edges) {
		// Stores each element's current index, which makes the present graph order the reference
		// order.
		for(
			INodeCursor nc=g.getNodeCursor();
			nc.ok();
			nc.next() 
		) {
			Node node = nc.node();
			// For a graph with nodes at indices 0, 1 and 2, the map holds exactly those values.
			nodes.set(node,node.index());
		}
		for(
			IEdgeCursor eg =g.getEdgeCursor();
			eg.ok();
			eg.next()
		) {
			Edge edge = eg.edge();
			edges.set(edge,edge.index());
		}
	}
}
