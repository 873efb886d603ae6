package com.syvoto.yfiles.view.input;

/**
 * The state machine of {@link mb}: a {@link StateMachine2} whose states and transitions are added
 * as {@link ub} and {@link kb}.
 */
final class mc extends StateMachine2 {
  /**
   * The start state.
   */
  final ub b() {
    return getStartState();
  }

  /**
   * Creates a new state.
   */
  final ub f() {
    return createState();
  }

  final kb b(ub source, ub target, IEventRecognizer recognizer) {
    return addTransition((State2) source, (State2) target, recognizer);
  }

  final kb b(ub source, ub target, IEventRecognizer recognizer, ITransitionDoneHandler handler) {
    return addTransition((State2) source, (State2) target, recognizer, handler);
  }
}
