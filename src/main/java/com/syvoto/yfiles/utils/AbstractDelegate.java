package com.syvoto.yfiles.utils;

/**
 * Base class of the delegates that hold one or several handlers of one callback type. It works as
 * the delegates of the older API do: a single delegate stands for one handler of one target and
 * method, {@link #combine} joins and {@link #remove} takes out invocation lists, and
 * {@link #dynamicInvoke(Object...)} calls the handlers in the order they were combined.
 * @param <D> the concrete delegate type.
 * @param <H> the handler type the delegate wraps.
 */
public abstract class AbstractDelegate<D extends AbstractDelegate<D, H>, H> extends com.syvoto.util.AbstractDelegate<D, H> {
  /**
   * Creates a delegate for a single handler.
   * @param target the object the handler stands for.
   * @param method the method of the target the handler stands for, or <code>null</code> if the
   * handler itself is the target.
   * @param handler the handler to call.
   */
  protected AbstractDelegate(Object target, Object method, H handler) {
    super(target, method, handler);
  }

  /**
   * Creates a delegate that calls the single delegates in the given order.
   * @param delegates the single delegates, at least two.
   */
  protected AbstractDelegate(D[] delegates) {
    super(delegates);
  }
}
