package com.syvoto.yfiles.graph;

import com.syvoto.util.EventArgs;
import com.syvoto.util.IListEnumerable;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.support.AbstractUndoUnit;
import com.syvoto.yfiles.support.ITagOwner;
import com.syvoto.yfiles.support.IUndoSupport;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the folded views of a master graph; the master graph holds every node and edge, the
 * grouping of its nodes is the master hierarchy. Each change of the master graph or its hierarchy
 * is passed on to the views, which bring their graphs up to date.
 */
public class FoldingManager
{
  private static final AtomicInteger viewIds = new AtomicInteger();

  final IGraph masterGraph;
  /**
   * The master graph, too: the graph whose items the edits of the views change.
   */
  final IGraph graph;
  /**
   * The grouping of the nodes of the master graph.
   */
  final IHierarchy<INode> hierarchy;
  private final IGroupedGraph masterGroupedGraph;
  /**
   * Whether this manager created the grouping of the master graph, and so disposes it.
   */
  private final boolean ownsGroupedGraph;
  private final String viewId;
  private final List<FoldedGraph> views = new ArrayList<FoldedGraph>();
  private final Listeners listeners;
  private IDummyNodeConverter dummyNodeConverter = new DefaultDummyNodeConverter();
  IDummyEdgeConverter dummyEdgeConverter = new DefaultDummyEdgeConverter();
  private com.syvoto.util.Predicate<INode> defaultExpandedPredicate;
  private final Map<INode, Boolean> initiallyExpanded = new java.util.IdentityHashMap<INode, Boolean>();
  /**
   * The appearance of the dummy nodes and dummy edges, shared by all views; a dummy item keeps it
   * while it is hidden.
   */
  private final Map<DummyNodeId, DummyNodeState> dummyNodeStates = new HashMap<DummyNodeId, DummyNodeState>();
  private final Map<DummyEdgeId, FoldingEdgeState> dummyEdgeStates = new HashMap<DummyEdgeId, FoldingEdgeState>();
  /**
   * The edges of the master graph.
   */
  final java.util.Collection<IEdge> masterEdges;
  private final Map<Object, PortInfo> dummyPortStates = new HashMap<Object, PortInfo>();
  /**
   * Holds a node for each dummy node state, with the state's bounds, style, labels and ports, as
   * {@link #getViewState(DummyNodeId)} hands it out.
   */
  private final DefaultGraph viewStateGraph = new DefaultGraph();

  /**
   * Creates a manager for the given master graph. The grouping that the graph answers for
   * {@link IGroupedGraph} is used; a graph without one is grouped anew.
   */
  public FoldingManager(IGraph masterGraph) {
    if (masterGraph == null) {
      throw new NullPointerException("masterGraph");
    }
    this.masterGraph = masterGraph;
    this.graph = masterGraph;
    this.masterEdges = masterGraph.getEdges();
    IGroupedGraph groupedGraph = masterGraph.lookup(IGroupedGraph.class);
    this.ownsGroupedGraph = groupedGraph == null;
    this.masterGroupedGraph = groupedGraph != null
        ? groupedGraph : Dependencies.getInstance().getGroupedGraphFactory().createGroupedGraph(masterGraph);
    this.hierarchy = masterGroupedGraph.getHierarchy();
    this.viewId = "fm" + viewIds.incrementAndGet();
    viewStateGraph.getNodeDefaults().getPorts().setAutoCleanupEnabled(false);
    this.listeners = new Listeners(this);
    listeners.register();
  }

  /**
   * Gets the graph that holds all items of the views.
   */
  public final IGraph getMasterGraph() {
    return masterGraph;
  }

  /**
   * Gets the grouping of the nodes of the master graph.
   */
  public final IHierarchy<INode> getMasterHierarchy() {
    return masterGroupedGraph.getHierarchy();
  }

  /**
   * Gets the grouping of the master graph.
   */
  final IGroupedGraph getMasterGroupedGraph() {
    return masterGroupedGraph;
  }

  /**
   * Gets the id that tells the view states of this manager apart from those of other managers.
   */
  public final String getViewId() {
    return viewId;
  }

  /**
   * Creates a view of the whole master graph.
   */
  public final IFoldedGraph createManagedView() {
    return createManagedView(getMasterHierarchy().getRoot());
  }

  /**
   * Creates a view of the content of the given master group node; the root of the master
   * hierarchy shows the whole graph.
   */
  public final IFoldedGraph createManagedView(INode localRoot) {
    FoldedGraph view = new FoldedGraph(this, localRoot);
    views.add(view);
    view.synchronize();
    return view;
  }

  /**
   * Gets the views that this manager keeps up to date.
   */
  public final Iterable<IFoldedGraph> getViews() {
    return new ArrayList<IFoldedGraph>(views);
  }

  /**
   * Gets, for every view that shows the given master edge through a dummy edge, the id of that
   * dummy edge with the dummy edge itself.
   */
  public final Iterable<Map.Entry<DummyEdgeId, IEdge>> getViewStates(IEdge masterEdge) {
    List<Map.Entry<DummyEdgeId, IEdge>> result = new ArrayList<Map.Entry<DummyEdgeId, IEdge>>();
    for (FoldedGraph view : views) {
      IEdge dummyEdge = view.getRepresentative((com.syvoto.yfiles.model.IModelItem) masterEdge);
      if (dummyEdge != null && view.isDummy(dummyEdge)) {
        result.add(new AbstractMap.SimpleImmutableEntry<DummyEdgeId, IEdge>(new DummyEdgeId(view, dummyEdge), dummyEdge));
      }
    }
    return result;
  }

  /**
   * Gets the converter that gives the dummy nodes of collapsed group nodes their appearance.
   */
  public final IDummyNodeConverter getDummyNodeConverter() {
    return dummyNodeConverter;
  }

  /**
   * Sets the converter that gives the dummy nodes of collapsed group nodes their appearance.
   */
  public final void setDummyNodeConverter(IDummyNodeConverter value) {
    this.dummyNodeConverter = value;
  }

  /**
   * Gets the converter that decides how master edges into collapsed group nodes show as dummy
   * edges.
   */
  public final IDummyEdgeConverter getDummyEdgeConverter() {
    return dummyEdgeConverter;
  }

  /**
   * Sets the converter that decides how master edges into collapsed group nodes show as dummy
   * edges.
   */
  public final void setDummyEdgeConverter(IDummyEdgeConverter value) {
    this.dummyEdgeConverter = value;
  }

  //region dummy states

  DummyNodeState getDummyNodeState(DummyNodeId id) {
    return dummyNodeStates.get(id);
  }

  void putDummyNodeState(DummyNodeId id, DummyNodeState state) {
    DummyNodeState old = dummyNodeStates.put(id, state);
    if (old != null && old != state) {
      state.node = old.node;
      state.ports.putAll(old.ports);
    }
  }

  /**
   * Gets the node that holds the appearance of the dummy node of the given id: its bounds, style,
   * labels and ports. A dummy node that no view has shown yet gets the appearance of its master
   * node.
   */
  public final INode getViewState(DummyNodeId id) {
    return ensureNodeState(id).node;
  }

  /**
   * Gets the port of the view state node of the master port's owner that holds the appearance of
   * the given master port at the dummy node.
   */
  public final IPort getViewState(DummyNodePortId id) {
    IPort masterPort = id.getMasterPort();
    return ensureNodeState(new DummyNodeId((INode) masterPort.getOwner(), true)).ports.get(masterPort);
  }

  /**
   * Gets the callback through which the appearance of the dummy node of the given id is changed,
   * in all views.
   */
  public final IChangeDummyNodeAppearanceCallback getChangeDummyAppearanceCallback(DummyNodeId id) {
    ensureNodeState(id);
    return new NodeStateCallback(id);
  }

  private DummyNodeState ensureNodeState(DummyNodeId id) {
    DummyNodeState state = dummyNodeStates.get(id);
    if (state == null) {
      INode master = id.getMasterNode();
      state = new DummyNodeState(new RectD(master.getLayout()), master.getStyle());
      for (ILabel label : master.getLabels()) {
        state.labels.add(new LabelInfo(label.getLabelModelParameter(), label.getStyle(), label.getText(), label.getPreferredSize(), label.getTag()));
      }
      dummyNodeStates.put(id, state);
    }
    updateViewState(id, state);
    return state;
  }

  /**
   * Brings the view state node of the given state up to date with it.
   */
  private void updateViewState(DummyNodeId id, DummyNodeState state) {
    if (state.node == null || !viewStateGraph.contains(state.node)) {
      state.node = viewStateGraph.createNode(state.bounds, state.style, null);
      state.ports.clear();
    } else {
      if (!state.bounds.equals(new RectD(state.node.getLayout()))) {
        viewStateGraph.setBounds(state.node, state.bounds);
      }
      if (state.node.getStyle() != state.style) {
        viewStateGraph.setStyle(state.node, state.style);
      }
    }
    IListEnumerable<ILabel> oldLabels = state.node.getLabels();
    for (int i = oldLabels.size() - 1; i >= 0; i--) {
      viewStateGraph.remove(oldLabels.getItem(i));
    }
    for (LabelInfo info : state.labels) {
      viewStateGraph.addLabel(state.node, info.parameter, info.style, info.text, info.preferredSize, info.tag);
    }
    INode master = id.getMasterNode();
    if (masterGraph.contains(master)) {
      for (IPort masterPort : master.getPorts()) {
        IPort port = state.ports.get(masterPort);
        if (port == null) {
          port = viewStateGraph.addPort(state.node, masterPort.getLocationModelParameter(), masterPort.getStyle(), masterPort.getTag());
          state.ports.put(masterPort, port);
        }
        PortInfo info = dummyPortStates.get(new DummyNodePortId(masterPort, true));
        if (info != null && info.style != null && port.getStyle() != info.style) {
          viewStateGraph.setStyle(port, info.style);
        }
        if (info != null && info.parameter != null && port.getLocationModelParameter() != info.parameter) {
          viewStateGraph.setLocationModelParameter(port, info.parameter);
        }
      }
    }
  }

  /**
   * Changes the state of a dummy node, as a dummy node converter or a reader of view states does;
   * the views show each change at once.
   */
  private final class NodeStateCallback implements IChangeDummyNodeAppearanceCallback
  {
    private final DummyNodeId id;

    NodeStateCallback(DummyNodeId id) {
      this.id = id;
    }

    private DummyNodeState state() {
      return ensureNodeState(id);
    }

    /**
     * Gets the master port of the given port of the view state node.
     */
    private IPort masterOf(IPort port) {
      for (Map.Entry<IPort, IPort> entry : state().ports.entrySet()) {
        if (entry.getValue() == port) {
          return entry.getKey();
        }
      }
      return port;
    }

    private int indexOf(ILabel label) {
      IListEnumerable<ILabel> labels = dummyNodeStates.get(id).node.getLabels();
      for (int i = 0; i < labels.size(); i++) {
        if (labels.getItem(i) == label) {
          return i;
        }
      }
      throw new IllegalArgumentException("The label does not belong to the view state.");
    }

    private void update() {
      updateViewState(id, dummyNodeStates.get(id));
      synchronizeViews();
    }

    @Override
    public void setStyle(INodeStyle style) {
      state().style = style;
      update();
    }

    @Override
    public void setBounds(RectD bounds) {
      state().bounds = bounds;
      update();
    }

    @Override
    public void setPortStyle(IPort port, IPortStyle style) {
      portState(new DummyNodePortId(masterOf(port), true)).style = style;
      update();
    }

    @Override
    public void setPortLocationModelParameter(IPort port, IPortLocationModelParameter parameter) {
      portState(new DummyNodePortId(masterOf(port), true)).parameter = parameter;
      update();
    }

    @Override
    public void clearLabels() {
      state().labels.clear();
      update();
    }

    @Override
    public ILabel addLabel(ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
      DummyNodeState state = state();
      state.labels.add(new LabelInfo(parameter, style, text, preferredSize, tag));
      update();
      return state.node.getLabels().getItem(state.labels.size() - 1);
    }

    @Override
    public void setLabelText(ILabel label, String text) {
      int index = indexOf(label);
      List<LabelInfo> labels = state().labels;
      labels.set(index, labels.get(index).with(LabelInfo.TEXT, text));
      update();
    }

    @Override
    public void setPreferredSize(ILabel label, double width, double height) {
      int index = indexOf(label);
      List<LabelInfo> labels = state().labels;
      labels.set(index, labels.get(index).with(LabelInfo.PREFERRED_SIZE, new SizeD(width, height)));
      update();
    }
  }

  FoldingEdgeState getDummyEdgeState(DummyEdgeId id) {
    return dummyEdgeStates.get(id);
  }

  void putDummyEdgeState(DummyEdgeId id, FoldingEdgeState state) {
    dummyEdgeStates.put(id, state);
  }

  /**
   * Gets the state of the folding edge of the given id.
   * @throws IllegalArgumentException if there is none
   */
  public final FoldingEdgeState getFoldingEdgeState(FoldingEdgeStateId id) {
    return edgeState(id.toDummyEdgeId());
  }

  /**
   * Gets the dummy edge of a view that shows the state of the given id, or <code>null</code>.
   */
  IEdge findDummyEdge(DummyEdgeId id) {
    for (FoldedGraph view : views) {
      IEdge edge = view.findDummyEdge(id);
      if (edge != null) {
        return edge;
      }
    }
    return null;
  }

  /**
   * Moves a bend of a folding edge state.
   */
  final void setBendLocation(FoldingBendId id, PointD location, boolean undoable) {
    setDummyEdgeBendLocation(new BendId(id.bendIndex, id.edgeId.toDummyEdgeId()), location, undoable);
  }

  /**
   * Sets the tag of a bend of a folding edge state.
   */
  final void setBendTag(FoldingBendId id, final Object tag, boolean undoable) {
    final FoldingBendState bend = edgeState(id.edgeId.toDummyEdgeId()).bends.get(id.bendIndex);
    final Object old = bend.getTag();
    change("SetTag", () -> bend.updateTag(tag), () -> bend.updateTag(old), undoable);
  }

  /**
   * Sets the location parameter of the port at the given end of a folding edge state.
   */
  final void setPortLocationParameter(FoldingEdgeView end, com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter parameter, boolean undoable) {
    setDummyEdgePortLocationModelParameter(new DummyEdgePortId(end.isSourceEnd(), end.getStateId().toDummyEdgeId()), parameter, undoable);
  }

  /**
   * Gets the style and location of a port at a dummy node (by its {@link DummyNodePortId}) or at
   * the end of a dummy edge (by its {@link DummyEdgePortId}).
   */
  PortInfo getDummyPortState(Object id) {
    return dummyPortStates.get(id);
  }

  void putDummyPortState(Object id, PortInfo state) {
    dummyPortStates.put(id, state);
  }

  private DummyNodeState nodeState(DummyNodeId id) {
    DummyNodeState state = dummyNodeStates.get(id);
    if (state == null) {
      throw new IllegalArgumentException("No dummy node state for " + id.getMasterNode());
    }
    return state;
  }

  private FoldingEdgeState edgeState(DummyEdgeId id) {
    FoldingEdgeState state = dummyEdgeStates.get(id);
    if (state == null) {
      throw new IllegalArgumentException("No dummy edge state for " + id.getMasterEdge());
    }
    return state;
  }

  private PortInfo portState(Object id) {
    PortInfo state = dummyPortStates.get(id);
    if (state == null) {
      state = new PortInfo(null, null);
      dummyPortStates.put(id, state);
    }
    return state;
  }

  /**
   * Runs the change, shows it in the views and, if it is undoable and the master graph has undo
   * support, records it there with the given reverse change.
   */
  private void change(String name, final Runnable redo, final Runnable undo, boolean undoable) {
    redo.run();
    synchronizeViews();
    IUndoSupport undoSupport = undoable ? masterGraph.lookup(IUndoSupport.class) : null;
    if (undoSupport != null) {
      undoSupport.addUnit(new AbstractUndoUnit(name) {
        @Override
        protected void undoImpl() {
          undo.run();
          synchronizeViews();
        }

        @Override
        protected void redoImpl() {
          redo.run();
          synchronizeViews();
        }
      });
    }
  }

  void setDummyNodeBounds(DummyNodeId id, final RectD bounds, boolean undoable) {
    final DummyNodeState state = nodeState(id);
    final RectD old = state.bounds;
    change("SetBounds", () -> state.bounds = bounds, () -> state.bounds = old, undoable);
  }

  void setDummyNodeStyle(DummyNodeId id, final INodeStyle style, boolean undoable) {
    final DummyNodeState state = nodeState(id);
    final INodeStyle old = state.style;
    change("SetStyle", () -> state.style = style, () -> state.style = old, undoable);
  }

  void setDummyEdgeStyle(DummyEdgeId id, final IEdgeStyle style, boolean undoable) {
    final FoldingEdgeState state = edgeState(id);
    final IEdgeStyle old = state.style;
    change("SetStyle", () -> state.style = style, () -> state.style = old, undoable);
  }

  void setDummyNodePortStyle(DummyNodePortId id, IPortStyle style, boolean undoable) {
    setPortStyle(portState(id), style, undoable);
  }

  void setDummyEdgePortStyle(DummyEdgePortId id, IPortStyle style, boolean undoable) {
    setPortStyle(portState(id), style, undoable);
  }

  private void setPortStyle(final PortInfo state, final IPortStyle style, boolean undoable) {
    final IPortStyle old = state.style;
    change("SetStyle", () -> state.style = style, () -> state.style = old, undoable);
  }

  void setDummyNodePortLocationModelParameter(DummyNodePortId id, IPortLocationModelParameter parameter, boolean undoable) {
    setPortParameter(portState(id), parameter, undoable);
  }

  void setDummyEdgePortLocationModelParameter(DummyEdgePortId id, IPortLocationModelParameter parameter, boolean undoable) {
    setPortParameter(portState(id), parameter, undoable);
  }

  private void setPortParameter(final PortInfo state, final IPortLocationModelParameter parameter, boolean undoable) {
    final IPortLocationModelParameter old = state.parameter;
    change("SetPortLocation", () -> state.parameter = parameter, () -> state.parameter = old, undoable);
  }

  void addDummyNodeLabelInfo(DummyNodeId id, ILabelStyle style, String text, ILabelModelParameter parameter, SizeD preferredSize, Object tag, boolean undoable) {
    addLabel(nodeState(id).labels, new LabelInfo(parameter, style, text, preferredSize, tag), undoable);
  }

  void addDummyEdgeLabelInfo(DummyEdgeId id, ILabelStyle style, String text, ILabelModelParameter parameter, SizeD preferredSize, Object tag, boolean undoable) {
    addLabel(edgeState(id).labelInfos, new LabelInfo(parameter, style, text, preferredSize, tag), undoable);
  }

  private void addLabel(final List<LabelInfo> labels, final LabelInfo label, boolean undoable) {
    change("AddLabel", () -> labels.add(label), () -> labels.remove(label), undoable);
  }

  void removeDummyNodeLabel(NodeLabelId id, ILabel label, boolean undoable) {
    removeLabel(nodeState(id.ownerId).labels, id.labelIndex, undoable);
  }

  void removeDummyEdgeLabel(EdgeLabelId id, ILabel label, boolean undoable) {
    removeLabel(edgeState(id.ownerId).labelInfos, id.labelIndex, undoable);
  }

  private void removeLabel(final List<LabelInfo> labels, final int index, boolean undoable) {
    final LabelInfo old = labels.get(index);
    change("RemoveLabel", () -> labels.remove(index), () -> labels.add(index, old), undoable);
  }

  void setDummyNodeLabelText(NodeLabelId id, String text, boolean undoable) {
    setLabel(nodeState(id.ownerId).labels, id.labelIndex, LabelInfo.TEXT, text, undoable);
  }

  void setDummyEdgeLabelText(EdgeLabelId id, String text, boolean undoable) {
    setLabel(edgeState(id.ownerId).labelInfos, id.labelIndex, LabelInfo.TEXT, text, undoable);
  }

  void setDummyNodeLabelPreferredSize(NodeLabelId id, SizeD preferredSize, boolean undoable) {
    setLabel(nodeState(id.ownerId).labels, id.labelIndex, LabelInfo.PREFERRED_SIZE, preferredSize, undoable);
  }

  void setDummyEdgeLabelPreferredSize(EdgeLabelId id, SizeD preferredSize, boolean undoable) {
    setLabel(edgeState(id.ownerId).labelInfos, id.labelIndex, LabelInfo.PREFERRED_SIZE, preferredSize, undoable);
  }

  void setDummyNodeLabelModelParameter(NodeLabelId id, ILabelModelParameter parameter, boolean undoable) {
    setLabel(nodeState(id.ownerId).labels, id.labelIndex, LabelInfo.PARAMETER, parameter, undoable);
  }

  void setDummyEdgeLabelModelParameter(EdgeLabelId id, ILabelModelParameter parameter, boolean undoable) {
    setLabel(edgeState(id.ownerId).labelInfos, id.labelIndex, LabelInfo.PARAMETER, parameter, undoable);
  }

  void setDummyNodeLabelStyle(NodeLabelId id, ILabelStyle style, boolean undoable) {
    setLabel(nodeState(id.ownerId).labels, id.labelIndex, LabelInfo.STYLE, style, undoable);
  }

  void setDummyEdgeLabelStyle(EdgeLabelId id, ILabelStyle style, boolean undoable) {
    setLabel(edgeState(id.ownerId).labelInfos, id.labelIndex, LabelInfo.STYLE, style, undoable);
  }

  private void setLabel(final List<LabelInfo> labels, final int index, final int property, final Object value, boolean undoable) {
    final LabelInfo old = labels.get(index);
    change("SetLabel", () -> labels.set(index, old.with(property, value)), () -> labels.set(index, old), undoable);
  }

  void addDummyEdgeBendInfo(BendId id, PointD location, boolean undoable) {
    FoldingEdgeState state = edgeState(id.edgeId);
    final List<FoldingBendState> bends = state.bends;
    final int index = id.bendIndex;
    final FoldingBendState bend = new FoldingBendState(state, location, null);
    change("AddBend", () -> bends.add(index, bend), () -> bends.remove(index), undoable);
  }

  void removeDummyEdgeBend(BendId id, IBend bend, boolean undoable) {
    final List<FoldingBendState> bends = edgeState(id.edgeId).bends;
    final int index = id.bendIndex;
    final FoldingBendState old = bends.get(index);
    change("RemoveBend", () -> bends.remove(index), () -> bends.add(index, old), undoable);
  }

  void setDummyEdgeBendLocation(BendId id, final PointD location, boolean undoable) {
    final FoldingBendState bend = edgeState(id.edgeId).bends.get(id.bendIndex);
    final PointD old = bend.getLocation();
    change("SetBendLocation", () -> bend.updateLocation(location), () -> bend.updateLocation(old), undoable);
  }

  /**
   * The appearance of a dummy node: its bounds, style and labels.
   */
  static final class DummyNodeState
  {
    RectD bounds;
    INodeStyle style;
    final List<LabelInfo> labels = new ArrayList<LabelInfo>();
    /**
     * The node of the view state graph that shows this state, and its ports by master port.
     */
    INode node;
    final Map<IPort, IPort> ports = new java.util.IdentityHashMap<IPort, IPort>();

    DummyNodeState(RectD bounds, INodeStyle style) {
      this.bounds = bounds;
      this.style = style;
    }
  }

  /**
   * The style and location parameter of a port of a dummy item; <code>null</code> values leave the
   * port as the view made it.
   */
  static final class PortInfo
  {
    IPortStyle style;
    IPortLocationModelParameter parameter;

    PortInfo(IPortStyle style, IPortLocationModelParameter parameter) {
      this.style = style;
      this.parameter = parameter;
    }
  }

  /**
   * A label of a dummy item; changing a property gives a new info.
   */
  static final class LabelInfo
  {
    static final int TEXT = 0;
    static final int PREFERRED_SIZE = 1;
    static final int PARAMETER = 2;
    static final int STYLE = 3;

    final ILabelModelParameter parameter;
    final ILabelStyle style;
    final String text;
    final SizeD preferredSize;
    final Object tag;

    LabelInfo(ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
      this.parameter = parameter;
      this.style = style;
      this.text = text;
      this.preferredSize = preferredSize;
      this.tag = tag;
    }

    LabelInfo with(int property, Object value) {
      return new LabelInfo(property == PARAMETER ? (ILabelModelParameter) value : parameter,
          property == STYLE ? (ILabelStyle) value : style, property == TEXT ? (String) value : text,
          property == PREFERRED_SIZE ? (SizeD) value : preferredSize, tag);
    }
  }

  //endregion

  /**
   * Gets the predicate that decides whether a group node that a view shows for the first time is
   * expanded there; <code>null</code> expands all.
   */
  public final com.syvoto.util.Predicate<INode> getDefaultExpandedPredicate() {
    return defaultExpandedPredicate;
  }

  /**
   * Sets the predicate that decides whether a group node that a view shows for the first time is
   * expanded there.
   */
  public final void setDefaultExpandedPredicate(com.syvoto.util.Predicate<INode> value) {
    this.defaultExpandedPredicate = value;
  }

  /**
   * Sets whether the given master node is expanded in the views that show it for the first time,
   * whatever the default predicate says.
   */
  public final void setInitiallyExpanded(INode masterNode, boolean expanded) {
    initiallyExpanded.put(masterNode, expanded);
  }

  /**
   * Whether the given master node is expanded in a view that shows it for the first time.
   */
  final boolean isInitiallyExpanded(INode masterNode) {
    Boolean expanded = initiallyExpanded.get(masterNode);
    if (expanded != null) {
      return expanded.booleanValue();
    }
    return defaultExpandedPredicate == null || defaultExpandedPredicate.check(masterNode);
  }

  /**
   * Gets the callback through which the appearance of the dummy edge of the given id is changed,
   * in all views. A dummy edge that no view has shown yet starts with the style of its master edge.
   */
  public final IChangeDummyEdgeAppearanceCallback getChangeDummyAppearanceCallback(DummyEdgeId id) {
    if (!dummyEdgeStates.containsKey(id)) {
      dummyEdgeStates.put(id, new FoldingEdgeState(this, new FoldingEdgeStateId(id), id.getMasterEdge().getStyle()));
    }
    return new EdgeStateCallback(id);
  }

  /**
   * Changes the state of a dummy edge, as a reader of view states does; the views show each change
   * at once.
   */
  private final class EdgeStateCallback implements IChangeDummyEdgeAppearanceCallback
  {
    private final DummyEdgeId id;

    EdgeStateCallback(DummyEdgeId id) {
      this.id = id;
    }

    private FoldingEdgeState state() {
      return edgeState(id);
    }

    /**
     * Gets the index of the given label of a dummy edge that shows the state.
     */
    private int indexOf(ILabel label) {
      IListEnumerable<ILabel> labels = label.getOwner().getLabels();
      for (int i = 0; i < labels.size(); i++) {
        if (labels.getItem(i) == label) {
          return i;
        }
      }
      throw new IllegalArgumentException("The label does not belong to the dummy edge.");
    }

    @Override
    public void setStyle(IEdgeStyle style) {
      state().style = style;
      synchronizeViews();
    }

    @Override
    public void setSourcePortLocationParameter(IPortLocationModelParameter parameter) {
      portState(new DummyEdgePortId(true, id)).parameter = parameter;
      synchronizeViews();
    }

    @Override
    public void setSourcePortStyle(IPortStyle style) {
      portState(new DummyEdgePortId(true, id)).style = style;
      synchronizeViews();
    }

    @Override
    public void setTargetPortLocationParameter(IPortLocationModelParameter parameter) {
      portState(new DummyEdgePortId(false, id)).parameter = parameter;
      synchronizeViews();
    }

    @Override
    public void setTargetPortStyle(IPortStyle style) {
      portState(new DummyEdgePortId(false, id)).style = style;
      synchronizeViews();
    }

    @Override
    public void setTag(Object tag) {
      state().tag = tag;
      synchronizeViews();
    }

    @Override
    public void setSourcePortTag(Object tag) {
      state().getSourcePort().setTag(tag);
      synchronizeViews();
    }

    @Override
    public void setTargetPortTag(Object tag) {
      state().getTargetPort().setTag(tag);
      synchronizeViews();
    }

    @Override
    public void clearBends() {
      state().bends.clear();
      synchronizeViews();
    }

    @Override
    public void addBend(int index, PointD location) {
      FoldingEdgeState state = state();
      state.bends.add(index, new FoldingBendState(state, location, null));
      synchronizeViews();
    }

    @Override
    public void clearLabels() {
      state().labelInfos.clear();
      synchronizeViews();
    }

    /**
     * Adds the label to the state; gets the label of a dummy edge that shows it, or
     * <code>null</code> while no view shows the state.
     */
    @Override
    public ILabel addLabel(ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
      FoldingEdgeState state = state();
      state.labelInfos.add(new LabelInfo(parameter, style, text, preferredSize, tag));
      synchronizeViews();
      IEdge edge = findDummyEdge(id);
      return edge != null ? edge.getLabels().getItem(state.labelInfos.size() - 1) : null;
    }

    @Override
    public void setLabelText(ILabel label, String text) {
      List<LabelInfo> labels = state().labelInfos;
      int index = indexOf(label);
      labels.set(index, labels.get(index).with(LabelInfo.TEXT, text));
      synchronizeViews();
    }

    @Override
    public void setPreferredSize(ILabel label, double width, double height) {
      List<LabelInfo> labels = state().labelInfos;
      int index = indexOf(label);
      labels.set(index, labels.get(index).with(LabelInfo.PREFERRED_SIZE, new SizeD(width, height)));
      synchronizeViews();
    }
  }

  /**
   * Brings every view up to date with the master graph.
   */
  final void synchronizeViews() {
    for (FoldedGraph view : new ArrayList<FoldedGraph>(views)) {
      view.synchronize();
    }
  }

  /**
   * Releases the views, stops following the master graph and releases the grouping this manager
   * created for it.
   */
  public void dispose() {
    listeners.unregister();
    views.clear();
    Dependencies.IGroupGraphSupport support = Dependencies.getInstance().getGroupGraphSupport();
    if (ownsGroupedGraph && support != null && support.canDispose(masterGroupedGraph)) {
      support.dispose(masterGroupedGraph);
    }
  }

  /**
   * The listeners a manager registers with its master graph and hierarchy. Each listener object
   * is told by its method id which handler it calls; every handler brings the views up to date.
   */
  static final class Listeners
  {
    static final MethodId NODE_BOUNDS = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeBoundsChanged");
    static final MethodId TAG_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onTagChanged");
    static final MethodId LABEL_TEXT_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onLabelTextChanged");
    static final MethodId BEND_LOCATION_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onBendLocationChanged");
    static final MethodId PREFERRED_SIZE_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onPreferredSizeChanged");
    static final MethodId PORT_PARAMETER_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onPortParameterChanged");
    static final MethodId NODE_ADDED_TO_HIERARCHY = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeAddedToHierarchy");
    static final MethodId NODE_REMOVED_FROM_HIERARCHY = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeRemovedFromHierarchy");
    static final MethodId NODE_HIERARCHY_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeHierarchyChanged");
    static final MethodId NODE_ADDED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeAdded");
    static final MethodId NODE_REMOVED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeRemoved");
    static final MethodId NODE_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onNodeChanged");
    static final MethodId EDGE_ADDED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onEdgeAdded");
    static final MethodId EDGE_REMOVED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onEdgeRemoved");
    static final MethodId EDGE_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onEdgeChanged");
    static final MethodId PORT_ADDED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onPortAdded");
    static final MethodId PORT_REMOVED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onPortRemoved");
    static final MethodId PORT_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onPortChanged");
    static final MethodId LABEL_ADDED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onLabelAdded");
    static final MethodId LABEL_REMOVED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onLabelRemoved");
    static final MethodId LABEL_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onLabelChanged");
    static final MethodId BEND_ADDED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onBendAdded");
    static final MethodId BEND_REMOVED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onBendRemoved");
    static final MethodId BEND_CHANGED = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onBendChanged");
    static final MethodId EVENT = MethodId.create("com.syvoto.yfiles.graph.FoldingManager$Listeners#onDisplaysInvalidated");

    private final FoldingManager manager;

    private final FoldingManager$Listeners$7 nodeAddedToHierarchy = new FoldingManager$Listeners$7(NODE_ADDED_TO_HIERARCHY, this);
    private final FoldingManager$Listeners$7 nodeRemovedFromHierarchy = new FoldingManager$Listeners$7(NODE_REMOVED_FROM_HIERARCHY, this);
    private final FoldingManager$Listeners$7 nodeHierarchyChanged = new FoldingManager$Listeners$7(NODE_HIERARCHY_CHANGED, this);
    private final FoldingManager$Listeners$8 nodeAdded = new FoldingManager$Listeners$8(NODE_ADDED, this);
    private final FoldingManager$Listeners$8 nodeRemoved = new FoldingManager$Listeners$8(NODE_REMOVED, this);
    private final FoldingManager$Listeners$8 nodeChanged = new FoldingManager$Listeners$8(NODE_CHANGED, this);
    private final FoldingManager$Listeners$9 edgeAdded = new FoldingManager$Listeners$9(EDGE_ADDED, this);
    private final FoldingManager$Listeners$9 edgeRemoved = new FoldingManager$Listeners$9(EDGE_REMOVED, this);
    private final FoldingManager$Listeners$9 edgeChanged = new FoldingManager$Listeners$9(EDGE_CHANGED, this);
    private final FoldingManager$Listeners$10 portAdded = new FoldingManager$Listeners$10(PORT_ADDED, this);
    private final FoldingManager$Listeners$10 portRemoved = new FoldingManager$Listeners$10(PORT_REMOVED, this);
    private final FoldingManager$Listeners$10 portChanged = new FoldingManager$Listeners$10(PORT_CHANGED, this);
    private final FoldingManager$Listeners$11 nodeLabelAdded = new FoldingManager$Listeners$11(LABEL_ADDED, this);
    private final FoldingManager$Listeners$11 nodeLabelRemoved = new FoldingManager$Listeners$11(LABEL_REMOVED, this);
    private final FoldingManager$Listeners$11 nodeLabelChanged = new FoldingManager$Listeners$11(LABEL_CHANGED, this);
    private final FoldingManager$Listeners$11 edgeLabelAdded = new FoldingManager$Listeners$11(LABEL_ADDED, this);
    private final FoldingManager$Listeners$11 edgeLabelRemoved = new FoldingManager$Listeners$11(LABEL_REMOVED, this);
    private final FoldingManager$Listeners$11 edgeLabelChanged = new FoldingManager$Listeners$11(LABEL_CHANGED, this);
    private final FoldingManager$Listeners$12 bendAdded = new FoldingManager$Listeners$12(BEND_ADDED, this);
    private final FoldingManager$Listeners$12 bendRemoved = new FoldingManager$Listeners$12(BEND_REMOVED, this);
    private final FoldingManager$Listeners$12 bendChanged = new FoldingManager$Listeners$12(BEND_CHANGED, this);
    private final FoldingManager$Listeners$13 displaysInvalidated = new FoldingManager$Listeners$13(EVENT, this);

    Listeners(FoldingManager manager) {
      this.manager = manager;
    }

    /**
     * Registers the listeners with the master graph and its hierarchy.
     */
    void register() {
      IGraph graph = manager.masterGraph;
      IHierarchy<INode> hierarchy = manager.getMasterHierarchy();
      hierarchy.addItemAddedListener(nodeAddedToHierarchy);
      hierarchy.addItemRemovedListener(nodeRemovedFromHierarchy);
      hierarchy.addItemMovedListener(nodeHierarchyChanged);
      hierarchy.addItemChangedListener(nodeHierarchyChanged);
      graph.getNodes().addItemAddedListener(nodeAdded);
      graph.getNodes().addItemRemovedListener(nodeRemoved);
      graph.getNodes().addItemChangedListener(nodeChanged);
      graph.getEdges().addItemAddedListener(edgeAdded);
      graph.getEdges().addItemRemovedListener(edgeRemoved);
      graph.getEdges().addItemChangedListener(edgeChanged);
      graph.getPorts().addItemAddedListener(portAdded);
      graph.getPorts().addItemRemovedListener(portRemoved);
      graph.getPorts().addItemChangedListener(portChanged);
      graph.getNodeLabels().addItemAddedListener(nodeLabelAdded);
      graph.getNodeLabels().addItemRemovedListener(nodeLabelRemoved);
      graph.getNodeLabels().addItemChangedListener(nodeLabelChanged);
      graph.getEdgeLabels().addItemAddedListener(edgeLabelAdded);
      graph.getEdgeLabels().addItemRemovedListener(edgeLabelRemoved);
      graph.getEdgeLabels().addItemChangedListener(edgeLabelChanged);
      graph.getBends().addItemAddedListener(bendAdded);
      graph.getBends().addItemRemovedListener(bendRemoved);
      graph.getBends().addItemChangedListener(bendChanged);
      graph.addDisplaysInvalidatedListener(displaysInvalidated);
    }

    /**
     * Removes the listeners from the master graph and its hierarchy.
     */
    void unregister() {
      IGraph graph = manager.masterGraph;
      IHierarchy<INode> hierarchy = manager.getMasterHierarchy();
      hierarchy.removeItemAddedListener(nodeAddedToHierarchy);
      hierarchy.removeItemRemovedListener(nodeRemovedFromHierarchy);
      hierarchy.removeItemMovedListener(nodeHierarchyChanged);
      hierarchy.removeItemChangedListener(nodeHierarchyChanged);
      graph.getNodes().removeItemAddedListener(nodeAdded);
      graph.getNodes().removeItemRemovedListener(nodeRemoved);
      graph.getNodes().removeItemChangedListener(nodeChanged);
      graph.getEdges().removeItemAddedListener(edgeAdded);
      graph.getEdges().removeItemRemovedListener(edgeRemoved);
      graph.getEdges().removeItemChangedListener(edgeChanged);
      graph.getPorts().removeItemAddedListener(portAdded);
      graph.getPorts().removeItemRemovedListener(portRemoved);
      graph.getPorts().removeItemChangedListener(portChanged);
      graph.getNodeLabels().removeItemAddedListener(nodeLabelAdded);
      graph.getNodeLabels().removeItemRemovedListener(nodeLabelRemoved);
      graph.getNodeLabels().removeItemChangedListener(nodeLabelChanged);
      graph.getEdgeLabels().removeItemAddedListener(edgeLabelAdded);
      graph.getEdgeLabels().removeItemRemovedListener(edgeLabelRemoved);
      graph.getEdgeLabels().removeItemChangedListener(edgeLabelChanged);
      graph.getBends().removeItemAddedListener(bendAdded);
      graph.getBends().removeItemRemovedListener(bendRemoved);
      graph.getBends().removeItemChangedListener(bendChanged);
      graph.removeDisplaysInvalidatedListener(displaysInvalidated);
    }

    static void handleNodeBoundsChanged(Listeners listeners, INode node, RectD oldBounds) {
      listeners.manager.synchronizeViews();
    }

    static void handleTagChanged(Listeners listeners, ITagOwner owner, Object oldTag, Object newTag) {
      listeners.manager.synchronizeViews();
    }

    static void handleLabelTextChanged(Listeners listeners, ILabel label, String text) {
      listeners.manager.synchronizeViews();
    }

    static void handleBendLocationChanged(Listeners listeners, IBend bend, PointD oldLocation) {
      listeners.manager.synchronizeViews();
    }

    static void handlePreferredSizeChanged(Listeners listeners, ILabel label, SizeD oldSize) {
      listeners.manager.synchronizeViews();
    }

    static void handlePortParameterChanged(Listeners listeners, IPort port, IPortLocationModelParameter oldParameter) {
      listeners.manager.synchronizeViews();
    }

    static void handleNodeAddedToHierarchy(Listeners listeners, Object sender, HierarchyEventArgs<INode> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleNodeRemovedFromHierarchy(Listeners listeners, Object sender, HierarchyEventArgs<INode> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleNodeHierarchyChanged(Listeners listeners, Object sender, HierarchyEventArgs<INode> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleNodeAdded(Listeners listeners, Object sender, ItemEventArgs<INode> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleNodeRemoved(Listeners listeners, Object sender, ItemEventArgs<INode> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleNodeChanged(Listeners listeners, Object sender, ItemEventArgs<INode> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleEdgeAdded(Listeners listeners, Object sender, ItemEventArgs<IEdge> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleEdgeRemoved(Listeners listeners, Object sender, ItemEventArgs<IEdge> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleEdgeChanged(Listeners listeners, Object sender, ItemEventArgs<IEdge> args) {
      listeners.manager.synchronizeViews();
    }

    static void handlePortAdded(Listeners listeners, Object sender, ItemEventArgs<IPort> args) {
      listeners.manager.synchronizeViews();
    }

    static void handlePortRemoved(Listeners listeners, Object sender, ItemEventArgs<IPort> args) {
      listeners.manager.synchronizeViews();
    }

    static void handlePortChanged(Listeners listeners, Object sender, ItemEventArgs<IPort> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleLabelAdded(Listeners listeners, Object sender, ItemEventArgs<ILabel> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleLabelRemoved(Listeners listeners, Object sender, ItemEventArgs<ILabel> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleLabelChanged(Listeners listeners, Object sender, ItemEventArgs<ILabel> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleBendAdded(Listeners listeners, Object sender, ItemEventArgs<IBend> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleBendRemoved(Listeners listeners, Object sender, ItemEventArgs<IBend> args) {
      listeners.manager.synchronizeViews();
    }

    static void handleBendChanged(Listeners listeners, Object sender, ItemEventArgs<IBend> args) {
      listeners.manager.synchronizeViews();
    }

    /**
     * The displays of the master graph were invalidated: so are those of the views.
     */
    static void handleEvent(Listeners listeners, Object sender, EventArgs args) {
      for (FoldedGraph view : listeners.manager.views) {
        view.getGraph().invalidateDisplays();
      }
    }
  }
}
