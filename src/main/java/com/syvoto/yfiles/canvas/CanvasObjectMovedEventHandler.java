/*
 * Declares the callback for an object moved within a canvas object tree, carrying the group and
 * predecessor it had before the move, and a Delegate that puts one handler, or an array of
 * delegates, behind the same interface. The Delegate forwards its four arguments through
 * dynamicInvoke as an array, and dynamicInvokeImpl unpacks them by position for the given handler.
 */
package com.syvoto.yfiles.canvas;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Receives the objects moved within a canvas object tree, with their old group and their old predecessor.
 */
public interface CanvasObjectMovedEventHandler {
  void onCanvasObjectMoved(Object source, ICanvasObject item, ICanvasObjectGroup oldGroup, ICanvasObject oldPredecessor);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, CanvasObjectMovedEventHandler> implements CanvasObjectMovedEventHandler {
    public Delegate(Object target, Object method, CanvasObjectMovedEventHandler handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected CanvasObjectMovedEventHandler[] createHandlerArray(int size) {
      return new CanvasObjectMovedEventHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public void onCanvasObjectMoved(Object source, ICanvasObject item, ICanvasObjectGroup oldGroup, ICanvasObject oldPredecessor) {
      dynamicInvoke(source, item, oldGroup, oldPredecessor);
    }

    @Override
    protected Object dynamicInvokeImpl(CanvasObjectMovedEventHandler handler, Object[] args) {
      // The order source, item, old group, old predecessor matches the call in
      // onCanvasObjectMoved; swapping two positions there would make these casts fail or mislabel
      // the arguments.
      handler.onCanvasObjectMoved(args[0], (ICanvasObject) args[1], (ICanvasObjectGroup) args[2], (ICanvasObject) args[3]);
      return null;
    }

    /**
     * Wraps a plain handler as its own target, with no method object.
     */
    @Internal
    public static Delegate create(CanvasObjectMovedEventHandler handler) {
      // A handler that is already a Delegate is returned unchanged, and null stays null.
      return handler instanceof Delegate || null == handler ? (Delegate) handler : new Delegate(handler, null, handler);
    }
  }
}
