/*
 * Assigns node coordinates for layers whose node order is already fixed. assignCoordinates copies
 * each layer into an array and records every node's position in it, then calls placeLayers,
 * optimizeSweeps and refineLayout in that order. placeLayers stacks the layers top to bottom, each
 * centred on the widest one. The down and up sweeps compute each node's barycenter offset, group
 * nodes that collide into chains and shift each chain as a unit. Refinement then moves single
 * nodes toward the mean of all their neighbours. The per-node arrays are indexed by Node.index()
 * and shared by every phase, and each loop stops early when abortRequested is set.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Performs coordinate assignment for polyline edges.
 */
public class PolylineDrawer extends AbstractDrawer {

	/**
	 * Signed mean horizontal offset from a node's centre to its predecessors' or successors'
	 * centres, refilled for one layer before its chains are built; NodeChain.averageBarycenter
	 * reads it.
	 */
	double[] barycenters;
	/**
	 * Maps a node index to the chain currently holding that node; mergeChain redirects entries
	 * when chains join.
	 */
	NodeChain[] chainOfNode;
	/**
	 * Position of each node within its layer array, used to find its left and right neighbours.
	 */
	int[] layerIndex;
	/**
	 * Per-node step value adjusted by shiftNodes and always kept between 0 and 100.
	 */
	int[] stepSizes;
	/**
	 * Signed shift applied to each node in the previous refinement pass; a sign change against it
	 * shrinks the step.
	 */
	double[] lastDisplacements;

	/**
	 * These three are set by initSteps before refinement begins.
	 */
	int stepBudget;
	int initialStep;
	double shrinkFactor;

	/**
	 * The maximal number of down / up sweeps to perform.
	 * The default is 5.
	 */
	int maxSweeps = 5;

	/**
	 * The number of refining iterations.
	 * Each iteration will attempt to shift all nodes
	 * towards the average position of their neighbours.
	 * The default is 10. A value of 0 disables the refining phase.
	 */
	int refineIterations = 10;

	// array of arrays with nodes on each layer
	Node[][] layers;
	// list of node-chains on current layer
	YList chains;

	@Internal()
    @Deprecated()
    public static final boolean DEBUG = false;

    /**
     * Assigns final node coordinates.
     */
	@Override
	protected void assignCoordinates(NodeList[] layer,IDataProvider selfLoops) {
		LoggingUtil.log(this, "Polyline Drawer");
		layers = new Node[layer.length][];

		// Every per-node array is sized by nodeCount, so all node indices must lie below that
		// count.
		layerIndex = new int[graph.nodeCount()];
		barycenters = new double[graph.nodeCount()];
		chainOfNode = new NodeChain[graph.nodeCount()];
		lastDisplacements = new double[graph.nodeCount()];
		stepSizes = new int[graph.nodeCount()];

		// copy data from NodeLists into arrays
		for (int i = 0; i < layer.length;i++) {
			NodeList nl = layer[i];
			layers[i] = new Node[nl.size()];
			int index = 0;
			if(abortRequested)return;
			for(ICursor cursor = nl.cursor();cursor.ok();cursor.next()){
				Node v = (Node)cursor.current();
				// Array positions follow the NodeList order, so index 0 is the leftmost node of
				// the layer.
				layerIndex[v.index()] = index;
				layers[i][index] = v;
				index++;
				if(abortRequested)break;
			}
			if(abortRequested)break;
		}

		// Order matters: the sweeps read the centres placeLayers sets, and refinement starts from
		// the swept result.
		if(abortRequested)return;
		placeLayers();
		optimizeSweeps();
		refineLayout();
	}

	/**
	 * Places the nodes on each layer at an initial location.
	 * Layers are separated by the minimal layer distance.
	 */
	void placeLayers() {
		double maxWidth = 0; // total length of the longest layer
		double[] widths = new double[layers.length]; // total length per layer
		double[] heights = new double[layers.length]; // the maximal node height per layer
		// compute the required size of all layers
		for(int i = 0;i < layers.length;i++){
			widths[i] = 0;
			heights[i] = 0;
			if(abortRequested)break;
			Node[] currentLayer = layers[i];
			for(int j = 0;j < currentLayer.length;j++){
				// Summed node widths; the gaps are added after the inner loop.
				widths[i] += graph.getSize(currentLayer[j]).getWidth();
				heights[i] = Math.max(heights[i],graph.getSize(currentLayer[j]).getHeight());
				if(abortRequested)break;
			}
			if(abortRequested)break;
			// add distances between nodes
			widths[i] += (currentLayer.length - 1) * minimalNodeDistance;
			maxWidth = Math.max(maxWidth,widths[i]);
		}

		double currentY = 0;
		for (int i = 0; i < layers.length; i++) {
			// Centres the layer under the widest one: with maxWidth 90 and a layer width of 50,
			// the first node starts at x = 20.
			double startX = (maxWidth - widths[i]) / 2.0;
			Node[] currentLayer = layers[i];
			for (int j = 0; j < currentLayer.length; j++) {
				Node v = currentLayer[j];

				// center node with respect to layer height
				double y = currentY + (heights[i] - graph.getSize(v).getHeight()) / 2.0;
				graph.setLocation(v,new YPoint(startX, y));

				startX += graph.getSize(v).getWidth() + minimalNodeDistance;
				if(abortRequested)return;
			}
			// The next layer starts below this layer's tallest node plus minimalLayerDistance,
			// even when the layer is empty.
			currentY += heights[i] + minimalLayerDistance;
			if(abortRequested)return;
		}
	}

	/**
	 * Performs the up / down sweepings and improves the layout.
	 */
	void optimizeSweeps() {
		double realInitialY = Double.MAX_VALUE;
		int iterations = 0;
		double currentImbalance = totalImbalance();

		// The threshold starts above the first imbalance so that one down/up pair runs. After that
		// the loop goes on only while a pass strictly lowers the total imbalance, and at most
		// maxSweeps times.
		double assureInitialLoop = currentImbalance >= realInitialY ? currentImbalance + 1 : realInitialY;
		while (iterations < maxSweeps && currentImbalance < assureInitialLoop) {
			assureInitialLoop = currentImbalance;
			sweepDown();
			sweepUp();
			currentImbalance = totalImbalance();
			iterations++;
			if(abortRequested)return;
		}
	}

	/**
	 * Computes the total imbalance for the current configuration.
	 * @return total imbalance for the current configuration
	 */
	double totalImbalance() {
		double totalImbalanc = 0;
		for(INodeCursor nc = graph.getNodeCursor();nc.ok();nc.next()){
			Node node = nc.node();
			// For each node, the offsets to predecessors and successors are summed and only the
			// absolute total counts. Example: a node at x = 100 with a predecessor at 80 and a
			// successor at 130 adds |-20 + 30| = 10, so pulls on opposite sides cancel.
			double curNodePos = graph.getCenter(node).getX();
			double preBarycenter = 0, suBarycenter = 0;
			if(abortRequested)return 0;

			for(INodeCursor predecessors = node.getPredecessorCursor();predecessors.ok();
			    predecessors.next()){
				double dist = graph.getCenter(predecessors.node()).getX() - curNodePos;
				preBarycenter += dist;
				if(abortRequested)break;
			}
			for(INodeCursor predecessors = node.getSuccessorCursor();predecessors.ok();
			    predecessors.next()){
				double dist = graph.getCenter(predecessors.node()).getX() - curNodePos;
				suBarycenter += dist;
				if(abortRequested)break;
			}
			totalImbalanc += Math.abs(preBarycenter + suBarycenter);
			if(abortRequested)break;
		}
		return totalImbalanc;
	}

	/**
	 * Sweeps down, moving nodes so that edges get straighter and reducing
	 * crossings.
	 */
	void sweepDown() {
		// start with the second layer
		for (int layer = 1; layer < layers.length; layer++) {
			// Layer 0 is never moved by the down sweep and serves as the fixed reference for layer
			// 1.
			Node[] nodes = layers[layer];
			// Barycenters must be refilled before chains are built, because merging and shifting
			// compare chain averages of these values.
			computePredecessorBarycenters(nodes);
			createChains(nodes);

			boolean willRepeat = true;
			while (willRepeat) {
				willRepeat = false;
				for(
				    ICursor cursor = chains.cursor();
				    cursor.ok(); cursor.next()) {
					NodeChain chain = (NodeChain) cursor.current();
					// Merging repeats over full passes until one pass joins nothing. Then
					// resolveOverlaps runs once and the while loop ends, since willRepeat is
					// false.
					boolean chainMerged = mergeChain(chain, nodes);
					willRepeat |= chainMerged;
					
					if(abortRequested)return;
				}
				// overlaps are only resolved once no more chains could be merged
				if (willRepeat) continue;
				resolveOverlaps(nodes);
				if(abortRequested)return;
			}
			if(abortRequested)return;
		}
	}

	/**
	 * Sweeps up, moving nodes so that edges get straighter and reducing
	 * crossings.
	 */
	void sweepUp() {
		// The up sweep starts at the second-to-last layer, so the bottom layer stays fixed and the
		// layer above uses successor barycenters.
		for (int layer = layers.length - 2; layer >= 0; layer--) {
			Node[] nodes = layers[layer];
			computeSuccessorBarycenters(nodes);
			createChains(nodes);

			boolean willRepeat = true;
			while (willRepeat) {
				boolean chainMerged = false;
				willRepeat = false;
				for(
				    ICursor iter = chains.cursor();
				    iter.ok(); iter.next()) {
					NodeChain chain = (NodeChain) iter.current();
					chainMerged = mergeChain(chain, nodes);
					willRepeat |= chainMerged;
					if(abortRequested)return;
				}
				// if no chain was merged during this run,
				//	but parts overlap because the barycenters conflict with the
				//	minimal distance,
				// correct by shifting the chains
				if (willRepeat) continue;
				resolveOverlaps(nodes);
				if(abortRequested)return;
			}
			if(abortRequested)return;
		}
	}

	/**
	 * Resolves conflicts of node positions which conflict with minimal distance constraints
	 * by shifting chains accordingly.
	 */
	void resolveOverlaps(Node[] nodes) {
		for(ICursor cursor = chains.cursor();cursor.ok();cursor.next()){
			NodeChain chain = (NodeChain)cursor.current();
			// The chain is shifted by its mean barycenter, limited so that it keeps
			// minimalNodeDistance on the side it moves toward. Gaps use current positions, so a
			// left neighbour moved earlier in this pass counts, while a right neighbour's pending
			// move does not.
			double barycenter = chain.averageBarycenter();
			// depending on barycenter direction keep to c.first or c.last as invariant
			if (barycenter < 0) {
				Node v = (Node) chain.nodes.first();
				if (layerIndex[v.index()] > 0) {
					Node w = nodes[layerIndex[v.index()] - 1];
					NodeChain c2 = chainOfNode[w.index()];
					// Example: barycenter -15, left gap 20, minimalNodeDistance 10 gives max(-15,
					// -10) = -10. If the gap is already below the minimum, the result is positive
					// and the chain moves right.
					barycenter = Math.max(barycenter, -(gapBetween(w, v) - minimalNodeDistance));
				}
			} else {
				// A barycenter of exactly zero takes this branch, so an overlap on the right turns
				// into a negative shift.
				Node v = (Node) chain.nodes.last();
				if (layerIndex[v.index()] < nodes.length - 1) {
					Node w = nodes[layerIndex[v.index()] + 1];
					NodeChain c2 = chainOfNode[w.index()];
					barycenter = Math.min(barycenter, gapBetween(v, w) - minimalNodeDistance);
				}
			}

			chain.shift(barycenter);
			if(abortRequested)return;
		}
	}

	/**
	 * Computes barycenters for all nodes on the given layer.
	 */		
	void computePredecessorBarycenters(Node[] nodes) {
		for (int i = 0; i < nodes.length; i++) {
			Node v = nodes[i];
			// if the node has no predecessors a barycenter of zero is assumed
			if (v.inDegree() == 0) {
				barycenters[v.index()] = 0;
				continue;
			}
			// average the positions of the connected predecessors
			double pos = graph.getCenter(v).getX();
			double barycenter = 0;
			for(INodeCursor predecessors = v.getPredecessorCursor();predecessors.ok();
			    predecessors.next()){
				barycenter += graph.getCenter(predecessors.node()).getX() - pos;
				if(abortRequested)return;
			}
			// Example: a node centred at 50 with predecessors at 30 and 90 gets (-20 + 40) / 2 =
			// 10.
			barycenters[v.index()] = barycenter / v.inDegree();
			if(abortRequested)return;
		}
	}

	/**
	 * Computes barycenters for all nodes on the given layer.
	 */		
	void computeSuccessorBarycenters(Node[] nodes) {
		for (int i = 0; i < nodes.length; i++) {
			Node v = nodes[i];
			// if the node has no successors a barycenter of zero is assumed
			if (v.outDegree() == 0) {
				barycenters[v.index()] = 0;
				continue;
			}
			// average the positions of the connected successors
			double pos = graph.getCenter(v).getX();
			double barycenter = 0;
			for(INodeCursor successors = v.getSuccessorCursor();successors.ok();
			    successors.next()){
				barycenter += graph.getCenter(successors.node()).getX() - pos;
				if(abortRequested)return;
			}
			// Same averaging as for predecessors, but over successors and outDegree.
			barycenters[v.index()] = barycenter / v.outDegree();
			if(abortRequested)return;
		}
	}

	/**
	 * Creates one node chain for each node.
	 */
	void createChains(Node[] nodes) {
		// Each node starts as a one-node chain, and the chains list keeps left-to-right layer
		// order.
		chains = new YList();
		for (int i = 0; i < nodes.length; i++) {
			Node v = nodes[i];
			NodeChain c = new NodeChain(this,v);
			chainOfNode[v.index()] = c;
			chains.addLast(c);
			if(abortRequested)return;
		}
	}

	/**
	 * Tries to merges a given node chain with its successor chain, if there is
	 * no gap on their way.
	 */
	boolean mergeChain(NodeChain chain, Node[] nodes) {
		// Returns true only when this chain absorbed its right-hand chain, which makes the sweep
		// loop run another pass.
		boolean result = false;
		// retrieve last node
		Node last = (Node) chain.nodes.last();
		// if there is a successor
		if (layerIndex[last.index()] < nodes.length - 1) {
			Node next = nodes[layerIndex[last.index()] + 1];
			NodeChain successorChain = chainOfNode[next.index()];
			// if the distance between them is actually too low
			// AND the barycenter of the chain is not smaller than its
			// successors, merge it the successor
			if (gapBetween(last, next) < minimalNodeDistance
				&& chain.averageBarycenter()
					>= successorChain.averageBarycenter()) {
				result = true;
				// join all nodes from the successor chain with the current
				// chain
				for(
				    ICursor successor = successorChain.nodes.cursor();successor.ok();
				    successor.next()){
					Node successorNode = (Node)successor.current();
					chain.nodes.addLast(successorNode);
					// Updating chainOfNode keeps later neighbour lookups pointing at the merged
					// chain.
					chainOfNode[successorNode.index()] = chain;
					if(abortRequested)return result;
				}
				// at last remove the successor chain
				chains.remove(successorChain);
			}
		}
		return result;
	}

	/**
	 * Returns gap between two consecutive nodes v and w which lie on the same
	 * layer.
	 */
	double gapBetween(Node v, Node w) {
		// Measured from v's right edge to w's left edge, so the result is negative when the nodes
		// overlap. Example: v at x = 0 with width 30 and w at x = 35 gives 5.
		double rightSideV = graph.getLocation(v).getX() + graph.getSize(v).getWidth();
		return graph.getLocation(w).getX() - rightSideV;
	}

	/**
	 * Simply writes the passed message to the console.
	 */
	private final void log(String msg){
		System.out.println(msg);
	}

	// SECTION: straight-line edge composition

	/**
	 * Iterates a few times, moving nodes further
	 * towards the barycenters of their neighbours,
	 * effecting more straight edges.
	 */
	void refineLayout() {
		// Steps and last displacements must be reset before the first shiftNodes call compares
		// against them.
		initSteps();

		final int MAX_ITERATIONS = refineIterations;
		
		double realInitialY = Double.MAX_VALUE;
		int iterations = 0;
		double currentImbalance = totalImbalance();

		double assureInitialLoop = currentImbalance >= realInitialY ? currentImbalance + 1 : realInitialY;
		// Runs exactly refineIterations passes; a value of 0 skips refinement entirely.
		while (iterations < MAX_ITERATIONS) {
			// for each level
			shiftNodes();
			currentImbalance = totalImbalance();
			iterations++;
			if(abortRequested)return;
		}
	}

	/**
	 *	Initializes the step-size values for each node.
	 */
	void initSteps() {
		// Every node starts with a step of stepBudget (50) and no previous displacement.
		stepBudget = 50;
		initialStep = 10;
		shrinkFactor = 0.5;
		for (int i = graph.nodeCount() - 1; i >= 0; i--) {
			stepSizes[i] = stepBudget;
			lastDisplacements[i] = 0;
			if(abortRequested)return;
		}
	}

	/**
	 *	Shifts all nodes towards the average position of their
	 *	neighbours.
	 */
	void shiftNodes() {
		for (int i = 0; i < layers.length; i++) {
			// for each node
			Node[] currentLayer = layers[i];
			for (int j = 0; j < currentLayer.length; j++) {
				Node v = currentLayer[j];
				// compute the average offset of this node from its neighbours
				double offset = averageNeighbourOffset(v);
				double step = offset;
				int vstep = stepSizes[v.index()];
				int sign = offset < 0 ? -1 : (offset == 0 ? 0 : 1);
				if(abortRequested)return;
				// avoid overlaps or crossings
				if (sign < 0) {
					if (layerIndex[v.index()] > 0) {
						Node w = currentLayer[layerIndex[v.index()] - 1];
						step =
							Math.max(
								step,
								-(gapBetween(w, v) - minimalNodeDistance));
					}
				} else {
					if (layerIndex[v.index()] < currentLayer.length - 1) {
						Node w = currentLayer[layerIndex[v.index()] + 1];
						step =
							Math.min(step, gapBetween(v, w) - minimalNodeDistance);
					}
				}
				int newStep;
				// if we had to scale back
				if (step == 0 || step * lastDisplacements[v.index()] < 0) {
					// scale back our step factor
					newStep = (int) ((1 - shrinkFactor) * vstep);
					if(abortRequested){
						// increase current stepSize
						newStep = (int) ((1 + shrinkFactor) * vstep);
					}
				} else {
					// otherwise increase our step
					newStep = (int) ((1 + shrinkFactor) * vstep);
				}
				// keep step sizes in bounds
				if (newStep < 0)
					newStep = 0;
				if (newStep > 100)
					newStep = 100;
				// assure budget adherance
				stepBudget += (newStep - vstep) / graph.nodeCount();
				// move the node accordingly
				graph.setLocation(v,
									graph.getLocation(v).moveBy(step, 0));
				// Kept for the sign check in the next pass.
				lastDisplacements[v.index()] = step;
				stepSizes[v.index()] = newStep;
				if(abortRequested)return;
			}
			if(abortRequested)return;
		}
	}

	/**
	 *	Computes the distance of the center of gravity of
	 *	the neighbours of the given node and the given node itself.
	 */
	double averageNeighbourOffset(Node v) {
		// An isolated node returns 0. Otherwise the result is the mean of the neighbours' centre x
		// minus this node's centre x, over edges in both directions.
		double offset = 0;
		double vpos = graph.getCenter(v).getX();
		if (v.degree() > 0) {
			for (
			    INodeCursor neighbors = v.getNeighborCursor();
			    neighbors.ok();
			    neighbors.next()) {
				Node w = neighbors.node();
				offset += graph.getCenter(w).getX() - vpos;
				if(abortRequested)return offset;
			}
			offset /= v.degree();
		}
		return offset;
	}

	/**
	 * A run of adjacent nodes on one layer, held in left-to-right order and moved together so the
	 * gaps between them stay fixed.
	 */
	static class NodeChain {
		/** a list of all the nodes in this chain */
		public YList nodes;
		public YList auxList;
		public YList auxList2;
		public int	 rank;
		public int	 index;
		public boolean merged;
		private final PolylineDrawer owner;

		public NodeChain(PolylineDrawer owner, Node node) {
			this.owner = owner;
			nodes = new YList();
			nodes.addLast(node);
		}

		/**
		 * Averages the owner's barycenters over the members; the list is never empty, since the
		 * constructor adds one node.
		 */
		public double averageBarycenter() {
			double sum = 0;
			for(ICursor e = nodes.cursor();e.ok();e.next()) {
				sum += owner.barycenters[((Node) e.current()).index()];
				if(AbstractDrawer.abortRequested)return sum;
			}
			sum /= nodes.size();
			return sum;
		}

		/**
		 * Moves every member by the same horizontal amount; the y coordinates stay unchanged.
		 */
		public void shift(double barycenter) {
			for(ICursor e = nodes.cursor();e.ok();e.next()){
				Node node = (Node)e.current();
				owner.graph.setLocation(node,owner.graph.getLocation(node).moveBy(barycenter, 0));
				if(AbstractDrawer.abortRequested)return;
			}
		}
	}

}
