package com.syvoto.yfiles.utils;

/**
 * Handles an event that passes arguments of type <code>T</code>.
 * @param <T> the type of the event arguments.
 */
public interface IEventHandler<T> {
  /**
   * Called when the event is raised.
   * @param source the source of the event.
   * @param args the arguments of the event.
   */
  void onEvent(Object source, T args);

  /**
   * A delegate holding one or several event handlers.
   */
  @Internal
  final class Delegate<T> extends AbstractDelegate<Delegate<T>, IEventHandler<T>> implements IEventHandler<T> {
    public Delegate(Object target, Object method, IEventHandler<T> handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate<T>[] delegates) {
      super(delegates);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IEventHandler<T>[] createHandlerArray(int size) {
      return (IEventHandler<T>[]) new IEventHandler[size];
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
    protected Object dynamicInvokeImpl(IEventHandler<T> handler, Object[] args) {
      handler.onEvent(args[0], (T) args[1]);
      return null;
    }

    /**
     * Wraps the handler in a delegate; a delegate and <code>null</code> are returned as they are.
     * @param handler the handler
     * @return the delegate
     */
    @Internal
    @SuppressWarnings("unchecked")
    public static <T> Delegate<T> create(IEventHandler<T> handler) {
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate<T>(handler, null, handler);
      }
      return (Delegate<T>) handler;
    }
  }
}
