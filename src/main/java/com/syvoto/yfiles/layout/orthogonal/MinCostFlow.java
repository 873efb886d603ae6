package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.IIntNodePQ;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.NetworkFlows;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Timer;

/**
 * Implementation of an algorithm to solve the MinCostFlow problem using a
 * capacity scaling technique.
 */
class MinCostFlow {
	private Graph graph;

	/** Lower capacity for each edge */
	private int[] lowerCap;
	/** Upper capacity for each edge */
	private int[] upperCap;
	/** Costs for each edge */
	private int[] cost;
	/** Supply for each node; positive means supply, negative means demand */
	private int[] supply;
	/** distance labels of the shortest path searches */
	private int[] dist;
	/**
	 * Buffer for potentials of the nodes. Indices must match the
	 * graph
	 */
	private int[] potential;
	/**
	 * Buffer for the flow values of the edges. Indices must match the
	 * graph
	 */
	private int[] flow;

	private int edgeCount;
	private int nodeCount;
	private int totalSupply;

	/** statistics */
	private Statistics stats = new Statistics();

	/** determines whether the result is checked for negative cost cycles **/
	private boolean computePotentials = false;

	/** flag that indicates whether the internal IntBinaryHeap is used. */
	private boolean usePriorityQueue = true;

	private IntBinaryHeap heap;
	private Cell[] cells;
	/** buffer for the nodes in the order they are extracted from the priority queue */
	private int[] visitOrder;
	/** current position in visitOrder */
	private int visitCount;

	/**
	 * Creates a new MinCostFlow instance.
	 */
	public MinCostFlow() {
	}

	public String getStatistics() {
		return stats.toString();
	}

	public void setComputePotentials(boolean computePotentials) {
		this.computePotentials = computePotentials;
	}

	/**
	 * Clears the flag that indicates usage of the internal heap. The given
	 * queue is not used.
	 */
	public void setPriorityQueueDisabled(IIntNodePQ queue) {
		// The argument is ignored, and the flag is not read anywhere in this class.
		usePriorityQueue = false;
	}

	/**
	 * <p>
	 * Computes a minimum cost flow that respects the lower and upper
	 * capacities and costs of the edges and the supplies of the nodes.
	 * </p>
	 * 
	 * <p>
	 * <b>side effects: </b> The flow is stored in the given edge map and, if a
	 * node map is given, the normalized node potentials are stored in it.
	 * </p>
	 * 
	 * @return the total cost of the flow
	 */
	public int computeMinCostFlow(Graph g, IDataProvider lCap,
			IDataProvider uCap, IDataProvider cost, IDataProvider node_supplies,
			IEdgeMap flowMap, INodeMap potentialMap) {
		stats.reset();
		initialize(g, lCap, uCap, cost, node_supplies);

		/*
		 * compute maximum path cost for finite capacities and infinite degree
		 */
		int max_path_cost = 0;
		int max_cap = 0;
		/* compute max cost and capacity */
		{
			int max_cost = 0;

			for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
				int index = ec.edge().index();
				int c = Math.abs(this.cost[index]);
				if (c > max_cost)
					max_cost = c;
				if (this.upperCap[index] > max_cap)
					max_cap = this.upperCap[index];
			}
			// This guards max_cost * nodeCount against int overflow. Example: with 1000 nodes,
			// costs up to 2147483 are allowed. A graph with no nodes divides by zero here.
			int limit = Integer.MAX_VALUE / nodeCount;
			if (limit < max_cost)
				throw new RuntimeException(
						"Internal error: maxPathCost overflow!");
			// Artificial edges cost at least as much as any simple path of real edges, so flow
			// only uses them where no real route exists.
			max_path_cost = max_cost * nodeCount;
		}

		/* construct list of artificial edges connecting each node with the root */
		EdgeList alternativeEdges = new EdgeList();
		{
			// Every node gets an arc to the first node and one back from it, each with unbounded
			// capacity. This keeps every deficit reachable, and any flow left on these arcs marks
			// the supplies as infeasible.
			Node root = this.graph.firstNode();

			for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc
					.next()) {
				Node u = nc.node();
				if (u != root) {
					alternativeEdges.add(this.graph.createEdge(u, root));
					alternativeEdges.add(this.graph.createEdge(root, u));
				}
			}

			/* initialize variables and buffers */
			this.edgeCount = this.graph.edgeCount();
			this.potential = new int[this.nodeCount];
			this.flow = new int[this.edgeCount];
		}

		/*
		 * init bookkeeping buffers for potential, scaling, and augmentation
		 * implementation
		 */
		int[] excess = new int[this.nodeCount];
		Edge[] predecessor = new Edge[this.nodeCount];
		int[] capacity = new int[this.edgeCount];
		int[] restricted_cost = new int[this.edgeCount];
		int[] fCap = new int[this.edgeCount];

		/* get maximum node supply to compute first scaling */
		{
			int max_node_cap = 0;
			/* get maximum node supply */
			for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc
					.next()) {
				Node u = nc.node();
				int index = u.index();
				int supply = this.supply[index];
				int cap = Math.abs(supply);
				if (cap > max_node_cap)
					max_node_cap = cap;
				excess[index] = supply;
			}

			/*
			 * update maximum capacity of feasible flow to compute first scaling
			 */
			if (max_node_cap > max_cap)
				max_cap = max_node_cap;
		}

		/* expand edge information by artificial edges */
		for (IEdgeCursor ec = alternativeEdges.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			int index = e.index();

			capacity[index] = Integer.MAX_VALUE;
			restricted_cost[index] = max_path_cost;
			fCap[index] = Integer.MAX_VALUE;
		}

		/*
		 * constrain problem such that lCap is zero and cost of all edges is
		 * non-negative, then choose the initial scaling
		 */
		EdgeList reversed = new EdgeList();
		int delta = 1;
		{
			for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec
					.next()) {
				Edge e = ec.edge();
				int index = e.index();
				int isrc = e.source().index();
				int itar = e.target().index();

				/* ignore artificial edges, as they are considered to be fine. */
				int cap = capacity[index];
				// Only artificial arcs were preset to MAX_VALUE, so this test tells real arcs from
				// artificial ones. A real arc could also have MAX_VALUE capacity only if
				// totalSupply reached it.
				if (cap != Integer.MAX_VALUE) {
					/* copy capacities and costs into buffers */
					capacity[index] = this.upperCap[index];
					restricted_cost[index] = this.cost[index];

					/*
					 * if lCap is greater than zero, restrict to capacity =
					 * uCap - lCap
					 */
					int lower = this.lowerCap[index];
					// A lower bound is shifted into the node excesses so the remaining capacity is
					// uCap - lCap. The bound is added back onto the flow at the end.
					if (lower != 0) {
						excess[isrc] -= lower;
						excess[itar] += lower;
						capacity[index] -= lower;
					}

					fCap[index] = capacity[index];

					/*
					 * if cost is lower than zero, set cost to -cost and reverse
					 * arc direction, accept the backward flow
					 */
					if (restricted_cost[index] < 0) {
						reversed.add(e);
						excess[isrc] -= capacity[index];
						excess[itar] += capacity[index];
						restricted_cost[index] = -restricted_cost[index];
						this.graph.reverseEdge(e);
					}
				}
			}

			/*
			 * the initial scaling is the smallest power of two greater than
			 * maxCap * m / n^2
			 */
			int scaleBound = (max_cap * this.edgeCount)
					/ (this.nodeCount * this.nodeCount);
			while (scaleBound >= delta)
				delta *= 2;
		}

		/**
		 * use scaling technique to adjust flow through edges with flow greater
		 * than delta
		 */
		while (delta > 0) {
			stats.scalings++;

			/*
			 * make sure that residual arc capacities are not greater than
			 * delta to perform capacity scaling, saturate all delta-cost-
			 * capacity-arcs
			 */
			for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec
					.next()) {
				Edge e = ec.edge();
				int index = e.index();
				int isrc = e.source().index();
				int itar = e.target().index();

				/*
				 * calculate reduced cost and set capacity of residual arc
				 */
				int rcost = restricted_cost[index] + potential[isrc]
						- potential[itar];

				// Any arc with at least delta residual capacity and negative reduced cost is
				// saturated. Any arc with at least delta flow and positive reduced cost is
				// emptied. This restores the delta-optimality the augmenting searches need, and
				// the moved amounts are charged to excess.
				if (fCap[index] >= delta && rcost < 0) {
					excess[itar] += fCap[index];
					excess[isrc] -= fCap[index];

					flow[index] = capacity[index];
					fCap[index] = 0;
				}
				if (flow[index] >= delta && rcost > 0) {
					excess[isrc] += flow[index];
					excess[itar] -= flow[index];
					flow[index] = 0;
					fCap[index] = capacity[index];
				}
			}

			/* now search for augmenting paths */
			for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc
					.next()) {
				Node s = nc.node();
				int sindex = s.index();

				/*
				 * while node is a supernode of delta capacity, find a path
				 * with ssp and augment it
				 */
				while (excess[sindex] >= delta) {
					stats.augmentations++;

					/* find a shortest path to a node with a deficit of at least delta */
					Node t = findAugmentingPath(s, delta, restricted_cost,
							fCap, flow, excess, predecessor);
					if (t == null) {
						/*
						 * no path to any deficient node found, so proceed
						 * with the next node.
						 */
						break;
					}
					int tindex = t.index();

					/*
					 * A path found from 's' to 't' can be augmented with
					 * minimum capacity being the minimum of superfluous
					 * flow of s, superdeficient flow of t, and the minimum
					 * residual path capacity
					 */
					{
						/* s cannot push more than capacity */
						int path_cap = excess[sindex];
						/* t does not more than it needs */
						if (path_cap > -excess[tindex])
							path_cap = -excess[tindex];

						for (Node node = t; node != s;) {
							Edge e = predecessor[node.index()];
							int index = e.index();
							int tmp;

							// The edge's orientation relative to the walk decides whether it is a
							// forward arc, using fCap, or a backward arc, using flow.
							if (node == e.target()) {
								tmp = fCap[index];
								node = e.source();
							} else {
								tmp = flow[index];
								node = e.target();
							}
							/* check minimum */
							if (tmp < path_cap)
								path_cap = tmp;
						}

						/* augment along path to inject flow between s and t */
						for (Node node = t; node != s;) {
							Edge e = predecessor[node.index()];
							int index = e.index();

							if (node == e.target()) {
								flow[index] += path_cap;
								fCap[index] -= path_cap;
								node = e.source();
							} else {
								flow[index] -= path_cap;
								fCap[index] += path_cap;
								node = e.target();
							}
						}

						/* reduce supplies in s and t */
						excess[sindex] -= path_cap;
						excess[tindex] += path_cap;
					}
				}
			}

			/* adjust scaling and extend residual network */
			delta /= 2;
		}

		/* recompute flow on reverseGraph edges */
		for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
			/*
			 * reverse edge direction and flow assignment on artificial reversed
			 * edges
			 */
			Edge e = ec.edge();
			int index = e.index();

			// This converts flow on a flipped arc back: real flow = capacity - flow on the
			// reversed arc.
			flow[index] = capacity[index] - flow[index];
			this.graph.reverseEdge(e);
		}

		/*
		 * the flow is feasible only if no artificial edge carries flow; the
		 * artificial edges are removed again in any case
		 */
		boolean flowFeasible = true;
		int maxFlow = 0;
		// Artificial arcs are removed even when the check fails, so the graph is restored before
		// the exception is thrown.
		for (IEdgeCursor ec = alternativeEdges.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			maxFlow = flow[e.index()];
			if (maxFlow != 0) {
				/* minimum cost infeasible flow found */
				flowFeasible = false;
			}
		}
		for (IEdgeCursor ec = alternativeEdges.edges(); ec.ok(); ec.next()) {
			/* remove edge in g */
			this.graph.removeEdge(ec.edge());
		}
		if (!flowFeasible)
			throw new RuntimeException("Internal error: no feasible flow found!");

		/* Sum the overall cost of the flow */
		int totalCost = 0;

		/* translate flow into component-associated flow and cost */
		for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			int index = e.index();

			/* apply lCap to flow */
			flow[index] += lowerCap[index];

			/* add flow * cost to overall cost */
			totalCost += flow[index] * this.cost[index];
		}

		/* fix flow assignment */
		for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			int index = e.index();

			flowMap.setInt(e, flow[index]);
		}

		/* normalize potentials such that the minimum is zero */
		int minPot = Integer.MAX_VALUE;
		for (int i = 0; i < nodeCount; i++) {
			if (potential[i] < minPot)
				minPot = potential[i];
		}
		if (potentialMap != null) {
			for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next()) {
				Node u = nc.node();
				potentialMap.setInt(u, potential[u.index()] - minPot);
			}
		}

		/* check for negative cost cycles if explicitly requested */
		if (computePotentials) {
			int[] status = new int[this.nodeCount];
			for (int startNode = 0; startNode < this.nodeCount; startNode++) {
				if ((status[startNode] == 0)
						&& !this.hasNoNegativeCycle(startNode, status)) {
					throw new RuntimeException(
							"Internal error: negative cost cycle found!");
				}
			}
		}

		stats.updateElapsedTime();
		return totalCost;
	}

	public int computeMinCostFlow(Graph g, IDataProvider uCap,
			IDataProvider cost, IDataProvider nodeSupply, IEdgeMap flow,
			INodeMap potentialMap) {
		// No lower capacities are passed, so every lower bound reads as zero.
		return computeMinCostFlow(g, null, uCap, cost, nodeSupply,
				flow, potentialMap);
	}

	public int computeFlowBetween(Graph g, Node source, Node sink,
			IDataProvider uCap, IDataProvider cost, IEdgeMap flow,
			INodeMap potentialMap) {
		// The maximum flow value becomes the supply and demand pair, so the min-cost computation
		// routes exactly that amount.
		int maxFlow = NetworkFlows.calcMaxFlow(g, source, sink, uCap, flow);

		INodeMap supply = g.createNodeMap();
		try {
			supply.setInt(source, maxFlow);
			supply.setInt(sink, -maxFlow);

			return computeMinCostFlow(g, uCap, cost, supply, flow,
					potentialMap);
		} finally {
			g.disposeNodeMap(supply);
		}
	}

	/**
	 * <p>
	 * Reads the lower and upper capacities, costs and supplies and initializes
	 * the internal buffers of this algorithm.
	 * 
	 * @throws InvalidGraphStructureException
	 *             if a capacity is negative, a lower capacity exceeds its
	 *             upper capacity or a lower capacity is infinite
	 */
	private final void initialize(Graph g, IDataProvider lCap,
			IDataProvider uCap, IDataProvider cost, IDataProvider nodeSupply) {
		/** constant for infinite capacity */
		final int INF = Integer.MAX_VALUE;

		this.graph = g;
		this.edgeCount = this.graph.edgeCount();
		this.nodeCount = this.graph.nodeCount();

		this.lowerCap = new int[this.edgeCount];
		this.upperCap = new int[this.edgeCount];
		this.cost = new int[this.edgeCount];
		this.supply = new int[this.nodeCount];

		this.dist = new int[this.nodeCount];
		this.heap = new IntBinaryHeap(this.nodeCount);
		this.cells = new Cell[this.nodeCount];
		this.visitOrder = new int[this.nodeCount];

		/* check that supply constraint holds */
		int demand = 0;
		// totalSupply starts at 1, so it stays positive and exceeds every possible flow. It serves
		// as the finite replacement for an infinite upper capacity.
		this.totalSupply = 1;

		for (INodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next()) {
			Node u = nc.node();
			int index = u.index();
			cells[index] = new Cell(u, index);
			this.supply[index] = nodeSupply.getInt(u);
			demand += this.supply[index];
			if (this.supply[index] > 0) {
				this.totalSupply += this.supply[index];
			}
		}
		// An unbalanced supply only prints a warning here. The scaling later fails through the
		// artificial-arc check.
		if (demand != 0)
			System.err.println("Warning: supply constraint broken!");

		/*
		 * loop through all edges, assert feasibility of their capacities
		 */
		for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			int index = e.index();

			this.cost[index] = cost.getInt(e);
			if (lCap != null) {
				this.lowerCap[index] = lCap.getInt(e);
			}
			this.upperCap[index] = uCap.getInt(e);

			/*
			 * assert that capacities are non-negative, that lCap is not greater
			 * than uCap and that lCap is finite; an infinite uCap is replaced
			 * by the total supply
			 */

			if (this.lowerCap[index] < 0 || this.upperCap[index] < 0)
				throw new InvalidGraphStructureException(
						"found negative capacity");
			if (this.lowerCap[index] > this.upperCap[index])
				throw new InvalidGraphStructureException("found lCap > uCap");
			// An infinite lower capacity would also equal INF for the upper bound, so it is caught
			// inside this branch.
			if (this.upperCap[index] == INF) {
				this.upperCap[index] = this.totalSupply;
				if (this.lowerCap[index] == INF)
					throw new InvalidGraphStructureException(
							"found infinite lCap");
			}
		}
	}

	/*
	 * Implements an update step of the modified superssp algorithm.
	 * 
	 * The algorithm uses a Dijkstra-like search to find the shortest path to
	 * any node that is short of flow by the amount delta. The predecessor edges
	 * used are returned, as well as the dist labels and the node actually
	 * reached.
	 * 
	 * Based on the dist labels the potential of the nodes (stored in the
	 * instance attribute potential) is updated
	 * 
	 * @return The endnode of the shortest path, or null if there is none
	 */
	private final Node findAugmentingPath(Node source, int delta, int[] cost,
			int[] residual_cap, int[] flow, int[] remaining_excess,
			Edge[] predecessor) {
		/* initialize all distance labels to infinity */
		for (int i = 0; i < nodeCount; i++) {
			this.dist[i] = Integer.MAX_VALUE;
		}
		Node reached = null;

		/* assign heap key of current node to being the distance to account it */
		int index = source.index();
		this.dist[index] = 0;

		/* use the heap to retrieve next node to scan forwards */
		heap.clear();
		heap.insert(0, cells[index]);
		visitCount = 0;
		while (!heap.isEmpty()) {

			/* get next node with minimum distance */
			stats.extractMins++;
			Cell cell = heap.findMin();
			heap.delete(cell);

			Node current = cell.inf;
			int currindex = cell.nodeid;
			visitOrder[visitCount++] = currindex;

			/*
			 * stop at the first node whose deficit is at least delta
			 */
			if (remaining_excess[currindex] <= -delta) {
				reached = current;
				break;
			}

			/*
			 * define potential level in order to add potential delta of each
			 * node before putting them into the heap.
			 */
			int pot_level = this.dist[currindex] + this.potential[currindex];

			/* explore outgoing edges to update distances or set pred. edge */
			for (Edge e = current.firstOutEdge(); e != null; e = e
					.nextOutEdge()) {
				int eindex = e.index();
				/*
				 * skip edges with residual capacity less than delta
				 */
				if (residual_cap[eindex] < delta)
					continue;
				int tindex = e.target().index();

				/* relax the distance label of the target */
				int d_temp = pot_level - this.potential[tindex] + cost[eindex];
				if (d_temp < this.dist[tindex]) {
					/* insert node */
					if (this.dist[tindex] == Integer.MAX_VALUE) {
						heap.insert(d_temp, cells[tindex]);
					}
					/* decrease key */
					else {
						heap.decreaseKey(cells[tindex], d_temp);
					}
					this.dist[tindex] = d_temp;
					predecessor[tindex] = e;
				}
			}

			/* explore incoming edges for backward dist label updates (admissible) */
			for (Edge e = current.firstInEdge(); e != null; e = e
					.nextInEdge()) {
				int eindex = e.index();

				/* skip edges with flow less than delta */
				if (flow[eindex] < delta)
					continue;
				int sindex = e.source().index();

				/* relax the distance label of the source */
				int d_temp = pot_level - this.potential[sindex] - cost[eindex];
				if (d_temp < this.dist[sindex]) {
					/* insert node */
					if (this.dist[sindex] == Integer.MAX_VALUE) {
						heap.insert(d_temp, cells[sindex]);
					}
					/* decrease key */
					else {
						heap.decreaseKey(cells[sindex], d_temp);
					}
					this.dist[sindex] = d_temp;
					predecessor[sindex] = e;
				}
			}
		}

		/*
		 * if found any shortest distance to deficient node, update potentials
		 * using label, else return null
		 */
		if (reached != null) {
			/* get label level of chosen deficient node */
			int sink_base = this.dist[reached.index()];
			/* adjust potentials */
			for (int n = visitCount - 1; n >= 0; n--) {
				int idx = visitOrder[n];
				// The potentials of all extracted nodes are lowered by (sink distance - own
				// distance). Reduced costs on the residual arcs used in the search stay
				// non-negative, and arcs on the found shortest path get reduced cost zero.
				// Example: dist 3 with sink_base 7 changes the potential by -4. Nodes never
				// extracted keep their potential.
				this.potential[idx] += this.dist[idx] - sink_base;
			}
		}
		return reached;
	}

	/**
	 * <p>
	 * Examines whether given (weak) sub-graph contains negative-cost cycles
	 * </p>
	 * 
	 * @return true, if no negative-cost edge cycle exists.
	 */
	private final boolean hasNoNegativeCycle(int i, int[] status) {
		/* (bit)flag for propagated dist updates */
		final int UPDATED = 0x1;

		/* corrected partial shortest path weight using labeling algorithm */
		for (int j = 0; j < nodeCount; j++) {
			this.dist[j] = Integer.MAX_VALUE;
		}
		this.dist[i] = 0;
		// Nodes already reached from an earlier start are marked, so the caller skips them as
		// start nodes.
		status[i] |= UPDATED;

		/* quadratic distance update loop */
		for (int loop = 0; loop <= this.graph.nodeCount() - 1; loop++) {
			for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec
					.next()) {
				Edge e = ec.edge();
				int index = e.index();
				int sindex = e.source().index();
				int tindex = e.target().index();

				/* propagate forward label */
				if (flow[index] < upperCap[index]
						&& this.dist[sindex] != Integer.MAX_VALUE) {
					int d_temp = this.dist[sindex] + cost[index];
					if (this.dist[tindex] > d_temp) {
						this.dist[tindex] = d_temp;
						status[tindex] |= UPDATED;
					}
				}

				/* propagate backward label */
				if (flow[index] > lowerCap[index] && this.dist[tindex] != Integer.MAX_VALUE) {
					int d_temp = this.dist[tindex] - cost[index];
					if (this.dist[sindex] > d_temp) {
						this.dist[sindex] = d_temp;
						status[sindex] |= UPDATED;
					}
				}
			}
		}

		/* check that no label can be improved any further */
		{
			for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec
					.next()) {
				Edge e = ec.edge();
				int index = e.index();
				int sindex = e.source().index();
				int tindex = e.target().index();

				/* forward label update ? */
				if (this.dist[sindex] != Integer.MAX_VALUE
						&& flow[index] < upperCap[index]
						&& this.dist[tindex] > this.dist[sindex]
								+ cost[index])
					return false;
				/* backward label update ? */
				if (this.dist[tindex] != Integer.MAX_VALUE
						&& flow[index] > lowerCap[index]
						&& this.dist[sindex] > this.dist[tindex]
								- cost[index])
					return false;
			}
		}

		return true;
	}

	/**
	 * Helper class that holds various counted events.
	 */
	private static class Statistics {
		/** time measurement */
		private String elapsedTime;
		private Timer timer = new Timer();

		/** count number of scaling steps */
		public int scalings;
		/** count number of augmentations */
		public int augmentations;
		/** count extract minimum events in dijkstra searches */
		public int extractMins;

		public Statistics() {
		}

		/** reset all statistics variables to zero */
		public void reset() {
			scalings = 0;
			augmentations = 0;
			extractMins = 0;

			elapsedTime = "0";
			timer.start();
			timer.reset();
		}

		public void updateElapsedTime() {
			this.elapsedTime = this.timer.toString();
		}

		@Override
		public String toString() {
			return "\nMinCostFlow-Statistics:" + "\n   Time: " + elapsedTime
					+ "\n   Scalings: " + scalings + "\n   Augmentations : "
					+ augmentations + "\n   ExtractMins: " + extractMins;
		}
	}

	/**
	 * <p>
	 * Implements an integer binary heap.
	 * </p>
	 */
	public static class IntBinaryHeap {
		/** heap array */
		private Cell[] heap;
		/** current number of elements */
		private int count;

		/**
		 * <p>
		 * Constructs a IntBinaryHeap.
		 * </p>
		 * 
		 * @param maximumSize
		 *            of the binary heap
		 */
		public IntBinaryHeap(int maximumSize) {
			this.heap = new Cell[maximumSize + 2]; /*
													 * +2 for indirect access to
													 * key of maybe-removed
													 * rightmost element
													 */
			this.count = 0;
		}

		/**
		 * <p>
		 * Inserts the element into the heap ordered by key in O(log n).
		 * </p>
		 */
		public void insert(int key, Cell cell) {
			// Slots begin at 1, and the new cell starts at the end before it rises.
			count += 1;
			cell.key = key;
			cell.index = count;
			rise(count, cell);
		}

		/**
		 * <p>
		 * Removes all elements from the heap in &Theta;(n).
		 * </p>
		 */
		public void clear() {
			for (int i = 1; i <= count; i++) {
				heap[i] = null;
			}
			count = 0;
		}

		/** aid method for insert and decrease key method */
		public void rise(int index, Cell cell) {
			heap[0] = cell;

			/* iteratively move especially if non-root */
			int parentidx = index / 2;
			// Index 0 holds the rising cell itself as a sentinel, so the loop stops at the root
			// without a bounds check: heap[0].key never exceeds cell.key. Heap slots therefore
			// start at 1, and the parent of slot i is i/2.
			for (Cell parent = heap[parentidx]; parent.key > cell.key; parent = heap[parentidx]) {
				heap[index] = parent;
				parent.index = index;

				index = parentidx;
				parentidx >>= 1;
			}
			heap[index] = cell;
			cell.index = index;
		}

		/**
		 * <p>
		 * Moves the given element downwards starting at the given position to
		 * restore the heap properties in O(log n).
		 * </p>
		 * 
		 * @param index
		 *            Index of element to be sorted
		 */
		public void sink(int index, Cell cell) {
			int child = index << 1;
			// The last element is copied one slot past count, so reading heap[child + 1] stays in
			// bounds when sink runs right after delete has shrunk count. This is why the array
			// holds maximumSize + 2 slots.
			heap[count + 1] = heap[count];
			while (child <= this.count) {
				/* locate node with min key */
				Cell t = heap[child];
				if (child < count && heap[child + 1].key < t.key)
					t = heap[++child];

				/* fit into heap */
				if (cell.key <= t.key)
					break;
				heap[index] = t;
				t.index = index;
				index = child;
				child = child << 1;
			}
			heap[index] = cell;
			cell.index = index;
		}

		/**
		 * <p>
		 * Deletes the given element from the heap in O(log n).
		 * </p>
		 * <p>
		 * If the element is not contained in the heap, the behavior is
		 * undefined.
		 * </p>
		 */
		public void delete(Cell cell) {
			// The last element fills the hole left by the deleted cell. A larger key than the
			// removed one can only violate the order downwards, a smaller or equal key only
			// upwards.
			Cell lastElement = heap[count];

			heap[count] = null;
			count--;

			if (cell != lastElement) {
				if (lastElement.key > cell.key)
					/* move node downwards */
					sink(cell.index, lastElement);
				else
					/* move node upwards */
					rise(cell.index, lastElement);
			}
		}

		/**
		 * <p>
		 * Decrease key of an element in the heap.
		 * </p>
		 */
		public void decreaseKey(Cell i, int key) {
			i.key = key;
			rise(i.index, i);
		}

		/**
		 * <p>
		 * Returns the element with the minimum key in this heap.
		 * <p>
		 */
		public Cell findMin() {
			return heap[1];
		}

		/**
		 * <p>
		 * Tests whether the heap is empty.
		 * </p>
		 * 
		 * @return <CODE>true</CODE> iff the heap does not contain any element.
		 */
		public boolean isEmpty() {
			return count == 0;
		}

		/**
		 * <p>
		 * Returns the number of elements in the heap.
		 * </p>
		 * 
		 * @return the number of elements in this heap.
		 */
		public int size() {
			return count;
		}
	}

	/** stores an inf with an integer value (key). */
	public static class Cell {
		/** key of the inf */
		public int key;
		/** inf reference */
		public com.syvoto.yfiles.algorithms.Node inf;

		public int nodeid;
		/** index of cell in heap */
		public int index;

		/**
		 * <p>
		 * Constructs a cell for the given inf instance and node id.
		 * </p>
		 * 
		 * @param inf
		 *            contained instance
		 * @param id
		 *            of the inf
		 */
		public Cell(com.syvoto.yfiles.algorithms.Node inf, int id) {
			this.inf = inf;
			this.nodeid = id;
		}
	}
}
