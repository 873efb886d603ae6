package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICloneable;

import java.util.Comparator;

/**
 * This class allows to find k-shortest path between two nodes.
 */
class KShortestPathFinder
{
   /**
    * Represents a node in the out-tree that is rooted at the sink of the particular calculation.
    */
  static class SidetrackNode implements ICloneable, Cloneable
  {
      SidetrackNode left;
      SidetrackNode right;
      int rank;
      Edge edge;

      /**
       * A heap of subpath deviations.
       */
      BinaryHeap heap;
      int heapSize;
      int nodeIndex;

      @Override
      public SidetrackNode clone()
      {
          try {
              return (SidetrackNode)super.clone();
          } catch (CloneNotSupportedException e) {
              throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
          }
      }
  }

    /**
     * Represents a partial path during the search.
     */
    static class PathLabel implements ICloneable, Cloneable
    {
      SidetrackNode tree;
      int index; // Gives the index of the edge within this.Tree.Heap that is needed to construct the subpath.
                    // A value of -1 indicates that this.Tree.Edge is the needed edge.
      PathLabel parent;
      double cost;

      /**
       * Clones this instance.
       */
      @Override
      public PathLabel clone() {
          try {
              return (PathLabel)super.clone();
          } catch (CloneNotSupportedException e) {
              throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
          }
      }
    }

  static class BinaryHeap
  {
    
    Object[] items;
    Comparator<Object> comparator;
    int count = 0;
    int capacity;
    
    BinaryHeap(int capacity, Comparator<Object> comparator)
    {
      this.items = new Object[capacity];
      this.comparator = comparator;
      this.capacity = capacity;
    }
    
    BinaryHeap(Object[] items, Comparator<Object> comparator)
    {
      this.items = items;
      this.comparator = comparator;
      this.count = items.length;
      for (int i = items.length/2 - 1; i >= 0; i--)
        siftDown(i);
    }
    
    void siftDown(int i)
    {
      Object tmp = items[i];
      int hole = i;
      int child = 2 * i + 1;
      
      int limit = count - 1;
      while (child < limit)
      {
        // The smaller of the two children is chosen, so the smaller cost rises toward the root.
        if (comparator.compare(items[child], items[child + 1]) > 0) {
          child++;
        }
        if (comparator.compare(tmp, items[child]) > 0) {
          items[hole] = items[child];
          hole = child;
          child = 2 * child + 1;
        } else {
          break;
        }
      }
      // This handles a last child that has no sibling to compare with.
      if (child == limit && comparator.compare(tmp, items[child]) > 0)
      {
        items[hole] = items[child];
        hole = child;
      }
      items[hole] = tmp;
    }
    
    void insert(Object item)
    {
      if (count == capacity) {
        // The capacity grows by twice its value, capped at 1024 per step. For example, 4 becomes
        // 12.
        int increment = Math.min(2 * capacity, 1024);
        capacity += increment;
        Object[] newItems = new Object[capacity];
        System.arraycopy(items, 0, newItems, 0, items.length);
        items = newItems;
      }
      
      int i = count;
      if (i > 0) 
      {
        int parent = (i - 1) / 2;
        while (comparator.compare(items[parent], item) > 0)
        {
          items[i] = items[parent];
          i = parent;
          if (i <= 0) 
            break; 
          parent = (i - 1) / 2;
        }
      }
      items[i] = item;
      count++;
    }
    
    Object poll()
    {
      // Precondition: the heap must not be empty. count would otherwise drop below zero.
      Object result = items[0];
      items[0] = items[--count];
      siftDown(0);
      return result;
    }
    
    boolean isEmpty()
    {
      return count == 0;
    }
    
    int size()
    {
      return count;
    }
    
    Object get(int index)
    {
      return items[index];
    }
  }
  
  /**
   * Calculates K shortest paths between two nodes. The returned paths are sorted
   * increasingly according to their cost metric.
   * @param graph The graph instance
   * @param weight The edge cost data provider
   * @param source The source node
   * @param target The target node
   * @param k The number of paths
   * @return a collection of paths (represented as path edges)
   */
    public YList collectPaths(Graph graph, IDataProvider weight, Node source, Node target, int k)
  {
    // collectPaths passes k twice, so at most k paths are produced: the first from initialize and
    // k-1 more from advance.
    YList result = new YList();
    KShortestPathCursor cursor =
        new com.syvoto.yfiles.algorithms.KShortestPathFinder.KShortestPathCursor(this, graph, weight,
                                                                                 source, target, k, k);
    // collect all paths delivered by the cursor.
    result.addAll(cursor);
    return result;
  }
  
  /**
   * Returns a cursor that enumerates at most k shortest paths one after another.
   */
    public ICursor openPathCursor(Graph graph, IDataProvider weight, Node source, Node target, int k)
  {
    // Here 31 only sizes the label array and candidate heap and turns on the deviation setup;
    // maxIndex = k is what limits advance.
    return new com.syvoto.yfiles.algorithms.KShortestPathFinder.KShortestPathCursor(this, graph, weight,
      source, target, 31, k);
  }
  
  static class KShortestPathCursor implements ICursor
  {
    
    Graph graph;
    IDataProvider provider;
    Node source;
    Node target;
    int k;
    int maxIndex;
    int returned = 0;
    
    PathLabel current;
    INodeMap treeEdges;
    INodeMap distances;
    BinaryHeap candidates;
    PathLabel[] labels;
    int labelCount;
    EdgeList currentPath;
    private final KShortestPathFinder finder;
    
    KShortestPathCursor(KShortestPathFinder finder, Graph graph, IDataProvider provider, Node source, Node target, int k, int maxIndex)
    {
      this.finder = finder;
      this.graph = graph;
      this.provider = provider;
      this.source = source;
      this.target = target;
      this.k = k;
      this.maxIndex = maxIndex;
      initialize();
    }
    
    @Override
    public boolean ok()
    {
      // currentPath is null once the paths run out, or from the start if source cannot reach
      // target.
      return currentPath!= null;
    }
    
    @Override
    public void next()
    {
      advance();
    }
    
    @Override
    public Object current()
    {
      return currentPath;
    }
    
    @Override
    public void prev()
    {
      throw new UnsupportedOperationException("prev() not supported");
    }
    
    @Override
    public void toFirst()
    {
      throw new UnsupportedOperationException("toFirst() not supported");
    }
    
    @Override
    public void toLast()
    {
      throw new UnsupportedOperationException("toLast() not supported");
    }
    
    @Override
    public int size()
    {
      throw new UnsupportedOperationException("size() not supported");
    }
    
    void initialize()
    {
      currentPath=null;
      treeEdges=Maps.createIndexNodeMap(new Edge[graph.nodeCount()]);
      distances=Maps.createIndexNodeMap(new double[graph.nodeCount()]);

      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        // Every edge is reversed so that Dijkstra from target yields, per node, the distance to
        // target and the next edge toward it. The second loop reverses them again, which leaves
        // the graph with its original edge directions afterwards.
        graph.reverseEdge(ec.edge());
      }
      ShortestPaths.dijkstra(graph,this.target,true, this.provider, distances, treeEdges);
      for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
      }

      // add the edges of the path in the correct order
      EdgeList path=new EdgeList();
      // A path exists only if source has a tree edge or is target itself. Otherwise currentPath
      // stays null and candidates stays null, so advance returns at once.
      if ((this.treeEdges.get(this.source) != null) || (this.source == this.target)) {
        finder.appendPathEdges(this.source, this.target, this.treeEdges, path);
        currentPath = path;
        // With k <= 1 no deviation structures are built; candidates stays null and advance yields
        // nothing more.
        if (k > 1) {
            // initialize calculations for next path
            finder.nodes = graph.getNodeArray();
            finder.nodeTrees = new SidetrackNode[graph.nodeCount()];
            finder.edgeCosts = Maps.createIndexEdgeMap(new double[graph.edgeCount()]);
            finder.edgeMarks = Maps.createIndexEdgeMap(new boolean[graph.edgeCount()]);

            // calculate deviation costs
            for (INodeCursor nc=graph.getNodeCursor();nc.ok();nc.next())
            {
              Node n=nc.node();
              Edge e=(Edge)this.treeEdges.get(n);
              for (Edge outEdge=n.firstOutEdge();outEdge!=null;outEdge=outEdge.nextOutEdge())
              {
                // Only non-tree edges whose target can still reach target become sidetracks.
                // Unreachable targets keep distance Double.MAX_VALUE.
                if (outEdge != e && distances.getDouble(outEdge.target()) < Double.MAX_VALUE)
                {
                  // make non-tree edges candiates
                  double cost=provider.getDouble(outEdge)  - (distances.getDouble(n) - distances.getDouble(outEdge.target()));
                  finder.edgeCosts.setDouble(outEdge, cost);
                  finder.edgeMarks.setBool(outEdge, true);
                }
              }
            }

            // build complete out trees associated with every node
            BoundedStack queue=new BoundedStack(graph.nodeCount());
            // This is a walk from target down the reversed shortest-path tree. A node is pushed
            // only after its tree successor has been processed, so nodeTrees of the successor
            // already exist when the node merges with it.
            queue.push(target);
            for(;!queue.isEmpty();)
            {
              Node n=(Node)queue.pop();
              for(Edge inEdge=n.firstInEdge();inEdge!=null;inEdge=inEdge.nextInEdge())
              {
                Node opposite=inEdge.source();
                if (this.treeEdges.get(opposite) == inEdge)
                {
                  queue.push(opposite);
                }
              }
              // The second argument is the index of the node the tree edge points to, not an edge
              // index; -1 marks target or a node without a tree edge.
              finder.updateNodeTree(n.index(), this.treeEdges.get(n) == null ? -1 : ((Edge)this.treeEdges.get(n)).target().index());
            }

            // A null tree for source means no sidetrack is reachable along its tree path, so only
            // the shortest path exists.
            if (finder.nodeTrees[this.source.index()] != null) {
                PathCostComparator pathComparator = new PathCostComparator();

                // prepare candidates
                labels=new PathLabel[k + 1];
                labelCount = 0;
                candidates=new BinaryHeap(4*(k + 1), pathComparator);

                // add source node tree to candidates
                current=new PathLabel();
                // The root of a sidetrack tree holds its cheapest edge, so this is the cheapest
                // single deviation.
                current.cost = finder.edgeCosts.getDouble(finder.nodeTrees[this.source.index()].edge);
                current.index = -1;
                current.tree = finder.nodeTrees[this.source.index()];
                current.parent = null;
                candidates.insert(current.clone());
            }
          }
        returned++;
        }
      }
    
    void advance()
    {
        currentPath=null;
        if (candidates == null) {
            return;
        }
        // The top candidate is only read here; it is polled further down, after its path has been
        // rebuilt.
        if (!candidates.isEmpty() && ++returned <= maxIndex) {
            PathLabel currentLabel = (PathLabel) candidates.get(0);
            EdgeList tmpPath = new EdgeList();
            Edge pathEdge;
            if (currentLabel.index == -1) {
                pathEdge = currentLabel.tree.edge;
            } else {
                pathEdge = (Edge) currentLabel.tree.heap.get(currentLabel.index);
            }
            tmpPath.push(pathEdge);

            // track back deviations
            while (currentLabel.parent != null) {
                // Walking up the parent chain, a parent's edge is added only when the child label
                // was not produced by moving within the same sidetrack structure: to a left or
                // right child, or to a heap entry. In that case the child replaced the parent's
                // edge instead of following it.
                if (!(currentLabel.parent.index == -1
                        && (currentLabel.index == 0
                        || currentLabel.tree == currentLabel.parent.tree.left
                        || currentLabel.tree == currentLabel.parent.tree.right)
                        || currentLabel.parent.index >= 0 && currentLabel.index != -1)) {
                    if (currentLabel.parent.index == -1) {
                        pathEdge = currentLabel.parent.tree.edge;
                    } else {
                        pathEdge = (Edge) currentLabel.parent.tree.heap.get(currentLabel.parent.index);
                    }
                    tmpPath.push(pathEdge);
                }
                currentLabel = currentLabel.parent;
            }

            EdgeList returnPath = new EdgeList();
            Node currentNode = this.source;

            // add the edges of the path in the correct order.
            for (IEdgeCursor cursor = tmpPath.edges(); cursor.ok(); cursor.next()) {
                Edge e = cursor.edge();
                finder.appendPathEdges(currentNode, e.source(), this.treeEdges, returnPath);
                currentNode = e.target();
                returnPath.add(e);
            }

            finder.appendPathEdges(currentNode, this.target, this.treeEdges, returnPath);
            // the next return value
            currentPath = returnPath;

            if (labels.length <= labelCount) {
                // enlarge the tree label array
                int increment = Math.min(labels.length, 1024);
                PathLabel[] newLabels = new PathLabel[labels.length + increment];
                System.arraycopy(labels, 0, newLabels, 0, labels.length);
                labels = newLabels;
            }
            // add new label to labels to keep track of the best partial tree
            labels[labelCount++] = current.parent = (PathLabel) candidates.poll();

            int currentIndex = current.parent.index;
            SidetrackNode currentTree = current.parent.tree;
            double currentCost = current.parent.cost;

            if (currentIndex == -1) {
                pathEdge = currentTree.edge;
                current.index = -1;
                if (currentTree.left != null) {
                    current.tree = currentTree.left;
                    // Each sibling candidate swaps the parent's last sidetrack for another one:
                    // parent cost + new edge cost - replaced edge cost.
                    current.cost = currentCost + finder.edgeCosts.getDouble(current.tree.edge) - finder.edgeCosts.getDouble(pathEdge);
                    // add label to candidates
                    candidates.insert(current.clone());
                }
                if (currentTree.right != null) {
                    current.tree = currentTree.right;
                    current.cost = currentCost + finder.edgeCosts.getDouble(current.tree.edge) - finder.edgeCosts.getDouble(pathEdge);
                    // add label to candidates
                    candidates.insert(current.clone());
                }

                if (currentTree.heapSize > 0) {
                    current.index = 0;
                    current.tree = currentTree;
                    current.cost = currentCost + finder.edgeCosts.getDouble(
                            (Edge) current.tree.heap.get(0)) - finder.edgeCosts.getDouble(pathEdge);
                    // add label to candidates
                    candidates.insert(current.clone());
                }
            } else {
                pathEdge = (Edge) currentTree.heap.get(currentIndex);
                current.tree = currentTree;
                // Entries left and left + 1 are the heap children of currentIndex within the
                // node's sidetrack heap.
                int left = 2 * currentIndex + 1;
                if (currentTree.heapSize > left) {
                    current.index = left;
                    current.cost = currentCost + finder.edgeCosts.getDouble(
                            (Edge)current.tree.heap.get(left)) - finder.edgeCosts.getDouble(pathEdge);
                    candidates.insert(current.clone());
                    if (currentTree.heapSize > left + 1) {
                        current.index = left + 1;
                        current.cost = currentCost + finder.edgeCosts.getDouble(
                                (Edge)current.tree.heap.get(left + 1)) - finder.edgeCosts.getDouble(pathEdge);
                        candidates.insert(current.clone());
                    }
                }
            }

            // This also adds one more sidetrack from the tree at the head of the chosen edge. Its
            // cost adds to the parent cost instead of replacing an edge.
            SidetrackNode targetTree = finder.nodeTrees[pathEdge.target().index()];
            if (targetTree != null) {
                current.index = -1;
                current.tree = targetTree;
                current.cost = currentCost + finder.edgeCosts.getDouble(current.tree.edge);
                candidates.insert(current.clone());
            }
        }
      }

        private static final class PathCostComparator implements Comparator<Object> {
            public PathCostComparator() {
            }

            @Override
            public final int compare(Object p1, Object p2) {
                return Comparators.compare(((PathLabel)p1).cost, ((PathLabel)p2).cost);
            }
        }
  }

  private SidetrackNode[] nodeTrees;
  private Node[] nodes;
  private IEdgeMap edgeCosts;
  private IEdgeMap edgeMarks;
  
  /**
   * Updates the outgoing tree edge structure.
   * @param node index corresponding to the index in this.nodes and this.nodetrees
   * @param treeEdge index of the outgoing tree edge as stored in this.nodes
   */
  void updateNodeTree(int node, int treeEdge)
  {
    // oldTree belongs to the tree successor. merge copies its nodes, so the successor's own tree
    // stays unchanged for the other nodes that share it.
    SidetrackNode oldTree = (treeEdge != -1)?nodeTrees[treeEdge]:null;
    int count = 0;

    Edge e = null;
    Edge min = null;
    for (e = nodes[node].firstOutEdge(); e != null; e = e.nextOutEdge())
    {
      boolean m = edgeMarks.getBool(e);
      double cost = edgeCosts.getDouble(e);
      if (m)
      {
        if (min == null)
        {
          min = e;
        }
        else
        {
          // count the marked edges besides the minimum
          if (cost < edgeCosts.getDouble(min))
          {
            min = e;
          }
          count++;
        }
      }
    }

    if (min == null)
    {
      // there is no outbound non-tree edge
      nodeTrees[node] = oldTree;
      return;
    }
    nodeTrees[node] = new SidetrackNode();
    nodeTrees[node].edge = min;
    nodeTrees[node].heapSize = count;
    nodeTrees[node].nodeIndex = node;

    if (count > 0)
    {
      // heap of the remaining outbound non-tree edges
      Edge[] items = new Edge[count];
      int i = 0;
      for(e = nodes[node].firstOutEdge(); e != null; e = e.nextOutEdge())
      {
        if (edgeMarks.getBool(e) && e != min)
        {
          items[i++] = e;
        }
      }
      Comparator<Object> comparator = new EdgeCostComparator(this);
      nodeTrees[node].heap = new BinaryHeap(items, comparator);
    }
    else
    {
      nodeTrees[node].heap = null;
    }

    nodeTrees[node] = merge(oldTree, nodeTrees[node]);
  }

  /**
   * Appends the path edges (if any) from the given tree edges between two nodes to the given list.
   */
  void appendPathEdges(Node startNode, Node endNode, IDataProvider edgeMap, EdgeList path)
  {
    // Precondition: endNode must be reachable from startNode through tree edges, or edgeMap
    // returns no edge for some node on the way.
    for(Node n=startNode;n!=endNode;)
    {
      Edge e=(Edge)edgeMap.get(n);
      path.add(e);
      n=e.target();
    }
  }


  /**
   * Merges the two SidetrackNodes given and returns the root of the
   * new combined heap, and implicitly rebalances the tree (stored inside this version of node).
   * @param t1 tree 1
   * @param t2 tree 2
   * @return merged tree
   */
  SidetrackNode merge(SidetrackNode t1,SidetrackNode t2)
  {
    if (t1==null)
    {
      // t2 is always a fresh single node here, so its links are reset before it becomes a leaf.
      t2.right=null;
      t2.left=null;
      t2.rank=0;
      return t2;
    }
    // As t1 can be returned later (and that way it can
    // become a child of the new root), we will have
    // to modify its fields. Therefore we work on a copy of it.
    SidetrackNode t1copy = t1.clone();
    t1copy.rank++;
    // The new node goes into the child of lower rank, with an empty left child first. This keeps
    // the tree roughly balanced.
    boolean newrightchild = t1copy.left == null || (t1copy.right!=null&&t1copy.right.rank > t1copy.left.rank);
    // The cheaper edge stays on top, so each root holds the minimum edge cost of its tree.
    if (edgeCosts.getDouble(t1copy.edge)>edgeCosts.getDouble(t2.edge))
    {
      t2.left=t1copy.left; t2.right=t1copy.right; t2.rank=t1copy.rank;
      if (newrightchild)
        t2.left=merge(t2.left,t1copy);
      else
        t2.right=merge(t2.right,t1copy);
      return t2;
    }

    if (newrightchild)
    {
      t1copy.left=merge(t1copy.left,t2);
    }
    else
    {
      t1copy.right=merge(t1copy.right,t2);
    }
    
    return t1copy;
  }

  /**
   * Compares the costs of two edges.
   */
  private static final class EdgeCostComparator implements Comparator<Object> {
      private final KShortestPathFinder finder;

      public EdgeCostComparator(KShortestPathFinder finder) {
          this.finder = finder;
      }

      @Override
      public final int compare(Object o1, Object o2) {
          // Edges are ordered by deviation cost, not by raw weight.
          return Comparators.compare(
                  this.finder.edgeCosts.getDouble(o1),
                  this.finder.edgeCosts.getDouble(o2));
      }
  }
}
