package com.syvoto.yfiles.graph;

import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.SingleEnumerable;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.input.DefaultPortCandidate;
import com.syvoto.yfiles.input.HandleType;
import com.syvoto.yfiles.input.IDragHandler;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IInputMode;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IPortCandidate;
import com.syvoto.yfiles.input.IPortCandidateProvider;
import com.syvoto.yfiles.input.IPositionHandler;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.input.PortCandidateValidity;
import com.syvoto.yfiles.system.RectangleExtensions;

import java.util.ArrayList;

/**
 * A lookup chain link for the nodes and edges of a {@link FoldedGraph} that provides handlers and
 * port candidate providers mapped to the master graph.
 */
final class FoldedGraphNodeChainLink extends com.syvoto.yfiles.support.AbstractContextLookupChainLink {
  private final FoldedGraph foldedGraph;

  /** Creates a new instance for the given folded graph. */
  public FoldedGraphNodeChainLink(FoldedGraph foldedGraph) {
    this.foldedGraph = foldedGraph;
  }

  /**
   * Wraps reshape and position handlers of nodes if the local root of the view is not the root of the master
   * hierarchy, provides port candidate providers for nodes that delegate to the master node and an empty
   * provider for edges.
   * @return an instance of the given type the node is decorated with or <code>null</code>.
   */
  @Override
  public Object lookup(Object item, Class type) {
    if (type == IReshapeHandler.class && item instanceof INode) {
      IReshapeHandler sizeHandler = (IReshapeHandler) super.lookup(item, type);
      // Wrapping only happens when the view is not rooted at the master hierarchy root, because
      // only then can ancestors of the local root have expanded representatives in other views
      // that need resizing.
      if (sizeHandler != null && foldedGraph.getLocalRoot() != foldedGraph.getManager().getMasterHierarchy().getRoot()) {
        // The wrapper keeps the original handler and adds the propagation to other views; on the
        // root view the unwrapped handler is returned.
        return new WrappingReshapeHandler(foldedGraph, sizeHandler);
      }
      return sizeHandler;
    } else if (type == IPositionHandler.class && item instanceof INode) {
      IPositionHandler positionHandler = (IPositionHandler) super.lookup(item, type);
      // Same test as for reshape handlers: a move in a non-root view can grow the enclosing
      // groups, which are shown in other views.
      if (positionHandler != null && foldedGraph.getLocalRoot() != foldedGraph.getManager().getMasterHierarchy().getRoot()) {
        // The IPositionHandler overload is chosen, so getBounds, getType and getCursor are
        // unusable on this wrapper because their delegates are null.
        return new WrappingReshapeHandler(foldedGraph, positionHandler);
      }
      return positionHandler;
    } else if (type == IPortCandidateProvider.class && item instanceof INode) {
      INode node = (INode) item;
      // The provider is looked up on the master node rather than on the view node, so candidates
      // come from the master graph and must be wrapped back.
      IPortCandidateProvider provider = (IPortCandidateProvider) foldedGraph.getMasterNode(node).lookup(type);
      if (provider != null) {
        return new WrappingCandidateProvider(foldedGraph, node, provider);
      }
      // Returning null here means no provider is offered for this node, rather than falling back
      // to the chain.
      return null;
    } else if (type == IPortCandidateProvider.class && item instanceof IEdge) {
      // For edges we return a non null implementation that overrides the default and returns an empty
      // list of candidates for edges
      return WrappingEdgeCandidateProvider.INSTANCE;
    } else {
      return super.lookup(item, type);
    }
  }

  /**
   * A port candidate provider that returns an empty list of candidates.
   */
  public static final class WrappingEdgeCandidateProvider implements IPortCandidateProvider {
    /**
     * Stateless, so one shared instance serves all edges.
     */
    public static final IPortCandidateProvider INSTANCE = new WrappingEdgeCandidateProvider();

    @Override
    public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate cpc) {
      return EmptyEnumerable.getInstance();
    }

    @Override
    public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate cpc) {
      return EmptyEnumerable.getInstance();
    }

    @Override
    public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge ce) {
      return EmptyEnumerable.getInstance();
    }

    @Override
    public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge ce) {
      return EmptyEnumerable.getInstance();
    }

    @Override
    public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
      return EmptyEnumerable.getInstance();
    }

    @Override
    public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
      return EmptyEnumerable.getInstance();
    }
  }

  /**
   * A port candidate provider that delegates to the provider found at the master node and wraps
   * the resulting candidates.
   */
  public static class WrappingCandidateProvider implements IPortCandidateProvider {
    private final INode node;
    private final IPortCandidateProvider masterProvider;
    private final FoldedGraph foldedGraph;

    /**
     * Creates a new instance for the given node and candidate provider.
     */
    public WrappingCandidateProvider(FoldedGraph foldedGraph, INode node, IPortCandidateProvider masterProvider) {
      this.foldedGraph = foldedGraph;
      this.node = node;
      this.masterProvider = masterProvider;
    }

    /**
     * Wraps the given input mode context in a {@link FoldedGraphMasterPortCandidateWrapper.WrappedContext}
     * for the folded graph.
     */
    private IInputModeContext wrapContext(final IInputModeContext context) {
      return new FoldedGraphMasterPortCandidateWrapper.WrappedContext(foldedGraph, context);
    }

    /**
     * Maps the given candidate to the master graph, queries the master provider and wraps its results.
     */
    @Override
    public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IPortCandidate candidate) {
      // toInnerCandidate never returns null in the shown code, so the empty branch below is a
      // guard only.
      final IPortCandidate innerCandidate = toInnerCandidate(candidate);
      if (innerCandidate != null) {
        return wrapCandidates(masterProvider.getSourcePortCandidates(wrapContext(context), innerCandidate));
      }
      return EmptyEnumerable.<IPortCandidate>getInstance();
    }

    /**
     * Maps a candidate of this view to a candidate for the master graph.
     */
    private IPortCandidate toInnerCandidate(IPortCandidate cpc) {
      // A non-node owner becomes null here, and getNodeMasterInfo is then called with null.
      IPortOwner owner = cpc.getOwner();
      INode node = owner instanceof INode ? (INode) owner : null;

      // Dummy nodes have no master port, so their candidates cannot create instances in the master
      // graph.
      if (foldedGraph.getNodeMasterInfo(node).isDummy()) {
        return new DummyPortCandidate(foldedGraph, cpc);
      } else {
        return new MasterPortCandidate(foldedGraph, cpc);
      }
    }

    /**
     * Maps the given candidate to the master graph, queries the master provider and wraps its results.
     */
    @Override
    public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IPortCandidate candidate) {
      final IPortCandidate innerCandidate = toInnerCandidate(candidate);
      if (innerCandidate != null) {
        return wrapCandidates(masterProvider.getTargetPortCandidates(wrapContext(context), innerCandidate));
      }
      return EmptyEnumerable.<IPortCandidate>getInstance();
    }


    /**
     * For a dummy edge, returns a default candidate for its source port if that port belongs to this provider's node.
     * Otherwise queries the master provider for the single master edge and wraps its results.
     */
    @Override
    public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context, IEdge edge) {
      FoldedGraph.EdgeMasterInfo info = foldedGraph.getEdgeMasterInfo(edge);
      // A dummy edge has no single master edge, so only its existing source port can be offered,
      // and only by the provider of the node that owns that port.
      if (info.dummy) {
        if (edge.getSourcePort().getOwner() == this.node) {
          return new SingleEnumerable<IPortCandidate>(new DefaultPortCandidate(edge.getSourcePort()));
        }
        return EmptyEnumerable.<IPortCandidate>getInstance();
      } else {
        // For a non-dummy edge, getSingleMaster is expected to yield the one master edge the
        // master provider understands.
        final IEdge masterEdge = info.getSingleMaster();
        return wrapCandidates(masterProvider.getSourcePortCandidates(wrapContext(context), masterEdge));
      }
    }

    /**
     * Wraps each given port candidate in an instance of FoldedGraphMasterPortCandidateWrapper.
     * @param candidates The candidates to wrap.
     */
    private Iterable<IPortCandidate> wrapCandidates(Iterable<IPortCandidate> candidates) {
      // Empty results are passed through unchanged to avoid allocating a list; any other iterable
      // is copied eagerly so each candidate is wrapped exactly once.
      if (!(candidates instanceof EmptyEnumerable)) {
        ArrayList<IPortCandidate> result = new ArrayList<IPortCandidate>();
        for (IPortCandidate candidate : candidates) {
          result.add(wrapCandidate(candidate));
        }
        return result;
      }
      return candidates;
    }

    /**
     * Creates a candidate wrapper for the given master candidate from folded graph.
     */
    private IPortCandidate wrapCandidate(IPortCandidate candidate) {
      return new FoldedGraphMasterPortCandidateWrapper(foldedGraph, candidate);
    }

    /**
     * For a dummy edge, returns a default candidate for its target port if that port belongs to this provider's node.
     * Otherwise queries the master provider for the single master edge and wraps its results.
     */
    @Override
    public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context, IEdge edge) {
      FoldedGraph.EdgeMasterInfo info = foldedGraph.getEdgeMasterInfo(edge);
      if (info.dummy) {
        if (edge.getTargetPort().getOwner() == this.node) {
          return new SingleEnumerable<IPortCandidate>(new DefaultPortCandidate(edge.getTargetPort()));
        }
        return EmptyEnumerable.<IPortCandidate>getInstance();
      } else {
        final IEdge masterEdge = info.getSingleMaster();
        return wrapCandidates(masterProvider.getTargetPortCandidates(wrapContext(context), masterEdge));
      }
    }

    /**
     * Queries the master provider and wraps its results.
     */
    @Override
    public final Iterable<IPortCandidate> getSourcePortCandidates(IInputModeContext context) {
      return wrapCandidates(masterProvider.getSourcePortCandidates(wrapContext(context)));
    }

    /**
     * Queries the master provider and wraps its results.
     */
    @Override
    public final Iterable<IPortCandidate> getTargetPortCandidates(IInputModeContext context) {
      return wrapCandidates(masterProvider.getTargetPortCandidates(wrapContext(context)));
    }

    /**
     * A port candidate for a candidate of a dummy node. It has no port instance in the master graph.
     */
    private static final class DummyPortCandidate implements IPortCandidate {
      private final FoldedGraph foldedGraph;
      private final IPortCandidate candidate;
      private final IPortOwner owner;


      /**
       * Creates a new instance for the given folded graph and candidate.
       */
      public DummyPortCandidate(FoldedGraph foldedGraph, IPortCandidate candidate) {
        this.foldedGraph = foldedGraph;
        this.candidate = candidate;
        // The owner is mapped to its master once, at construction, and is not refreshed if the
        // mapping changes later.
        this.owner = this.foldedGraph.getMaster((com.syvoto.yfiles.model.IModelItem) this.candidate.getOwner());
      }

      /**
       * Returns the tag of the original candidate.
       */
      @Override
      public Object getCandidateTag() {
        return candidate.getCandidateTag();
      }

      /**
       * Returns the same validity as of the original candidate.
       */
      @Override
      public PortCandidateValidity getValidity() {
        return candidate.getValidity();
      }

      /**
       * Returns the location model parameter of the original candidate.
       */
      @Override
      public IPortLocationModelParameter getLocationModelParameter() {
        return candidate.getLocationModelParameter();
      }

      @Override
      public IPortCandidate getPortCandidateAt(IInputModeContext context, PointD location) {
        throw new UnsupportedOperationException("Cannot create an instance for this dummy candidate at the master graph.");
      }

      /**
       * Returns the master of the owner of the original candidate.
       */
      @Override
      public IPortOwner getOwner() {
        return owner;
      }

      /**
       * Always returns <code>null</code>.
       */
      @Override
      public IPort getInstance() {
        return null;
      }

      /**
       * Always throws, since there is no instance at the master graph.
       */
      @Override
      public IPort createInstance(IInputModeContext context) {
        throw new UnsupportedOperationException("Cannot create an instance for this dummy candidate at the master graph.");
      }
    }

    /**
     * A port candidate that maps a candidate of a view node to the master node and, if the candidate
     * has a port instance, to the master port.
     */
    private static final class MasterPortCandidate implements IPortCandidate {
      private final IPortCandidate candidate;
      private final INode owner;
      private final IPort masterPort;


      /**
       * Creates a new instance for the given folded graph and candidate.
       */
      public MasterPortCandidate(FoldedGraph foldedGraph, final IPortCandidate candidate) {
        this.candidate = candidate;
        this.owner = foldedGraph.getMasterNode((INode) candidate.getOwner());
        // A candidate without a port instance yields a null master port, which makes
        // getPortCandidateAt and createInstance throw.
        this.masterPort = candidate.getInstance() != null ? foldedGraph.getMaster((com.syvoto.yfiles.model.IModelItem) candidate.getInstance()) : null;
      }

      /**
       * Returns the tag of the original candidate.
       */
      @Override
      public Object getCandidateTag() {
        return candidate.getCandidateTag();
      }

      /**
       * Returns the same validity as of the original candidate.
       */
      @Override
      public PortCandidateValidity getValidity() {
        return candidate.getValidity();
      }

      /**
       * For an existing master port the parameter is taken from that port, otherwise from the original candidate.
       */
      @Override
      public IPortLocationModelParameter getLocationModelParameter() {
        if (masterPort != null) {
          // An existing master port's own parameter takes precedence over the view candidate's
          // parameter, so the result matches the master graph.
          return masterPort.getLocationModelParameter();
        } else {
          return candidate.getLocationModelParameter();
        }
      }

      /**
       * Returns this candidate if there is a master port, otherwise throws.
       */
      @Override
      public IPortCandidate getPortCandidateAt(IInputModeContext context, PointD location) {
        if (masterPort != null) {
          // With an existing port, the location is ignored and this same candidate is returned.
          return this;
        } else {
          throw new UnsupportedOperationException("Cannot create an instance for this dummy candidate at the master graph.");
        }
      }

      /**
       * Returns the master node of the owner of the original candidate.
       */
      @Override
      public IPortOwner getOwner() {
        return owner;
      }

      /**
       * Returns the master port, or <code>null</code> if the original candidate had no instance.
       */
      @Override
      public IPort getInstance() {
        return masterPort;
      }

      /**
       * Returns the master port if it exists, otherwise throws.
       */
      @Override
      public IPort createInstance(IInputModeContext context) {
        if (masterPort != null) {
          return masterPort;
        } else {
          throw new UnsupportedOperationException("Cannot create an instance for this dummy candidate at the master graph.");
        }
      }
    }
  }

  /**
   * {@link com.syvoto.yfiles.input.IHandle}, {@link com.syvoto.yfiles.input.IPositionHandler} and
   * {@link com.syvoto.yfiles.input.IReshapeHandler} decorator that propagates the changes applied by the
   * wrapped handler to the expanded representatives in the other folded views.
   */
  public static final class WrappingReshapeHandler implements IReshapeHandler, IHandle, IPositionHandler {
    private final FoldedGraph foldedGraph;
    private final IReshapeHandler reshapeHandler;
    private final IDragHandler dragHandler;
    private final IHandle handle;
    private final IPositionHandler positionHandler;
    /**
     * Filled at the start of a drag or reshape and cleared when it is finished or cancelled;
     * reused across gestures.
     */
    private final ArrayList<FoldedGraphReshapeHelper> reshapeHelpers = new ArrayList<FoldedGraphReshapeHelper>();


    /**
     * Creates a new handler that decorates the given {@link IReshapeHandler}.
     */
    public WrappingReshapeHandler(FoldedGraph foldedGraph, IReshapeHandler reshapeHandler) {
      this.foldedGraph = foldedGraph;
      this.reshapeHandler = reshapeHandler;
      this.dragHandler = null;
      this.handle = null;
      this.positionHandler = null;
    }

    /**
     * Creates a new handler that decorates the given {@link IHandle}.
     */
    public WrappingReshapeHandler(FoldedGraph foldedGraph, IHandle dragHandler) {
      this.foldedGraph = foldedGraph;
      this.reshapeHandler = null;
      this.dragHandler = dragHandler;
      // The IHandle overload sets handle, so getType and getCursor work only for instances built
      // this way.
      this.handle = dragHandler;
      this.positionHandler = null;
    }

    /**
     * Creates a new handler that decorates the given {@link IPositionHandler}.
     */
    public WrappingReshapeHandler(FoldedGraph foldedGraph, IPositionHandler dragHandler) {
      this.foldedGraph = foldedGraph;
      this.reshapeHandler = null;
      this.dragHandler = dragHandler;
      this.handle = null;
      this.positionHandler = dragHandler;
    }

    /**
     * Forwards the call to the wrapped drag handler.
     */
    @Override
    public final IPoint getLocation() {
      return dragHandler.getLocation();
    }

    /**
     * Forwards the call to the wrapped drag handler and prepares the helpers for the other views.
     */
    @Override
    public final void initializeDrag(IInputModeContext context) {
      dragHandler.initializeDrag(context);
      // Helpers are created after the wrapped handler has initialized, so they capture
      // representative bounds before any move.
      createReshapeHelpers(context);
    }

    /**
     * Forwards the call to the wrapped drag handler and updates the other views.
     */
    @Override
    public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      final boolean moved = dragHandler.handleMove(context, originalLocation, newLocation);
      // Other views are updated after every move, even when the wrapped handler reports no change.
      reshapeAll();
      return moved;
    }

    /**
     * Forwards the call to the wrapped drag handler and cancels the changes in the other views.
     */
    @Override
    public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
      dragHandler.cancelDrag(context, originalLocation);
      cancelAll();
    }

    /**
     * Forwards the call to the wrapped drag handler and finishes the changes in the other views.
     */
    @Override
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      dragHandler.dragFinished(context, originalLocation, newLocation);
      // The wrapped drag is finished first, then helpers commit their reshapes and the list is
      // cleared.
      finishAll();
    }

    /**
     * Forwards the call to the wrapped
     * {@link IPositionHandler} if such was passed in.
     */
    @Override
    public final void setPosition(PointD p) {
      // Throws NullPointerException unless this instance was built with an IPositionHandler.
      positionHandler.setPosition(p);
    }

    /**
     * Forwards the call to the wrapped
     * {@link IReshapeHandler} if such was passed in.
     */
    @Override
    public final IRectangle getBounds() {
      // Throws NullPointerException unless this instance was built with an IReshapeHandler.
      return reshapeHandler.getBounds();
    }

    /**
     * Prepares the helpers for the other views and forwards the call to the wrapped
     * {@link IReshapeHandler} if such was passed in.
     */
    @Override
    public final void initializeReshape(IInputModeContext context) {
      // Unlike initializeDrag, helpers are created before the wrapped handler initializes.
      createReshapeHelpers(context);
      reshapeHandler.initializeReshape(context);
    }

    /**
     * Creates a reshape helper for each expanded representative, in the other views, of the nodes on the path
     * from the local root to the root of the master hierarchy.
     */
    private void createReshapeHelpers(IInputModeContext context) {
      // Clearing drops helpers left by a gesture that was never finished or cancelled, without
      // cancelling their sessions.
      reshapeHelpers.clear();
      // Every ancestor from the local root up to the master root is visited, because resizing the
      // local root can force each enclosing group to grow.
      for (final INode node : HierarchyExtensions.getPathToRoot(foldedGraph.getManager().getMasterHierarchy(), foldedGraph.getLocalRoot())) {
        for (final IFoldedGraph graph : foldedGraph.getManager().getViews()) {
          // The current view is skipped since its own handler already applies the change there.
          if (graph != foldedGraph) {
            final INode representative = graph.getRepresentative(node);
            // Only expanded representatives are reshaped; a collapsed one does not enclose content
            // whose growth matters.
            if (representative != null && graph.isExpanded(representative)) {
              FoldedGraphReshapeHelper helper = new FoldedGraphReshapeHelper(graph, representative);
              // The helper gets a context that resolves graph lookups to the view of the
              // representative.
              helper.initialize(new ReshapeContext(context.getParentInputMode(), graph));
              reshapeHelpers.add(helper);
            }
          }
        }
      }
    }

    /**
     * Forwards the call to the wrapped
     * {@link IReshapeHandler} if such was passed in. This implementation updates bounds
     * of representing nodes in the other folded views as well.
     * @see FoldedGraphReshapeHelper
     */
    @Override
    public final boolean handleReshape(IInputModeContext context, RectD originalBounds, RectD newBounds) {
      final boolean moved = reshapeHandler.handleReshape(context, originalBounds, newBounds);
      reshapeAll();
      return moved;
    }

    private void reshapeAll() {
      for (FoldedGraphReshapeHelper helper : reshapeHelpers) {
        helper.reshape();
      }
    }

    /**
     * Forwards the call to the wrapped
     * {@link IReshapeHandler} if such was passed in. This implementation cancels
     * the reshape of representing nodes in the other folded views as well.
     * @see FoldedGraphReshapeHelper
     */
    @Override
    public final void cancelReshape(IInputModeContext context, RectD originalBounds) {
      reshapeHandler.cancelReshape(context, originalBounds);
      cancelAll();
    }

    private void cancelAll() {
      for (FoldedGraphReshapeHelper helper : reshapeHelpers) {
        helper.cancel();
      }
      // Clearing after cancelling makes repeated cancel or finish calls do nothing.
      reshapeHelpers.clear();
    }

    /**
     * Forwards the call to the wrapped
     * {@link IReshapeHandler} if such was passed in. This implementation finishes
     * the reshape of representing nodes in the other folded views as well.
     * @see FoldedGraphReshapeHelper
     */
    @Override
    public final void reshapeFinished(IInputModeContext context, RectD originalBounds, RectD newBounds) {
      reshapeHandler.reshapeFinished(context, originalBounds, newBounds);
      finishAll();
    }

    private void finishAll() {
      for (FoldedGraphReshapeHelper helper : reshapeHelpers) {
        helper.finish();
      }
      reshapeHelpers.clear();
    }

    /**
     * Forwards the call to the wrapped
     * {@link IHandle} if such was passed in.
     */
    @Override
    public final HandleType getType() {
      return handle.getType();
    }

    /**
     * Forwards the call to the wrapped
     * {@link IHandle} if such was passed in.
     */
    @Override
    public final ICanvasCursor getCursor() {
      return handle.getCursor();
    }

    /**
     * Helper that adjusts the bounds of an expanded representative in another folded view
     * while a reshape or move is in progress.
     */
    public static final class FoldedGraphReshapeHelper {
      private final IFoldedGraph graph;
      private final INode representative;
      private GroupedGraphExtensions.ReshapeSession boundsContext;
      private RectD originalBounds = new RectD();


      /**
       * Creates a new instance for the given graph and node.
       */
      public FoldedGraphReshapeHelper(IFoldedGraph graph, INode representative) {
        this.graph = graph;
        this.representative = representative;
      }

      /**
       * Initializes this helper for the given context.
       */
      public final void initialize(IInputModeContext context) {
        if (boundsContext != null) {
          // A helper may run only one session; initializing again before cancel or finish is
          // rejected.
          throw new UnsupportedOperationException();
        }
        boundsContext = new GroupedGraphExtensions.ReshapeSession(graph.getGraph(), representative, context);
        // Captured before any change, so reshape never shrinks the node below where it started.
        originalBounds = RectangleExtensions.toRectD(representative.getLayout());
      }

      /**
       * Reshapes the representing node so that it covers its original bounds and encloses its content.
       */
      public final void reshape() {
        if (boundsContext != null) {
          // New bounds are the union of the original bounds and the minimum area needed by the
          // children, then constrained for the node; for example original (0,0,100,50) and content
          // (80,10,60,20) give (0,0,140,50) before constraints.
          boundsContext.reshape(GraphExtensions.calculateConstrainedBounds(representative,
                                                                           RectD.add(
                                                                               GroupedGraphExtensions.calculateMinimumEnclosedArea(graph.getGroupedGraph().getHierarchy(), representative),
                                                                               originalBounds)));
        }
      }

      /**
       * Cancels the reshape of the representing node, if one is in progress.
       */
      public final void cancel() {
        if (boundsContext != null) {
          boundsContext.cancelReshape();
          // Resetting allows the helper to be initialized again and turns later calls into no-ops.
          boundsContext = null;
        }
      }

      /**
       * Finishes the reshape of the representing node, if one is in progress.
       */
      public final void finish() {
        if (boundsContext != null) {
          boundsContext.finishReshape();
          boundsContext = null;
        }
      }
    }

    /**
     * Simple input mode context that answers lookups for the graph, grouped graph, hierarchy and
     * folding manager of a folded graph in its {@link com.syvoto.yfiles.graph.FoldedGraphNodeChainLink.WrappingReshapeHandler.ReshapeContext#lookup(Class)}
     * method.
     */
    private static final class ReshapeContext implements IInputModeContext {
      private final IInputMode parentMode;
      private final IFoldedGraph graph;

      public ReshapeContext(IInputMode parentMode, IFoldedGraph graph) {
        this.parentMode = parentMode;
        this.graph = graph;
      }

      @Override
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        if (type.equals(IGraph.class)) {
          return (TLookup)graph.getGraph();
        } else if (type.equals(IGroupedGraph.class)) {
          return (TLookup)graph.getGroupedGraph();
        } else if (type.equals(IHierarchy.class)) {
          return (TLookup)graph.getHierarchy();
        } else if (type.equals(FoldingManager.class)) {
          return (TLookup)graph.getManager();
        }
        // Any other lookup type returns null instead of delegating to the parent mode.
        return null;
      }

      @Override
      public CanvasControl getCanvasControl() {
        // No canvas is available, so consumers of this context must handle a null control.
        return null;
      }

      @Override
      public IInputMode getParentInputMode() {
        return parentMode;
      }
    }
  }
}
