/*
 * Defines the listener a State calls after the machine has entered it, with the entered state and
 * the state it left, plus a Delegate built on AbstractDelegate that State combines, so that all
 * listeners added through addStateEnteredListener are reached through one stored value.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Called when a {@link StateMachine} has entered a {@link State}.
 */
public interface StateEnteredHandler
{
  /**
   * @param state The state that was entered.
   * @param oldState The state the machine left.
   */
  void onStateEntered(State state, State oldState);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, StateEnteredHandler> implements StateEnteredHandler {
    public Delegate(Object target, Object method, StateEnteredHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected StateEnteredHandler[] createHandlerArray(int size) {
      return new StateEnteredHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onStateEntered(State state, State oldState) {
      // Passes the two states in this order, and dynamicInvokeImpl reads them back by position, so
      // both places must change together.
      dynamicInvoke(state, oldState);
    }

    @Override
    protected Object dynamicInvokeImpl(StateEnteredHandler handler, Object[] args) {
      handler.onStateEntered((State) args[0], (State) args[1]);
      return null;
    }

    @Internal
    public static Delegate create(StateEnteredHandler handler) {
      // A plain handler is wrapped once, while an existing Delegate and null come back unchanged.
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate(handler, null, handler);
      }
      return (Delegate) handler;
    }
  }
}
