package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.Touch2DEvent;

import java.time.Duration;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/** 
 An input mode that detects single and double tap gestures.
 @see TapHandlingPolicy
 */
public class TapInputMode implements IInputMode
{
  /**
   * Set once in the constructor; every transition built in buildStateMachine is registered through
   * it.
   */
  private final GestureInputModeSupport stateMachine;
  private IInputModeContext context;
  private int priority;
  private boolean exclusive = true;
  private final MutablePoint pressLocation;
  /**
   * Holds the pressLocation instance itself rather than a copy, and is null after each new press
   * until a tap fires.
   */
  private IPoint lastTapLocation;
  private IHitTestable validTapHitTestable = IHitTestable.ALWAYS;
  private boolean requestingMutexOnTap = true;
  private ChangeListener<Boolean> focusListener;
  /**
   * Set by preventNextDoubleTap and cleared by every fired single tap and by
   * queryAndResetPreventNextDoubleTap.
   */
  private boolean preventNextDoubleTap = false;
  private IEventHandler.Delegate<TapEventArgs> tappedHandlers;
  private IEventHandler.Delegate<TapEventArgs> doubleTappedHandlers;
  private TapHandlingPolicy tapHandlingPolicy = TapHandlingPolicy.BOTH_SINGLE_TAPS_AND_DOUBLE_TAP;
  private static final int MULTI_TAP_COUNT = 2;

  /** 
   Gets the priority of this mode.
   */
@Override
public final int getPriority() {
  return this.priority;
}

/** 
 Sets the priority of this mode and notifies the controller if the value changed.
 */
public final void setPriority(int priority) {
  // An equal value is ignored, so the controller is told only about real changes, and only if one
  // is present.
  if (this.priority != priority) {
      this.priority = priority;
    if (getController() != null) {
      getController().onPriorityChanged();
    }
  }
}

/** 
 Gets whether this mode monopolizes the mutex or shares it with other modes.
 
 The default value is <code>true</code>.
 */
public final boolean isExclusive() {
  return this.exclusive;
}

/** 
 Sets whether this mode monopolizes the mutex when active.
 */
public final void setExclusive(boolean exclusive) {
  if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
    // The new value is passed on in the same way the constructor passes the initial one.
    this.stateMachine.setExclusive(this.exclusive);
  }
}

@Override
public boolean stop() {
  // onStopped runs only when this call returns true; a refused stop returns false with no
  // callback.
  boolean stopped = this.stateMachine.stop();
  if (stopped) {
    onStopped();
  }
  return stopped;
}

@Override
public void cancel() {
  this.stateMachine.cancel();
}

/** 
 Gets whether this input mode receives input events.
 <p><strong>Hint:</strong> This property is excluded from obfuscation when obfuscation is used. </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public boolean isEnabled() {
  return this.stateMachine.isEnabled();
}

/** 
 Sets whether this input mode receives input events.
 
 <p><strong>Hint:</strong> This property is excluded from obfuscation when obfuscation is used. </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public void setEnabled(boolean enabled) {
  this.stateMachine.setEnabled(enabled);
}

/** 
 Gets the <code>IInputModeContext</code> of this <code>IInputMode</code>.
 A non-null reference is returned only while the <code>IInputMode</code> is installed.
 Otherwise, <code>null</code> is returned.
 */
@Override
public final IInputModeContext getInputModeContext() {
  return this.context;
}

/**
 * Valid only while installed, because context is null before install and after uninstall.
 */
final CanvasControl getCanvas() {
  return context.getCanvasControl();
}

/** 
 Returns the {@link ConcurrencyController} this {@link com.syvoto.yfiles.view.input.IInputMode} works with.
 @see #onConcurrencyControllerActivated()
 */
protected final ConcurrencyController getController() {
  return this.stateMachine.getController();
}

/**
 * The lookup must answer IInputModeContext with the very context being built, which does not exist
 * until create returns, so the lookup reads it through a reference that is filled in afterwards.
 * Any other type yields null. Every call builds a new context.
 */
private IInputModeContext createContext() {
    ObjectReference contextRef = new ObjectReference<>(null);
  contextRef.value = IInputModeContext.create(this, new IContextLookup()
    {
      @Override
      public Object lookup(Object subject, Class type)
      {
        if (type == IInputMode.class)
        {
          return TapInputMode.this;
        }
        if (type == IInputModeContext.class)
        {
          return contextRef.value;
        }
        else
        {
          return null;
        }
      }
    });
  return (IInputModeContext) contextRef.value;
}

/** 
 Hook in for mode implementors whenever this mode's controller has been activated.
 @see ConcurrencyController
 @see #onConcurrencyControllerDeactivated()
 @see #getController()
 */
protected void onConcurrencyControllerActivated() {
}

/** 
 Hook in for mode implementors whenever this mode's controller has been deactivated.
 @see ConcurrencyController
 @see #onConcurrencyControllerActivated()
 @see #getController()
 */
protected void onConcurrencyControllerDeactivated() {
  // Same check-and-call that handleCanceled runs before onCanceled.
  if (this.stateMachine.hasMutex()) {
      this.stateMachine.releaseMutex();
  }
}

/** 
 Callback that is executed after this mode has been stopped successfully.
 @see #stop()
 */
protected void onStopped() {
}

/** 
 Callback that is executed when this mode has been canceled.
 */
protected void onCanceled() {
}

/** 
 Creates a new instance of TapInputMode.
 */
public TapInputMode() {
  // The default exclusive value is passed on here directly, because setExclusive would skip it as
  // unchanged.
  final GestureInputModeSupport inputModeSupport = new GestureInputModeSupport();
  inputModeSupport.setExclusive(isExclusive());
  stateMachine = inputModeSupport;

  // Starts at the origin and is overwritten by resetTapLocation on every accepted press.
  pressLocation = new MutablePoint(0,0);
}



/** 
 Adds a listener that is notified of single taps.
 @see TapHandlingPolicy
 */
public final void addTappedListener(IEventHandler<TapEventArgs> value) {
  // Listeners are combined into one delegate, which onTapped walks from the last added to the
  // first.
  tappedHandlers = AbstractDelegate.combine(tappedHandlers, IEventHandler.Delegate.create(value));
}

/** 
 Removes a listener that is notified of single taps.
 @see TapHandlingPolicy
 */
public final void removeTappedListener(IEventHandler<TapEventArgs> value) {
  tappedHandlers = AbstractDelegate.remove(tappedHandlers, IEventHandler.Delegate.create(value));
}



/** 
 Adds a listener that is notified of double taps.
 @see TapHandlingPolicy
 */
public final void addDoubleTappedListener(IEventHandler<TapEventArgs> value) {
  doubleTappedHandlers = AbstractDelegate.combine(doubleTappedHandlers, IEventHandler.Delegate.create(value));
}

/** 
 Removes a listener that is notified of double taps.
 @see TapHandlingPolicy
 */
public final void removeDoubleTappedListener(IEventHandler<TapEventArgs> value) {
  doubleTappedHandlers = AbstractDelegate.remove(doubleTappedHandlers, IEventHandler.Delegate.create(value));
}

/** 
 The way tap events should be fired.
 */
@DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TapHandlingPolicy.class, stringValue = "BOTH_SINGLE_TAPS_AND_DOUBLE_TAP")
public final TapHandlingPolicy getTapHandlingPolicy() {
  return this.tapHandlingPolicy;
}

/** 
 The way tap events should be fired.
 */
@DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TapHandlingPolicy.class, stringValue = "BOTH_SINGLE_TAPS_AND_DOUBLE_TAP")
public final void setTapHandlingPolicy(TapHandlingPolicy value) {
  if (this.tapHandlingPolicy != value) {
      this.tapHandlingPolicy = value;
    // Runs only on a real change, with the same check-and-call as turning focus tap swallowing
    // off.
    if (this.stateMachine.isAwayFromStart()) {
      this.stateMachine.reset();
    }
  }
}

/** 
 The hit test a press location has to satisfy to start a tap.
 If <code>null</code>, every location is accepted.
 */
public final IHitTestable getValidTapHitTestable() {
  return this.validTapHitTestable;
}

/** 
 The hit test a press location has to satisfy to start a tap.
 If <code>null</code>, every location is accepted.
 */
public final void setValidTapHitTestable(IHitTestable value) {
  // Null is allowed: isValidPress then accepts every primary press and isInvalidPress none.
  this.validTapHitTestable = value;
}

/** 
 Whether this input mode requests the mutex when it fires a tap.
 */
@DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
public final boolean isRequestingMutexOnTapEnabled() {
  return this.requestingMutexOnTap;
}

/** 
 Whether this input mode requests the mutex when it fires a tap.
 */
@DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
public final void setRequestingMutexOnTapEnabled(boolean value) {
  this.requestingMutexOnTap = value;
}

/**
 * Builds the transition graph once, on the first install. After a press and release, the policy
 * picks the branch: DOUBLE_TAP_ONLY fires nothing and waits for a second tap,
 * BOTH_SINGLE_TAPS_AND_DOUBLE_TAP fires every tap and adds a double tap on a multi-tap, and
 * INITIAL_SINGLE_AND_DOUBLE_TAP fires the first tap but turns a multi-tap into a double tap only.
 */
private void buildStateMachine() {
    GestureStateMachine graph = this.stateMachine.getGestureStateMachine();

  IState idleState = this.stateMachine.getIdleState();
  IState cancelledState = this.stateMachine.getCanceledState();
  IState pressedState = graph.createState();
  IState releasedState = graph.createState();
      IState doubleTapWaitState = graph.createState();

  // The recognizers are created once here and shared, so overrides of the create methods are read
  // only on the first install.
  IEventRecognizer pressRecognizer = createPressRecognizer();
  final IEventRecognizer releaseRecognizer = createReleaseRecognizer();
  final IEventRecognizer tapRecognizer = createTapRecognizer();


  // entered when the control gains focus
  IState pendingPressState = graph.createState();


  // Self-loops on idle that only forward to the controller hooks and leave the state as it is.
  graph.addTransition(
      idleState,
      idleState,
      this.stateMachine.getDeactivatedRecognizer(),
          createTransitionHandler(this, deactivateId)
      );
  graph.addTransition(
      idleState,
      idleState,
      this.stateMachine.getActivatedRecognizer(),
          createTransitionHandler(this, activateId)
      );

  // A focus gain accepted by isFocusTapSwallowed enters pendingPressState with a 100 ms wait under
  // id 1. That state has no press transition, so the touch that focused the control starts no tap.
  graph.addTransition(
          graph.getStartState(),
          pendingPressState,
          createRecognizer(this, focusGainedId),
          this.stateMachine.createStartTimerHandler(
                  Duration.ofMillis(100),
                  1));

  graph.addTransition(
          pendingPressState, graph.getStartState(),
          this.stateMachine.createTimerElapsedRecognizer(1),
          null);

  graph.addTransition(pendingPressState, graph.getStartState(),
          IEventRecognizer.TOUCH_MOVED_PRIMARY
          );

  graph.addTransition(
          pendingPressState, cancelledState,
      this.stateMachine.getCanceledRecognizer(),
      createTransitionHandler(this, cancelId));

  // beginId records the press location that the distance check and the fired tap location use.
  graph.addTransition(graph.getStartState(), pressedState,
          pressRecognizer,
      createTransitionHandler(this, beginId));


  // Press/Release
  graph.addTransition(pressedState, releasedState, releaseRecognizer);

  // "Multi-Press"
  graph.addTransition(pressedState, pressedState, pressRecognizer, createTransitionHandler(this, beginId));

  // No handler, so a touch that moves while pressed fires no tap.
  graph.addTransition(
      pressedState,
      graph.getStartState(),
              IEventRecognizer.TOUCH_MOVED_PRIMARY);

  // first press is done (released), now wait for a double tap

  graph.addTransition(
          releasedState,
          doubleTapWaitState,
          new IEventRecognizer() {
            @Override
            public boolean isRecognized(Object target, IEventArgs args) {
              // DOUBLE_TAP_ONLY fires nothing for the first tap; startTimerId waits the canvas
              // double tap duration for a second one.
              return tapRecognizer.isRecognized(target, args)
                      && getTapHandlingPolicy() == TapHandlingPolicy.DOUBLE_TAP_ONLY;
            }
          },
          createTransitionHandler(this, startTimerId));


  // Id 2 is the one that startDoubleTapTimer and handleTapEnd pass; handleTapEnd reports the
  // waiting first tap as a single tap.
  graph.addTransition(
          doubleTapWaitState,
          graph.getStartState(),
          this.stateMachine.createTimerElapsedRecognizer(2),
          createTransitionHandler(this, endId));

  // a move ends the wait for a second tap
  graph.addTransition(
          doubleTapWaitState,
          graph.getStartState(),
          IEventRecognizer.TOUCH_MOVED_PRIMARY,
          createTransitionHandler(this, endId));

  // a second press too far away from the first one ends the wait as well
  graph.addTransition(doubleTapWaitState,
          graph.getStartState(),
          createRecognizer(this, touchMovedFarAwayId),
          createTransitionHandler(this, endId));


  // This also ends with handleTapEnd, so the waiting tap is still reported as a single tap.
  graph.addTransition(doubleTapWaitState,
          graph.getStartState(),
          this.stateMachine.getStoppedRecognizer(),
          createTransitionHandler(this, endId));

  // cancelId runs handleCanceled, which ends with onCanceled.
  graph.addTransition(
      doubleTapWaitState,
      cancelledState,
      this.stateMachine.getCanceledRecognizer(),
      createTransitionHandler(this, cancelId));


  // fire the double tap event
  graph.addTransition(doubleTapWaitState,
            graph.getStartState(),
            tapRecognizer,
          createTransitionHandler(this, fireDoubleTapId));



  IState multiTapState = graph.createState();

  graph.addTransition(
          releasedState,
          multiTapState,
          new IEventRecognizer() {
            @Override
            public boolean isRecognized(Object target, IEventArgs args) {
              // BOTH_SINGLE_TAPS_AND_DOUBLE_TAP fires the first tap as a single tap right away.
              return tapRecognizer.isRecognized(target, args)
                      && getTapHandlingPolicy() == TapHandlingPolicy.BOTH_SINGLE_TAPS_AND_DOUBLE_TAP;
            }
          },
      createTransitionHandler(this, fireSingleTapId));

  IState initialSingleTapState = graph.createState();
  graph.addTransition(
      releasedState,
      initialSingleTapState,
          new IEventRecognizer() {
            @Override
            public boolean isRecognized(Object target, IEventArgs args) {
              // INITIAL_SINGLE_AND_DOUBLE_TAP also fires the first tap right away; the two
              // policies differ only in what a following multi-tap fires.
              return tapRecognizer.isRecognized(target, args)
                      && getTapHandlingPolicy() == TapHandlingPolicy.INITIAL_SINGLE_AND_DOUBLE_TAP;
            }
          },
          createTransitionHandler(this, fireSingleTapId));

  // One instance is shared by both follow-up states; a primary press that validTapHitTestable
  // rejects leaves them without firing.
  IEventRecognizer invalidPressRecognizer = createRecognizer(this, isInvalidPressId);

  // A press before the release is recognized as a tap restarts the gesture and records the new
  // location.
  graph.addTransition(
      releasedState,
      pressedState,
          pressRecognizer,
          createTransitionHandler(this, beginId));

  graph.addTransition(
      releasedState,
      graph.getStartState(),
      IEventRecognizer.TOUCH_MOVED_PRIMARY);


  // last tap was a single tap, and we currently expect a second tap which may be a multi tap.

  graph.addTransition(
          multiTapState,
          idleState,
          new IEventRecognizer() {
            @Override
            public boolean isRecognized(Object target, IEventArgs args) {
              // When the prevent flag is already set, this check clears it and the transition is
              // not taken. Otherwise the multi-tap fires a single tap and then a double tap.
              return EventRecognizers2.and(tapRecognizer, IEventRecognizer.TOUCH_MULTI_TAPPED_PRIMARY).isRecognized(target, args)
                      && !queryAndResetPreventNextDoubleTap();
            }
          },
          createTransitionHandler(this, fireSingleAndDoubleTapId));

  // Separate taps keep firing single taps and stay in this state.
  graph.addTransition(multiTapState,
          multiTapState,
          EventRecognizers2.and(tapRecognizer, IEventRecognizer.TOUCH_TAPPED_PRIMARY),
          createTransitionHandler(this, fireSingleTapId));

  graph.addTransition(
          multiTapState,
          graph.getStartState(),
          IEventRecognizer.TOUCH_MOVED_PRIMARY,
          null);

  // A new press stays here and records its location for the distance check and the tap location.
  graph.addTransition(
          multiTapState,
          multiTapState,
          pressRecognizer,
    createTransitionHandler(this, beginId));

  // A press outside validTapHitTestable returns to idle with nothing fired.
  graph.addTransition(
      multiTapState,
      idleState,
      invalidPressRecognizer,
      null);

  // Cancel event for multi Tap.
  graph.addTransition(
      multiTapState,
      graph.getStartState(),
      this.stateMachine.getCanceledRecognizer(),
      createTransitionHandler(this, cancelId));

  graph.addTransition(
      multiTapState,
      graph.getStartState(),
          this.stateMachine.getStoppedRecognizer(),
      null);

  // a second tap after the initial single tap fires the double tap
  graph.addTransition(
      initialSingleTapState,
      idleState,
      new IEventRecognizer() {
        @Override
        public boolean isRecognized(Object target, IEventArgs args) {
          // Here a multi-tap fires only the double tap, with the same consuming flag check as in
          // multiTapState.
          return EventRecognizers2.and(tapRecognizer, IEventRecognizer.TOUCH_MULTI_TAPPED_PRIMARY).isRecognized(target, args)
                  && !queryAndResetPreventNextDoubleTap();
        }
      },
      createTransitionHandler(this, fireDoubleTapId));

  // Separate taps after the initial one keep firing single taps.
  graph.addTransition(
          initialSingleTapState,
          initialSingleTapState,
          EventRecognizers2.and(tapRecognizer, IEventRecognizer.TOUCH_TAPPED_PRIMARY),
          createTransitionHandler(this, fireSingleTapId));

  // Move and press behaviour is analogous to multiTapState above
  graph.addTransition(
          initialSingleTapState,
          graph.getStartState(),
          IEventRecognizer.TOUCH_MOVED_PRIMARY,
          null);

  graph.addTransition(initialSingleTapState,
          initialSingleTapState,
          pressRecognizer,
      createTransitionHandler(this, beginId));

  graph.addTransition(
      initialSingleTapState,
      graph.getStartState(),
      invalidPressRecognizer,
      null);

  graph.addTransition(
      initialSingleTapState,
      graph.getStartState(),
      this.stateMachine.getCanceledRecognizer(),
      createTransitionHandler(this, cancelId));

  graph.addTransition(
      initialSingleTapState,
      graph.getStartState(),
          this.stateMachine.getStoppedRecognizer(),
      null);
}

/**
 * Dispatches on the identity of the MethodId. An unknown id throws IllegalArgumentException when
 * the transition runs, not when the handler is created.
 */
static ITransitionDoneHandler.Delegate createTransitionHandler(final TapInputMode tapInputMode, final MethodId methodId) {
  return new ITransitionDoneHandler.Delegate(tapInputMode, methodId, new ITransitionDoneHandler() {
    @Override
    public void onTransitionDone(final ITransition transitionEvent) {
      if (methodId == fireSingleAndDoubleTapId) {
        tapInputMode.fireSingleAndDoubleTap(transitionEvent);
      } else if (methodId == fireSingleTapId) {
        tapInputMode.fireSingleTap(transitionEvent);
      } else if (methodId == fireDoubleTapId) {
        tapInputMode.fireDoubleTap(transitionEvent);
      } else if (methodId == endId) {
        tapInputMode.handleTapEnd(transitionEvent);
      } else if (methodId == startTimerId) {
        tapInputMode.startDoubleTapTimer(transitionEvent);
      } else if (methodId == beginId) {
        tapInputMode.resetTapLocation(transitionEvent);
      } else if (methodId == cancelId) {
        tapInputMode.handleCanceled(transitionEvent);
      } else if (methodId == activateId) {
        tapInputMode.handleControllerActivated(transitionEvent);
      } else if (methodId == deactivateId) {
        tapInputMode.handleControllerDeactivated(transitionEvent);
      } else {
        throw new IllegalArgumentException();
      }
    }
  });
}

/**
 * Dispatches like createTransitionHandler; an unknown id throws only when recognition is
 * attempted.
 */
static IEventRecognizer createRecognizer(final TapInputMode tapInputMode, final MethodId methodId) {
  return new IEventRecognizer() {
    @Override
    public boolean isRecognized(Object target, IEventArgs args) {
      if (methodId == isValidPressId) {
        return tapInputMode.isValidPress(target, args);
      } else if (methodId == isValidReleaseId) {
        return tapInputMode.isValidRelease(target, args);
      } else if (methodId == isValidTapId) {
        return tapInputMode.isValidTap(target, args);
      } else if (methodId == isInvalidPressId) {
        return tapInputMode.isInvalidPress(target, args);
      } else if (methodId == touchMovedFarAwayId) {
        return tapInputMode.isMovedAwayFromTap(target, args);
      } else if (methodId == focusGainedId) {
        return tapInputMode.isFocusTapSwallowed(target, args);
      } else {
        throw new IllegalArgumentException();
      }
    }
  };
}


private void handleControllerActivated(ITransition transitionEvent) {
  onConcurrencyControllerActivated();
}

private void handleControllerDeactivated(ITransition transitionEvent) {
  onConcurrencyControllerDeactivated();
}

private void handleCanceled(ITransition transitionEvent) {
  if (this.stateMachine.hasMutex()) {
    this.stateMachine.releaseMutex();
  }
  onCanceled();
}

private boolean isMovedAwayFromTap(Object obj, IEventArgs args) {
  if (args instanceof Touch2DEvent && ((Touch2DEvent)args).getEventType() == Touch2DEvent.DOWN) {
      // The offset is scaled by zoom and compared per axis with a strict >. For example, at zoom 2
      // a press 6 units to the right gives 12 > 10 and counts as far away. Without a canvas, zoom
      // 1 and a 10 by 10 tolerance apply. Anything other than a DOWN event gives false.
      PointD offset = PointD.times(PointD.subtract(((Touch2DEvent)args).getLocation(), PointExtensions.toPointD(this.pressLocation)), (getCanvas() != null) ? getCanvas().getZoom() : 1);
      SizeD tolerance = (getCanvas() != null) ? getCanvas().getDoubleTapSize() : new SizeD(10, 10);
    return (Math.abs(offset.x) > tolerance.width ||
        Math.abs(offset.y) > tolerance.height);
  } else {
    return false;
  }
}

private void startDoubleTapTimer(ITransition transitionEvent) {
  // Id 2 ties this wait to the id-2 transition and to handleTapEnd; 500 ms applies when no canvas
  // is present.
  this.stateMachine.createStartTimerHandler((getCanvas() != null) ? getCanvas().getDoubleTapDuration() : Duration.ofMillis(500), 2).onTransitionDone(transitionEvent);
}

/** 
 Installs this mode into the given
 {@link com.syvoto.yfiles.view.input.IInputModeContext} using the given
 {@link ConcurrencyController}.
 
 Subclasses must call this implementation if they override this method.
 @param context The input mode context to install this input mode into.
 @param controller The concurrency controller for handling concurrent access to input modes.
 @see IInputMode#uninstall(IInputModeContext)
 */
@Override
public void install(IInputModeContext context, ConcurrencyController controller) {
  // Set first, because getCanvas below reads it.
  this.context = context;

  // Later installs reuse the graph built here.
  if (!this.initialized) {
    this.initialized = true;
    buildStateMachine();
  }

  this.stateMachine.install(context, controller);

  // A new listener on each install; uninstall removes exactly the one stored here.
  this.focusListener = createFocusListener(this);
  getCanvas().focusedProperty().addListener(this.focusListener);
}

static ChangeListener<Boolean> createFocusListener(final TapInputMode tapInputMode) {
  return new ChangeListener<Boolean>() {
    @Override
    public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
      // Only gaining focus is forwarded, as the canvas plus emptyArgs, the pair
      // isFocusTapSwallowed looks for.
      if (newValue) {
        tapInputMode.dispatchEvent(tapInputMode.getCanvas());
      }
    }
  };
}

private void dispatchEvent(Object target) {
  this.stateMachine.run(target, emptyArgs);
}

/** 
 Removes this mode from the given context.
 Subclasses must call this implementation if they override this method.
 @param context The input mode context to uninstall this input mode from.
 @see IInputMode#install(IInputModeContext, ConcurrencyController)
 */
@Override
public void uninstall(IInputModeContext context) {
  // The context is cleared last, because getCanvas needs it to remove the focus listener.
  this.stateMachine.uninstall(context);
  getCanvas().focusedProperty().removeListener(this.focusListener);

  this.context = null;
}

private boolean isFocusTapSwallowed(Object target, IEventArgs args) {
  // This matches only the event sent by the focus listener: the canvas as target and the same
  // emptyArgs instance.
  return isFocusTapSwallowingEnabled() && target == getCanvas() && args == emptyArgs;
}

/** 
 Specifies whether the gesture that made the control focused is swallowed.
 */
@DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
public final boolean isFocusTapSwallowingEnabled() {
  return this.focusTapSwallowing;
}

/** 
 Specifies whether the gesture that made the control focused is swallowed.
 */
@DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
public final void setFocusTapSwallowingEnabled(boolean value) {
  this.focusTapSwallowing = value;
  // Turning swallowing off runs the same check-and-call as a policy change; turning it on does
  // not.
  if (!this.focusTapSwallowing && this.stateMachine.isAwayFromStart()) {
    this.stateMachine.reset();
  }
}

protected IEventRecognizer createTapRecognizer() {
  return createRecognizer(this, isValidTapId);
}

protected boolean isValidTap(Object target, IEventArgs args) {
  return IEventRecognizer.TOUCH_TAPPED_PRIMARY.isRecognized(target, args);
}

protected IEventRecognizer createReleaseRecognizer() {
  return createRecognizer(this, isValidReleaseId);
}

protected boolean isValidRelease(Object target, IEventArgs args) {
  return IEventRecognizer.TOUCH_UP_PRIMARY.isRecognized(target, args);
}

protected IEventRecognizer createPressRecognizer() {
  return createRecognizer(this, isValidPressId);
}

protected boolean isValidPress(Object target, IEventArgs args) {
  // A press counts only as a primary touch down whose location validTapHitTestable accepts.
  return IEventRecognizer.TOUCH_DOWN_PRIMARY.isRecognized(target, args) &&
      (validTapHitTestable == null || validTapHitTestable.isHit(createContext(), this.stateMachine.getLastTouchEvent().getLocation()));
}

/**
 * The negation of the hit test in isValidPress for primary downs; false when no hit test is set.
 */
protected boolean isInvalidPress(Object target, IEventArgs args) {
  return IEventRecognizer.TOUCH_DOWN_PRIMARY.isRecognized(target, args) &&
      validTapHitTestable != null &&
      !validTapHitTestable.isHit(createContext(), this.stateMachine.getLastTouchEvent().getLocation());
}

private void resetTapLocation(ITransition transitionEvent) {
  // A new press clears the last tap, so getTapLocation reports the origin until the next tap
  // fires.
  this.lastTapLocation = null;
          PointExtensions.relocate(this.pressLocation, this.stateMachine.getLastLocation());
}

private static final IEventArgs emptyArgs = IEventArgs.EMPTY;
private boolean focusTapSwallowing;

/** 
 The location of the last tap, respectively the one last reported to {@link #onTapped(TapEventArgs)} or {@link #onDoubleTapped(TapEventArgs)}.
 <p><strong>Hint:</strong> This property does not have a <code>set</code> accessor. </p>
 */
public final PointD getTapLocation() {
  // Reports the origin when no tap has fired since the last press.
  return  this.lastTapLocation != null ? PointExtensions.toPointD(this.lastTapLocation) : PointD.ORIGIN;
}

/** 
 Ends the wait for a second tap and fires a single tap.
 */
private void handleTapEnd(ITransition transitionEvent) {
  // Id 2 matches the wait started by startDoubleTapTimer; the single tap fires after this call.
  this.stateMachine.createStopTimerHandler(2).onTransitionDone(transitionEvent);
  fireSingleTap(transitionEvent);

}

private void fireSingleTap(ITransition transitionEvent) {
  this.lastTapLocation = this.pressLocation; 

  // These calls run only when requestingMutexOnTap is on and the check passes.
  if (this.requestingMutexOnTap) {
    if (this.stateMachine.canRequestMutex()) {
      this.stateMachine.requestMutex();
      this.stateMachine.releaseMutex();
    }
  }

  // The flag is cleared before listeners run, so a tapped listener can call preventNextDoubleTap
  // to suppress the double tap that fireSingleAndDoubleTap would fire next.
  this.preventNextDoubleTap = false;

  onTapped(new TapEventArgs(IInputModeContext.create(this, (ILookup)null), getTapLocation()));
}

/** Fires a single tap and then a double tap unless the double tap has been prevented */
private void fireSingleAndDoubleTap(ITransition transitionEvent) {
  // handleTapEnd fires the single tap; the flag, possibly set by a tapped listener, then decides
  // the double tap.
  this.lastTapLocation = this.pressLocation;
  handleTapEnd(
          transitionEvent
  );
  if (!queryAndResetPreventNextDoubleTap()) {
      fireDoubleTap(transitionEvent);
  }
}

/** Fires double tap event on call */
private void fireDoubleTap(ITransition transitionEvent) {
  this.lastTapLocation = this.pressLocation;

  if (this.requestingMutexOnTap && this.stateMachine.canRequestMutex()) {
    this.stateMachine.requestMutex();
    this.stateMachine.releaseMutex();
  }

  onDoubleTapped(new TapEventArgs(IInputModeContext.create(this, (ILookup)null), getTapLocation()));
}

/** 
 Raises the tapped event.
 Listeners are notified from the last added to the first until one of them handles the event.
 @param evt The tap event arguments.
 */
protected void onTapped(TapEventArgs evt) {
  // Listeners run from last added to first and stop at the first one that marks the event handled,
  // or after one listener when stopAfterFirst is set.
  boolean stopAfterFirst = MultiplexingInputMode.alternativeFlow;
  if (tappedHandlers != null) {
    AbstractDelegate[] invocationList = tappedHandlers.getInvocationList();
    for (int i = invocationList.length - 1; i >= 0; i--) {
      if (evt.isHandled()) break;
      ((IEventHandler)invocationList[i]).onEvent(this, evt);
      if (stopAfterFirst) break;
    }
  }
}

/** 
 Raises the double tapped event.
 Listeners are notified from the last added to the first until one of them handles the event.
 @param evt The TapEventArgs instance containing the event data.
 */
protected void onDoubleTapped(TapEventArgs evt) {
  boolean stopAfterFirst = MultiplexingInputMode.alternativeFlow;
  if (doubleTappedHandlers != null) {
    AbstractDelegate[] invocationList = doubleTappedHandlers.getInvocationList();
    for (int i = invocationList.length - 1; i >= 0; i--) {
      if (evt.isHandled()) break;
      ((IEventHandler)invocationList[i]).onEvent(this, evt);
      if (stopAfterFirst) break;
    }
  }
}

/**
 * Keys for the dispatch in createTransitionHandler and createRecognizer. They are compared with
 * ==, so the same instances must be passed.
 */
static final MethodId deactivateId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
static final MethodId activateId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
static final MethodId focusGainedId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#FocusGained(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
static final MethodId cancelId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#Cancel(com.syvoto.yfiles.view.input.Transition)");
static final MethodId beginId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
static final MethodId startTimerId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#StartTimer(com.syvoto.yfiles.view.input.Transition)");
static final MethodId endId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#End(com.syvoto.yfiles.view.input.Transition)");
static final MethodId touchMovedFarAwayId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#TouchPointerMovedFarAway(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
static final MethodId fireDoubleTapId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#FireDoubleTap(com.syvoto.yfiles.view.input.Transition)");
static final MethodId fireSingleTapId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#FireSingleTap(com.syvoto.yfiles.view.input.Transition)");
static final MethodId isInvalidPressId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#IsInvalidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
static final MethodId fireSingleAndDoubleTapId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#FireSingleAndDoubleTap(com.syvoto.yfiles.view.input.Transition)");
/**
 * Makes sure buildStateMachine runs only once, however often the mode is installed.
 */
private boolean initialized;

/** 
 Prevents the next double tap from being fired.
 @see TapHandlingPolicy
 */
public final void preventNextDoubleTap() {
  // Consumed by the next queryAndResetPreventNextDoubleTap call, or cleared by the next single tap
  // fired.
  this.preventNextDoubleTap = true;
}

/** 
 Returns whether the next double tap should be prevented and resets that flag.
 @return The current value of the preventNextDoubleTap flag that is reset to false in this call
 @see #preventNextDoubleTap()
 */
protected boolean queryAndResetPreventNextDoubleTap() {
  // Reading a set flag clears it, so one preventNextDoubleTap call suppresses at most one double
  // tap.
  if (!this.preventNextDoubleTap) {
    return false;
  } 

  this.preventNextDoubleTap = false;
  return true;
}

static final MethodId isValidTapId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#IsValidTap(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
static final MethodId isValidReleaseId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
static final MethodId isValidPressId = MethodId.create("com.syvoto.yfiles.view.input.TapInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
}
