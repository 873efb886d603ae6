/*
 * Moves a node during a drag through the GridSnapPositionHandler base, takes part in graph
 * snapping, and keeps bends next to the node's ports orthogonal. initializeDrag registers the node
 * and a snap-result listener when the GraphSnapContext is initializing, and starts an
 * AdjustPortAdjacentBendsContext. Each handleMove defers to the base class and then updates those
 * bends. Cancel and finish remove the listener, end the bends context and release it. The layout
 * field holds the node bounds at drag start; collectSnapResults offsets them by the snap delta to
 * give the node's INodeSnapResultProvider its candidate bounds.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.RectangleExtensions;

final class NodePositionHandler extends GridSnapPositionHandler<INode> {
  private final INode node;
  /**
   * Node bounds at drag start; dragFinished shifts them by the move so they match the end
   * position.
   */
  private RectD layout = new RectD();
  /**
   * Set only while the snap listener is registered; unregisterSnapListener clears it.
   */
  private INodeSnapResultProvider snapResultProvider;
  /**
   * Non-null only during a drag; cancelDrag and dragFinished close it and drop it.
   */
  private AdjustPortAdjacentBendsContext adjacentBendsContext;

  /**
   * Initializes a new instance of the {@link NodePositionHandler} class.
   *
   * @param modelLayout The layout rectangle.
   * @param item       The node to move.
   */
  public NodePositionHandler(final IMutableRectangle modelLayout, INode item) {
    super(modelLayout, item);
    this.node = item;
    // Initial snapshot; each initializeDrag replaces it with the node's current layout.
    this.layout = RectangleExtensions.toRectD(modelLayout);
  }

  /**
   * Initializes a new instance of the {@link NodePositionHandler} class.
   *
   * @param modelLayout The layout rectangle.
   * @param reshapeable The reshapeable to use.
   * @param item        The node to move.
   */
  public NodePositionHandler(final IRectangle modelLayout, final IReshapeable reshapeable, INode item) {
    super(modelLayout, reshapeable, item);
    this.node = item;
    this.layout = RectangleExtensions.toRectD(modelLayout);
  }

  /**
   * Initializes the drag and collect the edges for orthogonal adjustment of edges to re-sized ports.
   *
   * @param context The input mode context.
   */
  @Override
  public void initializeDrag(IInputModeContext context) {
    // The base class is initialized first; then snapping and bend adjustment are hooked up, and
    // the bounds are re-read from the node.
    super.initializeDrag(context);
    registerSnapListener(context);
    this.adjacentBendsContext = AdjustPortAdjacentBendsContext.initializeOrthogonalEdges(context, node, true);
    layout = RectangleExtensions.toRectD(node.getLayout());
  }

  /**
   * Registers the node for movement and a {@link CollectSnapResultsEventArgs} handler at the snap context
   * if it is initializing.
   * @param context The input mode context.
   */
  private void registerSnapListener(IInputModeContext context) {
    Object snapContext = context.lookup(SnapContext.class);
    GraphSnapContext gsc = snapContext instanceof GraphSnapContext ? (GraphSnapContext)snapContext : null;
    // Registration happens only while the snap context is initializing; otherwise no listener or
    // snap provider is set up for this drag.
    if(gsc != null && gsc.isInitializing()) {
      gsc.addNodeToBeMoved(new NodeMovementInfo(node, MoveTypes.LINEAR_MOVE));
      this.snapResultProvider = node.lookup(INodeSnapResultProvider.class);
      gsc.addCollectSnapResultsListener(createDelegate(this, collectSnapResultsId));
    }
  }
  /**
   * Identifies collectSnapResults for createDelegate, which throws IllegalArgumentException for
   * any other id.
   */
  static final MethodId collectSnapResultsId = MethodId.create("com.syvoto.yfiles.input.NodePositionHandler#Collect(java.lang.Object,com.syvoto.yfiles.input.CollectSnapResultsEventArgs)yWorks.Canvas.Input.CollectSnapResultsEventArgs");
  static EventHandler.Delegate<CollectSnapResultsEventArgs> createDelegate(final NodePositionHandler handler, final MethodId methodId) {
      return new EventHandler.Delegate<CollectSnapResultsEventArgs>(handler, methodId, new EventHandler<CollectSnapResultsEventArgs>(){
          @Override
          public void onEvent(Object sender, CollectSnapResultsEventArgs args){
              if( methodId == NodePositionHandler.collectSnapResultsId)
                  handler.collectSnapResults(sender, args);
              else
                  throw new IllegalArgumentException();
          }
      });
  }

  @Override
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD location) {
    try {
      // The base class gets a clone, and the finally block updates the bends even if the base move
      // throws.
      return super.handleMove(context, originalLocation, location.clone());
    } finally {
      if (adjacentBendsContext != null) {
        adjacentBendsContext.handleMove();
      }
    }
  }

  /**
   * Cancels the drag.
   *
   * @param context          The input mode context.
   * @param originalLocation The original location.
   */
  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    super.cancelDrag(context, originalLocation);
    // The listener comes off before the bends context is cancelled and released.
    unregisterSnapListener(context);
    if (adjacentBendsContext != null) {
      adjacentBendsContext.cancelDrag();
      adjacentBendsContext = null;
    }
  }

  /**
   * Finishes the drag.
   *
   * @param context          The input mode context.
   * @param originalLocation The original location.
   * @param newLocation      The new location.
   */
  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    // Clones keep the base class from sharing the caller's point instances.
    super.dragFinished(context, originalLocation.clone(), newLocation.clone());
    unregisterSnapListener(context);
    if (adjacentBendsContext != null) {
      adjacentBendsContext.dragFinished();
      adjacentBendsContext = null;
    }
    // Shifts the start bounds by the drag delta: top-left (10,20), original (0,0) and new (5,-3)
    // give top-left (15,17), with the size unchanged.
    layout = new RectD(PointD.subtract(PointD.add(layout.getTopLeft(), newLocation), originalLocation), layout.getSize());
  }

  /**
   * Unregisters {@link CollectSnapResultsEventArgs} handler from the context.
   * @param context The input mode context.
   */
  private void unregisterSnapListener(IInputModeContext context) {
    Object snapContext = context.lookup(SnapContext.class);
    GraphSnapContext gsc = snapContext instanceof GraphSnapContext ? (GraphSnapContext)snapContext : null;
    if (gsc != null) {
      gsc.removeCollectSnapResultsListener(createDelegate(this, collectSnapResultsId));
      // The provider is released only when a GraphSnapContext is present.
      this.snapResultProvider = null;
    }
  }

  /**
   * Collects all possible snap results.
   * @param sender The snap context.
   * @param args The arguments to add the snap results to.
   */
  public final void collectSnapResults(Object sender, CollectSnapResultsEventArgs args) {
    // Candidate bounds are the start bounds moved by the snap delta: top-left (100,50) with delta
    // (7,0) gives (107,50). sender is the GraphSnapContext the listener was added to.
    RectD layoutRect = new RectD(PointD.add(layout.getTopLeft(), args.getDelta()), layout.getSize());
    this.snapResultProvider.collectSnapResults((GraphSnapContext) sender, args, layoutRect, node);
  }
}
