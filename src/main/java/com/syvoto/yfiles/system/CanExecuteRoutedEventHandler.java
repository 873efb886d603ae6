package com.syvoto.yfiles.system;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Answers whether a command routed to a command binding can be executed.
 */
public interface CanExecuteRoutedEventHandler {
  /**
   * @param sender the control whose binding the command reached.
   * @param args the arguments of the command.
   */
  void canExecute(Object sender, CanExecuteRoutedEventArgs args);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, CanExecuteRoutedEventHandler> implements CanExecuteRoutedEventHandler {
    public Delegate(Object target, Object method, CanExecuteRoutedEventHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected CanExecuteRoutedEventHandler[] createHandlerArray(int size) {
      return new CanExecuteRoutedEventHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void canExecute(Object sender, CanExecuteRoutedEventArgs args) {
      dynamicInvoke(sender, args);
    }

    @Override
    protected Object dynamicInvokeImpl(CanExecuteRoutedEventHandler handler, Object[] args) {
      handler.canExecute(args[0], (CanExecuteRoutedEventArgs) args[1]);
      return null;
    }

    /**
     * Wraps the handler in a delegate; a delegate and <code>null</code> are returned as they are.
     */
    @Internal
    public static Delegate create(CanExecuteRoutedEventHandler handler) {
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate(handler, null, handler);
      }
      return (Delegate) handler;
    }
  }
}
