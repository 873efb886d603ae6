/*
 * Builds a tree of group records over a layered hierarchic layout and uses it to place layout
 * helper nodes inside groups. The constructor reads node-id, parent-id and group-marker data,
 * makes a GroupInfo for each group node that has children, and attaches every node to its parent
 * record. A node whose parent id matches no node goes under this root instead. Later phases
 * refresh each group's layer bounds from the layers, then put bend, backloop-proxy,
 * same-layer-center and group-border nodes into a group whose layer range reaches them, widening
 * swim lanes to fit. Membership lives in two places that must agree: the group node in each node's
 * layout data, which getParentGroup reads, and the child lists of the GroupInfo records.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This is the 'view' of a Graph, which consists of root-level nodes plus GroupInfo objects for each group.
 */
class GroupHierarchy extends GroupInfo {
  /**
   * The graph being grouped; assignBends sizes its per-node flag map by this graph's node count.
   */
  public LayoutGraph layoutGraph;
  /**
   * Per-node layout data. getParentGroup reads each node's group node from here, so any
   * setGroupNode call on this data changes which GroupInfo that node belongs to.
   */
  public ILayoutDataProvider layoutData;
  /**
   * Maps each group node that has children to its GroupInfo, and the null key to this root, whose
   * node is null. It is only created when all three grouping data providers exist.
   */
  public INodeMap nodeToGroup;
  /**
   * This root at index 0, then one GroupInfo per group node with children, in node-cursor order. A
   * size of one therefore means the graph has no usable groups.
   */
  public ArrayList groups;
  public Graph groupGraph;
  /**
   * Cleared when a grouping data provider is missing or when no group node has children.
   */
  public boolean groupingActive = true;

  public GroupHierarchy(GroupingSupport gs, LayoutGraph graph, ILayoutDataProvider layoutData_)

  {
    // The root has no node, so getParentGroup returns null for it and every group chain ends at
    // this object.
    super(gs, null);
    layoutGraph = graph;
    layoutData = layoutData_;
    groups = new ArrayList();
    IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    IDataProvider nodeIdDp = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider parentIdDp = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    // On this early return nodeToGroup stays null and groups stays empty, so nothing else in the
    // constructor runs.
    if (groupDp == null || nodeIdDp == null || parentIdDp == null) {
      groupingActive = false;
      return;
    }

    nodeToGroup = Maps.createHashedNodeMap();
    GraphGrouping grouping = new GraphGrouping(graph);
    HashMap groupmap = new HashMap();

    // The root is registered before any group, which keeps it at index 0 of groups.
    groups.add(this);
    nodeToGroup.set(null, this);
    // collect the groups/nodes in the graph
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Object nodeId = nodeIdDp.get(n);

      // A group node without children gets no GroupInfo; it is stored under its id like a plain
      // node.
      if (grouping.isGroupNode(n) && !grouping.getChildren(n).isEmpty()) {
        GroupInfo ginfo = new GroupInfo(gs, n);
        groupmap.put(nodeId, ginfo);
        groups.add(ginfo);
        nodeToGroup.set(n, ginfo);
      } else {
        groupmap.put(nodeId, n);
      }
    }

    // find the parent id of the outer nodes (an id that belongs to no node of the graph)
    Object outerParentId = null;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Object pId = parentIdDp.get(n);
      if (!groupmap.containsKey(pId)) {
        outerParentId = pId;
        break;
      }
    }
    // attach the nodes contained in the graph to their respective parents
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {

      Node node = nc.node();
      Object nodeId = nodeIdDp.get(node);
      Object parentId = parentIdDp.get(node);
      Object nodeObject = groupmap.get(nodeId);
      Object parentObject = groupmap.get(parentId);
      // A parent id that names no node makes the node a direct child of this root. For example, a
      // top-level node whose parent id matches no node id is attached here and gets the root's
      // null node as its group node.
      if (parentObject == null) {
        parentObject = this;
      }
      GroupInfo gproxy = (GroupInfo) parentObject;
      // The group node written here is what getParentGroup later reads, so it has to be set while
      // the tree is built.
      HierarchicLayouter.NodeDataImpl data = (HierarchicLayouter.NodeDataImpl) layoutData.getNodeData(node);
      data.setGroupNode(gproxy.node);

      attach(nodeObject, gproxy);
    }

    if (groups.size() <= 1) {
      // no group nodes found
      groupingActive = false;
    }

    // The GraphGrouping helper is only needed while the tree is built, so it is disposed once the
    // tree exists.
    grouping.dispose();
  }

  /**
   * Walks the layers in index order and passes each layer's first list cell, together with the
   * item factory and this root, to insertLayerItems.
   */
  public void addItemsToLayers(ILayers layers, IItemFactory itemFactory) {
    for (int i = 0; i < layers.size(); ++i) {
      ILayer layer = layers.getLayer(i);
      ListCell cell = layer.getList().firstCell();
      insertLayerItems(layer, cell, itemFactory, this);
    }
  }

  /**
   * Clears all four layer bounds on every group, then scans the layers in index order. The first
   * layer holding a member of a group becomes its firstLayer and the last one its lastLayer. The
   * content bounds ignore layers of type SOURCE_GROUP_NODES and TARGET_GROUP_NODES. Nodes marked
   * true in nodeSet are skipped, and a null nodeSet skips none. Example: members in a
   * source-group-node layer 2 and in layers 3 and 5 give firstLayer 2, firstContentLayer 3, and
   * lastContentLayer and lastLayer 5.
   */
  public void updateGroupBounds(ILayers layers, INodeMap nodeSet)
  // can ignore the nodes which are in the nodeSet
  {
    for(Iterator gi = groups.iterator(); gi.hasNext();) {
      GroupInfo n = (GroupInfo) gi.next();
      n.firstLayer = null;
      n.lastLayer = null;
      n.firstContentLayer = null;
      n.lastContentLayer = null;
    }

    for (int i = 0; i < layers.size(); ++i) {
      ILayer layer = layers.getLayer(i);
      NodeList nl = layer.getList();
      for (ListCell cell = nl.firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        if (nodeSet != null && nodeSet.getBool(node)) continue;
        GroupInfo group = getParentGroup(node);
        if (group == null) {
          INodeData data = layoutData.getNodeData(node);
          group = support.getGroupInfo(data.getGroupNode());
        }
        if (group.firstLayer == null) {
          group.firstLayer = layer;
        }
        if (group.firstContentLayer == null && layer.getType() != LayerType.SOURCE_GROUP_NODES &&
            layer.getType() != LayerType.TARGET_GROUP_NODES) {
          group.firstContentLayer = layer;
        }
        if (layer.getType() != LayerType.SOURCE_GROUP_NODES &&
            layer.getType() != LayerType.TARGET_GROUP_NODES) {
          group.lastContentLayer = layer;
        }
        group.lastLayer = layer;
      }
    }

    // Called only after every group's first and last layers have been refreshed by the scan above.
    assignLayerRanges();
  }

  public void assignBends(ILayoutDataProvider data)
  // this sets groups according to ancestor-nodes
  {
    // usually the correct group node to embed bend nodes is the group node of the contained POINT node
    // which may be either the point node itself or a proxy.
    //  a special case is long edges (multi-segment) when the two ends are on different levels of the hierarchy.
    //  attach bends to the node which contains the source node of the corresponding edge.
    //  do this only for the first bend of each edge!

    INodeMap hasCollectedAssociatedEdge = Maps.createIndexNodeMap(new boolean[layoutGraph.nodeCount()]);
    // Finds the first bend of each edge: a BEND node whose incoming edge starts at the source of
    // its associated edge. The inner loop then walks that bend chain along first out-edges.
    for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      HierarchicLayouter.NodeDataImpl gd = (HierarchicLayouter.NodeDataImpl) data.getNodeData(n);
      if (gd.getType() != NodeDataType.BEND) continue;
      Edge assocEdge = gd.getAssociatedEdge();
      if (hasCollectedAssociatedEdge.getBool(n)) continue;
      if (n.firstInEdge().source() != assocEdge.source()) continue;
      hasCollectedAssociatedEdge.setBool(n, true);
      // n is the first bend of its edge, assign a group to each bend of the chain
      for (; gd.getType() == NodeDataType.BEND; gd = (HierarchicLayouter.NodeDataImpl) data.getNodeData(n)) {
        Node src = assocEdge.source();
        Node tgt = assocEdge.target();
        YList srcChain = getGroupChain(src);
        YList tgtChain = getGroupChain(tgt);
        // Both chains list groups innermost first and end with this root. Popping equal tails
        // therefore leaves lca as the innermost shared group. Example: source in A inside B and
        // target in C inside B give chains [A,B,root] and [C,B,root]; root and B are popped, lca
        // is B, and [A] and [C] remain.
        GroupInfo lca = this;
        while (!srcChain.isEmpty() && !tgtChain.isEmpty() && srcChain.last() == tgtChain.last()) {
          lca = (GroupInfo) srcChain.popLast();
          tgtChain.popLast();
        }
        // start with the lowest common group of both end nodes
        gd.setGroupNode(lca.node);
        // prefer a group of either end that still reaches the layer of the bend
        int endLayer = gd.getLayer();
        // The source scan takes the innermost remaining source group whose last layer reaches the
        // bend's layer. The target scan runs afterwards and overrides it with the innermost target
        // group whose first layer is at or above that layer. Example: with the bend on layer 4, A
        // spanning 1–3 and C spanning 4–6, A is skipped and C wins.
        for (ListCell lc = srcChain.firstCell(); lc != null; lc = lc.succ()) {
          GroupInfo intGroup = (GroupInfo) lc.getInfo();
          if (intGroup.lastLayer.getIndex() >= endLayer) {
            gd.setGroupNode(intGroup.node);
            break;
          }
        }
        for (ListCell lc = tgtChain.firstCell(); lc != null; lc = lc.succ()) {
          GroupInfo intGroup = (GroupInfo) lc.getInfo();
          if (intGroup.firstLayer.getIndex() <= endLayer) {
            gd.setGroupNode(intGroup.node);
            break;
          }
        }
        // Steps to the next node of the chain. The loop update re-reads that node's data, so the
        // walk stops at the first node that is not a bend.
        n = n.firstOutEdge().target();
      }
    }
    boolean swimlaneDataSet = support.hasSwimLaneData();

    // This second pass adds every bend node to the group its layout data now names, and applies
    // lane limits when swim-lane data exists.
    for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      INodeData gd = data.getNodeData(n);
      if (gd.getType() == NodeDataType.BEND) {
        GroupInfo parent = getParentGroup(n);
        parent.addChild(n);
        if (swimlaneDataSet) applySwimLanes(gd.getGroupNode(), (HierarchicLayouter.NodeDataImpl) gd);
      }
    }
  }

  /**
   * When the node's lane index lies outside the range of groupNode's first and last lanes, the
   * crossed boundary lane's descriptor is added to the node data. Example: a node in lane 1 under
   * a group whose lanes run 3 to 5 gets the lane-3 descriptor. Nodes without a descriptor are left
   * unchanged.
   */
  public void applySwimLanes(Node groupNode, HierarchicLayouter.NodeDataImpl nd) {
    SwimLaneDescriptor sld = nd.getSwimLaneDescriptor();
    SwimLaneDescriptor first = support.getFirstLane(groupNode);
    SwimLaneDescriptor last = support.getLastLane(groupNode);
    if (sld != null) {
      int idx = sld.getComputedLaneIndex();
      if (first != null && first.getComputedLaneIndex() > idx) {
        nd.addSwimLaneDescriptor(first);
      }
      if (last != null && last.getComputedLaneIndex() < idx) {
        nd.addSwimLaneDescriptor(last);
      }
    }
  }

  // collect all ancestors of a node
  public YList getGroupChain(Node node) {
    // The result holds the node's enclosing groups, innermost first with this root last; the node
    // itself is not included.
    YList ret = new YList();
    GroupInfo gi = getParentGroup(node);
    while (gi != null) {
      ret.add(gi);
      gi = getParentGroup(gi);
    }
    return ret;
  }

  /**
   * Only rewrites the group node in the layout data. Callers also add the node to parent's child
   * list so that both records agree.
   */
  public void assignGroup(Node node, GroupInfo parent) {
    HierarchicLayouter.NodeDataImpl data = (HierarchicLayouter.NodeDataImpl) layoutData.getNodeData(node);
    data.setGroupNode(parent.node);
  }

  public GroupInfo getParentGroup(Object groupItem)

  {
    // A GroupInfo is replaced by its group node, so the result is the group that encloses it. The
    // root has no node and yields null.
    if (groupItem instanceof GroupInfo) {
      groupItem = ((GroupInfo) groupItem).node;
      if (groupItem == null) return null;
    }
    // The result is whatever support maps the node's recorded group node to. Any other item, or a
    // lookup that yields null, ends in the IllegalStateException below.
    if (groupItem instanceof Node) {
      INodeData data = layoutData.getNodeData((Node) groupItem);
      Node p = data.getGroupNode();
      GroupInfo pg = support.getGroupInfo(p);
      if (pg != null) return pg;
    }
    throw new IllegalStateException("Item has no parent");
  }


  /**
   * Only adds to the child list; the constructor and assignGroupNodes set the layout-data group
   * node themselves.
   */
  public void attach(Object node, GroupInfo parent) {
    parent.addChild(node);
  }

  public boolean isGroupingActive() {
    return groupingActive;
  }

  /**
   * Handles an edge at a backloop proxy whose associated node is a PROXY_FOR_EDGE_AT_GROUP. If the
   * other end, or the node a backloop proxy at that end stands for, is a descendant of the group
   * holding that associated node, every backloop proxy of the edge goes into that group's parent.
   * The target side is tried first, and the source side only if it found nothing. Returns true
   * when proxies were placed, so assignEdges skips the edge.
   */
  public boolean assignBackloopEdge(Edge edge, ILayoutDataProvider dp) {
    Node s = edge.source();
    Node t = edge.target();
    INodeData sData = dp.getNodeData(s);
    INodeData tData = dp.getNodeData(t);

    GroupInfo g = null;
    if (tData.getType() == NodeDataType.TARGET_BACKLOOP_PROXY) {
      Node tGroupNode = tData.getAssociatedNode();
      INodeData tgData = dp.getNodeData(tGroupNode);
      if (tgData.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP) {
        GroupInfo tGroup = getParentGroup(tGroupNode);
        Node sQuery = s;
        // a source backloop proxy is tested by the node it stands for
        if (sData.getType() == NodeDataType.SOURCE_BACKLOOP_PROXY) {
          sQuery = sData.getAssociatedNode();
        }
        if (support.isDescendant(sQuery, tGroup.node)) {
          g = getParentGroup(tGroup);
        }
      }
    }

    if (g == null && sData.getType() == NodeDataType.SOURCE_BACKLOOP_PROXY) {
      Node sGroupNode = sData.getAssociatedNode();
      INodeData sgData = dp.getNodeData(sGroupNode);
      if (sgData.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP) {
        GroupInfo sGroup = getParentGroup(sGroupNode);
        Node tQuery = t;
        // a target backloop proxy is tested by the node it stands for
        if (tData.getType() == NodeDataType.TARGET_BACKLOOP_PROXY) {
          tQuery = tData.getAssociatedNode();
        }
        if (support.isDescendant(tQuery, sGroup.node)) {
          g = getParentGroup(sGroup);
        }
      }
    }

    // Each placed proxy is both recorded in layout data and added as a child, then gets its lane
    // limits from the chosen group.
    if (g != null) {
      if (tData.getType() == NodeDataType.TARGET_BACKLOOP_PROXY) {
        assignGroup(t, g);
        g.addChild(t);
        applySwimLanes(g.node, (HierarchicLayouter.NodeDataImpl) tData);
      }
      if (sData.getType() == NodeDataType.SOURCE_BACKLOOP_PROXY) {
        assignGroup(s, g);
        g.addChild(s);
        applySwimLanes(g.node, (HierarchicLayouter.NodeDataImpl) sData);
      }
      return true;
    }
    return false;
  }


  /**
   * Runs after updateGroupBounds, because the placement rules below compare proxy layers with the
   * groups' first and last layers.
   */
  public void assignEdges(ILayers layers, ILayoutDataProvider dp) {
    for (IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      if (assignBackloopEdge(e, dp)) continue;

      Node s = e.source();
      Node t = e.target();
      INodeData sData = dp.getNodeData(s);
      INodeData tData = dp.getNodeData(t);

      // Target backloop proxy: k is the parent of the group that holds the proxy's associated
      // node.
      if (tData.getType() == NodeDataType.TARGET_BACKLOOP_PROXY) {
        Node tGroupNode = tData.getAssociatedNode();
        INodeData tgData = dp.getNodeData(tGroupNode);
        GroupInfo tGroup = getParentGroup(tGroupNode);
        GroupInfo k = getParentGroup(tGroup);
        // if the source proxy lies within the layer range of that group, both proxies go into it
        if (tgData.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP &&
            sData.getType() == NodeDataType.SOURCE_BACKLOOP_PROXY &&
            sData.getLayer() >= k.firstLayer.getIndex() && sData.getLayer() <= k.lastLayer.getIndex()) {
          assignGroup(t, k);
          assignGroup(s, k);
          k.addChild(t);
          applySwimLanes(k.node, (HierarchicLayouter.NodeDataImpl) sData);
          k.addChild(s);
          applySwimLanes(k.node, (HierarchicLayouter.NodeDataImpl) tData);
          continue;
        } else {
          // Otherwise a source backloop proxy goes into the grandparent of its associated node
          // when that node is a group-edge proxy, and into the parent otherwise. The target proxy
          // search then starts from that group, or from the source's group.
          GroupInfo tmpK;
          if (sData.getType() == NodeDataType.SOURCE_BACKLOOP_PROXY) {
            Node sGroupNode = sData.getAssociatedNode();
            if (dp.getNodeData(sGroupNode).getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP) tmpK = getParentGroup(getParentGroup(sGroupNode));
            else {
              tmpK = getParentGroup(sData.getAssociatedNode());
            }
            assignGroup(s, tmpK);
            tmpK.addChild(s);
            applySwimLanes(tmpK.node, (HierarchicLayouter.NodeDataImpl) sData);
          } else {
            tmpK = getParentGroup(s);
          }

          // Walks outward until a group's last layer reaches the target proxy's layer, falling
          // back to this root. Example: target proxy on layer 7, a start group ending at 5 and its
          // parent ending at 8 put the proxy in the parent.
          int instIndex = tData.getLayer();
          for (; tmpK != this; tmpK = getParentGroup(tmpK)) {
            if (tmpK.lastLayer.getIndex() >= instIndex) {
              break;
            }
          }
          assignGroup(t, tmpK);
          tmpK.addChild(t);
          applySwimLanes(tmpK.node, (HierarchicLayouter.NodeDataImpl) tData);
          continue;
        }
      }

      // A source backloop proxy with an ordinary target: walks outward from the target's group
      // until a group starts at or above the proxy's layer. Example: proxy on layer 2, target
      // group starting at 4 and its parent starting at 1 gives the parent.
      if (sData.getType() == NodeDataType.SOURCE_BACKLOOP_PROXY) {
        GroupInfo k = getParentGroup(t);
        int instIndex = sData.getLayer();
        for (; k != this; k = getParentGroup(k)) {
          if (k.firstLayer.getIndex() <= instIndex) {
            break;
          }
        }
        assignGroup(s, k);
        k.addChild(s);
        applySwimLanes(k.node, (HierarchicLayouter.NodeDataImpl) sData);
      }
    }
  }

  /**
   * A same-layer center node sits between its first in-edge source and its first out-edge target,
   * and defaults to the source's group.
   */
  public void assignSameLayerCenters(ILayers layers, ILayoutDataProvider dp) {
    for (INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      INodeData data = dp.getNodeData(n);
      if (data.getType() == NodeDataType.SAME_LAYER_CENTER_NODE) {
        Node g1 = n.firstInEdge().source();
        INodeData g1data = dp.getNodeData(g1);
        INodeData g2data = dp.getNodeData(n.firstOutEdge().target());
        // for direct links between group nodes, assign to the upper node of the mutual hierarchy
        GroupInfo gp = getParentGroup(g1);
        // When both ends are group-edge proxies, gp becomes the group holding whichever group node
        // is outer; if they share a group node, the group holding that node. If neither is nested
        // in the other, the default stays. When only one end is such a proxy, the group holding
        // that end's group node is used.
        if (g1data.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP &&
            g2data.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP) {
          if (support.isDescendant(g1data.getGroupNode(), g2data.getGroupNode())) {
            gp = getParentGroup(g2data.getGroupNode());
          } else if (support.isDescendant(g2data.getGroupNode(), g1data.getGroupNode())) {
            gp = getParentGroup(g1data.getGroupNode());
          } else if (g2data.getGroupNode() == g1data.getGroupNode()) {
            gp = getParentGroup(g1data.getGroupNode());
          }
        } else if (g1data.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP) {
          gp = getParentGroup(g1data.getGroupNode());
        } else if (g2data.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP) {
          gp = getParentGroup(g2data.getGroupNode());
        }

        assignGroup(n, gp);
        gp.addChild(n);
        applySwimLanes(gp.node, (HierarchicLayouter.NodeDataImpl) data);
      }
    }
  }

  public void assignGroupLayers(ILayers layers, ILayoutDataProvider data)

  {
    // Reads this root's per-layer item lists, so collectGroupItems must have filled them. Each
    // GroupInfo found among the root's items assigns its own items for that layer.
    for (int l = 0; l < layers.size(); ++l) {
      // let each group among the items of this layer assign its layer items
      for (ListCell cell = layerItems(l).firstCell(); cell != null; cell = cell.succ()) {
        if (cell.getInfo() instanceof GroupInfo) {
          ((GroupInfo) cell.getInfo()).assignLayerItems(layers, l, data);
        }
      }
    }
  }

  /**
   * answer a group that intersects with the specified layer and which
   * contains content that is connected to the specified node.
   */
  private final GroupInfo findBarycenterGroup(int l, Node node, boolean layerBelow) {
    // These offsets widen the layer test by one layer on one side. For a layer below (dnj 1), a
    // group ending one layer above l still counts; otherwise (upj 1) a group starting one layer
    // below l counts. Example: layerBelow true, l 6, lastLayer 5: 5 + 1 < 6 is false, so the group
    // is kept.
    int upj = layerBelow ? 0 : 1;
    int dnj = layerBelow ? 1 : 0;

    // collect all groups that lie on the same layer as this group node
    final HashMap costMap = new HashMap();
    final HashSet processed = new HashSet();
    // The first pass uses the predecessors, with group-border nodes passed through.
    NodeList crossedNodes = collectNeighbours(node, true);
    HashMap counts = new HashMap();

    // all group costs -> costMap
    final YList candidates = new YList();
    for (ICursor nc = crossedNodes.nodes(); nc.ok(); nc.next()) {
      Node n = ((INodeCursor) nc).node();
      GroupInfo grp = getParentGroup(n);
      if (grp != null) {
        // counts records how many neighbours sit directly in each group; a group whose count
        // equals the neighbour total holds all of them.
        if (counts.containsKey(grp)) counts.put(grp, ((Integer) counts.get(grp)).intValue() + 1);
        else counts.put(grp, 1);
      }
      YList groupChain = getGroupChain(n);
      // Cost counts down along the chain, so the innermost group scores highest. Example: chain
      // [A,B,root] gives A 3, B 2 and root 1, and only the first cost seen for a group is kept.
      int cost = groupChain.size();
      for (ListCell cell = groupChain.firstCell(); cell != null; cell = cell.succ(), --cost) {
        GroupInfo gi = (GroupInfo) cell.getInfo();
        // do not consider groups that do not intersect with the specified layer
        if (gi.lastLayer.getIndex() + dnj < l || gi.firstLayer.getIndex() - upj > l) continue;
        if (!processed.contains(gi)) {
          candidates.add(gi);
          processed.add(gi);
          costMap.put(gi, cost);
        }
      }
    }

    // For a node below the groups, a candidate that directly holds every predecessor is returned
    // at once.
    if (layerBelow) {
      for (ICursor groups = candidates.cursor(); groups.ok(); groups.next()) {
        GroupInfo result = (GroupInfo) groups.current();
        // found one group that covers the whole barycenter
        if (counts.containsKey(result) && ((Integer) counts.get(result)).intValue() == crossedNodes.size()) {
          return result;
        }
      }
    }

    // The second pass uses successors. A group already scored in the first pass goes into
    // bcWithCrossedNodes; a new group is appended to candidates with its cost.
    crossedNodes = collectNeighbours(node, false);
    YList candidatesBC = new YList();
    YList bcWithCrossedNodes = new NodeList();
    processed.clear();
    counts.clear();

    // all group costs -> costMap
    for (ICursor groups = crossedNodes.nodes(); groups.ok(); groups.next()) {
      Node n = ((INodeCursor) groups).node();
      GroupInfo grp = getParentGroup(n);
      if (grp != null) {
        if (counts.containsKey(grp)) counts.put(grp, ((Integer) counts.get(grp)).intValue() + 1);
        else counts.put(grp, 1);
      }
      YList groupChain = getGroupChain(n);
      int cost = groupChain.size();
      for (ListCell cell = groupChain.firstCell(); cell != null; cell = cell.succ(), --cost) {
        GroupInfo gi = (GroupInfo) cell.getInfo();
        // do not consider groups that do not intersect with the specified layer
        if (gi.lastLayer.getIndex() + dnj < l || gi.firstLayer.getIndex() - upj > l) continue;
        if (!processed.contains(gi)) {
          candidatesBC.add(gi);
          processed.add(gi);
          if (costMap.containsKey(gi)) {
            bcWithCrossedNodes.add(gi);
          } else {
            candidates.add(gi);
            costMap.put(gi, cost);
          }
        }
      }
    }

    if (!layerBelow) {
      for (ICursor groups = candidatesBC.cursor(); groups.ok(); groups.next()) {
        GroupInfo result = (GroupInfo) groups.current();
        // found one group that covers the whole barycenter
        if (counts.containsKey(result) && ((Integer) counts.get(result)).intValue() == crossedNodes.size()) {
          return result;
        }
      }
    }

    // take the candidate with the largest group cost
    YList tmp = bcWithCrossedNodes.isEmpty() ? candidates : bcWithCrossedNodes;
    if (tmp.isEmpty()) return null;
    GroupInfo mn = (GroupInfo) tmp.first();
    int best = ((Integer) costMap.get(mn)).intValue();
    for (ICursor groups = tmp.cursor(); groups.ok(); groups.next()) {
      GroupInfo grp = (GroupInfo) groups.current();
      int cost = ((Integer) costMap.get(grp)).intValue();
      if (best < cost) {
        mn = grp;
        best = cost;
      }
    }
    return mn;
  }

  private final NodeList collectNeighbours(Node node, boolean direction)
  // give direction = false for successors, and direction = true for predecessors
  {
    // Starts with the direct neighbours in the requested direction. A SOURCE_GROUP_NODE or
    // TARGET_GROUP_NODE reached is not kept; its successors are queued instead. Every other node
    // reached is collected.
    NodeList crossedNodes = new NodeList();
    NodeList next = new NodeList();
    if (direction) {
      // predecessors
      next.addAll(node.getPredecessorCursor());
    } else {
      // successors
      next.addAll(node.getSuccessorCursor());
    }
    for (; !next.isEmpty();) {
      Node m = next.popNode();
      INodeData tmpData = layoutData.getNodeData(m);
      if (tmpData.getType() == NodeDataType.SOURCE_GROUP_NODE ||
          tmpData.getType() == NodeDataType.TARGET_GROUP_NODE) {
        // here we do have no difference between directions.
        if (direction) {
          next.addAll(m.getSuccessorCursor());
        } else {
          next.addAll(m.getSuccessorCursor());
        }
      } else
        crossedNodes.add(m);

    }
    return crossedNodes;
  }

  public void assignGroupNodes(ILayers layers)

  {
    // Runs after updateGroupBounds, because findBarycenterGroup reads the first and last layers of
    // every group in the neighbours' chains. Source group nodes are checked against predecessors
    // first, target group nodes against successors first.
    for (int l = 0; l < layers.size(); l++) {
      for (ListCell cell = layers.getLayer(l).getList().firstCell(); cell != null; cell = cell.succ()) {
        final Node node = (Node) cell.getInfo();
        final INodeData nodeData = layoutData.getNodeData(node);
        // group nodes are attached to the group found by barycenter selection
        if (nodeData.getType() == NodeDataType.SOURCE_GROUP_NODE) {
          // find the attach group
          final GroupInfo src = findBarycenterGroup(l, node, true);

          ((HierarchicLayouter.NodeDataImpl) nodeData).setGroupNode(src.node);
          attach(node, src);
          applySwimLanes(src.node, (HierarchicLayouter.NodeDataImpl) nodeData);
        } else if (nodeData.getType() == NodeDataType.TARGET_GROUP_NODE) {
          // find the attach group
          final GroupInfo tgt = findBarycenterGroup(l, node, false);

          ((HierarchicLayouter.NodeDataImpl) nodeData).setGroupNode(tgt.node);
          attach(node, tgt);
          applySwimLanes(tgt.node, (HierarchicLayouter.NodeDataImpl) nodeData);
        }
      }
    }
  }

  public void collectGroupItems(ILayers layers, ILayoutDataProvider data) {
    // Every group is cleared before the per-layer item lists are refilled from the current layers.
    int i = 0;
    for (; i < groups.size(); ++i) {
      ((GroupInfo) groups.get(i)).clear();
    }

    for (i = 0; i < layers.size(); ++i) {
      for (ListCell lc = layers.getLayer(i).getList().firstCell(); lc != null; lc = lc.succ()) {
        Node n = (Node) lc.getInfo();
        GroupInfo ginfo = getParentGroup(n);

        // Each layer node becomes an item of its enclosing group at that node's layer index.
        ginfo.layerItems(i).add(n);

        INodeData data_ = data.getNodeData(n);
        // Only a GROUP_BEGIN node also puts its group among the parent's items for that layer.
        // This is how nested groups become items for assignGroupLayers.
        if (data_.getType() == NodeDataType.GROUP_BEGIN) {
          // opening node: the group also becomes an item of its parent
          getParentGroup(ginfo).layerItems(i).add(ginfo);
        }
      }
    }
  }

  /**
   * Given two nodes of the graph this method calculates the common ancestor, i.e. the node that is
   * the lowest ancestor that is part of both their ancestor chains.
   */
  public Node findCommonAncestor(Node a, Node b) {
    // Marks a and the group nodes of a's chain by node index. It returns b if b is marked,
    // otherwise the first marked group node in b's chain. Since chains run innermost first, that
    // is the lowest shared one. Example: a in A inside B and b in C inside B mark a, A and B; b is
    // unmarked, C is skipped, and B is returned. The root has a null node, so it is never
    // returned.
    if (a == b) return a;
    if (a == null || b == null) return null;

    // The array is sized by a's graph, so a, b and every group node in both chains need indices
    // below that graph's node count.
    int[] data = new int[a.getGraph().nodeCount()];

    YList chainA = getGroupChain(a);
    YList chainB = getGroupChain(b);

    data[a.index()]++;

    for (ICursor cursor = chainA.cursor(); cursor.ok(); cursor.next()) {
      Object item = cursor.current();
      Node node = null;
      if (item instanceof Node) node = (Node) item;
      else if (item instanceof GroupInfo) node = ((GroupInfo) item).node;
      if (node != null) data[node.index()]++;
    }
    if (data[b.index()] > 0) {
      return b;
    }

    for (ICursor cursor = chainB.cursor(); cursor.ok(); cursor.next()) {
      Object item = cursor.current();
      Node node = null;
      if (item instanceof Node) node = (Node) item;
      if (item instanceof GroupInfo) node = ((GroupInfo) item).node;
      if (node != null && data[node.index()] > 0) {
        return node;
      }
    }
    return null;
  }

}
