/*
 * Forwards every IGraph query and change to one wrapped graph, so items created or removed through
 * the wrapper live in that graph. The one event it owns itself is displays invalidated: a single
 * forwarder handler is registered at the wrapped graph on construction and re-raises that event
 * with this wrapper as its source. Calling dispose unregisters the forwarder and drops the wrapped
 * graph. After that, each forwarding method dereferences a null field and throws
 * NullPointerException, so dispose must be the last call made on the wrapper.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.utils.IListEnumerable;

/**
 * Base class of graphs that wrap another graph: every {@link IGraph} call is forwarded to the
 * wrapped graph, and the displays invalidated events of the graphs registered through
 * {@link #addEventHandlers(IGraph)} are raised again by this wrapper.
 */
public abstract class AbstractGraphWrapper implements IGraph
{
  /**
   * The wrapped graph; set to null by {@link #dispose()}.
   */
  protected IGraph graph;

  /**
   * Holds the combined listeners registered at this wrapper, and stays null while none are
   * registered. It is separate from the wrapped graph's listeners.
   */
  private EventHandler.Delegate displaysInvalidatedDelegate;

  /**
   * Re-raises the displays invalidated event of a wrapped graph as an event of this wrapper.
   */
  private final EventHandler displaysInvalidatedForwarder = new EventHandler() {
    // The forwarder is a single field instance, so removeEventHandlers hands the wrapped graph the
    // same object that addEventHandlers registered.
    @Override
    public void onEvent(Object source, EventArgs args) {
      onDisplaysInvalidated();
    }
  };

  /**
   * Creates a wrapper for the given graph and registers with its events.
   */
  protected AbstractGraphWrapper(IGraph graph) {
    // Rejects null before addEventHandlers would dereference the graph, so no half-built wrapper
    // is registered anywhere.
    if (graph == null) {
      throw new NullPointerException("graph");
    }
    this.graph = graph;
    // This runs inside the constructor, so an override of addEventHandlers in a subclass runs
    // before that subclass's own field initializers have run.
    addEventHandlers(graph);
  }

  /**
   * Registers this wrapper with the events of the given graph, so that they are raised again by
   * this wrapper.
   */
  protected void addEventHandlers(IGraph wrappedGraph) {
    wrappedGraph.addDisplaysInvalidatedListener(displaysInvalidatedForwarder);
  }

  /**
   * Removes the registrations made by {@link #addEventHandlers(IGraph)}.
   */
  protected void removeEventHandlers(IGraph wrappedGraph) {
    wrappedGraph.removeDisplaysInvalidatedListener(displaysInvalidatedForwarder);
  }

  /**
   * Removes the event registrations at the wrapped graph and releases it.
   */
  public void dispose() {
    // The null check makes a second dispose do nothing, instead of unregistering from a null
    // graph.
    if (graph != null) {
      removeEventHandlers(graph);
      graph = null;
    }
  }

  /**
   * Raises the displays invalidated event of this wrapper.
   */
  protected void onDisplaysInvalidated() {
    // The event names this wrapper as its source, not the wrapped graph, so listeners here see the
    // object they registered with.
    if (displaysInvalidatedDelegate != null) {
      displaysInvalidatedDelegate.onEvent(this, EventArgs.EMPTY);
    }
  }

  public void addDisplaysInvalidatedListener(EventHandler listener) {
    displaysInvalidatedDelegate = AbstractDelegate.combine(displaysInvalidatedDelegate, EventHandler.Delegate.create(listener));
  }

  public void removeDisplaysInvalidatedListener(EventHandler listener) {
    displaysInvalidatedDelegate = AbstractDelegate.remove(displaysInvalidatedDelegate, EventHandler.Delegate.create(listener));
  }

  /**
   * This wrapper's own listeners are reached only by a round trip: the wrapped graph raises its
   * event, and the forwarder then calls onDisplaysInvalidated.
   */
  public void invalidateDisplays() {
    graph.invalidateDisplays();
  }

  /**
   * The lookup is answered entirely by the wrapped graph; the wrapper adds no answers of its own.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return graph.lookup(type);
  }

  /**
   * The returned models are the wrapped graph's own, so their events come from those models, not
   * from this wrapper.
   */
  public ICollectionModel<INode> getNodes() {
    return graph.getNodes();
  }

  public ICollectionModel<IEdge> getEdges() {
    return graph.getEdges();
  }

  public ICollectionModel<IBend> getBends() {
    return graph.getBends();
  }

  public ICollectionModel<IPort> getPorts() {
    return graph.getPorts();
  }

  public ICollectionModel<ILabel> getNodeLabels() {
    return graph.getNodeLabels();
  }

  public ICollectionModel<ILabel> getEdgeLabels() {
    return graph.getEdgeLabels();
  }

  public ICollectionModel<IModelItem> getCollectionModel() {
    return graph.getCollectionModel();
  }

  public boolean contains(IModelItem item) {
    return graph.contains(item);
  }

  public IListEnumerable<IEdge> edgesAt(IPortOwner owner, AdjacencyTypes types) {
    return graph.edgesAt(owner, types);
  }

  public IListEnumerable<IEdge> edgesAt(IPort port, AdjacencyTypes types) {
    return graph.edgesAt(port, types);
  }

  /**
   * The new item belongs to the wrapped graph, and contains on either graph reports it.
   */
  public INode createNode(RectD bounds, INodeStyle style, Object tag) {
    return graph.createNode(bounds, style, tag);
  }

  public IEdge createEdge(IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag) {
    return graph.createEdge(sourcePort, targetPort, style, tag);
  }

  public IEdge createEdge(INode sourceNode, INode targetNode, IEdgeStyle style, Object tag) {
    return graph.createEdge(sourceNode, targetNode, style, tag);
  }

  public IPort addPort(IPortOwner owner, IPortLocationModelParameter parameter, IPortStyle style, Object tag) {
    return graph.addPort(owner, parameter, style, tag);
  }

  public IBend addBend(IEdge edge, int index, PointD location) {
    return graph.addBend(edge, index, location);
  }

  public ILabel addLabel(ILabeledItem item, ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
    return graph.addLabel(item, parameter, style, text, preferredSize, tag);
  }

  public void remove(INode node) {
    graph.remove(node);
  }

  public void remove(IEdge edge) {
    graph.remove(edge);
  }

  public void remove(IPort port) {
    graph.remove(port);
  }

  public void remove(IBend bend) {
    graph.remove(bend);
  }

  public void remove(ILabel label) {
    graph.remove(label);
  }

  public void setStyle(INode node, INodeStyle style) {
    graph.setStyle(node, style);
  }

  public void setStyle(IEdge edge, IEdgeStyle style) {
    graph.setStyle(edge, style);
  }

  public void setStyle(IPort port, IPortStyle style) {
    graph.setStyle(port, style);
  }

  public void setStyle(ILabel label, ILabelStyle style) {
    graph.setStyle(label, style);
  }

  public void setBounds(INode node, RectD bounds) {
    graph.setBounds(node, bounds);
  }

  public void setLocation(IBend bend, PointD location) {
    graph.setLocation(bend, location);
  }

  public void setLabelText(ILabel label, String text) {
    graph.setLabelText(label, text);
  }

  public void setLabelModelParameter(ILabel label, ILabelModelParameter parameter) {
    graph.setLabelModelParameter(label, parameter);
  }

  public void setPreferredSize(ILabel label, SizeD preferredSize) {
    graph.setPreferredSize(label, preferredSize);
  }

  public void setLocationModelParameter(IPort port, IPortLocationModelParameter parameter) {
    graph.setLocationModelParameter(port, parameter);
  }

  public void setPorts(IEdge edge, IPort sourcePort, IPort targetPort) {
    graph.setPorts(edge, sourcePort, targetPort);
  }

  public INodeDefaults getNodeDefaults() {
    return graph.getNodeDefaults();
  }

  public void setNodeDefaults(INodeDefaults value) {
    graph.setNodeDefaults(value);
  }

  public IEdgeDefaults getEdgeDefaults() {
    return graph.getEdgeDefaults();
  }

  public void setEdgeDefaults(IEdgeDefaults value) {
    graph.setEdgeDefaults(value);
  }

  public IMapperRegistry getMapperRegistry() {
    return graph.getMapperRegistry();
  }
}
