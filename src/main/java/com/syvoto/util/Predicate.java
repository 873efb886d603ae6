package com.syvoto.util;

import com.syvoto.util.annotation.Internal;

/**
 * Decides whether an item meets a condition.
 * @param <T> the type of the items.
 */
public interface Predicate<T> {
  /**
   * Returns whether the item meets the condition.
   */
  boolean check(T item);

  @Internal
  final class Delegate<T> extends AbstractDelegate<Delegate<T>, Predicate<T>> implements Predicate<T> {
    public Delegate(Object target, Object method, Predicate<T> predicate) {
      super(target, method, predicate);
    }

    private Delegate(Delegate<T>[] delegates) {
      super(delegates);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Predicate<T>[] createHandlerArray(int size) {
      return (Predicate<T>[]) new Predicate[size];
    }

    @Override
    protected Delegate<T> createDelegateImpl(Delegate<T>[] delegates) {
      return new Delegate<T>(delegates);
    }

    /**
     * Returns the answer of the last predicate of this delegate.
     */
    @Override
    @Internal
    public boolean check(T item) {
      return (Boolean) dynamicInvoke(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicInvokeImpl(Predicate<T> predicate, Object[] args) {
      return predicate.check((T) args[0]);
    }

    /**
     * Wraps the predicate in a delegate; a delegate and <code>null</code> are returned as they are.
     */
    @Internal
    @SuppressWarnings("unchecked")
    public static <T> Delegate<T> create(Predicate<T> predicate) {
      if (!(predicate instanceof Delegate) && null != predicate) {
        return new Delegate<T>(predicate, null, predicate);
      }
      return (Delegate<T>) predicate;
    }
  }
}
