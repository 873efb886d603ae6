package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.KeyEventArgs;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.Touch2DEvent;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

/**
 * Runs the state machine of an input mode: while the mode is installed and its concurrency
 * controller is active, the mouse, touch and key events of the canvas drive the state machine.
 * Changes of the controller's activity and cancelling are fed to the state machine as events of
 * their own, which {@link #getActivatedRecognizer()}, {@link #getDeactivatedRecognizer()} and
 * {@link #getCanceledRecognizer()} recognize.
 */
class InputModeSupport {
  private static final IEventArgs ACTIVATED = new IEventArgs() {
  };
  private static final IEventArgs DEACTIVATED = new IEventArgs() {
  };
  private static final IEventArgs CANCELED = new IEventArgs() {
  };

  private final StateMachine2 stateMachine;
  private IInputModeContext context;
  private ConcurrencyController controller;
  private boolean exclusive;
  private boolean enabled = true;
  private PointD lastLocation = PointD.ORIGIN;
  private Mouse2DEvent lastMouseEvent;
  private Touch2DEvent lastTouchEvent;

  private final EventHandler<Mouse2DEvent> mouseHandler = new EventHandler<Mouse2DEvent>() {
    @Override
    public void handle(Mouse2DEvent event) {
      if (isRunning()) {
        lastLocation = event.getLocation();
        lastMouseEvent = event;
        stateMachine.run(event.getSource(), event);
      }
    }
  };

  private final EventHandler<Touch2DEvent> touchHandler = new EventHandler<Touch2DEvent>() {
    @Override
    public void handle(Touch2DEvent event) {
      if (isRunning()) {
        lastLocation = event.getLocation();
        lastTouchEvent = event;
        stateMachine.run(event.getSource(), event);
      }
    }
  };

  private final EventHandler<KeyEvent> keyHandler = new EventHandler<KeyEvent>() {
    @Override
    public void handle(KeyEvent event) {
      if (isRunning()) {
        stateMachine.run(event.getSource(), new KeyEventArgs(event));
      }
    }
  };

  private final IEventHandler<IEventArgs> activeChangedHandler = new IEventHandler<IEventArgs>() {
    @Override
    public void onEvent(Object source, IEventArgs args) {
      stateMachine.run(InputModeSupport.this, controller.isActive() ? ACTIVATED : DEACTIVATED);
    }
  };

  InputModeSupport() {
    this(new StateMachine2());
  }

  InputModeSupport(StateMachine2 stateMachine) {
    this.stateMachine = stateMachine;
  }

  public StateMachine2 getStateMachine() {
    return stateMachine;
  }

  public ConcurrencyController getController() {
    return controller;
  }

  public IEventRecognizer getActivatedRecognizer() {
    return createRecognizer(ACTIVATED);
  }

  public IEventRecognizer getDeactivatedRecognizer() {
    return createRecognizer(DEACTIVATED);
  }

  public IEventRecognizer getCanceledRecognizer() {
    return createRecognizer(CANCELED);
  }

  private static IEventRecognizer createRecognizer(final IEventArgs marker) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        return args == marker;
      }
    };
  }

  /**
   * Gets the world location of the last mouse or touch event.
   */
  public PointD getLastLocation() {
    return lastLocation;
  }

  /**
   * Gets the last mouse event run through the state machine, or <code>null</code>.
   */
  public Mouse2DEvent getLastMouseEvent() {
    return lastMouseEvent;
  }

  /**
   * Gets the last touch event run through the state machine, or <code>null</code>.
   */
  public Touch2DEvent getLastTouchEvent() {
    return lastTouchEvent;
  }

  /**
   * Runs an event through the state machine while the controller is active.
   */
  public void run(Object source, IEventArgs args) {
    if (isRunning()) {
      stateMachine.run(source, args);
    }
  }

  public void setExclusive(boolean value) {
    exclusive = value;
    if (controller != null) {
      controller.setExclusive(value);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean value) {
    enabled = value;
    if (controller != null) {
      controller.setEnabled(value);
    }
  }

  private boolean isRunning() {
    return controller != null && controller.isActive();
  }

  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.context = context;
    this.controller = controller;
    stateMachine.reset();
    controller.setExclusive(exclusive);
    controller.addActiveChangedListener(activeChangedHandler);
    CanvasControl canvas = context.getCanvasControl();
    canvas.addEventHandler(Mouse2DEvent.ANY, mouseHandler);
    canvas.addEventHandler(Touch2DEvent.ANY, touchHandler);
    canvas.addEventHandler(KeyEvent.ANY, keyHandler);
    controller.setEnabled(enabled);
    if (controller.isActive()) {
      stateMachine.run(this, ACTIVATED);
    }
  }

  public void uninstall(IInputModeContext context) {
    cancel();
    CanvasControl canvas = this.context.getCanvasControl();
    canvas.removeEventHandler(Mouse2DEvent.ANY, mouseHandler);
    canvas.removeEventHandler(Touch2DEvent.ANY, touchHandler);
    canvas.removeEventHandler(KeyEvent.ANY, keyHandler);
    controller.removeActiveChangedListener(activeChangedHandler);
    controller.setEnabled(false);
    this.controller = null;
    this.context = null;
  }

  public void requestMutex() {
    controller.requestMutex();
  }

  public void releaseMutex() {
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  /**
   * Tells the state machine that the current gesture is canceled, then returns to the start state
   * and releases the mutex.
   */
  public void cancel() {
    stateMachine.run(this, CANCELED);
    stateMachine.reset();
    releaseMutex();
  }

  /**
   * Ends the current gesture like {@link #cancel()}.
   * @return <code>true</code>, as the gesture always ends
   */
  public boolean stop() {
    cancel();
    return true;
  }
}
