/*
 * Callback for a change in a bend's location, receiving the bend and its previous location; the
 * nested Delegate lets several such callbacks be combined and invoked as a single listener.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.geometry.PointD;

/**
 * A listener that will be invoked when the location of a bend is changed.
 */
public interface BendLocationChangeListener {
  void onBendLocationChanged(IBend bend, PointD oldLocation);



  /**
   * Multicast Delegate.
   */
  @Internal
  final class Delegate extends AbstractDelegate<Delegate, BendLocationChangeListener> implements BendLocationChangeListener {
    public Delegate(Object target, Object method, BendLocationChangeListener handler) {
      super(target, method, handler);
    }

    private Delegate(Delegate[] clones) {
      super(clones);
    }


  @Override
    protected BendLocationChangeListener[] createHandlerArray(int size) {
      return new BendLocationChangeListener[size];
    }


  @Override
    protected Delegate createDelegateImpl(Delegate[] clones) {
      return new Delegate(clones);
    }


  @Override
  @Internal
    public void onBendLocationChanged(IBend bend, PointD oldLocation)  {
      // Passes the arguments as an array in the order bend, oldLocation, which dynamicInvokeImpl
      // unpacks by position.
      dynamicInvoke (bend, oldLocation);
    }

  
  @Override
    protected Object dynamicInvokeImpl(BendLocationChangeListener handler, Object[] parameters) {
      handler.onBendLocationChanged ( (IBend) parameters[0], (PointD) parameters[1]);
      return null;
    }
  


  @Internal
    public static Delegate create(BendLocationChangeListener hnd) {
      // An existing Delegate and null are returned unchanged, so wrapping never nests; any other
      // listener becomes a new Delegate whose target and handler are both that listener.
      if (hnd instanceof Delegate || null == hnd) return (Delegate) hnd;
      return new Delegate(hnd, null, hnd);
    }
  }

}
