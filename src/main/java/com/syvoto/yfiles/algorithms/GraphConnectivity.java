package com.syvoto.yfiles.algorithms;

/**
 * This class groups static methods for analysing the connectivity
 * of a graph.
 *  
 * For all methods which take partition arrays, the partition components are
 * always in the range [0 - numComponents).
 */
public final class GraphConnectivity {
	
	// cannot be instantiated by clients
	private GraphConnectivity() {
	}
	
	/**
	 * Returns the nodes of the connected components of an undirected graph. If G is
	 * directed it will be considered as undirected graph. The array contains for each
	 * connected component the list of nodes belonging to the respective component.
	 * If you need to assign a component number to each node, use
	 * {@link com.syvoto.yfiles.algorithms.GraphConnectivity#connectedComponents(Graph,INodeMap)}
	 * instead.
	 * @param g the graph
	 * @return array of {@link com.syvoto.yfiles.algorithms.NodeList} describing
	 *          the connected components
	 */
	public static final NodeList[] connectedComponents(Graph g) {
		INodeMap nodeMap = Maps.createIndexNodeMap(new int[g.nodeCount()]);
		return toNodeListArray(g, nodeMap, connectedComponents(g, nodeMap));
	}
	
	/**
	 * Calculates the connected components of an undirected graph. If g is directed
	 * it will be considered as undirected graph. Each node in the graph is assigned
	 * a component number between 0 and C-1, where C is the number of connected
	 * components (which is returned by this method).
	 * <p>
	 * This algorithm runs in O(max {e,n}) time, where e is the number of edges and
	 * n is the number of nodes.
	 * <p>
	 * The map component receives an int value for each node.
	 * @param g the graph
	 * @param component accessor to the partition array.
	 * @return number of connected components.
	 */
	public static final int connectedComponents(Graph g, INodeMap component) {
		for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
			component.setInt(nc.node(), -1);
		}
		
		int label = 0;
		Node s;
		// The stack can hold every node, because each node is pushed only once: it is labelled
		// before being pushed.
		BoundedStack stack = new BoundedStack(g.nodeCount());
		for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
			// -1 marks an unvisited node; each unvisited node seen here starts a new component, so
			// labels come out as 0, 1, 2, ... in node order.
			if (component.getInt(s = nc.node()) == -1) {
				labelComponent(s, stack, component, label++);
			}
		}
		return label;
	}
	
	/**
	 * Creates and returns the new {@link Edge Edges} needed to make a
	 * graph connected. The edges are inserted into g by this method, chaining
	 * consecutive connected components.
	 * Use {@link com.syvoto.yfiles.algorithms.GraphConnectivity#isConnected(Graph)}
	 * to test for graph connectivity.
	 * @param g the graph
	 * @return list of new {@link Edge Edges} added to connect the
	 * 			graph g.
	 */
	public static final EdgeList makeConnected(Graph g) {
	  EdgeList el = new EdgeList();
	  NodeList[] components = connectedComponents(g);
	  // With k components, k-1 edges chain component i to component i+1; for example 3 components
	  // get 2 new edges.
	  for (int i=0; i < components.length - 1; i++)
	    el.add(g.createEdge(components[i].firstNode(),components[i+1].lastNode()));
	  return el;
	}

	/**
	 * Converts the result of {@link com.syvoto.yfiles.algorithms.GraphConnectivity#connectedComponents(Graph,INodeMap)}
	 * into an array that contains the connected components as
	 * {@link NodeList NodeLists}
	 * @param g the graph
	 * @param component mapper as filled by {@link com.syvoto.yfiles.algorithms.GraphConnectivity#connectedComponents(Graph,INodeMap)}
	 * @param componentCount result of {@link com.syvoto.yfiles.algorithms.GraphConnectivity#connectedComponents(Graph,INodeMap)}
	 * @return the connected components
	 */
	public static final NodeList[] toNodeListArray(Graph g,
			INodeMap component, int componentCount) {
		NodeList[] components = new NodeList[componentCount];
		for (int i = 0; i < components.length; i++) {
			components[i] = new NodeList();
		}
		for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
			// Relies on every node holding a number in [0, componentCount); a -1 or an
			// out-of-range value would throw.
			components[component.getInt(nc.node())].addLast(nc.node());
		}
		return components;
	}
	
	/**
	 * Returns true iff g is connected.
	 * Be aware that this is a somewhat expensive operation.
	 * @param g the graph
	 * @return true iff g is connected.
	 */
	public static final boolean isConnected(Graph g) {
	  // An empty graph counts as connected.
	  if (g.isEmpty()) return true;
	  // A connected graph with n nodes needs at least n-1 edges; for example 5 nodes with 3 edges
	  // cannot be connected, so the traversal is skipped.
	  if (g.edgeCount() < g.nodeCount()-1) return false;
	  INodeMap component = Maps.createIndexNodeMap(new int[g.nodeCount()]);
	  return (connectedComponents(g, component) <= 1);
	}
	
	private static void labelComponent(Node s, BoundedStack stack,
			INodeMap component, int label) {
			stack.push(s);
			// The start node is labelled before pushing so it is never pushed twice.
			component.setInt(s, label);
		
			while (!stack.isEmpty()) {
				Node v = (Node) stack.pop();
				// Both out and in edges are followed, so edge direction is ignored.
				for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
					Node w = e.target();
					if (component.getInt(w) == -1) {
						component.setInt(w,label);
						stack.push(w);
					}
				}
				for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
					Node w = e.source();
					if (component.getInt(w) == -1) {
						component.setInt(w,label);
						stack.push(w);
					}
				}
			}
	}

	/**
	 * Returns the biconnected components of g, which is treated as undirected,
	 * as an array of edge lists. Self-loops belong to no component.
	 * <p>
	 * The running time of this method is O(max {V, E}).
	 * </p>
	 * @param g the input graph
	 * @return the edges of each biconnected component.
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#makeBiconnected(Graph)
	 */
	public static final EdgeList[] biconnectedComponents(Graph g) {
		IEdgeMap component = Maps.createIndexEdgeMap(new int[g.edgeCount()]);
		return toEdgeListArray(g, component, biconnectedComponents(g, component,(INodeMap) null));
	}
	
	/**
	 * Calculates the biconnected components of g, which is treated as undirected.
	 * Each edge is assigned its component number; self-loops are assigned -1.
	 * @param g the input graph
	 * @param component edge map receiving component numbers
	 * @return the number of components.
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#makeBiconnected(Graph)
	 */
	public static final int biconnectedComponents(Graph g, IEdgeMap component) {
		return biconnectedComponents(g, component, (INodeMap) null);
	}
	
	/**
	 * Calculates the biconnected components of g, which is treated as undirected.
	 * Each edge is assigned its component number; self-loops are assigned -1.
	 * <p>
	 * The running time of this method is O(max {V, E}).
	 * </p>
	 * @param g the input graph
	 * @param component edge map receiving component numbers
	 * @param cutNode Maps all cutnodes to true; may be null.
	 * @return the number of components.
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#makeBiconnected(Graph)
	 */
	public static final int biconnectedComponents(Graph g, IEdgeMap component, INodeMap cutNode) {
		if (cutNode == null) {
			// If no map is given, a temporary one is used only to hold the cutnodes.
			cutNode = Maps.createIndexNodeMap(new boolean[g.nodeCount()]);
		}
		BiconnectedComponentFinder bcf = new BiconnectedComponentFinder(component, cutNode);
		bcf.start(g);
		return bcf.componentCount;
	}
	
	/**
	 * Converts the result of
	 * {@link com.syvoto.yfiles.algorithms.GraphConnectivity#biconnectedComponents(Graph,IEdgeMap,INodeMap)}
	 * into an array of edge lists, one per component. Edges mapped to a
	 * negative value are left out.
	 * @param g the graph
	 * @param component edge map holding the component numbers
	 * @param componentCount the number of components
	 * @return the edges of each component.
	 */
	public static final EdgeList[] toEdgeListArray(Graph g,
			IEdgeMap component, int componentCount) {
		EdgeList[] components = new EdgeList[componentCount];
		for (int i = 0; i < components.length; i++) {
			components[i] = new EdgeList();
		}
		for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
			int c = component.getInt(ec.edge());
			// Self-loops carry -1 and are skipped.
			if (c > -1) components[c].add(ec.edge());
		}
		return components;
	}
	
	/**
	 * Turns g into a biconnected graph.
	 * The resulting graph is stored in g itself and the set of
	 * new edges inserted to create the bi connected graph is returned.
	 * See also {@link com.syvoto.yfiles.algorithms.GraphConnectivity#isBiconnected(Graph)}.
	 * @param g the graph
	 * @return the inserted edges.
	 */
	public static final EdgeList makeBiconnected(Graph g) {
	  EdgeList result = new EdgeList();
	  /* compute the bi connected components, using nodemap
	     to find the joining cutnodes */
	  INodeMap cutnode = Maps.createIndexNodeMap(new boolean[g.nodeCount()]);
	  IEdgeMap component = Maps.createIndexEdgeMap(new int[g.edgeCount()]);
	  int cc = biconnectedComponents(g,component,cutnode);
	  EdgeList[] map = toEdgeListArray(g, component, cc);
	  // Zero or one component means there is nothing to join.
	  if (map.length <= 1) return result; // is bi-connected already
	  // else determine chain ends
	  NodeList cutnodes = new NodeList();
	  for (int i = 0; i < map.length; i++) {
		EdgeList c = map[i];
		/* if the component c consists of only a single bridge, the
		 argumentation can be performed for both nodes of the bridge;
		 if the end node is of degree 1, both argumentations coincide */
		Node endnode = null;
		// A single-edge component is a bridge; its free end is a chain end when it has no other
		// non-self-loop edges.
		if (c.size() == 1) {
		  Edge e = c.firstEdge();
		  if (isChainEnd(e.source(), true)) endnode  = e.source();
		  else if (isChainEnd(e.target(), false)) endnode = e.target();
		}
		else {
		  for (IEdgeCursor ec = c.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// Looks for components that touch exactly one cutnode; as soon as a second, different
			// cutnode shows up, the component is not a leaf and is dropped.
			if (cutnode.getBool(e.source())) {
			  if (endnode == null) endnode = e.source();
			  else if (endnode != e.source()) {
				endnode = null;
				break;
			  }
			}
			if (cutnode.getBool(e.target())) {
			  if (endnode == null) endnode = e.target();
			  else if (endnode != e.target()) {
				endnode = null;
				break;
			  }
			}
		  }
		  // c touches exactly one cutnode: take an endpoint of its first edge other than that cutnode
		  if (endnode != null) {
			Edge e = c.firstEdge();
			// The chosen endpoint lies inside the leaf component and is not the cutnode.
			endnode = e.source()!=endnode? e.source(): e.target();
		  }
		}
		if (endnode != null) cutnodes.add(endnode);
	  }
	  // Joining consecutive chain ends, with n ends, adds n-1 edges; the loop does not close the
	  // ring back to the first end.
	  Node first = cutnodes.popNode();
	  /* join the chain ends to a circle */
	  while (!cutnodes.isEmpty()) {
		Node second = cutnodes.popNode();
		result.push(g.createEdge(first,second));
		first=second;
	  }
	  return result;
	}

	// a node is a chain end if it has degree 1, or if apart from self-loops it has
	// exactly one outgoing (out == true) or incoming (out == false) edge
	private static final boolean isChainEnd(Node n, boolean out) {
	  // Degree 1 covers both directions at once.
	  if (n.degree() == 1) return true;
	  if (out) {
		// The counts differ by exactly one and no incoming edge may be anything but a self-loop;
		// each self-loop adds one to both counts, so they cancel.
		if (n.outDegree()-n.inDegree() !=1) return false;
		for (Edge e = n.firstInEdge();
			 e != null;
			 e = e.nextInEdge()
		) if (!e.isSelfLoop()) return false;
		return true;
	  }
	  else {
		if (n.inDegree()-n.outDegree()!=1) return false;
		for (Edge e = n.firstOutEdge();
			 e != null;
			 e = e.nextOutEdge()
		) if (!e.isSelfLoop()) return false;
		return true;
	  }
	}
	
	/**
	 * Test for bi-connectivity.	 
	 * @param g the graph
	 * @return true iff g is bi-connected.
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#makeBiconnected(Graph)
	 */
	public static final boolean isBiconnected(Graph g) {
		IEdgeMap component = Maps.createIndexEdgeMap(new int[g.edgeCount()]);
		return (biconnectedComponents(g, component,(INodeMap) null) <= 1);
	}

	/**
	 * Invokes {@link com.syvoto.yfiles.algorithms.GraphConnectivity#reachable(Graph,Node,boolean,boolean[],boolean[])}
	 * with excluded == null, i.e. no {@link Edge}s are excluded.
	 */
	public static final void reachable(Graph g, Node start, boolean directed, boolean[] indexedReachable) {
	  reachable(g, start, directed, indexedReachable, (boolean[])null);
	}

	/**
	 * Mark all nodes of g that are reachable
	 * from node start and store the result in boolean[] indexedReachable,
	 * using {@link Node#index} to address the
	 * array.
	 * If directed==true , only nodes reachable along outgoing edges are marked.
	 * excluded is an array indexed by {@link Edge#index}, where
	 * excluded[i] == true tells the traversal to ignore the Edge
	 * 		with index i.
	 * NOTE: the array indexedReachable has to have a minimum length of g.nodeCount().
	 * @param g the graph
	 * @param start launch node
	 * @param directed whether to follow only outgoing edges
	 * @param indexedReachable a boolean[] as explained above
	 * @param excluded set of {@link Edge Edges} ignored during traversal, may be null
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#reachable(Graph,Node,boolean,boolean[])
	 */
	public static final void reachable(Graph g, Node start, boolean directed,
			boolean[] indexedReachable, boolean[] excluded) {
		reachableExcluding(g, start, directed, excluded, indexedReachable);
	}

	static final void reachableExcluding(Graph g, Node start,
			boolean directed, boolean[] excluded, boolean[] indexedReachable) {
			// Clears the whole array, which may be longer than the node count.
			for (int i = 0; i < indexedReachable.length; i++) {
				indexedReachable[i] = false;
			}
			visitReachable(start, directed, indexedReachable, excluded);
	}

	/**
	* Returns all successors (up to a distance of "distance", an integer >= 0) of a list of Nodes.
	* The given nodes themselves are not part of the result.
	* @param graph the graph to be investigated. All nodes reachable along
	* outgoing edges of the given nodes will be returned.
	* @param node A NodeList containing the roots for the determination
	* of the successors.
	* @param distance An integer that controls the depth of the recursion. Must be >= 0.
	* @return a NodeList containing this successor-set
	* @see com.syvoto.yfiles.algorithms.GraphConnectivity#getPredecessors(Graph,NodeList,int)
	* @see com.syvoto.yfiles.algorithms.GraphConnectivity#getNeighbors(Graph,NodeList,int)
	*/
	public static final NodeList getSuccessors(Graph graph, NodeList node, int distance) {
		return collectNeighborhood(graph, node, distance, 1);
	}

	/**
	 * Returns all predecessors (up to a distance of "distance", an integer >= 0) of a list of Nodes.
	 * The given nodes themselves are not part of the result.
	 * @param graph The graph to be investigated. All nodes reaching the given
	 * nodes along incoming edges will be returned.
	 * @param node a NodeList containing the roots for the determination
	 * of the predecessors.
	 * @param distance An integer that controls the depth of the recursion. Must be >= 0.
	 * @return a NodeList containing these predecessors
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#getSuccessors(Graph,NodeList,int)
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#getNeighbors(Graph,NodeList,int)
	 */
	public static final NodeList getPredecessors(Graph graph, NodeList node, int distance) {
		return collectNeighborhood(graph, node, distance, -1);
	}
	
	/**
	 * Returns all neighbors (up to a distance of "distance", an integer >= 0) of a list of Nodes.
	 * The given nodes themselves are not part of the result.
	 * @param graph the graph to be investigated.
	 * @param node a NodeList containing the roots for the determination
	 * of the neighbors.
	 * @param distance An integer that controls the depth of the recursion. Must be >= 0.
	 * @return a NodeList containing these neighbors
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#getSuccessors(Graph,NodeList,int)
	 * @see com.syvoto.yfiles.algorithms.GraphConnectivity#getPredecessors(Graph,NodeList,int)
	 */
	public static final NodeList getNeighbors(Graph graph, NodeList node, int distance) {
		return collectNeighborhood(graph, node, distance, 0);
	}

	// helper method for public methods getSuccessors(...), getPredecessors(...) and getNeighbors(...)
	// direction == 1 -> get successors, direction == -1 -> get predecessors, direction == 0 -> get neighbors
	private static NodeList collectNeighborhood(Graph graph, NodeList node, int distance, int direction) {
		NodeList result = new NodeList();
		// The roots are marked visited, so they never show up in the result.
		INodeMap visited = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);
		
		if(graph.isEmpty() || node.isEmpty())
			return result;

		NodeList current = new NodeList();
		
		// initialize level and current
		for(INodeCursor nc = node.nodes(); nc.ok(); nc.next()){
			Node n = nc.node();
			visited.setBool(n, true);
			current.addLast(n);
		}
		
		// distance-- >= 0 runs distance+1 rounds; the first round only expands the roots, so
		// distance 2 collects nodes at steps 1 and 2.
		for(boolean root = true; !current.isEmpty() && (distance-->=0); root = false){
			NodeList next = new NodeList();
			
			for(INodeCursor nc = current.nodes(); nc.ok(); nc.next()) {
				Node v = nc.node();
				// A direction of 1 or 0 follows out edges and a direction of -1 or 0 follows in
				// edges, so 0 collects neighbours on both sides.
				if (direction >= 0){
					for (Edge me = v.firstOutEdge(); me != null; me = me.nextOutEdge()) {
						Node w = me.target();
						if (!visited.getBool(w)) {
							visited.setBool(w, true);
							next.addLast(w);
						}
					}
				}
				if (direction <= 0){
					for (Edge me = v.firstInEdge(); me != null; me = me.nextInEdge()) {
						Node w = me.source();
						if (!visited.getBool(w)) {
							visited.setBool(w, true);
							next.addLast(w);
						}
					}
				}
			}
			
			// The roots level is never added; each later level is added after its own neighbours
			// have been found.
			if(!root)
				result.splice(current);
			
			current = next;
		}
		
		return result;
	}
	
	private static void visitReachable(Node s, boolean directed, boolean[] indexedReachable, boolean[] excluded) {
		NodeList v = new NodeList();
		/* Push s onto the stack and mark it as reachable */
		v.push(s);
		// Marking before pushing keeps each node on the list at most once.
		indexedReachable[s.index()] = true;
		while (!v.isEmpty()) {
			Node next = v.popNode();
			// When directed is true only out edges are followed; otherwise edges in both
			// directions are used.
			for (IEdgeCursor ec = directed ? next.getOutEdgeCursor((Edge) null) : next.getEdgeCursor();
					ec.ok();ec.next()) {
				Edge eij = ec.edge();
				// The excluded array is indexed by edge index.
				if (excluded != null && excluded[eij.index()]) continue;
				Node otherNode = eij.opposite(next);
				int otherNodeIndex = otherNode.index();
				if (!indexedReachable[otherNodeIndex]) {
					indexedReachable[otherNodeIndex] = true;
					v.push(otherNode);
				}
			}
		}
	}
	
	/**
	 * Returns the strongly connected components of a given graph as an array
	 * of nodelists. For each strongly connected component an own nodelist is
	 * created that contains its nodes.
	 * @param con the graph in which strongly connected components will be found
	 * @return the strongly connected components of the given graph as an array of
	 * nodelists.
	 */
	public static final NodeList[] stronglyConnectedComponents(Graph con) {
		INodeMap nodeMap = Maps.createIndexNodeMap(new int[con.nodeCount()]);
		return toNodeListArray(con, nodeMap,stronglyConnectedComponents(con, nodeMap));
	}
	
	/**
	 * Finds the strongly connected components of a given graph and assigns
	 * their numbers to the nodes in the given map <code>component</code>.
	 * @return the number of strongly connected subsets of the original graph that is the size of the partition.
	 */
	public static final int stronglyConnectedComponents(Graph con, INodeMap component) {
		for (INodeCursor nc = con.getNodeCursor(); nc.ok(); nc.next()) {
			component.setInt(nc.node(), -1);
		}
		return labelStrongComponents(con, component);
	}
	
	/**
	 * Tests strong connectivity for a given graph.
	 */
	public static final boolean isStronglyConnected(Graph con){
		INodeMap component = Maps.createIndexNodeMap(new int[con.nodeCount()]);
		return (stronglyConnectedComponents(con, component)<=1);
	}
	
	// iterative path-based labelling of the strongly connected components
	private static int labelStrongComponents(Graph con, INodeMap result) {
		boolean[] inS = new boolean[con.nodeCount()];
		boolean[] inP = new boolean[con.nodeCount()];
		int[] pre = new int[con.nodeCount()];
		Edge[] currentOutEdge = new Edge[con.nodeCount()];
		
		BoundedStack stackV = new BoundedStack(con.nodeCount());
		BoundedStack stackP = new BoundedStack(con.nodeCount());
		BoundedStack stackS = new BoundedStack(con.nodeCount());
		
		// Numbering from 1 lets a 0 in pre mean "not yet visited".
		int count = 1;
		int components = 0;
		
		for (INodeCursor nc = con.getNodeCursor(); nc.ok(); nc.next()) {
			Node start = nc.node();
			// pre == 0 marks an unvisited node, which is why the counter starts at 1.
			if (pre[start.index()] == 0) {
				pre[start.index()] = count;
				count++;
				stackV.push(start);
				inS[start.index()] = true;
				stackP.push(start);
				stackS.push(start);
				inP[start.index()] = true;
				while (!stackV.isEmpty()) {
					Node v = (Node) stackV.top();
					int vi = v.index();
					Edge e;
					if (currentOutEdge[vi] == null) {
						// currentOutEdge keeps the position in each node's edge list so the
						// iterative DFS can resume where it left off after a child returns.
						e = currentOutEdge[vi] = v.firstOutEdge();
					}
					else {
						e = currentOutEdge[vi] = currentOutEdge[vi].nextOutEdge();
					}
					Node w; int wi = 0;
					if (e != null) {
						w = e.target();
						wi = w.index();
						if (pre[wi] == 0) {
							pre[wi] = count;
							count++;
							stackV.push(w);
							inS[wi] = true;
							stackS.push(w);
							inP[wi] = true;
							stackP.push(w);
							continue;
						}
						// w is still on the DFS path and was numbered no later than v, so every
						// path entry numbered after w lies on a cycle with it and is merged by
						// popping stackP.
						if (inS[wi] && pre[wi]<= pre[vi]) {
							while (pre[wi] < pre[((Node) stackP.top()).index()]) {
								stackP.pop();
							}
						}
						else if (!inS[wi]) {
							// w is not on the DFS stack but still unassigned to a component (inP),
							// so it can still be merged; continue skips the else branch and moves
							// on to the next edge of v.
							if (pre[wi] < pre[vi] && inP[wi]) {
								while (pre[wi] < pre[((Node) stackP.top()).index()])
									stackP.pop();
								continue;
							}
						}
					}
					else {
						// All out edges of v are used up; v becomes the root of a component
						// exactly when it is still the top of the path stack.
						Node up = (Node) stackV.pop();
						int uoi = up.index();
						inS[uoi] = false;
						if (up == stackP.top()) {
							stackP.pop();
							// Pops every node numbered at or after the root from stackS; these
							// form the component and get the current component number.
							while (!stackS.isEmpty()
								&& pre[uoi] <= pre[((Node) stackS.top()).index()]) {
								Node z = (Node) stackS.pop();
								inP[z.index()] = false;
								result.setInt(z, components);
							}
							components++;
						}
					}
				}
			}
		}
		return components;
	}
	
	// For internal support
	static class BiconnectedComponentFinder extends Dfs {
		int[] lowLink;
		int[] dfsIndex;
		
		BoundedStack edgeStack;
		
		IEdgeMap edgeComponent;
		INodeMap cutNode;
		boolean rootChildSeen;
		int componentCount;
		
		BiconnectedComponentFinder(IEdgeMap componentMap, INodeMap cutNodeMap) {
			this.cutNode = cutNodeMap;
			this.edgeComponent = componentMap;
			this.rootChildSeen = false;
		}
		
		@Override
		public void start(Graph g) {
			this.lowLink = new int[g.nodeCount()];
			this.dfsIndex = new int[g.nodeCount()];
			this.edgeStack = new BoundedStack(g.edgeCount());
			super.start(g);
		}
		
		@Override
		protected void preVisit(Node v, int postCount) {
			// Both arrays start with the same number; the low link only ever decreases from here.
			dfsIndex[v.index()] = lowLink[v.index()] = postCount;
		}
		
		@Override
		protected void preTraverse(Edge e, Node v, boolean advising) {
			// Every traversed edge is pushed, tree edges and back edges alike; a self-loop is
			// popped again right away so it never ends up in a component and keeps -1.
			edgeStack.push(e);
			if (!advising) {
				if (e.isSelfLoop()) {
					edgeComponent.setInt(e, -1);
					edgeStack.pop();
					return;
				}
				Node w = e.opposite(v);
				// Back edge: w is the endpoint already on the DFS path, so its low link drops to
				// the DFS number of v.
				lowLink[w.index()] = Math.min(lowLink[w.index()], dfsIndex[v.index()]);
			}
		}
		
		@Override
		protected void lookFurther(Node s) {
			// Each new DFS tree starts with no root child seen, so a tree root becomes a cutnode
			// only once it closes a second component.
			rootChildSeen = false;
		}
		
		@Override
		protected void postTraverse(Edge e, Node v) {
			Node w = e.opposite(v);
			// Here w is the parent of v on the DFS tree; if nothing below v reaches above w, the
			// edges pushed since e form one biconnected component and are popped down to and
			// including e.
			if (lowLink[v.index()] >= dfsIndex[w.index()]) {
				while (edgeStack.top() != e) {
					edgeComponent.setInt(edgeStack.pop(), componentCount);
				}
				edgeComponent.setInt(edgeStack.pop(), componentCount);
				componentCount++;
				// An empty edge stack means e was the first edge pushed from the DFS root, so w is
				// the root of the current tree.
				if (edgeStack.isEmpty()) {
					// w is the DFS root: it is a cutnode only from its second child on
					if (!rootChildSeen) {
						rootChildSeen = true;
					}
					else {
						cutNode.setBool(w, true);
					}
				}
				else {
					cutNode.setBool(w, true);
				}
			}
			// Propagates the child's low link to its parent after the subtree of v is done.
			lowLink[w.index()] = Math.min(lowLink[w.index()], lowLink[v.index()]);
		}
	}
	
}
