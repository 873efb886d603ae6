/*
 * Declares the hit test callback, plus a Delegate that wraps handlers behind the same interface.
 * Delegate.isHit goes through dynamicInvoke, which hands the arguments as an array to
 * dynamicInvokeImpl for a wrapped handler.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;

/**
 * A method that tells whether a point hits; {@link HitTestable#create(HitTestableHandler)} turns it
 * into an {@link IHitTestable}.
 */
public interface HitTestableHandler {
  boolean isHit(PointD location, ICanvasContext context);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, HitTestableHandler> implements HitTestableHandler {
    public Delegate(Object target, Object methodId, HitTestableHandler handler) {
      super(target, methodId, handler);
    }

    private Delegate(Delegate[] delegates) {
      super(delegates);
    }

    @Override
    protected HitTestableHandler[] createHandlerArray(int size) {
      return new HitTestableHandler[size];
    }

    @Override
    protected Delegate createDelegateImpl(Delegate[] delegates) {
      return new Delegate(delegates);
    }

    @Override
    @Internal
    public boolean isHit(PointD location, ICanvasContext context) {
      return (Boolean) dynamicInvoke(location, context);
    }

    @Override
    protected Object dynamicInvokeImpl(HitTestableHandler handler, Object[] args) {
      // The array order must match the isHit call above: location first, then context.
      return handler.isHit((PointD) args[0], (ICanvasContext) args[1]);
    }

    @Internal
    public static Delegate create(HitTestableHandler handler) {
      // A Delegate or null is returned as it is, so wrapping never nests. Any other handler
      // becomes a Delegate that has itself as the target and no method id.
      return handler instanceof Delegate || null == handler ? (Delegate) handler : new Delegate(handler, null, handler);
    }
  }
}
