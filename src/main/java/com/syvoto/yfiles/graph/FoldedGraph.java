/*
 * Keeps a separate DefaultGraph in step with the part of a FoldingManager's master graph below a
 * local root. Collapsed group nodes show as dummy nodes, and master edges into them show as dummy
 * edges. synchronize handles nodes first: it collects the shown master nodes, drops stale view
 * nodes, creates or updates the rest with their ports and labels, and reparents them. It then
 * handles edges: it sorts master edges into normal and dummy ones, drops view edges that no longer
 * fit, creates the normal ones and lets the dummy edge converter add the others. Paired identity
 * maps link each master node, edge, port, label and bend to its view item and back, and every add
 * or remove keeps both sides in step. The look of dummy nodes, dummy edges and their ports is
 * captured into states the manager holds and applied from them, so edits survive when a view item
 * is made anew.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A folded view of the master graph of a {@link FoldingManager}. Its graph holds a node for every
 * master node below the local root whose ancestors are all expanded in this view; a collapsed
 * group node shows as a dummy node without its content, and the master edges that lead into it
 * show as dummy edges that the manager's {@link IDummyEdgeConverter} adds. The view is brought up
 * to date with the master graph by {@link #synchronize()}, which keeps the view items that still
 * stand for the same master items.
 */
public final class FoldedGraph extends MementoSupports implements IFoldedGraph
{
  final FoldingManager manager;
  final INode localRoot;
  /**
   * The graph that actually holds the view items; outside code reaches it through wrapper.
   */
  private final DefaultGraph graph;
  private final FoldedGraphWrapper wrapper;
  /**
   * Grouping over graph, so the parent changes made in synchronizeNodes show in the view's
   * hierarchy.
   */
  private final IGroupedGraph groupedGraph;
  /**
   * The master group nodes that are collapsed in this view.
   */
  private final Set<INode> collapsed = Collections.newSetFromMap(new IdentityHashMap<INode, Boolean>());
  /**
   * The master nodes this view has seen; a node seen first is collapsed unless the manager says it
   * is initially expanded.
   */
  private final Set<INode> seen = Collections.newSetFromMap(new IdentityHashMap<INode, Boolean>());

  /**
   * Master node to view node; nodeInfos holds the reverse direction together with the dummy flag,
   * and both maps are changed together in synchronizeNodes and removeViewNode.
   */
  private final Map<INode, INode> nodes = new IdentityHashMap<INode, INode>();
  private final Map<INode, NodeMasterInfo> nodeInfos = new IdentityHashMap<INode, NodeMasterInfo>();
  /**
   * Master edge to the view edge showing it; several master edges can map to one dummy edge, while
   * edgeInfos maps each view edge to all of its masters.
   */
  private final Map<IEdge, IEdge> edges = new IdentityHashMap<IEdge, IEdge>();
  private final Map<IEdge, EdgeMasterInfo> edgeInfos = new IdentityHashMap<IEdge, EdgeMasterInfo>();
  /**
   * Master port to view port, with portMasters as the reverse; ports added for dummy edges have no
   * entry in either map.
   */
  private final Map<IPort, IPort> ports = new IdentityHashMap<IPort, IPort>();
  private final Map<IPort, IPort> portMasters = new IdentityHashMap<IPort, IPort>();
  /**
   * Labels and bends share one pair of maps, master to view and view to master, because
   * getRepresentative and getMaster look both up the same way.
   */
  private final Map<IModelItem, IModelItem> labelsAndBends = new IdentityHashMap<IModelItem, IModelItem>();
  private final Map<IModelItem, IModelItem> labelAndBendMasters = new IdentityHashMap<IModelItem, IModelItem>();
  /**
   * Optional override of the manager's converter, read only through getDummyEdgeConverter.
   */
  private IDummyEdgeConverter dummyEdgeConverter;
  /**
   * Set while synchronize runs, so that a call made during synchronization returns at once instead
   * of starting over.
   */
  private boolean synchronizing;

  FoldedGraph(FoldingManager manager, INode localRoot) {
    this.manager = manager;
    this.localRoot = localRoot;
    this.graph = new DefaultGraph();
    // the ports of the view come and go with those of the master graph and the dummy edges
    graph.getNodeDefaults().getPorts().setAutoCleanupEnabled(false);
    this.wrapper = new FoldedGraphWrapper(this, manager, graph);
    this.groupedGraph = Dependencies.getInstance().getGroupedGraphFactory().createGroupedGraph(graph);
  }

  @Override
  public FoldingManager getManager() {
    return manager;
  }

  /**
   * Gets the graph of the view: its edits change the master graph, or the appearance of the dummy
   * items that the manager keeps.
   */
  @Override
  public IGraph getGraph() {
    return wrapper;
  }

  @Override
  public IGroupedGraph getGroupedGraph() {
    return groupedGraph;
  }

  /**
   * Gets the grouping of the nodes of the view.
   */
  public IHierarchy<INode> getHierarchy() {
    return groupedGraph.getHierarchy();
  }

  @Override
  public INode getLocalRoot() {
    return localRoot;
  }

  @Override
  public boolean isInvalid() {
    IHierarchy<INode> hierarchy = manager.getMasterHierarchy();
    // The view is invalid once its local root is neither the master hierarchy's root nor still
    // contained in the master hierarchy.
    return localRoot != hierarchy.getRoot() && !hierarchy.contains(localRoot);
  }

  @Override
  public INode getRepresentative(INode masterNode) {
    // Returns null for a master node that is hidden inside a collapsed ancestor or lies outside
    // the local root, since nodes holds only shown nodes.
    return nodes.get(masterNode);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends IModelItem> T getRepresentative(IModelItem masterItem) {
    // Dispatches by item kind; anything that is not a node, edge or port is looked up among labels
    // and bends, and a miss yields null.
    if (masterItem instanceof INode) {
      return (T) nodes.get(masterItem);
    } else if (masterItem instanceof IEdge) {
      return (T) edges.get(masterItem);
    } else if (masterItem instanceof IPort) {
      return (T) ports.get(masterItem);
    }
    return (T) labelsAndBends.get(masterItem);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends IModelItem> T getMaster(IModelItem viewItem) {
    if (viewItem instanceof INode) {
      NodeMasterInfo info = nodeInfos.get(viewItem);
      return info != null ? (T) info.master : null;
    } else if (viewItem instanceof IEdge) {
      EdgeMasterInfo info = edgeInfos.get(viewItem);
      // A dummy edge can stand for several master edges; only the first one added is returned.
      return info != null ? (T) info.getMainRepresentative() : null;
    } else if (viewItem instanceof IPort) {
      return (T) portMasters.get(viewItem);
    }
    return (T) labelAndBendMasters.get(viewItem);
  }

  /**
   * Gets the master node that the given node of the view stands for.
   */
  @Override
  public INode getMasterNode(INode viewNode) {
    NodeMasterInfo info = nodeInfos.get(viewNode);
    return info != null ? info.master : null;
  }

  /**
   * Gets what the given node of the view stands for, or <code>null</code> for a node of another
   * graph.
   */
  NodeMasterInfo getNodeMasterInfo(INode viewNode) {
    return nodeInfos.get(viewNode);
  }

  @Override
  public NodeMasterInfo getNodeState(INode viewNode) {
    return getNodeMasterInfo(viewNode);
  }

  /**
   * Gets the master edges that the given edge of the view stands for.
   */
  EdgeMasterInfo getEdgeMasterInfo(IEdge viewEdge) {
    return edgeInfos.get(viewEdge);
  }

  @Override
  public boolean isDummy(IModelItem viewItem) {
    if (viewItem instanceof INode) {
      NodeMasterInfo info = nodeInfos.get(viewItem);
      // A node this view does not know counts as dummy, as does the node of a collapsed group.
      return info == null || info.isDummy();
    } else if (viewItem instanceof IEdge) {
      EdgeMasterInfo info = edgeInfos.get(viewItem);
      return info == null || info.dummy;
    } else if (viewItem instanceof IPort) {
      IPort port = (IPort) viewItem;
      // A port is dummy if it has no master port, as the ports added for dummy edges do, or if its
      // owner is dummy.
      return portMasters.get(port) == null || isDummy(port.getOwner());
    } else if (viewItem instanceof ILabel) {
      // Labels and bends take the dummy status of the item that owns them.
      return isDummy(((ILabel) viewItem).getOwner());
    } else if (viewItem instanceof IBend) {
      return isDummy(((IBend) viewItem).getOwner());
    }
    return false;
  }

  /**
   * Whether the given node of the view shows its master node as it is, i.e. is no collapsed group
   * node.
   */
  @Override
  public boolean isExpanded(INode groupNode) {
    NodeMasterInfo info = nodeInfos.get(groupNode);
    // A node of another graph yields false.
    return info != null && !info.isDummy();
  }

  /**
   * Collapses the given group node of the view: its content is hidden and the node is replaced by
   * a dummy node.
   */
  @Override
  public void collapse(INode groupNode) {
    INode master = getMasterNode(groupNode);
    // Leaf masters are refused; a node that is already collapsed passes this check, but add then
    // returns false and nothing happens.
    if (master == null || manager.getMasterHierarchy().isLeaf(master)) {
      throw new IllegalArgumentException("Only group nodes of this view can be collapsed.");
    }
    if (collapsed.add(master)) {
      synchronize();
    }
  }

  /**
   * Expands the given collapsed group node of the view: the dummy node is replaced by the group
   * node with its content.
   */
  @Override
  public void expand(INode groupNode) {
    INode master = getMasterNode(groupNode);
    if (master == null) {
      throw new IllegalArgumentException("The node does not belong to this view.");
    }
    // Expanding a node that is not collapsed changes nothing and does not synchronize.
    if (collapsed.remove(master)) {
      synchronize();
    }
  }

  /**
   * Uses the given converter instead of the manager's one for the dummy edges that are added from
   * now on; <code>null</code> returns to the manager's converter.
   */
  void setDummyEdgeConverter(IDummyEdgeConverter converter) {
    this.dummyEdgeConverter = converter;
  }

  private IDummyEdgeConverter getDummyEdgeConverter() {
    return dummyEdgeConverter != null ? dummyEdgeConverter : manager.getDummyEdgeConverter();
  }

  /**
   * Brings the graph of this view up to date with the master graph.
   */
  void synchronize() {
    // Calls made during synchronization, and calls on an invalid view, do nothing.
    if (synchronizing || isInvalid()) {
      return;
    }
    synchronizing = true;
    try {
      // Nodes come first because edge synchronization looks up view nodes and view ports in nodes
      // and ports.
      synchronizeNodes();
      synchronizeEdges();
    } finally {
      // Reset in finally, so an exception thrown from a converter does not block every later
      // synchronization.
      synchronizing = false;
    }
  }

  /**
   * Collects the master nodes the view shows, parents before children, with whether each shows
   * as a dummy node.
   */
  private Map<INode, Boolean> collectShownNodes() {
    // LinkedHashMap keeps the order of the depth-first walk, so a parent always comes before its
    // children and synchronizeNodes can reparent a child under a view node that already exists.
    Map<INode, Boolean> shown = new LinkedHashMap<INode, Boolean>();
    IHierarchy<INode> hierarchy = manager.getMasterHierarchy();
    List<INode> stack = new ArrayList<INode>();
    for (INode child : hierarchy.getChildren(localRoot)) {
      stack.add(child);
    }
    // Children are pushed in reverse so that they pop in hierarchy order: for children A, B, C the
    // stack is C, B, A, and A is taken first.
    Collections.reverse(stack);
    while (!stack.isEmpty()) {
      INode node = stack.remove(stack.size() - 1);
      // Hierarchy entries no longer in the master graph are skipped together with their subtree.
      if (!manager.masterGraph.contains(node)) {
        continue;
      }
      // Only the first sighting decides the initial state; a node seen before keeps the collapse
      // state it was given.
      if (seen.add(node) && !manager.isInitiallyExpanded(node)) {
        collapsed.add(node);
      }
      // A collapsed leaf shows as a normal node; only a collapsed node with children becomes a
      // dummy, and its children are not pushed, so they stay hidden.
      boolean dummy = collapsed.contains(node) && !hierarchy.isLeaf(node);
      shown.put(node, dummy);
      if (!dummy) {
        List<INode> children = new ArrayList<INode>();
        for (INode child : hierarchy.getChildren(node)) {
          children.add(child);
        }
        Collections.reverse(children);
        stack.addAll(children);
      }
    }
    // Master nodes that left the master graph are dropped from both sets so that the sets do not
    // keep holding them.
    Set<INode> all = allMasterNodes();
    collapsed.retainAll(all);
    seen.retainAll(all);
    return shown;
  }

  private Set<INode> allMasterNodes() {
    Set<INode> all = Collections.newSetFromMap(new IdentityHashMap<INode, Boolean>());
    for (INode node : manager.masterGraph.getNodes()) {
      all.add(node);
    }
    return all;
  }

  private void synchronizeNodes() {
    Map<INode, Boolean> shown = collectShownNodes();
    // drop the view nodes whose master is gone, hidden, or shown in the other state
    for (Map.Entry<INode, INode> entry : new ArrayList<Map.Entry<INode, INode>>(nodes.entrySet())) {
      Boolean dummy = shown.get(entry.getKey());
      // Copying the entries first lets removeViewNode change nodes during the loop. A view node
      // goes when its master is no longer shown or has switched between dummy and normal, and in
      // the second case it is made anew below in the new state.
      if (dummy == null || dummy.booleanValue() != nodeInfos.get(entry.getValue()).isDummy()) {
        removeViewNode(entry.getKey(), entry.getValue());
      }
    }
    IHierarchy<INode> hierarchy = manager.getMasterHierarchy();
    for (Map.Entry<INode, Boolean> entry : shown.entrySet()) {
      INode master = entry.getKey();
      boolean dummy = entry.getValue().booleanValue();
      INode viewNode = nodes.get(master);
      if (viewNode == null) {
        // A new view node starts as a copy of the master's layout, style and tag; for a dummy node
        // a stored state or the converter may overwrite these.
        viewNode = graph.createNode(new RectD(master.getLayout()), master.getStyle(), master.getTag());
        nodes.put(master, viewNode);
        nodeInfos.put(viewNode, new NodeMasterInfo(master, dummy));
        // Ports are made before any dummy state is applied, because applying the state sets the
        // style and parameter of ports that already exist.
        synchronizePorts(master, viewNode);
        if (dummy) {
          DummyNodeId id = new DummyNodeId(master, true);
          // A state stored by an earlier collapse of the same master is reused, so edits to the
          // dummy node survive expanding and collapsing again; without one, the converter builds
          // the look from the master's labels and the result is stored.
          if (manager.getDummyNodeState(id) != null) {
            applyDummyNodeState(id, viewNode);
          } else {
            synchronizeLabels(master, viewNode);
            manager.getDummyNodeConverter().createDummyNodeAppearance(new DummyNodeAppearance(viewNode), this, viewNode, master);
            captureDummyNodeState(id, viewNode);
          }
        } else {
          synchronizeLabels(master, viewNode);
        }
        // The wrapper hears of the node only after its ports, labels and appearance are set up.
        wrapper.onNodeCreated(viewNode);
      } else {
        synchronizePorts(master, viewNode);
        if (dummy) {
          DummyNodeId id = new DummyNodeId(master, true);
          // An existing dummy node first gets the stored state, then the converter may change it,
          // and the result is stored again so the state holds the look after that change.
          applyDummyNodeState(id, viewNode);
          manager.getDummyNodeConverter().changeDummyNodeAppearance(new DummyNodeAppearance(viewNode), this, viewNode, master);
          captureDummyNodeState(id, viewNode);
        } else {
          // Bounds and style are written only when they differ, so unchanged values are not set on
          // the graph again.
          if (!new RectD(viewNode.getLayout()).equals(new RectD(master.getLayout()))) {
            graph.setBounds(viewNode, new RectD(master.getLayout()));
          }
          if (viewNode.getStyle() != master.getStyle()) {
            graph.setStyle(viewNode, master.getStyle());
          }
          viewNode.setTag(master.getTag());
          synchronizeLabels(master, viewNode);
        }
      }
      // The parent is found in nodes, which works because collectShownNodes lists parents before
      // children; a child of the local root goes under the view root.
      INode masterParent = hierarchy.getParent(master);
      INode viewParent = masterParent == localRoot ? groupedGraph.getHierarchy().getRoot() : nodes.get(masterParent);
      if (groupedGraph.getHierarchy().getParent(viewNode) != viewParent) {
        groupedGraph.setParent(viewNode, viewParent);
      }
    }
  }

  private void removeViewNode(INode master, INode viewNode) {
    // Edges at the node go first, iterated over a copy because removing them changes the
    // adjacency; removeViewEdge also drops any dummy ports they leave unused.
    for (IEdge edge : new ArrayList<IEdge>(collect(graph.edgesAt(viewNode, AdjacencyTypes.ALL)))) {
      removeViewEdge(edge);
    }
    // The port mappings are dropped in both directions before the node itself leaves the graph.
    for (IPort port : viewNode.getPorts()) {
      IPort masterPort = portMasters.remove(port);
      if (masterPort != null) {
        ports.remove(masterPort);
      }
    }
    forgetLabels(viewNode);
    nodes.remove(master);
    nodeInfos.remove(viewNode);
    graph.remove(viewNode);
  }

  private void synchronizePorts(IPortOwner master, IPortOwner viewOwner) {
    // View ports whose master port left the master graph or now belongs to another owner go,
    // together with their edges; ports without a master, such as those added for dummy edges, are
    // left alone here.
    for (IPort viewPort : new ArrayList<IPort>(collect(viewOwner.getPorts()))) {
      IPort masterPort = portMasters.get(viewPort);
      if (masterPort != null && (!manager.masterGraph.contains(masterPort) || masterPort.getOwner() != master)) {
        for (IEdge edge : new ArrayList<IEdge>(collect(graph.edgesAt(viewPort, AdjacencyTypes.ALL)))) {
          removeViewEdge(edge);
        }
        portMasters.remove(viewPort);
        ports.remove(masterPort);
        graph.remove(viewPort);
      }
    }
    for (IPort masterPort : master.getPorts()) {
      IPort viewPort = ports.get(masterPort);
      if (viewPort == null) {
        viewPort = graph.addPort(viewOwner, masterPort.getLocationModelParameter(), masterPort.getStyle(), masterPort.getTag());
        ports.put(masterPort, viewPort);
        portMasters.put(viewPort, masterPort);
        wrapper.onPortCreated(viewPort);
      } else if (!isDummy(viewOwner)) {
        if (viewPort.getLocationModelParameter() != masterPort.getLocationModelParameter()) {
          graph.setLocationModelParameter(viewPort, masterPort.getLocationModelParameter());
        }
        if (viewPort.getStyle() != masterPort.getStyle()) {
          graph.setStyle(viewPort, masterPort.getStyle());
        }
        viewPort.setTag(masterPort.getTag());
      }
    }
  }

  private void synchronizeLabels(ILabeledItem master, ILabeledItem viewItem) {
    IListEnumerable<ILabel> masterLabels = master.getLabels();
    List<ILabel> viewLabels = collect(viewItem.getLabels());
    // Labels are matched by index, and surplus view labels are removed from the end: with 3 view
    // labels and 1 master label, indexes 2 and then 1 go.
    for (int i = viewLabels.size() - 1; i >= masterLabels.size(); i--) {
      ILabel label = viewLabels.remove(i);
      IModelItem removedMaster = labelAndBendMasters.remove(label);
      if (removedMaster != null) {
        labelsAndBends.remove(removedMaster);
      }
      graph.remove(label);
    }
    for (int i = 0; i < masterLabels.size(); i++) {
      ILabel masterLabel = masterLabels.getItem(i);
      ILabel viewLabel;
      if (i < viewLabels.size()) {
        viewLabel = viewLabels.get(i);
        // Each property is written only when it differs; text and preferred size are compared with
        // equals, parameter and style by reference.
        if (!viewLabel.getText().equals(masterLabel.getText())) {
          graph.setLabelText(viewLabel, masterLabel.getText());
        }
        if (viewLabel.getLabelModelParameter() != masterLabel.getLabelModelParameter()) {
          graph.setLabelModelParameter(viewLabel, masterLabel.getLabelModelParameter());
        }
        if (viewLabel.getStyle() != masterLabel.getStyle()) {
          graph.setStyle(viewLabel, masterLabel.getStyle());
        }
        if (!viewLabel.getPreferredSize().equals(masterLabel.getPreferredSize())) {
          graph.setPreferredSize(viewLabel, masterLabel.getPreferredSize());
        }
        viewLabel.setTag(masterLabel.getTag());
        // If this view label used to stand for a different master label, that master's forward
        // entry is dropped so it no longer points to the reused label.
        IModelItem old = labelAndBendMasters.put(viewLabel, masterLabel);
        if (old != null && old != masterLabel) {
          labelsAndBends.remove(old);
        }
      } else {
        viewLabel = graph.addLabel(viewItem, masterLabel.getLabelModelParameter(), masterLabel.getStyle(),
            masterLabel.getText(), masterLabel.getPreferredSize(), masterLabel.getTag());
        labelAndBendMasters.put(viewLabel, masterLabel);
        wrapper.onLabelCreated(viewLabel);
      }
      // The forward mapping is written for both reused and new labels.
      labelsAndBends.put(masterLabel, viewLabel);
    }
  }

  private void forgetLabels(ILabeledItem viewItem) {
    for (ILabel label : viewItem.getLabels()) {
      IModelItem master = labelAndBendMasters.remove(label);
      if (master != null) {
        labelsAndBends.remove(master);
      }
    }
  }

  /**
   * Drops the mapping of the given view edge and its bends and labels; the edge stays in the graph.
   */
  private void forgetEdge(IEdge viewEdge) {
    EdgeMasterInfo info = edgeInfos.remove(viewEdge);
    if (info != null) {
      for (IEdge master : info.masters) {
        // A master is unmapped only while it still points to this edge, since by now it may map to
        // another view edge.
        if (edges.get(master) == viewEdge) {
          edges.remove(master);
        }
      }
    }
    for (IBend bend : viewEdge.getBends()) {
      IModelItem master = labelAndBendMasters.remove(bend);
      if (master != null) {
        labelsAndBends.remove(master);
      }
    }
    forgetLabels(viewEdge);
  }

  private void removeViewEdge(IEdge viewEdge) {
    forgetEdge(viewEdge);
    // Both ports are read before the edge goes, because they can no longer be reached through it
    // afterwards.
    IPort sourcePort = viewEdge.getSourcePort();
    IPort targetPort = viewEdge.getTargetPort();
    graph.remove(viewEdge);
    // the ports that were made for the dummy edge alone go with it
    removeIfUnusedDummyPort(sourcePort);
    removeIfUnusedDummyPort(targetPort);
  }

  private void removeIfUnusedDummyPort(IPort port) {
    // Only a port still in the graph, with no master port and no edge left at it, is removed, so
    // ports backed by master ports always stay.
    if (graph.contains(port) && portMasters.get(port) == null && graph.edgesAt(port, AdjacencyTypes.ALL).size() == 0) {
      graph.remove(port);
    }
  }

  /**
   * Gets the view node that stands for the given master node: the node itself or its nearest
   * collapsed ancestor; <code>null</code> if it lies outside of this view.
   */
  private INode getShownRepresentative(INode master) {
    IHierarchy<INode> hierarchy = manager.getMasterHierarchy();
    INode representative = null;
    // Walks from the master node up to the local root. The first shown node becomes the
    // representative, and a shown dummy ancestor further up replaces it: for a node N inside
    // collapsed group G, nodes has no entry for N and G's dummy node is returned. Reaching null
    // means the node lies outside the local root.
    for (INode node = master; node != localRoot; node = hierarchy.getParent(node)) {
      if (node == null) {
        return null;
      }
      INode viewNode = nodes.get(node);
      if (viewNode != null && (representative == null || nodeInfos.get(viewNode).isDummy())) {
        representative = viewNode;
      }
    }
    return representative;
  }

  private void synchronizeEdges() {
    // the master edges each shows as a normal edge or through a dummy edge
    Map<IEdge, INode[]> normal = new LinkedHashMap<IEdge, INode[]>();
    Map<IEdge, INode[]> dummies = new LinkedHashMap<IEdge, INode[]>();
    for (IEdge master : manager.masterGraph.getEdges()) {
      IPortOwner sourceOwner = master.getSourcePort().getOwner();
      IPortOwner targetOwner = master.getTargetPort().getOwner();
      // Edges whose end is owned by something other than a node are not shown.
      if (!(sourceOwner instanceof INode) || !(targetOwner instanceof INode)) {
        continue;
      }
      INode source = getShownRepresentative((INode) sourceOwner);
      INode target = getShownRepresentative((INode) targetOwner);
      // Edges with an end outside the local root are left out.
      if (source == null || target == null) {
        continue;
      }
      // An end is dummy when it is represented by an ancestor or is itself a collapsed group node.
      boolean sourceDummy = getMasterNode(source) != sourceOwner || nodeInfos.get(source).isDummy();
      boolean targetDummy = getMasterNode(target) != targetOwner || nodeInfos.get(target).isDummy();
      // A self-loop at a collapsed group node itself still passes as a dummy edge; only edges with
      // an end hidden inside the shared node are dropped.
      if (source == target && (getMasterNode(source) != sourceOwner || getMasterNode(target) != targetOwner)) {
        // both ends are hidden inside the same collapsed group node
        continue;
      }
      if (sourceDummy || targetDummy) {
        dummies.put(master, new INode[] {source, target});
      } else {
        normal.put(master, new INode[] {source, target});
      }
    }
    // drop the view edges that no longer stand for the same masters in the same way
    for (Map.Entry<IEdge, EdgeMasterInfo> entry : new ArrayList<Map.Entry<IEdge, EdgeMasterInfo>>(edgeInfos.entrySet())) {
      IEdge viewEdge = entry.getKey();
      EdgeMasterInfo info = entry.getValue();
      boolean valid = true;
      for (IEdge master : info.masters) {
        INode[] ends = info.dummy ? dummies.get(master) : normal.get(master);
        // A view edge stays only if each of its masters is still in the same category and ends at
        // the view edge's nodes. For a dummy edge, a master other than the first may run the other
        // way, because getExistingDummyEdges can match reversed edges. A normal edge must also
        // still use the view ports of its master's ports.
        if (ends == null || (ends[0] != viewEdge.getSourcePort().getOwner() || ends[1] != viewEdge.getTargetPort().getOwner())
            && !(info.dummy && master != info.masters.get(0) && ends[0] == viewEdge.getTargetPort().getOwner() && ends[1] == viewEdge.getSourcePort().getOwner())
            || !info.dummy && (ports.get(master.getSourcePort()) != viewEdge.getSourcePort()
                               || ports.get(master.getTargetPort()) != viewEdge.getTargetPort())) {
          valid = false;
          break;
        }
      }
      if (!valid) {
        removeViewEdge(viewEdge);
      }
    }
    for (Map.Entry<IEdge, INode[]> entry : normal.entrySet()) {
      IEdge master = entry.getKey();
      IEdge viewEdge = edges.get(master);
      if (viewEdge == null) {
        // Normal edges connect the view ports of their master ports, which synchronizeNodes has
        // just created.
        viewEdge = graph.createEdge(ports.get(master.getSourcePort()), ports.get(master.getTargetPort()), master.getStyle(), master.getTag());
        edges.put(master, viewEdge);
        edgeInfos.put(viewEdge, new EdgeMasterInfo(false, master));
        synchronizeBends(master, viewEdge);
        synchronizeLabels(master, viewEdge);
        wrapper.onEdgeCreated(this, new ItemEventArgs<IEdge>(viewEdge), viewEdge);
      } else {
        if (viewEdge.getStyle() != master.getStyle()) {
          graph.setStyle(viewEdge, master.getStyle());
        }
        viewEdge.setTag(master.getTag());
      }
      synchronizeBends(master, viewEdge);
      synchronizeLabels(master, viewEdge);
    }
    List<IEdge> changedDummies = new ArrayList<IEdge>();
    for (Map.Entry<IEdge, INode[]> entry : dummies.entrySet()) {
      IEdge master = entry.getKey();
      // Masters still mapped to a surviving dummy edge are skipped, so valid dummy edges are not
      // rebuilt.
      if (edges.containsKey(master)) {
        continue;
      }
      INode source = entry.getValue()[0];
      INode target = entry.getValue()[1];
      DummyEdgeCallback callback = new DummyEdgeCallback(master, source, target);
      // The two flags tell the converter whether each end is represented by an ancestor rather
      // than by the master's own node.
      IEdge dummyEdge = getDummyEdgeConverter().addDummyEdge(callback, this, master, source,
          getMasterNode(source) != master.getSourcePort().getOwner(), target,
          getMasterNode(target) != master.getTargetPort().getOwner());
      // The result counts only if edgeInfos knows it; a converter returning null leaves the master
      // without a view edge.
      if (dummyEdge != null && edgeInfos.containsKey(dummyEdge)) {
        edges.put(master, dummyEdge);
        // Edges that got an extra master, instead of being created in this call, are collected
        // once so that their appearance is updated below.
        if (!callback.created && !changedDummies.contains(dummyEdge)) {
          changedDummies.add(dummyEdge);
        }
      }
    }
    for (IEdge dummyEdge : changedDummies) {
      if (graph.contains(dummyEdge)) {
        // The id is built from the first master and the current end nodes, so merged edges share
        // the state of their first master.
        DummyEdgeId id = createDummyEdgeId(edgeInfos.get(dummyEdge).getMainRepresentative(), dummyEdge.getSourcePort(), dummyEdge.getTargetPort());
        applyDummyEdgeState(id, dummyEdge);
        getDummyEdgeConverter().changeDummyEdgeAppearance(new DummyEdgeAppearance(dummyEdge), this, dummyEdge,
            new ArrayList<IEdge>(edgeInfos.get(dummyEdge).masters));
        captureDummyEdgeState(id, dummyEdge);
      }
    }
    // Every other dummy edge, including newly created ones, gets its stored state applied;
    // applyDummyEdgeState captures the current look when no state exists yet.
    for (Map.Entry<IEdge, EdgeMasterInfo> entry : edgeInfos.entrySet()) {
      IEdge viewEdge = entry.getKey();
      if (entry.getValue().dummy && !changedDummies.contains(viewEdge)) {
        applyDummyEdgeState(createDummyEdgeId(entry.getValue().getMainRepresentative(), viewEdge.getSourcePort(), viewEdge.getTargetPort()), viewEdge);
      }
    }
  }

  /**
   * Gets the id of the dummy edge that stands for the given master edge between the given ports
   * of the view.
   */
  DummyEdgeId createDummyEdgeId(IModelItem masterEdge, IPort sourcePort, IPort targetPort) {
    // The casts rely on both ends being nodes, which holds for dummy edges because
    // synchronizeEdges skips all others.
    INode source = (INode) sourcePort.getOwner();
    INode target = (INode) targetPort.getOwner();
    return new DummyEdgeId((IEdge) masterEdge, getMasterNode(source), isDummy(source), getMasterNode(target), isDummy(target));
  }

  /**
   * Gets the dummy edge of this view that shows the state of the given id, or <code>null</code>.
   */
  IEdge findDummyEdge(DummyEdgeId id) {
    // Linear scan over all view edges that rebuilds the id of each dummy edge to compare it.
    for (Map.Entry<IEdge, EdgeMasterInfo> entry : edgeInfos.entrySet()) {
      IEdge viewEdge = entry.getKey();
      if (entry.getValue().dummy && id.equals(createDummyEdgeId(entry.getValue().getMainRepresentative(),
          viewEdge.getSourcePort(), viewEdge.getTargetPort()))) {
        return viewEdge;
      }
    }
    return null;
  }

  /**
   * Brings the given port of the view up to date after the edges at it changed: a port of a dummy
   * edge that no edge uses any more goes.
   */
  void refreshPortMasterInfo(IPort port) {
    removeIfUnusedDummyPort(port);
  }

  //region dummy states

  private void captureDummyNodeState(DummyNodeId id, INode viewNode) {
    FoldingManager.DummyNodeState state = new FoldingManager.DummyNodeState(new RectD(viewNode.getLayout()), viewNode.getStyle());
    state.labels.addAll(captureLabels(viewNode));
    manager.putDummyNodeState(id, state);
    // Only ports that have a master port are stored, keyed by that master port.
    for (IPort port : viewNode.getPorts()) {
      IPort masterPort = portMasters.get(port);
      if (masterPort != null) {
        manager.putDummyPortState(new DummyNodePortId(masterPort, true),
            new FoldingManager.PortInfo(port.getStyle(), port.getLocationModelParameter()));
      }
    }
  }

  private void applyDummyNodeState(DummyNodeId id, INode viewNode) {
    FoldingManager.DummyNodeState state = manager.getDummyNodeState(id);
    if (state == null) {
      return;
    }
    if (!state.bounds.equals(new RectD(viewNode.getLayout()))) {
      graph.setBounds(viewNode, state.bounds);
    }
    if (viewNode.getStyle() != state.style) {
      graph.setStyle(viewNode, state.style);
    }
    applyLabels(viewNode, state.labels);
    for (IPort port : viewNode.getPorts()) {
      IPort masterPort = portMasters.get(port);
      if (masterPort != null) {
        applyPortState(port, manager.getDummyPortState(new DummyNodePortId(masterPort, true)));
      }
    }
  }

  private void captureDummyEdgeState(DummyEdgeId id, IEdge viewEdge) {
    FoldingEdgeState state = new FoldingEdgeState(manager, new FoldingEdgeStateId(id), viewEdge.getStyle());
    state.labelInfos.addAll(captureLabels(viewEdge));
    for (IBend bend : viewEdge.getBends()) {
      state.bends.add(new FoldingBendState(state, new PointD(bend.getLocation().getX(), bend.getLocation().getY()), bend.getTag()));
    }
    manager.putDummyEdgeState(id, state);
    // Per end, only a port added for the dummy edge itself is stored; ports backed by master ports
    // are not stored under the edge.
    for (boolean source : new boolean[] {true, false}) {
      IPort port = source ? viewEdge.getSourcePort() : viewEdge.getTargetPort();
      if (portMasters.get(port) == null) {
        manager.putDummyPortState(new DummyEdgePortId(source, id),
            new FoldingManager.PortInfo(port.getStyle(), port.getLocationModelParameter()));
      }
    }
  }

  private void applyDummyEdgeState(DummyEdgeId id, IEdge viewEdge) {
    FoldingEdgeState state = manager.getDummyEdgeState(id);
    // With no stored state yet, the current look of the edge becomes the state.
    if (state == null) {
      captureDummyEdgeState(id, viewEdge);
      return;
    }
    if (viewEdge.getStyle() != state.style) {
      graph.setStyle(viewEdge, state.style);
    }
    // Null tags in the state leave the existing edge and port tags in place.
    if (state.tag != null) {
      viewEdge.setTag(state.tag);
    }
    for (boolean source : new boolean[] {true, false}) {
      Object portTag = (source ? state.getSourcePort() : state.getTargetPort()).getTag();
      if (portTag != null) {
        (source ? viewEdge.getSourcePort() : viewEdge.getTargetPort()).setTag(portTag);
      }
    }
    applyLabels(viewEdge, state.labelInfos);
    List<IBend> bends = collect(viewEdge.getBends());
    // Bends are matched by index: surplus ones are removed from the end and missing ones are added
    // at their index.
    for (int i = bends.size() - 1; i >= state.bends.size(); i--) {
      graph.remove(bends.remove(i));
    }
    for (int i = 0; i < state.bends.size(); i++) {
      FoldingBendState bendState = state.bends.get(i);
      PointD location = bendState.getLocation();
      IBend bend;
      if (i < bends.size()) {
        bend = bends.get(i);
        if (bend.getLocation().getX() != location.x || bend.getLocation().getY() != location.y) {
          graph.setLocation(bend, location);
        }
      } else {
        bend = graph.addBend(viewEdge, i, location);
        wrapper.onBendCreated(bend);
      }
      bend.setTag(bendState.getTag());
    }
    for (boolean source : new boolean[] {true, false}) {
      IPort port = source ? viewEdge.getSourcePort() : viewEdge.getTargetPort();
      if (portMasters.get(port) == null) {
        applyPortState(port, manager.getDummyPortState(new DummyEdgePortId(source, id)));
      }
    }
  }

  private void applyPortState(IPort port, FoldingManager.PortInfo state) {
    if (state == null) {
      return;
    }
    // A null state, or a null style or parameter in it, leaves that part of the port as it is.
    if (state.style != null && port.getStyle() != state.style) {
      graph.setStyle(port, state.style);
    }
    if (state.parameter != null && port.getLocationModelParameter() != state.parameter) {
      graph.setLocationModelParameter(port, state.parameter);
    }
  }

  private static List<FoldingManager.LabelInfo> captureLabels(ILabeledItem viewItem) {
    List<FoldingManager.LabelInfo> labels = new ArrayList<FoldingManager.LabelInfo>();
    for (ILabel label : viewItem.getLabels()) {
      labels.add(new FoldingManager.LabelInfo(label.getLabelModelParameter(), label.getStyle(), label.getText(),
          label.getPreferredSize(), label.getTag()));
    }
    return labels;
  }

  /**
   * Makes the labels of the given dummy item of the view those of the state, by index.
   */
  private void applyLabels(ILabeledItem viewItem, List<FoldingManager.LabelInfo> infos) {
    // Works like synchronizeLabels but takes its values from stored label infos; labels added here
    // get no master mapping.
    List<ILabel> labels = collect(viewItem.getLabels());
    for (int i = labels.size() - 1; i >= infos.size(); i--) {
      ILabel label = labels.remove(i);
      IModelItem master = labelAndBendMasters.remove(label);
      if (master != null) {
        labelsAndBends.remove(master);
      }
      graph.remove(label);
    }
    for (int i = 0; i < infos.size(); i++) {
      FoldingManager.LabelInfo info = infos.get(i);
      if (i < labels.size()) {
        ILabel label = labels.get(i);
        if (!label.getText().equals(info.text)) {
          graph.setLabelText(label, info.text);
        }
        if (label.getLabelModelParameter() != info.parameter) {
          graph.setLabelModelParameter(label, info.parameter);
        }
        if (label.getStyle() != info.style) {
          graph.setStyle(label, info.style);
        }
        if (!label.getPreferredSize().equals(info.preferredSize)) {
          graph.setPreferredSize(label, info.preferredSize);
        }
      } else {
        wrapper.onLabelCreated(graph.addLabel(viewItem, info.parameter, info.style, info.text, info.preferredSize, info.tag));
      }
    }
  }

  //endregion

  private void synchronizeBends(IEdge master, IEdge viewEdge) {
    IListEnumerable<IBend> masterBends = master.getBends();
    List<IBend> viewBends = collect(viewEdge.getBends());
    // Same index matching as for labels, including dropping the mappings of surplus bends before
    // removing them.
    for (int i = viewBends.size() - 1; i >= masterBends.size(); i--) {
      IBend bend = viewBends.remove(i);
      IModelItem removedMaster = labelAndBendMasters.remove(bend);
      if (removedMaster != null) {
        labelsAndBends.remove(removedMaster);
      }
      graph.remove(bend);
    }
    for (int i = 0; i < masterBends.size(); i++) {
      IBend masterBend = masterBends.getItem(i);
      IPoint location = masterBend.getLocation();
      IBend viewBend;
      if (i < viewBends.size()) {
        viewBend = viewBends.get(i);
        // Locations are compared by coordinates, so a bend is moved only when it actually differs.
        if (viewBend.getLocation().getX() != location.getX() || viewBend.getLocation().getY() != location.getY()) {
          graph.setLocation(viewBend, new PointD(location.getX(), location.getY()));
        }
        viewBend.setTag(masterBend.getTag());
        IModelItem old = labelAndBendMasters.put(viewBend, masterBend);
        if (old != null && old != masterBend) {
          labelsAndBends.remove(old);
        }
      } else {
        viewBend = graph.addBend(viewEdge, i, new PointD(location.getX(), location.getY()));
        viewBend.setTag(masterBend.getTag());
        labelAndBendMasters.put(viewBend, masterBend);
        wrapper.onBendCreated(viewBend);
      }
      labelsAndBends.put(masterBend, viewBend);
    }
  }

  /**
   * Copies into a list so that callers can remove items from the graph while walking the copy.
   */
  private static <T> List<T> collect(Iterable<T> items) {
    List<T> result = new ArrayList<T>();
    for (T item : items) {
      result.add(item);
    }
    return result;
  }

  /**
   * What a node of the view stands for: its master node, and whether it is the dummy node of the
   * collapsed master group node.
   */
  static final class NodeMasterInfo
  {
    final INode master;
    private final boolean dummy;

    NodeMasterInfo(INode master, boolean dummy) {
      this.master = master;
      this.dummy = dummy;
    }

    boolean isDummy() {
      return dummy;
    }

    boolean isCollapsed() {
      return dummy;
    }

    /**
     * Whether the node is a collapsed group node, whose appearance the manager keeps for its
     * master node; its ports stand for no master ports.
     */
    boolean hasMasterItem() {
      return dummy;
    }
  }

  /**
   * What an edge of the view stands for: one master edge that it shows as it is, or, for a dummy
   * edge, the master edges into collapsed group nodes that it stands for.
   */
  static final class EdgeMasterInfo
  {
    final boolean dummy;
    /**
     * The first element is the master the edge was made for; addToExistingDummy appends further
     * masters without duplicates.
     */
    private final List<IEdge> masters = new ArrayList<IEdge>();

    EdgeMasterInfo(boolean dummy, IEdge master) {
      this.dummy = dummy;
      masters.add(master);
    }

    Iterable<IEdge> getMasters() {
      return masters;
    }

    int getMasterCount() {
      return masters.size();
    }

    /**
     * Gets the master edge that the edge shows as it is.
     * @throws IllegalStateException for a dummy edge that stands for several master edges
     */
    IEdge getSingleMaster() {
      if (masters.size() != 1) {
        throw new IllegalStateException("The edge stands for " + masters.size() + " master edges.");
      }
      return masters.get(0);
    }

    /**
     * Gets the first master edge that the edge stands for.
     */
    IEdge getMainRepresentative() {
      return masters.isEmpty() ? null : masters.get(0);
    }
  }

  /**
   * The callback through which the dummy edge converter adds one master edge to the view.
   */
  private final class DummyEdgeCallback implements IAddDummyEdgeCallback
  {
    private final IEdge master;
    private final INode source;
    private final INode target;
    /**
     * Set by addAsSeparateEdge; synchronizeEdges reads it to tell new edges from existing dummies
     * that only gained a master.
     */
    boolean created;

    DummyEdgeCallback(IEdge master, INode source, INode target) {
      this.master = master;
      this.source = source;
      this.target = target;
    }

    @Override
    public IEdge addAsSeparateEdge(IPort sourcePort, IPort targetPort) {
      IPortDefaults portDefaults = graph.getNodeDefaults().getPorts();
      // A given port is used only if it belongs to the end node; otherwise a port with the node
      // defaults is added, which has no master and goes with the edge.
      if (sourcePort == null || sourcePort.getOwner() != source) {
        sourcePort = graph.addPort(source, portDefaults.getLocationModelParameter(), portDefaults.getStyleInstance(), null);
      }
      if (targetPort == null || targetPort.getOwner() != target) {
        targetPort = graph.addPort(target, portDefaults.getLocationModelParameter(), portDefaults.getStyleInstance(), null);
      }
      IEdge edge = graph.createEdge(sourcePort, targetPort, master.getStyle(), master.getTag());
      // Mapped as a dummy with its single master before the converter runs, so the converter's
      // callbacks and isDummy already see it as one.
      edgeInfos.put(edge, new EdgeMasterInfo(true, master));
      created = true;
      getDummyEdgeConverter().createDummyEdgeAppearance(new DummyEdgeAppearance(edge), FoldedGraph.this, edge,
          Collections.singletonList(master));
      return edge;
    }

    @Override
    public IEdge addToExistingDummy(IEdge dummyEdge) {
      EdgeMasterInfo info = edgeInfos.get(dummyEdge);
      if (info == null || !info.dummy) {
        throw new IllegalArgumentException("The edge is no dummy edge of this view.");
      }
      // Adding the same master twice keeps a single entry.
      if (!info.masters.contains(master)) {
        info.masters.add(master);
      }
      return dummyEdge;
    }

    @Override
    public Iterable<IEdge> getExistingDummyEdges(boolean ignoreDirection) {
      List<IEdge> result = new ArrayList<IEdge>();
      // Only edges at the source end node are searched; with ignoreDirection set, edges from
      // target to source match as well.
      for (IEdge edge : graph.edgesAt(source, AdjacencyTypes.ALL)) {
        EdgeMasterInfo info = edgeInfos.get(edge);
        if (info == null || !info.dummy) {
          continue;
        }
        IPortOwner edgeSource = edge.getSourcePort().getOwner();
        IPortOwner edgeTarget = edge.getTargetPort().getOwner();
        if (edgeSource == source && edgeTarget == target
            || ignoreDirection && edgeSource == target && edgeTarget == source) {
          if (!result.contains(edge)) {
            result.add(edge);
          }
        }
      }
      return result;
    }
  }

  /**
   * The callback through which the dummy node converter gives a dummy node its appearance.
   */
  private final class DummyNodeAppearance extends DummyLabelAppearance implements IChangeDummyNodeAppearanceCallback
  {
    private final INode dummyNode;

    DummyNodeAppearance(INode dummyNode) {
      super(dummyNode);
      this.dummyNode = dummyNode;
    }

    @Override
    public void setStyle(INodeStyle style) {
      graph.setStyle(dummyNode, style);
    }

    @Override
    public void setBounds(RectD bounds) {
      graph.setBounds(dummyNode, bounds);
    }

    @Override
    public void setPortStyle(IPort port, IPortStyle style) {
      graph.setStyle(port, style);
    }

    @Override
    public void setPortLocationModelParameter(IPort port, IPortLocationModelParameter parameter) {
      graph.setLocationModelParameter(port, parameter);
    }

  }

  /**
   * The callback through which the dummy edge converter gives a dummy edge its appearance.
   */
  private final class DummyEdgeAppearance extends DummyLabelAppearance implements IChangeDummyEdgeAppearanceCallback
  {
    private final IEdge dummyEdge;

    DummyEdgeAppearance(IEdge dummyEdge) {
      super(dummyEdge);
      this.dummyEdge = dummyEdge;
    }

    @Override
    public void setStyle(IEdgeStyle style) {
      graph.setStyle(dummyEdge, style);
    }

    @Override
    public void setSourcePortLocationParameter(IPortLocationModelParameter parameter) {
      graph.setLocationModelParameter(dummyEdge.getSourcePort(), parameter);
    }

    @Override
    public void setSourcePortStyle(IPortStyle style) {
      graph.setStyle(dummyEdge.getSourcePort(), style);
    }

    @Override
    public void setTargetPortLocationParameter(IPortLocationModelParameter parameter) {
      graph.setLocationModelParameter(dummyEdge.getTargetPort(), parameter);
    }

    @Override
    public void setTargetPortStyle(IPortStyle style) {
      graph.setStyle(dummyEdge.getTargetPort(), style);
    }

    @Override
    public void setTag(Object tag) {
      dummyEdge.setTag(tag);
    }

    @Override
    public void setSourcePortTag(Object tag) {
      dummyEdge.getSourcePort().setTag(tag);
    }

    @Override
    public void setTargetPortTag(Object tag) {
      dummyEdge.getTargetPort().setTag(tag);
    }

    @Override
    public void clearBends() {
      // Copied first because removing bends changes the live list.
      for (IBend bend : collect(dummyEdge.getBends())) {
        graph.remove(bend);
      }
    }

    @Override
    public void addBend(int index, PointD location) {
      wrapper.onBendCreated(graph.addBend(dummyEdge, index, location));
    }

  }

  /**
   * The label changes that the dummy node and dummy edge converters make through their callbacks.
   */
  private abstract class DummyLabelAppearance
  {
    private final ILabeledItem dummyItem;

    DummyLabelAppearance(ILabeledItem dummyItem) {
      this.dummyItem = dummyItem;
    }

    /**
     * The mappings are dropped along with each label, so no master keeps pointing to a removed
     * label.
     */
    public void clearLabels() {
      for (ILabel label : collect(dummyItem.getLabels())) {
        IModelItem master = labelAndBendMasters.remove(label);
        if (master != null) {
          labelsAndBends.remove(master);
        }
        graph.remove(label);
      }
    }

    public ILabel addLabel(ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag) {
      ILabel label = graph.addLabel(dummyItem, parameter, style, text, preferredSize, tag);
      wrapper.onLabelCreated(label);
      return label;
    }

    public void setLabelText(ILabel label, String text) {
      graph.setLabelText(label, text);
    }

    public void setPreferredSize(ILabel label, double width, double height) {
      // Width and height are wrapped into a SizeD for the graph call.
      graph.setPreferredSize(label, new SizeD(width, height));
    }
  }
}
