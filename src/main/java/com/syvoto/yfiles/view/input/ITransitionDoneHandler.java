package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Internal;

/**
 * Is told when a transition of a {@link StateMachine2} has been taken.
 */
public interface ITransitionDoneHandler {
  /**
   * Hands on to {@link #onTransitionDone(ITransition)}; implement one of the two.
   */
  default void onTransitionDone(Transition2 transition) {
    onTransitionDone((ITransition) transition);
  }

  /**
   * Hands on to {@link #onTransitionDone(Transition2)}; implement one of the two.
   */
  default void onTransitionDone(ITransition transition) {
    onTransitionDone((Transition2) transition);
  }

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, ITransitionDoneHandler> implements ITransitionDoneHandler {
    public Delegate(Object target, Object method, ITransitionDoneHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected ITransitionDoneHandler[] createHandlerArray(int size) {
      return new ITransitionDoneHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onTransitionDone(Transition2 transition) {
      dynamicInvoke(transition);
    }

    @Override
    protected Object dynamicInvokeImpl(ITransitionDoneHandler handler, Object[] args) {
      handler.onTransitionDone((Transition2) args[0]);
      return null;
    }
  }
}
