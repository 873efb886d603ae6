package com.syvoto.util;

import com.syvoto.util.annotation.Internal;

/**
 * Handles the change of a collection.
 */
public interface NotifyCollectionChangeListener {
  /**
   * Called when the collection has changed.
   * @param source the collection.
   * @param args tells how it changed.
   */
  void onNotifyCollectionChanged(Object source, NotifyCollectionChangedEventArgs args);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, NotifyCollectionChangeListener> implements NotifyCollectionChangeListener {
    public Delegate(Object target, Object method, NotifyCollectionChangeListener listener) {
      super(target, method, listener);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected NotifyCollectionChangeListener[] createHandlerArray(int size) {
      return new NotifyCollectionChangeListener[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onNotifyCollectionChanged(Object source, NotifyCollectionChangedEventArgs args) {
      dynamicInvoke(source, args);
    }

    @Override
    protected Object dynamicInvokeImpl(NotifyCollectionChangeListener listener, Object[] args) {
      listener.onNotifyCollectionChanged(args[0], (NotifyCollectionChangedEventArgs) args[1]);
      return null;
    }

    /**
     * Wraps the listener in a delegate; a delegate and <code>null</code> are returned as they are.
     */
    @Internal
    public static Delegate create(NotifyCollectionChangeListener listener) {
      if (!(listener instanceof Delegate) && null != listener) {
        return new Delegate(listener, null, listener);
      }
      return (Delegate) listener;
    }
  }
}
