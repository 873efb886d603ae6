package com.syvoto.util;

import com.syvoto.util.annotation.Internal;

/**
 * Handles an event that passes arguments of type <code>T</code>.
 * @param <T> the type of the event arguments.
 */
public interface EventHandler<T extends EventArgs> {
  /**
   * Called when the event is raised.
   * @param source the source of the event.
   * @param args the arguments of the event.
   */
  void onEvent(Object source, T args);

  @Internal
  final class Delegate<T extends EventArgs> extends AbstractDelegate<Delegate<T>, EventHandler<T>> implements EventHandler<T> {
    public Delegate(Object target, Object method, EventHandler<T> handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate<T>[] delegates) {
      super(delegates);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected EventHandler<T>[] createHandlerArray(int size) {
      return (EventHandler<T>[]) new EventHandler[size];
    }

    @Override
    protected Delegate<T> createDelegateImpl(Delegate<T>[] delegates) {
      return new Delegate<T>(delegates);
    }

    @Override
    @Internal
    public void onEvent(Object source, T args) {
      dynamicInvoke(source, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicInvokeImpl(EventHandler<T> handler, Object[] args) {
      handler.onEvent(args[0], (T) args[1]);
      return null;
    }

    /**
     * Wraps the handler in a delegate; a delegate and <code>null</code> are returned as they are.
     */
    @Internal
    @SuppressWarnings("unchecked")
    public static <T extends EventArgs> Delegate<T> create(EventHandler<T> handler) {
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate<T>(handler, null, handler);
      }
      return (Delegate<T>) handler;
    }
  }
}
