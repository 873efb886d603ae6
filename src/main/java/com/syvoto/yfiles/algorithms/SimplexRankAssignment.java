package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Assigns a rank to the nodes of a directed graph that fulfills certain
 * constraints while minimizing the sum of weighted edge lengths.
 * For two nodes u and v the rank difference must be greater than or equal
 * to the distance given by the corresponding edge, if there is an edge.
 * <p>
 * More formally the following term has to be minimized:<br/>
 * &sum;<sub>edge e=(u,v)</sub> (Rank(v) - Rank(u))cost(e).<br/>
 * subject to:<br/>
 * Rank(v) - Rank(u) &gt;= length(e)<br/>
 * and<br/>
 * Rank(v) &gt;= 0<br/>
 * for each  node u.
 * </p>
 * <p>
 * This class implements the network simplex algorithm on a spanning tree
 * of tight edges.
 * </p>
 * <a id="AssignRanks(Graph, INodeMap, IDataProvider,IDataProvider)"></a>
 * <p>
 * Additionally an initial ranking can be passed via one of the several provided
 * <code>assignRanks()</code> methods.
 * </p>
 * <p>
 * Moreover, in order to force the algorithm to take a certain tight tree in the
 * resulting spanning tree, the tree edges can be marked using an <code>IDataProvider</code>
 * where the values for the edge correspond with true (tree edge) and false (otherwise).
 * The node where the search of the spanning tree will start can be passed with the
 * <code>rootNode</code> parameter. If no tree edges are passed explicitly, the spanning
 * tree is built from tight edges.
 * </p>
 * <p>
 * Additionally <code>assignRanksWithCosts(Graph, INodeMap, IDataProvider, IDataProvider, IDataProvider, Node, boolean)</code>
 * allows to tell the algorithm if the passed node map contains valid ranks.
 * </p>
 */
class SimplexRankAssignment {
  /**
   * Assigns a rank to each node (within the guidelines given above).
   * @param graph the graph
   * @param ranks the resulting ranks
   * @param edgeCosts the cost per unit length of each edge, if <code>null</code>
   * all costs are assumed to be one.
   * (the resulting ranks will differ since the simplex computes only one of the
   * possible minimal solutions w.r.t. cycle directions).
   * @param edgeDistances the minimal length of each edge, if <code>null</code>
   * all lengths are assumed to be one.
   * @return the number of different ranks assigned.
   */
  public int assignRanks(Graph graph, INodeMap ranks, IDataProvider edgeCosts, IDataProvider edgeDistances) {
    return assignRanksFull(graph, ranks, edgeCosts, edgeDistances, null, null, false, Long.MAX_VALUE);
  }

  /**
   * Same as {@link #assignRanks(Graph, INodeMap, IDataProvider, IDataProvider) assignRanks(Graph, INodeMap, IDataProvider,IDataProvider)},
   * but stops as soon as the time limit is reached (roughly). The result
   * might not be optimal w.r.t. edge cost.
   * @param graph the graph
   * @param ranks the resulting ranks
   * @param edgeCosts weighted cost per unit distance (the resulting ranks will differ since
   * the simplex computes only one of the
   * possible minimal solutions w.r.t. cycle directions).
   * @param edgeDistances minimal edge lengths
   * @param timeLimit the maximum amount of time to spend in finding optimal ranks
   * @return the number of different ranks assigned
   */
  public int assignRanksWithTimeLimit(Graph graph, INodeMap ranks, IDataProvider edgeCosts, IDataProvider edgeDistances, long timeLimit) {
    return assignRanksFull(graph, ranks, edgeCosts, edgeDistances, null, null, false, timeLimit);
  }

  /**
   * Assigns the ranks to the nodes of <code>graph</code>. Here a valid spanning
   * tree can be provided by the user and later used as starting point for the simplex algorithm.
   * Also an initial solution can be specified with the sames constraints
   * as described
   * <b><a href="#AssignRanks(Graph, INodeMap, IDataProvider, IDataProvider)">above</a></b>.
   * In this case the
   * parameter <code>useMapRanks</code> is set to <code>true</code>.
   * Additionally the edge costs are specified via <code>edgeCosts</code> and
   * <code>edgeDistances</code> where the cost for an edge is calculated similar to the
   * costs for the whole solution.
   * (cost(e)=length(e)costRate(e), edge length as described
   * <b><a href="#AssignRanks(Graph, INodeMap, IDataProvider ,IDataProvider)">above</a></b>)
   * @param graph The graph
   * @param ranks A map that shall receive the node ranks
   * @param edgeCosts The cost of increasing the length of a particular edge by one unit
   * @param edgeDistances An input data provider that provides the minimal distance of
   * nodes connected by an edge
   * @param isTreeEdge If non-null, specifies which edges shall be used as tree edges
   * in the first tight tree computed before running the simplex algorithm
   * Note that this must be a valid tight tree with respect to a valid
   * ranking; the caller is responsible for ensuring this.
   * If given, this imposes constraints on both the <code>root</code> node
   * and the <code>useMapRanks</code> flag.
   * @param root the root node to start the search for a spanning tree.
   * @param useMapRanks if set to true, the map representing the ranks will
   * be used as initial ranks. Otherwise a topological order is
   * computed first.
   * @return the number of different ranks assigned
   */
  public int assignRanksWithCosts(Graph graph, INodeMap ranks, IDataProvider edgeCosts, IDataProvider edgeDistances, IDataProvider isTreeEdge, Node root, boolean useMapRanks) {
    return assignRanksFull(graph, ranks, edgeCosts, edgeDistances, isTreeEdge, root, useMapRanks, Long.MAX_VALUE);
  }

  /**
   * The most general variant of the assignRanks() methods.
   * <p>
   * Additionally
   * <bl>
   * <li><code>timeLimit</code> specifies the limit in milliseconds after which the
   * simplex algorithm should be aborted and return the current assignment.</li>
   * <li><code>isTreeEdge</code> tells the algorithm if its first step which looks
   * for a spanning tree should be skipped or not.</li>
   * <li><code>rootNode</code> specifies where the
   * search for a spanning tree starts. The following must hold:
   * <br/>if
   * <table border="0" cellspacing="0" cellpadding="1" >
   *   <tr><td><code>isTreeEdge != null then useMapRanks = true</code></td></tr>
   * </table>
   * </li>
   * <li><code>useMapRanks</code> if set to <code>true</code>, the map representing
   * the ranks will
   * be used as initial ranks. Otherwise a topological order is
   * computed first.
   * </li>
   * </bl>
   * @see #assignRanksWithCosts(Graph, INodeMap, IDataProvider, IDataProvider, IDataProvider, Node, boolean)
   */
  public int assignRanksFull(Graph graph, INodeMap ranks, IDataProvider edgeCosts, IDataProvider edgeDistances, IDataProvider isTreeEdge, Node root, boolean useMapRanks, long timeLimit) {
    // The empty graph yields 0 ranks, and a single node gets rank 0 and one rank, before any
    // arrays are built.
    if (graph.nodeCount() < 1) return 0;
    if (graph.nodeCount() == 1) {
      ranks.setInt(graph.firstNode(), 0);
      return 1;
    }

    long startTime = System.currentTimeMillis();

    this.graph = graph;

    initialize(ranks, edgeCosts, edgeDistances, useMapRanks, root, isTreeEdge, timeLimit, startTime);

    Edge leaving;
    if (System.currentTimeMillis() - startTime < timeLimit) {
      // Time is checked only after a complete pivot, so the limit can be overrun by one step.
      while ((leaving = nextNegativeCutEdge()) != null) {
        Edge entering = findEnteringEdge(leaving);
        exchangeTreeEdge(leaving, entering);

        if (System.currentTimeMillis() - startTime >= timeLimit) {
          break;
        }
      }
    }

    // Example: final ranks -2 to 3 are shifted to 0 to 5, and 6 is returned.
    int max = normalizeRanks();
    // fill node map with assignments
    INodeCursor nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      ranks.setInt(nodes.node(), nodeRanks[nodes.node().index()]);
      nodes.next();
    }

    return max;
  }

  private final void initialize(INodeMap ranks, IDataProvider edgeCosts, IDataProvider edgeDistances,
                                boolean initialRanksProvided, Node root, IDataProvider isTreeEdge,
                                long timeLimit, long startTime) {
    nodeCount = graph.nodeCount();
    edgeCount = graph.edgeCount();

    // prepare
    edgeWeights = new int[edgeCount];
    if (edgeCosts != null) {
      IEdgeCursor edges = graph.getEdgeCursor();
      while (edges.ok()) {
        Edge edge = edges.edge();
        edgeWeights[edge.index()] = edgeCosts.getInt(edge);
        edges.next();
      }
    } else {
      // use default: unit cost
      for (int i = 0; i < edgeWeights.length; i++) {
        edgeWeights[i] = 1;
      }
    }

    minLengths = new int[edgeCount];
    if (edgeDistances != null) {
      IEdgeCursor edges = graph.getEdgeCursor();
      while (edges.ok()) {
        Edge edge = edges.edge();
        minLengths[edge.index()] = edgeDistances.getInt(edge);
        edges.next();
      }
    } else {
      // use default edge distance: consecutive ranks
      for (int i = 0; i < edgeWeights.length; i++) {
        minLengths[i] = 1;
      }
    }

    nodeRanks = new int[nodeCount];
    if (initialRanksProvided) {
      INodeCursor nodes = graph.getNodeCursor();
      while (nodes.ok()) {
        Node node = nodes.node();
        nodeRanks[node.index()] = ranks.getInt(node);
        nodes.next();
      }
    } else computeInitialRanks();

    postOrder = new int[nodeCount];
    lowNumber = new int[nodeCount];
    treeDepth = new int[nodeCount];
    parentEdges = new Edge[nodeCount];
    cutValues = new int[edgeCount];
    // in most cases  the total capacity of any induced partition will not exceed the 32 bit range
    cutValuesWide = exceedsIntRange() ? new int[edgeCount] : null;

    treeEdgeList = new List();

    if (root == null) {
      this.root = graph.getNodeCursor().node();
    } else this.root = root;

    // Each edge gets two cells because a cell can be in only one list at a time. treeCells go into
    // the child list of the parent node, listCells into treeEdgeList.
    treeCells = new ListCell[edgeCount];
    listCells = new ListCell[edgeCount];
    IEdgeCursor edges = graph.getEdgeCursor();
    while (edges.ok()) {
      Edge edge = edges.edge();
      int id = edge.index();
      treeCells[id] = new ListCell(id, edge);
      listCells[id] = new ListCell(id, edge);
      edges.next();
    }

    childEdgeLists = new List[nodeCount];
    for (int i = 0; i < childEdgeLists.length; i++) {
      childEdgeLists[i] = new List();
    }

    treeEdgeMarks = new boolean[edgeCount];
    // if the user has passed tree edge we will take these
    if (isTreeEdge != null) {
      IEdgeCursor e = graph.getEdgeCursor();
      while (e.ok()) {
        Edge edge = e.edge();
        if (isTreeEdge.getBool(edge)) {
          treeEdgeMarks[edge.index()] = true;
        }
        e.next();
      }
    } else {
      markTightEdges(timeLimit);
    }

    buildTightTree();

    // initialize cursor to first tree edge for search
    searchCursor = treeEdgeList.first;

    // initialize global buffers used in ranking purpose
    directionFlags = new boolean[edgeCount];
    visitState = new int[nodeCount];
    offsets = new int[nodeCount];

    sourceIndices = new int[edgeCount];
    targetIndices = new int[edgeCount];
    edgeArray = graph.getEdgeArray();
    for (int i = 0; i < edgeCount; i++) {
      Edge edge = edgeArray[i];
      sourceIndices[i] = edge.source().index();
      targetIndices[i] = edge.target().index();
    }

    pathBuffer = new ArrayList<Edge>(nodeCount);
    pathEdges = new ArrayList<Edge>(nodeCount);

    stack = new int[nodeCount];
    // If the limit is already used up, cut values stay zero. The elapsed-time check before the
    // pivot loop then fails as well, as long as the clock does not step back, so these values are
    // never read.
    if (timeLimit - System.currentTimeMillis() + startTime > 0) {
      computeCutValues();
    }
  }

  /**
   * Determines, whether the running sum of the edge weights exceeds the 32 bit range.
   */
  private final boolean exceedsIntRange() {
    int totalLength = 0;
    for (int i = 0; i < edgeWeights.length; i++) {
      // Example: two weights of 2^30 add up to 2^31, which wraps to a negative int, so the wide
      // representation is chosen.
      totalLength += edgeWeights[i];
      // a negative sum indicates an overflow
      if (totalLength < 0)
        return true;
    }
    return false;
  }

  /**
   * Computes an initial ranking. To ensure feasibility during the algorithm we
   * must make sure that node ranks are computed such that
   * <br/>
   * <code>Rank(v) - Lb(u,v) &gt;= Rank(u) for all edges (u,v)</code>
   */
  private final void computeInitialRanks() {
    // process the nodes in topological order
    INodeCursor sortedNodes = NodeOrders.topological(graph).nodes();
    while (sortedNodes.ok()) {
      Node source = sortedNodes.node();
      int sourceRank = nodeRanks[source.index()];
      IEdgeCursor out = source.getOutEdgeCursor();
      while (out.ok()) {
        Edge edge = out.edge();
        // Each node is final when it is reached, because all its predecessors come earlier in
        // topological order. Ranks start at zero from the fresh array. Example: rank(u) 3 and
        // length 2 lift v to at least 5.
        if (sourceRank + minLengths[edge.index()] > nodeRanks[edge.target().index()]) {
          nodeRanks[edge.target().index()] = sourceRank + minLengths[edge.index()];
        }
        out.next();
      }
      sortedNodes.next();
    }
  }

  /** 
   * Runs the tight tree heuristic and marks the tight edges found by a depth
   * first search from the root as tree edges.
   */
  private final void markTightEdges(long timeLimit) {
    new TightTreeHeuristic().growTightTree(graph, nodeRanks, minLengths, timeLimit);

    // depth first search in node order with fast backtracking
    ArrayList<Node> searchList = new ArrayList<Node>();
    searchList.add(root);
  
    boolean[] isVisited = new boolean[nodeCount];
  
    IEdgeCursor[] adjCursor = new IEdgeCursor[nodeCount];
    // create edge relations
    INodeCursor allNodes = graph.getNodeCursor();
    while (allNodes.ok()) {
      Node node = allNodes.node();
      adjCursor[node.index()] = node.getEdgeCursor();
      allNodes.next();
    }
  
    // find edges 
    while (!searchList.isEmpty()) {
      Node node = searchList.get(searchList.size() - 1);
      isVisited[node.index()] = true;
      
      IEdgeCursor edges = adjCursor[node.index()];
  
      while (edges.ok()) {
        Edge edge = edges.edge();
        Node opposite = edge.opposite(node);
        if (!isVisited[opposite.index()]) {
          int slack = nodeRanks[edge.target().index()] - nodeRanks[edge.source().index()] - minLengths[edge.index()];
          // Only edges whose rank difference equals their minimal length are followed.
          if (slack == 0) {
          	
          	// mark tree edge
            treeEdgeMarks[edge.index()] = true;

            searchList.add(opposite);
            break;
          }
        }
        edges.next();
      }

      // A node is popped only when its scan ended without pushing a child.
      if (searchList.get(searchList.size() - 1) == node)
        searchList.remove(searchList.size() - 1);
    }
  }

  /**
   * Constructs the spanning tree by a depth first search from
   * the root using marked tree edges only.
   */
  private final void buildTightTree() {
    // depth first search in node order with fast backtracking
    ArrayList<Node> searchList = new ArrayList<Node>();
    searchList.add(root);
  
    boolean[] isVisited = new boolean[nodeCount];
  
    IEdgeCursor[] adjCursor = new IEdgeCursor[nodeCount];
    // create edge relations
    INodeCursor allNodes = graph.getNodeCursor();
    while (allNodes.ok()) {
      Node node = allNodes.node();
      adjCursor[node.index()] = node.getEdgeCursor();
      allNodes.next();
    }
  
    // find edge that is visited first 
    while (!searchList.isEmpty()) {
      Node node = searchList.get(searchList.size() - 1);
      isVisited[node.index()] = true;
      
      IEdgeCursor edges = adjCursor[node.index()];
  
      while (edges.ok()) {
        Edge edge = edges.edge();
        Node opposite = edge.opposite(node);
        if (!isVisited[opposite.index()]) {
          // A marked edge to an already visited node is skipped, so the child lists always form a
          // tree. The root keeps a null parent edge.
          if (treeEdgeMarks[edge.index()]) {
            ListCell cell = treeCells[edge.index()];
            cell.oppositeId = opposite.index();
            childEdgeLists[node.index()].addLastCell(cell);

            parentEdges[opposite.index()] = edge;

            // add first tree edge to tree list
            treeEdgeList.addLastCell(listCells[edge.index()]);

            searchList.add(opposite);
            break;
          }
        }
        edges.next();
      }

      if (searchList.get(searchList.size() - 1) == node)
        searchList.remove(searchList.size() - 1);
    }
  
  
  }

  /**
   * Computes the cut values for all tree edges.
   */
  private final void computeCutValues() {
    // compute post order numbers, low numbers and depths of the tree
    updateSubtree(root, null, 1, 0);

    /*
     * The priority of a node decreases with its depth in the tree, so the
     * deepest nodes are removed first.
     */
    int maxHeight = graph.nodeCount();
    ArrayIntNodePQ pq = new ArrayIntNodePQ(graph, maxHeight + 1);
    INodeCursor allNodes = graph.getNodeCursor();
    while (allNodes.ok()) {
      Node node = allNodes.node();
      // Example: with 10 nodes, a node at depth 3 gets priority 7 and the root gets 10, so
      // removeMin yields the deepest nodes first.
      pq.add(node, maxHeight - treeDepth[node.index()]);
      allNodes.next();
    }

    /*
     * Processing the nodes from the deepest to the root ensures that the cut
     * values of all child tree edges of a node are known when the cut value
     * of its parent edge is computed.
     */
    while (!pq.isEmpty()) {
      Node minNode = pq.removeMin();
      updateCutValue(minNode);
    }
    pq.dispose();
  }

  /**
   * Updates the cut value for the given node.
   * This cut value is stored at the parent edge of the node.
   * For a precise description of the cut value
   * refer to {@link #computeCutValues()}.
   * </p>
   * This method requires updateSubtree() to be called before, which initializes
   * treeDepth[]  with correct values.
   * @param node a node which is not the root.
   */
  private final void updateCutValue(Node node) {
    if (node == root) return;
    Edge edge = parentEdges[node.index()];
    // The parent edge starts with its own weight. Every other incident edge adds its weight when
    // it crosses the cut like the parent edge and subtracts it otherwise. A child tree edge
    // contributes weight minus cut value, negated when opposite, which folds in the child's whole
    // subtree. Child cut values must therefore be computed first.
    int keyPartition1Value = edgeWeights[edge.index()];

    // high part of the value if the wide representation is used
    int keyPartition1ValueHigh = 0;
    CarryResult tmp = new CarryResult();
    // The narrow branch sums plain ints. The wide branch does the same arithmetic on high/low
    // pairs.
    if (cutValuesWide == null) {
      IEdgeCursor edges = node.getEdgeCursor();
      while (edges.ok()) {
        Edge e = edges.edge();
        int id = e.index();
        if (treeEdgeMarks[id]) {
          // these parts will be simplified: note the
          // sign of each edge is different
          // and must be turned if u is not source of an edge in the tree
          if (e == edge) {
            // edge to parent will be ignored
          } else {
            if (isOppositeOrientation(e, edge)) {
              keyPartition1Value += cutValues[id] - edgeWeights[id];
            } else {
              keyPartition1Value += edgeWeights[id] - cutValues[id];
            }
          }
        // otherwise it is not a tree edge and will be directed according
        // to the position of u in the tree
        }
        // we know that u is connected to this edge
        else if (isOppositeOrientation(edge, e)) {
          keyPartition1Value -= edgeWeights[id];
        } else {
          keyPartition1Value += edgeWeights[id];
        }
        edges.next();
      }
    } else {
      IEdgeCursor edges = node.getEdgeCursor();
      while (edges.ok()) {
        Edge e = edges.edge();
        int id = e.index();
        if (treeEdgeMarks[id]) {
          // these parts will be simplified: note the
          // sign of each edge is different
          // and must be turned if u is not source of an edge in the tree
          if (e == edge) {
            // edge to parent will be ignored
          } else {
            if (isOppositeOrientation(e, edge)) {
              subtractWithCarry(cutValuesWide[id], cutValues[id], 0, edgeWeights[id], tmp);
              addWithCarry(keyPartition1ValueHigh, keyPartition1Value, tmp.high, tmp.low, tmp);
            } else {
              subtractWithCarry(0, edgeWeights[id], cutValuesWide[id], cutValues[id], tmp);
              addWithCarry(keyPartition1ValueHigh, keyPartition1Value, tmp.high, tmp.low, tmp);
            }
            keyPartition1ValueHigh = tmp.high;
            keyPartition1Value = tmp.low;
          }
          // otherwise it is not a tree edge and will be directed according
          // to the position of u in the tree
        }
        // we know that u is connected to this edge
        else if (isOppositeOrientation(edge, e)) {
          subtractWithCarry(keyPartition1ValueHigh, keyPartition1Value, 0, edgeWeights[id], tmp);
          keyPartition1ValueHigh = tmp.high;
          keyPartition1Value = tmp.low;
        } else {
          addWithCarry(keyPartition1ValueHigh, keyPartition1Value, 0, edgeWeights[id], tmp);
          keyPartition1ValueHigh = tmp.high;
          keyPartition1Value = tmp.low;
        }
        edges.next();
      }
    }
    cutValues[edge.index()] = keyPartition1Value;
    if (cutValuesWide != null) {
      cutValuesWide[edge.index()] = keyPartition1ValueHigh;
    }

  }

  /**
   * Checks whether one of the edges starts where the other one ends.
   */
  private final boolean isOppositeOrientation(Edge e1, Edge e2) {
    // For two edges sharing a node this is true when one enters that node and the other leaves it.
    // Such edges cross a cut around the node in opposite directions.
    return e1.source() == e2.target() || e1.target() == e2.source();
  }

  /**
   * Traverses the subtree rooted at <code>from</code>. The ranks of <code>parent</code>
   * and all nodes below it are shifted such that the parent tree edge of
   * <code>parent</code> becomes tight. During the traversal the post order numbers,
   * the low numbers (the smallest post order number in each subtree) and the tree
   * depths are recomputed.
   * @param from the node to begin the search from
   * @param parent the node whose parent edge shall become tight, or <code>null</code>
   * if no ranks need to be shifted
   * @param current the first post order number to assign
   * @param depth the depth of <code>from</code> in the tree (e.g. root has depth zero)
   */
  private final void updateSubtree(Node from, Node parent, int current, int depth) {
    propagateSubtree(from, parent, current, depth);
  }

  /**
   * Iterative depth first traversal performing the work of updateSubtree().
   */
  private final void propagateSubtree(Node from, Node parent, int post, int depth) {
    int pos = 0;
    int mostParentIndex = (parent == null) ? -1 : parent.index();

    // start dfs search
    int solRoot = from.index();
    stack[pos] = solRoot;
    offsets[solRoot] = 0;

    int[] minLen = minLengths;
    List[] childList = childEdgeLists;
    int[] ranks = nodeRanks;
    Edge[] parents = parentEdges;
    int[] nodeStates = visitState;
    int[] lowNumbers = lowNumber;
    int[] depths = treeDepth;
    int[] posOrder = postOrder;
    int[] sourceIdx = sourceIndices;
    int[] targetIdx = targetIndices;
    // the dfs stack is filled with all children to visit
    while (pos >= 0) {
      int currentIndex = stack[pos];

      // visitState is never reset. Each traversal increments a node twice, on entry and after its
      // children, so an even value means "not yet entered" in every traversal.
      if (nodeStates[currentIndex] % 2 == 0) {
        // node is visited first

        // apply current offset to the rank!
        int currentOffset = offsets[currentIndex];

        // update low number
        nodeStates[currentIndex]++; // visited state
        // The first node finished in this subtree takes the current counter value, so that value
        // is the subtree's low number.
        lowNumbers[currentIndex] = post; // initially
        depths[currentIndex] = depth;
        // parents[mostParentIndex] must already be the new tree edge. Example for the target case:
        // source rank 2, target rank 7, minimal length 1 gives offset 1 + 2 - 7 = -4. The target
        // moves to rank 3 and the edge becomes tight. All descendants get the same offset.
        if (currentIndex == mostParentIndex) {
          // apply the ranking difference to the whole subtree
          int parentId = parents[mostParentIndex].index();
          if (sourceIdx[parentId] == mostParentIndex) {
            currentOffset = -minLen[parentId] - ranks[sourceIdx[parentId]] + ranks[targetIdx[parentId]];
          } else {
            currentOffset = minLen[parentId] + ranks[sourceIdx[parentId]] - ranks[targetIdx[parentId]];
          }
        }

        ranks[currentIndex] += currentOffset;

        depth++;

        // put all opposites onto the stack
        ListCell cursor = childList[currentIndex].first;
        while (cursor != null) {
          int oppositeIndex = cursor.oppositeId;
          // pass update offset to each child in the tree
          offsets[oppositeIndex] = currentOffset;
          stack[++pos] = oppositeIndex;
          cursor = cursor.next;
        }

        // check children and update them step by step
        // (this is done by reading the children from the stack in the next iteration step)
      } else {
        // An odd state means every child pushed above this slot has been finished. The stack needs
        // at most nodeCount slots because each tree node is pushed once per traversal.
        nodeStates[currentIndex]++;
        {
          // we are finished with exploring children, so put a value
          // for postOrder and lowNumber
          // postOrder: the postfix order is obtained by counting the call number
          posOrder[currentIndex] = post++;

          // pop node -> this explores a new branch
          pos--;
          depth--;
        }
      }
    }
  }

  /**
   * Determines, whether <code>node</code> lies on the same side of the tree edge
   * <code>e</code> as the root.
   */
  private final boolean isLeavingSide(Edge e, Node node) {
    // The root has the largest post order number and is never inside a child's subtree. So this is
    // true exactly when node lies outside the subtree below e.
    return !isOnPathSide(e, node, root);
  }

  /**
   * Determines, whether exactly one of the nodes <code>source</code> and
   * <code>target</code> lies in the subtree below the tree edge <code>e</code>.
   * <p>
   * Note: requires postOrder, lowNumber.
   * </p>
   */
  private final boolean isOnPathSide(Edge e, Node source, Node target) {

    int sourceIndex = source.index();
    int targetIndex = target.index();
    int eSource = 0;
    int eTarget = 0;

    if (postOrder[e.target().index()] > postOrder[e.source().index()]) {
      eSource = postOrder[e.source().index()];
      eTarget = lowNumber[e.source().index()];
    } else {
      eSource = postOrder[e.target().index()];
      eTarget = lowNumber[e.target().index()];
    }
    int sNode = postOrder[sourceIndex];
    int sRoot = postOrder[targetIndex];

    // check if the range of post order numbering in the
    // subtree includes exactly one of both nodes
    if (eTarget <= sNode && eTarget <= sRoot && eSource >= sNode && eSource >= sRoot) {
      return false;
    } else if (eTarget <= sNode && eSource >= sNode) {
      return true;
    } else return eTarget <= sRoot && eSource >= sRoot;

  }

  /**
   * Finds the lowest common ancestor of the nodes <code>from</code> and <code>to</code>
   * in the spanning tree. Besides the lowest common ancestor, the method collects the
   * tree edges of the cycle through both nodes in <code>cycleEdges</code>: first the
   * path from <code>from</code> up to the ancestor, then the path from the ancestor down
   * to <code>to</code>. For each of these edges its orientation along the cycle is
   * stored in <code>orientations</code>.
   * @return the lowest common ancestor
   */
  private final Node findLowestCommonAncestor(Node from, Node to, ArrayList cycleEdges, boolean[] orientations) {
    int fromIdx = from.index();
    int toIdx = to.index();

    pathEdges.clear();

    // climb from the deeper node until both nodes have the same depth
    while (treeDepth[fromIdx] < treeDepth[toIdx]) {
      Edge parentEdge = parentEdges[toIdx];
      pathEdges.add(parentEdge);
      // On the to side, true marks an edge that does not end in to, i.e. one pointing up against
      // the downward walk. On the from side, true marks an edge that does not start at from.
      orientations[parentEdge.index()] = parentEdge.target() != to;

      // carry one step to the next parent
      to = parentEdge.opposite(to);
      toIdx = to.index();
    }
    while (treeDepth[fromIdx] > treeDepth[toIdx]) {
      Edge pred = parentEdges[fromIdx];
      cycleEdges.add(pred);
      orientations[pred.index()] = pred.source() != from;

      // carry one step to the next parent
      from = pred.opposite(from);
      fromIdx = from.index();
    }

    // climb both nodes until they meet in the lowest common ancestor
    while (from != to) {
      Edge pred = parentEdges[fromIdx];
      cycleEdges.add(pred);
      orientations[pred.index()] = pred.source() != from;
      from = pred.opposite(from);
      fromIdx = from.index();

      Edge parentEdge = parentEdges[toIdx];
      pathEdges.add(parentEdge);
      orientations[parentEdge.index()] = parentEdge.target() != to;
      to = parentEdge.opposite(to);
      toIdx = to.index();
    }

    // append the path from the ancestor down to the second node
    for (int i = pathEdges.size() - 1; i >= 0; i--)
      cycleEdges.add(pathEdges.get(i));

    return from;
  }


  /**
   * Returns the next tree edge with negative cut value. The search is paused if
   * such an edge is found, so that the following call will proceed from
   * the position of the cursor.
   * @return the next tree edge with negative cut value or <code>null</code> if no
   * such edge exists
   */
  private final Edge nextNegativeCutEdge() {
    int[] cutVals = cutValues;
    int[] cutValsHigh = cutValuesWide;
    boolean wide = cutValsHigh != null;

    ListCell cursor = searchCursor;
    int visitedCells = 0;
    // At most nodeCount cells are checked, one more than the nodeCount - 1 edges of a spanning
    // tree. So each tree edge is tested once per call, starting after the edge returned last time
    // and wrapping at the end of the list.
    while (visitedCells++ < nodeCount) {
      if (cursor == null) {
        cursor = treeEdgeList.first;
      }
      // In wide mode only the high word is tested, since its sign is the sign of the whole 64-bit
      // value.
      if (!wide && cutVals[cursor.eId] < 0 ||
              wide && cutValsHigh[cursor.eId] < 0)
      // we have found the next leaving edge
      {
        Edge e = cursor.edge;
        searchCursor = cursor.next;
        return e;
      }
      cursor = cursor.next;
    }
    searchCursor = cursor;
    return null;
  }

  /**
   * Finds the edge that enters the spanning tree when the tree edge
   * <code>leaving</code> is removed. This is the edge with minimal slack
   * among the edges that cross the two partitions obtained by removing
   * <code>leaving</code> in the same direction as <code>leaving</code>.
   * @param leaving the leaving edge from the current tree
   * @return the entering edge
   */
  private final Edge findEnteringEdge(Edge leaving) {
    int minSlack = Integer.MAX_VALUE;
    int bestPos = -1;
    int from = leaving.source().index();
    int to = leaving.target().index();

    int toPos = postOrder[to];
    int subtreeHigh = 0;
    int subtreeLow = 0;

    // the subtree below the leaving edge is rooted at the endpoint with the smaller post order number
    if (postOrder[from] > postOrder[to]) {
      subtreeHigh = postOrder[to];
      subtreeLow = lowNumber[to];
    } else {
      subtreeHigh = postOrder[from];
      subtreeLow = lowNumber[from];
    }

    // check each edge satisfying all conditions
    int[] sourceIdx = sourceIndices;
    int[] targetIdx = targetIndices;
    int[] ranks = nodeRanks;
    int[] lens = minLengths;

    int count = edgeCount - 1;
    while (count >= 0) {
      int i = sourceIdx[count];
      int j = targetIdx[count];

      int slack = ranks[j] - ranks[i] - lens[count];

      // The partition test runs only for edges that would lower minSlack. Indices are scanned
      // downward with a strict comparison, so among equal slacks the highest index wins.
      if (minSlack > slack) {
        int fromPos = postOrder[i];
        int edgePos = postOrder[j];

        boolean targetInside = subtreeLow <= edgePos && subtreeHigh >= edgePos;
        boolean sourceInside = subtreeLow <= fromPos && subtreeHigh >= fromPos;
        // toInside tells whether leaving points into the subtree.
        boolean toInside = subtreeLow <= toPos && subtreeHigh >= toPos;

        // Only edges with exactly one end inside the subtree are accepted, and only if they cross
        // opposite to leaving. If leaving points into the subtree the candidate must point out of
        // it, and vice versa. leaving itself is therefore never chosen.
        if ((!targetInside || !sourceInside && !toInside) && (targetInside || sourceInside && toInside)) {
          bestPos = count;
          minSlack = slack;
        }
      }
      count--;
    }

    return edgeArray[bestPos];
  }

  /**
   * Replaces the tree edge <code>leaving</code> by the non-tree edge <code>ntEdge</code>.
   * The cut values of all tree edges on the cycle closed by <code>ntEdge</code> are
   * updated according to their orientation compared to the orientation of
   * <code>leaving</code>, the affected part of the tree is attached to its new parents,
   * and the ranks, post order numbers and low numbers are updated.
   * @param leaving the leaving edge
   * @param ntEdge the entering edge
   */
  private final void exchangeTreeEdge(Edge leaving, Edge ntEdge) {

    // update cutvalues on the two subpaths and adjust ranks
    pathBuffer.clear();

    int eLeaving = leaving.index();
    int eNew = ntEdge.index();
    Node source = ntEdge.source();
    Node target = ntEdge.target();

    Node lca = null;
    Node fromSubtree;
    // Post order and low numbers still describe the old tree here. If target lies on the root's
    // side of leaving, the source sits in the subtree cut off by leaving, so the cycle walk starts
    // at the source. The walk goes up to lca, down to the other end, and closes over ntEdge.
    // directionFlags marks every edge that points against this walk, ntEdge included.
    if (isLeavingSide(leaving, target)) {
      // check for edge direction to reorient cycle
      fromSubtree = source;
      directionFlags[eNew] = true;
      lca = findLowestCommonAncestor(source, target, pathBuffer, directionFlags);
    } else {
      // check for edge direction to reorient cycle
      fromSubtree = target;
      directionFlags[eNew] = false;
      lca = findLowestCommonAncestor(target, source, pathBuffer, directionFlags);
    }

    Edge pred = ntEdge;
    boolean traceFromLeaving = true;
    // This holds the cut value of leaving, not a slack. It is subtracted from cycle edges oriented
    // like leaving and added to the others. ntEdge then gets its negation or the value itself by
    // the same rule.
    int leavSlack = cutValues[eLeaving];
    int leavSlackHigh = (cutValuesWide == null) ? 0 : cutValuesWide[eLeaving];
    boolean dirLeaving = directionFlags[eLeaving];

    int fromTrace = fromSubtree.index();

    CarryResult tmp = new CarryResult();
    if (cutValuesWide == null) {
      ListIterator<Edge> cycleIter = pathBuffer.listIterator();
      while (cycleIter.hasNext()) {
        Edge edge = cycleIter.next();
        int cycleId = edge.index();

        // update cutvalue with respect to the comparison to leaving
        if (directionFlags[cycleId] == dirLeaving) {
          cutValues[cycleId] -= leavSlack;
        } else cutValues[cycleId] += leavSlack;

        // leaving lies between fromSubtree and lca, so it comes up in the first half of
        // pathBuffer. Until it is reached, each node on the walk takes the previous cycle edge
        // (first ntEdge) as its new parent edge. The edge to its old parent becomes its child
        // edge, which hangs the cut-off part below ntEdge. leaving itself is only dropped from its
        // old child list.
        if (traceFromLeaving) {
          parentEdges[fromTrace] = pred;
          int parent = fromTrace;

          // switch to new parent -> fromSubtree <-> newFromSubtree
          fromSubtree = edge.opposite(fromSubtree);
          fromTrace = fromSubtree.index();

          // exchange edges in tree list if the path is still on the leaving side
          ListCell cell = treeCells[cycleId];
          // remove edge from its old parent
          childEdgeLists[fromTrace].removeCell(cell);
          if (edge == leaving) {
            // switch trace pointer to other side
            traceFromLeaving = false;
          } else {
            // add to new parent
            childEdgeLists[parent].addLastCell(cell);
            // prepare opposite node for entry
            cell.oppositeId = fromTrace;

            pred = edge;
          }
        }
      }
    } else
      // for wide case use additional carry operations
      {
      ListIterator<Edge> cycleIter = pathBuffer.listIterator();
      while (cycleIter.hasNext()) {
        Edge edge = cycleIter.next();
        int cycleId = edge.index();

        // update cutvalue with respect to the comparison to leaving
        if (directionFlags[cycleId] == dirLeaving) {
          subtractWithCarry(cutValuesWide[cycleId], cutValues[cycleId], leavSlackHigh, leavSlack, tmp);
        } else addWithCarry(cutValuesWide[cycleId], cutValues[cycleId], leavSlackHigh, leavSlack, tmp);

        cutValuesWide[cycleId] = tmp.high;
        cutValues[cycleId] = tmp.low;

        if (traceFromLeaving) {
          parentEdges[fromTrace] = pred;
          int parent = fromTrace;

          // switch to new parent -> fromSubtree <-> newFromSubtree
          fromSubtree = edge.opposite(fromSubtree);
          fromTrace = fromSubtree.index();

          // exchange edges in tree list if the path is still on the leaving side
          ListCell cell = treeCells[cycleId];
          // remove edge from its old parent
          childEdgeLists[fromTrace].removeCell(cell);
          if (edge == leaving) {
            // switch trace pointer to other side
            traceFromLeaving = false;
          } else {
            // add to new parent
            childEdgeLists[parent].addLastCell(cell);
            // prepare opposite node for entry
            cell.oppositeId = fromTrace;

            pred = edge;
          }
        }
      }
    }


    // now do the nt-edge itself
    if (cutValuesWide == null) {
      cutValues[eNew] = (directionFlags[eLeaving] == directionFlags[eNew]) ? -leavSlack : leavSlack;
    } else {
      if (directionFlags[eLeaving] == directionFlags[eNew]) {
        negateWithCarry(leavSlackHigh, leavSlack, tmp);
        cutValuesWide[eNew] = tmp.high;
        cutValues[eNew] = tmp.low;
      } else {
        cutValuesWide[eNew] = leavSlackHigh;
        cutValues[eNew] = leavSlack;
      }
    }

    // update tree structure
    treeEdgeMarks[eLeaving] = false;
    treeEdgeMarks[eNew] = true;

    treeEdgeList.removeCell(listCells[eLeaving]);
    treeEdgeList.addLastCell(listCells[eNew]);
    ListCell newCell = treeCells[eNew];

    // update the low number and the post order numbering
    int root = lca.index();
    // just check again to find the correct subtree
    if (isLeavingSide(leaving, source)) {
      // the new tree edge becomes a child edge of its source
      newCell.oppositeId = target.index();
      childEdgeLists[source.index()].addLastCell(newCell);

      // update low number starting at new subtree root
      updateSubtree(lca, target, lowNumber[root], treeDepth[root]);

    } else {
      // the new tree edge becomes a child edge of its target
      newCell.oppositeId = source.index();
      childEdgeLists[target.index()].addLastCell(newCell);

      // update low number starting at new subtree root
      updateSubtree(lca, source, lowNumber[root], treeDepth[root]);
    }
  }

  /**
   * Normalizes all rank values to ensure that the smallest rank is zero. This is
   * done by subtracting the minimum rank from all nodes.
   * @return the number of ranks, i.e. the maximum rank plus one
   */
  private final int normalizeRanks() {
    int minRank = Integer.MAX_VALUE;
    int maxRank = -Integer.MAX_VALUE;
    for (int i = nodeRanks.length - 1; i >= 0; i--) {
      int rank = nodeRanks[i];
      if (rank < minRank) minRank = rank;
      if (rank > maxRank) maxRank = rank;
    }

    if (minRank != 0) {
      for (int i = nodeRanks.length - 1; i >= 0; i--) {
        nodeRanks[i] -= minRank;
      }
      // update also maxRank value
      maxRank -= minRank;
    }

    return maxRank + 1;
  }

  /**
   * Checks the consistency of the tree.
   * Just for debugging.
   */
  private final void checkConsistency() {
    NodeList searchList = new NodeList();
    searchList.add(root);

    boolean consistent = true;

    boolean[] isVisited = new boolean[nodeCount];

    while (!searchList.isEmpty()) {
      Node parentNode = searchList.popNode();
      isVisited[parentNode.index()] = true;
      ListCell cell = childEdgeLists[parentNode.index()].first;
      while (cell != null) {
        Edge parentEdge = edgeArray[cell.eId];
        searchList.push(parentEdge.opposite(parentNode));

        if (parentEdges[parentEdge.opposite(parentNode).index()] != parentEdge) {
          consistent = false;
          System.out.println("Parent inconsistent");
        }
        if (!treeEdgeMarks[cell.eId]) {
          consistent = false;
          System.out.println("treeEdge mark inconsistent");
        }
        if (isVisited[parentEdge.opposite(parentNode).index()]) {
          consistent = false;
          System.out.println("Loop !");
        }
        int slack = nodeRanks[parentEdge.target().index()] - nodeRanks[parentEdge.source().index()] - minLengths[parentEdge.index()];
        if (slack != 0) {
          consistent = false;
          System.out.println("Slack int Tree != 0");
        }

        cell = cell.next;
      }
    }

    IEdgeCursor edges = graph.getEdgeCursor();
    while (edges.ok()) {
      Edge edge = edges.edge();
      int slack = (nodeRanks[edge.target().index()] - nodeRanks[edge.source().index()] - minLengths[edge.index()]);
      if (slack < 0) {
        consistent = false;
        System.out.println("Slack < 0");
      }
      edges.next();
    }
    for (int i = 0; i < nodeCount; i++) {
      if (!isVisited[i]) {
        consistent = false;
        System.out.println("Node not visited !");
      }
    }
    System.out.println("Conistent:" + consistent);
  }


  // inner classes that encapsulate functionality for easy updates as well as
  // static utility methods
  /**
   * A list of edge corresponding to the list of child adjacent edges in the tree
   */
  public static final class List {
    public ListCell first;
    public ListCell last;

    public final void addLastCell(ListCell newCell) {
      newCell.prev = null;
      newCell.next = null;
      if (last == null) {
        last = newCell;
        first = last;
        return;
      }

      last.next = newCell;
      newCell.prev = last;
      last = newCell;
    }

    // removes the given cell from the list using pointer updates
    public final void removeCell(ListCell cell) {
      // update last and first pointer if possible
      if (cell != first) {
        // cell must be in this list. Its own prev and next are left as they are. addLastCell
        // resets them, so a removed cell can be added to any list again.
        cell.prev.next = cell.next;
      } else first = cell.next;

      if (cell != last) {
        cell.next.prev = cell.prev;
        return;
      }
      last = cell.prev;
    }

    public final void clear() {
      first = null;
      last = null;
    }
  }

  /**
   * A cell in an edge list.
   */
  public static final class ListCell {
    // oppositeId stores the index of the child node when the cell is used
    // in a child edge list
    public ListCell next;
    public ListCell prev;
    public final int eId;// adjacent edge id
    public final Edge edge;
    public int oppositeId;

    public ListCell(int adjEdge, Edge edge) {
      this.eId = adjEdge;
      this.edge = edge;
    }
  }

  // internal record type for dealing with carry over in the high-bit of a 64-bit value
  private static final class CarryResult {
    public int high;
    public int low;
  }

  /**
   * Adds two values as 64 bit values: operands are low and high, the carry
   * is passed to high part of the current result.
   */
  private static final void addWithCarry(int highA, int lowA, int highB, int lowB, CarryResult result) {
    final int sum = lowA + lowB;
    // Bit 31 of this expression is the unsigned carry out of the low word. It is set when both
    // operands have bit 31, or when either has it and the sum lost it. The arithmetic shift
    // spreads that bit, so carry is 0 or -1. Example: lowA = -1 and lowB = 1 give sum 0 and carry
    // -1.
    int carry = ((lowA & lowB) | (lowA | lowB) & ~sum) >> 31;
    result.high = highA + highB - carry;
    result.low = sum;
  }

  /**
   * Subtracts two values as 64 bit values: operands are low and high, the carry
   * is passed to high part of the current result.
   */
  private static final void subtractWithCarry(int highA, int lowA, int highB, int lowB, CarryResult result) {
    int sub = lowA - lowB;
    // Bit 31 here is the unsigned borrow of lowA - lowB. It is set when lowB has bit 31 and lowA
    // lacks it, or when both agree in bit 31 and the difference has it. After the arithmetic shift
    // the borrow is 0 or -1, and it is added to the high part. Example: lowA = 0 and lowB =
    // 1 give sub -1 and carry -1.
    int carry = (((~lowA) & lowB) | ((~(lowA ^ lowB) & sub))) >> 31;
    result.high = (highA - highB + carry);
    result.low = sub;
  }

  /**
   * Negates a 64 bit value given by its high and low part.
   */
  private static final void negateWithCarry(int highA, int lowA, CarryResult result) {
    // Bit 31 of ~lowA & ~sumLow is set only when lowA is 0, where ~lowA is all ones and adding one
    // wraps to 0. So carry is -1 in that case and 0 otherwise.
    int sumLow = (~lowA) + 1; // carry
    int carry = (~lowA & ~sumLow) >> 31;
    int sumHigh = (~highA) - carry;
    result.high = sumHigh;
    result.low = sumLow;
  }

///////////////////////////////////////////////////////////////////////////////////////
  private Graph graph; // not null
  private int[] edgeWeights; // not null
  private int[] minLengths;
  private int[] nodeRanks; // not null
  private Node root; // not null
  private int[] postOrder; // not null
  private int[] lowNumber; // not null
  private Edge[] parentEdges; // not null
  private int[] treeDepth; // not null
  private List[] childEdgeLists; // not null
  private ListCell searchCursor; // not null

  private boolean[] treeEdgeMarks;
  private List treeEdgeList; // not null

  private int[] cutValues; // not null
  private int[] cutValuesWide;

  private int nodeCount;
  private int edgeCount;

  /**
   * Per edge, true means it points against the current cycle walk; only entries of the last cycle
   * are meaningful.
   */
  private boolean[] directionFlags;
  private int[] visitState;
  private int[] stack;
  private int[] offsets;
  private Edge[] edgeArray;
  private int[] sourceIndices;
  private int[] targetIndices;

  private ArrayList pathBuffer;
  private ArrayList pathEdges;

  private ListCell[] treeCells;
  private ListCell[] listCells;
}
