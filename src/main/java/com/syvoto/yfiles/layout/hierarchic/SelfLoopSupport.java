/*
 * Routes self-loop edges as orthogonal paths around their node. The constructor collects every
 * self-loop in the graph, and hideSelfLoops and showSelfLoops take them out of the graph and back
 * in, the latter also dropping old bends. assignEdgePorts files each loop into a per-node
 * EdgeRouter.NodePorts and its side port groups, kept in SLComparator order. advanceRanks makes
 * the matching rank reservations for one node, and routeSelfLoops computes port points and bends
 * per node. The side for each end comes from the edge's port constraints, and a missing end is
 * derived from the other end.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PortSide;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

class SelfLoopSupport {
  private LayoutGraph graph;
  private EdgeList selfLoops;
  /**
   * Maps a node to its EdgeRouter.NodePorts. Entries are created lazily by getNodePorts and shared
   * by assignEdgePorts, advanceRanks and routeSelfLoops.
   */
  private Map nodePorts;
  private EdgeRouter router;
  private double loopOffset = 20d;
  private Comparator comparator = new SLComparator(this);
  // outward direction per side index
  private static final double[] directionX = new double[]{0d, 1d, 0d, -1d};
  /**
   * With directionX, index 0 points toward negative y, 1 toward positive x, 2 toward positive y
   * and 3 toward negative x. Thus p + direction * offset moves p outward from that side.
   */
  private static final double[] directionY = new double[]{-1d, 0d, 1d, 0d};
  private double distance;

  public SelfLoopSupport(LayoutGraph g, EdgeRouter router) {
    super();
    this.router = router;
    graph = g;
    selfLoops = new EdgeList();
    nodePorts = new HashMap();
    // Only edges whose source equals their target are kept, and the list is built in edge-cursor
    // order.
    for(IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      if(ec.edge().isSelfLoop()) {
        selfLoops.push(ec.edge());
      }
    }
  }

  public void setLoopOffset(double d) {
    loopOffset = d;
  }

  public boolean hasSelfLoops() {
    return selfLoops.size() > 0;
  }

  public void hideSelfLoops() {
    for(ListCell lc = selfLoops.firstCell(); lc != null; lc = lc.succ()) {
      graph.hide((Edge)lc.getInfo());
    }
  }

  public void showSelfLoops() {
    for(ListCell lc = selfLoops.firstCell(); lc != null; lc = lc.succ()) {
      graph.unhide((Edge)lc.getInfo());
      // Dropping the stored bends matters because routeSelfLoops only appends points and never
      // clears earlier ones.
      graph.getEdgeLayout(lc.getInfo()).clearPoints();
    }
  }

  /**
   * Every field becomes null, so no other method may be called on this instance afterwards.
   */
  public void dispose() {
    graph = null;
    selfLoops = null;
    nodePorts = null;
    router = null;
  }

  public EdgeRouter.NodePorts getNodePorts(Node n) {
    EdgeRouter.NodePorts np = (EdgeRouter.NodePorts)nodePorts.get(n);
    // The ports object is built from the node's layout at first request and reused afterwards.
    if(np == null) {
      np = new EdgeRouter.NodePorts(graph.getNodeLayout(n));
      nodePorts.put(n, np);
    }
    return np;
  }

  public boolean hasNodePorts(Node n) {
    return nodePorts.containsKey(n);
  }

  public void assignEdgePorts() {
    for(ListCell lc_selfLoops = selfLoops.firstCell(); lc_selfLoops != null; lc_selfLoops = lc_selfLoops.succ()) {
      Edge e = (Edge)lc_selfLoops.getInfo();
      EdgeRouter.NodePorts ports = getNodePorts(e.source());
      ports.edges.add(e);

      PortConstraint sc = getSourcePortConstraint(e);
      PortConstraint tc = getTargetPortConstraint(e);
      boolean weakSource = !sc.isStrong();
      boolean weakTarget = !tc.isStrong();
      // The same side and relation formula appears in advanceRanks, routeSelfLoops and
      // SLComparator, so all four must stay in step for group choice, rank reservation and
      // ordering to agree.
      int ssp = EdgeRouter.getSideIndex(sc.getSide(), 2);
      int tsp = EdgeRouter.getSideIndex(tc.getSide(), 0);
      // turn from the source side to the target side (0..3)
      int relation = (tsp + 4 - ssp) & 3;

      // Only weak ends join a side's port group, because a strong end keeps its given point in
      // routeSelfLoops. Relation 0 uses the center group of the shared side. Relations 1 and 2 use
      // the source side's second group and the target side's first group, and relation 3 reverses
      // that.
      if(weakSource || weakTarget) {
        if(weakSource) {
          switch(relation) {
            case 0:
              ports.getCenterPorts(ssp).edges.add(e);
              break;
            case 1:
            case 2:
              ports.getSecondPorts(ssp).edges.add(e);
              break;
            case 3:
              ports.getFirstPorts(ssp).edges.add(e);
              break;
          }
        }
        if(weakTarget) {
          switch(relation) {
            case 0:
              ports.getCenterPorts(tsp).edges.add(e);
              break;
            case 1:
            case 2:
              ports.getFirstPorts(tsp).edges.add(e);
              break;
            case 3:
              ports.getSecondPorts(tsp).edges.add(e);
              break;
          }
        }
      }
      // The node's list is re-sorted after every insertion. When the loop ends, each node's loops
      // are in SLComparator order, which is the order routeSelfLoops walks them.
      ports.edges.sort(comparator);
    }
  }

  /**
   * For every loop at n, makes the same nextRank and nextSideRank calls that routeSelfLoops makes
   * for that relation, but creates no points. For example, a relation 2 loop from side 0 advances
   * side 0's second group, the side rank of side 1, and the target side's first group.
   */
  public void advanceRanks(Node n) {
    EdgeRouter.NodePorts ports = getNodePorts(n);
    for(ListCell lc_edges = ports.edges.firstCell(); lc_edges != null; lc_edges = lc_edges.succ()) {
      Edge e = (Edge)lc_edges.getInfo();
      PortConstraint sc = getSourcePortConstraint(e);
      PortConstraint tc = getTargetPortConstraint(e);
      int ssp = EdgeRouter.getSideIndex(sc.getSide(), 2);
      int tsp = EdgeRouter.getSideIndex(tc.getSide(), 0);
      int relation = (tsp + 4 - ssp) & 3;
      switch(relation) {
        case 0:
          ports.getCenterPorts(ssp).nextRank();
          break;
        case 1:
          ports.getSecondPorts(ssp).nextRank();
          ports.getFirstPorts(tsp).nextRank();
          break;
        case 2:
          ports.getSecondPorts(ssp).nextRank();
          ports.nextSideRank((ssp + 1) & 3);
          ports.getFirstPorts(tsp).nextRank();
          break;
        case 3:
          ports.getFirstPorts(ssp).nextRank();
          ports.getSecondPorts(tsp).nextRank();
          break;
      }
    }
  }

  public void routeSelfLoops() {
    Node n;
    EdgeRouter.NodePorts ports;
    for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      n = nc.node();
      if(hasNodePorts(n)) {
        ports = getNodePorts(n);
        // Port geometry is refreshed from the node's current layout and reset before the first
        // loop takes a position or rank.
        ports.update(graph.getNodeLayout(n));
        ports.reset();
        YList points = new YList();
        for(ListCell lc = ports.edges.firstCell(); lc != null; lc = lc.succ()) {
          Edge e = (Edge)lc.getInfo();
          points.clear();
          PortConstraint sc = getSourcePortConstraint(e);
          PortConstraint tc = getTargetPortConstraint(e);
          int ssp = EdgeRouter.getSideIndex(sc.getSide(), 2);
          int tsp = EdgeRouter.getSideIndex(tc.getSide(), 0);
          YPoint p1 = null;
          YPoint p4 = null;
          YPoint p2 = null;
          YPoint p3 = null;
          int relation = (tsp + 4 - ssp) & 3;
          // A weak source end takes the next position of the group chosen exactly as in
          // assignEdgePorts, and that point is stored as the edge's new source point.
          if(!sc.isStrong()) {
            switch(relation) {
              case 0: {
                EdgeRouter.PortsInfo portsInfo = ports.getCenterPorts(ssp);
                p1 = portsInfo.calcPoint(portsInfo.nextPosition(), 0d);
                break;
              }
              case 1:
              case 2: {
                EdgeRouter.PortsInfo portsInfo = ports.getSecondPorts(ssp);
                p1 = portsInfo.calcPoint(portsInfo.nextPosition(), 0d);
                break;
              }
              case 3: {
                EdgeRouter.PortsInfo portsInfo = ports.getFirstPorts(ssp);
                p1 = portsInfo.calcPoint(portsInfo.nextPosition(), 0d);
                break;
              }
            }
            graph.setSourcePointAbs(e, p1);
          } else {
            // A strong end keeps its place along the side but is moved onto the center group's
            // line. For an odd side index x becomes xOffset, otherwise y becomes yOffset. The
            // graph's port itself is left unchanged.
            p1 = graph.getSourcePointAbs(e);
            if((ssp & 1) == 1) {
              p1 = new YPoint(ports.getCenterPorts(ssp).xOffset, p1.y);
            } else {
              p1 = new YPoint(p1.x, ports.getCenterPorts(ssp).yOffset);
            }
          }
          // The target end mirrors the source logic with the first and second groups swapped for
          // relations 1, 2 and 3.
          if(!tc.isStrong()) {
            switch(relation) {
              case 0: {
                EdgeRouter.PortsInfo portsInfo = ports.getCenterPorts(tsp);
                p4 = portsInfo.calcPoint(portsInfo.nextPosition(), 0d);
                break;
              }
              case 1:
              case 2: {
                EdgeRouter.PortsInfo portsInfo = ports.getFirstPorts(tsp);
                p4 = portsInfo.calcPoint(portsInfo.nextPosition(), 0d);
                break;
              }
              case 3: {
                EdgeRouter.PortsInfo portsInfo = ports.getSecondPorts(tsp);
                p4 = portsInfo.calcPoint(portsInfo.nextPosition(), 0d);
                break;
              }
            }
            graph.setTargetPointAbs(e, p4);
          } else {
            p4 = graph.getTargetPointAbs(e);
            if((tsp & 1) == 1) {
              p4 = new YPoint(ports.getCenterPorts(tsp).xOffset, p4.y);
            } else {
              p4 = new YPoint(p4.x, ports.getCenterPorts(tsp).yOffset);
            }
          }
          EdgeRouter.PortsInfo pi;
          double offset;
          // Each case steps p2 out from p1 and p3 out from p4 along their sides' outward
          // directions by a rank offset, then adds the bends that join p2 and p3 orthogonally.
          switch(relation) {
            case 0:
              // Both ends lie on one side and share one offset, so p2 and p3 lie on the same line
              // parallel to that side.
              pi = ports.getCenterPorts(ssp);
              offset = pi.nextRank();
              pi.setRank(offset);
              p2 = new YPoint(p1.x + directionX[ssp] * offset, p1.y + directionY[ssp] * offset);
              p3 = new YPoint(p4.x + directionX[tsp] * offset, p4.y + directionY[tsp] * offset);
              break;
            case 1:
              offset = ports.getSecondPorts(ssp).nextRank();
              p2 = new YPoint(p1.x + directionX[ssp] * offset, p1.y + directionY[ssp] * offset);
              offset = ports.getFirstPorts(tsp).nextRank();
              p3 = new YPoint(p4.x + directionX[tsp] * offset, p4.y + directionY[tsp] * offset);
              // Adjacent sides need one corner. For example, with source side 0 and target side 1,
              // the corner (p3.x, p2.y) shares p2's horizontal line and p3's vertical line.
              if((ssp & 1) == 0) {
                points.add(new YPoint(p3.x, p2.y));
              } else {
                points.add(new YPoint(p2.x, p3.y));
              }
              break;
            case 2:
              // Opposite sides: the loop passes around side (ssp + 1) & 3, so source 3 and target
              // 1 go around side 0. The two bends sit on one line at that side's next rank,
              // computed from its first group by calcY or calcX.
              int side = (ssp + 1) & 3;
              offset = ports.getSecondPorts(ssp).nextRank();
              p2 = new YPoint(p1.x + directionX[ssp] * offset, p1.y + directionY[ssp] * offset);
              offset = ports.getFirstPorts(tsp).nextRank();
              p3 = new YPoint(p4.x + directionX[tsp] * offset, p4.y + directionY[tsp] * offset);
              EdgeRouter.PortsInfo dest = ports.getFirstPorts(side);
              double rank = ports.nextSideRank(side);
              if((side & 1) == 0) {
                offset = dest.calcY(0d, rank);
                points.add(new YPoint(p2.x, offset));
                points.add(new YPoint(p3.x, offset));
              } else {
                offset = dest.calcX(0d, rank);
                points.add(new YPoint(offset, p2.y));
                points.add(new YPoint(offset, p3.y));
              }
              break;
            case 3:
              offset = ports.getFirstPorts(ssp).nextRank();
              p2 = new YPoint(p1.x + directionX[ssp] * offset, p1.y + directionY[ssp] * offset);
              offset = ports.getSecondPorts(tsp).nextRank();
              p3 = new YPoint(p4.x + directionX[tsp] * offset, p4.y + directionY[tsp] * offset);
              if((ssp & 1) == 0) {
                points.add(new YPoint(p3.x, p2.y));
              } else {
                points.add(new YPoint(p2.x, p3.y));
              }
              break;
          }
          // p1 and p4 are the ports, so only p2, the middle bends and p3 become bends. They are
          // appended to the edge layout in that order.
          points.addFirst(p2);
          points.addLast(p3);
          IEdgeLayout layout = graph.getEdgeLayout(e);
          for(ListCell lc2 = points.firstCell(); lc2 != null; lc2 = lc2.succ()) {
            YPoint p = (YPoint)lc2.getInfo();
            layout.addPoint(p.x, p.y);
          }
        }
      }
    }
  }

  /**
   * When the source end has no constraint or allows any side, a side is derived from the target
   * constraint. No target data gives NORTH, target NORTH gives WEST, WEST gives NORTH, SOUTH gives
   * EAST and EAST gives SOUTH.
   */
  public PortConstraint getSourcePortConstraint(Edge e) {
    PortConstraint pc = null;
    IDataProvider portConstraintDP = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    if(portConstraintDP != null) {
      pc = (PortConstraint)portConstraintDP.get(e);
    }
    if(pc == null || pc.isAtAnySide()) {
      portConstraintDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      if(portConstraintDP == null) {
        return PortConstraint.create(PortSide.NORTH);
      }
      PortConstraint opposite = (PortConstraint)portConstraintDP.get(e);
      if(opposite == null || opposite.isAtAnySide()) {
        return PortConstraint.create(PortSide.NORTH);
      } else if(opposite.isAtNorth()) {
        return PortConstraint.create(PortSide.WEST);
      } else if(opposite.isAtWest()) {
        return PortConstraint.create(PortSide.NORTH);
      } else if(opposite.isAtSouth()) {
        return PortConstraint.create(PortSide.EAST);
      } else if(opposite.isAtEast()) {
        return PortConstraint.create(PortSide.SOUTH);
      }
    }
    return pc;
  }

  /**
   * Mirrors getSourcePortConstraint but defaults to WEST. No source data gives WEST, source NORTH
   * gives WEST, WEST gives NORTH, SOUTH gives EAST and EAST gives SOUTH. A loop with no
   * constraints at all therefore runs from NORTH to WEST.
   */
  public PortConstraint getTargetPortConstraint(Edge e) {
    PortConstraint pc = null;
    IDataProvider portConstraintDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    if(portConstraintDP != null) {
      pc = (PortConstraint)portConstraintDP.get(e);
    }
    if(pc == null || pc.isAtAnySide()) {
      portConstraintDP = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      if(portConstraintDP == null) {
        return PortConstraint.create(PortSide.WEST);
      }
      PortConstraint opposite = (PortConstraint)portConstraintDP.get(e);
      if(opposite == null || opposite.isAtAnySide()) {
        return PortConstraint.create(PortSide.WEST);
      } else if(opposite.isAtNorth()) {
        return PortConstraint.create(PortSide.WEST);
      } else if(opposite.isAtWest()) {
        return PortConstraint.create(PortSide.NORTH);
      } else if(opposite.isAtSouth()) {
        return PortConstraint.create(PortSide.EAST);
      } else if(opposite.isAtEast()) {
        return PortConstraint.create(PortSide.SOUTH);
      }
    }
    return pc;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * Orders the loops of one node. Loops whose ends face opposite sides (relation 2) come after all
   * the others, and among themselves by descending smaller side index. All other loops share one
   * group, ordered by ascending source side index.
   */
  public static final class SLComparator implements Comparator {
    /**
     * Indexed by relation 0 to 3. Only relation 2 maps to bucket 1, and the others share bucket 0.
     */
    public int[] deltaMapping;
    private final SelfLoopSupport support;

    @Override
    public final int compare(Object o, Object o1) {
      PortConstraint e1sc = support.getSourcePortConstraint((Edge)o);
      PortConstraint e2sc = support.getSourcePortConstraint((Edge)o1);
      PortConstraint e1tc = support.getTargetPortConstraint((Edge)o);
      PortConstraint e2tc = support.getTargetPortConstraint((Edge)o1);

      int e1ss = EdgeRouter.getSideIndex(e1sc.getSide(), 2);
      int e2ss = EdgeRouter.getSideIndex(e2sc.getSide(), 2);
      int e1ts = EdgeRouter.getSideIndex(e1tc.getSide(), 0);
      int e2ts = EdgeRouter.getSideIndex(e2tc.getSide(), 0);
      int e1r = (e1ts + 4 - e1ss) & 3;
      int e2r = (e2ts + 4 - e2ss) & 3;
      if(e1r == 2 && e2r == 2) {
        // The arguments are swapped, so the order is descending. If one loop's smaller side index
        // is 0 and another's is 1, the loop with 1 sorts first.
        return Comparators.compare(Math.min(e2ss, e2ts), Math.min(e1ss, e1ts));
      }
      e1r = deltaMapping[e1r];
      e2r = deltaMapping[e2r];
      if(e1r == e2r) {
        // Within bucket 0, relations 0, 1 and 3 mix freely, so only the source side index decides
        // their order.
        return Comparators.compare(e1ss, e2ss);
      }
      return Comparators.compare(e1r, e2r);
    }

    public SLComparator(SelfLoopSupport support) {
      super();
      this.support = support;
      deltaMapping = new int[]{0, 0, 1, 0};
    }
  }
}
