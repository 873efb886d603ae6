package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javafx.animation.PauseTransition;

/**
 * The {@link InputModeSupport} of the click and tap modes: its state machine is a {@link GestureStateMachine}, and it
 * adds a stop event, timers that run an elapsed event through the machine, and the canceled state.
 * A reset, cancel, stop or uninstall drops the elapsed events of the timers started before it.
 */
final class GestureInputModeSupport extends InputModeSupport {
  private static final IEventArgs STOPPED = new IEventArgs() {
  };

  private final Map<Integer, PauseTransition> timers = new HashMap<Integer, PauseTransition>();
  private int version;
  private IState canceledState;

  GestureInputModeSupport() {
    super(new GestureStateMachine());
  }

  /**
   * An elapsed timer, run through the state machine with the support as source.
   */
  private static final class TimerElapsedEventArgs implements IEventArgs {
    final int id;

    TimerElapsedEventArgs(int id) {
      this.id = id;
    }
  }

  final GestureStateMachine getGestureStateMachine() {
    return (GestureStateMachine) getStateMachine();
  }

  /**
   * The idle state, which is the start state of the machine.
   */
  final IState getIdleState() {
    return getStateMachine().getStartState();
  }

  /**
   * The state the cancel transitions lead to; {@link #cancel()} returns from it to the start state.
   */
  final IState getCanceledState() {
    if (canceledState == null) {
      canceledState = getGestureStateMachine().createState();
    }
    return canceledState;
  }

  @Override
  public void uninstall(IInputModeContext context) {
    super.uninstall(context);
    dropTimers();
  }

  /**
   * Recognizes the event that {@link #stop()} runs.
   */
  final IEventRecognizer getStoppedRecognizer() {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object source, IEventArgs args) {
        return args == STOPPED;
      }
    };
  }

  /**
   * Whether the controller holds the mutex.
   */
  final boolean hasMutex() {
    return getController() != null && getController().hasMutex();
  }

  /**
   * Whether the mutex can be requested.
   */
  final boolean canRequestMutex() {
    return getController() != null && getController().canRequestMutex();
  }

  /**
   * Whether the machine is away from its start state, so that {@link #reset()} has something to reset.
   */
  final boolean isAwayFromStart() {
    return getStateMachine().getCurrentState() != getStateMachine().getStartState();
  }

  /**
   * Returns the machine to its start state and drops the running timers.
   */
  final void reset() {
    dropTimers();
    getStateMachine().reset();
  }

  @Override
  public void cancel() {
    dropTimers();
    super.cancel();
  }

  /**
   * Runs the stop event; the stop succeeds when the machine is in its start state afterwards, and
   * then the mutex is released.
   */
  @Override
  public boolean stop() {
    run(this, STOPPED);
    if (isAwayFromStart()) {
      return false;
    }
    dropTimers();
    releaseMutex();
    return true;
  }

  /**
   * A transition handler that starts the timer with the given id, restarting it if it runs; when
   * it elapses, an event that {@link #createTimerElapsedRecognizer(int)} recognizes is run through the machine.
   */
  final ITransitionDoneHandler createStartTimerHandler(final Duration interval, final int timerId) {
    return new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        PauseTransition timer = timers.remove(timerId);
        if (timer != null) {
          timer.stop();
        }
        final PauseTransition newTimer = new PauseTransition(javafx.util.Duration.millis(interval.toMillis()));
        final int startVersion = version;
        newTimer.setOnFinished(event -> {
          if (timers.get(timerId) == newTimer) {
            timers.remove(timerId);
          }
          if (startVersion == version) {
            run(GestureInputModeSupport.this, new TimerElapsedEventArgs(timerId));
          }
        });
        timers.put(timerId, newTimer);
        newTimer.play();
      }
    };
  }

  /**
   * A transition handler that stops the timer with the given id, if it runs.
   */
  final ITransitionDoneHandler createStopTimerHandler(final int timerId) {
    return new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition2 transition) {
        PauseTransition timer = timers.remove(timerId);
        if (timer != null) {
          timer.stop();
        }
      }
    };
  }

  /**
   * Recognizes the elapsed event of the timer with the given id.
   */
  final IEventRecognizer createTimerElapsedRecognizer(final int timerId) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object source, IEventArgs args) {
        return source == GestureInputModeSupport.this && args instanceof TimerElapsedEventArgs && ((TimerElapsedEventArgs) args).id == timerId;
      }
    };
  }

  private void dropTimers() {
    version++;
    for (PauseTransition timer : timers.values()) {
      timer.stop();
    }
    timers.clear();
  }
}
