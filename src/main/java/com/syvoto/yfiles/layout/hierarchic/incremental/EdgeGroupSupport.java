/*
 * Splits bundles of edges that share a source group or a target group by inserting, between each
 * pair of adjacent layers, an extra layer of connector nodes per group; the bundled edges are
 * hidden and replaced by dummy edges and connector edges through those nodes. createEdgeGroupNodes
 * must run first, because it fills targetNodes, sourceNodes and the two connector maps.
 * restoreGroupEdgeLayouts later reads that state to walk each original edge's chain of dummy
 * edges, copies the routed points back onto the unhidden edge and deletes the connector nodes.
 * rerouteOctilinearEdges can then bevel right-angle corners of group edges into 45-degree
 * diagonals, using the junction points collected in the whitelist. When swim-lane data and a
 * routing object are present, each connector node is also placed in a lane between its edges'
 * lanes.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EdgeGroupSupport {

  /**
   * Tolerance for the coordinate comparisons in isVerticalAlignedAbove and isHorizontal, so values
   * that differ by less than a thousandth still count as equal.
   */
  private static final double EPSILON = 0.001;

  /**
   * Dividing a segment length by this gives the x and y extent of a 45-degree diagonal of that
   * length; a minimum length of 14.14 gives an offset of about 10 in each direction.
   */
  private static final double SQRT_2 = Math.sqrt( 2.0 );

  /**
   * Group nodes built for source groups, in creation order; restoreGroupEdgeLayouts walks these
   * first and removes their connectors.
   */
  private YList targetNodes;

  /**
   * Group nodes built for target groups, in creation order; restored after targetNodes so that
   * they can append to the points already set there.
   */
  private YList sourceNodes;

  /**
   * Maps each source-group connector node to its GroupNode; getOutgoingDummyEdge continues only
   * through these nodes, and getIncomingDummyEdge stops where an edge comes from one of them.
   */
  private Map targetConnectorMap;

  /**
   * Maps each target-group connector node to its GroupNode, which getIncomingDummyEdge uses to
   * step backwards along an edge's chain.
   */
  private Map sourceConnectorMap;

  /**
   * Lane lookup for connector nodes; while it is null, swim lanes are ignored even when grouping
   * data has lanes.
   */
  private routing laneRouting;

  public EdgeGroupSupport() {
    super();
  }

  public routing getRouting() {
    return this.laneRouting;
  }

  public void setRouting( routing runMode ) {
    this.laneRouting = runMode;
  }

  /**
   * For each boundary between adjacent layers, first groups the downward edges by source group,
   * then groups the edges entering the next layer by target group, and inserts one layer of
   * connector nodes for each of these passes that finds a group. Label data is split among the new
   * dummy edges according to each label's preferred end. The replaced edges are hidden only after
   * all layers are done.
   */
  public void createEdgeGroupNodes( LayoutGraph graph, ILayers grid, ILayoutDataProvider ldp,
      IItemFactory factory, IEdgeMap edgeLabelLayoutDataMap,
      WrappedObjectDataProvider labelData )
  {
    IDataProvider dp = graph.getDataProvider( HierarchicLayouter.GROUPING_SUPPORT_DPKEY );
    GroupingSupport grouping = ( dp != null ) ? ( GroupingSupport ) dp.get( graph ) : null;
    // Lanes are assigned only when grouping support exists, it reports swim-lane data and a lane
    // routing object is set.
    boolean useSwimLanes = grouping != null && grouping.hasSwimLaneData() && this.laneRouting != null;
    graph.getDataProvider( LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY );
    this.targetConnectorMap = new HashMap();
    this.sourceConnectorMap = new HashMap();
    // Each replaced edge is recorded once, because an edge with both a source group and a target
    // group is met in both passes; hiding waits until the end because the loop still reads their
    // endpoints and data.
    final ArrayList removedEdges = new ArrayList( 255 );
    final Set removedEdgeSet = new HashSet();
    this.targetNodes = new YList();
    this.sourceNodes = new YList();
    // groupNodeMap holds, per source group, the latest source-group node that still has edges
    // waiting for a target-group connection; groupNodeMap2 holds the latest target-group node per
    // target group; groupNodeMap3 collects the groups of one boundary and is cleared before each
    // pass.
    Map groupNodeMap = new HashMap();
    Map groupNodeMap2 = new HashMap();
    Map groupNodeMap3 = new HashMap();
    ArrayList groupNodes = new ArrayList( 255 );
    List tmpLabelData1 = new ArrayList();
    List tmpLabelData3 = new ArrayList();
    List tmpList = new ArrayList();
    List tmpLabelData2 = new ArrayList();
    // i always points at an original layer here; each inserted layer bumps i, so with layers L0,
    // L1 the list becomes L0, source layer, target layer, L1 and the final ++i lands on L1.
    int i = 0;
    while( i < grid.size() - 1 ) {
      ILayer currentLayer = grid.getLayer( i );
      ILayer nextLayer = grid.getLayer( i + 1 );

      // collect the source groups of edges leaving the current layer downwards
      groupNodeMap3.clear();
      groupNodes.clear();
      for( ListCell cell = currentLayer.getList().firstCell(); cell != null; cell = cell.succ() ) {
        for( Edge e = ( ( Node ) cell.getInfo() ).firstOutEdge(); e != null; e = e.nextOutEdge() ) {
          // Only edges that reach a later layer belong in the layer inserted below; same-layer
          // edges are skipped.
          if( ldp.getNodeData( e.target() ).getLayer() > currentLayer.getIndex() ) {
            Object sourceGroup = ldp.getEdgeData( e ).getSourceGroup();
            if( sourceGroup != null ) {
              GroupNode otherSourceGroupNode = ( GroupNode ) groupNodeMap3.get( sourceGroup );
              if( otherSourceGroupNode == null ) {
                otherSourceGroupNode = new GroupNode( sourceGroup );
                groupNodeMap3.put( sourceGroup, otherSourceGroupNode );
                groupNodes.add( otherSourceGroupNode );
              }
              otherSourceGroupNode.localEdges.add( e );
            }
          }
        }
      }
      if( groupNodeMap3.size() > 0 ) {
        // The new layer goes right below the current one, and i moves onto it so that the
        // target-group layer is inserted after it.
        ILayer targetLayer = grid.insert( LayerType.SOURCE_GROUP_NODES, ++i );
        for( int k = groupNodes.size() - 1; k >= 0; k-- ) {
          GroupNode gn = ( GroupNode ) groupNodes.get( k );
          this.targetNodes.add( gn );
          gn.connector = factory.createEdgeGroupNode( targetLayer, gn.groupId );
          this.targetConnectorMap.put( gn.connector, gn );
          GroupNode otherSameGroupNode = ( GroupNode ) groupNodeMap.get( gn.groupId );
          // A group that already had a source-group node above with pending edges gets a chain:
          // one connector edge links the two connectors and the pending edges move forward to the
          // new node.
          if( otherSameGroupNode != null ) {
            // chain this group node to the previous one of the same group and take over its pending edges
            Edge edge = otherSameGroupNode.edges.isEmpty() ? null : ( Edge ) otherSameGroupNode.edges
                .iterator().next();
            Edge connectorEdge = factory.createGroupNodeConnectorEdge( otherSameGroupNode.connector,
                gn.connector, edge );
            gn.incomingConnector = connectorEdge;
            otherSameGroupNode.outgoingConnector = connectorEdge;
            gn.prevGroupNode = otherSameGroupNode;
            otherSameGroupNode.nextGroupNode = gn;
            for( Iterator ei = otherSameGroupNode.edges.iterator(); ei.hasNext(); ) {
              Edge e = ( Edge ) ei.next();
              boolean newEdge = gn.edgeSet.add( e );
              if( newEdge ) {
                gn.edges.add( e );
              }
            }
            // The earlier node gives up its pending collections entirely, so only the newest node
            // of a chain owns the unresolved edges.
            otherSameGroupNode.edges.clear();
            otherSameGroupNode.edges = null;
            otherSameGroupNode.edgeSet.clear();
            otherSameGroupNode.edgeSet = null;
          }
          // Local edges are collected node by node, so edges with the same source are adjacent;
          // they share one dummy edge into the connector, and a new one is created only when the
          // source changes.
          Edge sourcePseudoSourceEdge = null;
          SwimLaneDescriptor lowSourceSwimLane = null;
          SwimLaneDescriptor highSourceSwimLane = null;
          SwimLaneDescriptor lowActualSwimLane = null;
          SwimLaneDescriptor highActualSwimLane = null;
          tmpLabelData1.clear();
          for( ListCell cell2 = gn.localEdges.firstCell(); cell2 != null; cell2 = cell2
              .succ() ) {
            Edge e = ( Edge ) cell2.getInfo();
            final boolean reversed = ldp.getEdgeData( e ).isReversed();
            tmpLabelData2.clear();
            Node pseudoSourceNode = e.source();
            if( sourcePseudoSourceEdge == null || pseudoSourceNode != sourcePseudoSourceEdge.source() ) {
              // When the source node changes, the labels gathered for the previous shared dummy
              // edge are attached to it before a new dummy edge is made.
              if( tmpLabelData1.size() > 0 && sourcePseudoSourceEdge != null ) {
                edgeLabelLayoutDataMap.set( sourcePseudoSourceEdge,
                    tmpLabelData1.toArray( new LabelLayoutData[tmpLabelData1.size()] ) );
                tmpLabelData1.clear();
              }
              sourcePseudoSourceEdge = factory.createDummyEdge( pseudoSourceNode, gn.connector, e, true,
                  false );
              if( useSwimLanes ) {
                INodeData ndata = ldp.getNodeData( pseudoSourceNode );
                if( ndata != null ) {
                  SwimLaneDescriptor sld = ndata.getSwimLaneDescriptor();
                  if( sld != null ) {
                    // Tracks the lowest and highest lane among the distinct source nodes of this
                    // group.
                    int laneIndex = sld.getComputedLaneIndex();
                    if( lowSourceSwimLane == null
                        || lowSourceSwimLane.getComputedLaneIndex() > laneIndex ) {
                      lowSourceSwimLane = sld;
                    }
                    if( highSourceSwimLane == null
                        || highSourceSwimLane.getComputedLaneIndex() < laneIndex ) {
                      highSourceSwimLane = sld;
                    }
                  }
                }
              }
            }
            if( edgeLabelLayoutDataMap != null ) {
              LabelLayoutData[] lldata = ( LabelLayoutData[] ) labelData.get( e );
              if( lldata != null && lldata.length > 0 ) {
                for( int j = lldata.length - 1; j >= 0; j-- ) {
                  // For a reversed edge the preference is mirrored: a label meant for the target
                  // end lies at this source end. Source-end labels go on the shared dummy edge,
                  // all others go in tmpLabelData2.
                  if( ( !reversed ) && ( lldata[j].getPreferredPlacementDescriptor()
                      .isAtSource() )
                      || ( reversed )
                      && ( lldata[j].getPreferredPlacementDescriptor().isAtTarget() ) ) {
                    tmpLabelData1.add( lldata[j] );
                  } else {
                    tmpLabelData2.add( lldata[j] );
                  }
                }
              }
            }
            // Without a target group, the edge is finished here by a dummy edge from the connector
            // to its real target, which carries the remaining labels; the mapping lets
            // restoreGroupEdgeLayouts find this continuation.
            if( ldp.getEdgeData( e ).getTargetGroup() == null ) {
              Edge ce = factory.createDummyEdge( gn.connector, e.target(), e, false, true );
              gn.originalEdge2DummyEdge.put( e, ce );
              if( tmpLabelData2.size() > 0 ) {
                edgeLabelLayoutDataMap.set( ce,
                    tmpLabelData2.toArray( new LabelLayoutData[tmpLabelData2.size()] ) );
              }
            } else {
              // edges to target groups remain real edges until the target group node is built
              boolean newEdge = gn.edgeSet.add( e );
              if( newEdge ) {
                gn.edges.add( e );
              }
            }
            if( useSwimLanes ) {
              INodeData ndata = ldp.getNodeData( e.target() );
              if( ndata != null ) {
                SwimLaneDescriptor sld = ndata.getSwimLaneDescriptor();
                if( sld != null ) {
                  int laneIndex = sld.getComputedLaneIndex();
                  if( lowActualSwimLane == null
                      || lowActualSwimLane.getComputedLaneIndex() > laneIndex ) {
                    lowActualSwimLane = sld;
                  }
                  if( highActualSwimLane == null
                      || highActualSwimLane.getComputedLaneIndex() < laneIndex ) {
                    highActualSwimLane = sld;
                  }
                }
              }
            }
            // Every local edge is hidden later, whether it was completed here or left pending.
            if( removedEdgeSet.add( e ) ) {
              removedEdges.add( e );
            }
          }
          // Flushes the source-end labels of the last shared dummy edge, which the
          // change-of-source check never reaches.
          if( tmpLabelData1.size() > 0 && sourcePseudoSourceEdge != null ) {
            edgeLabelLayoutDataMap.set( sourcePseudoSourceEdge,
                tmpLabelData1.toArray( new LabelLayoutData[tmpLabelData1.size()] ) );
            tmpLabelData1.clear();
          }
          // Only nodes with pending edges are registered, so a node that completed all its edges
          // does not start a chain in a later layer.
          if( gn.edges.isEmpty() == false ) {
            groupNodeMap.put( gn.groupId, gn );
          }
          if( useSwimLanes ) {
            // Lane choice: the middle of the target lanes, clamped into the range of source lanes.
            // For targets in lanes 1 and 6 and sources in lanes 4 to 5, (1+6)/2 = 3 is raised to
            // 4; without target lanes, the lowest source lane is used, and with no lanes at all,
            // -1 leaves the connector unassigned.
            int laneIndex = -1;
            if( lowActualSwimLane != null ) {
              laneIndex = ( lowActualSwimLane.getComputedLaneIndex() + highActualSwimLane
                  .getComputedLaneIndex() ) / 2;
              if( lowSourceSwimLane != null ) {
                if( laneIndex < lowSourceSwimLane.getComputedLaneIndex() ) {
                  laneIndex = lowSourceSwimLane.getComputedLaneIndex();
                } else if( laneIndex > highSourceSwimLane.getComputedLaneIndex() ) {
                  laneIndex = highSourceSwimLane.getComputedLaneIndex();
                }
              }
            } else if( lowSourceSwimLane != null ) {
              laneIndex = lowSourceSwimLane.getComputedLaneIndex();
            }
            if( laneIndex > -1 ) {
              SwimLaneDescriptor lld = this.laneRouting.getLaneDescriptor( laneIndex );
              if( lld != null ) {
                HierarchicLayouter.LayoutNodeData ldata = ( HierarchicLayouter.LayoutNodeData ) ldp
                    .getNodeData( gn.connector );
                ldata.setSwimLaneDescriptor( lld );
              }
            }
          }
        }
      }

      // collect the target groups of edges entering the next layer from above
      groupNodeMap3.clear();
      groupNodes.clear();
      for( ListCell cell = nextLayer.getList().firstCell(); cell != null; cell = cell.succ() ) {
        for( Edge e = ( ( Node ) cell.getInfo() ).firstInEdge(); e != null; e = e.nextInEdge() ) {
          // The mirror pass: in-edges of the next layer that come from above, grouped by target
          // group.
          if( ldp.getNodeData( e.source() ).getLayer() < nextLayer.getIndex() ) {
            Object targetGroup = ldp.getEdgeData( e ).getTargetGroup();
            if( targetGroup != null ) {
              GroupNode otherTargetGroupNode = ( GroupNode ) groupNodeMap3.get( targetGroup );
              if( otherTargetGroupNode == null ) {
                otherTargetGroupNode = new GroupNode( targetGroup );
                groupNodeMap3.put( targetGroup, otherTargetGroupNode );
                groupNodes.add( otherTargetGroupNode );
              }
              otherTargetGroupNode.localEdges.add( e );
            }
          }
        }
      }
      if( groupNodeMap3.size() > 0 ) {
        // Inserted after the source-group layer when one was added, so this layer sits directly
        // above nextLayer.
        ILayer targetLayer = grid.insert( LayerType.TARGET_GROUP_NODES, ++i );
        for( int k = groupNodes.size() - 1; k >= 0; k-- ) {
          GroupNode gn = ( GroupNode ) groupNodes.get( k );
          this.sourceNodes.add( gn );
          gn.connector = factory.createEdgeGroupNode( targetLayer, gn.groupId );
          this.sourceConnectorMap.put( gn.connector, gn );
          // Same-group target nodes are only linked here; the connector edges between them are
          // created lazily when an edge from a source group has to pass through them.
          GroupNode otherSameGroupNode = ( GroupNode ) groupNodeMap2.get( gn.groupId );
          if( otherSameGroupNode != null ) {
            otherSameGroupNode.nextGroupNode = gn;
            gn.prevGroupNode = otherSameGroupNode;
          }
          groupNodeMap2.put( gn.groupId, gn );
          SwimLaneDescriptor lowSourceSwimLane = null;
          SwimLaneDescriptor highSourceSwimLane = null;
          SwimLaneDescriptor lowActualSwimLane = null;
          SwimLaneDescriptor highActualSwimLane = null;
          // One dummy edge from the connector to each distinct target node, shared by consecutive
          // edges into that node, as with the source side.
          Edge sourcePseudoTargetEdge = null;
          tmpLabelData3.clear();
          for( ListCell cell2 = gn.localEdges.firstCell(); cell2 != null; cell2 = cell2
              .succ() ) {
            // tmpLabelData1 and tmpLabelData2 hold per-edge labels here, while tmpLabelData3
            // collects the labels of the shared edge to the target.
            tmpLabelData2.clear();
            tmpLabelData1.clear();
            Edge e = ( Edge ) cell2.getInfo();
            final boolean reversed = ldp.getEdgeData( e ).isReversed();
            Node pseudoTargetNode = e.target();
            if( sourcePseudoTargetEdge == null || pseudoTargetNode != sourcePseudoTargetEdge.target() ) {
              if( tmpLabelData3.size() > 0 && sourcePseudoTargetEdge != null ) {
                edgeLabelLayoutDataMap.set( sourcePseudoTargetEdge,
                    tmpLabelData3.toArray( new LabelLayoutData[tmpLabelData3.size()] ) );
                tmpLabelData3.clear();
              }
              sourcePseudoTargetEdge = factory.createDummyEdge( gn.connector, pseudoTargetNode, e, false,
                  true );
              if( useSwimLanes ) {
                INodeData ndata = ldp.getNodeData( pseudoTargetNode );
                if( ndata != null ) {
                  SwimLaneDescriptor sld = ndata.getSwimLaneDescriptor();
                  if( sld != null ) {
                    int laneIndex = sld.getComputedLaneIndex();
                    if( lowActualSwimLane == null
                        || lowActualSwimLane.getComputedLaneIndex() > laneIndex ) {
                      lowActualSwimLane = sld;
                    }
                    if( highActualSwimLane == null
                        || highActualSwimLane.getComputedLaneIndex() < laneIndex ) {
                      highActualSwimLane = sld;
                    }
                  }
                }
              }
            }
            if( edgeLabelLayoutDataMap != null ) {
              LabelLayoutData[] lldata = ( LabelLayoutData[] ) labelData.get( e );
              if( lldata != null && lldata.length > 0 ) {
                for( int j = lldata.length - 1; j >= 0; j-- ) {
                  PreferredPlacementDescriptor ppd = lldata[j].getPreferredPlacementDescriptor();
                  // Three-way split: target-end labels go on the shared edge to the target,
                  // source-end labels in tmpLabelData1 and the rest in tmpLabelData2, all mirrored
                  // for reversed edges.
                  if( ( !reversed && ppd.isAtTarget() ) || ( reversed && ppd.isAtSource() ) ) {
                    tmpLabelData3.add( lldata[j] );
                  } else if( ( !reversed && ppd.isAtSource() )
                      || ( reversed && ppd.isAtTarget() ) ) {
                    tmpLabelData1.add( lldata[j] );
                  } else {
                    tmpLabelData2.add( lldata[j] );
                  }
                }
              }
            }
            Object srcGroup = ldp.getEdgeData( e ).getSourceGroup();
            GroupNode gn2 = gn;
            // Without a source group, a new dummy edge from the real source to this connector
            // carries both the source-end and the middle labels; in the grouped case the
            // source-end labels were already placed in the first pass.
            if( srcGroup == null ) {
              Edge ce = factory.createDummyEdge( e.source(), gn2.connector, e, true, false );
              gn2.originalEdge2DummyEdge.put( e, ce );
              if( tmpLabelData2.size() > 0 ) {
                if( tmpLabelData1.size() > 0 ) {
                  tmpLabelData1.addAll( tmpLabelData2 );
                  edgeLabelLayoutDataMap.set( ce,
                      tmpLabelData1.toArray( new LabelLayoutData[tmpLabelData1.size()] ) );
                } else {
                  edgeLabelLayoutDataMap.set( ce,
                      tmpLabelData2.toArray( new LabelLayoutData[tmpLabelData2.size()] ) );
                }
              } else if( tmpLabelData1.size() > 0 ) {
                edgeLabelLayoutDataMap.set( ce,
                    tmpLabelData1.toArray( new LabelLayoutData[tmpLabelData1.size()] ) );
              }
            } else {
              // connect the source group node directly to the deepest target group node above its layer
              GroupNode otherOtherGroupNode = ( GroupNode ) groupNodeMap.get( srcGroup );
              // The pending edge's source-group node is taken from groupNodeMap, and the walk
              // moves back along the target chain while the previous target connector still lies
              // below that node's layer, creating each missing chain edge on the way. gn2 ends at
              // the highest target node below the source-group layer.
              int sourceGroupLayer = ldp.getNodeData( otherOtherGroupNode.connector ).getLayer();
              while( gn2.prevGroupNode != null
                  && ldp.getNodeData( gn2.prevGroupNode.connector ).getLayer() > sourceGroupLayer ) {
                if( gn2.incomingConnector == null ) {
                  gn2.incomingConnector = gn2.prevGroupNode.outgoingConnector = factory
                      .createGroupNodeConnectorEdge( gn2.prevGroupNode.connector, gn2.connector, e );
                }
                gn2 = gn2.prevGroupNode;
              }
              // Several edges of the same pair of groups share one group-to-group connector edge;
              // it is created only once.
              Edge connectorEdge = otherOtherGroupNode.connector.getEdgeTo( gn2.connector );
              if( connectorEdge == null ) {
                connectorEdge = factory.createGroupNodeConnectorEdge(
                    otherOtherGroupNode.connector, gn2.connector, e );
                if( tmpLabelData2.size() > 0 ) {
                  edgeLabelLayoutDataMap.set( connectorEdge,
                      tmpLabelData2.toArray( new LabelLayoutData[tmpLabelData2.size()] ) );
                }
              } else if( tmpLabelData2.size() > 0 ) {
                // When the connector edge already exists, its labels are added to this edge's
                // middle labels so that neither set is lost.
                LabelLayoutData[] lldata = ( LabelLayoutData[] ) edgeLabelLayoutDataMap
                    .get( connectorEdge );
                if( lldata != null ) {
                  for( int j = lldata.length - 1; j >= 0; j-- ) {
                    tmpLabelData2.add( lldata[j] );
                  }
                }
                edgeLabelLayoutDataMap.set( connectorEdge,
                    tmpLabelData2.toArray( new LabelLayoutData[tmpLabelData2.size()] ) );
              }
              // Both ends record the connector edge for this original edge, as the outgoing step
              // of the source node and the incoming step of the target node.
              otherOtherGroupNode.originalEdge2DummyEdge.put( e, connectorEdge );
              gn2.originalEdge2DummyEdge.put( e, connectorEdge );
              // The edge is resolved, so it is no longer pending; a source-group node with nothing
              // left pending is dropped from groupNodeMap so that later layers do not chain to it.
              otherOtherGroupNode.edges.remove( e );
              otherOtherGroupNode.edgeSet.remove( e );
              if( otherOtherGroupNode.edges.isEmpty() ) {
                groupNodeMap.remove( srcGroup );
              }
            }
            if( useSwimLanes ) {
              INodeData ndata = ldp.getNodeData( e.source() );
              if( ndata != null ) {
                SwimLaneDescriptor sld = ndata.getSwimLaneDescriptor();
                if( sld != null ) {
                  int laneIndex = sld.getComputedLaneIndex();
                  if( lowSourceSwimLane == null
                      || lowSourceSwimLane.getComputedLaneIndex() > laneIndex ) {
                    lowSourceSwimLane = sld;
                  }
                  if( highSourceSwimLane == null
                      || highSourceSwimLane.getComputedLaneIndex() < laneIndex ) {
                    highSourceSwimLane = sld;
                  }
                }
              }
            }
            if( removedEdgeSet.add( e ) ) {
              removedEdges.add( e );
            }
          }
          if( tmpLabelData3.size() > 0 && sourcePseudoTargetEdge != null ) {
            edgeLabelLayoutDataMap.set( sourcePseudoTargetEdge,
                tmpLabelData3.toArray( new LabelLayoutData[tmpLabelData3.size()] ) );
            tmpLabelData3.clear();
          }
          if( useSwimLanes ) {
            int laneIndex = -1;
            if( lowSourceSwimLane != null ) {
              // Same lane rule as for source-group connectors with the roles swapped: the middle
              // of the source lanes, clamped into the target lanes.
              laneIndex = ( lowSourceSwimLane.getComputedLaneIndex() +
                  highSourceSwimLane.getComputedLaneIndex() ) / 2;
              if( lowActualSwimLane != null ) {
                if( laneIndex < lowActualSwimLane.getComputedLaneIndex() ) {
                  laneIndex = lowActualSwimLane.getComputedLaneIndex();
                } else if( laneIndex > highActualSwimLane.getComputedLaneIndex() ) {
                  laneIndex = highActualSwimLane.getComputedLaneIndex();
                }
              }
            } else if( lowActualSwimLane != null ) {
              laneIndex = lowActualSwimLane.getComputedLaneIndex();
            }
            if( laneIndex > -1 ) {
              SwimLaneDescriptor lld = this.laneRouting.getLaneDescriptor( laneIndex );
              if( lld != null ) {
                HierarchicLayouter.LayoutNodeData ldata = ( HierarchicLayouter.LayoutNodeData ) ldp
                    .getNodeData( gn.connector );
                ldata.setSwimLaneDescriptor( lld );
              }
            }
          }
        }
      }
      // Moves from the last inserted layer (or the current one) to the next original layer.
      ++i;
    }

    // Hides every replaced edge, leaving only dummy and connector edges in the graph for routing.
    for( int j = removedEdges.size() - 1; j >= 0; j-- ) {
      Edge e = ( Edge ) removedEdges.get( j );
      graph.hide( e );
    }
  }

  /**
   * True only when the edge's descriptor asks for octilinear routing of edge groups; the enum
   * values are compared as bytes. Missing data means false.
   */
  private static final boolean isOctilinearGroupEdge( ILayoutDataProvider ldp, Edge edge ) {

    if( ldp == null || ldp.getEdgeData( edge ) == null
        || ldp.getEdgeData( edge ).getEdgeLayoutDescriptor() == null ) {
      return false;
    }

    return ( byte ) ldp.getEdgeData( edge ).getEdgeLayoutDescriptor().getRoutingStyle()
        .getEdgeGroupRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value();
  }

  /**
   * Returns the descriptor's minimum octilinear segment length, or 0 when the provider, the edge
   * data or the descriptor is missing.
   */
  private static final double getMinOctilinearSegmentLength( ILayoutDataProvider ldp,
      Edge edge ) {

    if( ldp == null || ldp.getEdgeData( edge ) == null
        || ldp.getEdgeData( edge ).getEdgeLayoutDescriptor() == null ) {
      return 0.0;
    }

    return ldp.getEdgeData( edge ).getEdgeLayoutDescriptor().getMinOctilinearSegmentLength();
  }

  /**
   * Rebuilds each hidden original edge from the routed dummy chain: the first loop covers the part
   * from the source through the source-group connectors, the second covers the part through the
   * target-group connectors up to the target, and finally all connector nodes still in the graph
   * are removed. Junction points shared by several edges are added to edgePointWhitelist for
   * rerouteOctilinearEdges.
   */
  public void restoreGroupEdgeLayouts( LayoutGraph g, ILayers grid, ILayoutDataProvider ldp,
      HashSet edgePointWhitelist )
  {
    List tmpPoints = new ArrayList( 50 );
    GroupNode gn;
    for( ListCell cell = targetNodes.firstCell(); cell != null; cell = cell.succ() ) {
      gn = ( GroupNode ) cell.getInfo();
      for( ListCell cell2 = gn.localEdges.firstCell(); cell2 != null; cell2 = cell2.succ() ) {
        Edge e = ( Edge ) cell2.getInfo();
        // An edge already unhidden in an earlier step keeps its points; only a freshly unhidden
        // edge starts from an empty path.
        boolean exists = g.contains( e );
        IEdgeLayout le = null;
        if( !exists ) {
          g.unhide( e );
          le = g.getEdgeLayout( e );
          le.clearPoints();
        } else {
          le = g.getEdgeLayout( e );
        }
        // Starts at the dummy edge from the edge's own source into this group connector.
        Edge ce = gn.connector.getEdgeFrom( e.source() );
        tmpPoints.clear();
        while( ce != null ) {
          IEdgeLayout cle = g.getEdgeLayout( ce );
          Node s = ce.source();
          Node t = e.source();
          // At the real source, the dummy edge's port is copied; at a connector, the absolute
          // position of that end becomes a bend.
          if( s == t ) {
            le.setSourcePoint( cle.getSourcePoint() );
          } else {
            YPoint p = g.getSourcePointAbs( ce );
            tmpPoints.add( p );
            // A connector point is a junction only when several edges pass through this group
            // node, and only those points are whitelisted.
            if( gn.localEdges.size() > 1 ) {
              edgePointWhitelist.add( new EdgePointKey( e, p ) );
            }
          }
          for( int j = 0; j < cle.pointCount(); ++j ) {
            tmpPoints.add( cle.getPoint( j ) );
          }
          s = ce.target();
          t = e.target();
          if( s == t ) {
            le.setTargetPoint( cle.getTargetPoint() );
          } else {
            YPoint p = g.getTargetPointAbs( ce );
            tmpPoints.add( p );
            if( gn.localEdges.size() > 1 ) {
              edgePointWhitelist.add( new EdgePointKey( e, p ) );
            }
          }
          // Follows the dummy edge that the next connector recorded for this edge, or its chain
          // edge; this ends at the real target or at any node that is not a source-group
          // connector.
          ce = getOutgoingDummyEdge( ce.target(), e );
        }
        // Points are appended in path order starting after the source point, with duplicates of
        // the previous point skipped.
        YPoint lastPoint = g.getSourcePointAbs( e );
        for( int j = 0; j < tmpPoints.size(); ++j ) {
          YPoint p = ( YPoint ) tmpPoints.get( j );
          boolean isEdgePoint = edgePointWhitelist.contains( new EdgePointKey( e, p ) );
          if( isEdgePoint ) {
            // A whitelisted junction that would lie above the previous point is moved down to that
            // point's y, so the path never climbs at a junction; the shifted point is whitelisted
            // too.
            if( p.y < lastPoint.y ) {
              p = new YPoint( p.x, lastPoint.y );
              edgePointWhitelist.add( new EdgePointKey( e, p ) );
            }
          }
          if( ( !lastPoint.equals( p ) ) ) {
            le.addPoint( p.x, p.y );
          }
          lastPoint = p;
        }
      }
    }
    for( ListCell cell = sourceNodes.firstCell(); cell != null; cell = cell.succ() ) {
      gn = ( GroupNode ) cell.getInfo();
      for( ListCell cell2 = gn.localEdges.firstCell(); cell2 != null; cell2 = cell2.succ() ) {
        Edge e = ( Edge ) cell2.getInfo();
        boolean exists = g.contains( e );
        IEdgeLayout le = null;
        if( !exists ) {
          g.unhide( e );
          le = g.getEdgeLayout( e );
          le.clearPoints();
        } else {
          le = g.getEdgeLayout( e );
        }
        // The second loop walks backwards from the dummy edge into the real target, so points are
        // gathered in reverse and later added from the end of the list.
        Edge ce = gn.connector.getEdgeTo( e.target() );
        tmpPoints.clear();
        while( ce != null ) {
          IEdgeLayout cle = g.getEdgeLayout( ce );
          Node s = ce.target();
          Node t = e.target();
          if( s == t ) {
            le.setTargetPoint( cle.getTargetPoint() );
          } else {
            YPoint p = g.getTargetPointAbs( ce );
            tmpPoints.add( p );
            if( gn.localEdges.size() > 1 ) {
              edgePointWhitelist.add( new EdgePointKey( e, p ) );
            }
          }
          // Bends are read back to front because the chain is walked from target to source.
          for( int j = cle.pointCount() - 1; j >= 0; --j ) {
            tmpPoints.add( cle.getPoint( j ) );
          }
          s = ce.source();
          t = e.source();
          if( s == t ) {
            le.setSourcePoint( cle.getSourcePoint() );
          } else {
            YPoint p = g.getSourcePointAbs( ce );
            tmpPoints.add( p );
            if( gn.localEdges.size() > 1 ) {
              edgePointWhitelist.add( new EdgePointKey( e, p ) );
            }
          }
          // getIncomingDummyEdge stops at the edge's source and at any edge coming from a
          // source-group connector, since the first loop already restored that part.
          ce = getIncomingDummyEdge( ce.source(), e );
        }
        // Continues from the last bend set by the first loop, or from the source point when there
        // is none.
        YPoint lastPoint = (le.pointCount() > 0) ?  le
            .getPoint( le.pointCount() - 1 ) :  g.getSourcePointAbs( e ); 
        for( int j = tmpPoints.size() - 1; j >= 0; --j ) {
          YPoint p = ( YPoint ) tmpPoints.get( j );
          boolean isEdgePoint = edgePointWhitelist.contains( new EdgePointKey( e, p ) );
          if( isEdgePoint ) {
            if( p.y < lastPoint.y ) {
              p = new YPoint( p.x, lastPoint.y );
              edgePointWhitelist.add( new EdgePointKey( e, p ) );
            }
          }
          if( ( !lastPoint.equals( p ) ) ) {
            le.addPoint( p.x, p.y );
          }
          lastPoint = p;
        }
      }
    }
    // Removing a connector removes its dummy and connector edges; the contains check skips nodes
    // that are already gone.
    for( ListCell cell = targetNodes.firstCell(); cell != null; cell = cell.succ() ) {
      gn = ( GroupNode ) cell.getInfo();
      Node cn = gn.connector;
      boolean exists = g.contains( cn );
      if( exists ) {
        g.removeNode( cn );
      }
    }
    for( ListCell cell = sourceNodes.firstCell(); cell != null; cell = cell.succ() ) {
      gn = ( GroupNode ) cell.getInfo();
      Node cn = gn.connector;
      boolean exists = g.contains( cn );
      if( exists ) {
        g.removeNode( cn );
      }
    }
  }

  /**
   * True when p1 has the same x as q1 within EPSILON and lies above it, that is, with a smaller y.
   */
  private static final boolean isVerticalAlignedAbove( YPoint p1, YPoint q1 ) {
    return Math.abs( p1.x - q1.x ) < EPSILON && p1.y < q1.y;
  }

  /**
   * True when both points share a y within EPSILON.
   */
  private static final boolean isHorizontal( YPoint q1, YPoint q2 ) {
    return Math.abs( q1.y - q2.y ) < EPSILON;
  }

  /**
   * Reroutes only edges that span layers, are not self-loops, have a source or target group and
   * request octilinear group routing.
   */
  public void rerouteOctilinearEdges( LayoutGraph fa, ILayoutDataProvider ldp,
      HashSet edgePointWhitelist )
  {
    IEdgeCursor ec = fa.getEdgeCursor();
    for( ; ec.ok(); ec.next() ) {
      Edge edge = ec.edge();
      IEdgeData ed = ldp.getEdgeData( edge );
      if( !edge.isSelfLoop() && !isSameLayer( edge, ldp ) ) {
        if( ed.getSourceGroup() != null || ed.getTargetGroup() != null ) {
          if( isOctilinearGroupEdge( ldp, edge ) ) {
            rerouteEdge( edge, fa, ldp, edgePointWhitelist );
          }
        }
      }
    }
  }

  private static final boolean isSameLayer( Edge edge, ILayoutDataProvider ldp ) {
    return ldp.getNodeData( edge.source() ).getLayer() == ldp.getNodeData( edge.target() ).getLayer();
  }

  /**
   * Appends p unless it equals the current last element.
   */
  private static final void addIfNotLast( YList l, YPoint p ) {
    if( l.isEmpty() || !l.last().equals( p ) ) {
      l.add( p );
    }
  }

  /**
   * Appends a new point unless the list's last point has exactly these coordinates; an empty list
   * always gets the point.
   */
  private static final void addPointIfChanged( YList l, double lx, double ly ) {
    YPoint lp = ( YPoint ) l.last();
    if( lp == null || lp.x != lx || lp.y != ly ) {
      l.add( new YPoint( lx, ly ) );
    }
  }

  /**
   * Like isOctilinearGroupEdge but checks the edge's default routing style; when true, every
   * matching corner is beveled, not only the whitelisted junctions.
   */
  private static final boolean isOctilinearEdge( Edge edge, ILayoutDataProvider ldp ) {

    if( ldp == null || ldp.getEdgeData( edge ) == null
        || ldp.getEdgeData( edge ).getEdgeLayoutDescriptor() == null ) {
      return false;
    }

    return ( byte ) ldp.getEdgeData( edge ).getEdgeLayoutDescriptor().getRoutingStyle()
        .getDefaultEdgeRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value();
  }

  /**
   * Scans the path in steps of two for the shape vertical down, horizontal, vertical down (last to
   * p1, p1 to q1, q1 to p2) and replaces both corners with 45-degree diagonals, then sets the
   * simplified path.
   */
  private static final void rerouteEdge( Edge edge, LayoutGraph fa, ILayoutDataProvider ldp,
      HashSet edgePointWhitelist )
  {
    YList pointList = fa.getPathList( edge );
    // Fewer than four points cannot hold the two corners of the vertical-horizontal-vertical
    // shape.
    if( pointList.size() < 4 ) {
      return;
    }
    final YPoint[] points = pointList.toArray( new YPoint[pointList.size()] );
    final boolean octilinear = isOctilinearEdge( edge, ldp );
    // ml is how far each diagonal reaches along both x and y so that it reaches the minimum
    // segment length.
    final double ml = getMinOctilinearSegmentLength( ldp, edge ) / SQRT_2;
    YList l = new YList();
    YPoint last = points[ 0 ];
    YPoint p1 = points[ 1 ];
    YPoint q1, p2;
    int c = 2;
    for( ; c + 1 < points.length; c += 2 ) {
      q1 = points[ c ];
      p2 = points[ c + 1 ];
      // A corner pair is beveled when the edge itself is octilinear or either corner is a
      // whitelisted group junction, and the shape really is down, across, down.
      if( ( octilinear || edgePointWhitelist.contains( new EdgePointKey( edge, p1 ) ) || edgePointWhitelist
          .contains( new EdgePointKey( edge, q1 ) ) )
          && isVerticalAlignedAbove( last, p1 ) && isHorizontal( p1, q1 )
          && isVerticalAlignedAbove( q1, p2 ) ) {
        double hl = Math.abs( p1.x - q1.x );
        // Example with ml = 10, p1 = (0,100), q1 = (60,100): hl = 60 > 20, so the points become
        // (0,90), (10,100), (50,100), (60,110), keeping a horizontal middle piece.
        if( hl > 2 * ml ) {
          /* more horizontal space than minimum length */
          addIfNotLast( l, last );
          addPointIfChanged( l, p1.x, p1.y - ml );
          if( p1.x < q1.x ) {
            addPointIfChanged( l, p1.x + ml, p1.y );
            addPointIfChanged( l, q1.x - ml, q1.y );
          } else {
            addPointIfChanged( l, p1.x - ml, p1.y );
            addPointIfChanged( l, q1.x + ml, q1.y );
          }
          last = new YPoint( q1.x, q1.y + ml );
          addIfNotLast( l, last );
        } else {
          /* not much horizontal space, so the diagonals meet in the middle */
          double midX = hl / 2;
          addIfNotLast( l, last );
          addPointIfChanged( l, p1.x, p1.y - midX );
          last = new YPoint( q1.x, q1.y + midX );
          addIfNotLast( l, last );
        }
      } else {
        // Unmatched corners are kept; q1 becomes the new start for the next pair.
        addIfNotLast( l, last );
        addIfNotLast( l, p1 );
        last = q1;
      }
      p1 = p2;
      // After the last full pair, the pending points are flushed: last, p1, and one leftover point
      // when the count is odd; with five points this adds last, points[3] and points[4].
      if( c + 3 >= points.length ) {
        addIfNotLast( l, last );
        addIfNotLast( l, p1 );
        if( c + 2 < points.length ) {
          addIfNotLast( l, points[ c + 2 ] );
        }
      }
    }
    // The bevel points may produce collinear runs, which simplifyPath removes.
    fa.setPath( edge, simplifyPath( l ) );
  }

  /**
   * Drops middle points that lie within half a unit of the line from the last kept point to the
   * next point, measured horizontally at the middle point's y. Lists with fewer than three points,
   * and the first and last points, are always kept.
   */
  private static final YList simplifyPath( YList l ) {
    if( l.size() < 3 ) {
      return l;
    }
    final double tolerance = 0.5;
    YList result = new YList();
    ICursor cursor = l.cursor();
    YPoint firstPoint = ( YPoint ) cursor.current();
    result.add( firstPoint );
    cursor.next();
    double prevX = firstPoint.getX();
    double prevY = firstPoint.getY();
    if( cursor.ok() ) {
      YPoint poi = ( YPoint ) cursor.current();
      double poiX = poi.getX();
      double poiY = poi.getY();
      cursor.next();
      while( cursor.ok() ) {
        YPoint curPoint = ( YPoint ) cursor.current();
        double curX = curPoint.getX();
        double curY = curPoint.getY();
        // Finds the x of the line prev to cur at poi's y and subtracts poi's x; for prev (0,0),
        // poi (5,5), cur (10,10) this gives 0, so poi is dropped. On a horizontal line the
        // division is by zero: a point on the same y gives NaN, which is not greater than the
        // tolerance, so it is dropped, while any other y gives infinity and it is kept.
        double distFromLine = Math.abs( ( ( prevX - curX ) * ( poiY - curY ) ) /
            ( prevY - curY ) + curX - poiX );
        if( distFromLine > tolerance ) {
          result.add( poi );
          prevX = poiX;
          prevY = poiY;
        }
        poi = curPoint;
        poiX = curX;
        poiY = curY;
        cursor.next();
      }
      result.add( poi );
    }
    return result;
  }

  /**
   * Next step along an edge's chain from a source-group connector: the dummy edge this node
   * recorded for the edge, otherwise its chain edge to the next same-group node. Returns null at
   * the edge's target or at any node that is not a source-group connector.
   */
  private final Edge getOutgoingDummyEdge( Node sourceNode, Edge edge ) {
    if( sourceNode == edge.target() ) {
      return null;
    }
    GroupNode  gn = (GroupNode) targetConnectorMap.get( sourceNode );
    if( gn == null ) {
      return null;
    }
    Edge e = ( Edge ) gn.originalEdge2DummyEdge.get( edge );
    if( e == null ) {
      e = gn.outgoingConnector;
    }
    return e;
  }

  /**
   * Previous step along an edge's chain into a target-group connector: its recorded edge,
   * otherwise the chain edge from the previous same-group node; returns null at the edge's source
   * and at non-connectors.
   */
  private final Edge getIncomingDummyEdge( Node targetNode, Edge edge ) {
    if( targetNode == edge.source() ) {
      return null;
    }
    GroupNode gn = (GroupNode) sourceConnectorMap.get( targetNode );
    if( gn == null ) {
      return null;
    }
    Edge e = ( Edge ) gn.originalEdge2DummyEdge.get( edge );
    if( e == null ) {
      e = gn.incomingConnector;
    }
    // A step coming from a source-group connector belongs to the part restored by the first loop
    // of restoreGroupEdgeLayouts, so the backward walk ends here.
    if( e != null && targetConnectorMap.containsKey( e.source() ) ) {
      return null;
    }
    return e;
  }

  /**
   * Drops the lists and maps built by createEdgeGroupNodes; restoreGroupEdgeLayouts cannot run
   * after this until createEdgeGroupNodes runs again.
   */
  public void clear( LayoutGraph graph ) {
    this.targetConnectorMap = null;
    this.sourceConnectorMap = null;
    this.targetNodes = null;
    this.sourceNodes = null;
  }

  /**
   * Whitelist key pairing an edge with one of its points; equality and hash rely on both
   * components' equals and hashCode, so a newly built key finds an entry only when both match.
   */
  static private class EdgePointKey {

    private final YPoint point;

    private final Edge edge;

    public EdgePointKey( Edge edge, YPoint point ) {
      this.edge = edge;
      this.point = point;
    }

    public boolean equals( Object o ) {
      if( this == o )
        return true;
      if( o == null || getClass() != o.getClass() )
        return false;

      EdgePointKey that = ( EdgePointKey ) o;

      if( edge != null ? !edge.equals( that.edge ) : that.edge != null )
        return false;
      if( point != null ? !point.equals( that.point ) : that.point != null )
        return false;

      return true;
    }

    public int hashCode() {
      // Combines the point hash and the edge hash with the usual factor of 31; a null component
      // contributes 0.
      int result = point != null ? point.hashCode() : 0;
      result = 31 * result + ( edge != null ? edge.hashCode() : 0 );
      return result;
    }
  }

  /**
   * One group at one layer boundary. Nodes of the same group in successive boundaries are linked
   * through prevGroupNode and nextGroupNode, and through incomingConnector and outgoingConnector
   * as the edges between their connectors. localEdges are the original edges that cross this
   * boundary in the group. edges and edgeSet hold, without duplicates, the edges still waiting for
   * a target-group connection (used for source groups only). originalEdge2DummyEdge maps an
   * original edge to its dummy or connector edge, leaving this connector for a source group and
   * entering it for a target group.
   */
  public static final class GroupNode {

    public Object groupId;

    public GroupNode nextGroupNode;

    public GroupNode prevGroupNode;

    public Edge incomingConnector;

    public Edge outgoingConnector;

    public Node connector;

    public YList localEdges = new YList();

    public List edges = new ArrayList();

    public Map originalEdge2DummyEdge = new HashMap();

    public Set edgeSet = new HashSet();

    public GroupNode( Object groupId ) {
      this.groupId = groupId;
    }
  }
}
