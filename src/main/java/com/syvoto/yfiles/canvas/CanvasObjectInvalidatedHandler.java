/*
 * Declares the callback for an object of a canvas object tree that needs painting again, and a
 * Delegate that puts one handler, or an array of delegates, behind the same interface. Calls on
 * the Delegate go through dynamicInvoke as an argument array, which dynamicInvokeImpl unpacks by
 * position before calling the given handler.
 */
package com.syvoto.yfiles.canvas;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Receives the objects of a canvas object tree that need to be painted again.
 */
public interface CanvasObjectInvalidatedHandler {
  void onCanvasObjectInvalidated(Object source, ICanvasObject item);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, CanvasObjectInvalidatedHandler> implements CanvasObjectInvalidatedHandler {
    public Delegate(Object target, Object method, CanvasObjectInvalidatedHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected CanvasObjectInvalidatedHandler[] createHandlerArray(int size) {
      return new CanvasObjectInvalidatedHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onCanvasObjectInvalidated(Object source, ICanvasObject item) {
      dynamicInvoke(source, item);
    }

    @Override
    protected Object dynamicInvokeImpl(CanvasObjectInvalidatedHandler handler, Object[] args) {
      // The positions must match the order used in onCanvasObjectInvalidated: source first, then
      // the item.
      handler.onCanvasObjectInvalidated(args[0], (ICanvasObject) args[1]);
      // The callback is void, so there is no result to return.
      return null;
    }

    @Internal
    public static Delegate create(CanvasObjectInvalidatedHandler handler) {
      // A handler that is already a Delegate is returned unchanged, and null stays null.
      return handler instanceof Delegate || null == handler ? (Delegate) handler : new Delegate(handler, null, handler);
    }
  }
}
