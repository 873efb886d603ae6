/*
 * Recognizes tap and double-tap gestures on a canvas by adding touch transitions to the state
 * machine inherited from StateMachineInputMode, and raises tapped and double-tapped events to
 * registered listeners. initializeStateMachine adds states for press, release, waiting for a
 * second tap, and the follow-up states of each TapHandlingMode. Its transitions call back into
 * this class through MethodId keys, which recognizerCallback and transitionHandler dispatch. begin
 * records the press location, and the fire methods point tapPoint at it before raising events.
 * installListeners also watches canvas focus, so that when focus-tap swallowing is enabled, input
 * right after a focus gain is held in a short timed state.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.util.TimeSpan;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.support.State;
import com.syvoto.yfiles.support.StateMachine;
import com.syvoto.yfiles.support.Transition;
import com.syvoto.yfiles.support.TransitionDoneHandler;
import com.syvoto.yfiles.system.PointExtensions;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * An {@link IInputMode} implementation for the Tap and Double-Tap gesture.
 * <p>
 * It does not always fire eagerly but may need to wait a small amount of time after the first tap
 * to detect whether it should fire a single tap event or a double tap event, depending on the
 * {@link #getTapHandlingMode() tap handling mode}.
 * </p>
 * 
 * @see TapEventArgs
 */
public class TapInputMode extends StateMachineInputMode
{
  /**
   * Mutable location of the latest primary press, overwritten in place by begin. tapPoint is
   * pointed at this same object when a tap fires, and isTouchMovedFarAway measures distances from
   * it.
   */
  private final Point pressLocation;
  /**
   * Null after each press until a fire method sets it; getTapPoint reports the origin while it is
   * null.
   */
  private IPoint tapPoint;
  /**
   * Press filter: a null value makes isValidPress accept every primary press and isInvalidPress
   * reject none.
   */
  private IHitTestable validTapHitTestable = HitTestable.ALWAYS;
  private boolean requestingMutexOnTapEnabled = true;
  /**
   * Kept so that uninstallListeners can remove the exact listener instance that installListeners
   * added.
   */
  private ChangeListener<Boolean> focusListener;
  /**
   * Combined delegates for each event; each stays null while it has no listener, and onTapped and
   * onDoubleTapped check for that.
   */
  private EventHandler.Delegate<TapEventArgs> tappedDelegate;
  private EventHandler.Delegate<TapEventArgs> doubleTappedDelegate;
  private TapHandlingMode tapHandlingMode = TapHandlingMode.BOTH_SINGLE_TAPS_AND_DOUBLE_TAP;
  /**
   * Timer id for the double-tap wait. The focus-swallowing window uses timer id 1, so starting or
   * stopping this timer leaves that one alone.
   */
  private static final int doubleTapTimerId = 2;
  /**
   * Identity keys: recognizerCallback and transitionHandler compare these with == to choose which
   * method of this class to run.
   */
  static final MethodId focusGainedMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#FocusGained(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId cancelMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#Cancel(com.syvoto.yfiles.support.Transition)");
  static final MethodId beginMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#Begin(com.syvoto.yfiles.support.Transition)");
  static final MethodId startTimerMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#StartTimer(com.syvoto.yfiles.support.Transition)");
  static final MethodId endMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#End(com.syvoto.yfiles.support.Transition)");
  static final MethodId touchMovedFarAwayMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#TouchPointerMovedFarAway(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId fireDoubleTapMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#FireDoubleTap(com.syvoto.yfiles.support.Transition)");
  static final MethodId fireSingleTapMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#FireSingleTap(com.syvoto.yfiles.support.Transition)");
  static final MethodId invalidPressMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#IsInvalidPress(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId fireSingleAndDoubleTapMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#FireSingleAndDoubleTap(com.syvoto.yfiles.support.Transition)");

  /**
   * Initializes a new instance of the {@link TapInputMode} class.
   */
  public TapInputMode()
  {
    // Starts at the origin; begin overwrites it on every press.
    pressLocation = new Point(0.0, 0.0);
  }

  /**
   * Occurs when a tap occurred.
   */
  public final void addTappedListener(EventHandler<TapEventArgs> value)
  {
    tappedDelegate = AbstractDelegate.combine(tappedDelegate, EventHandler.Delegate.create(value));
  }

  /**
   * Occurs when a tap occurred.
   */
  public final void removeTappedListener(EventHandler<TapEventArgs> value)
  {
    tappedDelegate = AbstractDelegate.remove(tappedDelegate, EventHandler.Delegate.create(value));
  }

  /**
   * Occurs when a double tap occurred.
   */
  public final void addDoubleTappedListener(EventHandler<TapEventArgs> value)
  {
    doubleTappedDelegate = AbstractDelegate.combine(doubleTappedDelegate, EventHandler.Delegate.create(value));
  }

  /**
   * Occurs when a double tap occurred.
   */
  public final void removeDoubleTappedListener(EventHandler<TapEventArgs> value)
  {
    doubleTappedDelegate = AbstractDelegate.remove(doubleTappedDelegate, EventHandler.Delegate.create(value));
  }

  /**
   * Gets the tap handling mode to indicate which tap events should be handled by this mode.
   * 
   * @return the tap handling mode, {@link TapHandlingMode#BOTH_SINGLE_TAPS_AND_DOUBLE_TAP} by default.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TapHandlingMode.class,
          stringValue = "BOTH_SINGLE_TAPS_AND_DOUBLE_TAP")
  public final TapHandlingMode getTapHandlingMode()
  {
    return tapHandlingMode;
  }

  /**
   * @see #getTapHandlingMode()
   * @param value the tap handling mode.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TapHandlingMode.class,
          stringValue = "BOTH_SINGLE_TAPS_AND_DOUBLE_TAP")
  public final void setTapHandlingMode(TapHandlingMode value)
  {
    // Resetting drops any gesture in progress, so a half-recognized sequence is not finished under
    // the new mode's rules. Setting an equal mode does nothing and keeps the current gesture.
    if (!tapHandlingMode.equals(value)) {
      tapHandlingMode = value;
      resetMachine();
    }
  }

  /**
   * Gets the hit tester that determines the areas where this input mode listens for touch input
   * events.
   */
  public final IHitTestable getValidTapHitTestable()
  {
    return validTapHitTestable;
  }

  /**
   * Sets the hit tester that determines the areas where this input mode listens for touch input
   * events.
   */
  public final void setValidTapHitTestable(IHitTestable value)
  {
    validTapHitTestable = value;
  }

  /**
   * Gets whether a request mutex is automatically done when a tap was recognized and before it is
   * reported.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isRequestingMutexOnTapEnabled()
  {
    return requestingMutexOnTapEnabled;
  }

  /**
   * Controls whether fireSingleTap and fireDoubleTap briefly request and release the mutex before
   * raising their events. The request is also skipped whenever canRequestMutex returns false.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setRequestingMutexOnTapEnabled(boolean value)
  {
    requestingMutexOnTapEnabled = value;
  }

  /**
   * Extends the base machine with tap states. A valid press leads to state4 and a release to
   * state5. A tap then branches by mode: DOUBLE_TAP_ONLY waits in state6 for a second tap, while
   * the other two modes report a single tap at once and go to state8 or state9. A primary touch
   * move sends most of these states back to the start state.
   */
  @Override
  protected void initializeStateMachine(StateMachine stateMachine, State state0, State state1, State state2, State state3)
  {
    // The base transitions are set up first; the transitions below reuse the start state, state0
    // and state1 passed in here.
    super.initializeStateMachine(stateMachine, state0, state1, state2, state3);
    State state4 = getStateMachine().createState();
    State state5 = getStateMachine().createState();
    State state6 = getStateMachine().createState();
    IEventRecognizer press = createPressRecognizer();
    IEventRecognizer release = createReleaseRecognizer();
    IEventRecognizer tap = createTapRecognizer();
    State state7 = getStateMachine().createState();

    // after the canvas gained focus, ignore input until the timer elapses or the touch moves
    getStateMachine().createTransition(getStateMachine().getStartState(), state7,
                                       recognizerCallback(TapInputMode.this, focusGainedMethod), createStartTimerTransition(TimeSpan.fromMilliseconds(100), 1));
    // Timer id 1 matches the timer started by the focus transition above, so only that 100 ms
    // window ends here.
    getStateMachine().createTransition(state7, getStateMachine().getStartState(), createTimerElapsedEventRecognizer(1), null /* ignore event */);
    getStateMachine().createTransition(state7, getStateMachine().getStartState(), Touch2DEvents.TOUCH_MOVED_PRIMARY);
    // Cancel during the focus window goes to state1 and raises the canceled event through
    // handleCancel.
    getStateMachine().createTransition(state7, state1, getCancelEventRecognizer(), transitionHandler(TapInputMode.this, cancelMethod));

    // begin clears tapPoint and records the press location, which the later distance checks and
    // fired events use.
    getStateMachine().createTransition(getStateMachine().getStartState(), state4, press, transitionHandler(TapInputMode.this, beginMethod));

    getStateMachine().createTransition(state4, state5, release);
    // A second press before release restarts the gesture from the new location.
    getStateMachine().createTransition(state4, state4, press, transitionHandler(TapInputMode.this, beginMethod));
    // Moving the primary touch between press and release abandons the gesture and raises no event.
    getStateMachine().createTransition(state4, getStateMachine().getStartState(), Touch2DEvents.TOUCH_MOVED_PRIMARY);


    // state5 is reached after a valid release. The three tap branches below share the tap
    // recognizer and differ only in the required mode, so at most one of them matches for any
    // mode.
    getStateMachine().createTransition(state5, state6, new EventRecognizerCallback()
    {
      @Override
      public boolean isRecognized(Object sender, EventArgs args)
      {
        // The mode is read when the event arrives, not when the machine is built, so a mode change
        // applies together with the reset in setTapHandlingMode.
        return tap.isRecognized(sender, args) && TapHandlingMode.DOUBLE_TAP_ONLY.equals(getTapHandlingMode());
      }
    }, transitionHandler(TapInputMode.this, startTimerMethod));
    // When the double-tap wait runs out with no second tap, end stops the timer and reports the
    // first tap as a single tap.
    getStateMachine().createTransition(state6, getStateMachine().getStartState(), createTimerElapsedEventRecognizer(2),
                                       transitionHandler(TapInputMode.this, endMethod));

    // A move, a move beyond the double-tap size, and stop all end the wait the same way, reporting
    // the pending single tap.
    getStateMachine().createTransition(state6, getStateMachine().getStartState(), Touch2DEvents.TOUCH_MOVED_PRIMARY, transitionHandler(TapInputMode.this, endMethod));
    getStateMachine().createTransition(state6, getStateMachine().getStartState(),
                                       recognizerCallback(TapInputMode.this, touchMovedFarAwayMethod), transitionHandler(TapInputMode.this, endMethod));
    getStateMachine().createTransition(state6, getStateMachine().getStartState(), getStopEventRecognizer(), transitionHandler(TapInputMode.this, endMethod));
    // Cancel during the wait goes to state1 and does not report the pending tap.
    getStateMachine().createTransition(state6, state1, getCancelEventRecognizer(), transitionHandler(TapInputMode.this, cancelMethod));
    // A second tap within the wait reports only a double tap; in this mode the first tap is never
    // reported on its own.
    getStateMachine().createTransition(state6, getStateMachine().getStartState(), tap, transitionHandler(TapInputMode.this, fireDoubleTapMethod));

    State state8 = getStateMachine().createState();
    // In BOTH_SINGLE_TAPS_AND_DOUBLE_TAP mode the first tap is reported at once, and the machine
    // stays in state8 to watch for follow-up taps.
    getStateMachine().createTransition(state5, state8, new EventRecognizerCallback()
    {
      @Override
      public boolean isRecognized(Object sender, EventArgs args)
      {
        return tap.isRecognized(sender, args) && TapHandlingMode.BOTH_SINGLE_TAPS_AND_DOUBLE_TAP.equals(getTapHandlingMode());
      }
    }, transitionHandler(TapInputMode.this, fireSingleTapMethod));

    State state9 = getStateMachine().createState();
    // INITIAL_SINGLE_AND_DOUBLE_TAP also reports the first tap at once, but goes to state9, whose
    // transitions differ from state8 as noted below.
    getStateMachine().createTransition(state5, state9, new EventRecognizerCallback()
    {
      @Override
      public boolean isRecognized(Object sender, EventArgs args)
      {
        return tap.isRecognized(sender, args) && TapHandlingMode.INITIAL_SINGLE_AND_DOUBLE_TAP.equals(getTapHandlingMode());
      }
    }, transitionHandler(TapInputMode.this, fireSingleTapMethod));

    // Shared by state8 and state9: matches a primary down event outside the valid hit area.
    IEventRecognizer invalidPressRecognizer = EventRecognizers.create(recognizerCallback(this, invalidPressMethod));
    // A new press after a release that was not a tap starts over in state4.
    getStateMachine().createTransition(state5, state4, press, transitionHandler(TapInputMode.this, beginMethod));
    getStateMachine().createTransition(state5, getStateMachine().getStartState(), Touch2DEvents.TOUCH_MOVED_PRIMARY);

    // A tap that the touch events mark as a multi tap goes through end, which stops timer 2 and
    // reports a single tap, then reports a double tap and moves to state0.
    getStateMachine().createTransition(state8, state0, EventRecognizerExtensions.and(tap, Touch2DEvents.TOUCH_MULTI_TAPPED_PRIMARY),
                                       transitionHandler(TapInputMode.this, fireSingleAndDoubleTapMethod));
    // A plain further tap reports another single tap and stays in state8, so a series of separate
    // taps keeps reporting.
    getStateMachine().createTransition(state8, state8, EventRecognizerExtensions.and(tap, Touch2DEvents.TOUCH_TAPPED_PRIMARY),
                                       transitionHandler(TapInputMode.this, fireSingleTapMethod));
    getStateMachine().createTransition(state8, getStateMachine().getStartState(), Touch2DEvents.TOUCH_MOVED_PRIMARY, null);
    // A press here only refreshes the press location; the tap transitions above decide what is
    // reported.
    getStateMachine().createTransition(state8, state8, press, transitionHandler(TapInputMode.this, beginMethod));
    // A press outside the valid area leaves state8 for state0 and reports nothing.
    getStateMachine().createTransition(state8, state0, invalidPressRecognizer, null /* ignore event */);
    // Unlike state6, cancel here returns to the start state after raising the canceled event.
    getStateMachine().createTransition(state8, getStateMachine().getStartState(), getCancelEventRecognizer(), transitionHandler(TapInputMode.this, cancelMethod));
    getStateMachine().createTransition(state8, getStateMachine().getStartState(), getStopEventRecognizer(), null);

    // Unlike state8, a multi tap here reports only the double tap, with no extra single tap.
    getStateMachine().createTransition(state9, state0, EventRecognizerExtensions.and(tap, Touch2DEvents.TOUCH_MULTI_TAPPED_PRIMARY),
                                       transitionHandler(TapInputMode.this, fireDoubleTapMethod));
    getStateMachine().createTransition(state9, state9, EventRecognizerExtensions.and(tap, Touch2DEvents.TOUCH_TAPPED_PRIMARY),
                                       transitionHandler(TapInputMode.this, fireSingleTapMethod));
    getStateMachine().createTransition(state9, getStateMachine().getStartState(), Touch2DEvents.TOUCH_MOVED_PRIMARY, null);
    getStateMachine().createTransition(state9, state9, press, transitionHandler(TapInputMode.this, beginMethod));
    // Unlike state8, an invalid press here returns to the start state instead of state0.
    getStateMachine().createTransition(state9, getStateMachine().getStartState(), invalidPressRecognizer, null /* ignore event */);
    getStateMachine().createTransition(state9, getStateMachine().getStartState(), getCancelEventRecognizer(), transitionHandler(TapInputMode.this, cancelMethod));
    getStateMachine().createTransition(state9, getStateMachine().getStartState(), getStopEventRecognizer(), null);
  }

  /**
   * Builds a recognizer delegate for the given instance and id. The id is matched by identity on
   * every event, so only the six recognizer constants tested here work. Any other id throws
   * IllegalArgumentException when an event is tested, not when the delegate is built.
   */
  static EventRecognizerCallback.Delegate recognizerCallback(final TapInputMode tapInputMode, final MethodId method)
  {
    return new EventRecognizerCallback.Delegate(tapInputMode, method, new EventRecognizerCallback()
    {
      @Override
      public boolean isRecognized(Object sender, EventArgs args)
      {
        if (method == validPressMethod) {
          return tapInputMode.isValidPress(sender, args);
        } else if (method == validReleaseMethod) {
          return tapInputMode.isValidRelease(sender, args);
        } else if (method == validTapMethod) {
          return tapInputMode.isValidTap(sender, args);
        } else if (method == invalidPressMethod) {
          return tapInputMode.isInvalidPress(sender, args);
        } else if (method == touchMovedFarAwayMethod) {
          return tapInputMode.isTouchMovedFarAway(sender, args);
        } else if (method == focusGainedMethod) {
          return tapInputMode.isFocusTapSwallowed(sender, args);
        }
        throw new IllegalArgumentException();
      }
    });
  }


  /**
   * Counterpart of recognizerCallback for transition handlers: seven ids are dispatched by
   * identity, and any other id throws IllegalArgumentException when the transition completes.
   */
  static TransitionDoneHandler.Delegate transitionHandler(final TapInputMode tapInputMode, final MethodId method)
  {
    return new TransitionDoneHandler.Delegate(tapInputMode, method, new TransitionDoneHandler()
    {
      @Override
      public void onTransitionDone(Transition transition)
      {
        if (method == fireSingleAndDoubleTapMethod) {
          tapInputMode.fireSingleAndDoubleTap(transition);
        } else if (method == fireSingleTapMethod) {
          tapInputMode.fireSingleTap(transition);
        } else if (method == fireDoubleTapMethod) {
          tapInputMode.fireDoubleTap(transition);
        } else if (method == endMethod) {
          tapInputMode.end(transition);
        } else if (method == startTimerMethod) {
          tapInputMode.startDoubleTapTimer(transition);
        } else if (method == beginMethod) {
          tapInputMode.begin(transition);
        } else if (method == cancelMethod) {
          tapInputMode.handleCancel(transition);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * The transition argument is not used; only the canceled event is raised.
   */
  private void handleCancel(Transition transition)
  {
    onCanceled(createInputModeEventArgs());
  }

  /**
   * Returns false for events that are not Touch2DEvent. The offset from the press location is
   * multiplied by the zoom and compared per axis with the double-tap size. For example, with zoom
   * 2, a press at (0,0) and a touch at (6,3), the delta is (12,6); 12 exceeds the default width of
   * 10, so the touch counts as far away. Without a canvas, zoom 1 and a 10 by 10 size are used.
   */
  private boolean isTouchMovedFarAway(Object sender, EventArgs eventArgs)
  {
    if (!(eventArgs instanceof Touch2DEvent)) {
      return false;
    }
    double zoom = getCanvas() != null ? getCanvas().getZoom() : 1;
    PointD delta = PointD.times(PointD.subtract(((Touch2DEvent)eventArgs).getLocation(), pressLocation), zoom);
    SizeD double_tap_size = (getCanvas() != null ? getCanvas().getDoubleTapSize() : new SizeD(10, 10)).clone();
    return Math.abs(delta.x) > double_tap_size.width || Math.abs(delta.y) > double_tap_size.height;
  }

  /**
   * Uses the canvas double-tap time span, or 500 ms without a canvas. The start-timer transition
   * is run at once with the current transition, so timer 2 starts as this transition completes.
   */
  private void startDoubleTapTimer(Transition transition)
  {
    TimeSpan span = (getCanvas() != null ? getCanvas().getDoubleTapTimeSpan() : TimeSpan.fromMilliseconds(500)).clone();
    TransitionDoneHandler timerTransition = createStartTimerTransition(span, doubleTapTimerId);
    timerTransition.onTransitionDone(transition);
  }

  /**
   * Expects getCanvas to be non-null here, because its focused property is read without a check.
   */
  @Override
  protected void installListeners()
  {
    super.installListeners();
    focusListener = createFocusListener(TapInputMode.this);
    getCanvas().focusedProperty().addListener(focusListener);
  }

  /**
   * Reacts only to a focus gain; a change to false does nothing.
   */
  static ChangeListener<Boolean> createFocusListener(final TapInputMode tapInputMode)
  {
    return new ChangeListener<Boolean>()
    {
      @Override
      public void changed(ObservableValue<? extends Boolean> observableValue, Boolean aBoolean, Boolean newValue)
      {
        if (newValue) {
          tapInputMode.handleFocusGained(tapInputMode.getCanvas());
        }
      }
    };
  }

  /**
   * The canvas as sender and the shared emptyArgs instance are exactly what isFocusTapSwallowed
   * checks for, so the start state enters state7 only for this event and only while swallowing is
   * enabled.
   */
  private void handleFocusGained(Object sender)
  {
    // feed the focus gain into the state machine as a synthetic event
    super.run(sender, emptyArgs);
  }

  /**
   * Removes the listener before the base teardown, the reverse of the order used in
   * installListeners.
   */
  @Override
  protected void uninstallListeners()
  {
    getCanvas().focusedProperty().removeListener(focusListener);
    super.uninstallListeners();
  }

  /**
   * Compares sender and args by reference, so an event passes only if it carries exactly the
   * canvas and the shared emptyArgs instance.
   */
  private final boolean isFocusTapSwallowed(Object sender, EventArgs eventArgs)
  {
    return isFocusTapSwallowingEnabled() && sender == getCanvas() && eventArgs == emptyArgs;
  }

  /**
   * Shared instance whose identity marks the focus-gained event.
   */
  private static final EventArgs emptyArgs = EventArgs.EMPTY;

  /**
   * Gets whether input shortly after the canvas gained focus should be swallowed.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isFocusTapSwallowingEnabled()
  {
    return focusTapSwallowingEnabled;
  }

  /**
   * @see #isFocusTapSwallowingEnabled()
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setFocusTapSwallowingEnabled(boolean value)
  {
    // Enabling takes effect at the next focus gain. Disabling also resets the machine, which drops
    // a 100 ms window already running in state7.
    focusTapSwallowingEnabled = value;
    if (!value) {
      resetMachine(); // disable timer for focus tap swallowing
    }
  }

  /**
   * False by default, so the focus transition cannot match until it is enabled.
   */
  private boolean focusTapSwallowingEnabled;

  /**
   * Creates the recognizer for taps, based on {@link #isValidTap(Object, EventArgs)}.
   */
  protected IEventRecognizer createTapRecognizer()
  {
    return EventRecognizers.create(recognizerCallback(TapInputMode.this, validTapMethod));
  }

  /**
   * Recognizes a primary tap, or a primary double tap when doubleTapMode is true.
   */
  protected boolean isValidTap(Object sender, EventArgs args)
  {
    return doubleTapMode ? Touch2DEvents.TOUCH_DOUBLE_TAPPED_PRIMARY.isRecognized(sender, args) : Touch2DEvents.TOUCH_TAPPED_PRIMARY.isRecognized(sender, args);
  }

  private boolean doubleTapMode;

  static final MethodId validTapMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#IsValidTap(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId validReleaseMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#IsValidRelease(java.lang.Object,com.syvoto.util.EventArgs)");

  /**
   * Creates the recognizer for releases, based on {@link #isValidRelease(Object, EventArgs)}.
   */
  protected IEventRecognizer createReleaseRecognizer()
  {
    return EventRecognizers.create(recognizerCallback(TapInputMode.this, validReleaseMethod));
  }

  /**
   * Any primary touch-up counts; the valid area is checked only on press.
   */
  protected boolean isValidRelease(Object sender, EventArgs args)
  {
    return Touch2DEvents.TOUCH_UP_PRIMARY.isRecognized(sender, args);
  }

  /**
   * Creates the recognizer for presses, based on {@link #isValidPress(Object, EventArgs)}.
   */
  protected IEventRecognizer createPressRecognizer()
  {
    return EventRecognizers.create(recognizerCallback(TapInputMode.this, validPressMethod));
  }

  static final MethodId validPressMethod = MethodId.create("com.syvoto.yfiles.input.TapInputMode#IsValidPress(java.lang.Object,com.syvoto.util.EventArgs)");

  /**
   * Tests the location of the last touch event against the valid area in the canvas context; a
   * null hit testable accepts every primary down event.
   */
  protected boolean isValidPress(Object sender, EventArgs args)
  {
    return Touch2DEvents.TOUCH_DOWN_PRIMARY.isRecognized(sender, args) && (validTapHitTestable == null || validTapHitTestable.isHit(getLastTouch2DEvent().getLocation(), getCanvasContext()));
  }

  /**
   * The complement of isValidPress for primary down events while a hit testable is set; with a
   * null hit testable it never matches.
   */
  protected boolean isInvalidPress(Object sender, EventArgs args)
  {
    return Touch2DEvents.TOUCH_DOWN_PRIMARY.isRecognized(sender, args) && validTapHitTestable != null && !validTapHitTestable.isHit(getLastTouch2DEvent().getLocation(), getCanvasContext());
  }

  /**
   * Clears tapPoint before updating pressLocation in place, because tapPoint may still refer to
   * this same Point from the previous tap.
   */
  protected void begin(Transition transition)
  {
    tapPoint = null;
    pressLocation.set(getLastEventLocation());
  }

  /**
   * Gets the location of the most recent tap in world coordinates.
   */
  public final PointD getTapPoint()
  {
    // Returns a clone, so callers cannot change the stored value. The origin is returned while no
    // tap has fired since the last press.
    return (tapPoint != null ? PointExtensions.toPointD(tapPoint) : PointD.getOrigin()).clone();
  }

  /**
   * Stops timer 2 before reporting the single tap, so the double-tap wait ends with this report.
   */
  protected void end(Transition transition)
  {
    createStopTimerTransition(doubleTapTimerId).onTransitionDone(transition);
    fireSingleTap(transition);
  }

  /**
   * Points tapPoint at pressLocation, then reports a clone of it through getTapPoint, so listeners
   * get the location of the press that began this tap.
   */
  private void fireSingleTap(Transition transition)
  {
    tapPoint = pressLocation;
    // The mutex is requested and released straight away, and only when the option is enabled and
    // canRequestMutex allows it.
    if (requestingMutexOnTapEnabled && canRequestMutex()) {
      requestMutex();
      releaseMutex();
    }
    onTapped(new TapEventArgs(SimpleInputModeContext.create(this), getTapPoint()));
  }

  /**
   * Sets tapPoint; end then stops timer 2 and reports the single tap, and the double tap follows.
   * Both events carry the same press location.
   */
  private void fireSingleAndDoubleTap(Transition transition)
  {
    tapPoint = pressLocation;
    end(transition);
    fireDoubleTap(transition);
  }

  /**
   * Takes the same tapPoint and mutex steps as fireSingleTap, but raises the double-tapped event.
   */
  private void fireDoubleTap(Transition transition)
  {
    tapPoint = pressLocation;
    if (requestingMutexOnTapEnabled) {
      if (canRequestMutex()) {
        requestMutex();
        releaseMutex();
      }
    }
    onDoubleTapped(new TapEventArgs(SimpleInputModeContext.create(this), getTapPoint()));
  }

  /**
   * Raises the {@link #addTappedListener(EventHandler) tapped} event.
   * Listeners are called starting with the most recently added one until the event is handled.
   */
  protected void onTapped(TapEventArgs args)
  {
    // The handled flag is checked before each call. Once a listener marks the args handled, no
    // earlier-registered listener runs, and args that are already handled on entry reach no
    // listener.
    if (tappedDelegate != null) {
      AbstractDelegate[] invocation_list = tappedDelegate.getInvocationList();
      for (int i = invocation_list.length - 1; i >= 0; i--) {
        if (args.isHandled()) {
          return;
        }
        ((EventHandler<TapEventArgs>) invocation_list[i]).onEvent(this, args);
      }
    }
  }

  /**
   * Raises the {@link #addDoubleTappedListener(EventHandler) doubleTapped} event.
   * Listeners are called starting with the most recently added one until the event is handled.
   */
  protected void onDoubleTapped(TapEventArgs args)
  {
    if (doubleTappedDelegate != null) {
      AbstractDelegate[] invocation_list = doubleTappedDelegate.getInvocationList();
      for (int i = invocation_list.length - 1; i >= 0; i--) {
        if (args.isHandled()) {
          return;
        }
        ((EventHandler<TapEventArgs>) invocation_list[i]).onEvent(this, args);
      }
    }
  }
}
