package com.syvoto.yfiles.system;

import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * Helpers for sizes.
 */
public final class SizeExtensions {
  private SizeExtensions() {
  }

  /**
   * Returns the current size as a value.
   */
  public static SizeD toSizeD(ISize size) {
    return new SizeD(size.getWidth(), size.getHeight());
  }
}
