/*
 * Computes the intersection points of a collection of segments by sweeping them in the order given
 * by the kernel's point comparator. At each point it either reports the segments meeting there to
 * an ICrossingHandler, or builds a graph with one node per event point and one edge per piece of
 * segment between consecutive points. The event queue is a TreeMap from points to Event objects;
 * initEvents seeds it with segment endpoints and checkForCrossing adds crossing points. YStruct
 * keeps the active segments ordered across the sweep, with collinear, equally sloped segments
 * chained in one cell. Every public intersect overload stores its output target in instance fields
 * and then runs the shared sweep, so one instance must not run two sweeps at once.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.layout.planar.SimplePlanarInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

@Deprecated
@Internal
public class SweepLineSegmentIntersection {
  /**
   * The sweep creates nodes and edges only in GRAPH_MODE and calls the crossing handler only in
   * REPORT_MODE.
   */
  protected static final int GRAPH_MODE=0;
  protected static final int REPORT_MODE=1;

  /**
   * Set by the public overloads before the shared sweep runs; the field's default of 0 equals
   * GRAPH_MODE.
   */
  protected int mode;
  /**
   * Assigned at the start of each sweep. The comparator constructors and InternalSegment read it
   * through their owner, so none of them may be created before intersect(kernel, segments) has
   * stored it.
   */
  private IKernel kernel;
  private IEventHandler eventHandler;
  /**
   * Used only in GRAPH_MODE; the report overload sets all three to null.
   */
  private Graph graph;
  private IEdgeMap edgeMap;
  private INodeMap nodeMap;
  private ICrossingHandler crossingHandler;

  /**
   * One sweep position. start holds the segments whose sweep-first endpoint is this point, and end
   * holds those whose last endpoint is here. Events added for crossings keep both lists empty; the
   * segments through such points are found from YStruct instead.
   */
  public static class Event {
    public ArrayList start;
    public ArrayList end;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public HomPoint point;

    public Event(HomPoint point) {
      this.point = point;
      this.start = new ArrayList();
      this.end = new ArrayList();
    }

    public Object getPoint() {
      return point;
    }

    @Override
    public String toString() {
      return point.toString();
    }
  }

  /**
   * The sweep-line status. Each list cell holds the head of a chain of collinear, equally sloped
   * segments linked by nextSegment. Cells are ordered so that the event point has positive
   * orientation against the earlier cells' segments and negative orientation against the later
   * ones.
   */
  private static class YStruct {
    private YList segmentList;
    private YStructComparator structComparator;
    private final SweepLineSegmentIntersection owner;

    public YStruct(SweepLineSegmentIntersection owner)
    {
      this.owner = owner;
      segmentList = new YList();
      structComparator = new YStructComparator(this.owner);
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void findNeighbors(HomPoint point, ArrayList segs, InternalSegment[] out) {
      // Walks every cell once. Each chain whose line passes through the point is appended to segs.
      // out[0] gets the head of the last cell giving positive orientation and out[1] the head of
      // the first cell giving negative orientation, so the two bracket the block through the
      // point. segs is cleared first because the caller reuses one list for every event.
      segs.clear();

      ListCell cellSmaller = null;
      ListCell cellLarger = null;

      // Becomes true at the first cell with negative orientation; a cell through the point after
      // that breaks the cell order and raises the exception.
      boolean pointOnSegment = false;
      ListCell lc = segmentList.firstCell();
      InternalSegment uSeg;

      while (lc != null) {
        uSeg = (InternalSegment)segmentList.getInfo(lc);
        // Measured against newSegment, so the sign is relative to the segment's sweep direction
        // from sp to tp.
        int orientation = owner.kernel.orientation(uSeg.newSegment, point);

        if (orientation > 0) {
          // Overwritten on every positive cell, so it ends at the last one before the block
          // through the point.
          cellLarger = lc;
        }

        boolean containsPoint = (orientation == 0);

        if (containsPoint && pointOnSegment) {
          throw new RuntimeException("YStruct not correct on get !");
        }
        if (containsPoint) {
          // the point lies on the current segment
          // add all segments that lie behind this one to segs
          while (uSeg != null) {
            // The whole chain is added, because overlapping segments share one cell and only the
            // head is stored in it.
            segs.add(uSeg);
            uSeg = uSeg.nextSegment;
          }
        } else {
          if (orientation < 0) {
            // Only the first negative cell is kept: it lies directly after the block through the
            // point.
            if (!pointOnSegment)
              cellSmaller = lc;
            pointOnSegment = true;
          }
        }
        lc = segmentList.succCell(lc);
      }

      out[0] = (InternalSegment)segmentList.getInfo(cellLarger);
      out[1] = (InternalSegment)segmentList.getInfo(cellSmaller);
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void insertSegment(HomPoint point, InternalSegment segment) {
      // Places the segment at the first cell for which the comparator, evaluated at point, returns
      // zero or more. Zero means the segment lies on that cell's line with the same slope, so it
      // joins the cell's chain; a positive result inserts a new cell before that one. If no cell
      // qualifies, a new cell is created with insertAfter and a null reference.
      ListCell lc = segmentList.firstCell();

      int result = -1;
      // The comparator needs the current point because the order of segments is only defined at a
      // sweep position.
      structComparator.setPoint(point);
      InternalSegment uSeg;

      while (lc != null) {
        if (result >= 0) {
          break;
        }

        uSeg = (InternalSegment)segmentList.getInfo(lc);
        result = structComparator.compare(segment, uSeg);

        if (result == 0) {
          // The chain stays sorted by ascending internal ID, and tmp ends as the last member with
          // a smaller ID, or null when the new segment belongs at the head. Example: with chain
          // IDs 2,5 and new ID 4, tmp = 2 and the chain becomes 2,4,5; with new ID 1, tmp stays
          // null and 1 becomes the head.
          InternalSegment tmp = null;
          // → insert behind segment with smaller ID

          while (uSeg.getInternalID() < segment.getInternalID()) {
            tmp = uSeg;
            uSeg = uSeg.nextSegment;
            if (uSeg == null) {
              break;
            }
          }

          if (tmp != null) {
            segment.setNextSegment(tmp.nextSegment);
            tmp.setNextSegment(segment);
          } else {
            // As the new head, the segment takes over the cell's info and links to the previous
            // head.
            segment.setNextSegment((InternalSegment)segmentList.getInfo(lc));
            segmentList.setInfo(lc, segment);
          }
          // Only the inserted segment's cell is set here; the other chain members already point at
          // lc.
          segment.setListCell(lc);
          return;
        } else if (result > 0) {
          segment.setListCell(segmentList.insertBefore(segment, lc));
          return;
        }

        lc = segmentList.succCell(lc);
      }
      segment.setListCell(segmentList.insertAfter(segment, null));
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void removeSegment(InternalSegment segment) {
      // Relies on the segment's stored cell being current, which insertSegment and reorderSegments
      // maintain. A head with successors hands the cell to the next member, a lone head removes
      // the whole cell, and any other member is unlinked from its predecessor.
      InternalSegment uSeg = (InternalSegment)segmentList.getInfo(segment.cell);

      if (uSeg == segment) {
        if (segment.nextSegment == null) {
          segmentList.removeCell(uSeg.cell);
          return;
        }
        segmentList.setInfo(segment.cell, segment.nextSegment);
        return;
      }

      // The segment must be in this chain; the walk follows nextSegment until it reaches its
      // predecessor.
      while (uSeg.nextSegment != segment) {
        uSeg = uSeg.nextSegment;
      }

      uSeg.nextSegment = segment.nextSegment;

    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void swapSegmentsAt(HomPoint point) {
      // Collects, in list order, every cell whose head segment contains the point, then reverses
      // their order, since segments crossing at the point leave it in the opposite order. These
      // cells must be contiguous: a containing cell that comes after a non-containing cell
      // following the block raises the exception.
      ArrayList swap = new ArrayList();
      ListCell lc = segmentList.firstCell();

      boolean segmentsInBetween = false;
      ListCell startLC = null;
      InternalSegment uSeg;

      while (lc != null) {
        uSeg = (InternalSegment)segmentList.getInfo(lc);

        if (uSeg.newSegment.contains(point)) {
          if (segmentsInBetween) {
            throw new RuntimeException("YStruct not correct on swap !");
          }
          startLC = lc;
          swap.add(uSeg);
        } else {
          if (startLC != null) {
            segmentsInBetween = true;
          }
        }
        lc = segmentList.succCell(lc);
      }

      reorderSegments(swap);
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void reorderSegments(ArrayList swap) {
      // Reverses the cells holding the segments in swap, which must occupy consecutive cells in
      // list order starting at the cell of swap.get(0). Example: cells c1,c2,c3 hold A,B,C and
      // swap = [A,B,C]; i = 2 checks that c1 holds A and puts C there, i = 1 keeps B in c2, and i
      // = 0 checks that c3 holds C and puts A there.
      if (swap.size() == 0) {
        return;
      }

      ListCell lc = segmentList.firstCell();
      while (segmentList.getInfo(lc) != swap.get(0)) {
        lc = segmentList.succCell(lc);
      }

      InternalSegment uSeg;

      for (int i = swap.size() - 1; i >= 0; i--) {
        if (!segmentList.getInfo(lc).equals(swap.get(swap.size() - 1 - i))) {
          throw new RuntimeException("Cannot swap segments");
        }

        uSeg = (InternalSegment)swap.get(i);
        segmentList.setInfo(lc, uSeg);

        // Every member of a moved chain gets the new cell, so removeSegment can find it later.
        do {
          uSeg.setListCell(lc);
          uSeg = uSeg.nextSegment;
        } while (uSeg != null);

        lc = segmentList.succCell(lc);
      }

    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public InternalSegment getNextSegmentCell(InternalSegment uSeg) {
      // Returns the head of the cell after uSeg's cell, or null when that cell is last; uSeg.cell
      // must be set.
      ListCell next = segmentList.succCell(uSeg.cell);
      if (next == null) {
        return null;
      }
      return (InternalSegment)segmentList.getInfo(next);
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public InternalSegment getPreviousSegmentCell(InternalSegment uSeg) {
      // Returns the head of the cell before uSeg's cell, or null when that cell is first.
      ListCell next = segmentList.predCell(uSeg.cell);
      if (next == null) {
        return null;
      }
      return (InternalSegment)segmentList.getInfo(next);
    }
  }

  /**
   * Orders two segments at the point given by setPoint. The sign is the negated orientation of
   * that point against the second segment, so a positive result places the first segment before
   * the second. The first segment enters only through the tie-break; insertSegment passes its
   * start point as the point. On the second segment's line, the reversed slope order decides, and
   * zero means the same line and slope.
   */
  @Deprecated
  @Internal
  public static class YStructComparator implements Comparator, Comparators.IPartialOrder {
    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public HomPoint point;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public Comparator slopeComparator;

    private final SweepLineSegmentIntersection owner;

    public YStructComparator(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      slopeComparator = new InverseSlopeComparator(this.owner);
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void setPoint(HomPoint point) {
      this.point = point;
    }

    @Override
    public int compare(Object o1, Object o2) {
      InternalSegment segment = (InternalSegment)o1;
      InternalSegment seg = (InternalSegment)o2;

      int orientation = owner.kernel.orientation(seg.sp, seg.tp, point);

      if (orientation != 0) {
        return -orientation;
      }

      return slopeComparator.compare(segment, seg);
    }
  }

  /**
   * Applies the kernel's slope comparator to the segments' newSegment; identical objects compare
   * equal without a kernel call.
   */
  @Deprecated
  @Internal
  public static class SlopeComparator implements Comparator, Comparators.IPartialOrder {
    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public Comparator kernelSlopeComparator;

    private final SweepLineSegmentIntersection owner;

    public SlopeComparator(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      kernelSlopeComparator = this.owner.kernel.getSegmentSlopeComparator();
    }

    @Override
    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }

      InternalSegment segment1 = (InternalSegment)o1;
      InternalSegment segment2 = (InternalSegment)o2;

      return kernelSlopeComparator.compare(segment1.newSegment, segment2.newSegment);
    }
  }

  /**
   * Calls the kernel slope comparator with the arguments swapped, which reverses the order;
   * YStructComparator uses it to break ties between segments on one line at the point.
   */
  @Deprecated
  @Internal
  public static class InverseSlopeComparator implements Comparator, Comparators.IPartialOrder {
    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public Comparator kernelSlopeComparator;

    private final SweepLineSegmentIntersection owner;

    public InverseSlopeComparator(SweepLineSegmentIntersection owner) {
      this.owner = owner;
      kernelSlopeComparator = this.owner.kernel.getSegmentSlopeComparator();
    }

    @Override
    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }

      InternalSegment segment1 = (InternalSegment)o1;
      InternalSegment segment2 = (InternalSegment)o2;

      return kernelSlopeComparator.compare(segment2.newSegment, segment1.newSegment);
    }
  }

  /**
   * Orders graph edges through the InternalSegment mapped to each one: first by reversed slope,
   * then by descending internal ID. It must run while edgeMap still maps edges to InternalSegment,
   * before the overloads replace those values with the caller's segments.
   */
  @Deprecated
  @Internal
  public static class EdgeSlopeComparator implements Comparator, Comparators.IPartialOrder {

    private IEdgeMap edgeMap;
    private InverseSlopeComparator inverseSlopeComparator;

    private final SweepLineSegmentIntersection owner;

    public EdgeSlopeComparator(SweepLineSegmentIntersection owner, IEdgeMap edgeMap) {
      this.owner = owner;
      this.edgeMap = edgeMap;
      inverseSlopeComparator = new InverseSlopeComparator(this.owner);
    }

    @Override
    public int compare(Object e1, Object e2) {
      if (e1 == e2) {
        return 0;
      }

      int result = inverseSlopeComparator.compare(edgeMap.get(e1), edgeMap.get(e2));
      if (result != 0) {
        return result;
      }

      InternalSegment seg1 = (InternalSegment)edgeMap.get(e1);
      InternalSegment seg2 = (InternalSegment)edgeMap.get(e2);
      return Comparators.compare(seg2.getInternalID(), seg1.getInternalID());
    }
  }


  /**
   * Optional; when set, it receives each event after the event leaves the queue and before the
   * status is updated.
   */
  public void setEventHandler(IEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Runs the sweep in REPORT_MODE and clears the graph fields from earlier runs; the handler
   * receives InternalSegment instances, not the caller's segments.
   */
  public void intersect(IKernel kernel, Collection segments,
                        ICrossingHandler crossingHandler) {
    this.crossingHandler = crossingHandler;
    graph = null;
    edgeMap = null;
    nodeMap = null;

    mode=REPORT_MODE;

    intersect(kernel, segments);
  }

  /**
   * Clears the graph and builds one node per event point. Each piece of a segment becomes an edge
   * pair, and one edge of each pair is marked as inserted in the planar information.
   */
  public void intersect(IKernel kernel, Collection segments,
                        SimplePlanarInformation simplePlanarInformation,
                        INodeMap nodeMap, IEdgeMap edgeMap) {
    graph = simplePlanarInformation.getGraph();
    graph.clear();
    this.nodeMap = nodeMap;
    this.edgeMap = edgeMap;
    mode=GRAPH_MODE;

    intersect(kernel, segments);

    // The edges are copied before any reverse edge is created, so the loop visits only the edges
    // made by the sweep.
    ArrayList edges = new ArrayList(graph.edgeCount());
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      edges.add(ec.edge());
      ec.next();
    }

    // sort all edges by slope
    Comparators.sort(edges, new EdgeSlopeComparator(this, edgeMap));

    for (int i = 0; i < edges.size(); i++) {
      Edge e = (Edge)edges.get(i);
      Node reverTo = e.target();
      // r runs from e's target back to e's source, is placed before that node's current first out
      // edge, and is registered as e's reverse.
      Edge reverseAfter = reverTo.firstOutEdge();
      Edge r = graph.createEdge(reverTo, reverseAfter, e.source(), null,
                                GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
      simplePlanarInformation.setReverse(e, r);

      // Sweep edges run from the later event to the earlier one. isReverse is true when sp kept
      // the caller's source, so e then runs against the caller's direction and is marked, while r
      // stays unmarked; otherwise the roles swap.
      InternalSegment s1 = (InternalSegment)edgeMap.get(e);
      if (s1.isReverse()) {
        simplePlanarInformation.markAsInsertedEdge(e);
      } else {
        simplePlanarInformation.markAsInsertedEdge(r);
      }

      // Both edges are mapped to the caller's segment only now, after the sort and isReverse have
      // used the InternalSegment.
      edgeMap.set(e, s1.originalSegment);
      edgeMap.set(r, s1.originalSegment);
    }

  }

  /**
   * Like the planar overload but without reverse edges: after the sweep, each edge's
   * InternalSegment is replaced by the caller's segment.
   */
  public void intersect(IKernel kernel, Collection segments, Graph g,
                        INodeMap nodeMap,
                        IEdgeMap edgeMap) {
    graph = g;
    graph.clear();
    this.nodeMap = nodeMap;
    this.edgeMap = edgeMap;
    mode=GRAPH_MODE;

    intersect(kernel, segments);

    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();

      edgeMap.set(e, ((InternalSegment)edgeMap.get(e)).originalSegment);
      ec.next();
    }
  }

  /**
   * For each event: find the segments through the point, remove the ending ones, reverse the block
   * through the point, insert the starting ones, then check the new neighbours for crossings.
   * Removing first keeps ending segments out of the reversal. Inserting last lets the comparator
   * place new segments against the order after the crossing.
   */
  public void intersect(IKernel kernel, Collection segments) {
    this.kernel = kernel;
    TreeMap eventQueue = new TreeMap(kernel.getPointComparator());
    YStruct yStruct = new YStruct(this);

    initEvents(segments, eventQueue, yStruct);

    InternalSegment[] tmp = new InternalSegment[2];
    ArrayList elements = new ArrayList();

    Node currentNode = null;

    while (!eventQueue.isEmpty()) {
      // Crossings are only queued after the current point, so taking the smallest key never skips
      // one.
      Object key = eventQueue.firstKey();

      Event event = (Event)eventQueue.get(key);
      HomPoint point = event.point;

      eventQueue.remove(key);

      if (eventHandler != null) {
        eventHandler.handleEvent(event);
      }

      // tmp is filled before the status changes; both cells lie outside the block through the
      // point, so they survive the removal and the reversal.
      yStruct.findNeighbors(point, elements, tmp);

      if (mode == GRAPH_MODE) {
        // Each segment through the point adds an edge back to the node where it was last seen and
        // then records this node.
        currentNode = graph.createNode();
        nodeMap.set(currentNode, point);

        for (int i = 0; i < elements.size(); i++) {
          InternalSegment uSeg = (InternalSegment)elements.get(i);

          Edge e = graph.createEdge(currentNode, currentNode.firstOutEdge(), uSeg.node, null,
                                    GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
          edgeMap.set(e, uSeg);
          uSeg.node = currentNode;
        }
      }

      for (int i = 0; i < event.end.size(); i++) {
        InternalSegment uSeg = (InternalSegment)event.end.get(i);
        yStruct.removeSegment(uSeg);
      }

      yStruct.swapSegmentsAt(point);

      for (int i = 0; i < event.start.size(); i++) {
        InternalSegment uSeg = (InternalSegment)event.start.get(i);

        // In REPORT_MODE currentNode stays null, so node carries meaning only in GRAPH_MODE.
        uSeg.node = currentNode;

        yStruct.insertSegment(point, uSeg);
      }

      if (mode == REPORT_MODE) {
        // Every ordered pair is reported, including each segment with itself, so three segments
        // give nine calls.
        elements.addAll(event.start);

        for (int i = 0; i < elements.size(); i++) {
          Object seg1 = elements.get(i);
          for (int j = 0; j < elements.size(); j++) {
            Object seg2 = elements.get(j);
            crossingHandler.reportCrossing(seg1, seg2);
          }
        }
      }

      // Checks the two adjacencies created here: tmp[0] with the cell now after it, and tmp[1]
      // with the cell now before it.
      InternalSegment nextCell = yStruct.getNextSegmentCell(tmp[0]);
      checkForCrossing(point, eventQueue, tmp[0], nextCell);
      InternalSegment prevCell = yStruct.getPreviousSegmentCell(tmp[1]);
      checkForCrossing(point, eventQueue, prevCell, tmp[1]);
    }
  }

  // init the ylist and the eventqueue
  private final void initEvents(Collection segments, TreeMap eventQueue, YStruct yStruct) {

    // Gives each InternalSegment a distinct ascending ID for ordering chains; the two bounding
    // segments get the last two IDs.
    int segID = 0;

    Comparator pointComparator = kernel.getPointComparator();

    // need to find maximal segment coordinates to find a safe +LEFT+ point

    HomPoint LEFT;
    HomPoint RIGHT;

    HomPoint LOWER_RIGHT;
    HomPoint LOWER_LEFT;

    // Doubles until it exceeds the absolute value of every endpoint coordinate. Example: with
    // coordinates up to 5 it goes 1, 2, 4, 8, so every endpoint lies strictly between y = 8 and y
    // = -8.
    double maxcoord = 1;
    Iterator it = segments.iterator();
    while (it.hasNext()) {
      HomSegment seg = (HomSegment)it.next();
      HomPoint seg_sp = seg.getSource();
      HomPoint seg_tp = seg.getTarget();

      // Orders the endpoints so that sp is met first by the sweep; originalSegment keeps the
      // caller's direction for isReverse.
      if (pointComparator.compare(seg_sp, seg_tp) > 0) {
        HomPoint tmp = seg_tp;
        seg_tp = seg_sp;
        seg_sp = tmp;
      }

      // These hold the x and y of sp and tp and are made non-negative below; only their absolute
      // values feed maxcoord.
      double max_x = kernel.getPointCX(seg_sp);
      double max_y = kernel.getPointCY(seg_sp);
      double min_x = kernel.getPointCX(seg_tp);
      double min_y = kernel.getPointCY(seg_tp);

      if (max_x < 0) {
        max_x = -max_x;
      }
      if (max_y < 0) {
        max_y = -max_y;
      }
      if (min_x < 0) {
        min_x = -min_x;
      }
      if (min_y < 0) {
        min_y = -min_y;
      }

      while ((max_x >= maxcoord) || (max_y >= maxcoord) || (min_x >= maxcoord) || (min_y >= maxcoord)) {
        maxcoord *= 2;
      }

      // Endpoints equal under the point comparator share one Event, because the TreeMap looks keys
      // up with that comparator.
      Event eSeg_sp = (Event)eventQueue.get(seg_sp);

      if (eSeg_sp == null) {
        eSeg_sp = new Event(seg_sp);
        eventQueue.put(seg_sp, eSeg_sp);
      }

      Event eSeg_tp = (Event)eventQueue.get(seg_tp);
      if (eSeg_tp == null) {
        eSeg_tp = new Event(seg_tp);
        eventQueue.put(seg_tp, eSeg_tp);
      }

      // A zero-length segment still gets its event, so it becomes a node in GRAPH_MODE, but it
      // gets no InternalSegment.
      if (seg_sp.equals(seg_tp)) {
        continue;
      }

      InternalSegment segment = new InternalSegment(this, seg_sp, seg_tp, seg, segID++);

      eSeg_sp.start.add(segment);
      eSeg_tp.end.add(segment);
    }

    // The two horizontal bounding segments go straight into YStruct without events, so they are
    // never removed during the sweep.
    LEFT = kernel.createPoint(-maxcoord, maxcoord);
    RIGHT = kernel.createPoint(maxcoord, maxcoord);
    LOWER_LEFT = kernel.createPoint(-maxcoord, -maxcoord);
    LOWER_RIGHT = kernel.createPoint(maxcoord, -maxcoord);

    HomSegment EDGE_LEFT = kernel.createSegment(LEFT, RIGHT);
    HomSegment EDGE_RIGHT = kernel.createSegment(LOWER_LEFT, LOWER_RIGHT);

    InternalSegment SEG_LEFT = new InternalSegment(this, LEFT, RIGHT, EDGE_LEFT, segID++);
    InternalSegment SEG_RIGHT = new InternalSegment(this, LOWER_LEFT, LOWER_RIGHT, EDGE_RIGHT, segID++);

    yStruct.insertSegment(LEFT, SEG_LEFT);
    yStruct.insertSegment(LOWER_LEFT, SEG_RIGHT);

  }


  /**
   * Queues the crossing of the lines of s1 and s2 when it lies after currentPoint and before the
   * tp of some member of each chain. Both arguments are dereferenced before any check, so neither
   * may be null. An existing event at that point is left unchanged.
   */
  protected void checkForCrossing(Object currentPoint, TreeMap eventQueue, InternalSegment s1, InternalSegment s2) {
    HomPoint p = s1.newSegment.intersectionOfLines(s2.newSegment);
    if (p == null) {
      return;
    }
    if (kernel.getPointComparator().compare(currentPoint, p) < 0) {
      // event point is after current position ?
      // check if intersection point is really on segments ...
      boolean OK = false;
      // Accepts the point if any overlapping member still extends past it, since the head alone
      // may end earlier.
      while (s1 != null && !OK) {
        OK = kernel.getPointComparator().compare(p, s1.tp) < 0;
        s1 = s1.nextSegment;
      }
      if (OK) {
        OK = false;
        while (s2 != null && !OK) {
          OK = kernel.getPointComparator().compare(p, s2.tp) < 0;
          s2 = s2.nextSegment;
        }
        if (OK) {
          // segment 1 and 2 contain p --> add to queue
          if (!eventQueue.containsKey(p)) {
            Event e = new Event(p);
            eventQueue.put(p, e);
          }
        }
      }
    }
  }


  /**
   * In REPORT_MODE, receives each ordered pair of InternalSegment objects meeting at an event
   * point.
   */
  public interface ICrossingHandler {
    void reportCrossing(Object segment1, Object segment2);
  }

  /**
   * Called once per event, before the event is processed.
   */
  public interface IEventHandler {
    void handleEvent(Event e);
  }

  /**
   * The sweep's view of a segment: sp and tp are the caller's endpoints ordered by the point
   * comparator, and newSegment is built from them. nextSegment links the collinear segments
   * sharing the cell in cell. In GRAPH_MODE, node is the node of the last event the segment
   * passed.
   */
  public static class InternalSegment {
    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public HomPoint sp;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public HomPoint tp;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public HomSegment originalSegment;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public HomSegment newSegment;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public Node node;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public InternalSegment nextSegment;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public ListCell cell;

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public int internalID;

    private final SweepLineSegmentIntersection owner;

    public InternalSegment(SweepLineSegmentIntersection owner,
                           HomPoint source, HomPoint target, HomSegment orgSeg, int id)
    {
      this.owner = owner;
      sp = source;
      tp = target;
      internalID = id;
      originalSegment = orgSeg;

      // Uses the owner's kernel, so the kernel must be set before any instance is created.
      newSegment = this.owner.kernel.createSegment(sp, tp);
      nextSegment = null;
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void setNextSegment(InternalSegment s) {
      nextSegment = s;
    }

    public InternalSegment getNextSegment() {
      return nextSegment;
    }

    public Object getSourcePoint() {
      return sp;
    }

    public Object getTargetPoint() {
      return tp;
    }

    public boolean hasNextSegment() {
      return nextSegment != null;
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public void setListCell(ListCell cell) {
      this.cell = cell;
    }

    @Override
    public String toString() {
      return sp + " " + tp;
    }

    /**
     * True when initEvents kept the caller's source as sp, that is, when the endpoints were not
     * swapped.
     */
    public boolean isReverse() {
      return sp.equals(originalSegment.getSource());
    }

    /**
     * @deprecated - internal use only
     */
    @Deprecated
    @Internal
    public int getInternalID() {
      return internalID;
    }
  }
}
