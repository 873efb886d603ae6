package com.syvoto.yfiles.view.input;

/**
 * A state of the state machine {@link GestureStateMachine}; {@link State2} is one.
 */
interface IState {
}
