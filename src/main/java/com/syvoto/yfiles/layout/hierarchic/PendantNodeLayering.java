/*
 * Removes degree-one nodes whose only edge has weight 0.0 in the edge-directedness data from the
 * graph before layering, and later puts them back around their single neighbor, the partner.
 * hidePendantNodes checks candidates against group, port, partition, swimlane and relative-layer
 * constraints. It groups accepted nodes by partner in nodeGroups and hides them with a
 * LayoutGraphHider. assignPendantLayers then builds a NodePlacement per partner that sorts its
 * pendants into north, south, east and west lists, moves north and south ones into neighboring
 * normal layers (adding a first or last layer if needed) and reverses edges that now run from a
 * later to an earlier layer. placePendantNodes positions the deferred same-layer pendants beside
 * their partner, and reverseEdges reverses the recorded edges again; each call reads state the
 * previous one stored, so they must run in this order.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Hides degree-one nodes that hang on undirected edges during layering and afterwards places them
 * next to, above or below their single neighbor.
 */
class PendantNodeLayering {
  /**
   * Created in hidePendantNodes only when there are candidates; it holds the hidden pendants,
   * which later steps briefly unhide to read their single edge and then hide again.
   */
  private LayoutGraphHider hider;
  private final IEdgeReverser edgeReverser;
  private final ILayoutDataProvider layoutData;
  private final GroupingSupport groupingSupport;
  /**
   * Edges reversed while pendants were moved into another layer; null until the first reversal,
   * read by reverseEdges.
   */
  private EdgeList reversedEdges;
  /**
   * Keys of original-graph nodes that carry a Boolean flag; filled by collectConstraintInfo, read
   * by hasOrderConflict, and dropped at the end of hidePendantNodes.
   */
  private IDataMap flaggedNodes;
  /**
   * One ConstraintInfo per candidate, keyed by getKey; stays null when neither partner constraints
   * nor an original graph are registered.
   */
  private IDataMap constraintInfos;
  /**
   * Set once any node is accepted; assignPendantLayers and placePendantNodes do nothing while it
   * is false.
   */
  private boolean hasCandidates;
  /**
   * Placements whose east and west pendants may sit directly beside the partner; they are finished
   * in placePendantNodes instead of assignPendantLayers.
   */
  private YList sameLayerPlacements;
  /**
   * Maps each partner node to the NodeList of its hidden pendants.
   */
  private INodeMap nodeGroups;
  /**
   * Partners in the order they first received a pendant, which fixes the order in which placements
   * are built.
   */
  private NodeList partnerNodes;
  /**
   * Set by relative layer constraints with offset 2 or -2; createPlacement combines them with the
   * partner's layer index to restrict north or south placement.
   */
  private boolean hasForwardShift;
  private boolean hasBackwardShift;
  /**
   * Read from the directed-edge key; when it is absent, isDirected treats every edge as directed.
   */
  private IDataProvider edgeDirectedness;

  PendantNodeLayering(IEdgeReverser edgeReverser, GroupingSupport groupingSupport, ILayoutDataProvider layoutData, LayoutGraph graph) {
    this.edgeDirectedness = graph.getDataProvider(HierarchicKeys.DIRECTED_EDGE_DPKEY);
    this.edgeReverser = edgeReverser;
    this.groupingSupport = groupingSupport;
    this.layoutData = layoutData;
  }

  /**
   * Collects candidates: non-group nodes of degree one whose edge has weight 0.0 in the
   * edge-directedness data. Without that data provider nothing is hidden and hasCandidates stays
   * false.
   */
  void hidePendantNodes(LayoutGraph graph, IDataProvider hintProvider) {
    boolean b = HierarchicLayoutCore.guard;
    IDataProvider edgeDirectedness = graph.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);
    if(edgeDirectedness == null) {
      return;
    }
    // A separate grouping helper used for the group and parent checks; it is disposed before the
    // method returns.
    com.syvoto.yfiles.layout.GroupingSupport groupingSupport = new com.syvoto.yfiles.layout.GroupingSupport(graph);
    NodeList pendantCandidates = new NodeList();
    INodeCursor nc = graph.getNodeCursor();

    while(true) {
      if(nc.ok()) {
        Node n = nc.node();
        int degree = n.degree();
        // Because of short-circuiting, e reaches hasZeroWeight only for degree-one nodes, where it
        // is the single edge; the null case only avoids opening a cursor on an isolated node.
        Edge e = degree > 0 ? n.getEdgeCursor().edge() : null;
        if(!groupingSupport.isGroupNode(n) && degree == 1 && hasZeroWeight(e, edgeDirectedness)) {
          pendantCandidates.add(n);
        }

        nc.next();
        if(!b) {
          continue;
        }
      }

      boolean noCandidates = pendantCandidates.isEmpty();
      if(!noCandidates) {
        IDataProvider partitionIds = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
        IDataProvider swimlaneDescriptors = graph.getDataProvider(HierarchicLayout.SWIMLANE_DESCRIPTOR_DPKEY);
        IDataProvider nodeIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
        IDataProvider portCandidates = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
        IDataProvider sourceCandidates = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
        IDataProvider targetCandidates = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
        // Must run before the filter below, because the order and successor checks read
        // constraintInfos and flaggedNodes.
        this.collectConstraintInfo(graph, pendantCandidates, nodeIds);
        this.hider = new LayoutGraphHider(graph);
        this.nodeGroups = Maps.createHashedNodeMap();
        this.partnerNodes = new NodeList();
        NodeList members = new NodeList();
        nc = pendantCandidates.nodes();

        while(true) {
          if(nc.ok()) {
            Node n = nc.node();
            // For an accepted node, its single neighbor is the partner; a partner's first pendant
            // creates its list and appends the partner to partnerNodes.
            if(this.isCandidateNode(n, groupingSupport, nodeIds, partitionIds, swimlaneDescriptors, hintProvider, portCandidates, sourceCandidates, targetCandidates)) {
              members.add(n);
              Node partner = n.getNeighborCursor().node();
              NodeList nl2 = (NodeList)this.nodeGroups.get(partner);
              if(nl2 == null) {
                nl2 = new NodeList();
                this.nodeGroups.set(partner, nl2);
                this.partnerNodes.add(partner);
              }

              nl2.add(n);
              this.hasCandidates = true;
            }

            nc.next();
            if(!b) {
              continue;
            }
          }

          // Accepted nodes are hidden together after the loop, so the degree and neighbor checks
          // inside the loop still see the unchanged graph.
          this.hider.hide(members);
          break;
        }
      }

      groupingSupport.dispose();
      // flaggedNodes is needed only while filtering, so it is dropped here; constraintInfos is
      // kept for createPlacement.
      this.flaggedNodes = null;
      break;
    }
  }

  // A pendant node may only be moved beside its neighbor if none of its edge labels prefers a port position.
  private boolean isFreeLabelPlacement(LayoutGraph graph, LabelLookup labels, Node n) {
    boolean b = HierarchicLayoutCore.guard;
    // The pendant is hidden at this point, so it is unhidden just long enough to fetch its edge's
    // label layouts and then hidden again.
    this.hider.unhideNode(n, true);
    LabelLayoutData[] d = labels.getLabelLayouts(graph, n.getEdgeCursor().edge(), true);
    this.hider.hide(n);
    // A null result means no labels, and the node stays free to move.
    if(d != null) {
      for(int i = 0; i < d.length; ++i) {
        PreferredPlacementDescriptor desc = d[i].getPreferredPlacementDescriptor();
        boolean atSourcePort = desc.isAtSourcePort();
        if(b) {
          return atSourcePort;
        }

        if(atSourcePort || desc.isAtTargetPort()) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Builds a ConstraintInfo for every candidate and fills it from two sources: relative layer
   * constraints stored per node id under the partner key, and the edges and flags of an original
   * graph. Offset 0 records the other node as a forced same-layer target on both sides; any other
   * offset marks the info flagged. Example: a constraint on A with partner B and offset 1 flags
   * A's info if A is a candidate, and B's if B is.
   */
  private void collectConstraintInfo(LayoutGraph graph, NodeList pendantCandidates, IDataProvider nodeIds) {
    boolean b = HierarchicLayoutCore.guard;
    IDataProvider partnerDp = graph.getDataProvider(PartnerKeys.PARTNER_DPKEY);
    IDataProvider originalGraphDp = graph.getDataProvider(GraphKeys.GRAPH_DPKEY);
    if(partnerDp == null && originalGraphDp == null) {
      return;
    }

    this.constraintInfos = Maps.createHashedDataMap();
    for(INodeCursor nc = pendantCandidates.nodes(); nc.ok(); nc.next()) {
      Object key = getKey(nc.node(), nodeIds);
      this.constraintInfos.set(key, new ConstraintInfo());
    }

    if(partnerDp != null) {
      // For the graph, this provider returns a second provider that maps node ids to lists of
      // layer constraints.
      IDataProvider constraintsById = (IDataProvider)partnerDp.get(graph);
      if(constraintsById != null) {
        for(INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          Node node = nc.node();
          Object key = getKey(node, nodeIds);
          YList constraintList = (YList)constraintsById.get(key);
          if(constraintList != null) {
            for(ICursor constraints = constraintList.cursor(); constraints.ok(); constraints.next()) {
              ILayerConstraint ilc = (ILayerConstraint)constraints.current();
              if(ilc instanceof RelativeLayerConstraint) {
                RelativeLayerConstraint rlc = (RelativeLayerConstraint)ilc;
                Object partnerId = rlc.getPartner();
                // bw belongs to the constrained node and fw to its partner; either is null when
                // that node is not a candidate.
                ConstraintInfo bw = (ConstraintInfo)this.constraintInfos.get(key);
                ConstraintInfo fw = (ConstraintInfo)this.constraintInfos.get(partnerId);
                // Offsets 2 and -2 are recorded for the whole graph, whether or not a candidate is
                // involved.
                if(rlc.getOffset() == 2) {
                  this.hasForwardShift = true;
                }

                if(rlc.getOffset() == -2) {
                  this.hasBackwardShift = true;
                }

                if(bw != null || fw != null) {
                  if(rlc.getOffset() != 0) {
                    if(bw != null) {
                      bw.flagged = true;
                    }

                    if(fw != null) {
                      fw.flagged = true;
                    }
                  } else {
                    if(bw != null) {
                      bw.addForcedTarget(partnerId);
                    }

                    if(fw != null) {
                      fw.addForcedTarget(key);
                    }
                  }
                }
              }

              if(b) {
                break;
              }
            }
          }

          if(b) {
            break;
          }
        }
      }
    }

    if(originalGraphDp == null) {
      return;
    }

    Graph originalGraph = (Graph)originalGraphDp.get(graph);
    if(originalGraph != null) {
      // The original node map is queried with the same keys getKey produces, so idsByNode
      // translates original-graph nodes back to those keys.
      Map nodeMap = (Map)originalGraph.getDataProvider(ClonedGraphKeys.ORIGINAL_NODE_MAP_DPKEY).get(null);
      IDataProvider flaggedDp = originalGraph.getDataProvider(ClonedGraphKeys.FLAGGED_DPKEY);
      HashMap idsByNode = new HashMap();
      INodeCursor nc = graph.getNodeCursor();

      while(nc.ok()) {
        Object key = getKey(nc.node(), nodeIds);
        idsByNode.put(nodeMap.get(key), key);
        nc.next();
        if(b) {
          return;
        }
      }

      IEdgeCursor ec = originalGraph.getEdgeCursor();

      // For an original edge from s to t, s's info records t as a successor and t's info records s
      // as a predecessor.
      while(ec.ok()) {
        Edge e = ec.edge();
        Object sourceId = idsByNode.get(e.source());
        Object targetId = idsByNode.get(e.target());
        ConstraintInfo cc1 = (ConstraintInfo)this.constraintInfos.get(sourceId);
        if(b) {
          return;
        }

        if(cc1 != null) {
          cc1.addNeighbour(targetId, false);
        }

        ConstraintInfo cc2 = (ConstraintInfo)this.constraintInfos.get(targetId);
        if(cc2 != null) {
          cc2.addNeighbour(sourceId, true);
        }

        ec.next();
      }

      if(flaggedDp != null) {
        for(INodeCursor onc = originalGraph.getNodeCursor(); onc.ok(); onc.next()) {
          Node n = onc.node();
          Object flag = flaggedDp.get(n);
          // Either Boolean value marks the node; only the presence of a flag matters.
          if(Boolean.TRUE.equals(flag) || Boolean.FALSE.equals(flag)) {
            if(this.flaggedNodes == null) {
              this.flaggedNodes = Maps.createHashedDataMap();
            }

            this.flaggedNodes.setBool(idsByNode.get(n), true);
          }

          if(b) {
            break;
          }
        }
      }
    }
  }

  /**
   * Accepts a pendant only if moving it does not break a constraint. Its partner must have degree
   * above one, must not be a group, and must share the pendant's parent. The edge must have
   * neither north-north nor south-south port constraints, nor edge or port groups. With
   * incremental hints present, only nodes hinted to be layered incrementally pass. Port candidates
   * on the edge or node reject it, as do a different partition cell, a different swimlane, or a
   * conflict with relative constraints or with the original graph's order.
   */
  private boolean isCandidateNode(Node n, com.syvoto.yfiles.layout.GroupingSupport groupingSupport, IDataProvider nodeIds, IDataProvider partitionIds, IDataProvider swimlaneDescriptors, IDataProvider hintProvider, IDataProvider portCandidates, IDataProvider sourceCandidates, IDataProvider targetCandidates) {
    Edge e = n.getEdgeCursor().edge();
    Node opposite = e.opposite(n);
    // A pair of degree-one nodes joined by one edge is left in the graph.
    if(opposite.degree() == 1) {
      return false;
    }
    if(groupingSupport.isGroupNode(opposite)) {
      return false;
    }
    if(groupingSupport.getParent(n) != groupingSupport.getParent(opposite)) {
      return false;
    }
    if(this.hasOppositePortConstraints(e)) {
      return false;
    }
    if(this.hasGroupConstraint(e)) {
      return false;
    }
    if(hintProvider != null) {
      // only nodes that are layered incrementally may be moved
      HierarchicLayoutCore.IncrementalHint hint = (HierarchicLayoutCore.IncrementalHint)hintProvider.get(n);
      // A missing hint also rejects the node.
      if(hint == null || hint.type != (byte)IncrementalHintType.LAYER_INCREMENTALLY.value()) {
        return false;
      }
    }
    if(!hasNonEmptyCollection(e, sourceCandidates) && !hasNonEmptyCollection(e, targetCandidates) && !hasPortCandidates(n, portCandidates)) {
      if(hasDifferentValue(n, opposite, partitionIds)) {
        return false;
      } else if(hasDifferentSwimlane(n, opposite, swimlaneDescriptors)) {
        return false;
      } else if(this.hasSuccessorConflict(n, opposite, nodeIds)) {
        return false;
      } else if(this.hasOrderConflict(n, opposite, nodeIds)) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * True when both edge ends are constrained to north, or both to south; either case rejects the
   * pendant in isCandidateNode.
   */
  private boolean hasOppositePortConstraints(Edge e) {
    IEdgeData ed = this.layoutData.getEdgeData(e);
    PortConstraint tc = ed.getTargetPortConstraint();
    PortConstraint sc = ed.getSourcePortConstraint();
    if(tc != null && sc != null) {
      if(tc.isAtNorth() && sc.isAtNorth()) {
        return true;
      } else {
        return tc.isAtSouth() && sc.isAtSouth();
      }
    } else {
      return false;
    }
  }

  /**
   * Reports a conflict if the pendant or its partner carries a flag in the original graph, or if
   * the original graph links the pendant to any key other than the partner's, as predecessor or
   * successor. Without constraint info the answer is false.
   */
  private boolean hasOrderConflict(Node n1, Node n2, IDataProvider nodeIds) {
    boolean b = HierarchicLayoutCore.guard;
    if(this.constraintInfos != null) {
      Object key = getKey(n1, nodeIds);
      ConstraintInfo info = (ConstraintInfo)this.constraintInfos.get(key);
      if(info != null) {
        Object opposite = getKey(n2, nodeIds);
        if(this.flaggedNodes != null && (this.flaggedNodes.getBool(opposite) || this.flaggedNodes.getBool(key))) {
          return true;
        }

        YList preds = info.getPredecessors();
        if(preds != null) {
          for(ICursor i = preds.cursor(); i.ok(); i.next()) {
            Object pred = i.current();
            if(b) {
              return false;
            }

            if(pred != opposite) {
              return true;
            }
          }
        }

        YList succs = info.getSuccessors();
        if(succs != null) {
          for(ICursor i = succs.cursor(); i.ok(); i.next()) {
            if(i.current() != opposite) {
              return true;
            }
          }

          return false;
        }
      }
    }

    return false;
  }

  /**
   * A flagged info, meaning a non-zero relative offset, is a conflict, and so is any forced
   * same-layer target other than the partner. A pendant whose only forced target is the partner
   * passes and is later placed beside it.
   */
  private boolean hasSuccessorConflict(Node n1, Node n2, IDataProvider nodeIds) {
    if(this.constraintInfos != null) {
      Object key = getKey(n1, nodeIds);
      ConstraintInfo info = (ConstraintInfo)this.constraintInfos.get(key);
      if(info != null) {
        if(info.flagged) {
          return true;
        }

        Object opposite = getKey(n2, nodeIds);
        YList targets = info.getForcedTargets();
        if(targets != null) {
          for(ICursor i = targets.cursor(); i.ok(); i.next()) {
            if(opposite != i.current()) {
              return true;
            }
          }

          return false;
        }
      }
    }

    return false;
  }

  private boolean hasGroupConstraint(Edge e) {
    IEdgeData ed = this.layoutData.getEdgeData(e);
    return ed.getSourceGroup() != null || ed.getTargetGroup() != null || ed.getSourcePortGroup() != null || ed.getTargetPortGroup() != null;
  }

  /**
   * Only a pendant with a descriptor can differ: a descriptor against none counts as different, a
   * pendant without one never does, and otherwise compareTo decides.
   */
  private static boolean hasDifferentSwimlane(Node n1, Node n2, IDataProvider swimlaneDescriptors) {
    if(swimlaneDescriptors != null) {
      SwimlaneDescriptor d1 = (SwimlaneDescriptor)swimlaneDescriptors.get(n1);
      SwimlaneDescriptor d2 = (SwimlaneDescriptor)swimlaneDescriptors.get(n2);
      return d1 != null?(d2 != null?d1.compareTo(d2) != 0:true):false;
    } else {
      return false;
    }
  }

  /**
   * Values are compared with !=, and a null value on the first node never counts as different.
   */
  private static boolean hasDifferentValue(Node n1, Node n2, IDataProvider dp) {
    if(dp != null) {
      Object v1 = dp.get(n1);
      Object v2 = dp.get(n2);
      return v1 != null?v1 != v2:false;
    } else {
      return false;
    }
  }

  /**
   * Only an exact 0.0 selects the edge.
   */
  private static boolean hasZeroWeight(Edge e, IDataProvider dp) {
    return dp.getDouble(e) == 0.0D;
  }

  /**
   * A missing provider, a missing value or an empty collection all count as no candidates.
   */
  private static boolean hasNonEmptyCollection(Edge e, IDataProvider dp) {
    return dp != null && dp.get(e) != null && !((Collection)dp.get(e)).isEmpty();
  }

  /**
   * A PortCandidateSet counts only when it has at least one connection.
   */
  private static boolean hasPortCandidates(Node n, IDataProvider dp) {
    return dp != null && dp.get(n) != null && ((PortCandidateSet)dp.get(n)).getConnectionCount() > 0;
  }

  /**
   * Builds one placement per partner in partnerNodes order, then adds at most one new first layer
   * and one new last layer, shared by the placements that lack a neighbor layer. It then moves the
   * north and south pendants, and only afterwards inserts the east and west pendants of placements
   * that are not reordered, leaving reordered ones to placePendantNodes.
   */
  void assignPendantLayers(LayoutGraph graph, ILayers layers) {
    boolean b = HierarchicLayoutCore.guard;
    if(!this.hasCandidates) {
      return;
    }
    YList placements = new YList();
    this.sameLayerPlacements = new YList();
    IDataProvider nodeIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    LabelLookup labels = LabelLookup.create((Graph)graph);
    boolean needsLastLayer = false;
    boolean needsFirstLayer = false;
    INodeCursor nc = this.partnerNodes.nodes();

    while(nc.ok()) {
      Node partner = nc.node();
      NodeList group = (NodeList)this.nodeGroups.get(partner);
      if(group != null) {
        NodePlacement placement = this.createPlacement(graph, layers, labels, nodeIds, partner, group);
        // Neighbor layers are looked up from the partner's current layer index.
        placement.assignLayers(layers, layers.getLayer(placement.nodeData.getLayer()));
        if(!placement.northNodes.isEmpty() && placement.previousLayer == null) {
          needsFirstLayer = true;
        }

        if(!placement.southNodes.isEmpty() && placement.nextLayer == null) {
          needsLastLayer = true;
        }

        placements.add(placement);
        if(placement.reordered) {
          this.sameLayerPlacements.add(placement);
        }
      }

      nc.next();
      if(b) {
        break;
      }
    }

    ILayer firstLayer = null;
    if(needsFirstLayer) {
      // Inserted only after all placements are created, so the layer indices read in
      // createPlacement and assignLayers refer to the layering before insertion.
      firstLayer = layers.insert(LayerType.NORMAL, 0);
    }

    ILayer lastLayer = null;
    if(needsLastLayer) {
      lastLayer = layers.insert(LayerType.NORMAL, layers.size());
    }

    // Placements still missing a neighbor layer get the shared new one; a placement without
    // pendants on that side may also receive it, which moveNodes ignores because its list is
    // empty.
    if(needsFirstLayer || needsLastLayer) {
      for(ICursor i = placements.cursor(); i.ok(); i.next()) {
        NodePlacement placement = (NodePlacement)i.current();
        if(placement != null) {
          if(placement.previousLayer == null) {
            placement.previousLayer = firstLayer;
          }

          if(placement.nextLayer == null) {
            placement.nextLayer = lastLayer;
          }
        }
      }
    }

    // Vertical moves happen before any same-layer insertion.
    for(ICursor i = placements.cursor(); i.ok(); i.next()) {
      ((NodePlacement)i.current()).moveAllNodes(graph);
      if(b) {
        break;
      }
    }

    for(ICursor i = placements.cursor(); i.ok(); i.next()) {
      NodePlacement placement = (NodePlacement)i.current();
      if(!placement.reordered) {
        // A null orderer is enough here, because insertNodesInLayer uses it only for reordered
        // placements.
        placement.placeNodes(graph, layers, null);
      }
    }

    // Group bookkeeping is refreshed because layers gained nodes and possibly new layers were
    // added.
    this.groupingSupport.refreshLayers(layers);
    this.groupingSupport.refreshGroups(layers);
  }

  /**
   * Finishes the placements that assignPendantLayers deferred: each first evens out its east and
   * west lists, then inserts them directly beside the partner and lets the edge orderer reorder
   * their edges. sameLayerPlacements exists only if assignPendantLayers ran with candidates, and
   * the hasCandidates check relies on that.
   */
  void placePendantNodes(LayoutGraph graph, ILayers layers, EdgeOrderer order) {
    boolean b = HierarchicLayoutCore.guard;
    if(this.hasCandidates && !this.sameLayerPlacements.isEmpty()) {
      ICursor i = this.sameLayerPlacements.cursor();

      while(i.ok()) {
        NodePlacement placement = (NodePlacement)i.current();
        placement.balanceSides();
        placement.placeNodes(graph, layers, order);
        i.next();
        if(b) {
          return;
        }
      }

      this.groupingSupport.refreshLayers(layers);
      this.groupingSupport.refreshGroups(layers);
    }
  }

  /**
   * Without a directed-edge provider, every edge counts as directed.
   */
  private boolean isDirected(Edge e) {
    return this.edgeDirectedness == null || this.edgeDirectedness.getBool(e);
  }

  /**
   * Sorts one partner's pendants into the four lists in two passes. The first pass uses explicit
   * information. A forced same-layer target goes to the shorter of west and east, east on a tie.
   * For directed edges, an original-graph edge from pendant to partner puts the pendant west, and
   * one from partner to pendant puts it east. Otherwise, port constraints may decide through
   * assignToSide. The second pass distributes the rest. Finally, reordered is set unless some west
   * or east pendant has an edge label that prefers a port position.
   */
  private NodePlacement createPlacement(LayoutGraph graph, ILayers layers, LabelLookup labels, IDataProvider nodeIds, Node node, NodeList partnerGroup) {
    boolean b = HierarchicLayoutCore.guard;
    NodePlacement placement = new NodePlacement(this, node, layers);
    int layerIndex = placement.nodeData.getLayer();
    // Example: with a backward shift constraint and the partner in the last of 5 layers (index 4),
    // forwardShiftOnly is true, so leftover pendants go north rather than south.
    boolean forwardShiftOnly = this.hasBackwardShift && layerIndex == layers.size() - 1;
    boolean backwardShiftOnly = this.hasForwardShift && layerIndex == 0;
    HashSet assigned = new HashSet();

    // first pass: nodes whose side is determined by constraints or port constraints
    for(INodeCursor nc = partnerGroup.nodes(); nc.ok(); nc.next()) {
      Node pendant = nc.node();
      // The pendant is hidden, so it is unhidden to read its edge and hidden again at the end of
      // the iteration.
      this.hider.unhideNode(pendant, true);
      Edge edge = pendant.getEdgeCursor().edge();
      ConstraintInfo info = this.constraintInfos != null ? (ConstraintInfo)this.constraintInfos.get(getKey(pendant, nodeIds)) : null;
      boolean directed = this.isDirected(edge);
      // Constraint-driven east or west choices are flagged so balanceSides keeps them;
      // forced-target pendants are not flagged and may be moved.
      if(this.containsForcedTarget(node, nodeIds, info)) {
        if(placement.westNodes.size() < placement.eastNodes.size()) {
          placement.westNodes.add(pendant);
        } else {
          placement.eastNodes.add(pendant);
        }

        assigned.add(pendant);
      } else if(directed && this.isInFirstList(node, nodeIds, info)) {
        placement.westNodes.add(pendant);
        assigned.add(pendant);
        placement.setFlagged(pendant);
      } else if(directed && this.isInSecondList(node, nodeIds, info)) {
        placement.eastNodes.add(pendant);
        assigned.add(pendant);
        placement.setFlagged(pendant);
      } else if(this.assignToSide(pendant, placement, backwardShiftOnly, forwardShiftOnly, directed)) {
        assigned.add(pendant);
      }

      this.hider.hide(pendant);
      if(b) {
        break;
      }
    }

    // second pass: distribute the remaining nodes
    for(INodeCursor nc = partnerGroup.nodes(); nc.ok(); nc.next()) {
      Node pendant = nc.node();
      if(!assigned.contains(pendant)) {
        this.hider.unhideNode(pendant, true);
        Edge edge = pendant.getEdgeCursor().edge();
        this.hider.hide(pendant);
        boolean directed = this.isDirected(edge);
        // For directed edges, the first leftover goes east and the next west. Later and undirected
        // ones follow the shift restrictions, then go north only when south already has more,
        // otherwise south.
        if(directed && placement.eastNodes.isEmpty()) {
          placement.eastNodes.add(pendant);
        } else if(directed && placement.westNodes.isEmpty()) {
          placement.westNodes.add(pendant);
        } else if(forwardShiftOnly && backwardShiftOnly) {
          placement.eastNodes.add(pendant);
        } else if(forwardShiftOnly) {
          placement.northNodes.add(pendant);
        } else if(backwardShiftOnly) {
          placement.southNodes.add(pendant);
        } else if(placement.southNodes.size() > placement.northNodes.size()) {
          placement.northNodes.add(pendant);
        } else {
          placement.southNodes.add(pendant);
        }
      }
    }

    // A west pendant with a port-bound label ends the check at once; east pendants are checked
    // only when every west one passed.
    placement.reordered = true;
    for(INodeCursor nc = placement.westNodes.nodes(); nc.ok(); nc.next()) {
      if(!this.isFreeLabelPlacement(graph, labels, nc.node())) {
        placement.reordered = false;
        return placement;
      }
    }

    for(INodeCursor nc = placement.eastNodes.nodes(); nc.ok(); nc.next()) {
      if(!this.isFreeLabelPlacement(graph, labels, nc.node())) {
        placement.reordered = false;
        break;
      }

      if(b) {
        break;
      }
    }

    return placement;
  }

  /**
   * Picks a list from port constraints that fix a side, returning false when neither end is fixed
   * or the case is left open. tc belongs to the pendant's end and sc to the partner's end. With
   * only sc fixed, the pendant goes to that side of the partner when allowed. With only tc fixed,
   * it goes to the opposite side; for example, a pendant end at north puts the pendant south. East
   * and west choices are flagged, and an undirected edge never gets them from a single fixed end.
   */
  private boolean assignToSide(Node n, NodePlacement placement, boolean backwardShiftOnly, boolean forwardShiftOnly, boolean isDirected) {
    boolean tcFixed = false;
    boolean scFixed = false;
    Edge e = n.getEdgeCursor().edge();
    IEdgeData ed = this.layoutData.getEdgeData(e);
    PortConstraint tc = null;
    PortConstraint sc = null;
    if(e.source() == n) {
      tc = ed.getSourcePortConstraint();
      sc = ed.getTargetPortConstraint();
    } else {
      tc = ed.getTargetPortConstraint();
      sc = ed.getSourcePortConstraint();
    }

    if(tc != null && !tc.isAtAnySide()) {
      tcFixed = true;
    }

    if(sc != null && !sc.isAtAnySide()) {
      scFixed = true;
    }

    if(!tcFixed && !scFixed) {
      return false;
    } else if(!tcFixed) {
      if(!isDirected && (sc.isAtWest() || sc.isAtEast())) {
        return false;
      } else if(sc.isAtNorth() && !backwardShiftOnly) {
        placement.northNodes.add(n);
        return true;
      } else if(sc.isAtSouth() && !forwardShiftOnly) {
        placement.southNodes.add(n);
        return true;
      } else if(sc.isAtEast()) {
        placement.eastNodes.add(n);
        placement.setFlagged(n);
        return true;
      } else {
        placement.westNodes.add(n);
        placement.setFlagged(n);
        return true;
      }
    } else if(!scFixed) {
      if(!isDirected && (tc.isAtWest() || tc.isAtEast())) {
        return false;
      } else if(tc.isAtNorth() && !forwardShiftOnly) {
        placement.southNodes.add(n);
        return true;
      } else if(tc.isAtSouth() && !backwardShiftOnly) {
        placement.northNodes.add(n);
        return true;
      } else if(tc.isAtEast()) {
        placement.westNodes.add(n);
        placement.setFlagged(n);
        return true;
      } else {
        placement.eastNodes.add(n);
        placement.setFlagged(n);
        return true;
      }
    } else {
      // Both ends on the same horizontal side: the pendant goes above or below, following any
      // shift restriction, otherwise to the shorter of north and south (south on a tie).
      if(tc.isAtWest() && sc.isAtWest() || tc.isAtEast() && sc.isAtEast()) {
        if(backwardShiftOnly) {
          placement.southNodes.add(n);
          return true;
        }

        if(forwardShiftOnly) {
          placement.northNodes.add(n);
          return true;
        }

        if(placement.northNodes.size() < placement.southNodes.size()) {
          placement.northNodes.add(n);
          return true;
        }

        placement.southNodes.add(n);
        return true;
      }

      // Mixed ends: a pendant end at north, or a west or east pendant end with a south partner
      // end, puts the pendant south; the mirrored cases put it north.
      if(!forwardShiftOnly && (tc.isAtNorth() && !sc.isAtNorth() || tc.isAtWest() && sc.isAtSouth() || tc.isAtEast() && sc.isAtSouth())) {
        placement.southNodes.add(n);
        return true;
      }

      if(!backwardShiftOnly && (tc.isAtSouth() && !sc.isAtSouth() || tc.isAtWest() && sc.isAtNorth() || tc.isAtEast() && sc.isAtNorth())) {
        placement.northNodes.add(n);
        return true;
      }

      // Opposite horizontal ends keep a directed edge's pendant in the partner's layer; a pendant
      // end at west means the pendant sits east of the partner.
      if(isDirected && tc.isAtWest() && sc.isAtEast()) {
        placement.eastNodes.add(n);
        placement.setFlagged(n);
        return true;
      }

      if(isDirected && tc.isAtEast() && sc.isAtWest()) {
        placement.westNodes.add(n);
        placement.setFlagged(n);
        return true;
      }
    }

    return false;
  }

  /**
   * True when the partner's key appears among the pendant's forced same-layer targets, compared
   * with equals.
   */
  private boolean containsForcedTarget(Node n, IDataProvider nodeIds, ConstraintInfo cc) {
    boolean b = HierarchicLayoutCore.guard;
    if(cc != null && cc.forcedTargets != null) {
      Object key = getKey(n, nodeIds);
      for(ICursor i = cc.forcedTargets.cursor(); i.ok(); i.next()) {
        boolean equal = i.current().equals(key);
        if(b) {
          return equal;
        }

        if(equal) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * True when the original graph had an edge from the pendant to this partner.
   */
  private boolean isInFirstList(Node n, IDataProvider nodeIds, ConstraintInfo cc) {
    return cc != null && cc.hasSuccessor(getKey(n, nodeIds));
  }

  /**
   * True when the original graph had an edge from this partner to the pendant.
   */
  private boolean isInSecondList(Node n, IDataProvider nodeIds, ConstraintInfo cc) {
    return cc != null && cc.hasPredecessor(getKey(n, nodeIds));
  }

  /**
   * Reverses the edges recorded by moveNodes once more; does nothing if no move reversed an edge.
   */
  void reverseEdges(LayoutGraph graph) {
    boolean b = HierarchicLayoutCore.guard;
    if(this.reversedEdges != null) {
      IEdgeCursor ec = this.reversedEdges.edges();

      while(ec.ok()) {
        this.edgeReverser.reverse(graph, this.layoutData, ec.edge());
        ec.next();
        if(b) {
          break;
        }
      }
    }
  }

  /**
   * Gives the pendant the partner's swimlane descriptor only if it has none and its node data can
   * store one.
   */
  static final void copySwimlane(INodeData target, INodeData source) {
    if(source.getSwimLaneDescriptor() != null && target.getSwimLaneDescriptor() == null && target instanceof HierarchicLayoutCore.SwimlaneNodeData) {
      ((HierarchicLayoutCore.SwimlaneNodeData)target).setSwimLaneDescriptor(source.getSwimLaneDescriptor());
    }
  }

  /**
   * Constraint and original-graph maps are keyed by node id, so the node itself serves as key only
   * when no id is present.
   */
  private static Object getKey(Node n, IDataProvider nodeIds) {
    return nodeIds != null && nodeIds.get(n) != null?nodeIds.get(n):n;
  }

  /**
   * Placement of one partner's pendants. It holds four side lists, the neighboring normal layers
   * used for north and south, flags marking sides fixed by constraints, and reordered, which says
   * whether east and west pendants may sit directly beside the partner.
   */
  private static class NodePlacement {
    private final Node node;
    final INodeData nodeData;
    final NodeList eastNodes;
    final NodeList westNodes;
    final NodeList southNodes;
    final NodeList northNodes;
    ILayer previousLayer;
    ILayer nextLayer;
    boolean reordered;
    private INodeMap nodeFlags;
    private final PendantNodeLayering owner;

    NodePlacement(PendantNodeLayering owner, Node node, ILayers layers) {
      this.owner = owner;
      this.eastNodes = new NodeList();
      this.westNodes = new NodeList();
      this.southNodes = new NodeList();
      this.northNodes = new NodeList();
      this.node = node;
      this.nodeData = this.owner.layoutData.getNodeData(node);
    }

    /**
     * Finds the nearest normal layer before and after the partner's layer, but only when there are
     * vertical pendants. A single layer yields no neighbors, the first layer has no previous one
     * and the last layer no next one; assignPendantLayers adds a layer for these.
     */
    final void assignLayers(ILayers layers, ILayer layer) {
      boolean b = HierarchicLayoutCore.guard;
      if(!this.northNodes.isEmpty() || !this.southNodes.isEmpty()) {
        if(layers.size() == 1) {
          this.previousLayer = null;
          this.nextLayer = null;
          if(!b) {
            return;
          }
        }

        int layerIndex = layer.getIndex();
        if(layerIndex == layers.size() - 1) {
          this.previousLayer = this.findPreviousNormalLayer(layers, layerIndex);
          this.nextLayer = null;
          if(!b) {
            return;
          }
        }

        if(layerIndex == 0) {
          this.previousLayer = null;
          this.nextLayer = this.findNextNormalLayer(layers, layerIndex);
          if(!b) {
            return;
          }
        }

        this.previousLayer = this.findPreviousNormalLayer(layers, layerIndex);
        this.nextLayer = this.findNextNormalLayer(layers, layerIndex);
      }
    }

    /**
     * Scans toward index 0 and skips layers that are not normal; returns null when none is found.
     */
    private ILayer findPreviousNormalLayer(ILayers layers, int idx) {
      boolean b = HierarchicLayoutCore.guard;

      for(int i = idx - 1; i >= 0; --i) {
        ILayer candidate = layers.getLayer(i);
        if((byte)candidate.getType().value() == (byte)LayerType.NORMAL.value()) {
          return candidate;
        }

        if(b) {
          break;
        }
      }

      return null;
    }

    private ILayer findNextNormalLayer(ILayers layers, int idx) {
      boolean b = HierarchicLayoutCore.guard;

      for(int i = idx + 1; i < layers.size(); ++i) {
        ILayer candidate = layers.getLayer(i);
        if((byte)candidate.getType().value() == (byte)LayerType.NORMAL.value()) {
          return candidate;
        }

        if(b) {
          break;
        }
      }

      return null;
    }

    // Moves the north or south nodes into the neighboring layer and reverses edges that now point upwards.
    private void moveNodes(LayoutGraph graph, boolean south) {
      boolean b = HierarchicLayoutCore.guard;
      NodeList nl = south?this.southNodes:this.northNodes;
      if(nl.isEmpty()) {
        return;
      }

      // The pendants are unhidden together before being added to the layer, so the layer and edge
      // reads below see them.
      this.owner.hider.unhideNodes(nl, true);
      ILayer layer = south?this.nextLayer:this.previousLayer;

      for(INodeCursor nc = nl.nodes(); nc.ok(); nc.next()) {
        Node pendant = nc.node();
        layer.add(pendant);
        PendantNodeLayering.copySwimlane(this.owner.layoutData.getNodeData(pendant), this.nodeData);
        Edge e = pendant.getEdgeCursor().edge();
        // An edge whose source now lies in a later layer than its target is reversed and
        // remembered for reverseEdges.
        if(this.owner.layoutData.getNodeData(e.source()).getLayer() > this.owner.layoutData.getNodeData(e.target()).getLayer()) {
          this.owner.edgeReverser.reverse(graph, this.owner.layoutData, e);
          if(this.owner.reversedEdges == null) {
            this.owner.reversedEdges = new EdgeList();
          }

          this.owner.reversedEdges.add(e);
        }

        if(b) {
          break;
        }
      }
    }

    /**
     * Adds east or west pendants to the partner's layer. Only for reordered placements is each
     * pendant then moved directly beside the partner and its edge reordered, so eo may be null
     * otherwise. Example: with layer order [a, p, c] and partner p, an east pendant x ends as [a,
     * p, x, c] and a west one as [a, x, p, c].
     */
    private void insertNodesInLayer(LayoutGraph graph, ILayers layers, EdgeOrderer eo, boolean east) {
      boolean b = HierarchicLayoutCore.guard;
      NodeList nl = east?this.eastNodes:this.westNodes;
      if(!nl.isEmpty()) {
        this.owner.hider.unhideNodes(nl, true);
        ILayer layer = layers.getLayer(this.nodeData.getLayer());
        INodeCursor nc = nl.nodes();

        while(nc.ok()) {
          Node pendant = nc.node();
          layer.add(pendant);
          PendantNodeLayering.copySwimlane(this.owner.layoutData.getNodeData(pendant), this.nodeData);
          if(this.reordered) {
            // put the node directly beside its neighbor
            NodeList nl1 = layer.getList();
            // add appended the pendant, so it is removed first to avoid listing it twice before it
            // is reinserted.
            nl1.remove(pendant);
            int idx = nl1.indexOf(this.node);
            if(east) {
              nl1.add(idx + 1, pendant);
              if(b) {
                nl1.add(idx, pendant);
              }
            } else {
              nl1.add(idx, pendant);
            }

            layer.setNodeOrder(nl1);
            eo.reorder(graph, pendant.getEdgeCursor().edge());
          }

          nc.next();
          if(b) {
            break;
          }
        }
      }
    }

    /**
     * South before north; each call returns at once on an empty list.
     */
    void moveAllNodes(LayoutGraph graph) {
      this.moveNodes(graph, true);
      this.moveNodes(graph, false);
    }

    /**
     * Each reordered insert lands directly beside the partner, so later pendants of a side end up
     * closer to it.
     */
    void placeNodes(LayoutGraph graph, ILayers layers, EdgeOrderer eo) {
      this.insertNodesInLayer(graph, layers, eo, true);
      this.insertNodesInLayer(graph, layers, eo, false);
    }

    // If all pendant nodes are on one side, moves unflagged ones to the other side to even out both sides.
    void balanceSides() {
      boolean b = HierarchicLayoutCore.guard;
      // Acts only when exactly one of west and east is empty and the partner has same-layer edges;
      // those edges add to the side counts according to their neighbors' positions.
      if(this.westNodes.isEmpty() && this.eastNodes.isEmpty() || !this.westNodes.isEmpty() && !this.eastNodes.isEmpty() || this.nodeData.sameLayerEdgeCount() == 0) {
        return;
      }

      int westSize = this.westNodes.size();
      int eastSize = this.eastNodes.size();
      boolean hasLeftNeighbor = false;
      boolean hasRightNeighbor = false;
      int position = this.nodeData.getPosition();

      for(ListCell cell = this.nodeData.getFirstSameLayerEdgeCell(); cell != null; cell = cell.succ()) {
        Node opposite = ((Edge)cell.getInfo()).opposite(this.node);
        int np = this.owner.layoutData.getNodeData(opposite).getPosition();
        if(np > position) {
          ++eastSize;
        } else {
          ++westSize;
        }

        if(np - position == 1) {
          hasRightNeighbor = true;
        } else if(position - np == 1) {
          hasLeftNeighbor = true;
        }

        if(b) {
          break;
        }
      }

      if(this.westNodes.isEmpty()) {
        YList movable = null;
        for(ListCell cell = this.eastNodes.firstCell(); cell != null; cell = cell.succ()) {
          if(!this.isFlagged((Node)cell.getInfo())) {
            if(movable == null) {
              movable = new YList();
            }

            movable.add(cell);
          }
        }

        if(movable == null) {
          return;
        }

        // If the partner's direct right neighbor is joined by a same-layer edge and its left
        // neighbor is not, one movable pendant goes west first.
        if(!hasLeftNeighbor && hasRightNeighbor) {
          ListCell moved = (ListCell)movable.pop();
          this.westNodes.add(moved.getInfo());
          ++westSize;
          this.eastNodes.removeCell(moved);
          --eastSize;
        }

        // Example: west 0 and east 5 (four unflagged pendants plus a right same-layer edge, no
        // left one) becomes 1 and 4 above; then 1 + 1 < 4 gives count (4 + 1 - 1) / 2 = 2, ending
        // at 3 and 2.
        if(westSize + 1 < eastSize) {
          int count = (eastSize + 1 - westSize) / 2;

          for(int k = 0; k < count && movable.size() > 0; ++k) {
            ListCell moved = (ListCell)movable.pop();
            this.westNodes.add(moved.getInfo());
            ++westSize;
            this.eastNodes.removeCell(moved);
            --eastSize;
            if(b) {
              break;
            }
          }
        }

        return;
      }

      // Mirror image for pendants that are all on the west side.
      if(this.eastNodes.isEmpty()) {
        YList movable = null;
        for(ListCell cell = this.westNodes.firstCell(); cell != null; cell = cell.succ()) {
          if(!this.isFlagged((Node)cell.getInfo())) {
            if(movable == null) {
              movable = new YList();
            }

            movable.add(cell);
          }
        }

        if(movable == null) {
          return;
        }

        if(!hasRightNeighbor && hasLeftNeighbor) {
          ListCell moved = (ListCell)movable.pop();
          this.eastNodes.add(moved.getInfo());
          ++eastSize;
          this.westNodes.removeCell(moved);
          --westSize;
        }

        if(eastSize + 1 < westSize) {
          int count = (westSize + 1 - eastSize) / 2;

          for(int k = 0; k < count && movable.size() > 0; ++k) {
            ListCell moved = (ListCell)movable.pop();
            this.eastNodes.add(moved.getInfo());
            ++eastSize;
            this.westNodes.removeCell(moved);
            --westSize;
            if(b) {
              break;
            }
          }
        }
      }
    }

    /**
     * Flags mark pendants whose side came from constraints; balanceSides never puts them in its
     * movable list.
     */
    boolean isFlagged(Node n) {
      return this.nodeFlags != null && this.nodeFlags.getBool(n);
    }

    void setFlagged(Node n) {
      if(this.nodeFlags == null) {
        this.nodeFlags = Maps.createHashedNodeMap();
      }

      this.nodeFlags.setBool(n, true);
    }
  }

  /**
   * Constraint data for one candidate, addressed by id keys: flagged marks a non-zero relative
   * layer constraint, forcedTargets lists same-layer partners, and predecessors and successors
   * list original-graph neighbors.
   */
  private static class ConstraintInfo {
    boolean flagged;
    YList forcedTargets;
    private YList predecessors;
    private YList successors;

    ConstraintInfo() {
    }

    void addForcedTarget(Object target) {
      if(this.forcedTargets == null) {
        this.forcedTargets = new YList();
      }

      this.forcedTargets.add(target);
    }

    YList getForcedTargets() {
      return this.forcedTargets;
    }

    /**
     * Stores the key as a predecessor when isPredecessor is true, otherwise as a successor;
     * duplicates are kept.
     */
    void addNeighbour(Object neighbour, boolean isPredecessor) {
      if(isPredecessor) {
        if(this.predecessors == null) {
          this.predecessors = new YList();
        }

        this.predecessors.add(neighbour);
        if(!HierarchicLayoutCore.guard) {
          return;
        }
      }

      if(this.successors == null) {
        this.successors = new YList();
      }

      this.successors.add(neighbour);
    }

    YList getPredecessors() {
      return this.predecessors;
    }

    YList getSuccessors() {
      return this.successors;
    }

    boolean hasPredecessor(Object neighbour) {
      return this.predecessors != null && this.predecessors.contains(neighbour);
    }

    boolean hasSuccessor(Object neighbour) {
      return this.successors != null && this.successors.contains(neighbour);
    }
  }
}
