/*
 * Copies the grouping hierarchy of a layout graph into a HierarchyTree, one NodeRecord per node
 * below a record root. Two stacks move in step: q holds group nodes still to expand and p the
 * record each one maps to, so popping both pairs a group with its record.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Helper class to prepare the HierarchyTree from the grouping information
 * of the graph
 */
class GroupTreeBuilder {

  public static final HierarchyTree build(LayoutGraph graph) {
    GroupingSupport groups = new GroupingSupport(graph);
    HierarchyTree structr = new HierarchyTree(graph);

    // prepare stacks
    YList q = new YList();
    YList p = new YList();
    structr.createRoot((NodeRecord) null);
    p.push(structr.getRoot());
    q.push(groups.getRoot());

    // Depth-first: each child gets a record under its parent's, and group children are pushed to
    // be expanded later. With singlePass set the loop is skipped and only the root record is
    // returned.
    while (!q.isEmpty() && !PlanarInformation.singlePass) {
      Node n = (Node) q.pop();
      NodeRecord parent = (NodeRecord) p.pop();
      for (INodeCursor c = groups.getChildren(n).nodes(); c.ok(); c.next()) {
        Node m = c.node();
        NodeRecord newparent = structr.createRecord(parent, null, m);

        parent.addChild(newparent);

        if (groups.isGroupNode(m)) {
          p.push(newparent);
          q.push(m);
        }
        if (PlanarInformation.singlePass) {
	        break;
        }
      }
    }
    // The grouping support is released once the tree holds all its records.
    groups.dispose();
    return structr;
  }

}
