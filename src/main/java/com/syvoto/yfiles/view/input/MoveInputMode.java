package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.CanvasControl;

/**
 * Moves something with a left drag through its {@link IPositionHandler}. A left press where the
 * {@link #getHitTestable() hit testable} hits arms the mode; the first drag starts the move with
 * the position handler the mode holds after {@link #onDragStarting}, every further drag moves it
 * by the distance the mouse went since the press, the release finishes the move and
 * {@link #cancel()} takes it back. Without a position handler a drag moves nothing.
 */
public class MoveInputMode implements IInputMode {
  private final InputModeSupport support = new InputModeSupport();
  private boolean initialized;
  private IInputModeContext inputModeContext;
  private int priority;
  private IPositionHandler positionHandler;
  private IHitTestable hitTestable = IHitTestable.ALWAYS;

  private IPositionHandler movedHandler;
  private IInputModeContext dragContext;
  private PointD pressLocation = PointD.ORIGIN;
  private PointD originalLocation = PointD.ORIGIN;
  private PointD newLocation = PointD.ORIGIN;

  private IEventHandler.Delegate<InputModeEventArgs> dragStartingDelegate;
  private IEventHandler.Delegate<InputModeEventArgs> dragFinishedDelegate;
  private IEventHandler.Delegate<InputModeEventArgs> dragCanceledDelegate;

  /**
   * Gets the handler that moves the item; <code>null</code> if there is nothing to move.
   */
  public final IPositionHandler getPositionHandler() {
    return positionHandler;
  }

  public final void setPositionHandler(IPositionHandler value) {
    positionHandler = value;
  }

  /**
   * Gets the test that tells where a press may start a move.
   */
  public final IHitTestable getHitTestable() {
    return hitTestable;
  }

  public final void setHitTestable(IHitTestable value) {
    hitTestable = value;
  }

  public boolean isEnabled() {
    return support.isEnabled();
  }

  public void setEnabled(boolean value) {
    support.setEnabled(value);
  }

  @Override
  public final int getPriority() {
    return priority;
  }

  public final void setPriority(int value) {
    priority = value;
    if (support.getController() != null) {
      support.getController().onPriorityChanged();
    }
  }

  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Gets the canvas the mode is installed in.
   */
  protected final CanvasControl getCanvas() {
    return inputModeContext != null ? inputModeContext.getCanvasControl() : null;
  }

  /**
   * Creates the context the position handler works in, with this mode as its parent mode.
   */
  protected IInputModeContext getChildInputModeContext() {
    return IInputModeContext.create(this, inputModeContext, ILookup.EMPTY);
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    // the transitions are added to the support's state machine on the first install only
    if (!initialized) {
      initialized = true;
      initializeTransitions();
    }
    support.install(context, controller);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    support.uninstall(context);
    inputModeContext = null;
  }

  /**
   * A left press where the hit testable hits arms the mode, the first left drag starts the move,
   * further drags move, the release finishes; a cancel of the support takes the move back.
   */
  private void initializeTransitions() {
    StateMachine2 stateMachine = support.getStateMachine();
    State2 start = stateMachine.getStartState();
    State2 pressed = stateMachine.createState();
    State2 dragging = stateMachine.createState();
    stateMachine.addTransition(start, pressed, new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        return IEventRecognizer.MOUSE_LEFT_PRESSED.isRecognized(sender, args)
            && hitTestable.isHit(inputModeContext, support.getLastLocation());
      }
    }, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        pressLocation = support.getLastLocation();
      }
    });
    stateMachine.addTransition(pressed, dragging, IEventRecognizer.MOUSE_LEFT_DRAGGED, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        beginDrag();
        move();
      }
    });
    stateMachine.addTransition(pressed, start, IEventRecognizer.MOUSE_LEFT_RELEASED);
    stateMachine.addTransition(pressed, start, support.getCanceledRecognizer());
    stateMachine.addTransition(dragging, dragging, IEventRecognizer.MOUSE_LEFT_DRAGGED, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        move();
      }
    });
    stateMachine.addTransition(dragging, start, IEventRecognizer.MOUSE_LEFT_RELEASED, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        move();
        finishDrag();
      }
    });
    stateMachine.addTransition(dragging, start, support.getCanceledRecognizer(), new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        cancelDrag();
      }
    });
  }

  /**
   * Starts the move with the position handler held after {@link #onDragStarting}; without one, or
   * without the mutex, the drag moves nothing.
   */
  private void beginDrag() {
    onDragStarting(new InputModeEventArgs(inputModeContext));
    IPositionHandler handler = getPositionHandler();
    if (handler == null) {
      return;
    }
    support.requestMutex();
    if (!support.getController().hasMutex()) {
      return;
    }
    movedHandler = handler;
    dragContext = getChildInputModeContext();
    originalLocation = PointExtensions.toPointD(handler.getLocation());
    newLocation = originalLocation;
    handler.initializeDrag(dragContext);
  }

  /**
   * Moves the handler by the distance the mouse went since the press.
   */
  private void move() {
    if (movedHandler == null) {
      return;
    }
    PointD mouseLocation = support.getLastLocation();
    newLocation = new PointD(originalLocation.getX() + mouseLocation.getX() - pressLocation.getX(),
        originalLocation.getY() + mouseLocation.getY() - pressLocation.getY());
    movedHandler.handleMove(dragContext, originalLocation, newLocation);
  }

  private void finishDrag() {
    if (movedHandler == null) {
      return;
    }
    movedHandler.dragFinished(dragContext, originalLocation, newLocation);
    endDrag();
    onDragFinished(new InputModeEventArgs(inputModeContext));
  }

  private void cancelDrag() {
    if (movedHandler == null) {
      return;
    }
    movedHandler.cancelDrag(dragContext, originalLocation);
    endDrag();
    onDragCanceled(new InputModeEventArgs(inputModeContext));
  }

  private void endDrag() {
    movedHandler = null;
    dragContext = null;
    support.releaseMutex();
  }

  @Override
  public void cancel() {
    support.cancel();
  }

  @Override
  public boolean stop() {
    return support.stop();
  }

  /**
   * Called before a move starts, while the position handler can still be replaced.
   */
  protected void onDragStarting(InputModeEventArgs evt) {
    if (dragStartingDelegate != null) {
      dragStartingDelegate.onEvent(this, evt);
    }
  }

  /**
   * Called after a move has been finished.
   */
  protected void onDragFinished(InputModeEventArgs evt) {
    if (dragFinishedDelegate != null) {
      dragFinishedDelegate.onEvent(this, evt);
    }
  }

  /**
   * Called after a move has been canceled.
   */
  protected void onDragCanceled(InputModeEventArgs evt) {
    if (dragCanceledDelegate != null) {
      dragCanceledDelegate.onEvent(this, evt);
    }
  }

  public final void addDragStartingListener(IEventHandler<InputModeEventArgs> listener) {
    dragStartingDelegate = AbstractDelegate.combine(dragStartingDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void removeDragStartingListener(IEventHandler<InputModeEventArgs> listener) {
    dragStartingDelegate = AbstractDelegate.remove(dragStartingDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void addDragFinishedListener(IEventHandler<InputModeEventArgs> listener) {
    dragFinishedDelegate = AbstractDelegate.combine(dragFinishedDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void removeDragFinishedListener(IEventHandler<InputModeEventArgs> listener) {
    dragFinishedDelegate = AbstractDelegate.remove(dragFinishedDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void addDragCanceledListener(IEventHandler<InputModeEventArgs> listener) {
    dragCanceledDelegate = AbstractDelegate.combine(dragCanceledDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void removeDragCanceledListener(IEventHandler<InputModeEventArgs> listener) {
    dragCanceledDelegate = AbstractDelegate.remove(dragCanceledDelegate, IEventHandler.Delegate.create(listener));
  }
}
