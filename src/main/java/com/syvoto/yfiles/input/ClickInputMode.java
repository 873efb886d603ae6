package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.AbstractStruct;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.util.TimeSpan;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.MouseButtons;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.support.ModifierKeys;
import com.syvoto.yfiles.support.State;
import com.syvoto.yfiles.support.StateMachine;
import com.syvoto.yfiles.support.Transition;
import com.syvoto.yfiles.support.TransitionDoneHandler;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventType;

/**
 * An input mode that recognizes mouse clicks and double clicks.
 */
public class ClickInputMode extends StateMachineInputMode {
    private final Point pressLocation;
    private IPoint clickLocation;
    private ModifierKeys modifiers = ModifierKeys.NONE;
    private IHitTestable validClickHitTestable = HitTestable.ALWAYS;
    private boolean mutexOnClickEnabled = true;
    private ChangeListener<Boolean> focusListener;
    private EventHandler.Delegate<ClickEventArgs> clickedDelegate;

    /**
     * Adds a listener for mouse click events.
     */
    public final void addClickedListener(EventHandler<ClickEventArgs> value) {
        clickedDelegate = AbstractDelegate.combine(clickedDelegate, EventHandler.Delegate.create(value));
    }

    /**
     * Removes a listener for the click event.
     */
    public final void removeClickedListener(EventHandler<ClickEventArgs> value) {
        clickedDelegate = AbstractDelegate.remove(clickedDelegate, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<ClickEventArgs> leftClickedDelegate;

    /**
     * Adds a listener for mouse left click events.
     * This event is fired in addition to the {@link ClickInputMode#addClickedListener(EventHandler) Clicked} event.
     */
    public final void addLeftClickedListener(EventHandler<ClickEventArgs> value) {
        leftClickedDelegate = AbstractDelegate.combine(leftClickedDelegate, EventHandler.Delegate.create(value));
    }

    /**
     * Removes a listener for the left click event.
     */
    public final void removeLeftClickedListener(EventHandler<ClickEventArgs> value) {
        leftClickedDelegate = AbstractDelegate.remove(leftClickedDelegate, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<ClickEventArgs> rightClickedDelegate;

    /**
     * Adds a listener for mouse right click events.
     * This event is fired in addition to the {@link ClickInputMode#addClickedListener(EventHandler) Clicked} event.
     */
    public final void addRightClickedListener(EventHandler<ClickEventArgs> value) {
        rightClickedDelegate = AbstractDelegate.combine(rightClickedDelegate, EventHandler.Delegate.create(value));
    }

    /**
     * Removes a listener for the right click event.
     */
    public final void removeRightClickedListener(EventHandler<ClickEventArgs> value) {
        rightClickedDelegate = AbstractDelegate.remove(rightClickedDelegate, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<ClickEventArgs> doubleClickedDelegate;

    /**
     * Adds a listener for mouse double click events.
     */
    public final void addDoubleClickedListener(EventHandler<ClickEventArgs> value) {
        doubleClickedDelegate = AbstractDelegate.combine(doubleClickedDelegate, EventHandler.Delegate.create(value));
    }

    /**
     * Removes a listener for the double click event.
     */
    public final void removeDoubleClickedListener(EventHandler<ClickEventArgs> value) {
        doubleClickedDelegate = AbstractDelegate.remove(doubleClickedDelegate, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<ClickEventArgs> leftDoubleClickedDelegate;

    /**
     * Adds a listener for mouse left double click events.
     * This event is fired in addition to the {@link ClickInputMode#addDoubleClickedListener(EventHandler) DoubleClicked} event.
     */
    public final void addLeftDoubleClickedListener(EventHandler<ClickEventArgs> value) {
        leftDoubleClickedDelegate = AbstractDelegate.combine(leftDoubleClickedDelegate, EventHandler.Delegate.create(value));
    }

    /**
     * Removes a listener for the left double click event.
     */
    public final void removeLeftDoubleClickedListener(EventHandler<ClickEventArgs> value) {
        leftDoubleClickedDelegate = AbstractDelegate.remove(leftDoubleClickedDelegate, EventHandler.Delegate.create(value));
    }

    private EventHandler.Delegate<ClickEventArgs> rightDoubleClickedDelegate;

    /**
     * Adds a listener for mouse right double click events.
     * This event is fired in addition to the {@link ClickInputMode#addDoubleClickedListener(EventHandler) DoubleClicked} event.
     */
    public final void addRightDoubleClickedListener(EventHandler<ClickEventArgs> value) {
        rightDoubleClickedDelegate = AbstractDelegate.combine(rightDoubleClickedDelegate, EventHandler.Delegate.create(value));
    }

    /**
     * Removes a listener for the right double click event.
     */
    public final void removeRightDoubleClickedListener(EventHandler<ClickEventArgs> value) {
        rightDoubleClickedDelegate = AbstractDelegate.remove(rightDoubleClickedDelegate, EventHandler.Delegate.create(value));
    }

    private ClickHandlingMode clickHandlingMode = ClickHandlingMode.BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK;

    /**
     * Gets how single click and double click are handled.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ClickHandlingMode.class, stringValue = "BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK")
    public final ClickHandlingMode getClickHandlingMode() {
        return clickHandlingMode;
    }

    /**
     * Sets how single click and double click are handled.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ClickHandlingMode.class, stringValue = "BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK")
    public final void setClickHandlingMode(ClickHandlingMode value) {
        // Changing the mode resets the machine, because a pending click or sequence started under
        // the old mode would follow the wrong transitions. Passing null throws here, since equals
        // is called on the current value.
        if (!clickHandlingMode.equals(value)) {
            clickHandlingMode = value;
            resetMachine();
        }
    }

    private static final int doubleClickTimerId = 2;

    /**
     * Creates a new instance of <code>ClickInputMode</code>.
     */
    public ClickInputMode() {
        pressLocation = new Point(0, 0);
    }

    /**
     * Gets the possible hit testable for valid click detection.
     */
    public final IHitTestable getValidClickHitTestable() {
        return validClickHitTestable;
    }

    /**
     * Sets the possible hit testable for valid click detection.
     */
    public final void setValidClickHitTestable(IHitTestable value) {
        validClickHitTestable = value;
    }

    /**
     * Gets whether this mode should request the mutex when clicks occur.
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final boolean isRequestingMutexOnClickEnabled() {
        return mutexOnClickEnabled;
    }

    /**
     * Sets whether this mode should request the mutex when clicks occur.
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final void setRequestingMutexOnClickEnabled(boolean value) {
        mutexOnClickEnabled = value;
    }

    private MouseButtons activeButtons = MouseButtons.LEFT;

    /**
     * Gets the active buttons.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = MouseButtons.class, stringValue = "LEFT")
    public final MouseButtons getActiveButtons() {
        return activeButtons;
    }

    /**
     * Sets the active buttons.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = MouseButtons.class, stringValue = "LEFT")
    public final void setActiveButtons(MouseButtons value) {
        activeButtons = value;
    }

    /**
     * Initializes the state machine of that mode.
     */
    @Override
    protected void initializeStateMachine(final StateMachine stateMachine,
                                          State firstState,
                                          State busyState,
                                          State busyAwaitingReleaseState,
                                          State busyAwaitingStopState) {
        super.initializeStateMachine(stateMachine, firstState, busyState, busyAwaitingReleaseState, busyAwaitingStopState);

        State startState = getStateMachine().getStartState();
        State pressedState = getStateMachine().createState();
        State releasedState = getStateMachine().createState();
        State awaitingDoubleClickState = getStateMachine().createState();
        final IEventRecognizer pressRecognizer = createPressRecognizer();
        final IEventRecognizer releaseRecognizer = createReleaseRecognizer();
        final IEventRecognizer clickRecognizer = createClickRecognizer();
        final IEventRecognizer pendingClickRecognizer = createPendingClickRecognizer();
        final IEventRecognizer pendingReleaseRecognizer = createPendingReleaseRecognizer();

        State focusWaitState = getStateMachine().createState();

        // On focus gain the machine enters a short wait of 100 ms on timer 1. A press arriving in
        // that window has no transition from focusWaitState, so the click that brought the focus
        // is not recognized.
        getStateMachine().createTransition(
            startState,
            focusWaitState,
            recognizerDelegate(this, focusGainedId),
            createStartTimerTransition(TimeSpan.fromMilliseconds(100), 1));

        // When the focus timer elapses, normal recognition resumes.
        getStateMachine().createTransition(
            focusWaitState,
            startState,
            createTimerElapsedEventRecognizer(1),
            null);

        // Moving the mouse also ends the focus wait early, so only a press without movement is
        // swallowed.
        getStateMachine().createTransition(
            focusWaitState,
            startState,
            Mouse2DEvents.MOUSE_MOVED_OR_DRAGGED);

        // A cancel during the focus wait goes to the busy state and raises Canceled.
        getStateMachine().createTransition(
            focusWaitState,
            busyState,
            getCancelEventRecognizer(),
            transitionDelegate(this, cancelId));

        //
        // start pressing when the press event occurs
        //
        getStateMachine().createTransition(startState, pressedState, pressRecognizer,
            transitionDelegate(this, beginId));
        //
        // It always requires a Press before deciding if it's a Click or double Click...
        //
        //
        // move from pressed to released when the release event occurs.
        //
        getStateMachine().createTransition(pressedState, releasedState, releaseRecognizer);

        //
        // when the mouse is pressed quickly a second time, simply re-initialize
        //
        getStateMachine().createTransition(pressedState, pressedState, pressRecognizer,
            transitionDelegate(this, beginId));

        //
        // when the mouse is lost while dragging or if it is dragged, end everything
        //
        getStateMachine().createTransition(pressedState, startState,
            Mouse2DEvents.MOUSE_LOST_CAPTURE_DURING_DRAG);
        getStateMachine().createTransition(pressedState, startState, Mouse2DEvents.MOUSE_MOVED_OR_DRAGGED);

        //
        // if we're only interested in double click
        //
        getStateMachine().createTransition(releasedState,
            awaitingDoubleClickState,
            new EventRecognizerCallback() {
                @Override
                public boolean isRecognized(Object sender, EventArgs eventArgs) {
                    // This path is taken only in DOUBLE_CLICK_ONLY mode. The first click is held
                    // back as pending until the double click timer decides whether it was single
                    // or double. The three transitions out of releasedState exclude each other by
                    // the mode they require.
                    return clickRecognizer.isRecognized(sender, eventArgs) &&
                        ClickHandlingMode.DOUBLE_CLICK_ONLY.equals(getClickHandlingMode());
                }
            },
            transitionDelegate(this, startDoubleClickTimerId));

        //
        // when the double click timer elapses, the pending click is fired
        //
        getStateMachine().createTransition(awaitingDoubleClickState,
            startState,
            createTimerElapsedEventRecognizer(doubleClickTimerId),
            transitionDelegate(this, endDoubleClickId));

        //
        // another way to move to normal click is to move the mouse around after the first click
        //
        getStateMachine().createTransition(awaitingDoubleClickState, startState,
            Mouse2DEvents.MOUSE_DRAGGED, transitionDelegate(this, endDoubleClickId));
        //
        // some more different ways to move to plain click
        //
        getStateMachine().createTransition(
            awaitingDoubleClickState,
            startState,
            recognizerDelegate(this, movedFarAwayId),
            transitionDelegate(this, endDoubleClickId));
        getStateMachine().createTransition(awaitingDoubleClickState,
            startState, getStopEventRecognizer(),
            transitionDelegate(this, endDoubleClickId));
        //
        // but a click with other buttons fires the pending click and starts a new one...
        //
        getStateMachine().createTransition(awaitingDoubleClickState,
            awaitingDoubleClickState,
            pendingReleaseRecognizer,
            transitionDelegate(this, endInvalidDoubleClickId));
        // Cancelling while a click is pending drops that click without firing it and raises
        // Canceled.
        getStateMachine().createTransition(awaitingDoubleClickState,
            busyState, getCancelEventRecognizer(),
            transitionDelegate(this, cancelDoubleClickId));
        //
        // a second complete click will fire the double click event
        //
        getStateMachine().createTransition(awaitingDoubleClickState,
            startState, pendingClickRecognizer,
            transitionDelegate(this, fireDoubleClickOnlyId));
        //
        // both
        //
        // the state for the click in the double click sequence
        State bothClicksState = getStateMachine().createState();
        // In BOTH mode every click fires at once, and a following multi click fires both a Clicked
        // and a DoubleClicked.
        getStateMachine().createTransition(releasedState, bothClicksState,
            new EventRecognizerCallback() {
                @Override
                public boolean isRecognized(Object sender, EventArgs eventArgs) {
                    return clickRecognizer.isRecognized(sender, eventArgs) && ClickHandlingMode.BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK.equals(getClickHandlingMode());
                }
            },
            transitionDelegate(this, fireSingleClickId));
        //
        // initial single click
        //
        State initialSingleState = getStateMachine().createState();
        // In INITIAL_SINGLE mode the first click fires at once, but the completing multi click
        // fires only DoubleClicked.
        getStateMachine().createTransition(releasedState, initialSingleState,
            new EventRecognizerCallback() {
                @Override
                public boolean isRecognized(Object sender, EventArgs eventArgs) {
                    return clickRecognizer.isRecognized(sender, eventArgs) && ClickHandlingMode.INITIAL_SINGLE_AND_DOUBLE_CLICK.equals(getClickHandlingMode());
                }
            },
            transitionDelegate(this, fireSingleClickId));
        //
        // predicate that recognizes a press that is not accepted
        //
        final IEventRecognizer invalidPressRecognizer = EventRecognizers.create(recognizerDelegate(this, invalidPressId));
        //
        // press
        //
        // after the sequence of single clicks is over, the next event can be a press that is
        // accepted
        //
        getStateMachine().createTransition(releasedState, pressedState, pressRecognizer, transitionDelegate(this, beginId));
        //
        // If the mouse moves out or is dragged, give up the multi click sequence...
        //
        getStateMachine().createTransition(releasedState, startState, Mouse2DEvents.MOUSE_MOVED_OR_DRAGGED);

        //
        // double click
        //
        getStateMachine().createTransition(bothClicksState, firstState,
            EventRecognizerExtensions.and(clickRecognizer, Mouse2DEvents.MOUSE_MULTI_CLICKED),
            transitionDelegate(this, fireSingleAndDoubleClickId));
        // the user could be clicking more than twice...
        getStateMachine().createTransition(bothClicksState, bothClicksState,
            EventRecognizerExtensions.and(clickRecognizer, Mouse2DEvents.MOUSE_CLICKED),
            transitionDelegate(this, fireSingleClickId));
        // if the mouse is dragged we just go back to the initial state
        getStateMachine().createTransition(bothClicksState, startState,
            Mouse2DEvents.MOUSE_DRAGGED, null);
        // A valid press during the sequence only resets the press location via begin and keeps the
        // state, so a later multi click is still recognized.
        getStateMachine().createTransition(bothClicksState, bothClicksState, pressRecognizer,
            transitionDelegate(this, beginId));
        // an invalid press ends the sequence
        getStateMachine().createTransition(bothClicksState, startState,
            invalidPressRecognizer, null);
        // the mode should be canceled
        getStateMachine().createTransition(bothClicksState, startState,
            getCancelEventRecognizer(),
            transitionDelegate(this, cancelId));
        // the mode should be stopped
        getStateMachine().createTransition(bothClicksState, startState,
            getStopEventRecognizer(), null);
        //
        // single and double
        //
        getStateMachine().createTransition(initialSingleState, firstState,
            EventRecognizerExtensions.and(clickRecognizer, Mouse2DEvents.MOUSE_MULTI_CLICKED),
            transitionDelegate(this, fireDoubleClickId));
        // the user could be clicking more than twice...
        getStateMachine().createTransition(initialSingleState, initialSingleState,
            EventRecognizerExtensions.and(clickRecognizer, Mouse2DEvents.MOUSE_CLICKED),
            transitionDelegate(this, fireSingleClickId));
        // if the mouse is dragged we just go back to the initial state
        getStateMachine().createTransition(initialSingleState, startState,
            Mouse2DEvents.MOUSE_DRAGGED, null);
        getStateMachine().createTransition(initialSingleState, initialSingleState,
            pressRecognizer, transitionDelegate(this, beginId));
        // an invalid press ends the sequence
        getStateMachine().createTransition(initialSingleState, startState,
            invalidPressRecognizer, null);
        // the mode should be canceled
        getStateMachine().createTransition(initialSingleState, startState,
            getCancelEventRecognizer(),
            transitionDelegate(this, cancelId));
        // the mode should be stopped
        getStateMachine().createTransition(initialSingleState, startState,
            getStopEventRecognizer(), null);
    }


    static final MethodId focusGainedId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#FocusGained(java.lang.Object,com.syvoto.util.EventArgs)");

    static EventRecognizerCallback.Delegate recognizerDelegate(final ClickInputMode owner, final MethodId methodId) {
        return new EventRecognizerCallback.Delegate(owner, methodId, new EventRecognizerCallback() {
            @Override
            public boolean isRecognized(Object sender, EventArgs eventArgs) {
                // The MethodId constants are compared by identity, so only the static instances
                // defined in this class are understood. Any other id throws
                // IllegalArgumentException.
                if (methodId == isValidPressId) {
                    return owner.isValidPress(sender, eventArgs);
                }

                if (methodId == isValidReleaseId) {
                    return owner.isValidRelease(sender, eventArgs);
                }

                if (methodId == isValidClickId) {
                    return owner.isValidClick(sender, eventArgs);
                }

                if (methodId == invalidPressId) {
                    return owner.isInvalidPress(sender, eventArgs);
                }

                if (methodId == movedFarAwayId) {
                    return owner.isBeyondDoubleClickDistance(sender, eventArgs);
                }

                if (methodId == focusGainedId) {
                    return owner.isFocusClickSwallowed(sender, eventArgs);
                }


                throw new IllegalArgumentException();
            }
        });
    }

    static TransitionDoneHandler.Delegate transitionDelegate(final ClickInputMode owner, final MethodId methodId) {
        return new TransitionDoneHandler.Delegate(owner, methodId, new TransitionDoneHandler() {
            @Override
            public void onTransitionDone(Transition transition) {
                // Every transition id used in initializeStateMachine must have a branch here. An
                // unmatched id throws when the transition completes.
                if (methodId == fireDoubleClickId) {
                    owner.fireDoubleClick(transition);
                    return;
                }

                if (methodId == fireSingleAndDoubleClickId) {
                    owner.fireClickAndDoubleClick(transition);
                    return;
                }

                if (methodId == fireSingleClickId) {
                    owner.fireClickAtPress(transition);
                    return;
                }

                if (methodId == fireDoubleClickOnlyId) {
                    owner.discardAndFireDoubleClick(transition);
                    return;
                }

                if (methodId == cancelDoubleClickId) {
                    owner.discardPendingClick(transition);
                    return;
                }

                if (methodId == endInvalidDoubleClickId) {
                    owner.fireAndRecordClick(transition);
                    return;
                }

                if (methodId == endDoubleClickId) {
                    owner.fireExpiredClick(transition);
                    return;
                }

                if (methodId == startDoubleClickTimerId) {
                    owner.startFirstClick(transition);
                    return;
                }

                if (methodId == beginId) {
                    owner.begin(transition);
                    return;
                }

                if (methodId == cancelId) {
                    owner.fireCanceled(transition);
                    return;
                }


                throw new IllegalArgumentException();
            }


        });
    }

    /**
     * Callback method when the mode has been canceled
     */
    private void fireCanceled(Transition transition) {
        onCanceled(createInputModeEventArgs());
    }

    static final MethodId movedFarAwayId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#MouseMovedFarAway(java.lang.Object,com.syvoto.util.EventArgs)");

    /**
     * Checks if the mouse has been moved beyond the double click distance.
     */
    private boolean isBeyondDoubleClickDistance(Object sender, EventArgs eventArgs) {
        if (!(eventArgs instanceof Mouse2DEvent)) {
            return false;
        }

        Mouse2DEvent ce = (Mouse2DEvent) eventArgs;
        // The offset from the press point is multiplied by the canvas zoom, so it is measured in
        // view units before being compared with the double click size. For example, at zoom 2 a
        // move of 6 world units counts as 12 and exceeds a width of 10. Without a canvas the zoom
        // is taken as 1.
        PointD delta = PointD.times(PointD.subtract(ce.getLocation(), pressLocation), getCanvas() != null ? getCanvas().getZoom() : 1);
        // Without a canvas a 10 by 10 area is used. The size is copied so the comparison below
        // never works on the canvas' own instance.
        SizeD doubleClickSize = (getCanvas() != null ? getCanvas().getDoubleClickSize() : new SizeD(10,10)).clone();
        // The test is per axis, not Euclidean: exceeding either the width or the height on its own
        // is enough to count as moved away.
        return Math.abs(delta.x) > doubleClickSize.width || Math.abs(delta.y) > doubleClickSize.height;
    }

    /**
     * Callback method to start the first click.
     */
    private void startFirstClick(Transition transition) {
        // Starting a new first click discards any older record, so at most the newly recorded
        // click is pending.
        pendingClicks.clear();
        recordPendingClick(transition);
    }

    /**
     * Records the current click.
     */
    private void recordPendingClick(Transition transition) {
        // clickLocation is bound to the press location so getClickPoint returns it. The record
        // keeps its own copy of the point, because pressLocation is mutated by the next begin.
        clickLocation = pressLocation;
        ClickRecord cr = new ClickRecord();
        cr.lastMouseEvent = getLastMouse2DEvent();
        cr.clickPoint = getClickPoint();
        // New records go in at index 0. All readers use index 0 as the current pending click.
        pendingClicks.add(0, cr);
        // The double click timer is restarted with the canvas double click time, or 500 ms without
        // a canvas. When it elapses, fireExpiredClick fires the pending click.
        createStartTimerTransition(
            getCanvas() != null ? TimeSpan.fromMilliseconds(getCanvas().getDoubleClickTime().toMillis()) :
                TimeSpan.fromMilliseconds(500), doubleClickTimerId)
            .onTransitionDone(transition);
    }


    private final ArrayList<ClickRecord> pendingClicks = new ArrayList<>();

    /**
     * Fires the pending click.
     */
    private void fireExpiredClick(Transition transition) {
        // The timer is stopped first so an elapse cannot fire the same click a second time.
        createStopTimerTransition(doubleClickTimerId).onTransitionDone(transition);
        if (0 < pendingClicks.size()) {
            ClickRecord cr = pendingClicks.get(0);
            // The click point is cloned before it is passed on, so listeners never change the
            // stored record.
            fireClicked(cr.clickPoint.clone(), cr.lastMouseEvent);
            pendingClicks.remove(0);
        }
    }

    /**
     * Fires the pending click and records a new one.
     */
    private void fireAndRecordClick(Transition transition) {
        createStopTimerTransition(doubleClickTimerId).onTransitionDone(transition);
        if (0 < pendingClicks.size()) {
            ClickRecord cr = pendingClicks.get(0);
            fireClicked(cr.clickPoint.clone(), cr.lastMouseEvent);
            pendingClicks.remove(0);
        }

        recordPendingClick(transition);
    }

    /**
     * Discards the pending click.
     */
    private void discardPendingClick(Transition transition) {
        // The removal is guarded because the list may already be empty, for instance after begin
        // cleared it.
        if (0 < pendingClicks.size()) {
            pendingClicks.remove(0);
        }
        fireCanceled(transition);
    }

    /**
     * Installs listeners needed for this mode.
     */
    @Override
    protected void installListeners() {
        super.installListeners();
        focusListener = focusChangeListener(this, canvasEnterId);
        getCanvas().focusedProperty().addListener(focusListener);
    }

    static final MethodId canvasEnterId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#Canvas_OnEnter(java.lang.Object,com.syvoto.util.EventArgs)System.EventArgs");

    static ChangeListener<Boolean> focusChangeListener(final ClickInputMode owner, final MethodId methodId) {
        return new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (methodId == canvasEnterId) {
                    if (newValue) {
                        owner.runIfKeyboardFocused(owner.getCanvas());
                    }
                    return;
                }

                throw new IllegalArgumentException();
            }
        };
    }

    private void runIfKeyboardFocused(Object sender) {
        // check if the canvas has keyboard focus
        if (getCanvas() != null && isKeyboardFocusWithin(getCanvas())) {
            // The state machine is run with the shared emptyArgs instance. isFocusClickSwallowed
            // tells this synthetic event apart from real input by that identity.
            super.run(sender, emptyArgs);
        }
    }

    @Override
    protected void uninstallListeners() {
        getCanvas().focusedProperty().removeListener(focusListener);
        super.uninstallListeners();
    }

    private final static EventArgs emptyArgs = EventArgs.EMPTY;
    private boolean focusClickSwallowingEnabled;

    /**
     * This predicate determines whether the current recognized event is a canvas focus gain event
     * under which circumstances we want to ignore the event.
     */
    private boolean isFocusClickSwallowed(Object sender, EventArgs eventArgs) {
        // A focus gain counts only when swallowing is enabled and the event came from
        // runIfKeyboardFocused. That path passes the canvas as sender and exactly the shared
        // emptyArgs instance, which is checked by identity.
        return isFocusClickSwallowingEnabled() && sender == getCanvas() && eventArgs == emptyArgs;
    }

    /**
     * Gets whether focus gaining mouse click should be ignored.
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final boolean isFocusClickSwallowingEnabled() {
        return focusClickSwallowingEnabled;
    }

    /**
     * Sets whether focus gaining mouse click should be ignored.
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final void setFocusClickSwallowingEnabled(boolean value) {
        // Disabling swallowing resets the machine so it does not stay in the focus wait state.
        // Enabling it takes effect at the next focus gain.
        focusClickSwallowingEnabled = value;
        if (!value) {
            resetMachine();
        }
    }

    static final MethodId fireSingleClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#FireSingleClick(com.syvoto.yfiles.support.Transition)");
    static final MethodId fireDoubleClickOnlyId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#FireDoubleClickOnly(com.syvoto.yfiles.support.Transition)");
    static final MethodId fireSingleAndDoubleClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#FireSingleAndDoubleClick(com.syvoto.yfiles.support.Transition)");
    static final MethodId fireDoubleClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#FireDoubleClick(com.syvoto.yfiles.support.Transition)");
    static final MethodId cancelDoubleClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#CancelDoubleClick(com.syvoto.yfiles.support.Transition)");
    static final MethodId endInvalidDoubleClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#EndInvalidDoubleClick(com.syvoto.yfiles.support.Transition)");
    static final MethodId endDoubleClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#EndDoubleClick(com.syvoto.yfiles.support.Transition)");
    static final MethodId startDoubleClickTimerId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#StartDoubleClickTimer(com.syvoto.yfiles.support.Transition)");
    static final MethodId beginId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#Begin(com.syvoto.yfiles.support.Transition)");
    static final MethodId cancelId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#Cancel(com.syvoto.yfiles.support.Transition)");

    /**
     * Creates the recognizer for click events.
     */
    protected IEventRecognizer createClickRecognizer() {
        return EventRecognizers.create(recognizerDelegate(this, isValidClickId));
    }

    static final MethodId isValidClickId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#IsValidClick(java.lang.Object,com.syvoto.util.EventArgs)");

    /**
     * Determines if a click event occurred.
     * This returns true if a mouse clicked event occurred.
     */
    protected boolean isValidClick(Object sender, EventArgs eventArgs) {
        // requireSameButtons is never assigned in this class, so it stays false and the
        // isMouseEventMatching branch is the one used.
        if (requireSameButtons) {
            return new Mouse2DEvents.MouseClickRecognizer(getActiveButtons()).isRecognized(sender, eventArgs);
        }
        return isMouseEventMatching(eventArgs, Mouse2DEvent.CLICKED, getActiveButtons());
    }

    private boolean requireSameButtons;

    /**
     * Creates a recognizer for click events that are valid within a pending click.
     * If a pending click exists this recognizer will return true if the next click is valid within that
     * pending click so it will return true for click events using the same buttons that caused the
     * pending click. If no pending click exists it will return true for click events that use the
     * current set of active buttons.
     *
     * @see ClickInputMode#createClickRecognizer
     */
    private IEventRecognizer createPendingClickRecognizer() {
        return EventRecognizers.create(new EventRecognizerCallback() {
            @Override
            public boolean isRecognized(Object sender, EventArgs eventArgs) {
                if (pendingClicks.size() > 0) {
                    if (requireSameButtons) {
                        // Only clicks with the buttons that produced the pending click complete
                        // the double click.
                        return new Mouse2DEvents.MouseClickRecognizer(pendingClicks.get(0).lastMouseEvent.getChangedButtons()).isRecognized(sender, eventArgs);
                    } else {
                        return isMouseEventMatching(eventArgs, Mouse2DEvent.CLICKED,
                            pendingClicks.get(0).lastMouseEvent.getChangedButtons());
                    }
                } else {
                    return isMouseEventMatching(eventArgs, Mouse2DEvent.CLICKED, getActiveButtons());
                }
            }
        });
    }

    /**
     * Creates a recognizer for click events with other buttons than those of the pending click.
     * If no pending click exists this recognizer returns false.
     */
    private IEventRecognizer createPendingReleaseRecognizer() {
        return EventRecognizers.create(new EventRecognizerCallback() {
            @Override
            public boolean isRecognized(Object sender, EventArgs eventArgs) {
                if (pendingClicks.size() > 0) {
                    if (requireSameButtons) {
                        // inverse selects every button except those of the pending click. This
                        // makes it the complement of the pending click recognizer.
                        return new Mouse2DEvents.MouseClickRecognizer(pendingClicks.get(0).lastMouseEvent.getChangedButtons().inverse()).isRecognized(sender, eventArgs);
                    } else {
                        return isMouseEventMatching(eventArgs, Mouse2DEvent.CLICKED,
                            pendingClicks.get(0).lastMouseEvent.getChangedButtons().inverse());
                    }
                } else {
                    // With no pending click there is nothing to flush, so other button clicks are
                    // never matched.
                    return false;
                }
            }
        });
    }

    /**
     * Creates the recognizer for release events.
     */
    protected IEventRecognizer createReleaseRecognizer() {
        return EventRecognizers.create(recognizerDelegate(this, isValidReleaseId));
    }

    static final MethodId isValidReleaseId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#IsValidRelease(java.lang.Object,com.syvoto.util.EventArgs)");
    /**
     * Determines whether the release event is allowed in the current state.
     *
     */
    protected boolean isValidRelease(Object sender, EventArgs eventArgs) {
        return isMouseEventMatching(eventArgs, Mouse2DEvent.RELEASED, getActiveButtons());
    }

    /**
     * Creates the recognizer for press events.
     */
    protected IEventRecognizer createPressRecognizer() {
        return EventRecognizers.create(recognizerDelegate(this, isValidPressId));
    }

    static final MethodId isValidPressId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#IsValidPress(java.lang.Object,com.syvoto.util.EventArgs)");

    /**
     * Determines whether the press event is allowed in the current state.
     * This implementation returns true if a mouse pressed event occurred and
     * the click location is inside the region defined by the {@link ClickInputMode#getValidClickHitTestable() ValidClickHitTestable}.
     */
    protected boolean isValidPress(Object sender, EventArgs eventArgs) {
        // A null hit testable accepts every location. Otherwise the press must hit it, or no click
        // sequence starts.
        return isMouseEventMatching(eventArgs, Mouse2DEvent.PRESSED, getActiveButtons())
            && (validClickHitTestable == null ||
            validClickHitTestable.isHit(getLastEventLocation(), getCanvasContext()));
    }

    static final MethodId invalidPressId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#IsInvalidPress(java.lang.Object,com.syvoto.util.EventArgs)");

    /**
     * Determines whether a press event occurred that is not considered valid in the current state.
     * This implementation returns true if a mouse pressed event occurred and
     * the click location is not inside the region defined by the {@link ClickInputMode#getValidClickHitTestable() ValidClickHitTestable}.
     */
    protected boolean isInvalidPress(Object sender, EventArgs eventArgs) {
        // This is the complement of the hit test in isValidPress: with a null hit testable no
        // press is ever invalid.
        return isMouseEventMatching(eventArgs, Mouse2DEvent.PRESSED, getActiveButtons())
            && validClickHitTestable != null &&
            !validClickHitTestable.isHit(getLastMouse2DEvent().getLocation(), getCanvasContext());
    }

    /**
     * Callback method that prepares the action when the user started pressing a mouse button.
     * By default, this stores the press location.
     */
    protected void begin(Transition transition) {
        // begin clears the previous click location, pending clicks and modifiers, so getClickPoint
        // returns the origin until a click fires.
        clickLocation = null;
        pendingClicks.clear();
        modifiers = ModifierKeys.NONE;
        // The point is copied into the final pressLocation instance rather than replacing it. Any
        // field that aliases pressLocation therefore sees the new value.
        pressLocation.set(getLastEventLocation());
    }

    /**
     * Gets the logical location where the press recognized for the current click occurred.
     */
    public final PointD getClickPoint() {
        // A copy is returned, so callers cannot move the stored location. With no click yet the
        // origin is returned.
        return (clickLocation != null ? PointExtensions.toPointD(clickLocation) : PointD.getOrigin()).clone();
    }

    /**
     * Callback method to end the recognition on a press event.
     * By default this fires a click event to the clients.
     */
    protected void end(Transition transition) {
        // Stopping the double click timer keeps a pending elapse from firing another click after
        // this one.
        createStopTimerTransition(doubleClickTimerId).onTransitionDone(transition);
        fireClickAtPress(transition);
    }

    /**
     * Fires a {@link ClickInputMode#addClickedListener(EventHandler) Clicked} event, using the press location.
     */
    private void fireClickAtPress(Transition transition) {
        clickLocation = pressLocation;
        fireClicked(getClickPoint(),
            getLastMouse2DEvent());
    }

    private void fireClicked(PointD p, Mouse2DEvent lastMouseEvent) {
        modifiers = lastMouseEvent.getModifierState();
        // The mutex is requested and released at once, only when available. Other modes holding it
        // are interrupted, yet this mode does not keep it.
        if (mutexOnClickEnabled) {
            if (canRequestMutex()) {
                requestMutex();
                releaseMutex();
            }
        }
        // Single click events always report a click count of 1.
        onClicked(new ClickEventArgs(
            SimpleInputModeContext.create(this),
            p,
            modifiers,
            lastMouseEvent.getChangedButtons(),
            1));
    }

    /**
     * The modifiers are captured before end runs, and end then fires Clicked. fireDoubleClick
     * reads them again, so both events carry the same modifier state.
     */
    private void fireClickAndDoubleClick(Transition transition) {
        clickLocation = pressLocation;
        modifiers = getLastMouse2DEvent().getModifierState();
        end(transition);
        fireDoubleClick(transition);
    }

    private void discardAndFireDoubleClick(Transition transition) {
        // The pending first click is discarded, not fired, so in DOUBLE_CLICK_ONLY mode a double
        // click produces no Clicked event.
        if (pendingClicks.size() > 0) {
            pendingClicks.remove(0);
        }
        fireDoubleClick(transition);
    }

    /**
     * Fires a {@link ClickInputMode#addDoubleClickedListener(EventHandler) DoubleClicked} event, using the press location.
     */
    private void fireDoubleClick(Transition transition) {
        clickLocation = pressLocation;
        modifiers = getLastMouse2DEvent().getModifierState();
        if (mutexOnClickEnabled) {
            if (canRequestMutex()) {
                requestMutex();
                releaseMutex();
            }
        }
        // The count 2 is also reported for a multi click of more than two clicks.
        onDoubleClicked(new ClickEventArgs(
            SimpleInputModeContext.create(this),
            getClickPoint(),
            modifiers,
            getLastMouse2DEvent().getChangedButtons(),
            2));
    }

    public final ModifierKeys getModifierState() {
        return modifiers;
    }

    /**
     * Raises the {@link ClickInputMode#addClickedListener(EventHandler) Clicked} event, followed by
     * {@link ClickInputMode#onLeftClicked(ClickEventArgs) LeftClicked} or
     * {@link ClickInputMode#onRightClicked(ClickEventArgs) RightClicked} depending on the buttons.
     * Listeners are invoked in reverse order until the event is handled.
     */
    protected void onClicked(ClickEventArgs evt) {
        if (clickedDelegate != null) {
            AbstractDelegate[] invocationList = clickedDelegate.getInvocationList();
            // The listeners are walked from the last added to the first. The loop stops as soon as
            // one marks the event handled.
            for (int i = invocationList.length - 1; i >= 0; i--) {
                EventHandler<ClickEventArgs> h = (EventHandler<ClickEventArgs>) invocationList[i];
                if (evt.isHandled()) {
                    return;
                }
                h.onEvent(this, evt);
            }
        }
        // Left takes precedence: if the left button is among the changed buttons, the right
        // specific event is not raised. The specific event runs even if a general listener handled
        // the event, but its own loop returns immediately then.
        if (MouseButtons.LEFT.equals(evt.getMouseButtons().and(MouseButtons.LEFT))) {
            onLeftClicked(evt);
            return;
        }
        if (MouseButtons.RIGHT.equals(evt.getMouseButtons().and(MouseButtons.RIGHT))) {
            onRightClicked(evt);
        }
    }

    /**
     * Raises the {@link ClickInputMode#addLeftClickedListener(EventHandler)  LeftClicked} event.
     * Listeners are invoked in reverse order until the event is handled.
     */
    protected void onLeftClicked(ClickEventArgs evt) {
        if (leftClickedDelegate != null) {
            AbstractDelegate[] invocationList = leftClickedDelegate.getInvocationList();
            for (int i = invocationList.length - 1; i >= 0; i--) {
                EventHandler<ClickEventArgs> h = (EventHandler<ClickEventArgs>) invocationList[i];
                if (evt.isHandled()) {
                    return;
                }
                h.onEvent(this, evt);
            }
        }
    }

    /**
     * Raises the {@link ClickInputMode#addRightClickedListener(EventHandler) RightClicked}.
     * Listeners are invoked in reverse order until the event is handled.
     */
    protected void onRightClicked(ClickEventArgs evt) {
        if (rightClickedDelegate != null) {
            AbstractDelegate[] invocationList = rightClickedDelegate.getInvocationList();
            for (int i = invocationList.length - 1; i >= 0; i--) {
                EventHandler<ClickEventArgs> h = (EventHandler<ClickEventArgs>) invocationList[i];
                if (evt.isHandled()) {
                    return;
                }
                h.onEvent(this, evt);
            }
        }
    }

    /**
     * Raises the {@link ClickInputMode#addDoubleClickedListener(EventHandler) DoubleClicked} event, followed by
     * {@link ClickInputMode#addLeftDoubleClickedListener(EventHandler) LeftDoubleClicked} or
     * {@link ClickInputMode#addRightDoubleClickedListener(EventHandler) RightDoubleClicked} depending on the buttons.
     * Listeners are invoked in reverse order until the event is handled.
     */
    protected void onDoubleClicked(ClickEventArgs evt) {
        if (doubleClickedDelegate != null) {
            AbstractDelegate[] invocationList = doubleClickedDelegate.getInvocationList();
            for (int i = invocationList.length - 1; i >= 0; i--) {
                EventHandler<ClickEventArgs> h = (EventHandler<ClickEventArgs>) invocationList[i];
                if (evt.isHandled()) {
                    return;
                }
                h.onEvent(this, evt);
            }
        }
        if (MouseButtons.LEFT.equals(evt.getMouseButtons().and(MouseButtons.LEFT))) {
            onLeftDoubleClicked(evt);
            return;
        }
        if (MouseButtons.RIGHT.equals(evt.getMouseButtons().and(MouseButtons.RIGHT))) {

            onRightDoubleClicked(evt);
        }
    }

    /**
     * Raises the {@link ClickInputMode#addLeftDoubleClickedListener(EventHandler) LeftDoubleClicked} event.
     * Listeners are invoked in reverse order until the event is handled.
     */
    protected void onLeftDoubleClicked(ClickEventArgs evt) {
        if (leftDoubleClickedDelegate != null) {
            AbstractDelegate[] invocationList = leftDoubleClickedDelegate.getInvocationList();
            for (int i = invocationList.length - 1; i >= 0; i--) {
                EventHandler<ClickEventArgs> h = (EventHandler<ClickEventArgs>) invocationList[i];
                if (evt.isHandled()) {
                    return;
                }
                h.onEvent(this, evt);
            }
        }
    }

    /**
     * Raises the {@link ClickInputMode#addRightDoubleClickedListener(EventHandler) RightDoubleClicked} event.
     * Listeners are invoked in reverse order until the event is handled.
     */
    protected void onRightDoubleClicked(ClickEventArgs evt) {
        if (rightDoubleClickedDelegate != null) {
            AbstractDelegate[] invocationList = rightDoubleClickedDelegate.getInvocationList();
            for (int i = invocationList.length - 1; i >= 0; i--) {
                EventHandler<ClickEventArgs> h = (EventHandler<ClickEventArgs>) invocationList[i];
                if (evt.isHandled()) {
                    return;
                }
                h.onEvent(this, evt);
            }
        }
    }

    private static boolean isMouseEventMatching(EventArgs eventArgs, EventType eventType, MouseButtons mouseButtons) {
        Mouse2DEvent me = eventArgs instanceof Mouse2DEvent ? (Mouse2DEvent) eventArgs : null;
        // At least one of the requested buttons must have changed. The NONE test depends on the
        // value of MouseButtons.NONE, which is not defined in this class.
        return me != null && me.getEventType().equals(eventType) &&
            ((me.getChangedButtons().and(mouseButtons).value() != 0)
                && me.getChangedButtons().and(MouseButtons.NONE).value() == 0);
    }

    /**
     * A click that is held back while waiting for a possible double click. It stores the
     * triggering mouse event and a copy of the click point.
     */
    private static final class ClickRecord extends AbstractStruct<ClickRecord> {
        public Mouse2DEvent lastMouseEvent;
        public PointD clickPoint = new PointD();


        public ClickRecord() {
        }

        @Override
        public ClickRecord clone() {
            ClickRecord o = super.clone();
            // The point is deep copied so a cloned record does not share mutable state with its
            // source.
            o.clickPoint = clickPoint.clone();
            return o;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ClickRecord)) {
                return false;
            }
            ClickRecord other = (ClickRecord) obj;
            // Two records are equal when both the mouse event and the click point are equal. A
            // null event matches only a null event.
            return (lastMouseEvent == other.lastMouseEvent || (lastMouseEvent != null && lastMouseEvent.equals(other.lastMouseEvent))) &&
                (clickPoint == other.clickPoint || clickPoint.equals(other.clickPoint));

        }

        @Override
        public int hashCode() {
            return (lastMouseEvent != null ? lastMouseEvent.hashCode() : 0) * 31 + clickPoint.hashCode();
        }
    }
}
