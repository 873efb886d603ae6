package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.GroupingKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the branches that lead into the given group node before the others and leaves the order
 * among the branches on the same side to the wrapped comparator. A branch is given by its first
 * edge (or by its first node); it leads into the group if that node lies inside it, as the
 * grouping keys of the graph tell.
 */
class VisualChildTracker extends ShadowVisualFactory {
  private final ShadowVisualFactory inner;
  private final Node group;
  private Map<Object, Node> nodesById;

  VisualChildTracker(ShadowVisualFactory inner, Node group) {
    this.inner = inner;
    this.group = group;
  }

  @Override
  public int compare(Object o1, Object o2) {
    boolean in1 = isInGroup(o1);
    boolean in2 = isInGroup(o2);
    if (in1 != in2) {
      return in1 ? -1 : 1;
    }
    return inner != null ? inner.compare(o1, o2) : 0;
  }

  private boolean isInGroup(Object item) {
    Node node = item instanceof Edge ? ((Edge) item).target() : (Node) item;
    Graph graph = group.getGraph();
    IDataProvider ids = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    IDataProvider parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    if (ids == null || parentIds == null) {
      return false;
    }
    if (nodesById == null) {
      nodesById = new HashMap<Object, Node>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        nodesById.put(ids.get(nc.node()), nc.node());
      }
    }
    Object groupId = ids.get(group);
    Object parentId = parentIds.get(node);
    while (parentId != null) {
      if (parentId.equals(groupId)) {
        return true;
      }
      Node parent = nodesById.get(parentId);
      parentId = parent != null ? parentIds.get(parent) : null;
    }
    return false;
  }
}
