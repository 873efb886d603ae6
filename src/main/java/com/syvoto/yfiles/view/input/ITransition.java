package com.syvoto.yfiles.view.input;

/**
 * A transition of the state machine {@link GestureStateMachine}, as handed to
 * {@link ITransitionDoneHandler#onTransitionDone(ITransition)}; {@link Transition2} is one.
 */
interface ITransition {
}
