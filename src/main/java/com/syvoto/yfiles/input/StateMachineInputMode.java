package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.AbstractStruct;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.MethodId;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.TimeSpan;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.canvas.MouseButtons;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.support.DispatcherTimer;
import com.syvoto.yfiles.support.KeyEventArgs;
import com.syvoto.yfiles.support.ModifierKeys;
import com.syvoto.yfiles.support.State;
import com.syvoto.yfiles.support.StateEnteredHandler;
import com.syvoto.yfiles.support.StateMachine;
import com.syvoto.yfiles.support.Transition;
import com.syvoto.yfiles.support.TransitionDoneHandler;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.scene.input.KeyEvent;

/** 
 Implementation of {@link IInputMode} based on a statemachine.
 
 This input mode listens to the input events of the {@link com.syvoto.yfiles.canvas.CanvasControl}
 and dispatches them to a statemachine that controls the input behavior of the <code>CanvasControl</code>.
 
 Inheritors may override {@link #createStateMachine()} to control the machine creation. The returned machine is used
 for the event dispatching (see {@link #run(Object, com.syvoto.util.EventArgs)}).
  */
public class StateMachineInputMode extends AbstractConcurrentInputMode {
  private PointD lastEventLocation = PointD.getOrigin();
  Mouse2DEvent lastMouse2DEvent = new Mouse2DEvent(Event.NULL_SOURCE_TARGET, Mouse2DEvent.NONE, new PointD(-1, -1), MouseButtons.NONE, ModifierKeys.NONE, MouseButtons.NONE, ModifierKeys.NONE);
  private Touch2DEvent lastTouch2DEvent = new Touch2DEvent(Event.NULL_SOURCE_TARGET, Touch2DEvent.NONE, new PointD(-1, -1), new Touch2DPoint(0, null));
  EventArgs lastEventArgs = new Mouse2DEvent(Event.NULL_SOURCE_TARGET, Mouse2DEvent.NONE, new PointD(-1, -1), MouseButtons.NONE, ModifierKeys.NONE, MouseButtons.NONE, ModifierKeys.NONE);
  private StateMachine stateMachine;
  private EventHandler.Delegate runHandler;
  private final javafx.event.EventHandler<Mouse2DEvent> mouseHandler;
  private final javafx.event.EventHandler<Touch2DEvent> touchHandler;
  private final javafx.event.EventHandler<KeyEvent> keyHandler;
  private final ChangeListener<Boolean> editableListener;

  /** 
   Creates a new instance that uses the given machine.
   @see #initializeStateMachine
   @see #createFeedbackPost
   @see #createStartTimerTransition
   @see #getCancelEventRecognizer
   @see #getEnabledEventRecognizer
   @see #getDisabledEventRecognizer
   @see #getRequestMouseTransition
  */
  public StateMachineInputMode(StateMachine machine) {
    this(machine, null, null, null);
  }

  /** 
   Creates a new instance with a default, set up statemachine.
   @see #initializeStateMachine
   @see #createFeedbackPost
   @see #createStartTimerTransition
   @see #getCancelEventRecognizer
   @see #getEnabledEventRecognizer
   @see #getDisabledEventRecognizer
   @see #getRequestMouseTransition
  */
  public StateMachineInputMode() {
    this(null, null, null, null);
  }

  /** 
   Creates a new instance that uses the given machine and accepts the states as
   start, cancel and stop states.
   @see #initializeStateMachine
   @see #createFeedbackPost
   @see #createStartTimerTransition
   @see #getCancelEventRecognizer
   @see #getEnabledEventRecognizer
   @see #getDisabledEventRecognizer
   @see #getRequestMouseTransition
  */
  public StateMachineInputMode(StateMachine machine, State startState, State canceledState, State stoppedState) {
    // Null states are allowed here. The getters create the missing ones lazily through the create
    // methods.
    this.stateMachine = machine;
    this.startState = startState;
    this.canceledState = canceledState;
    this.stoppedState = stoppedState;
    mouseHandler = createMouseEventHandler(this, mouseEventMethodId);
    touchHandler = createTouchEventHandler(this, touchEventMethodId);
    keyHandler = createKeyHandler(this);
    editableListener = createEditableListener(this, editableChangedMethodId);
    // The default primary recognizer counts mouse moves and primary touch down, move, up and
    // entered events.
    this.setPrimaryMoveEventRecognizer(EventRecognizers.createOrRecognizer(Mouse2DEvents.MOUSE_MOVED, Touch2DEvents.TOUCH_DOWN_PRIMARY, Touch2DEvents.TOUCH_MOVED_PRIMARY, Touch2DEvents.TOUCH_UP_PRIMARY, Touch2DEvents.TOUCH_ENTERED_PRIMARY));
  }

  /** 
   Adds a listener that is notified after an event has been run through the machine.
   @see #onRun
  */
  public final void addRunHandlerListener(EventHandler value) {
    this.runHandler = AbstractDelegate.combine(this.runHandler, EventHandler.Delegate.create(value));
  }

  /** 
   Removes a listener that was added with {@link #addRunHandlerListener}.
  */
  public final void removeRunHandlerListener(EventHandler value) {
    this.runHandler = AbstractDelegate.remove(this.runHandler, EventHandler.Delegate.create(value));
  }

  /** 
   Gets the start state for the machine.
   It is created on first access using {@link #createStartState}.
  */
  private State startState;
  /**
   * A start state passed to the constructor is kept. Otherwise it is created on first access,
   * which also creates the machine if needed.
   */
  @SerializationVisibility(value = SerializationVisibilityType.HIDDEN)
  public final State getStartState() {
    if (startState == null) {
      startState = createStartState(this.getStateMachine());
    }
    return startState;
  }

  /** 
   Last mouse event captured by the mouse handler.
   This property is updated before the machine is run with the event. It is the same event given to {@link #run(Object, com.syvoto.util.EventArgs)}.
  */
  public final Mouse2DEvent getLastMouse2DEvent() {
    return lastMouse2DEvent;
  }

  /** 
   Last touch event captured by the touch handler.
   This property is updated before the machine is run with the event. It is the same event given to {@link #run(Object, com.syvoto.util.EventArgs)}.
  */
  public final Touch2DEvent getLastTouch2DEvent() {
    return lastTouch2DEvent;
  }

  /** 
   Gets the model coordinates of last input location.
   <p>
   The location is updated whenever a mouse or touch event is {@link com.syvoto.yfiles.input.StateMachineInputMode#run dispatched}.
   </p>
  */
  public final PointD getLastEventLocation() {
    // A copy is returned and stored, so callers cannot change the stored location through the
    // point they hold.
    return this.lastEventLocation.clone();
  }

  /** 
   Sets the model coordinates of last input location.
  */
  public final void setLastEventLocation(PointD value) {
    this.lastEventLocation = value.clone();
  }

  /** 
   Gets the model coordinates of primary input location.
   <p>
   The primary input point is the location of the last event that was recognized by
   {@link #getPrimaryMoveEventRecognizer()}.
   </p>
  */
  private PointD lastPrimaryLocation = new PointD();
  public final PointD getLastPrimaryLocation() {
    return this.lastPrimaryLocation;
  }

  /** 
   Sets the model coordinates of primary input location.
  */
  public final void setLastPrimaryLocation(PointD value) {
    this.lastPrimaryLocation = value;
  }

  /** 
   Gets or sets the {@link com.syvoto.yfiles.input.IEventRecognizer} that decides whether
   an input event is a move event.
   <p>
   The default is to use {@link com.syvoto.yfiles.input.Mouse2DEvents#MOUSE_MOVED} or the primary
   touch down, move, up and entered events.
   </p>
  */
  private IEventRecognizer primaryMoveRecognizer;
  public final IEventRecognizer getPrimaryMoveEventRecognizer() {
    return this.primaryMoveRecognizer;
  }

  public final void setPrimaryMoveEventRecognizer(IEventRecognizer value) {
    this.primaryMoveRecognizer = value;
  }

  private State canceledState;
  @SerializationVisibility(value = SerializationVisibilityType.HIDDEN)
  public final State getCanceledState() {
    if (canceledState == null) {
      canceledState = createCanceledState(this.getStateMachine());
    }
    return canceledState;
  }

  private State stoppedState;
  @SerializationVisibility(value = SerializationVisibilityType.HIDDEN)
  public final State getStoppedState() {
    if (stoppedState == null) {
      stoppedState = createStoppedState(this.getStateMachine());
    }
    return stoppedState;
  }

  /** 
   Creates a {@link com.syvoto.yfiles.support.TransitionDoneHandler} that will call
   {@link #setPreferredCursor} when the transitions is done.
  */
  protected final TransitionDoneHandler setPreferredCursorTransition(final ICanvasCursor cursor) {
    // The cursor captured here is applied each time the transition completes.
    return new TransitionDoneHandler() {
      public void onTransitionDone(Transition t) {
        setPreferredCursor(cursor);
      }

    };
  }

  static final MethodId mouseEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#HandleMouseEvent(java.lang.Object,com.syvoto.yfiles.input.Mouse2DEvent)");
  static final MethodId touchEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#HandleTouchEvent(java.lang.Object,com.syvoto.yfiles.input.Touch2DEvent)");
  static final MethodId editableChangedMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#editableChanged(java.lang.Object,com.syvoto.util.PropertyChangeEvent)");
  static final MethodId resetCursorMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#ResetCursor(com.syvoto.yfiles.support.Transition)");
  static final MethodId requestMouseMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#RequestMouse(com.syvoto.yfiles.support.Transition)");
  static final MethodId requestKeyboardMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#RequestKeyboard(com.syvoto.yfiles.support.Transition)");
  static final MethodId requestTouchMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#RequestTouch(com.syvoto.yfiles.support.Transition)");
  static final MethodId releaseMouseMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#ReleaseMouse(com.syvoto.yfiles.support.Transition)");
  static final MethodId releaseKeyboardMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#ReleaseKeyboard(com.syvoto.yfiles.support.Transition)");
  static final MethodId releaseTouchMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#ReleaseTouch(com.syvoto.yfiles.support.Transition)");
  static final MethodId isCancelEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsCancelEvent(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isEnabledEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsEnabledEvent(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isDisabledEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsDisabledEvent(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isStopEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsStopEvent(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId canRequestMutexMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#CanRequestMutex(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isMutexLostEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsMutexLostEvent(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isMutexAcquiredEventMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsMutexAcquiredEvent(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isCanvasEditableEnabledMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsCanvasEditableEnabled(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId isCanvasEditableDisabledMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#IsCanvasEditableDisabled(java.lang.Object,com.syvoto.util.EventArgs)");
  static final MethodId requestMutexMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#RequestMutex(com.syvoto.yfiles.support.Transition)");
  static final MethodId releaseMutexMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#ReleaseMutex(com.syvoto.yfiles.support.Transition)");
  static ChangeListener<Boolean> createEditableListener(final StateMachineInputMode inputMode, final MethodId methodId) {
    return new ChangeListener<Boolean>() {
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (methodId == editableChangedMethodId) {
          // The old and new values from the JavaFX listener are not passed on. The recognizers
          // read the canvas property instead.
          inputMode.onEditableChanged(inputMode.getCanvas(), new PropertyChangeEvent("Editable"));
          return;
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  private final void resetPreferredCursor(Transition t) {
    this.setPreferredCursor(null);
  }

  private boolean capturingInputWithMutex = true;
  /** 
   Gets a value indicating if this input mode automatically requests mouse and keyboard input when it has acquired the mutex
   and releases them when it loses the mutex.
   By default this option is enabled.
   
   Clients may disable this behavior to manually configure the situations in which it listens to input
   via the {@link #getRequestMouseTransition()}, {@link #getRequestKeyboardTransition()}, {@link #getReleaseMouseTransition()}
   and {@link #getReleaseKeyboardTransition()} methods.
  */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isCapturingInputWithMutexEnabled() {
    return this.capturingInputWithMutex;
  }

  /** 
   Sets a value indicating if this input mode automatically requests mouse and keyboard input when it has acquired the mutex
   and releases them when it loses the mutex.
   Disabling this option releases the mouse and the keyboard.
  */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setCapturingInputWithMutexEnabled(boolean value) {
    // Releasing only happens on a change from enabled to disabled. Enabling again does not request
    // input by itself; that waits for the next mutex acquisition.
    if (this.capturingInputWithMutex != value) {
      this.capturingInputWithMutex = value;
      if (!value) {
        releaseMouse();
        releaseKeyboard();
      }
    }
  }

  private boolean isCanRequestMutexEvent(Object o, EventArgs args) {
    return this.canRequestMutex();
  }

  private final void applyRequestMutex(Transition t) {
    this.requestMutex();
  }

  private final void applyReleaseMutex(Transition t) {
    this.releaseMutex();
  }

  private final void applyRequestMouse(Transition t) {
    this.requestMouse();
  }

  private final void applyRequestKeyboard(Transition t) {
    this.requestKeyboard();
  }

  private final void applyRequestTouch(Transition t) {
    this.requestTouch();
  }

  private final void applyReleaseMouse(Transition t) {
    this.releaseMouse();
  }

  private final void applyReleaseKeyboard(Transition t) {
    this.releaseKeyboard();
  }

  private final void applyReleaseTouch(Transition t) {
    this.releaseTouch();
  }

  /** 
   Handles events associated with a canvas editable property change.
  */
  private final void onEditableChanged(Object sender, PropertyChangeEvent args) {
    this.run(sender, args);
  }

  /** 
   Creates the used statemachine.
   
   Inheritors may override this method to return a customized statemachine.
   
   The default implementation returns a new empty statemachine.
  */
  protected StateMachine createStateMachine() {
    // The default machine is empty, so subclasses add their states and transitions in
    // initializeStateMachine.
    return new StateMachine(null, null);
  }

  /** 
   Gets the start state for the machine.
   The default implementation returns the statemachine's start state.
  */
  protected State createStartState(StateMachine machine) {
    return machine.getStartState();
  }

  /** 
   Gets a stopped state for the machine.
   The default implementation returns a new state for the given machine with a transition to the start state.
  */
  protected State createStoppedState(StateMachine machine) {
    // The stopped state leads straight back to the start state. After a stop, the next run moves
    // the machine there.
    State state = machine.createState();
    machine.createTransition(state, this.getStartState());
    return state;
  }

  /** 
   Gets a cancelled state for the machine.
   The default implementation returns a new state for the given machine with a transition to the start state.
  */
  protected State createCanceledState(StateMachine machine) {
    // The canceled state leads straight back to the start state, like the stopped state.
    State state = machine.createState();
    machine.createTransition(state, this.getStartState());
    return state;
  }

  /** 
   Recognizer for cancel events.
   @see #isCancelEvent
  */
  protected final EventRecognizerCallback getCancelEventRecognizer() {
    return createEventRecognizerDelegate(this, isCancelEventMethodId);
  }

  /** 
   The recognizer for the "enabled" event.
   @see #isEnabledEvent
  */
  protected final EventRecognizerCallback getEnabledEventRecognizer() {
    return createEventRecognizerDelegate(this, isEnabledEventMethodId);
  }

  /** 
   The recognizer for the "disabled" event.
   @see #isDisabledEvent
  */
  protected final EventRecognizerCallback getDisabledEventRecognizer() {
    return createEventRecognizerDelegate(this, isDisabledEventMethodId);
  }

  /** 
   The recognizer for the "stop" event.
   @see #isStopEvent
  */
  protected final EventRecognizerCallback getStopEventRecognizer() {
    return createEventRecognizerDelegate(this, isStopEventMethodId);
  }

  /** 
   The recognizer for the "can request mutex" event.
  */
  protected final EventRecognizerCallback getCanRequestMutexRecognizer() {
    return createEventRecognizerDelegate(this, canRequestMutexMethodId);
  }

  /** 
   The recognizer for the "mutex lost" event.
   @see #isMutexLostEvent
  */
  protected final EventRecognizerCallback getMutexLostRecognizer() {
    return createEventRecognizerDelegate(this, isMutexLostEventMethodId);
  }

  /** 
   The recognizer for the "mutex acquired" event.
   @see #isMutexAcquiredEvent
  */
  protected final EventRecognizerCallback getMutexAcquiredRecognizer() {
    return createEventRecognizerDelegate(this, isMutexAcquiredEventMethodId);
  }

  /** 
   The recognizer for the "canvas editable" event.
   @see #isCanvasEditableEnabledEvent
  */
  protected final EventRecognizerCallback getCanvasEditableEnabledRecognizer() {
    return createEventRecognizerDelegate(this, isCanvasEditableEnabledMethodId);
  }

  /** 
   The recognizer for the "canvas not editable" event.
   @see #isCanvasEditableDisabledEvent
  */
  protected final EventRecognizerCallback getCanvasEditableDisabledRecognizer() {
    return createEventRecognizerDelegate(this, isCanvasEditableDisabledMethodId);
  }

  /** 
   Determines whether source and eventArgs correspond to a property change of the associated
   canvas' {@link com.syvoto.yfiles.canvas.CanvasControl#isEditable} property that turns the property to true.
   @see #getCanvasEditableEnabledRecognizer
  */
  private final boolean isCanvasEditableEnabledEvent(Object source, EventArgs eventArgs) {
    // The editable listener sends the canvas as the sender, which is what the identity check on
    // the source relies on. The current isEditable value decides between enabled and disabled, not
    // the old value of the change.
    return source == this.getCanvas() && (eventArgs instanceof PropertyChangeEvent && (eventArgs instanceof PropertyChangeEvent ? (PropertyChangeEvent)eventArgs : null).getName().equals("Editable")) && this.getCanvas().isEditable();
  }

  /** 
   Determines whether source and eventArgs correspond to a property change of the associated
   canvas' {@link com.syvoto.yfiles.canvas.CanvasControl#isEditable} property that turns the property to false.
   @see #getCanvasEditableDisabledRecognizer
  */
  private final boolean isCanvasEditableDisabledEvent(Object source, EventArgs eventArgs) {
    return source == this.getCanvas() && (eventArgs instanceof PropertyChangeEvent && (eventArgs instanceof PropertyChangeEvent ? (PropertyChangeEvent)eventArgs : null).getName().equals("Editable")) && !this.getCanvas().isEditable();
  }

  /** 
   The transition for a request of the input mode mutex.
  */
  protected final TransitionDoneHandler getRequestMutexTransition() {
    return createTransitionDoneDelegate(this, requestMutexMethodId);
  }

  /** 
   The transition for releasing the input mode mutex.
  */
  protected final TransitionDoneHandler getReleaseMutexTransition() {
    return createTransitionDoneDelegate(this, releaseMutexMethodId);
  }

  /** 
   Creates a simple transition that posts a feedback with the given action.
   The transition will post the feedback with the current event location.
  */
  public final TransitionDoneHandler createFeedbackPost(final InputFeedbackParameter.ActionType actionType, final Object parameter) {
    return new TransitionDoneHandler() {
      public void onTransitionDone(Transition t) {
        // The location is read when the transition fires, not when the handler is created. It
        // therefore reflects the event being processed.
        CanvasControl.INPUT_FEEDBACK_COMMAND.execute(new InputFeedbackParameter(getInputModeContext(), actionType, getLastEventLocation(), parameter), getCanvas());
      }

    };
  }

  /** 
   Creates a transition that will start the specified timer.
   
   Timers are {@link com.syvoto.yfiles.support.DispatcherTimer} that, when expired, will dispatch
   a {@link com.syvoto.yfiles.input.TimerElapsedEventArgs} that can be reacted upon with an
   event recognizer created with {@link #createTimerElapsedEventRecognizer}.
   
   If a timer with the given id already exists, that timer will be stopped and replaced by a new timer with the new interval.
  */
  protected final TransitionDoneHandler createStartTimerTransition(final TimeSpan interval, final int timerId) {
    return new TransitionDoneHandler() {
      public void onTransitionDone(Transition t) {
        ObjectReference<DispatcherTimer> timer = new ObjectReference<DispatcherTimer>();
        // An existing timer with the same id is stopped and replaced by a new timer with the new
        // interval. The map therefore holds at most one timer per id.
        boolean timerExists = timers.containsKey(timerId);
        if (timerExists) {
          timer.value = timers.get(timerId);
          timer.value.setInterval(interval.clone());
          timer.value.stop();
        }
        DispatcherTimer newTimer = new DispatcherTimer();
        newTimer.setInterval(interval);
        timer.value = newTimer;
        timers.put(timerId, timer.value);
        // the elapsed event is only dispatched if the machine has not been reset, stopped or canceled meanwhile
        final int version = stateVersion;
        // On its first tick the timer stops itself and leaves the map, so every start yields at
        // most one elapsed event.
        timer.value.addTickListener(new EventHandler<EventArgs>() {
          public void onEvent(Object sender, EventArgs eventArgs) {
            timer.value.stop();
            timers.remove(timerId);
            if (version == stateVersion) {
              TimerElapsedEventArgs e = new TimerElapsedEventArgs();
              e.setId(timerId);
              // The elapsed event is dispatched with this mode as its source.
              // createTimerElapsedEventRecognizer requires that source and a matching timer id.
              run(StateMachineInputMode.this, e);
            }
          }

        });
        timer.value.start();
      }

    };
  }

  /** 
   Creates a transition that will stop the specified timer.
   @see #createStartTimerTransition
   @see #timers
  */
  protected final TransitionDoneHandler createStopTimerTransition(final int timerId) {
    return new TransitionDoneHandler() {
      public void onTransitionDone(Transition t) {
        ObjectReference<DispatcherTimer> timer = new ObjectReference<DispatcherTimer>();
        // Stopping an id with no running timer does nothing.
        if (MapExtensions.tryGetValue(timers, timerId, timer)) {
          timer.value.stop();
          timers.remove(timerId);
        }
      }

    };
  }

  /** 
   Creates an event recognizer that reacts on the timer that was started with
   {@link #createStartTimerTransition(com.syvoto.util.TimeSpan, int)}.
   @see #createStartTimerTransition
   @see com.syvoto.yfiles.input.TimerElapsedEventArgs
  */
  protected final EventRecognizerCallback createTimerElapsedEventRecognizer(final int timerId) {
    return new EventRecognizerCallback() {
      public boolean isRecognized(Object source, EventArgs eventArgs) {
        return source == StateMachineInputMode.this && (eventArgs instanceof TimerElapsedEventArgs && (eventArgs instanceof TimerElapsedEventArgs ? (TimerElapsedEventArgs)eventArgs : null).getId() == timerId);
      }

    };
  }

  /** 
   Answers if the given event args represent the "cancel" event.
   
   The default implementation checks if the eventArgs are {@link com.syvoto.yfiles.input.StateMachineInputMode.StateMachineEventType#CANCEL}
   and returns true if thats the  case.
   @see #getCancelEventRecognizer
   @see #createStateMachine
   @see #onEnable
   @see #onDisable
   @see #onRun
   @see #onCancelStateEntered
   @see #onStopStateEntered
   @see #initializeStateMachine
  */
  protected boolean isCancelEvent(Object source, EventArgs eventArgs) {
    return eventArgs instanceof StateMachineEventArgs && StateMachineEventType.CANCEL.equals((eventArgs instanceof StateMachineEventArgs ? (StateMachineEventArgs)eventArgs : null).getEventType());
  }

  /** 
   Answers if the given event args represent the "stop" event.
   
   The default implementation checks if the eventArgs are {@link com.syvoto.yfiles.input.StateMachineInputMode.StateMachineEventType#STOP}
   and returns true if thats the case.
   @see #getStopEventRecognizer
   @see #createStateMachine
   @see #onEnable
   @see #onDisable
   @see #onRun
   @see #onCancelStateEntered
   @see #onStopStateEntered
   @see #initializeStateMachine
  */
  protected boolean isStopEvent(Object source, EventArgs eventArgs) {
    return eventArgs instanceof StateMachineEventArgs && StateMachineEventType.STOP.equals((eventArgs instanceof StateMachineEventArgs ? (StateMachineEventArgs)eventArgs : null).getEventType());
  }

  /** 
   Answers if the given event args represent the "enabled" event.
   
   The default implementation checks if the eventArgs are {@link com.syvoto.yfiles.input.StateMachineInputMode.StateMachineEventType#ENABLED}
   and returns true if thats the case.
   @see #getEnabledEventRecognizer
   @see #createStateMachine
   @see #onEnable
   @see #onDisable
   @see #onRun
   @see #onCancelStateEntered
   @see #onStopStateEntered
   @see #isDisabledEvent
   @see #initializeStateMachine
  */
  protected boolean isEnabledEvent(Object source, EventArgs eventArgs) {
    return eventArgs instanceof StateMachineEventArgs && StateMachineEventType.ENABLED.equals((eventArgs instanceof StateMachineEventArgs ? (StateMachineEventArgs)eventArgs : null).getEventType());
  }

  /** 
   Answers if the given event args represent the "disabled" event.
   
   The default implementation checks if the eventArgs are {@link com.syvoto.yfiles.input.StateMachineInputMode.StateMachineEventType#DISABLED}
   and returns true if thats the case.
   @see #getDisabledEventRecognizer
   @see #createStateMachine
   @see #onEnable
   @see #onDisable
   @see #onRun
   @see #onCancelStateEntered
   @see #onStopStateEntered
   @see #isEnabledEvent
   @see #initializeStateMachine
  */
  protected boolean isDisabledEvent(Object source, EventArgs eventArgs) {
    return eventArgs instanceof StateMachineEventArgs && StateMachineEventType.DISABLED.equals((eventArgs instanceof StateMachineEventArgs ? (StateMachineEventArgs)eventArgs : null).getEventType());
  }

  /** 
   Answers if the given event args represent the "mutex lost" event.
   
   The default implementation checks if the eventArgs are {@link com.syvoto.yfiles.input.StateMachineInputMode.StateMachineEventType#MUTEX_LOST}
   and returns true if thats the case.
   @see #getMutexLostRecognizer
   @see #createStateMachine
   @see #onEnable
   @see #onDisable
   @see #onRun
   @see #onCancelStateEntered
   @see #onStopStateEntered
   @see #isEnabledEvent
   @see #initializeStateMachine
  */
  protected boolean isMutexLostEvent(Object source, EventArgs eventArgs) {
    return eventArgs instanceof StateMachineEventArgs && StateMachineEventType.MUTEX_LOST.equals((eventArgs instanceof StateMachineEventArgs ? (StateMachineEventArgs)eventArgs : null).getEventType());
  }

  /** 
   Answers if the given event args represent the "mutex acquired" event.
   
   The default implementation checks if the eventArgs are {@link com.syvoto.yfiles.input.StateMachineInputMode.StateMachineEventType#MUTEX_ACQUIRED}
   and returns true if thats the case.
   @see #getMutexAcquiredRecognizer
   @see #createStateMachine
   @see #onEnable
   @see #onDisable
   @see #onRun
   @see #onCancelStateEntered
   @see #onStopStateEntered
   @see #isEnabledEvent
   @see #initializeStateMachine
  */
  protected boolean isMutexAcquiredEvent(Object source, EventArgs eventArgs) {
    return eventArgs instanceof StateMachineEventArgs && StateMachineEventType.MUTEX_ACQUIRED.equals((eventArgs instanceof StateMachineEventArgs ? (StateMachineEventArgs)eventArgs : null).getEventType());
  }

  /** 
   Initializes the state machine before any use.
   
   Customized implementations may add their state afterwares here.
   @param machine The machine to initialize
   
   @param initialState The initial state (in most cases the same as startState)
   
  */
  protected void initializeStateMachine(StateMachine machine, State startState, State canceledState, State stoppedState, State initialState) {
  }

  /**
   * A queued pair of owner and event arguments. Two entries are equal when both parts are equal,
   * with null matching only null.
   */
  private static final class QueuedEvent extends AbstractStruct<QueuedEvent> {
    final Object owner;
    final EventArgs eventArgs;

    public QueuedEvent() {
      owner = null;
      eventArgs = null;
    }

    public QueuedEvent(Object owner_p, EventArgs eventArgs_p) {
      this.owner = owner_p;
      this.eventArgs = eventArgs_p;
    }

    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof QueuedEvent)) {
        return false;
      }
      QueuedEvent other = (QueuedEvent)obj;
      return (this.owner == other.owner || (this.owner != null) && this.owner.equals(other.owner)) && (this.eventArgs == other.eventArgs || (this.eventArgs != null) && this.eventArgs.equals(other.eventArgs));
    }

    public int hashCode() {
      // For example, an owner hash of 2 and an args hash of 5 give 2 * 31 + 5 = 67. A null part
      // counts as 0.
      return (this.owner != null ? this.owner.hashCode() : 0) * 31 + (this.eventArgs != null ? this.eventArgs.hashCode() : 0);
    }

  }

  private final ArrayList<QueuedEvent> pendingEvents = new ArrayList<QueuedEvent>();
  private final void dispatchMouseEvent(Mouse2DEvent inputEvent) {
    // events recognized by the primary move recognizer update the last primary location
    if (this.getPrimaryMoveEventRecognizer().isRecognized(inputEvent.getSource(), inputEvent)) {
      this.setLastPrimaryLocation(inputEvent.getLocation());
    }
    this.run(inputEvent.getSource(), inputEvent);
  }

  private final void dispatchTouchEvent(Touch2DEvent inputEvent) {
    // events recognized by the primary move recognizer update the last primary location
    if (this.getPrimaryMoveEventRecognizer().isRecognized(inputEvent.getSource(), inputEvent)) {
      this.setLastPrimaryLocation(inputEvent.getLocation());
    }
    this.run(inputEvent.getSource(), inputEvent);
  }

  static javafx.event.EventHandler<Mouse2DEvent> createMouseEventHandler(final StateMachineInputMode inputMode, final MethodId methodId) {
    return new javafx.event.EventHandler<Mouse2DEvent>() {
      public void handle(Mouse2DEvent eventArgs) {
        if (methodId == mouseEventMethodId) {
          inputMode.dispatchMouseEvent(eventArgs);
          return;
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  static javafx.event.EventHandler<Touch2DEvent> createTouchEventHandler(final StateMachineInputMode inputMode, final MethodId methodId) {
    return new javafx.event.EventHandler<Touch2DEvent>() {
      public void handle(Touch2DEvent eventArgs) {
        if (methodId == touchEventMethodId) {
          inputMode.dispatchTouchEvent(eventArgs);
          return;
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  static javafx.event.EventHandler<KeyEvent> createKeyHandler(final StateMachineInputMode inputMode) {
    return new javafx.event.EventHandler<KeyEvent>() {
      public void handle(KeyEvent eventArgs) {
        // Only pressed, released and typed key events are wrapped into KeyEventArgs and
        // dispatched. Other key event types are ignored.
        if (eventArgs.getEventType().equals(KeyEvent.KEY_PRESSED) || eventArgs.getEventType().equals(KeyEvent.KEY_RELEASED) || eventArgs.getEventType().equals(KeyEvent.KEY_TYPED)) {
          inputMode.dispatchKeyEvent(eventArgs);
        }
      }
    };
  }

  private final void dispatchKeyEvent(KeyEvent inputEvent) {
    this.run(inputEvent.getSource(), new KeyEventArgs(inputEvent));
  }

  /** 
   Called when the mode gets disabled.
   Fires the {@link StateMachineEventType#DISABLED} event for the machine.
  */
  protected void onDisable() {
    this.run(this, StateMachineEventArgs.disabledEvent);
  }

  /** 
   Called when the mode gets enabled.
   Fires the {@link StateMachineEventType#ENABLED} event for the machine.
   Resets the machine in any case.
   @see #onMachineReset
  */
  protected void onEnable() {
    // The enabled event runs first, so transitions reacting to it see the pre-reset state. The
    // reset follows in every case.
    this.run(this, StateMachineEventArgs.enabledEvent);
    this.resetMachine();
  }

  /** 
   Overrides {@link com.syvoto.yfiles.input.AbstractInputMode#onMutexObtained}
   to dispatch a {@link StateMachineEventType#MUTEX_ACQUIRED} event and to request keyboard and mouse
   if {@link #isCapturingInputWithMutexEnabled()} is set.
  */
  protected void onMutexObtained() {
    super.onMutexObtained();
    // The acquired event is only dispatched if the mutex is actually held after the base handling.
    if (this.hasMutex()) {
      this.run(this, StateMachineEventArgs.mutexAcquiredEvent);
    }
    if (this.capturingInputWithMutex) {
      this.requestKeyboard();
      this.requestMouse();
    }
  }

  /** 
   Overrides {@link com.syvoto.yfiles.input.AbstractInputMode#onMutexReleased}
   to dispatch a {@link StateMachineEventType#MUTEX_LOST} event and to release keyboard and mouse
   if {@link #isCapturingInputWithMutexEnabled()} is set.
  */
  protected void onMutexReleased() {
    super.onMutexReleased();
    // Losing the mutex invalidates running timers before the lost event is dispatched.
    this.stateVersion++;
    this.run(this, StateMachineEventArgs.mutexLostEvent);
    if (this.capturingInputWithMutex) {
      this.releaseKeyboard();
      this.releaseMouse();
    }
  }

  private boolean dispatching;
  /** 
   Calls the state machine dispatch method and takes the given owner and event arguments.
   This method uses a synchronous queue of events to process sub state machine runs and ensures
   the following:
   <ul>
   <li/> Only one event can be run at a single point.
   </ul>
   Any event that happens during a run is enqueued in the sequence given to the run method.<br/>
   A cancel event discards all events that are still enqueued.<br/>
   <br/>
   This method can be called manually for event processing. Nothing happens if the mode is disabled.<br/>
   
   The given args can be subclasses of the usual EventArgs.<br/>
   If one of the below subtypes is encountered, the according property will be updated to the new value:
   <ul>
   <li/> {@link com.syvoto.yfiles.input.Mouse2DEvent} -> {@link #getLastMouse2DEvent}. {@link #getLastEventLocation}
   <li/> {@link com.syvoto.yfiles.input.Touch2DEvent} -> {@link #getLastTouch2DEvent}. {@link #getLastEventLocation}
   </ul>
  */
  public void run(Object owner, EventArgs eventArgs) {
    boolean controlFlowFlag = AbstractInputMode.controlFlowFlag;
    // When the mode is disabled, the event is neither queued nor dispatched.
    if (!isEnabled()) {
      return;
    }
    // A cancel event drops every event still waiting. The cancel itself is then queued, so it runs
    // before anything queued after it.
    if (isCancelEvent(owner, eventArgs)) {
      pendingEvents.clear();
    }
    pendingEvents.add(new QueuedEvent(owner, eventArgs));

    // Events that arrive while an earlier one is still being dispatched, for example from a
    // state-entered handler, are only queued here. The outer loop picks them up, so each event
    // finishes passing through the machine before the next starts.
    if (!dispatching) {
      dispatching = true;
      try {
        // The queue is drained in first-in, first-out order. The head is removed before it is
        // processed, so events that processing adds land behind the remaining ones.
        for (; pendingEvents.size() > 0; ) {
          QueuedEvent queuedEvent = pendingEvents.get(0);
          pendingEvents.remove(0);

          EventArgs args = queuedEvent.eventArgs;
          owner = queuedEvent.owner;

          if(controlFlowFlag) return;

          // The last mouse or touch event and the last event location are updated before the
          // machine runs. Transitions and recognizers can then read the location of the event
          // being processed.
          if (args instanceof Mouse2DEvent) {
            this.lastMouse2DEvent = (Mouse2DEvent)args;
            this.lastEventLocation = this.lastMouse2DEvent.getLocation();
          }
          if (args instanceof Touch2DEvent) {
            this.lastTouch2DEvent = (Touch2DEvent)args;
            this.lastEventLocation = this.lastTouch2DEvent.getLocation();
          }
          if (args instanceof KeyEventArgs) {
          }
          this.lastEventArgs = args;

          // A RESET event never reaches the machine's own run. It resets the machine, then calls
          // onMachineReset, and it does so only when the machine is not already in its start
          // state. A reset in the start state is therefore a no-op, and onMachineReset is not
          // called.
          if (args instanceof StateMachineEventArgs && (StateMachineEventType.RESET).equals((args instanceof StateMachineEventArgs ? (StateMachineEventArgs)args : null).getEventType())) {
            if (this.getStateMachine().getCurrentState() != this.getStateMachine().getStartState()) {
              this.getStateMachine().reset();
              this.onMachineReset();
              if(controlFlowFlag) this.getStateMachine().run(owner, args);
            }
          } else {
            this.getStateMachine().run(owner, args);
          }

          // Run listeners are notified for every dequeued event, including RESET events that
          // changed nothing.
          this.onRun(owner, args);
  
          // If the mode became disabled while handling this event, the remaining queued events are
          // discarded.
          if (!this.isEnabled()) {
            this.pendingEvents.clear();
          }
          if(controlFlowFlag) break;
        } 
      } finally {
        dispatching = false;
      }
    }
  }

  /** 
   Called after an event has been run through the state machine.
   
   Notifies the listeners added with {@link #addRunHandlerListener}.
  */
  protected void onRun(Object sender, EventArgs eventArgs) {
    if (this.runHandler != null) {
      this.runHandler.onEvent(sender, eventArgs);
    }
  }

  /** 
   Returns the statemachine that is used internally.
   The machine is created and initialized on first access.
  */
  @SerializationVisibility(value = SerializationVisibilityType.HIDDEN)
  public final StateMachine getStateMachine() {
    if (this.stateMachine == null) {
      this.stateMachine = this.createStateMachine();
      // A subclass that returns null from createStateMachine gets an exception, not a null
      // machine.
      if (this.stateMachine == null) {
        throw new IllegalArgumentException("Machine Creation failed.");
      }
    }
    // The flag is set before initializeStateMachine runs. getStartState, getCanceledState and
    // getStoppedState call back into getStateMachine, and without the flag set first they would
    // initialize again and recurse without end.
    if (!this.machineInitialized) {
      this.machineInitialized = true;
      this.initializeStateMachine(this.stateMachine, this.getStartState(), this.getCanceledState(), this.getStoppedState(), this.getStartState());
      // The cancel and stop state handlers are attached only once, together with the
      // initialization, so each fires a single time per state entry.
      this.getCanceledState().addStateEnteredListener(createStateEnteredHandler(this, onCancelStateEnteredMethodId));
      this.getStoppedState().addStateEnteredListener(createStateEnteredHandler(this, onStopStateEnteredMethodId));
    }
    return this.stateMachine;
  }

  private boolean machineInitialized;
  /** 
   Installs the mode in the given {@link com.syvoto.yfiles.input.IInputModeContext}.
   
   This implementation adds listeners to a set of events of the  {@link #getCanvas()} using
   {@link #installListeners}.
   @param context The associated context.
   
   @see #uninstall
  */
  public void install(IInputModeContext context) {
    super.install(context);
    installListeners();
  }

  /** 
   Called when the machine has been reset.
   This resets the preferred cursor.
   Subclasses that use additional resources may override this method and clean up their own.
   @see #resetMachine
  */
  protected void onMachineReset() {
    // The machine reset clears only the preferred cursor here. Overrides that hold other resources
    // should still call this.
    this.setPreferredCursor(null);
  }

  /** 
   Called after the {@link #getCanceledState() canceled state} has been entered.
   
   By default this runs the machine once more, resets the preferred cursor and releases the mutex.
   @see #getCanceledState
   @see #getStartState
  */
  protected void onCancelStateEntered(State state, State previousState) {
    // This run is called from a state-entered handler while dispatching is still active, so the
    // RUN event is only queued. It then moves the machine from the canceled state along its
    // transition to the start state.
    this.run(this, StateMachineEventArgs.runEvent);
    this.stateVersion++;
    this.setPreferredCursor(null);
    this.releaseMutex();
  }

  /** 
   Called after the {@link #getStoppedState() stopped state} has been entered.
   
   By default this runs the machine once more.
   @see #getStoppedState
   @see #getStartState
  */
  protected void onStopStateEntered(State state, State previousState) {
    // The version is bumped before the follow-up RUN is queued, so timers started before the stop
    // are ignored when they fire.
    this.stateVersion++;
    this.run(this, StateMachineEventArgs.runEvent);
  }

  static final MethodId onCancelStateEnteredMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#OnCancelStateEntered(com.syvoto.yfiles.support.State,com.syvoto.yfiles.support.State)");
  static final MethodId onStopStateEnteredMethodId = MethodId.create("com.syvoto.yfiles.input.StateMachineInputMode#OnStopStateEntered(com.syvoto.yfiles.support.State,com.syvoto.yfiles.support.State)");
  static StateEnteredHandler.Delegate createStateEnteredHandler(final StateMachineInputMode inputMode, final MethodId methodId) {
    return new StateEnteredHandler.Delegate(inputMode, methodId, new StateEnteredHandler() {
      public void onStateEntered(State state, State oldState) {
        if (methodId == onStopStateEnteredMethodId) {
          inputMode.onStopStateEntered(state, oldState);
          return;
        } else if (methodId == onCancelStateEnteredMethodId) {
          inputMode.onCancelStateEntered(state, oldState);
          return;
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /** 
   Registers the mouse, touch and key handlers and the editable listener at the canvas.
   @see #uninstallListeners
   @see #getCanvas
  */
  protected void installListeners() {
    CanvasControl canvas = getCanvas();

    if (this.mouseHandler != null) {
      canvas.addEventHandler(Mouse2DEvent.CLICKED, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.DRAGGED, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.MOVED, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.PRESSED, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.RELEASED, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.LOST_CAPTURE, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.ENTERED, this.mouseHandler);
      canvas.addEventHandler(Mouse2DEvent.EXITED, this.mouseHandler);
    }
    if (this.touchHandler != null) {
      // Touch uses the ANY type, whereas mouse handling registers each type it uses separately.
      // uninstallListeners must remove exactly the same set.
      canvas.addEventHandler(Touch2DEvent.ANY, this.touchHandler);
    }
    if (this.editableListener != null) {
      canvas.editableProperty().addListener(editableListener);
    }
    if (this.keyHandler != null) {
      canvas.addEventHandler(KeyEvent.ANY, this.keyHandler);
    }
  }

  /** 
   Uninstalls the mode from the given {@link com.syvoto.yfiles.input.IInputModeContext}.
   
   This implementation removes listeners set with {@link #installListeners}.
   
   This method will <b>not</b> reset the state machine. This has to be done handcrafted if desired.
   @param context The associated context.
   
   @see #install
   @see #uninstallListeners
  */
  public void uninstall(IInputModeContext context) {
    // Bumping the version on uninstall keeps timers that fire later from dispatching into a mode
    // whose listeners are gone.
    this.stateVersion++;
    uninstallListeners();
    super.uninstall(context);
  }

  /** 
   Removes listeners set via {@link #installListeners}.
  */
  protected void uninstallListeners() {
    CanvasControl canvas = getCanvas();

    if (this.mouseHandler != null) {
      canvas.removeEventHandler(Mouse2DEvent.CLICKED, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.DRAGGED, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.MOVED, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.PRESSED, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.RELEASED, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.LOST_CAPTURE, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.ENTERED, this.mouseHandler);
      canvas.removeEventHandler(Mouse2DEvent.EXITED, this.mouseHandler);
    }
    if (this.touchHandler != null) {
      canvas.removeEventHandler(Touch2DEvent.ANY, this.touchHandler);
    }
    if (this.editableListener != null) {
      canvas.editableProperty().removeListener(editableListener);
    }
    if (this.keyHandler != null) {
      canvas.removeEventHandler(KeyEvent.ANY, this.keyHandler);
    }
  }

  /**
   * stateVersion is bumped on reset, cancel, stop, mutex loss, uninstall and when the stopped or
   * canceled state is entered. A timer started under an older version still stops and removes
   * itself when it fires, but it does not dispatch its elapsed event.
   */
  private int stateVersion;
  /** 
   Helper method for statemachine inheritors that allows them to reset their statemachine-based
   event handling.
   Runs a {@link StateMachineEventType#RESET} event that returns the state machine to its start state.
  */
  public void resetMachine() {
    this.stateVersion++;
    this.run(this, StateMachineEventArgs.resetEvent);
  }

  /** 
   Cancels the mode.
   
   This method runs a cancel and a reset event, releases the mutex, the keyboard, the mouse and touch input
   and then cancels the base mode.
  */
  public void cancel() {
    // The version is bumped before the cancel event so that pending timers cannot fire into the
    // cancel handling. The reset after it returns the machine to its start state even if no cancel
    // transition matched.
    this.stateVersion++;
    this.run(this, StateMachineEventArgs.cancelEvent);
    this.run(this, StateMachineEventArgs.resetEvent);
    this.releaseMutex();
    this.releaseKeyboard();
    this.releaseMouse();
    this.releaseTouch();
    super.cancel();
  }

  /** 
   Overrides {@link com.syvoto.yfiles.input.IInputMode#stop}
   to dispatch a {@link StateMachineEventType#STOP} event.
   
   If the machine is in the start state afterwards, the mutex is released.
   {@link com.syvoto.yfiles.input.IInputMode#stop} only succeeds if the machine
   is in the start state.
  */
  public boolean stop() {
    this.run(this, StateMachineEventArgs.stopEvent);
    // The STOP event has been fully dispatched at this point, including follow-up events queued
    // during it, unless this call was made from within a dispatch.
    boolean onStartState = this.getStateMachine().getCurrentState() == this.getStartState();
    if (onStartState) {
      this.stateVersion++;
      this.releaseMutex();
    }
    // The non-short-circuit & makes super.stop run even when the machine did not get back to its
    // start state.
    return onStartState & super.stop();
  }

  /**
   * The returned delegate dispatches on the identity of the method id. Any id not listed here
   * throws IllegalArgumentException when the recognizer is evaluated, not when it is created.
   */
  static EventRecognizerCallback.Delegate createEventRecognizerDelegate(final StateMachineInputMode inputMode, final MethodId methodId) {
    return new EventRecognizerCallback.Delegate(inputMode, methodId, new EventRecognizerCallback() {
      public boolean isRecognized(Object source, EventArgs eventArgs) {
        if (methodId == isCanvasEditableDisabledMethodId) {
          return inputMode.isCanvasEditableDisabledEvent(source, eventArgs);
        } else if (methodId == isCanvasEditableEnabledMethodId) {
          return inputMode.isCanvasEditableEnabledEvent(source, eventArgs);
        } else if (methodId == isMutexAcquiredEventMethodId) {
          return inputMode.isMutexAcquiredEvent(source, eventArgs);
        } else if (methodId == isMutexLostEventMethodId) {
          return inputMode.isMutexLostEvent(source, eventArgs);
        } else if (methodId == canRequestMutexMethodId) {
          return inputMode.isCanRequestMutexEvent(source, eventArgs);
        } else if (methodId == isStopEventMethodId) {
          return inputMode.isStopEvent(source, eventArgs);
        } else if (methodId == isDisabledEventMethodId) {
          return inputMode.isDisabledEvent(source, eventArgs);
        } else if (methodId == isEnabledEventMethodId) {
          return inputMode.isEnabledEvent(source, eventArgs);
        } else if (methodId == isCancelEventMethodId) {
          return inputMode.isCancelEvent(source, eventArgs);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  private final HashMap<Integer, DispatcherTimer> timers = new HashMap<Integer, DispatcherTimer>();

  /**
   * The same identity dispatch applies to transition handlers. An unknown id throws only when the
   * transition completes.
   */
  static TransitionDoneHandler.Delegate createTransitionDoneDelegate(final StateMachineInputMode inputMode, final MethodId methodId) {
    return new TransitionDoneHandler.Delegate(inputMode, methodId, new TransitionDoneHandler() {
      public void onTransitionDone(Transition transition) {
        if (methodId == releaseMutexMethodId) {
          inputMode.applyReleaseMutex(transition);
          return;
        } else if (methodId == requestMutexMethodId) {
          inputMode.applyRequestMutex(transition);
          return;
        } else if (methodId == releaseTouchMethodId) {
          inputMode.applyReleaseTouch(transition);
          return;
        } else if (methodId == releaseKeyboardMethodId) {
          inputMode.applyReleaseKeyboard(transition);
          return;
        } else if (methodId == releaseMouseMethodId) {
          inputMode.applyReleaseMouse(transition);
          return;
        } else if (methodId == requestTouchMethodId) {
          inputMode.applyRequestTouch(transition);
          return;
        } else if (methodId == requestKeyboardMethodId) {
          inputMode.applyRequestKeyboard(transition);
          return;
        } else if (methodId == requestMouseMethodId) {
          inputMode.applyRequestMouse(transition);
          return;
        } else if (methodId == resetCursorMethodId) {
          inputMode.resetPreferredCursor(transition);
          return;
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }

  /** 
   Transition that resets the preferred cursor.
  */
  protected final TransitionDoneHandler getResetPreferredCursorTransition() {
    return createTransitionDoneDelegate(this, resetCursorMethodId);
  }

  /** 
   Transition to request the input mode mouse pipeline.
  */
  protected final TransitionDoneHandler getRequestMouseTransition() {
    return createTransitionDoneDelegate(this, requestMouseMethodId);
  }

  /** 
   Transition to request the input mode keyboard pipeline.
  */
  protected final TransitionDoneHandler getRequestKeyboardTransition() {
    return createTransitionDoneDelegate(this, requestKeyboardMethodId);
  }

  /** 
   Transition to request the input mode touch pipeline.
  */
  protected final TransitionDoneHandler getRequestTouchTransition() {
    return createTransitionDoneDelegate(this, requestTouchMethodId);
  }

  /** 
   Transition to release the input mode mouse pipeline.
  */
  protected final TransitionDoneHandler getReleaseMouseTransition() {
    return createTransitionDoneDelegate(this, releaseMouseMethodId);
  }

  /** 
   Transition to release the input mode keyboard pipeline.
  */
  protected final TransitionDoneHandler getReleaseKeyboardTransition() {
    return createTransitionDoneDelegate(this, releaseKeyboardMethodId);
  }

  /** 
   Transition to release the input mode touch pipeline.
  */
  protected final TransitionDoneHandler getReleaseTouchTransition() {
    return createTransitionDoneDelegate(this, releaseTouchMethodId);
  }

  private static enum StateMachineEventType {
    CANCEL(0), STOP(1), RUN(2), RESET(3), MUTEX_LOST(4), MUTEX_ACQUIRED(5), ENABLED(6), DISABLED(7);

    public final int index;

    private StateMachineEventType(int index) {
      this.index = index;
    }

    public int getIndex() {
      return index;
    }

    /**
     * This is a linear scan over the values. An index with no match, for example 8, throws
     * IllegalArgumentException.
     */
    public final static StateMachineEventType fromIndex(int index) {
      boolean controlFlowFlag = AbstractInputMode.controlFlowFlag;
      for (StateMachineEventType o : StateMachineEventType.values()) {
        if (o.index == index) {
          return o;
        }
        if (controlFlowFlag) {
          break;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + index);
    }
  }

  private static final class StateMachineEventArgs implements EventArgs {
    /**
     * These shared instances are reused for every dispatch, so recognizers compare their event
     * type, never instance identity with a new object.
     */
    final static StateMachineEventArgs runEvent = new StateMachineEventArgs(StateMachineEventType.RUN);
    final static StateMachineEventArgs stopEvent = new StateMachineEventArgs(StateMachineEventType.STOP);
    final static StateMachineEventArgs cancelEvent = new StateMachineEventArgs(StateMachineEventType.CANCEL);
    final static StateMachineEventArgs resetEvent = new StateMachineEventArgs(StateMachineEventType.RESET);
    final static StateMachineEventArgs mutexLostEvent = new StateMachineEventArgs(StateMachineEventType.MUTEX_LOST);
    final static StateMachineEventArgs mutexAcquiredEvent = new StateMachineEventArgs(StateMachineEventType.MUTEX_ACQUIRED);
    final static StateMachineEventArgs enabledEvent = new StateMachineEventArgs(StateMachineEventType.ENABLED);
    final static StateMachineEventArgs disabledEvent = new StateMachineEventArgs(StateMachineEventType.DISABLED);
    private final StateMachineEventType eventType;

    public StateMachineEventArgs(StateMachineEventType eventType) {
      this.eventType = eventType;
    }

    public final StateMachineEventType getEventType() {
      return eventType;
    }

    public String toString() {
      return "StateMachineEventArgs " + this.getEventType();
    }

  }

}
