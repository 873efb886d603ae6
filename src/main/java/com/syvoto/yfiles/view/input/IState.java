package com.syvoto.yfiles.view.input;

/**
 * A state of the state machine {@link mc}; {@link State2} is one.
 */
interface IState {
}
