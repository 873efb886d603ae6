/*
 * Base for input modes that let the user press on a graph edge and drag it, leaving the actual
 * change to the abstract dragSegment(IEdge, PointD). A state machine built in
 * initializeStateMachine moves from idle to armed when the pointer is over an edge (the armed
 * cursor is shown), and from armed to dragging on a press. A touch long-press can also jump
 * straight to dragging. Each transition is wired through MethodId keys that the two static
 * factories map back onto private or protected methods. On the first drag or touch move, the edge
 * under the location captured at press time is looked up and the Dragging and Dragged events
 * surround the subclass call. Cancel and release lead back to canceled, armed or idle.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.drawing.IEdgeHitTestEnumerator;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.State;
import com.syvoto.yfiles.support.StateMachine;
import com.syvoto.yfiles.support.Transition;
import com.syvoto.yfiles.support.TransitionDoneHandler;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.Iterator;

public abstract class AbstractEdgeDragInputMode extends StateMachineInputMode {
    /**
     * Mutable press location, written by captureLocation and read through getLocation. It starts
     * at (0, 0) until the first press is captured.
     */
    private final Point location;
    /**
     * Explicit graph; when null, getGraph falls back to the graph of the input mode context.
     */
    private IGraph graph;
    private ICanvasCursor armedCursor;
    private IEventRecognizer pressedRecognizer;
    private IEventRecognizer draggedRecognizer;
    private IEventRecognizer cancelRecognizer;
    private IEventRecognizer releasedRecognizer;
    private IEventRecognizer prepareRecognizerTouch;
    private IEventRecognizer movedRecognizerTouch;
    private IEventRecognizer releasedRecognizerTouch;
    /**
     * Decides whether the pointer is over something draggable; null makes every event a valid
     * begin.
     */
    private IHitTestable beginHitTestable;
    /**
     * Keys compared by identity in createRecognizerCallback and createTransitionAction to pick the
     * method each recognizer or transition action runs.
     */
    static final MethodId prepareOnTouchId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidPrepareOnTouch(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId validBeginId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidBegin(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId armValidBeginId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#ArmValidBegin(com.syvoto.yfiles.support.Transition)");
    static final MethodId armValidBeginAndPrepareId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#ArmValidBeginAndPrepare(com.syvoto.yfiles.support.Transition)");
    static final MethodId validPressId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidPress(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId prepareId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#Prepare(com.syvoto.yfiles.support.Transition)");
    static final MethodId cancelId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#Cancel(com.syvoto.yfiles.support.Transition)");
    static final MethodId disarmValidBeginId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#DisarmValidBegin(com.syvoto.yfiles.support.Transition)");
    static final MethodId validDragId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidDrag(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId dragSegmentId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#DragSegment(com.syvoto.yfiles.support.Transition)");
    static final MethodId validMoveOnTouchId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidMoveOnTouch(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId validReleaseId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidRelease(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId validReleaseOnTouchId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidReleaseOnTouch(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId validCancelId = MethodId.create("com.syvoto.yfiles.input.AbstractEdgeDragInputMode#IsValidCancel(java.lang.Object,com.syvoto.util.EventArgs)");
    private EventHandler.Delegate<InputModeEventArgs> draggingHandler;
    private EventHandler.Delegate<InputModeEventArgs> draggedHandler;
    private EventHandler.Delegate<InputModeEventArgs> dragCanceledHandler;

    protected AbstractEdgeDragInputMode() {
        this(null);
    }

    protected AbstractEdgeDragInputMode(IGraph graph) {
        // Mouse defaults are left press to start, drag to act and left release to finish. Escape
        // or losing mouse capture during a drag cancels.
        this.setReleasedRecognizer(Mouse2DEvents.MOUSE_LEFT_RELEASED);
        this.setCancelRecognizer(EventRecognizerExtensions.or(KeyEvents.ESCAPE_PRESSED, Mouse2DEvents.MOUSE_LOST_CAPTURE_DURING_DRAG));
        this.setDraggedRecognizer(Mouse2DEvents.MOUSE_DRAGGED);
        this.setPressedRecognizer(Mouse2DEvents.MOUSE_LEFT_PRESSED);
        // Touch defaults are a primary long-press to start, a primary move to act and a primary
        // touch-up to finish.
        this.setPrepareRecognizerTouch(Touch2DEvents.TOUCH_LONG_PRESSED_PRIMARY);
        this.setMovedRecognizerTouch(Touch2DEvents.TOUCH_MOVED_PRIMARY);
        this.setReleasedRecognizerTouch(Touch2DEvents.TOUCH_UP_PRIMARY);
        this.setArmedCursor(CanvasCursor.getHand());
        this.graph = graph;
        // The default begin test hits when any edge of the graph is under the pointer.
        this.setBeginHitTestable(new AbstractEdgeDragInputMode.EdgeHitTestable(this));
        this.location = Point.create(0.0D, 0.0D);
    }

    public final ICanvasCursor getArmedCursor() {
        return this.armedCursor;
    }

    public final void setArmedCursor(ICanvasCursor value) {
        this.armedCursor = value;
    }

    public final IEventRecognizer getPressedRecognizer() {
        return this.pressedRecognizer;
    }

    public final void setPressedRecognizer(IEventRecognizer value) {
        this.pressedRecognizer = value;
    }

    private boolean isPressedRecognized(Object sender, EventArgs args) {
        return this.getPressedRecognizer().isRecognized(sender, args);
    }

    public final IEventRecognizer getDraggedRecognizer() {
        return this.draggedRecognizer;
    }

    public final void setDraggedRecognizer(IEventRecognizer value) {
        this.draggedRecognizer = value;
    }

    private boolean isDraggedRecognized(Object sender, EventArgs args) {
        return this.getDraggedRecognizer().isRecognized(sender, args);
    }

    public final IEventRecognizer getCancelRecognizer() {
        return this.cancelRecognizer;
    }

    public final void setCancelRecognizer(IEventRecognizer value) {
        this.cancelRecognizer = value;
    }

    private boolean isCancelRecognized(Object sender, EventArgs args) {
        return this.getCancelRecognizer().isRecognized(sender, args);
    }

    public final IEventRecognizer getReleasedRecognizer() {
        return this.releasedRecognizer;
    }

    public final void setReleasedRecognizer(IEventRecognizer value) {
        this.releasedRecognizer = value;
    }

    private boolean isReleasedRecognized(Object sender, EventArgs args) {
        return this.getReleasedRecognizer().isRecognized(sender, args);
    }

    public final IEventRecognizer getPrepareRecognizerTouch() {
        return this.prepareRecognizerTouch;
    }

    public final void setPrepareRecognizerTouch(IEventRecognizer value) {
        this.prepareRecognizerTouch = value;
    }

    private boolean isPrepareTouchRecognized(Object sender, EventArgs args) {
        return this.getPrepareRecognizerTouch().isRecognized(sender, args);
    }

    public final IEventRecognizer getMovedRecognizerTouch() {
        return this.movedRecognizerTouch;
    }

    public final void setMovedRecognizerTouch(IEventRecognizer value) {
        this.movedRecognizerTouch = value;
    }

    private boolean isMovedTouchRecognized(Object sender, EventArgs args) {
        return this.getMovedRecognizerTouch().isRecognized(sender, args);
    }

    public final IEventRecognizer getReleasedRecognizerTouch() {
        return this.releasedRecognizerTouch;
    }

    public final void setReleasedRecognizerTouch(IEventRecognizer value) {
        this.releasedRecognizerTouch = value;
    }

    private boolean isReleasedTouchRecognized(Object sender, EventArgs args) {
        return this.getReleasedRecognizerTouch().isRecognized(sender, args);
    }

    public final IHitTestable getBeginHitTestable() {
        return this.beginHitTestable;
    }

    public final void setBeginHitTestable(IHitTestable value) {
        this.beginHitTestable = value;
    }

    public final PointD getLocation() {
        return PointExtensions.toPointD(this.location);
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final IGraph getGraph() {
        if(this.graph != null) {
            return this.graph;
        } else {
            // With neither an explicit graph nor a context, the result is null.
            return this.getInputModeContext() != null?GraphExtensions.getGraph(this.getInputModeContext()):null;
        }
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final void setGraph(IGraph value) {
        this.setGraphCore(value);
    }

    protected void initializeStateMachine(StateMachine stateMachine, State idle, State canceled, State finished, State disarmed) {
        final State armed = stateMachine.createState();
        final State dragging = stateMachine.createState();
        // Matches only when the touch long-press recognizer and the begin hit test both accept the
        // same event.
        IEventRecognizer touchPrepareAndBegin = EventRecognizers.createAndRecognizer(EventRecognizers.create(createRecognizerCallback(this, prepareOnTouchId)), EventRecognizers.create(createRecognizerCallback(this, validBeginId)));
        // Hovering over an edge arms the mode and shows the armed cursor.
        stateMachine.createTransition(idle, armed, createRecognizerCallback(this, validBeginId), createTransitionAction(this, armValidBeginId));
        // A touch long-press on an edge goes directly to dragging, arming the cursor and capturing
        // the press location in one step.
        stateMachine.createTransition(idle, dragging, touchPrepareAndBegin, EventRecognizerExtensions.and(this.createFeedbackPost(InputFeedbackParameter.ActionType.ACTION_STARTED, null), createTransitionAction(this, armValidBeginAndPrepareId)));
        // A press while armed starts the drag, posts action-started feedback and stores the press
        // location used later to find the edge.
        stateMachine.createTransition(armed, dragging, createRecognizerCallback(this, validPressId), EventRecognizerExtensions.and(this.createFeedbackPost(InputFeedbackParameter.ActionType.ACTION_STARTED, null), createTransitionAction(this, prepareId)));
        stateMachine.createTransition(armed, dragging, touchPrepareAndBegin, EventRecognizerExtensions.and(this.createFeedbackPost(InputFeedbackParameter.ActionType.ACTION_STARTED, null), createTransitionAction(this, armValidBeginAndPrepareId)));
        stateMachine.createTransition(armed, canceled, this.getCancelEventRecognizer(), createTransitionAction(this, cancelId));
        stateMachine.createTransition(armed, canceled, createRecognizerCallback(this, validCancelId), createTransitionAction(this, cancelId));
        // Self-loop that keeps the mode armed while the pointer stays over an edge.
        stateMachine.createTransition(armed, armed, createRecognizerCallback(this, validBeginId));
        // The ALWAYS recognizer matches any event and clears the cursor when leaving armed.
        stateMachine.createTransition(armed, disarmed, EventRecognizers.ALWAYS, createTransitionAction(this, disarmValidBeginId));
        // The first drag or touch move performs the edge drag and returns to idle, so one gesture
        // triggers a single dragSegment call.
        stateMachine.createTransition(dragging, idle, createRecognizerCallback(this, validDragId), createTransitionAction(this, dragSegmentId));
        stateMachine.createTransition(dragging, idle, createRecognizerCallback(this, validMoveOnTouchId), createTransitionAction(this, dragSegmentId));
        stateMachine.createTransition(dragging, canceled, this.getCancelEventRecognizer(), createTransitionAction(this, cancelId));
        stateMachine.createTransition(dragging, canceled, createRecognizerCallback(this, validCancelId), createTransitionAction(this, cancelId));
        // A mouse release returns to armed so the cursor stays on for another press. A touch
        // release goes to idle instead.
        stateMachine.createTransition(dragging, armed, createRecognizerCallback(this, validReleaseId));
        stateMachine.createTransition(dragging, idle, createRecognizerCallback(this, validReleaseOnTouchId));
    }

    /**
     * Builds a recognizer that forwards to the method named by methodId. For example, validPressId
     * calls isPressedRecognized, which asks the pressed recognizer. Any key without a branch here,
     * such as armValidBeginId, throws IllegalArgumentException on the first event.
     */
    static EventRecognizerCallback.Delegate createRecognizerCallback(final AbstractEdgeDragInputMode mode, final MethodId methodId) {
        EventRecognizerCallback recognizer = new EventRecognizerCallback() {
            public boolean isRecognized(Object sender, EventArgs args) {
                if(methodId == AbstractEdgeDragInputMode.validReleaseOnTouchId) {
                    return mode.isReleasedTouchRecognized(sender, args);
                } else if(methodId == AbstractEdgeDragInputMode.validReleaseId) {
                    return mode.isReleasedRecognized(sender, args);
                } else if(methodId == AbstractEdgeDragInputMode.validMoveOnTouchId) {
                    return mode.isMovedTouchRecognized(sender, args);
                } else if(methodId == AbstractEdgeDragInputMode.validDragId) {
                    return mode.isDraggedRecognized(sender, args);
                } else if(methodId == AbstractEdgeDragInputMode.validPressId) {
                    return mode.isPressedRecognized(sender, args);
                } else if(methodId == AbstractEdgeDragInputMode.validCancelId) {
                    return mode.isCancelRecognized(sender, args);
                } else if(methodId == AbstractEdgeDragInputMode.validBeginId) {
                    return mode.isValidBegin(sender, args);
                } else {
                    if(methodId == AbstractEdgeDragInputMode.prepareOnTouchId) {
                        return mode.isPrepareTouchRecognized(sender, args);
                    }

                    throw new IllegalArgumentException();
                }
            }
        };
        return new EventRecognizerCallback.Delegate(mode, methodId, recognizer);
    }

    /**
     * Builds a transition action that forwards to the method named by methodId, for example
     * prepareId to captureLocation. Keys without a branch throw IllegalArgumentException when the
     * transition fires.
     */
    static TransitionDoneHandler.Delegate createTransitionAction(final AbstractEdgeDragInputMode mode, final MethodId methodId) {
        TransitionDoneHandler action = new TransitionDoneHandler() {
            public void onTransitionDone(Transition transition) {
                if(methodId == AbstractEdgeDragInputMode.dragSegmentId) {
                    mode.dragSegment(transition);
                } else if(methodId == AbstractEdgeDragInputMode.disarmValidBeginId) {
                    mode.disarmValidBegin(transition);
                } else if(methodId == AbstractEdgeDragInputMode.cancelId) {
                    mode.handleDragCanceled(transition);
                } else if(methodId == AbstractEdgeDragInputMode.prepareId) {
                    mode.captureLocation(transition);
                } else if(methodId == AbstractEdgeDragInputMode.armValidBeginAndPrepareId) {
                    mode.armAndPrepare(transition);
                } else {
                    if(methodId != AbstractEdgeDragInputMode.armValidBeginId) {
                        throw new IllegalArgumentException();
                    }

                    mode.armValidBegin(transition);
                }

            }
        };
        return new TransitionDoneHandler.Delegate(mode, methodId, action);
    }

    private void handleDragCanceled(Transition transition) {
        this.onDragCanceled(this.createInputModeEventArgs());
    }

    /**
     * Arming runs before the location is captured, so the cursor is set and the press point is
     * stored in the same transition.
     */
    private void armAndPrepare(Transition transition) {
        this.armValidBegin(transition);
        this.captureLocation(transition);
    }

    /**
     * Runs only when the controller would grant the mutex. The mutex is taken and handed back at
     * once, which fires onMutexObtained and onMutexReleased before the drag. The edge is looked up
     * at the press location captured earlier, not at the current pointer. When no edge is found
     * there, no events fire.
     */
    protected void dragSegment(Transition transition) {
        if(this.canRequestMutex()) {
            this.requestMutex();
            this.releaseMutex();
            PointD loc = this.getLocation();
            IEdge edge = this.getEdge(loc.clone());
            if(edge != null) {
                InputModeEventArgs args = this.createInputModeEventArgs();
                // Dragging and Dragged receive the same args instance around the subclass call.
                this.onDragging(args);
                this.dragSegment(edge, loc);
                this.onDragged(args);
            }
        }

    }

    protected void onDragged(InputModeEventArgs args) {
        if(this.draggedHandler != null) {
            this.draggedHandler.onEvent(this, args);
        }

    }

    protected void onDragging(InputModeEventArgs args) {
        if(this.draggingHandler != null) {
            this.draggingHandler.onEvent(this, args);
        }

    }

    public final void addDraggingListener(EventHandler<InputModeEventArgs> value) {
        this.draggingHandler = AbstractDelegate.combine(this.draggingHandler, EventHandler.Delegate.create(value));
    }

    public final void removeDraggingListener(EventHandler<InputModeEventArgs> value) {
        this.draggingHandler = AbstractDelegate.remove(this.draggingHandler, EventHandler.Delegate.create(value));
    }

    public final void addDraggedListener(EventHandler<InputModeEventArgs> value) {
        this.draggedHandler = AbstractDelegate.combine(this.draggedHandler, EventHandler.Delegate.create(value));
    }

    public final void removeDraggedListener(EventHandler<InputModeEventArgs> value) {
        this.draggedHandler = AbstractDelegate.remove(this.draggedHandler, EventHandler.Delegate.create(value));
    }

    protected void onDragCanceled(InputModeEventArgs args) {
        if(this.dragCanceledHandler != null) {
            this.dragCanceledHandler.onEvent(this, args);
        }

    }

    public final void addDragCanceledListener(EventHandler<InputModeEventArgs> value) {
        this.dragCanceledHandler = AbstractDelegate.combine(this.dragCanceledHandler, EventHandler.Delegate.create(value));
    }

    public final void removeDragCanceledListener(EventHandler<InputModeEventArgs> value) {
        this.dragCanceledHandler = AbstractDelegate.remove(this.dragCanceledHandler, EventHandler.Delegate.create(value));
    }

    /**
     * Performs the actual drag of the given edge; location is the captured press point.
     */
    protected abstract void dragSegment(IEdge edge, PointD location);

    protected IInputModeContext createInputModeContext() {
        return SimpleInputModeContext.create(this);
    }

    /**
     * An IEdgeHitTestEnumerator from the context takes precedence, and its first hit is returned.
     * If that enumerator exists but reports no hit, the result is null without the fallback. Only
     * when it is absent does the method test each graph edge's renderer hit-testable in iteration
     * order, returning the first edge hit, or null without a canvas or graph.
     */
    protected IEdge getEdge(PointD location) {
        if(this.getInputModeContext() != null) {
            IHitTestEnumerator hits = this.getInputModeContext().lookup(IEdgeHitTestEnumerator.class);
            if(hits != null) {
                Enumerator hitEnumerator = Bridge.wrapIterator(CollectionExtensions.getEnumerator(enumerateHits(hits, location.clone(), this, this.getInputModeContext())));
                if(hitEnumerator.moveNext()) {
                    return (IEdge)hitEnumerator.current();
                }

                return null;
            }
        }

        if(this.getCanvas() != null && this.getGraph() != null) {
            Iterator enumerator = this.getGraph().getEdges().iterator();

            while(enumerator.hasNext()) {
                IEdge edge = (IEdge)enumerator.next();
                IHitTestable hit = edge.getStyle().getRenderer().getHitTestable(edge, edge.getStyle());
                if(hit.isHit(location.clone(), this.getCanvasContext())) {
                    return edge;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    protected boolean isValidBegin(Object sender, EventArgs args) {
        if(this.getBeginHitTestable() != null) {
            // The test uses the last event location in the canvas context; without a canvas no
            // begin is valid.
            return this.getCanvas() != null && this.getBeginHitTestable().isHit(this.getLastEventLocation(), this.getCanvas().getCanvasContext());
        } else {
            return true;
        }
    }

    protected void armValidBegin(Transition transition) {
        this.setPreferredCursor(this.getArmedCursor());
    }

    public void disarmValidBegin(Transition transition) {
        this.setPreferredCursor(null);
    }

    private void captureLocation(Transition transition) {
        // Copies the last event location into the shared mutable point, overwriting any earlier
        // press.
        this.location.set(this.getLastEventLocation());
    }

    protected void onGraphChanged(IGraph oldGraph, IGraph newGraph) {
    }

    protected void setGraphCore(IGraph value) {
        // The comparison uses getGraph, so an old value taken from the context is reported as
        // oldGraph. onGraphChanged fires only when the effective graph actually changes.
        if(this.getGraph() != value) {
            IGraph oldValue = this.getGraph();
            this.graph = value;
            this.onGraphChanged(oldValue, value);
        }

        this.graph = value;
    }

    /**
     * Default begin test over all edges of the owner's graph.
     */
    private static class EdgeHitTestable implements IHitTestable {
        private final AbstractEdgeDragInputMode owner;

        public EdgeHitTestable(AbstractEdgeDragInputMode owner) {
            this.owner = owner;
        }

        /**
         * The passed context is ignored in favour of the owner's canvas context. Returns true as
         * soon as any edge's renderer hit-testable reports a hit, and false when there is no
         * canvas, no graph or no hit.
         */
        public final boolean isHit(PointD location, ICanvasContext context) {
            if(this.owner.getCanvas() != null && this.owner.getGraph() != null) {
                ICanvasContext canvasContext = this.owner.getCanvasContext();
                Iterator iterator = this.owner.getGraph().getEdges().iterator();

                IHitTestable hit;
                do {
                    if(!iterator.hasNext()) {
                        return false;
                    }

                    IEdge edge = (IEdge)iterator.next();
                    hit = edge.getStyle().getRenderer().getHitTestable(edge, edge.getStyle());
                } while(!hit.isHit(location.clone(), canvasContext));

                return true;
            } else {
                return false;
            }
        }
    }
}
