package com.syvoto.yfiles.view;

import com.syvoto.yfiles.drawing.EdgeStyleDescriptor;
import com.syvoto.yfiles.drawing.LabelStyleDescriptor;
import com.syvoto.yfiles.drawing.NodeStyleDescriptor;
import com.syvoto.yfiles.drawing.PortStyleDescriptor;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.EdgeEventArgs;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.NodeEventArgs;
import com.syvoto.yfiles.graph.PortEventArgs;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.view.input.IHitTester;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Installs the visuals of the items of an {@link IGraph} in a {@link CanvasControl} and keeps them
 * in step with the graph: each node, edge, port and label gets a canvas object in the group of its
 * kind (edges, nodes, ports, edge labels and node labels, in this order from back to front), which
 * draws it with its style.
 */
public class GraphModelManager {
  private final CanvasControl canvas;
  private final ICanvasObjectGroup contentGroup;
  private ICanvasObjectGroup nodeGroup;
  private ICanvasObjectGroup edgeGroup;
  private ICanvasObjectGroup portGroup;
  private ICanvasObjectGroup edgeLabelGroup;
  private ICanvasObjectGroup nodeLabelGroup;
  private final ItemModelManager<INode> nodeManager;
  private final ItemModelManager<IEdge> edgeManager;
  private final ItemModelManager<IPort> portManager;
  private final ItemModelManager<ILabel> edgeLabelManager;
  private final ItemModelManager<ILabel> nodeLabelManager;
  private final double virtualizationZoomThreshold = 0.5;
  private IGraph graph;

  private final IEventHandler<ItemEventArgs<INode>> nodeCreated = new IEventHandler<ItemEventArgs<INode>>() {
    @Override
    public void onEvent(Object source, ItemEventArgs<INode> args) {
      nodeManager.addItem(args.getItem());
    }
  };
  private final IEventHandler<NodeEventArgs> nodeRemoved = new IEventHandler<NodeEventArgs>() {
    @Override
    public void onEvent(Object source, NodeEventArgs args) {
      nodeManager.removeItem(args.getItem());
    }
  };
  private final IEventHandler<ItemEventArgs<IEdge>> edgeCreated = new IEventHandler<ItemEventArgs<IEdge>>() {
    @Override
    public void onEvent(Object source, ItemEventArgs<IEdge> args) {
      edgeManager.addItem(args.getItem());
    }
  };
  private final IEventHandler<EdgeEventArgs> edgeRemoved = new IEventHandler<EdgeEventArgs>() {
    @Override
    public void onEvent(Object source, EdgeEventArgs args) {
      edgeManager.removeItem(args.getItem());
    }
  };
  private final IEventHandler<ItemEventArgs<IPort>> portAdded = new IEventHandler<ItemEventArgs<IPort>>() {
    @Override
    public void onEvent(Object source, ItemEventArgs<IPort> args) {
      portManager.addItem(args.getItem());
    }
  };
  private final IEventHandler<PortEventArgs> portRemoved = new IEventHandler<PortEventArgs>() {
    @Override
    public void onEvent(Object source, PortEventArgs args) {
      portManager.removeItem(args.getItem());
    }
  };
  private final IEventHandler<ItemEventArgs<ILabel>> labelAdded = new IEventHandler<ItemEventArgs<ILabel>>() {
    @Override
    public void onEvent(Object source, ItemEventArgs<ILabel> args) {
      addLabel(args.getItem());
    }
  };
  private final IEventHandler<LabelEventArgs> labelRemoved = new IEventHandler<LabelEventArgs>() {
    @Override
    public void onEvent(Object source, LabelEventArgs args) {
      // the owner may be gone already, so the label is taken out of both managers
      nodeLabelManager.removeItem(args.getItem());
      edgeLabelManager.removeItem(args.getItem());
    }
  };

  /**
   * Creates a manager that installs the visuals in groups that it adds to the given group.
   * @param canvas the canvas to draw in.
   * @param contentGroup the group that takes the groups of the items.
   */
  public GraphModelManager(CanvasControl canvas, ICanvasObjectGroup contentGroup) {
    if (canvas == null) {
      throw ExceptionHelper.createArgumentNullException("canvas");
    }
    if (contentGroup == null) {
      throw ExceptionHelper.createArgumentNullException("contentGroup");
    }
    this.canvas = canvas;
    this.contentGroup = contentGroup;
    nodeManager = new ItemModelManager<INode>(INode.class) {
      @Override
      protected ICanvasObjectGroup getCanvasObjectGroup(INode item) {
        return getNodeGroup();
      }
    };
    nodeManager.setDescriptor(createDescriptor(NodeStyleDescriptor.INSTANCE));
    edgeManager = new ItemModelManager<IEdge>(IEdge.class) {
      @Override
      protected ICanvasObjectGroup getCanvasObjectGroup(IEdge item) {
        return getEdgeGroup();
      }
    };
    edgeManager.setDescriptor(createDescriptor(EdgeStyleDescriptor.INSTANCE));
    portManager = new ItemModelManager<IPort>(IPort.class) {
      @Override
      protected ICanvasObjectGroup getCanvasObjectGroup(IPort item) {
        return getPortGroup();
      }
    };
    portManager.setDescriptor(createDescriptor(PortStyleDescriptor.INSTANCE));
    edgeLabelManager = new ItemModelManager<ILabel>(ILabel.class) {
      @Override
      protected ICanvasObjectGroup getCanvasObjectGroup(ILabel item) {
        return getEdgeLabelGroup();
      }
    };
    edgeLabelManager.setDescriptor(createDescriptor(LabelStyleDescriptor.INSTANCE));
    nodeLabelManager = new ItemModelManager<ILabel>(ILabel.class) {
      @Override
      protected ICanvasObjectGroup getCanvasObjectGroup(ILabel item) {
        return getNodeLabelGroup();
      }
    };
    nodeLabelManager.setDescriptor(createDescriptor(LabelStyleDescriptor.INSTANCE));
  }

  private ICanvasObjectDescriptor createDescriptor(com.syvoto.yfiles.canvas.ICanvasObjectDescriptor styleDescriptor) {
    return new VirtualizingCanvasObjectDescriptor(new StyleDescriptorAdapter(styleDescriptor), this, canvas);
  }

  /**
   * Gets the zoom level below which the items are drawn whether they are in the visible area or
   * not; at this zoom and above, items outside the visible area get no visual.
   */
  public final double getVirtualizationZoomThreshold() {
    return virtualizationZoomThreshold;
  }

  /**
   * Gets the graph whose items are drawn.
   */
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Sets the graph whose items are drawn: the visuals of the former graph's items are removed and
   * those of the new graph's items installed.
   * @param graph the graph, or <code>null</code> to draw none.
   */
  public final void setGraph(IGraph graph) {
    if (this.graph == graph) {
      return;
    }
    IGraph oldGraph = this.graph;
    if (oldGraph != null) {
      oldGraph.removeNodeCreatedListener(nodeCreated);
      oldGraph.removeNodeRemovedListener(nodeRemoved);
      oldGraph.removeEdgeCreatedListener(edgeCreated);
      oldGraph.removeEdgeRemovedListener(edgeRemoved);
      oldGraph.removePortAddedListener(portAdded);
      oldGraph.removePortRemovedListener(portRemoved);
      oldGraph.removeLabelAddedListener(labelAdded);
      oldGraph.removeLabelRemovedListener(labelRemoved);
      nodeManager.removeItems(new ArrayList<INode>(oldGraph.getNodes()));
      edgeManager.removeItems(new ArrayList<IEdge>(oldGraph.getEdges()));
      portManager.removeItems(new ArrayList<IPort>(oldGraph.getPorts()));
      nodeLabelManager.removeItems(new ArrayList<ILabel>(oldGraph.getNodeLabels()));
      edgeLabelManager.removeItems(new ArrayList<ILabel>(oldGraph.getEdgeLabels()));
    }
    this.graph = graph;
    if (graph != null) {
      getEdgeGroup();
      getNodeGroup();
      getPortGroup();
      getEdgeLabelGroup();
      getNodeLabelGroup();
      nodeManager.addItems(graph.getNodes());
      edgeManager.addItems(graph.getEdges());
      portManager.addItems(graph.getPorts());
      nodeLabelManager.addItems(graph.getNodeLabels());
      edgeLabelManager.addItems(graph.getEdgeLabels());
      graph.addNodeCreatedListener(nodeCreated);
      graph.addNodeRemovedListener(nodeRemoved);
      graph.addEdgeCreatedListener(edgeCreated);
      graph.addEdgeRemovedListener(edgeRemoved);
      graph.addPortAddedListener(portAdded);
      graph.addPortRemovedListener(portRemoved);
      graph.addLabelAddedListener(labelAdded);
      graph.addLabelRemovedListener(labelRemoved);
    }
    canvas.invalidate();
  }

  private void addLabel(ILabel label) {
    if (label.getOwner() instanceof IEdge) {
      edgeLabelManager.addItem(label);
    } else {
      nodeLabelManager.addItem(label);
    }
  }

  /**
   * Gets the group of the node visuals.
   */
  public final ICanvasObjectGroup getNodeGroup() {
    if (nodeGroup == null) {
      nodeGroup = contentGroup.addGroup();
    }
    return nodeGroup;
  }

  /**
   * Gets the group of the edge visuals.
   */
  public final ICanvasObjectGroup getEdgeGroup() {
    if (edgeGroup == null) {
      edgeGroup = contentGroup.addGroup();
    }
    return edgeGroup;
  }

  /**
   * Gets the group of the port visuals.
   */
  public final ICanvasObjectGroup getPortGroup() {
    if (portGroup == null) {
      portGroup = contentGroup.addGroup();
    }
    return portGroup;
  }

  /**
   * Gets the group of the visuals of the edges' labels.
   */
  public final ICanvasObjectGroup getEdgeLabelGroup() {
    if (edgeLabelGroup == null) {
      edgeLabelGroup = contentGroup.addGroup();
    }
    return edgeLabelGroup;
  }

  /**
   * Gets the group of the visuals of the nodes' labels.
   */
  public final ICanvasObjectGroup getNodeLabelGroup() {
    if (nodeLabelGroup == null) {
      nodeLabelGroup = contentGroup.addGroup();
    }
    return nodeLabelGroup;
  }

  /**
   * Shows the node as a child of the given parent while it is dragged: its visual is drawn in front
   * of the parent's.
   * @param node the node.
   * @param parent the new parent, or <code>null</code> for the root.
   */
  public void setParentInternal(INode node, INode parent) {
    ICanvasObject nodeObject = nodeManager.getCanvasObject(node);
    ICanvasObject parentObject = parent != null ? nodeManager.getCanvasObject(parent) : null;
    if (nodeObject == null || parentObject == null || nodeObject.getGroup() != parentObject.getGroup()) {
      return;
    }
    for (ICanvasObject next = parentObject.getNext(); next != null; next = next.getNext()) {
      if (next == nodeObject) {
        // already in front of the parent
        return;
      }
    }
    nodeObject.above(parentObject);
    canvas.invalidate();
  }

  /**
   * Gets a hit tester that finds the items whose visuals are hit at a location.
   */
  public final IHitTester<IModelItem> getHitTester() {
    return createHitTester(IModelItem.class);
  }

  /**
   * Creates a hit tester that finds the items of the given type whose visuals are hit at a location.
   * @param type the type of the items to find.
   */
  public final <T> IHitTester<T> createHitTester(final Class<T> type) {
    return new IHitTester<T>() {
      @Override
      public IEnumerable<T> enumerateHits(final IInputModeContext context, final PointD location) {
        return IEnumerable.create(new Iterable<T>() {
          @Override
          public Iterator<T> iterator() {
            return findHits(type, context, location).iterator();
          }
        });
      }
    };
  }

  private <T> List<T> findHits(Class<T> type, IInputModeContext context, PointD location) {
    List<T> hits = new ArrayList<T>();
    IInputModeContext hitContext = context != null ? context : canvas.getInputModeContext();
    for (ICanvasObject canvasObject : canvas.hitElementsAt(hitContext, location, contentGroup)) {
      Object item = getItem(canvasObject);
      if (type.isInstance(item)) {
        hits.add(type.cast(item));
      }
    }
    return hits;
  }

  /**
   * Gets the item that the canvas object draws, or <code>null</code> if it is not one of this
   * manager's.
   */
  private Object getItem(ICanvasObject canvasObject) {
    Object item = nodeManager.getItem(canvasObject);
    if (item == null) {
      item = edgeManager.getItem(canvasObject);
    }
    if (item == null) {
      item = portManager.getItem(canvasObject);
    }
    if (item == null) {
      item = nodeLabelManager.getItem(canvasObject);
    }
    if (item == null) {
      item = edgeLabelManager.getItem(canvasObject);
    }
    return item;
  }
}
