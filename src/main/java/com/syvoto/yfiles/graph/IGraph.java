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
   * Creates a node of the default size and style at the origin.
   */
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
