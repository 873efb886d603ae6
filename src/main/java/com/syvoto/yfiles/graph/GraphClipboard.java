package com.syvoto.yfiles.graph;

import com.syvoto.util.Predicate;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.model.IModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds copies of graph items in a graph of its own, so that they can be pasted into a graph
 * later. A copy takes the nodes the filter accepts with their ports, labels and tags, and the
 * accepted edges between them with their bends and labels.
 */
public class GraphClipboard
{
  private final DefaultGraph clipboardGraph = new DefaultGraph();

  public GraphClipboard() {
  }

  /**
   * Determines whether the clipboard holds no items.
   */
  public boolean isEmpty() {
    return this.clipboardGraph.getNodes().isEmpty();
  }

  /**
   * Replaces the content of the clipboard by copies of the accepted items of the source graph.
   * @param source The graph to copy from.
   * @param filter Accepts the items to copy.
   */
  public void copy(IGraph source, Predicate<IModelItem> filter) {
    this.clipboardGraph.clear();
    copyItems(source, this.clipboardGraph, filter);
  }

  /**
   * Copies the accepted items of the source graph to the clipboard and removes the copied nodes
   * and edges from the source.
   * @param source The graph to cut from.
   * @param filter Accepts the items to cut.
   */
  public void cut(IGraph source, Predicate<IModelItem> filter) {
    this.clipboardGraph.clear();
    List<IModelItem> copied = copyItems(source, this.clipboardGraph, filter);
    for (IModelItem item : copied) {
      if (item instanceof IEdge && source.contains(item)) {
        source.remove((IEdge) item);
      }
    }
    for (IModelItem item : copied) {
      if (item instanceof INode && source.contains(item)) {
        source.remove((INode) item);
      }
    }
  }

  /**
   * Copies the content of the clipboard into the target graph; the clipboard keeps it.
   * @param target The graph to paste into.
   * @return The new items in the target graph.
   */
  public Iterable<IModelItem> paste(IGraph target) {
    List<IModelItem> pasted = new ArrayList<IModelItem>();
    for (IModelItem item : copyItems(this.clipboardGraph, target, null)) {
      pasted.add(item);
    }
    return pasted;
  }

  /**
   * Copies the items the filter accepts, or all items without a filter.
   * @return The items of the source that were copied, or, when copying from the clipboard, the
   * new items of the target.
   */
  private List<IModelItem> copyItems(IGraph source, IGraph target, Predicate<IModelItem> filter) {
    boolean fromClipboard = source == this.clipboardGraph;
    List<IModelItem> result = new ArrayList<IModelItem>();
    Map<INode, INode> nodes = new HashMap<INode, INode>();
    Map<IPort, IPort> ports = new HashMap<IPort, IPort>();
    for (INode node : new ArrayList<INode>(source.getNodes())) {
      if (filter != null && !filter.check(node)) {
        continue;
      }
      IRectangle layout = node.getLayout();
      INode copy = target.createNode(new RectD(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight()), node.getStyle(), node.getTag());
      nodes.put(node, copy);
      result.add(fromClipboard ? copy : node);
      for (IPort port : node.getPorts()) {
        ports.put(port, target.addPort(copy, port.getLocationModelParameter(), port.getStyle(), port.getTag()));
      }
      copyLabels(node, copy, target);
    }
    for (IEdge edge : new ArrayList<IEdge>(source.getEdges())) {
      IPort sourcePort = ports.get(edge.getSourcePort());
      IPort targetPort = ports.get(edge.getTargetPort());
      if (sourcePort == null || targetPort == null || (filter != null && !filter.check(edge))) {
        continue;
      }
      IEdge copy = target.createEdge(sourcePort, targetPort, edge.getStyle(), edge.getTag());
      result.add(fromClipboard ? copy : edge);
      for (int i = 0; i < edge.getBends().size(); i++) {
        IPoint location = edge.getBends().getItem(i).getLocation();
        target.addBend(copy, -1, new PointD(location.getX(), location.getY()));
      }
      copyLabels(edge, copy, target);
    }
    return result;
  }

  /**
   * Labels and ports go with their owner, whether the filter accepts them or not.
   */
  private static void copyLabels(ILabeledItem original, ILabeledItem copy, IGraph target) {
    for (ILabel label : original.getLabels()) {
      target.addLabel(copy, label.getLabelModelParameter(), label.getStyle(), label.getText(), label.getPreferredSize(), label.getTag());
    }
  }
}
