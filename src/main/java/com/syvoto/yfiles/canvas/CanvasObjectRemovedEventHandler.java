/*
 * Declares the callback for an object removed from a canvas object tree, carrying the group it
 * left, and a Delegate that puts one handler, or an array of delegates, behind the same interface.
 * Calls on the Delegate travel through dynamicInvoke as an argument array, which dynamicInvokeImpl
 * unpacks by position before calling the given handler.
 */
package com.syvoto.yfiles.canvas;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Receives the objects removed from a canvas object tree, with the group they were removed from.
 */
public interface CanvasObjectRemovedEventHandler {
  void onCanvasObjectRemoved(Object source, ICanvasObject item, ICanvasObjectGroup oldGroup);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, CanvasObjectRemovedEventHandler> implements CanvasObjectRemovedEventHandler {
    public Delegate(Object target, Object method, CanvasObjectRemovedEventHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected CanvasObjectRemovedEventHandler[] createHandlerArray(int size) {
      return new CanvasObjectRemovedEventHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onCanvasObjectRemoved(Object source, ICanvasObject item, ICanvasObjectGroup oldGroup) {
      dynamicInvoke(source, item, oldGroup);
    }

    @Override
    protected Object dynamicInvokeImpl(CanvasObjectRemovedEventHandler handler, Object[] args) {
      // The positions follow onCanvasObjectRemoved: source at 0, the removed item at 1, its old
      // group at 2.
      handler.onCanvasObjectRemoved(args[0], (ICanvasObject) args[1], (ICanvasObjectGroup) args[2]);
      // Nothing to return because the callback is void.
      return null;
    }

    @Internal
    public static Delegate create(CanvasObjectRemovedEventHandler handler) {
      // A handler that is already a Delegate is returned unchanged, and null stays null.
      return handler instanceof Delegate || null == handler ? (Delegate) handler : new Delegate(handler, null, handler);
    }
  }
}
