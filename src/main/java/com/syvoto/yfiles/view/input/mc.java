package com.syvoto.yfiles.view.input;

/**
 * The state machine of {@link mb}: a {@link StateMachine2} whose states and transitions are added
 * as {@link IState} and {@link ITransition}.
 */
final class mc extends StateMachine2 {
  /**
   * The start state.
   */
  final IState b() {
    return getStartState();
  }

  /**
   * Creates a new state.
   */
  final IState f() {
    return createState();
  }

  final ITransition b(IState source, IState target, IEventRecognizer recognizer) {
    return addTransition((State2) source, (State2) target, recognizer);
  }

  final ITransition b(IState source, IState target, IEventRecognizer recognizer, ITransitionDoneHandler handler) {
    return addTransition((State2) source, (State2) target, recognizer, handler);
  }
}
