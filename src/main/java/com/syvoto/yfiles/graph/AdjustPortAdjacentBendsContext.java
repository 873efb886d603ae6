/*
 * Keeps the bends next to a moved port or edge end in step with that movement during orthogonal
 * edge editing, so the first or last segment of each orthogonally edited edge stays horizontal or
 * vertical. The static factories look up the OrthogonalEdgeEditingContext from the given context,
 * collect the affected edges and return null when nothing would be moved. While the editing
 * context is initializing, edges are only recorded and their end bends announced. The drag handles
 * are set up later, when the editing context raises its initialized event. Callers then forward
 * handleMove, cancelDrag and dragFinished, which drive the bend handles with this object serving
 * as their input mode context.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ListEnumerableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.input.BendMovementInfo;
import com.syvoto.yfiles.view.input.EdgeEndMovementInfo;
import com.syvoto.yfiles.view.input.GraphSnapContext;
import com.syvoto.yfiles.view.input.IGridConstraintProvider;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IModelItemCollector;
import com.syvoto.yfiles.view.input.InputModeEventArgs;
import com.syvoto.yfiles.view.input.MoveTypes;
import com.syvoto.yfiles.view.input.MovementInfo;
import com.syvoto.yfiles.view.input.OrthogonalEdgeEditingContext;
import com.syvoto.yfiles.view.input.PortMovementInfo;
import com.syvoto.yfiles.view.input.SegmentOrientation;
import com.syvoto.yfiles.view.input.SnapContext;

import java.util.ArrayList;

/**
 * This class is used internally to manage all the implicitly moved edge bends for port or edge end movements.
 */
@Deprecated
@Internal
final public class AdjustPortAdjacentBendsContext implements IInputModeContext {
	/**
	 * Context the factories received; the canvas and every lookup that lookup does not hide come
	 * from it.
	 */
	private final IInputModeContext parentContext;
	/**
	 * Supplies segment orientations, the implicitly moved bend infos and the prepare and revert
	 * callbacks.
	 */
	private final OrthogonalEdgeEditingContext editingContext;
	/**
	 * True if the editing context was initializing at construction; it decides between deferring
	 * edges and preparing them at once, and it never changes afterwards.
	 */
	private final boolean initializing;
	/**
	 * One entry per bend handle being driven; isIdle is false as soon as it holds one.
	 */
	private final ArrayList<HandleDrag> dragHandles = new ArrayList<>();
	/**
	 * Port registrations collected while initializing; onInitialized processes and then clears
	 * them.
	 */
	private final ArrayList<EdgeRegistration> pendingEdges = new ArrayList<>();
	
	/**
	 * This combines the revert callbacks from contextLessPrepareOrthogonalEdge, and cancelDrag runs
	 * it at most once.
	 */
	private Runnable cancelAction;
	
	/**
	 * Used for an edge end move: registers the end with the editing context and prepares that edge
	 * immediately, passing the end movement as the info the bend follows. Because initializing is
	 * false here, prepareEdgeMove also asks the editing context to prepare the edge and keeps its
	 * revert callback.
	 */
	private AdjustPortAdjacentBendsContext(final IInputModeContext parentContext, final OrthogonalEdgeEditingContext editingContext, EdgeEndMovementInfo movement, boolean atSource, IEdge edge) {
		this.parentContext = parentContext;
		this.editingContext = editingContext;
		this.initializing = false;
		
		editingContext.addMovedEdgeEnd(movement, movement.isSourceEnd());
		prepareEdgeMove(movement, atSource, edge);
	}
	
	/**
	 * Identifies the only handler that the delegates from createInitializedListener accept.
	 */
	static final MethodId initializedMethod = MethodId.create("com.syvoto.yfiles.graph.AdjustPortAdjacentBendsContext#EditingContextOnInitialized(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)yWorks.Controls.Input.InputModeEventArgs");
	
	/**
	 * Wraps onInitialized in a delegate keyed by the context and the method id. The constructor
	 * adds such a delegate, and each removal builds a new one from the same context and id.
	 */
	static IEventHandler.Delegate<InputModeEventArgs> createInitializedListener(final AdjustPortAdjacentBendsContext context, final MethodId methodId) {
		return new IEventHandler.Delegate<>(
                    context,
                    methodId,
                    new IEventHandler<InputModeEventArgs>(){

            @Override
            public void onEvent(Object sender, InputModeEventArgs args) {
                try {
                    // Only the initialized method id is dispatched; an IllegalArgumentException
                    // thrown by onInitialized itself is rethrown unchanged.
                    if (methodId == AdjustPortAdjacentBendsContext.initializedMethod) {
                        context.onInitialized(sender, args); return;
                    }
                    
                }
                catch (IllegalArgumentException __iae) {
                    throw __iae;
                }
                // Any other method id ends up here.
                throw new IllegalArgumentException();
            }
        
        }
                    );
	}

	/**
	 * Used by the node and port factories; when initializing, it subscribes to the editing
	 * context's initialized event so that deferred edges are handled once that context is ready.
	 */
	private AdjustPortAdjacentBendsContext(IInputModeContext parentContext, final OrthogonalEdgeEditingContext editingContext, boolean initializing) {
		this.parentContext = parentContext;
		this.editingContext = editingContext;
		this.initializing = initializing;
		if (initializing) {
			editingContext.addInitializedListener(createInitializedListener(this, initializedMethod));
		}
	}
	
	private void onInitialized(Object sender, IEventArgs args) {
		// Unsubscribes first, so later initialized events do not reprocess edges. Since
		// initializing stays true, each deferred registration then sets up bend handles through
		// handlePortEdges without preparing the edge again.
		editingContext.removeInitializedListener(createInitializedListener(this, initializedMethod));
		for (EdgeRegistration pending : pendingEdges) {
			handlePortEdges(pending.portInfo, pending.edges);
		}
		this.pendingEdges.clear();
	}

	/**
	 * Checks both ends separately, so a self-loop attached to the moved port at both ends is
	 * prepared once for each end.
	 */
	private void handlePortEdges(PortMovementInfo portInfo, IEdge[] edges) {
		for (IEdge edge : edges) {
			if (edge.getSourcePort() == portInfo.getMovedItem()) {
				prepareEdgeMove(portInfo, true, edge);
			}
			if (edge.getTargetPort() == portInfo.getMovedItem()) {
				prepareEdgeMove(portInfo, false, edge);
			}
		}
	}

	
	/**
	 * Makes the first bend (source end) or the last bend (target end) follow portInfo along the
	 * one axis that keeps the end segment orthogonal. An edge without bends gets no drag handle,
	 * and a non-orthogonal end segment gets neither prepared movements nor a drag.
	 */
	private void prepareEdgeMove(final MovementInfo portInfo, boolean atSource, IEdge edge) {
		IHandle handle = null;
		int segmentIndex = 0;
		IBend movedBend = null;
		// The implicit movement array has one slot per port and bend in path order: slot 0 is the
		// source port, slots 1 to n the bends, slot n+1 the target port; unset slots stay null.
		if (!initializing) {
			MovementInfo[] implicitMovements = null;
			// With no bends the array has only the two port slots, and only the moved end's slot
			// is filled.
			if (edge.getBends().size() == 0) {
				if (atSource) {
					implicitMovements = new MovementInfo[] {
						new PortMovementInfo(edge.getSourcePort(), MoveTypes.ARBITRARY_MOVE),
						null
					};					
				} else {
					implicitMovements = new MovementInfo[] {
						null,
						new PortMovementInfo(edge.getTargetPort(), MoveTypes.ARBITRARY_MOVE)
					};
				}
			} else {
				if (atSource) {
					// Segment 0 runs from the source port to the first bend; its orientation
					// decides which anchor of that bend is tied to the port slot.
					SegmentOrientation orientation = editingContext.getSegmentOrientation(edge, 0);
					if (orientation == SegmentOrientation.HORIZONTAL) {
						implicitMovements = new MovementInfo[edge.getBends().size() + 2];
						implicitMovements[0] = new PortMovementInfo(edge.getSourcePort(), MoveTypes.ARBITRARY_MOVE);
						BendMovementInfo bendInfo = new BendMovementInfo(edge.getBends().getItem(0), MoveTypes.FIXED);
						bendInfo.setVerticalAnchor(implicitMovements[0]);
						implicitMovements[1] = bendInfo;
					} else if (orientation == SegmentOrientation.VERTICAL) {
						implicitMovements = new MovementInfo[edge.getBends().size() + 2];
						implicitMovements[0] = new PortMovementInfo(edge.getSourcePort(), MoveTypes.ARBITRARY_MOVE);
						BendMovementInfo bendInfo = new BendMovementInfo(edge.getBends().getItem(0), MoveTypes.FIXED);
						bendInfo.setHorizontalAnchor(implicitMovements[0]);
						implicitMovements[1] = bendInfo;
					}
				} else {
					// The last segment's index equals the bend count. For example, with 3 bends
					// index is 3 and the array has 5 slots: the target port goes in slot 4 and the
					// last bend in slot 3.
					int index = edge.getBends().size();
					SegmentOrientation orientation = editingContext.getSegmentOrientation(edge, index);
					if (orientation == SegmentOrientation.HORIZONTAL) {
						implicitMovements = new MovementInfo[edge.getBends().size() + 2];
						implicitMovements[index + 1] = new PortMovementInfo(edge.getTargetPort(), MoveTypes.ARBITRARY_MOVE);
						BendMovementInfo bendInfo = new BendMovementInfo(ListEnumerableExtensions.last(edge.getBends()), MoveTypes.FIXED);
						bendInfo.setVerticalAnchor(implicitMovements[index + 1]);
						implicitMovements[index] = bendInfo;
					} else if (orientation == SegmentOrientation.VERTICAL) {
						implicitMovements = new MovementInfo[edge.getBends().size() + 2];
						implicitMovements[index + 1] = new PortMovementInfo(edge.getTargetPort(), MoveTypes.ARBITRARY_MOVE);
						BendMovementInfo bendInfo = new BendMovementInfo(ListEnumerableExtensions.last(edge.getBends()), MoveTypes.FIXED);
						bendInfo.setHorizontalAnchor(implicitMovements[index + 1]);
						implicitMovements[index] = bendInfo;
					}
				}
			}
			
			if (implicitMovements != null) {
				// Chains the returned callback with earlier ones so that cancelDrag reverts every preparation.
				final Runnable previousAction = cancelAction;
				final Runnable revertAction = editingContext.contextLessPrepareOrthogonalEdge(parentContext, edge, implicitMovements);
				// The newest revert runs first, then the earlier chain, so preparations are undone
				// in reverse order. A null revertAction is skipped inside the chain, but if it is
				// the first one, cancelAction stays null.
				cancelAction = previousAction == null ? revertAction : new Runnable() {
					@Override
					public void run() {
						if (revertAction != null) {
							revertAction.run();
						}
						previousAction.run();
					}
				};
			}
		}

		// This runs in both modes: it finds the end bend next to the moved end and its handle, and
		// segmentIndex is the segment between that bend and the port.
		if (atSource && edge.getBends().size() > 0) {
			movedBend = edge.getBends().getItem(0);
			handle = LookupExtensions.lookup(IHandle.class, movedBend);
			segmentIndex = 0;
		} else if (!atSource && edge.getBends().size() > 0) {
			movedBend = edge.getBends().getItem(edge.getBends().size() - 1);
			handle = LookupExtensions.lookup(IHandle.class, movedBend);
			segmentIndex = edge.getBends().size();
		}
		
		if (handle != null) {
			MoveTypes bendMove = MoveTypes.FIXED;
			MovementInfo bendInfo = null;
			// A horizontal end segment needs the bend to share the port's y, so the drag moves it
			// linearly in y; a vertical segment moves it in x. bendMove tells
			// HandleDrag.computeTarget which coordinate to take over.
			SegmentOrientation orientation = editingContext.getSegmentOrientation(edge, segmentIndex);
			switch (orientation) {
			case HORIZONTAL:
				bendInfo = editingContext.createImplicitlyMovedBendInfo(movedBend, null, portInfo);
				bendMove = MoveTypes.LINEAR_MOVE_Y;
				break;
			case VERTICAL:
				bendInfo = editingContext.createImplicitlyMovedBendInfo(movedBend, portInfo, null);
				bendMove = MoveTypes.LINEAR_MOVE_X;
				break;
			// Non-orthogonal segments leave bendInfo null, so no handle is dragged for this end.
			default:
				break;
			}
			if (bendInfo != null) {
				if (initializing) {
					if (parentContext != null) {
						// Queries the parent context, because this context's own lookup hides
						// SnapContext.
						SnapContext snap = LookupExtensions.lookup(SnapContext.class, parentContext);
						GraphSnapContext graphSnap = snap instanceof GraphSnapContext ? (GraphSnapContext) snap : null;
						if (graphSnap != null) {
							graphSnap.addBendToBeMoved(bendInfo);
						}
					}
				}
					
				addHandleDrag(portInfo, handle, bendMove);
			}
		}
	}

	/**
	 * Starts the handle's drag right away with this context, so lastLocation records the handle's
	 * location before any move.
	 */
	final void addHandleDrag(final MovementInfo portInfo, IHandle handle, MoveTypes bendMove) {
		HandleDrag drag = new HandleDrag(portInfo, handle, bendMove);
		drag.initializeDrag(this);
		dragHandles.add(drag);
	}

	/**
	 * True when nothing is deferred and no handle is being driven; in that case the factories
	 * discard the object.
	 */
	final boolean isIdle() {
		return pendingEdges.size() == 0 && dragHandles.size() == 0;
	}

	/**
	 * While initializing, only records the edges and announces each orthogonal end bend to the
	 * item collector and the editing context; the handles are created later in onInitialized.
	 * Otherwise the edges are prepared at once.
	 */
	public final void registerEdges(PortMovementInfo portInfo, IEdge[] edges) {
		if (initializing) {
			IModelItemCollector collector = LookupExtensions.lookup(IModelItemCollector.class, parentContext);
			pendingEdges.add(new EdgeRegistration(portInfo, edges));
			for (IEdge edge : edges) {
				if (portInfo.getMovedItem() == edge.getSourcePort() && edge.getBends().size() > 0) {
					SegmentOrientation orientation = editingContext.getSegmentOrientation(edge, 0);
					// Any orientation other than HORIZONTAL and NON_ORTHOGONAL takes the vertical
					// branch below.
					if (orientation != SegmentOrientation.NON_ORTHOGONAL) {
						IBend bend = edge.getBends().getItem(0);
						if (collector != null) {
							collector.add(bend);
						}
						if (orientation == SegmentOrientation.HORIZONTAL) {
							editingContext.createImplicitlyMovedBendInfo(bend, null, portInfo);
						} else{
							editingContext.createImplicitlyMovedBendInfo(bend, portInfo, null);	
						}
					}
				}
				if (portInfo.getMovedItem() == edge.getTargetPort() && edge.getBends().size() > 0) {
					// The target end segment's index is the bend count, as in prepareEdgeMove.
					SegmentOrientation orientation = editingContext.getSegmentOrientation(edge, edge.getBends().size());
					if (orientation != SegmentOrientation.NON_ORTHOGONAL) {
						IBend bend = ListEnumerableExtensions.last(edge.getBends());
						if (collector != null) {
							collector.add(bend);
						}
						if (orientation == SegmentOrientation.HORIZONTAL) {
							editingContext.createImplicitlyMovedBendInfo(bend, null, portInfo);
						} else{
							editingContext.createImplicitlyMovedBendInfo(bend, portInfo, null);	
						}
					}
				}
			}
		} else {
			handlePortEdges(portInfo, edges);
		}
	}

	/**
	 * Pairs a moved port with its orthogonally edited edges until onInitialized handles them.
	 */
	private static final class EdgeRegistration {
		final PortMovementInfo portInfo;
		final IEdge[] edges;
		
		public EdgeRegistration(PortMovementInfo portInfo,
				IEdge[] edges) {
			super();
			this.portInfo = portInfo;
			this.edges = edges;
		}
	}

	/**
	 * Drives one bend handle from a movement: each step reads the movement's current location and
	 * turns it into a target for the handle.
	 */
	private static final class HandleDrag {
		private final MovementInfo movement;
		private final IHandle handle;
		private final MoveTypes moveType;

		/**
		 * Set once in initializeDrag and never updated, so every move, cancel and finish call
		 * passes the handle its drag start location as the original location.
		 */
		private PointD lastLocation;
		
		public HandleDrag(MovementInfo movement, IHandle handle,
				MoveTypes moveType) {
			this.lastLocation = new PointD();
			this.movement = movement;
			this.handle = handle;
			this.moveType = moveType;
		}

		public final void initializeDrag(IInputModeContext context) {
			this.handle.initializeDrag(context);
			this.lastLocation = PointExtensions.toPointD(this.handle.getLocation());
		}

		public final void handleMove(IInputModeContext context) {
			PointD target = computeTarget();
			this.handle.handleMove(context, this.lastLocation, target);
		}

        /**
         * Starts from the movement's current location. The move type's value decides whether only
         * x, only y or both coordinates are taken over, and any other value keeps the handle where
         * it is.
         */
        private PointD computeTarget() {
            PointD target = PointExtensions.toPointD(movement.getCurrentLocation());
            switch(moveType.value()){
            case 1:
                // follow only along x, keep the handle's y
                target = new PointD(target.x, handle.getLocation().getY());
                break;
            case 2:
              // follow only along y, keep the handle's x
              target = new PointD(handle.getLocation().getX(), target.y);
              break;
            case 3:
              break;
            default:
                target = PointExtensions.toPointD(handle.getLocation());
                break;
            }
            return target;
        }

		public final void cancelDrag(IInputModeContext context) {
			this.handle.cancelDrag(context, this.lastLocation);
		}
		
		public final void finishDrag(IInputModeContext context) {
			PointD target = computeTarget();
			this.handle.dragFinished(context, this.lastLocation, target);
		}
	}

	public final IInputMode getParentInputMode() {
		return this.parentContext.getParentInputMode();
	}

	/**
	 * Returns null for SnapContext, OrthogonalEdgeEditingContext and IGridConstraintProvider, so
	 * bend handles driven through this context find no snapping, grid or orthogonal editing
	 * support. Every other type comes from the parent context.
	 */
	public final <TLookup> TLookup lookup(Class<TLookup> type) {
		if (type == SnapContext.class || type == OrthogonalEdgeEditingContext.class || type == IGridConstraintProvider.class) {
			return null;
		}
		return this.parentContext.lookup(type);
	}

	public final double getZoom() {
		return getCanvasControl().getZoom();
	}

	public final CanvasControl getCanvasControl() {
		return this.parentContext.getCanvasControl();
	}

	public final double getHitTestRadius() {
		return getCanvasControl().getCanvasContext().getHitTestRadius();
	}

	/**
	 * Moves each driven handle toward its movement's current location; call it on every drag step.
	 */
	public final void handleMove() {
		for (HandleDrag handleDrag : this.dragHandles) {
			handleDrag.handleMove(this);
		}
	}

	/**
	 * Cancels every handle at its start location, then runs the chained revert callbacks once. A
	 * second call finds cancelAction null and only cancels the handles again.
	 */
	public final void cancelDrag() {
		for (HandleDrag handleDrag : this.dragHandles) {
			handleDrag.cancelDrag(this);
		}
		if (cancelAction != null) {
			cancelAction.run();
			cancelAction = null;
		}
	}

	/**
	 * Finishes each handle at its computed target; the revert chain is kept and not run.
	 */
	public final void dragFinished() {
		for (HandleDrag handleDrag : this.dragHandles) {
			handleDrag.finishDrag(this);
		}
	}

	/**
	 * Builds a context for a node move: each port of editedNode that has orthogonally edited edges
	 * gets a PortMovementInfo, linear or arbitrary as linear says. Returns null if orthogonal
	 * editing is off, the node has no ports, the graph does not contain the node, or nothing gets
	 * registered.
	 */
	final static AdjustPortAdjacentBendsContext createForNode(IInputModeContext context, INode editedNode, boolean linear) {		
		OrthogonalEdgeEditingContext editingContext = LookupExtensions.lookup(OrthogonalEdgeEditingContext.class, context);
		if (editingContext != null && editedNode.getPorts().size() > 0 && editingContext.isEnabled()) {
			boolean initializing = editingContext.isInitializing();
			// The collector is used only while initializing.
			IModelItemCollector collector = initializing ? LookupExtensions.lookup(IModelItemCollector.class, context) : null;
			IGraph graph = GraphExtensions.getGraph(context);
			if (graph != null && graph.contains(editedNode)) {
				HashSet<IEdge> adjacentEdges = new HashSet<>();
				AdjustPortAdjacentBendsContext result = new AdjustPortAdjacentBendsContext(context, editingContext, initializing);
				
				// handle adjacent bends of all adjacent edges of the ports
				for (IPort port : editedNode.getPorts()) {
					int edgesAt = graph.edgesAt(port, AdjacencyTypes.ALL).size();
					{
						if (edgesAt > 0) {
							// The set is reused for each port, so it is cleared before collecting;
							// as a set it keeps a self-loop only once.
							adjacentEdges.clear();
							for (IEdge adjacentEdge : graph.edgesAt(port, AdjacencyTypes.ALL)) {
								if (editingContext.isOrthogonallyEditedEdge(context, adjacentEdge)) {
									adjacentEdges.add(adjacentEdge);
								}
							}
							if (adjacentEdges.size() > 0) {
								//Port is used by an orthogonally edited edge
								PortMovementInfo portInfo = new PortMovementInfo(port, linear ? MoveTypes.LINEAR_MOVE : MoveTypes.ARBITRARY_MOVE);
								if (initializing) {
									editingContext.addMovedPort(portInfo);
								}
								if (collector != null) {
									collector.add(port);
								}
								result.registerEdges(portInfo, IterableExtensions.toArray(IEdge.class, adjacentEdges));
							}
						}
					}
				}
				// Nothing to do: drops the initialized subscription added by the constructor and
				// returns null.
				if (result.isIdle()) {
					result.removeInitializedListener();
					return null;
				}
				
				// Only a non-idle initializing context registers the node as a transformed port
				// owner.
				if (initializing) {
					editingContext.addTransformedPortOwner(editedNode);
				}
				
				return result;
			}
		}
		return null;
	}

	/**
	 * Builds a delegate from the same context and method id as the one the constructor added.
	 */
	private void removeInitializedListener() {
		editingContext.removeInitializedListener(createInitializedListener(this, initializedMethod));
	}

	/**
	 * Acts only while the editing context is initializing and enabled. The edge end constructor
	 * sets initializing to false, so the edge is prepared and its handle started immediately
	 * rather than deferred.
	 */
	@Deprecated
	@Internal
	public final static AdjustPortAdjacentBendsContext initializeOrthogonalEdgeEnd(IInputModeContext context, IPoint newLocation, boolean atSource, IEdge edge, boolean linearMove) {
		OrthogonalEdgeEditingContext editingContext = LookupExtensions.lookup(OrthogonalEdgeEditingContext.class, context);
		if (editingContext != null && editingContext.isInitializing() && editingContext.isEnabled()) {
			EdgeEndMovementInfo movement = new EdgeEndMovementInfo(edge, atSource, linearMove ? MoveTypes.LINEAR_MOVE : MoveTypes.ARBITRARY_MOVE, newLocation);
			AdjustPortAdjacentBendsContext result = new AdjustPortAdjacentBendsContext(context, editingContext, movement, atSource, edge);
			if (result.isIdle()) {
				result.removeInitializedListener();
				return null;
			} else {
				return result;
			}
		}
		return null;
	}

	@Deprecated
	@Internal
	public final static AdjustPortAdjacentBendsContext initializeOrthogonalEdges(IInputModeContext context, IPort port, boolean linearMove) {
		OrthogonalEdgeEditingContext editingContext = LookupExtensions.lookup(OrthogonalEdgeEditingContext.class, context);
		if (editingContext != null && editingContext.isInitializing() && editingContext.isEnabled()) {
			IGraph graph = GraphExtensions.getGraph(context);
			if (graph != null && graph.contains(port)) {
				return createForPort(context, editingContext, port, graph.edgesAt(port, AdjacencyTypes.ALL), linearMove);
			}
		}
		return null;
	}

	/**
	 * Always constructs in initializing mode, registering the moved port with the editing context
	 * when at least one adjacent edge is orthogonally edited. It therefore returns null only when
	 * no adjacent edge is orthogonally edited.
	 */
	private static AdjustPortAdjacentBendsContext createForPort(IInputModeContext context, OrthogonalEdgeEditingContext editingContext, IPort movedPort, IListEnumerable<IEdge> adjacentEdges, boolean linear) {
		if (adjacentEdges.size() > 0) {
			HashSet<IEdge> orthoEdges = new HashSet<>();
			AdjustPortAdjacentBendsContext result = new AdjustPortAdjacentBendsContext(context, editingContext, true);
			{
				{
					orthoEdges.clear();
					for (IEdge adjacentEdge : adjacentEdges) {
						if (editingContext.isOrthogonallyEditedEdge(context, adjacentEdge)) {
							orthoEdges.add(adjacentEdge);
						}
					}
					if (orthoEdges.size() > 0) {
						//Port is used by an orthogonally edited edge
						PortMovementInfo portInfo = new PortMovementInfo(movedPort, linear ? MoveTypes.LINEAR_MOVE : MoveTypes.ARBITRARY_MOVE);
						editingContext.addMovedPort(portInfo);
						result.registerEdges(portInfo, IterableExtensions.toArray(IEdge.class, orthoEdges));
					}
				}
			}
			if (result.isIdle()) {
				result.removeInitializedListener();
				return null;
			}
			return result;
		}
		return null;
	}
}
