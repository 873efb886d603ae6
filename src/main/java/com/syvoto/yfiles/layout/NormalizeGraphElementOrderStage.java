package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * This class prepares the input graph before passing it on to any
 * of the {@link ILayoutAlgorithm} that regard the order of the {@link Node}s
 * or {@link Edge}s in the input graph.
 * This stage can be used to reestablish a deterministic graph element
 * order in the graph independently of the actual order prior to calling
 * the core layout.
 * 
 */
public class NormalizeGraphElementOrderStage extends AbstractLayoutStage {

	/**
	 * The {@link com.syvoto.yfiles.algorithms.NodeDpKey} that maps to a data
	 * provider that stores the {@link Comparable}
	 * value of every node.
	 */
	public static final NodeDpKey<Comparable> NODE_COMPARABLE_DPKEY = new NodeDpKey<Comparable>(NormalizeGraphElementOrderStage.class,
			"NodeComparableDpKey");
	
	/**
	 * The {@link com.syvoto.yfiles.algorithms.EdgeDpKey} that maps to a data
	 * provider that stores the {@link Comparable}
	 * value of every edge.
	 */
	public static final EdgeDpKey<Comparable> EDGE_COMPARABLE_DPKEY = new EdgeDpKey<Comparable>(NormalizeGraphElementOrderStage.class,
			"EdgeComparableDpKey");
	
	/**
	 * Creates a new instance of {@link NormalizeGraphElementOrderStage}.
	 */
	public NormalizeGraphElementOrderStage() {
		this((ILayoutAlgorithm)null);
	}
	
	/**
	 * Creates a new instance of {@link NormalizeGraphElementOrderStage} that
	 * will perform its layout with the <code>layouter</code> supplied.
	 * @param layouter The graph layout algorithm to be bracketed by this stage.
	 */
	public NormalizeGraphElementOrderStage(ILayoutAlgorithm layouter) {
		super(layouter);
	}
	
	
	/**
	 * Sorts nodes and edges by their registered Comparable values, then rebuilds the graph's
	 * element order to match before running the core algorithm.
	 */
	@Override
public void applyLayout(LayoutGraph graph) {
 		Node[] nodes = graph.getNodeArray();
		Edge[] edges = graph.getEdgeArray();
		
		// Both providers are required, and a missing one fails before any element is hidden, so
		// the graph is never left partly reordered.
		IDataProvider nodeComparator = graph.getDataProvider(NormalizeGraphElementOrderStage.NODE_COMPARABLE_DPKEY);
		IDataProvider edgeComparator = graph.getDataProvider(NormalizeGraphElementOrderStage.EDGE_COMPARABLE_DPKEY);
		if (nodeComparator == null) {
			throw new IllegalStateException(
			"Required DataProvider not registered with graph using key COMPARABLE_NODE_DPKEY.");
		}
		if (edgeComparator == null) {
			throw new IllegalStateException(
			"Required DataProvider not registered with graph using key COMPARABLE_EDGE_DPKEY.");
		}
		
		// Every node and edge must supply a Comparable from its provider, since the comparators
		// compare these values directly.
		Comparators.sort(nodes, Comparators.createComparableDataComparator(nodeComparator));
		Comparators.sort(edges, Comparators.createComparableDataComparator(edgeComparator));

		// Edges are hidden first because a node cannot be hidden while visible edges still refer
		// to it.
		for (int i = 0; i < edges.length; i++) {
			graph.hide(edges[i]);
		}
		for (int i = 0; i < nodes.length; i++) {
			graph.hide(nodes[i]);
		}
		// Unhiding in sorted order appends each node at the end, so the node sequence becomes the
		// sorted order.
		for (int i = 0; i < nodes.length; i++) {
			graph.unhide(nodes[i]);
		}
		// Edges are restored only after all their end nodes are back in the graph.
		for (int i = 0; i < edges.length; i++) {
			graph.unhide(edges[i]);
		}
		// Moving each edge to the end in sorted order fixes the final edge sequence, whatever
		// order unhiding left behind.
		for (int i = 0; i < edges.length; i++) {
			graph.moveToLast(edges[i]);
		}
		// The core algorithm sees the normalized order.
		applyLayoutCore(graph);
	}
	
	/**
	 * Convenience method that fills two {@link com.syvoto.yfiles.algorithms.IDataMap}s that associate
	 * {@link java.lang.Integer} values to every node and edge of a given {@link com.syvoto.yfiles.algorithms.Graph}.
	 * @param g A graph whose elements are to be associated with the node comparator map and the 
	 * edge comparator map.
	 * @param nodes The IDataMap to be filled with index values associated to every node of <code>g</code>.
	 * @param edges The IDataMap to be filled with index values associated to every edge of <code>g</code>.
	 */
	public final static void fillComparableMapFromGraph(Graph g, IDataMap nodes, IDataMap edges) {
		// Records each node's current index, so that passing these maps to the stage reproduces
		// the graph's present order.
		for(
			INodeCursor nc=g.getNodeCursor();
			nc.ok();
			nc.next() 
		) {
			Node node = nc.node();
			// Indices run from 0 to n-1, so for three nodes the stored values are 0, 1 and 2.
			nodes.set(node,node.index());
		}
		for(
			IEdgeCursor eg =g.getEdgeCursor();
			eg.ok();
			eg.next()
		) {
			// Edge indices are stored the same way, so the edge map also keeps the current edge
			// order.
			Edge edge = eg.edge();
			edges.set(edge,edge.index());
		}
	}
}
