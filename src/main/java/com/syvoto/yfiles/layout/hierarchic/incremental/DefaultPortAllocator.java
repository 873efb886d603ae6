/*
 * Places edge ports on the borders of the nodes of a layered graph. assignPorts first turns each
 * same-layer edge into a dummy node with two dummy edges and records each node's layer and
 * in-layer position. For each normal or group-boundary node, it sorts the in-edges and then the
 * out-edges, gives side-less leading edges a temporary side, and fills the border segments. It
 * then spaces the ports evenly along each side and writes the relative end points. Finally it
 * copies the dummy edges' constraints and points back onto the hidden original edges and deletes
 * the dummies. setPortHelper and setSelfloopSupport must be called before assignPorts, since both
 * helpers are used without null checks.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DefaultPortAllocator implements IPortAllocator {

  private PortState portHelper;
  private SelfloopSupport selfloopSupport;

  void setPortHelper(PortState portHelper) {
    this.portHelper = portHelper;
  }

  void setSelfloopSupport(SelfloopSupport selfloopSupport) {
    this.selfloopSupport = selfloopSupport;
  }

  @Override
  public void assignPorts(LayoutGraph graph, ILayers layers, ILayoutDataProvider hdp, IItemFactory factory) {
    ListCell cell;
    // The port helper is reset before any port is computed; a missing helper fails here with a
    // null pointer.
    portHelper.prepare();

    // resolve same layer edges
    final List delayedDummyDeletion = new ArrayList(64);
    // Sums the same-layer edge counts over all nodes; the arrays below reserve replaceCnt / 2
    // extra slots, which is one per dummy when each edge is counted at both ends.
    int replaceCnt = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      replaceCnt += hdp.getNodeData(nc.node()).sameLayerEdgeCount();
    }
    // lp holds a layer index and ip a position inside the layer, both indexed by node index, with
    // room for the dummies created below.
    int[] lp = new int[graph.nodeCount() + replaceCnt / 2];
    int[] ip = new int[graph.nodeCount() + replaceCnt / 2];
    // Node count before any dummy exists; the replacedEdge lookup relies on new nodes getting the
    // indices nc, nc + 1 and so on.
    int nc = graph.nodeCount();
    Edge[] replacedEdge = new Edge[replaceCnt / 2];
    // Size of the shared edges buffer, kept at least 2 and raised to the largest in- or out-degree
    // met, including degrees grown by dummy edges.
    int maxPorts = 2;
    for (int lc = 0; lc < layers.size(); lc++) {
      ILayer layer = layers.getLayer(lc);
      int v = 0;
      for (ListCell cell1 = layer.getList().firstCell(); cell1 != null; v++, cell1 = cell1.succ()) {
        Node vn = (Node)cell1.getInfo();
        lp[vn.index()] = lc;
        ip[vn.index()] = v;
        INodeData vod = hdp.getNodeData(vn);
        if (vod.sameLayerEdgeCount() > 0) {
          for (ListCell ec = vod.getFirstSameLayerEdgeCell(); ec != null; ec = ec.succ()) {
            Edge bq = (Edge)ec.getInfo();
            Node oppositeNode = bq.source();
            // A dummy is created only when the current node is the edge's source, so each
            // same-layer edge is replaced once even if it is listed at both ends.
            if (oppositeNode == vn) {
              Node rnode = graph.createNode();
              IEdgeData bqd = hdp.getEdgeData(bq);

              delayedDummyDeletion.add(rnode);
              // Upper and lower edges connect rnode to the two endpoints in opposite directions;
              // the removal loop tells the two cases apart by whether the dummy has out-edges.
              if (bqd.isUpperSameLayerEdge()) {
                factory.createReverseDummyEdge(rnode, vn, bq, false, true);
                factory.createDummyEdge(rnode, bq.target(), bq, false, true);
                maxPorts = Math.max(maxPorts, bq.target().inDegree());
              } else {
                factory.createDummyEdge(vn, rnode, bq, true, false);
                factory.createReverseDummyEdge(bq.target(), rnode, bq, true, false);
                maxPorts = Math.max(maxPorts, bq.target().outDegree());
              }
              maxPorts = Math.max(2, maxPorts);

              ip[rnode.index()] = -1;
              // Marks a dummy with a negative layer: layer 0 gives -1 and layer 2 gives -3, so no
              // dummy value collides with a real layer index.
              lp[rnode.index()] = -(lc + 1);
              replacedEdge[rnode.index() - nc] = bq;
            }
          }
        }
        maxPorts = Math.max(maxPorts, Math.max(vn.inDegree(), vn.outDegree()));
      }
    }

    // Per-edge side (-1 west, 0 main, 1 east) and sequence arrays, sized after the dummy edges
    // exist; assignTemporaryPorts reads -2 as "no side yet".
    byte[] sourceSides = new byte[graph.edgeCount()];
    byte[] targetSides = new byte[graph.edgeCount()];
    int[] sourceSequence = new int[graph.edgeCount()];
    int[] targetSequence = new int[graph.edgeCount()];

    // The first comparator set is built from the graph in MODE_SMALLER and gives the preferred and
    // as-is orders used to sort each node's edges.
    EdgeComparators ec = EdgeComparators.createFromGraph(graph, layers, hdp, lp, ip, sourceSides, sourceSequence, targetSides, targetSequence, EdgeComparators.MODE_SMALLER, EdgeComparators.STRONG_MODE_SMALLER);
    Comparator preOut = ec.preferredOrderComparator(true);
    Comparator preIn = ec.preferredOrderComparator(false);
    Comparator usrOut = ec.asIsComparator(true);
    Comparator usrIn = ec.asIsComparator(false);

    // The second set reads only the layer, position, side and sequence arrays, and in ANY mode it
    // orders edges within sides.
    ec = EdgeComparators.create(lp, ip, sourceSides, sourceSequence, targetSides, targetSequence, EdgeComparators.MODE_ANY, EdgeComparators.STRONG_MODE_ANY);
    Comparator sidesInc = ec.asIsComparator(true);
    Comparator sidesOut = ec.asIsComparator(false);

    Edge[] edges = new Edge[maxPorts];
    // sameSideEdges is refilled for every node; pool keeps its surplus cells so that later nodes
    // reuse them instead of allocating new cells.
    YList sameSideEdges = new YList();
    YList pool = new YList();

    for (int lc = 0; lc < layers.size(); lc++) {
      ILayer layer = layers.getLayer(lc);
      int np = 0;
      for (ListCell nodeCell = layer.getList().firstCell(); nodeCell != null; nodeCell = nodeCell.succ(), np++) {
        Node graphNode = (Node)nodeCell.getInfo();
        SelfloopPortBorders selfLoopBorders = null;

        // Self-loops take their own border segments, and those segments are counted when ports are
        // spaced on each side.
        if (selfloopSupport.hasSelfloops(graphNode)) {
          selfLoopBorders = selfloopSupport.createPortBorders(graph, graphNode);
        }
        byte nodetype = (byte)hdp.getNodeData(graphNode).getType().value();

        int ec2;
        Edge ee;
        // Only normal, group-begin and group-end nodes get port offsets here; any other node type
        // is skipped.
        if ((nodetype == (byte)NodeDataType.NORMAL.value()) || (nodetype == (byte)NodeDataType.GROUP_BEGIN.value()) || (nodetype == (byte)NodeDataType.GROUP_END.value())) {

          // Side indices follow sideToIndex: 0 north, 1 east, 2 south, 3 west. In-edges use the
          // north centre, the first east segment and the last west segment.
          NodePortBorders portBorders = new NodePortBorders(graph.getNodeLayout(graphNode));

          // borders used by the input edges
          PortOffsetList mainBorder = portBorders.getCenterSegment(0);
          PortOffsetList eastBorder = portBorders.getFirstSegment(1);
          PortOffsetList westBorder = portBorders.getLastSegment(3);
          ec2 = 0;
          for (ee = graphNode.firstInEdge(); ee != null; ee = ee.nextInEdge()) {
            edges[ec2++] = ee;
          }
          if (ec2 > 0) {
            // Sort the edges by the preferred ordering and by the input port constraints
            Comparators.sort(edges, 0, ec2, preIn);
            Comparators.sort(edges, 0, ec2, usrIn);

            // Fill the list with the sorted edges, reusing pooled cells where possible.
            ListCell tmpCell = sameSideEdges.firstCell();
            for (int temp = 0; temp < ec2; temp++, tmpCell = tmpCell.succ()) {
              if (tmpCell == null) {
                if (pool.isEmpty()) {
                  tmpCell = sameSideEdges.addLast(null);
                } else {
                  tmpCell = pool.firstCell();
                  pool.removeCell(tmpCell);
                  sameSideEdges.addLastCell(tmpCell);
                }
              }
              tmpCell.setInfo(edges[temp]);
            }
            // Move the surplus cells to the pool.
            for (; tmpCell != null;) {
              ListCell tmpCell2 = tmpCell.succ();

              sameSideEdges.removeCell(tmpCell);
              pool.addLastCell(tmpCell);
              tmpCell = tmpCell2;
            }
            // Unsequenced edges are first merged into the sequenced runs of their side, and then
            // leading side-less edges get a temporary side.
            sortSameSideEdges(sameSideEdges, sidesInc, targetSides, targetSequence);
            assignTemporaryPorts(factory, sameSideEdges, sidesInc, targetSides, targetSequence, false);

            // Run along the input edges and setup the port constraints
            int inPortCtr = 0;
            for (cell = sameSideEdges.firstCell(); cell != null; cell = cell.succ()) {
              ee = (Edge)cell.getInfo();
              PortConstraint tpc = hdp.getEdgeData(ee).getTpc();
              // A strong constraint keeps the edge out of every border list, so applyPortOffsets
              // never moves its end; its side is still recorded.
              if ((tpc == null) || tpc.isAtAnySide() || tpc.isAtNorth()) {
                if ((tpc == null) || !tpc.isStrong()) {
                  mainBorder.append(ee);
                }
                targetSides[ee.index()] = 0;
              } else if (tpc.isAtEast()) {
                if (!tpc.isStrong()) {
                  eastBorder.append(ee);
                }
                targetSides[ee.index()] = 1;
              } else if (tpc.isAtWest()) {
                if (!tpc.isStrong()) {
                  // West edges are prepended, so they enter that segment in reverse list order.
                  westBorder.prepend(ee);
                }
                targetSides[ee.index()] = -1;
              }
              // In-edges get sequence numbers 1, 2, 3 and so on in final list order, whatever
              // their side.
              targetSequence[ee.index()] = ++inPortCtr;
            }
          }

          // borders used by the output edges
          mainBorder = portBorders.getCenterSegment(2);
          eastBorder = portBorders.getLastSegment(1);
          westBorder = portBorders.getFirstSegment(3);
          ec2 = 0;
          for (ee = graphNode.firstOutEdge(); ee != null; ee = ee.nextOutEdge()) {
            edges[ec2++] = ee;
          }
          if (ec2 > 0) {
            Comparators.sort(edges, 0, ec2, preOut);
            Comparators.sort(edges, 0, ec2, usrOut);

            ListCell tmpCell = sameSideEdges.firstCell();
            for (int temp = 0; temp < ec2; temp++, tmpCell = tmpCell.succ()) {
              if (tmpCell == null) {
                if (pool.isEmpty()) {
                  tmpCell = sameSideEdges.addLast(null);
                } else {
                  tmpCell = pool.firstCell();
                  pool.removeCell(tmpCell);
                  sameSideEdges.addLastCell(tmpCell);
                }
              }
              tmpCell.setInfo(edges[temp]);
            }
            for (; tmpCell != null;) {
              ListCell tmpCell2 = tmpCell.succ();

              sameSideEdges.removeCell(tmpCell);
              pool.addLastCell(tmpCell);
              tmpCell = tmpCell2;
            }
            sortSameSideEdges(sameSideEdges, sidesOut, sourceSides, sourceSequence);

            assignTemporaryPorts(factory, sameSideEdges, sidesOut, sourceSides, sourceSequence, true);

            // Run along the output edges and setup the port constraints
            int outPortCtr = 0;
            for (cell = sameSideEdges.firstCell(); cell != null; cell = cell.succ()) {
              ee = (Edge)cell.getInfo();
              PortConstraint spc = hdp.getEdgeData(ee).getSpc();
              if ((spc == null) || spc.isAtAnySide() || spc.isAtSouth()) {
                if ((spc == null) || !spc.isStrong()) {
                  mainBorder.prepend(ee);
                }
                sourceSides[ee.index()] = 0;
              } else if (spc.isAtEast()) {
                if (!spc.isStrong()) {
                  eastBorder.append(ee);
                }
                sourceSides[ee.index()] = 1;
              } else if (spc.isAtWest()) {
                if (!spc.isStrong()) {
                  westBorder.prepend(ee);
                }
                sourceSides[ee.index()] = -1;
              }
              // Together with the next line, this gives out-edges the sequence numbers 1, 3, 5 and
              // so on.
              sourceSequence[ee.index()] = ++outPortCtr;
              outPortCtr++;
            }
          }

          // Each side is laid out from its three edge segments and, if present, its three
          // self-loop segments; a side with no ports is left untouched.
          for (int side = 0; side < 4; side++) {
            PortOffsetList edgePortsBorder = portBorders.getFirstSegment(side);
            PortOffsetList edgePortsBorder2 = portBorders.getCenterSegment(side);
            PortOffsetList edgePortsBorder3 = portBorders.getLastSegment(side);
            double sideLength = portBorders.getSideLength(side);
            int nps = edgePortsBorder.size() + edgePortsBorder2.size() + edgePortsBorder3.size();

            PortOffsetList selfloopPortsBorder0 = null;
            PortOffsetList selfloopPortsBorder2 = null;
            PortOffsetList selfloopPortsBorder3 = null;

            if (selfLoopBorders != null) {
              selfloopPortsBorder0 = selfLoopBorders.getFirstSegment(side);
              selfloopPortsBorder2 = selfLoopBorders.getCenterSegment(side);
              selfloopPortsBorder3 = selfLoopBorders.getLastSegment(side);
              nps += selfloopPortsBorder0.size() + selfloopPortsBorder2.size() + selfloopPortsBorder3.size();
            }

            double portBorderGap;
            double portDelta;

            if (nps > 0) {
              // For one port, the gap is half the side and the delta is 0, which centres the port.
              portBorderGap = getPortBorderGap(graph, hdp, graphNode, side, sideLength, nps);
              portDelta = getPortDistanceDelta(graph, hdp, graphNode, side, sideLength, nps, portBorderGap);

              edgePortsBorder.setDelta(portDelta);
              edgePortsBorder2.setDelta(portDelta);
              edgePortsBorder3.setDelta(portDelta);

              // init self loop port offsets
              if (selfLoopBorders != null) {
                // On the first-segment chain, self-loop ports come first, then self-loop centre
                // ports, then the edge ports start where those end.
                selfloopPortsBorder0.setDelta(portDelta);
                selfloopPortsBorder0.setStartOffset(portBorderGap);
                selfloopPortsBorder2.setDelta(portDelta);
                selfloopPortsBorder2.setStartOffset(selfloopPortsBorder0.getEndOffset());
                edgePortsBorder.setStartOffset(selfloopPortsBorder2.getEndOffset());

                selfloopPortsBorder3.setDelta(portDelta);
                // The last segments form a separate chain that also starts at the gap, with
                // self-loop ports before edge ports.
                selfloopPortsBorder3.setStartOffset(portBorderGap);
                edgePortsBorder3.setStartOffset(selfloopPortsBorder3.getEndOffset());
              } else {
                edgePortsBorder.setStartOffset(portBorderGap);
                edgePortsBorder3.setStartOffset(portBorderGap);
              }

              applyPortOffsets(graph, edgePortsBorder, graphNode);
              // The centre segment starts where the first edge segment ends, so it must be placed
              // after that segment's offsets are applied.
              edgePortsBorder2.setStartOffset(edgePortsBorder.getEndOffset());
              applyPortOffsets(graph, edgePortsBorder2, graphNode);
              applyPortOffsets(graph, edgePortsBorder3, graphNode);
            }
          }
        }
      }
    }

    //remove dummys
    for (int j = 0; j < delayedDummyDeletion.size(); j++) {
      Node dummy = (Node)delayedDummyDeletion.get(j);

      Edge original = replacedEdge[dummy.index() - nc];
      graph.unhide(original);
      IEdgeData originalData = hdp.getEdgeData(original);

      // A dummy with out-edges came from an upper same-layer edge; both of its edges end at real
      // nodes, so their target points and constraints are the ports to copy.
      if (dummy.outDegree() > 0) {
        Edge in = dummy.firstOutEdge();
        Edge out = dummy.lastOutEdge();
        IEdgeData inData = hdp.getEdgeData(in);
        IEdgeData outData = hdp.getEdgeData(out);
        // When the first dummy edge reaches the original source, it supplies the source port;
        // otherwise the two dummy edges swap roles.
        if (in.target() == original.source()) {
          // Constraints are compared by reference and rewritten only when they differ; the
          // factory's returned data replaces originalData so that the next comparison sees the
          // update.
          if (inData.getTpc() != originalData.getSpc()) {
            originalData = factory.setTemporaryPortConstraint(original, true, inData.getTpc());
          }
          if (outData.getTpc() != originalData.getTpc()) {
            originalData = factory.setTemporaryPortConstraint(original, false, outData.getTpc());
          }
          graph.setSourcePointRel(original, graph.getTargetPointRel(in));
          graph.setTargetPointRel(original, graph.getTargetPointRel(out));
        } else {
          if (outData.getTpc() != originalData.getSpc()) {
            originalData = factory.setTemporaryPortConstraint(original, true, outData.getTpc());
          }
          if (inData.getTpc() != originalData.getTpc()) {
            originalData = factory.setTemporaryPortConstraint(original, false, inData.getTpc());
          }
          graph.setSourcePointRel(original, graph.getTargetPointRel(out));
          graph.setTargetPointRel(original, graph.getTargetPointRel(in));
        }
      } else {
        // A dummy without out-edges came from a lower edge; both dummy edges start at the real
        // nodes, so source points and constraints are copied.
        Edge in = dummy.firstInEdge();
        Edge out = dummy.lastInEdge();
        IEdgeData inData = hdp.getEdgeData(in);
        IEdgeData outData = hdp.getEdgeData(out);
        if (in.source() == original.source()) {
          if (inData.getSpc() != originalData.getSpc()) {
            originalData = factory.setTemporaryPortConstraint(original, true, inData.getSpc());
          }
          if (outData.getSpc() != originalData.getTpc()) {
            originalData = factory.setTemporaryPortConstraint(original, false, outData.getSpc());
          }
          graph.setSourcePointRel(original, graph.getSourcePointRel(in));
          graph.setTargetPointRel(original, graph.getSourcePointRel(out));
        } else {
          if (outData.getSpc() != originalData.getSpc()) {
            originalData = factory.setTemporaryPortConstraint(original, true, outData.getSpc());
          }
          if (inData.getSpc() != originalData.getTpc()) {
            originalData = factory.setTemporaryPortConstraint(original, false, inData.getSpc());
          }
          graph.setSourcePointRel(original, graph.getSourcePointRel(out));
          graph.setTargetPointRel(original, graph.getSourcePointRel(in));
        }
      }

      graph.hide(original);
    }
    // Dummies are removed only after every original has been updated, so the index-based
    // replacedEdge lookup runs while all dummies still exist.
    for (int i1 = 0; i1 < delayedDummyDeletion.size(); i1++) {
      Node dummy = (Node)delayedDummyDeletion.get(i1);
      graph.removeNode(dummy);
    }
  }

  /**
   * Calculates the size of the border gap between the port border and the node corners.
   */
  protected double getPortBorderGap(LayoutGraph graph, ILayoutDataProvider hdp, Node n, int side, double borderLength, int portCount) {
    // With ratio r, n ports and length L, delta = L / (n - 1 + 2r) and gap = r * delta; L = 100, n
    // = 3 and r = 0.5 give delta 33.3 and gap 16.7.
    if(portCount <= 1){
      return borderLength * 0.5;
    }else{
      double rgap = getPortBorderGapRatio(graph, hdp, n, side, borderLength, portCount);
      // An infinite ratio centres everything: the gap becomes half the side, so
      // getPortDistanceDelta then returns 0.
      if ( rgap == Double.POSITIVE_INFINITY ) {
        return borderLength * 0.5;
      } else {
        double delta = borderLength / (portCount - 1 + 2 * rgap);
        return rgap * delta;
      }
    }
  }

  /**
   * Calculates the desired delta from port to port. If the port
   * count is one, this value is 0.0d.
   */
  protected double getPortDistanceDelta(LayoutGraph graph, ILayoutDataProvider hdp, Node n, int side, double borderLength, int portCount, double portBorderGap) {
    if(portCount <= 1){
      return 0.0d;
    }else{
      // What is left after both gaps is split into equal steps; with the example above, (100 -
      // 33.3) / 2 = 33.3, the same delta the gap formula assumed.
      return (borderLength - 2 * portBorderGap) / (portCount - 1);
    }
  }

  /**
   * Calculates the ratio of the port border gap to the port distance between the ports.
   */
  protected double getPortBorderGapRatio(LayoutGraph graph, ILayoutDataProvider hdp, Node n, int side, double borderLength, int portCount) {
    // A node layout descriptor gives a per-side ratio; without one, the instance default applies.
    NodeLayoutDescriptor nld = hdp.getNodeData(n).getNodeLayoutDescriptor();
    if ( nld != null ) {
      return nld.getPortBorderGapRatio(side);
    } else {
      return defaultPortBorderGapRatio;
    }
  }

  private static final void applyPortOffsets(LayoutGraph graph, PortOffsetList pol, Node node) {
    ListCell lc;

    if (pol.size() > 0) {
      // Each listed edge takes the next offset of the segment in list order; h = 0 keeps the point
      // on the border line.
      for (lc = pol.getEdges().firstCell(); lc != null; lc = lc.succ()) {
        Edge e = (Edge)lc.getInfo();
        double v = pol.nextOffset();
        double h = 0.0d;

        // A self-loop has this node as its source, so only its source point is set here.
        if (e.source() == node) {
          graph.setSourcePointRel(e, pol.createPoint(v, h));
        } else {
          graph.setTargetPointRel(e, pol.createPoint(v, h));
        }
      }
    }
  }

  /**
   * Maps a port side to the border index used by NodePortBorders; any other side yields dflt.
   */
  final static int sideToIndex(PortSide s, int dflt) {
    switch (s) {
      case NORTH: return 0;
      case EAST: return 1;
      case SOUTH: return 2;
      case WEST: return 3;
      default: return dflt;
    }
  }

  /**
   * A null constraint yields dflt without looking at any side.
   */
  final static int constraintToIndex(PortConstraint pc, int dflt) {
    if (pc == null) {
      return dflt;
    } else {
      return sideToIndex(pc.getSide(), dflt);
    }
  }

  /**
   * For each side, moves the edges without a sequence number into the following block of
   * sequenced edges on the same side, at the position that fits the comparator best.
   */
  private final void sortSameSideEdges(YList edges, Comparator comparator, byte[] pos, int[] seq) {
    // For each run of unsequenced edges followed by a sequenced run on the same side, every run
    // edge x is moved into that sequenced run. Walking the run, score counts edges greater than x
    // minus edges smaller, and x goes after the first point of lowest score, which minimises the
    // pairs out of order with x. Example: compared with x, three run edges are smaller, larger and
    // smaller; the scores are -1, 0, -1, so x lands after the first edge.
    if (edges.size() <= 1) {
      return;
    }

    ListCell cell0 = edges.firstCell();

    // Process the sides -1, 0 and 1 in this order.
    for (byte side = -1; side <= 1; side++) {
      ListCell cell;

      for (cell = cell0; cell != null;) {
        // Find the first element on this or a later side.
        byte z = pos[((Edge)cell.getInfo()).index()];
        if (z < side) {
          cell = cell.succ();
        } else {
          break;
        }
      }
      if (cell == null) {
        break;
      }

      // Jumps ahead to the side actually found, so sides with no edges are skipped.
      side = pos[((Edge)cell.getInfo()).index()];
      if (seq[((Edge)cell.getInfo()).index()] > 0) {
        cell0 = cell;
      } else {
        // Start with the first cell on the same side.
        ListCell p = cell;
        int cnt = 1;
        ListCell pNextCell;

        // Count the block of edges without sequence number on this side.
        for (pNextCell = p.succ(); pNextCell != null; pNextCell = pNextCell.succ()) {
          byte curSide2 = pos[((Edge)pNextCell.getInfo()).index()];

          if ((curSide2 != side) || (seq[((Edge)pNextCell.getInfo()).index()] != 0)) {
            break;
          }
          cnt++;
        }
        // The unsequenced run reaches the end of the list, so there is no sequenced run to merge
        // into and the scan stops.
        if (pNextCell == null) {
          break;
        }

        // The next edge lies on another side, so this run stays where it is and scanning resumes
        // from that edge.
        if (pos[((Edge)pNextCell.getInfo()).index()] != side) {
          cell0 = pNextCell;
          continue;
        }
        // Find the end of the following block of sequenced edges on this side.
        cell0 = pNextCell.succ();
        while (cell0 != null &&
               (pos[((Edge)cell0.getInfo()).index()] == side &&
                seq[((Edge)cell0.getInfo()).index()] > 0)) {
          cell0 = cell0.succ();
        }

        // Move each unsequenced edge to its best position within that block
        for (; cnt > 0; cnt--) {
          int minScore = 0,
            score = 0;

          ListCell xNext = pNextCell;

          Edge x = (Edge)p.getInfo();

          for (ListCell q = pNextCell; q != cell0; q = q.succ()) {
            Edge z = (Edge)q.getInfo();
            int cmpRes = comparator.compare(z, x);
            if (cmpRes < 0) {
              score--;
              // A strict comparison keeps the earliest position among equal minima.
              if (score < minScore) {
                minScore = score;
                xNext = q.succ();
              }
            } else if (cmpRes > 0) {
              score++;
            }
          }
          ListCell pi = p;

          p = p.succ();
          if (xNext != p) {
            edges.removeCell(pi);
            if (xNext == null) {
              edges.addLastCell(pi);
            } else {
              edges.insertCellBefore(pi, xNext);
            }
          }
          // The next unsequenced edge is scanned from where this one was placed, so the run keeps
          // its relative order.
          pNextCell = xNext;
        }
      }
    }
  }

  /**
   * Assigns temporary port constraints to the leading edges that
   * do not have a side yet.
   */
  private final void assignTemporaryPorts(IItemFactory factory,
      YList edges,
      Comparator comparator,
      byte[] pos,
      int[] seq,
      boolean isSource) {
    // Counts the leading edges with side -2; if there are none, or every edge has no side, there
    // is nothing to place them between and the method returns.
    if (edges.size() <= 1) {
      return;
    }

    ListCell cell0;
    int portCtr = 0;
    // detect edges that currently do not have a side
    for (cell0 = edges.firstCell(); cell0 != null; cell0 = cell0.succ()) {
      if (pos[((Edge)cell0.getInfo()).index()] == -2) {
        portCtr++;
      } else {
        break;
      }
    }
    if (portCtr == 0) {
      return;
    } else if (portCtr == edges.size()) {
      return;
    }

    // move these edges between the edges that already have a side
    ListCell cell = edges.firstCell();
    ListCell cell1 = cell0;
    while (portCtr > 0) {
      int minScore = 0,
        score = 0;

      ListCell xNext = cell1;

      // Each side-less leading edge x is placed among the edges that have a side, using the same
      // lowest-score rule as sortSameSideEdges.
      Edge x = (Edge)cell.getInfo();

      byte curSide = -1;
      for (ListCell cl = cell1; cl != null; cl = cl.succ()) {
        Edge z = (Edge)cl.getInfo();

        int inport = pos[z.index()];
        int cmpres = comparator.compare(z, x);
        if (cmpres < 0) {
          score--;
          if (score < minScore) {
            minScore = score;
            xNext = cl.succ();
          }
        } else if (cmpres > 0) {
          score++;
        } else if ((minScore == score) && (curSide <= 0) && (inport >= 0)) {
          xNext = cl;
        }

        curSide = (byte)inport;
      }
      ListCell ci = cell;
      cell = cell.succ();

      // the new side is derived from the neighbors at the insertion position
      int newSide = 0;
      // The new side copies a neighbour: east if the edge before is east, west if the edge after
      // is west, otherwise the main side.
      if (xNext != cell) {
        edges.removeCell(ci);
        if (xNext == null) {
          // ci is already removed, so the last cell is the edge x will follow.
          int inport = pos[((Edge)edges.lastCell().getInfo()).index()];
          if (inport > 0) {
            newSide = inport;
          }
          edges.addLastCell(ci);
        } else {
          byte inport = -1;
          if (xNext.pred() != null) {
            inport = pos[((Edge)xNext.pred().getInfo()).index()];
          }
          byte icp = pos[((Edge)xNext.getInfo()).index()];
          edges.insertCellBefore(ci, xNext);
          if (inport > 0) {
            newSide = inport;
          }
          if (icp < 0) {
            newSide = icp;
          }
        }
      } else {
        byte inport = pos[((Edge)xNext.getInfo()).index()];
        if (inport < 0) {
          newSide = inport;
        }
      }

      PortConstraint tpc;
      if (newSide == 0) {
        // On the main side, a source edge gets south and a target edge gets north, matching the
        // border each list fills.
        tpc = PortConstraint.create(isSource ? PortSide.SOUTH : PortSide.NORTH);
      } else {
        tpc = PortConstraint.create(newSide < 0 ? PortSide.WEST : PortSide.EAST);
      }
      factory.setTemporaryPortConstraint(x, isSource, tpc);
      pos[x.index()] = (byte)newSide;
      // Later side-less edges are searched from this insertion point, so they keep their order.
      cell1 = xNext;
      portCtr--;
    }
  }

  public double getDefaultPortBorderGapRatio() {
    return defaultPortBorderGapRatio;
  }

  public void setDefaultPortBorderGapRatio(double gapRatio) {
    this.defaultPortBorderGapRatio = gapRatio;
  }

  /**
   * Default ratio of border gap to port spacing; 0.5 places the outer ports half a spacing from
   * the ends of the side.
   */
  private double defaultPortBorderGapRatio = 0.5;

}
