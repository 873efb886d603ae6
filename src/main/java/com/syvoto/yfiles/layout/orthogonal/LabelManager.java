/*
 * Turns edge labels into vertices of an orthogonal layout and places the labels once coordinates
 * are fixed. initialize stores each edge's labels sorted by preferred position and registers this
 * object as subdivision handler. reserveLabelSpace then splits every labelled edge, so subdivide
 * routes to assignSegmentLengths, which binds each label to a new vertex sized like the label;
 * later splits only pass label lists on, and unsubdivide merges them back. arrangeLabels slides
 * label vertices along their edges into free space, computes each label's bounds and turns the
 * vertices into bends; postProcess and dispose finish the run.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelModel;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;
import com.syvoto.yfiles.layout.planar.Face;
import com.syvoto.yfiles.layout.planar.ISubdivisionHandler;
import com.syvoto.yfiles.layout.planar.PlanarInformation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Represents edge labels as vertices on subdivided edges during orthogonal layout and places the labels afterwards.
 */
class LabelManager implements ISubdivisionHandler
{
  /**
   * Key under which the node-to-label map is published as a data provider on the graph between
   * initialize and dispose.
   */
  public static final Object edgeLabelRefKey = "EDGE_LABEL_REF";
  /**
   * Gap kept between a shifted label and the nearest obstacle, also added on every side by
   * includeInBounds.
   */
  private static final double LABEL_MARGIN = 5d;
  /**
   * Absolute side codes produced by getSideCode and used by positionLabel; SIDE_ON_EDGE leaves the
   * vertex position unchanged.
   */
  private static final int SIDE_ABOVE = 0;
  private static final int SIDE_BELOW = 1;
  private static final int SIDE_RIGHT = 2;
  private static final int SIDE_LEFT = 3;
  private static final int SIDE_ON_EDGE = 4;

  /**
   * Supplies edge directions, reversal state and edge splitting; must be set before
   * reserveLabelSpace.
   */
  protected QuasiOrthogonalShape shape;
  protected PlanarInformation planarInfo;
  protected LayoutGraph graph;
  /**
   * Maps each edge, including sub-edges created later, to a List of its LabelLayoutData in
   * placement-rank order.
   */
  protected IEdgeMap edgeLabels;
  /**
   * Maps each label vertex created by assignSegmentLengths to the one label it stands for; other
   * nodes give null.
   */
  protected INodeMap nodeLabels;
  protected IEdgeLabelModel labelModel;
  /**
   * Edge to EdgeLayoutDescriptor map that assignSegmentLengths reads for an original edge and
   * fills for its sub-edges.
   */
  protected IEdgeMap segmentDescriptors;
  /**
   * True only while reserveLabelSpace runs; subdivide reads it to choose between reserving space
   * and redistributing labels.
   */
  protected boolean reserving = false;
  protected int labelSpacing;
  protected EdgeLabelOrientationSupport orientationSupport;
  /**
   * Every label found in initialize, kept so postProcess can reach them after their edges were
   * split or merged.
   */
  protected List allLabels = new ArrayList();
  
  /**
   * Must run before reserveLabelSpace and arrangeLabels. It copies each edge's label array from
   * labelDpKey into a list sorted by LabelComparator, and takes the label model of the first
   * labelled edge that has a label layout. Edges with a null entry get no list.
   */
  public void initialize(PlanarInformation planarInfo, IDataProvider labelDpKey, int labelSpacing)
  {
    this.planarInfo = planarInfo;
    this.labelSpacing = labelSpacing;
    graph = (LayoutGraph)planarInfo.getGraph();
    edgeLabels = graph.createEdgeMap();
    nodeLabels = graph.createNodeMap();
    labelModel = null;
    // Publishing nodeLabels lets other code find the label behind a dummy vertex during layout.
    graph.addDataProvider(edgeLabelRefKey, nodeLabels);
    for (IEdgeCursor edgeCursor = graph.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next())
    {
      Edge e = edgeCursor.edge();
      LabelLayoutData[] labelData = (LabelLayoutData[])labelDpKey.get(e);
      if (labelData != null)
      {
        List labels = new ArrayList(labelData.length);
        for (int i = 0; i < labelData.length; i++)
        {
          labels.add(labelData[i]);
        }
        allLabels.addAll(labels);
        Comparators.sort(labels, new LabelComparator());
        edgeLabels.set(e, labels);
        if (labelModel == null)
        {
          IEdgeLabelLayout[] lls = graph.getEdgeLabelLayout(e);
          if (lls != null && lls.length > 0)
          {
            labelModel = lls[0].getLabelModel();
          }
        }
      }
    }
    // From here on every split or merge of an edge in planarInfo calls back into subdivide or
    // unsubdivide.
    planarInfo.addSubdivisionHandler(this);
    orientationSupport = new EdgeLabelOrientationSupport();
  }

  /**
   * Optional; when null, assignSegmentLengths sets no minimum segment lengths.
   */
  public void setSegmentDescriptors(IEdgeMap segmentDescriptors)
  {
    this.segmentDescriptors = segmentDescriptors;
  }
  
  public void setShape(QuasiOrthogonalShape shape)
  {
    this.shape = shape;
  }
  
  /**
   * Undoes the registrations made by initialize.
   */
  public void dispose()
  {
    graph.removeDataProvider(edgeLabelRefKey);
    graph.disposeEdgeMap(edgeLabels);
    graph.disposeNodeMap(nodeLabels);
    planarInfo.removeSubdivisionHandler(this);
  }
  
  /**
   * Requires setShape. Splits every original labelled edge into pieces so that each label can
   * become a vertex of its own and the layout reserves room for it.
   */
  public void reserveLabelSpace()
  {
    // The flag must be true before shape.subdivideEdge subdivides edges, because subdivide() reads it to pick
    // assignSegmentLengths over distributeLabels.
    reserving = true;
    for (Edge e : graph.getEdgeArray())
    {
      // Edges inserted by planarization carry no labels of their own.
      if (planarInfo.isInsertedEdge(e)) continue;
      ArrayList labels = (ArrayList)edgeLabels.get(e);
      if (labels != null)
      {
        int n = labels.size();
        if (n != 0) shape.subdivideEdge(e, n);
      }
    }
    // Reset so that later splits only redistribute label lists.
    reserving = false;
  }

  /**
   * Grows bounds by LABEL_MARGIN on every side and then just enough to contain p. Example: bounds
   * (10,10,20,20) and p (50,15) give the padded box (5,5,30,30), whose right edge rises to 50, so
   * the result is (5,5,45,30).
   */
  private static final YRectangle includeInBounds(YRectangle bounds, YPoint p)
  {
    YRectangle r = new YRectangle(bounds.getX() - LABEL_MARGIN, bounds.getY() - LABEL_MARGIN,
        bounds.getWidth() + 2 * LABEL_MARGIN, bounds.getHeight() + 2 * LABEL_MARGIN);
    double minX = Math.min(r.getX(), p.getX());    
    double minY = Math.min(r.getY(), p.getY());    
    double maxX = Math.max(r.getX() + r.getWidth(), p.getX());    
    double maxY = Math.max(r.getY() + r.getHeight(), p.getY());    
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }
  
  /**
   * Runs after the orthogonal layout has fixed coordinates. It gathers the occupied areas of all
   * nodes, then makes four passes, one per axis and direction, that slide label vertices along
   * their edge toward the adjacent node as far as other areas allow, and finally computes each
   * label's bounds and turns its vertex into a bend.
   */
  public void arrangeLabels(OccupiedAreaProvider labelCalculator)
  {
    NodeList wideLabels = new NodeList();
    NodeList tallLabels = new NodeList();
    YList occupied = new YList();
    INodeMap labelBounds = Maps.createHashedNodeMap();
    INodeMap nodeDir = Maps.createHashedNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      for (ICursor cur = labelCalculator.getOccupiedAreas(graph, node).cursor(); cur.ok(); cur.next())
      {
        YRectangle r = (YRectangle)cur.current();
        // Only the cell of the last area added for a node is kept, so that area is the one the
        // passes below remove and re-add when they move the node.
        labelBounds.set(node, occupied.addLast(r));
      }
      if (getLabelData(node) != null)
      {
        // A label vertex takes the axis of its outgoing edge: horizontal ones are ordered by x,
        // vertical ones by y.
        if (shape.getEdgeDirection(node.firstOutEdge()).isHorizontal())
        {
          wideLabels.add(node);
          nodeDir.setDouble(node, graph.getX(node));
        }
        else
        {
          tallLabels.add(node);
          nodeDir.setDouble(node, graph.getY(node));
        }
      }
    }
    // Ascending pass: labels with smaller coordinates are handled first, and each moved rectangle
    // is back in occupied before the next label is checked.
    SimpleComparator comp = new SimpleComparator(nodeDir, false);

    wideLabels.sort(comp);
    for (INodeCursor nc = wideLabels.nodes(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      byte side = (byte) getLabelData(node).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      boolean toLeft = shape.isReverseEdge(node.firstOutEdge());
      // le is the piece leaving the label in forward direction and se the other one; which
      // out-edge is which depends on whether the first out-edge is reversed in the shape.
      Edge le = (toLeft) ? node.lastOutEdge() : node.firstOutEdge();
      Edge se = (shape.isReverseEdge(node.firstOutEdge())) ? node.firstOutEdge() : node.lastOutEdge();
      if (side == (byte) LabelPlacements.AT_SOURCE.value())
      {
        String sc = shape.getDirectionSymbol(le);
        if (sc.equals(">"))
        {
          // The label's own area is taken out so it does not block itself. The strip runs from the
          // right side of se's target to the right side of the padded box; the label's left side
          // goes to the rightmost obstacle plus LABEL_MARGIN, but never past its current x.
          // Example: maxX 40, an obstacle ending at 60 and r.x 100 give x 65.
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double maxX = graph.getX(se.target()) + graph.getWidth(se.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(maxX, rr.getY(), rr.getX() + rr.getWidth() - maxX, rr.getHeight()), occupied);
          double lf = maxX;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            lf = Math.max(lf, lr.getX() + lr.getWidth());
          }

          lf += LABEL_MARGIN;
          lf = Math.min(lf, r.getX());
          r = new YRectangle(lf, r.getY(), r.getWidth(), r.getHeight());
          // Re-adding the moved rectangle keeps occupied current for the labels that follow.
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
      else if (side == (byte) LabelPlacements.AT_TARGET.value())
      {
        // Same shift toward smaller x for target labels, bounded by le's target instead of se's.
        if (shape.getDirectionSymbol(le).equals("<"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double maxX = graph.getX(le.target()) + graph.getWidth(le.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(maxX, rr.getY(), rr.getX() + rr.getWidth() - maxX, rr.getHeight()), occupied);
          double lf = maxX;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            lf = Math.max(lf, lr.getX() + lr.getWidth());
          }
          lf += LABEL_MARGIN;
          lf = Math.min(lf, r.getX());
          r = new YRectangle(lf, r.getY(), r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
    }

    // Vertical counterpart of the pass above: labels move toward smaller y, bounded by the bottom
    // of the node and of any obstacle in between, and their y never grows.
    tallLabels.sort(comp);
    for (INodeCursor nc = tallLabels.nodes(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      byte side = (byte) getLabelData(node).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      boolean toLeft = shape.isReverseEdge(node.firstOutEdge());
      Edge le = (toLeft) ? node.lastOutEdge() : node.firstOutEdge();
      Edge se = (shape.isReverseEdge(node.firstOutEdge())) ? node.firstOutEdge() : node.lastOutEdge();
      if (side == (byte) LabelPlacements.AT_SOURCE.value())
      {
        String sc = shape.getDirectionSymbol(le);
        if (sc.equals("_"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double maxY = graph.getY(se.target()) + graph.getHeight(se.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(rr.getX(), maxY, rr.getWidth(), rr.getY() + rr.getHeight() - maxY), occupied);
          double red = maxY;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            red = Math.max(red, lr.getY() + lr.getHeight());
          }
          red += LABEL_MARGIN;
          red = Math.min(red, r.getY());
          r = new YRectangle(r.getX(), red, r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
      else if (side == (byte) LabelPlacements.AT_TARGET.value())
      {
        if (shape.getDirectionSymbol(le).equals("^"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double maxY = graph.getY(le.target()) + graph.getHeight(le.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(rr.getX(), maxY, rr.getWidth(), rr.getY() + rr.getHeight() - maxY), occupied);
          double red = maxY;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            red = Math.max(red, lr.getY() + lr.getHeight());
          }
          red += LABEL_MARGIN;
          red = Math.min(red, r.getY());
          r = new YRectangle(r.getX(), red, r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
    }
    // Descending pass: labels with larger coordinates come first and move toward larger
    // coordinates.
    comp = new SimpleComparator(nodeDir, true);

    wideLabels.sort(comp);
    for (INodeCursor nc = wideLabels.nodes(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      byte side = (byte) getLabelData(node).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      boolean toLeft = shape.isReverseEdge(node.firstOutEdge());
      Edge le = (toLeft) ? node.lastOutEdge() : node.firstOutEdge();
      Edge se = (shape.isReverseEdge(node.firstOutEdge())) ? node.firstOutEdge() : node.lastOutEdge();
      if (side == (byte) LabelPlacements.AT_TARGET.value())
      {
        String sc = shape.getDirectionSymbol(le);
        if (sc.equals(">"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double minX = graph.getX(le.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          // The strip runs from the left of the padded box to the left side of le's target. The
          // label's right side goes to the leftmost obstacle minus LABEL_MARGIN, and the max keeps
          // x from shrinking. Example: minX 200, an obstacle starting at 180, width 30 and r.x 100
          // give 175 - 30 = 145.
          YList objs = findIntersecting(new YRectangle(rr.getX(), rr.getY(), minX - rr.getX(), rr.getHeight()), occupied);
          double rf = minX;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            rf = Math.min(rf, lr.getX());
          }

          rf -= LABEL_MARGIN;
          rf = Math.max(rf - r.getWidth(), r.getX());
          r = new YRectangle(rf, r.getY(), r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
      else if (side == (byte) LabelPlacements.AT_SOURCE.value())
      {
        if (shape.getDirectionSymbol(le).equals("<"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          // For source labels the bound is se's target rather than le's.
          double minX = graph.getX(se.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(rr.getX(),rr.getY(),
              minX - rr.getX(), rr.getHeight()), occupied);
          double rf = minX;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            rf = Math.min(rf, lr.getX());
          }
          rf -= LABEL_MARGIN;
          rf = Math.max(rf - r.getWidth(), r.getX());
          r = new YRectangle(rf, r.getY(), r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
    }
    // Vertical counterpart: labels move toward larger y, up to the top of the node or obstacle
    // minus LABEL_MARGIN, and their y never shrinks.
    tallLabels.sort(comp);
    for (INodeCursor nc = tallLabels.nodes(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      byte side = (byte) getLabelData(node).getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      boolean toLeft = shape.isReverseEdge(node.firstOutEdge());
      Edge le = (toLeft) ? node.lastOutEdge() : node.firstOutEdge();
      Edge se = (shape.isReverseEdge(node.firstOutEdge())) ? node.firstOutEdge() : node.lastOutEdge();
      if (side == (byte) LabelPlacements.AT_SOURCE.value())
      {
        String sc = shape.getDirectionSymbol(le);
        if (sc.equals("^"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double minY = graph.getY(se.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(rr.getX(), rr.getY(), rr.getWidth(), minY - rr.getY()), occupied);
          double rd = minY;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            rd = Math.min(rd, lr.getY());
          }
          rd -= LABEL_MARGIN;
          rd = Math.max(rd - r.getHeight(), r.getY());
          r = new YRectangle(r.getX(), rd, r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
      else if (side == (byte) LabelPlacements.AT_TARGET.value())
      {
        if (shape.getDirectionSymbol(le).equals("_"))
        {
          YRectangle r = (YRectangle)occupied.removeCell((ListCell)labelBounds.get(node));
          double minY = graph.getY(le.target());
          YRectangle rr = includeInBounds(r, graph.getSourcePointAbs(le));
          YList objs = findIntersecting(new YRectangle(rr.getX(), rr.getY(),rr.getWidth(), minY - rr.getY()), occupied);
          double rd = minY;
          for (ICursor cur = objs.cursor(); cur.ok(); cur.next())
          {
            YRectangle lr = (YRectangle)cur.current();
            rd = Math.min(rd, lr.getY());
          }
          rd -= LABEL_MARGIN;
          rd = Math.max(rd - r.getHeight(), r.getY());
          r = new YRectangle(r.getX(), rd, r.getWidth(), r.getHeight());
          labelBounds.set(node, occupied.addLast(r));
          graph.setLocation(node, r.getLocation());
        }
      }
    }
    
    // Bounds are computed while the vertex still exists, because positionLabel reads its position
    // and incoming edge; only then is it turned into a bend.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      LabelLayoutData labelData = getLabelData(node);
      if (labelData != null)
      {
        positionLabel(labelData, node);
        shape.convertToBendNode(node);
      }
    }
  }    
  
  /**
   * Returns each rectangle of occupied that overlaps r or lies inside or around it; an empty list
   * means the strip is free.
   */
  private final YList findIntersecting(YRectangle r, YList occupied)
  {
    YList objs = new YList();
    for (ICursor cur = occupied.cursor(); cur.ok(); cur.next())
    {
      YRectangle lr = (YRectangle)cur.current();
      if (YRectangle.intersects(lr, r) || lr.contains(r) || r.contains(lr))
      {
        objs.add(lr);
      }
    }
    return objs;
  }  
  
  /**
   * Callback from planarInfo for every edge split. During reserveLabelSpace the split creates
   * label vertices; any other split only passes the label lists on to the new pieces.
   */
  public void subdivide(Edge e, Edge[] subedges)
  {
    if (reserving)
    {
      assignSegmentLengths(e, subedges);
      return;
    }
    distributeLabels(e, subedges);
  }
  
  /**
   * Does nothing without labels or with fewer than two pieces. With exactly two pieces, centered
   * labels join the target labels on the second piece. Otherwise the middle piece is index
   * (n+1)/2-1, e.g. 2 of 5 or 1 of 4, and pieces other than first, middle and last get no list set
   * here.
   */
  public void distributeLabels(Edge e, Edge[] subedges)
  {
    ArrayList labels = (ArrayList)edgeLabels.get(e);
    if (labels == null || labels.isEmpty() || subedges.length < 2) return;
    List leftLabels = new ArrayList();
    List centerLabels = new ArrayList();
    List rightLabels = new ArrayList();
    // source labels go to the first sub-edge, target labels to the last one and centered labels to the middle one
    for (Iterator it = labels.iterator(); it.hasNext(); )
    {
      LabelLayoutData label = (LabelLayoutData)it.next();
      byte side = (byte) label.getPreferredPlacementDescriptor().
        getPlaceAlongEdge().value();
      PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();
      // Each label lands in exactly one list: centered, source, or the rest, which is treated as
      // target.
      boolean center = desc.isAtCenter();
      if (center) centerLabels.add(label);
      else if (desc.isAtSource() || desc.isAtCenter())
      {
        leftLabels.add(label);
      }
      else
      {
        rightLabels.add(label);
      }
    }
    if (subedges.length == 2)
    {
      edgeLabels.set(subedges[0], leftLabels);
      centerLabels.addAll(rightLabels);
      edgeLabels.set(subedges[1], centerLabels);
      return;
    }
    Edge st = subedges[0];
    Edge ta = subedges[subedges.length - 1];
    Edge ce = subedges[((subedges.length + 1)/2) - 1];
    edgeLabels.set(st, leftLabels);
    edgeLabels.set(ta, rightLabels);
    edgeLabels.set(ce, centerLabels);
  }

  /**
   * Orders labels by rank: source labels first, then centered ones, then all others; equal ranks
   * compare as equal.
   */
  public static class LabelComparator implements Comparator
  {
    private static final int SOURCE_RANK = 0;
    private static final int CENTER_RANK = 1;
    private static final int OTHER_RANK = 2;

    public int compare(Object o, Object o1)
    {
      LabelLayoutData a = (LabelLayoutData)o;
      LabelLayoutData b = (LabelLayoutData)o1;
      PreferredPlacementDescriptor pd1 = a.getPreferredPlacementDescriptor();
      PreferredPlacementDescriptor pd2 = b.getPreferredPlacementDescriptor();
      int p1 = getPlacementRank(pd1);
      int p2 = getPlacementRank(pd2);
      if (p1 < p2) return -1;
      if (p1 > p2) return 1;      
      return 0;
    }
    
    private final int getPlacementRank(PreferredPlacementDescriptor pd1)
    {
      // The center test comes first, so a descriptor that is both at center and at source ranks as
      // center.
      if (pd1.isAtCenter()) return CENTER_RANK;
      if (pd1.isAtSource() || pd1.isAtCenter()) return SOURCE_RANK;
      return OTHER_RANK;
    }  
  }
  
  /**
   * Builds a descriptor that asks only for a minimum length of every segment, with no extra length
   * at either end.
   */
  private static final EdgeLayoutDescriptor createSegmentDescriptor(double minSegLen)
  {
    EdgeLayoutDescriptor desc = new EdgeLayoutDescriptor();
    desc.setMinimumFirstSegmentLength(0);
    desc.setMinimumLastSegmentLength(0);
    desc.setMinimumSegmentLength(minSegLen);
    return desc;
  }
  
  /**
   * Called during reserveLabelSpace for an original edge. If a segment descriptor exists for it,
   * the labels' extents along the edge are summed and any remaining required length is spread over
   * the pieces. Then the i-th label is bound to the target of the i-th piece, so there must be at
   * least as many pieces as labels.
   */
  public void assignSegmentLengths(Edge e, Edge[] subedges)
  {
    int yd = 0;
    ArrayList labels = (ArrayList)edgeLabels.get(e);
    Direction dir = getLabelDirection(e);
    if (segmentDescriptors != null && segmentDescriptors.get(e) != null)
    {
      EdgeLayoutDescriptor desc = (EdgeLayoutDescriptor)segmentDescriptors.get(e);
      for (int i = 0; i < labels.size(); i++)
      {
        LabelLayoutData label = (LabelLayoutData)labels.get(i);
        if (orientationSupport != null)
        {
          // Adjusts the label to the edge direction before its size is read; postProcess later
          // visits all labels with postProcessLabel.
          orientationSupport.preProcessLabel(graph, label, dir);
        }
        // Only the extent along the edge counts: height on vertical edges, width on others, each
        // rounded down.
        yd += (int)Math.floor((dir.isVertical()) ? label.getHeight() : label.getWidth());
      }
      int labelLength = (int)Math.ceil(Math.max(desc.getMinimumFirstSegmentLength() +
          desc.getMinimumLastSegmentLength(), desc.getMinimumSegmentLength()));
      if (labelLength > yd)
      {
        // spread the remaining length over the segments in multiples of the label spacing
        int excess = labelLength - yd;
        // Rounds the excess down to a multiple of labelSpacing per gap, with one gap more than
        // there are labels, so labelSpacing must be nonzero. Example: required 100, labels 40,
        // spacing 5, two labels: excess 60, 60/15 = 4, so each gap gets 20 and the first piece
        // also keeps the leftover 100 - 60 = 40, giving 60.
        excess = labelSpacing * (excess/(labelSpacing * (labels.size() + 1)));
        yd = excess;
        labelLength -= yd * (labels.size() + 1);
        for (int i = 0; i < subedges.length; i++)
        {
          int segLen = (i == 0) ? yd + labelLength : yd;
          segmentDescriptors.set(subedges[i], createSegmentDescriptor(segLen));
        }
      }
    }
    for (int i = 0; i < labels.size(); i++)
    {
      // The split point becomes a vertex of its own, mapped to its label and given the label's
      // size including its distance to the edge.
      Node v = subedges[i].target();
      planarInfo.markAsVertex(v);
      LabelLayoutData ld = (LabelLayoutData)labels.get(i);
      nodeLabels.set(v, ld);
      YDimension ldSize = computeLabelSize(ld, e);
      graph.setSize(v, ldSize);
    }
  }

  /**
   * Maps the shape's direction of e onto a layout Direction; returns null if none of the four
   * matches, in which case labels get no added distance and are placed on the edge.
   */
  private final Direction getLabelDirection(Edge e)
  {
    EdgeDirection rep = shape.getEdgeDirection(e);
    Direction dir = null;
    if (EdgeDirection.UP.matches(rep)) dir = Direction.UP;
    else if (EdgeDirection.RIGHT.matches(rep)) dir = Direction.RIGHT;
    else if (EdgeDirection.DOWN.matches(rep)) dir = Direction.DOWN;
    else if (EdgeDirection.LEFT.matches(rep)) dir = Direction.LEFT;
    return dir;
  }
  
  /**
   * Adds the preferred distance to the extent across the edge, width for vertical edges and height
   * for horizontal ones, unless the label sits on the edge; negative distances add nothing.
   * Example: a 40x10 label with distance 5 on a rightward edge gives 40x15.
   */
  private final YDimension computeLabelSize(LabelLayoutData labelData, Edge originalEdge)
  {
    Direction orientation = getLabelDirection(originalEdge);
    PreferredPlacementDescriptor descriptor = labelData.getPreferredPlacementDescriptor();
    double width = labelData.getWidth();
    double height = labelData.getHeight();
    if (!descriptor.isOnEdge())
    {
      if (orientation == Direction.DOWN || orientation == Direction.UP)
      {
        width += Math.max(0, descriptor.getDistanceToEdge());
      }
      if (orientation == Direction.LEFT || orientation == Direction.RIGHT)
      {
        height += Math.max(0, descriptor.getDistanceToEdge());
      }
    }
    return new YDimension(width, height);
  }
  
  /**
   * Starts from the vertex's laid-out position and replaces one coordinate so the label sits
   * distance away from the source point of its incoming edge on the side from getSideCode. Example
   * for SIDE_ABOVE: source y 50, distance 10, height 20 give top 20, so the label's bottom is at
   * 40.
   */
  private final void positionLabel(LabelLayoutData l, Node v)
  {
    Edge e = getLabelEdge(v);
    double x = graph.getSourcePointAbs(e).getX();
    double y = graph.getSourcePointAbs(e).getY();
    PreferredPlacementDescriptor d = l.getPreferredPlacementDescriptor();
    int side = getSideCode(e, d);
    double width = l.getWidth(), height = l.getHeight();
    double xPos = graph.getX(v);
    double yPos = graph.getY(v);
    double distance = Math.max(0, d.getDistanceToEdge());
    switch (side)
    {
    case (SIDE_ABOVE) :
      yPos = y - distance - height;
      break;
    case (SIDE_BELOW) :
      yPos = y + distance;
      break;
    case (SIDE_RIGHT) :
      xPos = x + distance;
      break;
    case (SIDE_LEFT) :
      xPos = x - distance - width;
      break;
    default :
    case (SIDE_ON_EDGE) :
    }
    YPoint midPoint = new YPoint(xPos + width * 0.5, yPos + height * 0.5);
    l.getBounds().setCenter(midPoint);
  }

  /**
   * Returns the edge entering v; when it is reversed in the shape, the shape's forward in-edge is
   * used so directions are read in the edge's own orientation.
   */
  private final Edge getLabelEdge(Node v)
  {
    Edge inEdge = v.firstInEdge();
    if (shape.isReverseEdge(inEdge))
    {
      inEdge = shape.getForwardInEdge(inEdge);
    }
    return inEdge;
  }

  /**
   * Runs postProcessLabel on every label collected in initialize, once all labels have been
   * placed.
   */
  public void postProcess()
  {
    if (orientationSupport != null)
    {
      for (Iterator it = allLabels.iterator(); it.hasNext(); )
      {
        LabelLayoutData label = (LabelLayoutData)it.next();
        orientationSupport.postProcessLabel(graph, label);
      }
    }
  }

  /**
   * Turns left or right of the edge into an absolute side by the edge's direction: for an upward
   * edge left is SIDE_LEFT, for a rightward edge left is SIDE_ABOVE, and downward or leftward
   * edges swap sides. ON_EDGE, any other side value and a null direction give SIDE_ON_EDGE.
   */
  private final int getSideCode(Edge e, PreferredPlacementDescriptor labelData)
  {
    byte side = (byte) labelData.getSideOfEdge().value();
    Direction dir = getLabelDirection(e);
    if (side == (byte) LabelPlacements.ON_EDGE.value()) return SIDE_ON_EDGE;
    if ((dir == Direction.UP && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()) ||
        (dir == Direction.DOWN && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()))
    {
      return SIDE_LEFT;
    }
    if ((dir == Direction.UP && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) ||
        (dir == Direction.DOWN && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()))
    {
      return SIDE_RIGHT;
    }
    if ((dir == Direction.LEFT && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) ||
        (dir == Direction.RIGHT && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()))
    {
      return SIDE_ABOVE;
    }
    if ((dir == Direction.LEFT && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()) ||
        (dir == Direction.RIGHT && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()))
    {
      return SIDE_BELOW;
    }
    return SIDE_ON_EDGE;
  }

  /**
   * Joins the label lists of the pieces back onto e in piece order. The first non-null list is
   * reused and extended in place; if no piece had a list, e is set to null.
   */
  public void unsubdivide(Edge[] subedges, Edge e)
  {
    ArrayList labels = null;
    for (int i = 0; i < subedges.length; i++)
    {
      ArrayList ll = (ArrayList)edgeLabels.get(subedges[i]);
      if (ll != null)
      {
        if (labels == null)
        {
          labels = ll;
        }
        else
        {
          labels.addAll(ll);
        }
      }
    }
    edgeLabels.set(e, labels);
  }

  /**
   * Face changes need no label bookkeeping.
   */
  public void splitFace(Edge e, Face[] oldFaces, Face[] newFaces) { }
  public void unsplitFace(Edge e, Face[] oldFaces, Face[] newFaces) { }
  
  private final LabelLayoutData getLabelData(Node v)
  {
    return (LabelLayoutData)nodeLabels.get(v);
  }

  /**
   * Orders nodes by the double stored for them in valueMap, ascending or, with descending set,
   * from largest to smallest.
   */
  public static class SimpleComparator implements Comparator
  {
    private INodeMap valueMap;
    private boolean descending;

    public SimpleComparator(INodeMap valueMap, boolean descending)
    {
      this.valueMap = valueMap;
      this.descending = descending;
    }
    
    public int compare(Object o, Object o1)
    {
      double xp = valueMap.getDouble(o);
      double yp = valueMap.getDouble(o1);
      if (xp < yp) return descending ? 1 : -1;
      if (xp > yp) return descending ? -1 : 1;
      return 0;
    }    
  }
}
