/*
 * Declares the callback for an object added to a canvas object tree, and a Delegate that puts a
 * single handler, or an array of delegates, behind the same interface. A call on the Delegate
 * passes its arguments through dynamicInvoke, and dynamicInvokeImpl unpacks them by position and
 * calls the given handler.
 */
package com.syvoto.yfiles.canvas;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Receives the objects added to a canvas object tree.
 */
public interface CanvasObjectAddedEventHandler {
  void onCanvasObjectAdded(Object source, ICanvasObject item);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, CanvasObjectAddedEventHandler> implements CanvasObjectAddedEventHandler {
    public Delegate(Object target, Object method, CanvasObjectAddedEventHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected CanvasObjectAddedEventHandler[] createHandlerArray(int size) {
      return new CanvasObjectAddedEventHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onCanvasObjectAdded(Object source, ICanvasObject item) {
      dynamicInvoke(source, item);
    }

    @Override
    protected Object dynamicInvokeImpl(CanvasObjectAddedEventHandler handler, Object[] args) {
      // Index 0 is the source and index 1 the item, the order in which onCanvasObjectAdded hands
      // them to dynamicInvoke.
      handler.onCanvasObjectAdded(args[0], (ICanvasObject) args[1]);
      return null;
    }

    /**
     * The handler is its own target and no method object is recorded.
     */
    @Internal
    public static Delegate create(CanvasObjectAddedEventHandler handler) {
      // A handler that is already a Delegate is returned unchanged, and null stays null.
      return handler instanceof Delegate || null == handler ? (Delegate) handler : new Delegate(handler, null, handler);
    }
  }
}
