package com.syvoto.yfiles.view.input;

/**
 * A transition of the state machine {@link mc}, as handed to
 * {@link ITransitionDoneHandler#onTransitionDone(ITransition)}; {@link Transition2} is one.
 */
interface ITransition {
}
