/*
 * Enumerates paths between two nodes in order of increasing total cost, one path per cursor step.
 * A cursor first reverses every edge to run Dijkstra from the end node, giving each node its
 * distance to the end and its tree edge toward it, then turns the edges back. Each non-tree edge
 * gets a sidetrack cost, the amount it adds over staying on the tree. Heaps of these edges are
 * built per node along the tree, sharing subtrees through cloning. A priority queue of sidetrack
 * sequences then yields each next path, rebuilt by joining tree segments between its sidetrack
 * edges.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

class KShortestPathsType {

  /**
   * Queue entry for one candidate path. weight is its total sidetrack cost, node and heapPos pick
   * its newest sidetrack (heapPos -1 means the heap node's root arc, otherwise an index into its
   * arcHeap), and last links to the entry it was derived from.
   */
  public static class EdgePath implements
Cloneable
{
    public double weight;
    public GraphHeap node;
    public int heapPos;
    public EdgePath last;
    /**
     * Shallow copy, so a copy shares node and last with its source; the catch cannot run because
     * the class is Cloneable.
     */
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch (CloneNotSupportedException _ex)
      {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }
  }

  /**
   * Node of a heap of sidetrack edges ordered by cost. arc is the cheapest edge of graph node
   * node, arcHeap holds its other arcHeapSize sidetracks, left and right are child heap nodes, and
   * nDescend counts the nodes below and steers inserts.
   */
  public static class GraphHeap implements
Cloneable
{
    public int nDescend;
    public GraphHeap left;
    public GraphHeap right;
    public Edge arc;
    public BinaryHeap arcHeap;
    public int arcHeapSize;
    public int node;
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch (CloneNotSupportedException _ex)
      {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }
  }

  /**
   * Array-backed binary min-heap under comp: index i has children 2i+1 and 2i+2, and no child
   * compares smaller than its parent.
   */
  public static class BinaryHeap
  {
    public Object[] heap;
    public Comparator comp;
    public int size;
    public int maxSize;
    public BinaryHeap(int maxSize, Comparator comp)
    {
      size = 0;
      heap = new Object[maxSize];
      this.comp = comp;
      this.maxSize = maxSize;
    }

    /**
     * Adopts the array as a full heap and orders it bottom-up, sifting down each parent from index
     * length/2-1 to the root; for length 5 that is indices 1, then 0.
     */
    public BinaryHeap(Object[] heap, Comparator comp)
    {
      int flag = YList.controlFlag; 
      size = 0;
      this.heap = heap;
      this.comp = comp;
      size = heap.length;
      for (int k = heap.length / 2 - 1; k >= 0; k--)
      {
        heapify(k);
        if (flag!=0)
        {
          break;
        }
      }

    }

    /**
     * Sifts v down, each step moving up the smaller child while it is smaller than v. The loop
     * covers parents with two children; the check after it covers a parent whose only child sits
     * at size-1, e.g. size 6, i=2, child 5.
     */
    public void heapify(int i)
    {
      int flag = YList.controlFlag; 
      Object v = heap[i];
      int h = i;
      int k = 2 * i + 1;
      int g = size - 1;
      while (k < g)
      {
        if (comp.compare(heap[k], heap[k + 1]) > 0)
        {
          k++;
        }
        if (comp.compare(v, heap[k]) > 0)
        {
          heap[h] = heap[k];
          h = k;
          k = 2 * k + 1;
          if (flag==0)
          {
            continue;
          }
        }
        break;
      }

      if (k == g && comp.compare(v, heap[k]) > 0)
      {
        heap[h] = heap[k];
        h = k;
      }
      heap[h] = v;
    }

    /**
     * Sift-up insert: parents greater than v move down until a parent no greater than v, or the
     * root, is reached, so an equal parent stays above v.
     */
    public void add(Object v)
    {
      int flag = YList.controlFlag; 
      // Capacity grows by the smaller of twice itself and 1024: 10 becomes 30, 600 becomes 1624.
      if (size == maxSize)
      {
        maxSize += Math.min(2 * maxSize, 1024);
        Object h[] = new Object[maxSize];
        System.arraycopy(heap, 0, h, 0, heap.length);
        heap = h;
      }
      int k = size;
      if (k > 0)
      {
        int g = (k - 1) / 2;
        do
        {
          if (comp.compare(heap[g], v) <= 0)
          {
            break;
          }
          heap[k] = heap[g];
          k = g;
          if (flag!=0)
          {
            return;
          }
          if (g <= 0)
          {
            break;
          }
          g = (g - 1) / 2;
        }
        while (flag==0);
      }

      heap[k] = v;
      size++;
    }

    /**
     * Requires a non-empty heap: the last element replaces the root and is sifted down, and the
     * old minimum is returned.
     */
    public Object pop()
    {
      Object result = heap[0];
      heap[0] = heap[--size];
      heapify(0);
      return result;
    }

    public boolean isEmpty()
    {
      return size == 0;
    }

    public int size()
    {
      return size;
    }

    public Object get(int pos)
    {
      return heap[pos];
    }
  }

  /**
   * Forward-only cursor over paths from start to end. The constructor already computes the first
   * path, ok() reports whether current holds one, and each next() computes the next path in cost
   * order.
   */
  public static class KSPCursor implements
ICursor
  {
    private final KShortestPathsType owner;
    public KSPCursor(KShortestPathsType owner, Graph graph, IDataProvider costDP, Node start, Node end, int minK, int maxK)
    {
      this.owner = owner;
      pathCount = 0;
      this.graph = graph;
      this.costDP = costDP;
      this.start = start;
      this.end = end;
      this.minK = minK;
      this.maxK = maxK;
      kspToFirst();
    }

    public boolean ok()
    {
      return currentPath != null;
    }

    public void next()
    {
      kspToNext();
    }

    public void prev()
    {
      throw new UnsupportedOperationException("prev() not supported");
    }

    public void toFirst()
    {
      throw new UnsupportedOperationException("toFirst() not supported");
    }

    public void toLast()
    {
      throw new UnsupportedOperationException("toLast() not supported");
    }

    public Object current()
    {
      return currentPath;
    }

    public int size()
    {
      throw new UnsupportedOperationException("size() not supported");
    }

    /**
     * Computes the shortest path and, unless minK is at most 1, the sidetrack heaps and path queue
     * that kspToNext uses. If start cannot reach end, current stays null and pathCount stays 0.
     */
    public void kspToFirst()
    {
      int flag = YList.controlFlag; 
      currentPath = null;
      predMap = Maps.createIndexNodeMap(new Edge[graph.nodeCount()]);
      distMap = Maps.createIndexNodeMap(new double[graph.nodeCount()]);
      {
        IEdgeCursor ec = graph.getEdgeCursor();
        do
        {
          if (!ec.ok())
          {
            break;
          }
          // Edges are turned so the search from end follows them backwards; the second loop turns
          // them back, leaving the graph as it was.
          graph.reverseEdge(ec.edge());
          ec.next();
        } while (flag==0);
      }
      // distances to the end node, computed on the reversed graph
      ShortestPaths.dijkstra(graph, end, true, costDP, distMap, predMap);
      {
        IEdgeCursor ec = graph.getEdgeCursor();
        do
        {
          if (!ec.ok())
          {
            break;
          }
          graph.reverseEdge(ec.edge());
          ec.next();
        } while (flag==0);
      }
      {
        EdgeList result = new EdgeList();
        // A start equal to end yields an empty path.
        if (predMap.get(start) == null && start != end)
        {
          return;
        }
        owner.collectPredecessorPath(start, end, predMap, result);
        currentPath = result;
      }
      // With no heaps or queue built, the first next() finds pathQueue null and stops.
      if (minK <= 1)
      {
        pathCount++;
        return;
      }
      // These owner fields are shared with buildNodeHeap, mergeHeaps and EdgeCostComparator;
      // another cursor on the same owner replaces them.
      owner.nodes = graph.getNodeArray();
      owner.nodeHeaps = new GraphHeap[graph.nodeCount()];
      owner.edgeCosts = Maps.createIndexEdgeMap(new double[graph.edgeCount()]);
      owner.edgeFlags = Maps.createIndexEdgeMap(new boolean[graph.edgeCount()]);
      {
        INodeCursor nc = graph.getNodeCursor();
        do
        {
          if (!nc.ok())
          {
            break;
          }
          Node node = nc.node();
          Edge predEdge = (Edge)predMap.get(node);
          {
            Edge edge = node.firstOutEdge();
            do
            {
              if (edge == null)
              {
                break;
              }
              if (edge != predEdge && distMap.getDouble(edge.target()) < Double.MAX_VALUE)
              {
                // extra cost of leaving the shortest path tree through this edge
                double gap = distMap.getDouble(node) - distMap.getDouble(edge.target());
                // Example: node distance 10, target distance 4, edge cost 9 give a sidetrack cost
                // of 9 - 6 = 3.
                double cost = costDP.getDouble(edge) - gap;
                owner.edgeCosts.setDouble(edge, cost);
                owner.edgeFlags.setBool(edge, true);
              }
              edge = edge.nextOutEdge();
            } while (flag==0);
          }
          nc.next();
        } while (flag==0);
      }
      {
        // Walks the tree outward from end, pushing a source only when the in-edge is its tree
        // edge, so each node's heap is built after the heap of the node its tree edge leads to;
        // nodes that cannot reach end keep a null heap.
        BoundedStack visit = new BoundedStack(graph.nodeCount());
        visit.push(end);
        do
        {
          if (visit.isEmpty())
          {
            break;
          }
          Node node = (Node)visit.pop();
          Edge pred = (Edge)predMap.get(node);
          owner.buildNodeHeap(node.index(), pred != null ? pred.target().index() : -1);
          for (Edge edge = node.firstInEdge(); edge != null; ) {
            Node sourceSpecificNode = edge.source();
            pred = (Edge)predMap.get(sourceSpecificNode);
            if (pred == edge)
              visit.push(sourceSpecificNode);
            edge = edge.nextInEdge();
            if (flag!=0) break;
          }
        } while (flag==0);
      }
      // A null heap at start means no sidetrack lies along its tree path, so the queue stays null
      // and only one path exists.
      if (owner.nodeHeaps[start.index()] != null)
      {
        Comparator compP = new PathWeightComparator();
        retired = new EdgePath[minK + 1];
        endRetired = 0;
        newPath = new EdgePath();
        // The seed entry takes the root arc of start's heap, the cheapest single sidetrack.
        newPath.weight = owner.edgeCosts.getDouble(owner.nodeHeaps[start.index()].arc);
        newPath.heapPos = -1;
        newPath.node = owner.nodeHeaps[start.index()];
        newPath.last = null;
        pathQueue = new BinaryHeap(4 * (minK + 1), compP);
        pathQueue.add(newPath.clone());
      }
      pathCount++;
    }

    /**
     * Rebuilds the path of the queue's top entry, then pops it and queues its successors. With
     * maxK 3 the counter goes 1, 2, 3 and the fourth call reaches 4 and stops.
     */
    public void kspToNext()
    {
      int flag = YList.controlFlag; 
      currentPath = null;
      if (pathQueue == null || pathQueue.isEmpty() || ++pathCount > maxK)
        return;
      EdgePath path = (EdgePath)pathQueue.get(0);
      EdgeList arcs = new EdgeList();
      Edge arc;
      if (path.heapPos == -1) {
        arc = path.node.arc;
        if (flag!=0) arc = (Edge)path.node.arcHeap.get(path.heapPos);
      } else {
        arc = (Edge)path.node.arcHeap.get(path.heapPos);
      }
      arcs.push(arc);
      EdgePath last;
      do
      {
        if ((last = path.last) == null)
        {
          break;
        }
        // An ancestor's arc joins the path only when the step from it was a cross step into
        // another heap (path.heapPos -1 and path.node not a child of last.node); a step to a heap
        // child or into the arcHeap replaced that arc instead.
        if ((last.heapPos != -1 || path.heapPos != 0 && path.node != last.node.left && path.node != last.node.right) && (last.heapPos < 0 || path.heapPos == -1))
        {
          if (last.heapPos == -1) {
            arc = last.node.arc;
            if (flag!=0) arc = (Edge)last.node.arcHeap.get(last.heapPos);
          } else {
            arc = (Edge)last.node.arcHeap.get(last.heapPos);
          }
          arcs.push(arc);
        }
        path = last;
      } while (flag==0);
      {
        // From the current node, the tree path to each sidetrack's source is added, then the
        // sidetrack, continuing at its target, and finally the tree path to end.
        EdgeList result = new EdgeList();
        Node srcNode = start;
        {
          IEdgeCursor ec = arcs.edges();
          do
          {
            if (!ec.ok())
            {
              break;
            }
            Edge e = ec.edge();
            owner.collectPredecessorPath(srcNode, e.source(), predMap, result);
            srcNode = e.target();
            result.add(e);
            ec.next();
          } while (flag==0);
        }
        owner.collectPredecessorPath(srcNode, end, predMap, result);
        currentPath = result;
      }
      // retired grows by the smaller of its length and 1024: 4 becomes 8, 2000 becomes 3024.
      if (retired.length <= endRetired)
      {
        EdgePath h[] = new EdgePath[retired.length + Math.min(retired.length, 1024)];
        System.arraycopy(retired, 0, h, 0, retired.length);
        retired = h;
      }
      // newPath is scratch: last is set to the popped entry, and each successor is queued as a
      // clone, so later edits do not reach queued entries.
      retired[endRetired++] = newPath.last = (EdgePath)pathQueue.pop();
      int lastHeapPos = newPath.last.heapPos;
      GraphHeap lastNode = newPath.last.node;
      double lastWeight = newPath.last.weight;
      Edge lastArc;
      // These successors replace the popped entry's newest arc with the next candidates of the
      // same heap: heap-node children and the arcHeap root after a root arc, else the two
      // binary-heap children. Weight swaps costs, e.g. last weight 5, old arc 2, new arc 3 gives
      // 6.
      if (lastHeapPos == -1)
      {
        lastArc = lastNode.arc;
        newPath.heapPos = -1;
        if (lastNode.left != null)
        {
          newPath.node = lastNode.left;
          newPath.weight = (lastWeight + owner.edgeCosts.getDouble(newPath.node.arc)) - owner.edgeCosts.getDouble(lastArc);
          pathQueue.add(newPath.clone());
        }
        if (lastNode.right != null)
        {
          newPath.node = lastNode.right;
          newPath.weight = (lastWeight + owner.edgeCosts.getDouble(newPath.node.arc)) - owner.edgeCosts.getDouble(lastArc);
          pathQueue.add(newPath.clone());
        }
        if (lastNode.arcHeapSize > 0)
        {
          newPath.heapPos = 0;
          newPath.node = lastNode;
          newPath.weight = (lastWeight + owner.edgeCosts.getDouble(newPath.node.arcHeap.get(0))) - owner.edgeCosts.getDouble(lastArc);
          pathQueue.add(newPath.clone());
        }
      } else
      {
        lastArc = (Edge)lastNode.arcHeap.get(lastHeapPos);
        newPath.node = lastNode;
        int altHeapPos = 2 * lastHeapPos + 1;
        if (lastNode.arcHeapSize > altHeapPos)
        {
          newPath.heapPos = altHeapPos;
          newPath.weight = (lastWeight + owner.edgeCosts.getDouble(newPath.node.arcHeap.get(altHeapPos))) - owner.edgeCosts.getDouble(lastArc);
          pathQueue.add(newPath.clone());
          altHeapPos++;
          if (lastNode.arcHeapSize > altHeapPos)
          {
            newPath.heapPos = altHeapPos;
            newPath.weight = (lastWeight + owner.edgeCosts.getDouble(newPath.node.arcHeap.get(altHeapPos))) - owner.edgeCosts.getDouble(lastArc);
            pathQueue.add(newPath.clone());
          }
        }
      }
      // The cross successor keeps the popped arc and adds the root of the heap at its target, the
      // cheapest sidetrack after it.
      if (owner.nodeHeaps[lastArc.target().index()] != null)
      {
        newPath.heapPos = -1;
        newPath.node = owner.nodeHeaps[lastArc.target().index()];
        newPath.weight = lastWeight + owner.edgeCosts.getDouble(newPath.node.arc);
        pathQueue.add(newPath.clone());
      }
    }

    public Graph graph;
    public IDataProvider costDP;
    public Node start;
    public Node end;
    public int minK;
    public int maxK;
    public int pathCount = 0;
    public EdgePath newPath;
    public INodeMap predMap;
    public INodeMap distMap;
    public BinaryHeap pathQueue;
    public EdgePath retired[];
    public int endRetired;
    public EdgeList currentPath;

    /**
     * Orders entries by total sidetrack cost, so the queue root is the cheapest candidate.
     */
    private static final class PathWeightComparator
      implements Comparator
    {

      public final int compare(Object l, Object r)
      {
        return Comparators.compare(((EdgePath)l).weight, ((EdgePath)r).weight);
      }

      public PathWeightComparator()
      {
      }
    }

    
  }

  /**
   * Orders edges by owner.edgeCosts, which must be filled before any arc heap is built.
   */
  private static final class EdgeCostComparator
    implements Comparator
  {
    private final KShortestPathsType owner;

    public final int compare(Object lhs, Object rhs)
    {
      return Comparators.compare(owner.edgeCosts.getDouble(lhs), owner.edgeCosts.getDouble(rhs));
    }

    public EdgeCostComparator(KShortestPathsType owner)
    {
      this.owner = owner;
    }
  }

  /**
   * Sets both minK and maxK to k, so at most k paths are produced.
   */
  public YList kShortestPaths(Graph graph, IDataProvider costDP, Node start, Node end, int k)
  {
    YList result = new YList();
    result.addAll(new KSPCursor(this, graph, costDP, start, end, k, k));
    return result;
  }

  public ICursor kShortestPathsCursor(Graph graph, IDataProvider costDP, Node start, Node end, int k)
  {
    return new KSPCursor(this, graph, costDP, start, end, 31, k);
  }

  /**
   * Appends tree edges, moving each time to the target of the node's predecessor entry, until end;
   * the chain from start must reach end.
   */
  public void collectPredecessorPath(Node start, Node end, IDataProvider predecessors, EdgeList path)
  {
    int flag = YList.controlFlag; 
    Node node;
    for (node = start; node != end; )
    {
      Edge e = (Edge)predecessors.get(node);
      path.add(e);
      node = e.target();
      if (flag!=0) break;
    }

  }

  /**
   * Cost is truncated toward zero: source 3, target 5, cost 2.7 gives (3 5 2).
   */
  public String describeEdge(Edge edge, IDataProvider costDP)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    sb.append(edge.source().index());
    sb.append(' ');
    sb.append(edge.target().index());
    sb.append(' ');
    sb.append((int)costDP.getDouble(edge));
    sb.append(")");
    return sb.toString(); }

  /**
   * Inserts the single fresh node v into heap u without changing u: each node on the insertion
   * route is cloned, so heaps of other graph nodes sharing u's subtrees stay intact. An empty u
   * makes v a leaf.
   */
  public GraphHeap mergeHeaps(GraphHeap u, GraphHeap v)
  {
    int flag = YList.controlFlag; 
    if (u == null)
    {
      v.right = null;
      v.left = null;
      v.nDescend = 0;
      return v;
    }
    GraphHeap h = (GraphHeap)u.clone();
    h.nDescend++;
    // Goes left when there is no left child, or when the right child exists and has more
    // descendants than the left.
    boolean add_to_left = !(h.left != null && (h.right == null || h.right.nDescend <= h.left.nDescend));
    // A cheaper v takes the root slot with the clone's children and count, and the old root is
    // pushed down instead.
    if (edgeCosts.getDouble(h.arc) > edgeCosts.getDouble(v.arc))
    {
      v.left = h.left;
      v.right = h.right;
      v.nDescend = h.nDescend;
      if (add_to_left)
      {
        v.left = mergeHeaps(v.left, h);
        if (flag==0)
        {
          return v;
        }
      }
      v.right = mergeHeaps(v.right, h);
      return v;
    }
    if (add_to_left)
    {
      h.left = mergeHeaps(h.left, v);
      if (flag==0)
      {
        return h;
      }
    }
    h.right = mergeHeaps(h.right, v);
    return h;
  }

  /**
   * Builds node nodeIdx's heap from its flagged out-edges and the heap of pred, the node its tree
   * edge leads to, which must already be built.
   */
  public void buildNodeHeap(int nodeIdx, int pred)
  {
    int flag = YList.controlFlag; 
    GraphHeap hp = pred != -1 ? nodeHeaps[pred] : null;
    int c = 0;
    Edge be = null;
    {
      Edge ae = nodes[nodeIdx].firstOutEdge();
      do
      {
        if (ae == null)
        {
          break;
        }
        boolean mark = edgeFlags.getBool(ae);
        double ew = edgeCosts.getDouble(ae);
        if (mark)
        {
          if (be == null)
          {
            // the first marked edge is not counted; c ends up as the number of edges besides the cheapest one
            be = ae;
          }
          else
          {
            // For flagged costs 4, 1, 3 in list order, be ends as the cost-1 edge and c as 2; on
            // ties the earlier edge stays.
            if (ew < edgeCosts.getDouble(be))
              be = ae;
            c++;
          }
        }
        ae = ae.nextOutEdge();
      } while (flag==0);
    }
    // With no flagged edge the node reuses pred's heap unchanged.
    if (be == null)
    {
      nodeHeaps[nodeIdx] = hp;
      return;
    }
    nodeHeaps[nodeIdx] = new GraphHeap();
    nodeHeaps[nodeIdx].arc = be;
    nodeHeaps[nodeIdx].arcHeapSize = c;
    nodeHeaps[nodeIdx].node = nodeIdx;
    if (c > 0)
    {
      // In the example above this array holds the cost-4 and cost-3 edges, and the heap puts the
      // cost-3 edge at its root.
      Edge eh[] = new Edge[c];
      int k = 0;
      {
        Edge ae = nodes[nodeIdx].firstOutEdge();
        do
        {
          if (ae == null)
          {
            break;
          }
          boolean marked = edgeFlags.getBool(ae);
          if (marked && ae != be)
            eh[k++] = ae;
          ae = ae.nextOutEdge();
        } while (flag==0);
      }
      Comparator compEC = new EdgeCostComparator(this);
      nodeHeaps[nodeIdx].arcHeap = new BinaryHeap(eh, compEC);
    } else
    {
      nodeHeaps[nodeIdx].arcHeap = null;
    }
    nodeHeaps[nodeIdx] = mergeHeaps(hp, nodeHeaps[nodeIdx]);
  }

  private static final boolean DEBUG = false;
  /**
   * Filled by kspToFirst: nodes by index, each edge's sidetrack cost and flag, and each node's
   * heap.
   */
  private Node nodes[];
  private IEdgeMap edgeCosts;
  private IEdgeMap edgeFlags;
  private GraphHeap nodeHeaps[];

}
