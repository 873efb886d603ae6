package com.syvoto.yfiles.support;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.input.EventRecognizerCallback;
import com.syvoto.yfiles.input.IEventRecognizer;

/**
 * A finite state machine. Each event that is {@link #run(Object, EventArgs) run} takes the first
 * transition out of the current state whose recognizer accepts it, in the order the transitions
 * were created; the transition's handler is called, then the listeners of the entered state.
 * Events that no transition accepts leave the machine where it is.
 */
public class StateMachine
{
  private final State startState;
  private State currentState;

  /**
   * Creates a machine.
   * @param startState The start state, or <code>null</code> for a new one.
   * @param currentState The state to begin in, or <code>null</code> for the start state.
   */
  public StateMachine(State startState, State currentState) {
    this.startState = startState != null ? startState : new State();
    this.currentState = currentState != null ? currentState : this.startState;
  }

  public final State getStartState() {
    return this.startState;
  }

  public final State getCurrentState() {
    return this.currentState;
  }

  /**
   * Puts the machine into the given state without taking a transition; no listener is called.
   */
  public final void setCurrentState(State state) {
    this.currentState = state;
  }

  /**
   * Puts the machine back into its start state without taking a transition.
   */
  public void reset() {
    this.currentState = this.startState;
  }

  public final State createState() {
    return new State();
  }

  /**
   * Creates a transition that is taken for every event.
   */
  public final Transition createTransition(State source, State target) {
    return addTransition(source, target, null, null);
  }

  public final Transition createTransition(State source, State target, EventRecognizerCallback recognizer) {
    return createTransition(source, target, recognizer, null);
  }

  public final Transition createTransition(State source, State target, final EventRecognizerCallback recognizer, TransitionDoneHandler handler) {
    return addTransition(source, target, recognizer == null ? null : new Transition.Recognizer() {
      public boolean isRecognized(Object sender, EventArgs args) {
        return recognizer.isRecognized(sender, args);
      }
    }, handler);
  }

  public final Transition createTransition(State source, State target, IEventRecognizer recognizer) {
    return createTransition(source, target, recognizer, null);
  }

  public final Transition createTransition(State source, State target, final IEventRecognizer recognizer, TransitionDoneHandler handler) {
    return addTransition(source, target, recognizer == null ? null : new Transition.Recognizer() {
      public boolean isRecognized(Object sender, EventArgs args) {
        return recognizer.isRecognized(sender, args);
      }
    }, handler);
  }

  private Transition addTransition(State source, State target, Transition.Recognizer recognizer, TransitionDoneHandler handler) {
    Transition transition = new Transition(source, target, recognizer, handler);
    source.transitions.add(transition);
    return transition;
  }

  /**
   * Runs the machine for one event.
   * @param sender The source of the event.
   * @param args The event.
   */
  public void run(Object sender, EventArgs args) {
    for (Transition transition : source(this.currentState)) {
      if (transition.accepts(sender, args)) {
        State oldState = this.currentState;
        this.currentState = transition.target;
        transition.onDone();
        transition.target.onStateEntered(oldState);
        return;
      }
    }
  }

  private static Transition[] source(State state) {
    // a copy, so that transitions created by a handler do not disturb the walk
    return state.transitions.toArray(new Transition[0]);
  }
}
