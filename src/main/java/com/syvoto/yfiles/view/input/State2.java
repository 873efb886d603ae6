package com.syvoto.yfiles.view.input;

/**
 * A state of a {@link StateMachine2}.
 */
public final class State2 implements IState {
  private final StateMachine2 stateMachine;

  State2(StateMachine2 stateMachine) {
    this.stateMachine = stateMachine;
  }

  public StateMachine2 getStateMachine() {
    return stateMachine;
  }
}
