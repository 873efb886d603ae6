package com.syvoto.yfiles.algorithms;

/**
 * Provides algorithms that compute shortest paths from one source node to all reachable nodes of
 * the graph.
 * <p/>
 * Typically, the results are stored in {@link INodeMap node maps}:
 * <p/>
 * <ul>
 * <li>one that contains the shortest path distance from the source node or
 * {@link Double#POSITIVE_INFINITY}, if the node is not reachable and</li>
 * <li>one that contains the edge that is traversed at the predecessor node to reach the current
 * node or <code>null</code>, if the node is not reachable.</li>
 * </ul>
 * <p/>
 * For all reachable nodes <i>v</i> of the graph, the backtrace of the edges specifies the shortest
 * path p_i from the source to <i>v</i>.
 * <p/>
 * The algorithms of this class that return a <code>boolean</code> return <code>true</code> if and
 * only if the graph contains no cycle of negative length that is reachable from the source node.
 */
public final class ShortestPaths
{
  private ShortestPaths()
  {
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes for a logical
   * uniform metric.
   * <p/>
   * In particular, the shortest path between two nodes of the graph is the path with minimal
   * number of edges.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   */
  public static final void uniform(
      Graph graph,
      Node source,
      boolean directed,
      double[] distances)
  {
    uniform(graph, source, directed, distances, (Edge[]) null);
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes for a logical
   * uniform metric.
   * <p/>
   * In particular, the shortest path between two nodes of the graph is the path with minimal
   * number of edges.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   */
  public static final void uniform(
      Graph graph,
      Node source,
      boolean directed,
      double[] distances,
      Edge[] edges)
  {
    // edges[](n) = the tree edge from n to its predecessor...
    if (edges == null) {
      // A scratch array lets the distance-only overload reuse the same visited test on edges[].
      edges = new Edge[graph.nodeCount()];
    }
    int nodeCount = graph.nodeCount();

    // Initialize each node's predecessor edge in the shortest path
    // tree with NULL (indicating no predecessor edge) and
    // the upper bound for the distance.

    // init the datastructures
    BoundedQueue queue = new BoundedQueue(nodeCount + 1);
    // Every entry is reset, including any from a caller's earlier run. This means a reused array
    // never leaks stale predecessors into the visited test.
    for (int i = 0; i < nodeCount; ++i) {
      // set the predecessor to NULL
      edges[i] = null;
      distances[i] = Double.POSITIVE_INFINITY;
    }
    // A distance of 0 at the source makes every BFS distance equal to its layer number. For
    // example, a node two hops away gets 0 + 1 + 1 = 2.
    distances[source.index()] = 0.0;
    // The source gets a placeholder non-null predecessor so that the "not visited" test below
    // never enqueues it again. It is reset to null after the search.
    edges[source.index()] = graph.firstEdge();

    // append source node to the queue of nodes to be scanned
    queue.append(source);
    // while there are nodes waiting
    while (!queue.isEmpty()) {
      // remove the next node to be scanned
      Node node = (Node) queue.pop();
      // compute the distance for the neighbor nodes of 'node'
      double newDistance = distances[node.index()] + 1;
      // check all outgoing edges
      for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // get node at the opposite of this edge
        Node u = edge.target();
        int uIndex = u.index();
        // if this node has not been visited...
        if (edges[uIndex] == null) {
          // set predecessor edge in shortest path tree
          edges[uIndex] = edge;
          // set its distance
          distances[uIndex] = newDistance;
          // and mark it as visited
          queue.append(u);
        }
      }
      // In undirected mode, incoming edges are traversed backwards too, so edge direction does not
      // limit reachability.
      if (!directed) {
        for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          // get node at the opposite of this edge
          Node u = edge.source();
          int uIndex = u.index();
          // if this node has not been visited...
          if (edges[uIndex] == null) {
            // set predecessor edge in shortest path tree
            edges[uIndex] = edge;
            // set its distance
            distances[uIndex] = newDistance;
            // and mark it as visited
            queue.append(u);
          }
        }
      }
    }
    // clear predecessor of source node
    edges[source.index()] = null;
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes for a logical
   * uniform metric.
   * <p/>
   * In particular, the shortest path between two nodes of the graph is the path with minimal
   * number of edges.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   */
  public static final void uniform(
      Graph graph,
      Node source,
      boolean directed,
      INodeMap distances,
      INodeMap edges)
  {
    // The node maps are filled from index arrays and copied back afterwards. Because of this, the
    // maps receive a value for every node, including unreachable ones: infinity and null.
    double[] distanceArray = createNodeDistances(graph);
    Edge[] edgeArray = createNodeEdges(graph);
    // Runs on plain arrays indexed by node.index(), so the graph must not change between this call
    // and the copy-back.
    uniform(graph, source, directed, distanceArray, edgeArray);
    storeNodeDistances(graph, distanceArray, distances);
    storeNodeEdges(graph, edgeArray, edges);
  }

  /**
   * Computes a shortest path for a given acyclic graph.
   * <p/>
   * The input graph has to be directed and contain no cycles. If this acyclic graph condition is
   * not met, the method returns immediately with <code>false</code>. In other cases, the method
   * returns <code>true</code>.
   * @param graph the input graph
   * @param source the source node of the shortest path
   * @param costs   the functor that is used to access the costs of a edges
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @return <code>true</code> if the shortest path computation was successful;
   *   <code>false</code> otherwise.
   */
  public static final boolean acyclic(
      Graph graph,
      Node source,
      double[] costs,
      double[] distances)
  {
    return acyclic(graph, source, costs, distances, (Edge[]) null);
  }

  /**
   * Computes a shortest path for a given acyclic graph.
   * <p/>
   * The input graph has to be directed and contain no cycles. If this acyclic graph condition is
   * not met, the method returns immediately with <code>false</code>. In other cases, the method
   * returns <code>true</code>.
   * @param graph the input graph
   * @param source the source node of the shortest path
   * @param costs   the functor that is used to access the costs of a edges
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   * @return <code>true</code> if the shortest path computation was successful;
   *   <code>false</code> otherwise.
   */
  public static final boolean acyclic(
      Graph graph,
      Node source,
      double[] costs,
      double[] distances,
      Edge[] edges)
  {
    // edges[](n) = the tree edge from n to its predecessor...
    if (edges == null) {
      edges = new Edge[graph.nodeCount()];
    }
    int nodeCount = graph.nodeCount();

    // compute the indices of the nodes of G in an topological order
    int[] topologicalIndices = new int[nodeCount];
    // topological() fills topologicalIndices and returns false when a cycle exists. In that case
    // distances and edges stay untouched.
    if (!NodeOrders.topological(graph, topologicalIndices)) {
      // graph is not acyclic, so we will fail
      return false;
    }

    // we store the nodes in a sorted order
    Node[] sortedNodes = new Node[nodeCount];
    // fill this array with the nodes ordered by the nodes topological
    // indices
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Places each node at its topological position. Processing in this order means every
      // predecessor of a node is final before the node is scanned.
      sortedNodes[topologicalIndices[node.index()]] = node;
    }

    // initialize node properties for shortest paths
    for (int i = 0; i < nodeCount; ++i) {
      // initialize their distance from source node
      // that is: infinite
      distances[i] = Double.POSITIVE_INFINITY;
      // also clear the predecessor information in the shortest paths tree
      edges[i] = null;
    }
    // the cost to reach source node from itself is zero...
    // Hence, initialize the distance to the source node with zero.
    distances[source.index()] = 0.0;

    // At this point, we start the search. Instead of choosing the
    // nodes according their distance, as in Dijkstra's algorithm, we
    // choose them according to the previously computed topological
    // sort. Hence, this is the only difference to Dijkstra's
    // algorithm...
    edges[source.index()] = (graph.edgeCount() == 0) ? null : graph.firstEdge();
    // process the nodes in topological order
    for (int nc = 0; nc < nodeCount; ++nc) {
      // remember the node which triggered the action in this step
      Node node = sortedNodes[nc];
      // The null check below skips nodes that no reached node has an edge to. Their distance stays
      // infinite.
      int nodeIdx = node.index();

      // check whether this node was already reached
      if (edges[nodeIdx] != null) {
        //  the cost of the shortest path to this node so far
        double distanceVia = distances[nodeIdx];

        // we iterate now over all outgoing edges at this node
        for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          // identify the neighbor node (the opposite of the node in the edge)
          int edgeIdx = edge.index();
          Node u = edge.target();

          // Negative costs are allowed here. Topological order alone guarantees correctness, so no
          // priority queue is needed.
          int uIdx = u.index();
          // the cost of the shortest path to u via the edge 'edge'
          /// this is simply the distance to 'node' plus the edge's cost
          double distanceU = distanceVia + costs[edgeIdx];

          // if
          // 1. the neighbor node u was not visited so far ...or
          // 2. we found a shorter path to the neighbor node u than what we have
          //    found so far
          if (edges[uIdx] == null || distanceU < distances[uIdx]) {
            // store this shortest path
            // remember the edge to reach 'u' as traversed edge
            edges[uIdx] = edge;
            // update the cost of these traversed edges
            distances[uIdx] = distanceU;
          }
        }

      }
    }
    // clear predecessor of source node
    edges[source.index()] = null;

    // Reaching here means the graph was acyclic. The result says nothing about whether the target
    // nodes were reachable.
    return true;
  }

  /**
   * Computes a shortest path for a given acyclic graph.
   * <p/>
   * The input graph has to be directed and contain no cycles. If this acyclic graph condition is
   * not met, the method returns immediately with <code>false</code>. In other cases, the method
   * returns <code>true</code>.
   * @param graph the input graph
   * @param source the source node of the shortest path
   * @param costs   the functor that is used to access the costs of a edges
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   * @return <code>true</code> if the shortest path computation was successful;
   *   <code>false</code> otherwise.
   */
  public static final boolean acyclic(
      Graph graph,
      Node source,
      IDataProvider costs,
      INodeMap distances,
      INodeMap edges)
  {
    double[] costArray = edgeCostsFrom(graph, costs);
    double[] distanceArray = createNodeDistances(graph);
    Edge[] edgeArray = createNodeEdges(graph);
    // The result is copied into the maps even when it is false. In that case the arrays still hold
    // the zero or null values they were created with.
    boolean result = acyclic(graph, source, costArray, distanceArray, edgeArray);
    storeNodeDistances(graph, distanceArray, distances);
    storeNodeEdges(graph, edgeArray, edges);
    return result;
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes using
   * Dijkstra's algorithm.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * This implementation requires that all edge weights are non-negative.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs  the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   */
  public static final void dijkstra(
      Graph graph,
      Node source,
      boolean directed,
      double[] costs,
      double[] distances)
  {
    dijkstra(graph, source, directed, costs, distances, (Edge[]) null);
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes using
   * Dijkstra's algorithm.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * <code>edges[]</code> stores a shortest path tree defined by the
   * preceding node.
   * <p/>
   * This implementation requires that all edge weights are non-negative.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs  the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   */
  public static final void dijkstra(
      Graph graph,
      Node source,
      boolean directed,
      double[] costs,
      double[] distances,
      Edge[] edges)
  {
    // edges[](n) = the tree edge from n to its predecessor...
    if (edges == null) {
      edges = new Edge[graph.nodeCount()];
    }

    // init the datastructures
    DoubleNodePriorityQueue queue = new DoubleNodePriorityQueue(graph);
    // The priority queue is built from the graph before the empty check, so it always covers every
    // node index.
    int nodeCount = graph.nodeCount();
    // With no nodes there is nothing to index, and source.index() below would not refer to a valid
    // slot.
    if (nodeCount == 0) {
      return;
    }
    // Initialize each node's predecessor edge in the shortest path
    // tree with NULL (indicating no predecessor edge) and
    // the upper bound for the distance.
    for (int i = 0; i < nodeCount; ++i) {
      // set the predecessor to NULL
      edges[i] = null;
      // set the tentative length to maximum value
      distances[i] = Double.POSITIVE_INFINITY;
    }

    // the cost to reach source node from itself is zero...
    // therefore decrease the upper bound on its length
    distances[source.index()] = 0.0;
    //Queue the source node: It is the only node with an updated distance.

    // append a node to the queue
    queue.add(source, 0.0);
    // While the priority queue is not empty, remove the element
    // with smallest distance to the start node, named c:
    // For each outgoing edge e if it has direction e = (c, n),
    // or its opposite e = (n, c), if it has direction e = (n, c):
    while (!queue.isEmpty()) {
      // remember the node which triggered the action in this step
      Node node = queue.removeMin();
      // the cost of the shortest path to this node so far
      double distanceVia = distances[node.index()];
      // Only out-edges are followed when directed is true. The incoming loop below is added for
      // undirected mode.
      for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // identify the neighbor node (the opposite of the node in the edge)
        Node u = edge.target();
        int uIndex = u.index();
        // the cost of the shortest path to n via the edge e
        /// this is simply the distance to c plus the edge's length
        double distanceU = distanceVia + costs[edge.index()];

        // If the node does not have a priority in the queue yet, set its priority to distanceU.
        if (edges[uIndex] == null && u != source) {
          // First discovery: the tentative distance is stored together with the queue entry, so
          // decreasePriority below always refers to a node present in the queue.
          distances[uIndex] = distanceU;
          // append a node to the queue
          queue.add(u, distanceU);
          // Setting the predecessor here is what marks u as "has a priority", so later edges use
          // decreasePriority instead of add.
          edges[uIndex] = edge;

        } else if (distanceU < distances[uIndex]) {
          // store this shortest path
          // remember the edge to reach 'u' as traversed edge
          edges[uIndex] = edge;
          // update the cost of these traversed edges
          distances[uIndex] = distanceU;
          // decrease the tentative distance in the queue
          queue.decreasePriority(u, distanceU);
        }
      }
      // In undirected mode, an in-edge (u, node) is relaxed from node to u with the same cost.
      if (!directed) {
        for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          // identify the neighbor node (the opposite of the node in the edge)
          Node u = edge.source();
          int uIndex = u.index();
          // the cost of the shortest path to n via the edge e
          /// this is simply the distance to c plus the edge's length
          double distanceU = distanceVia + costs[edge.index()];

          // If the node does not have a priority in the queue yet, set its priority to distanceU.
          if (edges[uIndex] == null && u != source) {
            distances[uIndex] = distanceU;
            // append a node to the queue
            queue.add(u, distanceU);
            edges[uIndex] = edge;

          } else if (distanceU < distances[uIndex]) {
            // store this shortest path
            // remember the edge to reach 'u' as traversed edge
            edges[uIndex] = edge;
            // update the cost of these traversed edges
            distances[uIndex] = distanceU;
            // decrease the tentative distance in the queue
            queue.decreasePriority(u, distanceU);
          }
        }
      }
    }
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes using
   * Dijkstra's algorithm.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * <code>edges[]</code> stores a shortest path tree defined by the
   * preceding node.
   * <p/>
   * This implementation requires that all edge weights are non-negative.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of an edge
   * @param costProvider  the data provider that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   */
  public static final void dijkstra(
      Graph graph,
      Node source,
      boolean directed,
      IDataProvider costProvider,
      INodeMap distances,
      INodeMap edges)
  {
    double[] costs = edgeCostsFrom(graph, costProvider);
    double[] distanceArray = createNodeDistances(graph);
    Edge[] edgeArray = createNodeEdges(graph);
    dijkstra(graph, source, directed, costs, distanceArray, edgeArray);
    storeNodeDistances(graph, distanceArray, distances);
    storeNodeEdges(graph, edgeArray, edges);
  }

  /**
   * Computes a shortest path from a single source to a single sink using a bidirectional search.
   * @param graph the input graph specifies the source node of the shortest path
   * @param source the source node of the shortest path
   * @param target the target node of the shortest path
   * @param directed specifies whether to follow the direction of the edges
   * @param costs  the values for the edge costs
   * @param edges will be modified to contain the predecessor edges of a shortest path
   * @return the distance from the source node to the target node, or <code>Double.POSITIVE_INFINITY</code>
   *  if there is no shortest path between the source node and the target node
   */
  public static final double singleSourceSingleSink(
      Graph graph,
      Node source,
      Node target,
      boolean directed,
      double[] costs,
      Edge[] edges)
  {
    // The array must hold one slot per node. Only the entries along the found path are written.
    return bidirectionalDistance(graph, source, target, directed, costs, edges);
  }

  /**
   * Computes a shortest path from a single source to a single sink using a bidirectional search.
   * @param graph the input graph specifies the source node of the shortest path
   * @param source the source node of the shortest path
   * @param target the target node of the shortest path
   * @param directed specifies whether to follow the direction of the edges
   * @param costs  the values for the edge costs
   * @return the edge path from the
   * source node to the target node, or an empty path, if there is no shortest path between the
   * source node and the target node
   */
  public static final EdgeList singleSourceSingleSink(
      Graph graph,
      Node source,
      Node target,
      boolean directed,
      double[] costs)
  {
    // A fresh array guarantees that entries outside the found path stay null, which stops
    // constructEdgePath at the source.
    Edge[] edgeArray = new Edge[graph.nodeCount()];
    double distance = singleSourceSingleSink(graph, source, target, directed, costs, edgeArray);
    // Infinity signals that the two searches never met, so no predecessor chain exists to follow.
    if (Double.POSITIVE_INFINITY != distance) {
      return constructEdgePath(source, target, edgeArray);
    } else {
      return new EdgeList();
    }
  }

  /**
   * Computes a shortest path from a single source to a single sink using a bidirectional search.
   * @param graph the input graph specifies the source node of the shortest path
   * @param source the source node of the shortest path
   * @param target the target node of the shortest path
   * @param directed specifies whether to follow the direction of the edges
   * @param costs  the values for the edge costs
   * @return the edge path from the
   * source node to the target node, or an empty path, if there is no shortest path between the
   * source node and the target node
   */
  public static final EdgeList singleSourceSingleSink(
      Graph graph,
      Node source,
      Node target,
      boolean directed,
      IDataProvider costs)
  {
    // Costs are read into an array indexed by edge.index() before the search.
    return singleSourceSingleSink(graph, source, target, directed, edgeCostsFrom(graph, costs));
  }

  /**
   * Computes a shortest path from a single source to a single sink using a bidirectional search.
   * @param graph the input graph specifies the source node of the shortest path
   * @param source the source node of the shortest path
   * @param target the target node of the shortest path
   * @param directed specifies whether to follow the direction of the edges
   * @param costs  the values for the edge costs
   * @param edges the functor that is used to store the edges traversed in the shortest paths

   * @return the distance from the source node to the target node, or <code>Double.POSITIVE_INFINITY</code>
   *  if there is no shortest path between the source node and the target node
   */
  public static final double singleSourceSingleSink(
      Graph graph,
      Node source,
      Node target,
      boolean directed,
      IDataProvider costs,
      INodeMap edges)
  {
    double[] costArray = edgeCostsFrom(graph, costs);
    Edge[] edgeArray = createNodeEdges(graph);
    // The edges map is written even when no path exists. In that case the target maps to null.
    double distance = bidirectionalDistance(graph, source, target, directed, costArray, edgeArray);
    storeNodeEdges(graph, edgeArray, edges);
    return distance;
  }

  /**
   * Computes a shortest path from a single source to a single sink using a bidirectional
   * Dijkstra search.
   *  This implementation requires that all edge weights are nonnegative.
   * @param graph the input graph specifies the source node of the shortest path
   * @param source the source node of the shortest path
   * @param target the target node of the shortest path
   * @param directed specifies whether to follow the direction of the edges
   * @param costs  the values for the edge costs
   * @param edges will be modified to contain the predecessor edges of a shortest path
   */
  private static double bidirectionalDistance(
      Graph graph,
      Node source,
      Node target,
      boolean directed,
      double[] costs,
      Edge[] edges)
  {
    // search 0 starts at the source, search 1 starts at the target
    Node dest[] = new Node[2];
    // dest[i] is the start of search i. dest[1 - i] is the node the other search grows from.
    dest[0] = source;
    dest[1] = target;
    // Each search keeps its own distances and predecessor edges. distances[0][v] + distances[1][v]
    // is the length of a source-to-target path through v.
    double[][] distances = new double[2][graph.nodeCount()];
    Edge[][] edgeArray = new Edge[2][graph.nodeCount()];

    // init the datastructures of both searches
    DoubleNodePriorityQueue[] queue = new DoubleNodePriorityQueue[2];
    queue[0] = new DoubleNodePriorityQueue(graph);
    queue[1] = new DoubleNodePriorityQueue(graph);

    // Queue the start nodes: They are the only nodes with an updated distance.
    // append a node to the queue
    queue[0].add(dest[0], 0.0);
    queue[1].add(dest[1], 0.0);
    // While this is 1, the first node found by both searches is accepted as the candidate
    // regardless of solutionDistance, whose start value 0.0 is only a placeholder. When source
    // equals target, the start node is already the meeting point.
    int simulateOneWay = source != target ? 1 : 0;
    // Holds the length of the best meeting point found so far. It is only meaningful once
    // simulateOneWay has dropped to 0.
    double solutionDistance = 0.0;
    // While the priority queues are not empty, alternately remove the element
    // with smallest distance to the start node of each search
    while (!queue[0].isEmpty() || !queue[1].isEmpty()) {
      // Alternates one settled node per search per round. A search with an empty queue is skipped
      // while the other continues.
      for (int i = 0; i < 2; i++) {
        if (queue[i].isEmpty()) {
          continue;
        }
        Node a = queue[i].removeMin();
        int aIdx = a.index();
        // Stops when the removed node was reached by the other search, is no longer queued there
        // (so its distance is final on both sides), and its combined distance equals the best
        // candidate. For example, if d0 is 3 and d1 is 4 at node a, and the candidate is 7, the
        // path through a is returned.
        if ((a == dest[1 - i] || edgeArray[1 - i][aIdx] != null) &&
            !queue[1 - i].contains(a) &&
            distances[0][aIdx] + distances[1][aIdx] == solutionDistance) {

          // take the edges of the forward search from the meeting node back to the source
          Node n = a;
          // Walks from the meeting node back to the source along the forward tree, copying each
          // predecessor edge into the output.
          int nIdx = aIdx;
          while (n != source) {
            edges[nIdx] = edgeArray[0][nIdx];
            // opposite() is used instead of source() because in undirected mode the predecessor
            // edge may point either way.
            n = edges[nIdx].opposite(n);
            nIdx = n.index();
          }
          // then follow the edges of the backward search from the meeting node to the target
          n = a;
          nIdx = n.index();
          Edge e;
          // The backward tree stores, for each node, the edge toward the target. Each edge is
          // written at the node it leads to, so the output chain reads from the target back to the
          // source.
          while ((e = edgeArray[1][nIdx]) != null) {
            n = e.opposite(n);
            nIdx = n.index();
            edges[nIdx] = e;
          }
          // The returned length is the combined distance at the meeting node, in the units of
          // costs.
          return solutionDistance;

        }

        // Tells the edge loop whether c came from the incoming or outgoing list, so the matching
        // next...Edge() call is made.
        boolean incomingVertex = false;
        // the current edge and its direction to the current node
        Edge c = null;

        if (!directed) {
          // Undirected mode walks the out-edges first. If a node has none, it starts directly with
          // the in-edges.
          c = a.firstOutEdge();
          if (c == null) {
            c = a.firstInEdge();
            incomingVertex = true;
          }
        } else if (i == 0) {
          // the forward search follows the outgoing edges
          c = a.firstOutEdge();
        } else {
          // the backward search follows the incoming edges
          c = a.firstInEdge();
          // In directed mode, the backward search must follow edges against their direction to
          // stay on paths that end at the target.
          incomingVertex = true;
        }

        while (c != null) {
          int eIndex = c.index();
          // identify the neighbor node (the opposite of the node in the edge)
          Node neighbor = c.opposite(a);
          int nodeIndex = neighbor.index();
          // Tentative distance of the neighbor through edge c in search i. Costs are expected to
          // be non-negative.
          double costV = distances[i][aIdx] + costs[eIndex];
          Edge e = edgeArray[i][nodeIndex];
          boolean updated = false;
          // If the node does not have a priority in the queue yet, set its priority to costV.
          if (e == null && neighbor != dest[i]) {
            distances[i][nodeIndex] = costV;
            queue[i].add(neighbor, costV);
            updated = true;

          } else if (costV < distances[i][nodeIndex]) {
            queue[i].decreasePriority(neighbor, costV);
            distances[i][nodeIndex] = costV;
            updated = true;
          }
          if (updated) {
            // The predecessor is stored only when the distance improved, so the tree always
            // matches distances[i].
            edgeArray[i][nodeIndex] = c;
            // a node reached by both searches yields a candidate for the solution distance
            if ((neighbor == dest[1 - i] || edgeArray[1 - i][nodeIndex] != null)
                && (simulateOneWay != 0 || distances[0][nodeIndex] + distances[1][nodeIndex] < solutionDistance)) {
              simulateOneWay = 0;
              // Worked example: if d0 is 5 and d1 is 2 at the neighbor, the candidate becomes 7.
              // Later meetings replace it only when strictly shorter.
              solutionDistance = distances[0][nodeIndex] + distances[1][nodeIndex];
            }
          }
          if (incomingVertex) {
            c = c.nextInEdge();
          } else {
            c = c.nextOutEdge();
          }
          // After the out-edges of a in undirected mode, the in-edges follow in the same loop,
          // with the direction flag flipped.
          if (c == null && !directed && !incomingVertex) {
            // switch to the incoming edges of a
            c = a.firstInEdge();
            incomingVertex = true;
          }
        }
      }
    }
    // No meeting point was found. The target's predecessor slot is cleared so that callers see no
    // path.
    edges[target.index()] = null;
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes using
   * Bellman-Ford algorithm.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * This method computes the shortest paths even if the costs are negative.
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs   the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean bellmanFord(
      Graph graph,
      Node source,
      boolean directed,
      double[] costs,
      double[] distances)
  {
    // The distances array must hold one slot per node. It is overwritten completely.
    return bellmanFord(graph, source, directed, costs, distances, (Edge[]) null);
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes using
   * Bellman-Ford algorithm.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * <code>edges[]</code> stores a shortest path tree defined by the
   * preceding node.
   * <p/>
   * This algorithm is slower than Dijkstra's algorithm, as it is based on the edge-relaxing
   * technique. Dijkstra's algorithm, on the other hand, relaxes the nodes instead.
   * However, this method computes the shortest paths even if the costs are negative.
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs   the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean bellmanFord(
      Graph graph,
      Node source,
      boolean directed,
      double[] costs,
      double[] distances,
      Edge[] edges)
  {
    // edges[](n) = the tree edge from n to its predecessor...
    if (edges == null) {
      edges = new Edge[graph.nodeCount()];
    }
    // Initialize each node's predecessor edge in the shortest path
    // tree with NULL (indicating no predecessor edge) and
    // the upper bound for the distance.
    int nodeCount = graph.nodeCount();
    // Returns true for an empty graph, since no cycle can exist.
    if (nodeCount == 0) {
      return true;
    }

    // init the datastructures
    BoundedQueue queue = new BoundedQueue(nodeCount + 1);
    // inQueue prevents duplicates. Each node is in the queue at most once, so nodeCount + 1 slots
    // cover the nodes plus the lap marker.
    boolean[] inQueue = new boolean[nodeCount];

    // set the predecessor to NULL and initialize their distance from
    // source node that is: infinite
    for (int i = 0; i < nodeCount; ++i) {
      edges[i] = null;
      distances[i] = Double.POSITIVE_INFINITY;
    }

    // the cost to reach source node from itself is zero...
    // Hence, initialize the distance to the source node with zero.
    distances[source.index()] = 0.0;

    // The source is the only node with a finite distance at the start, so it alone seeds the first
    // lap.
    queue.append(source);
    inQueue[source.index()] = true;

    // append a null node to the queue, to determine when all eligible nodes have been relaxed once
    // (for the first time)
    queue.append(null);

    // the number of completed relaxation laps
    int i = 0;
    // Each null marker closes one lap. With no negative cycle, distances settle within nodeCount
    // laps, so running out of laps means a relaxation was still pending.
    while (i < nodeCount) {
      // take the nodes from the queue to check their out-edges
      Node node = (Node) queue.pop();

      // The marker shows that every node queued in the previous lap has been scanned.
      if (node == null) {
        i++;
        // An empty queue after the marker means no distance changed during the lap, so all
        // distances are final and no negative cycle is reachable.
        if (queue.isEmpty()) {
          return true;
        } else {
          // all paths relaxed once, put end marker back to the queue
          queue.append(null);
          // the next node in the queue starts the next "lap"
          continue;
        }
      }
      int nodeIdx = node.index();
      // Cleared before relaxing, so the node can be queued again if a later edge lowers its
      // distance.
      inQueue[nodeIdx] = false;
      // the cost of the shortest path to this node so far
      double distanceVia = distances[nodeIdx];

      for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // identify the neighbor node (the opposite of the node in the edge)
        Node u = edge.target();
        int uIdx = u.index();
        // the cost of the shortest path to u via the edge edge
        double distanceU = distanceVia + costs[edge.index()];

        // we distinguish two scenarios here:
        // 1. we reached a new node, that is the distance is still infinity
        // 2. the new path is cheaper than the old path
        // then we relax the edge.

        if (((edges[uIdx] == null) && (u != source)) || (distanceU < distances[uIdx])) {
          // remember the edge to reach 'u' as traversed edge
          distances[uIdx] = distanceU;
          edges[uIdx] = edge;

          // if it is not yet in the queue, we append the node to be
          // eligible for further relaxation
          if (!inQueue[uIdx]) {
            queue.append(u);
            inQueue[uIdx] = true;
          }
        }
      }
      if (!directed) {
        for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          // identify the neighbor node (the opposite of the node in the edge)
          Node u = edge.source();
          int uIdx = u.index();
          // the cost of the shortest path to u via the edge edge
          double distanceU = distanceVia + costs[edge.index()];

          // we distinguish two scenarios here:
          // 1. we reached a new node, that is the distance is still infinity
          // 2. the new path is cheaper than the old path
          // then we relax the edge.

          if (((edges[uIdx] == null) && (u != source)) || (distanceU < distances[uIdx])) {
            // remember the edge to reach 'u' as traversed edge
            distances[uIdx] = distanceU;
            edges[uIdx] = edge;

            // if it is not yet in the queue, we append the node to be
            // eligible for further relaxation
            if (!inQueue[uIdx]) {
              queue.append(u);
              inQueue[uIdx] = true;
            }
          }
        }
      }
    }
    // A predecessor at the source means some path back into the source was cheaper than 0, which
    // shows a negative cycle through it.
    Edge tmp = edges[source.index()];
    if (tmp != null) {
      return false;
    }

    // From here on the result is false. What follows only rewrites predecessor entries of nodes
    // still queued after the last lap.
    boolean[] reachable = new boolean[graph.nodeCount()];
    boolean[] excludeEdges = new boolean[graph.edgeCount()];

    // exclude all edges that are not the predecessor edge of their target
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (edge != edges[edge.target().index()]) {
        excludeEdges[edge.index()] = true;
      }
    }
    // In undirected mode a tree edge may be stored at either endpoint. An edge survives if it is
    // the predecessor at its target or at its source.
    if (!directed) {
      // keep all edges that are the predecessor edge of their source
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (edge == edges[edge.source().index()]) {
          excludeEdges[edge.index()] = false;
        }
      }
    }
    // reachable[v] is set for nodes connected to the source through the remaining tree edges.
    GraphConnectivity.reachableExcluding(graph, source, directed, excludeEdges, reachable);

    boolean[] visited = new boolean[graph.nodeCount()];

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      int nodeIndex = node.index();
      // Nodes still queued were changing when the lap limit hit. A traversal from each one
      // rewrites the predecessors of the tree-reachable nodes it reaches.
      if (inQueue[nodeIndex] && !visited[nodeIndex]) {
        // this node is still queued after the last lap
        visitReachable(graph, node, directed, reachable, visited, edges);
      }
    }
    // Returned whenever the lap limit was exhausted, regardless of the repairs above.
    return false;
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes using
   * Bellman-Ford algorithm.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node in the graph(sum of the edge costs along the path).
   * <p/>
   * <code>edges[]</code> stores a shortest path tree defined by the
   * preceding node.
   * <p/>
   * This algorithm is slower than Dijkstra's algorithm, as it is based on the edge-relaxing
   * technique. Dijkstra's algorithm, on the other hand, relaxes the nodes instead.
   * However, this method computes the shortest paths even if the costs are negative.
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs   the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean bellmanFord(
      Graph graph,
      Node source,
      boolean directed,
      IDataProvider costs,
      INodeMap distances,
      INodeMap edges)
  {
    double[] distanceArray = createNodeDistances(graph);
    Edge[] edgeArray = createNodeEdges(graph);
    // Costs are converted from the provider first, so the provider is read exactly once per edge.
    boolean result = bellmanFord(graph, source, directed, edgeCostsFrom(graph, costs), distanceArray,
        edgeArray);
    storeNodeDistances(graph, distanceArray, distances);
    storeNodeEdges(graph, edgeArray, edges);
    return result;
  }

  /**
   * Visits all unvisited nodes that are reachable from the specified node.
   * @param graph the graph where this is performed
   * @param node the node to visit
   * @param directed whether to follow only the direction of the edges
   * @param visited an array indicating for which nodes the traversed edge is stored
   * @param marked  an array indicating which nodes were visited so far
   * @param edge    the output parameter storing which edges are traversed.
   */
  private static void visitReachable(
      Graph graph,
      Node node,
      boolean directed,
      boolean[] visited,
      boolean[] marked,
      Edge[] edge)
  {
    // mark the current node as visited
    marked[node.index()] = true;

    // iterate over the out edges in any case...
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      Node n = e.target();
      int nodeIdx = n.index();
      // eventually visit the neighbor node
      if (!marked[nodeIdx]) {
        // A predecessor is written only for nodes flagged in the first array (reachable). All
        // other neighbors are still traversed, but keep their stored edge.
        if (visited[nodeIdx]) {
          edge[nodeIdx] = e;
        }
        // The recursion goes as deep as the longest chain of unmarked nodes, so very long paths
        // use one stack frame per node.
        visitReachable(graph, n, directed, visited, marked, edge);
      }
    }
    if (!directed) {
      // iterate over the in edges
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        Node n = e.source();
        int nodeIdx = n.index();
        // eventually visit the neighbor node
        if (!marked[nodeIdx]) {
          if (visited[nodeIdx]) {
            edge[nodeIdx] = e;
          }
          visitReachable(graph, n, directed, visited, marked, edge);
        }
      }
    }
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes.
   * <p/>
   * For directed graphs, the acyclic algorithm is tried first. Otherwise, this implementation
   * selects Dijkstra's algorithm if only non-negative weights exist in the graph and the
   * Bellman-Ford algorithm if there are negative weights.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs   the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean singleSource(
      Graph graph,
      Node source,
      boolean directed,
      double[] costs,
      double[] distances)
  {
    return singleSource(graph, source, directed, costs, distances, (Edge[]) null);
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes.
   * <p/>
   * For directed graphs, the acyclic algorithm is tried first. Otherwise, this implementation
   * selects Dijkstra's algorithm if only non-negative weights exist in the graph and the
   * Bellman-Ford algorithm if there are negative weights.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * <code>edges[]</code> stores a shortest path tree defined by the
   * preceding node.
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs   the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean singleSource(
      Graph graph,
      Node source,
      boolean directed,
      double[] costs,
      double[] distances,
      Edge[] edges)
  {
    // A real array is needed here because acyclic, dijkstra and bellmanFord below all write
    // through the same edges array.
    if (edges == null) {
      edges = new Edge[graph.nodeCount()];
    }

    // If acyclic fails because of a cycle, it returns before touching distances or edges, so the
    // fallback starts from whatever the arrays held.
    if (directed && acyclic(graph, source, costs, distances, edges)) {
      return true;
    }

    // A single negative cost forces the Bellman-Ford fallback. Dijkstra is only used when every
    // cost is 0 or more.
    boolean nonNegativeCosts = true;
    for (IEdgeCursor nec = graph.getEdgeCursor(); nec.ok(); nec.next()) {
      // get the edge costs and
      // check whether the weight is negative
      double weight = costs[nec.edge().index()];
      // NaN compares false here, so a NaN cost does not count as negative.
      if (weight < 0.0) {
        nonNegativeCosts = false;
        break;
      }
    }

    if (nonNegativeCosts == true) {
      dijkstra(graph, source, directed, costs, distances, edges);
      // Dijkstra cannot detect negative cycles, and with non-negative costs none can exist, so
      // true is always returned on this branch.
      return true;
    } else {
      return bellmanFord(graph, source, directed, costs, distances, edges);
    }
  }

  /**
   * Computes a shortest path starting from source node to all reachable nodes.
   * <p/>
   * For directed graphs, the acyclic algorithm is tried first. Otherwise, this implementation
   * selects Dijkstra's algorithm if only non-negative weights exist in the graph and the
   * Bellman-Ford algorithm if there are negative weights.
   * <p/>
   * <code>distances[]</code> stores the length of the shortest paths for
   * each node <i>p</i> (sum of the edge costs along the path).
   * <p/>
   * <code>edges[]</code> stores a shortest path tree defined by the
   * preceding node.
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param source the source node of the shortest paths
   * @param directed specifies whether to follow the direction of edges
   * @param costs   the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of the nodes in the shortest
   *                  paths
   * @param edges     the functor that is used to store the edges traversed in the shortest paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean singleSource(
      Graph graph,
      Node source,
      boolean directed,
      IDataProvider costs,
      INodeMap distances,
      INodeMap edges)
  {
    double[] costArray = edgeCostsFrom(graph, costs);
    double[] distanceArray = createNodeDistances(graph);
    Edge[] edgeArray = createNodeEdges(graph);
    boolean result = singleSource(graph, source, directed, costArray, distanceArray, edgeArray);
    // All three algorithms write the same index arrays, so the copy into the maps is the same for
    // every branch.
    storeNodeDistances(graph, distanceArray, distances);
    storeNodeEdges(graph, edgeArray, edges);
    return result;
  }

  /**
   * Computes the shortest paths between all pairs of nodes.
   * <p/>
   * This implementation is based on Johnson's algorithm. The output array
   * <code>distances[]</code> is accessed with the row and column index of the nodes members of G,
   * i.e., <code>distances[i][j]</code> is the shortest path between node <i>i</i> and node <i>j</i>.
   * <p/>
   * The algorithm returns true if and only if the graph contains no cycles of negative length.
   * @param graph the input graph
   * @param directed specifies whether to follow the direction of edges
   * @param costs the functor that is used to access the costs of an edge
   * @param distances the functor that is used to store the distances of nodes to nodes shortest paths
   * @return <code>true</code> if and only if the graph contains no cycles of negative length; <code>false</code> otherwise
   */
  public static final boolean allPairs(
      Graph graph,
      boolean directed,
      double[] costs,
      double[][] distances)
  {
    // the number of edges of the original graph
    int edgeCount = graph.edgeCount();

    // runs single source shortest path on a modified graph.
    // Modified Graph : G plus a node s plus an edge from s to all nodes in G.
    Node s = graph.createNode();

    // stores the edges we have to remove from the graph at the end.
    EdgeList edgesToRemove = new EdgeList();

    // insert null length edges from s to all nodes in G.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n != s) {
        edgesToRemove.push(graph.createEdge(s, n));
      }
    }

    // stores the edge costs of the modified graph.
    double[] h = new double[graph.edgeCount()];
    // stores the distances from s, used as node potentials.
    double[] y = new double[graph.nodeCount()];
    // stores the predecessor edges.
    Edge[] edges = new Edge[graph.nodeCount()];

    // stores whether there is a negative cycle
    boolean negativeCycle;

    // copy all edge constraints.
    System.arraycopy(costs, 0, h, 0, edgeCount);

    // calculates shortest paths from s to all nodes in G. These distances
    // are stored in y.
    negativeCycle = !bellmanFord(graph, s, directed, h, y, edges);

    // removes the newly inserted edges from the graph.
    while (!edgesToRemove.isEmpty()) {
      // The temporary edges and s are removed before any return, so the graph has its original
      // shape again.
      graph.removeEdge(edgesToRemove.popEdge());
    }
    graph.removeNode(s);

    if (negativeCycle) {
      // ends the algorithm if there is a negative cycle.
      return false;
    }

    // modify edge constraints to avoid negative values(while preserving
    // the shortest path property.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int eIndex = e.index();
      // Reduced cost y[u] + c - y[v] is never negative once the potentials are shortest distances.
      // Example: y[u] = -3, c = 2, y[v] = -5 gives -3 + 2 + 5 = 4.
      h[eIndex] = y[e.source().index()] + costs[eIndex] - y[e.target().index()];
    }
    // calculates all pairs shortest paths on a graph with only positiv edge weights.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Each row distances[n.index()] must hold one slot per node. The shared edges array is
      // overwritten by every run and is not returned.
      dijkstra(graph, n, directed, h, distances[n.index()], edges);
    }

    // reconstruct the original edge weights for output.
    for (int i = 0; i < Math.min(graph.nodeCount(), distances.length); ++i) {
      double d = y[i];
      for (int j = 0; j < Math.min(graph.nodeCount(), y.length); ++j) {
        // Undoes the reweighting. The true distance is d' + y[j] - y[i]. Example: d' = 4, y[j] =
        // -5, y[i] = -3 gives 4 - 5 + 3 = 2. Infinity stays infinity.
        distances[i][j] += y[j] - d;
      }
    }

    return true;
  }

  /**
   * Computes the shortest path between two nodes.
   * <p/>
   * All edges on such a path will be set in the given edge map.
   * @param graph The graph that needs to be examined for a
   *                              uniform shortest path
   * @param source The source node (start node) of the path to
   *                              search
   * @param target The target node (end node) of the path to search
   * @param directed if directed traversal should be allowed
   * @param path The structure that will be used to report the
   *                              edges on the shortest path form <code>source<code> to
   *                              <code>target<code>
   */
  public static final void findShortestUniformPaths(
      Graph graph,
      Node source,
      Node target,
      boolean directed,
      IEdgeMap path)
  {
    // An empty graph has no source to search from, so the map is left unchanged.
    if (graph.isEmpty()) {
      return;
    }

    // use a temporary index property for a Bfs layering procedure to mark the nodes according to
    // their BFS layer
    INodeMap layerIndexNM = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    INodeMap onPathNM = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);

    // The BFS from the source assigns each node its layer number, and the source gets layer 0.
    NodeList[] layers = Bfs.getLayers(graph, new NodeList(source), directed, layerIndexNM, 0);

    int targetLayer = layerIndexNM.getInt(target);

    // An edge lies on some shortest path into a node only if it comes from the layer just before
    // that node.
    for (Edge e = target.firstInEdge(); e != null; e = e.nextInEdge()) {
      if (layerIndexNM.getInt(e.source()) + 1 == layerIndexNM.getInt(e.target())) {
        path.setBool(e, true);
        onPathNM.setBool(e.source(), true);
      }
    }
    // In undirected mode an out-edge of the target counts too, when its other end lies one layer
    // closer to the source.
    if (!directed) {
      for (Edge e = target.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (layerIndexNM.getInt(e.target()) + 1 == layerIndexNM.getInt(e.source())) {
          path.setBool(e, true);
          onPathNM.setBool(e.target(), true);
        }
      }
    }

    // Walks back toward the source one layer at a time. Only nodes already marked as on a path
    // extend the marking. Layer 0 needs no predecessors.
    for (int layer = targetLayer - 1; layer > 0; layer--) {
      for (INodeCursor nc = layers[layer].nodes(); nc.ok(); nc.next()) {
        if (onPathNM.getBool(nc.node())) {
          for (Edge e = nc.node().firstInEdge(); e != null; e = e.nextInEdge()) {
            if (layerIndexNM.getInt(e.source()) + 1 == layerIndexNM.getInt(e.target())) {
              path.setBool(e, true);
              onPathNM.setBool(e.source(), true);
            }
          }
          if (!directed) {
            for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
              if (layerIndexNM.getInt(e.target()) + 1 == layerIndexNM.getInt(e.source())) {
                path.setBool(e, true);
                onPathNM.setBool(e.target(), true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Computes the <code>k</code> shortest paths from source to target using
   * {@link KShortestPathSearch}.
   * @see KShortestPathSearch KShortestPathSearch
   * @see KShortestPathSearch#collectPaths KShortestPathSearch.collectPaths
   */
  public static final YList kShortestPaths(
      Graph graph,
      IDataProvider costProvider,
      Node source,
      Node target,
      int k)
  {
    // A new search object is created per call, so calls share no state.
    return new KShortestPathSearch().collectPaths(graph, costProvider, source, target, k);
  }

  /**
   * Opens a cursor over the <code>k</code> shortest paths from source to target using
   * {@link KShortestPathSearch}.
   * @see KShortestPathSearch KShortestPathSearch
   * @see KShortestPathSearch#openPathCursor KShortestPathSearch.openPathCursor
   */
  public static final ICursor kShortestPathsCursor(
      Graph graph,
      IDataProvider costProvider,
      Node source,
      Node target,
      int k)
  {
    return new KShortestPathSearch().openPathCursor(graph, costProvider, source, target, k);
  }

  /**
   * Returns an array that assigns the uniform edge cost <code>1.0</code> to every edge of the
   * provided graph.
   * @param graph the graph to modify
   * @return an array of the edge costs for the graph
   */
  public static final double[] uniformCost(Graph graph)
  {
    // One entry per edge, indexed by edge.index(). An empty graph gives an empty array.
    double[] edgeCosts = new double[graph.edgeCount()];
    for (int i = 0; i < graph.edgeCount(); i++) {
      edgeCosts[i] = 1;
    }
    return edgeCosts;
  }

  /**
   * Retrieves a list of the nodes that are contained in the path defined by the predecessor array.
   * @param source source node of the search
   * @param target target node of the search
   * @param predecessor predecessor array returned by the shortest path computation
   * @return the nodes of a shortest path between the source and the target
   */
  public static final NodeList constructNodePath(Node source, Node target, Edge[] predecessor)
  {
    return constructNodePath(source, target, DataProviders.createNodeDataProvider(predecessor));
  }

  /**
   * Retrieves a list of the nodes that are contained in the path defined by the predecessor mapping.
   * @param source source node of the search
   * @param target target node of the search
   * @param predecessor predecessor mapping returned by the shortest path computation
   * @return the nodes of a shortest path between the source and the target
   */
  public static final NodeList constructNodePath(Node source,
                                                 Node target,
                                                 IDataProvider predecessor)
  {
    NodeList outputList = new NodeList();

    // With no predecessor at the target, the result is an empty list, including when target equals
    // source.
    Edge e = (Edge) predecessor.get(target);
    if (e != null) {
      outputList.push(target);
      do {
        // get the edge in the backtrace list
        // if the edge is null, we left the connected component of p
        if (e == null) {
          break;
        }
        // Walks from the target toward the source. The walk stops at the first node whose
        // predecessor is null, which for a shortest-path tree is the source.
        target = e.opposite(target);

        // output the node associated with this edge
        outputList.push(target);
        e = (Edge) predecessor.get(target);
      } while (true);
    }
    return (outputList);
  }

  /**
   * Retrieves a list of edges that contains the path defined by the predecessor array.
   * @param source source node of the search
   * @param target target node of the search
   * @param predecessor predecessor array returned by the shortest path computation
   * @return the edges of a shortest path between the source and the target
   */
  public static final EdgeList constructEdgePath(Node source, Node target, Edge[] predecessor)
  {
    return constructEdgePath(source, target, DataProviders.createNodeDataProvider(predecessor));
  }

  /**
   * Retrieves a list of edges that contains the path defined by the predecessor mapping.
   * @param source source node of the search
   * @param target target node of the search
   * @param predecessor predecessor mapping returned by the shortest path computation
   * @return the edges of a shortest path between the source and the target
   */
  public static final EdgeList constructEdgePath(Node source, Node target, IDataProvider predecessor)
  {
    EdgeList outputList = new EdgeList();

    // Edges are collected from the target backwards until a node with a null predecessor is
    // reached. source itself is not consulted.
    Edge e = (Edge) predecessor.get(target);
    do {
      // get the edge in the backtrace list
      // if this edge is null, we left the connected component of p
      if (e == null) {
        break;
      }
      // push this edge
      outputList.push(e);
      // get the next edge in the path list
      // this next edge is the very edge that is associated
      // with the node that is opposite to this node
      target = e.opposite(target);
      e = (Edge) predecessor.get(target);
    } while (true);
    return (outputList);
  }

  /**
   * A helper method that retrieves edge costs from a data provider and returns them as an array of
   * <code>double</code>s.
   */
  private static double[] edgeCostsFrom(Graph graph, IDataProvider provider)
  {
    double[] costArray = new double[graph.edgeCount()];
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Costs are indexed by edge.index(), so the array is valid only while edge indices stay
      // unchanged.
      costArray[e.index()] = provider.getDouble(e);
    }
    return costArray;
  }

  /**
   * A helper method that retrieves node values from a data provider and returns them as an
   * array of <code>double</code>s.
   */
  private static double[] nodeCostsFrom(Graph graph, IDataProvider provider)
  {
    double[] costArray = new double[graph.nodeCount()];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      costArray[n.index()] = provider.getDouble(n);
    }
    return costArray;
  }

  /**
   * Creates the distance array for shortest path computations.
   */
  private static double[] createNodeDistances(Graph graph)
  {
    return new double[graph.nodeCount()];
  }

  /**
   * Creates the edge array for shortest path computations.
   */
  private static Edge[] createNodeEdges(Graph graph)
  {
    // All entries start as null, so nodes left untouched by a search read as unreachable.
    return new Edge[graph.nodeCount()];
  }

  /**
   * Stores the distances at a node map.
   */
  private static void storeNodeDistances(Graph graph, double[] distances, INodeMap nodeMap)
  {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      nodeMap.setDouble(node, distances[node.index()]);
    }
  }

  /**
   * Stores the edges at a node map.
   */
  private static void storeNodeEdges(Graph graph, Edge[] edges, INodeMap nodeMap)
  {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Unreachable nodes, and the source, are stored with a null edge.
      nodeMap.set(node, edges[node.index()]);
    }
  }

  /**
   * Finds the shortest uniform paths from a source node to the target nodes.
   * @param g The graph we are looking at
   * @param source The source node of the searched paths
   * @param targetProvider the targetProvider to collect the targets
   * @param directed whether to follow the direction of edges
   * @param maxDistance the maximum distance to search for paths
   * @param edges the edge collection to store the edges
   * @param nodes the node collection to store the nodes
   */
  public static final void findShortestUniformPaths(
      Graph g,
      Node source,
      IDataProvider targetProvider,
      boolean directed,
      int maxDistance,
      EdgeList edges,
      NodeList nodes)
  {

    // Sanity checks as well as special cases
    // (if there is no source we cannot search for paths
    // and paths of distance less than 1 have no edges at all,
    // in both cases we can return right away)
    if (source == null || maxDistance < 1 || (edges == null && nodes == null)) {
      // fast return
      return;
    }
    // prepare the data for the search
    // clear the given lists (in case they are not empty)
    if (nodes != null) {
      nodes.clear();
    }
    if (edges != null) {
      edges.clear();
    }

    // This is the output structure for the nodes on the path
    // we need it internally, as we have to iterate throw it even if
    // it is not given as argument
    NodeList localNodes = nodes != null? nodes : new NodeList();

    // use a temporary index property for a Bfs layering procedure to mark the nodes according to
    // their BFS layer
    // (initially all nodes are mapped to 0)
    INodeMap layer = Maps.createIndexNodeMap(new int[g.nodeCount()]);
    // queue of nodes for BFS traversal
    BoundedQueue queue = new BoundedQueue(g.nodeCount() + 1);
    // a special node to mark the end of a layer
    Object endOfLayer = new Object();

    // initiate the queue with the source node
    queue.enqueue(source);
    queue.enqueue(endOfLayer);

    // mark source as visited ...
    layer.setInt(source, 1);

    // ...and output source
    localNodes.add(source);

    // the distance from s to node v is given as 'int' in layer(v)

    //This part does the BFS traversal of the graph from 's'
    // in effect the distance form s is calculated
    int i = 2;
    // walking through the queue
    while (true) {
      // Only the marker is left, which means no further nodes were reached.
      if (queue.size() <= 1) {
        break;
      }
      // The marker is moved to the back and i becomes the layer for the next nodes discovered. A
      // layer above maxDistance is never assigned.
      if (queue.top() == endOfLayer) {
        // put the end marker onto the end
        queue.enqueue(queue.dequeue());
        if (i > maxDistance) {
          break;
        }
        // increase the layer/distance
        i++;
      }

      Node endNode = (Node) queue.dequeue();

      // cycle through all out-edges
      for (Edge edge = endNode.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // identify the neighbor node (the opposite of the node in the edge)
        Node m = edge.target();
        // get neighbors layer position
        int j = layer.getInt(m);

        // we distinguish the following cases:
        // the node is not yet visited
        if (j == 0) {
          // mark the node as queued
          queue.enqueue(m);
          // set its layer
          layer.setInt(m, i);
          // append the current edge to the edges we take
          if (edges != null) {
            edges.add(edge);
          }
          // mark it as on a shortest way
          localNodes.add(m);
          // or its on the right layer so it is the last vertex to a
          // node on a shortest way so this edge should also be on a
          // shortest way
        } else if (j == i && edges != null) {
          edges.add(edge);
        }
      }

      // UNDIRECTED search. We do the SAME for the in-edges.
      if (!directed) {
        for (Edge edge = endNode.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          // identify the neighbor node (the opposite of the node in the edge)
          Node m = edge.source();
          // get neighbors position in tree
          int j = layer.getInt(m);
          if (j == 0) {
            // mark the node as queued
            queue.enqueue(m);
            // set its layer
            layer.setInt(m, i);
            // append the current edge to the edges we take
            if (edges != null) {
              edges.add(edge);
            }
            // mark it as on a shortest way
            localNodes.add(m);
            // or its on the right layer so it is the last vertex to a
            // node on a shortest way so this edge should also be on
            // a shortest way
          } else if (j == i && edges != null) {
            edges.add(edge);
          }
        }
      }
    }

    // Sanity check: maybe we do not have targets at all
    if (targetProvider == null) {
      // fast return
      return;
    }

    // We found a number of possible paths and know the distances.
    // Now we walk back from the targets layer by layer
    // (all registered edges have at least one
    // endNode with the distance to 's' ONE smaller than the other endNode of the edge)

    //first we clear the step information in the queue
    queue.clear();
    // negate the layer of each target node and store it in the queue
    boolean remainingTargets = false;
    for (INodeCursor nc = localNodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // check if its a target node
      if (targetProvider.getBool(n)) {
        //set the value to the negated layer
        layer.setInt(n, -layer.getInt(n));
        queue.enqueue(n);
        // and flag that a target was found
        remainingTargets = true;
      }
    }
    //clear the edge List if wanted
    if (edges != null) {
      // The forward edges are discarded. Only edges on shortest paths to targets are emitted
      // below.
      edges.clear();
    }
    // clear the list of output nodes here
    // since we want to remove all non required nodes here as well
    if (nodes != null) {
      nodes.clear();
    }

    // main loop runs as long as there are queued nodes left
    while (true) {
      // break if the queue of nodes is empty
      if (!remainingTargets) {
        // we are done - all paths found
        break;
      }
      // we deal with another position in the "tree"
      Node endNode = (Node) queue.dequeue();

      // current layer (negated)
      int currentLayer = -layer.getInt(endNode);

      // this node is required
      // output it
      if (nodes != null) {
        nodes.add(endNode);
      }

      // cycle through all in-edges
      for (Edge edge = endNode.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
        // identify the neighbor node (the opposite of the node in the edge)
        Node sourceNode = edge.source();
        // get potential neighbors position in tree
        int j = layer.getInt(sourceNode);
        // we distinguish the following cases:
        // the node is visited
        if (j < 0 && -j + 1 == currentLayer) {
          // append the current edge to the edges we take
          if (edges != null) {
            edges.add(edge);
          }
          // If the node is not yet queued, we put it into the queue (and mark him with new distance)
        } else if (j > 0 && j + 1 == currentLayer) {
          // append the current edge to the edges we take
          if (edges != null) {
            edges.add(edge);
          }
          // mark it as queued
          queue.enqueue(sourceNode);
          // reverse the distance value
          layer.setInt(sourceNode, -j);
        }

      }

      // UNDIRECTED search:
      // cycle through all out-edges
      if (!directed) {
        for (Edge edge = endNode.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          // identify the neighbor node (the opposite of the node in the edge)
          Node sourceNode = edge.target();
          // get the position of the potential neighbor
          int j = layer.getInt(sourceNode);
          // we distinguish the following cases:
          // the node is visited
          if (j < 0 && -j + 1 == currentLayer) {
            // append the current edge to the edges we take
            if (edges != null) {
              edges.add(edge);
            }
            // If the node is not yet queued, we put it into the queue (and mark him with new distance)
          } else if (j > 0 && j + 1 == currentLayer) {
            // append the current edge to the edges we take
            if (edges != null) {
              edges.add(edge);
            }
            // mark it as queued
            queue.enqueue(sourceNode);
            // reverse the distance value
            layer.setInt(sourceNode, -j);
          }

        }
      }
      // check if we put further nodes to the queue
      // if not, we stop the search
      if (queue.isEmpty()) {
        // Ends the loop once every target and its shortest-path predecessors have been processed.
        remainingTargets = false;
      }
    }
  }

  /**
   * Computes a pair of paths from s to t. After a first shortest path search, the edge costs are
   * reweighted with the computed distances, the edges of the first shortest path are reversed and
   * a second shortest path search is performed.
   * <p/>
   * The computation is performed on a copy of the passed graph.
   * @param g the graph considered
   * @param s the node which is the start node of the paths
   * @param t the node which is the target node of the paths
   * @param directed whether to follow the direction of edges
   * @param labels the cost values assigned to the edges
   * @return two paths in a EdgeList array (which is an array of size 2 in fact),
   * or null if no path was found.
   */
  public static final EdgeList[] shortestPair(
      Graph g,
      Node s,
      Node t,
      boolean directed,
      IDataProvider labels)
  {

    // The search runs on a copy, so reversing and adding edges never touches the caller's graph.
    PathSearchGraph pathG = new PathSearchGraph(g);
    IEdgeMap clonedCosts = Maps.createHashedEdgeMap();
    pathG.copyEdgeData(pathG.getEdgeCursor(), labels, clonedCosts);

    // Nodes and edges are mapped to the copy before the search and back to originals afterwards.
    EdgeList[] oneShortestPairResult = computeShortestPair(pathG, pathG.getCopiedNode(s),
        pathG.getCopiedNode(t), directed, clonedCosts);
    if (oneShortestPairResult != null) {
      return new EdgeList[]{pathG.getOriginalEdges(oneShortestPairResult[0]),
          pathG.getOriginalEdges(oneShortestPairResult[1])};
    }
    return null;
  }

  private static EdgeList[] computeShortestPair(
      Graph g,
      Node s,
      Node t,
      boolean directed,
      IDataProvider edgeCosts)
  {

    //stores the backwards inserted edges
    EdgeList backEdges = new EdgeList();

    IEdgeMap c = Maps.createHashedEdgeMap();
    IEdgeMap sForbidden = null;
    // handle undirected as if directed
    if (!directed) {
      // maps each backward edge to its original edge
      sForbidden = Maps.createHashedEdgeMap();

      //insert backwards edges iteratively to represent undirectedness.
      IEdgeCursor ec = g.getEdgeCursor();
      // Counts down the original edges so that the back edges created inside the loop are not
      // visited again.
      for (int mm = g.edgeCount(); mm > 0; --mm) {
        Edge edge = ec.edge();
        c.setDouble(edge, edgeCosts.getDouble(edge));

        //create the backward edge
        Edge backEdge = g.createEdge(edge.target(), edge.source());

        // Records the original of each back edge, so paths through it can be reported as the
        // original edge.
        sForbidden.set(backEdge, edge);
        backEdges.add(backEdge);
        //set the cost to the backward edge equals its twin
        c.setDouble(backEdge, edgeCosts.getDouble(edge));
        ec.next();
      }
      //reassign to cloned objects
      edgeCosts = c;
      c = Maps.createHashedEdgeMap();
    }

    INodeMap distance = Maps.createHashedNodeMap();
    INodeMap backtrack = Maps.createHashedNodeMap();

    // The graph is treated as directed from here on. Back edges stand in for the undirected
    // direction.
    singleSource(g, s, true, edgeCosts, distance, backtrack);

    // Without a first path there can be no pair. The back edges are removed so the graph keeps its
    // shape.
    if (backtrack.get(t) == null) {
      // there is no path, so remove the backward edges again
      for (IEdgeCursor ec = backEdges.edges(); ec.ok(); ec.next()) {
        g.removeEdge(ec.edge());
      }
      return null;
    }

    // reweight the edges with the computed distances and hide the edges into s
    LayoutGraphHider h = new LayoutGraphHider(g);
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      double w = distance.getDouble(edge.source());
      double w1 = distance.getDouble(edge.target());
      // Reduced cost c - d(target) + d(source) is 0 along the first path and never negative on
      // edges reachable from s. Example: c = 3, d(source) = 2, d(target) = 5 gives 0.
      double biweight = edgeCosts.getDouble(edge) - w1 + w;
      c.setDouble(edge, biweight);
      // Edges into s are hidden so that the second search cannot route back through s.
      if (edge.target() == s) {
        h.hide(edge);
      }
    }

    // marks the reversed edges with 1 and those that are also on the second path with 2
    IEdgeMap reversedMarks = Maps.createHashedEdgeMap();

    // reverse all edges of the first shortest path
    EdgeList rv = constructEdgePath(s, t, backtrack);
    for (IEdgeCursor ec = rv.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // After reversal, the second path may cancel parts of the first by running along these edges
      // backwards.
      g.reverseEdge(edge);
      reversedMarks.setInt(edge, 1);
    }
    // now seek again for a shortest path with the reweighted costs
    INodeMap secondBacktrack = Maps.createHashedNodeMap();
    singleSource(g, s, true, c, Maps.createHashedNodeMap(), secondBacktrack);

    //here we got the answer
    EdgeList[] shortestPair = null;
    if (secondBacktrack.get(t) != null) {
      for (IEdgeCursor ec = constructEdgePath(s, t, secondBacktrack).edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // Mark 2 flags first-path edges that the second path also uses in reverse. buildPairPath
        // switches predecessor maps at those edges.
        if (reversedMarks.getInt(edge) == 1) {
          reversedMarks.setInt(edge, 2);
        }
      }
      shortestPair = new EdgeList[2];
      // The two paths are built by swapping which predecessor map leads. Each switch happens at an
      // edge marked 2.
      shortestPair[0] = buildPairPath(g, s, t, secondBacktrack, backtrack, reversedMarks, sForbidden);
      shortestPair[1] = buildPairPath(g, s, t, backtrack, secondBacktrack, reversedMarks, sForbidden);
    }

    // Hidden edges must be restored before reversal is undone, because the loop below only sees
    // visible edges.
    h.unhideAll();

    // restore the direction of the reversed edges
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Any nonzero mark means the edge was reversed above, whether or not the second path used
      // it.
      if (reversedMarks.getInt(edge) != 0) {
        g.reverseEdge(edge);
      }
    }
    // remove the backward edges
    for (IEdgeCursor ec = backEdges.edges(); ec.ok(); ec.next()) {
      g.removeEdge(ec.edge());
    }
    return shortestPair;
  }

  private static EdgeList buildPairPath(Graph g,
                                        Node s,
                                        Node t,
                                        INodeMap bt,
                                        INodeMap dt,
                                        IDataProvider cost,
                                        IDataProvider inverter)
  {
    //backtrack
    EdgeList rk = new EdgeList();
    Edge e = (Edge) bt.get(t);
    rk.push(resolveEdge(e, inverter));
    // Follows predecessors from t back to s. Every edge reached is assumed to have one, so a
    // missing entry would stop with an exception.
    for (Node tip = e.opposite(t); tip != s; ) {
      //take the predecessor
      e = (Edge) bt.get(tip);
      if (cost.getInt(e) == 2) {
        // the edge is used by both paths, so continue with the other predecessor mapping
        INodeMap inter = bt;
        // Swapping the maps makes the walk leave the shared stretch and follow the other path's
        // predecessors from this node on.
        bt = dt;
        dt = inter;
        e = (Edge) bt.get(tip);
      }
      rk.push(resolveEdge(e, inverter));
      tip = e.opposite(tip);
    }
    return rk;
  }

  private static Edge resolveEdge(Edge e, IDataProvider inverter)
  {
    // A null inverter means directed mode, where no back edges exist and every edge is its own
    // original.
    if (inverter != null) {
      Edge original = (Edge) inverter.get(e);
      if (original != null) {
        return original;
      }
    }
    return e;
  }
}
