/*
 * Inserts temporary layers of edge-group nodes so that grouped edges with north (target) or south
 * (source) port constraints are sequenced as one, then lets the delegate sequencer order the
 * layers and finally undoes every insertion. For each normal layer it gathers edges of normal
 * nodes that share an edge-group key, builds a group node per constrained group in a new layer
 * directly above (target groups) or below (source groups), and reroutes edges crossing that layer.
 * Each change is recorded as a Restorable in one list that is replayed backwards after sequencing.
 * Grouping data is refreshed both before and after the delegate runs.
 * HierarchicLayoutCore.stopFlag aborts the loops early.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sequencer stage which inserts temporary layers with edge group nodes for port constrained
 * edge groups and then delegates the sequencing to another sequencer.
 */
class GroupNodeSequencer implements ISequencer {
  
  /**
   * The sequencer that performs the actual sequencing.
   */
  private ISequencer delegateSequencer;

  /**
   * Create a new <code>GroupNodeSequencer</code> with a given delegate sequencer
   * @param delegateSequencer the sequencer that performs the actual sequencing.
   */
  GroupNodeSequencer(ISequencer delegateSequencer){
    this.delegateSequencer = delegateSequencer;
  }

  /**
   * Sequences the nodes and inserts additional nodes for group insertion.
   */
  @Override
  public void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider portConstraints, IItemFactory itemFactory) {
    //collect undo operations for some fancy model changes (like adding temporary dummies) => LIFO
    YList undoReindexActions = new YList();

    //collect edge groups for all relevant layers
    final GroupingSupport delegate = (GroupingSupport) graph.getDataProvider(HierarchicLayoutCore.GROUPING_SUPPORT_DP_KEY).get(graph);
    // normalLayers is a snapshot taken before any insertion, so newly inserted group layers are
    // never visited; getIndex is read per iteration and so already reflects layers inserted for
    // earlier layers.
    for (Object o : normalLayers(layers)) {
      ILayer layer = (ILayer) o;
      int layerIndex = layer.getIndex();
      HashMap<Object, EdgeList> edgesByKey = new HashMap<Object, EdgeList>();
      List groups = new ArrayList();

      final NodeList nodes = layer.getList();

      //first collect possible edge groups in this layer
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Only normal nodes can originate groups; dummy nodes such as group or bend nodes are
        // skipped.
        byte type = ((byte) portConstraints.getNodeData(n).getType().value());
        if (type != (byte) NodeDataType.NORMAL.value()) {
            continue;
          }

        for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          EdgeGroupKeys.EdgeGroupKey key = EdgeGroupKeys.getKey(n, edge, portConstraints);
          if (key != null) {
            //found a possible group
            EdgeList groupEdges = edgesByKey.get(key);
            // The EdgeGroup keeps a reference to this same list, so edges found later with the key
            // still join it. Example: three edges with key k create the list on the first, one
            // EdgeGroup on the second, and the third is appended, giving one group of three edges.
            if (groupEdges == null) {
              groupEdges = new EdgeList();
              edgesByKey.put(key, groupEdges);
            } else if (groupEdges.size() == 1) {
              //a second edge with the same key makes the edges a group
              groups.add(new EdgeGroup(n, groupEdges));
            }
            groupEdges.add(edge);
          }
        }
      }
      //check if we found any groups
      if (groups.isEmpty()) {//no groups -> continue
        continue;
      }

      //check which type of node each group attaches to
      List targetGroups = new ArrayList();
      List sourceGroups = new ArrayList();
      for (Object grp : groups) {
        EdgeGroup group = (EdgeGroup) grp;
        // Only the first edge's port constraint is checked; groups that fail are simply dropped
        // and leave the graph untouched.
        if (group.hasPortConstraint(portConstraints)){
            // only groups with north/south port constraints get a group node
            undoReindexActions.add(group);
            if (group.isTargetEnd())
              targetGroups.add(group);
            else
              sourceGroups.add(group);
          }
        }

      if (!targetGroups.isEmpty()) {
        // Inserting at the current layer's index places the group layer above it and shifts the
        // current layer down by one, which the increment at the end of this block accounts for.
        ILayer groupLayer = layers.insert(LayerType.TARGET_GROUP_NODES, layerIndex);
        INodeMap filteredNodes = Maps.createHashedNodeMap();
        for (Object targetGroup : targetGroups) {
          EdgeGroup group = (EdgeGroup) targetGroup;
          Node gn = group.createGroupNode(graph, groupLayer, itemFactory);
          filteredNodes.setBool(gn, true);
          if (HierarchicLayoutCore.stopFlag) {
            break;
          }
        }

        // At index 0 there is no layer above the new group layer, so no edges can span it and
        // nothing is rerouted.
        if (layerIndex > 0) {
          // Each rerouted edge gets an EdgeReinserter so its old endpoints and data can be
          // restored after sequencing.
          ICursor cur = ((HierarchicLayoutCore.ReroutingItemFactory) itemFactory)
              .rerouteEdges(layer, false, groupLayer, new LayerEdgeFilter(filteredNodes)).cursor();
          for (; cur.ok(); cur.next()) {
            undoReindexActions.add(new EdgeReinserter((HierarchicLayoutCore.ReroutingItemFactory.ReroutedEdge) cur.current()));
            if (HierarchicLayoutCore.stopFlag) {
              break;
            }
          }
        }
        undoReindexActions.add(new LayerRemover(groupLayer));
        // Downwards propagation reads each group node's successor, which is the origin node
        // reached through the dummy edge.
        propagateGroups(groupLayer, portConstraints, false, delegate);
        layerIndex++;
      }

      if (!sourceGroups.isEmpty()) {
        // Example: the current layer is at 3; after a target layer is inserted it sits at 4, so
        // the source group layer goes to 5, directly below it.
        ILayer groupLayer = layers.insert(LayerType.SOURCE_GROUP_NODES, layerIndex + 1);
        INodeMap filter = Maps.createHashedNodeMap();
        for (Object o1 : sourceGroups) {
          EdgeGroup group = (EdgeGroup) o1;
          Node gn = group.createGroupNode(graph, groupLayer, itemFactory);
          filter.setBool(gn, true);
        }
        for (ICursor cur = ((HierarchicLayoutCore.ReroutingItemFactory) itemFactory)
            .rerouteEdges(layers.getLayer(layerIndex), true, groupLayer, new GroupEdgeFilter(filter)).cursor(); cur.ok(); cur.next()) {
          undoReindexActions.add(new EdgeReinserter((HierarchicLayoutCore.ReroutingItemFactory.ReroutedEdge) cur.current()));
          if (HierarchicLayoutCore.stopFlag) {
            break;
          }
        }
        undoReindexActions.add(new LayerRemover(groupLayer));
        // Upwards propagation reads the predecessor, which for a source group node is the origin
        // node.
        propagateGroups(groupLayer, portConstraints, true, delegate);
      }
      if (HierarchicLayoutCore.stopFlag) {
        break;
      }
    }
    boolean reindexingNecessary = !undoReindexActions.isEmpty();

    if (reindexingNecessary) {
      //refresh the data
      delegate.removeDroppedMembers(layers);
      delegate.updateLayerSpans(layers);
    }

    //perform sequencing
    delegateSequencer.sequenceNodeLayers(graph, layers, portConstraints, itemFactory);

    //reverse the fancy stuff we did before
    for (ListCell cell = undoReindexActions.lastCell(); cell != null; cell = cell.pred()) {
      Restorable re = (Restorable) cell.getInfo();
      re.restore(graph);
      if (HierarchicLayoutCore.stopFlag) {
        return;
      }
    }

    if (reindexingNecessary) {
      //refresh the data
      delegate.removeDroppedMembers(layers);
      delegate.updateLayerSpans(layers);
    }
  }

    /**
   * Propagates group and swimlane information from the adjacent nodes to the nodes of the new layer.
   */
  private void propagateGroups(ILayer layer, ILayoutDataProvider portConstraints, boolean upwards, GroupingSupport delegate) {
    for (INodeCursor nc = layer.getList().nodes();
         nc.ok();
         nc.next())
    {
      Node currentNode = nc.node();
      INodeData currentData = portConstraints.getNodeData(currentNode);
      //get preds or succ ...
      INodeCursor connection = upwards ? currentNode.getPredecessorCursor() : currentNode.getSuccessorCursor();
      final INodeData adjData = portConstraints.getNodeData(connection.node());
      //look up the group data of the adjacent node's group
      final GroupNodeInfo gfdn = delegate.getGroupNodeInfo(adjData.getGroupNode());
      if (gfdn != null) {
        //include the new dummy into the group
        ((HierarchicLayoutCore.WritableNodeData) currentData).setGroupNode(gfdn.groupNode);
        gfdn.addMember(currentNode);
      }
      //copy the swimlane information
      SwimlaneDescriptor descriptor = adjData.getSwimLaneDescriptor();
      if (descriptor != null) {
        ((HierarchicLayoutCore.WritableNodeData) currentData).setSwimLane(descriptor);
      }
      if (HierarchicLayoutCore.stopFlag) {
        break;
      }
    }
  }

  /**
   * Collects the layers whose type is NORMAL, in index order.
   */
  private static List<Object> normalLayers(ILayers layers) {
    ArrayList<Object> normalLayers = new ArrayList<Object>();
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      if ((byte) layer.getType().value() == (byte) LayerType.NORMAL.value()) {
        normalLayers.add(layer);
      }
      if (HierarchicLayoutCore.stopFlag) {
        break;
      }
    }
    return normalLayers;
  }

  /**
   * Edges at a node that share the same port group key.
   */
  private static class EdgeGroup implements Restorable {
    /**
     * originNode and edges come from the collection pass; groupNode and dummyEdge are only set by
     * createGroupNode, which must run before restore.
     */
    private final Node originNode;
    private final EdgeList edges;

    private Node groupNode;
    private Edge dummyEdge;
    private Edge firstEdge;

    EdgeGroup(Node originNode, EdgeList edges) {
      this.originNode = originNode;
      this.edges = edges;
      firstEdge = edges.firstEdge();
    }

    /**
     * The direction of the whole group is decided by its first edge alone.
     */
    boolean isTargetEnd() {
      return firstEdge.target() == originNode;
    }

    /**
     * Creates the group node and a dummy edge and reconnects the group's edges to the group node.
     */
    Node createGroupNode(LayoutGraph graph, ILayer layer, IItemFactory itemFactory) {
      final boolean targetEnd = isTargetEnd();
      // create the group node
      groupNode = itemFactory.createEdgeGroupNode(layer, firstEdge);
      // create the dummy edge
      Node source = targetEnd ? groupNode : originNode;
      Node target = targetEnd ? originNode : groupNode;
      // For a source group the source is the origin node, which is the first edge's source, so
      // this is true; for a target group the source is the new group node, so it is false.
      final boolean sameDirection = firstEdge.source() == source;
      dummyEdge = itemFactory.createDummyEdge(source, target, firstEdge, sameDirection, !sameDirection);
      // adjust edges
      for (IEdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        // Edges leaving the origin keep their target but start at the group node; all other edges
        // keep their source and end at the group node.
        if (edge.source() == originNode) {
          graph.changeEdge(edge, groupNode, edge.target());
          if (HierarchicLayoutCore.stopFlag) {
            graph.changeEdge(edge, edge.source(), groupNode);
          }
        } else {
          graph.changeEdge(edge, edge.source(), groupNode);
        }
        if (HierarchicLayoutCore.stopFlag) {
          break;
        }
      }
      return groupNode;
    }

    @Override
	public void restore(LayoutGraph graph) {
      //remove (fake) group edge
      graph.removeEdge(dummyEdge);

      //reverse changed edges to old nodes
      for (IEdgeCursor cursor = new EdgeList(groupNode.getEdgeCursor()).edges(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        if (edge.source() == groupNode) {
          graph.changeEdge(edge, originNode, edge.target());
        } else {
          graph.changeEdge(edge, edge.source(), originNode);
        }
        if (HierarchicLayoutCore.stopFlag) {
          break;
        }
      }

      //remove group Node
      graph.removeNode(groupNode);
    }

    public boolean hasPortConstraint(ILayoutDataProvider portConstraints) {
      final IEdgeData data = portConstraints.getEdgeData(firstEdge);
      // A target group needs a north target constraint and a source group a south source
      // constraint on the first edge; a missing constraint counts as none.
      return (isTargetEnd() && data.getTargetPortConstraint() != null && data.getTargetPortConstraint().isAtNorth()) || (!isTargetEnd() && data.getSourcePortConstraint() != null && data.getSourcePortConstraint().isAtSouth());
    }
  }

  private interface Restorable {
    void restore(LayoutGraph graph);
  }

  /**
   * Undoes a layer insertion by removing that layer from the layer structure.
   */
  private static class LayerRemover implements Restorable {
    private ILayer layer;

    LayerRemover(ILayer layer) {
      this.layer = layer;
    }

    @Override
	public void restore(LayoutGraph graph) {
      layer.remove();
    }
  }

  /**
   * Restores an edge rerouted through a temporary node: an edge still in the graph is moved back
   * to its old endpoints, a removed one is reinserted, then its old data value is written back and
   * the temporary node is deleted.
   */
  private static class EdgeReinserter implements Restorable {
    private final HierarchicLayoutCore.ReroutingItemFactory.ReroutedEdge edgeInfo;

    EdgeReinserter(HierarchicLayoutCore.ReroutingItemFactory.ReroutedEdge edgeInfo) {
      this.edgeInfo = edgeInfo;
    }

    @Override
	public void restore(LayoutGraph graph) {
      final Edge edge = edgeInfo.getEdge();
      if (graph.contains(edge)) {
        graph.changeEdge(edge, edgeInfo.getOldSource(), edgeInfo.getOldTarget());
        if (HierarchicLayoutCore.stopFlag) {
          graph.reInsertEdge(edge);
        }
      } else {
        graph.reInsertEdge(edge);
      }
      edgeInfo.getDataMap().set(edge, edgeInfo.getOldData());
      graph.removeNode(edgeInfo.getTemporaryNode());
    }

  }

  /**
   * Accepts an edge when either endpoint is one of the marked group nodes; GroupEdgeFilter applies
   * the same test.
   */
  private static final class LayerEdgeFilter extends DataProviderAdapter {
    private final INodeMap markedNodes;

    public LayerEdgeFilter(INodeMap markedNodes) {
      this.markedNodes = markedNodes;
    }

    @Override
	public boolean getBool(Object dataHolder) {
      Edge e = (Edge) dataHolder;
      return markedNodes.getBool(e.source()) || markedNodes.getBool(e.target());
    }
  }

  private static final class GroupEdgeFilter extends DataProviderAdapter {
    private final INodeMap markedNodes;

    public GroupEdgeFilter(INodeMap markedNodes) {
      this.markedNodes = markedNodes;
    }

    @Override
	public boolean getBool(Object dataHolder) {
      Edge e = (Edge) dataHolder;
      return markedNodes.getBool(e.source()) || markedNodes.getBool(e.target());
    }
  }
}
