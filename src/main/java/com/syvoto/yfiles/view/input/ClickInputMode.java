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
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.MouseButtons;

import java.time.Duration;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.input.ContextMenuEvent;

/**
 * Input mode to detect single or double clicks.
 * <p>
 * See the yFiles for Java Developer's Guide for more information about the topic.
 * @see ClickEventArgs
 * @see #addClickedListener(IEventHandler)
 * @see #addDoubleClickedListener(IEventHandler)
 * @see #setDoubleClickPolicy(DoubleClickPolicy)
 */
public class ClickInputMode implements IInputMode
{
  //region Fields
  private final GestureInputModeSupport stateMachine;
  private IInputModeContext inputModeContext;
  private int priority; // default value 0
  private boolean exclusive = true; // default value true

  private final MutablePoint anchorPoint;
  private IPoint clickLocation;
  private ModifierKeys modifiers = ModifierKeys.NONE;
  private IHitTestable validClickHitTestable = IHitTestable.ALWAYS;
  private boolean requestingMutexOnClickEnabled = true;
  private ChangeListener<Boolean> focusChangeListener;
  private boolean preventNextDoubleClickFlag = false;
  private Cursor savedCursor;
  private boolean cursorOverridden = false;
  private IEventHandler.Delegate<ClickEventArgs> clickedHandlers;
  private IEventHandler.Delegate<ClickEventArgs> leftClickedHandlers;
  private IEventHandler.Delegate<ClickEventArgs> rightClickedHandlers;
  private IEventHandler.Delegate<ClickEventArgs> doubleClickedHandlers;
  private IEventHandler.Delegate<ClickEventArgs> leftDoubleClickedHandlers;
  private IEventHandler.Delegate<ClickEventArgs> rightDoubleClickedHandlers;
  private DoubleClickPolicy doubleClickPolicy = DoubleClickPolicy.BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK;
  private Cursor validClickHitCursor;
  private static final int doubleClickTimeoutSlotId = 2;

  private final ArrayList<ClickRecord> clickHistory = new ArrayList<>();

  // Whether the state machine has already been built.
  private boolean installed;
  //endregion

  //region Properties
  @Override public final int getPriority() { return priority; }
  public final void setPriority(int priority) {
    if (this.priority != priority) {
      this.priority = priority;
      // The controller is told only when it exists and the value has actually changed.
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  public final boolean isExclusive() { return exclusive; }
  public final void setExclusive(boolean exclusive) {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      // The exclusive flag is passed on to the state machine right away.
      stateMachine.setExclusive(exclusive);
    }
  }

  @Override public boolean stop() {
    // onStopped runs only if the state machine agreed to stop.
    boolean stopped = stateMachine.stop();
    if (stopped) {
      onStopped();
    }
    return stopped;
  }

  @Override public void cancel() {
    stateMachine.cancel();
  }

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public boolean isEnabled() { return stateMachine.isEnabled(); }

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public void setEnabled(boolean enabled) {
    stateMachine.setEnabled(enabled);
  }

  @Override public final IInputModeContext getInputModeContext() { return inputModeContext; }
  /**
   * Returns the {@link CanvasControl} to which this input mode instance is registered.
   */
  final CanvasControl getCanvas() { return inputModeContext.getCanvasControl(); }

  protected final ConcurrencyController getController() {
    return stateMachine.getController();
  }

  /**
   * Creates a context that resolves this input mode and the context itself.
   */
  private IInputModeContext createContext() {
    final ObjectReference<IInputModeContext> contextReference = new ObjectReference<>(null);
    // The lookup returns the context itself through the reference, which is filled once create
    // returns.
    contextReference.value = IInputModeContext.create(this, new IContextLookup() {
      @Override
      public Object lookup(Object item, Class type) {
        if (type == IInputMode.class) {
          return ClickInputMode.this;
        }
        if (type == IInputModeContext.class) {
          return contextReference.value;
        }
        return null;
      }
    });
    return contextReference.value;
  }
  //endRegion

  //region Initialization
  private void buildStateMachine(){
    GestureStateMachine stateMachine = this.stateMachine.getGestureStateMachine();
    final IState finalState   = this.stateMachine.getCanceledState();
    final IState idleState    = this.stateMachine.getIdleState();
    final IState pressState   = stateMachine.createState();
    final IState releaseState = stateMachine.createState();
    final IState secondPressState = stateMachine.createState();

    final IEventRecognizer pressRecognizer = createPressRecognizer();
    final IEventRecognizer releaseRecognizer = createReleaseRecognizer();
    final IEventRecognizer clickRecognizer = createClickRecognizer();
    // Recognize a second click and recognize a click from another mouse button so we can abort the current gesture.
    final IEventRecognizer secondClickRecognizer = createSecondClickRecognizer();
    final IEventRecognizer otherButtonRecognizer = createOtherButtonRecognizer();

    // the state entered when the canvas gains focus: used to swallow the focus click.
    IState clickedState = stateMachine.createState();

    // Initialize State Machine
    stateMachine.addTransition(idleState, idleState, this.stateMachine.getDeactivatedRecognizer(), createDoneHandler(this, deactivateId));
    stateMachine.addTransition(idleState, idleState, this.stateMachine.getActivatedRecognizer(), createDoneHandler(this, activateId));

    // Focus gain feeds marker args; the 100 ms timer in slot 1 returns to idle if no mouse event
    // comes in before then, so only the click that moves focus is swallowed.
    stateMachine.addTransition(idleState, clickedState, createRecognizer(this, focusGainedId), this.stateMachine.createStartTimerHandler(Duration.ofMillis(1000 / 10), 1));
    // Slot 1 is the short focus timer started on entry into the clicked state.
    stateMachine.addTransition(clickedState, idleState, this.stateMachine.createTimerElapsedRecognizer(1), null);
    stateMachine.addTransition(clickedState, idleState, IEventRecognizer.MOUSE_MOVED_OR_DRAGGED);
    stateMachine.addTransition(clickedState, finalState, this.stateMachine.getCanceledRecognizer(), createDoneHandler(this, cancelId));

    stateMachine.addTransition(idleState,pressState, pressRecognizer, createDoneHandler(this, beginId));

    stateMachine.addTransition(pressState,releaseState,releaseRecognizer);
    stateMachine.addTransition(pressState,pressState,pressRecognizer, createDoneHandler(this, beginId));
    stateMachine.addTransition(pressState,idleState, IEventRecognizer.MOUSE_MOVED_OR_DRAGGED);

    // Only the double-click-only policy holds back the first click; the other two policies fire it
    // right away.
    stateMachine.addTransition(releaseState, secondPressState, new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object target, IEventArgs args) {
        return clickRecognizer.isRecognized(target, args) &&
          getDoubleClickPolicy() == DoubleClickPolicy.DOUBLE_CLICK_ONLY;
      }
    }, createDoneHandler(this, startDoubleClickTimerId));

    // When the double-click time runs out, the held-back first click is fired as a single click.
    stateMachine.addTransition(secondPressState, idleState, this.stateMachine.createTimerElapsedRecognizer(doubleClickTimeoutSlotId), createDoneHandler(this, endDoubleClickId)); // double click time elapsed
    stateMachine.addTransition(secondPressState, idleState, IEventRecognizer.MOUSE_DRAGGED, createDoneHandler(this, endDoubleClickId));
    stateMachine.addTransition(secondPressState, idleState, createRecognizer(this, mouseMovedFarAwayId), createDoneHandler(this, endDoubleClickId));
    stateMachine.addTransition(secondPressState, idleState, this.stateMachine.getStoppedRecognizer(), createDoneHandler(this, endDoubleClickId));
    // A click with another button fires the pending first click as a single click and starts a new
    // wait with the new click, staying in the same state.
    stateMachine.addTransition(secondPressState, secondPressState, otherButtonRecognizer, createDoneHandler(this, endInvalidDoubleClickId));
    stateMachine.addTransition(secondPressState, finalState, this.stateMachine.getCanceledRecognizer(), createDoneHandler(this, cancelDoubleClickId));
    // This transition is added after the timeout, drag, far-move and other-button transitions on
    // the same state.
    stateMachine.addTransition(secondPressState, idleState, secondClickRecognizer, createDoneHandler(this, fireDoubleClickOnlyId));

    // State after a single click that has been dispatched right away; a following multi click fires both a single and a double click.
    IState doubleClickState = stateMachine.createState();
    stateMachine.addTransition(releaseState, doubleClickState, new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object target, IEventArgs args) {
        return clickRecognizer.isRecognized(target, args) &&
               getDoubleClickPolicy() == DoubleClickPolicy.BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK;
      }
    }, createDoneHandler(this, fireSingleClickId));

    // State after an initial single click; a following multi click fires only the double click.
    IState singleClickState = stateMachine.createState();
    stateMachine.addTransition(releaseState, singleClickState, new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object target, IEventArgs args) {
        return clickRecognizer.isRecognized(target, args) &&
               getDoubleClickPolicy() == DoubleClickPolicy.INITIAL_SINGLE_AND_DOUBLE_CLICK;
      }
    }, createDoneHandler(this, fireSingleClickId));

    // A new press after the release restarts the gesture from the press state.
    stateMachine.addTransition(releaseState,pressState,pressRecognizer, createDoneHandler(this, beginId));
    stateMachine.addTransition(releaseState,idleState, IEventRecognizer.MOUSE_MOVED_OR_DRAGGED);

    // After a mouse drag, a double click event isn't recognized.

    stateMachine.addTransition(doubleClickState, this.stateMachine.getIdleState(), new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object target, IEventArgs args) {
        // A multi click completes a double click unless preventNextDoubleClick was called since
        // the last single click. The query also clears the flag.
        return EventRecognizers2.and(clickRecognizer,IEventRecognizer.MOUSE_MULTI_CLICKED).isRecognized(target, args) &&
               !queryAndResetPreventNextDoubleClick();
      }
    }, createDoneHandler(this, fireSingleAndDoubleClickId));
    stateMachine.addTransition(doubleClickState,clickedState,createRecognizer(this, focusGainedId),this.stateMachine.createStartTimerHandler(Duration.ofMillis(1000 / 10),1));
    // A plain click stays in this state and fires another single click.
    stateMachine.addTransition(doubleClickState,doubleClickState, EventRecognizers2.and(clickRecognizer,IEventRecognizer.MOUSE_CLICKED), createDoneHandler(this, fireSingleClickId));
    stateMachine.addTransition(doubleClickState,idleState,IEventRecognizer.MOUSE_DRAGGED, null);
    stateMachine.addTransition(doubleClickState,doubleClickState,pressRecognizer, createDoneHandler(this, beginId));
    // A press at a location the hit testable rejects ends the sequence without firing anything.
    stateMachine.addTransition(doubleClickState,idleState,createRecognizer(this, isInvalidPressId), null);
    stateMachine.addTransition(doubleClickState,idleState,this.stateMachine.getCanceledRecognizer(), createDoneHandler(this, cancelId));
    stateMachine.addTransition(doubleClickState,idleState,this.stateMachine.getStoppedRecognizer(), null);

    stateMachine.addTransition(singleClickState, this.stateMachine.getIdleState(), new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object target, IEventArgs args) {
        // Under the initial-single policy only the double click fires for the second click.
        return EventRecognizers2.and(clickRecognizer,IEventRecognizer.MOUSE_MULTI_CLICKED).isRecognized(target, args) &&
               !queryAndResetPreventNextDoubleClick();
      }
    }, createDoneHandler(this, fireDoubleClickId));
    stateMachine.addTransition(singleClickState,clickedState,createRecognizer(this, focusGainedId),this.stateMachine.createStartTimerHandler(Duration.ofMillis(1000 / 10),1));
    stateMachine.addTransition(singleClickState,singleClickState, EventRecognizers2.and(clickRecognizer, IEventRecognizer.MOUSE_CLICKED), createDoneHandler(this, fireSingleClickId));
    stateMachine.addTransition(singleClickState,idleState,IEventRecognizer.MOUSE_DRAGGED, null);
    stateMachine.addTransition(singleClickState,singleClickState,pressRecognizer, createDoneHandler(this, beginId));
    stateMachine.addTransition(singleClickState,idleState,createRecognizer(this, isInvalidPressId), null);
    stateMachine.addTransition(singleClickState,idleState,this.stateMachine.getCanceledRecognizer(), createDoneHandler(this, cancelId));
    stateMachine.addTransition(singleClickState,idleState,this.stateMachine.getStoppedRecognizer(), null);

  }

  static ITransitionDoneHandler.Delegate createDoneHandler(final ClickInputMode mode, final MethodId id) {
    return new ITransitionDoneHandler.Delegate(mode, id, new ITransitionDoneHandler() {
      @Override public void onTransitionDone(ITransition transition) {
        // The identity of the MethodId picks the callback; an id that is not known throws.
        if (id == beginId)
          mode.resetClickState(transition);
        else if (id == startDoubleClickTimerId)
          mode.restartClickTracking(transition);
        else if (id == endDoubleClickId)
          mode.endDoubleClick(transition);
        else if (id == cancelDoubleClickId)
          mode.cancelDoubleClick(transition);
        else if (id == fireDoubleClickOnlyId)
          mode.fireDoubleClickOnly(transition);
        else if (id == fireDoubleClickId)
          mode.fireDoubleClick(transition);
        else if (id == fireSingleClickId)
          mode.fireSingleClick(transition);
        else if (id == fireSingleAndDoubleClickId)
          mode.fireSingleAndDoubleClick(transition);
        else if (id == endInvalidDoubleClickId)
          mode.endInvalidDoubleClick(transition);
        else if (id == deactivateId)
          mode.handleDeactivate(transition);
        else if (id == activateId)
          mode.handleActivate(transition);
        else if (id == cancelId)
          mode.handleCancel(transition);
        else throw new IllegalArgumentException();
      }
    });
  }

  static IEventRecognizer createRecognizer(final ClickInputMode mode, final MethodId id) {
    return new IEventRecognizer(){
      @Override
      public boolean isRecognized(Object target, IEventArgs args) {
        // An id that is not known throws IllegalArgumentException.
        if (id == validPressId)
          return mode.isValidPress(target, args);
        else if (id == validReleaseId)
          return mode.isValidRelease(target, args);
        else if (id == validClickId)
          return mode.isValidClick(target, args);
        else if (id == isInvalidPressId)
          return mode.isInvalidPress(target, args);
        else if (id == mouseMovedFarAwayId)
          return mode.isMovedFarAway(target, args);
        else if (id == focusGainedId)
          return mode.isFocusClick(target, args);
        else throw new IllegalArgumentException();
      }
    };
  }

  private void handleActivate(ITransition transition) {
    onConcurrencyControllerActivated();
  }

  private void handleDeactivate(ITransition transition) {
    onConcurrencyControllerDeactivated();
  }

  /**
   * This method is called when the {@link #getController() concurrency controller} for this input mode is activated if this input mode is enabled.
   */
  protected void onConcurrencyControllerActivated() {
    // update the cursor for the last event location
    if (getCanvas() != null) {
      updateHoverCursor(getCanvas().getLastEventLocation());
    }
  }

  /**
   * This method is called when the {@link #getController() concurrency controller} for this input mode is deactivated if this input mode is enabled.
   */
  protected void onConcurrencyControllerDeactivated() {
    // we are no longer the active input mode - reset the cursor
    this.getController().setPreferredCursor(null);
    cursorOverridden = false;
  }

  private void handleCancel(ITransition transition) {
    onCanceled();
  }

  private boolean isMovedFarAway(Object target, IEventArgs args) {
    Mouse2DEvent mve = args instanceof Mouse2DEvent ? (Mouse2DEvent)args : null;
    if (mve == null) {
      return false;
    }

    // The offset from the press anchor is scaled by the zoom before it is compared with the
    // double-click size. For example, a world offset of 4 at zoom 3 gives 12, which is beyond a 10
    // by 10 tolerance.
    PointD diff = PointD.subtract(mve.getLocation(), PointExtensions.toPointD(anchorPoint));
    diff = PointD.times(diff, getCanvas() != null ? getCanvas().getZoom() : 1.0);
    // Without a canvas the zoom is 1 and the tolerance is 10 by 10.
    SizeD tolerance = getCanvas() != null ? getCanvas().getDoubleClickSize() : new SizeD(10, 10);
    return Math.abs(diff.x) > tolerance.width || Math.abs(diff.y) > tolerance.height;
  }

  private void restartClickTracking(ITransition transition){
    clickHistory.clear();
    startDoubleClickTimer(transition);
  }

  private void startDoubleClickTimer(ITransition transition){
    // Prepare for double click
    clickLocation = anchorPoint;
    // The record keeps the release event and the location, so that the click can still be fired
    // after the timer ends or after another button is clicked.
    clickHistory.add(0, new ClickRecord(stateMachine.getLastMouseEvent(), getClickLocation()));

    // The timeout slot matches the transition out of the second-press state; without a canvas the
    // wait is 500 ms.
    stateMachine.createStartTimerHandler(getCanvas() != null ? getCanvas().getDoubleClickTime() : Duration.ofMillis(500), doubleClickTimeoutSlotId).onTransitionDone(transition);
  }

  private void endDoubleClick(ITransition transition){
    // The timer is stopped first, so that no timeout transition follows after the click has been
    // fired by another path.
    stateMachine.createStopTimerHandler(doubleClickTimeoutSlotId).onTransitionDone(transition);
    if (clickHistory.size() > 0) {
      ClickRecord click = clickHistory.get(0);
      fireClick(click.location, click.event);

      // Taking out the fired record makes it fire only once.
      clickHistory.remove(0); // click was just fired
    }
  }

  private void endInvalidDoubleClick(ITransition transition){
    // Fire single click for old record:
    stateMachine.createStopTimerHandler(doubleClickTimeoutSlotId).onTransitionDone(transition);
    if (clickHistory.size() > 0) {
      ClickRecord click = clickHistory.get(0);
      fireClick(click.location, click.event);

      clickHistory.remove(0); // click was just fired
    }

    // And start again
    startDoubleClickTimer(transition);
  }

  private void cancelDoubleClick(ITransition transition) {
    // Canceling drops the pending first click without firing it.
    if (clickHistory.size() > 0){
      // The pending first click is dropped without being fired.
      clickHistory.remove(0);
    }
    handleCancel(transition);
  }
  //endregion

  //region Interface implementation

  /**
   * {@link IInputMode#install(IInputModeContext, ConcurrencyController) Installs}
   * this input mode to the provided controller.
   * @param inputModeContext An IInputModeContext instance providing references to
   * commonly used objects.
   * @param controller The controller to install this input mode on.
   * @see #uninstall(IInputModeContext)
   */
  @Override
  public void install(IInputModeContext inputModeContext, ConcurrencyController controller) {

    this.inputModeContext = inputModeContext;

    // The state machine is built only on the first install; later installs reuse the transitions.
    if (!installed) {
      installed = true;
      buildStateMachine();
    }

    stateMachine.install(inputModeContext, controller);
    if (getCanvas() != null) {
      // The focus listener, the context menu handler and the move handler are added only when
      // there is a canvas; uninstall removes them under the same test.
      focusChangeListener = createFocusListener(this, canvasEnterId);
      getCanvas().focusedProperty().addListener(focusChangeListener);
      getCanvas().addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
      getCanvas().addEventHandler(Mouse2DEvent.MOVED, mouseMovedHandler);
    }
  }

  static ChangeListener<Boolean> createFocusListener(ClickInputMode mode, MethodId id) {
    return new ChangeListener<Boolean>(){
      @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (id == canvasEnterId) {
          if (newValue)
            mode.runIfKeyboardFocused(mode.getCanvas());
        }
        else throw new IllegalArgumentException();
      }
    };
  }

  // Feeds the empty marker args to the state machine while the canvas has the focus.
  private void runIfKeyboardFocused(Object sender) {
    if (getCanvas() != null && getCanvas().isFocused()) {
      // The shared empty args serve as a marker that isFocusClick tests for by identity.
      stateMachine.run(sender, emptyArgs);
    }
  }

  /**
   * {@link IInputMode#uninstall(IInputModeContext) Uninstalls} this input mode
   * from its controller.
   * @param context The IInputModeContext instance providing references to
   * commonly used objects.
   * @see #install(IInputModeContext, ConcurrencyController)
   */
  @Override
  public void uninstall(IInputModeContext context) {
    if (getCanvas() != null) {
      getCanvas().focusedProperty().removeListener(focusChangeListener);
      getCanvas().removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
      getCanvas().removeEventHandler(Mouse2DEvent.MOVED, mouseMovedHandler);
    }
    // The context is cleared after the state machine is detached, since getCanvas reads it.
    stateMachine.uninstall(context);
    this.inputModeContext = null;
  }
  //endregion

  //region Implementation
  private void onMouseMoved(Mouse2DEvent event) {
    updateHoverCursor(event.getLocation());
  }

  private void updateHoverCursor(PointD location) {
    if (getValidClickHitCursor() != null && getValidClickHitTestable() != null) {
      if (getValidClickHitTestable().isHit(createContext(), location)) {
        // While already overridden, the saved cursor is kept, so that the cursor from before the
        // hover is restored.
        if (cursorOverridden) {
          return;
        }

        // The old preferred cursor is saved before it is replaced, so that it can be restored when
        // the pointer leaves the hit area.
        savedCursor = getController().getPreferredCursor();
        getController().setPreferredCursor(getValidClickHitCursor());
        cursorOverridden = true;
      } else if (cursorOverridden) {
        getController().setPreferredCursor(savedCursor);
        cursorOverridden = false;
      }
    }
  }

  /**
   * Recognizes the empty marker args that are fed when the canvas gains the focus,
   * if focus click swallowing is enabled.
   */
  private boolean isFocusClick(Object sender, IEventArgs args) {
    return isFocusClickSwallowingEnabled() &&   // if we see the appropriate flag...
            sender == getCanvas() &&         // and we get re-raised from the canvas as well...
            args == emptyArgs;               // and we have the marker args fed on focus gain
  }

  /**
   * Gets whether the click that gives the canvas the focus is swallowed.
   */
  @DefaultValue(booleanValue=false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isFocusClickSwallowingEnabled() { return focusClickSwallowingEnabled; }

  /**
   * Sets whether the click that gives the canvas the focus is swallowed.
   */
  @DefaultValue(booleanValue=false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setFocusClickSwallowingEnabled(boolean focusClickSwallowingEnabled) {

    this.focusClickSwallowingEnabled = focusClickSwallowingEnabled;
    // Turning swallowing off while the machine is in a transient state resets it.
    if (!focusClickSwallowingEnabled && stateMachine.isAwayFromStart()) {
      stateMachine.reset();
    }
  }

  private boolean focusClickSwallowingEnabled;

  /**
   * Creates the recognizer for the click event.
   * @return the recognizer instance
   * @see #isValidClick(Object, IEventArgs)
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected IEventRecognizer createClickRecognizer() {
    return createRecognizer(this, validClickId);
  }

  /**
   * Returns whether the given {@link IEventArgs} corresponds to a click event.
   * @param sender the event sender
   * @param args the event arguments
   * @see #createClickRecognizer()
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected boolean isValidClick(Object sender, IEventArgs args) {
    return isMouseEvent(args, Mouse2DEvent.CLICKED, getActiveButtons());
  }

  /**
   * Creates an IEventRecognizer that recognizes a click with the mouse button of the recorded first click.
   */
  private IEventRecognizer createSecondClickRecognizer() {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        if (clickHistory.size() > 0) {
          // In the double-click-only path the second click must use the same button as the
          // recorded first click, not just any active button; with an empty history it falls back
          // to the active buttons.
          return isMouseEvent(args, Mouse2DEvent.CLICKED, clickHistory.get(0).event.getChangedButtons());
        } else {
          return isMouseEvent(args, Mouse2DEvent.CLICKED, getActiveButtons());
        }
      }
    };
  }

  /**
   * Creates an IEventRecognizer which recognizes if a click is triggered with another mouse button
   * (than the mouse button of the recorded first click)
   */
  private IEventRecognizer createOtherButtonRecognizer() {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        if (clickHistory.size() > 0) {
          // The inverse of the first click's buttons matches a click with any other button; with
          // an empty history nothing counts as another button.
          return isMouseEvent(args, Mouse2DEvent.CLICKED, clickHistory.get(0).event.getChangedButtons().inverse());
        } else {
          return false;
        }
      }
    };
  }

  /**
   * Creates the recognizer for the mouse-up event that finishes the click gesture.
   * @return the recognizer instance
   * @see #isValidRelease(Object, IEventArgs)
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected IEventRecognizer createReleaseRecognizer() {
    return createRecognizer(this, validReleaseId);
  }

  /**
   * Returns whether the given {@link IEventArgs} corresponds to a valid mouse-up
   * event.
   * @param sender the event sender
   * @param args the event arguments
   * @see #createReleaseRecognizer()
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected boolean isValidRelease(Object sender, IEventArgs args) {
    return isMouseEvent(args, Mouse2DEvent.RELEASED, getActiveButtons());
  }

  /**
   * Creates the recognizer for the mouse-down event that starts the click gesture.
   * @return the recognizer instance
   * @see #isValidPress(Object, IEventArgs)
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected IEventRecognizer createPressRecognizer() {
    return createRecognizer(this, validPressId);
  }

  /**
   * Returns whether the given {@link IEventArgs} corresponds to a valid mouse-down
   * event.
   * @param sender the event sender
   * @param args the event arguments
   * @see #createPressRecognizer()
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected boolean isValidPress(Object sender, IEventArgs args) {
    // A null hit testable accepts every press; otherwise the press location must hit.
    return isMouseEvent(args, Mouse2DEvent.PRESSED, getActiveButtons()) &&(validClickHitTestable == null || validClickHitTestable.isHit(createContext(), stateMachine.getLastLocation()));
  }

  /**
   * Returns whether the given {@link IEventArgs} corresponds to an invalid mouse-down
   * event.
   * @param sender the event sender
   * @param args the event arguments
   * @see #createPressRecognizer()
   * @see #getActiveButtons()
   * @see #setActiveButtons(MouseButtons)
   */
  protected boolean isInvalidPress(Object sender, IEventArgs args) {
    // Only a press that would be active but lands outside a non-null hit testable counts as
    // invalid.
    return isMouseEvent(args, Mouse2DEvent.PRESSED, getActiveButtons()) &&validClickHitTestable != null &&!validClickHitTestable.isHit(createContext(), stateMachine.getLastMouseEvent().getLocation());
  }

  /**
   * Resets the click state in preparation for the current gesture.
   * This method is called when a press begins a gesture.
   * @param transition the currently taken transition
   */
  private void resetClickState(ITransition transition) {
    // Each new gesture clears the pending history, the modifiers and the context-menu flag, and
    // then moves the anchor to the press location.
    clickLocation = null;
    consumeContextMenu = false;

    clickHistory.clear();
    modifiers = ModifierKeys.NONE;

    PointExtensions.relocate(anchorPoint, stateMachine.getLastLocation());
  }

  /**
   * Returns the cursor that is shown if the mouse is over a location where the
   * {@link #getValidClickHitTestable() valid click hit testable} reports a hit.
   * <p>
   * If this property is set to null, no cursor will be applied.
   * </p>
   * @see Cursor
   */
  public final Cursor getValidClickHitCursor() { return validClickHitCursor; }

  /**
   * Sets the cursor that is shown if the mouse is over a location where the
   * {@link #getValidClickHitTestable() valid click hit testable} reports a hit.
   * @see Cursor
   */
  public final void setValidClickHitCursor(Cursor value) { validClickHitCursor = value; }

  /**
   * Gets the location in the world coordinates of the click.
   */
  public final PointD getClickLocation() {
    // Before any click, the location reads as the origin.
    return clickLocation != null ? PointExtensions.toPointD(clickLocation) : PointD.ORIGIN;
  }

  /**
   * Ends the double click timer and fires the {@link #addClickedListener(IEventHandler) clicked} event.
   * @param transition the currently taken transition
   * @see #fireSingleClick(ITransition)
   */
  private void finishFirstClick(ITransition transition) {
    stateMachine.createStopTimerHandler(doubleClickTimeoutSlotId).onTransitionDone(transition);

    fireSingleClick(transition);
  }

  /**
   * Fires the {@link #addClickedListener(IEventHandler)} events in response to a single
   * click.
   * @param transition the currently taken transition
   * @see #fireClick(PointD, Mouse2DEvent)
   */
  private void fireSingleClick(ITransition transition) {
    clickLocation = anchorPoint;
    fireClick(getClickLocation(), stateMachine.getLastMouseEvent());
  }

  /**
   * Fires the {@link #addClickedListener(IEventHandler)} handlers.
   */
  private void fireClick(PointD location, Mouse2DEvent clickEvent) {
    modifiers = clickEvent.getModifiers();

    // When enabled and allowed by the state machine, the mutex is requested before the handlers
    // run.
    if (requestingMutexOnClickEnabled && stateMachine.canRequestMutex()) {
      stateMachine.requestMutex();
      stateMachine.releaseMutex();
    }

    ClickEventArgs args = new ClickEventArgs(IInputModeContext.create(this, (ILookup) null), location, modifiers, clickEvent.getChangedButtons(), 1);
    // Each fired single click clears the flag, so preventNextDoubleClick affects only the click
    // that follows.
    preventNextDoubleClickFlag = false;
    onClicked(args);
    if (MouseButtons.RIGHT.equals(clickEvent.getChangedButtons().and(MouseButtons.RIGHT))) {
      // When the click event has been handled, we prevent the context menu from opening by flagging the next
      // contextmenurequested event for consumption.
      consumeContextMenu = args.isHandled();
    } else {
      consumeContextMenu = false;
    }
  }

  /**
   * Fires a single click for the first click and, unless prevented, a double click.
   * @param transition the currently taken transition
   * @see #fireSingleClick(ITransition)
   */
  private void fireSingleAndDoubleClick(ITransition transition) {
    // Fire single click for first mouse up event:
    clickLocation = anchorPoint;
    modifiers = stateMachine.getLastMouseEvent().getModifiers();

    // The timer is stopped and the single click is fired before the double click. A handler of the
    // single click can call preventNextDoubleClick to suppress the double click.
    finishFirstClick(transition);
    // Fire double click
    if (!queryAndResetPreventNextDoubleClick()) {
      // second click has not been invalidated:
      fireDoubleClick(transition);
    }
  }

  /**
   * Fires a double click and removes the most recent clickHistory entry.
   * @param transition the currently taken transition
   */
  private void fireDoubleClickOnly(ITransition transition) {
    if (clickHistory.size() > 0) {
      clickHistory.remove(0);
    }
    fireDoubleClick(transition);
  }

  /**
   * Fires the {@link #addDoubleClickedListener(IEventHandler)} events in response to a
   * double click.
   * @param transition the currently taken transition
   */
  private void fireDoubleClick(ITransition transition) {
    clickLocation = anchorPoint;
    modifiers = stateMachine.getLastMouseEvent().getModifiers();

    if (requestingMutexOnClickEnabled && stateMachine.canRequestMutex()) {
      stateMachine.requestMutex();
      stateMachine.releaseMutex();
    }

    Mouse2DEvent releaseEvent = stateMachine.getLastMouseEvent();
    // The click count is 2, and the location and buttons come from the current release event.
    ClickEventArgs args = new ClickEventArgs(IInputModeContext.create(this, (ILookup) null), getClickLocation(), modifiers, stateMachine.getLastMouseEvent().getChangedButtons(), 2);
    onDoubleClicked(args);
    if (MouseButtons.RIGHT.equals(releaseEvent.getChangedButtons().and(MouseButtons.RIGHT))) {
      // When the click event has been handled, we prevent the context menu from opening by flagging the next
      // contextmenurequested event for consumption.
      consumeContextMenu = args.isHandled();
    } else {
      consumeContextMenu = false;
    }
  }

  /**
   * Gets the modifiers that have been pressed during the click.
   */
  public final ModifierKeys getModifiers() { return modifiers; }

  /**
   * {@link #addClickedListener(IEventHandler)} invocation point.
   * <p>
   * The {@link #addClickedListener(IEventHandler)} "managed listener" can be
   * {@link #removeClickedListener(IEventHandler) removed.}
   * </p>
   */
  protected void onClicked(ClickEventArgs args) {
    if(clickedHandlers != null){
      AbstractDelegate[] invocationList = clickedHandlers.getInvocationList();
      // Handlers run from last added to first; the loop stops once one marks the args as handled.
      for(int i = invocationList.length - 1; i >= 0; i--){
        // Returning here also skips the left and right handlers once the generic handlers have
        // handled the click.
        if(args.isHandled()) return;
        ((IEventHandler<ClickEventArgs>)invocationList[i]).onEvent(this,args);
      }
    }
    // The left button takes priority, so a click with both buttons reaches only the left handlers.
    if(MouseButtons.LEFT.equals(args.getMouseButtons().and(MouseButtons.LEFT))){
      onLeftClicked(args);
    }
    else {
      if(MouseButtons.RIGHT.equals(args.getMouseButtons().and(MouseButtons.RIGHT))){
        onRightClicked(args);
      }
    }
  }

  /**
   * {@link #addLeftClickedListener(IEventHandler)} invocation point.
   * <p>
   * The {@link #addLeftClickedListener(IEventHandler)} "managed listener" can be
   * {@link #removeLeftClickedListener(IEventHandler) removed.}
   * </p>
   */
  protected void onLeftClicked(ClickEventArgs args) {
    if(leftClickedHandlers != null){
      AbstractDelegate[] invocationList = leftClickedHandlers.getInvocationList();
      for(int i = invocationList.length - 1; i >= 0; i--){
        if(args.isHandled()) break;
        ((IEventHandler<ClickEventArgs>)invocationList[i]).onEvent(this,args);
      }
    }
  }

  /**
   * {@link #addRightClickedListener(IEventHandler)} invocation point.
   * <p>
   * The {@link #addRightClickedListener(IEventHandler)} "managed listener" can be
   * {@link #removeRightClickedListener(IEventHandler) removed.}
   * </p>
   */
  protected void onRightClicked(ClickEventArgs args) {
    if(rightClickedHandlers != null){
      AbstractDelegate[] invocationList = rightClickedHandlers.getInvocationList();
      for(int i = invocationList.length - 1; i >= 0; i--){
        if(args.isHandled()) break;
        ((IEventHandler<ClickEventArgs>)invocationList[i]).onEvent(this,args);
      }
    }
  }

  /**
   * {@link #addDoubleClickedListener(IEventHandler)} invocation point.
   * <p>
   * The {@link #addDoubleClickedListener(IEventHandler)} "managed listener" can be
   * {@link #removeDoubleClickedListener(IEventHandler) removed.}
   * </p>
   */
  protected void onDoubleClicked(ClickEventArgs args) {
    if(doubleClickedHandlers != null){
      AbstractDelegate[] invocationList = doubleClickedHandlers.getInvocationList();
      for(int i = invocationList.length - 1; i >= 0; i--){
        // A handled double click skips the left and right variants.
        if(args.isHandled()) return;
        ((IEventHandler<ClickEventArgs>)invocationList[i]).onEvent(this,args);
      }
    }
    if(MouseButtons.LEFT.equals(args.getMouseButtons().and(MouseButtons.LEFT))){
      onLeftDoubleClicked(args);
    }
    else {
      if(MouseButtons.RIGHT.equals(args.getMouseButtons().and(MouseButtons.RIGHT))){
        onRightDoubleClicked(args);
      }
    }
  }

  /**
   * {@link #addLeftDoubleClickedListener(IEventHandler)} invocation point.
   * <p>
   * The {@link #addLeftDoubleClickedListener(IEventHandler)} "managed listener" can be
   * {@link #removeLeftDoubleClickedListener(IEventHandler) removed.}
   * </p>
   */
  protected void onLeftDoubleClicked(ClickEventArgs args) {
    if(leftDoubleClickedHandlers != null){
      AbstractDelegate[] invocationList = leftDoubleClickedHandlers.getInvocationList();
      for(int i = invocationList.length - 1; i >= 0; i--){
        if(args.isHandled()) break;
        ((IEventHandler<ClickEventArgs>)invocationList[i]).onEvent(this,args);
      }
    }
  }

  /**
   * {@link #addRightDoubleClickedListener(IEventHandler)} invocation point.
   * <p>
   * The {@link #addRightDoubleClickedListener(IEventHandler)} "managed listener" can be
   * {@link #removeRightDoubleClickedListener(IEventHandler) removed.}
   * </p>
   */
  protected void onRightDoubleClicked(ClickEventArgs args) {
    if(rightDoubleClickedHandlers != null){
      AbstractDelegate[] invocationList = rightDoubleClickedHandlers.getInvocationList();
      for(int i = invocationList.length - 1; i >= 0; i--){
        if(args.isHandled()) break;
        ((IEventHandler<ClickEventArgs>)invocationList[i]).onEvent(this,args);
      }
    }
  }

  /**
   * Called when this input mode has been canceled.
   */
  protected void onCanceled() { }

  /**
   * Called when this input mode has been stopped.
   */
  protected void onStopped() { }

  private static boolean isMouseEvent(IEventArgs args, EventType<Mouse2DEvent> mouseEventType, MouseButtons buttons) {
    Mouse2DEvent mouseEvent = args instanceof Mouse2DEvent ? (Mouse2DEvent) args : null;

    // The last test ANDs the changed buttons with NONE, so it passes for every event; only the
    // event type and the overlap with the given buttons decide the result.
    return mouseEvent != null && mouseEvent.getEventType() == mouseEventType &&
            !MouseButtons.NONE.equals(mouseEvent.getChangedButtons().and(buttons)) &&
            MouseButtons.NONE.equals(mouseEvent.getChangedButtons().and(MouseButtons.NONE));
  }

  /**
   * Prevents the next click from completing a double click.
   * <p>
   * The flag is reset whenever a single click is fired.
   * </p>
   * @see #addDoubleClickedListener(IEventHandler)
   * @see #addClickedListener(IEventHandler)
   * @see #getDoubleClickPolicy()
   * @see #setDoubleClickPolicy(DoubleClickPolicy)
   */
  public final void preventNextDoubleClick() {
    preventNextDoubleClickFlag = true;
  }

  /**
   * Queries, and resets, the value of the preventNextDoubleClickFlag field.
   * @return true if the next double click should be prevented, false otherwise
   */
  protected boolean queryAndResetPreventNextDoubleClick() {
    boolean prevent = preventNextDoubleClickFlag;
    preventNextDoubleClickFlag = false;
    return prevent;
  }

  //region Properties and fields
  /**
   * Gets the policy for firing the double-click events.
   * <p>
   * If this property is set to {@link DoubleClickPolicy#BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK},
   * {@link #addClickedListener(IEventHandler)} will be fired for each click, and a
   * {@link #addDoubleClickedListener(IEventHandler)} event is fired in addition for a double click.
   * </p>
   * <p>
   * If this property is set to {@link DoubleClickPolicy#DOUBLE_CLICK_ONLY}, {@link #addClickedListener(IEventHandler)}
   * events will be only fired if a full double click has not been performed before the double click time
   * has run out. In this case, the first click can't be used as a single click anymore.
   * </p>
   * <p>
   * If this property is set to {@link DoubleClickPolicy#INITIAL_SINGLE_AND_DOUBLE_CLICK}, the
   * {@link #addClickedListener(IEventHandler)} event will be fired immediately for the first click.
   * If the next click is recognized as a double click, the {@link #addDoubleClickedListener(IEventHandler) double click event}
   * will be fired - but no {@link #addClickedListener(IEventHandler)} event will be fired again, with this click.
   * </p>
   * <p>
   * Note that the default value is {@link DoubleClickPolicy#BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK}.
   * </p>
   * @see DoubleClickPolicy
   * @see CanvasControl#getDoubleClickTime()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = DoubleClickPolicy.class, stringValue = "BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK")
  public final DoubleClickPolicy getDoubleClickPolicy() { return doubleClickPolicy; }

  /**
   * Sets the policy for firing the double-click events.
   * <p>
   * If this property is set to {@link DoubleClickPolicy#BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK},
   * {@link #addClickedListener(IEventHandler)} will be fired for each click, and a
   * {@link #addDoubleClickedListener(IEventHandler)} event is fired in addition for a double click.
   * </p>
   * <p>
   * If this property is set to {@link DoubleClickPolicy#DOUBLE_CLICK_ONLY}, {@link #addClickedListener(IEventHandler)}
   * events will be only fired if a full double click has not been performed before the double click time
   * has run out. In this case, the first click can't be used as a single click anymore.
   * Alternatively, if this property is set to {@link DoubleClickPolicy#INITIAL_SINGLE_AND_DOUBLE_CLICK}, the
   * {@link #addClickedListener(IEventHandler)} event will be fired immediately for the first click.
   * If the next click is recognized as a double click, the {@link #addDoubleClickedListener(IEventHandler) double click event}
   * will be fired - but no {@link #addClickedListener(IEventHandler)} event will be fired again, with this click.
   * </p>
   * <p>
   * Note that the default value is {@link DoubleClickPolicy#BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK}.
   * </p>
   * @see DoubleClickPolicy
   * @see CanvasControl#getDoubleClickTime()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = DoubleClickPolicy.class, stringValue = "BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK")
  public final void setDoubleClickPolicy(DoubleClickPolicy doubleClickPolicy) {
    if (this.doubleClickPolicy != doubleClickPolicy) {
      this.doubleClickPolicy = doubleClickPolicy;
      // Changing the policy mid-gesture resets a transient state, so that transitions built for
      // the old policy are not followed.
      if (stateMachine.isAwayFromStart()) {
        stateMachine.reset();
      }
    }
  }

  /**
   * Gets the hit testable for checks that have to be made before a click event
   * will be processed by this mode.
   * <p>
   * A press is only processed if the hit testable reports a hit at its location.
   * </p>
   * <p>
   * The default hit testable is {@link IHitTestable#ALWAYS}, which always returns
   * <code>true</code>.
   * </p>
   */
  public final IHitTestable getValidClickHitTestable() { return validClickHitTestable; }

  /**
   * Sets the hit testable for checks that have to be made before a click event
   * will be processed by this mode.
   * <p>
   * A press is only processed if the hit testable reports a hit at its location.
   * </p>
   * <p>
   * The default hit testable is {@link IHitTestable#ALWAYS}, which always returns
   * <code>true</code>.
   * </p>
   */
  public final void setValidClickHitTestable(IHitTestable validClickHitTestable) {
    this.validClickHitTestable = validClickHitTestable;
  }

  /**
   * Sets whether the mutex is requested when a click is fired.
   */
  @DefaultValue(booleanValue=true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setRequestingMutexOnClickEnabled(boolean value) {
    requestingMutexOnClickEnabled = value;
  }
  //endregion

  /**
   * Event raised when the user has performed a (single) click.
   * @see #addClickedListener(IEventHandler)
   * @see #onClicked(ClickEventArgs)
   */
  public final void addClickedListener(IEventHandler<ClickEventArgs> listener) {
    // Listeners are combined into one delegate; remove uses an equal wrapper of the same listener.
    clickedHandlers = AbstractDelegate.combine(clickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a (single) click.
   * @see #addClickedListener(IEventHandler)
   * @see #onClicked(ClickEventArgs)
   */
  public final void removeClickedListener(IEventHandler<ClickEventArgs> listener) {
    clickedHandlers = AbstractDelegate.remove(clickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a (single) left button click.
   * @see #addLeftClickedListener(IEventHandler)
   * @see #onLeftClicked(ClickEventArgs)
   */
  public final void addLeftClickedListener(IEventHandler<ClickEventArgs> listener) {
    leftClickedHandlers = AbstractDelegate.combine(leftClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a (single) left button click.
   * @see #addLeftClickedListener(IEventHandler)
   * @see #onLeftClicked(ClickEventArgs)
   */
  public final void removeLeftClickedListener(IEventHandler<ClickEventArgs> listener) {
    leftClickedHandlers = AbstractDelegate.remove(leftClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a (single) right button click.
   * @see #addRightClickedListener(IEventHandler)
   * @see #onRightClicked(ClickEventArgs)
   */
  public final void addRightClickedListener(IEventHandler<ClickEventArgs> listener) {
    rightClickedHandlers = AbstractDelegate.combine(rightClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a (single) right button click.
   * @see #addRightClickedListener(IEventHandler)
   * @see #onRightClicked(ClickEventArgs)
   */
  public final void removeRightClickedListener(IEventHandler<ClickEventArgs> listener) {
    rightClickedHandlers = AbstractDelegate.remove(rightClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a double click.
   * @see #addDoubleClickedListener(IEventHandler)
   * @see #onDoubleClicked(ClickEventArgs)
   */
  public final void addDoubleClickedListener(IEventHandler<ClickEventArgs> listener) {
    doubleClickedHandlers = AbstractDelegate.combine(doubleClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a double click.
   * @see #addDoubleClickedListener(IEventHandler)
   * @see #onDoubleClicked(ClickEventArgs)
   */
  public final void removeDoubleClickedListener(IEventHandler<ClickEventArgs> listener) {
    doubleClickedHandlers = AbstractDelegate.remove(doubleClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a double click with the left button.
   * @see #addLeftDoubleClickedListener(IEventHandler)
   * @see #onLeftDoubleClicked(ClickEventArgs)
   */
  public final void addLeftDoubleClickedListener(IEventHandler<ClickEventArgs> listener) {
    leftDoubleClickedHandlers = AbstractDelegate.combine(leftDoubleClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a double click with the left button.
   * @see #addLeftDoubleClickedListener(IEventHandler)
   * @see #onLeftDoubleClicked(ClickEventArgs)
   */
  public final void removeLeftDoubleClickedListener(IEventHandler<ClickEventArgs> listener) {
    leftDoubleClickedHandlers = AbstractDelegate.remove(leftDoubleClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a double click with the right button.
   * @see #addRightDoubleClickedListener(IEventHandler)
   * @see #onRightDoubleClicked(ClickEventArgs)
   */
  public final void addRightDoubleClickedListener(IEventHandler<ClickEventArgs> listener) {
    rightDoubleClickedHandlers = AbstractDelegate.combine(rightDoubleClickedHandlers, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event raised when the user has performed a double click with the right button.
   * @see #addRightDoubleClickedListener(IEventHandler)
   * @see #onRightDoubleClicked(ClickEventArgs)
   */
  public final void removeRightDoubleClickedListener(IEventHandler<ClickEventArgs> listener) {
    rightDoubleClickedHandlers = AbstractDelegate.remove(rightDoubleClickedHandlers, IEventHandler.Delegate.create(listener));
  }
  //endregion

  //region ClickRecord
  private static final class ClickRecord implements IStruct
  {
    public final Mouse2DEvent event;
    public final PointD location;

    public ClickRecord() {
      this.event = null;
      this.location = new PointD();
    }

    private ClickRecord(final ClickRecord other) {
      this.event = other.event;
      this.location = other.location;
    }

    @Override
    public ClickRecord clone() {
      return new ClickRecord(this);
    }


    public ClickRecord(final Mouse2DEvent event, final PointD location) {
      this.event = event;
      this.location = location;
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
      final ClickRecord other = (ClickRecord) obj;
      return (this.event == other.event || (this.event != null && this.event.equals(other.event))) && (this.location == other.location || this.location.equals(other.location));
    }

    @Override
    public int hashCode() {
      int hash = 0;
      hash = hash * 31 + (this.event != null ? this.event.hashCode() : 0);
      hash = hash * 31 + this.location.hashCode();
      return hash;
    }
  }
  //endregion

  //region Constructor
  /**
   * Creates a new instance.
   */
  public ClickInputMode() {
    anchorPoint = new MutablePoint(0, 0);
    stateMachine = new GestureInputModeSupport();
    // The state machine starts with the default exclusive value of true.
    stateMachine.setExclusive(isExclusive());
  }
  //endregion

  //region MethodIds
  static final MethodId deactivateId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId activateId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId focusGainedId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FocusGained(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId cancelId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Cancel(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId beginId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId startDoubleClickTimerId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#StartDoubleClickTimer(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId endDoubleClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#EndDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId mouseMovedFarAwayId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#MouseMovedFarAway(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId endInvalidDoubleClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#EndInvalidDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId cancelDoubleClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#CancelDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId fireDoubleClickOnlyId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireDoubleClickOnly(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId fireSingleClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireSingleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId fireSingleAndDoubleClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireSingleAndDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isInvalidPressId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsInvalidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId fireDoubleClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireDoubleClick(com.syvoto.yfiles.view.input.Transition)");

  static final MethodId canvasEnterId = MethodId.create("com.syvoto.yfiles.input.ClickInputMode#Canvas_OnEnter(java.lang.Object,com.syvoto.util.IEventArgs)System.EventArgs");
  private static final IEventArgs emptyArgs = IEventArgs.EMPTY;

  static final MethodId validClickId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsValidClick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId validReleaseId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId validPressId = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  //endregion

  private EventHandler<ContextMenuEvent> contextMenuHandler = event -> ClickInputMode.this.onContextMenuRequested(event);
  private EventHandler<Mouse2DEvent> mouseMovedHandler = event -> {ClickInputMode.this.onMouseMoved(event);};

  private boolean consumeContextMenu = false;

  /**
   * Possible mouse buttons for this click mode.
   */
  private MouseButtons activeButtons = MouseButtons.LEFT;

  /**
   * Decides which mouse buttons will trigger gestures in this mode.
   * <p>
   * The default value is {@link MouseButtons#LEFT}.
   * </p>
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = MouseButtons.class, stringValue = "LEFT")
  public final MouseButtons getActiveButtons() { return activeButtons; }

  /**
   * Decides which mouse buttons will trigger gestures in this mode.
   * <p>
   * The default value is {@link MouseButtons#LEFT}.
   * </p>
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = MouseButtons.class, stringValue = "LEFT")
  public final void setActiveButtons(MouseButtons value) { activeButtons = value; }

  private void onContextMenuRequested(ContextMenuEvent evt) {
    // Context menus are affected only when the right button is active, and the flag is cleared
    // after each request.
    if(MouseButtons.RIGHT.equals(activeButtons.and(MouseButtons.RIGHT))) {
      // If the last click was handled and the click has been invoked by the right mouse button,
      // consume the context menu event.
      if (consumeContextMenu) {
        evt.consume();
      }
      consumeContextMenu = false;
    }
  }
}
