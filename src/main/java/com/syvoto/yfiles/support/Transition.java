package com.syvoto.yfiles.support;

import com.syvoto.util.EventArgs;

/**
 * A transition of a {@link StateMachine} from one state to another, taken for the events its
 * recognizer accepts.
 */
public class Transition
{
  final State source;
  final State target;
  /**
   * Null accepts every event.
   */
  private final Recognizer recognizer;
  private final TransitionDoneHandler handler;

  Transition(State source, State target, Recognizer recognizer, TransitionDoneHandler handler) {
    this.source = source;
    this.target = target;
    this.recognizer = recognizer;
    this.handler = handler;
  }

  final boolean accepts(Object sender, EventArgs args) {
    return this.recognizer == null || this.recognizer.isRecognized(sender, args);
  }

  final void onDone() {
    if (this.handler != null) {
      this.handler.onTransitionDone(this);
    }
  }

  /**
   * The test of a transition, whichever kind of event recognizer it comes from.
   */
  interface Recognizer
  {
    boolean isRecognized(Object sender, EventArgs args);
  }
}
