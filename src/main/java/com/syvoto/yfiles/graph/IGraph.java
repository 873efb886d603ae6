package com.syvoto.yfiles.graph;

import com.syvoto.util.EventHandler;
import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of nodes, edges, ports, bends and labels. Every change goes through the graph, and the
 * collection models of the graph raise the added, removed and changed events that views listen
 * to.
 */
public interface IGraph extends ILookup
{
  /**
   * Gets the nodes; the model raises events when nodes are created, removed or changed.
   */
  ICollectionModel<INode> getNodes();

  /**
   * Gets the edges; the model raises events when edges are created, removed or changed.
   */
  ICollectionModel<IEdge> getEdges();

  /**
   * Gets the bends of all edges.
   */
  ICollectionModel<IBend> getBends();

  /**
   * Gets the ports of all nodes and edges.
   */
  ICollectionModel<IPort> getPorts();

  /**
   * Gets the labels of all nodes.
   */
  ICollectionModel<ILabel> getNodeLabels();

  /**
   * Gets the labels of all edges.
   */
  ICollectionModel<ILabel> getEdgeLabels();

  /**
   * Gets all items of the graph in one model.
   */
  ICollectionModel<IModelItem> getCollectionModel();

  /**
   * Determines whether the item belongs to this graph.
   */
  boolean contains(IModelItem item);

  /**
   * Gets the edges at the ports of the given owner.
   * @param owner A node or an edge.
   * @param types Whether incoming edges, outgoing edges or both are wanted.
   */
  IListEnumerable<IEdge> edgesAt(IPortOwner owner, AdjacencyTypes types);

  /**
   * Gets the edges at a port.
   * @param port The port.
   * @param types Whether the edges that start at the port, end at it or both are wanted.
   */
  default IListEnumerable<IEdge> edgesAt(IPort port, AdjacencyTypes types) {
    boolean incoming = types.and(AdjacencyTypes.INCOMING).equals(AdjacencyTypes.INCOMING);
    boolean outgoing = types.and(AdjacencyTypes.OUTGOING).equals(AdjacencyTypes.OUTGOING);
    List<IEdge> result = new ArrayList<IEdge>();
    for (IEdge edge : edgesAt(port.getOwner(), types)) {
      if ((outgoing && edge.getSourcePort() == port) || (incoming && edge.getTargetPort() == port)) {
        result.add(edge);
      }
    }
    return IListEnumerable.create(result);
  }

  /**
   * Creates a node.
   * @param bounds The bounds of the node.
   * @param style The style of the node.
   * @param tag The user data of the node.
   * @return The new node.
   */
  INode createNode(RectD bounds, INodeStyle style, Object tag);

  /**
   * Creates an edge between two ports of this graph.
   */
  IEdge createEdge(IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag);

  /**
   * Creates an edge between two nodes of this graph, at new ports placed by the port defaults.
   */
  IEdge createEdge(INode sourceNode, INode targetNode, IEdgeStyle style, Object tag);

  /**
   * Adds a port to a node or an edge.
   */
  IPort addPort(IPortOwner owner, IPortLocationModelParameter parameter, IPortStyle style, Object tag);

  /**
   * Adds a bend to an edge.
   * @param edge The edge.
   * @param index The position of the new bend among the bends of the edge; -1 appends it.
   * @param location The location of the bend.
   */
  IBend addBend(IEdge edge, int index, PointD location);

  /**
   * Adds a label to a node or an edge.
   * @param item The node or edge.
   * @param parameter The parameter that places the label.
   * @param style The style of the label.
   * @param text The text.
   * @param preferredSize The preferred size; <code>null</code> lets the style compute it.
   * @param tag The user data of the label.
   */
  ILabel addLabel(ILabeledItem item, ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag);

  /**
   * Removes a node with its labels, its ports and the edges at them.
   */
  void remove(INode node);

  /**
   * Removes an edge with its bends, labels and ports.
   */
  void remove(IEdge edge);

  /**
   * Removes a port with the edges at it.
   */
  void remove(IPort port);

  /**
   * Removes a bend.
   */
  void remove(IBend bend);

  /**
   * Removes a label.
   */
  void remove(ILabel label);

  void setStyle(INode node, INodeStyle style);

  void setStyle(IEdge edge, IEdgeStyle style);

  void setStyle(IPort port, IPortStyle style);

  void setStyle(ILabel label, ILabelStyle style);

  void setBounds(INode node, RectD bounds);

  void setLocation(IBend bend, PointD location);

  void setLabelText(ILabel label, String text);

  void setLabelModelParameter(ILabel label, ILabelModelParameter parameter);

  void setPreferredSize(ILabel label, SizeD preferredSize);

  void setLocationModelParameter(IPort port, IPortLocationModelParameter parameter);

  /**
   * Connects an edge to other ports.
   */
  void setPorts(IEdge edge, IPort sourcePort, IPort targetPort);

  /**
   * Gets the defaults for new nodes.
   */
  INodeDefaults getNodeDefaults();

  void setNodeDefaults(INodeDefaults value);

  /**
   * Gets the defaults for new edges.
   */
  IEdgeDefaults getEdgeDefaults();

  void setEdgeDefaults(IEdgeDefaults value);

  /**
   * Gets the registry of the mappers that hold data for the items of the graph, such as the data
   * that a layout reads.
   */
  IMapperRegistry getMapperRegistry();

  /**
   * Asks the views of the graph to draw it anew.
   */
  void invalidateDisplays();

  /**
   * Adds a listener for the event that {@link #invalidateDisplays()} raises.
   */
  void addDisplaysInvalidatedListener(EventHandler listener);

  /**
   * Removes a listener for the event that {@link #invalidateDisplays()} raises.
   */
  void removeDisplaysInvalidatedListener(EventHandler listener);

  /**
   * Adds a listener of the newer generation for the event that {@link #invalidateDisplays()} raises.
   */
  default void addDisplaysInvalidatedListener(IEventHandler<IEventArgs> listener) {
    addDisplaysInvalidatedListener(displaysInvalidatedAdapter(listener));
  }

  default void removeDisplaysInvalidatedListener(IEventHandler<IEventArgs> listener) {
    removeDisplaysInvalidatedListener(displaysInvalidatedAdapter(listener));
  }

  /**
   * Determines whether the item of the newer generation belongs to this graph.
   */
  default boolean contains(com.syvoto.yfiles.graph.IModelItem item) {
    return item instanceof IModelItem && contains((IModelItem) item);
  }

  /**
   * Gets the labels of all nodes and edges.
   */
  default java.util.Collection<ILabel> getLabels() {
    List<ILabel> labels = new ArrayList<ILabel>(getNodeLabels());
    labels.addAll(getEdgeLabels());
    return labels;
  }

  // The newer generation's item events, raised from the item models' added and removed events.
  // Each listener is wrapped in a delegate whose target is the listener itself, so that removing
  // an equal listener removes the wrapper that adding it registered.

  default void addNodeCreatedListener(IEventHandler<ItemEventArgs<INode>> listener) {
    getNodes().addItemAddedListener(itemAdapter(this, listener, "nodeCreated"));
  }

  default void removeNodeCreatedListener(IEventHandler<ItemEventArgs<INode>> listener) {
    getNodes().removeItemAddedListener(itemAdapter(this, listener, "nodeCreated"));
  }

  default void addNodeRemovedListener(IEventHandler<NodeEventArgs> listener) {
    getNodes().addItemRemovedListener(nodeRemovedAdapter(this, listener));
  }

  default void removeNodeRemovedListener(IEventHandler<NodeEventArgs> listener) {
    getNodes().removeItemRemovedListener(nodeRemovedAdapter(this, listener));
  }

  default void addEdgeCreatedListener(IEventHandler<ItemEventArgs<IEdge>> listener) {
    getEdges().addItemAddedListener(itemAdapter(this, listener, "edgeCreated"));
  }

  default void removeEdgeCreatedListener(IEventHandler<ItemEventArgs<IEdge>> listener) {
    getEdges().removeItemAddedListener(itemAdapter(this, listener, "edgeCreated"));
  }

  default void addEdgeRemovedListener(IEventHandler<EdgeEventArgs> listener) {
    getEdges().addItemRemovedListener(edgeRemovedAdapter(this, listener));
  }

  default void removeEdgeRemovedListener(IEventHandler<EdgeEventArgs> listener) {
    getEdges().removeItemRemovedListener(edgeRemovedAdapter(this, listener));
  }

  default void addLabelAddedListener(IEventHandler<ItemEventArgs<ILabel>> listener) {
    getNodeLabels().addItemAddedListener(itemAdapter(this, listener, "labelAdded"));
    getEdgeLabels().addItemAddedListener(itemAdapter(this, listener, "labelAdded"));
  }

  default void removeLabelAddedListener(IEventHandler<ItemEventArgs<ILabel>> listener) {
    getNodeLabels().removeItemAddedListener(itemAdapter(this, listener, "labelAdded"));
    getEdgeLabels().removeItemAddedListener(itemAdapter(this, listener, "labelAdded"));
  }

  default void addLabelRemovedListener(IEventHandler<LabelEventArgs> listener) {
    getNodeLabels().addItemRemovedListener(labelRemovedAdapter(this, listener));
    getEdgeLabels().addItemRemovedListener(labelRemovedAdapter(this, listener));
  }

  default void removeLabelRemovedListener(IEventHandler<LabelEventArgs> listener) {
    getNodeLabels().removeItemRemovedListener(labelRemovedAdapter(this, listener));
    getEdgeLabels().removeItemRemovedListener(labelRemovedAdapter(this, listener));
  }

  default void addBendAddedListener(IEventHandler<ItemEventArgs<IBend>> listener) {
    getBends().addItemAddedListener(itemAdapter(this, listener, "bendAdded"));
  }

  default void removeBendAddedListener(IEventHandler<ItemEventArgs<IBend>> listener) {
    getBends().removeItemAddedListener(itemAdapter(this, listener, "bendAdded"));
  }

  default void addBendRemovedListener(IEventHandler<BendEventArgs> listener) {
    getBends().addItemRemovedListener(bendRemovedAdapter(this, listener));
  }

  default void removeBendRemovedListener(IEventHandler<BendEventArgs> listener) {
    getBends().removeItemRemovedListener(bendRemovedAdapter(this, listener));
  }

  default void addPortAddedListener(IEventHandler<ItemEventArgs<IPort>> listener) {
    getPorts().addItemAddedListener(itemAdapter(this, listener, "portAdded"));
  }

  default void removePortAddedListener(IEventHandler<ItemEventArgs<IPort>> listener) {
    getPorts().removeItemAddedListener(itemAdapter(this, listener, "portAdded"));
  }

  default void addPortRemovedListener(IEventHandler<PortEventArgs> listener) {
    getPorts().addItemRemovedListener(portRemovedAdapter(this, listener));
  }

  default void removePortRemovedListener(IEventHandler<PortEventArgs> listener) {
    getPorts().removeItemRemovedListener(portRemovedAdapter(this, listener));
  }

  private static EventHandler.Delegate displaysInvalidatedAdapter(final IEventHandler<IEventArgs> listener) {
    return new EventHandler.Delegate(listener, "displaysInvalidated", (source, args) -> listener.onEvent(source, IEventArgs.EMPTY));
  }

  private static <T> ItemEventHandler.Delegate<T> itemAdapter(final IGraph graph, final IEventHandler<ItemEventArgs<T>> listener, String event) {
    return new ItemEventHandler.Delegate<T>(listener, event, (sender, args) -> listener.onEvent(graph, new ItemEventArgs<T>(args.getItem())));
  }

  private static ItemEventHandler.Delegate<INode> nodeRemovedAdapter(final IGraph graph, final IEventHandler<NodeEventArgs> listener) {
    // a removed node has left the hierarchy: it is reported without parent, as a plain node
    return new ItemEventHandler.Delegate<INode>(listener, "nodeRemoved", (sender, args) -> listener.onEvent(graph, new NodeEventArgs(args.getItem(), null, false)));
  }

  private static ItemEventHandler.Delegate<IEdge> edgeRemovedAdapter(final IGraph graph, final IEventHandler<EdgeEventArgs> listener) {
    return new ItemEventHandler.Delegate<IEdge>(listener, "edgeRemoved", (sender, args) -> {
      IEdge edge = args.getItem();
      listener.onEvent(graph, new EdgeEventArgs(edge, edge.getSourcePort(), edge.getTargetPort()));
    });
  }

  private static ItemEventHandler.Delegate<ILabel> labelRemovedAdapter(final IGraph graph, final IEventHandler<LabelEventArgs> listener) {
    return new ItemEventHandler.Delegate<ILabel>(listener, "labelRemoved", (sender, args) -> listener.onEvent(graph, new LabelEventArgs(args.getItem(), args.getItem().getOwner())));
  }

  private static ItemEventHandler.Delegate<IBend> bendRemovedAdapter(final IGraph graph, final IEventHandler<BendEventArgs> listener) {
    // the bend has left its edge, so its former index is unknown
    return new ItemEventHandler.Delegate<IBend>(listener, "bendRemoved", (sender, args) -> listener.onEvent(graph, new BendEventArgs(args.getItem(), args.getItem().getOwner(), -1)));
  }

  private static ItemEventHandler.Delegate<IPort> portRemovedAdapter(final IGraph graph, final IEventHandler<PortEventArgs> listener) {
    return new ItemEventHandler.Delegate<IPort>(listener, "portRemoved", (sender, args) -> listener.onEvent(graph, new PortEventArgs(args.getItem(), args.getItem().getOwner())));
  }

  /**
   * Creates a node of the default size and style at the origin.
   */
  /**
   * Creates a node as a child of the given group node, in the grouping that the graph answers for
   * {@link IGroupedGraph}; a <code>null</code> parent, or a graph without grouping, creates it at the
   * top level.
   */
  default INode createNode(INode parent, RectD bounds, INodeStyle style, Object tag) {
    INode node = createNode(bounds, style, tag);
    IGroupedGraph groupedGraph = lookup(IGroupedGraph.class);
    if (parent != null && groupedGraph != null) {
      groupedGraph.setParent(node, parent);
    }
    return node;
  }

  default INode createNode() {
    return createNode(PointD.ORIGIN, null);
  }

  /**
   * Creates a node of the default size and style around the given center.
   * @param center The center of the node.
   * @param tag The user data of the node.
   */
  default INode createNode(PointD center, Object tag) {
    SizeD size = getNodeDefaults().getSize();
    return createNode(new RectD(center.x - size.width * 0.5, center.y - size.height * 0.5, size.width, size.height),
        getNodeDefaults().getStyleInstance(), tag);
  }

  /**
   * Creates an edge of the default style between two nodes.
   */
  default IEdge createEdge(INode sourceNode, INode targetNode) {
    return createEdge(sourceNode, targetNode, getEdgeDefaults().getStyleInstance(), null);
  }

  /**
   * Adds a label with the default parameter and style of the item's kind.
   */
  default ILabel addLabel(ILabeledItem item, String text) {
    ILabelDefaults defaults = item instanceof IEdge ? getEdgeDefaults().getLabels() : getNodeDefaults().getLabels();
    return addLabel(item, defaults.getLabelModelParameter(), defaults.getStyleInstance(), text, null, null);
  }

  /**
   * Sets the bounds of a node; the same as {@link #setBounds(INode, RectD)}.
   */
  default void setNodeLayout(INode node, RectD layout) {
    setBounds(node, layout);
  }

  /**
   * Connects an edge to other ports; the same as {@link #setPorts(IEdge, IPort, IPort)}.
   */
  default void setEdgePorts(IEdge edge, IPort sourcePort, IPort targetPort) {
    setPorts(edge, sourcePort, targetPort);
  }

  /**
   * Sets the preferred size of a label; the same as {@link #setPreferredSize(ILabel, SizeD)}.
   */
  default void setLabelPreferredSize(ILabel label, SizeD preferredSize) {
    setPreferredSize(label, preferredSize);
  }

  /**
   * Whether the node is a group node of the graph's grouping.
   */
  default boolean isGroupNode(INode node) {
    return new GroupingSupport(this).isGroupNode(node);
  }

  /**
   * Sets the parameter of a label, as the newer generation names it; the same as
   * {@link #setLabelModelParameter(ILabel, ILabelModelParameter)}. A parameter of a model of the
   * newer generation only is held through a parameter whose model hands the geometry on to it.
   */
  default void setLabelLayoutParameter(ILabel label, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    setLabelModelParameter(label, toLabelModelParameter(parameter));
  }

  private static ILabelModelParameter toLabelModelParameter(final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
    if (parameter == null || parameter instanceof ILabelModelParameter) {
      return (ILabelModelParameter) parameter;
    }
    final com.syvoto.yfiles.graph.labelmodels.ILabelModel newerModel = parameter.getModel();
    final ILabelModel model = new ILabelModel() {
      public com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(ILabelModelParameter p, ILabel label) {
        return newerModel.getGeometry(label, parameter);
      }

      public ILabelModelParameter createDefaultParameter() {
        return toLabelModelParameter(newerModel.createDefaultParameter());
      }

      public ILookup getContext(ILabel label, ILabelModelParameter p) {
        final com.syvoto.yfiles.graph.ILookup context = newerModel.getContext(label, parameter);
        return context == null ? null : new ILookup() {
          public <T> T lookup(Class<T> type) {
            return context.lookup(type);
          }
        };
      }

      public <T> T lookup(Class<T> type) {
        return newerModel.lookup(type);
      }
    };
    return new ILabelModelParameter() {
      public ILabelModel getModel() {
        return model;
      }

      public boolean supports(ILabel label) {
        return parameter.supports(label);
      }
    };
  }

  /**
   * Adds a bend to an edge at the given position among its bends; the same as
   * {@link #addBend(IEdge, int, PointD)}.
   */
  default IBend addBend(IEdge edge, PointD location, int index) {
    return addBend(edge, index, location);
  }

  /**
   * Removes all nodes and edges, with their ports, bends and labels.
   */
  default void clear() {
    for (IEdge edge : new ArrayList<IEdge>(getEdges())) {
      if (contains(edge)) {
        remove(edge);
      }
    }
    for (INode node : new ArrayList<INode>(getNodes())) {
      if (contains(node)) {
        remove(node);
      }
    }
  }
}
