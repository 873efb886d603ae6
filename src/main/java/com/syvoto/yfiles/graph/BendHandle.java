/*
 * Moves one bend of an edge under the mouse and, when the edge is being edited orthogonally, drags
 * the neighbouring bends and edge ports along so adjacent segments stay horizontal or vertical.
 * initializeDrag reports the bend to the item collector and the snap context and builds an
 * AdjacentContext. That context waits for the OrthogonalEdgeEditingContext's initialized event,
 * then creates BendMover helpers for neighbouring bends or MovePortContext helpers for the first
 * or last two bends, and chooses the bend's move type. handleMove clamps the new location to that
 * move type and hands the offset to the helpers. dragFinished and cancelDrag pass on to the
 * helpers, clear them and remove the snap listeners.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.BendMovementInfo;
import com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs;
import com.syvoto.yfiles.view.input.EdgeEndMovementInfo;
import com.syvoto.yfiles.view.input.GraphSnapContext;
import com.syvoto.yfiles.view.input.GridSnapTypes;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IBendSnapResultProvider;
import com.syvoto.yfiles.view.input.IEdgePortHandleProvider;
import com.syvoto.yfiles.view.input.IGridConstraintProvider;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IModelItemCollector;
import com.syvoto.yfiles.view.input.InputModeEventArgs;
import com.syvoto.yfiles.view.input.MoveTypes;
import com.syvoto.yfiles.view.input.MovementInfo;
import com.syvoto.yfiles.view.input.OrthogonalEdgeEditingContext;
import com.syvoto.yfiles.view.input.SegmentOrientation;
import com.syvoto.yfiles.view.input.SnapContext;
import com.syvoto.yfiles.view.input.SnapResult;
import com.syvoto.yfiles.view.input.SnapTypes;

import javafx.scene.Cursor;

/**
 * A graph-specific handle instance tha automatically updates the adjacent implicitly moved bends.
 */
final class BendHandle extends HandleBase<IBend>
{
  /**
   * The bend this handle moves; it is also reported to the item collector and passed to the snap
   * result provider.
   */
  private final IBend bend;
  /**
   * Bend position at the start of a drag, used as the base for the snap anchor. dragFinished
   * shifts it by the applied offset.
   */
  private PointD location;
  /**
   * Set only when bend snapping to snap lines or a grid snap type is active. While it is null,
   * onCollectSnapResults does nothing.
   */
  private IBendSnapResultProvider snapResultProvider;
  /**
   * Exists only while an orthogonally edited edge is being dragged. It is created in
   * initializeDrag and set back to null by dragFinished or cancelDrag.
   */
  private BendHandle.AdjacentContext adjacentContext;

  /**
   * Creates a new instance for the given cursor type.
   * @param handleLocation The location.
   * @param cursorType The type of cursor.
   * @param handleType The type of Handle.
   * @param bend The owner.
   */
  public BendHandle(IMutablePoint handleLocation, Cursor cursorType, HandleTypes handleType,IBend bend) {
    super(cursorType, handleLocation, handleType, bend);
    this.bend = bend;
    // Keeps a PointD snapshot of the handle location for snap anchoring. initializeDrag refreshes
    // it.
    this.location = PointExtensions.toPointD(handleLocation);
  }

  /**
   * Initializes the drag.
   */
  @Override
  public void initializeDrag(IInputModeContext context) {
    super.initializeDrag(context);
    // Re-reads the location, because the bend may have moved between construction and this drag.
    this.location = PointExtensions.toPointD(getLocation());

    // If the context offers an IModelItemCollector, the bend is added to it as an item affected by
    // the gesture.
    IModelItemCollector mc = LookupExtensions.<IModelItemCollector>lookup(IModelItemCollector.class, context);
    if (mc != null) {
      mc.add(bend);
    }

    SnapContext snapContext = LookupExtensions.<SnapContext>lookup(SnapContext.class, context);
    GraphSnapContext graphSnapContext = snapContext instanceof GraphSnapContext ? (GraphSnapContext)snapContext : null;
    // Snap listeners and moved bends are only registered while the snap context is still
    // initializing, which happens once per gesture.
    if (graphSnapContext != null && graphSnapContext.isInitializing()) {
      if (graphSnapContext.isSnappingBendsToSnapLinesEnabled() || !GridSnapTypes.NONE.equals(graphSnapContext.getGridSnapType())) {
        snapResultProvider = LookupExtensions.<IBendSnapResultProvider>lookup(IBendSnapResultProvider.class, bend);
        graphSnapContext.addCollectSnapResultsListener(
          BendHandle.createCollectDelegate(this, BendHandle.collectSnapResultsMethodId));
      }
    }

    // This is null unless an OrthogonalEdgeEditingContext is initializing and treats this edge as
    // orthogonally edited.
    adjacentContext = BendHandle.AdjacentContext.createFor(context, graphSnapContext, bend);
    if (graphSnapContext != null && graphSnapContext.isInitializing()) {
      // The snap context gets the same BendMovementInfo that the editing context holds. A move
      // type set later in onInitialized therefore reaches both. Without an AdjacentContext, a
      // plain linear move is registered.
      graphSnapContext.addBendToBeMoved(adjacentContext != null ? adjacentContext.bendMovementInfo : new BendMovementInfo(bend, MoveTypes.LINEAR_MOVE));
    }
  }

  /**
   * Overridden to ensure that the move of this bend is linear and restricted to vertical/horizontal moves
   * when controlled by the algorithm.
   * Furthermore, moving the bend will now adjust the position of the previous and next bend of this bend
   * according to edge orientation.
   */
  @Override
  public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    // The type is LINEAR_MOVE unless onInitialized narrowed it because the neighbours fix one
    // axis.
    MoveTypes type = currentMoveType();

    // If the X part of the type is blocked, x is kept. For example, original (10,20) and requested
    // (15,30) become (10,30). A blocked Y part keeps y in the same way.
    if (!MoveTypes.LINEAR_MOVE.equals(type)) {
      if (MoveTypes.FIXED.equals(type.and(MoveTypes.LINEAR_MOVE_X))) {
        // if the move is effectively vertical, use the original location's x value as fixed location
        newLocation =new PointD(originalLocation.x, newLocation.y);
      }

      if (MoveTypes.FIXED.equals(type.and(MoveTypes.LINEAR_MOVE_Y))) {
        // if the move is effectively horizontal, use the original location's y value as fixed location
        newLocation =new PointD(newLocation.x, originalLocation.y);
      }
    }

    // Only the clamped location reaches the base handle, so the bend never leaves the allowed
    // axis.
    super.handleMove(context, originalLocation, newLocation);

    // The helpers get the offset from the drag start, not an absolute point. For example, original
    // (10,20) and clamped (10,30) give a delta of (0,10).
    if (adjacentContext != null) {
      adjacentContext.updateDrag(PointD.subtract(newLocation, originalLocation));
    }
  }

  /**
   * Falls back to LINEAR_MOVE when no AdjacentContext exists, so unconstrained bends behave as
   * ordinary handles.
   */
  private MoveTypes currentMoveType() {
    return this.adjacentContext != null ? this.adjacentContext.moveType : MoveTypes.LINEAR_MOVE;
  }

  @Override
  public HandleTypes getType() {
    // A bend restricted to one axis by its neighbours is reported as INVISIBLE.
    if (!MoveTypes.LINEAR_MOVE.equals(this.currentMoveType())) {
      return HandleTypes.INVISIBLE;
    }
    return super.getType();
  }

  /**
   * If registered for the mode's cancellation, this will ensure that any changes made
   * will be undone.
   * Furthermore, this will adjust the position of adjacent implicitly moved bends appropriately.
   */
  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    // The base class restores this bend first. The helpers then restore neighbours and ports
    // through their own handles.
    super.cancelDrag(context, originalLocation);

    if (adjacentContext != null) {
      adjacentContext.cancelDrag();
      // Dropping the context makes currentMoveType fall back to LINEAR_MOVE for the next gesture.
      adjacentContext = null;
    }

    // Unregisters the snap listener so a cancelled drag does not keep collecting snap results.
    this.removeCollectListener(context);
  }

  /**
   * If registered for the drag finished event, this will update the model with the new location of the handle.
   * Furthermore, the adjacent bends may be moved to their final positions as well.
   */
  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    // The base class commits the final location before the helpers commit theirs, using the same
    // offset.
    super.dragFinished(context, originalLocation, newLocation);

    if (adjacentContext != null) {
      adjacentContext.finishDrag(PointD.subtract(newLocation, originalLocation));
      adjacentContext = null;
    }

    removeCollectListener(context);

    // Shifts the stored start by the final offset. For example, location (100,50), original
    // (100,50) and new (130,50) give (130,50), ready as the anchor base for the next drag.
    this.location = new PointD(location.x + newLocation.x - originalLocation.x, location.y + newLocation.y - originalLocation.y);
  }

  /**
   * Looks up the snap context again from the given context, because the handle keeps no reference
   * to it. It also clears the provider so stale snapping cannot run.
   */
  private void removeCollectListener(IInputModeContext context) {
    SnapContext snapContext = LookupExtensions.<SnapContext>lookup(SnapContext.class, context);
    GraphSnapContext graphSnapContext = snapContext instanceof GraphSnapContext ? (GraphSnapContext)snapContext : null;
    if (graphSnapContext != null) {
      // Builds a fresh delegate with the same owner and method id as the one added in
      // initializeDrag.
      graphSnapContext.removeCollectSnapResultsListener(
        BendHandle.createCollectDelegate(this, BendHandle.collectSnapResultsMethodId));
      snapResultProvider = null;
    }
  }

  /**
   * Called by the snap context for each snap pass while this bend is dragged.
   */
  final void onCollectSnapResults(Object sender, CollectSnapResultsEventArgs args) {
    if (snapResultProvider == null) {
      return;
    }
    // A bend whose move type was narrowed follows its neighbours and does not snap on its own.
    if (adjacentContext != null && adjacentContext.bendMovementInfo != null &&
      !MoveTypes.LINEAR_MOVE.equals(adjacentContext.bendMovementInfo.getMoveType())) {
      // skip snapping to others for bends with non-linear move
      return;
    }
    // The anchor is where the bend would be after the current drag delta. For example, location
    // (40,40) and delta (5,-3) give (45,37).
    PointD anchorLocation = PointD.add(this.location, args.getDelta());
    snapResultProvider.collectSnapResults((GraphSnapContext)sender, args, anchorLocation, bend);
  }

  /**
   * Identifier that ties the delegate to onCollectSnapResults. createCollectDelegate compares
   * against this same instance.
   */
  static final MethodId collectSnapResultsMethodId = MethodId.create("com.syvoto.yfiles.graph.BendHandle#Collect(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs");
  /**
   * Wraps onCollectSnapResults in an IEventHandler.Delegate keyed by owner and method id. The same
   * pair is built again to add and to remove the listener. A different method id makes the handler
   * throw IllegalArgumentException.
   */
  static IEventHandler.Delegate<CollectSnapResultsEventArgs> createCollectDelegate(BendHandle owner, MethodId methodId) {
    return new IEventHandler.Delegate<CollectSnapResultsEventArgs>(owner, methodId, new IEventHandler<CollectSnapResultsEventArgs>() {

      @Override
      public void onEvent(Object source, CollectSnapResultsEventArgs event) {
        try {
          if (methodId == BendHandle.collectSnapResultsMethodId) {
            owner.onCollectSnapResults(source, event);
            return;
          }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        throw new IllegalArgumentException();
      }

    });

  }

  /**
   * Input mode context handed to the neighbour and port handles this bend drives. It also tracks
   * those helpers and the bend's movement info for one gesture.
   */
  private static final class AdjacentContext implements IInputModeContext
  {
    /**
     * Context of the main drag. Lookups, the canvas and the parent input mode fall through to it.
     */
    private final IInputModeContext parentContext;
    private final OrthogonalEdgeEditingContext editingContext;
    private final GraphSnapContext snapContext;
    private final IBend bend;
    /**
     * Move type of the dragged bend. It starts as LINEAR_MOVE and onInitialized may narrow it to
     * one axis when both sides agree.
     */
    MoveTypes moveType;
    private BendHandle.AdjacentContext.BendMover previousMover;
    private BendHandle.AdjacentContext.BendMover nextMover;
    /**
     * Orientation of the first segment when this is the first bend and the source end is moved
     * implicitly. Otherwise it is NON_ORTHOGONAL.
     */
    private final SegmentOrientation startOrientation;
    private final SegmentOrientation endOrientation;
    private BendHandle.AdjacentContext.MovePortContext startPortContext;
    private BendHandle.AdjacentContext.MovePortContext endPortContext;
    /**
     * Shared with the editing context and the snap context. onInitialized updates its move type in
     * place.
     */
    final BendMovementInfo bendMovementInfo;

    private AdjacentContext(IInputModeContext parentContext, OrthogonalEdgeEditingContext editingContext, GraphSnapContext snapContext, IBend bend) {
      this.moveType = MoveTypes.LINEAR_MOVE;
      // Subscribes first, so onInitialized runs once the editing context has collected every moved
      // item.
      editingContext.addInitializedListener(BendHandle.AdjacentContext.createInitializedDelegate(this, BendHandle.AdjacentContext.initializedMethodId));

      this.parentContext = parentContext;
      this.editingContext = editingContext;
      this.snapContext = snapContext;
      this.bend = bend;

      SegmentOrientation startOrientation = SegmentOrientation.NON_ORTHOGONAL;
      SegmentOrientation endOrientation = SegmentOrientation.NON_ORTHOGONAL;

      // Segment i runs up to bend i, so segment 0 joins the source end to bend 0 and segment n
      // (the bend count) ends at the target. On a single-bend edge both end checks can apply.
      int index = GraphExtensions.getIndex(bend);
      IEdge owner = bend.getOwner();
      if (index == 0) {
        SegmentOrientation orientation = editingContext.getSegmentOrientation(owner, 0);
        if (orientation != SegmentOrientation.NON_ORTHOGONAL && editingContext.shouldMoveEndImplicitly(owner, true)) {
          // Registers the source end as freely moving, so an orthogonal first segment can follow
          // the bend.
          editingContext.addMovedEdgeEnd(new EdgeEndMovementInfo(bend.getOwner(), true, MoveTypes.ARBITRARY_MOVE, null), true);
          startOrientation = orientation;
        }
      }

      // The last bend is checked against segment index+1, the segment that reaches the target end.
      if (index == owner.getBends().size() - 1) {
        SegmentOrientation orientation = editingContext.getSegmentOrientation(owner, index + 1);
        if (orientation != SegmentOrientation.NON_ORTHOGONAL && editingContext.shouldMoveEndImplicitly(owner, false)) {
          editingContext.addMovedEdgeEnd(new EdgeEndMovementInfo(bend.getOwner(), false, MoveTypes.ARBITRARY_MOVE, null), false);
          endOrientation = orientation;
        }
      }

      this.startOrientation = startOrientation;
      this.endOrientation = endOrientation;

      // Created with LINEAR_MOVE and registered as explicitly moved. createBendMover passes it on
      // as the partner info for neighbours.
      bendMovementInfo = new BendMovementInfo(bend, moveType);
      editingContext.addExplicitlyMovedBend(bendMovementInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // Handles driven through this context get no snap context, grid constraints or editing
      // context. This keeps them from snapping or registering themselves again, since this context
      // already moves them.
      if (type == SnapContext.class || type == IGridConstraintProvider.class || type ==  OrthogonalEdgeEditingContext.class) {
        return null;
      } else if (type ==  OrthogonalEdgeEditingContext.Mediator.class) {
        // A new Mediator over the editing context is built on each lookup.
        return (TLookup)new OrthogonalEdgeEditingContext.Mediator(editingContext);
      } else {
        return parentContext.lookup(type);
      }
    }

    @Override
    public final double getZoom() {
      // Zoom and hit-test radius are read from the canvas of the parent context.
      return getCanvasControl().getZoom();
    }

    @Override
    public final double getHitTestRadius() {
      return getCanvasControl().getHitTestRadius();
    }

    @Override
    public final CanvasControl getCanvasControl() {
      return parentContext.getCanvasControl();
    }

    @Override
    public final IInputMode getParentInputMode() {
      return parentContext.getParentInputMode();
    }

    /**
     * Runs once per gesture. It removes its own listener, then picks the neighbours to drag and
     * the resulting move type.
     */
    private void onInitialized(Object source, IEventArgs args) {
      OrthogonalEdgeEditingContext sender = (OrthogonalEdgeEditingContext)source;
      sender.removeInitializedListener(BendHandle.AdjacentContext.createInitializedDelegate(this, BendHandle.AdjacentContext.initializedMethodId));

      IEdge owner = bend.getOwner();
      int index = GraphExtensions.getIndex(bend);

      IBend nextBend = null;
      IBend previousBend = null;

      // The next bend is dragged only if the segment after this bend is orthogonal and another
      // bend exists after it.
      if (sender.getSegmentOrientation(owner, index + 1) != SegmentOrientation.NON_ORTHOGONAL) {
        if (index < owner.getBends().size() - 1) {
          nextBend = owner.getBends().getItem(index + 1);
        }
      }

      // The previous bend is dragged only if the segment before this bend is orthogonal and this
      // is not the first bend.
      if (sender.getSegmentOrientation(owner, index) != SegmentOrientation.NON_ORTHOGONAL) {
        if (index > 0) {
          previousBend = owner.getBends().getItem(index - 1);
        }
      }

      // With index 2, bends 0 and 1 lie between the source port and this bend. MovePortContext
      // repositions both of them and the port, so previousBend is dropped to keep a BendMover from
      // moving bend 1 as well.
      if (startOrientation != SegmentOrientation.NON_ORTHOGONAL && index == 2 && editingContext.shouldMoveEndImplicitly(owner, true)) {
        IEdgePortHandleProvider phProvider = LookupExtensions.<IEdgePortHandleProvider>lookup(IEdgePortHandleProvider.class, owner);
        if (phProvider != null) {
          IHandle portHandle = phProvider.getHandle(parentContext, owner, true);
          if (portHandle != null) {
            startPortContext = new BendHandle.AdjacentContext.MovePortContext(portHandle, owner.getBends().getItem(0), owner.getBends().getItem(1), bend, startOrientation);
            startPortContext.initializeDrag(this, snapContext, owner.getBends().getItem(0), owner.getBends().getItem(1));
            previousBend = null;
          }
        }
      }

      // Mirror case for the target side. For example, with 5 bends and index 2, both the start and
      // end port contexts can be created.
      if (endOrientation != SegmentOrientation.NON_ORTHOGONAL && index == owner.getBends().size() - 3 && editingContext.shouldMoveEndImplicitly(owner, false)) {
        IEdgePortHandleProvider phProvider = LookupExtensions.<IEdgePortHandleProvider>lookup(IEdgePortHandleProvider.class, owner);
        if (phProvider != null) {
          IHandle portHandle = phProvider.getHandle(parentContext, owner, false);
          if (portHandle != null) {
            endPortContext = new BendHandle.AdjacentContext.MovePortContext(portHandle, owner.getBends().getItem(owner.getBends().size() - 1), owner.getBends().getItem(owner.getBends().size() - 2), bend, endOrientation);
            endPortContext.initializeDrag(this, snapContext, owner.getBends().getItem(owner.getBends().size() - 1), owner.getBends().getItem(owner.getBends().size() - 2));
            nextBend = null;
          }
        }
      }

      // FIXED means that side imposes no axis. It stays FIXED when no mover is created for that
      // side.
      MoveTypes startPortMove = MoveTypes.FIXED;
      MoveTypes nextPortMove = MoveTypes.FIXED;

      if (previousBend != null) {
        previousMover = createBendMover(parentContext, editingContext, previousBend, snapContext);
        if (previousMover != null) {
          // The mover's handle is initialized with this context, so its lookups see the restricted
          // services above.
          previousMover.startDrag(this);
          startPortMove = previousMover.movementInfo.getMoveType();
        }
      }

      if (nextBend != null) {
        nextMover = createBendMover(parentContext, editingContext, nextBend, snapContext);
        if (nextMover != null) {
          // An early agreement of both movers sets moveType, but the check after the port contexts
          // may still overwrite it.
          if (previousMover != null && previousMover.movementInfo.getMoveType().equals(nextMover.movementInfo.getMoveType())) {
            moveType = previousMover.movementInfo.getMoveType();
          }

          nextMover.startDrag(this);
          nextPortMove = nextMover.movementInfo.getMoveType();
        }
      }

      if (startPortContext != null) {
        // A horizontal end segment lets the port side move only in y, and any other orientation
        // only in x.
        if (startOrientation == SegmentOrientation.HORIZONTAL) {
          startPortMove = MoveTypes.LINEAR_MOVE_Y;
        } else {
          startPortMove = MoveTypes.LINEAR_MOVE_X;
        }
      }

      if (endPortContext != null) {
        if (endOrientation == SegmentOrientation.HORIZONTAL) {
          nextPortMove = MoveTypes.LINEAR_MOVE_Y;
        } else {
          nextPortMove = MoveTypes.LINEAR_MOVE_X;
        }
      }

      // the central bend takes the move type on which both sides agree
      if (!MoveTypes.FIXED.equals(nextPortMove) && !MoveTypes.FIXED.equals(startPortMove) && nextPortMove.equals(startPortMove)) {
        moveType = nextPortMove;
      }

      // Writing into the shared info makes the snap context and editing context see the narrowed
      // type.
      if (bendMovementInfo != null) {
        bendMovementInfo.setMoveType(moveType);
      }
    }

    /**
     * Same pattern as createCollectDelegate, but for the editing context's initialized event.
     */
    static IEventHandler.Delegate<InputModeEventArgs> createInitializedDelegate(BendHandle.AdjacentContext owner, MethodId methodId) {
      return new IEventHandler.Delegate<InputModeEventArgs>(owner, methodId, new IEventHandler<InputModeEventArgs>() {

        @Override
        public void onEvent(Object source, InputModeEventArgs event) {
          try {
            if (methodId == BendHandle.AdjacentContext.initializedMethodId) {
              owner.onInitialized(source, event);
              return;
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }

      });
    }

    /**
     * Returns null when no editing context exists, when it is not initializing, or when the edge
     * is not orthogonally edited. In those cases the bend moves on its own.
     */
    static final AdjacentContext createFor(IInputModeContext context, GraphSnapContext snapContext, IBend bend) {
      OrthogonalEdgeEditingContext editingContext = LookupExtensions.<OrthogonalEdgeEditingContext>lookup(OrthogonalEdgeEditingContext.class, context);
      return editingContext != null && editingContext.isInitializing() && editingContext.isOrthogonallyEditedEdge(context, bend.getOwner()) ? new BendHandle.AdjacentContext(context, editingContext, snapContext, bend) : null;
    }

    /**
     * Returns a mover for a neighbour on the segment between the two bends. For example, bend
     * index 3 and neighbour 2 give segment 3. It returns null when that segment is not orthogonal,
     * the neighbour has no IHandle or the editing context yields no movement info.
     */
    private BendMover createBendMover(IInputModeContext parentContext, OrthogonalEdgeEditingContext editingContext, IBend neighbour, GraphSnapContext snapContext) {
      int edgeIndex = Math.min(GraphExtensions.getIndex(bend), GraphExtensions.getIndex(neighbour)) + 1;
      SegmentOrientation orientation = editingContext.getSegmentOrientation(bend.getOwner(), edgeIndex);

      if (orientation != SegmentOrientation.NON_ORTHOGONAL) {
        IHandle neighbourHandle = LookupExtensions.<IHandle>lookup(IHandle.class, neighbour);
        if (neighbourHandle != null) {
          MovementInfo neighbourMoveInfo;
          if (orientation == SegmentOrientation.VERTICAL) {
            // The dragged bend's info goes in as the first partner argument for vertical segments
            // and as the second otherwise.
            neighbourMoveInfo = editingContext.createImplicitlyMovedBendInfo(neighbour, bendMovementInfo, (MovementInfo)null);
          } else {
            neighbourMoveInfo = editingContext.createImplicitlyMovedBendInfo(neighbour, (MovementInfo)null, bendMovementInfo);
          }

          if (neighbourMoveInfo != null) {
            // The neighbour is announced to the snap context so that its own snapping does not
            // count it as a fixed obstacle.
            if (snapContext != null && snapContext.isInitializing()) {
              snapContext.addBendToBeMoved(neighbourMoveInfo);
            }

            return new BendHandle.AdjacentContext.BendMover(neighbour, neighbourHandle, neighbourMoveInfo);
          }
        }
      }

      return null;
    }

    /**
     * Commits the neighbours first, then the ports, each with the same offset. Each helper is
     * cleared afterwards.
     */
    final void finishDrag(PointD delta) {
      if (previousMover != null) {
        previousMover.finishDrag(this, delta);
        previousMover = null;
      }

      if (nextMover != null) {
        nextMover.finishDrag(this, delta);
        nextMover = null;
      }

      if (startPortContext != null) {
        startPortContext.finishDrag(this, delta, snapContext);
        startPortContext = null;
      }

      if (endPortContext != null) {
        endPortContext.finishDrag(this, delta, snapContext);
        endPortContext = null;
      }

    }

    /**
     * Each helper gets the unclamped offset of the main drag. Movers and port contexts apply their
     * own axis rules.
     */
    final void updateDrag(PointD delta) {
      if (previousMover != null) {
        previousMover.moveDrag(this, delta);
      }

      if (nextMover != null) {
        nextMover.moveDrag(this, delta);
      }

      if (startPortContext != null) {
        startPortContext.moveDrag(this, delta);
      }

      if (endPortContext != null) {
        endPortContext.moveDrag(this, delta);
      }

    }

    /**
     * Restores each helper to its start and clears it. The port contexts also drop their snap
     * listeners.
     */
    final void cancelDrag() {
      if (previousMover != null) {
        previousMover.cancelDrag(this);
        previousMover = null;
      }

      if (nextMover != null) {
        nextMover.cancelDrag(this);
        nextMover = null;
      }

      if (startPortContext != null) {
        startPortContext.cancelDrag(this, snapContext);
        startPortContext = null;
      }

      if (endPortContext != null) {
        endPortContext.cancelDrag(this, snapContext);
        endPortContext = null;
      }

    }

    /**
     * Identifier for onInitialized, compared by instance in createInitializedDelegate.
     */
    static final MethodId initializedMethodId = MethodId.create("com.syvoto.yfiles.graph.BendHandle.AdjacentContext#Initialized(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)yWorks.Controls.Input.InputModeEventArgs");

    /**
     * Drives one neighbour bend's handle with a position computed from the main drag offset and
     * the neighbour's movement info.
     */
    private final static class BendMover
    {
      private final IPoint location;
      private final IHandle handle;
      final MovementInfo movementInfo;
      /**
       * The neighbour handle's location at drag start, passed as the original location to every
       * call.
       */
      private PointD dragOrigin = new PointD();

      BendMover(IBend bend, IHandle handle, MovementInfo movementInfo) {
        this.location = bend.getLocation();
        this.handle = handle;
        this.movementInfo = movementInfo;
      }

      final void startDrag(IInputModeContext context) {
        this.handle.initializeDrag(context);
        // The origin is read only after initializeDrag, so it matches the state the handle starts
        // from.
        this.dragOrigin = PointExtensions.toPointD(this.handle.getLocation());
      }

      final void moveDrag(IInputModeContext context, PointD delta) {
        PointD newLocation = this.computeLocation(delta);
        this.handle.handleMove(context, this.dragOrigin, newLocation);
      }

      final void cancelDrag(IInputModeContext context) {
        this.handle.cancelDrag(context, this.dragOrigin);
      }

      final void finishDrag(IInputModeContext context, PointD delta) {
        PointD newLocation = this.computeLocation(delta);
        this.handle.dragFinished(context, this.dragOrigin, newLocation);
      }

      /**
       * A fixed axis keeps the bend's current coordinate, and a free axis is mapped from the delta
       * by the movement info. For example, a vertically fixed bend at y 50 with delta (8,4) keeps
       * y 50 and takes its x from getX(8).
       */
      private PointD computeLocation(PointD delta) {
        double x = this.movementInfo.isHorizontallyFixed() ? this.location.getX() : this.movementInfo.getX(delta.x);
        double y = this.movementInfo.isVerticallyFixed() ? this.location.getY() : this.movementInfo.getY(delta.y);
        return new PointD(x, y);
      }
    }

    /**
     * Moves an edge port along one axis and places the two bends between the port and the anchor
     * bend at the midpoint, so the path stays a step of orthogonal segments.
     */
    private static class MovePortContext
    {
      private final IHandle portHandle;
      private final IHandle firstBendHandle;
      private final IHandle secondBendHandle;
      private final IBend anchorBend;
      private final SegmentOrientation orientation;
      /**
       * Start positions of the port and the two bend handles, captured in initializeDrag and
       * reused as original locations for each move.
       */
      private PointD portStart = new PointD();
      private PointD firstStart = new PointD();
      private PointD secondStart = new PointD();

      public MovePortContext(IHandle portHandle, IBend firstBend, IBend secondBend, IBend anchorBend, SegmentOrientation direction) {
        this.portHandle = portHandle;
        this.firstBendHandle = LookupExtensions.<IHandle>lookup(IHandle.class, firstBend);
        this.secondBendHandle = LookupExtensions.<IHandle>lookup(IHandle.class, secondBend);
        this.anchorBend = anchorBend;
        this.orientation = direction;
      }

      /**
       * Each handle is initialized before its start location is read, so later moves and cancels
       * refer to the state at drag start.
       */
      final void initializeDrag(IInputModeContext context, GraphSnapContext snapContext, IBend firstBend, IBend secondBend) {
        this.portHandle.initializeDrag(context);
        this.portStart = PointExtensions.toPointD(this.portHandle.getLocation());
        this.firstBendHandle.initializeDrag(context);
        this.firstStart = PointExtensions.toPointD(this.firstBendHandle.getLocation());
        this.secondBendHandle.initializeDrag(context);
        this.secondStart = PointExtensions.toPointD(this.secondBendHandle.getLocation());
        if (snapContext != null) {
          if (snapContext.isSnappingSegmentsToSnapLinesEnabled()) {
            snapContext.addCollectSnapResultsListener(
              BendHandle.AdjacentContext.MovePortContext.createSnapDelegate(this, BendHandle.AdjacentContext.MovePortContext.collectSnapResultsMethodId));
          }

          if (snapContext.isInitializing()) {
            // The bend next to the port may move freely. The second bend moves only along x for a
            // horizontal orientation and only along y otherwise.
            snapContext.addBendToBeMoved(new BendMovementInfo(firstBend, MoveTypes.ARBITRARY_MOVE));
            if (this.orientation == SegmentOrientation.HORIZONTAL) {
              snapContext.addBendToBeMoved(new BendMovementInfo(secondBend, MoveTypes.ARBITRARY_MOVE_X));
            } else {
              snapContext.addBendToBeMoved(new BendMovementInfo(secondBend, MoveTypes.ARBITRARY_MOVE_Y));
            }
          }
        }

      }

      /**
       * Probes where the port handle would actually end up for the current delta. It turns any
       * deviation into a snap result for the anchor bend, then puts the port back.
       */
      private void onCollectSnapResults(Object sender, CollectSnapResultsEventArgs args) {
        PointD origin = args.getDelta();
        // Only the axis the port may move on is kept. A horizontal orientation keeps only y, and
        // otherwise only x is kept.
        if (this.orientation == SegmentOrientation.HORIZONTAL) {
          origin = new PointD(0, origin.y);
        } else {
          origin = new PointD(origin.x, 0);
        }

        PointD originalLocation = PointExtensions.toPointD(this.portHandle.getLocation());
        this.portHandle.handleMove(args.getContext(), this.portStart, PointD.add(this.portStart, origin));
        PointD actualLocation = PointExtensions.toPointD(this.portHandle.getLocation());

        // The residual is how far the port handle deviated from the requested spot. For example, a
        // requested (0,30) ending at (0,33) gives (0,3).
        PointD residual = PointD.subtract(actualLocation, PointD.add(this.portStart, origin));
        if (PointD.notEquals(residual, PointD.ORIGIN)) {
          if (this.orientation == SegmentOrientation.HORIZONTAL) {
            // Only a deviation within the snap distance counts. The weight is 10 divided by the
            // squared residual, so a residual of (0,2) weighs 2.5 and closer results weigh more.
            if (Math.abs(residual.y) < args.getSnapDistance()) {
              args.addSnapResult(SnapResult.createPointSnapResult(PointD.add(args.getNewLocation(), residual), 10.0 / residual.getSquaredVectorLength(), this.anchorBend, VoidVisualCreator.INSTANCE, SnapTypes.SNAPPED_Y));
            }
          } else if (Math.abs(residual.x) < args.getSnapDistance()) {
            args.addSnapResult(SnapResult.createPointSnapResult(PointD.add(args.getNewLocation(), residual), 10.0 / residual.getSquaredVectorLength(), this.anchorBend, VoidVisualCreator.INSTANCE, SnapTypes.SNAPPED_X));
          }
        }

        // Restores the location from before the probe, so snapping leaves the port unchanged.
        this.portHandle.handleMove(args.getContext(), this.portStart, originalLocation);
      }

      public final void moveDrag(IInputModeContext context, PointD delta) {
        if (this.orientation == SegmentOrientation.HORIZONTAL) {
          delta = new PointD(0, delta.y);
        } else {
          delta = new PointD(delta.x, 0);
        }

        // The port moves first because the bend positions below are computed from its actual
        // location.
        this.portHandle.handleMove(context, this.portStart, PointD.add(this.portStart, delta));
        PointD portLocation = PointExtensions.toPointD(this.portHandle.getLocation());
        PointD anchorLocation = PointExtensions.toPointD(this.anchorBend.getLocation());
        PointD firstLocation;
        PointD secondLocation;
        if (this.orientation == SegmentOrientation.HORIZONTAL) {
          // For example, port (0,10) and anchor (40,30) give middleX 20, first bend (20,10) and
          // second bend (20,30), forming horizontal, vertical and horizontal segments.
          double middleX = (portLocation.x + anchorLocation.x) * 0.5;
          firstLocation = new PointD(middleX, portLocation.y);
          secondLocation = new PointD(middleX, anchorLocation.y);
        } else {
          double middleY = (portLocation.y + anchorLocation.y) * 0.5;
          firstLocation = new PointD(portLocation.x, middleY);
          secondLocation = new PointD(anchorLocation.x, middleY);
        }

        this.firstBendHandle.handleMove(context, this.firstStart, firstLocation);
        this.secondBendHandle.handleMove(context, this.secondStart, secondLocation);
      }

      /**
       * Recomputes the bends from the final port location, moves them and then commits them. It
       * also removes its snap listener.
       */
      public final void finishDrag(IInputModeContext context, PointD delta, GraphSnapContext snapContext) {
        if (this.orientation == SegmentOrientation.HORIZONTAL) {
          delta = new PointD(0, delta.y);
        } else {
          delta = new PointD(delta.x, 0);
        }

        this.portHandle.dragFinished(context, this.portStart, PointD.add(this.portStart, delta));
        PointD portLocation = PointExtensions.toPointD(this.portHandle.getLocation());
        PointD anchorLocation = PointExtensions.toPointD(this.anchorBend.getLocation());
        PointD firstLocation;
        PointD secondLocation;
        if (this.orientation == SegmentOrientation.HORIZONTAL) {
          double middleX = (portLocation.x + anchorLocation.x) * 0.5;
          firstLocation = new PointD(middleX, portLocation.y);
          secondLocation = new PointD(middleX, anchorLocation.y);
        } else {
          double middleY = (portLocation.y + anchorLocation.y) * 0.5;
          firstLocation = new PointD(portLocation.x, middleY);
          secondLocation = new PointD(anchorLocation.x, middleY);
        }

        this.firstBendHandle.handleMove(context, this.firstStart, firstLocation);
        this.secondBendHandle.handleMove(context, this.secondStart, secondLocation);
        this.firstBendHandle.dragFinished(context, this.firstStart, firstLocation);
        this.secondBendHandle.dragFinished(context, this.secondStart, secondLocation);
        this.removeCollectListener(snapContext);
      }

      /**
       * Returns the port and both bends to their captured starts, then stops listening for snap
       * results.
       */
      public final void cancelDrag(IInputModeContext context, GraphSnapContext snapContext) {
        this.portHandle.cancelDrag(context, this.portStart);
        this.firstBendHandle.cancelDrag(context, this.firstStart);
        this.secondBendHandle.cancelDrag(context, this.secondStart);
        this.removeCollectListener(snapContext);
      }

      /**
       * Builds a delegate with the same owner and method id as the one added in initializeDrag. It
       * does nothing without a snap context.
       */
      private void removeCollectListener(GraphSnapContext snapContext) {
        if (snapContext != null) {
          snapContext.removeCollectSnapResultsListener(
            BendHandle.AdjacentContext.MovePortContext.createSnapDelegate(this, BendHandle.AdjacentContext.MovePortContext.collectSnapResultsMethodId));
        }
      }

      static final MethodId collectSnapResultsMethodId = MethodId.create("com.syvoto.yfiles.graph.BendHandle.AdjacentContext.MovePortContext#CollectSnapResults(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs");
      /**
       * Same dispatch pattern as the other delegate factories, routed to this port context's
       * onCollectSnapResults.
       */
      static IEventHandler.Delegate<CollectSnapResultsEventArgs> createSnapDelegate(BendHandle.AdjacentContext.MovePortContext owner, MethodId methodId) {
        return new IEventHandler.Delegate<CollectSnapResultsEventArgs>(owner, methodId, new IEventHandler<CollectSnapResultsEventArgs>() {

          @Override
          public void onEvent(Object source, CollectSnapResultsEventArgs event) {
            try {
              if (methodId == BendHandle.AdjacentContext.MovePortContext.collectSnapResultsMethodId) {
                owner.onCollectSnapResults(source, event);
                return;
              }
            } catch (IllegalArgumentException e) {
              throw e;
            }
            throw new IllegalArgumentException();
          }

        });

      }

    }
  }
}
