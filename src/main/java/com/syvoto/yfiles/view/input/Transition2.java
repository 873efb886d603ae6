package com.syvoto.yfiles.view.input;

/**
 * A transition of a {@link StateMachine2}: taken from its source state to its target state when
 * its recognizer recognizes an event; then its handler, if any, is told.
 */
public final class Transition2 implements ITransition {
  private final State2 source;
  private final State2 target;
  private final IEventRecognizer recognizer;
  private final ITransitionDoneHandler handler;

  Transition2(State2 source, State2 target, IEventRecognizer recognizer, ITransitionDoneHandler handler) {
    this.source = source;
    this.target = target;
    this.recognizer = recognizer;
    this.handler = handler;
  }

  public State2 getSource() {
    return source;
  }

  public State2 getTarget() {
    return target;
  }

  public IEventRecognizer getRecognizer() {
    return recognizer;
  }

  final void done() {
    if (handler != null) {
      handler.onTransitionDone(this);
    }
  }
}
