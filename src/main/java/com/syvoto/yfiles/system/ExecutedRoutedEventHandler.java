package com.syvoto.yfiles.system;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Handles the execution of a command routed to a command binding.
 */
public interface ExecutedRoutedEventHandler {
  /**
   * @param sender the control whose binding the command reached.
   * @param args the arguments of the command.
   */
  void execute(Object sender, ExecutedRoutedEventArgs args);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, ExecutedRoutedEventHandler> implements ExecutedRoutedEventHandler {
    public Delegate(Object target, Object method, ExecutedRoutedEventHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected ExecutedRoutedEventHandler[] createHandlerArray(int size) {
      return new ExecutedRoutedEventHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void execute(Object sender, ExecutedRoutedEventArgs args) {
      dynamicInvoke(sender, args);
    }

    @Override
    protected Object dynamicInvokeImpl(ExecutedRoutedEventHandler handler, Object[] args) {
      handler.execute(args[0], (ExecutedRoutedEventArgs) args[1]);
      return null;
    }

    /**
     * Wraps the handler in a delegate; a delegate and <code>null</code> are returned as they are.
     */
    @Internal
    public static Delegate create(ExecutedRoutedEventHandler handler) {
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate(handler, null, handler);
      }
      return (Delegate) handler;
    }
  }
}
