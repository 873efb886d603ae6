/*
 * Moves one item by pointer drag, driven by a state machine built in initializeStateMachine:
 * start, armed (pointer over a hit), pressed, dragging, and a dragging variant with snapping
 * turned off. Each transition's recognizer and action is a small delegate that calls back into
 * this instance by MethodId. During a drag each pointer location may be adjusted by the active
 * SnapContext. The movable is then shifted by the difference from lastLocation, and the position
 * handler gets both the initial and the current location. Cancel shifts the movable back to
 * initialLocation. Paired listener events fire around starting, each move, finishing and
 * cancelling. doStartDrag enters the drag state from code, without a press.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.IMovable;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.support.KeyEventArgs;
import com.syvoto.yfiles.support.State;
import com.syvoto.yfiles.support.StateMachine;
import com.syvoto.yfiles.support.Transition;
import com.syvoto.yfiles.support.TransitionDoneHandler;

/**
 * Input mode that handles the moving of arbitrary items like nodes, handles, etc.
 */
public class MoveInputMode extends StateMachineInputMode {
    /**
     * State entered while the pointer hovers over a hit; a mouse drag that ends normally returns
     * here, so the move cursor stays shown.
     */
    private State armedState;

    /**
     * Cursor set as preferred cursor by arm; it stays the preferred cursor while armed, pressed or
     * dragging.
     */
    private ICanvasCursor moveCursor = CanvasCursor.getSizeAll();

    /**
     * Moved only by deltas, never to an absolute point; may be null, in which case only the
     * position handler sees the drag.
     */
    private IMovable movable;
    /**
     * Read only in beginDrag, where it is copied into activePositionHandler; replacing it during a
     * drag affects only the next drag.
     */
    private IPositionHandler positionHandler;

    /**
     * Consulted by isValidStartLocation for both mouse hover and touch down; a null value makes
     * every start location invalid instead of failing.
     */
    private IHitTestable hitTestable = HitTestable.NEVER;

    /**
     * Pointer location when the press was accepted, written by prepare; it is passed as a clone to
     * handlers and snapping, and cancelDrag moves the movable back to it.
     */
    private PointD initialLocation = new PointD();
    /**
     * Context created in beginDrag, possibly wrapped by the snap context; it is reused for every
     * handler call and for the drag event args until the next beginDrag.
     */
    private IInputModeContext positionHandlerContext;

    /**
     * Location the movable was last moved to. Each move uses the difference to it: from initial
     * (10,10), a drag to (15,12) moves by (5,2), and a next drag to (20,12) moves by (5,0).
     */
    private PointD lastLocation = new PointD();

    /**
     * Gets the {IHitTestable} to determine whether the mouse press was successful on the item to move.
     */
    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final IHitTestable getHitTestable() {
        return hitTestable;
    }

    /**
     * Sets the {IHitTestable} to determine whether the mouse press was successful on the item to move.
     */
    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final void setHitTestable(IHitTestable value) {
        // Read again on every hover or touch-down test, so a new value takes effect at once.
        hitTestable = value;
    }

    /**
     * Gets the {IMovable} that is moved during the drag operation.
     */
    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final IMovable getMovable() {
        return movable;
    }

    /**
     * Sets the {IMovable} that is moved during the drag operation.
     */
    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final void setMovable(IMovable value) {
        movable = value;
    }

    /**
     * Gets a position handler to use.
     */
    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final IPositionHandler getPositionHandler() {
        return positionHandler;
    }

    /**
     * Sets a position handler to use.
     * If none is set, a handler that merely tracks the dragged location is used.
     */
    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final void setPositionHandler(IPositionHandler value) {
        // Takes effect at the next beginDrag; a running drag keeps the handler it started with.
        positionHandler = value;
    }

    public final IEventRecognizer getDisableSnappingRecognizer() {
        return disableSnappingRecognizer;
    }

    public final void setDisableSnappingRecognizer(IEventRecognizer value) {
        disableSnappingRecognizer = value;
    }

    /**
     * Each isValid wrapper reads its recognizer at call time, so assigning a new recognizer
     * changes the existing transitions without rebuilding the state machine.
     */
    private final boolean isValidDisableSnapping(Object sender, EventArgs args) {
        return getDisableSnappingRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer disableSnappingRecognizer;

    public final IEventRecognizer getEnableSnappingRecognizer() {
        return enableSnappingRecognizer;
    }

    public final void setEnableSnappingRecognizer(IEventRecognizer value) {
        enableSnappingRecognizer = value;
    }

    private final boolean isValidEnableSnapping(Object sender, EventArgs args) {
        return getEnableSnappingRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer enableSnappingRecognizer;

    public final IEventRecognizer getPressedRecognizer() {
        return pressedRecognizer;
    }

    public final void setPressedRecognizer(IEventRecognizer value) {
        pressedRecognizer = value;
    }

    /**
     * Guards the mouse transition from armed to pressed.
     */
    private final boolean isValidPress(Object sender, EventArgs args) {
        return getPressedRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer pressedRecognizer;

    public final IEventRecognizer getHoverRecognizer() {
        return hoverRecognizer;
    }

    public final void setHoverRecognizer(IEventRecognizer value) {
        hoverRecognizer = value;
    }

    /**
     * By default the hover recognizer wraps isHovering, so this call ends in the hit test at the
     * last mouse location.
     */
    private final boolean isValidHover(Object sender, EventArgs args) {
        return getHoverRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer hoverRecognizer;

    public final IEventRecognizer getDraggedRecognizer() {
        return draggedRecognizer;
    }

    public final void setDraggedRecognizer(IEventRecognizer value) {
        draggedRecognizer = value;
    }

    /**
     * Used for the first drag out of pressed and for the self-loops of both dragging states.
     */
    private final boolean isValidDrag(Object sender, EventArgs args) {
        return getDraggedRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer draggedRecognizer;

    public final IEventRecognizer getCancelRecognizer() {
        return cancelRecognizer;
    }

    public final void setCancelRecognizer(IEventRecognizer value) {
        cancelRecognizer = value;
    }

    /**
     * Leads from either dragging state back to start through cancelDrag.
     */
    private final boolean isValidCancel(Object sender, EventArgs args) {
        return getCancelRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer cancelRecognizer;

    /**
     * Gets the recognizer that finishes the drag when the mouse is released.
     */
    public final IEventRecognizer getReleasedRecognizer() {
        return releasedRecognizer;
    }

    /**
     * Sets the recognizer that finishes the drag when the mouse is released.
     */
    public final void setReleasedRecognizer(IEventRecognizer value) {
        releasedRecognizer = value;
    }

    /**
     * Ends a mouse drag into armed, or returns a press without drag to armed.
     */
    private final boolean isValidRelease(Object sender, EventArgs args) {
        return getReleasedRecognizer().isRecognized(sender, args);
    }

    private IEventRecognizer releasedRecognizer;

    public final IEventRecognizer getPressedRecognizerTouch() {
        return pressedTouchRecognizer;
    }

    public final void setPressedRecognizerTouch(IEventRecognizer value) {
        pressedTouchRecognizer = value;
    }

    /**
     * Has no isValid wrapper of its own; isValidTouchDown consults it together with the hit test.
     */
    private IEventRecognizer pressedTouchRecognizer;

    public final IEventRecognizer getDraggedRecognizerTouch() {
        return draggedTouchRecognizer;
    }

    public final void setDraggedRecognizerTouch(IEventRecognizer value) {
        draggedTouchRecognizer = value;
    }

    /**
     * Guards touch moves, both the first one out of pressed and the self-loops while dragging.
     */
    private final boolean isValidDragOnTouch(Object sender, EventArgs args) {
        return getDraggedRecognizerTouch().isRecognized(sender, args);
    }

    private IEventRecognizer draggedTouchRecognizer;

    public final IEventRecognizer getReleasedRecognizerTouch() {
        return releasedTouchRecognizer;
    }

    public final void setReleasedRecognizerTouch(IEventRecognizer value) {
        releasedTouchRecognizer = value;
    }

    /**
     * Ends a touch gesture; unlike the mouse release it leads back to start, not to armed.
     */
    private final boolean isValidReleaseOnTouch(Object sender, EventArgs args) {
        return getReleasedRecognizerTouch().isRecognized(sender, args);
    }

    private IEventRecognizer releasedTouchRecognizer;

    /**
     * Creates a new instance of the MoveInputMode.
     */
    public MoveInputMode() {
        // finish the move by releasing the mouse
        setReleasedRecognizer(Mouse2DEvents.MOUSE_LEFT_RELEASED);
        // cancel with escape or when the mouse capture is lost
        setCancelRecognizer(
                EventRecognizerExtensions.or(KeyEvents.ESCAPE_PRESSED, Mouse2DEvents.MOUSE_LOST_CAPTURE_DURING_DRAG));
        // dragging with the mouse
        setDraggedRecognizer(Mouse2DEvents.MOUSE_DRAGGED);
        // start the drag by pressing the mouse button
        setPressedRecognizer(Mouse2DEvents.MOUSE_LEFT_PRESSED);

        // enable snapping by releasing the ctrl key
        setEnableSnappingRecognizer(KeyEvents.CTRL_UP);
        // disable snapping by pressing the ctrl key
        setDisableSnappingRecognizer(KeyEvents.CTRL_DOWN);
        // determine hover hit with the HitTestable
        setHoverRecognizer(EventRecognizers.create(
                MoveInputMode.<EventRecognizerCallback>createRecognizerCallback(this, isHoveringMethodId)));

        // Touch defaults: a long press of the primary touch starts, its moves drag, and lifting it
        // ends the drag.
        setReleasedRecognizerTouch(Touch2DEvents.TOUCH_UP_PRIMARY);
        setDraggedRecognizerTouch(Touch2DEvents.TOUCH_MOVED_PRIMARY);
        setPressedRecognizerTouch(Touch2DEvents.TOUCH_LONG_PRESSED_PRIMARY);
    }

    /**
     * The base setup runs first; then this mode adds its own states and the full transition table
     * for mouse and touch. Start goes to armed on a valid hover and calls arm.
     */
    @Override
    protected void initializeStateMachine(StateMachine stateMachine, State lockedState, State exclusiveState,
                                          State finalState, State deadlockState) {
        super.initializeStateMachine(stateMachine, lockedState, exclusiveState, finalState, deadlockState);

        // create internal states
        armedState = getStateMachine().createState();

        // Kept in a field so doStartDrag can put the machine straight into this state.
        State dragState = this.dragState = getStateMachine().createState();

        // Same as dragState except that snappingDisabled is true; drag, cancel and release act the
        // same here.
        State snappingDisabledState = getStateMachine().createState();
        // Button or long press is down but nothing has moved yet.
        State pressedState = getStateMachine().createState();

        // state transition matrix
        // regular transitions
        getStateMachine().createTransition(getStateMachine().getStartState(),// from
                armedState, createRecognizerCallback(this, isValidHoverMethodId), createTransitionHandler(this,
                        armMethodId));

        // Mouse press while armed: posts the started feedback and calls prepare, which records the
        // initial and last locations.
        getStateMachine().createTransition(armedState, pressedState,
                createRecognizerCallback(this, isValidPressMethodId), EventRecognizerExtensions.and(// action called when the move feedback is shown
                        createFeedbackPost(InputFeedbackParameter.ActionType.ACTION_STARTED, null),
                        // action to call when the transition commits
                        createTransitionHandler(this, prepareMethodId))
        );

        // Keeps the mode armed while the hover test still succeeds; any other event can match the
        // ALWAYS transition below, which disarms.
        getStateMachine().createTransition(armedState, armedState,
                createRecognizerCallback(this, isValidHoverMethodId)
        );

        // A touch down that passes the long-press and hit test while armed is treated like a mouse
        // press.
        getStateMachine().createTransition(armedState, pressedState,
                createRecognizerCallback(this, isValidTouchDownMethodId), EventRecognizerExtensions.and(// action called when the move feedback is shown
                        createFeedbackPost(InputFeedbackParameter.ActionType.ACTION_STARTED, null),
                        // action to call when the transition commits
                        createTransitionHandler(this, prepareMethodId))
        );

        // Fallback out of armed; disarm clears the preferred cursor.
        getStateMachine().createTransition(// from
                armedState, getStateMachine().getStartState(),// to
                EventRecognizers.ALWAYS, createTransitionHandler(this, disarmMethodId)
        );

        // The first drag after a press calls beginDrag, which also performs the first move.
        getStateMachine().createTransition(// from
                pressedState, // to
                dragState, createRecognizerCallback(this, isValidDragMethodId), createTransitionHandler(this,
                        beginDragMethodId)
        );

        // Releasing before any drag returns to armed without any handler call, move or drag event.
        getStateMachine().createTransition(pressedState, armedState,  // to
                createRecognizerCallback(this, isValidReleaseMethodId));

        // complete transition table for the drag state
        // first non-deadlock transitions
        getStateMachine().createTransition(dragState, snappingDisabledState, // to
                createRecognizerCallback(this, isValidDisableSnappingMethodId),
                // action to call when the transition commits
                createTransitionHandler(this, onDisableSnappingMethodId)
        );

        // Each further drag event runs onDrag again with the new pointer location.
        getStateMachine()
                .createTransition(
                        dragState, dragState, // to
                        createRecognizerCallback(this, isValidDragMethodId), createTransitionHandler(this, onDragMethodId)
                );

        // Cancel through this mode's own cancel recognizer; cancelDrag restores the item and
        // returns to start.
        getStateMachine().createTransition(// from
                dragState, getStateMachine().getStartState(),// to
                createRecognizerCallback(this, isValidCancelMethodId), createTransitionHandler(this, cancelDragMethodId)
        );
        // A second cancel route using the recognizer from getCancelEventRecognizer(), with the
        // same cleanup.
        getStateMachine().createTransition(// from
                dragState, getStateMachine().getStartState(),// to
                getCancelEventRecognizer(), createTransitionHandler(this, cancelDragMethodId)
        );
        // A mouse release goes to armed rather than start, since the pointer is still over the
        // item; endDrag re-arms the cursor.
        getStateMachine().createTransition(
                dragState, armedState, // to
                createRecognizerCallback(this, isValidReleaseMethodId), createTransitionHandler(this, endDragMethodId)
        );


        // latest non-deadlock transitions.
        getStateMachine().createTransition(// from
                snappingDisabledState, dragState, createRecognizerCallback(this, isValidEnableSnappingMethodId),
                // action to call when the transition commits
                createTransitionHandler(this, onReenableSnappingMethodId)
        );

        // While snapping is off, drag events still move the item; onDrag reads snappingDisabled.
        getStateMachine()
                .createTransition(
                        snappingDisabledState, snappingDisabledState, // to
                        createRecognizerCallback(this, isValidDragMethodId), createTransitionHandler(this, onDragMethodId)
                );

        // Cancel works from this state the same way as from dragState.
        getStateMachine().createTransition(// from
                snappingDisabledState, getStateMachine().getStartState(),// to
                createRecognizerCallback(this, isValidCancelMethodId), createTransitionHandler(this, cancelDragMethodId)
        );
        // The inherited cancel recognizer, as for dragState.
        getStateMachine().createTransition(// from
                snappingDisabledState, getStateMachine().getStartState(),// to
                getCancelEventRecognizer(), createTransitionHandler(this, cancelDragMethodId)
        );
        // Releasing with snapping off ends the drag normally; prepare resets the flag for the next
        // gesture.
        getStateMachine().createTransition(
                snappingDisabledState, armedState, // to
                createRecognizerCallback(this, isValidReleaseMethodId), createTransitionHandler(this, endDragMethodId)
        );


        // Touch variants
        getStateMachine().createTransition(// from
                getStateMachine().getStartState(),// to
                pressedState, createRecognizerCallback(this, isValidTouchDownMethodId),
                // action called when the move feedback is shown
                EventRecognizerExtensions.and(createFeedbackPost(InputFeedbackParameter.ActionType.ACTION_STARTED, null),
                        // action to call when the transition commits
                        createTransitionHandler(this, armAndPrepareMethodId))
        );
        // Touch gestures enter pressed directly from start through armAndPrepare, since touch has
        // no hover phase; a touch move then starts the drag.
        getStateMachine().createTransition(// from
                pressedState, dragState, // to
                createRecognizerCallback(this, isValidDragOnTouchMethodId), createTransitionHandler(this,
                        beginDragMethodId)
        );
        // Touch lifted before any move goes back to start with no handler calls.
        getStateMachine().createTransition(// from
                pressedState, getStateMachine().getStartState(),// to
                createRecognizerCallback(this, isValidReleaseOnTouchMethodId)
        );
        // Touch moves keep dragging, just as mouse drags do.
        getStateMachine()
                .createTransition(
                        dragState, dragState,// to
                        createRecognizerCallback(this, isValidDragOnTouchMethodId), createTransitionHandler(this, onDragMethodId)
                );
        // Touch release finishes the drag through endDrag but lands in start, not armed.
        getStateMachine().createTransition(
                dragState, getStateMachine().getStartState(), // to
                createRecognizerCallback(this, isValidReleaseOnTouchMethodId), createTransitionHandler(this, endDragMethodId)
        );

        // Touch moves while snapping is disabled.
        getStateMachine().createTransition(snappingDisabledState, snappingDisabledState, // to
                createRecognizerCallback(this, isValidDragOnTouchMethodId), createTransitionHandler(this, onDragMethodId)
        );
        // Touch release from the snapping-disabled state, ending the same way as from dragState.
        getStateMachine().createTransition(snappingDisabledState,// from
                getStateMachine().getStartState(),// to
                createRecognizerCallback(this, isValidReleaseOnTouchMethodId), createTransitionHandler(this, endDragMethodId)
        );
    }

    /**
     * Touch and doStartDrag have no hover step, so arming and recording locations happen in one
     * action; doStartDrag passes a null transition, which arm and prepare both ignore.
     */
    private final void armAndPrepare(Transition context) {
        arm(context);
        prepare(context);
    }

    /**
     * Set and cleared by the modifier-key transitions, read by onDrag, and reset by prepare so
     * each gesture starts with snapping on.
     */
    private boolean snappingDisabled;

    /**
     * Runs onDrag at once so the item jumps back to a snapped spot without waiting for the next
     * pointer move; skipped when no snap context is active or it is not enabled.
     */
    private final void onReenableSnapping(Transition context) {
        snappingDisabled = false;
        if (activeSnapContext != null && activeSnapContext.isEnabled()) {
            onDrag(context);
        }
    }

    /**
     * Runs onDrag at once so the item leaves its snapped spot and follows the raw pointer
     * immediately.
     */
    private final void onDisableSnapping(Transition context) {
        snappingDisabled = true;
        if (activeSnapContext != null && activeSnapContext.isEnabled()) {
            onDrag(context);
        }
    }

    /**
     * Cancels the ongoing drag operation.
     */
    protected void cancelDrag(Transition context) {
        // Listeners hear of the cancel before anything is undone, so they still see the dragged
        // state.
        onDragCanceling(getDragEventArgs());
        releaseMutex();
        // Cancel returns to start, so the move cursor is removed.
        disarm(context);
        if (movable != null) {
            // Shifts back by initial minus last: with initial (10,10) and last (25,14) the movable
            // moves by (-15,-4).
            movable.moveBy(PointD.subtract(initialLocation, lastLocation));
        }

        // Target position handler
        IPositionHandler ph = activePositionHandler;
        // The field is cleared before the handler is told, so isDragging is already false during
        // its cancelDrag.
        activePositionHandler = null;
        if (ph != null) {
            ph.cancelDrag(positionHandlerContext, initialLocation.clone());
        }

        if (activeSnapContext != null) {
            activeSnapContext.cancelDrag();
            // Dropped so that a later drag resolves a fresh snap context in beginDrag.
            activeSnapContext = null;
        }
        invalidate();
        onDragCanceled(getDragEventArgs());
        // After the drag-specific event, the general canceled event of the mode fires with the
        // same args.
        onCanceled(getDragEventArgs());
    }

    // Remembers the initial location
    private final void prepare(Transition transition) {
        snappingDisabled = false;
        // Reads the pointer location of the event that caused the transition; doStartDrag sets
        // that location before calling here.
        lastLocation = getLastEventLocation();
        // A clone, so the two fields never start out sharing one instance.
        initialLocation = lastLocation.clone();
    }

    /**
     * Determines whether the pointer hovers over a valid start location, taking
     * {@link MoveInputMode#getHitTestable() } into account.
     */
    protected boolean isHovering(Object sender, EventArgs args) {
        // Only mouse and key events count, so a key press can re-check the hover at the last mouse
        // location; touch events never arm through hover.
        if ((!(args instanceof KeyEventArgs)) && (!(args instanceof Mouse2DEvent))) {
            return false;
        }
        // Without a previous mouse event or a canvas there is no location to test.
        if (getLastMouse2DEvent() == null || getCanvas() == null) {
            return false;
        }
        // Uses the last mouse location even when the current event is a key event.
        return isValidStartLocation(getLastMouse2DEvent().getLocation());
    }

    /**
     * Shared by the hover test and the touch-down test, so overriding it changes where both mouse
     * and touch may start.
     */
    protected boolean isValidStartLocation(PointD location) {
        return hitTestable != null && hitTestable.isHit(location, getCanvasContext());
    }

    /**
     * Determines whether a touch down happened at a valid start location, taking
     * {@link MoveInputMode#getHitTestable() } into account.
     */
    protected boolean isValidTouchDown(Object sender, EventArgs args) {
        // The touch press recognizer must match first (by default a long press), then the hit test
        // runs at the last touch location.
        if (!getPressedRecognizerTouch().isRecognized(sender, args)) {
            return false;
        }
        if (getLastTouch2DEvent() == null || getCanvas() == null) {
            return false;
        }
        return isValidStartLocation(getLastTouch2DEvent().getLocation());
    }

    /**
     * Gets the cursor used during an ongoing move operation.
     */
    public final ICanvasCursor getMoveCursor() {
        return moveCursor;
    }

    /**
     * Sets the cursor used during an ongoing move operation.
     */
    public final void setMoveCursor(ICanvasCursor value) {
        moveCursor = value;
        // Replaces the preferred cursor only while one is set, that is while armed or dragging;
        // when idle the cursor stays null.
        if (getPreferredCursor() != null) {
            setPreferredCursor(moveCursor);
        }
    }

    /**
     * Sets <code>{@link MoveInputMode#getMoveCursor()}</code>
     * as the preferred <code>Cursor</code>.
     */
    protected void arm(Transition context) {
        // Called on entering armed, through armAndPrepare, and again at the end of every drag.
        setPreferredCursor(moveCursor);
    }

    /**
     * Resets the preferred <code>Cursor</code> to null.
     */
    protected void disarm(Transition context) {
        setPreferredCursor(null);
    }

    /**
     * Configured snap context; it is resolved into activeSnapContext only when a drag begins.
     */
    private SnapContext snapContext;

    public final SnapContext getSnapContext() {
        return snapContext;
    }

    public final void setSnapContext(SnapContext value) {
        snapContext = value;
    }

    /**
     * Non-null only between beginDrag and endDrag or cancelDrag.
     */
    private SnapContext activeSnapContext;

    protected void beginDrag(Transition context) {
        // Claims exclusive input for the duration of the drag; endDrag and cancelDrag release it.
        requestMutex();

        // Must be resolved before the context is created on the next lines, because
        // createPositionHandlerInputModeContext wraps its context with it.
        activeSnapContext = SnapContext.getEffective(getSnapContext(), getInputModeContext());
        // Clearing the cached args makes getDragEventArgs build new ones, and since the new
        // context is set on the next line, the first event below carries it.
        inputModeEventArgs = null;
        positionHandlerContext = createPositionHandlerInputModeContext();

        // Fires before snapping and the handler are initialized.
        onDragStarting(getDragEventArgs());

        if (activeSnapContext != null) {
            // Snapping is initialized with the pointer location of the press, not the current one.
            activeSnapContext.initializeDrag(positionHandlerContext, initialLocation.clone());
        }
        // Without a configured handler a PointPositionHandler only tracks the location, so a drag
        // always has a handler and isDragging works.
        activePositionHandler = this.positionHandler != null ? this.positionHandler :
                new PointPositionHandler();
        if (activePositionHandler != null) {
            // The handler is initialized after snapping, sharing its wrapped context.
            activePositionHandler.initializeDrag(positionHandlerContext);
        }

        onDragStarted(getDragEventArgs());
        if (activeSnapContext != null) {
            // The snap context is told the drag is ready only after the started listeners ran.
            activeSnapContext.dragInitialized();
        }

        // Moves the item to the current pointer right away, since the pointer has already left the
        // press point.
        onDrag(context);
    }

    /**
     * Gets whether or not a drag is active
     */
    public final boolean isDragging() {
        // True from beginDrag until endDrag or cancelDrag clears the active handler.
        return activePositionHandler != null;
    }

    /**
     * Creates the <code>IInputModeContext</code> for the position handler, wrapped by the active
     * <code>SnapContext</code> if there is one.
     */
    protected IInputModeContext createPositionHandlerInputModeContext() {
        IInputModeContext context = SimpleInputModeContext.create(this);
        if (activeSnapContext != null) {
            // When snapping is active, the handler gets a wrapped context from the snap context
            // instead of the plain one.
            return activeSnapContext.wrapContext(context);
        }
        return context;
    }


    public final PointD getInitialLocation() {
        // Returns a clone; the stored initial location is not handed out.
        return initialLocation.clone();
    }

    /**
     * Cached per drag by getDragEventArgs so every event of one drag shares one instance; reset in
     * beginDrag.
     */
    private InputModeEventArgs inputModeEventArgs;
    /**
     * Handler for the current drag; null outside a drag.
     */
    private IPositionHandler activePositionHandler;

    protected void onDrag(Transition context) {
        // Fires before the location is snapped or anything moves.
        onDragging(getDragEventArgs());

        // apply snapping unless it has been disabled
        SnapState state = new SnapState(getLastEventLocation());
        if (activeSnapContext != null) {
            if (snappingDisabled) {
                // The snap context is told on every move while snapping is off, and whether it
                // still processes the move depends on the static
                // AbstractInputMode.handleMoveWithSnappingDisabled flag.
                activeSnapContext.disableSnapping();
                if (AbstractInputMode.handleMoveWithSnappingDisabled) {
                    state = activeSnapContext.handleMove(state.getLocation());
                }
            } else {
                // With snapping on, the snapped location replaces the raw one.
                state = activeSnapContext.handleMove(state.getLocation());
            }
        }

        // Move the item to the snapped location
        if (movable != null) {
            // Delta from the last applied location: last (20,12) and snapped (24,12) move the item
            // by (4,0).
            movable.moveBy(PointD.subtract(state.getLocation(), lastLocation));
        }

        // Target position handler
        if (activePositionHandler != null) {
            // The handler gets absolute locations, the initial one and the current snapped one,
            // not a delta.
            activePositionHandler.handleMove(positionHandlerContext,
                    initialLocation.clone(),
                    state.getLocation());
        }

        // Updated only after the movable and handler were served, so the next delta starts here.
        lastLocation = state.getLocation();

        // Polish up the snap context
        if (activeSnapContext != null) {
            // The snap context gets both the raw pointer location and the resulting state.
            activeSnapContext.dragged(getLastEventLocation(), state);
        }

        invalidate();

        // Fires after the item moved and the view was invalidated.
        onDragged(getDragEventArgs());
    }


    protected void endDrag(Transition context) {
        // Fires before the final location is known or applied.
        onDragFinishing(getDragEventArgs());

        PointD mousePos = getLastEventLocation();
        // Polish up the snap context
        if (activeSnapContext != null) {
            // The snap context may adjust the final location; it is dropped after this call.
            mousePos = activeSnapContext.dragFinished(mousePos.clone()).getLocation();
            activeSnapContext = null;
        }

        // Move the item to the snapped location
        if (movable != null) {
            // Final delta from the last applied location to the finished location.
            movable.moveBy(PointD.subtract(mousePos, lastLocation));
        }

        // Target position handler
        IPositionHandler ph = activePositionHandler;
        if (ph != null) {
            // The handler is moved once more to the final location, then told the drag finished at
            // that same place.
            ph.handleMove(positionHandlerContext, initialLocation.clone(), mousePos.clone());
            ph.dragFinished(positionHandlerContext, initialLocation.clone(), mousePos.clone());
            // Cleared after the handler calls, so isDragging turns false only after the handler is
            // done.
            activePositionHandler = null;
        }
        lastLocation = mousePos.clone();
        // Restores the move cursor, since a mouse release leads back to armed.
        arm(context);

        onDragFinished(getDragEventArgs());
        // The finished listeners run while the mutex is still held.
        releaseMutex();
        invalidate();
    }

    /**
     * Builds the args lazily and caches them; with no drag context yet it uses a plain context of
     * this mode.
     */
    private InputModeEventArgs getDragEventArgs() {
        if (inputModeEventArgs != null) {
            return inputModeEventArgs;
        } else {
            InputModeEventArgs args = new InputModeEventArgs(positionHandlerContext != null
                    ? positionHandlerContext
                    : SimpleInputModeContext.create(this));
            inputModeEventArgs = args;
            return args;
        }
    }

    /**
     * Each listener field holds a combined delegate chain, built by combine and shrunk by remove;
     * it is null while empty, so every onX method checks for null first.
     */
    private EventHandler.Delegate<InputModeEventArgs> dragFinishingListeners;

    /**
     * Fired when a drag operation is about to be finished.
     */
    public final void addDragFinishingListener(EventHandler<InputModeEventArgs> value) {
        dragFinishingListeners = AbstractDelegate.combine(dragFinishingListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when a drag operation is about to be finished.
     */
    public final void removeDragFinishingListener(EventHandler<InputModeEventArgs> value) {
        dragFinishingListeners = AbstractDelegate.remove(dragFinishingListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> dragFinishedListeners;

    /**
     * Fired when a drag operation has finished.
     */
    public final void addDragFinishedListener(EventHandler<InputModeEventArgs> value) {
        dragFinishedListeners = AbstractDelegate.combine(dragFinishedListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when a drag operation has finished.
     */
    public final void removeDragFinishedListener(EventHandler<InputModeEventArgs> value) {
        dragFinishedListeners = AbstractDelegate.remove(dragFinishedListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> dragStartingListeners;

    /**
     * Fired when a drag operation is about to be started.
     */
    public final void addDragStartingListener(EventHandler<InputModeEventArgs> value) {
        dragStartingListeners = AbstractDelegate.combine(dragStartingListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when a drag operation is about to be started.
     */
    public final void removeDragStartingListener(EventHandler<InputModeEventArgs> value) {
        dragStartingListeners = AbstractDelegate.remove(dragStartingListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> dragStartedListeners;

    /**
     * Fired when a drag operation has started.
     */
    public final void addDragStartedListener(EventHandler<InputModeEventArgs> value) {
        dragStartedListeners = AbstractDelegate.combine(dragStartedListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when a drag operation has started.
     */
    public final void removeDragStartedListener(EventHandler<InputModeEventArgs> value) {
        dragStartedListeners = AbstractDelegate.remove(dragStartedListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> draggingListeners;

    /**
     * Fired when the dragged item is about to be moved.
     */
    public final void addDraggingListener(EventHandler<InputModeEventArgs> value) {
        draggingListeners = AbstractDelegate.combine(draggingListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when the dragged item is about to be moved.
     */
    public final void removeDraggingListener(EventHandler<InputModeEventArgs> value) {
        draggingListeners = AbstractDelegate.remove(draggingListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> draggedListeners;

    /**
     * Fired when the dragged item has been moved by the drag operation.
     */
    public final void addDraggedListener(EventHandler<InputModeEventArgs> value) {
        draggedListeners = AbstractDelegate.combine(draggedListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when the dragged item has been moved by the drag operation.
     */
    public final void removeDraggedListener(EventHandler<InputModeEventArgs> value) {
        draggedListeners = AbstractDelegate.remove(draggedListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> dragCanceledListeners;

    /**
     * Fired when the drag operation has been cancelled.
     */
    public final void addDragCanceledListener(EventHandler<InputModeEventArgs> value) {
        dragCanceledListeners = AbstractDelegate.combine(dragCanceledListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when the drag operation has been cancelled.
     */
    public final void removeDragCanceledListener(EventHandler<InputModeEventArgs> value) {
        dragCanceledListeners = AbstractDelegate.remove(dragCanceledListeners, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<InputModeEventArgs> dragCancelingListeners;

    /**
     * Fired when the drag operation is about to be cancelled.
     */
    public final void addDragCancelingListener(EventHandler<InputModeEventArgs> value) {
        dragCancelingListeners = AbstractDelegate.combine(dragCancelingListeners, EventHandler.Delegate.create(value));
    }

    /**
     * Fired when the drag operation is about to be cancelled.
     */
    public final void removeDragCancelingListener(EventHandler<InputModeEventArgs> value) {
        dragCancelingListeners = AbstractDelegate.remove(dragCancelingListeners, EventHandler.Delegate.create(value));
    }

    /**
     * The protected onX methods are the only place the listeners are called; an override that
     * skips the super call silences them.
     */
    protected void onDragStarting(InputModeEventArgs evt) {
        if (dragStartingListeners != null) {
            dragStartingListeners.onEvent(this, evt);
        }
    }

    protected void onDragStarted(InputModeEventArgs evt) {
        if (dragStartedListeners != null) {
            dragStartedListeners.onEvent(this, evt);
        }
    }

    protected void onDragging(InputModeEventArgs evt) {
        if (draggingListeners != null) {
            draggingListeners.onEvent(this, evt);
        }
    }

    protected void onDragged(InputModeEventArgs evt) {
        if (draggedListeners != null) {
            draggedListeners.onEvent(this, evt);
        }
    }

    protected void onDragFinished(InputModeEventArgs evt) {
        if (dragFinishedListeners != null) {
            dragFinishedListeners.onEvent(this, evt);
        }
    }

    protected void onDragFinishing(InputModeEventArgs evt) {
        if (dragFinishingListeners != null) {
            dragFinishingListeners.onEvent(this, evt);
        }
    }

    protected void onDragCanceled(InputModeEventArgs evt) {
        if (dragCanceledListeners != null) {
            dragCanceledListeners.onEvent(this, evt);
        }
    }

    protected void onDragCanceling(InputModeEventArgs evt) {
        if (dragCancelingListeners != null) {
            dragCancelingListeners.onEvent(this, evt);
        }
    }

    /**
     * Starts a drag operation programmatically using the specified location of the pointer.
     * @param draggingLocation      the current pointer position
     * @throws IllegalStateException if this mode is not installed or disabled, or if the mutex cannot be requested
     */
    public void doStartDrag(PointD draggingLocation) {
        // Starting a move requires the mode to be installed and enabled.
        if (!isInstalled() || !isEnabled()) {
            throw new IllegalStateException("Cannot start move in uninstalled or disabled mode!");
        }

        // cancel any ongoing operation first
        cancel();
        // Any running gesture was cancelled above; the mutex must still be obtainable, or no drag
        // starts.
        if (!canRequestMutex()) {
            throw new IllegalStateException("Cannot request mutex to start move!");
        }


        // provide an event as if a long press had happened at the location
        lastEventArgs = new Touch2DEvent(getCanvas(), Touch2DEvent.LONG_PRESS, draggingLocation,
                new Touch2DPoint(0, null));
        // Set so that prepare, called through armAndPrepare, reads this location as the initial
        // one.
        setLastEventLocation(draggingLocation.clone());
        setLastPrimaryLocation(draggingLocation.clone());

        // A null transition is passed; arm and prepare do not use it.
        armAndPrepare(null);
        requestMutex();
        beginDrag(null);
        // Putting the machine into dragState directly means later drag, release and cancel events
        // are handled like a normal drag.
        getStateMachine().setCurrentState(dragState);
    }

    /**
     * Set in initializeStateMachine and used only by doStartDrag.
     */
    private State dragState;

    /**
     * Maps a MethodId to the matching instance method by reference comparison, so only the static
     * id constants below are accepted; any other id throws IllegalArgumentException when the
     * recognizer runs.
     */
    static EventRecognizerCallback.Delegate createRecognizerCallback(final MoveInputMode mode,
                                                                     final MethodId methodId) {
        return new EventRecognizerCallback.Delegate(mode, methodId, new EventRecognizerCallback() {
            @Override
            public boolean isRecognized(Object sender, EventArgs args) {
                if (methodId == isValidReleaseOnTouchMethodId) {
                    return mode.isValidReleaseOnTouch(sender, args);
                } else if (methodId == isValidDragOnTouchMethodId) {
                    return mode.isValidDragOnTouch(sender, args);
                } else if (methodId == isValidEnableSnappingMethodId) {
                    return mode.isValidEnableSnapping(sender, args);
                } else if (methodId == isValidCancelMethodId) {
                    return mode.isValidCancel(sender, args);
                } else if (methodId == isValidDisableSnappingMethodId) {
                    return mode.isValidDisableSnapping(sender, args);
                } else if (methodId == isValidReleaseMethodId) {
                    return mode.isValidRelease(sender, args);
                } else if (methodId == isValidDragMethodId) {
                    return mode.isValidDrag(sender, args);
                } else if (methodId == isValidTouchDownMethodId) {
                    return mode.isValidTouchDown(sender, args);
                } else if (methodId == isValidPressMethodId) {
                    return mode.isValidPress(sender, args);
                } else if (methodId == isValidHoverMethodId) {
                    return mode.isValidHover(sender, args);
                } else if (methodId == isHoveringMethodId) {
                    return mode.isHovering(sender, args);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        });
    }

    /**
     * The dispatchers compare these ids by identity; the string content only builds the id.
     */
    static final MethodId isHoveringMethodId = MethodId.create(MoveInputMode.class.getName() + "#IsHovering" +
            "(java.lang.Object,com.syvoto.util.EventArgs)");

    /**
     * Same identity dispatch as createRecognizerCallback, but for transition actions; an unknown
     * id throws when the transition completes.
     */
    static TransitionDoneHandler.Delegate createTransitionHandler(final MoveInputMode mode, final MethodId methodId) {
        return new TransitionDoneHandler.Delegate(mode, methodId, new TransitionDoneHandler() {
            @Override
            public void onTransitionDone(Transition transition) {
                if (methodId == armAndPrepareMethodId) {
                    mode.armAndPrepare(transition);
                } else if (methodId == onReenableSnappingMethodId) {
                    mode.onReenableSnapping(transition);
                } else if (methodId == endDragMethodId) {
                    mode.endDrag(transition);
                } else if (methodId == cancelDragMethodId) {
                    mode.cancelDrag(transition);
                } else if (methodId == onDragMethodId) {
                    mode.onDrag(transition);
                } else if (methodId == onDisableSnappingMethodId) {
                    mode.onDisableSnapping(transition);
                } else if (methodId == beginDragMethodId) {
                    mode.beginDrag(transition);
                } else if (methodId == disarmMethodId) {
                    mode.disarm(transition);
                } else if (methodId == prepareMethodId) {
                    mode.prepare(transition);
                } else if (methodId == armMethodId) {
                    mode.arm(transition);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        });
    }

    /**
     * Ids used with createRecognizerCallback and createTransitionHandler; each must stay paired
     * with a branch in the matching dispatcher.
     */
    static final MethodId isValidHoverMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidHover(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId armMethodId = MethodId.create(MoveInputMode.class.getName() + "#Arm" +
            "(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidPressMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidPress(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId prepareMethodId = MethodId.create(MoveInputMode.class.getName() + "#Prepare" +
            "(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidTouchDownMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidTouchDown(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId disarmMethodId = MethodId.create(MoveInputMode.class.getName() + "#Disarm" +
            "(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidDragMethodId = MethodId.create(MoveInputMode.class.getName() + "#IsValidDrag" +
            "(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId beginDragMethodId = MethodId.create(MoveInputMode.class.getName() + "#BeginDrag" +
            "(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidReleaseMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidRelease(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId isValidDisableSnappingMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidDisableSnapping(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId onDisableSnappingMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#OnDisableSnapping(com.syvoto.yfiles.support.Transition)");
    static final MethodId onDragMethodId = MethodId.create(MoveInputMode.class.getName() + "#OnDrag" +
            "(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidCancelMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidCancel(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId cancelDragMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#CancelDrag(com.syvoto.yfiles.support.Transition)");
    static final MethodId endDragMethodId = MethodId.create(MoveInputMode.class.getName() + "#EndDrag" +
            "(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidEnableSnappingMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidEnableSnapping(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId onReenableSnappingMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#OnReenableSnapping(com.syvoto.yfiles.support.Transition)");
    static final MethodId armAndPrepareMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#ArmAndPrepare(com.syvoto.yfiles.support.Transition)");
    static final MethodId isValidDragOnTouchMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidDragOnTouch(java.lang.Object,com.syvoto.util.EventArgs)");
    static final MethodId isValidReleaseOnTouchMethodId = MethodId.create(MoveInputMode.class.getName() +
            "#IsValidReleaseOnTouch(java.lang.Object,com.syvoto.util.EventArgs)");

    /**
     * Fallback handler used when no position handler is set; it moves nothing and only keeps the
     * last location it was given.
     */
    private static final class PointPositionHandler implements IPositionHandler {
        /**
         * The single Point this handler updates in place and returns from getLocation.
         */
        private final Point location;

        private PointPositionHandler() {
            location = new Point();
        }

        @Override
        public final IPoint getLocation() {
            return location;
        }

        @Override
        public final void initializeDrag(IInputModeContext context) {
        }

        @Override
        public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD dragLocation) {
            // Always returns false; onDrag and endDrag ignore the result.
            location.set(dragLocation);
            return false;
        }

        @Override
        public final void cancelDrag(IInputModeContext context, PointD originalLocation) {
            // On cancel the tracked point goes back to the original location.
            location.set(originalLocation);
        }

        @Override
        public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD dragLocation) {
            // On finish the tracked point keeps the final dragged location.
            location.set(dragLocation);
        }

        @Override
        public final void setPosition(PointD position) {
            location.set(position);
        }
    }
}
