/*
 * Node reshape handle that, on top of the inherited handle behavior, keeps the bends next to the
 * node's ports in step with the reshape and feeds node-specific snap results to a graph snap
 * context. initializeDrag registers with the snap context, builds the adjacent-bends context and,
 * when a snap result provider is found, a ReshapeRectangleContext that describes how the dragged
 * handle changes the rectangle. handleMove, cancelDrag and dragFinished forward to the base handle
 * and then to the adjacent-bends context. cancelDrag and dragFinished also unregister the snap
 * listener, so every drag has to begin with initializeDrag.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs;
import com.syvoto.yfiles.view.input.GraphSnapContext;
import com.syvoto.yfiles.view.input.HandlePositions;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.INodeReshapeSnapResultProvider;
import com.syvoto.yfiles.view.input.IReshapeHandler;
import com.syvoto.yfiles.view.input.ReshapeHandlerHandle;
import com.syvoto.yfiles.view.input.ReshapeRectangleContext;
import com.syvoto.yfiles.view.input.SnapContext;

/**
 * A specialized {@link com.syvoto.yfiles.view.input.ReshapeHandlerHandle} for node reshaping. This class adds
 * support for {@link INodeReshapeSnapResultProvider}s and adjusting the adjacent port bends.
 *
 * @see INodeReshapeSnapResultProvider
 */
final class ReshapeHandle extends ReshapeHandlerHandle
{
  /**
   * Node whose layout seeds the reshape context and whose lookup supplies the snap result
   * provider.
   */
  private final INode node;
  private final HandlePositions handlePosition;
  /**
   * Set only while a graph snap context is initializing during initializeDrag; removeSnapListener
   * clears it, which stops onCollectSnapResults from forwarding.
   */
  private INodeReshapeSnapResultProvider snapResultProvider;
  /**
   * Non-null between initializeDrag and the end of the drag; cancelDrag and dragFinished null it,
   * so a repeated call skips it.
   */
  private AdjustPortAdjacentBendsContext adjacentBendsContext;
  /**
   * Reset to null at every drag start and rebuilt only when a snap result provider exists, so snap
   * collection needs both to be set.
   */
  private ReshapeRectangleContext reshapeContext;

  /**
   * Creates a handle instance for reshaping the provided <code>node</code> by moving the given <code>handlePosition</code>.
   * @param handlePosition The position that indicates which border to move.
   * @param handler The handler to actually reshape and query information about the reshape operation.
   * @param minimumSize The minimum size that the handle allows for the node.
   * @param maximumSize The maximum size that the handle allows for the node.
   * @param node The node that is reshaped by this handle.
   */
  public ReshapeHandle( HandlePositions handlePosition, IReshapeHandler handler, ISize minimumSize, ISize maximumSize, INode node )
  {
    super( handlePosition, handler, minimumSize, maximumSize );
    this.node = node;
    this.handlePosition = handlePosition;
  }

  /**
   * Snap registration runs first and also discards the previous drag's reshape context, then the
   * adjacent-bends context is created, and only then does the base handle initialize.
   */
  public void initializeDrag( IInputModeContext context )
  {
    initializeSnapContext( context );
    this.adjacentBendsContext = AdjustPortAdjacentBendsContext.createForNode( context, node, false );
    super.initializeDrag( context );

    // The rectangle context is built after super.initializeDrag, so the node layout and the
    // inherited size limits are read at that point; without a provider the context stays null.
    if (this.snapResultProvider != null) {
      double widthFactor = 0;
      double heightFactor = 0;
      double minS = 0;
      double minT = 0;
      double maxS = 0;
      double maxT = 0;
      // determine the reshape factors from the numeric value of the handle position
      switch (this.handlePosition.value()) {
        // Value 0 and any unlisted value leave both factors and both anchors at zero.
        case 0:
          break;
        case 1:
          widthFactor = -1;
          heightFactor = -1;
          minS = 1;
          minT = 1;
          maxS = 0;
          maxT = 0;
          break;
        case 2:
          widthFactor = 0;
          heightFactor = -1;
          minS = 0;
          minT = 1;
          maxS = 0;
          maxT = 0;
          break;
        case 4:
          widthFactor = 1;
          heightFactor = -1;
          minS = 0;
          minT = 1;
          maxS = 1;
          maxT = 0;
          break;
        case 8:
          widthFactor = -1;
          heightFactor = 0;
          minS = 1;
          minT = 0;
          maxS = 0;
          maxT = 0;
          break;
        // For value 32 the width follows the drag (factor 1) while the height is fixed (factor 0),
        // with the min anchor at (0,0) and the max anchor at (1,0).
        case 32:
          widthFactor = 1;
          heightFactor = 0;
          minS = 0;
          minT = 0;
          maxS = 1;
          maxT = 0;
          break;
        case 64:
          widthFactor = -1;
          heightFactor = 1;
          minS = 1;
          minT = 0;
          maxS = 0;
          maxT = 1;
          break;
        case 128:
          widthFactor = 0;
          heightFactor = 1;
          minS = 0;
          minT = 0;
          maxS = 0;
          maxT = 1;
          break;
        case 256:
          widthFactor = 1;
          heightFactor = 1;
          minS = 0;
          minT = 0;
          maxS = 1;
          maxT = 1;
          break;
        default:
          heightFactor = 0;
          widthFactor = 0;
          minT = 0;
          minS = 0;
          maxT = 0;
          maxS = 0;
          break;
      }
      // minS/minT become the min anchor point, maxS/maxT the max anchor point and the two factors
      // a SizeD, passed alongside the node's current bounds and the minimum, maximum and minimum
      // enclosed area limits.
      this.reshapeContext = new ReshapeRectangleContext(
              RectangleExtensions.toRectD( node.getLayout() ),
              getMinimumSize(), getMaximumSize(), getMinimumEnclosedArea(),
              handlePosition, new PointD( minS, minT ), new PointD( maxS, maxT ), new SizeD( widthFactor, heightFactor ) 
      );
    }
  }

  /**
   * The node is registered only while the snap context is initializing; with no graph snap
   * context, snapResultProvider is not touched here.
   */
  private void initializeSnapContext( IInputModeContext context )
  {
    this.reshapeContext = null;
    SnapContext snapContext = LookupExtensions.lookup( SnapContext.class, context );
    GraphSnapContext graphSnapContext = snapContext instanceof GraphSnapContext ? (GraphSnapContext) snapContext : null;
    if( graphSnapContext != null && graphSnapContext.isInitializing() ) {
      graphSnapContext.addItemToBeReshaped( node );
      this.snapResultProvider = LookupExtensions.lookup( INodeReshapeSnapResultProvider.class, node );
      if( this.snapResultProvider != null ) {
        // The listener is added only when a provider exists; removeSnapListener later removes it
        // with a delegate built from the same owner and method id.
        graphSnapContext.addCollectSnapResultsListener( ReshapeHandle.createCollectDelegate( this, ReshapeHandle.collectSnapResultsId ) );
      }
    }
  }

  /**
   * Method id that createCollectDelegate compares by reference to pick the callback to run.
   */
  static final MethodId collectSnapResultsId = MethodId.create( "com.syvoto.yfiles.graph.NodeReshapeHandle#Collect(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs" );

  /**
   * Wraps the owner's onCollectSnapResults in an event delegate; any method id other than
   * collectSnapResultsId makes the handler throw IllegalArgumentException.
   */
  static IEventHandler.Delegate<CollectSnapResultsEventArgs> createCollectDelegate( final ReshapeHandle owner, final MethodId methodId )
  {
    return new IEventHandler.Delegate<CollectSnapResultsEventArgs>( owner, methodId, new IEventHandler<CollectSnapResultsEventArgs>() {
      public void onEvent( Object sender, CollectSnapResultsEventArgs evt )
      {
        try {
          if( methodId == collectSnapResultsId ) {
            owner.onCollectSnapResults( sender, evt );
            return;
          }
        } catch( IllegalArgumentException e ) {
          throw e;
        }
        throw new IllegalArgumentException();
      }
    } );
  }

  /**
   * Unregisters snap collection before the base handle cancels, then reverts the adjacent bends
   * and drops their context.
   */
  public void cancelDrag( IInputModeContext context, PointD originalLocation )
  {
    removeSnapListener( context );
    super.cancelDrag( context, originalLocation );
    if( adjacentBendsContext != null ) {
      adjacentBendsContext.cancelDrag();
      adjacentBendsContext = null;
    }
  }

  public void dragFinished( IInputModeContext context, PointD originalLocation, PointD newLocation )
  {
    removeSnapListener( context );
    super.dragFinished( context, originalLocation, newLocation );
    if( adjacentBendsContext != null ) {
      adjacentBendsContext.dragFinished();
      adjacentBendsContext = null;
    }
  }

  /**
   * The finally block updates the adjacent bends even when the base move throws.
   */
  public void handleMove( IInputModeContext context, PointD oldLocation, PointD newLocation )
  {
    try {
      super.handleMove( context, oldLocation, newLocation );
    } finally {
      if( adjacentBendsContext != null ) {
        adjacentBendsContext.handleMove();
      }
    }
  }

  /**
   * Nulls the provider only when a graph snap context is found, which makes later
   * onCollectSnapResults calls do nothing.
   */
  private void removeSnapListener( IInputModeContext context )
  {
    SnapContext snapContext = LookupExtensions.lookup( SnapContext.class, context );
    GraphSnapContext graphSnapContext = snapContext instanceof GraphSnapContext ? (GraphSnapContext) snapContext : null;
    if( graphSnapContext != null ) {
      graphSnapContext.removeCollectSnapResultsListener( ReshapeHandle.createCollectDelegate( this, ReshapeHandle.collectSnapResultsId ) );
      this.snapResultProvider = null;
    }
  }

  /**
   * Forwards only when both provider and reshape context are set; the sender must be a
   * GraphSnapContext, or the cast throws ClassCastException.
   */
  private void onCollectSnapResults( Object sender, CollectSnapResultsEventArgs args )
  {
    if( this.snapResultProvider != null && reshapeContext != null ) {
      GraphSnapContext gsc = (GraphSnapContext) sender;
      snapResultProvider.collectSnapResults( gsc, args, node, reshapeContext );
    }
  }
}
