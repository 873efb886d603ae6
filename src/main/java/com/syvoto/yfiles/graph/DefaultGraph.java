/*
 * Holds a graph's nodes, edges, ports, bends and labels as private item classes. Each item sits in
 * the collection model of its kind and in one model of all items, and attach and detach keep the
 * two in step. Every public change first checks that its items belong to this graph, then applies
 * the change through a private apply or attach method that publishes an item-changed event. While
 * undo is enabled, it records a ChangeUndoUnit whose undo and redo runnables call those same
 * private methods, so replaying a change records nothing new. Removals cascade: nodes take their
 * edges, labels and ports with them, and edges take their bends, labels and ports, with the ports
 * of nodes cleaned up once no edge uses them. A compound edit groups each cascade into one
 * undoable step.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.ILookup;
import com.syvoto.util.ListEnumerable;
import com.syvoto.yfiles.drawing.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.drawing.IEdgeIntersectionCalculator;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.drawing.InteriorLabelModel;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.drawing.SimplePortStyle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.DefaultCollectionModel;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.AbstractUndoUnit;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IContextLookup;
import com.syvoto.yfiles.support.IUndoSupport;
import com.syvoto.yfiles.support.IUndoUnit;
import com.syvoto.yfiles.support.UndoEngine;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

/**
 * The default implementation of {@link IGraph}. It holds the nodes, edges, ports, bends and labels
 * with their geometry, styles and tags in collection models, which raise the added, removed and
 * changed events. New items take their styles, sizes and placements from the node and edge
 * defaults. When the undo engine is enabled, every change is recorded in it.
 */
public class DefaultGraph implements IGraph
{
  /**
   * Each of these six models holds one kind of item. attach and detach add or remove an item in
   * its own model and in items, so contains can check items alone.
   */
  private final DefaultCollectionModel<INode> nodes = new DefaultCollectionModel<INode>();
  private final DefaultCollectionModel<IEdge> edges = new DefaultCollectionModel<IEdge>();
  private final DefaultCollectionModel<IPort> ports = new DefaultCollectionModel<IPort>();
  private final DefaultCollectionModel<IBend> bends = new DefaultCollectionModel<IBend>();
  private final DefaultCollectionModel<ILabel> nodeLabels = new DefaultCollectionModel<ILabel>();
  private final DefaultCollectionModel<ILabel> edgeLabels = new DefaultCollectionModel<ILabel>();
  /**
   * Holds every item of the five models above; it is updated right after them.
   */
  private final DefaultCollectionModel<IModelItem> items = new DefaultCollectionModel<IModelItem>();

  /**
   * Never null: the constructor sets both defaults, and the setters reject null. The node
   * defaults' port defaults are also used by createEdge between nodes and by the port clean-up
   * after edge removal.
   */
  private INodeDefaults nodeDefaults;
  private IEdgeDefaults edgeDefaults;

  /**
   * Null while no listener is registered; invalidateDisplays checks for that.
   */
  private EventHandler.Delegate displaysInvalidatedDelegate;

  /**
   * Null while undo is off. record, the lookup and UndoSupport.addUnit test for null, but
   * UndoSupport.beginEdit dereferences it directly, so beginEdit may only be called while undo is
   * enabled.
   */
  private UndoEngine undoEngine;
  private final IUndoSupport undoSupport = new UndoSupport();
  private boolean usingPortCandidateProviders;
  /**
   * Answered by the lookup for IMapperRegistry whether or not undo is enabled.
   */
  private final IMapperRegistry mapperRegistry = new MapperRegistry();

  /**
   * Shared by every graph in the process and created on first request. The synchronized getters
   * make sure only one instance of each is ever made.
   */
  private static DefaultBendLookup defaultBendLookup;
  private static DefaultNodeLookup defaultNodeLookup;
  /**
   * The grouping made for this graph, which the graph answers in its lookup.
   */
  private IGroupedGraph groupedGraph;

  /**
   * Gets the lookup that bends outside a graph, such as a {@link SimpleBend}, answer with by
   * default; it is made when it is first asked for.
   */
  public static synchronized DefaultBendLookup getDefaultBendLookup() {
    // The first call creates the lookup, and every later call returns that same instance.
    if (defaultBendLookup == null) {
      defaultBendLookup = new DefaultBendLookup();
    }
    return defaultBendLookup;
  }

  /**
   * Gets the lookup that nodes outside a graph, such as a {@link SimpleNode}, answer with by
   * default; it is made when it is first asked for.
   */
  public static synchronized DefaultNodeLookup getDefaultNodeLookup() {
    if (defaultNodeLookup == null) {
      defaultNodeLookup = new DefaultNodeLookup();
    }
    return defaultNodeLookup;
  }

  /**
   * Creates an empty graph. Nodes start as 30 by 30 rectangles with labels in their center and
   * ports at their center; edge labels sit centered on the middle of the edge.
   */
  public DefaultGraph() {
    // The default styles come from factories that the Dependencies singleton supplies.
    Dependencies dependencies = Dependencies.getInstance();
    // Node labels are centered in the node by default, while edge labels are centered on the
    // edge's middle.
    DefaultLabelDefaults nodeLabelDefaults = new DefaultLabelDefaults(dependencies.getSimpleLableStyleFactory().createSimpleLabelStyle(), InteriorLabelModel.CENTER);
    DefaultLabelDefaults edgeLabelDefaults = new DefaultLabelDefaults(dependencies.getSimpleLableStyleFactory().createSimpleLabelStyle(), NinePositionsEdgeLabelModel.CENTER_CENTERED);
    // Node defaults and edge defaults each get their own DefaultPortDefaults from
    // createPortDefaults, so changing the port defaults of one does not change the other.
    this.nodeDefaults = new DefaultNodeDefaults(dependencies.getShapeNodeStyleFactory().createShapeNodeStyle(), new SizeD(30, 30), nodeLabelDefaults, createPortDefaults());
    this.edgeDefaults = new DefaultEdgeDefaults(dependencies.getPolylineEdgeStyleFactory().createPolylineEdgeStyle(), edgeLabelDefaults, createPortDefaults());
  }

  /**
   * Ports are placed at the center of their node. Their paint is transparent, so that the ports
   * that edges between nodes are given stay out of sight.
   */
  private static DefaultPortDefaults createPortDefaults() {
    return new DefaultPortDefaults(new SimplePortStyle(Color.TRANSPARENT), NodeScaledPortLocationModel.NODE_CENTER_ANCHORED);
  }

  public final ICollectionModel<INode> getNodes() {return this.nodes;}

  public final ICollectionModel<IEdge> getEdges() {return this.edges;}

  public final ICollectionModel<IPort> getPorts() {return this.ports;}

  public final ICollectionModel<IBend> getBends() {return this.bends;}

  public final ICollectionModel<ILabel> getNodeLabels() {return this.nodeLabels;}

  public final ICollectionModel<ILabel> getEdgeLabels() {return this.edgeLabels;}

  public final ICollectionModel<IModelItem> getCollectionModel() {return this.items;}

  /**
   * A null item gives false rather than an exception. An item made by another graph is not in
   * items and also gives false.
   */
  public final boolean contains(IModelItem item) {
    return item != null && this.items.contains(item);
  }

  /**
   * Collects the edges at every port of the owner, whether the owner is a node or an edge, into a
   * new list. Later changes to the graph do not alter the result, and remove(INode) relies on that
   * while it removes the edges it is iterating.
   */
  public IListEnumerable<IEdge> edgesAt(IPortOwner owner, AdjacencyTypes types) {
    checkContains(owner, "owner");
    List<IEdge> result = new ArrayList<IEdge>();
    // A flag is true only when all bits of the constant are set in types. ALL or INCOMING sets
    // incoming, while OUTGOING alone leaves it false.
    boolean incoming = types.and(AdjacencyTypes.INCOMING).equals(AdjacencyTypes.INCOMING);
    boolean outgoing = types.and(AdjacencyTypes.OUTGOING).equals(AdjacencyTypes.OUTGOING);
    for (IPort port : owner.getPorts()) {
      // The cast holds because addPort is the only place ports of this graph are made, and it
      // always makes Port instances.
      for (Edge edge : ((Port) port).edges) {
        // A self loop at one port is listed once.
        if (((outgoing && edge.sourcePort == port) || (incoming && edge.targetPort == port)) && !result.contains(edge)) {
          // An edge from port A to port B of the same owner is met once at each port; the contains
          // check keeps the second one out. That check scans the list, so the cost grows with the
          // square of the edge count.
          result.add(edge);
        }
      }
    }
    return IListEnumerable.create(result);
  }

  public final INodeDefaults getNodeDefaults() {return this.nodeDefaults;}

  /**
   * A null value throws NullPointerException and leaves the current defaults in place.
   */
  public final void setNodeDefaults(INodeDefaults value) {
    if (value == null) {
      throw new NullPointerException("value");
    }
    this.nodeDefaults = value;
  }

  public final IEdgeDefaults getEdgeDefaults() {return this.edgeDefaults;}

  public final void setEdgeDefaults(IEdgeDefaults value) {
    if (value == null) {
      throw new NullPointerException("value");
    }
    this.edgeDefaults = value;
  }

  public final IMapperRegistry getMapperRegistry() {return this.mapperRegistry;}

  public final boolean isUsingPortCandidateProviders() {return this.usingPortCandidateProviders;}

  public final void setUsingPortCandidateProviders(boolean value) {this.usingPortCandidateProviders = value;}

  /**
   * Switches undo recording on or off; switching it off drops the recorded changes.
   */
  public final void setUndoEngineEnabled(boolean value) {
    // Enabling twice keeps the existing engine and its history. Disabling disposes the engine, so
    // re-enabling starts with an empty history.
    if (value && this.undoEngine == null) {
      this.undoEngine = new com.syvoto.yfiles.graph.UndoEngine();
    } else if (!value && this.undoEngine != null) {
      this.undoEngine.dispose();
      this.undoEngine = null;
    }
  }

  /**
   * Answers this graph for the types it implements, its mapper registry, and the undo engine and
   * undo support while undo is enabled.
   */
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // The undo types are answered only while undo is on. With undo off, a request for IUndoSupport
    // falls through to the instance check, which returns null because DefaultGraph does not
    // implement it.
    if (this.undoEngine != null) {
      if (type == UndoEngine.class || type == com.syvoto.yfiles.graph.UndoEngine.class) {
        return (TLookup) this.undoEngine;
      }
      if (type == IUndoSupport.class) {
        return (TLookup) this.undoSupport;
      }
    }
    if (type == IMapperRegistry.class) {
      return (TLookup) this.mapperRegistry;
    }
    // Until setGroupedGraph is called, a request for IGroupedGraph also falls through to the
    // instance check.
    if (type == IGroupedGraph.class && this.groupedGraph != null) {
      return (TLookup) this.groupedGraph;
    }
    // For example, IGraph.class returns this graph, while an unrelated type such as String.class
    // returns null.
    return type.isInstance(this) ? (TLookup) this : null;
  }

  /**
   * Sets the grouping made for this graph, which the graph then answers in its lookup.
   */
  final void setGroupedGraph(IGroupedGraph value) {
    this.groupedGraph = value;
  }

  /**
   * Listeners run synchronously with this graph as source. An AbstractGraphWrapper wrapping this
   * graph re-raises the event from here.
   */
  public void invalidateDisplays() {
    if (this.displaysInvalidatedDelegate != null) {
      this.displaysInvalidatedDelegate.onEvent(this, EventArgs.EMPTY);
    }
  }

  public final void addDisplaysInvalidatedListener(EventHandler listener) {
    this.displaysInvalidatedDelegate = AbstractDelegate.combine(this.displaysInvalidatedDelegate, EventHandler.Delegate.create(listener));
  }

  public final void removeDisplaysInvalidatedListener(EventHandler listener) {
    this.displaysInvalidatedDelegate = AbstractDelegate.remove(this.displaysInvalidatedDelegate, EventHandler.Delegate.create(listener));
  }

  // creation

  public INode createNode(RectD bounds, INodeStyle style, Object tag) {
    // Bounds and style are required, but the tag may be null. The node copies the bounds values
    // into its own MutableRectangle, so later changes to the node never touch the caller's RectD.
    checkNotNull(bounds, "bounds");
    checkNotNull(style, "style");
    final Node node = new Node(this, bounds, style);
    node.setTag(tag);
    attach(node);
    // Undo detaches and redo re-attaches the very same node object, so its identity, tag and style
    // survive an undo and redo.
    record("CreateNode", new Runnable() {
      public void run() {detach(node);}
    }, new Runnable() {
      public void run() {attach(node);}
    });
    return node;
  }

  /**
   * Makes two new ports from the node defaults' port defaults, with null tags, then connects them
   * with the port overload. The compound edit groups the two AddPort units and the CreateEdge
   * unit, so one undo removes the edge and both ports.
   */
  public IEdge createEdge(INode sourceNode, INode targetNode, IEdgeStyle style, Object tag) {
    checkContains(sourceNode, "sourceNode");
    checkContains(targetNode, "targetNode");
    checkNotNull(style, "style");
    // The edit is null when undo is off. The finally block ends the edit even when a check in the
    // nested calls throws.
    ICompoundEdit edit = this.undoEngine != null ? this.undoEngine.beginCompoundEdit("CreateEdge", "CreateEdge") : null;
    try {
      IPortDefaults portDefaults = this.nodeDefaults.getPorts();
      IPort sourcePort = addPort(sourceNode, portDefaults.getLocationModelParameter(), portDefaults.getStyleInstance(), null);
      IPort targetPort = addPort(targetNode, portDefaults.getLocationModelParameter(), portDefaults.getStyleInstance(), null);
      return createEdge(sourcePort, targetPort, style, tag);
    } finally {
      if (edit != null) {
        edit.end();
      }
    }
  }

  public IEdge createEdge(IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag) {
    checkContains(sourcePort, "sourcePort");
    checkContains(targetPort, "targetPort");
    checkNotNull(style, "style");
    // The casts hold because checkContains has already accepted both ports as items of this graph.
    // The new edge is linked into the ports' edge lists by attach, not by its constructor.
    final Edge edge = new Edge(this, (Port) sourcePort, (Port) targetPort, style);
    edge.setTag(tag);
    attach(edge);
    record("CreateEdge", new Runnable() {
      public void run() {detach(edge);}
    }, new Runnable() {
      public void run() {attach(edge);}
    });
    return edge;
  }

  /**
   * The owner may be a node or an edge. The supports check runs before the port is made, so a
   * refused parameter leaves the graph unchanged.
   */
  public IPort addPort(IPortOwner owner, IPortLocationModelParameter parameter, IPortStyle style, Object tag) {
    checkContains(owner, "owner");
    checkNotNull(parameter, "parameter");
    checkNotNull(style, "style");
    if (!parameter.supports(owner)) {
      throw new IllegalArgumentException("The parameter does not support the owner.");
    }
    final Port port = new Port(this, owner, parameter, style);
    port.setTag(tag);
    attach(port);
    record("AddPort", new Runnable() {
      public void run() {detach(port);}
    }, new Runnable() {
      public void run() {attach(port);}
    });
    return port;
  }

  public IBend addBend(IEdge edge, int index, PointD location) {
    checkContains(edge, "edge");
    checkNotNull(location, "location");
    final Edge owner = (Edge) edge;
    // Valid indexes run from -1 to the bend count. With two bends, 0, 1 and 2 insert at that
    // place, -1 appends at 2, and 3 throws.
    if (index < -1 || index > owner.bendList.size()) {
      throw new IndexOutOfBoundsException("index");
    }
    final Bend bend = new Bend(this, owner, location);
    // The resolved position is kept so that redo reinserts the bend at the same place, even when
    // -1 was passed.
    final int position = index == -1 ? owner.bendList.size() : index;
    attach(bend, position);
    record("AddBend", new Runnable() {
      public void run() {detach(bend);}
    }, new Runnable() {
      public void run() {attach(bend, position);}
    });
    return bend;
  }

  public ILabel addLabel(ILabeledItem item, ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
    checkContains(item, "item");
    checkNotNull(parameter, "parameter");
    checkNotNull(style, "style");
    checkNotNull(text, "text");
    // The label is built before the supports check because the check takes the label itself. A
    // refused parameter throws before attach, so the graph stays unchanged.
    final Label label = new Label(this, item, parameter, style, text);
    label.setTag(tag);
    if (!parameter.supports(label)) {
      throw new IllegalArgumentException("The parameter does not support the label.");
    }
    // A null preferred size means measure the label with its style's renderer. This needs the
    // fully built label, so it happens after construction.
    label.preferredSize = preferredSize != null ? preferredSize : computePreferredSize(label);
    attach(label);
    record("AddLabel", new Runnable() {
      public void run() {detach(label);}
    }, new Runnable() {
      public void run() {attach(label);}
    });
    return label;
  }

  // removal

  public void remove(INode node) {
    // Removes the node's edges first, then its labels and ports, then the node, all inside one
    // compound edit so that one undo restores everything.
    checkContains(node, "node");
    ICompoundEdit edit = this.undoEngine != null ? this.undoEngine.beginCompoundEdit("RemoveNode", "RemoveNode") : null;
    try {
      for (IEdge edge : edgesAt(node, AdjacencyTypes.ALL)) {
        // An earlier removal may already have taken this edge. For example, removing edge E1
        // removes the ports on E1, and with them an edge E2 that ends there, so E2 is skipped when
        // the loop reaches it.
        if (contains(edge)) {
          remove(edge);
        }
      }
      // By now clean-up may have removed some of the node's ports along with their last edge;
      // removeLabelsAndPorts skips those.
      removeLabelsAndPorts((Node) node, ((Node) node).labelList, ((Node) node).portList);
      final Node removed = (Node) node;
      detach(removed);
      // This unit is recorded after those of the edges, labels and ports, so it comes last within
      // the compound edit.
      record("RemoveNode", new Runnable() {
        public void run() {attach(removed);}
      }, new Runnable() {
        public void run() {detach(removed);}
      });
    } finally {
      if (edit != null) {
        edit.end();
      }
    }
  }

  public void remove(IEdge edge) {
    checkContains(edge, "edge");
    final Edge removed = (Edge) edge;
    ICompoundEdit edit = this.undoEngine != null ? this.undoEngine.beginCompoundEdit("RemoveEdge", "RemoveEdge") : null;
    try {
      // The loop works on a copy because remove(IBend) takes each bend out of bendList while the
      // loop is running.
      for (Bend bend : new ArrayList<Bend>(removed.bendList)) {
        remove(bend);
      }
      // Edges that end at ports of this edge go first, with those ports.
      removeLabelsAndPorts(removed, removed.labelList, removed.portList);
      // The edge is detached only after its own ports are gone, since removing those ports first
      // removes the edges that end at them.
      detach(removed);
      record("RemoveEdge", new Runnable() {
        public void run() {attach(removed);}
      }, new Runnable() {
        public void run() {detach(removed);}
      });
      // Clean-up runs after the edge is detached, so the port's edge list no longer counts this
      // edge. For a self loop whose two ends share one port, that port is checked only once.
      cleanUp(removed.sourcePort);
      if (removed.targetPort != removed.sourcePort) {
        cleanUp(removed.targetPort);
      }
    } finally {
      if (edit != null) {
        edit.end();
      }
    }
  }

  /**
   * Removes a port of a node that no edge uses any more, if the port defaults ask for it.
   */
  private void cleanUp(Port port) {
    // Only ports owned by a node are cleaned up, and only when they have no edges and the node
    // defaults' port defaults allow it, which they do from the start. For example, removing the
    // only edge between two nodes made by createEdge(INode, INode) removes both of its ports too.
    // The contains check skips a port that is already gone.
    if (contains(port) && port.edges.isEmpty() && port.owner instanceof INode && this.nodeDefaults.getPorts().isAutoCleanupEnabled()) {
      remove(port);
    }
  }

  public void remove(IPort port) {
    checkContains(port, "port");
    final Port removed = (Port) port;
    ICompoundEdit edit = this.undoEngine != null ? this.undoEngine.beginCompoundEdit("RemovePort", "RemovePort") : null;
    try {
      // The loop works on a copy because removing an edge detaches it from this port's edge list.
      // Removing the last edge may clean this port up through a nested remove(IPort).
      for (Edge edge : new ArrayList<Edge>(removed.edges)) {
        // An edge can already be gone when an earlier edge in the copy took it along through the
        // ports on that edge.
        if (contains(edge)) {
          remove(edge);
        }
      }
      // Removing the last edge may already have cleaned the port up.
      if (contains(removed)) {
        detach(removed);
        record("RemovePort", new Runnable() {
          public void run() {attach(removed);}
        }, new Runnable() {
          public void run() {detach(removed);}
        });
      }
    } finally {
      if (edit != null) {
        edit.end();
      }
    }
  }

  public void remove(IBend bend) {
    checkContains(bend, "bend");
    final Bend removed = (Bend) bend;
    // The index is taken before detach so that undo reinserts the bend at its old place. With
    // bends b0, b1, b2, removing b1 records 1, and undo puts it back between b0 and b2.
    final int index = removed.owner.bendList.indexOf(removed);
    detach(removed);
    record("RemoveBend", new Runnable() {
      public void run() {attach(removed, index);}
    }, new Runnable() {
      public void run() {detach(removed);}
    });
  }

  /**
   * Labels have nothing hanging off them, so removing one needs no compound edit.
   */
  public void remove(ILabel label) {
    checkContains(label, "label");
    final Label removed = (Label) label;
    detach(removed);
    record("RemoveLabel", new Runnable() {
      public void run() {attach(removed);}
    }, new Runnable() {
      public void run() {detach(removed);}
    });
  }

  private void removeLabelsAndPorts(IModelItem owner, List<Label> labels, List<Port> ports) {
    // Both loops work on copies because each removal takes the item out of the owner's list.
    // Labels are removed before ports.
    for (Label label : new ArrayList<Label>(labels)) {
      remove(label);
    }
    for (Port port : new ArrayList<Port>(ports)) {
      // Removing one port can clean up another port of the same owner. For example, an edge from
      // port P to port Q of the same node is removed with P, which cleans up Q, so Q is skipped
      // here.
      if (contains(port)) {
        remove(port);
      }
    }
  }

  // changes

  public void setStyle(final INode node, INodeStyle style) {
    checkContains(node, "node");
    checkNotNull(style, "style");
    // The old style is captured before the new one is applied, so undo restores it and redo
    // reapplies the new one. Setting the same style again still records a unit and publishes a
    // change.
    final INodeStyle oldStyle = node.getStyle();
    final INodeStyle newStyle = style;
    applyNodeStyle((Node) node, newStyle);
    record("SetStyle", new Runnable() {
      public void run() {applyNodeStyle((Node) node, oldStyle);}
    }, new Runnable() {
      public void run() {applyNodeStyle((Node) node, newStyle);}
    });
  }

  /**
   * The apply methods write the field and publish the change but record nothing. That is why undo
   * and redo can call them without adding units of their own.
   */
  private void applyNodeStyle(Node node, INodeStyle style) {
    node.style = style;
    changed(this.nodes, node);
  }

  public void setStyle(final IEdge edge, IEdgeStyle style) {
    checkContains(edge, "edge");
    checkNotNull(style, "style");
    final IEdgeStyle oldStyle = edge.getStyle();
    final IEdgeStyle newStyle = style;
    applyEdgeStyle((Edge) edge, newStyle);
    record("SetStyle", new Runnable() {
      public void run() {applyEdgeStyle((Edge) edge, oldStyle);}
    }, new Runnable() {
      public void run() {applyEdgeStyle((Edge) edge, newStyle);}
    });
  }

  private void applyEdgeStyle(Edge edge, IEdgeStyle style) {
    edge.style = style;
    changed(this.edges, edge);
  }

  public void setStyle(final IPort port, IPortStyle style) {
    checkContains(port, "port");
    checkNotNull(style, "style");
    final IPortStyle oldStyle = port.getStyle();
    final IPortStyle newStyle = style;
    applyPortStyle((Port) port, newStyle);
    record("SetStyle", new Runnable() {
      public void run() {applyPortStyle((Port) port, oldStyle);}
    }, new Runnable() {
      public void run() {applyPortStyle((Port) port, newStyle);}
    });
  }

  private void applyPortStyle(Port port, IPortStyle style) {
    port.style = style;
    changed(this.ports, port);
  }

  public void setStyle(final ILabel label, ILabelStyle style) {
    checkContains(label, "label");
    checkNotNull(style, "style");
    final ILabelStyle oldStyle = label.getStyle();
    final ILabelStyle newStyle = style;
    applyLabelStyle((Label) label, newStyle);
    record("SetStyle", new Runnable() {
      public void run() {applyLabelStyle((Label) label, oldStyle);}
    }, new Runnable() {
      public void run() {applyLabelStyle((Label) label, newStyle);}
    });
  }

  private void applyLabelStyle(Label label, ILabelStyle style) {
    label.style = style;
    // The label is reported through the node-label or edge-label model, depending on its owner.
    changed(labelModel(label), label);
  }

  public void setBounds(final INode node, RectD bounds) {
    checkContains(node, "node");
    checkNotNull(bounds, "bounds");
    // The old bounds are copied into a new RectD because the node's rectangle is changed in place.
    // Keeping a reference to it would make undo restore the new bounds.
    final RectD oldBounds = new RectD(node.getLayout().getX(), node.getLayout().getY(), node.getLayout().getWidth(), node.getLayout().getHeight());
    final RectD newBounds = bounds;
    applyBounds((Node) node, newBounds);
    record("SetBounds", new Runnable() {
      public void run() {applyBounds((Node) node, oldBounds);}
    }, new Runnable() {
      public void run() {applyBounds((Node) node, newBounds);}
    });
  }

  private void applyBounds(Node node, RectD bounds) {
    // The rectangle is reshaped in place, so anyone holding the IRectangle from getLayout sees the
    // new values.
    node.layout.reshape(bounds.x, bounds.y, bounds.width, bounds.height);
    changed(this.nodes, node);
  }

  public void setLocation(final IBend bend, PointD location) {
    checkContains(bend, "bend");
    checkNotNull(location, "location");
    // The location is copied for the same reason as the node bounds: applyLocation moves the
    // MutablePoint in place.
    final PointD oldLocation = new PointD(bend.getLocation().getX(), bend.getLocation().getY());
    final PointD newLocation = location;
    applyLocation((Bend) bend, newLocation);
    record("SetLocation", new Runnable() {
      public void run() {applyLocation((Bend) bend, oldLocation);}
    }, new Runnable() {
      public void run() {applyLocation((Bend) bend, newLocation);}
    });
  }

  private void applyLocation(Bend bend, PointD location) {
    bend.location.relocate(location);
    changed(this.bends, bend);
  }

  public void setLabelText(final ILabel label, String text) {
    checkContains(label, "label");
    checkNotNull(text, "text");
    final String oldText = label.getText();
    final String newText = text;
    applyText((Label) label, newText);
    record("SetLabelText", new Runnable() {
      public void run() {applyText((Label) label, oldText);}
    }, new Runnable() {
      public void run() {applyText((Label) label, newText);}
    });
    // The label defaults are chosen by the owner: an edge's labels use the edge defaults, and
    // anything else uses the node defaults. When auto-adjusting is on, setPreferredSize records a
    // second unit after the text unit. The DefaultLabelDefaults built by this graph leave the flag
    // false, since that class has no setter for it.
    ILabelDefaults defaults = label.getOwner() instanceof IEdge ? this.edgeDefaults.getLabels() : this.nodeDefaults.getLabels();
    if (defaults.isAutoAdjustingPreferredSizeEnabled()) {
      setPreferredSize(label, computePreferredSize((Label) label));
    }
  }

  private void applyText(Label label, String text) {
    label.text = text;
    changed(labelModel(label), label);
  }

  public void setLabelModelParameter(final ILabel label, ILabelModelParameter parameter) {
    checkContains(label, "label");
    checkNotNull(parameter, "parameter");
    // The supports check runs before anything is captured or applied, so a refused parameter
    // changes nothing and records nothing.
    if (!parameter.supports(label)) {
      throw new IllegalArgumentException("The parameter does not support the label.");
    }
    final ILabelModelParameter oldParameter = label.getLabelModelParameter();
    final ILabelModelParameter newParameter = parameter;
    applyLabelParameter((Label) label, newParameter);
    record("SetLabelModelParameter", new Runnable() {
      public void run() {applyLabelParameter((Label) label, oldParameter);}
    }, new Runnable() {
      public void run() {applyLabelParameter((Label) label, newParameter);}
    });
  }

  private void applyLabelParameter(Label label, ILabelModelParameter parameter) {
    label.parameter = parameter;
    changed(labelModel(label), label);
  }

  public void setPreferredSize(final ILabel label, SizeD preferredSize) {
    checkContains(label, "label");
    // Unlike addLabel, where null means measure the label, null is rejected here.
    checkNotNull(preferredSize, "preferredSize");
    final SizeD oldSize = label.getPreferredSize();
    final SizeD newSize = preferredSize;
    applyPreferredSize((Label) label, newSize);
    record("SetPreferredSize", new Runnable() {
      public void run() {applyPreferredSize((Label) label, oldSize);}
    }, new Runnable() {
      public void run() {applyPreferredSize((Label) label, newSize);}
    });
  }

  private void applyPreferredSize(Label label, SizeD size) {
    label.preferredSize = size;
    changed(labelModel(label), label);
  }

  public void setLocationModelParameter(final IPort port, IPortLocationModelParameter parameter) {
    checkContains(port, "port");
    checkNotNull(parameter, "parameter");
    // This is the same check addPort makes: the parameter must support the port's owner, not the
    // port itself.
    if (!parameter.supports(port.getOwner())) {
      throw new IllegalArgumentException("The parameter does not support the owner of the port.");
    }
    final IPortLocationModelParameter oldParameter = port.getLocationModelParameter();
    final IPortLocationModelParameter newParameter = parameter;
    applyPortParameter((Port) port, newParameter);
    record("SetLocationModelParameter", new Runnable() {
      public void run() {applyPortParameter((Port) port, oldParameter);}
    }, new Runnable() {
      public void run() {applyPortParameter((Port) port, newParameter);}
    });
  }

  private void applyPortParameter(Port port, IPortLocationModelParameter parameter) {
    port.parameter = parameter;
    changed(this.ports, port);
  }

  /**
   * The new ports may belong to any owner in this graph. The ports the edge leaves are not cleaned
   * up here, even when no edge uses them any more.
   */
  public void setPorts(final IEdge edge, IPort sourcePort, IPort targetPort) {
    checkContains(edge, "edge");
    checkContains(sourcePort, "sourcePort");
    checkContains(targetPort, "targetPort");
    final Edge changedEdge = (Edge) edge;
    final Port oldSource = changedEdge.sourcePort;
    final Port oldTarget = changedEdge.targetPort;
    final Port newSource = (Port) sourcePort;
    final Port newTarget = (Port) targetPort;
    applyPorts(changedEdge, newSource, newTarget);
    record("SetPorts", new Runnable() {
      public void run() {applyPorts(changedEdge, oldSource, oldTarget);}
    }, new Runnable() {
      public void run() {applyPorts(changedEdge, newSource, newTarget);}
    });
  }

  private void applyPorts(Edge edge, Port sourcePort, Port targetPort) {
    // For a self loop, the old source and target are one port, so the second remove finds nothing
    // and does nothing.
    edge.sourcePort.edges.remove(edge);
    edge.targetPort.edges.remove(edge);
    edge.sourcePort = sourcePort;
    edge.targetPort = targetPort;
    sourcePort.edges.add(edge);
    // A new self loop is added once to its single port, which keeps the rule that a port lists
    // each edge once.
    if (targetPort != sourcePort) {
      targetPort.edges.add(edge);
    }
    changed(this.edges, edge);
  }

  // the item stores

  private void attach(Node node) {
    // Every attach and detach updates the kind's own model and items together, which keeps
    // contains and the kind models in agreement.
    this.nodes.add(node);
    this.items.add(node);
  }

  private void detach(Node node) {
    this.nodes.remove(node);
    this.items.remove(node);
  }

  private void attach(Edge edge) {
    // The edge is linked into its ports' lists first, so edgesAt and port removal find it. A self
    // loop at one port is added only once.
    edge.sourcePort.edges.add(edge);
    if (edge.targetPort != edge.sourcePort) {
      edge.targetPort.edges.add(edge);
    }
    this.edges.add(edge);
    this.items.add(edge);
  }

  private void detach(Edge edge) {
    edge.sourcePort.edges.remove(edge);
    edge.targetPort.edges.remove(edge);
    this.edges.remove(edge);
    this.items.remove(edge);
  }

  private void attach(Port port) {
    // The port goes into its owner's list, which is what the owner's getPorts returns.
    portList(port.owner).add(port);
    this.ports.add(port);
    this.items.add(port);
  }

  private void detach(Port port) {
    portList(port.owner).remove(port);
    this.ports.remove(port);
    this.items.remove(port);
  }

  private void attach(Bend bend, int index) {
    // The index must lie between 0 and the current bend count, or List.add throws
    // IndexOutOfBoundsException.
    bend.owner.bendList.add(index, bend);
    this.bends.add(bend);
    this.items.add(bend);
  }

  private void detach(Bend bend) {
    bend.owner.bendList.remove(bend);
    this.bends.remove(bend);
    this.items.remove(bend);
  }

  private void attach(Label label) {
    labelList(label.owner).add(label);
    labelModel(label).add(label);
    this.items.add(label);
  }

  private void detach(Label label) {
    labelList(label.owner).remove(label);
    labelModel(label).remove(label);
    this.items.remove(label);
  }

  private static List<Port> portList(IPortOwner owner) {
    // An owner that is neither a Node nor an Edge fails with ClassCastException. Every owner
    // accepted by checkContains is one of these two.
    return owner instanceof Node ? ((Node) owner).portList : ((Edge) owner).portList;
  }

  private static List<Label> labelList(ILabeledItem owner) {
    return owner instanceof Node ? ((Node) owner).labelList : ((Edge) owner).labelList;
  }

  private DefaultCollectionModel<ILabel> labelModel(Label label) {
    return label.owner instanceof IEdge ? this.edgeLabels : this.nodeLabels;
  }

  /**
   * Reports the change of an item through its own model and the model of all items.
   */
  private <T extends IModelItem> void changed(DefaultCollectionModel<T> model, T item) {
    // The event is published twice: once in the item's kind model, for listeners of that kind, and
    // once in items, for listeners of all items.
    model.publishItemChanged(item);
    this.items.publishItemChanged(item);
  }

  private static SizeD computePreferredSize(Label label) {
    // Measuring depends on the label's style renderer, so the style must already be set on the
    // label.
    return label.style.getRenderer().getPreferredSize(label, label.style);
  }

  /**
   * A null item throws NullPointerException with the name. An item of another graph throws
   * IllegalArgumentException, for example "The sourcePort does not belong to this graph."
   */
  private void checkContains(IModelItem item, String name) {
    if (item == null) {
      throw new NullPointerException(name);
    }
    if (!contains(item)) {
      throw new IllegalArgumentException("The " + name + " does not belong to this graph.");
    }
  }

  private static void checkNotNull(Object value, String name) {
    if (value == null) {
      throw new NullPointerException(name);
    }
  }

  // undo

  /**
   * Records a change in the undo engine, if undo is enabled.
   */
  private void record(String name, Runnable undo, Runnable redo) {
    // With undo off, the two runnables are simply dropped; the change itself has already been
    // applied.
    if (this.undoEngine != null) {
      this.undoEngine.addUnit(new ChangeUndoUnit(name, undo, redo));
    }
  }

  /**
   * Undo and redo are carried out by the two runnables, and both directions share one name.
   */
  private static final class ChangeUndoUnit extends AbstractUndoUnit
  {
    private final Runnable undo;
    private final Runnable redo;

    ChangeUndoUnit(String name, Runnable undo, Runnable redo) {
      super(name);
      this.undo = undo;
      this.redo = redo;
    }

    protected void undoImpl() {
      this.undo.run();
    }

    protected void redoImpl() {
      this.redo.run();
    }
  }

  /**
   * Hands units and edits to the undo engine. An edit for given items also records their geometry
   * at its begin and end, so that undo and redo restore it even where it changed without going
   * through this graph.
   */
  private final class UndoSupport implements IUndoSupport
  {
    public void addUnit(IUndoUnit unit) {
      // With undo off, the unit is disposed at once instead of being kept.
      if (undoEngine != null) {
        undoEngine.addUnit(unit);
      } else {
        unit.dispose();
      }
    }

    public ICompoundEdit beginEdit(String undoName, String redoName) {
      return undoEngine.beginCompoundEdit(undoName, redoName);
    }

    /**
     * Captures the geometry of the given items now, and again when the edit ends, so undo and redo
     * restore it even where it changed without going through this graph. Repeated items keep one
     * entry, and LinkedHashMap keeps them in first-seen order.
     */
    public ICompoundEdit beginEdit(final String undoName, final String redoName, Iterable<? extends IModelItem> items) {
      final ICompoundEdit edit = undoEngine.beginCompoundEdit(undoName, redoName);
      final Map<IModelItem, Object> before = new LinkedHashMap<IModelItem, Object>();
      for (IModelItem item : items) {
        before.put(item, getState(item));
      }
      return new ICompoundEdit() {
        public void end() {
          final Map<IModelItem, Object> after = new LinkedHashMap<IModelItem, Object>();
          // The after state is read for exactly the items captured at the start. Items passed
          // later are not included.
          for (IModelItem item : before.keySet()) {
            after.put(item, getState(item));
          }
          // The unit is added before the inner edit ends, so it becomes part of that compound
          // edit. cancel adds no such unit.
          undoEngine.addUnit(new ChangeUndoUnit(undoName, new Runnable() {
            public void run() {setStates(before);}
          }, new Runnable() {
            public void run() {setStates(after);}
          }));
          edit.end();
        }

        public void cancel() {
          edit.cancel();
        }

        public void dispose() {
          edit.dispose();
        }
      };
    }
  }

  /**
   * Nodes and bends are copied into fresh values because their geometry is changed in place. Ports
   * and labels keep a reference to their current parameter, since a change replaces the parameter.
   * Edges and anything else give null, and setStates matches no branch for them.
   */
  private Object getState(IModelItem item) {
    if (item instanceof Node) {
      IRectangle layout = ((Node) item).layout;
      return new RectD(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
    }
    if (item instanceof Bend) {
      return new PointD(((Bend) item).location.getX(), ((Bend) item).location.getY());
    }
    if (item instanceof Port) {
      return ((Port) item).parameter;
    }
    if (item instanceof Label) {
      return ((Label) item).parameter;
    }
    return null;
  }

  private void setStates(Map<IModelItem, Object> states) {
    for (Map.Entry<IModelItem, Object> entry : states.entrySet()) {
      IModelItem item = entry.getKey();
      // An item removed after its state was captured is skipped rather than changed.
      if (!contains(item)) {
        continue;
      }
      if (item instanceof Node) {
        // These apply methods publish changes but record nothing, so restoring the captured states
        // adds no new units.
        applyBounds((Node) item, (RectD) entry.getValue());
      } else if (item instanceof Bend) {
        applyLocation((Bend) item, (PointD) entry.getValue());
      } else if (item instanceof Port) {
        applyPortParameter((Port) item, (IPortLocationModelParameter) entry.getValue());
      } else if (item instanceof Label) {
        applyLabelParameter((Label) item, (ILabelModelParameter) entry.getValue());
      }
    }
  }

  // the items

  /**
   * Common base of the items; an item knows the graph it was created by.
   */
  private abstract static class GraphItem extends AbstractLabeledItem
  {
    final DefaultGraph graph;

    GraphItem(DefaultGraph graph, List<ILabel> labels) {
      super(new ListEnumerable<ILabel>(labels));
      this.graph = graph;
    }

    /**
     * Gets the context lookup of the item's style, if it has one.
     */
    abstract ILookup getStyleContext();

    /**
     * Asks the style of the item first, then answers the item itself for the types it implements.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      // The style's context is asked first, so a style can override any answer. A null context is
      // skipped.
      ILookup context = getStyleContext();
      Object result = context != null ? context.lookup(type) : null;
      if (result != null) {
        return (TLookup) result;
      }
      return type.isInstance(this) ? (TLookup) this : null;
    }
  }

  private static final class Node extends GraphItem implements INode, LinkedGraphStructure.LinkedNode
  {
    final MutableRectangle layout;
    INodeStyle style;
    final List<Port> portList = new ArrayList<Port>();
    final List<Label> labelList;
    /**
     * Each node has its own DefaultNodeLookup, not the shared static one, because its next lookup
     * refers to this node.
     */
    private final DefaultNodeLookup defaultLookup = new DefaultNodeLookup();

    Node(DefaultGraph graph, RectD bounds, INodeStyle style) {
      this(graph, bounds, style, new ArrayList<Label>());
    }

    @SuppressWarnings("unchecked")
    private Node(DefaultGraph graph, RectD bounds, INodeStyle style, List<Label> labelList) {
      super(graph, (List<ILabel>) (List<?>) labelList);
      this.labelList = labelList;
      // The bounds values are copied into a rectangle owned by the node, which applyBounds later
      // reshapes in place.
      this.layout = new MutableRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
      this.style = style;
      this.defaultLookup.setNext(new IContextLookup() {
        public Object lookup(Object subject, Class type) {
          // The IReshapeable handed out reshapes through graph.setBounds, so each reshape records
          // undo and publishes a change. After the node is removed, that call throws
          // IllegalArgumentException.
          if (type == IReshapeable.class) {
            return new IReshapeable() {
              public void reshape(double x, double y, double width, double height) {
                Node.this.graph.setBounds(Node.this, new RectD(x, y, width, height));
              }
            };
          }
          // Anything the default lookup leaves open is answered by the node itself when it has
          // that type, and otherwise with null.
          return type.isInstance(Node.this) ? Node.this : null;
        }
      });
    }

    public IRectangle getLayout() {return this.layout;}

    /**
     * This goes through graph.setBounds, so it has the same containment check and undo recording
     * as any other bounds change.
     */
    public void setLayout(double x, double y, double width, double height) {
      this.graph.setBounds(this, new RectD(x, y, width, height));
    }

    public INodeStyle getStyle() {return this.style;}

    @SuppressWarnings("unchecked")
    public com.syvoto.util.IListEnumerable<IPort> getPorts() {return new ListEnumerable<IPort>((List<IPort>) (List<?>) this.portList);}

    ILookup getStyleContext() {return this.style.getRenderer().getContext(this, this.style);}

    /**
     * Asks the {@link DefaultNodeLookup}, which asks the style first and offers the handlers,
     * installers and providers that nodes have by default; what it leaves open is answered as for
     * every item, and the layout is reshaped through the graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      return (TLookup) this.defaultLookup.lookup(this, type);
    }


    @Override
    public String toString() {
      return "Node [" + this.layout.getX() + ", " + this.layout.getY() + ", " + this.layout.getWidth() + ", " + this.layout.getHeight() + "]";
    }
  }

  private static final class Edge extends GraphItem implements IEdge
  {
    /**
     * The two ports are not final because applyPorts reconnects the edge in place.
     */
    Port sourcePort;
    Port targetPort;
    IEdgeStyle style;
    /**
     * The bends are kept in path order from source to target. Bend indexes in addBend and
     * remove(IBend) are positions in this list.
     */
    final List<Bend> bendList = new ArrayList<Bend>();
    /**
     * Ports can be placed on an edge too, and other edges can end at them. Removing the edge
     * removes these ports.
     */
    final List<Port> portList = new ArrayList<Port>();
    final List<Label> labelList;

    Edge(DefaultGraph graph, Port sourcePort, Port targetPort, IEdgeStyle style) {
      this(graph, sourcePort, targetPort, style, new ArrayList<Label>());
    }

    @SuppressWarnings("unchecked")
    private Edge(DefaultGraph graph, Port sourcePort, Port targetPort, IEdgeStyle style, List<Label> labelList) {
      super(graph, (List<ILabel>) (List<?>) labelList);
      this.labelList = labelList;
      this.sourcePort = sourcePort;
      this.targetPort = targetPort;
      this.style = style;
    }

    public IPort getSourcePort() {return this.sourcePort;}

    public IPort getTargetPort() {return this.targetPort;}

    @SuppressWarnings("unchecked")
    public com.syvoto.util.IListEnumerable<IBend> getBends() {return new ListEnumerable<IBend>((List<IBend>) (List<?>) this.bendList);}

    public IEdgeStyle getStyle() {return this.style;}

    @SuppressWarnings("unchecked")
    public com.syvoto.util.IListEnumerable<IPort> getPorts() {return new ListEnumerable<IPort>((List<IPort>) (List<?>) this.portList);}

    ILookup getStyleContext() {return this.style.getRenderer().getContext(this, this.style);}

    @Override
    public String toString() {
      return "Edge [" + this.sourcePort.owner + " -> " + this.targetPort.owner + "]";
    }
  }

  private static final class Port extends AbstractModelItem implements IPort
  {
    final DefaultGraph graph;
    final IPortOwner owner;
    IPortLocationModelParameter parameter;
    IPortStyle style;
    /**
     * The edges that start or end at this port.
     */
    final List<Edge> edges = new ArrayList<Edge>();
    /**
     * Computes the location from the current parameter on every read.
     */
    private final IPoint location = new IPoint() {
      // The location is computed from the current parameter on each read, so it follows the owner
      // without being stored. Reading x and y therefore asks the model twice.
      public double getX() {return parameter.getModel().getLocation(Port.this, parameter).x;}

      public double getY() {return parameter.getModel().getLocation(Port.this, parameter).y;}
    };

    Port(DefaultGraph graph, IPortOwner owner, IPortLocationModelParameter parameter, IPortStyle style) {
      this.graph = graph;
      this.owner = owner;
      this.parameter = parameter;
      this.style = style;
    }

    public IPortOwner getOwner() {return this.owner;}

    public IPortStyle getStyle() {return this.style;}

    public IPortLocationModelParameter getLocationModelParameter() {return this.parameter;}

    public IPoint getLocation() {return this.location;}

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      Object result = this.style.getRenderer().getContext(this, this.style).lookup(type);
      if (result != null) {
        return (TLookup) result;
      }
      // Edge paths are cropped where they meet the outline of the port's owner.
      if (type == IEdgeIntersectionCalculator.class) {
        // The default calculator is offered only when the style's context returns nothing for this
        // type.
        return (TLookup) DefaultEdgeIntersectionCalculator.INSTANCE;
      }
      return type.isInstance(this) ? (TLookup) this : null;
    }
  }

  private static final class Bend extends AbstractModelItem implements IBend
  {
    final DefaultGraph graph;
    final Edge owner;
    /**
     * The bend keeps its own MutablePoint with the given coordinates, which applyLocation moves in
     * place.
     */
    final MutablePoint location;

    Bend(DefaultGraph graph, Edge owner, PointD location) {
      this.graph = graph;
      this.owner = owner;
      this.location = new MutablePoint(location.x, location.y);
    }

    public IEdge getOwner() {return this.owner;}

    public IPoint getLocation() {return this.location;}
  }

  private static final class Label extends AbstractModelItem implements ILabel
  {
    final DefaultGraph graph;
    final ILabeledItem owner;
    ILabelModelParameter parameter;
    ILabelStyle style;
    String text;
    /**
     * Empty until the label is measured, so that its style can place it while measuring it.
     */
    SizeD preferredSize = new SizeD();

    Label(DefaultGraph graph, ILabeledItem owner, ILabelModelParameter parameter, ILabelStyle style, String text) {
      this.graph = graph;
      this.owner = owner;
      this.parameter = parameter;
      this.style = style;
      this.text = text;
    }

    public ILabeledItem getOwner() {return this.owner;}

    public String getText() {return this.text;}

    public ILabelStyle getStyle() {return this.style;}

    public ILabelModelParameter getLabelModelParameter() {return this.parameter;}

    public SizeD getPreferredSize() {return this.preferredSize;}

    /**
     * The geometry is computed anew from the parameter on each call, so it tracks the owner's
     * current position.
     */
    public IOrientedRectangle getLayout() {return this.parameter.getModel().getGeometry(this.parameter, this);}

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      Object result = this.style.getRenderer().getContext(this, this.style).lookup(type);
      if (result != null) {
        return (TLookup) result;
      }
      return type.isInstance(this) ? (TLookup) this : null;
    }

    @Override
    public String toString() {
      return "Label [" + this.text + "]";
    }
  }

  // the defaults

  /**
   * Label defaults: a style that is shared unless sharing is switched off, and a parameter.
   */
  public static class DefaultLabelDefaults implements ILabelDefaults
  {
    private ILabelStyle style;
    /**
     * Sharing starts on, so every label gets the same style instance until it is switched off.
     * After that, each call returns a fresh clone.
     */
    private boolean styleInstanceSharingEnabled = true;
    private ILabelModelParameter labelModelParameter;
    private boolean autoAdjustingPreferredSizeEnabled;

    public DefaultLabelDefaults(ILabelStyle style, ILabelModelParameter labelModelParameter) {
      setStyle(style);
      setLabelModelParameter(labelModelParameter);
    }

    public final ILabelStyle getStyle() {return this.style;}

    public final void setStyle(ILabelStyle value) {
      checkNotNull(value, "value");
      this.style = value;
    }

    public ILabelStyle getStyleInstance() {
      return this.styleInstanceSharingEnabled ? this.style : (ILabelStyle) this.style.clone();
    }

    /**
     * The style does not depend on the owner: it is the same as {@link #getStyleInstance()}.
     */
    public ILabelStyle getStyleInstance(ILabeledItem owner) {
      return getStyleInstance();
    }

    public final boolean isStyleInstanceSharingEnabled() {return this.styleInstanceSharingEnabled;}

    public final void setStyleInstanceSharingEnabled(boolean value) {this.styleInstanceSharingEnabled = value;}

    public final ILabelModelParameter getLabelModelParameter() {return this.labelModelParameter;}

    public final void setLabelModelParameter(ILabelModelParameter value) {
      checkNotNull(value, "value");
      this.labelModelParameter = value;
    }

    /**
     * The parameter is shared by all labels, whatever their owner.
     */
    public ILabelModelParameter getLabelModelParameterInstance(ILabeledItem owner) {
      return this.labelModelParameter;
    }

    /**
     * No setter exists, so this stays false and setLabelText never recomputes the preferred size
     * with these defaults.
     */
    public final boolean isAutoAdjustingPreferredSizeEnabled() {return this.autoAdjustingPreferredSizeEnabled;}
  }

  /**
   * Port defaults: a style that is shared unless sharing is switched off, a location parameter and
   * the clean-up flag, which starts on.
   */
  public static class DefaultPortDefaults implements IPortDefaults
  {
    private IPortStyle style;
    private boolean styleInstanceSharingEnabled = true;
    private IPortLocationModelParameter locationModelParameter;
    /**
     * Starts on, so by default the ports of nodes are removed once their last edge is removed.
     */
    private boolean autoCleanupEnabled = true;

    public DefaultPortDefaults(IPortStyle style, IPortLocationModelParameter locationModelParameter) {
      setStyle(style);
      setLocationModelParameter(locationModelParameter);
    }

    public final IPortStyle getStyle() {return this.style;}

    public final void setStyle(IPortStyle value) {
      checkNotNull(value, "value");
      this.style = value;
    }

    public IPortStyle getStyleInstance() {
      // While sharing is on, this returns the one stored style. When it is off, each call clones
      // the style, so ports built from these defaults do not share it.
      return this.styleInstanceSharingEnabled ? this.style : (IPortStyle) this.style.clone();
    }

    public final boolean isStyleInstanceSharingEnabled() {return this.styleInstanceSharingEnabled;}

    public final void setStyleInstanceSharingEnabled(boolean value) {this.styleInstanceSharingEnabled = value;}

    public final IPortLocationModelParameter getLocationModelParameter() {return this.locationModelParameter;}

    public final void setLocationModelParameter(IPortLocationModelParameter value) {
      checkNotNull(value, "value");
      this.locationModelParameter = value;
    }

    public final boolean isAutoCleanupEnabled() {return this.autoCleanupEnabled;}

    public final void setAutoCleanupEnabled(boolean value) {this.autoCleanupEnabled = value;}
  }

  /**
   * Node defaults: a style that is shared unless sharing is switched off, a size, and the label
   * and port defaults of nodes.
   */
  public static class DefaultNodeDefaults implements INodeDefaults
  {
    private INodeStyle style;
    private boolean styleInstanceSharingEnabled = true;
    private SizeD size;
    private ILabelDefaults labels;
    private IPortDefaults ports;

    /**
     * Each value goes through its setter, so a null argument throws NullPointerException while the
     * defaults are being built.
     */
    public DefaultNodeDefaults(INodeStyle style, SizeD size, ILabelDefaults labels, IPortDefaults ports) {
      setStyle(style);
      setSize(size);
      setLabels(labels);
      setPorts(ports);
    }

    public final INodeStyle getStyle() {return this.style;}

    public final void setStyle(INodeStyle value) {
      checkNotNull(value, "value");
      this.style = value;
    }

    public INodeStyle getStyleInstance() {
      // This follows the same sharing rule as the label and port defaults: the stored style while
      // sharing is on, and a new clone per call otherwise.
      return this.styleInstanceSharingEnabled ? this.style : (INodeStyle) this.style.clone();
    }

    public final boolean isStyleInstanceSharingEnabled() {return this.styleInstanceSharingEnabled;}

    public final void setStyleInstanceSharingEnabled(boolean value) {this.styleInstanceSharingEnabled = value;}

    public final SizeD getSize() {return this.size;}

    public final void setSize(SizeD value) {
      checkNotNull(value, "value");
      this.size = value;
    }

    public final ILabelDefaults getLabels() {return this.labels;}

    public final void setLabels(ILabelDefaults value) {
      checkNotNull(value, "value");
      this.labels = value;
    }

    public final IPortDefaults getPorts() {return this.ports;}

    public final void setPorts(IPortDefaults value) {
      checkNotNull(value, "value");
      this.ports = value;
    }
  }

  /**
   * Edge defaults: a style that is shared unless sharing is switched off, and the label and port
   * defaults of edges.
   */
  public static class DefaultEdgeDefaults implements IEdgeDefaults
  {
    private IEdgeStyle style;
    private boolean styleInstanceSharingEnabled = true;
    private ILabelDefaults labels;
    private IPortDefaults ports;

    /**
     * Each value goes through its setter, so a null style, label defaults or port defaults throws
     * NullPointerException while the defaults are being built.
     */
    public DefaultEdgeDefaults(IEdgeStyle style, ILabelDefaults labels, IPortDefaults ports) {
      setStyle(style);
      setLabels(labels);
      setPorts(ports);
    }

    public final IEdgeStyle getStyle() {return this.style;}

    public final void setStyle(IEdgeStyle value) {
      checkNotNull(value, "value");
      this.style = value;
    }

    public IEdgeStyle getStyleInstance() {
      // While sharing is on, every edge gets the stored style. When it is off, each call returns
      // its own clone.
      return this.styleInstanceSharingEnabled ? this.style : (IEdgeStyle) this.style.clone();
    }

    public final boolean isStyleInstanceSharingEnabled() {return this.styleInstanceSharingEnabled;}

    public final void setStyleInstanceSharingEnabled(boolean value) {this.styleInstanceSharingEnabled = value;}

    public final ILabelDefaults getLabels() {return this.labels;}

    public final void setLabels(ILabelDefaults value) {
      checkNotNull(value, "value");
      this.labels = value;
    }

    public final IPortDefaults getPorts() {return this.ports;}

    public final void setPorts(IPortDefaults value) {
      checkNotNull(value, "value");
      this.ports = value;
    }
  }
}
