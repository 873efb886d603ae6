package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Copies the items of one graph into another: the nodes with their bounds, styles and tags, and
 * the ports, edges, bends and labels whose owners are copied, too. The owners of the copies are
 * found through a {@link ModelItemResolver}, which also gives the location and label model
 * parameters of the copies.
 */
public class GraphCopier
{
  /**
   * Copies the items of the source graph that the filter accepts into the target graph.
   * @return the copies, each under its original
   */
  public Map<IModelItem, IModelItem> copy(IGraph sourceGraph, Predicate<IModelItem> filter, IGraph targetGraph) {
    CopyResolver resolver = new CopyResolver();
    copy(sourceGraph, filter, targetGraph, resolver);
    return resolver.copies;
  }

  /**
   * Copies the items of the source graph that the filter accepts into the target graph, with the
   * owners and parameters of the copies that the resolver gives. An item whose owner has no copy
   * is not copied.
   */
  void copy(IGraph sourceGraph, Predicate<IModelItem> filter, IGraph targetGraph, ModelItemResolver resolver) {
    Map<IModelItem, IModelItem> copies = resolver instanceof CopyResolver ? ((CopyResolver) resolver).copies : null;
    for (INode node : sourceGraph.getNodes()) {
      if (filter.test(node)) {
        INode copy = targetGraph.createNode(new RectD(node.getLayout()), node.getStyle(), node.getTag());
        record(copies, node, copy);
        copyLabels(node, copy, filter, targetGraph, resolver, copies);
      }
    }
    for (INode node : sourceGraph.getNodes()) {
      copyPorts(node, filter, targetGraph, resolver, copies);
    }
    for (IEdge edge : sourceGraph.getEdges()) {
      if (!filter.test(edge)) {
        continue;
      }
      IPort sourcePort = resolver.getPortForEdge(edge, true);
      IPort targetPort = resolver.getPortForEdge(edge, false);
      if (sourcePort == null || targetPort == null) {
        continue;
      }
      IEdge copy = targetGraph.createEdge(sourcePort, targetPort, edge.getStyle(), edge.getTag());
      record(copies, edge, copy);
      for (IBend bend : edge.getBends()) {
        if (filter.test(bend) && resolver.getBendEdge(bend) == copy) {
          IBend bendCopy = targetGraph.addBend(copy, copy.getBends().size(), new PointD(bend.getLocation().getX(), bend.getLocation().getY()));
          bendCopy.setTag(bend.getTag());
          record(copies, bend, bendCopy);
        }
      }
      copyLabels(edge, copy, filter, targetGraph, resolver, copies);
    }
  }

  private void copyPorts(IPortOwner owner, Predicate<IModelItem> filter, IGraph targetGraph, ModelItemResolver resolver,
                         Map<IModelItem, IModelItem> copies) {
    for (IPort port : owner.getPorts()) {
      IPortOwner ownerCopy = filter.test(port) ? resolver.getPortOwner(port) : null;
      if (ownerCopy != null) {
        IPortLocationModelParameter parameter = resolver.createPortLocationModelParameter(this, targetGraph, port, ownerCopy);
        record(copies, port, targetGraph.addPort(ownerCopy, parameter != null ? parameter : port.getLocationModelParameter(),
            port.getStyle(), port.getTag()));
      }
    }
  }

  private void copyLabels(ILabeledItem owner, ILabeledItem ownerCopy, Predicate<IModelItem> filter, IGraph targetGraph,
                          ModelItemResolver resolver, Map<IModelItem, IModelItem> copies) {
    for (ILabel label : owner.getLabels()) {
      if (filter.test(label) && resolver.getLabelOwner(label) == ownerCopy) {
        ILabelModelParameter parameter = resolver.createLabelModelParameter(this, targetGraph, label, ownerCopy);
        record(copies, label, targetGraph.addLabel(ownerCopy, parameter instanceof com.syvoto.yfiles.graph.ILabelModelParameter
            ? (com.syvoto.yfiles.graph.ILabelModelParameter) parameter : label.getLabelModelParameter(),
            label.getStyle(), label.getText(), label.getPreferredSize(), label.getTag()));
      }
    }
  }

  private static void record(Map<IModelItem, IModelItem> copies, IModelItem original, IModelItem copy) {
    if (copies != null) {
      copies.put(original, copy);
    }
  }

  /**
   * Resolves the owners of copies through the copies made so far; the copies keep the parameters of
   * their originals (an older-generation port parameter is kept by the copier itself).
   */
  private static final class CopyResolver implements ModelItemResolver
  {
    final Map<IModelItem, IModelItem> copies = new IdentityHashMap<IModelItem, IModelItem>();

    @Override
    public ILabelOwner getLabelOwner(ILabel original) {
      return (ILabelOwner) copies.get(original.getOwner());
    }

    @Override
    public IPortOwner getPortOwner(IPort original) {
      return (IPortOwner) copies.get(original.getOwner());
    }

    @Override
    public IEdge getBendEdge(IBend original) {
      return (IEdge) copies.get(original.getOwner());
    }

    @Override
    public IPort getPortForEdge(IEdge original, boolean isSourcePort) {
      return (IPort) copies.get(isSourcePort ? original.getSourcePort() : original.getTargetPort());
    }

    @Override
    public INode getNodeMapping(INode original) {
      return (INode) copies.get(original);
    }

    @Override
    public ILabelModelParameter createLabelModelParameter(GraphCopier copier, IGraph targetGraph, ILabel original, ILabelOwner copy) {
      return original.getLayoutParameter();
    }

    @Override
    public IPortLocationModelParameter createPortLocationModelParameter(GraphCopier copier, IGraph targetGraph, IPort original, IPortOwner copy) {
      com.syvoto.yfiles.graph.IPortLocationModelParameter parameter = original.getLocationModelParameter();
      return parameter instanceof IPortLocationModelParameter ? (IPortLocationModelParameter) parameter : null;
    }

    /**
     * A plain copy keeps no states: the copy of the edge stands for all of them.
     */
    @Override
    public IEdge getStateEdge(IEdge edge, FoldingEdgeStateId state) {
      return (IEdge) copies.get(edge);
    }

    /**
     * A plain copy runs outside of any input mode.
     */
    @Override
    public IInputModeContext getInputModeContext() {
      return null;
    }
  }
}
