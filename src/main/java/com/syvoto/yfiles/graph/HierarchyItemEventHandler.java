/*
 * Declares the callback for hierarchy events and a delegate class that wraps such callbacks so
 * they can be combined and invoked through AbstractDelegate. handle passes the sender and the
 * event arguments to dynamicInvoke, and dynamicInvokeImpl reads them back from an array in that
 * same order, sender first.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Handles the events of an {@link IHierarchy}.
 * @param <T> The type of the items.
 */
public interface HierarchyItemEventHandler<T>
{
  void handle(Object sender, HierarchyEventArgs<T> args);

  @Internal
  final class Delegate<T> extends AbstractDelegate<Delegate<T>, HierarchyItemEventHandler<T>> implements HierarchyItemEventHandler<T> {
    public Delegate(Object target, Object method, HierarchyItemEventHandler<T> handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate<T>[] delegates) {
      super(delegates);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected HierarchyItemEventHandler<T>[] createHandlerArray(int size) {
      // Java cannot create an array of a generic type, so a raw handler array is created and cast.
      return (HierarchyItemEventHandler<T>[]) new HierarchyItemEventHandler[size];
    }

    @Override
    protected Delegate<T> createDelegateImpl(Delegate<T>[] delegates) {
      return new Delegate<T>(delegates);
    }

    @Override
    @Internal
    public void handle(Object sender, HierarchyEventArgs<T> args) {
      dynamicInvoke(sender, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicInvokeImpl(HierarchyItemEventHandler<T> handler, Object[] args) {
      // The argument positions must match the order handle passes to dynamicInvoke; reordering
      // either side breaks the cast.
      handler.handle(args[0], (HierarchyEventArgs<T>) args[1]);
      return null;
    }

    /**
     * Wraps a plain handler with itself as the target; a delegate and null are returned as they
     * are.
     */
    @Internal
    @SuppressWarnings("unchecked")
    public static <T> Delegate<T> create(HierarchyItemEventHandler<T> handler) {
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate<T>(handler, null, handler);
      }
      return (Delegate<T>) handler;
    }
  }
}
