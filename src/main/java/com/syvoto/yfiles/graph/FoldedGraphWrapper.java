package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.ArrayListHelper;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.IListEnumerable;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.StringExtensions;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.i18n.GraphResources;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * View-side graph of a folded graph: every mutating call is validated against the local graph and
 * then forwarded to the master graph, or to the folding manager for dummy items. The created local
 * item is not built here; it reaches this class through the on...Created callbacks while the
 * master call is still running.
 */
final class FoldedGraphWrapper extends AbstractGraphWrapper
{
  private CreationDelegate<INode> nodeCreationDelegate;
  private CreationDelegate<IEdge> edgeCreationDelegate;
  private CreationDelegate<ILabel> labelCreationDelegate;
  private CreationDelegate<IPort> portCreationDelegate;
  private CreationDelegate<IBend> bendCreationDelegate;

  private UndoSupportWrapper undoSupportWrapper;

  public final FoldedGraph foldedGraph;
  public final FoldingManager foldingManager;

  private INodeDefaults nodeDefaults;
  private IEdgeDefaults edgeDefaults;

  public final DefaultGraph localGraph;

  public FoldedGraphWrapper(
                            FoldedGraph foldedGraph,
                            FoldingManager foldingManager,
                            DefaultGraph localGraph)
  {
    super(localGraph);
    this.foldedGraph = foldedGraph;
    this.foldingManager = foldingManager;
    this.localGraph = localGraph;
    nodeDefaults = new NodeDefaultsWrapper(foldingManager.graph);
    edgeDefaults = new EdgeDefaultsWrapper(foldingManager.graph);
  }


  @Override
  public void invalidateDisplays()
  {
    foldingManager.graph.invalidateDisplays();
  }


  @Override
  public INodeDefaults getNodeDefaults() {
    return nodeDefaults;
  }

  @Override
  public void setNodeDefaults(INodeDefaults nodeDefaults)
  {
    this.nodeDefaults = nodeDefaults;
  }

  @Override
  public IEdgeDefaults getEdgeDefaults()
  {
    return edgeDefaults;
  }

  @Override
  public void setEdgeDefaults(IEdgeDefaults edgeDefaults)
  {
    this.edgeDefaults = edgeDefaults;
  }

  /**
   * Returns a wrapper around the master graph's undo support for {@link IUndoSupport} requests
   * and delegates all other requests to the local graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup extends Object> TLookup lookup(Class<TLookup> type)
  {
    // IUndoSupport is the only lookup answered from the master graph, so that edits made through
    // this view land in the master's undo queue. The wrapper is kept and reused, with its inner
    // support updated, so callers get the same instance each time; it is discarded when the master
    // offers no undo support.
    if (type == IUndoSupport.class) {
      IUndoSupport us = (IUndoSupport) foldedGraph.getManager().getMasterGraph().lookup(type);
      if (us != null) {
        if (undoSupportWrapper == null) {
          undoSupportWrapper = new UndoSupportWrapper(us, this);
        } else {
          undoSupportWrapper.undoSupport = us;
        }
        return (TLookup) undoSupportWrapper;
      }
      undoSupportWrapper = null;
      return null;
    } else {
      return localGraph.lookup(type);
    }
  }

  /**
   * Checks whether this view is still valid and throws an {@link IllegalStateException} respectively if not.
   * @throws IllegalStateException if the view is no longer valid.
   */
  private void ensureValid()
  {
    // The view turns invalid once its local root is gone from the master; creating through an
    // invalid view would attach items to a dead root.
    if (foldedGraph.isInvalid()) {
      throw new IllegalStateException("The current view is not valid, the local root is not alive!");
    }
  }

  /**
   * @see IGraph#createNode(RectD, INodeStyle, Object)
   */
  public INode createNode(final RectD bounds, INodeStyle style, Object tag)
  {
    if (style == null) {
      throw ExceptionHelper.createIllegalArgumentException("style", "Value cannot be null!");
    }
    ensureValid();
    final ObjectReference<INode> createdNode = new ObjectReference<INode>(null);
    ICompoundEdit cEdit = null;
    try {
      // The delegate must be set before the master call, because the view item is created
      // synchronously inside that call and handed back through onNodeCreated; if it is set later,
      // the node is lost and "No node created!" is thrown.
      this.nodeCreationDelegate = new CreationDelegate<INode>() {
        @Override
        public void create(INode value) {
          createdNode.value = value;
        }
      };
      // A compound edit is only opened when the view's local root is not the hierarchy root, so
      // the undo unit covers the path from the local root up to the root; for a root view the
      // plain master edit is enough.
      if (foldingManager.hierarchy.getRoot() != foldedGraph.localRoot) {
        // group the creation into one compound edit along the path to the root
        List<INode> path = HierarchyExtensions.getPathToRoot(foldingManager.hierarchy, foldedGraph.localRoot);
        cEdit = GraphExtensions.beginEdit(foldedGraph.manager.getMasterGraph(),
            GraphResources.getString("CreateNode.UndoName"), GraphResources
            .getString("CreateNode.RedoName"), path);
      }
      foldingManager.masterGraph.createNode(foldedGraph.localRoot, bounds.clone(), style, tag);
    } finally {
      // Clearing the delegate in finally keeps later creations, made outside this call, from
      // writing into this method's reference, even when the master call throws.
      this.nodeCreationDelegate = null;
      if (cEdit != null) {
        // The compound edit is ended in finally so an exception cannot leave the undo unit open.
        cEdit.end();
      }
    }
    // Reaching this point with no value means the master graph created no node that maps into this
    // view, for example because the new master node is not shown here.
    if (createdNode.value == null) {
      throw new RuntimeException("No node created!");
    }
    return createdNode.value;
  }

  /**
   * @see IGraph#remove(INode) remove 
   */
  public void remove(INode node) {
    if (!localGraph.contains(node)) {
      throw ExceptionHelper.createIllegalArgumentException("node", "Node does not belong to this graph.");
    }

    // A null master info marks a dummy node with no master; removing it is a silent no-op, since
    // there is nothing in the master graph to delete.
    FoldedGraph.NodeMasterInfo nodeMasterInfo = foldedGraph.getNodeMasterInfo(node);
    if (nodeMasterInfo == null) {
      // dummy node
      if (!localGraph.contains(node)) {
        throw ExceptionHelper.createIllegalArgumentException("node", "Node is not in this graph!");
      }
      return;
    }
    INode masterNode = nodeMasterInfo.master;
    IHierarchy masterHierarchy = foldedGraph.getManager().getMasterHierarchy();
    // The descendants of a collapsed master node are not shown in this view, so they are removed
    // explicitly, bottom up, so that children go before their parents, before the master node
    // itself.
    if (nodeMasterInfo.isCollapsed() && masterHierarchy.getChildCount(nodeMasterInfo.master) > 0) {
      // remove the descendants of the collapsed master node bottom up
      Iterator descendants = Bridge.wrapIterable(
          HierarchyExtensions.getDescendantsBottomUp(masterHierarchy, nodeMasterInfo.master)).iterator();
      while (descendants.hasNext()) {
        INode descendant = (INode) descendants.next();
        foldedGraph.getManager().getMasterGraph().remove(descendant);
      }
    }
    // Removing the master node makes the view drop its own node; nothing is removed from the local
    // graph directly.
    foldedGraph.getManager().getMasterGraph().remove(masterNode);
  }

  /**
   * Passes a created node to the pending node creation callback, if any.
   * @param node The node that was created.
   */
  public final void onNodeCreated(INode node)
  {
    if (nodeCreationDelegate != null) {
      nodeCreationDelegate.create(node);
    }
  }

  /**
   * Passes a created label to the pending label creation callback, if any.
   * @param label The label that was created.
   */
  public final void onLabelCreated(ILabel label)
  {
    if (labelCreationDelegate != null) {
      labelCreationDelegate.create(label);
    }
  }

  /**
   * Passes a created port to the pending port creation callback, if any.
   * @param port The port that was created.
   */
  public final void onPortCreated(IPort port)
  {
    if (portCreationDelegate != null) {
      portCreationDelegate.create(port);
    }
  }

  /**
   * Passes a created bend to the pending bend creation callback, if any.
   * @param bend The bend that was created.
   */
  public final void onBendCreated(IBend bend)
  {
    if (bendCreationDelegate != null) {
      bendCreationDelegate.create(bend);
    }
  }

  /**
   * Checks if the given node is a dummy node.
   * @param node The node to check
   * @return {@code true} if the node is a dummy node
   */
  public final boolean isDummyNode(INode node)
  {
    FoldedGraph.NodeMasterInfo info = foldedGraph.getNodeMasterInfo(node);
    // A node with no master info at all counts as a dummy, the same as one whose info says so.
    return info == null || info.isDummy();
  }

  /**
   * Checks if the given label is a dummy label.
   * @param label The label to check
   * @return {@code true} if the label is a dummy label
   */
  public final boolean isDummyLabel(ILabel label)
  {
    return foldedGraph.isDummy(label);
  }

  /**
   * Checks if the given edge is a dummy edge.
   * @param edge The edge to check
   * @return {@code true} if the edge is a dummy edge
   */
  public final boolean isDummyEdge(IEdge edge)
  {
    // Assumes every edge in the view has master info; an edge that has none causes a
    // NullPointerException here.
    return foldedGraph.getEdgeMasterInfo(edge).dummy;
  }

  /**
   * Checks if the given item is a dummy labeled item.
   * 
   * @param item The labeled item to check
   * @return {@code true} if the item is a dummy labeled item
   */
  private boolean isDummyLabeledItem(ILabeledItem item)
  {
    if (item instanceof INode) {
      return isDummyNode((INode) item);
    } else if (item instanceof IEdge) {
      return isDummyEdge((IEdge) item);
    }
    // Only nodes and edges carry labels in a folded view; any other labeled item is rejected.
    throw new IllegalArgumentException();
  }

  /**
   * @see IGraph#addLabel(ILabeledItem, ILabelModelParameter, ILabelStyle, String, SizeD, Object) addLabel 
   */
  public ILabel addLabel(final ILabeledItem labeledItem,
                         ILabelModelParameter layoutParameter,
                         ILabelStyle style,
                         String text,
                         final SizeD preferredSize,
                         Object tag)
  {
    if (!localGraph.contains(labeledItem)) {
      throw ExceptionHelper.createIllegalArgumentException("item", "Labeled item does not belong to this graph.");
    }
    if (layoutParameter == null) {
      throw ExceptionHelper.createIllegalArgumentException("parameter", "Value cannot be null!");
    }
    if (style == null) {
      throw ExceptionHelper.createIllegalArgumentException("style", "Value cannot be null!");
    }
    if (text == null) {
      throw ExceptionHelper.createIllegalArgumentException("text", "Text cannot be null!");
    }

    final ObjectReference<ILabel> createdLabel = new ObjectReference<ILabel>(null);
    try {
      labelCreationDelegate = new CreationDelegate<ILabel>() {
        @Override
        public void create(ILabel value) {
          createdLabel.value = value;
        }
      };
      // Labels on dummy items are stored as dummy label info in the folding manager, not in the
      // master graph; the manager then creates the view label and reports it through
      // onLabelCreated.
      if (isDummyLabeledItem(labeledItem)) {
        if (labeledItem instanceof INode) {
          DummyNodeId id = getDummyNodeId((INode) labeledItem);
          // preferredSize is cloned before it is stored, so later changes by the caller do not
          // affect the stored info; a null preferredSize fails here with a NullPointerException.
          foldingManager.addDummyNodeLabelInfo(id, style, text, layoutParameter, preferredSize.clone(), tag, true);
        } else {
          DummyEdgeId id = getDummyEdgeId((IEdge) labeledItem);
          foldingManager.addDummyEdgeLabelInfo(id, style, text, layoutParameter, preferredSize.clone(), tag, true);
        }
      } else {
        ILabeledItem master = (ILabeledItem) foldedGraph.getMaster(labeledItem);
        if (master != null) {
          foldingManager.getMasterGraph().addLabel(master, layoutParameter, style, text, preferredSize.clone(), tag);
        } else {
          throw new UnsupportedOperationException("No master associated with the item.");
        }
      }
    } finally {
      labelCreationDelegate = null;
    }
    if (createdLabel.value == null) {
      throw new RuntimeException("No label created!");
    }
    return createdLabel.value;

  }

  /**
   * @see IGraph#addPort(IPortOwner, IPortLocationModelParameter, IPortStyle, Object) addPort 
   */
  public IPort addPort(
                       final IPortOwner portOwner,
                       IPortLocationModelParameter parameter,
                       IPortStyle style,
                       Object tag)
  {
    // Ports on edges have no counterpart in the folding model, so they are refused before any
    // other check.
    if (portOwner instanceof IEdge) {
      throw new IllegalStateException("Edge to edge connections are not supported in folded graphs.");
    }
    if (!localGraph.contains(portOwner)) {
      throw ExceptionHelper.createIllegalArgumentException("portOwner", "Port owner does not belong to this graph.");
    }
    if (style == null) {
      throw ExceptionHelper.createIllegalArgumentException("portStyle cannot be null!", "portStyle");
    }
    if (parameter == null) {
      throw ExceptionHelper.createIllegalArgumentException("location cannot be null!", "location");
    }
    final ObjectReference<IPort> createdPort = new ObjectReference<IPort>(null);
    try {
      portCreationDelegate = new CreationDelegate<IPort>() {
        @Override
        public void create(IPort value) {
          createdPort.value = value;
        }
      };
      // The owner is passed on as its master; for a dummy node with no master this forwards null
      // to the master graph.
      foldingManager.getMasterGraph().addPort((IPortOwner) foldedGraph.getMaster(portOwner), parameter, style, tag);
    } finally {
      portCreationDelegate = null;
    }
    if (createdPort.value == null) {
      throw new RuntimeException("No port created!");
    }
    return createdPort.value;
  }

  /**
   * Checks if the given port owner is a dummy node
   * 
   * @param portOwner The port owner to check
   * @return {@code true} if the port owner is a dummy node
   */
  public final boolean isDummyPortOwner(IPortOwner portOwner)
  {
    return isDummyNode((INode) portOwner);
  }

  /**
   * @see IGraph#addBend(IEdge, int, PointD) addBend 
   */
  public IBend addBend(IEdge edge, int index, final PointD location)
  {
    if (!localGraph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("edge", "Edge does not belong to this graph.");
    }
    final ObjectReference<IBend> createdBend = new ObjectReference<IBend>(null);
    try {
      bendCreationDelegate = new CreationDelegate<IBend>() {
        @Override
        public void create(IBend value) {
          createdBend.value = value;
        }
      };
      // A bend on a dummy edge is stored in the folding manager under its index and the edge's
      // dummy id, rather than on any master edge.
      if (isDummyEdge(edge)) {
        // create the bend on the dummy edge
        foldingManager.addDummyEdgeBendInfo(
            new BendId(index, getDummyEdgeId(edge)), location.clone(), true);
      } else {
        foldingManager.getMasterGraph().addBend(
            (IEdge) foldedGraph.getMaster(edge), index, location.clone());
      }
    } finally {
      bendCreationDelegate = null;
    }
    if (createdBend.value == null) {
      throw new RuntimeException("No bend created!");
    }
    return createdBend.value;
  }

  /**
   * Retrieves the dummy id for the given edge.
   * 
   * @param edge The edge to retrieve the id for
   * @return The existing dummy edge id for the given edge
   */
  public final DummyEdgeId getDummyEdgeId(IEdge edge)
  {
    // The dummy edge id is made from the edge's master together with its current view source and
    // target ports, so it changes whenever the edge is reconnected.
    return foldedGraph.createDummyEdgeId(foldedGraph.getMaster(edge), edge.getSourcePort(), edge.getTargetPort());
  }

  /**
   * Retrieves the bend id for the given bend.
   * 
   * @param bend The bend to retrieve the id for.
   * @return The bend id for the given bend.
   */
  public final BendId getBendId(IBend bend)
  {
    // The bend id is its position on the owner edge, so it shifts whenever bends are inserted or
    // removed in front of it.
    return new BendId(getBendIndex(bend), getDummyEdgeId(bend.getOwner()));
  }

  /**
   * Retrieves the dummy id for the given edge port.
   * 
   * @param port The edge port to retrieve the id for
   * @return The existing dummy id for the given edge port
   */
  public final DummyEdgePortId getDummyEdgePortId(IPort port)
  {
    // A port with any incoming edge is identified as that edge's target end (false); otherwise as
    // the source end (true) of its first outgoing edge. A port with no edges cannot be identified
    // and throws.
    Enumerator inEdges = Bridge.wrapIterator(CollectionExtensions.getEnumerator(
        GraphExtensions.inEdgesAt(localGraph, port)));
    if (inEdges.moveNext()) {
      return createDummyEdgePortId((IEdge) inEdges.current(), false);
    }
    Enumerator outEdges = CollectionExtensions.getEnumerator(GraphExtensions.outEdgesAt(localGraph, port));
    if (outEdges.moveNext()) {
      return createDummyEdgePortId((IEdge) outEdges.current(), true);
    }
    throw new RuntimeException();
  }

  /**
   * Creates the dummy id for the given edge.
   * 
   * @param edge The edge to create the id for
   * @param outPort The edge's port
   * @return The dummy edge port id for the given edge port
   */
  public final DummyEdgePortId createDummyEdgePortId(IEdge edge, boolean outPort)
  {
    return new DummyEdgePortId(outPort, getDummyEdgeId(edge));
  }

  /**
   * Retrieves the dummy id for the given node port.
   * 
   * @param port The node port to retrieve the id for
   * @return The existing dummy id for the given edge port
   */
  public final DummyNodePortId getDummyNodePortId(IPort port)
  {
    IPort master = (IPort) foldedGraph.getMaster(port);
    // Throws a NullPointerException if the owner node has no master info.
    return new DummyNodePortId(master, foldedGraph.getNodeMasterInfo((INode) port.getOwner()).isDummy());
  }

  /**
   * Retrieves the node label id for the given label.
   * 
   * @param label The label to retrieve the id for.
   * @return The existing node label id for the given label
   */
  public final NodeLabelId getNodeLabelId(ILabel label)
  {
    return new NodeLabelId((getLabelIndex(label)), getDummyNodeId(((INode) label.getOwner())));
  }

  /**
   * Retrieves the edge label id for the given label.
   * 
   * @param label The label to retrieve the id for.
   * @return The existing edge label id for the given label
   */
  public final EdgeLabelId getEdgeLabelId(ILabel label)
  {
    return new EdgeLabelId(getLabelIndex(label), getDummyEdgeId(((IEdge) label.getOwner())));
  }

  /**
   * Retrieves the dummy id for the given node.
   * 
   * @param node The node to retrieve the id for
   * @return The existing dummy id for the given node
   */
  public final DummyNodeId getDummyNodeId(INode node)
  {
    return new DummyNodeId(foldedGraph.getMasterNode(node), true);
  }

  /**
   * @see IGraph#createEdge(IPort,IPort,IEdgeStyle,Object) createEdge 
   */
  public IEdge createEdge(IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag)
  {
    // Edge-to-edge connections are refused here, and in setPorts, for the same reason as in
    // addPort.
    if (sourcePort.getOwner() instanceof IEdge || targetPort.getOwner() instanceof IEdge) {
      throw new IllegalStateException("Edge to edge connections are not supported in folded graphs.");
    }
    IPort newSource = (IPort) foldedGraph.getMaster(sourcePort);
    IPort newTarget = (IPort) foldedGraph.getMaster(targetPort);
    // A dummy port has no master, so there is nothing in the master graph to connect it to.
    if (newSource == null || newTarget == null) {
      // one of the ports is a dummy port without master
      throw new IllegalArgumentException("Cannot create edge between dummy source or target ports!");
    }
    final ObjectReference<IEdge> createdEdge = new ObjectReference<IEdge>(null);
    try {
      edgeCreationDelegate = new CreationDelegate<IEdge>() {
        @Override
        public void create(IEdge value) {
          createdEdge.value = value;
        }
      };
      foldingManager.getMasterGraph().createEdge(newSource, newTarget, style, tag);
    } finally {
      edgeCreationDelegate = null;
    }
    if (createdEdge.value == null) {
      throw new RuntimeException("No edge created!");
    }
    return createdEdge.value;
  }

  /**
   * @see IGraph#createEdge(INode,INode,IEdgeStyle,Object) createEdge 
   */
  public IEdge createEdge(INode sourceNode, INode targetNode, IEdgeStyle style, Object tag)
  {
    INode newSource = foldedGraph.getMasterNode(sourceNode);
    INode newTarget = foldedGraph.getMasterNode(targetNode);
    if (newSource == null || newTarget == null) {
      // one of the nodes has no master node
      throw new IllegalArgumentException("Cannot create edge between dummy source or target ports!");
    }
    final ObjectReference<IEdge> createdEdge = new ObjectReference<IEdge>(null);
    try {
      edgeCreationDelegate = new CreationDelegate<IEdge>() {
        @Override
        public void create(IEdge value) {
          createdEdge.value = value;
        }
      };
      foldingManager.getMasterGraph().createEdge(newSource, newTarget, style, tag);
    } finally {
      edgeCreationDelegate = null;
    }
    if (createdEdge.value == null) {
      throw new RuntimeException("No edge created!");
    }
    return createdEdge.value;
  }

  /**
   * @see IGraph#setPorts(IEdge, IPort, IPort) setPorts 
   */
  public void setPorts(
                       IEdge edge,
                       IPort newSourcePort,
                       IPort newTargetPort)
  {
    if (newSourcePort.getOwner() instanceof IEdge || newTargetPort.getOwner() instanceof IEdge) {
      throw new IllegalStateException("Edge to edge connections are not supported in folded graphs.");
    }
    if (!localGraph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("edge", "Edge does not belong to this graph.");
    }
    if (!localGraph.contains(newSourcePort)) {
      throw ExceptionHelper.createIllegalArgumentException("sourcePort", "Source port does not belong to this graph.");
    }
    if (!localGraph.contains(newTargetPort)) {
      throw ExceptionHelper.createIllegalArgumentException("targetPort", "Target port does not belong to this graph.");
    }
    IPort oldSourcePort = edge.getSourcePort();
    IPort oldTargetPort = edge.getTargetPort();
    if (oldSourcePort == newSourcePort && oldTargetPort == newTargetPort) {
      return;
    }
    IPort newMasterSourcePort = (IPort) foldedGraph.getMaster(newSourcePort);
    IPort newMasterTargetPort = (IPort) foldedGraph.getMaster(newTargetPort);
    FoldedGraph.EdgeMasterInfo edgeMasterInfo = foldedGraph.getEdgeMasterInfo(edge);
    // A normal edge maps to exactly one master edge, so changing its ports is forwarded unchanged;
    // dummy ports have no master and are rejected.
    if (!edgeMasterInfo.dummy) {
      // non-dummy edge, just forward
      if (newMasterSourcePort == null) {
        throw new UnsupportedOperationException("Cannot set source port to a dummy port.");
      }
      if (newMasterTargetPort == null) {
        throw new UnsupportedOperationException("Cannot set target port to a dummy port.");
      }
      IEdge masterEdge = edgeMasterInfo.getSingleMaster();
      foldedGraph.getManager().getMasterGraph().setPorts(masterEdge, newMasterSourcePort,
          newMasterTargetPort);
      return;
    } else {
      // dummy edge
      IEdge masterRepresentative = edgeMasterInfo.getMainRepresentative();
      // we support only relocations that relocate on the same nodes
      if (newSourcePort.getOwner() != edge.getSourcePort().getOwner()) {
        throw ExceptionHelper.createIllegalArgumentException("sourcePort",
            "Cannot set source port of dummy edge to another source node.");
      }
      if (newTargetPort.getOwner() != edge.getTargetPort().getOwner()) {
        throw ExceptionHelper.createIllegalArgumentException("targetPort",
            "Cannot set target port of dummy edge to another target node.");
      }
      // When a new view port is itself a dummy port, the representative's master port is kept for
      // that end, and only the view port changes.
      if (newMasterSourcePort == null) {
        newMasterSourcePort = masterRepresentative.getSourcePort();
      }
      if (newMasterTargetPort == null) {
        newMasterTargetPort = masterRepresentative.getTargetPort();
      }
      // Only a dummy edge that stands for exactly one master edge can be rewired; with more than
      // one, control falls through to the exception after this block.
      if (edgeMasterInfo.getMasterCount() == 1) {
        // rewire the dummy edge, too
        try {
          // The relocating converter is installed only for the length of the master call, so that
          // when the view rebuilds this edge it is placed between the requested view ports and not
          // wherever the default converter would put it.
          foldedGraph.setDummyEdgeConverter(new RelocatingDummyEdgeConverter(foldingManager.dummyEdgeConverter,
              masterRepresentative, newSourcePort, newTargetPort));
          foldingManager.getMasterGraph().setPorts(masterRepresentative, newMasterSourcePort,
              newMasterTargetPort);
          // The master change may have rebuilt or removed the view items; the local edge is only
          // rewired if the edge and both ports still exist.
          if (localGraph.contains(newSourcePort) && localGraph.contains(newTargetPort) && localGraph.contains(edge)) {
            // was successful --> forward changes
            localGraph.setPorts(edge, newSourcePort, newTargetPort);
            // refresh the old ports that are still in this graph
            if (localGraph.contains(oldSourcePort)) {
              // Old ports may have lost their last edge, so their master info is recomputed.
              foldedGraph.refreshPortMasterInfo(oldSourcePort);
            }
            if (localGraph.contains(oldTargetPort)) {
              foldedGraph.refreshPortMasterInfo(oldTargetPort);
            }
          }
        } finally {
          // Resetting the converter in finally ensures no later rebuild uses the one-off
          // relocation.
          foldedGraph.setDummyEdgeConverter((IDummyEdgeConverter) null);
        }
        return;
      }
    }
    throw ExceptionHelper.createIllegalArgumentException("edge",
        "Cannot relocate dummy edge that represents more than one master edge.");
  }


  /**
   * @see IGraph#remove(ILabel) remove 
   */
  public void remove(ILabel label)
  {
    if (!localGraph.contains(label)) {
      throw ExceptionHelper.createIllegalArgumentException("label", "Label does not belong to this graph.");
    }
    ILabel master = (ILabel) foldedGraph.getMaster(label);
    if (master != null) {
      foldedGraph.getManager().getMasterGraph().remove(master);
    } else {
      if (label.getOwner() instanceof INode) {
        foldingManager.removeDummyNodeLabel(getNodeLabelId(label),
            label, true);
      } else {
        foldingManager.removeDummyEdgeLabel(getEdgeLabelId(label),
            label, true);
      }
    }
  }

  /**
   * @see IGraph#remove(IPort) remove 
   */
  public void remove(IPort port)
  {
    if (!localGraph.contains(port)) {
      throw ExceptionHelper.createIllegalArgumentException("port", "Port does not belong to this graph.");
    }
    IPort master = (IPort) foldedGraph.getMaster(port);
    if (master != null) {
      foldedGraph.getManager().getMasterGraph().remove(master);
    } else {
      // dummy port
      boolean contains;
      // Edges are copied into a list first because removing them changes the port's adjacency
      // while it is being iterated. Each one is checked again because removing an earlier edge can
      // already have removed a later one.
      for (IEdge edge1 : ArrayListHelper.createArrayList(localGraph.edgesAt(port, AdjacencyTypes.ALL))) {
        contains = localGraph.contains(edge1);
        if (contains) {
          remove(edge1);
        }
      }
      // Removing the last edge may already have dropped the dummy port from the view.
      contains = localGraph.contains(port);
      if (contains) {
        super.remove(port);
      }
    }
  }

  /**
   * @see IGraph#remove(IEdge) remove 
   */
  public void remove(IEdge edge)
  {
    if (!localGraph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("edge", "Edge does not belong to this graph.");
    }
    FoldedGraph.EdgeMasterInfo masterInfo = foldedGraph.getEdgeMasterInfo(edge);
    if (masterInfo.dummy) {
      // remove all masters
      ArrayList<IEdge> masters = ArrayListHelper.createArrayList(
          masterInfo.getMasters());
      // remove in reverse order
      Collections.reverse(masters);
      IGraph g = foldedGraph.getManager().getMasterGraph();
      for (IEdge edge1 : masters) {
        g.remove(edge1);
      }
    } else {
      foldedGraph.getManager().getMasterGraph().remove(masterInfo.getSingleMaster());
    }
  }

  /**
   * @see IGraph#remove(IBend) remove 
   */
  public void remove(IBend bend)
  {
    if (!localGraph.contains(bend)) {
      throw ExceptionHelper.createIllegalArgumentException("bend", "Bend does not belong to this graph.");
    }
    if (!isDummyEdge(bend.getOwner())) {
      IBend master = (IBend) foldedGraph.getMaster(bend);
      foldedGraph.getManager().getMasterGraph().remove(master);
    } else {
      foldedGraph.getManager().removeDummyEdgeBend(getBendId(bend), bend, true);
    }
  }

  /**
   * @see IGraph#setLabelText(ILabel, String) setLabelText 
   */
  @Override
  public void setLabelText(ILabel label, String text)
  {
    if (!localGraph.contains(label)) {
      throw ExceptionHelper.createIllegalArgumentException("label", "Label does not belong to this graph.");
    }
    if (text == null) {
      throw ExceptionHelper.createIllegalArgumentException("text", "Value cannot be null!");
    }
    // Setting the same text returns early, so no undo entry is recorded for it.
    if (StringExtensions.equals(label.getText(), text)) {
      return;
    }
    FoldingManager fm = foldedGraph.getManager();
    if (isDummyLabel(label)) {
      // dummy label
      if (label.getOwner() instanceof INode) {
        NodeLabelId id = getNodeLabelId(label);
        fm.setDummyNodeLabelText(id.clone(), text, true);
        // Also adjust preferred size if auto adjusting preferred sizes is enabled
        if (foldedGraph.getGraph().getNodeDefaults().getLabels().isAutoAdjustingPreferredSizeEnabled()) {
          SizeD preferredSize = label.getStyle().getRenderer().getPreferredSize(label, label.getStyle());
          fm.setDummyNodeLabelPreferredSize(id.clone(), preferredSize, true);
        }
      } else {
        EdgeLabelId id = getEdgeLabelId(label);
        fm.setDummyEdgeLabelText(id.clone(), text, true);
        // Also adjust preferred size if auto adjusting preferred sizes is enabled
        if (foldedGraph.getGraph().getEdgeDefaults().getLabels().isAutoAdjustingPreferredSizeEnabled()) {
          SizeD preferredSize = label.getStyle().getRenderer().getPreferredSize(label, label.getStyle());
          fm.setDummyEdgeLabelPreferredSize(id.clone(), preferredSize, true);
        }
      }
      return;
    }
    fm.getMasterGraph().setLabelText(foldedGraph.getMaster(label), text);
  }

  /**
   * Retrieves the index of a label among its sibling labels.
   * 
   * @param label The label to check
   * @return The index of the label.
   * @throws IllegalArgumentException if the label is not among the labels of its owner.
   */
  public static final int getLabelIndex(ILabel label)
  {
    // Label and bend ids are positional: this returns the label's zero-based position among its
    // owner's labels, so the third label gives 2.
    int index = 0;
    for (ILabel l : label.getOwner().getLabels()) {
      if (l == label) {
        return index;
      }
      ++index;
    }
    throw new IllegalArgumentException();
  }

  /**
   * @see IGraph#setLabelModelParameter(ILabel, ILabelModelParameter) setLabelModelParameter 
   */
  public void setLabelModelParameter(ILabel label, ILabelModelParameter parameter)
  {
    if (!localGraph.contains(label)) {
      throw ExceptionHelper.createIllegalArgumentException("label", "Label does not belong to this graph.");
    }
    if (parameter == null) {
      throw ExceptionHelper.createIllegalArgumentException("parameter", "Value cannot be null!");
    }
    // The parameter must support the label before anything is changed, whether the label is a
    // dummy or not.
    if (!parameter.supports(label)) {
      throw ExceptionHelper.createIllegalArgumentException("parameter", "Parameter does not support this label.");
    }
    if (isDummyLabel(label)) {
      if (label.getOwner() instanceof INode) {
        NodeLabelId id = getNodeLabelId(label);
        foldingManager.setDummyNodeLabelModelParameter(id, parameter, true);
        return;
      }
      if (label.getOwner() instanceof IEdge) {
        EdgeLabelId id = getEdgeLabelId(label);
        foldingManager.setDummyEdgeLabelModelParameter(id, parameter, true);
        return;
      }
      throw new IllegalArgumentException();
    }
    foldingManager.graph.setLabelModelParameter(foldedGraph.getMaster(label), parameter);
  }

  /**
   * @see IGraph#setStyle(ILabel, ILabelStyle) setStyle 
   */
  public void setStyle(ILabel label, ILabelStyle style)
  {
    if (!localGraph.contains(label)) {
      throw ExceptionHelper.createIllegalArgumentException("label", "Label does not belong to this graph.");
    }
    if (style == null) {
      throw ExceptionHelper.createIllegalArgumentException("style", "Value cannot be null!");
    }
    if (isDummyLabel(label)) {
      if (label.getOwner() instanceof INode) {
        NodeLabelId id = getNodeLabelId(label);
        foldingManager.setDummyNodeLabelStyle(id, style, true);
        return;
      }
      if (label.getOwner() instanceof IEdge) {
        EdgeLabelId id = getEdgeLabelId(label);
        foldingManager.setDummyEdgeLabelStyle(id, style, true);
        return;
      }
      throw new IllegalArgumentException();
    }
    foldingManager.graph.setStyle(
        foldedGraph.getMaster(label), style);
  }

  /**
   * @see IGraph#setStyle(INode, INodeStyle) setStyle 
   */
  public void setStyle(INode node, INodeStyle style)
  {
    if (!localGraph.contains(node)) {
      throw ExceptionHelper.createIllegalArgumentException("node", "Node does not belong to this graph.");
    }
    if (style == null) {
      throw ExceptionHelper.createIllegalArgumentException("style", "Value cannot be null!");
    }
    if (isDummyNode(node)) {
      foldingManager.setDummyNodeStyle(getDummyNodeId(node), style, true);
      return;
    }
    foldingManager.graph.setStyle(
        foldedGraph.getMasterNode(node), style);
  }

  /**
   * @see IGraph#setStyle(IEdge, IEdgeStyle) setStyle 
   */
  public void setStyle(IEdge edge, IEdgeStyle style)
  {
    if (!localGraph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("edge", "Edge does not belong to this graph.");
    }
    if (style == null) {
      throw ExceptionHelper.createIllegalArgumentException("style", "Value cannot be null!");
    }
    if (isDummyEdge(edge)) {
      foldingManager.setDummyEdgeStyle(getDummyEdgeId(edge), style, true);
      return;
    }
    foldingManager.graph.setStyle(foldedGraph.getMaster(edge), style);
  }

  /**
   * @see IGraph#setStyle(IPort, IPortStyle) setStyle 
   */
  public void setStyle(IPort port, IPortStyle style)
  {
    if (!localGraph.contains(port)) {
      throw ExceptionHelper.createIllegalArgumentException("port", "Port does not belong to this graph.");
    }
    IPort master = foldedGraph.getMaster(port);
    // A port with no master exists only as the end of a dummy edge; a port with a master on a
    // dummy node is stored as node port info, and only ports on real nodes reach the master graph.
    if (master == null) {
      foldingManager.setDummyEdgePortStyle(getDummyEdgePortId(port), style, true);
      return;
    }
    if (foldedGraph.isDummy(port.getOwner())) {
      foldingManager.setDummyNodePortStyle(new DummyNodePortId(master, true), style, true);
      return;
    }
    foldingManager.graph.setStyle((IPort) foldedGraph.getMaster(port), style);
  }

  /**
   * @see IGraph#setPreferredSize(ILabel, SizeD) setPreferredSize 
   */
  public void setPreferredSize(ILabel label, SizeD preferredSize)
  {
    if (!localGraph.contains(label)) {
      throw ExceptionHelper.createIllegalArgumentException("label", "Label does not belong to this graph.");
    }
    // An unchanged size returns early, so no undo entry is recorded; a null size that differs from
    // the current one fails when cloned.
    if (SizeD.equals(label.getPreferredSize(), preferredSize)) {
      return;
    }
    if (isDummyLabel(label)) {
      if (label.getOwner() instanceof INode) {
        NodeLabelId id = getNodeLabelId(label);
        foldingManager.setDummyNodeLabelPreferredSize(id, preferredSize.clone(), true);
        return;
      }
      if (label.getOwner() instanceof IEdge) {
        EdgeLabelId id = getEdgeLabelId(label);
        foldingManager.setDummyEdgeLabelPreferredSize(id, preferredSize.clone(), true);
        return;
      }
      throw new IllegalArgumentException();
    }
    foldingManager.graph.setPreferredSize(
        foldedGraph.getMaster(label), preferredSize.clone());
  }

  /**
   * @see IGraph#setBounds(INode, RectD) setBounds 
   */
  public void setBounds(INode node, RectD bounds)
  {
    if (!localGraph.contains(node)) {
      throw ExceptionHelper.createIllegalArgumentException("node", "Node does not belong to this graph.");
    }
    if (isDummyNode(node)) {
      foldingManager.setDummyNodeBounds(getDummyNodeId(node), bounds.clone(), true);
      return;
    }
    foldingManager.graph.setBounds(foldedGraph.getMasterNode(node), bounds.clone());
  }

  /**
   * Retrieves the index of a bend among all bends on its owner.
   * 
   * @param bend The bend to check
   * @return the index of the bend.
   * @throws RuntimeException if the bend is not among the bends of its owner.
   */
  public static final int getBendIndex(IBend bend)
  {
    IListEnumerable<IBend> bs = bend.getOwner().getBends();
    for (int i = 0; i < bs.size(); ++i) {
      if (bs.getItem(i) == bend) {
        return i;
      }
    }
    throw new RuntimeException();
  }

  /**
   * @see IGraph#setLocation(IBend, PointD) setLocation 
   */
  public void setLocation(IBend bend, PointD location)
  {
    if (!localGraph.contains(bend)) {
      throw ExceptionHelper.createIllegalArgumentException("bend", "Bend does not belong to this graph.");
    }
    if (!isDummyEdge(bend.getOwner())) {
      IBend master = (IBend) foldedGraph.getMaster(bend);
      foldedGraph.getManager().getMasterGraph().setLocation(master, location.clone());
    } else {
      // Unlike the other dummy setters, this one passes false as the last argument to the folding
      // manager.
      foldingManager.setDummyEdgeBendLocation(getBendId(bend), location.clone(), false);
    }
  }

  /**
   * @see IGraph#setLocationModelParameter(IPort, IPortLocationModelParameter) setLocationModelParameter 
   */
  public void setLocationModelParameter(IPort port, IPortLocationModelParameter parameter)
  {
    if (!localGraph.contains(port)) {
      throw ExceptionHelper.createIllegalArgumentException("port", "Port does not belong to this graph.");
    }
    IPort master = (IPort) foldedGraph.getMaster(port);
    INode node = (INode) port.getOwner();
    if (master == null) {
      foldingManager.setDummyEdgePortLocationModelParameter(getDummyEdgePortId(port), parameter, true);
      return;
    }
    if (foldedGraph.isDummy(node)) {
      foldingManager.setDummyNodePortLocationModelParameter(new DummyNodePortId(master, true), parameter, true);
      return;
    }
    foldedGraph.getManager().getMasterGraph().setLocationModelParameter(master, parameter);
  }

  /**
   * Callback that manages adding created edges.
   * 
   * @param sender The originator of the creation event
   * @param args The event arguments
   * @param item The edge that was created
   */
  public final void onEdgeCreated(Object sender, ItemEventArgs<IEdge> args, IEdge item)
  {
    if (edgeCreationDelegate != null) {
      edgeCreationDelegate.create(item);
    }
  }

  /**
   * Single-method callback used to hand a freshly created view item back to the method that
   * started its creation.
   */
  private interface CreationDelegate<T extends IModelItem>
  {
    @Internal
    static final class Delegate<T extends IModelItem> extends AbstractDelegate<Delegate<T>, CreationDelegate<T>> implements CreationDelegate<T>
    {
      public Delegate(Object target, Object method, CreationDelegate<T> handler) 
      {
        super(target,method,handler);
      }

      private Delegate(Delegate<T>[] delegates) {
        super(delegates);
      }

      @Override
      protected CreationDelegate<T>[] createHandlerArray(int size)
      {
        @SuppressWarnings("unchecked")
        CreationDelegate<T>[] array = (CreationDelegate<T>[])new CreationDelegate[size];
        return array;
      }

      @Override
      protected Delegate<T> createDelegateImpl(Delegate<T>[] delegates)
      {
        return new Delegate<T>(delegates);
      }

      @Override
      @Internal
      public void create(T value)
      {
        dynamicInvoke(value);
      }

      @Override
      @SuppressWarnings("unchecked")
      protected Object dynamicInvokeImpl(CreationDelegate<T> handler, Object[] args)
      {
        handler.create((T) args[0]);
        return null;
      }

      @Internal
      @SuppressWarnings("unchecked")
      public static <T extends IModelItem> Delegate<T> create(
          CreationDelegate<T> value)
      {
        // Null and values that are already a Delegate are returned as they are; any other handler
        // is wrapped once.
        if (!(value instanceof Delegate) && null != value) {
          return new Delegate<T>(value, null, value);
        }
        return (Delegate<T>) value;
      }
    }

    void create(T value);
  }

  /**
   * An {@link IDummyEdgeConverter} implementation that wraps another converter and adds the given edge as a separate
   * edge between the given ports but behaves like the wrapped converter for all other edges.
   */
  public static class RelocatingDummyEdgeConverter implements IDummyEdgeConverter
  {
    private final IDummyEdgeConverter innerConverter;
    private final IEdge edge;
    private final IPort sourcePort;
    private final IPort targetPort;

    public RelocatingDummyEdgeConverter(IDummyEdgeConverter innerConverter, IEdge edge, IPort sourcePort, IPort targetPort)
    {
      this.innerConverter = innerConverter;
      this.edge = edge;
      this.sourcePort = sourcePort;
      this.targetPort = targetPort;
    }

    @Override
    public final IEdge addDummyEdge(IAddDummyEdgeCallback callback, IFoldedGraph graph, IEdge oldDummyEdge, INode oldDummySourceNode, boolean sharedSource, INode oldDummyTargetNode, boolean sharedTarget)
    {
      if (oldDummyEdge == edge && oldDummySourceNode == sourcePort.getOwner() && oldDummyTargetNode == targetPort.getOwner()) {
        return callback.addAsSeparateEdge(sourcePort, targetPort);
      }
      return innerConverter.addDummyEdge(callback, graph, oldDummyEdge, oldDummySourceNode, sharedSource, oldDummyTargetNode, sharedTarget);
    }

    @Override
    public final void changeDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback callback, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> masterEdges)
    {
      innerConverter.changeDummyEdgeAppearance(callback, graph, dummyEdge, masterEdges);
    }

    @Override
    public final void createDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback callback, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> masterEdges)
    {
      innerConverter.createDummyEdgeAppearance(callback, graph, dummyEdge, masterEdges);
    }
  }

  /**
   * Edge defaults are always read from and written to the master graph's defaults, so the view and
   * the master share one set.
   */
  private static final class EdgeDefaultsWrapper implements IEdgeDefaults
  {
    private final IGraph wrappedGraph;

    public EdgeDefaultsWrapper(IGraph wrappedGraph)
    {
      this.wrappedGraph = wrappedGraph;
    }

    @Override
    public final boolean isStyleInstanceSharingEnabled()
    {
      return wrappedGraph.getEdgeDefaults().isStyleInstanceSharingEnabled();
    }

    @Override
    public final void setStyleInstanceSharingEnabled(boolean value)
    {
      wrappedGraph.getEdgeDefaults().setStyleInstanceSharingEnabled(value);
    }

    public final IPortDefaults getPorts()
    {
      return wrappedGraph.getEdgeDefaults().getPorts();
    }

    public final void setPorts(IPortDefaults value)
    {
      wrappedGraph.getEdgeDefaults().setPorts(value);
    }

    public final ILabelDefaults getLabels()
    {
      return wrappedGraph.getEdgeDefaults().getLabels();
    }

    public final void setLabels(ILabelDefaults value)
    {
      wrappedGraph.getEdgeDefaults().setLabels(value);
    }

    public final IEdgeStyle getStyle()
    {
      return wrappedGraph.getEdgeDefaults().getStyle();
    }

    public final void setStyle(IEdgeStyle value)
    {
      wrappedGraph.getEdgeDefaults().setStyle(value);
    }

    public final IEdgeStyle getStyleInstance()
    {
      return wrappedGraph.getEdgeDefaults().getStyleInstance();
    }
  }

  /**
   * Node defaults are always read from and written to the master graph's defaults.
   */
  private static final class NodeDefaultsWrapper implements INodeDefaults
  {
    private final IGraph wrappedGraph;

    public NodeDefaultsWrapper(IGraph wrappedGraph)
    {
      this.wrappedGraph = wrappedGraph;
    }

    public final INodeStyle getStyle()
    {
      return wrappedGraph.getNodeDefaults().getStyle();
    }

    public final void setStyle(INodeStyle value)
    {
      wrappedGraph.getNodeDefaults().setStyle(value);
    }

    public final INodeStyle getStyleInstance()
    {
      return wrappedGraph.getNodeDefaults().getStyleInstance();
    }

    @Override
    public final boolean isStyleInstanceSharingEnabled()
    {
      return wrappedGraph.getNodeDefaults().isStyleInstanceSharingEnabled();
    }

    @Override
    public final void setStyleInstanceSharingEnabled(boolean value)
    {
      wrappedGraph.getNodeDefaults().setStyleInstanceSharingEnabled(value);
    }

    public final IPortDefaults getPorts()
    {
      return wrappedGraph.getNodeDefaults().getPorts();
    }

    public final void setPorts(IPortDefaults value)
    {
      wrappedGraph.getNodeDefaults().setPorts(value);
    }

    public final ILabelDefaults getLabels()
    {
      return wrappedGraph.getNodeDefaults().getLabels();
    }

    public final void setLabels(ILabelDefaults value)
    {
      wrappedGraph.getNodeDefaults().setLabels(value);
    }

    @Override
    public final SizeD getSize()
    {
      return wrappedGraph.getNodeDefaults().getSize();
    }

    @Override
    public final void setSize(SizeD value)
    {
      // The size is cloned so that later changes to the caller's instance do not affect the stored
      // default.
      wrappedGraph.getNodeDefaults().setSize(value.clone());
    }
  }
}
