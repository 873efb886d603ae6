/*
 * Places edge endpoints evenly along node borders: sources on the bottom edge and targets on the
 * top edge. The first assignPorts records each node's position in its layer, sorts every node's
 * stored in- and out-edge lists by the opposite node's position, then calls spreadPorts. The
 * second variant sorts a scratch copy of each node's edges with comparators supplied by the caller
 * and leaves the graph's edge order alone. Nodes with a non-null selfLoops entry keep their ports
 * untouched in both paths.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Helper class to assign the node port locations.
 */
public  class PortAssignment {
    /**
     * Assigns all edge port locations, spreading the ports of each node
     * evenly in the order of the opposite nodes within their layers.
     */
    public static final void assignPorts(LayoutGraph graph, NodeList[] layer, IDataProvider selfLoops) {
		// Holds the position within the node's own layer, not a global rank.
		int[] nodeIndex = new int[graph.nodeCount()];

        // initialize index structure
		for (int layerIndex = 0; layerIndex < layer.length;layerIndex++) {
			NodeList ns = layer[layerIndex];
			int index = 0;
			for(INodeCursor inc = ns.nodes();inc.ok();inc.next()){
				nodeIndex[inc.node().index()] = index;
				index++;
				if(AbstractDrawer.abortRequested)break;
			}
			if(AbstractDrawer.abortRequested)break;
		}

		// In-edges are ordered by their source's position and out-edges by their target's
		// position, so ports follow the layer order of the opposite ends.
		IndexOrderComparator inOrder = new IndexOrderComparator(nodeIndex,true);
		IndexOrderComparator outOrder = new IndexOrderComparator(nodeIndex,false);
        // sort edges according to order provided by index structure;
        // target / source ports have to be assigned consistently!
		for(INodeCursor inc = graph.getNodeCursor();inc.ok();inc.next()){
			// Sorting changes the edge order stored in the graph, and spreadPorts assigns ports in
			// exactly that cursor order.
			inc.node().sortOutEdges(outOrder);
			inc.node().sortInEdges(inOrder);
			if(AbstractDrawer.abortRequested)return;
		}
        // finally assign ports for order
		spreadPorts(graph,selfLoops);
	}

	private final static void spreadPorts(LayoutGraph graph, IDataProvider selfLoops){
		for(INodeCursor inc = graph.getNodeCursor();inc.ok();inc.next()){
			Node v = inc.node();
			double width = graph.getWidth(v);
			if (v.outDegree() > 0 && selfLoops.get(v) == null) {
				// Example: width 60 with three out-edges gives an interval of 20, so the ports sit
				// at x + 10, x + 30 and x + 50.
				double interval = width / v.outDegree();
				double xPort = graph.getX(v) + (interval / 2);
				for(
				    IEdgeCursor iec = v.getOutEdgeCursor();iec.ok();iec.next()){
					Edge edge = iec.edge();
					graph.setSourcePointAbs(edge,
									new YPoint(xPort, graph.getY(v) + graph.getHeight(v)));
					xPort += interval;
					if(AbstractDrawer.abortRequested)return;
				}
			}

			// Target ports go on the top border (getY), matching source ports on the bottom, which
			// assumes layers run top to bottom.
			if (v.inDegree() > 0 && selfLoops.get(v) == null) {
				double interval = width / v.inDegree();
				double xPort = graph.getX(v) + (interval / 2);
				for(
				    IEdgeCursor iec = v.getInEdgeCursor();iec.ok();iec.next()){
					Edge edge = iec.edge();
					graph.setTargetPointAbs(
									edge,
									new YPoint(xPort, graph.getY(v)));
					xPort += interval;
					if(AbstractDrawer.abortRequested)return;
				}
			}
			if(AbstractDrawer.abortRequested)return;
		}
	}

	/**
	 * Assigns ports for nodes based on specified edge comparers.
	 */
	public static final void assignPorts(LayoutGraph graph, IDataProvider selfLoops,
		Comparator inComparator, Comparator outComparator) {
		// One scratch array of edgeCount entries fits any node's degree and is reused for every
		// node; only the first index entries are valid.
		Edge[] edges = new Edge[graph.edgeCount()];

		for(INodeCursor inc = graph.getNodeCursor();inc.ok();inc.next()){
			Node v = inc.node();
			double width = graph.getWidth(v);
			if (v.outDegree() > 0 
			    && selfLoops.get(v) == null) {
				double interval = width / v.outDegree();
				double xPort = graph.getX(v) + (interval / 2);
				// copy edges
				int index = 0;
				for (IEdgeCursor iec = v.getOutEdgeCursor();iec.ok();iec.next()) {
					edges[index] = iec.edge();
					index++;
					if(AbstractDrawer.abortRequested)return;
				}
				// Only the filled range is sorted, so stale entries from earlier nodes are
				// ignored.
				Comparators.sort(edges,0,index,outComparator);
				
				for(int i=0;i<index;i++){
					Edge edge = edges[i];
					graph.setSourcePointAbs(edge,
									new YPoint(xPort, graph.getY(v) + graph.getHeight(v)));
					xPort += interval;
					if(AbstractDrawer.abortRequested)return;
				}
			}

			if (v.inDegree() > 0 && selfLoops.get(v) == null) {
				double interval = width / v.inDegree();
				double xPort = graph.getX(v) + (interval / 2);
				// copy edges
				int index = 0;
				for (IEdgeCursor iec = v.getInEdgeCursor();iec.ok();iec.next()) {
					edges[index] = iec.edge();
					index++;
					if(AbstractDrawer.abortRequested)return;
				}
				Comparators.sort(edges,0,index,inComparator);
				
				for(int i=0;i<index;i++){
					Edge edge = edges[i];
					graph.setTargetPointAbs(
									edge,
									new YPoint(xPort, graph.getY(v)));
					xPort += interval;
					if(AbstractDrawer.abortRequested)return;
				}
			}
			if(AbstractDrawer.abortRequested)return;
		}
	}

	/**
	 * Orders edges by the layer position of their sources or their targets; edges whose ends share
	 * a position compare as equal.
	 */
	static class IndexOrderComparator implements Comparator {
		public int[] nodeIndex;

		/**
		 * If bySource is true, edges should be compared by source order,
		 * otherwise by target order.
		 */
		public boolean bySource;

		public IndexOrderComparator(int[] nodeIndex, boolean bySource) {
			this.nodeIndex = nodeIndex;
			this.bySource = bySource;
		}

		@Override
		public int compare(Object pA, Object pB) {
			if (bySource)
				return Comparators.compare(
					nodeIndex[((Edge)pA).source().index()],
					nodeIndex[((Edge)pB).source().index()]);
			else
				return Comparators.compare(
					nodeIndex[((Edge)pA).target().index()],
					nodeIndex[((Edge)pB).target().index()]);
		}
	}
}
