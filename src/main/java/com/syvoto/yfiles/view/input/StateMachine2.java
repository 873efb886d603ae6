package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * A state machine driven by events: for each event, the first transition out of the current state
 * whose recognizer recognizes the event is taken, in the order in which the transitions were added.
 */
public class StateMachine2 {
  private final State2 startState = new State2(this);
  private State2 currentState = startState;
  private final List<Transition2> transitions = new ArrayList<Transition2>();

  public final State2 getStartState() {
    return startState;
  }

  public final State2 getCurrentState() {
    return currentState;
  }

  public final State2 createState() {
    return new State2(this);
  }

  public final Transition2 addTransition(State2 source, State2 target, IEventRecognizer recognizer) {
    return addTransition(source, target, recognizer, null);
  }

  public final Transition2 addTransition(State2 source, State2 target, IEventRecognizer recognizer, ITransitionDoneHandler handler) {
    Transition2 transition = new Transition2(source, target, recognizer, handler);
    transitions.add(transition);
    return transition;
  }

  /**
   * Takes the first transition out of the current state that recognizes the event.
   * @return whether a transition was taken
   */
  public final boolean run(Object source, IEventArgs args) {
    for (Transition2 transition : new ArrayList<Transition2>(transitions)) {
      if (transition.getSource() == currentState && transition.getRecognizer().isRecognized(source, args)) {
        currentState = transition.getTarget();
        transition.done();
        return true;
      }
    }
    return false;
  }

  /**
   * Returns to the start state without taking a transition.
   */
  public final void reset() {
    currentState = startState;
  }
}
