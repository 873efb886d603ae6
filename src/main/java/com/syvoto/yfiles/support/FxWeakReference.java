package com.syvoto.yfiles.support;

import java.lang.ref.WeakReference;

/**
 * Refers to a target without keeping it from being collected.
 */
public class FxWeakReference
{
  private final WeakReference<Object> reference;

  public FxWeakReference(Object target) {
    this.reference = new WeakReference<Object>(target);
  }

  /**
   * Gets the target, or <code>null</code> once it has been collected.
   */
  public Object getTarget() {
    return this.reference.get();
  }
}
