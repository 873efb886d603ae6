package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

/**
 * Helpers for {@link ISize}.
 */
@Deprecated
@Internal
public final class SizeExtensions {
  private SizeExtensions() {
  }

  /**
   * Creates a {@link SizeD} holding the current width and height of the size.
   * @param size the size
   * @return a snapshot of the size
   */
  public static SizeD toSizeD(ISize size) {
    return new SizeD(size.getWidth(), size.getHeight());
  }
}
