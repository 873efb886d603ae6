/*
 * Orders edges by the layer positions of their end nodes, with ties settled by port side and by a
 * strong-port rank. createFromGraph walks every layer once, writing each node's layer index and
 * in-layer position into the caller's arrays, and derives a side byte and a rank for each edge end
 * from its port constraint and relative port coordinate; create then wraps these arrays in side
 * and strong comparators chosen by the two criteria bytes. The resulting EdgeComparators instance
 * hands out as-is, preferred-order and given-order comparators for either edge end. All of them
 * read the shared nodeLayer and position arrays by node index and hold them by reference, so later
 * writes to those arrays change the comparisons. Nodes with a negative nodeLayer entry are located
 * through a neighboring edge's far node, and the sketch comparators separately rank edges by node
 * position plus a small offset taken from the port coordinate.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds one layer-index comparator, one layer-position comparator, and a side comparator and a
 * strong-rank comparator for each edge end; the static factories build them and the instance
 * methods combine them into edge comparators.
 */
final class EdgeComparators {
  /**
   * Side codes stored per edge end. SIDE_ANY lies below WEST numerically, so a plain byte
   * comparison already puts it first; the side comparators below decide where it actually ranks.
   */
  public final static byte SIDE_ANY = -2;
  public final static byte SIDE_WEST = -1;
  public final static byte SIDE_CENTER = 0;
  public final static byte SIDE_EAST = 1;
  
  /**
   * The side comparators read per-edge side bytes and the strong comparators read per-edge rank
   * ints, each indexed by Edge.index().
   */
  private final Comparator layerIndexComparator, layerPositionComparator, sourceSideComparator, targetSideComparator,
    sourceStrongComparator,targetStrongComparator;
  /**
   * Layer per node, indexed by Node.index(); a negative entry makes the combined comparators use a
   * neighboring edge's far node instead of this node's position.
   */
  private final int[] nodeLayer;
  
  /**
   * Compares edges by one coordinate of one port, read through graph.getSourcePointRel or
   * getTargetPointRel; the public fields can be changed after construction and take effect on the
   * next compare.
   */
  public final static class PortComparator implements Comparator
  {
    public LayoutGraph graph;
    public boolean source;
    public boolean x;
    
    public PortComparator(LayoutGraph graph, boolean source, boolean x)
    {
      this.source = source;
      this.graph = graph;
      this.x = x;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      // o2 is read as e1 and o1 as e2, so the result is reversed and sorting puts larger
      // coordinates first: y values 10, -5, 3 come out as 10, 3, -5.
      Edge e1 = (Edge)o2, e2 = (Edge)o1;
      if (source)
      {
        if (x)
        {
          double x1 = graph.getSourcePointRel(e1).x;
          double x2 = graph.getSourcePointRel(e2).x;
          return Comparators.compare(x1, x2);
        }
        else
        { 
          double y1 = graph.getSourcePointRel(e1).y;
          double y2 = graph.getSourcePointRel(e2).y;
          return Comparators.compare(y1, y2);
        }
      }
      else
      {
        if (x)
        {
          double x1 = graph.getTargetPointRel(e1).x;
          double x2 = graph.getTargetPointRel(e2).x;
          return Comparators.compare(x1, x2);
        }
        else
        { 
          double y1 = graph.getTargetPointRel(e1).y;
          double y2 = graph.getTargetPointRel(e2).y;
          return Comparators.compare(y1, y2);
        }
      }
    }    
  }
  
  /**
   * Criteria for placing SIDE_ANY ends among sided ones: MODE_CENTER treats them as CENTER,
   * MODE_SMALLER puts them before every side, MODE_GREATER after every side, and MODE_ANY makes
   * them equal to every side.
   */
  public final static byte MODE_CENTER = 0;
  public final static byte MODE_SMALLER = 1;
  public final static byte MODE_GREATER = 2;
  public final static byte MODE_ANY = 3;
  /**
   * Criteria for placing ends without a positive strong rank: before ranked ones, after them, or
   * equal to all; the value 2 has no constant and falls to the default branch in create.
   */
  public final static byte STRONG_MODE_SMALLER = 0;
  public final static byte STRONG_MODE_GREATER = 1;
  public final static byte STRONG_MODE_ANY = 3;
  
  /**
   * Builds side and strong comparators for both ends over the per-edge arrays, which are held by
   * reference and not copied, and pairs them with layer-index and layer-position comparators over
   * nodeLayer and layerPos.
   */
  public static final EdgeComparators create(int[] nodeLayer, int[] layerPos, byte[] sourceSides,
      int[] sourceStrongRank, byte[] targetSides, int[] targetStrongRank,
      byte sourceSideCriterion, byte targetSideCriterion)
  {
    Comparator sourceSideComparator;
    Comparator targetSideComparator;
    // sourceSideCriterion picks the side comparator type for both the source and the target end;
    // any unlisted value behaves like MODE_SMALLER.
    switch (sourceSideCriterion) {
      case MODE_SMALLER:
      default:
        sourceSideComparator = new NodeSideComparatorAnyIsSmaller(sourceSides);
        targetSideComparator = new NodeSideComparatorAnyIsSmaller(targetSides);
        break;
        
      case MODE_GREATER:
        sourceSideComparator = new NodeSideComparatorAnyIsGreater(sourceSides);
        targetSideComparator = new NodeSideComparatorAnyIsGreater(targetSides);
        break;
        
      case MODE_CENTER:
        sourceSideComparator = new NodeSideComparatorAnyIsCenter(sourceSides);
        targetSideComparator = new NodeSideComparatorAnyIsCenter(targetSides);
        break;
        
      case MODE_ANY:
        sourceSideComparator = new NodeSideComparatorAnyIsAny(sourceSides);
        targetSideComparator = new NodeSideComparatorAnyIsAny(targetSides);
        break;
    }
    
    Comparator sourceStrongComparator;
    Comparator targetStrongComparator;
    // targetSideCriterion is matched against the STRONG_MODE codes and picks the strong-rank
    // comparator type for both ends; unlisted values, including 2, behave like
    // STRONG_MODE_SMALLER.
    switch (targetSideCriterion) {
      case STRONG_MODE_SMALLER:
      default:
        sourceStrongComparator = new StrongComparatorWeakIsSmaller(sourceStrongRank);
        targetStrongComparator = new StrongComparatorWeakIsSmaller(targetStrongRank);
        break;
        
      case STRONG_MODE_GREATER:
        sourceStrongComparator = new StrongComparatorWeakIsGreater(sourceStrongRank);
        targetStrongComparator = new StrongComparatorWeakIsGreater(targetStrongRank);
        break;
        
      case STRONG_MODE_ANY:
        sourceStrongComparator = new StrongComparatorWeakIsAny(sourceStrongRank);
        targetStrongComparator = new StrongComparatorWeakIsAny(targetStrongRank);
        break;
    }
    
    // The argument order matches the private constructor: source side, source strong, then target
    // side, target strong.
    return new EdgeComparators(nodeLayer, new LayerIndexComparator(nodeLayer),
      new LayerPositionComparator(layerPos), sourceSideComparator, sourceStrongComparator,
      targetSideComparator, targetStrongComparator);    
  }
  
  /**
   * Fills nodeLayer and layerPos, both indexed by Node.index() and so sized to the node count,
   * from the layer lists; derives the side and strong rank of each edge end from its port
   * constraints; then delegates to create. Null side or rank arrays are replaced by fresh arrays
   * of edge-count length.
   */
  public static final EdgeComparators createFromGraph(
      LayoutGraph graph, ILayers layers, ILayoutDataProvider dataProvider, 
      int[] nodeLayer, int[] layerPos, byte[] sourceSides, int[] sourceStrongRank,
      byte[] targetSides, int[] targetStrongRank, byte sourceSideCriterion,
      byte targetSideCriterion)
  {
    // One scratch array is reused for every group. The edge count bounds any group's size, and
    // only the first size() slots are sorted and read.
    Edge[] edgeBuffer = new Edge[graph.edgeCount()];
    // Per-node groups of strongly constrained ends: side0 holds EAST, side1 WEST and side2 every
    // other side. They are filled first for out-edges, then again for in-edges.
    ArrayList side0 = new ArrayList(31);
    ArrayList side1 = new ArrayList(31);
    ArrayList side2 = new ArrayList(31);
      
    // All four coordinate comparators sort in descending order because PortComparator swaps its
    // arguments. The ranking loops below walk forward or backward to get the direction each side
    // needs.
    PortComparator srcxc = new PortComparator(graph, true, true);
    PortComparator srcyc = new PortComparator(graph, true, false);
    PortComparator tgtxc = new PortComparator(graph, false, true);
    PortComparator tgtyc = new PortComparator(graph, false, false);
      
    if (sourceSides == null)
      sourceSides = new byte[graph.edgeCount()];
    // Every side entry starts as SIDE_ANY, in caller-supplied arrays as well, so ends that the
    // layer loop never visits stay unsided.
    Arrays.fill(sourceSides, SIDE_ANY);

    // A fresh rank array starts at zero, which every strong comparator treats as having no rank.
    if (sourceStrongRank == null)
      sourceStrongRank = new int[graph.edgeCount()];

    if (targetSides == null)
      targetSides = new byte[graph.edgeCount()];
    Arrays.fill(targetSides, SIDE_ANY);

    if (targetStrongRank == null)
      targetStrongRank = new int[graph.edgeCount()];
    
    // assign layer, position, port sides and strong port ranks
    for (int layerIndex = 0; layerIndex < layers.size(); ++layerIndex)
    {
      // Position counts list cells from zero, so layerPos mirrors the current order of each
      // layer's list.
      ILayer layer = layers.getLayer(layerIndex);
      int position = 0;
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ(), ++position)
      {
        Node node = (Node)cell.getInfo();
        nodeLayer[node.index()] = layerIndex;
        layerPos[node.index()] = position;
        side0.clear();
        side1.clear();
        side2.clear();
        
        int rank = 0;
        // Ranks grow in steps of weight = 1 + degree, so for a node of degree 3 they are 4, 8, 12
        // and so on; ends with equal coordinates share a step.
        int weight = 1 + node.degree();
        // Group outgoing edges at source ports
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge())
        {
          int edgeIndex = e.index();
          
          PortConstraint spc = dataProvider.getEdgeData(e).getSpc();
          // Unconstrained and any-side ends are marked SIDE_ANY and skipped, so they get no rank
          // here.
          if (spc == null || spc.isAtAnySide())
          {
            sourceSides[edgeIndex] = EdgeComparators.SIDE_ANY;
            continue;
          }
          
          if (spc != null)
          {
            // non-strong constraints only determine the side and receive no strong rank
            if (!spc.isStrong())
            {
              if (spc.isAtEast())
              {
                sourceSides[edgeIndex] = EdgeComparators.SIDE_EAST;
                continue;
              }
              if (spc.isAtWest())
              {
                sourceSides[edgeIndex] = EdgeComparators.SIDE_WEST;
                continue;
              }
              sourceSides[edgeIndex] = EdgeComparators.SIDE_CENTER;
              continue;
            }
              
            // Strong constraints record the side and also join that side's group for ranking.
            if (spc.isAtEast())
            {
              sourceSides[edgeIndex] = EdgeComparators.SIDE_EAST;
              side0.add(e);
            }
            else if (spc.isAtWest())
            {
              sourceSides[edgeIndex] = EdgeComparators.SIDE_WEST;
              side1.add(e);
            }
            else
            {
              sourceSides[edgeIndex] = EdgeComparators.SIDE_CENTER;
              side2.add(e);
            }
          }
        }

        // EAST source ports are sorted by descending y and numbered forward, so the largest y gets
        // the smallest rank. Trace with weight 4 and y values 10, 10, -5: both 10s get rank 4 and
        // -5 gets rank 8.
        if (side0.size() > 0)
        {
          side0.toArray(edgeBuffer);
          Comparators.sort(edgeBuffer, 0, side0.size(), srcyc);
          // Because the start value lies below every offset except -Double.MAX_VALUE itself, the
          // first edge opens the first rank step.
          double value = -Double.MAX_VALUE;
          rank = 0;
          for (int i = 0; i < side0.size(); ++i)
          {
            Edge e = edgeBuffer[i];
            double edgeValue = graph.getSourcePointRel(e).y;
            if (edgeValue != value)
            {
              value = edgeValue;
              rank += weight;
            }
            sourceStrongRank[e.index()] = rank;
          }
        }
        // WEST source ports use the same descending sort but are numbered from the end, so the
        // smallest y gets the smallest rank.
        if (side1.size() > 0)
        {
          side1.toArray(edgeBuffer);
          Comparators.sort(edgeBuffer, 0, side1.size(), srcyc);
          double value = -Double.MAX_VALUE;
          rank = 0;
          for (int i = side1.size() - 1; i >= 0; --i)
          {
            Edge e = edgeBuffer[i];
            double edgeValue = graph.getSourcePointRel(e).y;
            if (edgeValue != value)
            {
              value = edgeValue;
              rank += weight;
            }
            sourceStrongRank[e.index()] = rank;
          }
        }
        // Other strong source sides are sorted by descending x and numbered from the end, so ranks
        // rise with x.
        if (side2.size() > 0)
        {
          side2.toArray(edgeBuffer);
          Comparators.sort(edgeBuffer, 0, side2.size(), srcxc);
          double value = -Double.MAX_VALUE;
          rank = 0;
          for (int i = side2.size() - 1; i >= 0; --i)
          {
            Edge e = edgeBuffer[i];
            double edgeValue = graph.getSourcePointRel(e).x;
            if (edgeValue != value)
            {
              value = edgeValue;
              rank += weight;
            }
            sourceStrongRank[e.index()] = rank;
          }
        }
        // Clearing again keeps source-port edges out of the target-port groups filled next.
        side0.clear();
        side1.clear();
        side2.clear();

        // Group incoming edges at target ports
        for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge())
        {
          int edgeIndex = e.index();
          
          // Same classification as for out-edges, but it reads the target port constraint and
          // writes the target arrays.
          PortConstraint tpc = dataProvider.getEdgeData(e).getTpc();
          if (tpc == null || tpc.isAtAnySide())
          {
            targetSides[edgeIndex] = EdgeComparators.SIDE_ANY;
            continue;
          }
          
          if (tpc != null)
          {
            // non-strong constraints only determine the side and receive no strong rank
            if (!tpc.isStrong())
            {
              if (tpc.isAtEast())
              {
                targetSides[edgeIndex] = EdgeComparators.SIDE_EAST;
                continue;
              }
              if (tpc.isAtWest())
              {
                targetSides[edgeIndex] = EdgeComparators.SIDE_WEST;
                continue;
              }
              targetSides[edgeIndex] = EdgeComparators.SIDE_CENTER;
              continue;
            }
            
            if (tpc.isAtEast())
            {
              targetSides[edgeIndex] = EdgeComparators.SIDE_EAST;
              side0.add(e);
            }
            else if (tpc.isAtWest())
            {
              targetSides[edgeIndex] = EdgeComparators.SIDE_WEST;
              side1.add(e);
            }
            else
            {
              targetSides[edgeIndex] = EdgeComparators.SIDE_CENTER;
              side2.add(e);
            }
          }
        }
        // EAST target ports are numbered from the end of a descending-y sort, so ranks rise with
        // y, the reverse of EAST source ports.
        if (side0.size() > 0)
        {
          side0.toArray(edgeBuffer);
          Comparators.sort(edgeBuffer, 0, side0.size(), tgtyc);
          double value = -Double.MAX_VALUE;
          rank = 0;
          for (int i = side0.size() - 1; i >= 0; --i)
          {
            Edge e = edgeBuffer[i];
            double edgeValue = graph.getTargetPointRel(e).y;
            if (edgeValue != value)
            {
              value = edgeValue;
              rank += weight;
            }
            targetStrongRank[e.index()] = rank;
          }
        }
        // WEST target ports are numbered forward, so the largest y gets the smallest rank, the
        // reverse of WEST source ports.
        if (side1.size() > 0)
        {
          side1.toArray(edgeBuffer);
          Comparators.sort(edgeBuffer, 0, side1.size(), tgtyc);
          double value = -Double.MAX_VALUE;
          rank = 0;
          for (int i = 0; i < side1.size(); ++i)
          {
            Edge e = edgeBuffer[i];
            double edgeValue = graph.getTargetPointRel(e).y;
            if (edgeValue != value)
            {
              value = edgeValue;
              rank += weight;
            }
            targetStrongRank[e.index()] = rank;
          }
        }
        // Other strong target sides, like their source counterparts, get ranks that rise with x.
        if (side2.size() > 0)
        {
          side2.toArray(edgeBuffer);
          Comparators.sort(edgeBuffer, 0, side2.size(), tgtxc);
          double value = -Double.MAX_VALUE;
          rank = 0;
          for (int i = side2.size() - 1; i >= 0; --i)
          {
            Edge e = edgeBuffer[i];
            double edgeValue = graph.getTargetPointRel(e).x;
            if (edgeValue != value)
            {
              value = edgeValue;
              rank += weight;
            }
            targetStrongRank[e.index()] = rank;
          }
        }
      }
    }

    // The arrays passed on are the ones filled above, including any that were freshly allocated.
    return create(nodeLayer, layerPos, sourceSides, sourceStrongRank, targetSides, targetStrongRank, sourceSideCriterion, targetSideCriterion);
  }
  
  /**
   * Wraps ready-made comparators without building any. The parameters list both side comparators
   * before both strong comparators, and they are reordered to match the constructor.
   */
  public static final EdgeComparators createFromComparators(int[] nodeLayer,
      Comparator layerIndexComparator, Comparator layerPositionComparator,
      Comparator sourceSideComparator, Comparator targetSideComparator,
      Comparator sourceStrongComparator, Comparator targetStrongComparator)
  {
    return new EdgeComparators(nodeLayer,
      layerIndexComparator, layerPositionComparator, sourceSideComparator,
      sourceStrongComparator, targetSideComparator, targetStrongComparator);    
  }
  
  /**
   * Stores every argument by reference without null checks, so a missing comparator only fails
   * once a combined comparator calls it.
   */
  private EdgeComparators(int[] nodeLayer,
                         Comparator layerIndexComparator, Comparator layerPositionComparator,
                         Comparator sourceSideComparator, Comparator sourceStrongComparator,
                         Comparator targetSideComparator, Comparator targetStrongComparator)
  {
    this.layerIndexComparator = layerIndexComparator;
    this.nodeLayer = nodeLayer;
    this.layerPositionComparator = layerPositionComparator;
    this.sourceSideComparator = sourceSideComparator;
    this.targetSideComparator = targetSideComparator;
    this.sourceStrongComparator = sourceStrongComparator;
    this.targetStrongComparator = targetStrongComparator;
  }
  
  /**
   * Returns a new SourceAsIsComparator or TargetAsIsComparator on each call, wired only to the
   * side and strong comparators of the chosen end.
   */
  public final Comparator asIsComparator(boolean endAtSource)
  {
    return endAtSource 
      ? (Comparator)new SourceAsIsComparator(nodeLayer, layerPositionComparator, sourceSideComparator, sourceStrongComparator)
      : (Comparator)new TargetAsIsComparator(nodeLayer, layerPositionComparator, targetSideComparator, targetStrongComparator);
  }
  
  /**
   * The near end's side and strong comparators come first in the argument list; the far end's
   * strong comparator becomes the replaceable otherSideStrongComparator, used for ties at the far
   * node.
   */
  public final Comparator preferredOrderComparator(boolean endAtSource)
  {
    return endAtSource 
      ? (Comparator)new PreferredOrderAtSourceComparator(nodeLayer, layerIndexComparator, layerPositionComparator, sourceSideComparator, sourceStrongComparator, 
                                                         targetSideComparator, targetStrongComparator)
      : (Comparator)new PreferredOrderAtTargetComparator(nodeLayer, layerIndexComparator, layerPositionComparator, targetSideComparator, targetStrongComparator, 
                                                         sourceSideComparator, sourceStrongComparator);
  }
  
  /**
   * Wired like preferredOrderComparator, but the resulting comparators skip the near-end side and
   * strong tests that the preferred variants apply first.
   */
  public final Comparator givenOrderComparator(boolean endAtSource)
  {
    return endAtSource 
      ? (Comparator)new GivenOrderAtSourceComparator (nodeLayer, layerIndexComparator, layerPositionComparator, sourceSideComparator, sourceStrongComparator, 
                                                          targetSideComparator, targetStrongComparator)
      : (Comparator)new GivenOrderAtTargetComparator (nodeLayer, layerIndexComparator, layerPositionComparator, targetSideComparator, targetStrongComparator, 
                                                          sourceSideComparator, sourceStrongComparator);
  }
  
  
  /**
   * The comparator that sorts the edges at a node before the layers are swept: the preferred order
   * at the near end, the source end for out-edges (true) or the target end for in-edges (false).
   */
  public final Comparator createComparator(boolean endAtSource)
  {
    return preferredOrderComparator(endAtSource);
  }

  /**
   * The comparator that re-sorts the edges at nodes whose positions were swapped: the given order
   * at the near end, the source end for out-edges (true) or the target end for in-edges (false).
   */
  public final Comparator createTranspositionComparator(boolean endAtSource)
  {
    return givenOrderComparator(endAtSource);
  }

  /**
   * Compares nodes by their layer index.
   */
  public final static class LayerIndexComparator implements Comparator
  {
    /**
     * Layer per node, indexed by Node.index(); entries may be stored in negative form.
     */
    public final int[] layerIndex;
    
    public LayerIndexComparator(int[] layerIndex)
    {
      this.layerIndex = layerIndex;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Node n1 = (Node) o1;
      Node n2 = (Node) o2;
      
      // Trace: an entry of -3 decodes to layer 2, so it compares equal to a plain entry of 2.
      int layer1 = layerIndex[n1.index()];
      int layer2 = layerIndex[n2.index()];
      
      // a negative entry -(layer + 1) stands for the layer itself
      if (layer1 < 0)
        layer1 = -(layer1 + 1);
      
      if (layer2 < 0)
        layer2 = -(layer2 + 1);
  
      return Comparators.compare(layer1, layer2);
    }
  }
  
  /**
   * Compares nodes by their position within their layer.
   */
  public final static class LayerPositionComparator implements Comparator
  {
    public final int[] layerPosition;
    
    public LayerPositionComparator(int[] layerPosition)
    {
      this.layerPosition = layerPosition;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Node n1 = (Node) o1;
      Node n2 = (Node) o2;
      
      // Raw positions from the array given at construction; nodes in different layers are compared
      // the same way.
      int l1 = layerPosition[n1.index()];
      int l2 = layerPosition[n2.index()];
      return Comparators.compare(l1, l2);
    }
  }
  
  /**
   * Orders edges by strong rank and treats a rank of zero or less as matching every edge. The
   * result is not transitive: ranks 4 and 0 compare equal, 0 and 8 compare equal, yet 4 is below
   * 8.
   */
  public final static class StrongComparatorWeakIsAny implements Comparator
  {
    public final int[] strongOrder;
    
    public StrongComparatorWeakIsAny(int[] strongOrder)
    {
      this.strongOrder = strongOrder;
    }
    
    //edges without a positive strong rank are equal to all others
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      int pr1 = strongOrder[e1.index()];
      int pr2 = strongOrder[e2.index()];
      
      if (pr1 <= 0 || pr2 <= 0)
        return 0;
      else
        return Comparators.compare(pr1, pr2);
    }
  }
  
  /**
   * Ranks of zero or less sort before every positive rank and tie with each other; positive ranks
   * compare numerically.
   */
  public final static class StrongComparatorWeakIsSmaller implements Comparator
  {
    public final int[] strongOrder;
    
    public StrongComparatorWeakIsSmaller(int[] strongOrder)
    {
      this.strongOrder = strongOrder;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      int pr1 = strongOrder[e1.index()];
      int pr2 = strongOrder[e2.index()];
      
      if (pr1 <= 0)
      {
        if (pr2 <= 0)
          return 0;
        else
          return -1;
      }
      else
        if (pr2 <= 0)
          return 1;
        else
          return Comparators.compare(pr1, pr2);
    }
  }
  
  /**
   * Ranks of zero or less sort after every positive rank and tie with each other; positive ranks
   * compare numerically.
   */
  public final static class StrongComparatorWeakIsGreater implements Comparator
  {
    public final int[] strongOrder;
    
    public StrongComparatorWeakIsGreater(int[] strongOrder)
    {
      this.strongOrder = strongOrder;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      int pr1 = strongOrder[e1.index()];
      int pr2 = strongOrder[e2.index()];
      
      if (pr1 <= 0)
      {
        if (pr2 <= 0)
          return 0;
        else
          return 1;
      }
      else
        if (pr2 <= 0)
          return -1;
        else
          return Comparators.compare(pr1, pr2);
    }
  }
  
  /**
   * Compares side bytes with SIDE_ANY equal to every side. It is tagged as a partial order because
   * WEST is below EAST while both tie with SIDE_ANY.
   */
  public final static class NodeSideComparatorAnyIsAny implements Comparator, Comparators.IPartialOrder
  {
    public final byte[] sides;
    
    public NodeSideComparatorAnyIsAny(byte[] sides)
    {
      this.sides = sides;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      byte side1 = sides[e1.index()];
      byte side2 = sides[e2.index()];
      
      if (side1 == SIDE_ANY || side2 == SIDE_ANY)
        return 0;
      else
        return Comparators.compare(side1, side2);
    }
  }
  
  /**
   * Puts SIDE_ANY before WEST, CENTER and EAST. Since -2 is already the lowest code, this gives
   * the same result as comparing the raw bytes.
   */
  public final static class NodeSideComparatorAnyIsSmaller implements Comparator
  {
    public final byte[] sides;
    
    public NodeSideComparatorAnyIsSmaller(byte[] sides)
    {
      this.sides = sides;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      byte side1 = sides[e1.index()];
      byte side2 = sides[e2.index()];
      
      if (side1 == SIDE_ANY)
      {
        if (side2 == SIDE_ANY)
          return 0;
        else
          return -1;
      }
      else
        if (side2 == SIDE_ANY)
          return 1;
        else
          return Comparators.compare(side1, side2);
    }
  }
  
  /**
   * Puts SIDE_ANY after EAST and ties it with itself; the other sides compare as WEST, CENTER,
   * EAST.
   */
  public final static class NodeSideComparatorAnyIsGreater implements Comparator
  {
    public final byte[] sides;
    
    public NodeSideComparatorAnyIsGreater(byte[] sides)
    {
      this.sides = sides;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      byte side1 = sides[e1.index()];
      byte side2 = sides[e2.index()];
      
      if (side1 == SIDE_ANY)
      {
        if (side2 == SIDE_ANY)
          return 0;
        else
          return 1;
      }
      else
        if (side2 == SIDE_ANY)
          return -1;
        else
          return Comparators.compare(side1, side2);
    }
  }
  
  /**
   * Treats SIDE_ANY as SIDE_CENTER. Trace: SIDE_ANY against WEST compares CENTER (0) with WEST
   * (-1) and returns 1; against CENTER it returns 0.
   */
  public final static class NodeSideComparatorAnyIsCenter implements Comparator
  {
    public final byte[] sides;
    
    public NodeSideComparatorAnyIsCenter(byte[] sides)
    {
      this.sides = sides;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      byte side1 = sides[e1.index()];
      byte side2 = sides[e2.index()];
      
      if (side1 == SIDE_ANY)
      {
        if (side2 == SIDE_ANY)
          return 0;
        else
          return Comparators.compare(SIDE_CENTER, side2);
      }
      else
        if (side2 == SIDE_ANY)
          return Comparators.compare(side1, SIDE_CENTER);
        else
          return Comparators.compare(side1, side2);
    }
  }
  
  /**
   * Compares edges by the positions of their targets; edges at the same target are ordered by port side and strong port rank.
   */
  public final static class TargetAsIsComparator implements Comparator, Comparators.IPartialOrder
  {
    /**
     * nodeLayer is read here only for its sign; the order itself comes from
     * layerPositionComparator.
     */
    public final int[] nodeLayer;
    public final Comparator layerPositionComparator;
    public final Comparator sideComparator;
    public final Comparator strongPortComparator;
    
    public TargetAsIsComparator(int[] nodeLayer, Comparator layerPositionComparator,
                                Comparator sideComparator, Comparator strongPortComparator)
    {
      this.nodeLayer = nodeLayer;
      this.layerPositionComparator = layerPositionComparator;
      this.sideComparator = sideComparator;
      this.strongPortComparator = strongPortComparator;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      Node t1 = e1.target();
      Node t2 = e2.target();
      
      // Edges into the same target are ordered by target side, then by strong rank, and return 0
      // when both tie.
      if (t1 == t2)
      {
        int comp = sideComparator.compare(e1, e2);
        if (comp != 0)
          return comp;
        return strongPortComparator.compare(e1, e2);
      }
      
      Node n1 = t1;
      Node n2 = t2;
      
      int layer1 = nodeLayer[n1.index()];
      int layer2 = nodeLayer[n2.index()];
      //only one target has a negative layer entry
      if (layer1 < 0 ^ layer2 < 0)
      {
        // With exactly one negative target, the result depends only on that edge: it compares the
        // source of a neighboring in-edge of that target with the edge's own source. When e1's
        // target is the negative one, e2 takes no part.
        if (layer1 < 0)
        {
          // The neighbor is the next in-edge, or the previous one when e1 is last. The negative
          // target must have a second in-edge; otherwise ae1 is null and source() throws.
          Edge ae1 = e1.nextInEdge();
          if (ae1 == null)
            ae1 = e1.prevInEdge();
          n1 = ae1.source();
          n2 = e1.source();
        }
        if (layer2 < 0) 
        {
          Edge ae2 = e2.nextInEdge();
          if (ae2 == null)
            ae2 = e2.prevInEdge();
          n1 = e2.source();
          n2 = ae2.source();
        }
        
        return layerPositionComparator.compare(n1, n2);
      }
      
      //both targets have a negative layer entry
      if (layer1 < 0 && layer2 < 0)
      {
        // Both targets negative: each edge is paired with a neighboring in-edge of its target, and
        // n1 and n2 are those neighbors' sources.
        Edge ae1 = e1.nextInEdge();
        if (ae1 == null)
          ae1 = e1.prevInEdge();
        Edge ae2 = e2.nextInEdge();
        if (ae2 == null)
          ae2 = e2.prevInEdge();
        
        n1 = ae1.source();
        n2 = ae2.source();
        
        // sc and tc tell whether each edge's own source lies left (negative) or right of its
        // partner's source. When they point opposite ways, the edge whose source lies right of its
        // partner sorts first.
        int sc = layerPositionComparator.compare(e1.source(), n1);
        int tc = layerPositionComparator.compare(e2.source(), n2);
        if (sc < 0)
        {
          if (tc > 0)
            return 1;
        }
        else
        {
          if (tc < 0)
            return -1;
        }
        
        // Otherwise the partners' positions decide in reverse, so e1 sorts first when its partner
        // lies further right than e2's.
        int comp = layerPositionComparator.compare(n2, n1);
        if (comp == 0)
        {
          // Equal partner positions fall back to the partner edges' side and then strong rank,
          // both also compared in reverse.
          comp = sideComparator.compare(ae2, ae1);
          if (comp == 0)
          {
            comp = strongPortComparator.compare(ae2, ae1);
            if (comp != 0)
              return comp;
          }
          else
            return comp;
          
          // Final tie: target indices multiplied by sc, so their order is kept when e1's source
          // lies left of its partner, flipped when it lies right, and 0 when both share a
          // position.
          return Comparators.compare(t1.index(), t2.index()) * sc;
        }
        return comp;
      }
      else
      { 
        // Neither target negative: the targets' layer positions decide, with no side or strong
        // tie-break.
        return layerPositionComparator.compare(n1, n2);
      }
    }
  };
  
  /**
   * Built by givenOrderComparator(false) for in-edges: orders edges by their sources' layer
   * positions, with source side, otherSideStrongComparator and edge index breaking ties. Sources
   * with a negative layer entry are located through a neighboring out-edge.
   */
  public final static class GivenOrderAtTargetComparator implements Comparator, Comparators.IPartialOrder
  {
    private final Comparator layerIndexComparator, layerPositionComparator, targetSideComparator, targetStrongComparator, 
                             sourceSideComparator;
    /**
     * Not final, so the tie-breaking strong comparator can be swapped through the setter;
     * givenOrderComparator passes the source strong comparator here.
     */
    private Comparator otherSideStrongComparator;
    private final int[] nodeLayer;
    
    public GivenOrderAtTargetComparator(int[] nodeLayer, Comparator layerIndexComparator, Comparator layerPositionComparator,
                               Comparator targetSideComparator, Comparator targetStrongComparator, Comparator sourceSideComparator,
                               Comparator otherSideStrongComparator)
    {
      this.nodeLayer = nodeLayer;
      this.layerIndexComparator = layerIndexComparator;
      this.layerPositionComparator = layerPositionComparator;
      this.targetSideComparator = targetSideComparator;
      this.targetStrongComparator = targetStrongComparator;
      this.otherSideStrongComparator = otherSideStrongComparator;
      this.sourceSideComparator = sourceSideComparator;
    }
    
    public final Comparator getOtherSideStrongComparator()
    {
      return otherSideStrongComparator;
    }
    
    /**
     * Replacing the comparator while a sort is running changes the order used by the comparisons
     * that follow.
     */
    public final void setOtherSideStrongComparator(Comparator otherSideStrongComparator)
    {
      this.otherSideStrongComparator = otherSideStrongComparator;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      Node t1 = e1.target();
      Node t2 = e2.target();
      Node s1 = e1.source();
      Node s2 = e2.source();
      
      // A negative source is replaced by the target of its next out-edge, or of the previous one
      // when e1 is last, so such a source needs a second out-edge.
      int l1 = nodeLayer[s1.index()];
      if (l1 < 0)
      {
        Edge ae1 = e1.nextOutEdge();
        if (ae1 == null)
          ae1 = e1.prevOutEdge();
        s1 = ae1.target();

        // l1 is reused to test e2's source.
        l1 = nodeLayer[s2.index()];
        if (l1 < 0)
        {
          Edge ae2 = e2.nextOutEdge();
          if (ae2 == null)
            ae2 = e2.prevOutEdge();
          s2 = ae2.target();

          // sc and tc compare each edge's target with the replacement node s1 or s2. When they
          // point opposite ways, the edge whose target lies right of its replacement sorts first.
          int sc = layerPositionComparator.compare(t1, s1);
          int tc = layerPositionComparator.compare(t2, s2);
          
          if (sc < 0)
          {
            if (tc > 0)
              return 1;
          }
          else
            if (tc < 0)
              return -1;

          // Otherwise the replacement positions decide in reverse, then the target side and strong
          // rank of the neighboring out-edges, also in reverse.
          int comp = layerPositionComparator.compare(s2, s1);
          if (comp == 0)
          {
            comp = targetSideComparator.compare(ae2, ae1);
            if (comp == 0)
            {
              comp = targetStrongComparator.compare(ae2, ae1);
              if (comp != 0)
                return comp;
            }
            else
              return comp;

            // Final tie: source node indices multiplied by sc, so the order flips with the side of
            // e1's target relative to its replacement and becomes 0 when their positions are
            // equal.
            return Comparators.compare(e1.source().index(), e2.source().index()) * sc;
          }
          return comp;
        } 
        else //negative layer at edge1's source only
          return layerPositionComparator.compare(s1, t1);
      }
      // Only e2's source is negative: the result compares e2's target with its neighbor's target,
      // and e1 takes no part.
      if (nodeLayer[s2.index()] < 0) //negative layer at edge2's source only
      {
        Edge ae2 = e2.nextOutEdge();
        if (ae2 == null)
          ae2 = e2.prevOutEdge();
        Node n2 = ae2.target();

        return layerPositionComparator.compare(t2, n2);
      }

      //both non-negative
      int comp = layerPositionComparator.compare(s1, s2);
      // Equal source positions, for example two edges from the same source, go on to the
      // source-side and strong tests.
      if (comp == 0)
      {
        //same position, compare port side and strong order at the source
        comp = sourceSideComparator.compare(e1, e2);
        if (comp == 0)
        {
          comp = otherSideStrongComparator.compare(e1, e2);
          if (comp != 0)
            return comp;
        }
        else 
          return comp;
        
        //edge index breaks remaining ties
        return Comparators.compare(e1.index(), e2.index());
      }
      else
        return comp;
    }
  }
  
  /**
   * Same as GivenOrderAtTargetComparator, except that target side and then target strong rank are
   * compared first, so edges are grouped by their target port before their sources are looked at.
   */
  public final static class PreferredOrderAtTargetComparator implements Comparator, Comparators.IPartialOrder
  {
    private final Comparator layerIndexComparator, layerPositionComparator, targetSideComparator, targetStrongComparator, 
                               sourceSideComparator;
    private Comparator otherSideStrongComparator;
    private final int[] nodeLayer;
    
    public PreferredOrderAtTargetComparator(int[] nodeLayer, Comparator layerIndexComparator, Comparator layerPositionComparator,
                                 Comparator targetSideComparator, Comparator targetStrongComparator, Comparator sourceSideComparator,
                                 Comparator otherSideStrongComparator)
    {
      this.nodeLayer = nodeLayer;
      this.layerIndexComparator = layerIndexComparator;
      this.layerPositionComparator = layerPositionComparator;
      this.targetSideComparator = targetSideComparator;
      this.targetStrongComparator = targetStrongComparator;
      this.otherSideStrongComparator = otherSideStrongComparator;
      this.sourceSideComparator = sourceSideComparator;
    }
    
    public final Comparator getOtherSideStrongComparator()
    {
      return otherSideStrongComparator;
    }
    
    public final void setOtherSideStrongComparator(Comparator otherSideStrongComparator)
    {
      this.otherSideStrongComparator = otherSideStrongComparator;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      Node t1 = e1.target();
      Node t2 = e2.target();
      
      // A non-zero side result ends the comparison. With NodeSideComparatorAnyIsAny an any-side
      // edge ties here and falls through to the later tests.
      int t = targetSideComparator.compare(e1, e2);
      if (t != 0)
        return t;
      
      t = targetStrongComparator.compare(e1, e2);
      if (t != 0)
        return t;
      
      Node s1 = e1.source();
      Node s2 = e2.source();
      
      // From here on the logic matches GivenOrderAtTargetComparator step for step.
      int l1 = nodeLayer[s1.index()];
      if (l1 < 0)
      {
        Edge ae1 = e1.nextOutEdge();
        if (ae1 == null)
          ae1 = e1.prevOutEdge();
        s1 = ae1.target();

        l1 = nodeLayer[s2.index()];
        if (l1 < 0)
        {
          Edge ae2 = e2.nextOutEdge();
          if (ae2 == null)
            ae2 = e2.prevOutEdge();
          s2 = ae2.target();

          int sc = layerPositionComparator.compare(t1, s1);
          int tc = layerPositionComparator.compare(t2, s2);
          
          if (sc < 0)
          {
            if (tc > 0)
              return 1;
          }
          else
            if (tc < 0)
              return -1;

          int comp = layerPositionComparator.compare(s2, s1);
          if (comp == 0)
          {
            comp = targetSideComparator.compare(ae2, ae1);
            if (comp == 0)
            {
              comp = targetStrongComparator.compare(ae2, ae1);
              if (comp != 0)
                return comp;
            }
            else
              return comp;

            return Comparators.compare(e1.source().index(), e2.source().index()) * sc;
          }
          return comp;
        } 
        else //negative layer at edge1's source only
          return layerPositionComparator.compare(s1, t1);
      }
      if (nodeLayer[s2.index()] < 0) //negative layer at edge2's source only
      {
        Edge ae2 = e2.nextOutEdge();
        if (ae2 == null)
          ae2 = e2.prevOutEdge();
        Node n2 = ae2.target();

        return layerPositionComparator.compare(t2, n2);
      }

      //both non-negative
      int comp = layerPositionComparator.compare(s1, s2);
      if (comp == 0)
      {
        //same position, compare port side and strong order at the source
        comp = sourceSideComparator.compare(e1, e2);
        if (comp == 0)
        {
          comp = otherSideStrongComparator.compare(e1, e2);
          if (comp != 0)
            return comp;
        }
        else 
          return comp;
        
        //edge index breaks remaining ties
        return Comparators.compare(e1.index(), e2.index());
      }
      else
        return comp;
    }
  }
  
  
  
  /**
   * Ranks edges by their source's current position from the data provider plus a small port
   * offset. The value is recomputed on every compare, after a group-node rule is applied first.
   */
  public final static class DynamicSourceSketchComparator implements Comparator
  {
    private final LayoutGraph graph;
    private final ILayers layers;
    private final ILayoutDataProvider dataProvider;
    
    public DynamicSourceSketchComparator(LayoutGraph graph, ILayers layers, 
                                         ILayoutDataProvider dataProvider)
    {
      this.graph = graph;
      this.dataProvider = dataProvider;
      this.layers = layers;
    }

    /**
     * Value = source position + drawOrder. Trace: position 2 and an EAST port at y = 50 give 2 +
     * 0.3 - 0.005 = 2.295; an any-side port at x = -20 gives 2 - 0.002 = 1.998.
     */
    public final float getValue(Edge e)
    {
      PortConstraint pc = dataProvider.getEdgeData(e).getSpc();
      YPoint main = graph.getSourcePointRel(e);
      float drawOrder;
      
      // Null or any-side constraints use the x offset alone, whether the constraint is strong or
      // weak.
      if (pc == null || pc.isAtAnySide())
      {
        drawOrder = (float)(main.x / 10000.0);
        return dataProvider.getNodeData(e.source()).getPosition() + drawOrder;
      }
      
      // EAST values lie near position + 0.3 and fall as y grows; WEST values lie near position -
      // 0.3 and rise as y grows.
      switch (pc.getSide())
      {
        case EAST:
          drawOrder = 0.3f - (float)(main.y / 10000.0);
          return dataProvider.getNodeData(e.source()).getPosition() + drawOrder;
        case WEST:
          drawOrder = -0.3f + (float)(main.y / 10000.0);
          return dataProvider.getNodeData(e.source()).getPosition() + drawOrder;
      }
      //other sides are ordered by the x coordinate of the port
      drawOrder = (float)(main.x / 10000.0);
      return dataProvider.getNodeData(e.source()).getPosition() + drawOrder;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      // The group type is read from e1's target only. If that target is GROUP_BEGIN or GROUP_END
      // and exactly one edge's source has the same type, that edge goes to the front for
      // GROUP_BEGIN and to the back for GROUP_END.
      byte group = (byte)dataProvider.getNodeData(e1.target()).getType().value();
      if (group == (byte)NodeDataType.GROUP_BEGIN.value() ||
          group == (byte)NodeDataType.GROUP_END.value())
      {
        boolean isBegin = group == (byte)NodeDataType.GROUP_BEGIN.value();
        if (group == (byte)dataProvider.getNodeData(e1.source()).getType().value() &&
            group != (byte)dataProvider.getNodeData(e2.source()).getType().value())
          return isBegin ? -1 : 1;
        else if (group != (byte)dataProvider.getNodeData(e1.source()).getType().value() &&
                 group == (byte)dataProvider.getNodeData(e2.source()).getType().value())
          return isBegin ? 1 : -1;
      }
      
      // Otherwise the float values decide; edges from one source differ only by their offsets.
      return Comparators.compare(getValue(e1), getValue(e2));
    }
  }
  
  
  /**
   * Same values as DynamicSourceSketchComparator, but computed once in the constructor, with each
   * node's list index in its layer as the position, and without the group rule.
   */
  public final static class SourceSketchComparator implements Comparator
  {
    private final float[] sketchValues;
    
    public SourceSketchComparator(LayoutGraph graph, ILayers layers, 
                                  ILayoutDataProvider dataProvider)
    {
      // An edge whose source lies in no listed layer keeps the value 0.
      sketchValues = new float[graph.edgeCount()];
      int currentLayer;
      int currentIndex;
      
      for (currentLayer = 0; currentLayer < layers.size(); ++currentLayer)
      {
        ILayer layer = layers.getLayer(currentLayer);
        currentIndex = 0;
        
        // currentIndex counts cells from zero, so it is the node's order in the layer list at
        // construction time; later moves are not reflected.
        for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ(), ++currentIndex)
        {
          Node n = (Node)cell.getInfo();
          
          for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge())
          {
            PortConstraint pc = dataProvider.getEdgeData(e).getSpc();

            float drawOrder;
            YPoint main = graph.getSourcePointRel(e);
            
            if (pc == null || pc.isAtAnySide())
            {
              drawOrder = (float)(main.x / 10000.0);
              sketchValues[e.index()] = (float)currentIndex + drawOrder;
              continue;
            }
            
            switch (pc.getSide())
            {
              case EAST:
                drawOrder = 0.3f - (float)(main.y / 10000.0);
                sketchValues[e.index()] = (float)currentIndex + drawOrder;
                continue;
              case WEST:
                drawOrder = -0.3f + (float)(main.y / 10000.0);
                sketchValues[e.index()] = (float)currentIndex + drawOrder;
                continue;
            }
            //other sides are ordered by the x coordinate of the port
            drawOrder = (float)(main.x / 10000.0);
            sketchValues[e.index()] = (float)currentIndex + drawOrder;
          }
        }
      }
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      return Comparators.compare(sketchValues[e1.index()], sketchValues[e2.index()]);
    }
  }
  
  /**
   * Target-end counterpart of DynamicSourceSketchComparator: positions come from each edge's
   * target, and the group rule reads e1's source.
   */
  public final static class DynamicTargetSketchComparator implements Comparator
  {
    private final LayoutGraph graph;
    private final ILayers layers;
    private final ILayoutDataProvider dataProvider;
    
    public DynamicTargetSketchComparator(LayoutGraph graph, ILayers layers, 
                                         ILayoutDataProvider dataProvider)
    {
      this.graph = graph;
      this.dataProvider = dataProvider;
      this.layers = layers;
    }
    
     
    /**
     * EAST target values rise with y and WEST values fall with y, the reverse of the source
     * version. Trace: position 1 and a WEST port at y = 40 give 1 - 0.3 - 0.004, about 0.696.
     */
    public final float getValue(Edge e)
    {
      PortConstraint pc = dataProvider.getEdgeData(e).getTpc();
      YPoint main = graph.getTargetPointRel(e);
      float drawOrder;
      
      if (pc == null || pc.isAtAnySide())
      {
        drawOrder = (float)(main.x / 10000.0);
        return dataProvider.getNodeData(e.target()).getPosition() + drawOrder;
      }
      
      switch (pc.getSide())
      {
        case EAST:
          drawOrder = 0.3f + (float)(main.y / 10000.0);
          return dataProvider.getNodeData(e.target()).getPosition() + drawOrder;
        case WEST:
          drawOrder = -0.3f - (float)(main.y / 10000.0);
          return dataProvider.getNodeData(e.target()).getPosition() + drawOrder;
      }
      //other sides are ordered by the x coordinate of the port
      drawOrder = (float)(main.x / 10000.0);
      return dataProvider.getNodeData(e.target()).getPosition() + drawOrder;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      // If e1's source is GROUP_BEGIN or GROUP_END and exactly one edge's target shares that type,
      // that edge goes to the back for GROUP_BEGIN and to the front for GROUP_END, the reverse of
      // the source version.
      byte group = (byte)dataProvider.getNodeData(e1.source()).getType().value();
      if (group == (byte)NodeDataType.GROUP_BEGIN.value() ||
          group == (byte)NodeDataType.GROUP_END.value())
      {
        boolean isBegin = group == (byte)NodeDataType.GROUP_BEGIN.value();
        if (group == (byte)dataProvider.getNodeData(e1.target()).getType().value() &&
            group != (byte)dataProvider.getNodeData(e2.target()).getType().value())
          return isBegin ? 1 : -1;
        else if (group != (byte)dataProvider.getNodeData(e1.target()).getType().value() &&
                 group == (byte)dataProvider.getNodeData(e2.target()).getType().value())
          return isBegin ? -1 : 1;
      }
      
      return Comparators.compare(getValue(e1), getValue(e2));
    }
  }
  
  /**
   * Precomputed target-end sketch values, using each target's list index in its layer and the
   * offsets of DynamicTargetSketchComparator.
   */
  public final static class TargetSketchComparator implements Comparator
  {
    private final float[] sketchValues;
    
    public TargetSketchComparator(LayoutGraph graph, ILayers layers, 
                                  ILayoutDataProvider dataProvider)
    {
      sketchValues = new float[graph.edgeCount()];
      int currentLayer;
      int currentIndex;
      
      for (currentLayer = 0; currentLayer < layers.size(); ++currentLayer)
      {
        ILayer layer = layers.getLayer(currentLayer);
        currentIndex = 0;
        
        for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ(), ++currentIndex)
        {
          Node n = (Node)cell.getInfo();
          
          // Values are written through in-edge lists, so an edge gets its value when its target is
          // met in a layer.
          for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge())
          {
            PortConstraint pc = dataProvider.getEdgeData(e).getTpc();

            float drawOrder;
            YPoint main = graph.getTargetPointRel(e);
            
            if (pc == null || pc.isAtAnySide())
            {
              drawOrder = (float)(main.x / 10000.0);
              sketchValues[e.index()] = (float)currentIndex + drawOrder;
              continue;
            }
            
            switch (pc.getSide())
            {
              case EAST:
                drawOrder = 0.3f + (float)(main.y / 10000.0);
                sketchValues[e.index()] = (float)currentIndex + drawOrder;
                continue;
              case WEST:
                drawOrder = -0.3f - (float)(main.y / 10000.0);
                sketchValues[e.index()] = (float)currentIndex + drawOrder;
                continue;
            }
            //other sides are ordered by the x coordinate of the port
            drawOrder = (float)(main.x / 10000.0);
            sketchValues[e.index()] = (float)currentIndex + drawOrder;
          }
        }
      }
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      return Comparators.compare(sketchValues[e1.index()], sketchValues[e2.index()]);
    }
  }
  
  
  /**
   * Source-end counterpart of TargetAsIsComparator: compares edges by their sources' layer
   * positions and locates negative-layer sources through a neighboring out-edge.
   */
  public final static class SourceAsIsComparator implements Comparator, Comparators.IPartialOrder
  {
    public final int[] nodeLayer;
    public final Comparator layerPositionComparator;
    public final Comparator sideComparator;
    public final Comparator strongPortComparator;
    
    public SourceAsIsComparator(int[] nodeLayer, Comparator layerPositionComparator,
                                Comparator sideComparator, Comparator strongPortComparator)
    {
      this.nodeLayer = nodeLayer;
      this.layerPositionComparator = layerPositionComparator;
      this.sideComparator = sideComparator;
      this.strongPortComparator = strongPortComparator;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      Node s1 = e1.source();
      Node s2 = e2.source();
      
      // Edges leaving the same source are ordered by source side, then by strong rank.
      if (s1 == s2)
      {
        int comp = sideComparator.compare(e1, e2);
        if (comp != 0)
          return comp;
        return strongPortComparator.compare(e1, e2);
      }
      
      Node n1 = s1;
      Node n2 = s2;
      
      int layer1 = nodeLayer[n1.index()];
      int layer2 = nodeLayer[n2.index()];
      //only one source has a negative layer entry: compare the neighboring out-edge's target with the edge's own target
      if (layer1 < 0 ^ layer2 < 0)
      {
        // When e1's source is negative, the result compares the target of its neighboring out-edge
        // with e1's own target, and e2 takes no part. That source needs a second out-edge for ae1
        // to be non-null.
        if (layer1 < 0)
        {
          Edge ae1 = e1.nextOutEdge();
          if (ae1 == null)
            ae1 = e1.prevOutEdge();
          n1 = ae1.target();
          n2 = e1.target();
        }
        if (layer2 < 0)
        {
          Edge ae2 = e2.nextOutEdge();
          if (ae2 == null)
            ae2 = e2.prevOutEdge();
          n1 = e2.target();
          n2 = ae2.target();
        }
                
        return layerPositionComparator.compare(n1, n2);
      }
      
      //both sources have a negative layer entry
      if (layer1 < 0 && layer2 < 0)
      {
        // Both sources negative: n1 and n2 become the targets of each edge's neighboring out-edge.
        Edge ae1 = e1.nextOutEdge();
        if (ae1 == null)
          ae1 = e1.prevOutEdge();
        n1 = ae1.target();
        
        Edge ae2 = e2.nextOutEdge();
        if (ae2 == null)
          ae2 = e2.prevOutEdge();
        n2 = ae2.target();
        
        // When sc and tc point opposite ways, the edge whose own target lies right of its
        // partner's target sorts first.
        int sc = layerPositionComparator.compare(e1.target(), n1);
        int tc = layerPositionComparator.compare(e2.target(), n2);
        
        if (sc < 0)
        {
          if (tc > 0)
            return 1;
        }
        else
          if (tc < 0)
            return -1;
        
        // Then the partner targets decide in reverse order, then partner side and strong rank in
        // reverse, and finally source indices multiplied by sc.
        int comp = layerPositionComparator.compare(n2, n1);
        if (comp == 0)
        {
          comp = sideComparator.compare(ae2, ae1);
          if (comp == 0)
          {
            comp = strongPortComparator.compare(ae2, ae1);
            if (comp != 0)
              return comp;
          }
          else
            return comp;
          
          return Comparators.compare(s1.index(), s2.index()) * sc;
        }
        return comp;
      }
      //both non-negative
      else
        return layerPositionComparator.compare(s1, s2);
    }
  }
  
  /**
   * Built by preferredOrderComparator(true): compares source side and source strong rank first,
   * then orders by the targets' layer positions, ending with target side,
   * otherSideStrongComparator and edge index. Negative targets are located through a neighboring
   * in-edge.
   */
  public final static class PreferredOrderAtSourceComparator implements Comparator, Comparators.IPartialOrder
  {
    private final Comparator layerIndexComparator, layerPositionComparator, sourceSideComparator, sourceStrongComparator, 
                                targetSideComparator;
    private Comparator otherSideStrongComparator;
    private final int[] nodeLayer;
    
    public PreferredOrderAtSourceComparator(int[] nodeLayer, Comparator layerIndexComparator, Comparator layerPositionComparator,
                                 Comparator sourceSideComparator, Comparator sourceStrongComparator, Comparator targetSideComparator,
                                 Comparator otherSideStrongComparator)
    {
      this.nodeLayer = nodeLayer;
      this.layerIndexComparator = layerIndexComparator;
      this.layerPositionComparator = layerPositionComparator;
      this.sourceSideComparator = sourceSideComparator;
      this.sourceStrongComparator = sourceStrongComparator;
      this.otherSideStrongComparator = otherSideStrongComparator;
      this.targetSideComparator = targetSideComparator;
    }
    
    public final Comparator getOtherSideStrongComparator()
    {
      return otherSideStrongComparator;
    }
    
    public final void setOtherSideStrongComparator(Comparator otherSideStrongComparator)
    {
      this.otherSideStrongComparator = otherSideStrongComparator;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      Node s1 = e1.source();
      Node s2 = e2.source();
      
      // The side and strong tests at the source come first, so edges are grouped by source port
      // before their targets are considered.
      int s = sourceSideComparator.compare(e1, e2);
      if (s != 0)
        return s;
      
      s = sourceStrongComparator.compare(e1, e2);
      if (s != 0)
        return s;
      
      Node t1 = e1.target();
      Node t2 = e2.target();
      
      // A negative target is replaced by the source of its next in-edge, or of the previous one
      // when e1 is last, so such a target needs a second in-edge.
      int l1 = nodeLayer[t1.index()];
      if (l1 < 0)
      {
        Edge ae1 = e1.nextInEdge();
        if (ae1 == null)
          ae1 = e1.prevInEdge();
        t1 = ae1.source();

        l1 = nodeLayer[t2.index()];
        if (l1 < 0)
        {
          Edge ae2 = e2.nextInEdge();
          if (ae2 == null)
            ae2 = e2.prevInEdge();
          t2 = ae2.source();

          // sc and tc compare each edge's source with the replacement node; when they point
          // opposite ways, the edge whose source lies right of it sorts first.
          int sc = layerPositionComparator.compare(s1, t1);
          int tc = layerPositionComparator.compare(s2, t2);
          
          if (sc < 0)
          {
            if (tc > 0)
              return 1;
          }
          else
            if (tc < 0)
              return -1;

          int comp = layerPositionComparator.compare(t2, t1);
          if (comp == 0)
          {
            comp = sourceSideComparator.compare(ae2, ae1);
            if (comp == 0)
            {
              comp = sourceStrongComparator.compare(ae2, ae1);
              if (comp != 0)
                return comp;
            }
            else
              return comp;

            return Comparators.compare(e1.target().index(), e2.target().index()) * sc;
          }
          return comp;
        } 
        else //negative layer at edge1's target only
          return layerPositionComparator.compare(t1, s1);
      }
      // Only e2's target is negative: e2's source is compared with its neighbor's source, and e1
      // takes no part.
      if (nodeLayer[t2.index()] < 0) //negative layer at edge2's target only
      {
        Edge ae2 = e2.nextInEdge();
        if (ae2 == null)
          ae2 = e2.prevInEdge();
        Node n2 = ae2.source();

        return layerPositionComparator.compare(s2, n2);
      }

      //both non-negative
      int comp = layerPositionComparator.compare(t1, t2);
      // Equal target positions go to the target-side test, then to otherSideStrongComparator,
      // which preferredOrderComparator sets to the target strong comparator.
      if (comp == 0)
      {
        //same position, compare port side and strong order at the target
        comp = targetSideComparator.compare(e1, e2);
        if (comp == 0)
        {
          comp = otherSideStrongComparator.compare(e1, e2);
          if (comp != 0)
            return comp;
        }
        else 
          return comp;
        
        //edge index breaks remaining ties
        return Comparators.compare(e1.index(), e2.index());
      }
      else
        return comp;
    }
  }

  /**
   * Same as PreferredOrderAtSourceComparator without the leading source-side and strong tests;
   * built by givenOrderComparator(true).
   */
  public final static class GivenOrderAtSourceComparator implements Comparator, Comparators.IPartialOrder
  {
    private final Comparator layerIndexComparator, layerPositionComparator, sourceSideComparator, sourceStrongComparator, 
                               targetSideComparator;
    private Comparator otherSideStrongComparator;
    private final int[] nodeLayer;
    
    public GivenOrderAtSourceComparator(int[] nodeLayer, Comparator layerIndexComparator, Comparator layerPositionComparator,
                                 Comparator sourceSideComparator, Comparator sourceStrongComparator, Comparator targetSideComparator,
                                 Comparator otherSideStrongComparator)
    {
      this.nodeLayer = nodeLayer;
      this.layerIndexComparator = layerIndexComparator;
      this.layerPositionComparator = layerPositionComparator;
      this.sourceSideComparator = sourceSideComparator;
      this.sourceStrongComparator = sourceStrongComparator;
      this.otherSideStrongComparator = otherSideStrongComparator;
      this.targetSideComparator = targetSideComparator;
    }
    
    public final Comparator getOtherSideStrongComparator()
    {
      return otherSideStrongComparator;
    }
    
    public final void setOtherSideStrongComparator(Comparator otherSideStrongComparator)
    {
      this.otherSideStrongComparator = otherSideStrongComparator;
    }
    
    @Override
    public final int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      
      Node s1 = e1.source();
      Node s2 = e2.source();
      Node t1 = e1.target();
      Node t2 = e2.target();
      
      // Negative targets are handled as in PreferredOrderAtSourceComparator.
      int l1 = nodeLayer[t1.index()];
      if (l1 < 0)
      {
        Edge ae1 = e1.nextInEdge();
        if (ae1 == null)
          ae1 = e1.prevInEdge();
        t1 = ae1.source();

        l1 = nodeLayer[t2.index()];
        if (l1 < 0)
        {
          Edge ae2 = e2.nextInEdge();
          if (ae2 == null)
            ae2 = e2.prevInEdge();
          t2 = ae2.source();

          int sc = layerPositionComparator.compare(s1, t1);
          int tc = layerPositionComparator.compare(s2, t2);
          
          if (sc < 0)
          {
            if (tc > 0)
              return 1;
          }
          else
            if (tc < 0)
              return -1;

          int comp = layerPositionComparator.compare(t2, t1);
          if (comp == 0)
          {
            comp = sourceSideComparator.compare(ae2, ae1);
            if (comp == 0)
            {
              comp = sourceStrongComparator.compare(ae2, ae1);
              if (comp != 0)
                return comp;
            }
            else
              return comp;

            // Final tie when both targets are negative: target node indices multiplied by sc.
            return Comparators.compare(e1.target().index(), e2.target().index()) * sc;
          }
          return comp;
        } 
        else //negative layer at edge1's target only
          return layerPositionComparator.compare(t1, s1);
      }
      if (nodeLayer[t2.index()] < 0) //negative layer at edge2's target only
      {
        Edge ae2 = e2.nextInEdge();
        if (ae2 == null)
          ae2 = e2.prevInEdge();
        Node n2 = ae2.source();

        return layerPositionComparator.compare(s2, n2);
      }

      //both non-negative
      int comp = layerPositionComparator.compare(t1, t2);
      if (comp == 0)
      {
        //same position, compare port side and strong order at the target
        comp = targetSideComparator.compare(e1, e2);
        if (comp == 0)
        {
          comp = otherSideStrongComparator.compare(e1, e2);
          if (comp != 0)
            return comp;
        }
        else 
          return comp;
        
        //edge index breaks remaining ties
        return Comparators.compare(e1.index(), e2.index());
      }
      else
        return comp;
    }
  }
}
