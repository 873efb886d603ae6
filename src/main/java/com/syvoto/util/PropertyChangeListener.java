package com.syvoto.util;

import com.syvoto.util.annotation.Internal;

/**
 * Handles the change of a property.
 */
public interface PropertyChangeListener {
  /**
   * Called when a property of the source has changed.
   * @param source the object whose property changed.
   * @param args the arguments naming the property.
   */
  void onEvent(Object source, PropertyChangeEvent args);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, PropertyChangeListener> implements PropertyChangeListener {
    public Delegate(Object target, Object method, PropertyChangeListener listener) {
      super(target, method, listener);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected PropertyChangeListener[] createHandlerArray(int size) {
      return new PropertyChangeListener[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onEvent(Object source, PropertyChangeEvent args) {
      dynamicInvoke(source, args);
    }

    @Override
    protected Object dynamicInvokeImpl(PropertyChangeListener listener, Object[] args) {
      listener.onEvent(args[0], (PropertyChangeEvent) args[1]);
      return null;
    }

    /**
     * Wraps the listener in a delegate; a delegate and <code>null</code> are returned as they are.
     */
    @Internal
    public static Delegate create(PropertyChangeListener listener) {
      if (!(listener instanceof Delegate) && null != listener) {
        return new Delegate(listener, null, listener);
      }
      return (Delegate) listener;
    }
  }
}
