/*
 * Defines the callback a Transition invokes after StateMachine.run has moved to the target state
 * and before the target's entered listeners run, plus a Delegate form built on AbstractDelegate.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Called when a {@link Transition} of a {@link StateMachine} has been taken.
 */
public interface TransitionDoneHandler
{
  void onTransitionDone(Transition transition);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, TransitionDoneHandler> implements TransitionDoneHandler {
    public Delegate(Object target, Object method, TransitionDoneHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected TransitionDoneHandler[] createHandlerArray(int size) {
      return new TransitionDoneHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onTransitionDone(Transition transition) {
      // The transition is the only argument, so dynamicInvokeImpl casts args[0] back to
      // Transition.
      dynamicInvoke(transition);
    }

    @Override
    protected Object dynamicInvokeImpl(TransitionDoneHandler handler, Object[] args) {
      handler.onTransitionDone((Transition) args[0]);
      return null;
    }
  }
}
