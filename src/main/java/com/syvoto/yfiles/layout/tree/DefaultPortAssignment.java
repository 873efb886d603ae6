package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the ports of the edges at a node on its middle line: with {@link PortAssignmentMode#NONE}
 * the ports are not spread over a side but lie at the given ratio of the node's width from its
 * left side, 0.5 being the center.
 */
public class DefaultPortAssignment implements IPortAssignment {
  private final PortAssignmentMode mode;
  private final double ratio;

  public DefaultPortAssignment() {
    this(PortAssignmentMode.NONE, 0.5);
  }

  public DefaultPortAssignment(PortAssignmentMode mode, double ratio) {
    this.mode = mode;
    this.ratio = ratio;
  }

  public PortAssignmentMode getMode() {
    return mode;
  }

  @Override
  public void assignPorts(LayoutGraph graph, Node node) {
    YPoint port = new YPoint(graph.getWidth(node) * (ratio - 0.5), 0);
    Edge in = node.firstInEdge();
    if (in != null) {
      graph.setTargetPointRel(in, port);
    }
    for (Edge out = node.firstOutEdge(); out != null; out = out.nextOutEdge()) {
      graph.setSourcePointRel(out, port);
    }
  }

  /**
   * Returns the out edges of the node so that those with the same source group id follow each
   * other, the groups in the order of their first edges; edges without id form a group each.
   */
  public static EdgeList getGroupedOutEdges(Node node, IDataProvider groupIds) {
    Map<Object, List<Edge>> groups = new LinkedHashMap<Object, List<Edge>>();
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      Object id = getGroupId(e, groupIds);
      Object key = id != null ? id : e;
      List<Edge> group = groups.get(key);
      if (group == null) {
        group = new ArrayList<Edge>();
        groups.put(key, group);
      }
      group.add(e);
    }
    EdgeList result = new EdgeList();
    for (List<Edge> group : groups.values()) {
      result.addAll(group);
    }
    return result;
  }

  /**
   * Returns the source group id of the edge, or <code>null</code>.
   */
  public static Object getGroupId(Edge edge, IDataProvider groupIds) {
    return groupIds == null ? null : groupIds.get(edge);
  }
}
