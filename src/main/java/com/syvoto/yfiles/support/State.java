package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A state of a {@link StateMachine}, with the transitions that leave it.
 */
public class State
{
  /**
   * The transitions leaving this state, in the order of their creation, which is the order in
   * which they are tried.
   */
  final List<Transition> transitions = new ArrayList<Transition>();

  private StateEnteredHandler.Delegate stateEnteredDelegate;

  State() {
  }

  /**
   * Adds a listener that is called whenever the machine enters this state.
   */
  public final void addStateEnteredListener(StateEnteredHandler handler) {
    this.stateEnteredDelegate = AbstractDelegate.combine(this.stateEnteredDelegate, StateEnteredHandler.Delegate.create(handler));
  }

  final void onStateEntered(State oldState) {
    if (this.stateEnteredDelegate != null) {
      this.stateEnteredDelegate.onStateEntered(this, oldState);
    }
  }
}
