/*
 * Builds the starting quasi orthogonal shape face by face. setup stores the shape and its two
 * channel maps, then turns each face's edges into a list of Segment2 objects whose ports come from
 * those maps. Each list is rotated one full turn, and whenever its last four entries form a
 * mergeable pattern they collapse into two and their end ports are linked in a channel map. The
 * maps are read while collecting and written while simplifying, so setup must run before
 * processFaces. The nested callback reads the rotator's shape and fills its tree edge list.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SpanningTrees;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Initializes a quasi orthogonal shape from the faces of the planar embedding.
 * The segment list of each face is rotated and its bend patterns are simplified.
 */
class EdgeFaceRotator implements ShapeInitializer {

  /**
   * Set only by setup; processFaces and the helpers dereference it, so calling them first throws a
   * NullPointerException.
   */
  private QuasiOrthogonalShape shape;
  private ChannelMap primaryMap;
  private ChannelMap secondaryMap;
  // edges of the spanning tree collected by PrepareEdgesAction
  private final EdgeList treeEdges = new EdgeList();

  /**
   * Stores the shape and its channel maps and processes all faces.
   */
  @Override
  public void setup(QuasiOrthogonalShape shape, ChannelMap primaryMap, ChannelMap secondaryMap) {
    this.shape = shape;
    this.primaryMap = primaryMap;
    this.secondaryMap = secondaryMap;
    processFaces();
  }

  /**
   * Rotates and simplifies the segment list of each face.
   */
  public void processFaces() {
    // Faces are handled independently of each other; with singlePass set only the first face is
    // processed.
    for (IFaceCursor i = shape.getFaceCursor(); i.ok(); i.next()) {
      rotateList(collectFaceEdges(i.getFace()));
      if (PlanarInformation.singlePass) {
        break;
      }
    }
  }

  /**
   * Rotates the list of segments once around.
   * Before each rotation the tail of the list is checked for simplification;
   * a successful simplification starts the rotation again.
   */
  private void rotateList(YList list) {
    int n = list.size();
    int i = 0;
    // Each step moves the head to the tail, so n steps without a merge return the list to its
    // starting order. A merge removes four segments and adds two, and the count restarts with the
    // new size; e.g. 6 segments become 4, then 2, after which no merge fits, so the loop ends.
    while (i < n) {
      if (simplifyTail(list)) {
        i = 0;
        n = list.size();
        if (!PlanarInformation.singlePass) {
          continue;
        }
      }
      // Checking the tail before each move lets every window of four consecutive segments,
      // including ones that wrap around, reach the tail once.
      list.add(list.pop());
      i++;
      if (PlanarInformation.singlePass) {
        break;
      }
    }
  }

  /**
   * For a given face create the list of its segments.
   * Edges of type 2 add no segment, edges of type 4 add a reversed segment
   * in front of their own one.
   */
  private YList collectFaceEdges(Face face) {
    YList list = new YList();

    for (IEdgeCursor i = face.edges(); i.ok(); i.next()) {
      Edge e = i.edge();

      // Type 2 edges contribute nothing; with singlePass the whole collection stops at the first
      // such edge.
      if (shape.getEdgeType(e) == 2) {
        if (PlanarInformation.singlePass) break;
        continue;
      }

      // Vertical edges take the edge segment from secondaryMap and the node segment from
      // primaryMap; horizontal edges swap the two maps unless singlePass is set.
      ChannelMap primary   = secondaryMap;
      ChannelMap secondary = primaryMap;

      if (shape.getDirection(e)==Direction2.RIGHT ||
          shape.getDirection(e)==Direction2.LEFT) {
        primary   = PlanarInformation.singlePass ? secondaryMap : primaryMap;
        secondary = PlanarInformation.singlePass ? primaryMap : secondaryMap;
      }

      // The edge's segment gives port pi and the segment of the edge's source node gives port ph;
      // every Segment2 added below runs between these two ports.
      Segment source = primary.getSegment(e);
      Node target = e.source();
      Port pi = new Port(source);
      Segment left = secondary.getSegment(target);
      Port ph = new Port(left);

      // Without singlePass each case adds its segments and goes on to the next edge, skipping the
      // break below: type 1 adds one type 0 segment, type 3 one type 1 segment, type 4 a pair in
      // both directions. With singlePass the cases fall through, so type 1 adds all four segments.
      switch(shape.getEdgeType(e)) {
      case 1:
        list.add(new Segment2(ph, pi, 0, shape.getDirection(e), 2));
        if (!PlanarInformation.singlePass) continue;
        // no break!
      case 3:
        list.add(new Segment2(ph, pi, 1, shape.getDirection(e), 2));
        if (!PlanarInformation.singlePass) continue;
        // no break!
      case 4:
        Direction2 d2 = shape.getDirection(e).opposite();
        list.add(new Segment2(pi, ph, 1, d2, 2));
        list.add(new Segment2(ph, pi, 1, shape.getDirection(e), 2));
        break;
      default:
        break;
      }
      if (PlanarInformation.singlePass) break;
    }

    return list;
  }

  /**
   * Check if the tail of list may be simplified.
   * If the last four segments have the types 1, 0, 0 and any, the first three
   * are merged into one segment and the ports are linked in the channel map
   * given by the direction of the first segment.
   */
  public boolean simplifyTail(YList list) {
    // Fewer than four segments cannot hold the pattern, so the list is left untouched.
    if (list.size()<4) return false;

    // the last four segments of the list
    ListCell c = list.lastCell();
    Segment2 s4 = (Segment2)c.getInfo();

    ListCell c2 = c.pred();
    Segment2 s3 = (Segment2)c2.getInfo();
    c2 = c2.pred();
    Segment2 s2 = (Segment2)c2.getInfo();
    c2 = c2.pred();
    Segment2 s1 = (Segment2)c2.getInfo();

    // s4 may have any type; only s1, s2 and s3 are checked.
    if (s1.getType() != 1 || s2.getType() != 0 || s3.getType() != 0) return false;

    // Removing four and appending two keeps s4 last with the merged segment just before it; e.g.
    // types 1, 0, 0, 3 become 0, 3.
    list.popLast(); list.popLast(); list.popLast(); list.popLast();

    // The merged segment spans from s1's source port to s3's target port and takes s3's direction,
    // not s1's.
    list.add(new Segment2(s1.getSourcePort(), s3.getTargetPort(),
        0, s3.getDirection(), 2));
    list.add(s4);

    Port p1 = s1.getSourcePort();
    Port p2 = s4.getTargetPort();

    // UP and DOWN link into primaryMap, LEFT and RIGHT into secondaryMap, with the port order
    // swapped for DOWN and LEFT. Without singlePass the first match returns; true is returned even
    // when no direction matches.
    if (s1.getDirection().matches(Direction2.UP)) {
      Port.link(primaryMap, p1, p2, 1);
      if (!PlanarInformation.singlePass) return true;
    }
    if (s1.getDirection().matches(Direction2.DOWN)) {
      Port.link(primaryMap, p2, p1, 1);
      if (!PlanarInformation.singlePass) return true;
    }
    if (s1.getDirection().matches(Direction2.LEFT)) {
      Port.link(secondaryMap, p2, p1, 1);
      if (!PlanarInformation.singlePass) return true;
    }
    if (s1.getDirection().matches(Direction2.RIGHT)) {
      Port.link(secondaryMap, p1, p2, 1);
    }
    return true;
  }

  /**
   * Call back action for an EdgeBendSolver that collects the edges of a
   * uniform spanning tree of the graph.
   */
  private static class PrepareEdgesAction implements Callback {

    public EdgeBendSolver layout;
    public EdgeList spanningEdges;
    private final EdgeFaceRotator rotator;

    public void action(BendCostAssigner solver) {
      layout = (EdgeBendSolver) (Object) solver;
      // The solver is prepared at most once; a call on an already prepared solver leaves treeEdges
      // unchanged.
      if (layout.isPrepared()) {
        return;
      }
      layout.prepare(rotator.shape.getGraph());
      spanningEdges = SpanningTrees.uniform(rotator.shape.getGraph());
      // Edges are appended to the rotator's shared list, which is not cleared here.
      rotator.treeEdges.addAll(spanningEdges.edges());
      layout.finish(rotator.shape.getGraph());
    }

    public PrepareEdgesAction(EdgeFaceRotator rotator) {
      this.rotator = rotator;
    }
  }
}
