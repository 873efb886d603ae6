/*
 * Wraps another IGraphElementFactory so that nodes, edges and ports created while GraphML is read
 * also receive the folding view states stored in their creation properties under "NodeViewState",
 * "EdgeViewState" and "PortViewState". For each kind, it temporarily installs a converter on the
 * FoldingManager from the parse context. That converter applies a matching stored state when the
 * manager builds dummy appearance during the delegate's creation call. The previous converter is
 * restored in a finally block, and for nodes the default expanded predicate is restored as well.
 * Edge and port states the converter did not use are then applied directly through the manager's
 * change callbacks. Without a manager or stored states, each call just forwards to the delegate.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.Predicate;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.graph.DummyEdgeId;
import com.syvoto.yfiles.graph.DummyNodeId;
import com.syvoto.yfiles.graph.DummyNodePortId;
import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IAddDummyEdgeCallback;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IChangeDummyEdgeAppearanceCallback;
import com.syvoto.yfiles.graph.IChangeDummyNodeAppearanceCallback;
import com.syvoto.yfiles.graph.IDummyEdgeConverter;
import com.syvoto.yfiles.graph.IDummyNodeConverter;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IFoldedGraph;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.NodeViewStateInputHandler.NotSetNodeStyle;
import com.syvoto.yfiles.graphml.PortViewStateInputHandler.AbsoluteLocationModel;
import com.syvoto.yfiles.graphml.PortViewStateInputHandler.AbsoluteLocationModel.AbsoluteLocationParameter;
import com.syvoto.yfiles.model.MapperExtensions;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.system.RectangleExtensions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FoldingManagerGraphElementFactory implements IGraphElementFactory
{
  /**
   * Applies stored port states when the manager changes a dummy node's appearance. It shares its
   * map with addPort, so entries it removes are not applied a second time by addPort's loop.
   */
  private static final class PortStateDummyNodeConverter implements IDummyNodeConverter
  {
    private final IDummyNodeConverter delegate;
    private final Map<DummyNodePortId, IPort> portStates;

    public PortStateDummyNodeConverter(IDummyNodeConverter delegate, Map<DummyNodePortId, IPort> portStates)
    {
      this.delegate = delegate;
      this.portStates = portStates;
    }

    @Override
    public final void changeDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph graph, INode dummyNode, INode master)
    {
      boolean z = GraphMLIOHandler.alternativeFlow;
      // apply the first matching port state
      for (Map.Entry<DummyNodePortId, IPort> entry : this.portStates.entrySet())
      {
        if (z)
        {
          return;
        }
        // Only a state whose master port belongs to the master node being changed is used. At most
        // one such state is applied per call.
        if (entry.getKey().getMasterPort().getOwner() == master)
        {
          // A null representative means the master port has no counterpart in this folded view, so
          // no state is applied. The entry is still removed.
          IPort dummyNodePort = (IPort)graph.getRepresentative(entry.getKey().getMasterPort());
          if (dummyNodePort != null)
          {
            DummyNodePortId portId = entry.getKey();
            IPort target = entry.getValue();
            // The state is written to the manager's view state for the port id, not to the
            // representative found above.
            IPort viewState = graph.getManager().getViewState(portId);
            applyPortState(callback, viewState, target);
          }
          // The loop is left right after this removal, because iteration does not continue over a
          // map that was just changed.
          this.portStates.remove(entry.getKey());
          if (!z)
          {
            break;
          }
        }
        if (z)
        {
          break;
        }
      }
      // and defer back to the delegate
      this.delegate.changeDummyNodeAppearance(callback, graph, dummyNode, master);
    }

    /**
     * Copies style and location from a stored port state onto a dummy node port. Each part is
     * skipped when it holds its not-set sentinel, so unset values keep the port's current
     * appearance.
     */
    static final void applyPortState(IChangeDummyNodeAppearanceCallback callback, IPort dummyNodePort, IPort port)
    {
      // copy style and location
      if (port.getStyle() != PortViewStateNotSetPortStyle.INSTANCE)
      {
        callback.setPortStyle(dummyNodePort, port.getStyle());
      }

      IPortLocationModelParameter parameter = port.getLocationModelParameter();
      IPortLocationModel model = parameter.getModel();

      // The location is skipped when either the parameter or its model is the not-set sentinel.
      if (parameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE
          && model != PortViewStateNotSetParameter.MODEL_INSTANCE)
      {
        if (model == AbsoluteLocationModel.INSTANCE
          && parameter instanceof AbsoluteLocationParameter)
        {
          AbsoluteLocationParameter absoluteLocationParameter = (AbsoluteLocationParameter)parameter;
          // An absolute location from the file becomes a node-scaled absolute parameter on the
          // port's owner. The owner must be an INode, or the cast fails.
          parameter = NodeScaledPortLocationModel.INSTANCE.createAbsoluteParameter((INode)dummyNodePort.getOwner(), absoluteLocationParameter.location);
          callback.setPortLocationModelParameter(dummyNodePort, parameter);
          if (!GraphMLIOHandler.alternativeFlow)
          {
            return;
          }
        }
        // Parameters of any other model are passed on unchanged.
        callback.setPortLocationModelParameter(dummyNodePort, parameter);
      }
    }

    @Override
    public final void createDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph graph, INode dummyNode, INode master)
    {
      this.delegate.createDummyNodeAppearance(callback, graph, dummyNode, master);
    }
  }

  /**
   * Replays stored edge states when the manager creates a dummy edge's appearance. The entries
   * list is the same instance createEdge iterates afterwards, so an entry used here is removed and
   * not applied again.
   */
  private static class EdgeStateDummyEdgeConverter implements IDummyEdgeConverter 
  {
    private final IDummyEdgeConverter delegate;
    private final List<Map.Entry<DummyEdgeId, EdgeViewState>> entries;

    public EdgeStateDummyEdgeConverter(IDummyEdgeConverter delegate, List<Map.Entry<DummyEdgeId, EdgeViewState>> edgeStates)
    {
      this.delegate = delegate;
      this.entries = edgeStates;
    }

    @Override
    public final IEdge addDummyEdge(IAddDummyEdgeCallback callback, IFoldedGraph graph, IEdge masterEdge, INode sourceNode, boolean sourceCollapsed, INode targetNode, boolean targetCollapsed)
    {
      return this.delegate.addDummyEdge(callback, graph, masterEdge, sourceNode, sourceCollapsed, targetNode, targetCollapsed);
    }

    @Override
    public final void changeDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback callback, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> sourceEdges)
    {
      this.delegate.changeDummyEdgeAppearance(callback, graph, dummyEdge, sourceEdges);
    }

    @Override
    public final void createDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback callback, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> sourceEdges)
    {
      boolean z = GraphMLIOHandler.alternativeFlow;
      // These are the dummy edge's end nodes in the folded view. getMaster maps each one back to
      // the master graph for matching.
      INode currentMasterSource = GraphExtensions.getSourceNode(dummyEdge);
      INode currentMasterTarget = GraphExtensions.getTargetNode(dummyEdge);
      if (currentMasterSource != null && currentMasterTarget != null)
      {
        INode master = graph.getMaster(currentMasterSource);
        INode master1 = graph.getMaster(currentMasterTarget);
        boolean sourceCollapsed = !graph.isExpanded(currentMasterSource);
        boolean targetCollapsed = !graph.isExpanded(currentMasterTarget);
        for (Map.Entry<DummyEdgeId, EdgeViewState> entry : this.entries)
        {
          DummyEdgeId entryKey = entry.getKey();
          if (z)
          {
            return;
          }
          // An entry matches only if both collapse flags and both master end nodes agree. For
          // example, a dummy edge from a collapsed group view to an expanded node matches only an
          // entry whose flags are source collapsed and target expanded and whose masters are those
          // two nodes.
          if (entryKey.isSourceCollapsed() == sourceCollapsed &&
              entryKey.isTargetCollapsed() == targetCollapsed &&
              entryKey.getCurrentMasterSource() == master &&
              entryKey.getCurrentMasterTarget() == master1)
          {
            EdgeViewState state = entry.getValue();
            EdgeStateDummyEdgeConverter.applyEdgeState(callback, state, entryKey, graph.getManager());
            // After the stored state, the delegate's change step runs instead of its create step.
            // The default creation step is therefore skipped for this edge.
            this.delegate.changeDummyEdgeAppearance(callback, graph, dummyEdge, sourceEdges);
            // Returning right after the removal ensures the list is not iterated further once it
            // has changed.
            this.entries.remove(entry);
            return;
          }
          if (z)
          {
            break;
          }
        }
      }
      // With no matching entry, or a missing end node, the delegate builds the default appearance.
      this.delegate.createDummyEdgeAppearance(callback, graph, dummyEdge, sourceEdges);
    }

   /**
    * Replaces a dummy edge's appearance with a stored edge state. Labels and bends are cleared
    * first, then tag, style, port styles, port tags and port locations are set, each only when not
    * a not-set sentinel. Bends and labels are added last.
    */
   static final void applyEdgeState(IChangeDummyEdgeAppearanceCallback callback, EdgeViewState edgeState, DummyEdgeId dummyEdgeId, FoldingManager manager)
    {
      boolean z = GraphMLIOHandler.alternativeFlow;
      callback.clearLabels();
      callback.clearBends();
      if (edgeState.getTag() != NotSetObject.INSTANCE)
      {
        callback.setTag(edgeState.getTag());
      }

      // A null style and the NotSetEdgeStyle sentinel both keep the current style.
      if (edgeState.getStyle() != null && edgeState.getStyle() != NodeViewStateInputHandler.NotSetEdgeStyle.INSTANCE)
      {
        callback.setStyle(edgeState.getStyle());
      }
      if (edgeState.getSourcePort() != null)
      {
        if (edgeState.getSourcePort().getStyle() != PortViewStateNotSetPortStyle.INSTANCE)
        {
          callback.setSourcePortStyle(edgeState.getSourcePort().getStyle());
        }
        if (edgeState.getSourcePort().getTag() != NotSetObject.INSTANCE)
        {
          callback.setSourcePortTag(edgeState.getSourcePort().getTag());
        }

        IPortLocationModelParameter parameter =  edgeState.getSourcePort().getLocationModelParameter();
        IPortLocationModel model = parameter.getModel();

        if (parameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE
          && model != PortViewStateNotSetParameter.MODEL_INSTANCE)
        {
          if (model == AbsoluteLocationModel.INSTANCE
            && parameter instanceof AbsoluteLocationParameter)
          {
            INode owner;
            // An absolute location is made relative to the node the port visibly sits on. For a
            // collapsed end this is the manager's view state of the collapsed master node.
            // Otherwise it is the master node itself.
            if (dummyEdgeId.isSourceCollapsed())
            {
              owner = manager.getViewState(new DummyNodeId(dummyEdgeId.getCurrentMasterSource(), true));
            } else {
              owner = dummyEdgeId.getCurrentMasterSource();
            }
            AbsoluteLocationParameter absoluteLocationParameter = (AbsoluteLocationParameter)parameter;
            parameter = NodeScaledPortLocationModel.INSTANCE.createAbsoluteParameter(owner, absoluteLocationParameter.location);
            callback.setSourcePortLocationParameter(parameter);
            if (z)
            {
              callback.setSourcePortLocationParameter(parameter);
            }
          } else
          {
            callback.setSourcePortLocationParameter(parameter);
          }
        }
      }
      if (edgeState.getTargetPort() != null)
      {
        if (edgeState.getTargetPort().getStyle() != PortViewStateNotSetPortStyle.INSTANCE)
        {
          callback.setTargetPortStyle(edgeState.getTargetPort().getStyle());
        }
        if (edgeState.getTargetPort().getTag() != NotSetObject.INSTANCE)
        {
          callback.setTargetPortTag(edgeState.getTargetPort().getTag());
        }

        IPortLocationModelParameter parameter = edgeState.getTargetPort().getLocationModelParameter();
        IPortLocationModel model = parameter.getModel();

        if (parameter != PortViewStateNotSetParameter.PARAMETER_INSTANCE
          && model != PortViewStateNotSetParameter.MODEL_INSTANCE)
        {
          if (model == AbsoluteLocationModel.INSTANCE
            && parameter instanceof AbsoluteLocationParameter)
          {
            INode owner;
            // Same choice of owner as for the source end, made with the target's collapse flag and
            // master node.
            if (dummyEdgeId.isTargetCollapsed())
            {
              owner = manager.getViewState(new DummyNodeId(dummyEdgeId.getCurrentMasterTarget(), true));
            } else {
              owner = dummyEdgeId.getCurrentMasterTarget();
            }
            AbsoluteLocationParameter absoluteLocationParameter = (AbsoluteLocationParameter)parameter;
            parameter = NodeScaledPortLocationModel.INSTANCE.createAbsoluteParameter(owner, absoluteLocationParameter.location);
            callback.setTargetPortLocationParameter(parameter);
            if (z)
            {
              callback.setTargetPortLocationParameter(parameter);
            }
          } else
          {
            callback.setTargetPortLocationParameter(parameter);
          }
        }
      }
      // Bends are inserted at consecutive indices from 0, so the stored order is kept. For
      // example, three bends go to indices 0, 1 and 2.
      int index = 0;
      for (IBend bend : edgeState.getBends())
      {
        callback.addBend(index++, PointExtensions.toPointD(bend.getLocation()));
        if (z)
        {
          return;
        }
        if (z)
        {
          break;
        }
      }
      EdgeViewStateInputHandler.addLabels(callback, edgeState, manager.getMasterGraph(), dummyEdgeId.getMasterEdge());
    }
  }

  /**
   * Applies one stored collapsed-node state when the manager creates a dummy node appearance while
   * this converter is installed by createNode.
   */
  private static class NodeStateDummyNodeConverter implements IDummyNodeConverter
  {
    private final IDummyNodeConverter delegate;
    private final INode node;
    /**
     * Set once the manager has called createDummyNodeAppearance. createNode reads it to decide
     * whether it still has to apply the state itself.
     */
    boolean appearanceCreated;

    public NodeStateDummyNodeConverter(IDummyNodeConverter delegate, INode node)
    {
      this.delegate = delegate;
      this.node = node;
    }

    @Override
    public final void changeDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph graph, INode dummyNode, INode master)
    {
      this.delegate.changeDummyNodeAppearance(callback, graph, dummyNode, master);
    }

    @Override
    public final void createDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph graph, INode dummyNode, INode master)
    {
      this.appearanceCreated = true;
      applyNodeState(callback, this.node, graph.getManager().getMasterGraph(), master);
      // The delegate's change step runs on top of the stored state, not its create step.
      this.delegate.changeDummyNodeAppearance(callback, graph, dummyNode, master);
    }

    /**
     * Copies a stored node state: labels are cleared, bounds are taken from the state's layout,
     * and the style is applied unless it is the NotSetNodeStyle sentinel. Labels are then re-added
     * from the state.
     */
    static final void applyNodeState(IChangeDummyNodeAppearanceCallback callback, INode nodeState, IGraph graph, INode master)
    {
      // node state - copy
      callback.clearLabels();
      callback.setBounds(RectangleExtensions.toRectD(nodeState.getLayout()));
      if (nodeState.getStyle() != NotSetNodeStyle.INSTANCE)
        callback.setStyle(nodeState.getStyle());

      NodeViewStateInputHandler.addLabels(callback, nodeState, graph, master);
    }
  }

  private final IGraphElementFactory delegate;

  public FoldingManagerGraphElementFactory(IGraphElementFactory delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public final INode createNode(IParseContext context)
  {
    // Without creation properties, a map of node states, or a manager, the node is created by the
    // delegate alone.
    CreationProperties props = context.lookup(CreationProperties.class);
    if (props != null)
    {
      Object value = MapperExtensions.getValue(props, "NodeViewState");
      Map collapsedNodeStates = value instanceof Map ? (Map)value : null;
      FoldingManager manager = getManager(context);
      if (collapsedNodeStates != null && manager != null && collapsedNodeStates.size() > 0)
      {
        Iterator iterator = collapsedNodeStates.entrySet().iterator();
        // Only the first entry of the node-state map is considered; any further entries are
        // ignored here.
        if (iterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          if (((DummyNodeId)entry.getKey()).isCollapsed())
          {
            IDummyNodeConverter old = manager.getDummyNodeConverter();
            NodeStateDummyNodeConverter newConverter = new NodeStateDummyNodeConverter(old, (INode)entry.getValue());
            manager.setDummyNodeConverter(newConverter);

            Predicate vs = manager.getDefaultExpandedPredicate();
            // Only Boolean.FALSE under "Expanded" makes the node start collapsed. A missing value
            // or any other value counts as expanded.
            final boolean expanded = !Boolean.FALSE.equals(MapperExtensions.getValue(props, "Expanded"));
            // While the delegate creates the node, every node is treated as initially expanded or
            // collapsed according to this flag.
            manager.setDefaultExpandedPredicate(new Predicate<INode>() {
              @Override
              public boolean check(INode node) {
                return expanded;
              }
            });
            try
            {
              INode node = delegate.createNode(context);
              // If the manager built no dummy appearance during creation, the state is written
              // into the node's collapsed view state here. The initial expanded flag is also set
              // explicitly.
              if (!newConverter.appearanceCreated)
              {
                NodeStateDummyNodeConverter.applyNodeState(manager.getChangeDummyAppearanceCallback(new DummyNodeId(node, true)), (INode)entry.getValue(), manager.getMasterGraph(), node);
                manager.setInitiallyExpanded(node, expanded);
              }
              return node;
            } finally
            {
              manager.setDummyNodeConverter(old);
              manager.setDefaultExpandedPredicate(vs);
            }
          }
          else
          {
            // A first entry that is not for the collapsed state gets no special handling.
            return delegate.createNode(context);
          }
        }
      }
    }
    return delegate.createNode(context);
  }

  private FoldingManager getManager(IParseContext context)
  {
    return (FoldingManager) context.getDeserializationProperty(FoldingManager.class, SerializationProperties.FOLDING_MANAGER);
  }

  @Override
  public final IEdge createEdge(IParseContext context, INode source, IPort sourcePort, INode target, IPort targetPort)
  {
    boolean z = GraphMLIOHandler.alternativeFlow;
    CreationProperties props = context.lookup(CreationProperties.class);
    if (props != null)
    {
      Object value = MapperExtensions.getValue(props, "EdgeViewState");
      List edgeStates = value instanceof List ? (List)value : null;
      FoldingManager manager = getManager(context);
      if (edgeStates != null && manager != null && edgeStates.size() > 0)
      {
        IDummyEdgeConverter oldConverter = manager.getDummyEdgeConverter();
        // The converter receives the same list object, so entries it uses during creation are
        // removed before the loop below runs.
        EdgeStateDummyEdgeConverter newConverter = new EdgeStateDummyEdgeConverter(oldConverter, (List<Map.Entry<DummyEdgeId, EdgeViewState>>)edgeStates);
        manager.setDummyEdgeConverter(newConverter);
        try
        {
          IEdge edge = delegate.createEdge(context, source, sourcePort, target, targetPort);

          // Each state the converter did not use is applied to the new edge's view state for its
          // stored end masters and collapse flags.
          for (Map.Entry entry : ((List<Map.Entry<DummyEdgeId, EdgeViewState>>)edgeStates))
          {
            // The stored key is rebuilt with the newly created edge as its master edge, because
            // the key read from the file cannot refer to it.
            DummyEdgeId dummyEdgeId = new DummyEdgeId(edge, ((DummyEdgeId)entry.getKey()).getCurrentMasterSource(), ((DummyEdgeId)entry.getKey()).isSourceCollapsed(), ((DummyEdgeId)entry.getKey()).getCurrentMasterTarget(), ((DummyEdgeId)entry.getKey()).isTargetCollapsed());
            EdgeViewState edgeState = (EdgeViewState)entry.getValue();

            // A clone of the id goes to the manager, while the original is passed to
            // applyEdgeState.
            IChangeDummyEdgeAppearanceCallback callback = manager.getChangeDummyAppearanceCallback(dummyEdgeId.clone());
            EdgeStateDummyEdgeConverter.applyEdgeState(callback, edgeState, dummyEdgeId, manager);
            if (z)
            {
              return edge;
            }
          }
          return edge;
        } finally
        {
          // The previous converter is restored whether or not edge creation succeeds.
          manager.setDummyEdgeConverter(oldConverter);
        }
      }
    }
    return delegate.createEdge(context, source, sourcePort, target, targetPort);
  }

  @Override
  public final IPort addPort(IParseContext context, IPortOwner owner)
  {
    boolean z = GraphMLIOHandler.alternativeFlow;
    CreationProperties props = context.lookup(CreationProperties.class);

    if (props != null)
    {
      Object value = MapperExtensions.getValue(props, "PortViewState");
      Map portStates = value instanceof Map ? (Map)value : null;
      FoldingManager manager = getManager(context);
      if (portStates != null && manager != null && portStates.size() > 0)
      {
        IDummyNodeConverter oldConverter = manager.getDummyNodeConverter();
        // The converter shares the portStates map, so a state it applies during creation is
        // removed before the loop below.
        PortStateDummyNodeConverter newConverter = new PortStateDummyNodeConverter(oldConverter, portStates);
        manager.setDummyNodeConverter(newConverter);
        try
        {
          IPort port = delegate.addPort(context, owner);

          Iterator iterator = portStates.entrySet().iterator();
          while (iterator.hasNext())
          {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Only remaining states for the port at the collapsed dummy node are applied here.
            // Other entries are skipped.
            if (((DummyNodePortId)entry.getKey()).isAtDummy())
            {
              // The owner must be an INode for this cast. The id addresses the owner's dummy view,
              // since isAtDummy is true in this branch.
              DummyNodeId dummyNodeId = new DummyNodeId((INode)owner, ((DummyNodePortId)entry.getKey()).isAtDummy());
              IChangeDummyNodeAppearanceCallback callback = manager.getChangeDummyAppearanceCallback(dummyNodeId);
              DummyNodePortId dummyNodePortId = new DummyNodePortId(port, ((DummyNodePortId)entry.getKey()).isAtDummy());
              // The state is written to the manager's view state for the newly added port.
              IPort portState = manager.getViewState(dummyNodePortId);
              PortStateDummyNodeConverter.applyPortState(callback, portState, (IPort)entry.getValue());
            }
            if (z)
            {
              break;
            }
          }
          return port;
        } finally
        {
          manager.setDummyNodeConverter(oldConverter);
        }
      }
    }
    return delegate.addPort(context, owner);
  }
}
