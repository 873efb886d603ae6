/*
 * Lookup chain link for a folding view that swaps in folding-aware handlers. For nodes, reshape
 * and position handlers found further down the chain are wrapped in FoldingReshapeHandler while
 * the view has a local root, so every reshape or move also resizes the matching expanded group
 * nodes in the other views of the same folding manager. Port candidate providers for nodes come
 * from the master node and are wrapped so that candidates and the input context are mapped between
 * the view and the master graph, while edges get a provider with no candidates. Every other
 * request goes to the base lookup.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IDragHandler;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IPortCandidate;
import com.syvoto.yfiles.view.input.IPortCandidateProvider;
import com.syvoto.yfiles.view.input.IPositionHandler;
import com.syvoto.yfiles.view.input.IReshapeHandler;
import com.syvoto.yfiles.view.input.PortCandidateValidity;

import java.util.ArrayList;

import javafx.scene.Cursor;

/**
 * A lookup chain link which uses the provided folding context to install
 * special-treatment reshape handlers for folding views.
 */
final class FoldingLookupChainLink extends AbstractContextLookupChainLink
{
  /**
   * Folding view served by this link; it is also passed as the IFoldingView of the contexts built
   * for expanded group nodes.
   */
  private final MementoSupports foldingContext;

  /**
   * Creates a new instance for the given context.
   */
  FoldingLookupChainLink( MementoSupports foldingContext )
  {
    this.foldingContext = foldingContext;
  }

  /**
   * Tests the requested type in order: reshape handler, position handler, then port candidate
   * provider for nodes and for edges; any other item or type falls through to super.lookup.
   */
  public Object lookup( Object item, Class type )
  {
    if( type == IReshapeHandler.class ) {
      if( item instanceof INode ) {
        Object result = super.lookup( item, type );
        IReshapeHandler reshapeHandler = result instanceof IReshapeHandler ? (IReshapeHandler) result : null;
        // Without a local root or an inner handler, the inner result is returned unwrapped, which
        // may be null.
        if( reshapeHandler != null && foldingContext.getLocalRoot() != null ) {
          return new FoldingReshapeHandler( this.foldingContext, reshapeHandler );
        }
        return reshapeHandler;
      }
    }
    if( type == IPositionHandler.class ) {
      if( item instanceof INode ) {
        Object result = super.lookup( item, type );
        // The IPositionHandler static type selects the position-handler constructor, so the
        // wrapper drives drags through its dragHandler.
        IPositionHandler reshapeHandler = result instanceof IPositionHandler ? (IPositionHandler) result : null;
        if( reshapeHandler != null && foldingContext.getLocalRoot() != null ) {
          return new FoldingReshapeHandler( this.foldingContext, reshapeHandler );
        }
        return reshapeHandler;
      }
    }
    if( type == IPortCandidateProvider.class ) {
      if( item instanceof INode ) {
        INode node = (INode) item;
        // The provider comes from the master node, not from the view node or super, and a missing
        // master provider yields null instead of the base lookup's answer.
        Object result = foldingContext.getMasterNode( node ).lookup( type );
        IPortCandidateProvider portCandidateProvider = result instanceof IPortCandidateProvider ? (IPortCandidateProvider) result : null;
        if( portCandidateProvider != null ) {
          return new FoldingPortCandidateProvider( this.foldingContext, portCandidateProvider );
        }
        return null;
      }
    }
    if( type == IPortCandidateProvider.class ) {
      if( item instanceof IEdge ) {
        // Every edge gets the shared provider that has no candidates.
        return EmptyPortCandidateProvider.instance;
      }
    }
    return super.lookup( item, type );
  }

  /**
   * A port candidate provider which does not supply any candidates.
   */
  static final class EmptyPortCandidateProvider implements IPortCandidateProvider
  {
    /**
     * Shared stateless instance; every method returns the same empty enumerable.
     */
    public static final IPortCandidateProvider instance = new EmptyPortCandidateProvider();

    public final Iterable<IPortCandidate> getSourcePortCandidates( IInputModeContext
                                                                           context, IPortCandidate portCandidate )
    {
      return IEnumerable.EMPTY;
    }

    public final Iterable<IPortCandidate> getTargetPortCandidates( IInputModeContext
                                                                           context, IPortCandidate portCandidate )
    {
      return IEnumerable.EMPTY;
    }

    public final Iterable<IPortCandidate> getSourcePortCandidates( IInputModeContext
                                                                           context )
    {
      return IEnumerable.EMPTY;
    }

    public final Iterable<IPortCandidate> getTargetPortCandidates( IInputModeContext
                                                                           context )
    {
      return IEnumerable.EMPTY;
    }
  }

  /**
   * A port candidate provider used by the folding to proxy registered port candidate providers.
   */
  static class FoldingPortCandidateProvider implements IPortCandidateProvider
  {
    /**
     * Folding view used to map candidates, owners and the input context to the master graph.
     */
    private final MementoSupports foldingContext;
    /**
     * Provider registered on the master node; it receives the master-mapped context and
     * candidates.
     */
    private final IPortCandidateProvider provider;

    public FoldingPortCandidateProvider( MementoSupports foldingContext, IPortCandidateProvider provider )
    {
      this.foldingContext = foldingContext;
      this.provider = provider;
    }

    /**
     * Each call builds a new MasterMappedInputContext around the caller's context.
     */
    private IInputModeContext wrapContext( IInputModeContext context )
    {
      return new MasterMappedPortCandidate.MasterMappedInputContext( foldingContext, context );
    }

    /**
     * Maps the view candidate onto the master graph, asks the inner provider with the wrapped
     * context, and maps every returned candidate back through MasterMappedPortCandidate.
     */
    public final Iterable<IPortCandidate> getSourcePortCandidates( IInputModeContext
                                                                           context, IPortCandidate portCandidate )
    {
      portCandidate = wrapCandidate( portCandidate );
      if( portCandidate != null ) {
        return wrapCandidates( provider.getSourcePortCandidates( wrapContext( context ), portCandidate ) );
      } else {
        return IEnumerable.EMPTY;
      }
    }

    /**
     * Chooses the proxy by the folding node state of the candidate's owner:
     * MasterOwnerPortCandidate when that state reports a master item, MasterPortCandidate
     * otherwise.
     */
    private IPortCandidate wrapCandidate( IPortCandidate portCandidate )
    {
      IPortOwner candidateOwner = portCandidate.getOwner();
      INode owner = candidateOwner instanceof INode ? (INode) candidateOwner : null;
      if( foldingContext.getNodeState( owner ).hasMasterItem() ) {
        return new MasterOwnerPortCandidate( this.foldingContext, portCandidate );
      }
      return new MasterPortCandidate( this.foldingContext, portCandidate );
    }

    public final Iterable<IPortCandidate> getTargetPortCandidates( IInputModeContext
                                                                           context, IPortCandidate portCandidate )
    {
      portCandidate = wrapCandidate( portCandidate );
      if( portCandidate != null ) {
        return wrapCandidates( provider.getTargetPortCandidates( wrapContext( context ), portCandidate ) );
      } else {
        return IEnumerable.EMPTY;
      }
    }

    /**
     * The shared empty enumerable, detected by reference, is returned as is; any other sequence is
     * copied into a new list with one MasterMappedPortCandidate per candidate, in the same order.
     */
    private Iterable<IPortCandidate> wrapCandidates( Iterable<IPortCandidate> candidates )
    {
      if( candidates == IEnumerable.EMPTY ) {
        return IEnumerable.EMPTY;
      }
      ArrayList<IPortCandidate> proxies = new ArrayList<IPortCandidate>();
      for( IPortCandidate candidate : candidates ) {
        proxies.add( toMasterCandidate( candidate ) );
      }
      return proxies;
    }

    private IPortCandidate toMasterCandidate( IPortCandidate candidate )
    {
      return new MasterMappedPortCandidate( this.foldingContext, candidate );
    }

    /**
     * The candidate-free variants skip candidate mapping and only wrap the context and the
     * results.
     */
    public final Iterable<IPortCandidate> getSourcePortCandidates( IInputModeContext
                                                                           context )
    {
      return wrapCandidates( provider.getSourcePortCandidates( wrapContext( context ) ) );
    }

    public final Iterable<IPortCandidate> getTargetPortCandidates( IInputModeContext
                                                                           context )
    {
      return wrapCandidates( provider.getTargetPortCandidates( wrapContext( context ) ) );
    }

    /**
     * A port candidate which proxies to the master port.
     */
    private static final class MasterPortCandidate implements IPortCandidate
    {
      /**
       * Inner view candidate that supplies tag and validity, and also the location parameter when
       * there is no master port.
       */
      private final IPortCandidate candidate;
      private final INode owner;
      /**
       * Null when the inner candidate has no port; getPortCandidateAt and createPort then throw.
       */
      private final IPort masterPort;

      /**
       * Resolves the master node of the owner, which must be an INode or the cast throws, and
       * resolves a master port only when the candidate already has a port.
       */
      public MasterPortCandidate( MementoSupports foldingContext, IPortCandidate candidate )
      {
        this.candidate = candidate;
        owner = foldingContext.getMasterNode( (INode) candidate.getOwner() );
        masterPort = candidate.getPort() != null ? 
            foldingContext.getMasterItem( candidate.getPort() ) 
            : null;
      }

      public final Object getCandidateTag()
      {
          return candidate.getCandidateTag();
      }

      /**
       * Implements the interface property by returning the corresponding
       * validity of the inner candidate.
       */
      public final PortCandidateValidity getValidity()
      {
          return candidate.getValidity();
      }

      /**
       * Implements the interface property by returning either the
       * parameter of the master port, if there is one, or the
       * corresponding port parameter of the inner candidate.
       */
      public final IPortLocationModelParameter getLocationParameter()
      {
          if( masterPort != null ) {
              return masterPort.getLocationParameter();
          }
          return candidate.getLocationParameter();
      }

      /**
       * Implements the interface method by returning the current instance
       * if there is a master port and throwing an exception otherwise.
       */
      public final IPortCandidate getPortCandidateAt( IInputModeContext context, PointD location )
      {
        if( masterPort != null ) {
          return this;
        }
        else {
          throw new UnsupportedOperationException( "Cannot create an instance for this dummy candidate at the master graph." );
        }
      }

      /**
       * Implements the interface property by returning the master node
       * of the inner candidate's owner.
       */
      public final IPortOwner getOwner()
      {
        return owner;
      }

      /**
       * Implements the interface property by returning the master port,
       * if any.
       */
      public final IPort getPort()
      {
        return masterPort;
      }

      /**
       * Implements the interface method by returning the master port.
       * If not present, an exception is thrown.
       */
      public final IPort createPort( IInputModeContext context )
      {
        if( masterPort != null ) {
          return masterPort;
        }
        else {
          throw new UnsupportedOperationException( "Cannot create an instance for this dummy candidate at the master graph." );
        }
      }
    }

    /**
     * A port candidate which has a master node owner but no port.
     */
    private static final class MasterOwnerPortCandidate implements IPortCandidate
    {
      private final MementoSupports foldingContext;
      private final IPortCandidate candidate;
      /**
       * Master item of the inner candidate's owner, resolved once at construction.
       */
      private final IPortOwner owner;

      /**
       * Location parameter, validity and tag keep coming from the inner candidate; only the owner
       * is mapped.
       */
      public MasterOwnerPortCandidate( MementoSupports foldingContext, IPortCandidate candidate )
      {
        this.foldingContext = foldingContext;
        this.candidate = candidate;
        owner = this.foldingContext.getMasterItem( this.candidate.getOwner() );
      }

      public final Object getCandidateTag()
      {
          return candidate.getCandidateTag();
      }

      /**
       * Implements the interface property by returning the corresponding
       * validity of the inner candidate.
       */
      public final PortCandidateValidity getValidity()
      {
          return candidate.getValidity();
      }

      /**
       * Implements the interface property by returning the corresponding
       * port parameter of the inner candidate.
       */
      public final IPortLocationModelParameter getLocationParameter()
      {
        return candidate.getLocationParameter();
      }

      /**
       * Implements the interface method by always throwing an exception.
       */
      public final IPortCandidate getPortCandidateAt( IInputModeContext context, PointD location )
      {
          throw new UnsupportedOperationException( "Cannot create an instance for this dummy candidate at the master graph." );
      }

      /**
       * Implements the interface property by returning the master item
       * of the inner candidate's owner.
       */
      public final IPortOwner getOwner()
      {
        return owner;
      }

      /**
       * Implements the interface property by always returning <code>null</code>.
       */
      public final IPort getPort()
      {
        return null;
      }

      /**
       * Implements the interface method by always throwing an exception.
       */
      public final IPort createPort( IInputModeContext context )
      {
          throw new UnsupportedOperationException( "Cannot create an instance for this dummy candidate at the master graph." );
      }
    }
  }

  /**
   * Implements the move and cancel move logic for {@link IReshapeHandler} implementations
   * that are connected to a folding view.
   * <p>
   * This implementation will create the necessary reshape contexts for expanded group
   * nodes on initialize reshape and will ensure the ancestor chain of the edited item
   * grows and shrinks according to the reshape in context.
   * </p>
   */
  static final class FoldingReshapeHandler implements IReshapeHandler, IHandle, IPositionHandler
  {
    /**
     * Folding view whose local root starts the ancestor walk; it is skipped among the manager's
     * views.
     */
    private final MementoSupports foldingContext;
    /**
     * Inner reshape handler, set only by the IReshapeHandler constructor; the reshape members and
     * getBounds use it.
     */
    private final IReshapeHandler handler;
    /**
     * Reshapers started for the current gesture: filled on initialize, updated on every move or
     * reshape, and emptied on cancel or finish.
     */
    private final ArrayList<ExpandedNodeReshaper> expandedNodes = new ArrayList<ExpandedNodeReshaper>();
    /**
     * Inner drag target for the drag members, set by the IHandle and IPositionHandler
     * constructors.
     */
    private final IDragHandler dragHandler;
    /**
     * Set only by the IHandle constructor; getType and getCursor use it.
     */
    private final IHandle handle;

    /**
     * Only the reshape members and getBounds apply to an instance built this way, because
     * dragHandler and handle stay null.
     */
    public FoldingReshapeHandler( MementoSupports foldingContext, IReshapeHandler handler )
    {
      this.foldingContext = foldingContext;
      this.handler = handler;
      this.dragHandler = null;
      this.handle = null;
    }

    /**
     * The handle serves as both drag target and handle, so drags, getType and getCursor apply,
     * while the reshape members need handler, which stays null here.
     */
    public FoldingReshapeHandler( MementoSupports foldingContext, IHandle handle )
    {
      this.foldingContext = foldingContext;
      this.handler = null;
      this.dragHandler = handle;
      this.handle = handle;
    }

    /**
     * Only the drag members and getLocation apply to an instance built this way, because handler
     * and handle stay null.
     */
    public FoldingReshapeHandler( MementoSupports foldingContext, IPositionHandler handler )
    {
      this.foldingContext = foldingContext;
      this.handler = null;
      this.dragHandler = handler;
      this.handle = null;
    }

    public final IPoint getLocation(){
        return this.dragHandler.getLocation();
    }

    /**
     * The inner drag is initialized before the expanded views are collected, whereas
     * initializeReshape collects first.
     */
    public final void initializeDrag( IInputModeContext context )
    {
      this.dragHandler.initializeDrag( context );
      collectExpandedViews( context );
    }

    /**
     * Every move refreshes all expanded group bounds after the inner handler has moved the item.
     */
    public final void handleMove( IInputModeContext context, PointD originalLocation, PointD newLocation )
    {
      this.dragHandler.handleMove( context, originalLocation, newLocation );
      updateExpandedBounds();
    }

    public final void cancelDrag( IInputModeContext context, PointD originalLocation )
    {
      this.dragHandler.cancelDrag( context, originalLocation );
      cancelExpandedBounds();
    }

    public final void dragFinished( IInputModeContext context, PointD originalLocation, PointD newLocation )
    {
      this.dragHandler.dragFinished( context, originalLocation, newLocation );
      finishExpandedBounds();
    }

    public final IRectangle getBounds(){
        return this.handler.getBounds();
    }

    public final void initializeReshape( IInputModeContext context )
    {
      collectExpandedViews( context );
      this.handler.initializeReshape( context );
    }

    /**
     * Walks the master graph path from the local root up to the root and, for each node on it,
     * asks every other view of the manager for its view item; each item that exists and is
     * expanded gets its own started reshaper. For example, two other views that both show a
     * two-node path expanded yield four reshapers.
     */
    private void collectExpandedViews( IInputModeContext context )
    {
      this.expandedNodes.clear();
      // collect all grouping chains
      GroupingSupport groupingSupport = GroupedGraphExtensions.getGroupingSupport( this.foldingContext.getManager().getMasterGraph() );
      for( INode pathNode : groupingSupport.getPathToRoot( foldingContext.getLocalRoot() ) ) {
        for( IFoldingView view : foldingContext.getManager().getViews() ) {
          // Reference comparison skips this handler's own folding view.
          if( view != this.foldingContext ) {
            INode viewGroup = view.getViewItem( pathNode );
            if( viewGroup != null && view.isExpanded( viewGroup ) ) {
              // expanded group node found - add it to the handled nodes...
              ExpandedNodeReshaper reshaper = new ExpandedNodeReshaper( view, viewGroup );
              // The child context answers graph lookups with the view that owns viewGroup.
              FoldingInputModeContext childContext = new FoldingInputModeContext( context.getParentInputMode(), view );
              reshaper.start( childContext );
              this.expandedNodes.add( reshaper );
            }
          }
        }
      }
    }

    public final void handleReshape( IInputModeContext context, RectD originalBounds, RectD newBounds )
    {
      this.handler.handleReshape( context, originalBounds, newBounds );
      updateExpandedBounds();
    }

    /**
     * Leaves the list intact, so the reshapers keep running until cancel or finish.
     */
    private void updateExpandedBounds()
    {
      for( ExpandedNodeReshaper reshaper : expandedNodes ) {
        reshaper.update();
      }
    }

    public final void cancelReshape( IInputModeContext context, RectD originalBounds )
    {
      this.handler.cancelReshape( context, originalBounds );
      cancelExpandedBounds();
    }

    /**
     * Cancels every reshaper and empties the list, so later updates do nothing until the next
     * initialize.
     */
    private void cancelExpandedBounds()
    {
      for( ExpandedNodeReshaper reshaper : expandedNodes ) {
        reshaper.cancel();
      }
      this.expandedNodes.clear();
    }

    public final void reshapeFinished( IInputModeContext context, RectD originalBounds, RectD newBounds )
    {
      this.handler.reshapeFinished( context, originalBounds, newBounds );
      finishExpandedBounds();
    }

    /**
     * Finishes every reshaper and empties the list, so later updates do nothing until the next
     * initialize.
     */
    private void finishExpandedBounds()
    {
      for( ExpandedNodeReshaper reshaper : expandedNodes ) {
        reshaper.finish();
      }
      this.expandedNodes.clear();
    }

    public final HandleTypes getType() {
        return handle.getType();
    }

    public final Cursor getCursor() {
        return handle.getCursor();
    }

    /**
     * Describes the handler: the handler it wraps, and the expanded group nodes of other views
     * that it reshapes now.
     */
    static String describe( FoldingReshapeHandler handler )
    {
      StringBuilder text = new StringBuilder( "FoldingReshapeHandler of " );
      text.append( handler.handler != null ? handler.handler : handler.dragHandler );
      text.append( ", reshaping " ).append( handler.expandedNodes.size() ).append( " expanded group nodes" );
      for( ExpandedNodeReshaper reshaper : handler.expandedNodes ) {
        text.append( "\n  " ).append( reshaper.viewItem );
      }
      return text.toString();
    }

    private static final class FoldingInputModeContext implements IInputModeContext
    {
      private final IInputMode parentInputMode;
      private final IFoldingView foldingView;

      public FoldingInputModeContext( IInputMode parentMode, IFoldingView foldingView )
      {
        this.parentInputMode = parentMode;
        this.foldingView = foldingView;
      }

      /**
       * Answers only IGraph and FoldingManager, both taken from the given folding view; every
       * other type yields null.
       */
      @SuppressWarnings("unchecked")
      public final <TLookup> TLookup lookup( Class<TLookup> type )
      {
        if( type == IGraph.class ) {
          return (TLookup) foldingView.getGraph();
        } else if( type == FoldingManager.class ) {
          return (TLookup) foldingView.getManager();
        }
        return null;
      }

      public final double getZoom()
      {
        return getCanvasControl().getZoom();
      }

      public final double getHitTestRadius()
      {
        return getCanvasControl().getCanvasContext().getHitTestRadius();
      }

      public final CanvasControl getCanvasControl()
      {
          return null;
      }

      public final IInputMode getParentInputMode()
      {
          return this.parentInputMode;
      }

    }

    /**
     * Reshapes an expanded group node of another folding view.
     */
    static final class ExpandedNodeReshaper
    {
      private final IFoldingView foldingView;
      private final INode viewItem;
      /**
       * Non-null only between start and cancel or finish; start refuses to run while it is set.
       */
      private GroupingSupport.GroupReshapeContext groupingContext;
      /**
       * Group layout captured at start; every update grows from it rather than from the previous
       * update.
       */
      private RectD originalBounds = new RectD();

      /**
       * Creates a new reshaper with the given node.
       */
      public ExpandedNodeReshaper( IFoldingView foldingView, INode viewItem )
      {
        this.foldingView = foldingView;
        this.viewItem = viewItem;
      }

      /**
       * Starts the reshape operation.
       */
      public final void start( IInputModeContext context )
      {
        // A second start without a cancel or finish in between throws
        // UnsupportedOperationException.
        if( groupingContext != null ) {
          throw new UnsupportedOperationException();
        }
        groupingContext = new GroupingSupport.GroupReshapeContext( foldingView.getGraph(), viewItem, context );
        this.originalBounds = RectangleExtensions.toRectD( viewItem.getLayout() );
      }

      /**
       * Updates the reshaped node with its new constrained bounds.
       */
      public final void update()
      {
        if( groupingContext != null ) {
          GroupingSupport groupingSupport = GroupedGraphExtensions.getGroupingSupport( this.foldingView.getGraph() );
          // The new layout is the union of the area enclosing the group's content and the start
          // bounds, so the group covers both. For example, start bounds spanning x 0 to 100 and
          // content reaching x 140 give a layout from x 0 to 140.
          RectD newLayout = RectD.add( groupingSupport.calculateMinimumEnclosedArea( viewItem ), originalBounds );
          // The combined rectangle passes through the node's bounds constraints before the
          // grouping context applies it.
          newLayout = GraphExtensions.calculateConstrainedBounds( viewItem, newLayout, false );
          groupingContext.reshape( newLayout );
        }
      }

      /**
       * Cancels the reshape operation.
       */
      public final void cancel()
      {
        // Nulling the context makes a repeated cancel or finish a no-op and allows a new start.
        if( groupingContext != null ) {
          groupingContext.cancel();
          groupingContext = null;
        }
      }

      /**
       * Finishes the reshape operation.
       */
      public final void finish()
      {
        if( groupingContext != null ) {
          groupingContext.finish();
          groupingContext = null;
        }
      }
    }
  }
}
