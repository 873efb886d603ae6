/*
 * The group hierarchy of one layered layout run, as GroupingSupport drives it: the root group info
 * (this object), the infos of all groups (the root first, parents before their children) and
 * the info of each group node. Every node belongs to one group: the one it was put into, else
 * the one its layout data names, else the root. Per layer, each group lists its nodes and the
 * subgroups that reach into the layer; ordering a layer sorts these lists by the mean position of
 * their content and writes the nodes back group by group, so that the content of a group stays
 * together.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The root of the group hierarchy of a layered layout.
 */
class RootGroupInfo extends GroupLayoutInfo {
  /**
   * The infos of all groups, the root first and every group before its subgroups.
   */
  final List groups = new ArrayList();

  /**
   * The info of each group node.
   */
  final Map infoByGroupNode = new HashMap();

  private final GroupingSupport owner;
  private final LayoutGraph graph;
  private final ILayoutDataProvider layoutData;

  /**
   * The group each node was put into.
   */
  private final Map parents = new HashMap();

  /**
   * The proxy nodes registered with each group.
   */
  private final Map proxies = new HashMap();

  /**
   * The sort keys of the nodes of the layer being ordered, by node index.
   */
  private float[] keys;

  RootGroupInfo(GroupingSupport owner, LayoutGraph graph, ILayoutDataProvider layoutData) {
    super(owner, null, null);
    this.owner = owner;
    this.graph = graph;
    this.layoutData = layoutData;
    groups.add(this);
    GraphGrouping grouping = new GraphGrouping(graph);
    addChildren(grouping, null, this);
    grouping.dispose();
  }

  private void addChildren(GraphGrouping grouping, Node groupNode, GroupLayoutInfo info) {
    for (INodeCursor nc = grouping.getChildren(groupNode).nodes(); nc.ok(); nc.next()) {
      Node child = nc.node();
      if (grouping.isGroupNode(child)) {
        GroupLayoutInfo childInfo = new GroupLayoutInfo(owner, child, info);
        childInfo.index = groups.size();
        groups.add(childInfo);
        infoByGroupNode.put(child, childInfo);
        info.addMember(childInfo);
        addChildren(grouping, child, childInfo);
      } else {
        parents.put(child, info);
        info.addMember(child);
      }
    }
  }

  /**
   * Returns whether the graph holds groups.
   */
  boolean hasGroups() {
    return groups.size() > 1;
  }

  /**
   * Returns the info of the group the given node belongs to; for a group node, the info of the
   * enclosing group.
   */
  GroupLayoutInfo getEnclosingGroup(Node node) {
    GroupLayoutInfo groupInfo = (GroupLayoutInfo)infoByGroupNode.get(node);
    if (groupInfo != null) {
      return groupInfo.parent != null ? groupInfo.parent : this;
    }
    groupInfo = (GroupLayoutInfo)parents.get(node);
    if (groupInfo != null) {
      return groupInfo;
    }
    INodeData data = layoutData.getNodeData(node);
    if (data != null && data.getGroupNode() != null && infoByGroupNode.containsKey(data.getGroupNode())) {
      return (GroupLayoutInfo)infoByGroupNode.get(data.getGroupNode());
    }
    return this;
  }

  /**
   * Puts the node into the given group.
   */
  void putIntoGroup(Node node, GroupLayoutInfo groupInfo) {
    GroupLayoutInfo oldInfo = (GroupLayoutInfo)parents.get(node);
    if (oldInfo != null && oldInfo != groupInfo) {
      oldInfo.remove(node);
    }
    parents.put(node, groupInfo);
    groupInfo.addMember(node);
  }

  /**
   * Registers a proxy node with the group it stands for; the proxy becomes a member of that group.
   */
  void addProxy(Object proxy, GroupLayoutInfo groupInfo) {
    if (proxy instanceof Node) {
      putIntoGroup((Node)proxy, groupInfo);
      List list = (List)proxies.get(groupInfo);
      if (list == null) {
        list = new ArrayList();
        proxies.put(groupInfo, list);
      }
      list.add(proxy);
    } else {
      groupInfo.addMember(proxy);
    }
  }

  /**
   * Returns the proxy of the group node that is connected with the given node, or null.
   */
  Node findConnectedProxy(Node groupNode, Node edgeNode) {
    List list = (List)proxies.get(infoByGroupNode.get(groupNode));
    if (list == null) {
      return null;
    }
    for (Iterator it = list.iterator(); it.hasNext(); ) {
      Node proxy = (Node)it.next();
      if (proxy.getGraph() != null && (proxy.getEdgeTo(edgeNode) != null || proxy.getEdgeFrom(edgeNode) != null)) {
        return proxy;
      }
    }
    return null;
  }

  /**
   * Lets the range of the group and of its ancestors take in the layer of a node that was put into
   * the group.
   */
  void includeNodeLayer(Node groupNode, HierarchicLayouter.GroupingNodeData data) {
    ILayer layer = ((NewLayererWrapper.AbstractNodeData)data).layer;
    if (layer == null) {
      return;
    }
    for (GroupLayoutInfo info = groupNode != null ? (GroupLayoutInfo)infoByGroupNode.get(groupNode) : this; info != null; info = info.parent) {
      extendRange(info, layer);
    }
  }

  private static void extendRange(GroupLayoutInfo info, ILayer layer) {
    if (info.startLayer == null || info.startLayer.getIndex() > layer.getIndex()) {
      info.startLayer = layer;
      info.topBorderLayer = layer;
      info.firstLayer = layer;
    }
    if (info.endLayer == null || info.endLayer.getIndex() < layer.getIndex()) {
      info.endLayer = layer;
      info.bottomBorderLayer = layer;
      info.lastLayer = layer;
    }
  }

  /**
   * Computes the first and the last layer of every group from the layers its nodes lie in; nodes
   * marked in the given map (if any) are left out.
   */
  void computeRanges(ILayers layers, INodeMap excluded) {
    clearRanges();
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      extendRange(this, layer);
      for (INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (excluded != null && excluded.getBool(node)) {
          continue;
        }
        for (GroupLayoutInfo info = getEnclosingGroup(node); info != this; info = info.parent) {
          extendRange(info, layer);
        }
      }
    }
  }

  /**
   * Lets the range of every group take in the ranges of its subgroups.
   */
  void includeSubgroupRanges(ILayers layers, ILayoutDataProvider layoutData, RootGroupInfo root) {
    for (int i = root.groups.size() - 1; i > 0; i--) {
      GroupLayoutInfo info = (GroupLayoutInfo)root.groups.get(i);
      if (info.startLayer != null && info.parent != null) {
        extendRange(info.parent, info.startLayer);
        extendRange(info.parent, info.endLayer);
      }
    }
  }

  /**
   * Writes the group node of each node that was put into a group into its layout data.
   */
  void writeGroupNodes(ILayoutDataProvider layoutData) {
    for (Iterator it = parents.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      Node node = (Node)entry.getKey();
      INodeData data = layoutData.getNodeData(node);
      if (data instanceof NewLayererWrapper.IRWNodeData) {
        ((NewLayererWrapper.IRWNodeData)data).setGroupNode(((GroupLayoutInfo)entry.getValue()).groupNode);
      }
    }
  }

  /**
   * Fills the layer lists of all groups from the layers.
   */
  void fillLayerLists(ILayers layers, ILayoutDataProvider layoutData) {
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      ((GroupLayoutInfo)it.next()).clear();
    }
    for (int i = 0; i < layers.size(); i++) {
      fillLayer(i, layers.getLayer(i).getList());
    }
  }

  /**
   * Fills the layer lists of all groups for the given layer.
   */
  void fillLayerList(ILayer layer, LayoutGraph graph) {
    int index = layer.getIndex();
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      ((GroupLayoutInfo)it.next()).getLayerChildren(index).clear();
    }
    fillLayer(index, layer.getList());
  }

  /**
   * Rebuilds the layer lists of all groups from the current order of the layers.
   */
  void rebuildLayerLists(ILayers layers, ILayoutDataProvider layoutData) {
    fillLayerLists(layers, layoutData);
  }

  private void fillLayer(int index, YList nodes) {
    for (ListCell cell = nodes.firstCell(); cell != null; cell = cell.succ()) {
      add(index, (Node)cell.getInfo());
    }
  }

  /**
   * Appends the node to the list of its group in the given layer, and the group to the lists of
   * its ancestors where it is not listed yet.
   */
  private void add(int index, Node node) {
    GroupLayoutInfo info = getEnclosingGroup(node);
    LayerChildList list = info.getLayerChildren(index);
    if (!list.contains(node)) {
      list.add(node);
    }
    for (; info.parent != null; info = info.parent) {
      LayerChildList parentList = info.parent.getLayerChildren(index);
      if (!parentList.contains(info)) {
        parentList.add(info);
      }
    }
  }

  /**
   * Invalidates the sort keys of all groups, so that the next ordering computes them anew.
   */
  void invalidateSortKeys(int layer) {
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      ((GroupLayoutInfo)it.next()).sortKey = -1;
    }
  }

  /**
   * Computes the sort keys for ordering the given layer: each node's key is its index in the
   * branch (or the value of the order provider, where that has one), each group's key the mean
   * key of its content in the layer. Without restoring, groups keep a key computed before.
   */
  void computeSortKeys(int layer, float[] branchIndices, IDataProvider orderProvider, ILayoutDataProvider layoutData,
         boolean restoreGroups) {
    keys = new float[branchIndices.length];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = branchIndices[i];
    }
    if (orderProvider != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        Object value = orderProvider.get(node);
        if (value instanceof Number && node.index() < keys.length) {
          keys[node.index()] = ((Number)value).floatValue();
        }
      }
    }
    computeKey(this, layer, restoreGroups);
  }

  /**
   * Returns the sum and the count of the keys of the nodes of the group in the layer, and stores
   * the group's mean key.
   */
  private float[] computeKey(GroupLayoutInfo info, int layer, boolean restoreGroups) {
    float sum = 0;
    float count = 0;
    for (ListCell cell = info.getLayerChildren(layer).firstCell(); cell != null; cell = cell.succ()) {
      Object item = cell.getInfo();
      if (item instanceof Node) {
        int index = ((Node)item).index();
        if (index < keys.length) {
          sum += keys[index];
          count++;
        }
      } else {
        float[] sub = computeKey((GroupLayoutInfo)item, layer, restoreGroups);
        sum += sub[0];
        count += sub[1];
      }
    }
    if ((restoreGroups || info.sortKey < 0) && count > 0) {
      info.sortKey = sum / count;
    }
    return new float[]{sum, count};
  }

  /**
   * Sorts the lists of all groups in the given layer by the keys computed before; equal keys keep
   * their order.
   */
  void sortLayerLists(int layer, boolean restoreGroups, IDataProvider orderProvider) {
    Comparator comparator = new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return Float.compare(keyOf(o1), keyOf(o2));
      }
    };
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      LayerChildList list = ((GroupLayoutInfo)it.next()).getLayerChildren(layer);
      if (list.size() > 1) {
        List sorted = new ArrayList(list);
        Collections.sort(sorted, comparator);
        list.clear();
        list.addAll(sorted);
      }
    }
  }

  private float keyOf(Object item) {
    if (item instanceof Node) {
      int index = ((Node)item).index();
      return keys != null && index < keys.length ? keys[index] : 0;
    }
    return ((GroupLayoutInfo)item).sortKey;
  }

  /**
   * Writes the nodes of the given layer, group by group in the order of the group lists, into the
   * cells that start at the given one. Nodes of the layer that no group lists come last.
   */
  void writeLayerOrder(int layer, ListCell first) {
    List present = new ArrayList();
    for (ListCell cell = first; cell != null; cell = cell.succ()) {
      present.add(cell.getInfo());
    }
    Set remaining = new HashSet(present);
    List order = new ArrayList(present.size());
    flatten(this, layer, remaining, order);
    for (Iterator it = present.iterator(); it.hasNext(); ) {
      Object node = it.next();
      if (remaining.contains(node)) {
        order.add(node);
      }
    }
    ListCell cell = first;
    for (Iterator it = order.iterator(); it.hasNext(); cell = cell.succ()) {
      cell.setInfo(it.next());
    }
  }

  private void flatten(GroupLayoutInfo info, int layer, Set remaining, List order) {
    for (ListCell cell = info.getLayerChildren(layer).firstCell(); cell != null; cell = cell.succ()) {
      Object item = cell.getInfo();
      if (item instanceof GroupLayoutInfo) {
        flatten((GroupLayoutInfo)item, layer, remaining, order);
      } else if (remaining.remove(item)) {
        order.add(item);
      }
    }
  }

  /**
   * Drops the layer lists and sort keys of all groups.
   */
  void clearLayerLists() {
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      GroupLayoutInfo info = (GroupLayoutInfo)it.next();
      info.clear();
      info.sortKey = -1;
    }
    keys = null;
  }

  /**
   * Gives every group a begin node and an end node in each layer of its range, put before and
   * after the group's content in the layer.
   */
  void insertBorderNodes(ILayers layers, IItemFactory itemFactory) {
    fillLayerLists(layers, layoutData);
    for (int i = 1; i < groups.size(); i++) {
      GroupLayoutInfo info = (GroupLayoutInfo)groups.get(i);
      if (info.startLayer == null) {
        continue;
      }
      for (int index = info.startLayer.getIndex(); index <= info.endLayer.getIndex(); index++) {
        ILayer layer = layers.getLayer(index);
        Node begin = itemFactory.createGroupBorderNode(layer, info.groupNode, NodeDataType.GROUP_BEGIN);
        Node end = itemFactory.createGroupBorderNode(layer, info.groupNode, NodeDataType.GROUP_END);
        info.getLayerChildren(index).addFirst(begin);
        info.getLayerChildren(index).addLast(end);
        for (GroupLayoutInfo sub = info; sub.parent != null; sub = sub.parent) {
          LayerChildList parentList = sub.parent.getLayerChildren(index);
          if (!parentList.contains(sub)) {
            parentList.add(sub);
          }
        }
        YList list = new YList(layer.getList().cursor());
        writeLayerOrder(index, list.firstCell());
        layer.setNodeOrder(list);
      }
    }
  }

  /**
   * Removes the begin and end nodes of the groups from the groups and their layer lists.
   */
  void removeBorderNodes(ILayoutDataProvider layoutData) {
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      GroupLayoutInfo info = (GroupLayoutInfo)it.next();
      info.getChildren().removeIf(item -> item instanceof Node && isBorder(layoutData, (Node)item));
      for (Iterator lists = info.allLayerItems().iterator(); lists.hasNext(); ) {
        LayerChildList list = (LayerChildList)lists.next();
        for (ListCell cell = list.firstCell(); cell != null; ) {
          ListCell next = cell.succ();
          if (cell.getInfo() instanceof Node && isBorder(layoutData, (Node)cell.getInfo())) {
            list.removeCell(cell);
          }
          cell = next;
        }
      }
    }
  }

  private static boolean isBorder(ILayoutDataProvider layoutData, Node node) {
    INodeData data = layoutData.getNodeData(node);
    return data != null && (data.getType() == NodeDataType.GROUP_BEGIN || data.getType() == NodeDataType.GROUP_END);
  }

  /**
   * Puts into the channel router the top (north) or bottom border of each group whose border lies
   * at the given layer, spanning from its begin node to its end node there.
   */
  void addGroupBorders(NewChannelRouter channelRouter, ILayer layer, boolean layoutNorth, double gridReferenceY) {
    for (int i = 1; i < groups.size(); i++) {
      GroupLayoutInfo info = (GroupLayoutInfo)groups.get(i);
      if ((layoutNorth ? info.topBorderLayer : info.bottomBorderLayer) != layer) {
        continue;
      }
      double x1 = Double.POSITIVE_INFINITY;
      double x2 = Double.NEGATIVE_INFINITY;
      for (INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (owner.isDescendant(node, info.groupNode) || isBorder(layoutData, node)
            && layoutData.getNodeData(node).getGroupNode() == info.groupNode) {
          x1 = Math.min(x1, graph.getX(node));
          x2 = Math.max(x2, graph.getX(node) + graph.getWidth(node));
        }
      }
      if (x1 <= x2) {
        channelRouter.addBorder(info, x1, x2);
      }
    }
  }

  /**
   * Brings the groups up to date with the final layers: ranges, hierarchy and layer lists.
   */
  void updateFromLayers(ILayers layers, ILayoutDataProvider layoutData) {
    computeRanges(layers, null);
    includeSubgroupRanges(layers, layoutData, this);
    fillLayerLists(layers, layoutData);
  }

  private void clearRanges() {
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      GroupLayoutInfo info = (GroupLayoutInfo)it.next();
      info.startLayer = null;
      info.endLayer = null;
      info.topBorderLayer = null;
      info.bottomBorderLayer = null;
      info.firstLayer = null;
      info.lastLayer = null;
    }
  }

  /**
   * Drops the layer state of all groups once the layers are done with.
   */
  void disposeLayerState(ILayers layers, ILayoutDataProvider layoutData) {
    clearLayerLists();
    clearRanges();
  }

  /**
   * Puts each source and target group node of an edge group into the innermost group that holds
   * all the nodes it connects.
   */
  void assignEdgeGroupNodes(ILayers layers) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      INodeData data = layoutData.getNodeData(node);
      if (data.getType() != NodeDataType.SOURCE_GROUP_NODE && data.getType() != NodeDataType.TARGET_GROUP_NODE) {
        continue;
      }
      GroupLayoutInfo common = null;
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        GroupLayoutInfo info = getEnclosingGroup(edge.opposite(node));
        common = common == null ? info : commonAncestor(common, info);
      }
      if (common == null) {
        common = this;
      }
      ((HierarchicLayouter.GroupingNodeData)data).setGroupNode(common.groupNode);
      putIntoGroup(node, common);
    }
    computeRanges(layers, null);
    includeSubgroupRanges(layers, layoutData, this);
  }

  private static GroupLayoutInfo commonAncestor(GroupLayoutInfo first, GroupLayoutInfo second) {
    for (GroupLayoutInfo info = first; info != null; info = info.parent) {
      if (second.isWithin(info)) {
        return info;
      }
    }
    return null;
  }
}
