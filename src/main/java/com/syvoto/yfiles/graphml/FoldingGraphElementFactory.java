/*
 * Wraps another graph element factory so that, while GraphML is read into a graph managed by a
 * FoldingManager, recorded view states for folder nodes, folding edges and folder-node ports are
 * applied to the elements being created. Each create method looks up CreationProperties in the
 * parse context and the manager in the deserialization properties, and plainly delegates when
 * either one or the matching view-state value is missing. Otherwise it installs a temporary
 * converter on the manager that wraps the manager's current converter, calls the delegate, and
 * applies the state directly if the converter did not already do so. It then restores the original
 * manager settings in a finally block. The converters act once: they apply the recorded state to
 * the first matching folding item and afterwards only pass calls through.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.FolderNodeState;
import com.syvoto.yfiles.graph.FoldingEdgeState;
import com.syvoto.yfiles.graph.FoldingEdgeStateId;
import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.FoldingPortState;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IFolderNodeConverter;
import com.syvoto.yfiles.graph.IFoldingEdgeConverter;
import com.syvoto.yfiles.graph.IFoldingEdgeFactory;
import com.syvoto.yfiles.graph.IFoldingView;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.utils.HashSet;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class FoldingGraphElementFactory implements IGraphElementFactory {

  /**
   * Performs every actual node, edge and port creation; this class only changes folding manager
   * settings around those calls.
   */
  private final IGraphElementFactory delegate;

  public FoldingGraphElementFactory(IGraphElementFactory delegate) {
    this.delegate = delegate;
  }

  /**
   * Delegates node creation with the manager's default-expanded predicate forced to the value of
   * the "Expanded" property. When a node view state is present, a node-view converter is installed
   * as well. Both manager settings are restored in finally blocks, so an exception from the
   * delegate leaves the manager as it was.
   */
  public final INode createNode(IParseContext context) {
    CreationProperties properties = LookupExtensions.<CreationProperties>lookup(CreationProperties.class, context);
    if (properties != null) {
      Object value = properties.getValue("NodeViewState");
      final INode viewStateNode = value instanceof INode ? (INode) value : null;
      FoldingManager manager = getFoldingManager(context);
      if (manager != null) {
        // Only an explicit Boolean.FALSE means collapsed; a missing value, null or a non-Boolean
        // value yields expanded = true.
        final boolean expanded = !Boolean.FALSE.equals(properties.getValue("Expanded"));
        // Saved before it is replaced so that both branches can put it back afterwards.
        Predicate defaultExpandedPredicate = manager.getDefaultExpandedPredicate();
        if (viewStateNode != null) {
          IFolderNodeConverter folderNodeConverter = manager.getFolderNodeConverter();
          NodeViewFolderNodeConverter newNodeConverter = new NodeViewFolderNodeConverter(folderNodeConverter, viewStateNode);
          manager.setFolderNodeConverter(newNodeConverter);
          // The predicate ignores its argument, so every node the manager asks about during this
          // creation gets the same flag.
          manager.setDefaultExpandedPredicate(new Predicate<INode>(){

            public boolean test(INode node) {
              return expanded;
            }

          });
          try {
            final INode createNode = delegate.createNode(context);
            if (!newNodeConverter.initialized) {
              // if the node was not folder node, the converter hasn't been used
              NodeViewFolderNodeConverter.applyNodeViewState(manager, viewStateNode, manager.getMasterGraph(), createNode);
              // The flag is stored on the node itself because the temporary predicate only lasts
              // until the finally block below.
              manager.setInitiallyExpanded(createNode, expanded);
            }

            return createNode;
          }
          finally {
            // Restoring here keeps the temporary converter and predicate from affecting any later
            // node creation.
            manager.setFolderNodeConverter(folderNodeConverter);
            manager.setDefaultExpandedPredicate(defaultExpandedPredicate);
          }
        }

        // No node view state: only the expanded flag is forced for the duration of the delegate
        // call.
        manager.setDefaultExpandedPredicate(new Predicate<INode>(){

          public boolean test(INode node) {
            return expanded;
          }

        });
        try {
          return delegate.createNode(context);
        }
        finally {
          manager.setDefaultExpandedPredicate(defaultExpandedPredicate);
        }
      }
    }

    // Reached when there are no creation properties or no folding manager; no manager setting is
    // touched.
    return delegate.createNode(context);
  }

  /**
   * Returns null when the parse context carries no folding manager, which makes every create
   * method fall back to plain delegation.
   */
  private FoldingManager getFoldingManager(IParseContext context) {
    final FoldingManager manager = context.getDeserializationProperty(DeserializationKeys.FOLDING_MANAGER);
    return manager;
  }

  /**
   * When "EdgeViewState" holds a non-empty list of (state id, recorded state) entries, creates the
   * edge with an edge-view converter installed. It then applies each remaining entry to the
   * folding edge state identified by the new edge and by the entry's folders and collapsed flags.
   */
  public final IEdge createEdge(IParseContext context, INode source, IPort sourcePort, INode target, IPort targetPort) {
    CreationProperties properties = LookupExtensions.<CreationProperties>lookup(CreationProperties.class, context);
    if (properties != null) {
      Object value = properties.getValue("EdgeViewState");
      // Unchecked cast: any List is accepted and its elements are assumed to be entries of this
      // type; a wrong element type only fails when the loop reads it.
      final List<Map.Entry<FoldingEdgeStateId, FoldingEdgeStateExtension>> viewStates = value instanceof List ? (List<Map.Entry<FoldingEdgeStateId, FoldingEdgeStateExtension>>) value : null;
      FoldingManager manager = getFoldingManager(context);
      // An empty list is treated like a missing one, so no converter is installed.
      if (viewStates != null && manager != null && viewStates.size() > 0) {
        IFoldingEdgeConverter foldingEdgeConverter = manager.getFoldingEdgeConverter();
        IFoldingEdgeConverter edgeViewFoldingEdgeConverter = new EdgeViewFoldingEdgeConverter(foldingEdgeConverter, viewStates);
        manager.setFoldingEdgeConverter(edgeViewFoldingEdgeConverter);
        try {
          IEdge edge = delegate.createEdge(context, source, sourcePort, target, targetPort);
          // The converter shares this list and removes each entry it consumed while the delegate
          // created the edge, so only the entries not yet consumed are applied here.
          for (Map.Entry<FoldingEdgeStateId, FoldingEdgeStateExtension> entry : viewStates) {
            // The stored id names no concrete edge, so a new id is built that keeps the stored
            // folders and collapsed flags but names the just-created master edge.
            FoldingEdgeStateId id = new FoldingEdgeStateId(edge, entry.getKey().getCurrentMasterSource(), entry.getKey().isSourceCollapsed(), entry.getKey().getCurrentMasterTarget(), entry.getKey().isTargetCollapsed());
            EdgeViewFoldingEdgeConverter.applyEdgeViewState(manager.getFoldingEdgeState(id), entry.getValue(), id, manager);
          }
          return edge;
        }
        finally {
          manager.setFoldingEdgeConverter(foldingEdgeConverter);
        }
      }
    }
    return delegate.createEdge(context, source, sourcePort, target, targetPort);
  }

  /**
   * When "PortViewState" holds a port, adds the port with a port-view converter installed. It then
   * applies the recorded style and location to the new port's folding state in the owner's folder
   * node state.
   */
  public final IPort addPort(IParseContext context, IPortOwner node) {
    CreationProperties properties = LookupExtensions.<CreationProperties>lookup(CreationProperties.class, context);
    if (properties != null) {
      Object value = properties.getValue("PortViewState");
      final IPort portViewState = value instanceof IPort ? (IPort) value : null;
      FoldingManager manager = getFoldingManager(context);
      if (portViewState != null && manager != null) {
        IFolderNodeConverter folderNodeConverter = manager.getFolderNodeConverter();
        // The owner is cast to INode unconditionally, so this path requires a node owner; any
        // other IPortOwner throws ClassCastException.
        INode folderNode = (INode) node;
        // Snapshot of the ports that exist before the add, so the converter can recognize the new
        // port as the one missing from this set.
        HashSet<IPort> ports = new HashSet<IPort>(node.getPorts());
        PortViewFolderNodeConverter portViewFolderNodeConverter = new PortViewFolderNodeConverter(folderNodeConverter, folderNode, ports, portViewState);
        manager.setFolderNodeConverter(portViewFolderNodeConverter);
        try {
          IPort port = delegate.addPort(context, node);

          PortViewFolderNodeConverter.applyPortViewState(manager.getFolderNodeState(folderNode).getFoldingPortState(port), folderNode, portViewState);
          return port;
        }
        finally {
          manager.setFolderNodeConverter(folderNodeConverter);
        }
      }
    }
    return delegate.addPort(context, node);
  }

  /**
   * Installed for a single port addition. On the first update of the tracked node, it takes the
   * first port that is not in the snapshot and applies the recorded port state to it. Afterwards
   * it only delegates.
   */
  private static final class PortViewFolderNodeConverter implements IFolderNodeConverter {

    private final IFolderNodeConverter delegate;
    private final INode node;
    private final HashSet<IPort> ports;
    /**
     * Recorded port view state; it is set to null after the first update of the tracked node,
     * which makes the converter act only once.
     */
    private IPort port;

    public PortViewFolderNodeConverter(final IFolderNodeConverter delegate, final INode node, HashSet<IPort> ports, final IPort port) {
      this.delegate = delegate;
      this.node = node;
      this.ports = ports;
      this.port = port;
    }

    public final void updateFolderNodeState(final FolderNodeState state, final IFoldingView foldingView, final INode masterNode, final INode folderNode) {
      if (port != null) {
        if (node == folderNode) {
          for (IPort candidate : folderNode.getPorts()) {
            // skip known ports
            if (ports.contains(candidate)) {
              continue;
            }
            // If the new port has no counterpart in the view, the loop stops without applying
            // anything.
            final IPort masterState = (IPort) foldingView.getViewItem(candidate);
            if (masterState == null) {
              break;
            }
            applyPortViewState(state.getFoldingPortState(candidate), state.asNode(), port);
            break;
          }
          // Cleared even when no candidate was found, so the state is never applied on a later
          // update.
          port = null;
        }
      }
      // Runs after the optional application, so the wrapped converter's update sees the state that
      // already carries the recorded values.
      delegate.updateFolderNodeState(state, foldingView, masterNode, folderNode);
    }

    /**
     * Copies style and location from a recorded port onto a folding port state, skipping each
     * value that carries a not-set marker.
     */
    static final void applyPortViewState(final FoldingPortState state, final INode folderNode, final IPort port) {
      if (port.getStyle() != PortViewStateNotSetPortStyle.INSTANCE) {
        state.setStyle(port.getStyle());
      }
      IPortLocationModelParameter portLocationModelParameter = port.getLocationParameter();
      IPortLocationModel model = portLocationModelParameter.getModel();
      // Either the parameter or its model matching a not-set marker leaves the location untouched.
      if (portLocationModelParameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE && model != PortViewStateNotSetParameter.MODEL_INSTANCE) {
        // A relative location is rebuilt through FreeNodePortLocationModel for the folder node
        // from the stored location; any other parameter is used as it is.
        if (model == PortLocationModels.RelativePortLocations.INSTANCE) {
          if (portLocationModelParameter instanceof PortLocationModels.RelativePortLocations.RelativePortLocationParameter) {
            PortLocationModels.RelativePortLocations.RelativePortLocationParameter relativePortLocationParameter = (PortLocationModels.RelativePortLocations.RelativePortLocationParameter) portLocationModelParameter;
            portLocationModelParameter = FreeNodePortLocationModel.INSTANCE.createParameter(folderNode, relativePortLocationParameter.location);
            state.setLocationParameter(portLocationModelParameter);
            return;
          }
        }

        state.setLocationParameter(portLocationModelParameter);
      }
    }

    public final void initializeFolderNodeState(final FolderNodeState state, final IFoldingView foldingView, final INode masterNode, final INode folderNode) {
      delegate.initializeFolderNodeState(state, foldingView, masterNode, folderNode);
    }
  }

  /**
   * When the manager initializes a folding edge state, this converter looks for a recorded entry
   * whose folders and collapsed flags match the edge's current ends, then applies and removes that
   * entry. Add and update calls simply delegate.
   */
  private static class EdgeViewFoldingEdgeConverter implements IFoldingEdgeConverter {

    private final IFoldingEdgeConverter delegate;
    /**
     * Same list object as in createEdge; entries removed here are no longer applied there.
     */
    private final List<Map.Entry<FoldingEdgeStateId, FoldingEdgeStateExtension>> entries;

    public EdgeViewFoldingEdgeConverter(final IFoldingEdgeConverter delegate, final List<Map.Entry<FoldingEdgeStateId, FoldingEdgeStateExtension>> entries) {
      this.delegate = delegate;
      this.entries = entries;
    }

    public final IEdge addFoldingEdge(final IFoldingEdgeFactory factory, final IFoldingView foldingView, final IEdge masterEdge, final INode folderSource, final boolean sourceCollapsed, final INode folderTarget, final boolean targetCollapsed) {
      return delegate.addFoldingEdge(factory, foldingView, masterEdge, folderSource, sourceCollapsed, folderTarget, targetCollapsed);
    }

    public final void updateFoldingEdgeState(final FoldingEdgeState state, final IFoldingView foldingView, final IEdge masterEdge, final List<IEdge> folderEdges) {
      delegate.updateFoldingEdgeState(state, foldingView, masterEdge, folderEdges);
    }

    /**
     * Falls back to the wrapped converter's initialization when either end node is missing or no
     * entry matches.
     */
    public final void initializeFoldingEdgeState(final FoldingEdgeState state, final IFoldingView foldingView, final IEdge masterEdge, final List<IEdge> folderEdges) {
      INode source = GraphExtensions.getSourceNode(masterEdge);
      INode target = GraphExtensions.getTargetNode(masterEdge);
      if (source != null && target != null) {
        INode sourceFolder = foldingView.getMasterItem(source);
        INode targetFolder = foldingView.getMasterItem(target);
        // An end counts as collapsed when its view node is not expanded in the folding view.
        boolean sourceCollapsed = !foldingView.isExpanded(source);
        boolean targetCollapsed = !foldingView.isExpanded(target);
        for (Map.Entry<FoldingEdgeStateId, FoldingEdgeStateExtension> keyValuePair : entries) {
          FoldingEdgeStateId key = keyValuePair.getKey();
          // Folders are compared by reference and the first matching entry wins; later duplicates
          // stay in the list for createEdge.
          if (key.isSourceCollapsed() == sourceCollapsed && key.isTargetCollapsed() == targetCollapsed && key.getCurrentMasterSource() == sourceFolder && key.getCurrentMasterTarget() == targetFolder) {
            applyEdgeViewState(state, keyValuePair.getValue(), key, foldingView.getManager());
            // The wrapped converter's update, not its initialize, runs on the state that is
            // already filled from the recorded entry.
            delegate.updateFoldingEdgeState(state, foldingView, masterEdge, folderEdges);
            // Removing during the for-each loop is only possible because the method returns right
            // away, before the iterator advances again.
            entries.remove(keyValuePair);
            return;
          }
        }
      }

      delegate.initializeFoldingEdgeState(state, foldingView, masterEdge, folderEdges);
    }

    /**
     * Resets labels and bends, then copies tag, style, both port states and bends from the
     * recorded state, skipping values marked as not set. Finally it lets EdgeStateCopier copy the
     * rest against the master edge named by the id.
     */
    static final void applyEdgeViewState(final FoldingEdgeState state, final FoldingEdgeStateExtension originalState, final FoldingEdgeStateId id, final FoldingManager manager) {
      state.clearLabels();
      state.clearBends();
      if (originalState.getTag() != NotSetObject.INSTANCE) {
        state.setTag(originalState.getTag());
      }
      // Both null and the not-set style marker leave the current style in place.
      if (originalState.getStyle() != null && originalState.getStyle() != StateCopier.EdgeStateDefaults.NOT_SET_STYLE) {
        state.setStyle(originalState.getStyle());
      }
      if (originalState.getSourcePort() != null) {
        FoldingPortState portState = state.getSourcePort();
        if (originalState.getSourcePort().getStyle() != PortViewStateNotSetPortStyle.INSTANCE) {
          portState.setStyle(originalState.getSourcePort().getStyle());
        }
        if (originalState.getSourcePort().getTag() != NotSetObject.INSTANCE) {
          portState.setTag(originalState.getSourcePort().getTag());
        }
        IPortLocationModelParameter locationParameter = originalState.getSourcePort().getLocationParameter();
        IPortLocationModel model = locationParameter.getModel();
        if (locationParameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE && model != PortViewStateNotSetParameter.MODEL_INSTANCE) {
          // A relative location is rebuilt on the source end: the source folder node's state node
          // when that end is collapsed, otherwise the master source node itself.
          if (model == PortLocationModels.RelativePortLocations.INSTANCE && locationParameter instanceof PortLocationModels.RelativePortLocations.RelativePortLocationParameter) {
            PortLocationModels.RelativePortLocations.RelativePortLocationParameter relativeParam = (PortLocationModels.RelativePortLocations.RelativePortLocationParameter) locationParameter;
            INode sourceAnchor = null;
            if (id.isSourceCollapsed()) {
              sourceAnchor = manager.getFolderNodeState(id.getCurrentMasterSource()).asNode();
            }
            else sourceAnchor = id.getCurrentMasterSource();
            locationParameter = FreeNodePortLocationModel.INSTANCE.createParameter(sourceAnchor, relativeParam.location);
            portState.setLocationParameter(locationParameter);
          } else {
            portState.setLocationParameter(locationParameter);
          }
        }
      }

      if (originalState.getTargetPort() != null) {
        FoldingPortState portState = state.getTargetPort();
        if (originalState.getTargetPort().getStyle() != PortViewStateNotSetPortStyle.INSTANCE) {
          portState.setStyle(originalState.getTargetPort().getStyle());
        }
        if (originalState.getTargetPort().getTag() != NotSetObject.INSTANCE) {
          portState.setTag(originalState.getTargetPort().getTag());
        }
        IPortLocationModelParameter locationParameter = originalState.getTargetPort().getLocationParameter();
        IPortLocationModel model = locationParameter.getModel();

        if (locationParameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE && model != PortViewStateNotSetParameter.MODEL_INSTANCE) {
          // Same rebuild as for the source port, anchored on the target end.
          if (model == PortLocationModels.RelativePortLocations.INSTANCE && locationParameter instanceof PortLocationModels.RelativePortLocations.RelativePortLocationParameter) {
            INode targetAnchor = null;
            if (id.isTargetCollapsed()) {
              targetAnchor = manager.getFolderNodeState(id.getCurrentMasterTarget()).asNode();
            }
            else targetAnchor = id.getCurrentMasterTarget();

            PortLocationModels.RelativePortLocations.RelativePortLocationParameter relativeParam = (PortLocationModels.RelativePortLocations.RelativePortLocationParameter) locationParameter;
            locationParameter = FreeNodePortLocationModel.INSTANCE.createParameter(targetAnchor, relativeParam.location);
            portState.setLocationParameter(locationParameter);
          } else {
            portState.setLocationParameter(locationParameter);
          }
        }
      }

      // Bends are re-added at indices 0, 1, 2 and so on, so after clearBends their order matches
      // the recorded list.
      int index = 0;
      for (IBend bend : originalState.getBends()) {
        state.addBend(PointExtensions.toPointD(bend.getLocation()), index++);
      }

      EdgeStateCopier.copyEdgeState(state, originalState, manager.getMasterGraph(), id.getMasterEdge());
    }
  }

  /**
   * Applies a recorded node view state when the manager initializes a folder node state, and sets
   * a flag so that createNode knows whether it still has to apply the state itself.
   */
  private static class NodeViewFolderNodeConverter implements IFolderNodeConverter {

    private final IFolderNodeConverter delegate;
    private final INode node;
    /**
     * Read by createNode after the delegate returns; it is true once initializeFolderNodeState has
     * run.
     */
    boolean initialized;

    public NodeViewFolderNodeConverter(final IFolderNodeConverter delegate, final INode node) {
      this.delegate = delegate;
      this.node = node;
    }

    public final void updateFolderNodeState(final FolderNodeState state, final IFoldingView foldingView, final INode masterNode, final INode folderNode) {
      delegate.updateFolderNodeState(state, foldingView, masterNode, folderNode);
    }

    public final void initializeFolderNodeState(final FolderNodeState state, final IFoldingView foldingView, final INode masterNode, final INode folderNode) {
      this.initialized = true;
      // The recorded state is applied to whichever folder node is being initialized, and then the
      // wrapped converter's update runs instead of its initialize.
      applyNodeViewState(foldingView.getManager(), node, foldingView.getManager().getMasterGraph(), folderNode);
      delegate.updateFolderNodeState(state, foldingView, masterNode, folderNode);
    }

    /**
     * Clears labels, takes the layout only when the recorded one is not empty and the style only
     * when it is not the not-set marker. StateCopier then copies the remaining properties.
     */
    static final void applyNodeViewState(final FoldingManager manager, final INode viewState, final IGraph graph, final INode folderNode) {
      FolderNodeState state = manager.getFolderNodeState(folderNode);
      state.clearLabels();
      if (!RectangleExtensions.isEmpty(viewState.getLayout())) state.setLayout(RectangleExtensions.toRectD(viewState.getLayout()));
      if (viewState.getStyle() != StateCopier.NodeStateDefaults.NOT_SET_STYLE) {
        state.setStyle(viewState.getStyle());
      }
      StateCopier.copyNodeState(state, viewState, graph, folderNode);
    }
  }
}
