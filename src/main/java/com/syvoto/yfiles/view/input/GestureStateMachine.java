package com.syvoto.yfiles.view.input;

/**
 * The state machine of {@link GestureInputModeSupport}: a {@link StateMachine2} whose states and transitions are added
 * as {@link IState} and {@link ITransition}.
 */
final class GestureStateMachine extends StateMachine2 {
  final ITransition addTransition(IState source, IState target, IEventRecognizer recognizer) {
    return addTransition((State2) source, (State2) target, recognizer);
  }

  final ITransition addTransition(IState source, IState target, IEventRecognizer recognizer, ITransitionDoneHandler handler) {
    return addTransition((State2) source, (State2) target, recognizer, handler);
  }
}
